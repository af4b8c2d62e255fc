/*
 * Drives the game activity with engine messages, touches, keys, lifecycle steps and intents, then
 * checks what the native side received and what Android shows. Each test launches through the base
 * class, sends messages and lets the main looper idle. It then reads the recorded native messages
 * and results, or inspects Robolectric shadows of dialogs, toasts, alarms, notifications and
 * started activities. The private helpers build multi-pointer touch events, relaunch with a new
 * intent, press buttons on the latest alert dialog and open the keyboard dialog. The deep-link
 * field is static, so it is cleared before every test.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The game screen's own jobs. */
public class GameScreenTest extends GameTestBase {

    @Before
    public void forgetDeepLink() {
        // This static field outlives an activity, so without this a link stored by one test's
        // launch would be read by the next test's GetDeepLinkString.
        NativeBindings.deepLinkString = null;
    }

    /** The native messages of that name, as "[[args], ...]". */
    private static String sent(String name) {
        // Arrays.deepToString prints the nested argument arrays, so two messages with arguments
        // (10, 20) and (30, 40) read "[[10, 20], [30, 40]]", and none reads "[]". Order and values
        // can then be compared as one string.
        return Arrays.deepToString(messages(name).toArray());
    }

    private void relaunch(Intent intent) {
        // The old activity is taken fully down first, so the new one goes through onCreate with
        // the new intent, as on a cold start.
        controller.pause().stop().destroy();
        launch(intent);
    }

    /** A touch event; each pointer is given as id, x, y. */
    private static MotionEvent touch(int action, int... pointers) {
        // Three ints per pointer: nine values give three pointers, and a leftover one or two
        // values are dropped by the integer division.
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = pointers[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        // Down and event time 0, meta and button state 0, precision 1 on both axes, and device,
        // edge flags, source and flags 0. For ACTION_POINTER_* the pointer index travels in the
        // action bits the caller ORs in.
        return MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void key(View target, int action, int code) {
        // The event goes through the view hierarchy. idle then runs what its handling posted, so
        // messages sent to the engine are recorded before any assertion.
        target.dispatchKeyEvent(new KeyEvent(action, code));
        idle();
    }

    /** The back key-up as a WebView hands on a key it does not use itself (Robolectric's WebView has no engine). */
    private static void closeWithBack(WebView web) {
        web.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Running the looper lets the close and its IN_APP_WEB_CLOSED message complete before the
        // test checks them.
        idle();
    }

    private static AlertDialog dialog() {
        // Robolectric keeps the most recently shown AlertDialog, so right after SHOW_MESSAGEBOX or
        // SHOW_KEYBOARD this is the dialog just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        // performClick runs the button's listener, and idle lets whatever it posts reach the
        // engine.
        dialog().getButton(button).performClick();
        idle();
    }

    private static EditText keyboard(Object... args) {
        // As the tests pass them, the arguments are the starting text, the hint, a length limit
        // and a flag that, when true, lets only digits through. The dialog's content view is the
        // EditText returned.
        send("SHOW_KEYBOARD", args);
        return (EditText) shadowOf(dialog()).getView();
    }

    @Test
    public void touchesBackAndLowMemoryReachTheEngine() {
        launch();
        View game = activity.mViewGroup.getChildAt(0);
        // Pointer index 1 shifted into the action's index bits, so the POINTER_DOWN and POINTER_UP
        // below refer to the second pointer, id 7.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 10, 20));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 3, 10, 20, 7, 30, 40));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 11, 21, 7, 31, 41));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 3, 11, 21, 7, 32, 42));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 3, 12, 22));
        game.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 12, 22));
        // Each entry is x, y, pointer id and a pressed flag. Down and pointer-down give true,
        // pointer-up and up give false. Pointer-up reports only the lifted pointer (id 7 at 32,
        // 42), and CANCEL adds no entry, so there are four.
        assertEquals("[[10, 20, 3, true], [30, 40, 7, true], [32, 42, 7, false], [12, 22, 3, false]]",
                sent("TOUCH_TOUCH"));
        // Only the MOVE event sends TOUCH_MOVE, with one entry per pointer and no pressed flag.
        assertEquals("[[11, 21, 3], [31, 41, 7]]", sent("TOUCH_MOVE"));

        View window = activity.getWindow().getDecorView();
        key(window, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(window, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back down then up gives a single TOUCH_BACK, and the activity does not finish: back goes
        // to the engine.
        assertEquals(1, messages("TOUCH_BACK").size());
        assertFalse(activity.isFinishing());

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onLowMemory();
        // A trim at RUNNING_LOW and a plain onLowMemory each send one LOW_MEMORY, hence two.
        assertEquals(2, messages("LOW_MEMORY").size());
    }

    @Test
    public void deepLinkComesFromTheDataElseTheExtraAndIsReadOnce() {
        // The intent carries both a data URI and a DeepLink extra; the data URI is the one read.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("horque://shop/gems")).putExtra("DeepLink", "horque://extra"));
        assertEquals("horque://shop/gems", NativeBindings.GetDeepLinkString());
        // A second read gives an empty string, so the link is handed out only once.
        assertEquals("", NativeBindings.GetDeepLinkString());

        relaunch(new Intent().putExtra("DeepLink", "horque://event/7"));
        relaunch(new Intent().putExtra("DeepLink", ""));
        // The launch with an empty extra did not replace the link stored by the launch before it,
        // so that earlier link is still read.
        assertEquals("horque://event/7", NativeBindings.GetDeepLinkString());
        assertEquals("", NativeBindings.GetDeepLinkString());
    }

    @Test
    public void webBrowserAndInAppWebViewReportWhetherTheyLoaded() {
        launch();
        // An external ACTION_VIEW for the URL is expected.
        send("LAUNCH_WEBBROWSER", "https://example.com/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());

        // The WebView is added as the second child of the game's view group. The second argument
        // is the name reported back when it closes.
        send("LAUNCH_WEB_IN_APP", "https://example.com/help", "onHelp");
        WebView web = (WebView) activity.mViewGroup.getChildAt(1);
        assertEquals("https://example.com/help", shadowOf(web).getLastLoadedUrl());
        closeWithBack(web);
        // Back removes the WebView and leaves only the game view.
        assertEquals(1, activity.mViewGroup.getChildCount());

        send("LAUNCH_WEB_IN_APP", "https://example.com/gone", "onGone");
        web = (WebView) activity.mViewGroup.getChildAt(1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A load error makes this page's close report false, while the help page, which had none,
        // reported true.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/gone");
        closeWithBack(web);
        assertEquals("[[onHelp, true], [onGone, false]]", sent("IN_APP_WEB_CLOSED"));
    }

    @Test
    public void emailClientReportsItsReturnOnceOrThatNothingTookIt() {
        launch();
        // The body is HTML; the intent carries its rendered text, so the tags are gone.
        send("LAUNCH_EMAILCLIENT", "help@example.com", "Bug report", "<b>It broke</b>");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // Nothing is reported while the chooser is out.
        assertEquals("[]", sent("EMAIL_CLIENT_FINISHED"));

        controller.pause().resume();
        controller.pause().resume();
        // Two pause/resume cycles give a single true, so a return is reported once per launch.
        assertEquals("[[true]]", sent("EMAIL_CLIENT_FINISHED"));

        // With checkActivities(true), Robolectric throws on startActivity when no activity
        // resolves the intent, so this launch reports false at once.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        send("LAUNCH_EMAILCLIENT", "help@example.com", "Again", "text");
        assertEquals("[[true], [false]]", sent("EMAIL_CLIENT_FINISHED"));
    }

    @Test
    public void smsAndWhatsApp() {
        launch();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        send("CAN_LAUNCH_SMS");
        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        // The answer follows the telephony feature as it stands at each call.
        send("CAN_LAUNCH_SMS");
        assertEquals("[[true], [false]]", sent("CAN_DEVICE_LAUNCH_SMS"));

        send("LAUNCH_SMS", "Join my team");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        // The text goes in the sms_body extra of an ACTION_SENDTO to the bare sms: URI.
        assertEquals("Join my team", sms.getStringExtra("sms_body"));

        send("WHATSAPP_CAN_SEND_MESSAGE");
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        packages.installPackage(whatsApp);
        send("WHATSAPP_CAN_SEND_MESSAGE");
        // Checked at each call: false before the package is installed, true after.
        assertEquals(List.of(false, true), results());

        send("WHATSAPP_SEND_MESSAGE", "https://example.com/invite");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("https://example.com/invite", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messageBoxBreakPostsZeroAndSkipPostsOne() {
        launch();
        send("SHOW_MESSAGEBOX", "Assert", "x != y");
        assertEquals("Assert", shadowOf(dialog()).getTitle().toString());
        assertEquals("x != y", shadowOf(dialog()).getMessage().toString());
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog()).isCancelable());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());

        send("SHOW_MESSAGEBOX", "Assert", "again");
        click(DialogInterface.BUTTON_NEGATIVE);
        // The positive button posted 0 through PostNativeResult and the negative button posted 1.
        assertEquals(List.of(0, 1), results());
    }

    @Test
    public void keyboardFiltersItsTextAndCompletesOnOkOrDone() {
        launch();
        EditText name = keyboard("Bob", "Your name", 6, false);
        assertEquals("Your name", name.getHint().toString());
        // The cursor starts at the end of the starting text, whose length is 3.
        assertEquals(3, name.getSelectionStart());
        name.getText().append("a\"b");
        name.getText().append("x\u20AC");
        name.getText().append("\n");
        name.getText().append("bySmith");
        // Worked trace: each append holding a character the field refuses (a quote, the euro sign,
        // a newline) is rejected whole. "bySmith" is then cut at the limit of 6, so "Bob" + "byS"
        // = "BobbyS".
        assertEquals("BobbyS", name.getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // Done after OK adds no second completion for this dialog, as the final check shows.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        EditText pin = keyboard("", "PIN", 4, true);
        key(pin, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1);
        key(pin, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        key(pin, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS);
        key(pin, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2);
        // With the flag true, 1 and 2 are kept while A and minus are refused, so Done completes
        // with "12" and closes the dialog.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog().isShowing());
        assertEquals("[[BobbyS], [12]]", sent("KEYBOARD_COMPLETED"));
    }

    @Test
    public void keyboardIsCanceledByCancelBackAndPausing() {
        launch();
        keyboard("a", "", 10, false);
        click(DialogInterface.BUTTON_NEGATIVE);
        EditText entry = keyboard("b", "", 10, false);
        // Back delivered pre-IME, as during typing, closes the dialog as a cancel.
        entry.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog().isShowing());
        keyboard("c", "", 10, false);
        controller.pause();
        assertFalse(dialog().isShowing());
        controller.resume();
        // The Cancel button, back, and pausing with the dialog open each count as one
        // cancellation, and none completes.
        assertEquals(3, messages("KEYBOARD_CANCELED").size());
        assertEquals("[]", sent("KEYBOARD_COMPLETED"));
    }

    @Test
    public void idleTimerKeepsTheScreenOnAndOff() {
        launch();
        View game = activity.mViewGroup.getChildAt(0);
        send("DISABLE_IDLE_TIMER", true);
        // DISABLE_IDLE_TIMER sets keepScreenOn on the game view to its argument.
        assertTrue(game.getKeepScreenOn());
        send("DISABLE_IDLE_TIMER", false);
        assertFalse(game.getKeepScreenOn());
    }

    @Test
    public void localNotificationsAlarmPostOpenTheGameAndAreClearedOnResume() {
        launch();
        // Taken before scheduling, so the 60-second alarm is at least 60000 ms later; the 5000 ms
        // of slack covers the time until it is scheduled.
        Calendar soon = Calendar.getInstance();
        // As used here: text, delay in seconds, notification id and deep link.
        send("APPEND_LOCAL_NOTIFICATION_SECONDS", "Your crops are ready", 60, 7, "horque://farm");
        // Text, days ahead (1), hour 9, minute 30 and an empty deep link; its alarm's id extra
        // comes out 0.
        send("APPEND_LOCAL_NOTIFICATION_TIME", "Come back", 1, 9, 30, "");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        // Expected trigger: tomorrow at 09:30:00.000 local time, built from the current calendar.
        tomorrow.set(Calendar.MILLISECOND, 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Each scheduled notification is also recorded in the notifications preferences.
        assertEquals(2, activity.getSharedPreferences("notifications", 0).getAll().size());
        // The 60-second alarm is due first, so it is the next scheduled one.
        ShadowAlarmManager.ScheduledAlarm crops = alarms.peekNextScheduledAlarm();
        long wait = crops.triggerAtTime - soon.getTimeInMillis();
        assertTrue(wait >= 60000 && wait < 65000);
        ShadowAlarmManager.ScheduledAlarm comeBack = alarms.getScheduledAlarms().get(1);
        assertEquals(tomorrow.getTimeInMillis(), comeBack.triggerAtTime);
        Intent comeBackAlarm = shadowOf(comeBack.operation).getSavedIntent();
        assertEquals(0, comeBackAlarm.getIntExtra("id", -1));
        // An empty deep link adds no DeepLink extra.
        assertFalse(comeBackAlarm.hasExtra("DeepLink"));

        alarms.fireAlarm(crops);
        alarms.fireAlarm(comeBack);
        // Firing both alarms posts their notifications; id 7 is checked below.
        idle();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = notifications.getNotification(7);
        assertEquals("Your crops are ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is what a tap would launch; it is reused below as a launch intent.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(7, open.getIntExtra("id", -1)); // the later "Come back" left this tap its own extras

        controller.pause().resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, activity.getSharedPreferences("notifications", 0).getAll().size());
        // A resume cancels the pending alarms, clears their stored entries and removes the shown
        // notifications.
        assertEquals(0, notifications.size());

        relaunch(open);
        // Launching with the tapped intent delivers the notification's deep link.
        assertEquals("horque://farm", NativeBindings.GetDeepLinkString());
    }

    @Test
    public void complainFinishClipboardAndStrayMessages() {
        launch();
        send("COMPLAIN", "Net", "Server down");
        Toast first = ShadowToast.getLatestToast();
        controller.pause();
        send("COMPLAIN", "Net", "Still down");
        assertEquals("Still down", ShadowToast.getTextOfLatestToast());
        // A later COMPLAIN, even while paused, shows its toast and cancels the previous one, so
        // one complaint toast is up at a time.
        assertTrue(shadowOf(first).isCancelled());
        controller.resume();

        send("COPY_TO_CLIPBOARD", "GIFT-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text becomes the first item of the primary clip.
        assertEquals("GIFT-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        int calls = ShadowNativeBindings.calls.size();
        HorqueActivity.SendMessage(null, 0);
        send("NO_SUCH_MESSAGE", 1, "two");
        // Neither SendMessage with null and 0 nor an unknown message name adds a native call.
        assertEquals(calls, ShadowNativeBindings.calls.size());

        send("FINISH");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // FINISH moves the task to the back rather than finishing the activity.
        assertFalse(activity.isFinishing());
    }
}
