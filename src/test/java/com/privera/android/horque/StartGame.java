package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the game with Robolectric as its host (mvn -q -B test-compile exec:java): the
 * application, then HorqueActivity through create, start, resume, window focus and its surface,
 * then pause, stop and destroy. The engine stand-in prints each call the engine receives.
 */
public class StartGame {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() {
            giveDataDirectoryFreeSpace();
            ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class);
            controller.create().start().resume().visible().windowFocusChanged(true);
            showSurface(controller.get());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
    }

    /** A device has free space: 1 GiB on the data partition. */
    static void giveDataDirectoryFreeSpace() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    /** The host creates the game's surface at the display's size. */
    static void showSurface(HorqueActivity activity) {
        SurfaceView view = (SurfaceView) activity.mViewGroup.getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, NativeBindings.displayWidth, NativeBindings.displayHeight);
        }
    }
}
