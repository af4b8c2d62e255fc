// Stand-in for the MoPub SDK's MoPubErrorCode: the load failures this stand-in reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    MISSING_AD_UNIT_ID("The ad unit id is missing or empty.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
