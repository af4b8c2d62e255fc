package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.ImageDownloader;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges game-engine messages to the Facebook SDK. Asynchronous replies are filtered by
 * generation counters, so only replies that match the current token and the latest request reach
 * the game. State is read and changed under this instance's lock in the synchronized methods and
 * callbacks.
 */
public class AndroidFacebookImpl implements MRBInterface
{
	private static final String[] defaultPermissions = {
			"public_profile",
			"user_friends",
			"email"
	};

	private HorqueActivity activity = null;

	/**
	 * Static, so these values are shared by all instances of this class.
	 */
	private static String requestMessage; /// stores the request message temporarily
	private static List requestRecipients; /// stores the invited friends
	private static String requestData;
	private static String notificationData; /// stores the notification data
	private GraphResponse meResponse = null;

	// Has this activity instance been destroyed?
	private boolean destroyed;

	// Tracks the user's current access token
	private AccessTokenTracker accessTokenTracker;

	// Active Facebook access token (mirrored to enforce invalid state)
	private AccessToken accessToken;

	/**
	 * A queued permission request. The list is copied so later changes by the caller do not affect
	 * it.
	 */
	private static class PendingPermission {
		final List permissions;
		final String callbackMessage;
		final String userId;
		PendingPermission(List permissions, String callbackMessage, String userId)
		{
			this.permissions = new ArrayList(permissions);
			this.callbackMessage = callbackMessage;
			this.userId = userId;
		}
	}
	// Queue of permission requests that need to be sent to the user
	private final List pendingPermissions = new ArrayList();

	// Generation counter for running token
	private long tokenGeneration;

	// Generation counters for live calls
	private long meGeneration;
	private long likesGeneration;
	private long friendsGeneration;

	private ImageDownloader imageDownloader = new ImageDownloader();

	private CallbackManager	callbackManager = null;

	/**
	 * Maps likeId to the id of its newest in-flight request.
	 */
	private final Map pendingLikes = new HashMap();
	/**
	 * Maps likeId to Liked, Unliked or Unknown. Emptied whenever the session is invalidated.
	 */
	private Map likeCache = new HashMap();
	private WebDialog webDialog = null;
	private ShareDialog shareDialog = null;

	private String appId = "";


	private void processPendingPermissions(final boolean success)
	{
		// Take the pending queue so prunes/adds don't get lost
		ArrayList<PendingPermission> pending = new ArrayList<PendingPermission>(pendingPermissions);
		pendingPermissions.clear();

		// If successful, collect permission hits for this token
		if (success && !destroyed && IsLoggedIn())
		{
			AccessToken token = AccessToken.getCurrentAccessToken();
			for (PendingPermission p : pending)
			{
				// A null userId matches whichever user is now logged in; otherwise the grant must
				// belong to the user who asked. Requests failing this check, and every request
				// when success is false, are dropped without a callback message.
				if ((p.userId == null || p.userId.equals(token.getUserId())) && token.getPermissions().containsAll(p.permissions))
					NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", p.callbackMessage);
			}
		}
	}


	/** Check for a permission in the current access token */
	private boolean hasPermission(final String permName)
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		// With no token every permission reports false. Expiry is not checked here.
		return (token != null && token.getPermissions().contains(permName));
	}

	/** Guarantee all internal callbacks and requests for current token stop */
	private void invalidateSession()
	{
		// Raising the generation makes every callback captured under the old value fail
		// isSessionValid. Replies for a previous token then cannot refill meResponse or the like
		// caches.
		tokenGeneration++;
		meResponse = null;
		likeCache.clear();
		pendingLikes.clear();
	}


	/** Check that callback responses are still valid for the current token */
	private boolean isSessionValid(final long generation, final AccessToken token)
	{
		syncAccessToken();
		// A callback is honoured only if nothing invalidated the session since it was issued. The
		// generation must match, the token must still be the mirrored one and unexpired, and the
		// instance must not be destroyed. Syncing first means a token change found here also
		// rejects this callback.
		return (!destroyed && generation == tokenGeneration && token != null && token.equals(accessToken) && !token.isExpired());
	}


	/** Fetch profile information for active Facebook user */
	private synchronized void fetchMeProfile()
	{
		if (destroyed)
			return;

		syncAccessToken();
		final long generation = tokenGeneration;
		final AccessToken token = accessToken;
		// Raised before the login check, so even when logged out any older /me reply still in
		// flight is discarded. Only the most recent request may store meResponse.
		final long requestId = ++meGeneration;

		if (!IsLoggedIn())
			return;

		Bundle params = new Bundle();
		params.putString("fields", "id,name,email");
		GraphRequest req = new GraphRequest(token, "/me", params, HttpMethod.GET, new GraphRequest.Callback()
		{
			public void onCompleted(GraphResponse response)
			{
				synchronized (AndroidFacebookImpl.this) {
					if (!isSessionValid(generation, token) || requestId != meGeneration)
						return;
					if (response.getError() != null || response.getJSONObject() == null) {
						NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
						return;
					}
					meResponse = response;
					NativeBindings.SendNativeMessage("FACEBOOK_ABOUT_ME_UPDATED");
				}
			}
		});
		req.executeAsync();
	}


	/** Load the Facebook friends list and send results to the game */
	private synchronized void fetchFriends()
	{
		if (destroyed)
			return;

		syncAccessToken();
		final long generation = tokenGeneration;
		final AccessToken token = accessToken;
		// As in fetchMeProfile, the counter moves before the login check, so a newer call always
		// supersedes older friend replies.
		final long requestId = ++friendsGeneration;

		if (!IsLoggedIn())
			return;

		GraphRequest req = GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback()
		{
			public void onCompleted(JSONArray objects, final GraphResponse response)
			{
				synchronized (AndroidFacebookImpl.this) {
					if (!isSessionValid(generation, token) || requestId != friendsGeneration)
						return;

					// An error reply ends the call with no message to the game. A missing body, by
					// contrast, reports FACEBOOK_SERVER_ERROR.
					if (response.getError() != null) {
						// Do nothing
						return;
					}

					if (response.getJSONObject() == null) {
						NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
						return;
					}

					String friendsString = "";
					JSONObject result = response.getJSONObject();
					JSONArray friends;

					try {
						friends = result.getJSONArray("data");
						for (int j = 0; j < friends.length(); ++j) {
							try {
								JSONObject currentFriend = friends.getJSONObject(j);
								String name = currentFriend.getString("name");
								String id = currentFriend.getString("id");
								// Each friend adds three NUL-terminated fields: id, name, and 1 if
								// any device reports os iOS or Android, else 0. Two friends give
								// six fields.
								String hasPlayed = "0";

								JSONArray devices = currentFriend.optJSONArray("devices");
								if (devices != null) {
									for (int k = 0; k < devices.length(); ++k) {
										JSONObject currentDevice = devices.getJSONObject(k);
										String deviceType = currentDevice.getString("os");
										if (deviceType.equals("iOS") || deviceType.equals("Android")) {
											// found a match!
											hasPlayed = "1";
											break;
										}
									}
								}
								// build 1 giant string to pass to the game with all the friend data
								friendsString += id + "\0" + name + "\0" + hasPlayed + "\0";
							} catch (JSONException e) {
								// A malformed friend entry is skipped; the remaining friends are
								// still sent.
								e.printStackTrace();
							}
						}

						NativeBindings.SendNativeMessage("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", friendsString.getBytes());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		Bundle params = new Bundle();
		params.putString("fields", "name,devices");
		req.setParameters(params);
		req.executeAsync();
	}


	/** Mirror the current access token, invalidating session state when it changes */
	private void syncAccessToken()
	{
		// Treat expired token as NULL
		AccessToken newToken = AccessToken.getCurrentAccessToken();
		// Mapping expired to null means an expiring token counts as a change and invalidates the
		// session, just like a logout.
		if (newToken != null && newToken.isExpired())
			newToken = null;

		// Did user change or artificially renew the token?
		if (accessToken == newToken || (accessToken != null && accessToken.equals(newToken)))
			return;

		AccessToken oldToken = accessToken;

		// Check for user change
		if (oldToken != null && (newToken == null || !oldToken.getUserId().equals(newToken.getUserId())))
		{
			// A logout or a different user makes queued permission callbacks meaningless, so they
			// are discarded. A refreshed token for the same user keeps them.
			pendingPermissions.clear();
		}

		// Stop requests for old token parent
		invalidateSession();

		// Adopt new token
		accessToken = newToken;
	}


	/** Request read permissions from the user's Facebook grant */
	private synchronized void requestReadPermissions(final String scopes, final String callback)
	{
		if (destroyed || scopes == null || scopes.trim().isEmpty() || callback == null || callback.isEmpty())
			return;

		// Sync access token and parse space-delimits scopes
		syncAccessToken();
		// Scopes are whitespace-separated, e.g. " email  user_likes " becomes [email, user_likes].
		List scopeList = Arrays.asList(scopes.trim().split("\\s+"));

		// Don't honor the request if the scopes are present
		if (accessToken != null && accessToken.getPermissions().containsAll(scopeList))
		{
			NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", callback);
			return;
		}

		// Add the request to the queue
		boolean queueWasEmpty = pendingPermissions.isEmpty();
		// The queue is empty only when no login dialog is pending, so only the first request
		// launches one. Later requests wait for its result and are checked against the permissions
		// of the final token.
		pendingPermissions.add(new PendingPermission(scopeList, callback, accessToken == null ? null : accessToken.getUserId()));
		if (!queueWasEmpty)
		{
			// Dialog already presented.. wait for it to finish
			return;
		}

		// Launch a login attempt
		try
		{
			LoginOrRenewPermissions(scopeList); // will fire our registered result handler
		}
		catch (FacebookException e)
		{
			// A login that cannot even start fails every queued request, including this one.
			processPendingPermissions(false);

			// Synchronize final failure state with core session
			NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, false);
		}
	}


	private void sendFriendRequestDialog(boolean useData)
	{
		Bundle params = new Bundle();
		params.putString("message", requestMessage);

		// Remove duplicates from recipients
		List uniqueRecipients = new ArrayList();
		// Duplicates are dropped keeping first-seen order, e.g. [a, b, a] becomes a,b.
		for (String id : (List<String>)requestRecipients)
			if (!uniqueRecipients.contains(id))
				uniqueRecipients.add(id);

		// Pass the data string in the parameters; a populated request (no useData) sends none
		if (useData && requestData != null)
			params.putString("data", requestData);

		// Populate recipient list reference
		if (!uniqueRecipients.isEmpty())
		{
			// With useData recipients go under "to", otherwise under "suggestions". With no
			// recipients neither key is set.
			String paramKey = useData ? "to" : "suggestions";
			params.putString(paramKey, TextUtils.join(",", uniqueRecipients.toArray()));
		}

		showWebDialog("apprequests", params);
	}


	// Downloads fb profile pic
	private void downloadProfilePicture(String strFbID, final String subFolder, final String callback)
	{
		String url = "http://graph.facebook.com/" + strFbID + "/picture?type=square";
		String fileName = "profilePic" + strFbID + ".png";

		// try to create the folder for storing the profile picture
		File dir = new File(subFolder);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				// If the folder cannot be created, the request ends without any message to the
				// game.
				return;
			}
		}

		File dstImgFile = new File(dir, fileName);

		// check if image already exists
		if (dstImgFile.exists()) {
			// check if the image is older than 1 day -> refresh it
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			boolean needsRefresh = false;

			try {
				// A file last modified at or before this time yesterday is stale, e.g. one written
				// 25 hours ago is downloaded again.
				needsRefresh = (calendar.getTimeInMillis() >= dstImgFile.lastModified());
				if (!needsRefresh) {
					// check if the image can be decoded
					FileInputStream fis = new FileInputStream(dstImgFile);
					// A fresh file that no longer decodes as a bitmap is also replaced.
					needsRefresh = (BitmapFactory.decodeStream(fis) == null);
					fis.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				needsRefresh = true;
			}

			if (needsRefresh) {
				// delete the file if the image was invalidated
				dstImgFile.delete();
			} else {
				// Cache hits report completion immediately; otherwise completion is reported
				// through imageDownloader.
				NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", true, dstImgFile.getPath(), callback);
				return;
			}
		}

		imageDownloader.download(url, dstImgFile, callback);
	}


	/** Fetch like status for designated ID, ultimately sending status string via message */
	private synchronized String getLikeStatus(final String likeId, final boolean forceRefresh)
	{
		if (destroyed)
			return "Unknown";

		syncAccessToken();
		final long generation = tokenGeneration;
		final AccessToken token = accessToken;

		// Try to return a cached value from this instance
		if (!forceRefresh && likeCache.containsKey(likeId))
			return (String)likeCache.get(likeId);
		else if (!IsLoggedIn())
			return "Unknown";

		// Initialize cache entry
		likeCache.put(likeId, "Unknown");
		// Only the newest request per likeId may apply its reply, and pendingLikes holds its id.
		// E.g. two calls get ids 5 and 6, and the reply for 5 is ignored. Because the cache
		// already holds Unknown, calls without forceRefresh return Unknown until the reply lands.
		final long requestId = ++likesGeneration;
		pendingLikes.put(likeId, requestId);

		// Perform a Graph API call for me likes
		if (IsLoggedIn())
		{
			GraphRequest req = new GraphRequest(token, "me/likes/", null, HttpMethod.GET, new GraphRequest.Callback()
			{
				public void onCompleted(final GraphResponse response)
				{
					// Do nothing if we are much too old of a response
					synchronized (AndroidFacebookImpl.this) {
						// The session check rejects replies after a token change. The id check
						// rejects replies superseded by a newer request for the same likeId.
						if (!isSessionValid(generation, token) || !Long.valueOf(requestId).equals(pendingLikes.get(likeId)))
							return;

						pendingLikes.remove(likeId);

						if (response.getError() != null || response.getJSONObject() == null) {
							// Removing the entry instead of keeping Unknown lets the next call
							// without forceRefresh issue a fresh request.
							likeCache.remove(likeId);
							NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
							return;
						}

						JSONObject result = response.getJSONObject();
						String status = "Unliked";

						try {
							JSONArray likes = result.getJSONArray("data");
							int likeCount = likes.length();
							for (int i = 0; i < likeCount; i++) {
								JSONObject like = likes.getJSONObject(i);
								if (like.has("id")) {
									String id = like.getString("id");
									if (id.equals(likeId)) {
										status = "Liked";
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							likeCache.remove(likeId);
							NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
							return;
						}

						// Update cache and message out response
						likeCache.put(likeId, status);
						NativeBindings.SendNativeMessage("FACEBOOK_LIKES_UPDATED", likeId, status);
					}
				}
			});
			req.executeAsync();
		}

		// Return the status of UNKNOWN, wait for update
		return "Unknown";
	}


	private void showWebDialog(String action, Bundle params)
	{
		// The application ID is read from the current access token, or while logged out is the
		// configured one. webDialog is reset to null once the dialog completes.
		AccessToken token = AccessToken.getCurrentAccessToken();
		webDialog =
				new WebDialog.Builder(activity, token != null ? token.getApplicationId() : appId, action, params)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								// currently not using response
								webDialog = null;
							}
						})
						.build();

		Window webDialogWindow = webDialog.getWindow();
		webDialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		webDialog.show();
	}


	private void showGameRequestDialog(String title, String message)
	{
		GameRequestContent.Builder gameRequestContentBuilder= new GameRequestContent.Builder();
		gameRequestContentBuilder.setMessage(message);
		gameRequestContentBuilder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		gameRequestContentBuilder.setTitle(title);
		GameRequestContent gameRequestContent= gameRequestContentBuilder.build();

		// Invoke the game request dialog
		GameRequestDialog gameRequestDialog= new GameRequestDialog(activity);
		GameRequestDialog.show(activity, gameRequestContent);
	}


	/**
	 * Tests if the user is logged in by examining the current Facebook access token
	 * @return true if the user is currently logged into Facebook
	 */
	public Boolean IsLoggedIn()
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		// An expired token counts as logged out.
		return (token != null && !token.isExpired());
	}


	/**
	 * Force login with OAuth dialog. Logs out first, then asks for the given permissions with re-request auth type
	 */
	public synchronized void LoginForceOAuthDialog(List<String> permissions)
	{
		LoginManager lManager = LoginManager.getInstance();
		String originalAuthType = lManager.getAuthType();

		// Prune pending permissions
		invalidateSession();
		pendingPermissions.clear();
		lManager.logOut();

		// The previous auth type is restored in finally, so later logins use it even if this login
		// call throws.
		lManager.setAuthType("rerequest");
		try
		{
			lManager.logInWithReadPermissions(activity, permissions);
		}
		finally
		{
			lManager.setAuthType(originalAuthType);
		}
	}


	/**
	 * Login to Facebook with the specified permissions
	 */
	public void LoginOrRenewPermissions(List<String> permissions)
	{
		if (IsLoggedIn())
		{
			// Compare current permission set with requested; if already granted, move on
			Boolean needsRequest = false;
			Set<String> curPermissions = AccessToken.getCurrentAccessToken().getPermissions();
			for (String requested : permissions)
			{
				Boolean found = false;
				for (String current : curPermissions)
				{
					if (requested.compareTo(current) == 0)
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					needsRequest = true;
					break;
				}
			}
			if (!needsRequest)
			{
				// Every requested permission is already granted, so no dialog is shown and queued
				// requests are resolved against the current token.
				processPendingPermissions(true);
				return;
			}
		}

		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}


	/**
	 * Logs out of Facebook and clears the session state
	 */
	public synchronized void Logout()
	{
		invalidateSession();
		pendingPermissions.clear();
		LoginManager.getInstance().logOut();
	}


	/**
	 * Transfers the Activity Result to Facebook
	 */
	public synchronized void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (destroyed || callbackManager == null)
			return;

		// Code 1 is the request code used to open the Facebook app page for FACEBOOK_LIKE_PAGE.
		// The result is still passed to callbackManager afterwards.
		if (requestCode == 1)
		{
			// This is a callback from our FB in-app fallback
			NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
		}
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Notifies Facebook that the App has been created
	 *
	 * @param activity  the parent Activity
	 * @param savedInstanceState  Bundle that contains saved instance state information
	 */
	public synchronized void OnCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		this.activity = activity;
		activity.RegisterForMRBMessages(this);

		appId = HorqueSwitches.HORQUE_FACEBOOK_APP_ID;

		shareDialog = new ShareDialog(activity);

		// Allocate the callback manager
		callbackManager = CallbackManager.Factory.create();

		// Register for permissions asynchronously
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback()
		{
			@Override
			public void onSuccess(Object result)
			{
				handleLoginResult((LoginResult)result);
			}

			// Acts only if the login's token is still current. A different token means a later
			// login or logout happened while the dialog was open. The like cache is cleared
			// because the grant may have changed.
			public void handleLoginResult(LoginResult result)
			{
				synchronized (AndroidFacebookImpl.this) {
					if (destroyed)
						return;

					// Get the latest token
					syncAccessToken();

					// Check validity (token may have changed while in pending state)
					if (accessToken == null || !accessToken.equals(result.getAccessToken()))
						return;

					// Call me to notify that a user has just logged in
					fetchMeProfile();

					// Force removal of cached under changed permissions
					likeCache.clear();

					// Check for pending permissions
					processPendingPermissions(true);

					// Send success upstream
					NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", true, false);
				}
			}

			@Override
			public void onCancel()
			{
				synchronized (AndroidFacebookImpl.this) {
					if (destroyed)
						return;
					processPendingPermissions(false);
					NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, true);
				}
			}

			@Override
			public void onError(FacebookException exception)
			{
				synchronized (AndroidFacebookImpl.this) {
					if (destroyed)
						return;
					// Send the error to console
					Log.d("Horque", "<<< FACEBOOK >>> ERROR: " + exception.toString());

					processPendingPermissions(false);
					NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, false);
				}
			}
		});

		// Create a token tracker
		accessTokenTracker = new AccessTokenTracker()
		{
			protected void onCurrentAccessTokenChanged(AccessToken old, AccessToken newToken)
			{
				// Token notifications can arrive late. Only one whose new token is still current
				// updates the mirror and refetches the profile.
				synchronized (AndroidFacebookImpl.this) {
					if (destroyed)
						return;

					// Ignore notifications for a token that is no longer current
					if (Objects.equals(newToken, AccessToken.getCurrentAccessToken())) {
						syncAccessToken();
						if (IsLoggedIn())
							fetchMeProfile();
					}
				}
			}
		};
	}


	/**
	 * Notifies Facebook that the Activity is being destroyed
	 */
	public synchronized void OnDestroy()
	{
		// Setting destroyed first turns every later callback and message into a no-op.
		destroyed = true;
		invalidateSession();
		pendingPermissions.clear();
		if (accessTokenTracker != null)
		{
			accessTokenTracker.stopTracking();
			accessTokenTracker = null;
		}

		if (callbackManager != null)
			LoginManager.getInstance().unregisterCallback(callbackManager);

		activity.UnregisterForMRBMessages(this);
	}


	/**
	 * Handles incoming messages from the game's engine
	 * @param b  Bundle holding the message name under "what" and its arguments under "arg0", "arg1", ...
	 *
	 * @return true if this object implements handling for this opcode, false otherwise
	 * @see MRBInterface
	 */
	@Override
	public synchronized boolean RespondToMessage(Bundle b)
	{
		if (destroyed)
			return false;
		// Syncing before dispatch ensures cached profile and like data belong to the current
		// token.
		syncAccessToken();

		String what = b.getString("what");
		if (what == null)
			return false;
		switch(what)
		{
			case "FACEBOOK_LOGIN":
			{
				// Check if all default permissions have been granted. If not, display the OAuth dialog
				LoginOrRenewPermissions(Arrays.asList(defaultPermissions));
				return true;
			}

			case "FACEBOOK_LOAD_SOCIAL_FRIENDS":
			{
				fetchFriends();
				return true;
			}

			case "FACEBOOK_GET_USER_ID":
			{
				String id = "";
				if (meResponse != null)
				{
					try
					{
						id = meResponse.getJSONObject().getString("id");
					}
					catch (JSONException e)
					{
					}
				}
				NativeBindings.PostNativeResult(id);
				return true;
			}

			case "FACEBOOK_GET_USER_EMAIL":
			{
				String email = "";
				if (meResponse != null)
				{
					try
					{
						email = meResponse.getJSONObject().getString("email");
					}
					catch (JSONException e)
					{
					}
				}
				NativeBindings.PostNativeResult(email);
				return true;
			}

			case "FACEBOOK_GET_USER_NAME":
			{
				String name = "";
				if (meResponse != null)
				{
					try
					{
						name = meResponse.getJSONObject().getString("name");
					}
					catch (JSONException e)
					{
					}
				}
				NativeBindings.PostNativeResult(name);
				return true;
			}

			case "FACEBOOK_GET_USER_BDAY":
			{
				// Birthday and gender are not among the fields requested in fetchMeProfile. A
				// missing key throws JSONException and leaves the empty string.
				String bday = "";
				if (meResponse != null)
				{
					try
					{
						if (meResponse.getJSONObject() != null)
							bday = meResponse.getJSONObject().getString("birthday");
					}
					catch (JSONException e)
					{
					}
				}
				NativeBindings.PostNativeResult(bday);
				return true;
			}

			case "FACEBOOK_GET_USER_GENDER":
			{
				String gender = "";
				if (meResponse != null)
				{
					try
					{
						gender = meResponse.getJSONObject().getString("gender");
					}
					catch (JSONException e)
					{
					}
				}
				NativeBindings.PostNativeResult(gender);
				return true;
			}

			case "FACEBOOK_IS_ID_LIKED":
			{
				NativeBindings.PostNativeResult(getLikeStatus(b.getString("arg0"), b.getBoolean("arg1")));
				return true;
			}

			case "FACEBOOK_SHARE":
			{
				Share(b.getString("arg0"), b.getString("arg1"), b.getString("arg2"),
					b.getString("arg3"), b.getString("arg4"));
				return true;
			}

			case "FACEBOOK_LIKE_PAGE":
			case "FACEBOOK_VISIT_PAGE":
			{
				// Liking a page may change like status, so cached results are dropped and the next
				// query refetches.
				likeCache.clear();

				// Check for the presence of the native Facebook application.. if that is installed, we may launch it
				try
				{
					// getPackageInfo throws when the Facebook app is not installed, which sends
					// control to the web fallback.
					activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);

					// Build an intent that attempts to directly message the Facebook app
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + b.getString("arg0")));
					activity.startActivityForResult(intent, 1);
				}
				catch (Exception e)
				{
					// Fall back to the in-app web view
					HorqueActivity.SendMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + b.getString("arg0"), "FacebookWebViewClosed");
				}
				return true;
			}

			case "FACEBOOK_LOGIN_FORCE_OAUTH":
			{
				LoginForceOAuthDialog(Arrays.asList(defaultPermissions));
				return true;
			}

			case "FACEBOOK_GET_OAUTH":
			{
				NativeBindings.PostNativeResult(IsLoggedIn() ? AccessToken.getCurrentAccessToken().getToken() : "");
				return true;
			}

			case "FACEBOOK_SEND_FRIEND_REQUEST":
			{
				requestMessage = b.getString("arg0");
				requestData = b.getString("arg1");
				// An empty data string is stored as null, so no data parameter is sent.
				if(requestData == null || requestData.equals("")) {
					requestData = null;
				}

				// Arguments are arg0 message, arg1 data, arg2 count, then recipients from arg3,
				// e.g. count 2 reads arg3 and arg4. Null ids are skipped.
				int recipientsNum = b.getInt("arg2");
				requestRecipients = new ArrayList(recipientsNum);
				for (int i = 3; i < recipientsNum + 3; ++i)
				{
					String id = b.getString("arg" + i);
					if (id != null)
						requestRecipients.add(id);
				}
				sendFriendRequestDialog(true);
				return true;
			}

			case "FACEBOOK_POPULATE_FRIEND_REQUEST":
			{
				requestMessage = b.getString("arg0");
				// Here the count is in arg1 and recipients start at arg2.
				int recipientsNum = b.getInt("arg1");
				requestRecipients = new ArrayList(recipientsNum);
				for (int i = 2; i < recipientsNum + 2; ++i)
				{
					String id = b.getString("arg" + i);
					if (id != null)
						requestRecipients.add(id);
				}
				sendFriendRequestDialog(false);
				return true;
			}

			case "FACEBOOK_GET_NOTIFICATION_DATA":
			{
				String retVal = notificationData;
				NativeBindings.PostNativeResult(retVal == null ? "" : retVal);
				// Notification data is handed out once. Later queries return an empty string until
				// it is set again.
				notificationData = null;
				return true;
			}

			case "FACEBOOK_IS_LOGGED_IN":
			{
				NativeBindings.PostNativeResult(IsLoggedIn());
				return true;
			}

			case "FACEBOOK_INVITE_FRIENDS":
			{
				showGameRequestDialog(b.getString("arg0"), b.getString("arg1"));
				return true;
			}

			case "FACEBOOK_REVOKE_OAUTH":
			{
				Logout();
				return true;
			}

			case "FACEBOOK_POST_IMAGE":
			{
				return true;
			}

			case "FACEBOOK_GET_PROFILE_PICTURE":
			{
				downloadProfilePicture(b.getString("arg0"), b.getString("arg1"), b.getString("arg2"));
				return true;
			}

			case "FACEBOOK_GET_ATTRIBUTION_ID":
			{
				NativeBindings.PostNativeResult("");
				return true;
			}

			case "FACEBOOK_REQUEST_READ_PERMISSIONS":
			{
				requestReadPermissions(b.getString("arg0"), b.getString("arg1"));
				return true;
			}

			case "FACEBOOK_HAS_PERMISSION":
			{
				NativeBindings.PostNativeResult(hasPermission(b.getString("arg0")));
				return true;
			}
		}
		return false;
	}


	/**
	 * Shares contentUrl with appLinkUrl as the quote. When the dialog cannot show link content,
	 * nothing is shown and nothing is reported.
	 */
	public void Share(String contentUrl, String contentTitle,
					  String contentDescription, String photoUrl,
					  String appLinkUrl) {
		// create the content link to share
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
					.setQuote(appLinkUrl)
					.setContentUrl(Uri.parse(contentUrl))
					.build();

			shareDialog.show(shareLinkContent);
		}
	}
}
