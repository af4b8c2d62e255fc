// Stand-in for the Firebase Performance Monitoring SDK's FirebasePerformance: keeps the
// collection-enabled flag in memory and logs changes; nothing is measured or sent.
package com.google.firebase.perf;

import android.util.Log;

import androidx.annotation.NonNull;

public final class FirebasePerformance {
    private static FirebasePerformance instance;
    private volatile boolean collectionEnabled = true;

    private FirebasePerformance() {
    }

    @NonNull
    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d("FirebasePerformance", "setPerformanceCollectionEnabled " + enabled);
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }
}
