// Stand-in for the Fyber SDK's FyberLogger switch.
package com.fyber.utils;

import android.util.Log;

public final class FyberLogger {
    private FyberLogger() {
    }

    public static void enableLogging(boolean enable) {
        Log.i("Fyber", "logging " + (enable ? "enabled" : "disabled"));
    }
}
