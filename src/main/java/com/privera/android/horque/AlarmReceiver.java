/*
 * Forwards each received broadcast's extras, with its context, to LocalNotifications.notify,
 * without checking the action or contents.
 */
package com.privera.android.horque;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent)
  {
    LocalNotifications.notify(context, intent.getExtras());
  }
}
