/*
 * Handles Google Play Games requests from native code: sign-in and sign-out, the signed-in query,
 * achievement unlocks, score submission, the achievement and leaderboard screens, and the ID
 * token. Each request is passed to the activity's gms* methods or the Games API using the
 * activity's client. Only the signed-in query and the token request post a result back. When a
 * games screen returns result code 10001, onActivityResult marks the user as signed out.
 */
package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.privera.android.horque.HorqueSKUActivity;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

public class AndroidGoogleGameServicesImpl implements MRBInterface {
    private HorqueSKUActivity activity = null;

    public void OnCreate(HorqueSKUActivity _activity) {
        activity = _activity;
        activity.RegisterForMRBMessages(this);
    }

    public void OnDestroy() {
        activity.UnregisterForMRBMessages(this);
    }

    @Override
    public boolean RespondToMessage(Bundle args) {
        String msg = args.getString("what");
        float value;
        String leaderboardToShow;

        if (msg.equals("GOOGLE_GAME_SERVICES_SIGN_IN")) {
            log("SIGN IN");
            activity.gmsSignIn();
        } else if (msg.equals("GOOGLE_GAME_SERVICES_SIGN_OUT")) {
            log("SIGN OUT");
            activity.gmsSignOut();
        } else if (msg.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN")) {
            log("IS SIGNED IN");
            boolean isSignedIn = activity.gmsIsSignedIn();

            if (isSignedIn) {
                log("SIGNED IN");
            }

            // The only game-services request here that posts a result back to native code.
            NativeBindings.PostNativeResult(isSignedIn);
        } else if (msg.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT")) {
            String achievementID;
            log("UPDATE ACHIEVEMENT");

            // Unlocks only when signed in and arg1 is at least 1.0. A partial value such as 0.5
            // does nothing, since no incremental progress is sent.
            if (activity.gmsIsSignedIn()) {
                log("CONNECTED");

                if ((value = args.getFloat("arg1")) >= 1.0) {
                    achievementID = args.getString("arg0");
                    Games.Achievements.unlock(activity.gmsGetApiClient(), achievementID);

                    log(achievementID + " UNLOCKED");
                }
            }
        } else if (msg.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE")) {
            String leaderboardID;
            log("UPDATE SCORE");

            if (activity.gmsIsSignedIn()) {
                log("CONNECTED");

                // Scores below 1.0 are ignored. The cast truncates, so 42.9 is submitted as 42.
                if ((value = args.getFloat("arg1")) >= 1.0) {
                    leaderboardID = args.getString("arg0");
                    Games.Leaderboards.submitScore(activity.gmsGetApiClient(), leaderboardID, (int) value);

                    log(leaderboardID + ": " + value + " SUBMITTED");
                }
            }
        } else if (msg.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS")) {
            log("SHOW ACHIEVEMENTS");

            if (activity.gmsIsSignedIn()) {
                log("CONNECTED");
                // Request code 666 is what onActivityResult matches to spot a sign-out from a
                // games screen.
                activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.gmsGetApiClient()), 666);
            }
        } else if (msg.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS")) {
            log("SHOW LEADERBOARDS");

            if (activity.gmsIsSignedIn()) {
                log("CONNECTED");
                activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(activity.gmsGetApiClient()), 666);
            }
        } else if (msg.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD")) {
            log("SHOW LEADERBOARD");

            if (activity.gmsIsSignedIn()) {
                log("CONNECTED");
                leaderboardToShow = args.getString("arg0");
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(activity.gmsGetApiClient(), leaderboardToShow), 666);
            }
        } else if (msg.equals("GET_ID_TOKEN")) {
            // Posts whatever the activity returns, without checking sign-in state first.
            NativeBindings.PostNativeResult(getIdToken());
        } else {
            // False indicates to the system that it should route the message elsewhere.
            return false;
        }

        // True indicates to the system that it was dealt with in this class.
        return true;
    }

    private String getIdToken() {
        return activity.gmsGetClientToken();
    }

    void log(String message) {
    }

    // Result code 10001 from a games screen started with request code 666 signs the user out.
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        log("********ONACTIVITYRESULT: " + requestCode + ", " + responseCode);

        if (requestCode == 666 && responseCode == 10001) {
            log("********DISCONNECTING");
            activity.gmsOnUserSignedOut();
        }
    }
}
