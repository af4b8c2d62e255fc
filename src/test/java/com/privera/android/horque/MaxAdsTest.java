/*
 * Checks rewarded and interstitial ads driven by FAIRBID_* messages against units served by remote
 * config, with fill, display failure and revenue set per unit on MaxFullscreenAd. setUpAds
 * switches Singular on, clears logged analytics events, serves rewarded units R1 and R2 and
 * interstitial I1, and gives R1 no fill and R2 a revenue of 0.02. A rewarded load must therefore
 * fall through to R2. Tests cache and show ads, then follow each reward token through the journal
 * in fairbid_reward_state until FAIRBID_REWARD_ACK removes it, including replay and restart.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.applovin.mediation.ads.MaxFullscreenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MAX ads (AndroidFyber / AndroidFairbidImpl) driven by FAIRBID_* messages. */
public class MaxAdsTest extends GameTestBase {

    @Before
    public void setUpAds() throws Exception {
        // Singular is on with a key and secret so the revenue check in the first test has entries
        // to read.
        HorqueSwitches.HORQUE_SINGULAR = 1;
        HorqueSwitches.HORQUE_SINGULAR_SDK_KEY = "key";
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "secret";
        FirebaseAnalytics.events.clear();
        Map<String, String> server = new HashMap<>();
        // JSON lists of unit ids; the rewarded list is tried in order, R1 first.
        server.put("applovin_rewarded_ad_unit_list", "[\"R1\",\"R2\"]");
        server.put("applovin_interstitial_ad_unit_list", "[\"I1\"]");
        FirebaseRemoteConfig.setServerValues(server);
        for (String unit : Arrays.asList("R1", "R2", "I1")) {
            // Every unit is set each time, so no fill or display setting carries over from another
            // test.
            MaxFullscreenAd.setNoFill(unit, unit.equals("R1"));
            MaxFullscreenAd.setDisplayFails(unit, false);
        }
        MaxFullscreenAd.setRevenue("R2", 0.02);
    }

    private static void showRewarded(String id, String team) {
        // The request id is the fourth argument and the team the seventh. The reward message
        // returns the token followed by the 4th, 2nd, 5th, 6th, 7th and 8th arguments.
        send("FAIRBID_SHOW_AD", "place", "video", "", id, "50", "ctx", team, "cb", "1", "");
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock and runs tasks as they come due; this is how the
        // two-second throttle and the one-minute pause are passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String journal() {
        // The stored pending tokens; with one token pending this equals it, and with none it is
        // empty.
        return activity.getSharedPreferences("fairbid_reward_state", 0).getString("pending_reward_tokens", "");
    }

    @Test
    public void rewardedAdLoadsThroughRemoteWaterfallShowsAndRewardIsJournalledUntilAcknowledged() {
        launch();
        send("FAIRBID_IS_AD_AVAILABLE", "place");
        send("FAIRBID_CACHE_AD", "place", "1");
        send("FAIRBID_IS_AD_AVAILABLE", "place");
        send("FAIRBID_CACHE_INTERSTITIAL", "inter");
        send("FAIRBID_IS_INTERSTITIAL_AVAILABLE", "inter");
        // Not available before caching, available after; the interstitial is available once
        // cached.
        assertEquals(Arrays.asList(false, true, true), results());
        assertEquals(1, messages("FAIRBID_CACHED").size());
        assertEquals(1, messages("FAIRBID_INTERSTITIAL_CACHED").size());

        showRewarded("id7", "team1");
        assertEquals("id7", messages("FAIRBID_BEGIN").get(0)[0]);
        Object[] reward = messages("FAIRBID_GIVE_REWARD").get(0);
        String token = (String) reward[0];
        assertTrue(token.startsWith("ks2v1:"));
        assertEquals(Arrays.asList(token, "id7", "video", "50", "ctx", "team1", "cb"), Arrays.asList(reward));
        assertEquals("id7", messages("FAIRBID_DISMISSED").get(0)[0]);
        // The reward stays journalled after it is given, until the engine acknowledges it.
        assertEquals(token, journal());

        // The remote unit list replaced the default units; the second unit filled after the first had no fill.
        SingularAdData revenue = Singular.adRevenues.get(0);
        assertEquals("R2", revenue.adUnitId);
        assertEquals(0.02, revenue.revenue, 0);
        assertEquals("rewarded", revenue.adType);
        boolean logged = false;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.events) {
            logged |= event.name.equals("ad_impression") && "R2".equals(event.params.getString("ad_unit_name"))
                    && event.params.getDouble("value") == 0.02;
        }
        // An ad_impression event must carry the unit name R2 and the value 0.02.
        assertTrue(logged);

        send("FAIRBID_PENDING_REWARD_TOKENS", "team1");
        send("FAIRBID_HAS_PENDING_REWARD", "team1");
        send("FAIRBID_REWARD_ACK", token);
        send("FAIRBID_HAS_PENDING_REWARD", "team1");
        send("FAIRBID_CREATE_CLAIM_TOKEN");
        List<Object> answers = results().subList(3, 7);
        // Results 3 to 6: team1's pending token, has-pending true, false after the ack, then a new
        // claim token that differs from the reward token.
        assertEquals(Arrays.asList(token, true, false), answers.subList(0, 3));
        assertTrue(((String) answers.get(3)).startsWith("ks2v1:"));
        assertNotEquals(token, answers.get(3));
        // The ack emptied the journal.
        assertEquals("", journal());
    }

    @Test
    public void pendingRewardBlocksTheTeamAndIsReplayedOnRequestAndAfterRestart() {
        launch();
        send("FAIRBID_CACHE_AD", "place", "1");
        showRewarded("id1", "team1");
        String token = (String) messages("FAIRBID_GIVE_REWARD").get(0)[0];

        send("FAIRBID_CACHE_AD", "place", "1");
        showRewarded("id2", "team1");
        // A second show for team1 while its reward is unacknowledged errors with id2 and never
        // begins.
        assertEquals("id2", messages("FAIRBID_ERROR").get(0)[0]);
        assertEquals(1, messages("FAIRBID_BEGIN").size());
        showRewarded("id3", "team2");
        // team2 is not blocked by team1's pending reward, so its show still rewards.
        assertEquals(2, messages("FAIRBID_GIVE_REWARD").size());

        // Replays are throttled to one per two seconds.
        send("FAIRBID_REPLAY_REWARDS");
        // This replay falls within two seconds of the last reward and sends nothing.
        assertEquals(2, messages("FAIRBID_GIVE_REWARD").size());
        idleFor(2500);
        send("FAIRBID_REPLAY_REWARDS");
        assertEquals(4, messages("FAIRBID_GIVE_REWARD").size());
        // After 2.5 s both pending tokens are replayed, team1's first, giving the third and fourth
        // rewards.
        assertEquals(token, messages("FAIRBID_GIVE_REWARD").get(2)[0]);

        send("FAIRBID_REWARD_ACK", token);
        controller.pause().stop().destroy();
        launch();
        send("FAIRBID_CACHE_AD", "place");
        send("FAIRBID_HAS_PENDING_REWARD", "team1");
        send("FAIRBID_HAS_PENDING_REWARD", "team2");
        // Only team2's token survives the ack and restart.
        assertEquals(Arrays.asList(false, true), results());
        List<Object[]> given = messages("FAIRBID_GIVE_REWARD");
        assertEquals(5, given.size());
        // Index 5 of the reward is the team, so the fifth reward is team2's token replayed after
        // the restart.
        assertEquals("team2", given.get(4)[5]);
    }

    @Test
    public void failedLoadsAndShowsReportErrors() {
        // With both rewarded units unfilled, caching fails and the show errors.
        MaxFullscreenAd.setNoFill("R2", true);
        launch();
        send("FAIRBID_CACHE_AD", "place", "1");
        assertEquals(1, messages("FAIRBID_FAILED_TO_CACHE").size());
        showRewarded("id1", "team1");
        assertEquals("id1", messages("FAIRBID_ERROR").get(0)[0]);

        MaxFullscreenAd.setNoFill("R2", false);
        MaxFullscreenAd.setDisplayFails("R2", true);
        send("FAIRBID_CACHE_AD", "place", "1");
        showRewarded("id2", "team1");
        assertEquals("id2", messages("FAIRBID_ERROR").get(1)[0]);
        // R2 fills but fails to display: the show errors and no reward is given.
        assertEquals(0, messages("FAIRBID_GIVE_REWARD").size());

        send("FAIRBID_CACHE_INTERSTITIAL", "inter");
        controller.pause();
        send("FAIRBID_SHOW_INTERSTITIAL", "inter", "menu");
        controller.resume();
        send("FAIRBID_SHOW_INTERSTITIAL", "inter", "menu");
        assertEquals("menu", messages("FAIRBID_INTERSTITIAL_ERROR").get(0)[0]);
        // Over a show while paused and one after resume, an error and a dismissal are each
        // reported with the placement "menu".
        assertEquals("menu", messages("FAIRBID_INTERSTIAL_DISMISSED").get(0)[0]);
    }

    @Test
    public void memoryTrimPausesSilentLoadsForAMinute() {
        launch();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        send("FAIRBID_CACHE_INTERSTITIAL", "inter");
        send("FAIRBID_SHOW_INTERSTITIAL", "inter", "menu");
        // UI_HIDDEN does not stop loading: the interstitial still caches.
        assertEquals(1, messages("FAIRBID_INTERSTITIAL_CACHED").size());

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        send("FAIRBID_CACHE_INTERSTITIAL", "inter");
        send("FAIRBID_CACHE_AD", "place", "1");
        assertEquals(1, messages("FAIRBID_INTERSTITIAL_CACHED").size());
        // RUNNING_LOW stops both interstitial and rewarded caching, so the counts stay at 1.
        assertEquals(1, messages("FAIRBID_CACHED").size());
        idleFor(60000);
        send("FAIRBID_CACHE_INTERSTITIAL", "inter");
        // Once 60 seconds have passed on the looper clock, caching works again.
        assertEquals(2, messages("FAIRBID_INTERSTITIAL_CACHED").size());
    }
}
