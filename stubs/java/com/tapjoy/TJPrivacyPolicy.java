// Stand-in for the Tapjoy SDK's TJPrivacyPolicy: the user consent, kept in memory.
package com.tapjoy;

import android.util.Log;

public final class TJPrivacyPolicy {
    private static final TJPrivacyPolicy instance = new TJPrivacyPolicy();
    private volatile String userConsent;

    private TJPrivacyPolicy() {
    }

    public static TJPrivacyPolicy getInstance() {
        return instance;
    }

    public void setUserConsent(String consent) {
        Log.i("Tapjoy", "setUserConsent " + consent);
        userConsent = consent;
    }

    /** The consent last set ("1" given, "0" refused), or null. */
    public String getUserConsent() {
        return userConsent;
    }
}
