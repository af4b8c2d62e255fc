// Stand-in for the Firebase Crashlytics SDK's FirebaseCrashlytics: keeps log lines, keys, the user
// id and recorded exceptions in memory (public static fields a test can read) and logs them;
// nothing is reported anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    public static final List<String> logs = new ArrayList<>();
    public static final Map<String, String> keys = new LinkedHashMap<>();
    public static final List<Throwable> exceptions = new ArrayList<>();
    public static String userId;

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(@NonNull String message) {
        synchronized (logs) {
            logs.add(message);
        }
        Log.d(TAG, "log " + message);
    }

    public void setCustomKey(@NonNull String key, @Nullable String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
        Log.d(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setUserId(@Nullable String id) {
        userId = id;
        Log.d(TAG, "setUserId " + id);
    }

    public void recordException(@NonNull Throwable throwable) {
        synchronized (exceptions) {
            exceptions.add(throwable);
        }
        Log.d(TAG, "recordException", throwable);
    }
}
