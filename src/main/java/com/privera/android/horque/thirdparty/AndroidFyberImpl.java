/*
 * Bridges the Fyber rewarded-video SDK to native code through MRB messages: RespondToMessage turns
 * commands such as SET_SPONSORPAY_USERID or SPONSORPAY_CACHE_AD into Init, PerformRequest and
 * ShowAd calls. Two fields carry state between these calls and the SDK callbacks. cachingAd is
 * true from a request until onAdAvailable, onAdNotAvailable or onRequestError arrives.
 * cachedAdIntent holds the offer intent from onAdAvailable until the played video returns through
 * OnActivityResult or a later request fails. OnCreate must run first, since it stores the activity
 * that requests, shows and consent calls use.
 */
package com.privera.android.horque.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;

public class AndroidFyberImpl implements RequestCallback, VirtualCurrencyCallback, MRBInterface
{
    /**
     * Request codes for started activities; OnActivityResult acts only on
     * REWARDED_VIDEO_REQUEST_CODE, the code ShowAd launches the ad with.
     */
    protected final static int INTERSTITIAL_REQUEST_CODE = 8792;
    protected final static int OFFERWALL_REQUEST_CODE = 8795;
    protected final static int REWARDED_VIDEO_REQUEST_CODE = 8796;

    private HorqueActivity activity = null;

    /**
     * Dev and prod credentials come in pairs; Init picks one whole pair, so an id from one is
     * never sent with the token from the other.
     */
    private String devAppId = HorqueSwitches.HORQUE_SPONSORPAY_APPID_DEV;
    private String devSecurityToken = HorqueSwitches.HORQUE_SPONSORPAY_SECURITY_TOKEN_DEV;

    private String prodAppId = HorqueSwitches.HORQUE_SPONSORPAY_APPID_PROD;
    private String prodSecurityToken = HorqueSwitches.HORQUE_SPONSORPAY_SECURITY_TOKEN_PROD;

    /**
     * Id last passed to Init; repeated Init calls with this same id do not start the SDK again.
     */
    private String userId = "";

    /**
     * Non-null means an ad is ready to show; SPONSORPAY_IS_AD_AVAILABLE reports exactly this test.
     */
    private Intent cachedAdIntent = null;
    private boolean cachingAd = false;

    /**
     * Registers for MRB messages and turns on Fyber logging only on a dev server; the SDK itself
     * is started later in Init, once a user id arrives.
     */
    public void OnCreate(HorqueActivity horqueActivity, Bundle savedInstanceState)
    {
        activity = horqueActivity;
        activity.RegisterForMRBMessages(this);

        if (NativeBindings.IsDevServer())
        {
            FyberLogger.enableLogging(true);
        }
    }

    public void OnResume()
    {
        // only initialize once a user id has been set
        if (!userId.equals(""))
        {
            Init( userId );
        }
    }

    public void OnPause() { }

    public void OnDestroy()
    {
        activity.UnregisterForMRBMessages(this);
        activity = null;
    }


    /**
     * Starts the SDK only when the id differs from the stored one, so Init("abc") called twice
     * starts Fyber once. Dev servers use the dev pair unless UseProdAdKeys() is true; all other
     * builds use the prod pair.
     */
    public void Init(String userId)
    {
        if (this.userId.equals( userId ) == false)
        {
            this.userId = userId;

            String appId = prodAppId;
            String securityToken = prodSecurityToken;

            if (NativeBindings.IsDevServer())
            {
                if ( NativeBindings.UseProdAdKeys() == false )
                {
                    appId = devAppId;
                    securityToken = devSecurityToken;
                    Log.w("Fyber", "******** dev id: " + appId );
                }
            }

            {
                Log.w("Fyber", "******** id: " + appId );
            }

            // An IllegalArgumentException thrown while starting is only logged, not rethrown.
            try
            {
                Fyber.with( appId, activity )
                        .withUserId(userId)
                        .withSecurityToken(securityToken)
                        .start();
            }
            catch (IllegalArgumentException e)
            {
                Log.d("Horque", "<<< FYBER >>> " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Dispatches on the "what" string, taking arguments from "arg0"; returns true only for the
     * seven recognized commands and false for any other or a missing "what".
     */
    @Override
    public boolean RespondToMessage(Bundle extras)
    {

        boolean handled = false;
        String what = extras.getString("what");
        if (what != null)
        {
            switch (what)
            {
                case "SET_SPONSORPAY_USERID":
                    handled = true;
                    Init(extras.getString("arg0"));
                    break;

                case "SPONSORPAY_CACHE_AD":
                    handled = true;
                    String videoType = extras.getString("arg0");
                    PerformRequest(AdFormat.REWARDED_VIDEO, videoType);
                    break;

                case "SPONSORPAY_IS_AD_AVAILABLE":
                    handled = true;
                    // Query commands answer at once through PostNativeResult, so the reply
                    // reflects the state at the moment of the call.
                    NativeBindings.PostNativeResult(cachedAdIntent != null);
                    break;

                case "SPONSORPAY_IS_CACHING_AD":
                    handled = true;
                    NativeBindings.PostNativeResult(cachingAd);
                    break;

                case "SPONSORPAY_SHOW_AD":
                    handled = true;
                    ShowAd(AdFormat.REWARDED_VIDEO);
                    break;

                case "SPONSORPAY_SHOW_TEST_SUITE":
                    handled = true;
                    IntegrationAnalyzer.showTestSuite ( activity );
                    break;

                case "SPONSORPAY_GDPR_CONSENT":
                    handled = true;
                    // Consent is only ever granted here; no command withdraws it.
                    User.setGdprConsent(true, activity.getApplicationContext());
                    break;
            }
        }

        return handled;
    }

    /**
     * Handles only successful results for the rewarded-video request code. The ENGAGEMENT_STATUS
     * extra is first mapped to a local code, then to a native message: "CLOSE_ABORTED" maps to 1,
     * which sends SPONSORPAY_ABORTED and clears cachedAdIntent, so ShowAd will not replay that ad.
     */
    public void OnActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REWARDED_VIDEO_REQUEST_CODE)
            {
                String status = intent.getStringExtra("ENGAGEMENT_STATUS");
                final int FINISHED = 0;
                final int ABORTED = 1;
                final int ERROR_RESULTCODE = 2;

                // -1 matches no case below, so an unrecognized status sends nothing and keeps the
                // cached intent.
                int videoStatus = -1;

                switch (status)
                {
                    case "CLOSE_FINISHED":
                        videoStatus = FINISHED;
                        break;
                    case "CLOSE_ABORTED":
                        videoStatus = ABORTED;
                        break;
                    case "ERROR":
                        videoStatus = ERROR_RESULTCODE;
                        break;
                }

                switch (videoStatus)
                {
                    case FINISHED:
                        NativeBindings.SendNativeMessage("SPONSORPAY_FINISHED");
                        cachedAdIntent = null;
                        break;

                    case ABORTED:
                        NativeBindings.SendNativeMessage("SPONSORPAY_ABORTED");
                        cachedAdIntent = null;
                        break;

                    case ERROR_RESULTCODE:
                        NativeBindings.SendNativeMessage("SPONSORPAY_ERROR",  Integer.toString(resultCode));
                        cachedAdIntent = null;
                        break;
                }
            }
        }
    }

    /**
     * A request is dropped while another is outstanding; only the three ad callbacks reset
     * cachingAd.
     */
    protected void PerformRequest(final AdFormat adFormat, String videoType)
    {
        // do not allow another request if one is already in progress
        if ( cachingAd == true ) return;

        switch (adFormat)
        {
            case REWARDED_VIDEO:
                Log.w("Fyber", "*** videoType is " + videoType );

                {
                    // A non-empty videoType is sent as the pub0 request parameter; a null or empty
                    // one gives a request without it.
                    if (videoType != null && !videoType.isEmpty())
                    {
                        RewardedVideoRequester.create(this).addParameter("pub0", videoType).request(activity);
                        Log.w("Fyber", "*** request ad for video type " + videoType );
                    } else {
                        RewardedVideoRequester.create(this).request(activity);
                        Log.w("Fyber", "*** request ad for video type is empty.");
                    }

                    // Set only for REWARDED_VIDEO; any other format skips the switch and leaves
                    // cachingAd false.
                    cachingAd = true;
                }
                break;
        }

        return;
    }
    
    /**
     * Launches the cached intent only if one exists and its format equals the requested one;
     * otherwise does nothing and sends no reply.
     */
    protected void ShowAd(final AdFormat adFormat)
    {
        if (cachedAdIntent != null && AdFormat.fromIntent(cachedAdIntent) == adFormat)
        {
            switch (adFormat)
            {
                case REWARDED_VIDEO:
                    activity.startActivityForResult(cachedAdIntent, REWARDED_VIDEO_REQUEST_CODE );
                    Log.w("Fyber", "Show Rewarded Video");
                    break;
            }
        }
    }

    // FYBER
    @Override
    public void onSuccess(VirtualCurrencyResponse response)
    {
        // success in request
        Log.w("Fyber", "*** request ad for video type successful");
    }

    @Override
    public void onError(VirtualCurrencyErrorResponse response)
    {
        // error in request
        Log.w("Fyber", "*** request ad for video type error");
        // Forwards both the error code and the error message to native code as SPONSORPAY_ERROR.
        NativeBindings.SendNativeMessage("SPONSORPAY_ERROR", response.getErrorCode(), response.getErrorMessage());
    }

    /**
     * Stores the intent whatever its format and clears cachingAd, which lets the next
     * PerformRequest through; only rewarded videos send SPONSORPAY_CACHED.
     */
    @Override
    public void onAdAvailable(Intent intent)
    {
        Log.w("Fyber", "Ad not cached.");
        final AdFormat format = AdFormat.fromIntent(intent);
        switch (format)
        {
            case REWARDED_VIDEO:
                NativeBindings.SendNativeMessage("SPONSORPAY_CACHED");
                Log.w("Fyber", "Rewarded Video cached");
                break;
        }
        
        cachingAd = false;
        this.cachedAdIntent = intent;
    }

    @Override
    public void onAdNotAvailable(AdFormat format)
    {
        Log.w("Fyber", "Ad not cached.");
        switch (format)
        {
            case REWARDED_VIDEO:
                NativeBindings.SendNativeMessage("SPONSORPAY_FAILED_TO_CACHE");
                Log.w("Fyber", "Rewarded Video not cached");
                break;
        }
        
        // Clearing both fields also discards any ad cached earlier, so SPONSORPAY_IS_AD_AVAILABLE
        // answers false afterwards.
        cachingAd = false;
        cachedAdIntent = null;
    }

    @Override
    public void onRequestError(RequestError requestError)
    {
        NativeBindings.SendNativeMessage("SPONSORPAY_ERROR", requestError.getDescription());
        Log.w("Fyber", "Request Error");
        
        // Same reset as onAdNotAvailable, done after the error description is forwarded.
        cachingAd = false;
        cachedAdIntent = null;
    }
}
