// Stand-in for the Firebase Remote Config SDK's FirebaseRemoteConfigValue: one value, its source
// (FirebaseRemoteConfig.VALUE_SOURCE_*) and its conversions; a value that does not convert throws
// IllegalArgumentException.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public interface FirebaseRemoteConfigValue {
    long asLong() throws IllegalArgumentException;

    double asDouble() throws IllegalArgumentException;

    @NonNull
    String asString();

    boolean asBoolean() throws IllegalArgumentException;

    int getSource();
}
