/*
 * Checks the SponsorPay bridge for Fyber rewarded videos as the engine drives it with SPONSORPAY_*
 * messages. The SDK starts from SET_SPONSORPAY_USERID, videos are cached and then shown as an
 * activity started for a result, and the result maps to FINISHED, ABORTED or ERROR for the engine.
 * The setup turns the service on with production keys and resets the Fyber stub to fill every
 * request and finish every video. playVideo stands in for the video screen, so a test can choose
 * how it ends.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fyber.Fyber;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.requesters.RewardedVideoRequester;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** SponsorPay (AndroidSponsorPay / AndroidFyberImpl) driven by SPONSORPAY_* messages. */
public class SponsorPayTest extends GameTestBase {

    @Before
    public void setUpSponsorPay() {
        HorqueSwitches.HORQUE_SPONSORPAY = 1;
        HorqueSwitches.HORQUE_SPONSORPAY_APPID_PROD = "app-prod";
        HorqueSwitches.HORQUE_SPONSORPAY_SECURITY_TOKEN_PROD = "token-prod";
        Fyber.reset();
        RewardedVideoRequester.setNoFill(false);
        // Videos end as finished unless playVideo is given another status.
        RewardedVideoActivity.setEngagementStatus(RewardedVideoActivity.REQUEST_STATUS_PARAMETER_FINISHED_VALUE);
    }

    /** Plays the video screen the game started, and hands its result back as Android does. */
    private void playVideo(String status) {
        // The game starts the video for a result, so the intent is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        RewardedVideoActivity.setEngagementStatus(status);
        Activity video = Robolectric.buildActivity(RewardedVideoActivity.class, started.intent).create().get();
        // The video activity's result code and data are delivered back to the game activity, which
        // is what turns into the engine message.
        shadowOf(activity).receiveResult(started.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        idle();
    }

    @Test
    public void userIdStartsSdkAndVideoIsCachedShownAndFinished() {
        launch();
        send("SET_SPONSORPAY_USERID", "user1");
        assertEquals("user1", Fyber.getUserId());
        send("SPONSORPAY_CACHE_AD", "gold");
        send("SPONSORPAY_IS_AD_AVAILABLE");
        send("SPONSORPAY_IS_CACHING_AD");
        assertEquals(1, messages("SPONSORPAY_CACHED").size());
        // The two answers are: an ad is available, and caching is no longer in progress.
        assertEquals(Arrays.asList(true, false), results());

        send("SPONSORPAY_SHOW_AD");
        playVideo(RewardedVideoActivity.REQUEST_STATUS_PARAMETER_FINISHED_VALUE);
        assertEquals(1, messages("SPONSORPAY_FINISHED").size());
        send("SPONSORPAY_IS_AD_AVAILABLE");
        // The third answer shows that a video that has been played is no longer available.
        assertEquals(false, results().get(2));
    }

    @Test
    public void sdkStartsOncePerUserIdWithDevKeysOnlyOnDevServerWhenAsked() {
        launch();
        send("SPONSORPAY_CACHE_AD", "");
        // Caching before any user id has started the SDK gives an error with this text.
        assertEquals("The SDK has not been started", messages("SPONSORPAY_ERROR").get(0)[0]);

        ShadowNativeBindings.devServer = true;
        send("SET_SPONSORPAY_USERID", "user1");
        // On the dev server the SDK stays off until prodAdKeys is set as well.
        assertFalse(Fyber.isStarted());
        ShadowNativeBindings.prodAdKeys = true;
        send("SET_SPONSORPAY_USERID", "user2");
        assertEquals("user2", Fyber.getUserId());
        Fyber.reset();
        // Once the stub is reset, sending the same user id again does not start the SDK again.
        send("SET_SPONSORPAY_USERID", "user2");
        assertFalse(Fyber.isStarted());
    }

    @Test
    public void oneRequestAtATimeAndAbortedErrorAndUnfilledVideos() {
        launch();
        send("SET_SPONSORPAY_USERID", "user1");
        // Both cache requests go straight to NativeBindings back to back, yet only one
        // SPONSORPAY_CACHED arrives.
        NativeBindings.SendJavaMessage("SPONSORPAY_CACHE_AD", new Object[0]);
        NativeBindings.SendJavaMessage("SPONSORPAY_CACHE_AD", new Object[0]);
        send("SPONSORPAY_IS_CACHING_AD");
        assertEquals(1, messages("SPONSORPAY_CACHED").size());

        send("SPONSORPAY_SHOW_AD");
        playVideo(RewardedVideoActivity.REQUEST_STATUS_PARAMETER_ABORTED_VALUE);
        assertEquals(1, messages("SPONSORPAY_ABORTED").size());
        send("SPONSORPAY_CACHE_AD", "");
        send("SPONSORPAY_SHOW_AD");
        playVideo(RewardedVideoActivity.REQUEST_STATUS_PARAMETER_ERROR);
        assertEquals(1, messages("SPONSORPAY_ERROR").size());
        // After the error, a show with no new cache starts no video.
        send("SPONSORPAY_SHOW_AD");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        RewardedVideoRequester.setNoFill(true);
        send("SPONSORPAY_CACHE_AD", "");
        send("SPONSORPAY_IS_AD_AVAILABLE");
        assertEquals(1, messages("SPONSORPAY_FAILED_TO_CACHE").size());
        // The true is the earlier caching answer; the false shows that an unfilled request leaves
        // no ad available.
        assertEquals(Arrays.asList(true, false), results());
        assertEquals(0, messages("SPONSORPAY_FINISHED").size());
    }
}
