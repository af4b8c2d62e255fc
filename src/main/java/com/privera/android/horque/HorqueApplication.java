package com.privera.android.horque;

import android.app.Application;

import com.privera.android.horque.thirdparty.AndroidHelpshift;
import com.privera.android.horque.thirdparty.AndroidKiip;
import com.privera.android.horque.thirdparty.AndroidZendesk;

/**
 * The game's application. The WebView profile is chosen before any WebView exists.
 */
public class HorqueApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    WebViewProcessProfile.configure(this);
    AndroidKiip.Init(this);
    AndroidHelpshift.Init(this);
    AndroidZendesk.InitializeFromJava(this);
  }
}
