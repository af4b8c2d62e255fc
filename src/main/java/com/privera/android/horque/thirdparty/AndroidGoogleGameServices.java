package com.privera.android.horque.thirdparty;

/**
 * Adds nothing; all behaviour is inherited from AndroidGoogleGameServicesImpl.
 */
public class AndroidGoogleGameServices extends AndroidGoogleGameServicesImpl {
}
