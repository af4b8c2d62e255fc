// Stand-in for the Facebook SDK's AccessTokenTracker: hears changes of the current access token
// (on the main looper) from its creation until stopTracking.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
    private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker()
    {
        synchronized (trackers)
        {
            trackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking()
    {
        synchronized (trackers)
        {
            trackers.remove(this);
        }
    }

    /**
     * Private here, while the SDK's isTracking is public; the SDK also has startTracking to resume
     * after stopTracking, which this stub lacks.
     */
    private boolean isTracking()
    {
        synchronized (trackers)
        {
            return trackers.contains(this);
        }
    }

    static void notifyChanged(final AccessToken oldToken, final AccessToken newToken)
    {
        final List<AccessTokenTracker> listeners;
        synchronized (trackers)
        {
            listeners = new ArrayList<AccessTokenTracker>(trackers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (AccessTokenTracker tracker : listeners)
                    if (tracker.isTracking())
                        tracker.onCurrentAccessTokenChanged(oldToken, newToken);
            }
        });
    }
}
