// Stand-in for the AppLovin SDK's AppLovinSdkSettings: settings kept in memory.
package com.applovin.sdk;

import android.util.Log;

public final class AppLovinSdkSettings {
    private volatile String userIdentifier;

    AppLovinSdkSettings() {
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i("AppLovinSdk", "setUserIdentifier " + userIdentifier);
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }
}
