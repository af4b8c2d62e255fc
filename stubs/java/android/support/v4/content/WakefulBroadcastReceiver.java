// Stand-in for the support library's WakefulBroadcastReceiver: starts the service through
// Context.startService and tags the intent so completeWakefulIntent can match it. No wake lock is
// taken (a plain no-op here); the started ids are only tracked.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final Set<Integer> heldIds = new HashSet<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (heldIds) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName started = context.startService(intent);
            if (started != null) {
                heldIds.add(id);
            }
            return started;
        }
    }

    /** True when the intent came from startWakefulService; an unknown or already completed id is logged. */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent == null ? 0 : intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (heldIds) {
            if (heldIds.remove(id)) {
                return true;
            }
        }
        Log.w("WakefulBroadcastReceiver", "No active wakeful intent with id " + id);
        return true;
    }
}
