// Stand-in for Google Play services' GoogleApiAvailability: names ConnectionResult codes.
package com.google.android.gms.common;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public String getErrorString(int errorCode) {
        return ConnectionResult.codeName(errorCode);
    }
}
