/*
 * Bridges Firebase Remote Config to native code, which asks for values through message bundles and
 * gets answers via NativeBindings. OnCreate takes a snapshot of all known values into
 * cachedValues, and each getter reads that snapshot instead of asking Firebase directly.
 * FetchAndActivate runs at most once per object. It applies the fetch settings, then registers a
 * real-time update listener, then fetches and activates. Each successful activation, fetched or
 * real-time, replaces the snapshot. On a dev server every key is looked up with a "_debug" suffix.
 * OnDestroy sets destroyed, which the asynchronous callbacks check so they stop acting after
 * teardown.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.ListParser;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AndroidFirebaseRemoteConfig implements MRBInterface {
    private HorqueActivity activity = null;
    private FirebaseRemoteConfig remoteConfig = null;
    private ConfigUpdateListenerRegistration configUpdateRegistration;
    /**
     * Never reset, so a second FetchAndActivate call on the same object does nothing.
     */
    private boolean fetchRequested;
    private boolean destroyed;

    public interface RemoteConfigRunnable {
        void run(@NonNull AndroidFirebaseRemoteConfig remoteConfig);
    }

    /**
     * Becomes true after the first fetch completes, whether it succeeded or failed.
     */
    private boolean initialized;
    /**
     * Runnables that arrived before initialization; they run in the order added, or are dropped by
     * OnDestroy.
     */
    private final List<RemoteConfigRunnable> pendingRunnables = new ArrayList<>();

    /**
     * Whole-map snapshot from getAll; volatile so a replacement made on a callback thread is
     * visible to getters on other threads.
     */
    private volatile Map cachedValues = null;

    private static volatile AndroidFirebaseRemoteConfig instance = null;

    /**
     * Writes to the current static instance, not necessarily this object, and only if that
     * instance is live and uses the same FirebaseRemoteConfig.
     */
    private void refreshCachedValues() {
        AndroidFirebaseRemoteConfig live = instance;
        if (live != null && !live.destroyed && live.remoteConfig == remoteConfig) {
            live.cachedValues = remoteConfig.getAll();
        }
    }

    /**
     * Null before any OnCreate and after the current instance's OnDestroy.
     */
    public static AndroidFirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Each real-time update is activated on the UI thread, and a successful activation refreshes
     * the snapshot; errors are only logged.
     */
    private void registerConfigUpdateListener() {
        configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onError(@NonNull FirebaseRemoteConfigException error) {
                Log.e("KSB_REMOTE_CONFIG", "Real-time remote config update failed", error);
            }

            @Override
            public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                activity.runOnUiThread(() -> activateConfig());
            }

            private void activateConfig() {
                if (destroyed) {
                    return;
                }

                remoteConfig.activate().addOnCompleteListener(task -> handleActivateResult(task));
            }

            private void handleActivateResult(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    refreshCachedValues();
                    return;
                }
                // Failures that arrive after teardown are not logged.
                if (!destroyed) {
                    Log.e("KSB_REMOTE_CONFIG", "Failed to activate real-time remote config", task.getException());
                }
            }
        });
    }

    public void OnCreate(HorqueActivity _activity) {
        activity = _activity;
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Taken at once so getters return already-activated or default values before any fetch
        // finishes.
        cachedValues = remoteConfig.getAll();

        activity.RegisterForMRBMessages(this);

        // Published last, after the snapshot exists, so getInstance never hands out an object with
        // no cached values.
        AndroidFirebaseRemoteConfig.instance = this;
    }

    public void OnDestroy() {
        destroyed = true;

        if (configUpdateRegistration != null) {
            configUpdateRegistration.remove();
            configUpdateRegistration = null;
        }
        pendingRunnables.clear();

        // Cleared only if this is still the registered instance, so a newer instance's
        // registration survives.
        if (AndroidFirebaseRemoteConfig.instance == this) {
            AndroidFirebaseRemoteConfig.instance = null;
        }

        activity.UnregisterForMRBMessages(this);
    }

    /**
     * Runs the runnable at once on the caller's thread if initialized, otherwise queues it for
     * onFetchComplete; queued runnables never run if OnDestroy comes first.
     */
    public void runOnInitialized(RemoteConfigRunnable runnable) {
        if (initialized) {
            runnable.run(this);
        } else {
            pendingRunnables.add(runnable);
        }
    }

    /**
     * "what" picks the getter, arg0 is the key and arg1 the caller's default. Answers go out
     * through PostNativeResult; a null or unknown "what" returns false so the message is routed
     * elsewhere.
     */
    @Override
    public boolean RespondToMessage(Bundle args) {
        String msg = args.getString("what");
        if (msg == null) {
            return false;
        }

        switch (msg) {
            case "REMOTE_CONFIG_GET_STRING":
                NativeBindings.PostNativeResult(getString(args.getString("arg0", ""), args.getString("arg1", "")));
                return true;
            case "REMOTE_CONFIG_GET_FLOAT":
                NativeBindings.PostNativeResult(getDouble(args.getString("arg0", ""), args.getDouble("arg1", 0)));
                return true;
            case "REMOTE_CONFIG_GET_INT":
                NativeBindings.PostNativeResult(getLong(args.getString("arg0", ""), args.getLong("arg1", 0)));
                return true;
            case "REMOTE_CONFIG_GET_BOOL":
                NativeBindings.PostNativeResult(getBoolean(args.getString("arg0", ""), args.getBoolean("arg1", false)));
                return true;
            case "REMOTE_CONFIG_GET_KEYS":
                // Keys are joined by newlines; no matching keys gives an empty string.
                NativeBindings.PostNativeResult(String.join("\n", getRemoteKeysWithPrefix(args.getString("arg0", ""))));
                return true;
            default:
                return false;
        }
    }

    /**
     * All getters share this lookup: key "ads_on" becomes "ads_on_debug" on a dev server. A
     * missing snapshot or key returns the default, and so does a value that cannot be converted,
     * which also logs a warning.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (cachedValues == null) {
            return defaultValue;
        }

        FirebaseRemoteConfigValue value = (FirebaseRemoteConfigValue) cachedValues.get(withDebugSuffix(key, NativeBindings.IsDevServer()));
        if (value == null) {
            return defaultValue;
        }

        try {
            return value.asBoolean();
        } catch (IllegalArgumentException ex) {
            Log.w("KSB_REMOTE_CONFIG", "Invalid boolean for key " + key + "; using caller default");
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        if (cachedValues == null) {
            return defaultValue;
        }

        FirebaseRemoteConfigValue value = (FirebaseRemoteConfigValue) cachedValues.get(withDebugSuffix(key, NativeBindings.IsDevServer()));
        if (value == null) {
            return defaultValue;
        }

        try {
            return value.asDouble();
        } catch (IllegalArgumentException ex) {
            Log.w("KSB_REMOTE_CONFIG", "Invalid float for key " + key + "; using caller default");
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        if (cachedValues == null) {
            return defaultValue;
        }

        FirebaseRemoteConfigValue value = (FirebaseRemoteConfigValue) cachedValues.get(withDebugSuffix(key, NativeBindings.IsDevServer()));
        if (value == null) {
            return defaultValue;
        }

        try {
            return value.asLong();
        } catch (IllegalArgumentException ex) {
            Log.w("KSB_REMOTE_CONFIG", "Invalid integer for key " + key + "; using caller default");
            return defaultValue;
        }
    }

    /**
     * On a dev server only keys ending in "_debug" count, and the suffix is stripped. Otherwise
     * those keys are skipped. Only values whose source is the remote server are kept, not
     * defaults. Example on a dev server with prefix "shop_": "shop_price_debug" yields
     * "shop_price", while "shop_price" is skipped.
     */
    public List<String> getRemoteKeysWithPrefix(String prefix) {
        List<String> keys = new ArrayList<>();

        if (cachedValues == null) {
            return keys;
        }

        boolean isDevServer = NativeBindings.IsDevServer();

        for (Object entryObject : cachedValues.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            String fullKey = (String) entry.getKey();

            if (fullKey.endsWith("_debug") != isDevServer) {
                continue;
            }

            String logicalKey = isDevServer ? fullKey.substring(0, fullKey.length() - "_debug".length()) : fullKey;
            if (logicalKey.startsWith(prefix)) {
                FirebaseRemoteConfigValue value = (FirebaseRemoteConfigValue) entry.getValue();
                if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
                    keys.add(logicalKey);
                }
            }
        }

        return keys;
    }

    /**
     * Does not add a second suffix: "x_debug" stays "x_debug".
     */
    private static String withDebugSuffix(String key, boolean isDevServer) {
        if (isDevServer && !key.endsWith("_debug")) {
            return key + "_debug";
        }

        return key;
    }

    public String getString(String key, String defaultValue) {
        if (cachedValues == null) {
            return defaultValue;
        }

        FirebaseRemoteConfigValue value = (FirebaseRemoteConfigValue) cachedValues.get(withDebugSuffix(key, NativeBindings.IsDevServer()));
        if (value == null) {
            return defaultValue;
        }

        return value.asString();
    }

    /**
     * Passes a null default so a missing key can be told apart from a present one. Both a missing
     * key and a parse failure return defaultValue.
     */
    public List<String> getStringList(String key, List<String> defaultValue) {
        String stringValue = getString(key, null);
        if (stringValue != null) {
            try {
                return ListParser.parseListString(stringValue);
            } catch (JSONException e) {
                Log.e("KSB_REMOTE_CONFIG", "Parsing JSON string array failed, returning default value", e);
            }
        }

        return defaultValue;
    }

    /**
     * The snapshot is refreshed before the destroyed check; refreshCachedValues does its own
     * liveness test.
     */
    private void onFetchComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            refreshCachedValues();
        }

        if (destroyed) {
            return;
        }

        if (!task.isSuccessful()) {
            Log.e("KSB_REMOTE_CONFIG", "Failed to fetch remote config", task.getException());
        } else {
            Log.d("KSB_REMOTE_CONFIG", "Fetched and activated remote config");
        }

        // Set before the loop so a runnable that calls runOnInitialized runs at once instead of
        // adding to the list being iterated. A failed fetch still initializes, so waiting code
        // gets cached or default values.
        initialized = true;
        for (RemoteConfigRunnable runnable : pendingRunnables) {
            runnable.run(this);
        }
        pendingRunnables.clear();

        NativeBindings.SendNativeMessage("REMOTE_CONFIG_INITIALIZED");
    }

    /**
     * Proceeds whether or not applying the settings succeeded.
     */
    private void onSettingsApplied(Task<Void> task) {
        if (destroyed) {
            return;
        }
        registerConfigUpdateListener();
        remoteConfig.fetchAndActivate().addOnCompleteListener(fetchTask -> onFetchComplete(fetchTask));
    }

    public void FetchAndActivate() {
        if (destroyed || fetchRequested) {
            return;
        }
        fetchRequested = true;

        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();

        // A zero interval makes every fetch go to the server; otherwise the library's default
        // interval applies.
        if (NativeBindings.IsDevServer()) {
            builder.setMinimumFetchIntervalInSeconds(0);
        }

        remoteConfig.setConfigSettingsAsync(builder.build()).addOnCompleteListener(task -> onSettingsApplied(task));
    }
}
