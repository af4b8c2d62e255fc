// Stand-in for the Firebase Cloud Messaging SDK's FirebaseMessaging: the registration token is
// made once at random (a run or test may set its own); no push service is reached.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;

    private FirebaseMessaging() {
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Test/run hook: the token getToken() answers from now on (null: a new random one is made). */
    public static synchronized void setToken(@Nullable String newToken) {
        token = newToken;
    }

    @NonNull
    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                byte[] bytes = new byte[24];
                new SecureRandom().nextBytes(bytes);
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append(String.format("%02x", b));
                }
                token = sb.toString();
            }
            return Tasks.forResult(token);
        }
    }
}
