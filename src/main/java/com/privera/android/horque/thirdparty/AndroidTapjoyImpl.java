/*
 * Connects the game's message bus to the Tapjoy SDK. RespondToMessage sets the user id, caches and
 * shows video, offerwall and named placements, and reports results back through NativeBindings.
 * Init connects the SDK once per instance, and the connecting and connected flags guard it. After
 * onConnectSuccess there is one placement per configured video type plus the offerwall placement,
 * and caching and showing find no placement before then. CacheVideoAd adds a type name to
 * pendingRequests, and the request success and failure callbacks remove it, which stops duplicate
 * requests. Completion reaches native code either as a "FINISHED" message reposted through
 * HorqueActivity and relayed here, or sent straight through NativeBindings.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueSwitches;
import com.privera.android.horque.MRBInterface;
import com.privera.android.horque.NativeBindings;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------------
public class AndroidTapjoyImpl implements MRBInterface,
										  TJConnectListener, 
										  TJPlacementListener,
										  TJVideoListener
{
	/**
	 * connecting is true from the start of a connect attempt in Init until a connect callback
	 * arrives or Tapjoy.connect returns false; connected is set only by onConnectSuccess.
	 */
	private boolean connected;
	private boolean connecting;
	private HorqueActivity activity = null;
	/**
	 * Set by OnDestroy; after that Init, OnStart and both connect callbacks return without acting.
	 */
	private boolean destroyed;
	/**
	 * Empty means no id has been set yet: CanCacheVideoAd refuses every type and ShowOfferWall
	 * does nothing while it stays empty.
	 */
	private String userId = "";
	
	//tapjoy SDK key
	private String sdkKey = "";
	
	/**
	 * Each name here becomes a key in placements on the first successful connect; a type not
	 * listed is handled as a named placement instead.
	 */
	private String[] videoPlacements = HorqueSwitches.HORQUE_TAPJOY_VIDEO_TYPES;
	
	//tapjoy placement map that contains all of the videoTypes
	private final HashMap placements = new HashMap();
	/**
	 * Type names with a requestContent call still outstanding; CanCacheVideoAd refuses any name
	 * found here.
	 */
	private final Vector pendingRequests = new Vector();
	
	/**
	 * Created on connect success; onContentReady shows its content as soon as it loads.
	 */
	private TJPlacement offerWallPlacement = null;
    /**
     * At most one placement fetched by name for a type outside placements; it is cleared when
     * dismissed, when its request fails, or when it is found not ready at show time, so a later
     * cache message fetches it again.
     */
    private TJPlacement namedPlacement = null;
    
	//----------------------------------------------------------------------------
	public boolean CacheVideoAd( String videoType )
	{
		// Returns true only when a request was actually issued; the type then stays pending until
		// onRequestSuccess or onRequestFailure removes it.
		if( !this.CanCacheVideoAd( videoType )){
			return false;
		}
		TJPlacement placement = (TJPlacement)this.placements.get(videoType);
		if( placement == null ){
			return false;
		}
		placement.requestContent();
		// Recording the type blocks a second request for it until a request callback clears the
		// entry.
		this.pendingRequests.add(videoType);
		return true;
	}
	
	//----------------------------------------------------------------------------
	public boolean CanCacheVideoAd( String videoType )
	{
		// Checks run in order: user id set, SDK connected, no pending request, placement exists,
		// content not yet loaded; only a type that passes all five gets true.
		if( this.userId.isEmpty() )
		{
			Log.e( "Horque-Tapjoy", "AndroidTapjoy::CacheVideoAd -- attempting to cache ad before user id set");
			return false;
		}
		
		//Tapjoy SDK must be connected before requesting content
		if(!Tapjoy.isConnected())
		{
			Log.d("Horque-Tapjoy", "Tapjoy SDK must finish connecting before requesting content.");
			return false;
		}

		//a request for this type is already pending
		if(this.pendingRequests.contains(videoType))
		{
			return false;
		}
		
		TJPlacement placement = (TJPlacement)this.placements.get(videoType);
		if(placement == null) {
            Log.d("Horque-Tapjoy", "CanCacheVideoAd: null placement: " + videoType);
            return false;
        }
		
		// A placement whose content is already loaded yields false, so loaded content is never
		// requested again.
		if(!placement.isContentReady()) {
            return true;
        }
		
		return false;
	}
	
	//----------------------------------------------------------------------------
	public synchronized void Init( String new_userId )
	{
		// A null or empty id is ignored, leaving the stored id and connection state unchanged.
		if(this.destroyed || new_userId == null || new_userId.isEmpty() ) {
            return;
        }
		// The id is stored before the flag checks, so a connect that is still running and
		// ShowOfferWall both use the newest id.
		this.userId = new_userId;

		//Don't reconnect while waiting for a connect to finish
		if(this.connecting) {
            return;
        }

		//Or after already connected successfully
		if( this.connected ){
			// Already connected: only the SDK's user id is updated, with no new connect.
			Tapjoy.setUserID( this.userId );
			return;
		}
		// Set before connecting, so further calls during the attempt return at the connecting
		// check.
		this.connecting = true;
		
		// A dev server selects the dev SDK key and also turns on SDK logging and debug mode.
		boolean dev = NativeBindings.IsDevServer();
		if(!dev)
		{
			sdkKey = HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_PROD;
		}
		else
		{
			sdkKey = HorqueSwitches.HORQUE_TAPJOY_SDK_KEY_DEV;
		}
		
		Hashtable connectFlags = new Hashtable();

		if(dev) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }
		connectFlags.put("TJC_OPTION_USER_ID", this.userId);
		// If connect returns false the flag is cleared so a later OnStart or Init can try again;
		// otherwise it stays set until a connect callback clears it.
		if(!Tapjoy.connect(activity, sdkKey, connectFlags, this)) {
            this.connecting = false;
        }
		if(dev) {
            Tapjoy.setDebugEnabled(true);
        }
		// Registers for video callbacks; of these, only onVideoComplete acts, by forwarding
		// TAPJOY_VIDEO_END.
		Tapjoy.setVideoListener(this);
	}

	//----------------------------------------------------------------------------
	public void OnCreate( HorqueActivity anActivity, Bundle savedInstanceState)
	{
		// activity stays null until this runs, yet Init, OnStart, OnStop and onConnectSuccess all
		// pass it to the SDK.
		this.activity = anActivity;
		this.activity.RegisterForMRBMessages(this);
	}
	
	//----------------------------------------------------------------------------
	public synchronized void OnDestroy()
	{
		// Once set, Init, OnStart and the connect callbacks stop acting; the message handler and
		// other callbacks are not checked against it.
		this.destroyed = true;
	    this.activity.UnregisterForMRBMessages( this );
	}

	//----------------------------------------------------------------------------
	public synchronized void OnStart()
	{
		if( this.destroyed ){
			return;
		}
		// Passes every activity start to the SDK, then retries the connect if neither connected
		// nor connecting, e.g. after onConnectFailure; Init still returns early while the user id
		// is empty.
		Tapjoy.onActivityStart( this.activity );
		
		if( !this.connected && !this.connecting ) {
            this.Init(this.userId);
        }
	}

	//----------------------------------------------------------------------------
	public void OnStop()
	{
		Tapjoy.onActivityStop( this.activity );
	}
	
	//----------------------------------------------------------------------------
	@Override
	public boolean RespondToMessage( Bundle message )
	{		
		// Each command names itself in "what" and carries any argument in "arg0"; true means this
		// handler took the command, false is returned for a missing or unknown name.
		String msg = message.getString("what");
		if( msg == null ){
			return false;
		}
		
		if( msg.equals("SET_TAPJOY_USERID")){
			// Returns true even when Init ignores a null or empty id.
			Init(message.getString("arg0"));
			return true;
		}
		
		if( msg.equals("SHOW_TAPJOY_OFFERWALL")){

			// The offerwall opens asynchronously: ShowOfferWall only requests content, and
			// onContentReady shows it.
			Log.w("Tapjoy", "******** UserID isSet: " + this.userId);			

			//request the offerwall content
			ShowOfferWall();
			return true;
		}
		
		if( msg.equals("SHOW_TAPJOY_PLACEMENT") )
        {
            // Acts only when a named placement is held and its name equals arg0; otherwise nothing
            // is shown and no finished message is sent.
            String type = message.getString("arg0");
            Log.w("Tapjoy", "******** Show Tapjoy Placement: " + type);

            //if this is a named placement, then show it
            if ( this.namedPlacement != null ) {

                //verify the type is the same
                if ( this.namedPlacement.getName().equals( type ) ) {

                    //to be safe we check if it's ready
                    if (this.namedPlacement.isContentReady()) {
                        this.namedPlacement.showContent();
                    } else {
                        // Not ready: finished is reported at once and the placement dropped, so
                        // the caller stops waiting and the next cache message fetches it anew.
                        NativeBindings.SendNativeMessage("SHOW_TAPJOY_PLACEMENT_FINISHED", this.namedPlacement.getName());
                        this.namedPlacement = null;
                    }
                }
            }

            return true;
        }

		// When the action switch is not 1, this command is not matched here and, matching no later
		// branch, ends with false.
		if( HorqueSwitches.HORQUE_TAPJOY_ACTION == 1 && msg.equals("SHOW_TAPJOY_ACTION_COMPLETE")){
			String actionId = message.getString("arg0");
			Tapjoy.actionComplete( actionId );
			return true;
		}
		
		if (msg.equals("SHOW_TAPJOY_OFFERWALL_FINISHED") )
		{
			// Arrives as the message reposted by onContentDismiss or onRequestFailure for the
			// offerwall, and is relayed to native code.
			NativeBindings.SendNativeMessage( "SHOW_TAPJOY_OFFERWALL_FINISHED");
			return true;
		}
		
		if( msg.equals("TAPJOY_CACHE_VIDEO") ){
			// Configured video types go through CacheVideoAd; any other name is fetched as the
			// named placement, and while one is held getPlacement is not called again, so the held
			// placement is the one requested.
			String videoType = message.getString("arg0");
			TJPlacement placement = (TJPlacement)this.placements.get(videoType);
			if ( placement == null ) {
                if ( this.namedPlacement == null ) {
                    this.namedPlacement = Tapjoy.getPlacement(videoType, this);
                }

                //if we couldn't load a placement fall through
                if ( this.namedPlacement != null ) {
                    if (!this.namedPlacement.isContentReady()) {
                        this.namedPlacement.requestContent();
                    }
                }
            }
			//if placement exists and is ready, don't do anything
			else if ( !placement.isContentReady() )
			{
				// CacheVideoAd still applies its own checks, so a pending type or a disconnected
				// SDK issues no request.
				this.CacheVideoAd(videoType);
			}
			return true;
		}
		
		if( msg.equals ("TAPJOY_CACHE_ALL_VIDEOS"))
		{
			//iterate through the video types and preemptively cache everything
			int count = this.videoPlacements.length;
			// Only types that already have a placement, i.e. after connect success, are cached;
			// before that every type is skipped.
			for ( int i = 0; i < count; ++i ) 
			{
				String videoType = this.videoPlacements[i];
				TJPlacement placement = (TJPlacement)this.placements.get(videoType);
				if (placement == null)
				{
					continue;
				}
				
				//if placement exists and is ready, don't do anything
				else if ( !placement.isContentReady() )
				{
					this.CacheVideoAd(videoType);
				}
				
			}
			return true;
		}
		
		//we can have two possible placements here that could be ready
		if( msg.equals("IS_TAPJOY_VIDEO_AD_AVAILABLE"))
		{
            // The named placement answers when its name matches; otherwise the configured
            // placement does, and an unknown type reports false.
            String type = message.getString("arg0");
            boolean available = false;

            //if this is a named placement, then get its state
            if ( this.namedPlacement != null && this.namedPlacement.getName().equals(type) ) {
                available = this.namedPlacement.isContentReady();
            }

            else {

                TJPlacement placement = (TJPlacement) this.placements.get(type);
                if (placement == null) {
                    available = false;
                } else {
                    available = placement.isContentReady();
                }
            }

			// The answer goes back as a direct result rather than as a message.
			NativeBindings.PostNativeResult(available);
			return true;
		}
		
		if( msg.equals( "SHOW_TAPJOY_VIDEO_AD") ){

			String type = message.getString("arg0");
			// ShowVideoAd silently does nothing when content isn't loaded, yet the finished
			// message is still posted, and the next branch relays it to native code.
			this.ShowVideoAd(type);
			HorqueActivity.SendMessage( "SHOW_TAPJOY_VIDEO_AD_FINISHED", 500 );
			return true;
		}
		
		if( msg.equals("SHOW_TAPJOY_VIDEO_AD_FINISHED"))
		{
			NativeBindings.SendNativeMessage( "SHOW_TAPJOY_VIDEO_AD_FINISHED");
			return true;
		}
				
		if( msg.equals("TAPJOY_ADD_TAG"))
		{
			String tag = message.getString("arg0");
			// Tags are passed straight to the SDK; this class keeps no copy.
			Tapjoy.addUserTag(tag);
			return true;
		}
		if( msg.equals("TAPJOY_REMOVE_TAG"))
		{
			String tag = message.getString("arg0");
			Tapjoy.removeUserTag(tag);
			return true;
		}
        if( msg.equals("TAPJOY_GDPR_CONSENT"))
        {
        	// consent: "1" means the user has consented, "0" means they have not; with no
        	// argument the message means consent
            TJPrivacyPolicy.getInstance().setUserConsent(message.getString("arg0", "1"));
			return true;
        }

		return false;
	}
	
	//----------------------------------------------------------------------------
	public void ShowOfferWall()
	{
		// Does nothing with an empty user id, or before connect success creates the offerwall
		// placement; the id is pushed to the SDK again before each request.
		if( !this.userId.equals("")){

			Tapjoy.setUserID( this.userId );
		   
			if (this.offerWallPlacement != null) {
                this.offerWallPlacement.requestContent();
            }
		}			
	}
	
	//----------------------------------------------------------------------------
	public void ShowVideoAd(String videoType)
	{
		// Shows only content that is already loaded; it never requests content itself.
		TJPlacement placement = (TJPlacement)this.placements.get(videoType);
		if( placement == null ){
			Log.d("Horque-Tapjoy", "AndroidTapjoy::ShowVideoAd -- placement is null: " + videoType);
			return;
		}
		if( !placement.isContentReady() ){
			Log.d("Horque-Tapjoy", "AndroidTapjoy::ShowVideoAd -- video ad not available");
			return;
		}
		
		placement.showContent();
	}


    //==%==%==%==%==%==%==%==%==%==%==%==%==%==%
	@Override
	public void onClick(TJPlacement placement) {
	}
	
	//----------------------------------------------------------------------------
	@Override
	public synchronized void onConnectFailure() {
		if( this.destroyed ){
			return;
		}

		// Clearing both flags lets the next OnStart start a fresh connect.
		this.connecting = false;
		this.connected = false;
	}
	
	//----------------------------------------------------------------------------
	@Override
	public synchronized void onConnectSuccess() {
		if( this.destroyed ){
			return;
		}
		this.connecting = false;
		this.connected = true;
		// Applies an id that arrived while the connect was still running.
		if(!this.userId.equals(""))
		{
			Tapjoy.setUserID(this.userId);
		
            Log.w("Tapjoy", "******** onConnectSuccess SetUserID: " + this.userId);			
		}
		
		//if the placements have not been set up, do it here!
		if(placements.size()==0)
		{
			// Placements are built only once per instance, so later connects keep the same
			// objects; a name listed twice in the switches keeps the later placement.
			int count = this.videoPlacements.length;
			for( int i = 0; i < count; ++i )
			{
				TJPlacement placement = new TJPlacement( activity, this.videoPlacements[i], this );
				this.placements.put(this.videoPlacements[i], placement);
			}
		}
		//if offerwall is null, create it and set it up
		if(offerWallPlacement == null)
		{
			// The offerwall placement is fetched under the fixed name "OfferWall".
			offerWallPlacement = new TJPlacement(activity, "OfferWall", this);
		}	
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onContentDismiss(TJPlacement placement) {
		//check to see which placement got dismissed.
        if (placement != null) {
            //If this was a cacheable placement, then cache it
            if ( this.placements.containsKey(placement.getName())) {
                // A dismissed configured video is requested again right away so the next show has
                // content; CacheVideoAd refuses if the type is pending or already loaded.
                this.CacheVideoAd(placement.getName());
            }
            
            // Posted to HorqueActivity rather than sent to native code directly; RespondToMessage
            // then relays it.
            if (placement == this.offerWallPlacement) {
                //send message to finish offerwall
                HorqueActivity.SendMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
            }

            //notify that a named placement finished, and clear it, so we can request it again if polling
            if (placement == this.namedPlacement) {
                // Clearing the field lets a later TAPJOY_CACHE_VIDEO fetch the placement again.
                NativeBindings.SendNativeMessage("SHOW_TAPJOY_PLACEMENT_FINISHED", placement.getName());
                this.namedPlacement = null;
            }
        }
	}    
	
	//----------------------------------------------------------------------------
	@Override
	public void onContentReady(TJPlacement placement) {
		//show the offerwall if it's ready
		if (placement == this.offerWallPlacement)
        {
            // Only the offerwall shows on load, finishing the request made by ShowOfferWall; video
            // placements wait for SHOW_TAPJOY_VIDEO_AD.
            placement.showContent();
        }
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onContentShow(TJPlacement placement) {
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		//pop this off the list since we don't need it anymore
		this.pendingRequests.remove(placement.getName());

        //send a message saying offerwall finished
        if (placement == this.offerWallPlacement) {
            // A failed offerwall request still ends with the finished message, so the caller is
            // not left waiting.
            HorqueActivity.SendMessage("SHOW_TAPJOY_OFFERWALL_FINISHED", 500);
        }

        //notify that a named placement finished, and clear it, so we can request it again if polling
        if (placement == this.namedPlacement) {
            // Same cleanup as on dismiss: report finished and drop the named placement so it can
            // be requested again.
            NativeBindings.SendNativeMessage("SHOW_TAPJOY_PLACEMENT_FINISHED", placement.getName());
            this.namedPlacement = null;
        }
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// Clearing the pending entry lets CanCacheVideoAd allow a new request once this content
		// has been shown and dismissed.
		this.pendingRequests.remove(placement.getName());
	}

	//----------------------------------------------------------------------------
	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId,
			int quantity) {
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onVideoComplete() {
        // Only completion is forwarded; start and error callbacks do nothing.
        NativeBindings.SendNativeMessage("TAPJOY_VIDEO_END");
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onVideoError(int statusCode) {
	}
	
	//----------------------------------------------------------------------------
	@Override
	public void onVideoStart() {
	}
	
}
