package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privera.android.horque.thirdparty.AndroidAppsflyerImpl;
import com.singular.sdk.Singular;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches the game as the host does (StartGame) and plays the engine's part: messages go in
 * through NativeBindings.SendJavaMessage, and what the engine receives is read from the engine
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<HorqueActivity> controller;
    protected HorqueActivity activity;

    @Before
    public void resetEngine() {
        ShadowNativeBindings.reset();
        // Each test is a fresh process of the game: StaticInit runs again.
        ReflectionHelpers.setStaticField(HorqueActivity.class, "sBootstrap", true);
        // ... and its services start afresh: Singular not initialized, no remote config.
        Singular.reset();
        ReflectionHelpers.setStaticField(AndroidAppsflyerImpl.class, "initialized", false);
        FirebaseRemoteConfig.reset();
        StartGame.giveDataDirectoryFreeSpace();
        // The player has declined Play Games before, so launches don't prompt (PlayGamesTest clears it).
        RuntimeEnvironment.getApplication().getSharedPreferences("GAMEHELPER_SHARED_PREFS", 0).edit()
                .putInt("KEY_SIGN_IN_CANCELLATIONS", 1).commit();
    }

    @After
    public void closeGame() {
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Creates, starts and resumes the game with the given launch intent, and gives it focus. */
    protected HorqueActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(HorqueActivity.class, intent);
        controller.create().start().resume().visible().windowFocusChanged(true);
        activity = controller.get();
        idle();
        return activity;
    }

    protected HorqueActivity launch() {
        return launch(null);
    }

    /** The engine sends a message, and the main looper runs what is due. */
    protected static void send(String name, Object... args) {
        NativeBindings.SendJavaMessage(name, args);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The arguments of each native message with this name that the engine received. */
    protected static List<Object[]> messages(String name) {
        return ShadowNativeBindings.messages(name);
    }

    /** The values the engine received through PostNativeResult, in order. */
    protected static List<Object> results() {
        List<Object> found = new ArrayList<>();
        for (ShadowNativeBindings.Call call : ShadowNativeBindings.calls("PostNativeResult")) {
            found.add(call.args[0]);
        }
        return found;
    }
}
