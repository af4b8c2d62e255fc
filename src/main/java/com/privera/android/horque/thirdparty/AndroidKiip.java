package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

/**
 * <p>
 *     Goal : Project defined interface to Kiip registration.
 * </p>
 */
public class AndroidKiip extends AndroidKiipImpl
{
    /*************************************************
     * Methods
     *************************************************/

    /**
     * Setup Kiip with the given activity
     * @param   pActivity
     * @param   pSavedInstanceState
     */

    public void OnCreate(HorqueActivity pActivity, Bundle pSavedInstanceState)
    {
        // Base setup runs first, so the fragment and message registration exist before project
        // code.
        super.OnCreate(pActivity, pSavedInstanceState);

        // .. Add project defined code here ..

    }//end OnCreate

}
