/*
 * Subclasses AndroidCrashlyticsImpl and overrides three methods, each passing its arguments
 * unchanged to the superclass version.
 */
package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueActivity;

/**
 * <p>Instance class to house crashlytics functionality.
 */
public class AndroidCrashlytics extends AndroidCrashlyticsImpl {

	@Override
	public void OnCreate(HorqueActivity activity) {
		super.OnCreate(activity);
	}


	@Override
	public void LogError(int priority, String tag, String msg) {
		// Priority, tag and message reach the superclass in the same order.
		super.LogError(priority, tag, msg);
	}


	@Override
	public void SetKey(String key, String val) {
		super.SetKey(key, val);
	}

}
