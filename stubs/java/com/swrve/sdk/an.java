// Stand-in for the Swrve SDK's static entry point (obfuscated name kept; each member's purpose is
// inferred from its caller). State is in memory: events are queued and "sent" by the flush call, an
// in-app message shows when its event is sent, and pushes are read from intents. A run or test makes
// messages available, presses their custom button and builds push intents through the hooks below.
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.swrve.sdk.messaging.k;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class an {
    private static final String TAG = "Swrve";
    /** Extra that marks an intent as a Swrve push (its value is the push id). */
    public static final String PUSH_ID_EXTRA = "swrve_push_id";

    /** Lifecycle calls in order: "create", "onCreate", "onResume", "onPause", "onLowMemory", "onDestroy". */
    public static final List<String> lifecycle = new CopyOnWriteArrayList<>();
    /** Events queued and not yet sent. */
    public static final List<String> queuedEvents = new CopyOnWriteArrayList<>();
    /** Events sent, in order. */
    public static final List<String> sentEvents = new CopyOnWriteArrayList<>();

    private static final Map<String, k> messages = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static com.swrve.sdk.a.a_2 config;
    private static Activity activity;
    private static k shown;
    private static com.swrve.sdk.messaging.a_2 buttonListener;
    private static com.swrve.sdk.gcm.a_2 pushListener;
    private static int pushIds;

    private an() {
    }

    /** Creates the SDK instance; refuses a non-positive app id or an empty API key. */
    public static synchronized void a(Context context, int swrveAppId, String apiKey, com.swrve.sdk.a.a_2 swrveConfig) {
        if (context == null || swrveAppId <= 0 || apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Swrve needs a context, a positive app id and an API key");
        }
        config = swrveConfig;
        lifecycle.add("create");
        Log.d(TAG, "created app " + swrveAppId + " " + swrveConfig);
    }

    /** The activity's onCreate. */
    public static synchronized void a(Activity created) {
        activity = created;
        lifecycle.add("onCreate");
    }

    /** The activity's onResume. */
    public static synchronized void b(Activity resumed) {
        activity = resumed;
        lifecycle.add("onResume");
    }

    /** The activity's onPause. */
    public static synchronized void b() {
        lifecycle.add("onPause");
    }

    /** The activity's onLowMemory. */
    public static synchronized void c() {
        lifecycle.add("onLowMemory");
    }

    /** The activity's onDestroy: the activity is let go and a shown message closes. */
    public static synchronized void c(Activity destroyed) {
        if (activity == destroyed) {
            activity = null;
            shown = null;
        }
        lifecycle.add("onDestroy");
    }

    /** The in-app message for an event (zone) name, or null when there is none or no instance. */
    public static synchronized k a(String eventName) {
        return config == null ? null : messages.get(eventName);
    }

    /** Queues an event; a message for that event is shown while an activity is present. */
    public static synchronized void a(String eventName, Map<String, String> payload) {
        queuedEvents.add(eventName);
        k message = config == null ? null : messages.get(eventName);
        if (message != null && activity != null) {
            shown = message;
            Log.d(TAG, "showing message for " + eventName);
        }
    }

    /** Sends the queued events. */
    public static synchronized void a() {
        sentEvents.addAll(queuedEvents);
        queuedEvents.clear();
    }

    /** Sets the custom-button listener. */
    public static synchronized void a(com.swrve.sdk.messaging.a_2 listener) {
        buttonListener = listener;
    }

    /** Sets the push listener. */
    public static synchronized void a(com.swrve.sdk.gcm.a_2 listener) {
        pushListener = listener;
    }

    /** Processes an intent: a Swrve push in it reaches the push listener on the main looper. */
    public static synchronized void a(Intent intent) {
        final Bundle extras = intent == null ? null : intent.getExtras();
        final com.swrve.sdk.gcm.a_2 listener = pushListener;
        if (extras == null || !extras.containsKey(PUSH_ID_EXTRA) || config == null || !config.b() || listener == null) {
            return;
        }
        Log.d(TAG, "push " + extras.get(PUSH_ID_EXTRA) + " opened");
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.a(extras);
            }
        });
    }

    /** Hook: makes message available for eventName (the name as the app asks for it); returns it. */
    public static synchronized k addMessage(String eventName, String buttonAction) {
        k message = new k(buttonAction);
        messages.put(eventName, message);
        return message;
    }

    /** Hook: the message now shown, or null. */
    public static synchronized k shownMessage() {
        return shown;
    }

    /** Hook: presses the shown message's custom button (closing it); false when none is shown. */
    public static synchronized boolean pressCustomButton() {
        final k message = shown;
        final com.swrve.sdk.messaging.a_2 listener = buttonListener;
        shown = null;
        if (message == null) {
            return false;
        }
        if (listener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(message.getButtonAction());
                }
            });
        }
        return true;
    }

    /** Hook: an intent carrying a Swrve push with this deep link (null for none), to hand to a(Intent). */
    public static synchronized Intent pushIntent(String deepLink) {
        Intent intent = new Intent().putExtra(PUSH_ID_EXTRA, Integer.toString(++pushIds));
        if (deepLink != null) {
            intent.putExtra("DeepLink", deepLink);
        }
        return intent;
    }

    /** Hook: back to no instance, no messages, no listeners and no records. */
    public static synchronized void reset() {
        config = null;
        activity = null;
        shown = null;
        buttonListener = null;
        pushListener = null;
        messages.clear();
        lifecycle.clear();
        queuedEvents.clear();
        sentEvents.clear();
    }
}
