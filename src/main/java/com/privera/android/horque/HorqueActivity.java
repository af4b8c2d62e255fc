/*
 * Hosts a native engine inside one activity: it builds a full-screen SurfaceView whose touch
 * events and surface changes go to NativeBindings, passes lifecycle callbacks to native code and
 * to a set of third-party service wrappers, and, on the first creation in a process, fills static
 * NativeBindings fields with paths, device identifiers and display metrics. Native code talks back
 * through SendMessage or PostMessage, which queue typed argument bundles in MessageHandler on the
 * main looper. ProcessBundle then routes each bundle by name to a UI action such as a browser, web
 * view, email, dialog, keyboard, notification or clipboard, or to registered MRB consumers. HTTP
 * requests run on their own threads and stream response bytes back to native code. Static callers
 * reach the live handler through sActivity, which onCreate sets and onDestroy clears.
 */
package com.privera.android.horque;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import androidx.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privera.android.horque.thirdparty.AndroidAdColony;
import com.privera.android.horque.thirdparty.AndroidAppsflyer;
import com.privera.android.horque.thirdparty.AndroidChartboost;
import com.privera.android.horque.thirdparty.AndroidCrashlytics;
import com.privera.android.horque.thirdparty.AndroidFacebook;
import com.privera.android.horque.thirdparty.AndroidFirebaseAnalytics;
import com.privera.android.horque.thirdparty.AndroidFirebasePerformanceMonitoring;
import com.privera.android.horque.thirdparty.AndroidFirebaseRemoteConfig;
import com.privera.android.horque.thirdparty.AndroidFlurry;
import com.privera.android.horque.thirdparty.AndroidFyber;
import com.privera.android.horque.thirdparty.AndroidHelpshift;
import com.privera.android.horque.thirdparty.AndroidKamcord;
import com.privera.android.horque.thirdparty.AndroidKiip;
import com.privera.android.horque.thirdparty.AndroidKochava;
import com.privera.android.horque.thirdparty.AndroidKontagent;
import com.privera.android.horque.thirdparty.AndroidMoPub;
import com.privera.android.horque.thirdparty.AndroidSponsorPay;
import com.privera.android.horque.thirdparty.AndroidSwrve;
import com.privera.android.horque.thirdparty.AndroidTapjoy;
import com.privera.android.horque.thirdparty.AndroidVungle;
import com.privera.android.horque.thirdparty.AndroidZendesk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.fmod.FMODAudioDevice;

public class HorqueActivity
		extends HorqueSKUActivity
		implements SurfaceHolder.Callback
{
	/**
	 * Static, so only the first onCreate in a process runs StaticInit; later activity instances
	 * reuse the NativeBindings fields and the FMOD device it set up.
	 */
	private static boolean sBootstrap= true;
	/* FMOD */
	private static FMODAudioDevice sFMODAudioDevice = null;

	/**
	 * Live activity for the static entry points; in this class it is written and read only through
	 * the synchronized SetActivity and GetActivity.
	 */
	private static HorqueActivity sActivity = null;
	
	/* MRB */
    private ArrayList<MRBInterface> mRegisteredMRBConsumers = null;

	/* horque specific gui and messaging */
	private HorqueActivity.MessageHandler mMessageHandler = null;
	/**
	 * Root layout holding the game surface and, while one is open, the in-app web view laid over
	 * it.
	 */
	public FrameLayout mViewGroup = null;
	private SurfaceView mView = null;
	private AlertDialog mInputDialog = null;
	private boolean mLaunchedEmailClient = false;
	/**
	 * Request code for the next scheduled notification alarm, seeded from the clock truncated to
	 * int and incremented by PostNotification.
	 */
	private int mNotificationKey = (int)System.currentTimeMillis();
	/**
	 * True between onPause and onResume; Complain checks it to hold back toasts, and
	 * onWindowFocusChanged checks it so gaining focus in the background does not resume native
	 * code.
	 */
	private boolean mPaused = false;
	private ActivityManager.MemoryInfo mMemInfo = null;
	private ActivityManager mActivityManager = null;
	/**
	 * Most recent toast shown by Complain, cancelled before a new one appears so toasts replace
	 * rather than queue behind each other.
	 */
	private Toast mComplainToast = null;
	/**
	 * Stays null below KitKat; onKeyDown posts it only on KitKat and later.
	 */
	private Runnable mImmersiveRunnable = null;
	private boolean mHasFocus = false;
	/**
	 * Whether native code was last told OnPause. It starts true, so NativeBindings.OnResume first
	 * runs once the activity is both resumed and focused, in whichever order those two events
	 * arrive.
	 */
	private boolean mHorquePaused = true;

	/* Integrated 3rd party components */
	private AndroidAdColony mAdColony = new AndroidAdColony();
	/**
	 * Each wrapper is created with the activity; onCreate initialises all of them, while the other
	 * lifecycle methods forward to differing subsets.
	 */
	private AndroidChartboost mChartboost = new AndroidChartboost();
	private AndroidMoPub mMoPub = new AndroidMoPub();
	private AndroidFacebook mFacebook = new AndroidFacebook();
	private AndroidFlurry mFlurry = new AndroidFlurry();
	private AndroidHelpshift mHelpshift = new AndroidHelpshift();
	private AndroidKamcord mKamcord = new AndroidKamcord();
	private AndroidKiip mKiip = new AndroidKiip();
	private AndroidKochava mKochava = new AndroidKochava();
	private AndroidKontagent mKontagent = new AndroidKontagent();
	private AndroidSwrve mSwrve = new AndroidSwrve();
	private AndroidTapjoy mTapjoy = new AndroidTapjoy();
	private AndroidSponsorPay mSponsorPay = new AndroidSponsorPay();
	private AndroidVungle mVungle = new AndroidVungle();
	private AndroidCrashlytics mCrashlytics = new AndroidCrashlytics();
	private AndroidFyber mFyber = new AndroidFyber();
	private AndroidFirebaseRemoteConfig mRemoteConfig = new AndroidFirebaseRemoteConfig();
	private AndroidFirebaseAnalytics mFirebaseAnalytics = new AndroidFirebaseAnalytics();
	private AndroidAppsflyer mAppsflyer = new AndroidAppsflyer();
	private AndroidZendesk mZendesk = new AndroidZendesk();

	/* Horque specific functions */
	@Override
	public void RegisterForMRBMessages(MRBInterface messageInterface)
	{
		// The list is created on the first registration; duplicates are not checked, so
		// registering a consumer twice makes it appear twice and it is asked twice.
		if ( mRegisteredMRBConsumers == null )
		{
			mRegisteredMRBConsumers = new ArrayList<MRBInterface>();
		}
		mRegisteredMRBConsumers.add(messageInterface);
	}

	@Override
	public void UnregisterForMRBMessages(MRBInterface messageInterface)
	{
		if ( mRegisteredMRBConsumers != null )
		{
			// ArrayList.remove(Object) drops only the first equal entry, so a consumer registered
			// twice needs two calls to go away.
			mRegisteredMRBConsumers.remove(messageInterface);
		}
	}

	@Override
	public boolean IsPaused()
	{
		// Reports the Android pause state, not whether native code has been paused; mHorquePaused
		// tracks that.
		return mPaused;
	}
	
	@Override
	protected void PostMessage(String what, long delayMS, Object... args)
	{
		// Delegates to the handler that onCreate creates, so this needs onCreate to have run.
		mMessageHandler.PostMessage(what, delayMS, args);
	}
	
	/**
	 * The accessors are synchronized. SendMessage and FlushMessageHandler read sActivity once
	 * through GetActivity, so onDestroy clearing it can't come between the check and the use.
	 */
	public static synchronized void SetActivity(HorqueActivity activity)
	{
	    sActivity = activity;
	}

	public static synchronized HorqueActivity GetActivity()
	{
	    return sActivity;
	}

	public static void SendMessage(String what, long delay, Object... args)
	{
		// With no live activity the message is dropped with a warning rather than kept for a later
		// instance.
		HorqueActivity activity = GetActivity();
		if ( activity != null )
		activity.mMessageHandler.PostMessage(what, delay, args);
		else {
			Log.w("Horque-SendMessage", "No activity to recieve message: " + what);
		}
	}

	public static void FlushMessageHandler() {
		// With force false only bundles whose delay has elapsed are processed, and ProcessBundle
		// runs on the calling thread rather than the main looper.
		HorqueActivity activity = GetActivity();
		if ( activity != null )
			activity.mMessageHandler.Flush(false);
	}

	/**
	 * Runs one request on a new thread, passes the body to native code in chunks through
	 * HTTPPostData keyed by request, then reports HTTPPostComplete(request, error, statusCode)
	 * unless the receiver stopped the transfer. Each header is "Name:Value" split at the first
	 * colon; entries with no colon or a colon at index 0 are skipped. data is written only for
	 * POST.
	 */
	public static void HTTPSendJSONRequest(final long request, final String url, final String method, final String contentType, final byte[] data, final String[] headers)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				// Requests to this host always go over plain http
				String requestUrl = url;
				if (requestUrl.contains("ks2.c.gameserver.example"))
				{
					requestUrl = requestUrl.replaceFirst("^https://", "http://");
				}
				boolean error = false;
				int statusCode = 0;
				HttpURLConnection connection = null;
				InputStream in = null;
				OutputStream out = null;
				
				try
				{
					Log.d("Horque", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> CONNECTING TO [" + requestUrl + "]");

					connection = (HttpURLConnection)new URL(requestUrl).openConnection();
					connection.setDoInput(true);
					// Five-minute limits apply to connecting and to each read; a
					// SocketTimeoutException is reported below as status 703.
					connection.setReadTimeout(300000);
					connection.setConnectTimeout(300000);
					for (String header : headers)
					{	
						// The value is everything after the first colon, left untrimmed:
						// "X-Token:abc" sends name "X-Token" with value "abc", while "X-Token:
						// abc" sends " abc".
						int colon = header.indexOf(":");
						if (colon > 0)
							connection.setRequestProperty(header.substring(0, colon), header.substring(colon + 1));
					}
					// Set after the caller's headers, so it replaces any Accept-Encoding passed
					// in; since the request names the encodings itself, decoding is done by hand
					// below from Content-Encoding.
					connection.setRequestProperty("Accept-Encoding", "gzip, deflate");

					// setRequestMethod is not called, so any method other than exactly "POST" goes
					// out as the connection default; "PUT" or "post" is sent as GET without a
					// body.
					boolean isPost = method.equals("POST"); 

					// Kept for a redirect, which needs the same headers on its new connection.
					Map<String, List<String>> requestHeaders = connection.getRequestProperties();

					if (isPost)
					{
						// setDoOutput must come before getOutputStream, and Content-Type set here
						// replaces any value from the caller's headers.
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", contentType);
						out = connection.getOutputStream();
						out.write(data);
					}

					connection.connect();
					
					// Blocks until the response headers arrive, and is where a connect or read
					// timeout usually surfaces.
					statusCode = connection.getResponseCode();

					// Only one redirect hop is followed: a second 301 or 302 from the new URL is
					// reported as the status. POST responses are not redirected here.
					if (!isPost && (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP))
					{
						// HttpURLConnection follows same-protocol redirects itself, so this is one
						// between http and https: the new connection gets the same headers and
						// timeouts, and its status is the one reported.
						String newUrl = connection.getHeaderField("Location");
						connection.disconnect();
						// A missing Location header makes new URL(null) throw
						// MalformedURLException, which is reported as an error with statusCode
						// still holding 301 or 302.
						connection = (HttpURLConnection)(new URL(newUrl)).openConnection();
						connection.setReadTimeout(300000);
						connection.setConnectTimeout(300000);
						// Only the first value of each saved header is copied, so a header with
						// several values keeps just one on the new connection.
						for (Map.Entry<String, List<String>> header : requestHeaders.entrySet())
							connection.setRequestProperty(header.getKey(), header.getValue().get(0));
						statusCode = connection.getResponseCode();
					}
					
					// 4xx and 5xx bodies are read from the error stream so native code still gets
					// the error payload. When getErrorStream returns null because there is no
					// body, the read below throws and the generic handler marks an error while
					// keeping the server status.
					if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST)
					{
						in = connection.getErrorStream();
					}
					else
					{
						in = connection.getInputStream();
					}
					
					String encoding = connection.getContentEncoding();
					// Exact "gzip" and "deflate" encodings, the two the request accepts, are
					// decompressed.
					if (encoding != null && encoding.equals("gzip"))
					{
						in = new GZIPInputStream(new BufferedInputStream(in));
					}
					else if (encoding != null && encoding.equals("deflate"))
					{
						in = new InflaterInputStream(new BufferedInputStream(in));
					}

					// The buffer is reused, so only the first len bytes of each chunk are new; a
					// 20000-byte body might arrive as 8192, 8192 and 3616 bytes, though reads can
					// return less. The loop ends when read returns 0 or -1.
					byte[] buf = new byte[8192];
					int len = 0;
					while ((len = in.read(buf)) > 0)
					{
						if (!NativeBindings.HTTPPostData(request, buf, len))
						{
							// Receiver stopped the transfer: close without reporting completion
							connection.disconnect();
							if (in != null) in.close();
							if (out != null) out.close();
							return;
						}
					}
				}
				catch (MalformedURLException e)
				{
					// A malformed URL leaves statusCode at 0, unless it came from a redirect
					// Location, which leaves 301 or 302.
					error = true;
					Log.e("Horque", "***ERROR: Malformed URL sent to HTTPSendJSONRequest  :  " + requestUrl + "\n" + (e.getMessage() != null ? e.getMessage() : "NULL EXCEPTION"));
					e.printStackTrace();
				}
				catch(SocketTimeoutException e)
				{
					// 703 lies outside the HTTP status range and tells native code that the
					// request timed out.
					error = true;
					statusCode = 703; // timeout
					Log.e("Horque", "HTTPSendJSONRequest ERROR: " + (e.getMessage() != null ? e.getMessage() : "NULL EXCEPTION"));
					e.printStackTrace();
				}
				catch (Exception e)
				{
					error = true;
					Log.e("Horque", "HTTPSendJSONRequest ERROR: " + (e.getMessage() != null ? e.getMessage() : "NULL EXCEPTION"));
					e.printStackTrace();
				}
				// Cleanup runs after success and after every caught exception; the early return
				// above closes its streams itself. A failure while closing marks the request as an
				// error even when the whole body was read.
				try
				{
					if (connection != null) connection.disconnect();
					if (in != null) in.close();
					if (out != null) out.close();
				}
				catch (Exception e)
				{
					error = true;
					Log.e("Horque", "Connection Close ERROR: " + (e.getMessage() != null ? e.getMessage() : "NULL EXCEPTION"));
					e.printStackTrace();
				}

				Log.d("Horque", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> RESULTS: " + error + ", " + statusCode);
				
				// When an exception happens after the response arrived, error is true but
				// statusCode keeps the server status.
				NativeBindings.HTTPPostComplete(request, error, statusCode);
			}
		};
		// A new thread for every request, so NativeBindings callbacks for it arrive on that
		// thread.
		new Thread(r).start();
	}

	public boolean IsAvailableMemoryLow()
	{
		// The shared MemoryInfo is refilled on every call; threshold is the system's low-memory
		// level, so true means available memory is at or below it.
		mActivityManager.getMemoryInfo(mMemInfo);
		return ( mMemInfo.availMem <= mMemInfo.threshold );
	}

	public long GetAvailableMemory()
	{
		mActivityManager.getMemoryInfo(mMemInfo);
		// Bytes currently available to the system, from the same refreshed MemoryInfo.
		return mMemInfo.availMem;
	}

	public long GetTotalMemory()
	{
		mActivityManager.getMemoryInfo(mMemInfo);
		// Total memory reported by the system, from the same refreshed MemoryInfo.
		return mMemInfo.totalMem;
	}

	/**
	 * MD5 of the package's signing certificate at index id, or null when there is none.
	 */
	public byte[] getSignatureHash(int id)
	{
		try {
			android.content.pm.Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// The bounds check makes a negative or too-large id return null instead of throwing;
			// the hash is taken over the certificate's encoded bytes.
			if (signatures != null && id >= 0 && id < signatures.length)
				return NativeBindings.GetMD5(signatures[id].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public long GetAllocatedMemory()
	{
		mActivityManager.getMemoryInfo(mMemInfo);
		long alloced = 0L;
		try {
			// For example, 3 GB total and 1 GB available gives 2 GB reported as allocated.
			alloced = mMemInfo.totalMem - mMemInfo.availMem;
		} catch (Throwable e) {
			// totalMem may be unavailable; report 0 instead
		}
		return alloced;
	}

	public boolean IsTablet()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads metrics through the static activity, so this works only while sActivity is set.
		GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Converts pixels to inches per axis and compares the squared diagonal with 25 to avoid a
		// square root; 1080x1920 at 400 dpi gives 2.7 by 4.8 inches, 7.29 + 23.04 = 30.33, which
		// is at least 25, so the result is true.
		float yInches = metrics.heightPixels/metrics.ydpi;
		float xInches = metrics.widthPixels/metrics.xdpi;

		return xInches*xInches + yInches*yInches >= 5*5;
	}

	public void onBroadcastReceive(Context context, Intent intent)
	{
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		/* the TOP of all sessions */

		HorqueReceiver.StaticInit(this);
		// Crash logging is started before StaticInit, which records keys through mCrashlytics.
		mCrashlytics.OnCreate(this);

		// Makes this instance reachable by static callers such as SendMessage, FlushMessageHandler
		// and IsTablet.
		SetActivity(this);
		/* call static init for settings */
		if (sBootstrap)
		{
			StaticInit();
			sBootstrap = false;
		}

		// Reused by the memory query methods, which refill it on each call.
		mMemInfo = new ActivityManager.MemoryInfo();
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// Native code gets the asset manager here, ahead of NativeBindings.OnCreate at the end of
		// this method.
		NativeBindings.SetAssetManager(getAssets());

		/* start up our message handler */
		mMessageHandler = new MessageHandler();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Reapplies the full-screen immersive flags; onKeyDown posts it 500 ms after a volume
			// key press.
			mImmersiveRunnable = new Runnable() {
				@Override
				public void run() {
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

				}
			};
		}

		mView = new SurfaceView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// actionIndex points to the pointer that went down or up, and pointer ids stay
				// stable while indices shift. When the second of two fingers lifts,
				// ACTION_POINTER_UP with index 1 sends TOUCH_TOUCH with that finger's position and
				// id and false. A move event batches every pointer, so each gets its own
				// TOUCH_MOVE.
				int actionIndex = event.getActionIndex();
				int pointerId = event.getPointerId(actionIndex);
				int x = (int)event.getX(actionIndex);
				int y = (int)event.getY(actionIndex);
				
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
				{
					for(int pointerIndex = 0; pointerIndex < event.getPointerCount(); ++pointerIndex)
					{
						int movedPointerId = event.getPointerId(pointerIndex);
						x = (int)event.getX(pointerIndex);
						y = (int)event.getY(pointerIndex);
						NativeBindings.SendNativeMessage("TOUCH_MOVE", x, y, movedPointerId);
					}
				}
				else if (event.getActionMasked() == MotionEvent.ACTION_DOWN
						||	event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
				{
					NativeBindings.SendNativeMessage("TOUCH_TOUCH", x, y, pointerId, true);
				}
				else if (event.getActionMasked() == MotionEvent.ACTION_UP
						 ||	event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
				{
					NativeBindings.SendNativeMessage("TOUCH_TOUCH", x, y, pointerId, false);
				}
				// Every event is consumed; actions such as ACTION_CANCEL send nothing to native
				// code.
				return true;
			}
		};
		mView.setBackgroundColor(Color.TRANSPARENT);
		// Surface changes and destruction reach this activity's SurfaceHolder.Callback methods.
		mView.getHolder().addCallback(this);

		mViewGroup = new FrameLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		mViewGroup.addView(mView);
		// Keep-screen-on starts off here; DISABLE_IDLE_TIMER later toggles it on the surface view
		// itself.
		mViewGroup.setKeepScreenOn(false);
		setContentView(mViewGroup, rlp);

		// NativeBindings.deepLinkString is static, so when neither the data URI nor a non-empty
		// extra supplies a link, any value from an earlier intent in the process stays in place.
		Intent intent = getIntent();
		if (intent != null) {
			Uri url = intent.getData();
			Bundle extras = intent.getExtras();
			if (url != null)
			{
				// A data URI takes priority over a "DeepLink" extra.
				NativeBindings.deepLinkString = url.toString();
			}
			else if (extras != null)
			{
				// Deep link passed through the intent extras
				String deepLink = extras.getString("DeepLink");
				if (deepLink != null && !deepLink.isEmpty()) {
					NativeBindings.deepLinkString = deepLink;
				}
			}
		}

		/* 3rd party services */
		mRemoteConfig.OnCreate(this);
		// The performance-monitoring callback is registered to run once remote config has
		// initialised, before the fetch is started.
		mRemoteConfig.runOnInitialized(AndroidFirebasePerformanceMonitoring::OnRemoteConfigInitialized);
		mRemoteConfig.FetchAndActivate();
		mFirebaseAnalytics.OnCreate(this);
		mAppsflyer.OnCreate(this);
		mFirebaseAnalytics.sendAnalyticsIdAsync();
		mZendesk.OnCreate(this, icicle);
		mAdColony.OnCreate(this, icicle);
		mChartboost.OnCreate(this, icicle);		
		mMoPub.OnCreate(this, icicle);
		mFacebook.OnCreate(this, icicle);
		mFlurry.OnCreate(this, icicle);
		mHelpshift.OnCreate(this, icicle);
		mKamcord.OnCreate(this, icicle);
		mKiip.OnCreate(this, icicle);
		mKochava.OnCreate(this, icicle);
		mKontagent.OnCreate(this, icicle);
		mSwrve.OnCreate(this, icicle);
		mTapjoy.OnCreate(this, icicle);
		mSponsorPay.OnCreate(this, icicle);
		mVungle.OnCreate(this, icicle);
		// The last wrapper receives the remote config wrapper rather than the saved-state bundle.
		mFyber.OnCreate(this, mRemoteConfig);

		QueryAdvertisingId();

		// On too little space, or storage that cannot be read, this shows a non-cancelable dialog
		// whose Exit button finishes the activity.
		ValidateStorage();
		
		// Native creation runs last, after the static fields, asset manager and deep link are in
		// place.
		NativeBindings.OnCreate(this);
	}

	@Override
	protected void onRestart()
	{
		mCrashlytics.LogError(Log.DEBUG, "Horque-Activity", "onRestart()");
		super.onRestart();
		NativeBindings.OnRestart();
	}
	
	@Override
	protected void onStart()
	{
		// sFMODAudioDevice is static and created in StaticInit, so starting it relies on the first
		// onCreate of the process having run.
		mCrashlytics.LogError(Log.DEBUG, "Horque-Activity", "onStart()");
		super.onStart();

		// Start sound first
		sFMODAudioDevice.start();

		mChartboost.OnStart();
		mMoPub.OnStart();
		mFlurry.OnStart();
		mKiip.OnStart();
		mTapjoy.OnStart();
		mKontagent.OnStart();

		NativeBindings.OnStart();
	}

	@Override
	protected void onResume()
	{
		// Cleared before anything else so code called during resume sees the activity as running.
		mPaused = false;
		mCrashlytics.LogError(Log.DEBUG, "Horque-Activity", "onResume()");
		super.onResume();

		mKochava.OnResume();
		mVungle.OnResume();
		mSwrve.OnResume();
		mChartboost.OnResume();
		StartupIntroVideo.resume(this);
		mMoPub.OnResume();

		// Set when LAUNCH_EMAILCLIENT opened the chooser; the first resume afterwards tells native
		// code the email flow ended, reporting true whether or not mail was sent.
		if (mLaunchedEmailClient)
		{
			NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", true);
			mLaunchedEmailClient = false;
		}

		// Clear notifications on resume
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any shown notifications, then cancels the alarms PostNotification scheduled so
		// nothing fires while the app is in front.
		nm.cancelAll();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		// PendingIntent matching ignores extras, so this bare intent, with the same component,
		// action and request code, matches the alarm intent that carried message and id extras.
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.setAction("com.privera.android.horque.LOCAL_NOTIFICATION");
		
		SharedPreferences sharedPref = getSharedPreferences("notifications", Context.MODE_PRIVATE);

		Map<String, ?> prefsMap = sharedPref.getAll();
		for( Map.Entry<String, ?> entry : prefsMap.entrySet())
		{
			// Each entry is an id saved by PostNotification under its own string form, such as
			// "12345" mapped to 12345.
			Integer id = (Integer)entry.getValue();
			PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
			
			try {
				am.cancel(sender);
			}
			catch(Exception e) {
				Log.e("Horque-Notification", entry.getValue() + " not cleared, " + e.toString());
			}
		}
		// Cleared only after every alarm was cancelled; apply writes in the background.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.clear();
		editor.apply();

		// Native resume needs both an Android resume and window focus; if focus has not come yet,
		// onWindowFocusChanged performs the resume.
		if (mHorquePaused && mHasFocus) {
			NativeBindings.OnResume();
			mHorquePaused = false;
		}
	}

	@Override
	protected void onPause()
	{
		mPaused = true;
		super.onPause();

		// An open keyboard dialog is dismissed on pause and native code is told KEYBOARD_CANCELED,
		// matching what the dialog's own Cancel does.
		if (mInputDialog != null) {
			NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
			mInputDialog.dismiss();
			mInputDialog = null;
		}

		// The flag keeps native OnPause from being sent twice when onPause repeats without a
		// native resume in between.
		if (!mHorquePaused) {
			NativeBindings.OnPause();
			mHorquePaused = true;
		}

		mKochava.OnPause();
		mVungle.OnPause();
		mSponsorPay.OnPause();
		mSwrve.OnPause();	
		mChartboost.OnPause();
		mMoPub.OnPause();
		StartupIntroVideo.pause(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Native code is stopped before the wrappers, and the sound device is stopped after them.
		NativeBindings.OnStop();

		mChartboost.OnStop();
		mMoPub.OnStop();
		mFlurry.OnStop();
		mKiip.OnStop();

		mTapjoy.OnStop();
		mKontagent.OnStop();

		// Stop sound last
		sFMODAudioDevice.stop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// After native OnDestroy, Flush(true) runs every queued bundle at once, delayed ones
		// included; their Message objects still arrive later, but handleMessage finds no bundle
		// for the key and does nothing.
		NativeBindings.OnDestroy();

		mMessageHandler.Flush(true);

		/* 3rd party services */
		mAdColony.OnDestroy();
		mChartboost.OnDestroy();
		mMoPub.OnDestroy();
		mFacebook.OnDestroy();
		mFlurry.OnDestroy();
		mHelpshift.OnDestroy();
		mKamcord.OnDestroy();
		mKiip.OnDestroy();
		mKochava.OnDestroy();
		mKontagent.OnDestroy();
		mSwrve.OnDestroy();
		mTapjoy.OnDestroy();
		mSponsorPay.OnDestroy();
		mVungle.OnDestroy();
		mFyber.OnDestroy();
		mZendesk.OnDestroy();
		mAppsflyer.OnDestroy();
		mFirebaseAnalytics.OnDestroy();
		mRemoteConfig.OnDestroy();

		StartupIntroVideo.destroy(this);

		// Cleared last so static senders still reach this instance during the teardown above;
		// afterwards SendMessage only logs a warning.
		SetActivity(null);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		mSwrve.OnNewIntent(intent);
	}

	@Override
	public void onBackPressed()
	{
		// When the wrapper's back handler returns true, native code does not see the press;
		// super.onBackPressed is not called here, so back does not finish the activity.
		if (!mChartboost.OnBackPressed())
		{
			NativeBindings.SendNativeMessage("TOUCH_BACK");	
		}
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		// Sent for every trim level, background ones included; only one wrapper receives the level
		// itself.
		NativeBindings.SendNativeMessage("LOW_MEMORY");
		LogError(1, "Horque", "Device is trimming memory!");
		mSwrve.OnLowMemory();
		mFyber.OnTrimMemory(level);
	}
	
	@Override
	public void onLowMemory()
	{
		NativeBindings.SendNativeMessage("LOW_MEMORY");
		LogError(1, "Horque", "Device is low on memory!");
		mSwrve.OnLowMemory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still goes to super, so the volume changes as usual before the immersive flags
		// are reapplied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
			&& (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			getWindow().getDecorView().postDelayed(mImmersiveRunnable, 500);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Losing focus alone never pauses native code; only onPause does. Gaining it resumes native
		// code only while the activity is resumed.
		if (hasFocus != mHasFocus) {
			if (hasFocus) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				}

				if (mHorquePaused && !mPaused) {
					NativeBindings.OnResume();
					mHorquePaused = false;
				}
			}

			// Stored only when focus actually changes, so repeated calls with the same value do
			// nothing.
			mHasFocus = hasFocus;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The SKU layer sees the result first; only results it does not handle reach the two
		// wrappers and the default handling.
		boolean handled = onSKUActivityResult(requestCode, resultCode, data);
		if (!handled) {
			mFacebook.OnActivityResult(requestCode, resultCode, data);
			mSponsorPay.OnActivityResult(requestCode, resultCode, data);

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void StaticInit()
	{
		// Fills the static NativeBindings fields that native code reads, before
		// NativeBindings.OnCreate runs.
		NativeBindings.packageName = getPackageName();
		NativeBindings.libDir = getApplicationInfo().nativeLibraryDir;
		NativeBindings.internalDir = (getFilesDir() != null ? getFilesDir().getAbsolutePath() : "");
		
		// With the switch on, the external fields point to the app's external directories, or are
		// empty when media is not mounted; with it off they point to the internal files and cache
		// directories, so native code reads the same fields in both builds.
		if (HorqueSwitches.HORQUE_EXTERNAL_FILESYSTEM == 1)
		{
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
				File externalFilesDir = getExternalFilesDir(null);
				NativeBindings.externalDir = (externalFilesDir != null ? externalFilesDir.getAbsolutePath() : "");
				NativeBindings.externalCacheDir = (getExternalCacheDir() != null ? getExternalCacheDir().getAbsolutePath() : "");
			}
			else
			{
				NativeBindings.externalDir = "";
				NativeBindings.externalCacheDir = "";
			}
		}
		else
		{
			NativeBindings.externalDir = (getFilesDir() != null ? getFilesDir().getAbsolutePath() : "");
			NativeBindings.externalCacheDir = (getCacheDir() != null ? getCacheDir().getAbsolutePath() : "");
		}
		
		// Locale.toString gives forms such as "en_US"; "en" is used only if no default locale is
		// returned.
		NativeBindings.language = (Locale.getDefault() != null ? Locale.getDefault().toString() : "en");
		NativeBindings.deviceMAC = GetDeviceMAC();
		NativeBindings.deviceId = "";
		NativeBindings.imei = "";
		NativeBindings.deviceSerial = GetDeviceSerial();
		NativeBindings.androidID = GetAndroidID();
		NativeBindings.appVersion = GetAppVersion();
		NativeBindings.userName = GetUserName();

		// Below API 23 the device id and IMEI are filled here; on newer versions they stay empty
		// at this point.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			NativeBindings.deviceId = BuildDeviceId();
			NativeBindings.imei = GetIMEI();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// xdpi and ydpi are physical dots per inch, while the pixel sizes describe the default
		// display at this moment.
		NativeBindings.dpiWidth = metrics.xdpi;
		NativeBindings.dpiHeight = metrics.ydpi;
		NativeBindings.displayWidth = metrics.widthPixels;
		NativeBindings.displayHeight = metrics.heightPixels;
		
		mCrashlytics.SetKey("internalDir", NativeBindings.internalDir);
		mCrashlytics.SetKey("externalDir", NativeBindings.externalDir);
		mCrashlytics.SetKey("externalCacheDir", NativeBindings.externalCacheDir);
		mCrashlytics.SetKey("android_sdk_int", Integer.toString(Build.VERSION.SDK_INT));

		super.StaticInit();

		// The FMOD device is created after the superclass has initialised, and onStart and onStop
		// use it.
		sFMODAudioDevice = new FMODAudioDevice();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public boolean HasPermission(String permission)
	{
		// From API 23, a permission counts as granted only once recorded in permissionStatuses, so
		// one never passed through RequestPermissions reports false even when the system has
		// granted it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// Old Android always granted everything
			return true;
		}
		return (permissionStatuses.containsKey(permission) && permissionStatuses.get(permission).IsPermissionGranted());
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void RequestPermissions(String[] permissions, int requestCode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Below API 23 nothing happens and no result callback is made. Otherwise permissions
			// already recorded are skipped, granted ones are recorded, and only the rest go to the
			// system dialog.
			List<String> neededPermissions = new ArrayList<String>();
			for (String permission : permissions)
			{
				if (permissionStatuses.containsKey(permission))
				{
					if (permissionStatuses.get(permission).IsValid())
					{
						// Skip requesting permission that have been checked
						continue;
					}
				}
				else
				{
					// Init new permission request
					permissionStatuses.put(permission, new PermissionStatus());
				}

				int checkResult = checkSelfPermission(permission);
				if (checkResult != PackageManager.PERMISSION_GRANTED)
				{
					// We haven't tested this permission yet, so need to ask the user
					if (!permissionStatuses.get(permission).IsValid())
					{
						neededPermissions.add(permission);
					}
				}
				else
				{
					permissionStatuses.get(permission).SetPermissionGranted(true);
				}
			}

			// When nothing needs asking, the result is delivered at once with the recorded state
			// of every requested permission: an already granted camera permission yields [GRANTED]
			// without a dialog, and one recorded as denied earlier yields DENIED without asking
			// again.
			if (neededPermissions.size() != 0)
			{
				Log.d("Horque", "Requesting some permissions!");
				requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), requestCode);
			}
			else
			{
				int[] permissionResults = new int[permissions.length];
				for (int i=0; i<permissions.length; ++i) {
					permissionResults[i] = HasPermission(permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
				}
				onRequestPermissionsResult(requestCode, permissions, permissionResults);
			}
		}
	}

	/**
	 * State of one permission: unknown until a check or a request result sets it to granted or
	 * denied. The constants are instance fields.
	 */
	public class PermissionStatus
	{
		public final int PERMISSION_UNKNOWN = 0;
		public final int PERMISSION_DENIED = 1;
		public final int PERMISSION_GRANTED = 2;

		public PermissionStatus()
		{
			status = PERMISSION_UNKNOWN;
		}

		public boolean IsValid()
		{
			return status != PERMISSION_UNKNOWN;
		}

		public void SetPermissionGranted(boolean granted)
		{
			status = granted ? PERMISSION_GRANTED : PERMISSION_DENIED;
		}

		public boolean IsPermissionGranted()
		{
			return status == PERMISSION_GRANTED;
		}

		public int status;
	}

	/**
	 * Entries are added only by RequestPermissions, which HasPermission and
	 * onRequestPermissionsResult depend on.
	 */
	private Map<String, PermissionStatus> permissionStatuses = new HashMap<String, PermissionStatus>();

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		for (int i = 0; i<permissions.length; ++i)
		{
			String permission = permissions[i];

			// Results for permissions that never went through RequestPermissions are not recorded,
			// though they still reach the superclass.
			if (permissionStatuses.containsKey(permission))
			{
				permissionStatuses.get(permission).SetPermissionGranted(grantResults[i] == PackageManager.PERMISSION_GRANTED);
			}
		}

		// After the statuses, so the device id refresh there sees the new grants.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns the empty string when there is no Wi-Fi manager or the address is null.
	 */
	private String GetDeviceMAC()
	{
		String mac = "";
		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);

		if (wm != null)
		{
			mac = wm.getConnectionInfo().getMacAddress();
		}

		if (mac == null) mac = "";
		return mac;    
	}

	private String GetAndroidID()
	{
		// Returns the empty string when the setting is null.
		String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) androidId = "";
		return androidId;
	}

	@Override
	public String GetIMEI()
	{
		String imei = "";
		// Reads the IMEI only when HasPermission reports phone-state access, and returns the empty
		// string otherwise or when the value is null.
		if (HasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);        
			if (tm != null)
			{
				imei = tm.getDeviceId();
			}
			if (imei == null) imei = "";
		}
		return imei;
	}
	
	private String GetDeviceSerial()
	{
		String serial = null;
		
		// When NativeBindings.GetOS() starts with "2.2" the serial is not read; an exception while
		// reading it also leaves the empty string.
		if (!NativeBindings.GetOS().startsWith("2.2"))
		{
			try
			{
				serial = android.os.Build.SERIAL;
			}
			catch(Exception e) {
				// Serial not available on this device
			}
		}
		
		if (serial == null) serial = "";
			
		return serial;
	}
	
	@Override
	public String BuildDeviceId()
	{
		// Concatenates IMEI then MAC, each replaced by "0" when empty, and returns the MD5 of the
		// result; with neither available it hashes "00".
		String retVal = "";
		String id = GetIMEI();
		if (id == null || id.length() <= 0) id = "0";
		retVal = id;
		id = GetDeviceMAC();
		if (id == null || id.length() <= 0) id = "0";
		retVal += id;
		retVal = NativeBindings.GetMD5(retVal);
		return retVal;
	}

	// if we cant get a valid version, produce a string that will make us know something went amiss
	private String GetAppVersion()
	{
		String retVal = "";
		try
		{
			// A failed package lookup returns "?".
			retVal = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			retVal = "?";
		}
		return retVal;
	}
	
    private String GetUserName() {
        // Returns the part before the first "@" of the first account whose name has one, so
        // "name@host" gives "name"; with no such account it returns the empty string.
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccounts();

        for(Account account: accounts) {
            if(account.name.contains("@")) {
                return account.name.split("@")[0];
            }
        }
        return "";
    }

	/**
	 * Fills space[0] with free internal bytes and space[1] with free external bytes, or -1 when
	 * the external filesystem switch is off. Returns false after a developer-only toast when
	 * StatFs rejects a path.
	 */
	private boolean GetStorageSpace(long[] space)
	{
		try	{
			StatFs internalStat = new StatFs(Environment.getDataDirectory().getPath());
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	            space[0] = internalStat.getAvailableBlocksLong()*internalStat.getBlockSizeLong();
		    }
	        else {
	            // The block size is cast to long before multiplying; 1,000,000 blocks of 4096
	            // bytes is 4,096,000,000, which would overflow an int product.
	            space[0] = internalStat.getAvailableBlocks()*(long)internalStat.getBlockSize();
		    }

			if (HorqueSwitches.HORQUE_EXTERNAL_FILESYSTEM == 1)
			{
				StatFs externalStat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		            space[1] = externalStat.getAvailableBlocksLong()*externalStat.getBlockSizeLong();
			    }
		        else {
		            space[1] = externalStat.getAvailableBlocks()*(long)externalStat.getBlockSize();
			    }
			}
			else
			{
				space[1] = -1;
			}
			return true;
		}
		catch (IllegalArgumentException e)	{
			Complain("Horque", "Getting Storage Space Error! LOG ME!", true, false);
			Log.d("Horque", "GetStorageSpace Error: " + (e.getMessage() != null ? e.getMessage() : "NULL MESSAGE"));
		}
		return false;
	}

	/**
	 * With the external filesystem on, it needs at least 16 MB internal and 256 MB external, and a
	 * space shortfall message replaces an unmounted-storage one. Otherwise it needs 256 MB
	 * internal: 100 MB free gives "avail: 100.00MB, req: 256.00MB".
	 */
	private boolean ValidateStorage()
	{
		String errorMesg = null;

		if (HorqueSwitches.HORQUE_EXTERNAL_FILESYSTEM == 1)
		{		
			String extState = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(extState))
			{
				errorMesg = "External storage not available, please ensure external storage is mounted.";
			}

			long[] space = new long[2];
			if (GetStorageSpace(space)) {
				long availIn= space[0];
				long availEx = space[1];
				if (availIn < 16L*1024*1024 || availEx < 256L*1024*1024) {
					String avail1 = String.format("avail: %.2fMB, req: %.2fMB", availIn/1048576.0f, 16.0f);
					String avail2 = String.format("avail: %.2fMB, req: %.2fMB", availEx/1048576.0f, 256.0f);
					errorMesg = "More free storage space required.\nInternal " + avail1 + "\nExternal " + avail2;
				}
			}
			else {
				errorMesg = "External storage not available, please ensure external storage is mounted.";
			}
		}
		else
		{
			long[] space = new long[2];
			if (GetStorageSpace(space))
			{
				long availIn = space[0];

				if (availIn < 256L*1024*1024)
				{
					String avail1 = String.format("avail: %.2fMB, req: %.2fMB", availIn/1048576.0f, 256.0f);
					errorMesg = "More free storage space required.\nInternal " + avail1;
				}
			}
			else
			{
				errorMesg = "External storage not available, please ensure external storage is mounted.";
			}
		}

		// A failure shows a non-cancelable dialog whose single Exit button finishes the activity,
		// and false is returned.
		boolean outcome = true;
		if (errorMesg != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setMessage(errorMesg);
			builder.setCancelable(false);
			builder.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					HorqueActivity.this.finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.setOwnerActivity(this);
			alert.show();
			outcome = false;
		}
		return outcome;
	}

	/* meta */
	protected class MessageHandler extends HorqueSKUActivity.SKUMessageHandler
	{
		private EditText inputEntry;
		/**
		 * Bundles waiting for delivery, in posting order. The Message carries only the key, and
		 * whichever of handleMessage or Flush removes the bundle first processes it, so each
		 * bundle runs once.
		 */
		private LinkedHashMap<Integer, Bundle> mMessages = new LinkedHashMap<Integer, Bundle>();
		/**
		 * Incremented for every post; int overflow wraps it back to Integer.MIN_VALUE after 2^32
		 * posts.
		 */
		private int mKey = Integer.MIN_VALUE;
		/**
		 * Set true when an in-app web view opens and false on a load error; its value goes to
		 * native code with IN_APP_WEB_CLOSED.
		 */
		private boolean mWebViewOK = false;

		protected MessageHandler()
		{
			// Bound to the main looper, so handleMessage and ProcessBundle run on the UI thread
			// whichever thread posts.
			super(Looper.getMainLooper());
		}

		@Override
		public void PostMessage(String what, long delayMS, Object... args) {
			Bundle bundle = new Bundle();
			// postTime and delay are kept so Flush can work out the remaining wait. Arguments are
			// stored as arg0, arg1 and so on by type: ("url", 5, true) becomes a String, an int
			// and a boolean. Unsupported types, null included, are logged and skipped, leaving a
			// gap in the numbering.
			bundle.putLong("postTime", SystemClock.elapsedRealtime());
			bundle.putString("what", what);
			bundle.putLong("delay", delayMS);

			// Store each argument in the bundle according to its type
			for (int i = 0; i < args.length; ++i) {
				if(args[i] instanceof String) {
					bundle.putString("arg" + i, (String)args[i]);
				}
				else if(args[i] instanceof Integer) {
					bundle.putInt("arg" + i, (Integer)args[i]);
				}
				else if(args[i] instanceof Float) {
					bundle.putFloat("arg" + i, (Float)args[i]);
				}
				else if(args[i] instanceof Double) {
					bundle.putDouble("arg" + i, (Double)args[i]);
				}
				else if(args[i] instanceof Boolean) {
					bundle.putBoolean("arg" + i, (Boolean)args[i]);
				}
				else if(args[i] instanceof byte[]) {
					bundle.putByteArray("arg" + i, (byte[])args[i]);
				}
				else if(args[i] instanceof Long) {
					bundle.putLong("arg" + i, (Long)args[i]);
				}
				else {
					LogError(2, "Horque-MessageHandler", "Message: " + what + " argument: " + i + " type not supported.");
				}
			}

			int key;
			// Key allocation and insertion happen under the lock because posts come from native
			// and HTTP threads; sending the Message happens outside it.
			synchronized(this)
			{
				key = mKey;
				mKey++;
				mMessages.put(key, bundle);
			}

			// obtainMessage(key) puts the key in Message.what, which handleMessage uses to find
			// the bundle.
			sendMessageDelayed(obtainMessage(key), delayMS);
		}

		public void Flush(boolean force)
		{
			Vector<Bundle> bundles = new Vector<Bundle>();
			synchronized(this)
			{
				for(Iterator<Bundle> it = mMessages.values().iterator(); it.hasNext(); )
				{
					Bundle bundle = it.next();

					// Remaining delay is the requested delay minus the time since posting; a
					// bundle posted with 1000 ms 400 ms ago has 600 ms left and stays queued
					// unless force is set.
					long elapsed = SystemClock.elapsedRealtime() - bundle.getLong("postTime");
					long delay = bundle.getLong("delay") - elapsed;

					if (force || delay <= 0)
					{
						// Due bundles are collected under the lock and processed after it is
						// released.
						bundles.add(bundle);
						it.remove();
					}
				}
			}

			if(bundles.size() > 0)
			{
				Log.w("Horque-MessageHandler", "NDK_EGL >>> Flushing " + bundles.size() + " messages");
			}

			for (int i = 0; i < bundles.size(); ++i)
			{
				ProcessBundle(bundles.elementAt(i));
			}
		}

		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = null;
			synchronized(this)
			{
				// A missing key means Flush already processed this bundle, so the Message does
				// nothing.
				if (mMessages.containsKey(msg.what))
				{
					bundle = mMessages.get(msg.what);
					mMessages.remove(msg.what);
				}
			}
			if (bundle != null)
			{
				ProcessBundle(bundle);
			}
		}

		protected void ProcessBundle(Bundle data)
		{
			// The SKU superclass is tried first, then the fixed names below, then the registered
			// MRB consumers in registration order until one returns true.
			String what = data.getString("what");
			if (what == null)
			{
				Log.d("Horque-MessageHandler", "ERROR: WHAT IS NULL??!?!!");
			}
			else if(super.SKUProcessBundle(data)) {
				// This message has been consumed by super
			}
			else if (what.equals("LAUNCH_WEBBROWSER"))
			{
				// Opens the URL in an external app through ACTION_VIEW.
				String url = data.getString("arg0");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
			else if (what.equals("LAUNCH_WEB_IN_APP"))
			{
				// The web view covers the game; releasing the back key removes it, and detaching
				// from the window sends IN_APP_WEB_CLOSED with the callback string and whether
				// loading succeeded. onKeyUp returns true for every key.
				mWebViewOK = true;
				final String url = data.getString("arg0");
				final String callback = data.getString("arg1");
				final WebView webView = new WebView(HorqueActivity.this) {
					@Override
					protected void onDetachedFromWindow() {
						super.onDetachedFromWindow();
						// Send Callback
						NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", callback, mWebViewOK);
					}

					@Override
					public boolean onKeyUp(int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mViewGroup.removeView(this);
						}
						return true;
					}
				};
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						if (view == webView) {
							mWebViewOK = false;
						}
					}
					@Override
					@TargetApi(android.os.Build.VERSION_CODES.M)
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);
						LogError(Log.DEBUG, "Horque","WebViewClient Error: " + error.getDescription().toString());
					}
				});
				webView.loadUrl(url);
				mViewGroup.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				webView.requestFocus();
			}
			else if (what.equals("LAUNCH_EMAILCLIENT"))
			{
				// One recipient, with an HTML body converted by Html.fromHtml. The flag is set
				// before launching so the next onResume reports completion; if the chooser cannot
				// start, native code is told false at once.
				String[] to = new String[1];
				to[0] = data.getString("arg0");

				String subject = data.getString("arg1");
				String message = data.getString("arg2");
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_EMAIL, to);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
	
				mLaunchedEmailClient = true;			
				try {
				    startActivity(Intent.createChooser(intent, "Email:"));
				} catch (Exception e) {
				    NativeBindings.SendNativeMessage("EMAIL_CLIENT_FINISHED", false);
				}
			}
			else if (what.equals("CAN_LAUNCH_SMS"))
			{
				// SMS support is judged by whether the device reports the telephony feature.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
				{
					NativeBindings.SendNativeMessage("CAN_DEVICE_LAUNCH_SMS", true);
				}
				else
				{
					NativeBindings.SendNativeMessage("CAN_DEVICE_LAUNCH_SMS", false);
				}
			}
			else if (what.equals("LAUNCH_SMS"))
			{
				String message = data.getString("arg0");
				
				// An "sms:" URI with no number lets the user pick the recipient, and the text goes
				// in the "sms_body" extra.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
			 	intent.setData(Uri.parse("sms:"));
				intent.putExtra("sms_body", message);
				startActivity(intent);
			}
			else if (what.equals("COMMERCE_COMMIT"))
			{
				Log.w("Horque-MessageHandler", "COMMERCE_COMMIT not consumed!");
			}
			else if (what.equals("COMMERCE_PURCHASE"))
			{
				// Cancel any purchases when no billing
				if (HorqueSwitches.HORQUE_GOOGLE_BILLING != 1 && HorqueSwitches.HORQUE_AMAZON_BILLING != 1)
				{
					String key = NativeBindings.GetUUID();
					NativeBindings.PostNativeResult(key);
					NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", key, true, false);
				}
			}
			else if (what.equals("WHATSAPP_CAN_SEND_MESSAGE"))
			{
				// getPackageInfo throws NameNotFoundException when the package is absent, so the
				// posted result is whether it is installed.
				PackageManager pm = getPackageManager();
				boolean installed = false;
				try {
					pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
					installed = true;
				}
				catch (PackageManager.NameNotFoundException e) {
					installed = false;
				}
				NativeBindings.PostNativeResult(installed);
			}
			else if (what.equals("WHATSAPP_SEND_MESSAGE"))
			{
				// Sends plain text through ACTION_SEND addressed to that one package.
				final String text = data.getString("arg0");
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.whatsapp");
				startActivity(sendIntent);
			}
			else if(what.equals("SHOW_MESSAGEBOX"))
			{
				// Not cancelable, so the result is set by one of the two buttons: Break posts 0
				// and Skip posts 1.
				AlertDialog.Builder builder = new AlertDialog.Builder(HorqueActivity.this);
				builder.setTitle(data.getString("arg0"));
				builder.setMessage(data.getString("arg1"));
				builder.setCancelable(false);
	
				builder.setPositiveButton("Break", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NativeBindings.PostNativeResult(0);
						dialog.dismiss();
					}
				});
	
				builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NativeBindings.PostNativeResult(1);
						dialog.dismiss();
					}
				});
	
				AlertDialog alert = builder.create();
				alert.setOwnerActivity(HorqueActivity.this);
				alert.show();
			}
			else if(what.equals("DOWNLOAD_IMAGE"))
			{
				Log.e("Horque", "Horque Java Message DOWNLOAD_IMAGE is deprecated!");
			}
			//Callback from native to show keyboard
			else if(what.equals("SHOW_KEYBOARD"))
			{
				// Filter to disallow some special chars
				InputFilter inputFilter = new InputFilter(){
					// Returning "" drops the whole inserted span if any character is banned, so
					// pasting ab"c inserts nothing; returning null keeps the input.
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						for (int i = start; i < end; i++) {
							char c = source.charAt(i);
							if (c == '\\' || c == '"' || c == '\u2022'
									|| c == '\u00A5' || c == '\u00A3'
									|| c == '\u20AC' || c == '\n' || c == '\r') {
								return "";
							}
						}

						return null;
					}
				};

				// Releasing the back key while the keyboard is up cancels the dialog and tells
				// native code; other keys are passed on to dispatchKeyEvent. The length filter
				// comes from arg2, so 0 accepts no characters.
				inputEntry = new EditText(HorqueActivity.this) {
					@Override
					public boolean onKeyPreIme (int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP &&
							keyCode == KeyEvent.KEYCODE_BACK)
						{
							NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
							mInputDialog.dismiss();
							mInputDialog = null;
							return true;
						} else {
							return super.dispatchKeyEvent(event);
						}
					}
				};

				// Append input length parameter
				inputEntry.setFilters(new InputFilter[]{
						new InputFilter.LengthFilter(data.getInt("arg2")),
						inputFilter } );

				// Set number-only input type?
				if (data.getBoolean("arg3"))
				{
					// arg3 true allows digits only, with no sign or decimal point.
					inputEntry.setKeyListener(new DigitsKeyListener(false, false));
				}
				// Set Place holder text
				inputEntry.setHint(data.getString("arg1"));
				// Set initial string
				inputEntry.setText(data.getString("arg0"));
				// Place cursor at last character
				inputEntry.setSelection(inputEntry.getText().length());

				// Set "done" hardware key action
				inputEntry.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// arg0 is the starting text and arg1 the hint; the cursor begins at the end of the
				// text.
				inputEntry.setOnEditorActionListener(
						new TextView.OnEditorActionListener()
						{
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
							{
								boolean retVal = true;
								// Done, IME_NULL or Enter submits the text. When mInputDialog is
								// already null nothing is sent, so a second submit does not reach
								// native code.
								if (actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_NULL
									|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
								{
									if (mInputDialog != null) {
										NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED",
											inputEntry.getText().toString());
										mInputDialog.dismiss();
										mInputDialog = null;
									} else {
										retVal = false;
									}
								} else {
									retVal = false;
								}
								return retVal;
							}
						});

				// Build and show dialogue
				AlertDialog.Builder builder = new AlertDialog.Builder(HorqueActivity.this);
				builder.setView(inputEntry);
				// Ok and Cancel each clear mInputDialog, so a later onPause does not send a second
				// cancel.
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", inputEntry.getText().toString());

						dialog.dismiss();
						mInputDialog = null;
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
						dialog.dismiss();
						mInputDialog = null;
					}
				});

				mInputDialog = builder.create();
				mInputDialog.setOwnerActivity(HorqueActivity.this);
				// Don't close dialogue on touch outside
				mInputDialog.setCanceledOnTouchOutside(false);
				// With outside touches ignored, the dialog ends only through Ok, Cancel, Done,
				// back or onPause, and each of these reports to native code.
				mInputDialog.show();
			}
			else if(what.equals("DISABLE_IDLE_TIMER"))
			{
				boolean disable = data.getBoolean("arg0");
				// true keeps the screen on while the surface view is shown.
				mView.setKeepScreenOn(disable);
			}
			else if (what.equals("APPEND_LOCAL_NOTIFICATION_SECONDS"))
			{
				// A negative arg2 makes PostNotification use the alarm's own id as the
				// notification id; 3600 seconds schedules it an hour from now.
				String msg = data.getString("arg0");
				int seconds = data.getInt("arg1");
				int notificationId = data.getInt("arg2");
				String deepLink = data.getString("arg3");
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, seconds);
				PostNotification(msg, cal, notificationId, deepLink);
			}
			else if (what.equals("APPEND_LOCAL_NOTIFICATION_TIME"))
			{
				// Moves ahead arg1 days, then sets the clock time: day 1, hour 9 and minute 30
				// gives tomorrow at 09:30:00.000. With day 0 and an hour already past, the time
				// lies in the past.
				String msg = data.getString("arg0");
				int day = data.getInt("arg1");
				int hour = data.getInt("arg2");
				int minute = data.getInt("arg3");
				String deepLink = data.getString("arg4");
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, day);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// 0 is not negative, so notifications scheduled this way carry id 0.
				PostNotification(msg, cal, 0, deepLink);
			}
			else if (what.equals("COMPLAIN"))
			{
				String tag = data.getString("arg0");
				String msg = data.getString("arg1");
				// force is true, so the toast appears even while paused.
				Complain("Horque-" + tag, msg, false, true);
			}
			else if (what.equals("FINISH"))
			{
				// Sends the task to the background instead of finishing the activity.
				moveTaskToBack(true);
			}
			else if (what.equals("GET_ADVERTISING_ID"))
			{
				NativeBindings.PostNativeResult(GetAdvertisingId());
			}
			else if (what.equals("IS_AD_TRACKING_LIMITED"))
			{
				boolean limited = IsAdTrackingLimited();
				NativeBindings.PostNativeResult(limited);
			}
			else if (what.equals("COPY_TO_CLIPBOARD"))
			{
				String toCopy = data.getString("arg0");
				// Puts the text on the clipboard as plain text with the label "text".
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", toCopy);
				clipboard.setPrimaryClip(clip);
			}
			else
			{
				boolean consumed = false;
				// Stops at the first consumer that returns true.
				for (int i = 0; !consumed && i < mRegisteredMRBConsumers.size(); ++i)
				{
					consumed = mRegisteredMRBConsumers.get(i).RespondToMessage(data);
				}
				
				if ( !consumed )
				{
					Log.w("Horque-MessageHandler", "   *** Not consumed! *** - " + what);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Native code gets the surface with its pixel size; surfaceCreated does nothing because
		// surfaceChanged follows creation with the first size.
		NativeBindings.OnSurfaceChanged(holder.getSurface(), width, height);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// A null surface with size 0x0 tells native code the surface has gone.
		NativeBindings.OnSurfaceChanged(null, 0, 0);
	}
	
	public void Complain(String tag, String message, boolean devOnly, boolean force)
	{
		// The message is always logged; the toast appears only while resumed or when forced, and
		// devOnly toasts need the dev server.
		LogError(1, tag, message);
		
		if (!mPaused || force)
		{
			if(!devOnly || NativeBindings.IsDevServer())
			{
				if (mComplainToast != null)
				{
					mComplainToast.cancel();
				}
				mComplainToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				mComplainToast.show();
			}
		}
	}
	
	@Override
	public void LogError(int priority, String tag, String message)
	{
		// Logged at error level whatever the priority; the priority goes only to the crash logger.
		Log.e(tag, message);
		mCrashlytics.LogError(priority, tag, message);
	}
	
	@Override
	public void LogKeyValue(String key, String value)
	{
		mCrashlytics.SetKey(key, value);
	}

	/**
	 * The id serves as the PendingIntent request code and the preferences key, so onResume can
	 * rebuild and cancel the alarm. commit writes the record synchronously before the alarm is
	 * set. deepLink must be non-null.
	 */
	private void PostNotification(String msg, Calendar cal, int notificationId, String deepLink)
	{
		int id = mNotificationKey;
		mNotificationKey++;

		SharedPreferences sharedPref = getSharedPreferences("notifications", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(String.valueOf(id), id);
		editor.commit();
		
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.setAction("com.privera.android.horque.LOCAL_NOTIFICATION");
		
		Bundle extras = new Bundle();
		extras.putString("message", msg);
		// A negative notificationId falls back to the alarm id, so -1 with id 12345 shows
		// notification 12345.
		extras.putInt("id", (notificationId < 0) ? id : notificationId);

		if (!deepLink.isEmpty()) {
			extras.putString("DeepLink", deepLink);
		}

		intent.putExtras(extras);
		PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT);
		
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; FLAG_ONE_SHOT lets the
		// PendingIntent be used once.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
}
