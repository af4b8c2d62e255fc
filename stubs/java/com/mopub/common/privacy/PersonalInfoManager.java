// Stand-in for the MoPub SDK's PersonalInfoManager: the consent, kept in memory.
package com.mopub.common.privacy;

import android.util.Log;

public final class PersonalInfoManager {
    private volatile boolean consentGranted;

    public PersonalInfoManager() {
    }

    public void grantConsent() {
        Log.i("MoPub", "grantConsent");
        consentGranted = true;
    }

    public boolean canCollectPersonalInformation() {
        return consentGranted;
    }
}
