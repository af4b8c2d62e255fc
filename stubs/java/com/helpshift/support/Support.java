// Stand-in for the Helpshift SDK's Support: the conversation, FAQ and FAQ-section screens open
// SupportActivity by an Intent that carries the config they were shown with; the first screen
// begins a session, endSession() (or the screen's destroy) ends it. Delegate calls are posted to the
// main looper. The unread count comes from setNotificationCount, which a run or test drives.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.helpshift.b_2;
import com.helpshift.e_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class Support {
    public enum EnableContactUs { ALWAYS, AFTER_VIEWING_FAQS }

    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newConversationMessage);

        void conversationEnded();

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File image);

        void didReceiveNotification(int newCount);

        void authenticationFailed(e_2 errorReason, com.helpshift.l.a_2 userInfo);
    }

    private interface Call {
        void on(Delegate delegate);
    }

    private static Delegate delegate;
    private static int notificationCount;
    private static boolean sessionActive;

    private Support() {
    }

    public static void setDelegate(Delegate d) {
        delegate = d;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        if (show(activity, SupportActivity.SCREEN_CONVERSATION, null, config)) {
            notificationCount = 0;
        }
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show(activity, SupportActivity.SCREEN_FAQS, null, config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId) {
        show(activity, SupportActivity.SCREEN_FAQ_SECTION, sectionPublishId, new HashMap<String, Object>());
    }

    public static int getNotificationCount() {
        return notificationCount;
    }

    /** Hook: the unread count the support server reports; the delegate hears of it. */
    public static void setNotificationCount(final int count) {
        notificationCount = count;
        post(d -> d.didReceiveNotification(count));
    }

    /** Hook: the user leaves the support screens; the delegate gets sessionEnded. */
    public static void endSession() {
        if (sessionActive) {
            sessionActive = false;
            post(Delegate::sessionEnded);
        }
    }

    private static boolean show(Activity activity, String screen, String sectionId, Map<String, Object> config) {
        if (!b_2.isInstalled()) {
            Log.w("Helpshift", "not installed; " + screen + " not shown");
            return false;
        }
        Intent intent = new Intent(activity, SupportActivity.class)
                .putExtra(SupportActivity.EXTRA_SCREEN, screen)
                .putExtra(SupportActivity.EXTRA_CONFIG, new HashMap<>(config));
        if (sectionId != null) {
            intent.putExtra(SupportActivity.EXTRA_SECTION_ID, sectionId);
        }
        activity.startActivity(intent);
        Log.i("Helpshift", "show " + screen + " " + config);
        if (!sessionActive) {
            sessionActive = true;
            post(Delegate::sessionBegan);
        }
        return true;
    }

    private static void post(final Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Delegate d = delegate;
            if (d != null) {
                call.on(d);
            }
        });
    }
}
