package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueSDKStub;

/**
 * Kamcord is not carried in this build: every hook does nothing and no message is consumed.
 */
public class AndroidKamcord extends HorqueSDKStub {
}
