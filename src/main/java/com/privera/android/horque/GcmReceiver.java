/*
 * Sorts incoming GCM broadcasts by message type. Send errors and messages deleted on the server
 * are only logged. Any other message is routed by whether its extras carry a "message" string. The
 * receiving context is stored in ctx during onReceive so that sendNotification, which runs later
 * in the same call, can reach system services and resources. Every path ends by setting the
 * broadcast result code to RESULT_OK.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privera.android.horque.thirdparty.AndroidSwrveGcmIntentService;

/**
 * Receives GCM messages. Messages carrying text are shown as a notification
 * while the game is not in the foreground; other messages are handed to the
 * Swrve intent service while holding a wake lock, when Swrve is enabled.
 */
public class GcmReceiver extends WakefulBroadcastReceiver {

  /**
   * A fixed id for every GCM notification, so a newer one replaces any earlier one still on screen
   * instead of stacking beside it.
   */
  public static final int NOTIFICATION_ID = 1;
  private NotificationManager mNotificationManager;
  NotificationCompat.Builder builder;
  Context ctx;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
    String messageType = gcm.getMessageType(intent);
    // Kept in a field because sendNotification takes no context parameter, so this must be set
    // before that call.
    ctx = context;

    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
      Log.e("Horque", "Send error: " + intent.getExtras().toString());
    } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
      Log.e("Horque", "Deleted messages on server: " + intent.getExtras().toString());
    } else {
      Bundle extras = intent.getExtras();
      Log.v("Horque", "got message: " + extras.toString());

      // Only a non-null "message" extra counts as text to display; a message without it falls
      // through to the Swrve branch.
      String msg = extras.getString("message");
      if (msg != null) {

        // The notification is suppressed only when an activity instance exists and is not paused;
        // with no activity, or a paused one, it is shown.
        if (HorqueActivity.GetActivity() != null && !HorqueActivity.GetActivity().IsPaused()) {
          Log.d("Horque-GCM", "NOT SENDING NOTIFICATION");
        } else {
          Log.d("Horque-GCM", "SENDING NOTIFICATION");

          // DeepLink may be absent, in which case sendNotification builds the open intent without
          // it.
          String deepLink = extras.getString("DeepLink");
          sendNotification(HorqueSwitches.HORQUE_APP_GAME_NAME, msg, deepLink);
        }
      } else {
        // When the switch is anything but 1, a message without text is dropped with nothing beyond
        // the earlier log line.
        if (HorqueSwitches.HORQUE_SWRVE == 1) {
          ComponentName comp = new ComponentName(context.getPackageName(), AndroidSwrveGcmIntentService.class.getName());
          // setComponent retargets this same intent at the service, so the service receives the
          // original extras, and startWakefulService keeps the device awake while the service
          // takes over.
          startWakefulService(context, (intent.setComponent(comp)));
        }
      }
    }
    // Reached on every path, including error types and suppressed notifications.
    setResultCode(Activity.RESULT_OK);
  }

  /**
   * Reads ctx, so it relies on onReceive having set that field before calling it.
   */
  private void sendNotification(String title, String msg, String deepLink) {
    NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    Bitmap largeBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.notification_large);
    // From Android 8 on, a notification without a channel is not shown.
    LocalNotifications.ensureNotificationChannel(ctx);
    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(ctx, LocalNotifications.DEFAULT_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification)
                    .setLargeIcon(largeBitmap)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(LocalNotifications.DEFAULT_NOTIFICATION_VIBRATION_PATTERN)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

    Intent resultIntent = new Intent(ctx, HorqueActivity.class);

    if (deepLink != null)
    {
      resultIntent.putExtra("DeepLink", deepLink);
    }

    // The stack puts HorqueActivity's declared parent activities beneath it, so Back from the
    // opened activity follows that hierarchy.
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
    stackBuilder.addParentStack(HorqueActivity.class);
    stackBuilder.addNextIntent(resultIntent);
    // FLAG_UPDATE_CURRENT with the fixed request code 0 reuses any matching pending intent and
    // replaces its extras, so the latest message's DeepLink wins.
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    mBuilder.setContentIntent(resultPendingIntent);

    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
  }
}
