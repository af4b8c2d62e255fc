/*
 * Checks how HorqueActivity starts the engine, forwards lifecycle events and delivers queued
 * messages. engineCalls() narrows the calls recorded by ShadowNativeBindings to the lifecycle
 * ones, so tests can compare exact sequences.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launch, lifecycle and the message queue. */
public class GameActivityTest extends GameTestBase {

    /**
     * Keeps, in recorded order, SetAssetManager and every call whose name starts with On.
     */
    private static List<String> engineCalls() {
        List<String> names = new ArrayList<>();
        for (ShadowNativeBindings.Call call : ShadowNativeBindings.calls) {
            if (call.name.startsWith("On") || call.name.equals("SetAssetManager")) {
                names.add(call.name);
            }
        }
        return names;
    }

    @Test
    public void launchFillsTheEngineSettingsAndResumesOnlyWithFocus() {
        controller = Robolectric.buildActivity(HorqueActivity.class);
        activity = controller.create().start().resume().visible().get();

        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeBindings.GetInternalDir());
        assertEquals(activity.getCacheDir().getAbsolutePath(), NativeBindings.GetExternalCacheDir());
        assertEquals("1.0", NativeBindings.GetAppVersion());
        assertEquals(java.util.Locale.getDefault().toString(), NativeBindings.GetLanguage());
        assertTrue(NativeBindings.GetDisplayWidth() > 0 && NativeBindings.GetDisplayHeight() > 0);
        // With no window focus yet, OnResume is held back.
        assertEquals(List.of("SetAssetManager", "OnCreate", "OnStart"), engineCalls());

        controller.windowFocusChanged(true);
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // Gaining focus, losing it and gaining it again yields only a single OnResume.
        assertEquals(List.of("SetAssetManager", "OnCreate", "OnStart", "OnResume"), engineCalls());

        StartGame.showSurface(activity);
        Object[] surface = ShadowNativeBindings.calls("OnSurfaceChanged").get(0).args;
        // The surface is sized to the display size reported to the engine.
        assertEquals(NativeBindings.GetDisplayWidth(), surface[1]);
        assertEquals(NativeBindings.GetDisplayHeight(), surface[2]);
    }

    @Test
    public void lifecycleReachesTheEngineAndDestroyFlushesQueuedMessages() {
        launch();
        // Cleared so that only the calls of the steps below are compared.
        ShadowNativeBindings.calls.clear();
        controller.pause().stop().restart().resume();
        assertEquals(List.of("OnPause", "OnStop", "OnRestart", "OnStart", "OnResume"), engineCalls());

        // A 60000 ms delay keeps the message queued, yet destroying the activity still delivers
        // it, as the clipboard shows.
        HorqueActivity.SendMessage("COPY_TO_CLIPBOARD", 60000, "queued");
        controller.pause().stop().destroy();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("queued", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("OnDestroy", engineCalls().get(engineCalls().size() - 1));
    }

    @Test
    public void queuedMessagesArriveAfterTheirDelayInOrderAndReachComponents() {
        launch();
        List<String> seen = new ArrayList<>();
        activity.RegisterForMRBMessages(message -> {
            seen.add(message.getString("what") + ":" + message.getString("arg0"));
            // Returns true only for TEST_CONSUMED; returning false marks a message as not
            // consumed.
            return message.getString("what").equals("TEST_CONSUMED");
        });

        // Sent first with a 1000 ms delay, so it arrives after the two immediate messages.
        HorqueActivity.SendMessage("TEST_CONSUMED", 1000, "late");
        send("TEST_CONSUMED", "first");
        send("TEST_UNKNOWN", "second");
        assertEquals(List.of("TEST_CONSUMED:first", "TEST_UNKNOWN:second"), seen);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(2, seen.size());
        // Nothing arrives at 999 ms; the delayed message lands on the last millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("TEST_CONSUMED:late", seen.get(2));

        boolean loggedUnknown = false;
        boolean loggedConsumed = false;
        // Unconsumed messages are logged under this tag; the consumed one is not.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Horque-MessageHandler")) {
            loggedUnknown |= item.msg.contains("Not consumed! *** - TEST_UNKNOWN");
            loggedConsumed |= item.msg.contains("Not consumed! *** - TEST_CONSUMED");
        }
        assertTrue(loggedUnknown);
        assertFalse(loggedConsumed);
    }
}
