package com.privera.android.horque;

/**
 * Feature switches and keys kept as public static fields. Int switches are tested against 1 (as
 * ImageDownloader.downloadBitmap does), so 1 means on and 0 means off.
 */
public class HorqueSwitches
{
	/*
	Default recommended settings for Horque Java Switches are set below.
	If any issues arise, please notify the Horque Team.
	*/

	public static int HORQUE_TAPJOY_ACTION = 0;
	public static String[] HORQUE_TAPJOY_VIDEO_TYPES = {"Video","VideoPVP","VideoBounty","VideoGlobalOp","VideoSiege"};
	public static String HORQUE_SPONSORPAY_APPID_DEV = "";
	public static String HORQUE_SPONSORPAY_APPID_PROD = "";
	public static String HORQUE_SPONSORPAY_SECURITY_TOKEN_PROD = "";
	public static String HORQUE_SPONSORPAY_SECURITY_TOKEN_DEV = "";
	public static String HORQUE_APP_PACKAGE_NAME = "ks2";
	public static String HORQUE_APP_GAME_NAME = "Kill Shot Bravo";
	public static int HORQUE_GCM = (0);
	public static int HORQUE_KAMCORD = (0);
	public static int HORQUE_EXTERNAL_FILESYSTEM = (0);
	public static String HORQUE_GCM_ID = "";
	public static String HORQUE_KAMCORD_KEY_DEV = "";
	public static String HORQUE_KAMCORD_SECRET_DEV = "";
	public static String HORQUE_KAMCORD_NAME_DEV = "";
	public static String HORQUE_KAMCORD_KEY_PROD = "";
	public static String HORQUE_KAMCORD_SECRET_PROD = "";
	public static String HORQUE_KAMCORD_NAME_PROD = "";
	public static int HORQUE_KONTAGENT = (0);
	public static int HORQUE_KONTAGENT_USE_PROD_SERVER = (0);
	public static int HORQUE_APPSFLYER = (0);
	public static String HORQUE_APPSFLYER_APPKEY_DEV = "";
	public static int HORQUE_UNITY_ADS = (0);
	public static int HORQUE_ADCOLONY = (0);
	public static int HORQUE_TAPJOY = (0);		
	public static int HORQUE_GOOGLE_BILLING = (0);
	public static int HORQUE_AMAZON_BILLING = (0);
	public static int HORQUE_FACEBOOK = (0);
	public static String HORQUE_FACEBOOK_APP_ID = "";
	public static int HORQUE_GOOGLE_GAME_SERVICES = (0);
	public static String HORQUE_GOOGLE_GAME_SERVICES_CLIENT_ID_SKY = "";
	public static String HORQUE_FAIRBID_APPID_PROD = "";
	public static String HORQUE_TAPJOY_SDK_KEY_DEV = "";
	public static String HORQUE_TAPJOY_SDK_KEY_PROD = "";
	public static int HORQUE_SPONSORPAY = (0);
	public static int HORQUE_SPONSORPAY_UNITYADS = (0);
	public static int HORQUE_SPONSORPAY_ADCOLONY = (0);
	public static int HORQUE_ZENDESK = (0);
	public static String HORQUE_ZENDESK_CLIENT_ID = "";
	public static String HORQUE_ZENDESK_APPLICATION_ID = "";
	public static String HORQUE_ZENDESK_URL = "";
	public static int HORQUE_APPLOVIN = (0);
	public static int HORQUE_SPONSORPAY_APPLOVIN = (0);
	public static String HORQUE_HELPSHIFT_API_KEY = "";
	public static String HORQUE_HELPSHIFT_DOMAIN = "";
	public static String HORQUE_HELPSHIFT_APP_ID = "";
	public static String HORQUE_KIIP_KEY = "";
	public static String HORQUE_KIIP_SECRET = "";
	public static String HORQUE_KOCHAVA_APP_ID = "";
	public static String HORQUE_MOPUB_APP_ID_PROD = "";
	public static String HORQUE_MOPUB_APP_ID_TABLET_PROD = "";
	public static int HORQUE_SINGULAR = (0);
	public static String HORQUE_SINGULAR_SDK_KEY = "";
	public static String HORQUE_SINGULAR_SDK_SECRET = "";
	public static int HORQUE_SWRVE = (0);
	public static String HORQUE_SWRVE_APPID_SANDBOX = "0";
	public static String HORQUE_SWRVE_API_KEY_SANDBOX = "";
	public static String HORQUE_SWRVE_APPID_PROD = "0";
	public static String HORQUE_SWRVE_API_KEY_PROD = "";

	/*
	Default recommended settings for Horque Java Switches. If any issues arise, please see Horque Team.
	*/

	/*
	If on, hooks Crashlytics.
	*/
	public static int HORQUE_CRASHLYTICS_HOOKS = (1);
	public static String HORQUE_CRASHLYTICS_KEY = "YOUR_CRASHLYTICS_KEY";

	/*
	Turn on for all builds.
	If off some callbacks for Android API changes in API 23 won't be called.
	*/
	public static int HORQUE_API_LEVEL_23 = (1);

	/*
	Downloads images from a java rendered UIWebView into the Downloads folder
	*/
	public static int HORQUE_DOWNLOAD_WALLPAPER = (0);

	/*
	Hooks Embrace crash logging.
	*/
	public static int HORQUE_EMBRACE = (0);
	public static String HORQUE_EMBRACE_API_TOKEN = "";
	public static String HORQUE_EMBRACE_APP_ID = "";

	/*
	Display SKU string in non-release builds
	*/
	public static String HORQUE_SKU = "unknown";

	/*
	Hook HyperMX SDK
	*/
	public static int HORQUE_HYPERMX = (0);

	/*
	Hook HyperMX SDK
	*/
	public static int HORQUE_SPONSORPAY_HYPERMX = (0);
}
