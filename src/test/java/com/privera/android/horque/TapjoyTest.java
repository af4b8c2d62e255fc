/*
 * Drives the Tapjoy integration with engine messages and checks the library's recorded state along
 * with the answers and native messages sent back. The @Before puts the static key and the
 * library's connect, fill and consent flags back to their defaults, because they outlive a test
 * and the second test changes them. Video and offerwall shows go through sendAndWait so that their
 * callbacks run before their FINISHED messages are counted.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

/** Tapjoy (AndroidTapjoy / AndroidTapjoyImpl) driven by the TAPJOY messages. */
public class TapjoyTest extends GameTestBase {

    @Before
    public void setUpTapjoy() {
        HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_PROD = "tj-prod";
        Tapjoy.setConnectFails(false);
        for (String name : Arrays.asList("Video", "OfferWall", "Bonus")) TJPlacement.setNoFill(name, false);
        TJPrivacyPolicy.getInstance().setUserConsent(null);
    }

    /** The engine sends a message, and the main looper runs what falls due within the next second. */
    private static void sendAndWait(String name, Object... args) {
        NativeBindings.SendJavaMessage(name, args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void userIdConnectsAndVideosOfferwallAndPlacementsRunToFinished() {
        launch();
        send("SET_TAPJOY_USERID", "user1");
        assertEquals("user1", Tapjoy.getUserID());
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "Video");
        send("TAPJOY_CACHE_VIDEO", "Video");
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "Video");
        send("TAPJOY_CACHE_ALL_VIDEOS");
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "VideoSiege");
        // There is one answer per availability query, in send order: false before anything is
        // cached, true after caching Video, and true for VideoSiege after caching all.
        assertEquals(Arrays.asList(false, true, true), results());

        sendAndWait("SHOW_TAPJOY_VIDEO_AD", "Video");
        assertEquals(1, messages("TAPJOY_VIDEO_END").size());
        assertEquals(1, messages("SHOW_TAPJOY_VIDEO_AD_FINISHED").size());
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "Video");
        // A video that has been shown still reads as available afterwards.
        assertEquals(true, results().get(3));

        sendAndWait("SHOW_TAPJOY_OFFERWALL");
        assertEquals(1, messages("SHOW_TAPJOY_OFFERWALL_FINISHED").size());

        send("TAPJOY_CACHE_VIDEO", "Bonus");
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "Bonus");
        send("SHOW_TAPJOY_PLACEMENT", "Bonus");
        assertEquals(true, results().get(4));
        // The placement show finishes without waiting for the looper and names the placement as
        // its first argument.
        assertEquals("Bonus", messages("SHOW_TAPJOY_PLACEMENT_FINISHED").get(0)[0]);

        send("TAPJOY_ADD_TAG", "whale");
        send("TAPJOY_ADD_TAG", "pvp");
        send("TAPJOY_REMOVE_TAG", "whale");
        send("TAPJOY_GDPR_CONSENT");
        assertTrue(Tapjoy.getUserTags().contains("pvp"));
        assertFalse(Tapjoy.getUserTags().contains("whale"));
        // Consent sent with no argument records "1"; an explicit "0" replaces it.
        assertEquals("1", TJPrivacyPolicy.getInstance().getUserConsent());
        send("TAPJOY_GDPR_CONSENT", "0");
        assertEquals("0", TJPrivacyPolicy.getInstance().getUserConsent());
    }

    @Test
    public void failedConnectIsRetriedOnStartAndUnfilledContentStillFinishes() {
        Tapjoy.setConnectFails(true);
        launch();
        send("SET_TAPJOY_USERID", "user1");
        send("TAPJOY_CACHE_ALL_VIDEOS");
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "Video");
        Tapjoy.setConnectFails(false);
        // Connect fails at launch, so caching there gives false. Once connect is allowed again,
        // the stop-and-start cycle lets caching succeed, so the integration connects again on the
        // way back.
        controller.pause().stop().restart().start().resume();
        idle();
        send("TAPJOY_CACHE_ALL_VIDEOS");
        send("IS_TAPJOY_VIDEO_AD_AVAILABLE", "Video");
        assertEquals(Arrays.asList(false, true), results());

        TJPlacement.setNoFill("OfferWall", true);
        TJPlacement.setNoFill("Bonus", true);
        // With no fill for OfferWall and Bonus and an unknown video name, each request still sends
        // its FINISHED message exactly once.
        sendAndWait("SHOW_TAPJOY_OFFERWALL");
        sendAndWait("SHOW_TAPJOY_VIDEO_AD", "Missing");
        send("TAPJOY_CACHE_VIDEO", "Bonus");
        assertEquals(1, messages("SHOW_TAPJOY_OFFERWALL_FINISHED").size());
        assertEquals(1, messages("SHOW_TAPJOY_VIDEO_AD_FINISHED").size());
        assertEquals("Bonus", messages("SHOW_TAPJOY_PLACEMENT_FINISHED").get(0)[0]);
    }
}
