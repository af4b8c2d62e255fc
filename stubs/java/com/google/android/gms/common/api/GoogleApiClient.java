// Stand-in for Google Play services' GoogleApiClient: connects on the main looper and reports to its
// callbacks. An API that needs sign-in counts as connected only while an account is signed in
// (GoogleSignInApi's kept account); in SIGN_IN_MODE_REQUIRED, connecting without one fails with
// SIGN_IN_REQUIRED and a resolution that opens the sign-in screen.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's GoogleApiClient is abstract and also has a no-argument connect(). This concrete
 * stub has neither, so callers must always pass a sign-in mode.
 */
public class GoogleApiClient {
    public static final int SIGN_IN_MODE_REQUIRED = 1;
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    /**
     * Listeners are copied from the builder, and the stub has no register methods. Unlike the
     * library, none can be added after build.
     */
    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new LinkedHashMap<>(builder.apis);
        callbacks = new ArrayList<>(builder.callbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public Context getContext() {
        return context;
    }

    /** The options the client was built with for this API (null if none). */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void connect(int signInMode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                return;
            }
            boolean needsSignIn = false;
            for (Api<?> api : apis.keySet()) {
                needsSignIn |= api.needsSignIn();
            }
            if (signInMode == SIGN_IN_MODE_REQUIRED && needsSignIn && GoogleSignInApi.currentAccount() == null) {
                Log.d("GmsStandIn", "connect: sign-in required");
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        Auth.GoogleSignInApi.getSignInIntent(this), PendingIntent.FLAG_IMMUTABLE);
                ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
                return;
            }
            connected = true;
            Log.d("GmsStandIn", "connected");
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(@NonNull Api<?> api) {
        return connected && apis.containsKey(api) && (!api.needsSignIn() || GoogleSignInApi.currentAccount() != null);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();
        /**
         * Scopes are collected but never read. Unlike the library, they shape neither the sign-in
         * intent nor whether connecting succeeds.
         */
        private final List<Scope> scopes = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder addApi(@NonNull Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addScope(@NonNull Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(@NonNull ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
