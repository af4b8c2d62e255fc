package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import com.privera.android.horque.R;

/**
 * Texts for sign-in failures: the user-facing message of each failure type (from the gamehelper_*
 * strings) and readable names of result and error codes for the log.
 */
public class SignInDiagnostics {
    private static final String TAG = "SignInDiagnostics";

    /**
     * type: 1 sign-in failed, 2 app misconfigured, 3 license failed; anything else is an unknown
     * error.
     */
    public static String getErrorText(Context context, int type) {
        switch (type) {
            case 1: return context.getString(R.string.gamehelper_sign_in_failed);
            case 2: return context.getString(R.string.gamehelper_app_misconfigured);
            case 3: return context.getString(R.string.gamehelper_license_failed);
            default: return context.getString(R.string.gamehelper_unknown_error);
        }
    }

    /** Logs what a misconfigured app needs checked: the package that is signing in. */
    public static void printDebugInfo(Context context) {
        Log.w(TAG, "Sign-in says the app is misconfigured. Package: " + context.getPackageName()
                + ". Check that the package name and signing certificate match the game's client id.");
    }

    public static String activityResponseCodeToString(int code) {
        switch (code) {
            case Activity.RESULT_OK: return "RESULT_OK";
            case Activity.RESULT_CANCELED: return "RESULT_CANCELED";
            case 10001: return "RESULT_RECONNECT_REQUIRED";
            case 10002: return "RESULT_SIGN_IN_FAILED";
            case 10003: return "RESULT_LICENSE_FAILED";
            case 10004: return "RESULT_APP_MISCONFIGURED";
            default: return "Unknown activity result code " + code;
        }
    }

    public static String errorCodeToString(int code) {
        switch (code) {
            case ConnectionResult.SUCCESS: return "SUCCESS(0)";
            case 1: return "SERVICE_MISSING(1)";
            case 2: return "SERVICE_VERSION_UPDATE_REQUIRED(2)";
            case 3: return "SERVICE_DISABLED(3)";
            case ConnectionResult.SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED(4)";
            case 5: return "INVALID_ACCOUNT(5)";
            case 6: return "RESOLUTION_REQUIRED(6)";
            case 7: return "NETWORK_ERROR(7)";
            case 8: return "INTERNAL_ERROR(8)";
            case 10: return "DEVELOPER_ERROR(10)";
            case 11: return "LICENSE_CHECK_FAILED(11)";
            default: return "Unknown error code " + code;
        }
    }
}
