package com.privera.android.horque.thirdparty;

/**
 * Adds nothing; all behaviour is inherited from AndroidTapjoyImpl.
 */
public class AndroidTapjoy extends AndroidTapjoyImpl {
}
