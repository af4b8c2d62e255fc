/*
 * Wraps Firebase Analytics behind a single static instance created in OnCreate. User properties
 * set before then are stored in deferredProperties and replayed by OnCreate. The lock covers the
 * assignment of instance together with the replay, and also each check in setUserProperty, so a
 * property either reaches the live instance or is already in the map before it is replayed. Events
 * are turned into a Bundle of typed parameters and dropped, with a log line, while no instance
 * exists. The object also handles the user-id message, logs MAX ad revenue as an AD_IMPRESSION
 * event and passes the app instance id to Singular.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.MRBInterface;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AndroidFirebaseAnalyticsImpl implements MRBInterface {

    /**
     * Static and volatile, so every caller, including those that read it outside the lock, sees
     * the instance set by the latest OnCreate.
     */
    private volatile static FirebaseAnalytics instance;

    /** User properties set before OnCreate; replayed once the instance exists. */
    private static final Map<String, String> deferredProperties = new LinkedHashMap<>();
    /**
     * Guards deferredProperties and the switch from deferring properties to writing them directly.
     */
    private static final Object lock = new Object();
    private HorqueActivity activity = null;

    //---------------------------------------------------------------------------------------
    public AndroidFirebaseAnalyticsImpl() { }

    //---------------------------------------------------------------------------------------
    public void OnCreate(HorqueActivity activity) {
        this.activity = activity;
        activity.RegisterForMRBMessages(this);

        Log.d("KSB_FIREBASE_ANALYTICS", "--- INITIALIZING ---");
        // Obtained outside the lock; only publishing it and the replay need to be atomic with
        // setUserProperty.
        FirebaseAnalytics newInstance = FirebaseAnalytics.getInstance(this.activity);
        synchronized (lock) {
            instance = newInstance;
            // LinkedHashMap keeps first-insertion order, so properties replay in the order first
            // set, each with its latest value.
            for (Map.Entry<String, String> entry : deferredProperties.entrySet()) {
                newInstance.setUserProperty(entry.getKey(), entry.getValue());
            }
            if (!deferredProperties.isEmpty()) {
                Log.d("KSB_FIREBASE_ANALYTICS", "--- replayed " + deferredProperties.size() + " deferred user properties");
                deferredProperties.clear();
            }
        }
        Log.d("KSB_FIREBASE_ANALYTICS", "--- INITIALIZED ---");
    }

    //---------------------------------------------------------------------------------------
    public void OnDestroy() {
        activity.UnregisterForMRBMessages(this);
    }

    //---------------------------------------------------------------------------------------
    @Override
    public boolean RespondToMessage(Bundle bundle) {

        String messageWhat = bundle.getString("what");
        if (messageWhat == null) {
            return false;
        }

        // Are we one of the strings we wanna handle?
        switch(messageWhat) {
            case "FIREBASE_ANALYTICS_SET_USER_ID":
                try {

                    String userId = bundle.getString("arg0");
                    applyUserId(userId);

                } catch (Exception e) {
                    Log.e("KSB_FIREBASE_ANALYTICS", "Firebase Analytics From Java Initialize error");
                }
                return true;
        }

        return false;
    }

    //---------------------------------------------------------------------------------------
    private void applyUserId(final String userId) {
        // Exceptions raised here are logged by RespondToMessage, and the message still counts as
        // handled.
        instance.setUserId(userId);
    }

    //---------------------------------------------------------------------------------------
    public static void logAdImpression(MaxAd maxAd, String adType) {
        // Revenue is sent as the VALUE parameter in USD; network name and ad unit id are added
        // only when non-null, so a missing one leaves its key out.
        Bundle adRevenueParams = new Bundle();
        adRevenueParams.putString(FirebaseAnalytics.Param.AD_PLATFORM, "AppLovinMAX");
        adRevenueParams.putDouble(FirebaseAnalytics.Param.VALUE, maxAd.getRevenue());
        adRevenueParams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        adRevenueParams.putString(FirebaseAnalytics.Param.AD_FORMAT, adType);

        if (maxAd.getNetworkName() != null) {
            adRevenueParams.putString(FirebaseAnalytics.Param.AD_SOURCE, maxAd.getNetworkName());
        }
        if (maxAd.getAdUnitId() != null) {
            adRevenueParams.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, maxAd.getAdUnitId());
        }

        instance.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, adRevenueParams);
    }


    //---------------------------------------------------------------------------------------
    public static void logEvent(@NonNull String eventName,  @Nullable List<Object> args) {
        try {
            Bundle firebaseEventParams = null;

            if (args != null) {
                firebaseEventParams = new Bundle();
                // Each pass reads a key and then its value, and an odd trailing key is ignored: 5
                // items yield the pairs at 0-1 and 2-3 only.
                for (int i = 0; i + 1 < args.size(); ++i) {
                    // A non-String key throws ClassCastException here, and the catch below logs
                    // it, dropping the whole event.
                    String key = (String)args.get(i);
                    ++i; // we loop 2 at a time here.
                    Object val = args.get(i);
                    // type codes: -1 null, 0 String, 1 Boolean, 2 Integer, 3 Short, 4 Float, 5 Double
                    switch (EventValueType.classify(val, 0)) {
                        // A null value leaves its key out of the Bundle.
                        case -1: break;
                        case 0: firebaseEventParams.putString(key, (String)val); break;
                        case 1: firebaseEventParams.putBoolean(key, (boolean)val); break;
                        case 2: firebaseEventParams.putInt(key, (int)val); break;
                        case 3: firebaseEventParams.putShort(key, (short)val); break;
                        case 4: firebaseEventParams.putFloat(key, (float)val); break;
                        case 5: firebaseEventParams.putDouble(key, (double)val); break;
                        // Any other type aborts the event through the same catch as a bad key.
                        default:
                            throw new ClassCastException("Analytics event value should be either null, String, Boolean, Integer, Short, Float or Double");
                    }
                }
            }

            // Before OnCreate there is no instance, so the event is dropped. Without args the
            // event is logged with no parameters.
            if (instance == null) {
                Log.e("KSB_FIREBASE_ANALYTICS", "--- logEvent before init: " + eventName);
                return;
            }
            instance.logEvent(eventName, firebaseEventParams);
        } catch (ClassCastException e) {
            Log.e("KSB_FIREBASE_ANALYTICS", "--- logEvent error", e);
        }
    }

    //---------------------------------------------------------------------------------------
    public static void setUserProperty(String name, String value) {
        synchronized (lock) {
            if (instance != null) {
                instance.setUserProperty(name, value);
            } else {
                // kept until OnCreate; a later set overwrites an earlier one
                deferredProperties.put(name, value);
                Log.d("KSB_FIREBASE_ANALYTICS", "--- setUserProperty(" + name + ") deferred until init");
            }
        }
    }

    //---------------------------------------------------------------------------------------
    // A null value clears the property.
    public static void removeUserProperty(String name) {
        setUserProperty(name, null);
    }

    // Reports the Firebase app instance id as a "firebase_id" event.
    public void sendAnalyticsIdAsync() {

        // The id arrives later on the success listener, and a null or empty id sends nothing. The
        // event goes through Singular's logEvent, so it is dropped when Singular is switched off.
        instance.getAppInstanceId().addOnSuccessListener(firebaseId -> {
            if (firebaseId != null && !firebaseId.isEmpty()) {
                AndroidAppsflyerImpl.logEvent("firebase_id", ImmutableList.<Object>of("analytics_id", firebaseId));
            }
        });
    }


}
