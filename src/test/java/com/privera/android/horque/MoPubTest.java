/*
 * Checks MoPub interstitials driven by the MOPUB messages, with phone and tablet app ids set in
 * HorqueSwitches and fill chosen per id on MoPubInterstitial. By default the phone id fills and
 * the tablet id does not, so whether caching succeeds shows which id a screen size picked. Tests
 * cover caching before initialization, load, show, click, dismiss and consent, rebuilding after
 * destroy, and no fill.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;
import com.privera.android.horque.thirdparty.AndroidMoPub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** MoPub interstitials (AndroidMoPub / AndroidMoPubImpl) driven by the MOPUB messages. */
public class MoPubTest extends GameTestBase {

    @Before
    public void setUpMoPub() {
        HorqueSwitches.HORQUE_MOPUB_APP_ID_PROD = "mp-phone";
        HorqueSwitches.HORQUE_MOPUB_APP_ID_TABLET_PROD = "mp-tablet";
        MoPubInterstitial.setNoFill("mp-phone", false);
        MoPubInterstitial.setNoFill("mp-tablet", true);
    }

    @Test
    public void cacheWaitsForInitThenLoadsShowsAndReportsClickAndDismiss() {
        controller = Robolectric.buildActivity(HorqueActivity.class).create();
        activity = controller.get();
        // The engine asks (and flushes its queue) before the SDK has reported its initialization.
        NativeBindings.SendJavaMessage("CACHE_MOPUB_AD", new Object[0]);
        HorqueActivity.FlushMessageHandler();
        // The activity is only created, so a cache flushed at once fails with the uninitialized
        // reason.
        assertEquals("mInitialized is false", messages("MOPUB_AD_FAILED").get(0)[0]);
        // Completing the lifecycle lets initialization finish before the next messages.
        controller.start().resume().visible().windowFocusChanged(true);
        idle();

        send("IS_MOPUB_AD_AVAILABLE");
        send("CACHE_MOPUB_AD");
        send("IS_MOPUB_AD_AVAILABLE");
        assertEquals(Arrays.asList(false, true), results());
        assertEquals(1, messages("MOPUB_AD_CACHED").size());

        NativeBindings.SendJavaMessage("SHOW_MOPUB_AD", new Object[0]);
        // runOneTask runs just the posted show, so the ad is on screen before the click.
        shadowOf(Looper.getMainLooper()).runOneTask();
        MoPubInterstitial.onScreen().performClick();
        idle();
        assertEquals(1, messages("MOPUB_AD_CLICKED").size());
        // After the click one MOPUB_AD_CLICKED and one MOPUB_AD_DISMISSED reach the engine.
        assertEquals(1, messages("MOPUB_AD_DISMISSED").size());

        send("MOPUB_GDPR_CONSENT");
        // The consent message lets personal information be collected.
        assertTrue(MoPub.getPersonalInformationManager().canCollectPersonalInformation());

        // Destroyed and created again, the component builds a new interstitial that loads.
        AndroidMoPub moPub = ReflectionHelpers.getField(activity, "mMoPub");
        moPub.OnDestroy();
        moPub.OnCreate(activity, null);
        send("CACHE_MOPUB_AD");
        // After OnDestroy and OnCreate on the same component, a cache loads again, making the
        // second MOPUB_AD_CACHED.
        assertEquals(2, messages("MOPUB_AD_CACHED").size());
    }

    @Test
    public void unfilledAdFailsAndNothingShows() {
        MoPubInterstitial.setNoFill("mp-phone", true);
        launch();
        send("CACHE_MOPUB_AD");
        send("SHOW_MOPUB_AD");
        // With no fill, caching fails with "No ads found." and the show dismisses nothing.
        assertEquals("No ads found.", messages("MOPUB_AD_FAILED").get(0)[0]);
        assertEquals(0, messages("MOPUB_AD_DISMISSED").size());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void tabletUsesTheTabletAdUnit() {
        MoPubInterstitial.setNoFill("mp-phone", true);
        MoPubInterstitial.setNoFill("mp-tablet", false);
        launch();
        send("CACHE_MOPUB_AD");
        // A 1280 by 800 dp screen picks the tablet id, which is the only one filling here.
        assertEquals(1, messages("MOPUB_AD_CACHED").size());
    }
}
