/*
 * Declares a subclass that adds no members, so all its behaviour comes from
 * AndroidFirebaseAnalyticsImpl.
 */
package com.privera.android.horque.thirdparty;

public class AndroidFirebaseAnalytics extends AndroidFirebaseAnalyticsImpl {
}
