/*
 * Checks push delivery end to end: the FCM token reaching the engine, plain GCM messages turning
 * into notifications only when the game activity is not in front, and Swrve-tagged pushes being
 * handed to AndroidSwrveGcmIntentService, which in turn sets the engine's deep link. Each message
 * goes through push, which broadcasts it the way the platform would and then drains the main
 * looper, so any notification or started service can be read right after the call. The switches
 * are static and shared by every test, so pushOn turns them on before each test and pushOff turns
 * them back off afterwards.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.privera.android.horque.thirdparty.AndroidSwrveGcmIntentService;
import com.swrve.sdk.an;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The FCM token, GCM notifications while the game is away, and the Swrve hand-off. */
public class PushTest extends GameTestBase {

    @Before
    public void pushOn() {
        // Both push paths need these switches on, and Swrve also needs a production app id and key
        // before INIT_SWRVE_SDK can start it.
        HorqueSwitches.HORQUE_GCM = 1;
        HorqueSwitches.HORQUE_SWRVE = 1;
        HorqueSwitches.HORQUE_SWRVE_APPID_PROD = "7";
        HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD = "key";
        an.reset();
        FirebaseMessaging.setToken("fcm-token");
    }

    @After
    public void pushOff() {
        // These are the off values, so tests in other classes see push and Swrve disabled and no
        // token.
        HorqueSwitches.HORQUE_GCM = 0;
        HorqueSwitches.HORQUE_SWRVE = 0;
        HorqueSwitches.HORQUE_SWRVE_APPID_PROD = "0";
        HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD = "";
        FirebaseMessaging.setToken(null);
    }

    private static void push(Intent message) {
        Context app = RuntimeEnvironment.getApplication();
        // Limiting the broadcast to the app's own package means only the game's receivers get it,
        // as with a real push.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
        // Receivers run on the main looper, so without this idle the assertions would run before
        // the message is handled.
        idle();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> shown() {
        return shadowOf(manager()).getAllNotifications();
    }

    @Test
    public void tokenReachesTheEngineTextIsShownOnlyWhileAwayAndSwrvePushesGoToSwrve() {
        launch();
        assertEquals("fcm-token", NativeBindings.GetFcmRegId());

        // The activity is still in front here, so this message must not produce a notification.
        push(new Intent().putExtra("message", "In front"));
        assertTrue(shown().isEmpty());
        controller.pause();
        // After the pause the same kind of message is shown, and its DeepLink extra has to be
        // carried into the tap intent.
        push(new Intent().putExtra("message", "Come back").putExtra("DeepLink", "game://gift"));
        Notification notification = shown().get(0);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager().getNotificationChannel(notification.getChannelId()));
        // The last saved intent is the one that is launched when the notification is tapped.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(HorqueActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("game://gift", open.getStringExtra("DeepLink"));

        controller.resume();
        send("INIT_SWRVE_SDK", "user");
        // The push is built by the Swrve test helper, so the receiver should pass it on to the
        // Swrve service instead of posting a notification.
        push(an.pushIntent("game://swrve"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AndroidSwrveGcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // recorded intent and handles the intent directly.
        Robolectric.buildIntentService(AndroidSwrveGcmIntentService.class, started).create().handleIntent();
        idle();
        assertEquals("game://swrve", NativeBindings.deepLinkString);
    }

    @Test
    public void goneGameGetsTheNotificationAndOtherPushesShowNothing() {
        // Swrve is turned off for this test only; pushOff does not need to undo it.
        HorqueSwitches.HORQUE_SWRVE = 0;
        launch();
        push(new Intent().putExtra("swrve_push_id", "1"));
        // With Swrve off, a push that carries a swrve_push_id starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        controller.pause().stop().destroy();
        // A deleted_messages push shows nothing, even though it has text and the game is gone.
        push(new Intent().putExtra("message", "Deleted").putExtra("message_type", "deleted_messages"));
        assertTrue(shown().isEmpty());
        // Once the activity is destroyed, a plain message is still shown as a notification.
        push(new Intent().putExtra("message", "Gone"));
        assertEquals("Gone", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
