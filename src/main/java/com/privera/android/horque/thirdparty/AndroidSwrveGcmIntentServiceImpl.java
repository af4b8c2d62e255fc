package com.privera.android.horque.thirdparty;

import android.app.IntentService;
import android.content.Intent;

import com.privera.android.horque.GcmReceiver;
import com.privera.android.horque.HorqueActivity;

/**
 * The service GcmReceiver starts for a push without text: hands it to Swrve, then releases the
 * receiver's wake lock.
 */
public class AndroidSwrveGcmIntentServiceImpl extends IntentService {

	public AndroidSwrveGcmIntentServiceImpl() {
		super("AndroidSwrveGcmIntentService");
	}

	public void OnCreate(HorqueActivity activity) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AndroidSwrveGcmIntentService.StaticProcessIntent(intent);
		GcmReceiver.completeWakefulIntent(intent);
	}
}
