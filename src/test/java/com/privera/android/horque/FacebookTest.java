/*
 * Exercises the Facebook component by sending it engine messages and checking the messages and
 * results it hands back. Graph requests go to a local HttpServer that answers from the replies map
 * and logs each path and query in requests. The Graph executor only queues requests in pending, so
 * a test decides when replies arrive by calling graph(). Login is simulated by taking the
 * activity-for-result that a message starts and feeding it a result, which login() wraps. Each
 * test starts logged out with the server up. It ends by restoring a thread-per-request executor,
 * clearing the token and stopping the server.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Facebook component, driven by the engine's messages; Graph requests go to a local server. */
public class FacebookTest extends GameTestBase {
    private HttpServer server;
    /** Graph path -> JSON body; a path without one answers 500. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Holds path?query for every Graph request. It is appended from server threads, and the
     * copy-on-write list lets a test read it safely while requests continue.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Graph requests wait here until graph() runs them. */
    private final List<Runnable> pending = new ArrayList<>();

    @Before
    public void startGraphServer() throws Exception {
        // Starts logged out, whatever an earlier test left behind.
        AccessToken.setCurrentAccessToken(null);
        replies.put("/me", "{\"id\":\"u1\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\"}");
        // Friend f1 has an Android device and f2 has only Web, which the friends test later sees
        // as flags 1 and 0.
        replies.put("/me/friends", "{\"data\":[{\"id\":\"f1\",\"name\":\"Bo\",\"devices\":[{\"os\":\"Web\"},{\"os\":\"Android\"}]},"
                + "{\"id\":\"f2\",\"name\":\"Cy\",\"devices\":[{\"os\":\"Web\"}]}]}");
        // The trailing slash is part of the key because the handler matches the request path
        // exactly.
        replies.put("/me/likes/", "{\"data\":[{\"id\":\"p1\"}]}");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path + "?" + ex.getRequestURI().getQuery());
            // Any path without a reply gets a Graph-style error body, sent with status 500.
            String body = replies.getOrDefault(path, "{\"error\":{\"message\":\"broken\"}}");
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(replies.containsKey(path) ? 200 : 500, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        GraphRequest.setGraphBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        // Requests are only queued here, never run, until graph() drains pending.
        GraphRequest.setExecutor(pending::add);
        // Launched last, so the app sees this server and executor from its first request.
        launch();
    }

    @After
    public void stopGraphServer() {
        // Puts back an executor that runs each request on its own daemon thread, so later requests
        // no longer collect in this test's pending list.
        GraphRequest.setExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        });
        AccessToken.setCurrentAccessToken(null);
        server.stop(0);
    }

    /** The Graph server answers the requests made so far, and their replies reach the app. */
    private void graph() {
        idle();
        // Runs queued requests one at a time in order, idling after each so its callback runs. Any
        // follow-up request the callback queues is picked up by the same loop.
        while (!pending.isEmpty()) {
            pending.remove(0).run();
            idle();
        }
    }

    /** The engine sends the message; the login screen opens and returns as the user leaves it. */
    private ShadowActivity.IntentForResult login(int result, String user, String message, Object... args) {
        // Expects the message to start an activity for result with LoginManager's request code,
        // then returns the given result to it. A null user sends no data intent, as a cancelled
        // screen does.
        send(message, args);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, result,
                user == null ? null : new Intent().putExtra(LoginManager.EXTRA_USER_ID, user));
        // Runs the requests the login queued, such as the profile fetch, before returning.
        graph();
        return asked;
    }

    /**
     * Sends a message and takes the last entry of results() as its answer.
     */
    private static Object result(String name, Object... args) {
        send(name, args);
        List<Object> all = results();
        return all.get(all.size() - 1);
    }

    @Test
    public void loginFetchesTheProfileThatAnswersTheUserQueries() {
        assertEquals(false, result("FACEBOOK_IS_LOGGED_IN"));
        ShadowActivity.IntentForResult asked = login(Activity.RESULT_OK, "u1", "FACEBOOK_LOGIN");
        // A plain login asks for public_profile, user_friends and email, in that order.
        assertEquals(Arrays.asList("public_profile", "user_friends", "email"),
                asked.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));

        // A successful login reports {true, false}; the cancelled one in the next test reports
        // {false, true}.
        assertArrayEquals(new Object[] {true, false}, messages("FACEBOOK_LOGGED_IN").get(0));
        assertEquals(1, messages("FACEBOOK_ABOUT_ME_UPDATED").size());
        String token = (String) result("FACEBOOK_GET_OAUTH");
        // The profile request lists its fields and carries the same token the app reports.
        assertTrue(requests.contains("/me?fields=id,name,email&access_token=" + token));
        assertEquals(true, result("FACEBOOK_IS_LOGGED_IN"));
        assertEquals("u1", result("FACEBOOK_GET_USER_ID"));
        assertEquals("Ann Lee", result("FACEBOOK_GET_USER_NAME"));
        assertEquals("ann@example.com", result("FACEBOOK_GET_USER_EMAIL"));
        assertEquals(true, result("FACEBOOK_HAS_PERMISSION", "email"));
        assertEquals(false, result("FACEBOOK_HAS_PERMISSION", "user_likes"));

        // Revoking clears the token, the user id and the granted permissions.
        send("FACEBOOK_REVOKE_OAUTH");
        assertEquals(false, result("FACEBOOK_IS_LOGGED_IN"));
        assertEquals("", result("FACEBOOK_GET_OAUTH"));
        assertEquals("", result("FACEBOOK_GET_USER_ID"));
        assertEquals(false, result("FACEBOOK_HAS_PERMISSION", "email"));
    }

    @Test
    public void cancelledLoginStaysOutAndForcedLoginAsksAgain() {
        login(Activity.RESULT_CANCELED, null, "FACEBOOK_LOGIN");
        assertArrayEquals(new Object[] {false, true}, messages("FACEBOOK_LOGGED_IN").get(0));
        assertEquals(false, result("FACEBOOK_IS_LOGGED_IN"));

        login(Activity.RESULT_OK, "u1", "FACEBOOK_LOGIN");
        // Every default permission is already granted, so this login starts no screen.
        send("FACEBOOK_LOGIN");
        assertNull("granted already: no login screen", shadowOf(activity).getNextStartedActivityForResult());

        // The forced login signs out first and asks again, whatever was granted.
        send("FACEBOOK_LOGIN_FORCE_OAUTH");
        assertEquals(false, result("FACEBOOK_IS_LOGGED_IN"));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The forced login asks again with auth type rerequest.
        assertEquals("rerequest", asked.intent.getStringExtra(LoginManager.EXTRA_AUTH_TYPE));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "u2"));
        graph();
        // Three logged-in messages: the cancel, the first success and this one. Neither the
        // repeated login nor the forced sign-out added one.
        assertEquals(3, messages("FACEBOOK_LOGGED_IN").size());
        assertArrayEquals(new Object[] {true, false}, messages("FACEBOOK_LOGGED_IN").get(2));
        assertEquals(true, result("FACEBOOK_IS_LOGGED_IN"));
    }

    @Test
    public void readPermissionsAnswerAtOnceOrAfterTheLoginThatGrantsThem() {
        login(Activity.RESULT_OK, "u1", "FACEBOOK_LOGIN");
        send("FACEBOOK_REQUEST_READ_PERMISSIONS", "email", "cbGranted");
        // Email was granted at login, so the callback name comes back at once and no screen opens.
        assertArrayEquals(new Object[] {"cbGranted"}, messages("FACEBOOK_PERMISSION_CALLBACK").get(0));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A second request while the screen is open waits for the same login.
        send("FACEBOOK_REQUEST_READ_PERMISSIONS", " user_likes  email ", "cbLikes");
        // This request joins the open screen's login instead of starting another one.
        send("FACEBOOK_REQUEST_READ_PERMISSIONS", "user_likes", "cbAgain");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The padded list is split on whitespace into user_likes, then email.
        assertEquals(Arrays.asList("user_likes", "email"), asked.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // Only the first callback so far; cbLikes is still waiting.
        assertEquals(1, messages("FACEBOOK_PERMISSION_CALLBACK").size());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "u1"));
        graph();
        // Both waiting callbacks fire in request order once the login succeeds.
        assertArrayEquals(new Object[] {"cbLikes"}, messages("FACEBOOK_PERMISSION_CALLBACK").get(1));
        assertArrayEquals(new Object[] {"cbAgain"}, messages("FACEBOOK_PERMISSION_CALLBACK").get(2));
        assertEquals(true, result("FACEBOOK_HAS_PERMISSION", "user_likes"));

        // Not granted when cancelled, nor when another user logs in.
        login(Activity.RESULT_CANCELED, null, "FACEBOOK_REQUEST_READ_PERMISSIONS", "user_photos", "cbCancelled");
        // A login as a different user grants nothing to this request, so the callback count stays
        // at three.
        login(Activity.RESULT_OK, "u2", "FACEBOOK_REQUEST_READ_PERMISSIONS", "user_photos", "cbOtherUser");
        assertEquals(3, messages("FACEBOOK_PERMISSION_CALLBACK").size());
    }

    @Test
    public void friendsAndLikesComeFromTheGraph() {
        login(Activity.RESULT_OK, "u1", "FACEBOOK_LOGIN");
        send("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        graph();
        // Each friend is id, name, then 1 or 0 for whether any of its devices is Android, with
        // every field ending in a NUL byte: f1 gets 1, f2 gets 0.
        assertEquals("f1\0Bo\0" + "1\0" + "f2\0Cy\0" + "0\0",
                new String((byte[]) messages("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE").get(0)[0]));
        assertTrue(requests.get(requests.size() - 1).startsWith("/me/friends?fields=name,devices&"));

        // The answer is Unknown until the Graph reply arrives. After graph(), p1 is Liked because
        // it appears in the reply data, and p2 is Unliked.
        assertEquals("Unknown", result("FACEBOOK_IS_ID_LIKED", "p1", false));
        assertEquals("Unknown", result("FACEBOOK_IS_ID_LIKED", "p2", false));
        graph();
        assertArrayEquals(new Object[] {"p1", "Liked"}, messages("FACEBOOK_LIKES_UPDATED").get(0));
        assertArrayEquals(new Object[] {"p2", "Unliked"}, messages("FACEBOOK_LIKES_UPDATED").get(1));
        int asked = requests.size();
        assertEquals("Liked", result("FACEBOOK_IS_ID_LIKED", "p1", false));
        // The cached answer is used, with no new Graph request.
        assertEquals(asked, requests.size());
        // Passing true forces a fresh query: the answer is Unknown again and one new request is
        // queued.
        assertEquals("Unknown", result("FACEBOOK_IS_ID_LIKED", "p1", true));
        assertEquals(1, pending.size());
    }

    @Test
    public void serverErrorsAndRepliesForAnOldTokenAreHandled() {
        // Neither /me nor /me/likes/ has a reply, so both answer 500.
        replies.remove("/me");
        replies.remove("/me/likes/");
        login(Activity.RESULT_OK, "u1", "FACEBOOK_LOGIN");
        // One error from the profile fetch, and the user name stays empty.
        assertEquals(1, messages("FACEBOOK_SERVER_ERROR").size());
        assertEquals("", result("FACEBOOK_GET_USER_NAME"));

        assertEquals("Unknown", result("FACEBOOK_IS_ID_LIKED", "p1", false));
        graph();
        // The likes failure adds the second error.
        assertEquals(2, messages("FACEBOOK_SERVER_ERROR").size());
        assertEquals("Unknown", result("FACEBOOK_IS_ID_LIKED", "p1", false));
        assertEquals("the failed answer is not cached", 1, pending.size());

        // Replies asked under the old token are dropped after it changes, even for the same user.
        replies.put("/me/likes/", "{\"data\":[]}");
        // The friends request and the earlier likes request are queued under the first token. The
        // token is then revoked and a new login runs graph(), which answers them too late.
        send("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        send("FACEBOOK_REVOKE_OAUTH");
        // A fresh /me reply, so the new login's profile fetch succeeds.
        replies.put("/me", "{\"id\":\"u1\",\"name\":\"Ann Lee\"}");
        login(Activity.RESULT_OK, "u1", "FACEBOOK_LOGIN");
        assertEquals(0, messages("FACEBOOK_LIKES_UPDATED").size());
        assertEquals(0, messages("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE").size());
        // Only the new login's profile reply gets through; the old queued replies produce no
        // messages.
        assertEquals(1, messages("FACEBOOK_ABOUT_ME_UPDATED").size());

        // A friends error ends the call quietly.
        replies.remove("/me/friends");
        send("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        graph();
        // Still two errors: the failed friends reply adds neither a server error nor a completion
        // message.
        assertEquals(2, messages("FACEBOOK_SERVER_ERROR").size());
        assertEquals(0, messages("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE").size());
    }

    @Test
    public void shareRequestAndInviteOpenTheirDialogs() {
        // Logged out, a request opens its dialog under the configured app id.
        send("FACEBOOK_POPULATE_FRIEND_REQUEST", "Pick friends", 1, "c");
        // The number before the ids, here 1, is how many ids follow.
        assertEquals("c", WebDialog.getLastShown().getParameters().getString("suggestions"));
        assertEquals(HorqueSwitches.HORQUE_FACEBOOK_APP_ID, WebDialog.getLastShown().getApplicationId());
        login(Activity.RESULT_OK, "u1", "FACEBOOK_LOGIN");
        send("FACEBOOK_SHARE", "https://game.example/s", "Title", "Text", "https://game.example/p.png", "https://game.example/app");
        assertEquals("https://game.example/s", ShareDialog.getLastShown().getContentUrl().toString());
        // The content URL comes from the first argument and the quote from the fifth.
        assertEquals("https://game.example/app", ShareDialog.getLastShown().getQuote());

        send("FACEBOOK_SEND_FRIEND_REQUEST", "Join me", "gift=1", 3, "a", "b", "a");
        Bundle sent = WebDialog.getLastShown().getParameters();
        assertEquals("apprequests", WebDialog.getLastShown().getAction());
        assertEquals("Join me", sent.getString("message"));
        assertEquals("gift=1", sent.getString("data"));
        // Three ids with a duplicate; the to list keeps each id once, in first-seen order.
        assertEquals("a,b", sent.getString("to"));

        send("FACEBOOK_POPULATE_FRIEND_REQUEST", "Pick friends", 2, "c", "d");
        Bundle populated = WebDialog.getLastShown().getParameters();
        assertEquals("Pick friends", populated.getString("message"));
        assertEquals("c,d", populated.getString("suggestions"));
        // Populating only suggests friends and sets neither recipients nor data.
        assertFalse(populated.containsKey("to"));
        assertFalse(populated.containsKey("data"));

        send("FACEBOOK_INVITE_FRIENDS", "Invite", "Play with me");
        GameRequestContent invite = GameRequestDialog.getLastShown();
        assertEquals("Invite", invite.getTitle());
        assertEquals("Play with me", invite.getMessage());
        // The invite is filtered to friends who do not use the app.
        assertEquals(GameRequestContent.Filters.APP_NON_USERS, invite.getFilters());
    }

    @Test
    public void pagesOpenInTheFacebookAppOrTheInAppWebView() {
        send("FACEBOOK_LIKE_PAGE", "horquegame");
        // Advances the main looper so the WebView gets its load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("https://www.facebook.com/horquegame", shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(app);
        send("FACEBOOK_VISIT_PAGE", "horquegame");
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("fb://page/horquegame", opened.intent.getDataString());
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        idle();
        // Coming back from that screen reports an in-app web view closed, tagged
        // FacebookWebViewClosed with true.
        assertArrayEquals(new Object[] {"FacebookWebViewClosed", true}, messages("IN_APP_WEB_CLOSED").get(0));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void profilePictureComesFromAFreshCacheElseIsDownloaded() throws Exception {
        File dir = new File(activity.getCacheDir(), "pics");
        assertTrue(dir.mkdirs());
        // A fresh PNG at profilePic42.png in the given directory serves as the cached picture for
        // user 42.
        File cached = new File(dir, "profilePic42.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send("FACEBOOK_GET_PROFILE_PICTURE", "42", dir.getPath(), "cbPic");
        // Answered at once from the cache, with the callback name as the token.
        assertArrayEquals(new Object[] {true, cached.getPath(), "cbPic"}, messages("DOWNLOAD_IMAGE_FINISHED").get(0));

        // A day-old picture is dropped and downloaded again; the download is held back here, as its
        // address is the public Graph host.
        List<Runnable> downloads = new ArrayList<>();
        // Queued AsyncTasks are only collected here, so the download never runs.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // 25 hours old, past the one-day limit.
        assertTrue(cached.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
        send("FACEBOOK_GET_PROFILE_PICTURE", "42", dir.getPath(), "cbPic");
        assertFalse(cached.exists());
        assertEquals(1, downloads.size());
        // The stale file is deleted and one download is queued, but there is no second finished
        // message yet.
        assertEquals(1, messages("DOWNLOAD_IMAGE_FINISHED").size());

        // Notification data: nothing in the app sets it, so the answer is empty.
        assertEquals("", result("FACEBOOK_GET_NOTIFICATION_DATA"));
    }
}
