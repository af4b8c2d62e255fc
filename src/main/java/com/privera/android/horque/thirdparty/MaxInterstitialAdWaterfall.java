/*
 * Supplies the interstitial ads for the waterfall: a new MaxInterstitialAd is created for each
 * unit id, and the ad's own unit id and isReady answer the lookups and readiness checks.
 */
package com.privera.android.horque.thirdparty;

import androidx.annotation.NonNull;

import com.applovin.mediation.ads.MaxInterstitialAd;

//----------------------------------------------------------------------------
//----------------------------------------------------------------------------
public class MaxInterstitialAdWaterfall extends MaxFullscreenAdWaterfall< MaxInterstitialAd >
{

	//----------------------------------------------------------------------------
	@Override
	protected MaxInterstitialAd createAd( final @NonNull String ad_unit_id )
	{
		return new MaxInterstitialAd( ad_unit_id );
	}

	//----------------------------------------------------------------------------
	@Override
	protected @NonNull String getAdUnitId( final @NonNull MaxInterstitialAd ad )
	{
		return ad.getAdUnitId();
	}

	//----------------------------------------------------------------------------
	@Override
	protected boolean isReady( final MaxInterstitialAd ad )
	{
		return ad.isReady();
	}
}
