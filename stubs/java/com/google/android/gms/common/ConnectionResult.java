// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient failed to connect, and the
// screen (PendingIntent) that resolves it.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    /**
     * Only these three codes exist here, with the library's values; other library codes, such as
     * SERVICE_MISSING, reach codeName's unknown case.
     */
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_FAILED = 17;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public static String codeName(int code) {
        switch (code) {
            case SUCCESS:
                return "SUCCESS";
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            default:
                return "UNKNOWN_ERROR_CODE(" + code + ")";
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + codeName(errorCode) + ", resolution=" + resolution + "}";
    }
}
