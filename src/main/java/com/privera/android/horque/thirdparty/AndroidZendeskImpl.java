/*
 * Drives the Zendesk support SDK from message-bus commands. RespondToMessage dispatches on "what"
 * to set up the SDK with an identity, collect ticket tags and custom fields, build a request
 * configuration, and open the help center, a single help-center section or the request list.
 * Ticket data is built up in steps the caller orders: ZENDESK_INIT_CUSTOM_FIELDS resets fields and
 * tags to the base tags, field, tag and platform messages add to them, and
 * ZENDESK_BUILD_CUSTOM_CONFIG passes them into requestConfig, which every screen receives. The
 * show methods do nothing until initZendesk has run.
 */
package com.privera.android.horque.thirdparty;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.JwtIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

//----------------------------------------------------------------------------
public class AndroidZendeskImpl implements MRBInterface
{
	/**
	 * Set in OnCreate; the battery, network, telephony and screen calls all go through it.
	 */
	private HorqueActivity activity = null;

	/**
	 * Fallback identity when neither the message nor a stored user id supplies one.
	 */
	private final String teamId = "Unknown_TeamID";
	private final String requestSubject = "Kill Shot Bravo Android Ticket";
	/**
	 * Copied into tagList by resetCustomFields; until that runs tagList starts empty.
	 */
	private final List baseTags = Arrays.asList("killshotbravo", "android", "mobile");
	private final String brandName = "KSB_ZENDESK";

	/**
	 * The section whose articles showWhatsNew lists.
	 */
	private final long helpCenterSectionId = 5749641027869L;
	/**
	 * Null until ZENDESK_BUILD_CUSTOM_CONFIG runs; the show methods pass whatever value it holds.
	 */
	private Configuration requestConfig;

	private final List customFields = new ArrayList();
	private final List tagList = new ArrayList();

	/**
	 * Holds the latest id from SET_ZENDESK_USERID or ZENDESK_INITIALIZE_FROM_JAVA; initZendesk
	 * uses it when called without an id.
	 */
	private String userId = "Unknown_TeamID";
	private boolean initialized = false;

	private void trackEvent( String eventName )
	{
	}

	private void addTag( String tagText )
	{
		tagList.add( tagText );
	}

	/**
	 * Combines the subject with the custom fields and tags gathered so far into the configuration
	 * handed to each screen.
	 */
	private void buildRequestConfig()
	{
		requestConfig = RequestActivity.builder()
				.withRequestSubject(requestSubject)
				.withCustomFields(customFields)
				.withTags( tagList )
				.config();
	}

	private String getBatteryLevel()
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		// Registering a null receiver returns the current sticky battery broadcast without
		// registering anything.
		Intent batteryStatus = activity.registerReceiver(null, ifilter );

		int level = batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
		int scale = batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );

		// Percentage by integer division, e.g. level 45 of scale 100 gives "45%", and level 7 of 8
		// gives "87%".
		int batteryPct = level * 100 / scale;

		return batteryPct + "%";
	}

	private String getChargingStatus()
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = activity.registerReceiver(null, ifilter );

		// Each known status maps to a label; any other value, including the -1 default, gives
		// "Unknown".
		int status = batteryStatus.getIntExtra( BatteryManager.EXTRA_STATUS, -1 );

		String chargeTypeStr;

		switch( status ){
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				chargeTypeStr = "Discharging";
				break;
			case BatteryManager.BATTERY_STATUS_CHARGING:
				chargeTypeStr = "Charging";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				chargeTypeStr = "Full";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				chargeTypeStr = "Not Charging";
				break;
			default:
				chargeTypeStr = "Unknown";
				break;
		}

		return chargeTypeStr;
	}

	private String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// Avoids repeating the maker, e.g. maker "Acme" with model "acme X1" gives "acme X1",
		// while model "X1" gives "Acme X1".
		if( model.toLowerCase().startsWith( manufacturer.toLowerCase())){
			return model;
		}
		else{
			return manufacturer + " " + model;
		}
	}

	private String getNetworkType()
	{
		ConnectivityManager connMgr = ( ConnectivityManager )activity.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );

		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

		// Only Wi-Fi and mobile links are named; any other connected type also falls through to
		// "Not connected.".
		if( activeInfo != null && activeInfo.isConnected()) {
			if( activeInfo.getType() == ConnectivityManager.TYPE_WIFI ){
				return "WiFi";
			}
			else if( activeInfo.getType() == ConnectivityManager.TYPE_MOBILE ){
				return "Mobile Data";
			}
		}

		return "Not connected.";
	}

	private long toMegabytes(long blockSize, long blockCount){
		// E.g. 4096-byte blocks times 262144 blocks is 1 GiB, giving 1024; integer division drops
		// any remainder.
		return blockSize * blockCount / ( 1024 * 1024 );
	}

	private StorageInfo getStorageInfo()
	{
		StorageInfo result = new StorageInfo();
		// Internal storage is always reported; external figures are appended only when that
		// storage is removable and mounted, read-write or read-only.
		StatFs stat = new StatFs( Environment.getDataDirectory().getPath());

		long totalInternalStorage = toMegabytes( stat.getBlockSizeLong(), stat.getBlockCountLong() );
		long availableInternalStorage = toMegabytes( stat.getBlockSizeLong(), stat.getAvailableBlocksLong());

		result.totalStorage = "Internal: " + totalInternalStorage + " MB";
		result.availableStorage = "Internal: " + availableInternalStorage + " MB";

		String state = Environment.getExternalStorageState();
		if( Environment.isExternalStorageRemovable() ){
			if( state.equals( Environment.MEDIA_MOUNTED ) || state.equals( Environment.MEDIA_MOUNTED_READ_ONLY )){
				stat = new StatFs( Environment.getExternalStorageDirectory().getPath());
				long totalExternalStorage = toMegabytes( stat.getBlockSizeLong(), stat.getBlockCountLong() );
				long availableExternalStorage = toMegabytes( stat.getBlockSizeLong(), stat.getAvailableBlocksLong());

				result.totalStorage += ", External: " + totalExternalStorage + " MB";
				result.availableStorage += ", External: " + availableExternalStorage + " MB";
			}
		}


		return result;
	}

	private void addCustomField( long fieldId, String data )
	{
		// Each call appends, so the same field id added twice appears twice.
		customFields.add(new CustomField( fieldId, data));
	}

	private void resetCustomFields()
	{
		// Fields and tags are emptied, then the base tags are restored as the starting tag set.
		customFields.clear();
		tagList.clear();
		tagList.addAll( baseTags );
	}

	/**
	 * True for a "Team_" or "I_" prefix, or for three dot-separated parts where the first, second
	 * and last are non-empty: "a.b.c" passes, while ".b.c", "a..c", "a.b." and "abc" fail.
	 */
	private boolean isJwtIdentity( final String identity ){
		if( identity == null ) return false;
		if( identity.startsWith( "Team_" )) return true;
		if( identity.startsWith( "I_" )) return true;

		final int first = identity.indexOf( '.' );
		if( first <= 0 ) return false;
		final int second = identity.indexOf( '.', first + 1 );
		if( second <= ( first + 1 )) return false;
		if( second >= ( identity.length() - 1 ) ) return false;

		return true;
	}

	private void setPlatformFields()
	{
		// Each platform value is appended under its own fixed field id, so sending this command
		// twice without a reset duplicates every field.
		addCustomField( 5066078668189L, getBatteryLevel());
		addCustomField( 5066054379421L, getChargingStatus());
		addCustomField( 33852361182355L, getDeviceName() );
		addCustomField( 33852470599315L, getNetworkType() );

		StorageInfo storageData = getStorageInfo();
		addCustomField( 33852512657683L, storageData.totalStorage );
		addCustomField( 33852550574227L, storageData.availableStorage );

		String carrier = ( (TelephonyManager)activity.getSystemService( Context.TELEPHONY_SERVICE ) ).getNetworkOperatorName();
		addCustomField( 5066046930461L, carrier );

		addCustomField( 33852450929171L, Build.VERSION.RELEASE );
	}

	private void showRequests()
	{
		// The show methods silently return until ZENDESK_INITIALIZE has run initZendesk.
		if(!initialized) return;

		trackEvent("ShowCreateTicket");

		RequestListActivity.builder()
				.show( activity, requestConfig );
	}

	private void showHelpCenter()
	{
		if(!initialized) return;

		HelpCenterActivity.builder().show( activity, requestConfig );

	}

	private void showWhatsNew()
	{
		if(!initialized) return;

		HelpCenterActivity.builder()
				.withArticlesForSectionIds( helpCenterSectionId)
				.show(activity, requestConfig);
	}


	private void initZendesk( String new_userId ){
		// Identity source in order: the given id, then the stored userId, then teamId.
		if( new_userId == null || new_userId.isEmpty()){
			if( userId != null && !userId.isEmpty()) new_userId = userId;
			else new_userId = teamId;
		}

		boolean jwtIdentity = isJwtIdentity( new_userId );

		// The SDK is initialised again on every ZENDESK_INITIALIZE, not only the first.
		Zendesk.INSTANCE.init( activity, HorqueSwitches.HORQUE_ZENDESK_URL, HorqueSwitches.HORQUE_ZENDESK_APPLICATION_ID, HorqueSwitches.HORQUE_ZENDESK_CLIENT_ID );

		Support.INSTANCE.init(Zendesk.INSTANCE );

		if( jwtIdentity ){
			// A JWT-shaped id is passed on unchanged and does not replace the stored userId; any
			// other id becomes an anonymous name identifier and is stored.
			Zendesk.INSTANCE.setIdentity( new JwtIdentity( new_userId ));
		}
		else{
			userId = new_userId;
			Zendesk.INSTANCE.setIdentity( new AnonymousIdentity.Builder()
				.withNameIdentifier( new_userId)
				.build());
		}

		initialized = true;
	}

	public void OnCreate( HorqueActivity anActivity, Bundle savedInstanceState )
	{
		this.activity = anActivity;
		this.activity.RegisterForMRBMessages( this );
	}

	public void OnDestroy()
	{
		this.activity.UnregisterForMRBMessages( this );
	}

	@Override
	public boolean RespondToMessage( Bundle message ){
		String msg = message.getString("what");
		if( msg == null ) return false;
		switch( msg ){
			case "ZENDESK_SET_CUSTOM_FIELD":
				// arg0 is parsed as a long field id; a non-numeric or missing value makes
				// Long.parseLong throw.
				addCustomField(Long.parseLong( message.getString("arg0")), message.getString("arg1"));
				return true;

			case "ZENDESK_INITIALIZE_FROM_JAVA":
				// Only stores the id; nothing reaches the SDK until ZENDESK_INITIALIZE.
				userId = message.getString("arg0");
				return true;

			case "ZENDESK_INITIALIZE":
				initZendesk( message.getString("arg0") );
				return true;

			case "SET_ZENDESK_USERID":
				userId = message.getString("arg0" );
				return true;

			case "ZENDESK_SHOW_HELPCENTER":
				showHelpCenter();
				return true;

			case "ZENDESK_CREATE_TICKET":
				showRequests();
				return true;

			case "ZENDESK_ADD_CUSTOM_TAG":
				addTag( message.getString( "arg0" ));
				return true;

			case "ZENDESK_SET_PLATFORM_FIELDS":
				setPlatformFields();
				return true;

			case "ZENDESK_INIT_CUSTOM_FIELDS":
				resetCustomFields();
				return true;

			case "ZENDESK_WHATS_NEW":
				showWhatsNew();
				return true;

			case "ZENDESK_BUILD_CUSTOM_CONFIG":
				buildRequestConfig();
				return true;
		}

		return false;
	}

	public static void InitializeFromJava( HorqueApplication a_Application ){
		// NOOP
	}

	/**
	 * Holds the two display strings built by getStorageInfo, one for total and one for available
	 * space.
	 */
	private static class StorageInfo
	{
		public String totalStorage;
		public String availableStorage;
	}

}
