/*
 * Static helpers shared with AndroidSwrveImpl. StaticSetupGCM stores the config object, and only
 * after that does OnSwrveInit register a deep-link listener and pass the activity's current intent
 * to an.a.
 */
package com.privera.android.horque.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.NativeBindings;
import com.swrve.sdk.a.a_2;
import com.swrve.sdk.an;

public class AndroidSwrveGcmIntentService extends AndroidSwrveGcmIntentServiceImpl {
	
	/**
	 * Shared across calls; OnSwrveInit does nothing until StaticSetupGCM has stored a config here.
	 */
	private static a_2 swrveConfig = null;

	@Override
	public void OnCreate(HorqueActivity activity){
		super.OnCreate(activity);
	}
	
	public static void StaticProcessIntent(Intent intent){
		an.a(intent);
	}

	public static void StaticSetupGCM(Object config){
		swrveConfig = (a_2)config;		
		swrveConfig.a(HorqueSwitches.HORQUE_GCM_ID);
	}
	

	public static void OnSwrveInit(Activity activity){
		if(swrveConfig != null && swrveConfig.b() && activity != null){

			an.a(new com.swrve.sdk.gcm.a_2() {
				
				@Override
				public void a(Bundle deepLink) {
					String deepLinkValue = deepLink.getString("DeepLink");

					// If the bundle has no "DeepLink" entry, the earlier deepLinkString value is
					// kept.
					if (deepLinkValue != null) {
						NativeBindings.deepLinkString = deepLinkValue;
					}
				}
			});
			
			an.a(activity.getIntent());
		}
	}

}
