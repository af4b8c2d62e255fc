package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueSDKStub;

/**
 * Vungle is not carried in this build: every hook does nothing and no message is consumed.
 */
public class AndroidVungle extends HorqueSDKStub {
}
