package com.privera.android.horque;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

/**
 * Posts a local notification from an alarm broadcast. The "message", "id" and optional "DeepLink"
 * extras give the text, the notification id and the link passed on to the activity.
 */
public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Bundle bundle = intent.getExtras();
    String msg = bundle.getString("message");
    // A later alarm with the same id replaces the shown notification. A missing "id" reads as 0.
    int id = bundle.getInt("id");
    String deepLink = bundle.getString("DeepLink");
    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_large);
    // No setAutoCancel here, so tapping the notification opens the game but leaves it in the
    // shade.
    NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(largeBitmap)
                    .setSound(alarmSound)
                    .setVibrate(new long[]{0,500})
                    .setContentTitle(HorqueGameSwitches.HORQUE_APP_GAME_NAME)
                    .setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

    Intent resultIntent = new Intent(context, HorqueActivity.class);

    // An empty deep link is not forwarded, so the activity then sees no "DeepLink" extra at all.
    if ( deepLink != null && !deepLink.isEmpty() )
    {
      Bundle newBundle = new Bundle();
      newBundle.putString("DeepLink", deepLink);
      resultIntent.putExtras(newBundle);
    }

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    stackBuilder.addParentStack(HorqueActivity.class);
    stackBuilder.addNextIntent(resultIntent);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. The newest extras replace
    // those of any notification still shown.
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    mBuilder.setContentIntent(resultPendingIntent);
    NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    mNotificationManager.notify(id, mBuilder.build());
  }
}
