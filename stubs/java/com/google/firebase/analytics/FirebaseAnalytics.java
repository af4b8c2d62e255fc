// Stand-in for the Firebase Analytics SDK's FirebaseAnalytics: keeps everything in memory (public
// static fields a test can read) and logs it; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One shared instance whose calls only append to or overwrite the public static fields; event
 * names, property names and values are stored without the length and reserved-name checks the real
 * SDK applies.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    /** One logged event: its name and its parameters (null when logged without any). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<LoggedEvent> events = new ArrayList<>();
    public static final Map<String, String> userProperties = new LinkedHashMap<>();
    public static String userId;
    /** Made once at random, as the SDK does for each installation. */
    public static final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    public static final class Param {
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    private FirebaseAnalytics() {
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        synchronized (events) {
            events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
        }
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    public void setUserId(@Nullable String id) {
        userId = id;
        Log.d(TAG, "setUserId " + id);
    }

    /** A null value removes the property. */
    public void setUserProperty(@NonNull String name, @Nullable String value) {
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }

    @NonNull
    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }
}
