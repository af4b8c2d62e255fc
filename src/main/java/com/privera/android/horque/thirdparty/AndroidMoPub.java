package com.privera.android.horque.thirdparty;

/**
 * Adds nothing; all behaviour is inherited from AndroidMoPubImpl.
 */
public class AndroidMoPub extends AndroidMoPubImpl {
}
