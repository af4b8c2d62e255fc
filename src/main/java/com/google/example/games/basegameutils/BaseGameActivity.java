/*
 * Runs Google Play Games sign-in for a game activity and reports the outcome through three
 * abstract callbacks that subclasses implement. onCreate builds the API client, onStart connects
 * it, and onConnected attempts a silent sign-in. If that fails, the code either opens the sign-in
 * screen or reports failure, depending on a cancellation count kept in shared preferences. Results
 * from the screen come back through onActivityResult. The methods share apiClient, clientToken,
 * resolutionPending and userInitiatedSignIn, and onStop disconnects the client. The public gms
 * methods let other code read the player and token and start sign-in or sign-out.
 */
package com.google.example.games.basegameutils;

import android.content.Context;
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
 * The activity registers itself as both the connection callback and the failure listener on the
 * client it builds in onCreate.
 */
public abstract class BaseGameActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = "Horque";
    private static final String PREFS_KEY_SIGN_IN_CANCELLATIONS = "KEY_SIGN_IN_CANCELLATIONS";
    private static final String PREFS_NAME = "GAMEHELPER_SHARED_PREFS";
    /**
     * onActivityResult handles only these two request codes and treats them alike, so a subclass
     * request using either value would be handled here as sign-in.
     */
    private static final int RC_RESOLVE = 9124;
    private static final int RC_SIGN_IN = 9123;
    /**
     * Stays null until onCreate runs. gmsIsSignedIn checks for null, but onStart and onStop
     * dereference it directly and rely on onCreate having run first.
     */
    GoogleApiClient apiClient = null;
    /**
     * Holds the ID token from the last successful sign-in result. Every failure, cancellation and
     * sign-out path resets it to empty, and getIdToken may store null here.
     */
    String clientToken = "";
    /**
     * True while a screen started by launchSignInUi awaits its result, which blocks a second
     * launch. onActivityResult and onStop clear it.
     */
    boolean resolutionPending = false;
    /**
     * Set only by gmsSignIn, it makes shouldShowSignInUi show the screen regardless of the count.
     * incrementSignInCancellations clears it.
     */
    boolean userInitiatedSignIn = false;

    /**
     * Returns true only when the result succeeded and carries an account, and stores that
     * account's ID token as a side effect.
     */
    private boolean extractIdToken(GoogleSignInResult googleSignInResult) {
        if (googleSignInResult.isSuccess()) {
            GoogleSignInAccount signInAccount = googleSignInResult.getSignInAccount();
            if (signInAccount != null) {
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
                    // Short-circuit order matters: if the Games API is not connected,
                    // extractIdToken is never called and no token is stored.
                    if (gmsIsSignedIn() && extractIdToken((GoogleSignInResult) result)) {
                        logDebug("Silent sign-in succeeded");
                        onSignInSucceeded();
                        return;
                    }
                    // The UI decision is taken before the count is bumped, which also clears
                    // userInitiatedSignIn and the token.
                    boolean showSignInUi = shouldShowSignInUi();
                    incrementSignInCancellations();
                    logDebug("Silent sign-in failed");
                    // For example, with a stored count of 0 the screen opens, while with a count
                    // of 1 and no user-initiated flow onSignInFailed runs instead.
                    if (showSignInUi) {
                        launchSignInUi();
                    } else {
                        onSignInFailed();
                    }
                }
            });
        } else {
            logError("Can't extract token: silent sign-in result is null");
            // Passing -1 for both codes means the result-code switch matches nothing, so only the
            // numeric prefixes are logged.
            giveUpSignIn(-1, -1);
        }
    }

    /**
     * Returns 0 when nothing is stored. The value lives in application-level preferences, so it
     * persists across launches of the activity.
     */
    private int getSignInCancellations() {
        return getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_KEY_SIGN_IN_CANCELLATIONS, 0);
    }

    private void logError(String message) {
        Log.e(LOG_TAG, "GMS: " + message);
    }

    private void logWarning(String message) {
        Log.w(LOG_TAG, "GMS: " + message);
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    public abstract void onSignOutCompleted();

    /**
     * errorCode is a connection error code and resultCode is an activity result code. Callers pass -1 for
     * whichever does not apply. Result codes outside the three handled cases get only the numeric
     * prefix.
     */
    private void giveUpSignIn(int errorCode, int resultCode) {
        this.clientToken = "";
        String resultText = "ActivityResultCode: " + resultCode + " - ";
        switch (resultCode) {
            case 10002:
                resultText = resultText + SignInDiagnostics.getErrorText(this, 1);
                break;
            case 10003:
                resultText = resultText + SignInDiagnostics.getErrorText(this, 3);
                break;
            case 10004:
                SignInDiagnostics.printDebugInfo(getApplicationContext());
                resultText = resultText + SignInDiagnostics.getErrorText(this, 2);
                break;
        }
        // The error code, including -1 when it does not apply, is also passed to getErrorString.
        String errorText = "ErrorCode: " + errorCode + " - " + GoogleApiAvailability.getInstance().getErrorString(errorCode);
        logError("Giving up. " + resultText + ". " + errorText);
        onSignInFailed();
    }

    /**
     * Sign-outs also count as cancellations. Clearing userInitiatedSignIn makes the next silent
     * failure obey the count again.
     */
    private void incrementSignInCancellations() {
        this.clientToken = "";
        this.userInitiatedSignIn = false;
        // For example, a stored 0 becomes 1, after which shouldShowSignInUi returns false unless
        // the flow is user-initiated.
        int signInCancellations = getSignInCancellations() + 1;
        setSignInCancellations(signInCancellations);
        logDebug("Cancellations: " + signInCancellations + ", max: 1");
    }

    private void setSignInCancellations(int count) {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(PREFS_KEY_SIGN_IN_CANCELLATIONS, count);
        // apply writes to disk asynchronously, but it updates the in-memory preferences at once,
        // so the next getSignInCancellations sees the new count.
        edit.apply();
    }

    private void launchSignInUi() {
        // This guard blocks a second screen while one is open. When it returns, no sign-in
        // callback fires for this attempt.
        if (this.resolutionPending) {
            logWarning("Already expecting resolution. Won't try again");
            return;
        }
        logDebug("Launching sign-in UI");
        // The flag is set before the screen starts, so a re-entrant call during the launch is also
        // refused.
        this.resolutionPending = true;
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.apiClient), RC_SIGN_IN);
    }

    // The sign-in UI is shown for user-initiated flows, or while no cancellation has been recorded.
    private boolean shouldShowSignInUi() {
        int signInCancellations = getSignInCancellations();
        // For example, 2 cancellations with userInitiatedSignIn false yields false, and the same
        // count with it true yields true.
        boolean showSignInUi = signInCancellations < 1 || this.userInitiatedSignIn;
        logDebug("Show sign-in UI: " + showSignInUi + ". Cancellations: " + signInCancellations + ", max: 1");
        return showSignInUi;
    }

    private void logDebug(String message) {
        Log.d(LOG_TAG, "GMS: " + message);
    }

    public GoogleApiClient gmsGetApiClient() {
        return this.apiClient;
    }

    public String gmsGetClientToken() {
        // Read once: the engine's thread can ask while the UI thread sets the token.
        String token = this.clientToken;
        // Callers always get a non-null string, empty when the client is not signed in or no token
        // was returned.
        return (!gmsIsSignedIn() || token == null) ? "" : token;
    }

    public String gmsGetPlayerId() {
        // Returns empty instead of querying a disconnected client.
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
        return this.apiClient != null && this.apiClient.isConnected() && this.apiClient.hasConnectedApi(Games.API);
    }

    /**
     * When the client is signed in, control goes through gmsSignOut, which bumps the count before
     * onSignOutCompleted runs. Otherwise only the callback fires and the count is unchanged.
     */
    public void gmsOnUserSignedOut() {
        this.clientToken = "";
        logDebug("User signed out using an external UI");
        if (gmsIsSignedIn()) {
            gmsSignOut();
        } else {
            onSignOutCompleted();
        }
    }

    public void gmsSignIn() {
        logDebug("gmsSignIn");
        // An explicit request clears earlier cancellations. This happens before the connected
        // check, so it also applies when the user is already signed in.
        setSignInCancellations(0);
        if (gmsIsSignedIn()) {
            logWarning("gmsSignIn called when already connected.");
            onSignInSucceeded();
            return;
        }
        logDebug("Starting USER-INITIATED sign-in flow");
        this.userInitiatedSignIn = true;
        // If a screen is already pending, launchSignInUi returns without launching, and this call
        // produces no callback.
        launchSignInUi();
    }

    public void gmsSignOut() {
        this.clientToken = "";
        // When the client is not signed in, nothing further happens and onSignOutCompleted is not
        // called.
        if (gmsIsSignedIn()) {
            logDebug("Signing out");
            Games.signOut(this.apiClient);
            Auth.GoogleSignInApi.signOut(this.apiClient);
            // Counting the sign-out stops the next automatic connection from opening the sign-in
            // screen by itself.
            incrementSignInCancellations();
            onSignOutCompleted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        logDebug("onActivityResult: request " + requestCode + " response " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // A resolution (RC_RESOLVE) opens the same sign-in screen, so its result is handled alike.
        if (requestCode == RC_SIGN_IN || requestCode == RC_RESOLVE) {
            // Cleared for either request code before the result is examined, so a later
            // launchSignInUi is not blocked.
            this.resolutionPending = false;
            logDebug("onActivityResult: RC_SIGN_IN, resp=" + SignInDiagnostics.activityResponseCodeToString(resultCode));
            if (resultCode == RESULT_OK) {
                if (extractIdToken(Auth.GoogleSignInApi.getSignInResultFromIntent(intent))) {
                    // If the screen stopped this activity, the client is still reconnecting and
                    // onConnected's silent sign-in reports the player once it is connected.
                    if (gmsIsSignedIn()) {
                        onSignInSucceeded();
                    } else if (requestCode == RC_RESOLVE) {
                        // After a failed connection nothing is reconnecting: connect again.
                        this.apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
                    }
                } else {
                    // The result code was OK but no usable account came back, so this is logged
                    // with the result code and reported as failure.
                    giveUpSignIn(-1, resultCode);
                }
            } else if (resultCode == RESULT_CANCELED) {
                logDebug("User cancelled");
                // A cancel from the screen raises the count, so later silent failures stop showing
                // the screen until gmsSignIn resets it.
                incrementSignInCancellations();
                onSignInFailed();
            } else {
                // Any other result code goes to giveUpSignIn, which adds extra text only for the
                // codes it recognises.
                giveUpSignIn(-1, resultCode);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        logDebug("onConnected");
        // Every successful connect, including the one started in onStart, leads to a silent
        // sign-in attempt.
        trySilentSignIn();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logDebug("Connection failed:");
        logDebug("   - code: " + SignInDiagnostics.errorCodeToString(connectionResult.getErrorCode()));
        logDebug("   - resolvable: " + connectionResult.hasResolution());
        logDebug("   - details: " + connectionResult.toString());
        if (connectionResult.hasResolution()) {
            // A resolvable failure opens the sign-in screen under RC_RESOLVE. onActivityResult
            // handles that result like RC_SIGN_IN and reconnects if the client is still not signed
            // in.
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.apiClient), RC_RESOLVE);
        } else {
            // An unresolvable failure passes its connection error code, with -1 for the result
            // code.
            giveUpSignIn(connectionResult.getErrorCode(), -1);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logDebug("onConnectionSuspended, cause=" + cause);
        // A suspension is reported as a sign-in failure, and no reconnect is started here.
        onSignInFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        // Starts from the default games options and requests both a server auth code and an ID
        // token with the same client ID. extractIdToken later reads that ID token.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(HorqueSwitches.HORQUE_GOOGLE_GAME_SERVICES_CLIENT_ID_SKY)
                .requestIdToken(HorqueSwitches.HORQUE_GOOGLE_GAME_SERVICES_CLIENT_ID_SKY)
                .build();
        // Both the Games API and the sign-in API are added, and gmsIsSignedIn requires the Games
        // API to be connected.
        this.apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logDebug("onStart");
        // The connect is skipped when the client is already connected with the Games API.
        if (gmsIsSignedIn()) {
            logWarning("Already signed-in");
            return;
        }
        logDebug("Starting connection");
        // The outcome arrives later, through onConnected or onConnectionFailed.
        this.apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logDebug("onStop");
        // disconnect is called only when the client is connected.
        if (this.apiClient.isConnected()) {
            logDebug("Disconnecting client due to onStop");
            this.apiClient.disconnect();
        } else {
            logDebug("Client already disconnected when we got onStop");
        }
        // Cleared so that, after the activity restarts, launchSignInUi is not blocked by a screen
        // launched before the stop.
        this.resolutionPending = false;
    }
}
