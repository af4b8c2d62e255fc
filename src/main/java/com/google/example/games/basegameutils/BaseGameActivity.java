package com.google.example.games.basegameutils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.privera.android.horque.HorqueSwitches;

/**
 * Base activity that connects a Games and Google Sign-In client between onStart and onStop. It
 * reports the outcome through the abstract callbacks. It also persists a cancellation count that
 * limits automatic sign-in prompts.
 */
public abstract class BaseGameActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = "Horque";
    private static final String PREFS_KEY_SIGN_IN_CANCELLATIONS = "KEY_SIGN_IN_CANCELLATIONS";
    private static final String PREFS_NAME = "GAMEHELPER_SHARED_PREFS";
    private static final int RC_RESOLVE = 9124;
    private static final int RC_SIGN_IN = 9123;
    GoogleApiClient apiClient = null;
    String clientToken = "";
    boolean resolutionPending = false;
    boolean userInitiatedSignIn = false;

    private boolean extractIdToken(GoogleSignInResult googleSignInResult) {
        if (googleSignInResult.isSuccess()) {
            GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
            if (signInAccount != null) {
                // getIdToken may yield null. gmsGetClientToken maps that to an empty string.
                this.clientToken = signInAccount.getIdToken();
                return true;
            }
            logError("Can't extract token: sign in account is null");
        } else {
            logWarning("Can't extract token: result is not successful: " + googleSignInResult.getStatus().getStatusMessage());
        }
        return false;
    }

    private void trySilentSignIn() {
        logDebug("Trying to sign-in silently");
        PendingResult<GoogleSignInResult> silentSignIn = Auth.GoogleSignInApi.silentSignIn(this.apiClient);
        if (silentSignIn != null) {
            silentSignIn.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    // Success needs both a connected client with the Games API and a readable ID
                    // token. Anything else is counted as a cancellation.
                    if (BaseGameActivity.this.gmsIsSignedIn() && BaseGameActivity.this.extractIdToken((GoogleSignInResult) result)) {
                        BaseGameActivity.this.logDebug("Silent sign-in succeeded");
                        BaseGameActivity.this.onSignInSucceeded();
                        return;
                    }
                    // The UI decision is taken before the count is bumped, which also clears
                    // userInitiatedSignIn and the token.
                    boolean showSignInUi = BaseGameActivity.this.shouldShowSignInUi();
                    BaseGameActivity.this.incrementSignInCancellations();
                    BaseGameActivity.this.logDebug("Silent sign-in failed");
                    if (showSignInUi) {
                        BaseGameActivity.this.launchSignInUi();
                    } else {
                        BaseGameActivity.this.onSignInFailed();
                    }
                }
            });
        } else {
            logError("Can't extract token: silent sign-in result is null");
            // Both codes are unknown here, so -1 is passed for each.
            giveUpSignIn(-1, -1);
        }
    }

    private int getSignInCancellations() {
        // The count lives in private app-wide preferences, so it survives restarts of the activity
        // and of the process.
        return getApplicationContext().getSharedPreferences(PREFS_NAME, 0).getInt(PREFS_KEY_SIGN_IN_CANCELLATIONS, 0);
    }

    private void logError(String str) {
        Log.e(LOG_TAG, "GMS: " + str);
    }

    private void logWarning(String str) {
        Log.w(LOG_TAG, "GMS: " + str);
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    public abstract void onSignOutCompleted();

    /**
     * i is a connection error code and i2 is an activity result code. Callers pass -1 for
     * whichever does not apply. Result codes outside the three handled cases get only the numeric
     * prefix.
     */
    private void giveUpSignIn(int i, int i2) {
        this.clientToken = "";
        String str = "ActivityResultCode: " + i2 + " - ";
        switch (i2) {
            case 10002:
                str = str + SignInDiagnostics.getErrorText(this, 1);
                break;
            case 10003:
                str = str + SignInDiagnostics.getErrorText(this, 3);
                break;
            case 10004:
                SignInDiagnostics.printDebugInfo(getApplicationContext());
                str = str + SignInDiagnostics.getErrorText(this, 2);
                break;
        }
        String str2 = "ErrorCode: " + i + " - " + GoogleApiAvailability.getInstance().getErrorString(i);
        logError("Giving up. " + str + ". " + str2);
        onSignInFailed();
    }

    private void incrementSignInCancellations() {
        this.clientToken = "";
        this.userInitiatedSignIn = false;
        // With the threshold of 1 in shouldShowSignInUi, any cancellation stops automatic UI
        // prompts until gmsSignIn resets the count.
        int signInCancellations = getSignInCancellations() + 1;
        setSignInCancellations(signInCancellations);
        logDebug("Cancellations: " + signInCancellations + ", max: 1");
    }

    private void setSignInCancellations(int i) {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(PREFS_NAME, 0).edit();
        edit.putInt(PREFS_KEY_SIGN_IN_CANCELLATIONS, i);
        edit.apply();
    }

    private void launchSignInUi() {
        // This stops a second sign-in intent while one is still outstanding. The flag is cleared
        // when the RC_SIGN_IN result arrives and in onStop.
        if (this.resolutionPending) {
            logWarning("Already expecting resolution. Won't try again");
            return;
        }
        logDebug("Launching sign-in UI");
        this.resolutionPending = true;
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.apiClient), RC_SIGN_IN);
    }

    // The sign-in UI is shown for user-initiated flows, or while no cancellation has been recorded.
    private boolean shouldShowSignInUi() {
        int signInCancellations = getSignInCancellations();
        boolean z = signInCancellations < 1 || this.userInitiatedSignIn;
        logDebug("Show sign-in UI: " + z + ". Cancellations: " + signInCancellations + ", max: 1");
        return z;
    }

    private void logDebug(String str) {
        Log.d(LOG_TAG, "GMS: " + str);
    }

    public GoogleApiClient gmsGetApiClient() {
        return this.apiClient;
    }

    public String gmsGetClientToken() {
        String str = this.clientToken;
        // The token is exposed only while signed in. A null token from the account becomes an
        // empty string.
        return (!gmsIsSignedIn() || str == null) ? "" : str;
    }

    public String gmsGetPlayerId() {
        return gmsIsSignedIn() ? Games.Players.getCurrentPlayerId(this.apiClient) : "";
    }

    public String gmsGetPlayerName() {
        if (gmsIsSignedIn()) {
            Player currentPlayer = Games.Players.getCurrentPlayer(this.apiClient);
            if (currentPlayer != null) {
                return currentPlayer.getDisplayName();
            }
        }
        return "";
    }

    public boolean gmsIsSignedIn() {
        GoogleApiClient googleApiClient = this.apiClient;
        // A bare connection is not enough: the Games API must also be connected.
        return googleApiClient != null && googleApiClient.isConnected() && this.apiClient.hasConnectedApi(Games.API);
    }

    public void gmsOnUserSignedOut() {
        this.clientToken = "";
        logDebug("User signed out using an external UI");
        // onSignOutCompleted fires exactly once: through gmsSignOut when still connected, or
        // directly here otherwise.
        if (gmsIsSignedIn()) {
            gmsSignOut();
        } else {
            onSignOutCompleted();
        }
    }

    public void gmsSignIn() {
        logDebug("gmsSignIn");
        // An explicit sign-in request wipes the stored cancellation count, so automatic prompts
        // can resume afterwards.
        setSignInCancellations(0);
        if (gmsIsSignedIn()) {
            logWarning("gmsSignIn called when already connected.");
            // If already connected, success is reported immediately and no UI is shown.
            onSignInSucceeded();
            return;
        }
        logDebug("Starting USER-INITIATED sign-in flow");
        // While this is set, shouldShowSignInUi returns true whatever the stored count is.
        this.userInitiatedSignIn = true;
        launchSignInUi();
    }

    public void gmsSignOut() {
        this.clientToken = "";
        if (gmsIsSignedIn()) {
            logDebug("Signing out");
            Games.signOut(this.apiClient);
            Auth.GoogleSignInApi.signOut(this.apiClient);
            // Signing out is recorded as a cancellation, so the sign-in UI is not launched
            // automatically after the next silent failure.
            incrementSignInCancellations();
            onSignOutCompleted();
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        logDebug("onActivityResult: request " + i + " response " + i2);
        // Calling super first lets the fragments hosted by this activity receive their own
        // results.
        super.onActivityResult(i, i2, intent);
        // A resolution (RC_RESOLVE) opens the same sign-in screen, so its result is handled alike.
        if (i == RC_SIGN_IN || i == RC_RESOLVE) {
            // This is cleared before the result is handled, so any later launchSignInUi call is
            // allowed again.
            this.resolutionPending = false;
            logDebug("onActivityResult: RC_SIGN_IN, resp=" + SignInDiagnostics.activityResponseCodeToString(i2));
            // -1 and 0 are Activity.RESULT_OK and Activity.RESULT_CANCELED.
            if (i2 == -1) {
                if (extractIdToken(Auth.GoogleSignInApi.getSignInResultFromIntent(intent))) {
                    // If the screen stopped this activity, the client is still reconnecting and
                    // onConnected's silent sign-in reports the player once it is connected.
                    if (gmsIsSignedIn()) {
                        onSignInSucceeded();
                    } else if (i == RC_RESOLVE) {
                        // After a failed connection nothing is reconnecting: connect again.
                        this.apiClient.connect(2);
                    }
                } else {
                    giveUpSignIn(-1, i2);
                }
            } else if (i2 == 0) {
                logDebug("User cancelled");
                incrementSignInCancellations();
                onSignInFailed();
            } else {
                giveUpSignIn(-1, i2);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        logDebug("onConnected");
        trySilentSignIn();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logDebug("Connection failed:");
        logDebug("   - code: " + SignInDiagnostics.errorCodeToString(connectionResult.getErrorCode()));
        logDebug("   - resolvable: " + connectionResult.hasResolution());
        logDebug("   - details: " + connectionResult.toString());
        if (connectionResult.hasResolution()) {
            // A resolvable failure launches the sign-in intent under RC_RESOLVE, not RC_SIGN_IN.
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.apiClient), RC_RESOLVE);
        } else {
            giveUpSignIn(connectionResult.getErrorCode(), -1);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        logDebug("onConnectionSuspended, cause=" + i);
        onSignInFailed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logDebug("onCreate");
        GoogleSignInOptions build = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(HorqueSwitches.HORQUE_GOOGLE_GAME_SERVICES_CLIENT_ID_SKY)
                .requestIdToken(HorqueSwitches.HORQUE_GOOGLE_GAME_SERVICES_CLIENT_ID_SKY)
                .build();
        this.apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addApi(Auth.GOOGLE_SIGN_IN_API, build).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logDebug("onStart");
        if (gmsIsSignedIn()) {
            logWarning("Already signed-in");
            return;
        }
        logDebug("Starting connection");
        this.apiClient.connect(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logDebug("onStop");
        if (this.apiClient.isConnected()) {
            logDebug("Disconnecting client due to onStop");
            this.apiClient.disconnect();
        } else {
            logDebug("Client already disconnected when we got onStop");
        }
        // This is reset so that a sign-in launch is possible after the activity restarts.
        this.resolutionPending = false;
    }
}
