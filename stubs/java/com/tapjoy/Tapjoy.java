// Stand-in for the Tapjoy SDK's Tapjoy entry point: connect answers on the main looper (success
// unless the hook says it fails); user id, tags and the video listener are kept in memory.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Tapjoy {
    private static volatile boolean connected;
    private static volatile boolean connectFails;
    private static Context context;
    private static volatile String userId;
    private static final Set<String> userTags = new LinkedHashSet<>();
    private static volatile TJVideoListener videoListener;

    private Tapjoy() {
    }

    /** Hook: while set, connects answer onConnectFailure. */
    public static void setConnectFails(boolean fails) {
        connectFails = fails;
    }

    public static boolean connect(Context ctx, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        if (ctx == null || sdkKey == null || sdkKey.isEmpty()) {
            Log.e("Tapjoy", "connect refused: " + (ctx == null ? "no context" : "empty SDK key"));
            return false;
        }
        context = ctx.getApplicationContext();
        Object flagUserId = flags != null ? flags.get("TJC_OPTION_USER_ID") : null;
        Log.i("Tapjoy", "connect " + flags);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connectFails) {
                connected = false;
                listener.onConnectFailure();
                return;
            }
            if (flagUserId != null) userId = flagUserId.toString();
            connected = true;
            listener.onConnectSuccess();
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    /** The user id last set, or null. */
    public static String getUserID() {
        return userId;
    }

    /**
     * Only logs the flag; the Tapjoy SDK turns its debug logging on or off.
     */
    public static void setDebugEnabled(boolean enable) {
        Log.i("Tapjoy", "debug " + enable);
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    static TJVideoListener getVideoListener() {
        return videoListener;
    }

    /**
     * Only logs here; the Tapjoy SDK uses this call and onActivityStop to track the user's
     * sessions.
     */
    public static void onActivityStart(Activity activity) {
        Log.d("Tapjoy", "onActivityStart");
    }

    public static void onActivityStop(Activity activity) {
        Log.d("Tapjoy", "onActivityStop");
    }

    /**
     * Only logs the id, while the Tapjoy SDK reports the completed pay-per-action to Tapjoy.
     */
    public static void actionComplete(String actionId) {
        Log.i("Tapjoy", "actionComplete " + actionId);
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(context, placementName, listener);
    }

    public static synchronized void addUserTag(String tag) {
        userTags.add(tag);
    }

    public static synchronized void removeUserTag(String tag) {
        userTags.remove(tag);
    }

    /** The user tags now set, in the order added. */
    public static synchronized List<String> getUserTags() {
        return new ArrayList<>(userTags);
    }
}
