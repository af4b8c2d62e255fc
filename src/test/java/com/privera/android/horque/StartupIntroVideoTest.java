/*
 * Plays the engine's intro video through NativeBindings' StartupIntro entry points and checks the
 * state an intro id reports at each step, together with the overlay the activity gains. The steps
 * run in order: a failed play, a play that waits for its surface, pause and resume with the
 * activity, the end of the clip, hiding on the next loading frame, and a stop. A second id then
 * checks that tearing the activity down clears its intro too.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The engine's intro video: play, state through playing, paused, finished, hidden, stopped. */
public class StartupIntroVideoTest extends GameTestBase {
    /**
     * These are the codes StartupIntroState is expected to give for an id; NONE is also what an
     * unknown or stopped id reads.
     */
    private static final int NONE = 0, IDLE = 1, PLAYING = 2, FINISHED = 3, PAUSED = 5;

    @Test
    public void theIntroPlaysPausesWithTheGameFinishesAndHides() throws Exception {
        launch();
        File video = new File(activity.getFilesDir(), "intro.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        // The media info gives the three-byte file a 2000 ms duration and no preparation delay, so
        // the 2100 ms idle below outlasts the clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertFalse(NativeBindings.StartupIntroPlay(video.getPath() + ".missing", 7));
        assertEquals(NONE, NativeBindings.StartupIntroState(7));

        assertTrue(NativeBindings.StartupIntroPlay(video.getPath(), 7));
        idle();
        assertEquals(IDLE, NativeBindings.StartupIntroState(7));
        assertEquals(2, activity.mViewGroup.getChildCount());
        FrameLayout overlay = (FrameLayout) activity.mViewGroup.getChildAt(1);
        TextureView texture = (TextureView) overlay.getChildAt(0);
        // Robolectric gives the TextureView no surface, so the test fires the listener itself;
        // until it does, the intro stays IDLE.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        idle();
        assertEquals(PLAYING, NativeBindings.StartupIntroState(7));
        assertEquals(NONE, NativeBindings.StartupIntroState(8));

        controller.pause();
        assertEquals(PAUSED, NativeBindings.StartupIntroState(7));
        controller.resume();
        assertEquals(PLAYING, NativeBindings.StartupIntroState(7));

        NativeBindings.StartupIntroLoadingFrame(7);
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(FINISHED, NativeBindings.StartupIntroState(7));
        // Only this loading frame, sent after FINISHED, hides the overlay (INVISIBLE, not
        // removed); the earlier one, sent while playing, left it visible.
        NativeBindings.StartupIntroLoadingFrame(7);
        idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        NativeBindings.StartupIntroStop(7);
        idle();
        assertEquals(NONE, NativeBindings.StartupIntroState(7));
        assertEquals(1, activity.mViewGroup.getChildCount());

        assertTrue(NativeBindings.StartupIntroPlay(video.getPath(), 9));
        controller.pause().stop().destroy();
        assertEquals(NONE, NativeBindings.StartupIntroState(9));
    }
}
