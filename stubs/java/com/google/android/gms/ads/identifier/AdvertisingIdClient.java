// Stand-in for Google Play services' AdvertisingIdClient: one random advertising id per process;
// limit-ad-tracking is off unless a run or test sets it (setLimitAdTracking); a lookup fails with an
// IOException while a run or test makes Play services unavailable (setAvailable).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ADVERTISING_ID = UUID.randomUUID().toString();
    private static volatile boolean limitAdTracking;
    private static volatile boolean available = true;

    /** Test/run hook: the user's limit-ad-tracking (opt-out) setting. */
    public static void setLimitAdTracking(boolean limited) {
        limitAdTracking = limited;
    }

    /** Test/run hook: whether Google Play services can be reached. */
    public static void setAvailable(boolean reachable) {
        available = reachable;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (!available) {
            throw new IOException("Google Play services not available");
        }
        return new Info(ADVERTISING_ID, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
