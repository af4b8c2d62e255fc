/*
 * Abstract type with no members; extending it adds nothing beyond Object.
 */
package com.privera.android.horque.thirdparty;

public abstract class ThirdPartyBase{
	
}
