// Stand-in for the Firebase Remote Config SDK's FirebaseRemoteConfig: defaults, fetched and active
// values are kept in memory. The server's side is a map that a run or test fills through the public
// static hooks below; fetch copies it (at most once per minimum fetch interval), activate makes the
// fetched values active. Fetch and activate complete their Tasks on the main looper.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Object LOCK = new Object();
    private static final Map<String, String> serverValues = new HashMap<>();
    private static boolean serverReachable = true;
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    /** Fetched but not yet activated; null when there is nothing new to activate. */
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final List<ConfigUpdateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new FirebaseRemoteConfig();
            }
            return instance;
        }
    }

    /** Test/run hook: replaces the values the server holds; the next fetch that reaches the server takes them. */
    public static void setServerValues(@NonNull Map<String, String> values) {
        synchronized (LOCK) {
            serverValues.clear();
            serverValues.putAll(values);
        }
        Log.d(TAG, "server values set: " + values.keySet());
    }

    /** Test/run hook: while false, fetches (and real-time updates) fail with FirebaseRemoteConfigException. */
    public static void setServerReachable(boolean reachable) {
        synchronized (LOCK) {
            serverReachable = reachable;
        }
    }

    /**
     * Test/run hook: the server's values change and a real-time update is pushed. With listeners
     * registered, the new values are fetched at once and each listener gets onUpdate with the keys
     * that differ from the active values (nothing when none differ), on the main looper.
     */
    public static void pushServerUpdate(@NonNull Map<String, String> values) {
        setServerValues(values);
        final FirebaseRemoteConfig config;
        final Set<String> changed = new TreeSet<>();
        final boolean reachable;
        synchronized (LOCK) {
            config = instance;
            if (config == null || config.listeners.isEmpty()) {
                return;
            }
            reachable = serverReachable;
            if (reachable) {
                Set<String> keys = new HashSet<>(serverValues.keySet());
                keys.addAll(config.active.keySet());
                for (String key : keys) {
                    if (!Objects.equals(serverValues.get(key), config.active.get(key))) {
                        changed.add(key);
                    }
                }
                if (changed.isEmpty()) {
                    return;
                }
                config.fetched = new HashMap<>(serverValues);
            }
        }
        for (ConfigUpdateListener listener : config.listeners) {
            post(() -> {
                if (!config.listeners.contains(listener)) {
                    return;
                }
                if (!reachable) {
                    listener.onError(new FirebaseRemoteConfigException("Real-time update failed: the server cannot be reached"));
                } else {
                    listener.onUpdate(ConfigUpdate.create(changed));
                }
            });
        }
        Log.d(TAG, "real-time update pushed: " + changed);
    }

    /** Test/run hook: forgets the instance, the server's values and reachability, as on a fresh install. */
    public static void reset() {
        synchronized (LOCK) {
            instance = null;
            serverValues.clear();
            serverReachable = true;
        }
    }

    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings newSettings) {
        synchronized (LOCK) {
            settings = newSettings;
        }
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; each value is kept as its string form. */
    @NonNull
    public Task<Void> setDefaultsAsync(@NonNull Map<String, Object> newDefaults) {
        synchronized (LOCK) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : newDefaults.entrySet()) {
                defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> fetch() {
        return onMainLooper(() -> {
            fetchNow();
            return null;
        });
    }

    /** True when fetched values were made active. */
    @NonNull
    public Task<Boolean> activate() {
        return onMainLooper(this::activateNow);
    }

    @NonNull
    public Task<Boolean> fetchAndActivate() {
        return onMainLooper(() -> {
            fetchNow();
            return activateNow();
        });
    }

    /** Defaults and active values together; an active value hides the default of the same key. */
    @NonNull
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new TreeMap<>();
        synchronized (LOCK) {
            for (Map.Entry<String, String> entry : defaults.entrySet()) {
                all.put(entry.getKey(), new Value(entry.getValue(), VALUE_SOURCE_DEFAULT));
            }
            for (Map.Entry<String, String> entry : active.entrySet()) {
                all.put(entry.getKey(), new Value(entry.getValue(), VALUE_SOURCE_REMOTE));
            }
        }
        return all;
    }

    @NonNull
    public Set<String> getKeysByPrefix(@NonNull String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : getAll().keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @NonNull
    public ConfigUpdateListenerRegistration addOnConfigUpdateListener(@NonNull ConfigUpdateListener listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    private void fetchNow() throws FirebaseRemoteConfigException {
        synchronized (LOCK) {
            if (!serverReachable) {
                throw new FirebaseRemoteConfigException("Fetch failed: the server cannot be reached");
            }
            long now = SystemClock.elapsedRealtime();
            if (lastFetchMillis >= 0 && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000) {
                Log.d(TAG, "fetch served from the cache (minimum fetch interval not passed)");
                return;
            }
            lastFetchMillis = now;
            fetched = new HashMap<>(serverValues);
            Log.d(TAG, "fetched " + fetched.size() + " values");
        }
    }

    private boolean activateNow() {
        synchronized (LOCK) {
            if (fetched == null) {
                return false;
            }
            active.clear();
            active.putAll(fetched);
            fetched = null;
            Log.d(TAG, "activated " + active.size() + " values");
            return true;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static <T> Task<T> onMainLooper(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private static final Set<String> TRUE = new HashSet<>(Arrays.asList("1", "true", "t", "yes", "y", "on"));
        private static final Set<String> FALSE = new HashSet<>(Arrays.asList("0", "false", "f", "no", "n", "off", ""));

        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public long asLong() {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long", e);
            }
        }

        @Override
        public double asDouble() {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double", e);
            }
        }

        @NonNull
        @Override
        public String asString() {
            return value;
        }

        @Override
        public boolean asBoolean() {
            String s = value.trim().toLowerCase(Locale.ROOT);
            if (TRUE.contains(s)) {
                return true;
            }
            if (FALSE.contains(s)) {
                return false;
            }
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean");
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
