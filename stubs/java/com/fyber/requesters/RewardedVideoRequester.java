// Stand-in for the Fyber SDK's RewardedVideoRequester: answers on the main looper with an intent for
// the stand-in video screen, or no fill while the hook says so, or an error before Fyber is started.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.videos.RewardedVideoActivity;

public final class RewardedVideoRequester {
    private static volatile boolean noFill;

    /** Hook: while set, requests answer onAdNotAvailable (no fill). */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    private final RequestCallback callback;
    private final Bundle parameters = new Bundle();

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester addParameter(String key, String value) {
        parameters.putString(key, value);
        return this;
    }

    public void request(Context context) {
        Log.i("Fyber", "rewarded video request " + parameters);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Fyber.isStarted()) {
                callback.onRequestError(RequestError.SDK_NOT_STARTED);
            } else if (context == null) {
                callback.onRequestError(RequestError.NULL_CONTEXT_REFERENCE);
            } else if (noFill) {
                callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
            } else {
                callback.onAdAvailable(new Intent(context, RewardedVideoActivity.class).putExtras(parameters));
            }
        });
    }
}
