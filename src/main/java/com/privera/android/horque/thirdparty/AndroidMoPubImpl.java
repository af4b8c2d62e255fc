/*
 * Connects MoPub interstitial ads to the native side. OnCreate starts the SDK once and builds one
 * interstitial, using a tablet or phone id chosen by whether the screen diagonal is over six
 * inches. Native code sends "what" commands to RespondToMessage to check, load or show an ad, or
 * to grant consent. Load results, failures, clicks and dismissals go back through
 * NativeBindings.SendNativeMessage. The SDK callback sets the flag that loading waits for, and
 * OnDestroy must come after OnCreate.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class AndroidMoPubImpl implements MRBInterface, MoPubInterstitial.InterstitialAdListener  {
	

	
	private HorqueActivity activity = null;
	/**
	 * Null before the first OnCreate and after each OnDestroy; OnCreate uses this to tell whether
	 * to set everything up.
	 */
	private MoPubInterstitial interstitial = null;
	private String appId = "";
	/**
	 * Set only by the SDK initialization callback and never cleared here, so it stays true after
	 * OnDestroy.
	 */
	private boolean initialized = false;
	
	
	public void OnCreate(HorqueActivity activity, Bundle savedInstance){
		this.activity = activity;

		

		// Only the first OnCreate after construction or OnDestroy initializes the SDK and builds
		// the interstitial. Later calls only register for messages again.
		if (interstitial == null) {
			// Example: 720 by 1280 pixels at 320 dpi gives sqrt(2.25² + 4²) ≈ 4.59 inches, so this
			// is a phone; only diagonals strictly over 6 count as tablets.
			boolean isTablet = GetDeviceSizeInInch() > 6 ? true: false; 
			
			Log.w("MoPub", "******** IsTablet: " + isTablet);
			// The server check has no effect; production ad keys are always used
			NativeBindings.IsDevServer();
			NativeBindings.UseProdAdKeys();
			
			if (isTablet)
				appId  = HorqueSwitches.HORQUE_MOPUB_APP_ID_TABLET_PROD;
			else 
				appId  = HorqueSwitches.HORQUE_MOPUB_APP_ID_PROD;
			
			Log.w("MoPub", "******** id: " + appId);
			SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(appId).build();
			// The interstitial is built right away without waiting for the SDK. CACHE_MOPUB_AD
			// checks the initialized flag before it loads.
			MoPub.initializeSdk(this.activity, sdkConfiguration, createInitListener());
			interstitial = new MoPubInterstitial(activity, appId);
			interstitial.setInterstitialAdListener(this);
		}
		// Registration comes after the interstitial exists, so message handlers can use it.
		this.activity.RegisterForMRBMessages(this);
	}

	
	
	private SdkInitializationListener createInitListener() {
		return new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				initialized = true;
				
				Log.w("MoPub", "onInitializationFinished");
				
			}
		};
	}
	
	public double GetDeviceSizeInInch(){
		DisplayMetrics dm = new DisplayMetrics();
		// Needs the activity field, which OnCreate sets before calling this.
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// An int divided by a float gives a float, so this is the width in inches, squared.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);

		return Math.sqrt(x+y); 
	}
	
	/**
	 * Lifecycle hooks with no ad work to do.
	 */
	public void OnStart(){

	}
	
	public void OnResume(){

	}

	public void OnPause(){

	}

	public void OnStop(){

	}

	public void OnDestroy(){
		activity.UnregisterForMRBMessages(this);
		// OnCreate must have run first, or interstitial is still null here. Clearing it lets a
		// later OnCreate build a new one.
		interstitial.destroy();
		interstitial = null;
	}
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		Log.w("MoPub","Ad loaded.");
		NativeBindings.SendNativeMessage("MOPUB_AD_CACHED");
	}
	

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		Log.w("MoPub","Ad Faild to load. errorCode : " + errorCode);
		NativeBindings.SendNativeMessage("MOPUB_AD_FAILED", errorCode.toString());
	}
	

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		// Only the shown event is not forwarded to native code; it is just logged.
		Log.w("MoPub","Ad showed.");
	}
	
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		Log.w("MoPub","Ad clicked");
		NativeBindings.SendNativeMessage("MOPUB_AD_CLICKED");
	}
	

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		Log.w("MoPub","Ad dismissed");
		NativeBindings.SendNativeMessage("MOPUB_AD_DISMISSED");
	}
	
	@Override
	public boolean RespondToMessage(Bundle message){
		// Returns true for any known command, and false when "what" is missing or unknown.
		boolean retVal = false;

		String what = message.getString("what");
		if (what != null){			
			retVal = true;
			switch (what){
				case "IS_MOPUB_AD_AVAILABLE":
					// The answer goes back as a direct result through PostNativeResult, not as a
					// message.
					boolean isReady = interstitial.isReady();
					NativeBindings.PostNativeResult(isReady);
					Log.w("MoPub","Ad is available: " + isReady);
					break;
				case "SHOW_MOPUB_AD":
					// If no ad is ready, nothing is shown and native code gets no reply.
					if (interstitial.isReady()){
						Log.w("MoPub","show ad");
						interstitial.show();
					}
					Log.w("MoPub","SHOW_MOPUB_AD");
					break;
				case "CACHE_MOPUB_AD": {
					if (initialized) {
						Log.w("MoPub", "load ad");
						interstitial.load();
					} else {
						Log.w("MoPub", "Ad Faild to cache. mInitialized is false ");
						NativeBindings.SendNativeMessage("MOPUB_AD_FAILED", "mInitialized is false");
					}
					break;
				}
				case "MOPUB_GDPR_CONSENT": {
					MoPub.getPersonalInformationManager().grantConsent();
					break;
				}
				default:{
					retVal = false;
				}
			}
		}
		return retVal;
	}
}
