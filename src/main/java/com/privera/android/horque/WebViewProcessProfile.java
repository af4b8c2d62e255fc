/*
 * Chooses the WebView data directory suffix for this process on Android 9 and later so that
 * processes do not share WebView storage. configure tries eight numbered suffixes in order. A
 * suffix is taken by holding an exclusive lock on its own file in the no-backup lease directory,
 * and it is used only if WebView's lock file in the matching app_webview_ directory can also be
 * locked. The winning lease stays open in a static field for the process lifetime; when no slot is
 * free, a random fallback suffix gives a fresh profile. The chosen suffix is cached and returned
 * by later calls.
 */
package com.privera.android.horque;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.UUID;

public final class WebViewProcessProfile
{
   private static final String SUFFIX_BASE = "horque_webview_";
   private static final String FALLBACK_SUFFIX_BASE = "horque_webview_fallback_";
   /**
    * Number of numbered slots, giving suffixes horque_webview_0 to horque_webview_7.
    */
   private static final int PROFILE_COUNT = 8;
   private static final String LEASE_DIRECTORY = "horque_webview_leases";
   private static final String TAG = "Horque-WebView";
   
   private static String dataSuffix;
   private static ProfileLease reservedLease;
   
   
   /**
    * A missing WebView lock file means the profile was never used. Otherwise the profile counts as
    * free only if a lock can be taken and the file then closed; a lock held by another process
    * makes tryAcquire return null.
    */
   private static boolean isProfileFree(File lockFile)
   {
      if (!lockFile.exists())
         return true;
      
      try
      {
         ProfileLease probe = ProfileLease.tryAcquire(lockFile, "probe");
         return probe != null && probe.release();
      }
      catch (IOException|SecurityException error)
      {
         Log.w(TAG, "Cannot probe existing WebView profile; skipping it", error);
         return false;
      }
   }
   
   private static ProfileLease reserveProfile(Context context) throws IOException
   {
      File directory = new File(context.getNoBackupFilesDir(), LEASE_DIRECTORY);
      // The second isDirectory check covers another process creating the directory between the
      // first check and mkdirs.
      if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory())
         throw new IOException("Cannot create WebView lease directory");
      
      // For example, if slot 0's lease is held elsewhere and slot 1's lease is free but its
      // WebView lock is in use, slot 1's lease is released and slot 2 is tried.
      for (int index = 0; index < PROFILE_COUNT; ++index)
      {
         String suffix = SUFFIX_BASE + index;
         ProfileLease lease;
         try
         {
            lease = ProfileLease.tryAcquire(new File(directory, suffix + ".lock"), suffix);
            // null means another holder owns this slot's lease.
            if (lease == null)
               continue;
         }
         catch (IOException|SecurityException error)
         {
            Log.w(TAG, "Cannot reserve WebView profile " + suffix + "; skipping it", error);
            continue;
         }
         
         boolean reusable = false;
         try
         {
            File profileDirectory = new File(context.getApplicationInfo().dataDir, "app_webview_" + suffix);
            reusable = isProfileFree(new File(profileDirectory, "webview_data.lock"));
         }
         finally
         {
            // Releases the lease when the WebView profile is busy or the check threw, so only a
            // returned lease stays held.
            if (!reusable)
               lease.release();
         }
         if (reusable)
            return lease;
      }
      
      Log.w(TAG, "No reusable WebView profile is available; using a fresh profile");
      return null;
   }
   
   /**
    * Must run before any WebView is created, because setDataDirectorySuffix throws once WebView is
    * in use; returns null below API 28, where that call does not exist.
    */
   public static synchronized String configure(Context context)
   {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
         return null;
      if (dataSuffix != null)
      {
         // A cached suffix is returned only while its lease lock is still valid; a closed lease
         // throws instead of handing out a profile another process could now take.
         if (reservedLease != null && !reservedLease.lock.isValid())
            throw new IllegalStateException("WebView profile reservation was released");
         return dataSuffix;
      }
      
      ProfileLease lease = null;
      try
      {
         lease = reserveProfile(context);
      }
      catch (IOException|SecurityException error)
      {
         Log.w(TAG, "Cannot reserve reusable WebView storage; using a fresh profile", error);
      }
      
      // The UUID fallback gives a new directory each time no slot is available.
      String selectedSuffix = lease != null ? lease.suffix : FALLBACK_SUFFIX_BASE + UUID.randomUUID().toString();
      try
      {
         WebView.setDataDirectorySuffix(selectedSuffix);
      }
      catch (RuntimeException|Error error)
      {
         // If the suffix cannot be set, the lease is released and nothing is cached, so the error
         // reaches the caller with the static state unchanged.
         if (lease != null)
            lease.release();
         throw error;
      }
      
      // Keeping the lease in a static field keeps its file, and so its lock, open for the process
      // lifetime.
      reservedLease = lease;
      dataSuffix = selectedSuffix;
      Log.i(TAG, "Selected WebView profile " + selectedSuffix);
      return selectedSuffix;
   }
   
   
   /**
    * Holds an open file and an exclusive lock on it; closing the file releases the lock.
    */
   private static final class ProfileLease
   {
      final RandomAccessFile file;
      final FileLock lock;
      final String suffix;
      
      private ProfileLease(RandomAccessFile file, FileLock lock, String suffix)
      {
         this.file = file;
         this.lock = lock;
         this.suffix = suffix;
      }
      
      /**
       * Opening with rw creates the file if absent. Returns null when another process holds the
       * lock (tryLock gives null) or this process already does (OverlappingFileLockException);
       * transferred closes the file on every path except the one that hands it to a new lease.
       */
      static ProfileLease tryAcquire(File lockFile, String suffix) throws IOException
      {
         RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
         boolean transferred = false;
         try
         {
            FileLock lock = file.getChannel().tryLock();
            if (lock == null)
               return null;
            transferred = true;
            return new ProfileLease(file, lock, suffix);
         }
         catch (OverlappingFileLockException busy)
         {
            return null;
         }
         finally
         {
            if (!transferred)
               file.close();
         }
      }
      
      /**
       * Returns false only when closing fails, which isProfileFree treats as not free.
       */
      boolean release()
      {
         try
         {
            file.close();
            return true;
         }
         catch (IOException error)
         {
            Log.w(TAG, "Cannot close WebView profile reservation", error);
            return false;
         }
      }
   }
}
