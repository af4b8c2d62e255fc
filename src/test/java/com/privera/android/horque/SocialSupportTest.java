/*
 * Drives the Kiip, Kochava, Swrve, Helpshift and Zendesk bridges by sending the engine's messages,
 * then checks what the stubbed SDKs recorded, which screens were started with which extras, and
 * which messages and answers came back to the engine. Service switches are static fields, so each
 * test sets the ones it needs before launch and restoreSwitches puts them back to empty or off.
 * Several flows depend on order: Swrve needs INIT_SWRVE_SDK before ads are offered, Helpshift
 * collects custom data between INIT and END before a screen opens, and Zendesk opens nothing until
 * ZENDESK_INITIALIZE has run.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import com.helpshift.support.Support;
import com.helpshift.support.SupportActivity;
import com.kochava.base.Tracker;
import com.privera.android.horque.thirdparty.AndroidHelpshift;
import com.privera.android.horque.thirdparty.AndroidKiip;
import com.swrve.sdk.an;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;
import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.HelpCenterConfiguration;
import zendesk.support.request.RequestConfiguration;
import zendesk.support.requestlist.RequestListActivity;

/** Kiip, Kochava, Swrve, Helpshift and Zendesk driven by the engine's messages . */
public class SocialSupportTest extends GameTestBase {

    @Before
    public void resetServices() {
        Kiip.reset();
        // Kiip's state is reset above, so the bridge is initialized again for every test with the
        // test application.
        AndroidKiip.Init(app());
        an.reset();
    }

    @After
    public void restoreSwitches() {
        an.reset();
        HorqueSwitches.HORQUE_KOCHAVA_APP_ID = "";
        HorqueSwitches.HORQUE_SWRVE = 0;
        // The chained assignments reset both the sandbox and the production value to the same off
        // value in a single statement.
        HorqueSwitches.HORQUE_SWRVE_APPID_PROD = HorqueSwitches.HORQUE_SWRVE_APPID_SANDBOX = "0";
        HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD = HorqueSwitches.HORQUE_SWRVE_API_KEY_SANDBOX = "";
        HorqueSwitches.HORQUE_HELPSHIFT_API_KEY = HorqueSwitches.HORQUE_HELPSHIFT_DOMAIN = "";
        HorqueSwitches.HORQUE_HELPSHIFT_APP_ID = "";
        HorqueSwitches.HORQUE_ZENDESK_URL = HorqueSwitches.HORQUE_ZENDESK_APPLICATION_ID = "";
        HorqueSwitches.HORQUE_ZENDESK_CLIENT_ID = "";
    }

    private static HorqueApplication app() {
        return (HorqueApplication) RuntimeEnvironment.getApplication();
    }

    /** The last screen the game started, checked against the expected class. */
    private Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // screen in start order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void kiipSessionFollowsActivityAndRewardMomentReachesEngine() {
        launch();
        assertTrue(Kiip.isSessionActive());

        // A poptart is offered first, so the reward below both finishes true and shows it.
        Kiip.offerPoptart();
        send("INVOKE_KIIP_REWARD", "player7");
        // The moment id sent to Kiip is fixed, and the engine's argument goes in as the user
        // value.
        assertArrayEquals(new String[] {"ks2/android", "player7"}, Kiip.moments.get(0));
        assertArrayEquals(new Object[] {true}, messages("KIIP_MOMENT_ONFINISHED").get(0));
        Poptart poptart = KiipFragmentCompat.shownPoptart();
        assertNotNull(poptart);
        poptart.dismiss();
        idle();
        assertEquals(1, messages("KIIP_MOMENT_DISMISSED").size());

        Kiip.deliverContent("tx1", 50, "gold", "sig");
        idle();
        assertArrayEquals(new Object[] {"tx1", 50, "gold", "sig"}, messages("KIIP_CURRENCY_REWARD_RECEIVED").get(0));

        // The Kiip session follows the activity: active after launch and ended once the activity
        // stops.
        controller.pause().stop();
        assertFalse(Kiip.isSessionActive());
    }

    @Test
    public void kiipMomentWithoutPoptartOrFailedFinishesFalse() {
        launch();
        // No poptart is offered this time, so the moment finishes false; the next one fails
        // because of failNext, and it also finishes false.
        send("INVOKE_KIIP_REWARD", "p");
        Kiip.failNext(new Exception("network"));
        send("INVOKE_KIIP_REWARD", "p");
        List<Object[]> finished = messages("KIIP_MOMENT_ONFINISHED");
        assertEquals(2, finished.size());
        assertArrayEquals(new Object[] {false}, finished.get(0));
        assertArrayEquals(new Object[] {false}, finished.get(1));
        assertNull(KiipFragmentCompat.shownPoptart());
    }

    @Test
    public void kochavaPostsDeviceIdAndTakesConsent() {
        HorqueSwitches.HORQUE_KOCHAVA_APP_ID = "kochava-guid";
        Tracker.setConsentGranted(false);
        launch();
        assertEquals("kochava-guid", Tracker.getAppGuid());

        send("GET_KOCHAVA_DEVICE_ID");
        String id = Tracker.getDeviceId();
        assertFalse(id.isEmpty());
        // The device id comes back to the engine as the only answer.
        assertEquals(Arrays.asList((Object) id), results());

        send("KOCHAVA_GDPR_CONSENT");
        assertTrue(Tracker.isConsentGranted());
    }

    @Test
    public void swrveInitsOnceShowsZoneAdsAndHandsOnPushDeepLink() {
        HorqueSwitches.HORQUE_SWRVE = 1;
        HorqueSwitches.HORQUE_SWRVE_APPID_PROD = "1234";
        HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD = "prod-key";
        launch();
        // This query comes before INIT_SWRVE_SDK, so it answers false and sends no event, and the
        // pause and resume below leave the lifecycle untouched.
        send("IS_SWRVE_AD_AVAILABLE", "Shop");
        controller.pause().resume();
        assertTrue(an.lifecycle.isEmpty());

        send("INIT_SWRVE_SDK", "user1");
        send("INIT_SWRVE_SDK", "user1");
        // Initializing a second time with the same user does not create the SDK again.
        assertEquals(Arrays.asList("create", "onCreate"), an.lifecycle);

        an.addMessage("client.adzone.shop", "open://store");
        send("IS_SWRVE_AD_AVAILABLE", "Shop");
        send("IS_SWRVE_AD_AVAILABLE", "Arena");
        // The zone name is lowercased and prefixed, so "Shop" queries "client.adzone.shop", which
        // has a message; "Arena" does not, and the first false comes from the query made before
        // init.
        assertEquals(Arrays.asList((Object) false, true, false), results());
        assertEquals(Arrays.asList("client.adzone.shop", "client.adzone.arena"), an.sentEvents);

        send("SHOW_SWRVE_AD", "Shop");
        assertNotNull(an.shownMessage());
        // Showing Shop a second time gives one SWRVE_AD_FAIL.
        send("SHOW_SWRVE_AD", "Shop");
        assertEquals(1, messages("SWRVE_AD_FAIL").size());
        assertTrue(an.pressCustomButton());
        idle();
        List<ShadowNativeBindings.Call> sent = ShadowNativeBindings.calls("SendNativeMessage");
        // When the custom button is pressed, SWRVE_AD_DISMISSED is sent just before the last
        // native message, which is SWRVE_CUSTOM_ACTION carrying the button's action.
        assertEquals("SWRVE_AD_DISMISSED", sent.get(sent.size() - 2).args[0]);
        assertArrayEquals(new Object[] {"open://store"}, messages("SWRVE_CUSTOM_ACTION").get(0));

        // A Swrve push arriving as a new intent for the running activity sets the engine's deep
        // link.
        controller.newIntent(an.pushIntent("game://offer/7"));
        idle();
        assertEquals("game://offer/7", NativeBindings.GetDeepLinkString());

        controller.pause();
        assertEquals("onPause", an.lifecycle.get(an.lifecycle.size() - 1));
    }

    @Test
    public void swrveDevServerTakesSandboxKeysAndRefusedKeysLeaveGameRunning() {
        // With the dev-server flag set, the sandbox app id and key are used, and the production
        // ones are still unset.
        ShadowNativeBindings.devServer = true;
        HorqueSwitches.HORQUE_SWRVE_APPID_SANDBOX = "77";
        HorqueSwitches.HORQUE_SWRVE_API_KEY_SANDBOX = "sandbox-key";
        launch();
        send("INIT_SWRVE_SDK", "dev");
        assertEquals(Arrays.asList("create", "onCreate"), an.lifecycle);

        controller.pause().stop().destroy();
        // The second launch uses production keys that were never given, so only onCreate is
        // recorded, and ad queries answer false while the game keeps running.
        an.reset();
        ShadowNativeBindings.devServer = false;
        launch();
        send("INIT_SWRVE_SDK", "u");
        assertEquals(Arrays.asList("onCreate"), an.lifecycle);
        send("IS_SWRVE_AD_AVAILABLE", "Shop");
        assertEquals(Arrays.asList((Object) false), results());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void helpshiftScreensCarryCollectedConfigAndSessionEndReachesEngine() {
        HorqueSwitches.HORQUE_HELPSHIFT_API_KEY = "hs-key";
        HorqueSwitches.HORQUE_HELPSHIFT_DOMAIN = "support.example.test";
        HorqueSwitches.HORQUE_HELPSHIFT_APP_ID = "hs-app";
        // Helpshift is set up from the switches before the activity starts.
        AndroidHelpshift.Init(app());
        launch();

        send("HELPSHIFT_INIT_CUSTOM_DATA");
        send("HELPSHIFT_SET_CUSTOM_DATA", "level", "12");
        send("HELPSHIFT_SET_CUSTOM_TAG", "vip");
        // "hide" maps to showing contact only after FAQs are viewed, and "show" at 432 maps to
        // ALWAYS.
        send("HELPSHIFT_SET_CUSTOM_CONTACTUS", "hide");
        send("HELPSHIFT_END_CUSTOM_DATA");
        send("HELPSHIFT_SHOW_CONVERSATION");
        Intent conversation = started(SupportActivity.class);
        assertEquals(SupportActivity.SCREEN_CONVERSATION, conversation.getStringExtra(SupportActivity.EXTRA_SCREEN));
        // The collected options go to SupportActivity as a serializable map, with the custom data
        // nested under "hs-custom-metadata".
        Map<String, Object> config = (Map<String, Object>) conversation.getSerializableExtra(SupportActivity.EXTRA_CONFIG);
        assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, config.get("enableContactUs"));
        assertEquals(true, config.get("requireEmail"));
        Map<String, Object> metadata = (Map<String, Object>) config.get("hs-custom-metadata");
        assertEquals("12", metadata.get("level"));
        assertArrayEquals(new String[] {"vip"}, (String[]) metadata.get("hs-tags"));

        // A new INIT clears what came before, so this collection has no tags and its tag array is
        // empty.
        send("HELPSHIFT_INIT_CUSTOM_DATA");
        send("HELPSHIFT_SET_CUSTOM_CONTACTUS", "show");
        send("HELPSHIFT_END_CUSTOM_DATA");
        send("HELPSHIFT_SHOW_FAQ");
        config = (Map<String, Object>) started(SupportActivity.class).getSerializableExtra(SupportActivity.EXTRA_CONFIG);
        assertEquals(Support.EnableContactUs.ALWAYS, config.get("enableContactUs"));
        assertArrayEquals(new String[0], (String[]) ((Map<String, Object>) config.get("hs-custom-metadata")).get("hs-tags"));

        send("HELPSHIFT_SHOW_WHATSNEW_FAQ");
        // The what's-new FAQ screen opens a fixed section id.
        assertEquals("308", started(SupportActivity.class).getStringExtra(SupportActivity.EXTRA_SECTION_ID));

        Support.setNotificationCount(3);
        send("HELPSHIFT_GET_NOTIFICATION_COUNT");
        assertEquals(Arrays.asList((Object) 3), results());

        // The SupportActivity is destroyed with the intent it was started with, and that ends the
        // session and sends HELPSHIFT_SESSION_ENDED.
        Robolectric.buildActivity(SupportActivity.class, conversation).create().destroy();
        idle();
        assertEquals(1, messages("HELPSHIFT_SESSION_ENDED").size());
    }

    @Test
    public void zendeskBuildsTicketConfigAndOpensScreensOnlyOnceInitialized() {
        HorqueSwitches.HORQUE_ZENDESK_URL = "https://support.example.test";
        HorqueSwitches.HORQUE_ZENDESK_APPLICATION_ID = "zd-app";
        HorqueSwitches.HORQUE_ZENDESK_CLIENT_ID = "zd-client";
        launch();
        // The host keeps the battery state as a sticky broadcast.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // Before ZENDESK_INITIALIZE neither message starts a screen.
        send("ZENDESK_SHOW_HELPCENTER");
        send("ZENDESK_CREATE_TICKET");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An id made of three dot-separated parts becomes a JWT identity.
        send("ZENDESK_INITIALIZE", "header.payload.signature");
        assertEquals("header.payload.signature", ((JwtIdentity) Zendesk.INSTANCE.getIdentity()).getUserIdentifier());
        send("ZENDESK_INIT_CUSTOM_FIELDS");
        send("ZENDESK_SET_CUSTOM_FIELD", "360001", "Sniper");
        send("ZENDESK_ADD_CUSTOM_TAG", "vip");
        // The platform fields come from the sticky battery broadcast: level 45 of scale 100 gives
        // "45%", and the charging status gives "Charging".
        send("ZENDESK_SET_PLATFORM_FIELDS");
        send("ZENDESK_BUILD_CUSTOM_CONFIG");
        send("ZENDESK_CREATE_TICKET");
        List<Configuration> configs = Configuration.from(started(RequestListActivity.class));
        // The ticket screen's second configuration is the request configuration built by
        // ZENDESK_BUILD_CUSTOM_CONFIG.
        RequestConfiguration ticket = (RequestConfiguration) configs.get(1);
        List<String> tags = ticket.getTags();
        // The first tag is skipped; the rest must be android, mobile and then the custom tag.
        assertEquals(Arrays.asList("android", "mobile", "vip"), tags.subList(1, tags.size()));
        List<CustomField> fields = ticket.getCustomFields();
        assertEquals("360001=Sniper", fields.get(0).toString());
        assertEquals("5066078668189=45%", fields.get(1).toString());
        assertEquals("5066054379421=Charging", fields.get(2).toString());

        send("ZENDESK_SHOW_HELPCENTER");
        configs = Configuration.from(started(HelpCenterActivity.class));
        assertTrue(((HelpCenterConfiguration) configs.get(0)).getSectionIds().isEmpty());
        // The help center gets no section filter and carries the same ticket configuration as its
        // second configuration.
        assertEquals(ticket.toString(), configs.get(1).toString());
        send("ZENDESK_WHATS_NEW");
        configs = Configuration.from(started(HelpCenterActivity.class));
        // What's new opens the help center limited to one fixed section.
        assertEquals(Arrays.asList(5749641027869L), ((HelpCenterConfiguration) configs.get(0)).getSectionIds());
    }

    @Test
    public void zendeskIdentityIsJwtOnlyForJwtShapedIdsAndEmptyIdFallsBack() {
        HorqueSwitches.HORQUE_ZENDESK_URL = "https://support.example.test";
        HorqueSwitches.HORQUE_ZENDESK_APPLICATION_ID = "zd-app";
        HorqueSwitches.HORQUE_ZENDESK_CLIENT_ID = "zd-client";
        launch();
        // "Team_42", "I_9" and the three-part "a.b.c" all give a JWT identity.
        for (String id : new String[] {"Team_42", "I_9", "a.b.c"}) {
            send("ZENDESK_INITIALIZE", id);
            assertEquals(id, ((JwtIdentity) Zendesk.INSTANCE.getIdentity()).getUserIdentifier());
        }
        // An empty dot-separated part or a plain name gives an anonymous identity named by the id.
        for (String id : new String[] {".b.c", "a..c", "a.b.", "player9"}) {
            send("ZENDESK_INITIALIZE", id);
            assertEquals(id, ((AnonymousIdentity) Zendesk.INSTANCE.getIdentity()).getNameIdentifier());
        }
        // An empty id reuses the last one, player9; once SET_ZENDESK_USERID clears it, the name
        // falls back to "Unknown_TeamID".
        send("ZENDESK_INITIALIZE", "");
        assertEquals("player9", ((AnonymousIdentity) Zendesk.INSTANCE.getIdentity()).getNameIdentifier());
        send("SET_ZENDESK_USERID", "");
        send("ZENDESK_INITIALIZE", "");
        assertEquals("Unknown_TeamID", ((AnonymousIdentity) Zendesk.INSTANCE.getIdentity()).getNameIdentifier());
    }
}
