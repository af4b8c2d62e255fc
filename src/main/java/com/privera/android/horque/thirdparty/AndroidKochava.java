package com.privera.android.horque.thirdparty;

/**
 * Adds nothing; all behaviour is inherited from AndroidKochavaImpl.
 */
public class AndroidKochava extends AndroidKochavaImpl {
}
