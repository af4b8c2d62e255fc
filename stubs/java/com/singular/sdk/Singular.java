// Stand-in for the Singular SDK's Singular: init checks the keys; every report is kept in the public
// lists below (nothing leaves the device). Reports are dropped before init and while tracking is stopped.
package com.singular.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Singular {
    private static final String TAG = "Singular";
    private static final int MAX_GLOBAL_PROPERTIES = 5;

    /** Each init call's config, in order. */
    public static final List<SingularConfig> inits = new CopyOnWriteArrayList<>();
    /** Each event, as {name, args...}. */
    public static final List<Object[]> events = new CopyOnWriteArrayList<>();
    /** Each JSON event, as {name, JSONObject}. */
    public static final List<Object[]> jsonEvents = new CopyOnWriteArrayList<>();
    /** Each revenue report, as {currency, amount, purchase, attributes}. */
    public static final List<Object[]> revenues = new CopyOnWriteArrayList<>();
    /** Each ad revenue report. */
    public static final List<SingularAdData> adRevenues = new CopyOnWriteArrayList<>();
    /** Each custom user id set, in order. */
    public static final List<String> customUserIds = new CopyOnWriteArrayList<>();
    /** The global properties now set. */
    public static final Map<String, String> globalProperties = new ConcurrentHashMap<>();

    private static volatile SingularConfig config;
    private static volatile boolean trackingStopped;
    private static volatile boolean limitDataSharing;

    private Singular() {
    }

    public static synchronized boolean init(Context context, SingularConfig singularConfig) {
        inits.add(singularConfig);
        if (context == null || singularConfig == null || isEmpty(singularConfig.apiKey) || isEmpty(singularConfig.secret)) {
            Log.w(TAG, "init refused: missing context or keys");
            return false;
        }
        config = singularConfig;
        Log.d(TAG, "init key=" + singularConfig.apiKey);
        return true;
    }

    public static boolean event(String name) {
        return event(name, new Object[0]);
    }

    public static boolean event(String name, Object... args) {
        if (!accepting("event " + name)) {
            return false;
        }
        Object[] record = new Object[args.length + 1];
        record[0] = name;
        System.arraycopy(args, 0, record, 1, args.length);
        events.add(record);
        Log.d(TAG, "event " + Arrays.toString(record));
        return true;
    }

    public static boolean eventJSON(String name, JSONObject args) {
        if (!accepting("eventJSON " + name)) {
            return false;
        }
        jsonEvents.add(new Object[] {name, args});
        Log.d(TAG, "eventJSON " + name + " " + args);
        return true;
    }

    public static boolean revenue(String currency, double amount, Object purchase, Map<String, Object> attributes) {
        if (!accepting("revenue " + currency + " " + amount)) {
            return false;
        }
        revenues.add(new Object[] {currency, amount, purchase, attributes == null ? null : new HashMap<>(attributes)});
        Log.d(TAG, "revenue " + currency + " " + amount + " " + attributes);
        return true;
    }

    public static void adRevenue(SingularAdData data) {
        if (accepting("adRevenue") && data != null) {
            adRevenues.add(data);
            Log.d(TAG, "adRevenue " + data.mediationPlatform + " " + data.revenue + " " + data.currency);
        }
    }

    public static void setCustomUserId(String customUserId) {
        customUserIds.add(customUserId);
        Log.d(TAG, "custom user id " + customUserId);
    }

    public static synchronized boolean setGlobalProperty(String key, String value, boolean overrideExisting) {
        if (isEmpty(key) || value == null || (globalProperties.containsKey(key) && !overrideExisting)
                || (!globalProperties.containsKey(key) && globalProperties.size() >= MAX_GLOBAL_PROPERTIES)) {
            Log.w(TAG, "global property refused: " + key);
            return false;
        }
        globalProperties.put(key, value);
        return true;
    }

    public static synchronized void unsetGlobalProperty(String key) {
        if (key != null) {
            globalProperties.remove(key);
        }
    }

    public static boolean isAllTrackingStopped() {
        return trackingStopped;
    }

    public static boolean getLimitDataSharing() {
        return limitDataSharing;
    }

    /** Hook (the SDK's own switch): stops all tracking until resumeAllTracking. */
    public static void stopAllTracking() {
        trackingStopped = true;
    }

    /** Hook (the SDK's own switch): resumes tracking. */
    public static void resumeAllTracking() {
        trackingStopped = false;
    }

    /** Hook (the SDK's own switch): sets the limit-data-sharing state. */
    public static void limitDataSharing(boolean limit) {
        limitDataSharing = limit;
    }

    /** Hook: delivers attribution data to the handler of the initialized config, on the main looper. */
    public static void deliverDeviceAttribution(final Map<String, Object> data) {
        final SingularConfig current = config;
        if (current == null || current.deviceAttributionHandler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.deviceAttributionHandler.onDeviceAttributionInfoReceived(data);
            }
        });
    }

    /** Hook: back to not initialized, tracking on, no records. */
    public static synchronized void reset() {
        config = null;
        trackingStopped = false;
        limitDataSharing = false;
        inits.clear();
        events.clear();
        jsonEvents.clear();
        revenues.clear();
        adRevenues.clear();
        customUserIds.clear();
        globalProperties.clear();
    }

    private static boolean accepting(String what) {
        if (config == null || trackingStopped) {
            Log.w(TAG, what + " dropped: " + (config == null ? "not initialized" : "tracking stopped"));
            return false;
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
