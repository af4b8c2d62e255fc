// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token and granted permissions,
// kept in memory. LoginManager makes one when the login screen returns a user id.
package com.facebook;

import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken
{
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires)
    {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = new Date(expires.getTime());
    }

    public static synchronized AccessToken getCurrentAccessToken()
    {
        return current;
    }

    /** Makes the token current (null signs out); trackers hear of a change on the main looper. */
    public static void setCurrentAccessToken(AccessToken token)
    {
        AccessToken old;
        synchronized (AccessToken.class)
        {
            old = current;
            current = token;
        }
        if (old != token)
        {
            Log.d("FacebookStub", "current access token: " + token);
            AccessTokenTracker.notifyChanged(old, token);
        }
    }

    public String getToken()
    {
        return token;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getUserId()
    {
        return userId;
    }

    public Set<String> getPermissions()
    {
        return permissions;
    }

    public boolean isExpired()
    {
        return !new Date().before(expires);
    }

    @Override
    public String toString()
    {
        return "AccessToken{user=" + userId + ", permissions=" + permissions + ", expires=" + expires + "}";
    }
}
