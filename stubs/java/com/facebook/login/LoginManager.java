// Stand-in for the Facebook SDK's LoginManager: a plain sign-in. logInWithReadPermissions opens
// LoginActivity for a result; when it returns RESULT_OK with the user id entered (EXTRA_USER_ID),
// the callback manager makes a new current AccessToken holding the asked permissions (and those the
// same user already had) and reports success; RESULT_CANCELED reports a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager
{
    /** Request code of the login screen's activity result. */
    public static final int REQUEST_CODE = 0xfb01;
    /** Result extra: the user id entered on the login screen. */
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    /** Request extras: the permissions asked and the auth type. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_AUTH_TYPE = "com.facebook.login.AUTH_TYPE";

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final SecureRandom random = new SecureRandom();
    private static LoginManager instance;

    private String authType = "rerequest";
    private ArrayList<String> askedPermissions;
    private String applicationId;

    public static synchronized LoginManager getInstance()
    {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public synchronized String getAuthType()
    {
        return authType;
    }

    public synchronized LoginManager setAuthType(String authType)
    {
        this.authType = authType;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        // Opens this stub's screen for typing a user id, whereas the SDK's login goes through the
        // Facebook app or a web login page.
        Intent intent = new Intent(activity, LoginActivity.class);
        synchronized (this)
        {
            askedPermissions = new ArrayList<String>(permissions);
            applicationId = readApplicationId(activity);
            intent.putStringArrayListExtra(EXTRA_PERMISSIONS, askedPermissions);
            intent.putExtra(EXTRA_AUTH_TYPE, authType);
        }
        Log.d("FacebookStub", "login asked for " + permissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut()
    {
        // Clears only the access token, whereas the SDK's logOut also clears the current Profile
        // and authentication token.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager)
    {
        callbackManager.unregisterHandler(REQUEST_CODE);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
    {
        ArrayList<String> asked;
        String appId;
        synchronized (this)
        {
            asked = askedPermissions;
            appId = applicationId;
            askedPermissions = null;
        }
        if (resultCode == Activity.RESULT_CANCELED)
        {
            callback.onCancel();
            return;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || asked == null || userId == null || userId.isEmpty())
        {
            callback.onError(new FacebookException("login failed (result " + resultCode + ", user " + userId + ")"));
            return;
        }

        // Every asked permission is granted here, whereas in the SDK the user may decline some,
        // which LoginResult then reports.
        Set<String> granted = new HashSet<String>(asked);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null && !old.isExpired() && userId.equals(old.getUserId()))
            granted.addAll(old.getPermissions());
        // The token is random text made here and checked by no server, unlike the SDK, which
        // receives it from Facebook.
        AccessToken token = new AccessToken(new BigInteger(160, random).toString(36), appId, userId, granted,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    /** The app's Facebook id, from the manifest meta-data com.facebook.sdk.ApplicationId (or null). */
    private static String readApplicationId(Activity activity)
    {
        try
        {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
