// Stand-in for the Kochava SDK's Tracker: configure keeps the app guid; the device id is made once at
// random and kept in the app's preferences; consent is held in memory.
package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class Tracker {
    private static final String PREFS = "kochava_tracker";
    private static String appGuid;
    private static String deviceId = "";
    private static boolean consentGranted;

    private Tracker() {
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static synchronized void configure(Configuration configuration) {
        appGuid = configuration.appGuid;
        SharedPreferences prefs = configuration.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        Log.d("Kochava", "configure guid=" + appGuid + " logLevel=" + configuration.logLevel + " device=" + deviceId);
    }

    /** The device id, or "" before configure. */
    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static synchronized void setConsentGranted(boolean granted) {
        consentGranted = granted;
        Log.d("Kochava", "consent granted=" + granted);
    }

    /** Hook: the consent last given. */
    public static synchronized boolean isConsentGranted() {
        return consentGranted;
    }

    /** Hook: the app guid last configured, or null. */
    public static synchronized String getAppGuid() {
        return appGuid;
    }
}
