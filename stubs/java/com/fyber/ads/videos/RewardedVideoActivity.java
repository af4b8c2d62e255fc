// Stand-in for the Fyber SDK's rewarded-video screen: it plays nothing; it returns RESULT_OK with
// the ENGAGEMENT_STATUS extra set by the hook below and finishes.
package com.fyber.ads.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RewardedVideoActivity extends Activity {
    public static final String ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";
    public static final String REQUEST_STATUS_PARAMETER_FINISHED_VALUE = "CLOSE_FINISHED";
    public static final String REQUEST_STATUS_PARAMETER_ABORTED_VALUE = "CLOSE_ABORTED";
    public static final String REQUEST_STATUS_PARAMETER_ERROR = "ERROR";

    private static volatile String engagementStatus = REQUEST_STATUS_PARAMETER_FINISHED_VALUE;

    /** Hook: the engagement status the next videos return (default CLOSE_FINISHED). */
    public static void setEngagementStatus(String status) {
        engagementStatus = status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String status = engagementStatus;
        Log.i("Fyber", "rewarded video closed: " + status);
        setResult(RESULT_OK, new Intent().putExtra(ENGAGEMENT_STATUS, status));
        finish();
    }
}
