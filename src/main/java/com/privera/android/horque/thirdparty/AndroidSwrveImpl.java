/*
 * Connects Swrve to the native side through "what" messages. INIT_SWRVE_SDK runs InitSDK once,
 * choosing sandbox or production credentials with NativeBindings.IsDevServer. It then sets the
 * flag that lets the lifecycle hooks and OnNewIntent forward to an. Ad checks put found messages
 * in a cache keyed by lowercase zone, and showing an ad takes the entry out again. OnDestroy
 * clears the flag, so a later INIT_SWRVE_SDK runs the setup again.
 */
package com.privera.android.horque.thirdparty;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.swrve.sdk.a.a_2;
import com.swrve.sdk.af;
import com.swrve.sdk.an;
import com.swrve.sdk.messaging.k;

import java.util.HashMap;
import java.util.Map;

public class AndroidSwrveImpl implements MRBInterface {
	
	
	private HorqueActivity activity = null;
	private boolean initialized = false;
	/**
	 * Filled by IsAdAvailable and emptied by ShowAd, keyed by the zoneKey form of the zone.
	 */
	private Map<String, k> cachedAds = new HashMap<String, k>();
	/**
	 * Display rotation recorded by saveCurrentOrientation
	 */
	protected int previousOrientation;

	public void OnCreate(HorqueActivity activity, Bundle savedInstance){
		this.activity = activity;
		this.activity.RegisterForMRBMessages(this);
	}
	
	
	public void OnDestroy(){
		this.activity.UnregisterForMRBMessages(this);

		if(this.initialized){
			an.c(this.activity);
			// Reset so that InitSDK will set up again after a later OnCreate.
			this.initialized = false;
		}
	}

	public void OnLowMemory(){
		if(this.initialized){
			an.c();
		}
	}
	
	public void OnPause(){
		if(this.initialized){
			an.b();
		}
	}
	
	public void OnResume(){
		if(this.initialized){
			an.b(this.activity);
		}
	}
	
	public void OnNewIntent(Intent intent){
		if(this.initialized){
			AndroidSwrveGcmIntentService.StaticProcessIntent(intent);
		}
	}
	
	
	public void InitSDK(String userId) {

		a_2 config = new a_2();
		if (!this.initialized) {
			config.a(Long.MAX_VALUE);
			config.a(true);

			// oreo
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(
						"<notification-channel-id>",
						"<Notification-channel-description>",
						NotificationManager.IMPORTANCE_DEFAULT);
				config.a(channel);
			}

			// Must run before OnSwrveInit below, which reads the config stored by this call.
			AndroidSwrveGcmIntentService.StaticSetupGCM(config);

			String appId = "";
			String apiKey = "";
			if (NativeBindings.IsDevServer()) {
				appId = HorqueSwitches.HORQUE_SWRVE_APPID_SANDBOX;
				apiKey = HorqueSwitches.HORQUE_SWRVE_API_KEY_SANDBOX;
			} else {
				appId = HorqueSwitches.HORQUE_SWRVE_APPID_PROD;
				apiKey = HorqueSwitches.HORQUE_SWRVE_API_KEY_PROD;
			}

			// Initialize SDK
			int swrveAppId = Integer.parseInt(appId);
			config.b(userId);

			if (NativeBindings.IsDevServer()) {
				af.a(Log.VERBOSE);
			}

			try {
				an.a(this.activity, swrveAppId, apiKey, config);
			} catch (IllegalArgumentException exp) {
				Log.e(">>>SWRVE INIT", "Could not initialize the Swrve SDK!",
						exp);
			}

			an.a(this.activity);


			an.a(new com.swrve.sdk.messaging.a_2() {		

	            @Override
	            public void a(String action) {
	               Log.d("Horque", "<<< SWRVE >>> onAction ");

				   // Each action sends two messages in this order: a dismissal, then the action
				   // string.
				   NativeBindings.SendNativeMessage("SWRVE_AD_DISMISSED");
	            	
	               Log.d("Horque", "<<< SWRVE >>> AndroidSwrve.CustomAction " + action);

				   NativeBindings.SendNativeMessage("SWRVE_CUSTOM_ACTION", action);
	            }
	            
	        });
			
			
			// Check if an immediate deep-link exists and process it
			AndroidSwrveGcmIntentService.OnSwrveInit(this.activity);
			
			this.initialized = true;
		}

	}
	
	
	public void ShowAd (String zone){

		String zoneKey = zoneKey(zone);
		// Removing the entry means each cached message serves one show only; a second show needs a
		// new IsAdAvailable.
		k message = this.cachedAds.remove(zoneKey);
		if(message != null){
			an.a(zoneKey, null);
			an.a();
		} else {
			NativeBindings.SendNativeMessage("SWRVE_AD_FAIL");
		}
	}
	
	protected void saveCurrentOrientation(Context context) {
        if (context != null) {
            try {
                WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display currentDisplay = wManager.getDefaultDisplay();
                previousOrientation = currentDisplay.getRotation();
            } catch (Exception exp) {
                // Any failure is logged and previousOrientation keeps its old value.
                Log.e("Horque", "Could not obtain device orientation", exp);
            }
        }
    }
	
	public boolean IsAdAvailable (String zone){
		// Returns true at once for a zone already cached, without calling an.a again.
		boolean retVal = true;
		String zoneKey = zoneKey(zone);
		if(!this.cachedAds.containsKey(zoneKey)){
			k message = an.a(zoneKey);
			retVal = (message != null);
			if(retVal){
				this.cachedAds.put(zoneKey, message);
			}
			else{
				an.a(zoneKey, null);
				an.a();
			}
		}
		return retVal;
	}

	private String zoneKey(String zone){
		// Example: "Shop" and "shop" both map to "client.adzone.shop". A null zone becomes
		// "client.adzone.null".
		return ("Client.AdZone." + zone).toLowerCase();
	}

	@Override
	public boolean RespondToMessage(Bundle message){
		boolean retVal = false;
		String what = message.getString("what");
		if (what != null){			
			retVal = true;
			switch (what){
				case "INIT_SWRVE_SDK":
					// arg0 may be null; it is passed through unchanged to config.b.
					String userId = message.getString("arg0");
					this.InitSDK(userId);
					break;
				case "IS_SWRVE_AD_AVAILABLE": 
					String zone = message.getString("arg0");
					boolean isAdAvailable = this.IsAdAvailable(zone);
					NativeBindings.PostNativeResult(isAdAvailable);
					break;
				case "SHOW_SWRVE_AD":
					//arg0 is the ad zone
					String swrveZone = message.getString("arg0");
					this.ShowAd(swrveZone);
					break;
				default:
					retVal = false;
			}
		}
		return retVal;
	}
}
