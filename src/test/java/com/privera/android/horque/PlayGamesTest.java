/*
 * Checks Play Games sign-in, achievements, leaderboards and sign-out as the engine drives them
 * through messages and activity results. signedOut signs out, clears the cancellation count that
 * the base setup writes, and empties the recorded achievements and scores. With that count gone,
 * the first launch prompts for sign-in. answer returns a result with the account p1 / Player One /
 * id-token to the activity, and count reads how often a native callback was reached.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

/** Play Games as the engine drives it; the sign-in stand-in is signed out until its screen returns RESULT_OK. */
public class PlayGamesTest extends GameTestBase {

    @Before
    public void signedOut() {
        Auth.GoogleSignInApi.signOut(null);
        // Without a recorded cancellation, the launch below prompts for sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("GAMEHELPER_SHARED_PREFS", 0).edit().clear().commit();
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.submittedScores.clear();
    }

    private IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(IntentForResult screen, int resultCode) {
        shadowOf(activity).receiveResult(screen.intent, resultCode,
                GoogleSignInApi.accountData("p1", "Player One", "id-token"));
        idle();
    }

    private static int count(String call) {
        return ShadowNativeBindings.calls(call).size();
    }

    @Test
    public void signInReachesTheEngineOnceThenAchievementsScoresAndScreensWork() {
        launch();
        // With no cancellation recorded, the first launch prompts on its own; asking again adds no second screen.
        IntentForResult signIn = nextScreen();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        send("GOOGLE_GAME_SERVICES_SIGN_IN");
        assertNull(nextScreen());
        // As on a device: the sign-in screen covers the game, and its result arrives between onStart and onResume.
        controller.pause().stop().restart();
        answer(signIn, Activity.RESULT_OK);
        controller.resume();
        idle();
        ShadowNativeBindings.Call signedIn = ShadowNativeBindings.calls("GoogleGameServicesSignedIn").get(0);
        assertEquals(List.of("p1", "Player One"), List.of(signedIn.args));
        // Sign-in reaches the engine once, with id and display name, even though a resume follows
        // the result.
        assertEquals(1, count("GoogleGameServicesSignedIn"));
        send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN");
        send("GET_ID_TOKEN");
        // Signed-in is true and GET_ID_TOKEN posts the account's id token.
        assertEquals(List.of(true, "id-token"), results());

        send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "half", 0.5f);
        send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "done", 1.0f);
        send("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "board", 42.9f);
        assertEquals(List.of("done"), Games.Achievements.unlocked);
        // 0.5 does not unlock and 1.0 does; the score 42.9 is submitted as 42, its fraction
        // dropped.
        assertEquals(List.of(42L), Games.Leaderboards.submittedScores.get("board"));

        send("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS");
        assertEquals(Games.ACTION_SHOW_LEADERBOARDS, nextScreen().intent.getAction());
        send("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD", "board");
        assertEquals("board", nextScreen().intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        send("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS");
        IntentForResult achievements = nextScreen();
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        // Signing out on a games screen comes back as result 10001.
        answer(achievements, 10001);
        assertEquals(1, count("GoogleGameServicesSignedOut"));
        send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN");
        // Result 2 is the second GOOGLE_GAME_SERVICES_IS_SIGNED_IN, now false.
        assertEquals(false, results().get(2));
    }

    @Test
    public void signedOutDoesNothingCancelStaysSignedOutAndSignOutReachesTheEngine() {
        launch();
        // Cancelling the first prompt leaves the player signed out.
        answer(nextScreen(), Activity.RESULT_CANCELED);
        send("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT", "done", 1.0f);
        send("GOOGLE_GAME_SERVICES_SUBMIT_SCORE", "board", 10f);
        send("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS");
        send("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS");
        send("GET_ID_TOKEN");
        send("GOOGLE_GAME_SERVICES_SIGN_OUT");
        assertNull(nextScreen());
        assertTrue(Games.Achievements.unlocked.isEmpty() && Games.Leaderboards.submittedScores.isEmpty());
        // While signed out, none of these opens a screen or records an unlock or score, and
        // GET_ID_TOKEN posts an empty string.
        assertEquals(List.of(""), results());

        send("GOOGLE_GAME_SERVICES_SIGN_IN");
        answer(nextScreen(), Activity.RESULT_CANCELED);
        // After a cancellation, a restart does not prompt on its own.
        controller.pause().stop().restart().resume();
        idle();
        assertNull(nextScreen());
        // Neither sign-in nor sign-out has reached the engine yet.
        assertEquals(0, count("GoogleGameServicesSignedIn") + count("GoogleGameServicesSignedOut"));

        send("GOOGLE_GAME_SERVICES_SIGN_IN");
        answer(nextScreen(), Activity.RESULT_OK);
        send("GOOGLE_GAME_SERVICES_SIGN_OUT");
        send("GOOGLE_GAME_SERVICES_IS_SIGNED_IN");
        assertEquals(List.of(1, 1), List.of(count("GoogleGameServicesSignedIn"), count("GoogleGameServicesSignedOut")));
        // Each callback fired once, and the check after sign-out gives false.
        assertEquals(false, results().get(1));

        // A connection that fails with a resolution opens the sign-in screen; once it is done, the client connects again.
        activity.gmsGetApiClient().disconnect();
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        answer(nextScreen(), Activity.RESULT_OK);
        // The resolution's successful result reconnects and reports sign-in a second time.
        assertEquals(2, count("GoogleGameServicesSignedIn"));
    }
}
