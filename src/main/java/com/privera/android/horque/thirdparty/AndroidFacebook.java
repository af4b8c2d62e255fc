/*
 * Subclasses AndroidFacebookImpl with one override, which only passes the activity and saved state
 * to the superclass.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

/**
 * <p>Instance class to house facebook functionality.
 */
public class AndroidFacebook extends AndroidFacebookImpl {

	@Override
	public void OnCreate(HorqueActivity activity, Bundle savedInstanceState) {
		super.OnCreate(activity, savedInstanceState);
	}

}
