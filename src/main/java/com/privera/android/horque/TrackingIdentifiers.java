/*
 * Gathers the App Set ID and the advertising ID in the background and builds them, with device,
 * locale and app version details, into a JSON string. identifiersJson triggers refresh when no
 * fetch has started, when five minutes have passed, or when the App Set ID came back empty at
 * least thirty seconds ago. It then reads whatever values have arrived so far. One lock guards all
 * shared fields, and a generation counter bumped by every refresh and reset drops results from
 * older requests. refresh clears stored values when the feature is off or tracking is stopped, and
 * identifiersJson clears them when tracking is stopped.
 */
package com.privera.android.horque;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.privera.android.horque.thirdparty.AndroidAppsflyerImpl;
import com.singular.sdk.Singular;

import java.util.Locale;

import org.json.JSONObject;

abstract class TrackingIdentifiers
{
   /**
    * Five minutes (300000 ms) between fetches, and thirty seconds (30000 ms) before an empty App
    * Set ID result is retried.
    */
   private static final long REFRESH_INTERVAL_MS = 5 * 60 * 1000L;
   private static final long PENDING_TIMEOUT_MS = 30 * 1000L;
   
   private static final Object lock = new Object();
   private static String appSetId = "";
   private static boolean appSetPending;
   private static String advertisingId = "";
   /**
    * Starts as limited, so until an answer says otherwise no advertising ID is reported and dnt is
    * true.
    */
   private static boolean limitAdTracking = true;
   /**
    * elapsedRealtime when the last refresh started; 0 means no fetch has started.
    */
   private static long fetchStartedAt;
   /**
    * Incremented by each refresh and reset; an async result is stored only while the generation it
    * captured is still current.
    */
   private static int generation;
   
   private static void reset()
   {
      synchronized (lock)
      {
         generation += 1;
         appSetId = "";
         appSetPending = false;
         advertisingId = "";
         limitAdTracking = true;
         fetchStartedAt = 0L;
      }
   }
   
   /**
    * Used when the App Set request fails; the pending flag of a newer refresh is left alone.
    */
   private static void clearPending(int expectedGeneration)
   {
      synchronized (lock)
      {
         if (generation == expectedGeneration)
         {
            appSetId = "";
            appSetPending = false;
         }
      }
   }
   
   /**
    * Both conditions must hold; otherwise refresh resets and identifiersJson returns an empty
    * string.
    */
   private static boolean isEnabled()
   {
      return HorqueSwitches.HORQUE_SINGULAR == 1 && AndroidAppsflyerImpl.isInitialized();
   }
   
   /**
    * Starts a new generation, marks the App Set ID pending and clears the advertising ID, then
    * starts both lookups without waiting. The App Set result comes through task listeners and the
    * advertising ID through a new thread because getAdvertisingIdInfo blocks; the previous App Set
    * ID stays until a result replaces it.
    */
   static void refresh(Context ctx)
   {
      if (ctx == null || !isEnabled() || Singular.isAllTrackingStopped())
      {
         reset();
         return;
      }
      
      Context appContext = ctx.getApplicationContext();
      final int requestGeneration;
      synchronized (lock)
      {
         requestGeneration = generation + 1;
         generation = requestGeneration;
         fetchStartedAt = SystemClock.elapsedRealtime();
         appSetPending = true;
         advertisingId = "";
         limitAdTracking = true;
      }
      
      try
      {
         AppSet.getClient(appContext).getAppSetIdInfo()
            .addOnSuccessListener(info ->
            {
               synchronized (lock)
               {
                  if (generation == requestGeneration)
                  {
                     appSetId = isValidId(info.getId()) ? info.getId() : "";
                     appSetPending = false;
                  }
               }
            })
            .addOnFailureListener(error -> clearPending(requestGeneration));
      }
      catch (RuntimeException error)
      {
         clearPending(requestGeneration);
      }
      
      // On any failure the advertising ID stays empty and limitAdTracking stays true, as set at
      // the start of this refresh.
      new Thread(() ->
      {
         try
         {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            synchronized (lock)
            {
               if (generation == requestGeneration)
               {
                  limitAdTracking = info.isLimitAdTrackingEnabled();
                  advertisingId = !limitAdTracking && isValidId(info.getId()) ? info.getId() : "";
               }
            }
         }
         catch (Exception error)
         {
            // The advertising ID is left unset.
         }
      }, "SingularServerIdentifiers").start();
   }
   
   /**
    * Returns an empty string when disabled and a fixed marker when all tracking is stopped.
    */
   static String identifiersJson(Context ctx)
   {
      if (ctx == null || !isEnabled())
         return "";
      if (Singular.isAllTrackingStopped())
      {
         reset();
         return "{\"tracking_stopped\":true}";
      }
      
      final boolean refreshNeeded;
      synchronized (lock)
      {
         long now = SystemClock.elapsedRealtime();
         long elapsed = now - fetchStartedAt;
         boolean neverFetched = fetchStartedAt == 0L;
         boolean cadenceElapsed = elapsed >= REFRESH_INTERVAL_MS;
         // Retry early when the App Set ID request finished without an ID
         boolean appSetMissing = !appSetPending && appSetId.isEmpty() && elapsed >= PENDING_TIMEOUT_MS;
         // For a fetch started at 10000 ms, a call at 45000 ms has elapsed 35000: too early for
         // the five-minute refresh, but if the App Set request finished without an ID,
         // appSetMissing triggers one.
         refreshNeeded = neverFetched || cadenceElapsed || appSetMissing;
      }
      // refresh only starts the lookups, so this call still reports the older App Set ID and,
      // because refresh cleared it, no aifa and dnt true.
      if (refreshNeeded)
         refresh(ctx);
      
      try
      {
         JSONObject json = new JSONObject();
         synchronized (lock)
         {
            if (isValidId(appSetId))
               json.put("asid", appSetId);
            if (!limitAdTracking && isValidId(advertisingId))
               json.put("aifa", advertisingId);
            // dnt is always written and mirrors limitAdTracking.
            json.put("dnt", limitAdTracking);
         }
         
         PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
         Locale locale = Locale.getDefault();
         String lc = locale.getLanguage();
         // Language plus country when present, so en and US give en_US, while a language-only
         // locale gives en.
         if (!locale.getCountry().isEmpty())
            lc += "_" + locale.getCountry();
         json.put("ve", Build.VERSION.RELEASE);
         json.put("ma", Build.MANUFACTURER);
         json.put("mo", Build.MODEL);
         json.put("lc", lc);
         json.put("bd", Build.ID);
         json.put("app_v", packageInfo.versionName);
         json.put("data_sharing_options", new JSONObject().put("limit_data_sharing", Singular.getLimitDataSharing()));
         return json.toString();
      }
      catch (Exception error)
      {
         // Any failure while building, such as the package lookup or a JSON error, yields an empty
         // object.
         return "{}";
      }
   }
   
   private static boolean isValidId(String id)
   {
      // Rejects null, empty, and IDs made only of zeros once hyphens are removed.
      return id != null && !id.isEmpty() && !id.replace("-", "").matches("0+");
   }
}
