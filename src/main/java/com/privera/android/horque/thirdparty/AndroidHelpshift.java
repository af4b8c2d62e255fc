package com.privera.android.horque.thirdparty;

/**
 * Adds nothing; all behaviour is inherited from AndroidHelpshiftImpl.
 */
public class AndroidHelpshift extends AndroidHelpshiftImpl {
}
