package com.privera.android.horque;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import compat.NotificationChannelFactory;

public class LocalNotifications
{
    public final static String DEFAULT_NOTIFICATION_CHANNEL_ID = "General Notifications";
    public final static String DEFAULT_NOTIFICATION_CHANNEL_NAME = "General Notifications";
    public final static String DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION = "General Notifications";
    /**
     * Android vibration pattern: wait 0 ms, then vibrate for 500 ms.
     */
    public final static long[] DEFAULT_NOTIFICATION_VIBRATION_PATTERN = {0, 500};

    static void ensureNotificationChannel(Context context)
    {
        // Notification channels exist only from API 26 (O). On older versions the sound and
        // vibration come from the builder settings in notify().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        // Create the notification channel.
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel( DEFAULT_NOTIFICATION_CHANNEL_ID );
        // An existing channel is left as it is, so settings the user has changed are not
        // overwritten.
        if (channel != null)
            return;

        channel = NotificationChannelFactory.createChannel( DEFAULT_NOTIFICATION_CHANNEL_ID, DEFAULT_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription( DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION );
        channel.enableVibration( true );
        channel.setVibrationPattern( DEFAULT_NOTIFICATION_VIBRATION_PATTERN );
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Without extras nothing is posted.
     */
    public static void notify(@NonNull final Context context, @Nullable final Bundle extras)
    {
        if (extras == null)
            return;

        // Make sure our notification channel exists
        ensureNotificationChannel( context );

        // Read the notification message and the notification ID from the extras.
        String message = extras.getString("message");
        // getInt gives 0 when "id" is missing. A notification posted with an id already showing
        // replaces it rather than adding a second one.
        int id = extras.getInt("id");
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large);

        // Build the notification
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(icon)
                .setSound(defaultSoundUri)
                .setVibrate(DEFAULT_NOTIFICATION_VIBRATION_PATTERN)
                .setContentTitle(HorqueSwitches.HORQUE_APP_GAME_NAME)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));

        // Build the resulting intent, if the user taps the notification while
        // the application is backgrounded (or not running).
        Intent resultIntent = new Intent(context, HorqueActivity.class);
        // All extras, including "message" and "id", go to HorqueActivity when the notification is
        // tapped.
        resultIntent.putExtras(extras);

        // Create the stack builder for our notification.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Add the parent stack of the main activity to the task stack.
        stackBuilder.addParentStack(HorqueActivity.class);

        // Add our intent.
        stackBuilder.addNextIntent(resultIntent);

        // Get a valid PendingIntent to add to the notification.
        PendingIntent resultPendingIntent =
            stackBuilder.getPendingIntent(id, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification id is the request code, so each notification keeps its own extras.
        // FLAG_IMMUTABLE is required from API 31 (S).
        builder.setContentIntent(resultPendingIntent);

        // Build the notification and notify.
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}
