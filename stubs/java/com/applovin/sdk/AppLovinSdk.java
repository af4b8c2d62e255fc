// Stand-in for the AppLovin SDK's AppLovinSdk: one in-memory instance that keeps its settings and
// reports initialization on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize key=" + configuration.getSdkKey() + " mediation=" + configuration.getMediationProvider());
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration() { });
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only logs here, whereas the real SDK opens its Mediation Debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger");
    }
}
