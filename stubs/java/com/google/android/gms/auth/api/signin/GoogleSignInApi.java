// Stand-in for Google Play services' GoogleSignInApi: signed out until the sign-in screen (the Intent
// from getSignInIntent) comes back RESULT_OK with the account the user entered in its extras
// (EXTRA_ACCOUNT_ID, EXTRA_DISPLAY_NAME, EXTRA_ID_TOKEN); that account is then kept for the process.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";

    private static volatile GoogleSignInAccount account;

    /** The signed-in account, or null while signed out. */
    public static GoogleSignInAccount currentAccount() {
        return account;
    }

    /** Test/run hook: the result data the sign-in screen returns for what the user entered. */
    public static Intent accountData(String accountId, String displayName, String idToken) {
        return new Intent().putExtra(EXTRA_ACCOUNT_ID, accountId)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_ID_TOKEN, idToken);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null && options.serverClientId != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null || id.isEmpty()) {
            return new GoogleSignInResult(new Status(ConnectionResult.SIGN_IN_FAILED, "No account in the sign-in result"), null);
        }
        GoogleSignInAccount signedIn = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN));
        account = signedIn;
        Log.d("GmsStandIn", "signed in as " + id);
        return new GoogleSignInResult(new Status(ConnectionResult.SUCCESS, null), signedIn);
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount signedIn = account;
        Status status = signedIn != null ? new Status(ConnectionResult.SUCCESS, null)
                : new Status(ConnectionResult.SIGN_IN_REQUIRED, "No signed-in account");
        return new PendingResult<>(new GoogleSignInResult(status, signedIn));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        account = null;
        Log.d("GmsStandIn", "signed out");
        return new PendingResult<>(new Status(ConnectionResult.SUCCESS, null));
    }
}
