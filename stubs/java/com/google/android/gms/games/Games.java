// Stand-in for Google Play Games' Games entry points: the player comes from the signed-in account;
// unlock and submitScore are recorded in memory (Achievements.unlocked, Leaderboards.submittedScores,
// which tests read); the achievements and leaderboard screens are plain Intents.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call first checks through signedIn that Games.API is connected and an account is signed
 * in, throwing IllegalStateException otherwise, and no games server is ever reached.
 */
public final class Games {
    public static final Api<GamesOptions> API = new Api<>("Games.API", true);
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    private Games() {
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return Auth.GoogleSignInApi.signOut(client);
    }

    private static GoogleSignInAccount signedIn(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignInApi.currentAccount();
        if (!client.hasConnectedApi(API) || account == null) {
            throw new IllegalStateException("GoogleApiClient is not connected with a signed-in account");
        }
        return account;
    }

    public static final class GamesOptions {
        private GamesOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }

    public static final class Players {
        private Players() {
        }

        /**
         * Answers the Google account's id, not a separate Games player id as the real API does.
         */
        public static String getCurrentPlayerId(GoogleApiClient client) {
            return signedIn(client).getId();
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return new Player(signedIn(client).getDisplayName());
        }
    }

    public static final class Achievements {
        /** Achievement ids unlocked, in order (tests read it). */
        public static final List<String> unlocked = Collections.synchronizedList(new ArrayList<>());

        private Achievements() {
        }

        /**
         * A repeated id is appended again, whereas a real unlock takes effect only once.
         */
        public static void unlock(GoogleApiClient client, String achievementId) {
            signedIn(client);
            unlocked.add(achievementId);
            Log.d("GmsStandIn", "achievement unlocked: " + achievementId);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            signedIn(client);
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }

    public static final class Leaderboards {
        /** Scores submitted per leaderboard id, in order (tests read it). */
        public static final Map<String, List<Long>> submittedScores = Collections.synchronizedMap(new LinkedHashMap<>());

        private Leaderboards() {
        }

        /**
         * Every score is kept in submission order, not only the player's best one.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            signedIn(client);
            synchronized (submittedScores) {
                List<Long> scores = submittedScores.get(leaderboardId);
                if (scores == null) {
                    scores = new ArrayList<>();
                    submittedScores.put(leaderboardId, scores);
                }
                scores.add(score);
            }
            Log.d("GmsStandIn", "score submitted: " + leaderboardId + " = " + score);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            signedIn(client);
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            signedIn(client);
            return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }
}
