/*
 * Turns Firebase Performance collection on or off from the remote-config boolean
 * 'performance_monitoring_enabled', read with false as its second argument;
 * SetPerformanceMonitoringEnabled can also be called directly.
 */
package com.privera.android.horque.thirdparty;

import androidx.annotation.NonNull;

import com.google.firebase.perf.FirebasePerformance;

public class AndroidFirebasePerformanceMonitoring {
    public static void OnRemoteConfigInitialized(@NonNull AndroidFirebaseRemoteConfig remoteConfig) {
        SetPerformanceMonitoringEnabled(remoteConfig.getBoolean("performance_monitoring_enabled", false));
    }

    public static void SetPerformanceMonitoringEnabled(boolean enabled) {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(enabled);
    }
}
