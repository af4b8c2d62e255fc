/*
 * Plays one local video file at a time in a full-screen overlay on an activity's view group, and
 * reports its progress as integer states polled by id. The static methods are synchronized on the
 * class and own the single active PlaybackSession. play replaces any previous session, and stop
 * detaches the session before posting its disposal to the UI thread. Each session builds its views
 * on the UI thread and starts a MediaPlayer once its TextureView surface exists. It keeps a saved
 * position so playback can resume after the surface is lost, and its MediaPlayer callbacks check
 * isCurrent first, so work from a replaced or stopped session is ignored.
 */
package com.privera.android.horque;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

public final class StartupIntroVideo
{
   /**
    * Codes returned by state(id); a session's state field only ever holds idle, playing, finished
    * or error, and STATE_PAUSED is only reported for a paused session that is idle or playing.
    */
   private static final int STATE_NONE = 0;
   private static final int STATE_IDLE = 1;
   private static final int STATE_PLAYING = 2;
   private static final int STATE_FINISHED = 3;
   private static final int STATE_ERROR = 4;
   private static final int STATE_PAUSED = 5;
   
   /**
    * The one session that may play, or null; it is read and replaced under the class lock and
    * compared by identity so callbacks from older sessions can be told apart.
    */
   private static PlaybackSession activeSession;
   
   
   /**
    * Unsynchronized entry point for session callbacks; it delegates to the locked check so its
    * read of activeSession agrees with play and stop.
    */
   static boolean isCurrent(PlaybackSession target)
   {
      return isCurrentSession(target);
   }
   
private static synchronized boolean isCurrentSession(PlaybackSession target)
{
   return activeSession == target;
}


/**
 * Stops the session only when it belongs to the given activity, so destroying an older activity
 * leaves a session made for a newer one running.
 */
public static synchronized void destroy(HorqueActivity activity)
   {
      if (activeSession != null && activeSession.activity == activity)
         stop(activeSession.id);
   }
   
   /**
    * Once playback has finished or failed, this posts a single hide of the overlay to the UI
    * thread. hideScheduled keeps repeated calls from posting again and also stops
    * onSurfaceTextureUpdated from turning the background black afterwards.
    */
   public static synchronized void loadingFrame(final int id)
   {
      if (activeSession == null || activeSession.id != id)
         return;
      
      if (activeSession.state == STATE_FINISHED || activeSession.state == STATE_ERROR)
      {
         if (!activeSession.hideScheduled)
         {
            activeSession.hideScheduled = true;
            final PlaybackSession session = activeSession;
            // The posted task rechecks that the session is still current and still finished or
            // failed, since stop or a new play may run before the UI thread gets to it; the
            // container is only hidden, so stop still removes it.
            session.activity.runOnUiThread(()->{if (isCurrentSession(session) && session.container != null && (session.state == STATE_FINISHED || session.state == STATE_ERROR)) session.container.setVisibility(View.INVISIBLE);});
         }
      }
   }
   
   /**
    * Marks the session paused even before a player exists, so onPrepared will not start it. A
    * prepared player also records its position for a later seek.
    */
   public static synchronized void pause(HorqueActivity activity)
   {
      if (activeSession == null || activeSession.activity != activity)
         return;
      
      activeSession.paused = true;
      if (activeSession.player != null && activeSession.state == STATE_PLAYING)
      {
         activeSession.savedPosition = activeSession.player.getCurrentPosition();
         if (activeSession.playing)
         {
            activeSession.player.pause();
         }
      }
   }
   
   /**
    * Returns false without touching the current session when the activity is finishing, has no
    * view group, or the path is not an existing regular file. Otherwise any current session is
    * stopped and the new one is active at once, so state(id) reports STATE_IDLE until the UI
    * thread builds its views; true does not mean playback will succeed.
    */
   public static synchronized boolean play(final HorqueActivity activity, final String filePath, final int id)
   {
      if (activity == null || activity.isFinishing() || activity.mViewGroup == null ||
         filePath == null || !new File(filePath).isFile())
         return false;
      
      if (activeSession != null)
         stop(activeSession.id);
      
      activeSession = new PlaybackSession(activity, filePath, id);
      activity.runOnUiThread(activeSession::createView);
      return true;
   }
   
   /**
    * Restarts only a prepared player; an idle session just clears the flag, and onPrepared starts
    * playback when the player becomes ready.
    */
   public static synchronized void resume(HorqueActivity activity)
   {
      if (activeSession == null || activeSession.activity != activity)
         return;
      
      activeSession.paused = false;
      if (activeSession.player != null && activeSession.state == STATE_PLAYING)
      {
         activeSession.player.start();
         activeSession.playing = true;
      }
   }
   
   /**
    * Any id other than the active session's reads as STATE_NONE, including ids of stopped or
    * replaced sessions.
    */
   public static synchronized int state(int id)
   {
      if (activeSession == null || activeSession.id != id)
         return STATE_NONE;
      
      if (activeSession.paused && (activeSession.state == STATE_IDLE || activeSession.state == STATE_PLAYING))
         return STATE_PAUSED;
      
      return activeSession.state;
   }
   
   public static synchronized void stop(int id)
   {
      if (activeSession == null || activeSession.id != id)
         return;
      
      // activeSession is cleared under the lock before disposal is posted, so MediaPlayer
      // callbacks that arrive before dispose runs already fail isCurrent.
      final PlaybackSession session = activeSession;
      activeSession = null;
      session.activity.runOnUiThread(()->session.dispose());
   }
   
   /**
    * Per-play data: views, player, surface and flags. state and paused are volatile because the
    * static methods read them from whichever thread calls them.
    */
   private static final class PlaybackSession
   {
      final HorqueActivity activity;
      final String filePath;
      final int id;
      
      volatile int state = STATE_IDLE;
      FrameLayout container;
      TextureView textureView;
      MediaPlayer player;
      Surface surface;
      /**
       * Playback position in milliseconds, captured on pause or when the surface is destroyed;
       * onPrepared seeks the next player to it.
       */
      int savedPosition;
      /**
       * True from start() until releasePlayer; pause only calls pause() on the player while it is
       * set.
       */
      boolean playing;
      boolean hideScheduled;
      volatile boolean paused;
      /**
       * Whether the container has turned from transparent to black for the current surface; it is
       * reset when the surface goes away.
       */
      private boolean backgroundShown;
      
      PlaybackSession(HorqueActivity activity, String filePath, int id)
      {
         this.activity = activity;
         this.filePath = filePath;
         this.id = id;
      }
      
      /**
       * Ignores a stale player, or one prepared after the session ended. Looping is off so
       * onCompletion fires and the session moves to finished. A position saved from a lost surface
       * is sought before start, and a paused session stays prepared but not started until resume.
       */
      private void onPrepared(MediaPlayer mediaPlayer)
      {
         if (!isCurrent(this))
            return;
         if (player != mediaPlayer || state == STATE_FINISHED || state == STATE_ERROR)
            return;
         
         mediaPlayer.setLooping(false);
         applyVideoTransform();
         state = STATE_PLAYING;
         if (savedPosition > 0)
         {
            mediaPlayer.seekTo(savedPosition);
         }
         if (!paused)
         {
            mediaPlayer.start();
            playing = true;
         }
      }
      
      private void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
      {
         if (isCurrent(this) && player == mediaPlayer)
            applyVideoTransform();
      }
      
      /**
       * Completion never overrides an error and onError never overrides completion, so the first
       * terminal state wins.
       */
      private void onCompletion(MediaPlayer mediaPlayer)
      {
         if (isCurrent(this) && player == mediaPlayer && state != STATE_ERROR)
            state = STATE_FINISHED;
      }
      
      private boolean onError(MediaPlayer mediaPlayer, int what, int extra)
      {
         if (isCurrent(this) && player == mediaPlayer && state != STATE_FINISHED)
            state = STATE_ERROR;
         // Returning true marks the error as handled, so MediaPlayer does not call the completion
         // listener afterwards.
         return true;
      }
      
      /**
       * Releases player and surface, detaches the texture listener so no surface callback reaches
       * this session again, and removes the overlay from its parent; each step checks for null, so
       * it also works when views were never built.
       */
      void dispose()
      {
         releasePlayer();
         if (textureView != null)
            textureView.setSurfaceTextureListener(null);
         textureView = null;
         if (container != null && container.getParent() instanceof ViewGroup)
         {
            ((ViewGroup) container.getParent()).removeView(container);
         }
         container = null;
      }
      
      /**
       * A TextureView stretches video to fill its bounds, so this matrix shrinks one axis around
       * the centre to fit the whole frame at its own aspect ratio. For a 1080x1920 view and a
       * 1920x1080 video, scale is min(0.5625, 1.78) = 0.5625, the render size is 1080x607.5, and
       * the matrix scales x by 1 and y by about 0.316, leaving bars above and below.
       */
      void applyVideoTransform()
      {
         if (player == null || textureView == null)
            return;
         
         int viewWidth = textureView.getWidth();
         int viewHeight = textureView.getHeight();
         int videoWidth = player.getVideoWidth();
         int videoHeight = player.getVideoHeight();
         // Skipped until the view is laid out and the video size is known; onVideoSizeChanged and
         // onSurfaceTextureSizeChanged call it again later.
         if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0)
            return;
         
         float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
         float renderWidth = videoWidth * scale;
         float renderHeight = videoHeight * scale;
         Matrix matrix = new Matrix();
         matrix.setScale(renderWidth / viewWidth, renderHeight / viewHeight, viewWidth / 2f, viewHeight / 2f);
         textureView.setTransform(matrix);
      }
      
      /**
       * Runs on the UI thread after play and builds a clickable, focusable, transparent overlay
       * holding the TextureView over the activity's view group. Playback starts only when the
       * surface becomes available, and any runtime failure marks the session failed and tears down
       * what was built.
       */
      void createView()
      {
         if (!isCurrent(this))
            return;
         try
         {
            // Takes the paused flag from the activity at the moment the views are built.
            paused = activity.IsPaused();
            container = new FrameLayout(activity);
            container.setBackgroundColor(Color.TRANSPARENT);
            container.setClickable(true);
            container.setFocusableInTouchMode(true);
            // Consumes every key except the volume keys, which are left unhandled so the volume
            // can still be changed during the video.
            container.setOnKeyListener((view, keyCode, event) -> keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
               keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
               keyCode != KeyEvent.KEYCODE_VOLUME_MUTE);
            
            textureView = new TextureView(activity);
            textureView.setOpaque(false);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
            {
               @Override
               public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
               {
                  if (isCurrent(PlaybackSession.this) && state != STATE_FINISHED && state != STATE_ERROR)
                     startPlayback(surfaceTexture);
               }
               
               @Override
               public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
               {
                  // The position is kept and the state drops back to idle so that a later
                  // onSurfaceTextureAvailable builds a new player and onPrepared seeks back;
                  // finished or failed sessions keep their state and are not restarted.
                  if (player != null && state == STATE_PLAYING)
                     savedPosition = player.getCurrentPosition();
                  releasePlayer();
                  if (state == STATE_PLAYING)
                     state = STATE_IDLE;
                  backgroundShown = false;
                  if (container != null)
                     container.setBackgroundColor(Color.TRANSPARENT);
                  // Returning true lets the TextureView release the SurfaceTexture itself.
                  return true;
               }
               
               @Override
               public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
               {
                  applyVideoTransform();
               }
               
               @Override
               public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
               {
                  if (!isCurrent(PlaybackSession.this))
                     return;
                  // On the first frame drawn while playing, the background turns black so the bars
                  // around the fitted video are opaque; before that the overlay stays transparent,
                  // and nothing changes once a hide has been scheduled.
                  if (!backgroundShown && !hideScheduled && state == STATE_PLAYING)
                  {
                     backgroundShown = true;
                     container.setBackgroundColor(Color.BLACK);
                  }
               }
            });
            
            // A session already marked failed is not attached.
            if (state == STATE_ERROR)
               return;
            container.addView(textureView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            activity.mViewGroup.addView(container, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
            // Focus lets the key listener above receive key events.
            container.requestFocus();
         }
         catch (RuntimeException error)
         {
            state = STATE_ERROR;
            dispose();
         }
      }
      
      /**
       * Listeners are set before prepareAsync, and each forwards to a session method that filters
       * out stale players. Preparation is asynchronous and onPrepared starts playback. Any failure
       * here, including a bad data source, marks the session failed and disposes its views.
       */
      void startPlayback(SurfaceTexture surfaceTexture)
      {
         try
         {
            surface = new Surface(surfaceTexture);
            player = new MediaPlayer();
            player.setSurface(surface);
            player.setOnPreparedListener(mp -> onPrepared(mp));
            player.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(mp, width, height));
            player.setOnCompletionListener(mp -> onCompletion(mp));
            player.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
            player.setDataSource(filePath);
            player.prepareAsync();
         }
         catch (IOException | RuntimeException error)
         {
            state = STATE_ERROR;
            dispose();
         }
      }
      
      /**
       * Listeners are cleared before release so the released player no longer calls back into the
       * session; fields are nulled so a repeated call does nothing.
       */
      void releasePlayer()
      {
         playing = false;
         
         if (player != null)
         {
            player.setOnPreparedListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.release();
            player = null;
         }
         if (surface != null)
         {
            surface.release();
            surface = null;
         }
      }
   }
}
