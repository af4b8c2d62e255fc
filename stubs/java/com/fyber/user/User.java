// Stand-in for the Fyber SDK's User: the GDPR consent, kept in memory.
package com.fyber.user;

import android.content.Context;
import android.util.Log;

public final class User {
    private static volatile Boolean gdprConsent;

    private User() {
    }

    public static void setGdprConsent(boolean consent, Context context) {
        Log.i("Fyber", "setGdprConsent " + consent);
        gdprConsent = consent;
    }

    /** The consent last given, or null before any. */
    public static Boolean getGdprConsent() {
        return gdprConsent;
    }
}
