/*
 * Gathers device, app and network values for native code and declares the native entry points that
 * native code implements. Public static fields hold values such as directories, identifiers and
 * display size, and most getters return them unchanged, so each returns null or zero until some
 * code assigns it. Other getters compute a value on each call (hashes, time zone, addresses,
 * UUIDs) or relay to HorqueActivity and StartupIntroVideo. Several of these return zero, false or
 * "" when HorqueActivity.GetActivity() returns null. All state is static, so every caller shares
 * one copy for the life of the process.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.Keep;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class NativeBindings
{
    /**
     * An AtomicBoolean lets one thread set the flag and another read it without locking.
     */
    public static AtomicBoolean shouldPurge = new AtomicBoolean(false);

    /**
     * These fields start as null or zero and are not assigned in this class; the plain getters
     * below hand back whatever is stored at the time of the call.
     */
    public static String userName = null;
    public static String internalDir = null;
    public static String externalDir = null;
    public static String externalCacheDir = null;
    public static String deviceId = null;
    public static String deviceMAC = null;
    public static String deviceSerial = null;
    public static String appVersion = null;
    public static int displayWidth = 0;
    public static int displayHeight = 0;
    public static float dpiWidth = 0.0f;
    public static float dpiHeight = 0.0f;
    public static String libDir = null;
    public static String deepLinkString = null;
    public static String packageName= null;
    public static String imei= null;
    public static String language= null;
    public static String androidID= null;
    public static String fcmRegId = null;

    //
    // C Language Bindings
    //
    public static native boolean IsDevServer();
    /**
     * Native methods have no Java body and are bound through JNI; calling one before its library
     * is loaded throws UnsatisfiedLinkError.
     */
    public static native boolean UseProdAdKeys();

    public static native void OnPreCreate();
    public static native void OnCreate(Activity activity);
    public static native void OnDestroy();
    public static native void OnPause();
    public static native void OnResume();
    public static native void OnRestart();
    public static native void OnStart();
    public static native void OnStop();
    public static native void OnSurfaceChanged(Surface surface, int width, int height);
    /**
     * Varargs: callers may pass loose arguments or an Object[], and either way native code
     * receives one array.
     */
    public static native void SendNativeMessage(String message, Object... args);
    public static native void PostNativeResult(Object result);
    public static native void SetAssetManager(AssetManager assetManager);
    public static native boolean IsConsumable(String skuId);
    public static native void GoogleGameServicesSignedIn(String playerId, String displayName);
    public static native void GoogleGameServicesSignedOut();
    public static native boolean HTTPPostData(long id, byte[] data, int size);
    public static native void HTTPPostComplete(long id, boolean error, int statusCode);
    public static native void HTTPPostResponse(long id, int statusCode, String headers, String body);

    //
    // Java functions called by C
    //
    public static void SendJavaMessage( String name, Object[] args)
    {
        // A relay only: name and args reach HorqueActivity.SendMessage unchanged.
        HorqueActivity.SendMessage( name, 0L, args);
    }

    public static String ToHexString(byte[] data)
    {
        // A null array gives "" rather than an exception, which is how a null digest from
        // GetMD5(byte[]) reaches callers of GetMD5(String).
        if(data==null)
            return "";
        // Two digits a byte, leading zeros kept: {0x00, 0x0f} gives "000f".
        StringBuilder hex = new StringBuilder();
        // %02x prints a negative byte as its unsigned value, so (byte)0xff gives "ff", not "-1".
        for (byte b : data)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static String GetMD5(String s)
    {
        // getBytes() uses the platform default charset, and a null s throws NullPointerException.
        // An MD5 digest is 16 bytes, so a successful call returns 32 hex characters.
        return ToHexString(GetMD5(s.getBytes()));
    }

    public static byte[] GetMD5(byte[] data)
    {
        // Stays null if the runtime has no MD5 provider, because the exception is only printed.
        byte[] hash = null;

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null data array throws NullPointerException here, which the catch below does not
            // handle.
            md.update(data, 0, data.length);
            hash = md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * The short daylight-saving name while the zone is in daylight time now, else the standard
     * name. Returns "" only if there is no default zone.
     */
    public static synchronized String GetTimeZoneAbbreviation()
    {
        TimeZone tz = TimeZone.getDefault();
        if (tz != null)
            return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        return "";
    }

    public static String GetAndroidID()
    {
        return androidID;
    }

    public static String GetAppVersion()
    {
        return appVersion;
    }

    // Returns the non-loopback addresses of one family only: IPv6 addresses
    // (upper-cased, without scope identifier) when preferIPv6 is set, else IPv4.
    public static ArrayList<String> GetIPAddresses(boolean preferIPv6)
    {
        ArrayList<String> ips = new ArrayList<String>();
        // Any exception ends the scan and returns whatever addresses were collected up to that
        // point.
        try
        {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
                NetworkInterface interfc = interfaces.nextElement();
                Enumeration<InetAddress> addrs = interfc.getInetAddresses();
                while (addrs.hasMoreElements())
                {
                    InetAddress addr = addrs.nextElement();
                    if (addr.isLoopbackAddress())
                        continue;
                    String hostAddress = addr.getHostAddress();
                    boolean isIPv4 = hostAddress.indexOf(':') < 0;
                    if (preferIPv6)
                    {
                        if (!isIPv4)
                        {
                            // Trim off any scope identifier.
                            int percent = hostAddress.indexOf('%');
                            if (percent >= 0)
                                hostAddress = hostAddress.substring(0,percent);
                            hostAddress = hostAddress.toUpperCase();
                            ips.add( hostAddress );
                        }
                    }
                    else
                    {
                        if (isIPv4)
                            ips.add( hostAddress );
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Ignore exceptions here.
        }
        return ips;
    }

    public static Long GetAllocatedMemory()
    {
        // GetAllocatedMemory, GetAvailableMemory and GetTotalMemory all report 0L when there is no
        // current activity, so callers cannot tell a missing activity from a real zero.
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.GetAllocatedMemory();
        return 0L;
    }

    public static Long GetAvailableMemory()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.GetAvailableMemory();
        return 0L;
    }

    public static String GetDeepLinkString()
    {
        // The link can be read only once: the first call returns it and clears the field, and
        // later calls return "" until deepLinkString is assigned again.
        if (deepLinkString == null)
            return "";

        String link = deepLinkString;
        deepLinkString = null;
        return link;
    }

    public static String GetDeviceId()
    {
        return deviceId;
    }

    public static String GetDeviceMAC()
    {
        return deviceMAC;
    }

    public static String GetDeviceSerial()
    {
        return deviceSerial;
    }

    public static String GetDeviceType()
    {
        return Build.MODEL;
    }

    public static String GetExternalCacheDir()
    {
        return externalCacheDir;
    }

    public static String GetExternalDir()
    {
        return externalDir;
    }

    public static String GetFcmRegId()
    {
        return fcmRegId;
    }

    public static String GetIMEI()
    {
        return imei;
    }

    public static String GetInternalDir()
    {
        return internalDir;
    }

    public static String GetLanguage()
    {
        return language;
    }

    public static String GetLibDir()
    {
        return libDir;
    }

    public static String GetOS()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * Hex of the activity's signature hash for the given id, or "" when there is no activity or
     * the hash is null.
     */
    public static String GetPackageInfo(int id)
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return ToHexString(activity.getSignatureHash(id));
        else
            return "";
    }

    public static String GetPackageName()
    {
        return packageName;
    }

    public static String GetUserName()
    {
        return userName;
    }

    public static Long GetTotalMemory()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.GetTotalMemory();
        return 0L;
    }

    /**
     * Each call makes a new random UUID, formatted as 36 characters with hyphens.
     */
    public static String GetUUID()
    {
        return UUID.randomUUID().toString();
    }

    public static void HTTPSendJSONRequest(long requestId, String requestUrl, final String method, final String contentType, final byte[] data, String[] headers)
    {
        HorqueActivity.HTTPSendJSONRequest( requestId, requestUrl, method, contentType, data, headers );
    }

    /**
     * The primitive fields are autoboxed into Float and Integer here, so these getters never
     * return null.
     */
    public static Float GetDpiHeight()
    {
        return dpiHeight;
    }

    public static Float GetDpiWidth()
    {
        return dpiWidth;
    }

    public static Integer GetDisplayHeight()
    {
        return displayHeight;
    }

    public static Integer GetDisplayWidth()
    {
        return displayWidth;
    }

    public static void StartupIntroLoadingFrame(int frame)
    {
        StartupIntroVideo.loadingFrame( frame );
    }

    public static boolean StartupIntroPlay(String filename, int frame)
    {
        return StartupIntroVideo.play( HorqueActivity.GetActivity(), filename, frame );
    }

    public static int StartupIntroState(int vid)
    {
        return StartupIntroVideo.state(vid);
    }

    public static void StartupIntroStop(int vid)
    {
        StartupIntroVideo.stop(vid);
    }

    public static Boolean IsAvailableMemoryLow()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.IsAvailableMemoryLow();
        else
            return false;
    }

    /**
     * Interfaces that are down or loopback are skipped, as are link-local, loopback and multicast
     * addresses, so an fe80:: address alone does not count as IPv6.
     */
    public static boolean IsIPv6() {
        // True only when the active interfaces have IPv6 addresses but no IPv4 ones.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            boolean hasIPv6 = false;
            boolean hasIPv4 = false;
            while(interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if(networkInterface.isUp() && !networkInterface.isLoopback()) {
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        InetAddress inetAddress = interfaceAddress.getAddress();
                        if (!inetAddress.isLinkLocalAddress() && !inetAddress.isLoopbackAddress() && !inetAddress.isMulticastAddress()) {
                            if (inetAddress instanceof Inet6Address) {
                                hasIPv6 = true;
                            } else if (inetAddress instanceof Inet4Address) {
                                hasIPv4 = true;
                            }
                        }
                    }
                }
            }
            // With only 2001:db8::1 found, the result is true. With both families found, neither
            // branch returns, so control falls through to false, as it also does after a
            // SocketException.
            if (!hasIPv6 && !hasIPv4) {
                return false;
            }
            else if (!hasIPv4 && hasIPv6) {
                return true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when there is no current activity.
     */
    public static Boolean IsTablet()
    {
        HorqueActivity activity = HorqueActivity.GetActivity();
        if (activity != null)
            return activity.IsTablet();
        else
            return false;
    }
}
