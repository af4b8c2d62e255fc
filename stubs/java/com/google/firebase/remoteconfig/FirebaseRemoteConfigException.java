// Stand-in for the Firebase Remote Config SDK's FirebaseRemoteConfigException: a failed fetch or update.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(@NonNull String message) {
        super(message);
    }
}
