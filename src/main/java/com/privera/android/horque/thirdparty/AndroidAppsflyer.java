package com.privera.android.horque.thirdparty;

/**
 * Class used as an interface to the actual AppsFlyer implementation.
 */
public class AndroidAppsflyer extends AndroidAppsflyerImpl
{
}
