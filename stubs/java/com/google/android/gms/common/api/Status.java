// Stand-in for Google Play services' Status: a status code (ConnectionResult codes) with a message.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Success is exactly ConnectionResult.SUCCESS; the real Status also counts negative codes like
 * SUCCESS_CACHE.
 */
public final class Status implements Result {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == ConnectionResult.SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + ConnectionResult.codeName(statusCode) + ", resolution=null}";
    }
}
