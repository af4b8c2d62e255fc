package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueSDKStub;

/**
 * Chartboost is not carried in this build: every hook does nothing and no message is consumed.
 */
public class AndroidChartboost extends HorqueSDKStub {
}
