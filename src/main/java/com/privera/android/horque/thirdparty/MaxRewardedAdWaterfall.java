/*
 * Supplies the rewarded ads for the waterfall, obtained through MaxRewardedAd.getInstance rather
 * than a constructor, with the ad's own unit id and isReady used for lookup and readiness.
 */
package com.privera.android.horque.thirdparty;

import androidx.annotation.NonNull;

import com.applovin.mediation.ads.MaxRewardedAd;

//----------------------------------------------------------------------------
//----------------------------------------------------------------------------
public class MaxRewardedAdWaterfall extends MaxFullscreenAdWaterfall< MaxRewardedAd >
{

	//----------------------------------------------------------------------------
	@Override
	protected MaxRewardedAd createAd( final @NonNull String ad_unit_id )
	{
		return MaxRewardedAd.getInstance( ad_unit_id );
	}

	//----------------------------------------------------------------------------
	@Override
	protected @NonNull String getAdUnitId( final @NonNull MaxRewardedAd ad )
	{
		return ad.getAdUnitId();
	}

	//----------------------------------------------------------------------------
	@Override
	protected boolean isReady( final MaxRewardedAd ad )
	{
		return ad.isReady();
	}
}
