package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

/**
 * <p>
 *     Goal : Project defined interface to Swrve registration.
 * </p>
 */
public class AndroidSwrve extends AndroidSwrveImpl
{
    /*************************************************
     * Methods
     *************************************************/

    /**
     * Setup swrve events with the activity
     * @param   pActivity
     * @param   pSavedInstanceState
     */

    public void OnCreate(HorqueActivity pActivity, Bundle pSavedInstanceState)
    {
        // Base setup runs first, so project code added here can rely on it.
        super.OnCreate(pActivity, pSavedInstanceState);

        // .. Add project defined code here ..

    }//end OnCreate

}
