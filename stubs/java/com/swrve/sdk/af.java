// Stand-in for the Swrve SDK's logger (obfuscated name kept): holds the log level the app sets.
package com.swrve.sdk;

public final class af {
    static volatile int level = android.util.Log.INFO;

    private af() {
    }

    /** Sets the log level (an android.util.Log priority). */
    public static void a(int logLevel) {
        level = logLevel;
    }
}
