// Stand-in for the Fyber (SponsorPay) SDK's Fyber entry point: start() checks and keeps the app id,
// user id and security token in memory; rewarded-video requests need a started SDK.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public final class Fyber {
    private static volatile boolean started;
    private static volatile String startedUserId;

    private final String appId;
    private final Activity activity;
    private String userId;
    private String securityToken;

    private Fyber(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public void start() {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("App id must not be empty");
        if (activity == null) throw new IllegalArgumentException("An activity is required");
        Log.i("Fyber", "start appId=" + appId + " userId=" + userId + " token set=" + (securityToken != null && !securityToken.isEmpty()));
        startedUserId = userId;
        started = true;
    }

    /** Hook: back to not started, as on a fresh install. */
    public static void reset() {
        started = false;
        startedUserId = null;
    }

    /** Whether start() has succeeded (read by the requesters). */
    public static boolean isStarted() {
        return started;
    }

    /** The user id of the last successful start, or null. */
    public static String getUserId() {
        return startedUserId;
    }
}
