/*
 * Forwards log lines, custom keys, user ids and custom errors from MRB messages to Firebase
 * Crashlytics. Log lines and keys sent before OnCreate are held in pendingEntries in arrival
 * order. OnCreate marks the object ready, replays them and empties the list, and after that
 * LogError and SetKey write straight through. LogException and LogCustomError are static, do
 * nothing when the HORQUE_CRASHLYTICS_HOOKS switch is 0, and record exceptions, the custom ones
 * built as AndroidCrashlyticsCustomException. Each Crashlytics call sits in a try block that logs
 * failures instead of throwing.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

import java.util.ArrayList;
import java.util.List;

public class AndroidCrashlyticsImpl implements MRBInterface {

    private HorqueActivity activity = null;

    // Log lines and keys are queued until OnCreate runs.
    private Boolean crashlyticsReady = false;
    private final List<CrashLogEntry> pendingEntries = new ArrayList<>();

    //---------------------------------------------------------------------------------------
    public AndroidCrashlyticsImpl() { }

    //---------------------------------------------------------------------------------------
    public void OnCreate(HorqueActivity activity) {
        try {
            // Ready is set before getInstance, so it stays true even if getInstance or the replay
            // throws, and later calls then go straight to Crashlytics.
            crashlyticsReady = true;
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            for (CrashLogEntry entry : pendingEntries ) {
                if (entry.customKey) {
                    firebaseCrashlytics.setCustomKey(entry.tag, entry.message);
                } else {
                    // Replayed lines use the same 'level/tag:message' text as LogError, e.g. level
                    // 1, tag 'Horque' and message 'boot' become '1/Horque:boot'.
                    firebaseCrashlytics.log(entry.level + "/" + entry.tag + ":" + entry.message);
                }
            }

        } catch (Exception e) {
            String message = (e.getMessage() != null) ? e.getMessage() : "NULL MESSAGE";
            Log.e("Horque", "Crashlytics INIT error: " + message);
        }
        // Cleared outside the try, so entries not replayed because of an exception are discarded,
        // not retried.
        pendingEntries.clear();

        this.activity = activity;
        activity.RegisterForMRBMessages(this);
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
            case "CRASHLYTICS_LOG":
                // Messages are logged at level 1 under the 'Horque' tag with arg0 as the text.
                LogError(1, "Horque", bundle.getString("arg0"));
                return true;

            case "CRASHLYTICS_SETKEY":
                SetKey(bundle.getString("arg0"), bundle.getString("arg1"));
                return true;

            case "CRASH_JAVA_CODE":
                // The test crash is thrown only for a dev server and escapes to the caller;
                // otherwise the case breaks out and the method returns false.
                if (NativeBindings.IsDevServer()) {
                    Log.d("Crashlytics", "Test Crash from CRASH_JAVA_CODE");
                    throw new RuntimeException("Test Crash");
                }
                break;

            case "SET_CRASHLYTICS_USERID":
                try {

                    String userId = bundle.getString("arg0");
                    FirebaseCrashlytics.getInstance().setUserId(userId);

                } catch (Exception e) {
                    Log.e("Horque", "Crashlytics SET USERID error");
                }
                return true;

            case "CRASHLYTICS_LOG_CUSTOM_ERROR":
                // Missing arguments default to empty strings, and the error is recorded with
                // allowStackTrace set.
                LogCustomError(bundle.getString("arg0", ""), bundle.getString("arg1", ""));
                return true;
        }

        return false;
    }

    //---------------------------------------------------------------------------------------
    public void LogError(int logLevel, String tag, String message) {
        try {
            // Before OnCreate the line is queued, to be replayed in order together with queued
            // keys.
            if (!crashlyticsReady) {
                pendingEntries.add( new CrashLogEntry( logLevel, tag, message, false) );
                return;
            }

            FirebaseCrashlytics.getInstance().log(logLevel + "/" + tag + ":" + message);

        } catch (Exception e) {
            String errorMessage = (e.getMessage() != null) ? e.getMessage() : "NULL MESSAGE";
            Log.e("Horque", "Crashlytics LOG error: " + errorMessage);
        }
    }

    //---------------------------------------------------------------------------------------
    public void SetKey(String key, String value) {
        try {
            if (!crashlyticsReady) {
                // Queued keys reuse the entry type with tag as the key and message as the value;
                // the level 1 is not used when they are replayed.
                pendingEntries.add( new CrashLogEntry( 1, key, value, true) );
                return;
            }

            FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        } catch (Exception e) {
            String message = (e.getMessage() != null) ? e.getMessage() : "NULL MESSAGE";
            Log.e("Horque", "Crashlytics SET KEY error: " + message);
        }
    }

    //---------------------------------------------------------------------------------------
	public static void LogException(Throwable throwable) {
        if (HorqueSwitches.HORQUE_CRASHLYTICS_HOOKS == 0) { return; }

        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);

        } catch (Exception e) {
            Log.e("Horque", "Crashlytics EXCEPTION error", e);
        }
    }

    public static void LogCustomError(String tag, String message) {

        LogCustomError(tag, message, true);

    }

    //---------------------------------------------------------------------------------------
    public static void LogCustomError(String tag, String message, boolean allowStackTrace) {
        if (HorqueSwitches.HORQUE_CRASHLYTICS_HOOKS == 0) { return; }

        try {
            // Built only to be recorded, never thrown, so Crashlytics reports it as a non-fatal
            // exception carrying the '[tag] message' text.
            Throwable exception = new AndroidCrashlyticsCustomException(tag, message);
            if (allowStackTrace) {
                exception.fillInStackTrace();
            }
            FirebaseCrashlytics.getInstance().recordException(exception);

        } catch (Exception e) {
            Log.e("Horque", "Crashlytics LogCustomError error", e);
        }
    }

    //---------------------------------------------------------------------------------------
    static class CrashLogEntry {
        public CrashLogEntry(int level, String tag, String message, boolean customKey) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.customKey = customKey;
        }

        public int level;
        public String tag;
        public String message;
        public Boolean customKey;
    }
}
