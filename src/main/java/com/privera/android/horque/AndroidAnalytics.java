package com.privera.android.horque;

import com.privera.android.horque.thirdparty.AndroidAppsflyer;
import com.privera.android.horque.thirdparty.AndroidFirebaseAnalytics;

import java.util.List;

/**
 * Sends an event to every analytics service. args alternate keys and values.
 */
public class AndroidAnalytics {
  public static void logEvent(String eventName, List<Object> args) {
    AndroidFirebaseAnalytics.logEvent(eventName, args);
    AndroidAppsflyer.logEvent(eventName, args);
  }
}
