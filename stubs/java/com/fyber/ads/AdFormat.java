// Stand-in for the Fyber SDK's AdFormat: the format the project uses, read back from an ad intent.
package com.fyber.ads;

import android.content.Intent;

import com.fyber.ads.videos.RewardedVideoActivity;

public enum AdFormat {
    REWARDED_VIDEO;

    public static AdFormat fromIntent(Intent intent) {
        if (intent == null || intent.getComponent() == null) return null;
        return RewardedVideoActivity.class.getName().equals(intent.getComponent().getClassName()) ? REWARDED_VIDEO : null;
    }
}
