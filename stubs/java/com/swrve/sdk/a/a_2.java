// Stand-in for the Swrve SDK's configuration class (obfuscated name kept): the settings the app gives
// before the SDK is created. Each member's purpose is inferred from its caller.
package com.swrve.sdk.a;

import android.app.NotificationChannel;

public class a_2 {
    private long limit;
    private boolean pushEnabled;
    private NotificationChannel channel;
    private String senderId;
    private String userId;

    public a_2() {
    }

    /** A long limit the app sets (it passes Long.MAX_VALUE). */
    public void a(long value) {
        limit = value;
    }

    /** Whether push is enabled. */
    public void a(boolean enabled) {
        pushEnabled = enabled;
    }

    /** Whether push is enabled. */
    public boolean b() {
        return pushEnabled;
    }

    /** The default notification channel for pushes. */
    public void a(NotificationChannel notificationChannel) {
        channel = notificationChannel;
    }

    /** The push sender id. */
    public void a(String id) {
        senderId = id;
    }

    /** The user id. */
    public void b(String id) {
        userId = id;
    }

    @Override
    public String toString() {
        return "limit=" + limit + " push=" + pushEnabled + " channel=" + (channel == null ? null : channel.getId())
                + " sender=" + senderId + " user=" + userId;
    }
}
