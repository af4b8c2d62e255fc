/*
 * Each test launches the game activity, drives it through engine messages with send() or through
 * direct calls, and then reads the static records that the Crashlytics, Firebase Analytics and
 * Singular classes keep. resetServices empties those records before every test and turns on the
 * Crashlytics and Singular switches with non-empty keys, so each test starts from the same static
 * state. firebaseEvent and singularEvent find a logged event by name. Several tests check what
 * happens to calls made before OnCreate, how event values are typed, and how one event fans out to
 * both services.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privera.android.horque.thirdparty.AndroidAppsflyerImpl;
import com.privera.android.horque.thirdparty.AndroidCrashlytics;
import com.privera.android.horque.thirdparty.AndroidFirebaseAnalyticsImpl;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Crashlytics, Singular, Firebase Analytics and the AndroidAnalytics fan-out. */
public class AnalyticsComponentsTest extends GameTestBase {

    /**
     * The records and switches are static and outlive a test, so they are reset here rather than
     * relying on each test to clean up.
     */
    @Before
    public void resetServices() throws Exception {
        FirebaseCrashlytics.logs.clear();
        FirebaseCrashlytics.keys.clear();
        FirebaseCrashlytics.exceptions.clear();
        FirebaseCrashlytics.userId = null;
        FirebaseAnalytics.events.clear();
        FirebaseAnalytics.userProperties.clear();
        FirebaseAnalytics.userId = null;
        // The switches start on and the Singular key and secret start non-empty so that launch()
        // initializes both services; singularNeedsItsSwitchAndKeys overrides them to show what
        // happens without them.
        HorqueSwitches.HORQUE_CRASHLYTICS_HOOKS = 1;
        HorqueSwitches.HORQUE_SINGULAR = 1;
        HorqueSwitches.HORQUE_SINGULAR_SDK_KEY = "sdk-key";
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "sdk-secret";
        // A fresh process: Firebase Analytics not yet created.
        setStatic(AndroidFirebaseAnalyticsImpl.class, "instance", null);
    }

    /**
     * Writes a private static field by reflection; setAccessible is needed because the field is
     * not public, and the null target works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Returns the first logged event with this name, or null when none was logged, so tests can
     * use assertNull to prove that an event was dropped.
     */
    private static FirebaseAnalytics.LoggedEvent firebaseEvent(String name) {
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.events) {
            if (event.name.equals(name)) return event;
        }
        return null;
    }

    /**
     * Each jsonEvents entry holds the event name at index 0 and its JSON attributes at index 1;
     * this returns the attributes of the first match, or null.
     */
    private static JSONObject singularEvent(String name) {
        for (Object[] event : Singular.jsonEvents) {
            if (event[0].equals(name)) return (JSONObject) event[1];
        }
        return null;
    }

    @Test
    public void crashlyticsMessagesReachCrashlytics() {
        launch();
        send("CRASHLYTICS_LOG", "boot done");
        send("CRASHLYTICS_SETKEY", "level", "12");
        send("SET_CRASHLYTICS_USERID", "player-7");
        send("CRASHLYTICS_LOG_CUSTOM_ERROR", "Net", "timeout");
        // A log line is recorded as priority/tag:message, so CRASHLYTICS_LOG arrives as priority 1
        // with the tag Horque, and a custom error becomes an exception whose message is "[Net]
        // timeout".
        assertTrue(FirebaseCrashlytics.logs.contains("1/Horque:boot done"));
        assertEquals("12", FirebaseCrashlytics.keys.get("level"));
        assertEquals("player-7", FirebaseCrashlytics.userId);
        assertEquals("[Net] timeout", FirebaseCrashlytics.exceptions.get(0).getMessage());

        send("CRASH_JAVA_CODE"); // not a dev server: nothing happens
        ShadowNativeBindings.devServer = true;
        // With devServer set, the same message now throws out of send(), which shows that the
        // earlier send was a no-op only because devServer was off.
        assertThrows(RuntimeException.class, () -> send("CRASH_JAVA_CODE"));
    }

    /**
     * Calls made on a Crashlytics instance before its OnCreate are held back and then replayed in
     * their original order when OnCreate runs.
     */
    @Test
    public void crashlyticsReplaysWhatCameBeforeOnCreate() {
        launch();
        AndroidCrashlytics crashlytics = new AndroidCrashlytics();
        crashlytics.LogError(3, "Tag", "early");
        crashlytics.SetKey("k", "v");
        assertFalse(FirebaseCrashlytics.logs.contains("3/Tag:early"));
        assertFalse(FirebaseCrashlytics.keys.containsKey("k"));

        crashlytics.OnCreate(activity);
        crashlytics.LogError(3, "Tag", "late");
        List<String> logs = FirebaseCrashlytics.logs;
        // Only the last two entries are compared, because launch() may already have logged lines
        // of its own; "early" arriving just before "late" proves the replay keeps the original
        // order.
        assertEquals(Arrays.asList("3/Tag:early", "3/Tag:late"), logs.subList(logs.size() - 2, logs.size()));
        assertEquals("v", FirebaseCrashlytics.keys.get("k"));
        crashlytics.OnDestroy();
    }

    @Test
    public void singularInitializesOnceAndTakesTheUserId() {
        launch();
        // The second launch runs after a full destroy, yet inits stays at 1, so Singular is
        // initialized at most once however many activities are created.
        controller.pause().stop().destroy();
        launch();
        assertEquals(1, Singular.inits.size());
        assertTrue(AndroidAppsflyerImpl.isInitialized());

        send("APPSFLYER_START_FROM_JAVA", "player-1");
        // An empty user id is ignored, which leaves player-1 as the only custom user id.
        send("APPSFLYER_START_FROM_JAVA", "");
        assertEquals(Collections.singletonList("player-1"), Singular.customUserIds);
    }

    @Test
    public void singularNeedsItsSwitchAndKeys() {
        HorqueSwitches.HORQUE_SINGULAR = 0;
        launch();
        send("APPSFLYER_START_FROM_JAVA", "player-1");
        // With the switch off, both the init and the user id are skipped.
        assertTrue(Singular.inits.isEmpty());
        assertTrue(Singular.customUserIds.isEmpty());
        controller.pause().stop().destroy();

        // A refused init (no secret) is tried again on the next OnCreate.
        HorqueSwitches.HORQUE_SINGULAR = 1;
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "";
        launch();
        assertFalse(AndroidAppsflyerImpl.isInitialized());
        controller.pause().stop().destroy();
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "sdk-secret";
        launch();
        // inits was still empty after the first launch, so the two entries come from the second
        // and third launches, and only the third one leaves Singular initialized.
        assertEquals(2, Singular.inits.size());
        assertTrue(AndroidAppsflyerImpl.isInitialized());
    }

    /**
     * Attribution entries become user properties named "sin_" plus the key, and their values are
     * turned into strings, so 12345 becomes "12345" and false becomes "false". The click id, the
     * nested map, the JSON null and the empty string are all dropped. The 20-letter key becomes 24
     * characters with its prefix and is kept, while the 21-letter key would reach 25 and is
     * dropped.
     */
    @Test
    public void deviceAttributionBecomesSinUserProperties() {
        launch();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("network", "Facebook");
        data.put("singular_click_id", "click-1");
        data.put("campaign_id", 12345);
        data.put("is_organic", false);
        data.put("creative", Collections.singletonMap("id", "c1"));
        data.put("site", JSONObject.NULL);
        data.put("empty", "");
        data.put("abcdefghijklmnopqrst", "20");
        data.put("abcdefghijklmnopqrstu", "21");
        Singular.deliverDeviceAttribution(data);
        // Delivery results are checked only after idle(), so any work the delivery queued has
        // already run.
        idle();

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("sin_network", "Facebook");
        expected.put("sin_campaign_id", "12345");
        expected.put("sin_is_organic", "false");
        expected.put("sin_abcdefghijklmnopqrst", "20");
        assertEquals(expected, FirebaseAnalytics.userProperties);
    }

    @Test
    public void firebaseUserIdAndDeferredUserProperties() {
        // The instance was cleared in resetServices, so there is no Firebase Analytics yet; events
        // logged now are lost, while user properties are kept until launch.
        AndroidFirebaseAnalyticsImpl.logEvent("early", null); // before OnCreate: dropped
        AndroidFirebaseAnalyticsImpl.setUserProperty("first", "1");
        AndroidFirebaseAnalyticsImpl.setUserProperty("second", "2");
        AndroidFirebaseAnalyticsImpl.setUserProperty("first", "3");
        assertTrue(FirebaseAnalytics.userProperties.isEmpty());
        launch();
        // The properties arrive in the order they were first set, and a repeated name keeps its
        // first position but takes the last value, so "first" comes before "second" and holds "3".
        assertEquals(Arrays.asList("first", "second"), Arrays.asList(FirebaseAnalytics.userProperties.keySet().toArray()));
        assertEquals("3", FirebaseAnalytics.userProperties.get("first"));
        assertNull(firebaseEvent("early"));

        send("FIREBASE_ANALYTICS_SET_USER_ID", "fb-user");
        assertEquals("fb-user", FirebaseAnalytics.userId);
    }

    @Test
    public void eventValuesAreTypedAndAnyOtherTypeDropsTheFirebaseEvent() throws Exception {
        launch();
        // The list holds key and value pairs. The null value under "n" is skipped, and the
        // trailing "tail" has no value, so it is skipped as well. That leaves 6 typed parameters,
        // one per type code that EventValueType accepts.
        AndroidAnalytics.logEvent("typed", Arrays.asList("s", "x", "b", true, "i", 3, "sh", (short) 4,
                "f", 1.5f, "d", 2.5, "n", null, "tail"));
        Bundle params = firebaseEvent("typed").params;
        assertEquals("x", params.getString("s"));
        assertTrue(params.getBoolean("b"));
        assertEquals(3, params.get("i"));
        assertEquals((short) 4, params.get("sh"));
        assertEquals(1.5f, params.get("f"));
        assertEquals(2.5, params.get("d"));
        assertFalse(params.containsKey("n"));
        assertFalse(params.containsKey("tail"));
        assertEquals(6, params.size());
        JSONObject json = singularEvent("typed");
        assertEquals(3, json.getInt("i"));
        assertFalse(json.has("tail"));

        AndroidAnalytics.logEvent("long", Arrays.asList("l", 5L));
        // A Long has no type code, so Firebase drops the whole event, while Singular still
        // receives 5L.
        assertNull(firebaseEvent("long"));
        assertEquals(5L, singularEvent("long").get("l"));

        AndroidAnalytics.logEvent("bare", null);
        // With null arguments the Firebase event is still logged but has no parameters, and
        // Singular records it in its attribute-less events list.
        assertNull(firebaseEvent("bare").params);
        assertEquals("bare", Singular.events.get(0)[0]);
    }

    @Test
    public void singularGlobalPropertiesAndAnalyticsId() throws Exception {
        launch();
        AndroidAppsflyerImpl.setUserProperty("tier", "gold");
        // A repeated property replaces the earlier value in Singular's global properties, and
        // setting it to null removes the property.
        AndroidAppsflyerImpl.setUserProperty("tier", "silver");
        assertEquals("silver", Singular.globalProperties.get("tier"));
        AndroidAppsflyerImpl.setUserProperty("tier", null);
        assertFalse(Singular.globalProperties.containsKey("tier"));

        idle(); // the game sends its analytics id once at start
        // The firebase_id event sends Singular the same app instance id that Firebase Analytics
        // reports.
        assertEquals(FirebaseAnalytics.appInstanceId, singularEvent("firebase_id").getString("analytics_id"));
    }

    /**
     * Caching and then showing an interstitial produces one cached message and one dismissed
     * message. Each ad lifecycle step is logged to both services with the ad format, and the
     * impression reaches Firebase as an ad impression event and Singular as ad revenue.
     */
    @Test
    public void adEventsAndImpressionsReachFirebaseAndSingular() throws Exception {
        launch();
        send("FAIRBID_CACHE_INTERSTITIAL", "menu");
        assertEquals(1, messages("FAIRBID_INTERSTITIAL_CACHED").size());
        send("FAIRBID_SHOW_INTERSTITIAL", "menu", "menu");
        assertEquals(1, messages("FAIRBID_INTERSTIAL_DISMISSED").size());

        for (String name : new String[] {"ad_requested", "ad_loaded", "ad_opened", "ad_closed"}) {
            assertEquals("interstitial", firebaseEvent(name).params.getString("ad_format"));
            assertEquals("interstitial", singularEvent(name).getString("ad_format"));
        }
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", singularEvent("ad_requested").getString("ad_unit"));

        Bundle impression = firebaseEvent(FirebaseAnalytics.Event.AD_IMPRESSION).params;
        assertEquals("AppLovinMAX", impression.getString(FirebaseAnalytics.Param.AD_PLATFORM));
        assertEquals("interstitial", impression.getString(FirebaseAnalytics.Param.AD_FORMAT));
        assertEquals("USD", impression.getString(FirebaseAnalytics.Param.CURRENCY));
        SingularAdData revenue = Singular.adRevenues.get(0);
        assertEquals("AppLovinMAX", revenue.mediationPlatform);
        // The placement recorded in the revenue is "menu", the placement given in the show
        // message.
        assertEquals("menu", revenue.adPlacementName);
    }
}
