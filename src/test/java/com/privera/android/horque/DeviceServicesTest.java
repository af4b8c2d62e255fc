/*
 * Device state is set through Robolectric shadows, such as accounts, the package signature, memory
 * info, telephony, storage stats and granted permissions, before or after the activity launches.
 * The tests then check the values NativeBindings returns and how the activity behaves. Before each
 * test, the advertising id lookup is made available with ad tracking not limited.
 */
package com.privera.android.horque;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/** The engine's device queries, advertising id, permissions and the storage check on start. */
public class DeviceServicesTest extends GameTestBase {
    /**
     * The same request code goes to RequestPermissions and to onRequestPermissionsResult, so each
     * result is matched to the request that asked for it.
     */
    private static final int ASK = 200;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetServices() {
        AdvertisingIdClient.setAvailable(true);
        AdvertisingIdClient.setLimitAdTracking(false);
    }

    @Test
    public void advertisingIdIsEmptyAndLimitedUntilALookupComesBack() throws Exception {
        AdvertisingIdClient.setAvailable(false);
        launch();
        send("GET_ADVERTISING_ID");
        send("IS_AD_TRACKING_LIMITED");
        // While the lookup is unavailable, the advertising id is empty and ad tracking counts as
        // limited.
        assertEquals(List.of("", true), results());

        AdvertisingIdClient.setAvailable(true);
        String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // The id arrives from a lookup that does not finish at once, so the query is resent every
        // 10 ms until the id shows up; the assert inside the loop fails the test after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !results().contains(id); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            send("GET_ADVERTISING_ID");
        }
        send("IS_AD_TRACKING_LIMITED");
        assertEquals(false, results().get(results().size() - 1));
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        // Before any activity exists, these queries answer with zero and the empty string.
        assertEquals(0L, (long) NativeBindings.GetTotalMemory()); // no activity yet
        assertEquals("", NativeBindings.GetPackageInfo(0));

        shadowOf(AccountManager.get(app)).addAccount(new Account("ace@example.com", "com.google"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("c0ffee")};
        app.getApplicationInfo().nativeLibraryDir = "/data/app/horque/lib/arm64";
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // enough storage
        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeBindings.GetInternalDir());
        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeBindings.GetExternalDir());
        // The user name is the part of the device's Google account name before the @ sign.
        assertEquals("ace", NativeBindings.GetUserName());
        assertEquals("1.0", NativeBindings.GetAppVersion());
        assertEquals(470, (int) NativeBindings.GetDisplayHeight());
        assertFalse(NativeBindings.IsTablet());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000;
        memory.availMem = memory.threshold = 1000;
        ShadowActivityManager manager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        manager.setMemoryInfo(memory);
        // Allocated memory is total minus available: 4000 − 1000 = 3000.
        assertEquals(List.of(1000L, 3000L, 4000L), List.of(NativeBindings.GetAvailableMemory(),
                NativeBindings.GetAllocatedMemory(), NativeBindings.GetTotalMemory()));
        // Available memory equal to the threshold (1000) counts as low, but with the threshold at
        // 999 it does not.
        assertTrue(NativeBindings.IsAvailableMemoryLow());
        memory.threshold = 999;
        manager.setMemoryInfo(memory);
        assertFalse(NativeBindings.IsAvailableMemoryLow());

        assertEquals("5f80e231382769b0102b1164cf722d83", NativeBindings.GetPackageInfo(0));
        // Only index 0 returns a value here; index 1 returns the empty string.
        assertEquals("", NativeBindings.GetPackageInfo(1));
        // GetMD5 returns the digest as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeBindings.GetMD5("abc"));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", NativeBindings.GetMD5("363"));
        assertEquals(app.getPackageName(), NativeBindings.GetPackageName());
        assertEquals("/data/app/horque/lib/arm64", NativeBindings.GetLibDir());
        // Each call returns a new UUID, and fromString would throw if the text were not in UUID
        // form.
        assertNotEquals(UUID.fromString(NativeBindings.GetUUID()), UUID.fromString(NativeBindings.GetUUID()));

        // The default time zone is global to the JVM, so it is restored in the finally block even
        // if an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // The abbreviation depends on whether the current moment is in daylight time, so the
            // expected value is worked out the same way.
            assertEquals(TimeZone.getDefault().inDaylightTime(new Date()) ? "EDT" : "EST", NativeBindings.GetTimeZoneAbbreviation());
            TimeZone.setDefault(new SimpleTimeZone(-5 * 3600000, "America/New_York")); // never in daylight time
            assertEquals("EST", NativeBindings.GetTimeZoneAbbreviation());
        } finally {
            TimeZone.setDefault(zone);
        }

        // IPv4 results exclude IPv6 forms and 127.x loopback addresses. IPv6 results have no
        // %scope suffix, are upper case and exclude addresses ending in :0:1. The lists are
        // printed as the failure message.
        List<String> v4 = NativeBindings.GetIPAddresses(false), v6 = NativeBindings.GetIPAddresses(true);
        assertTrue(v4 + " " + v6, v4.stream().noneMatch(ip -> ip.contains(":") || ip.startsWith("127.")) && v6.stream()
                .allMatch(ip -> ip.contains(":") && !ip.contains("%") && ip.equals(ip.toUpperCase()) && !ip.endsWith(":0:1")));
        // IsIPv6 is never true while an IPv4 address exists.
        assertFalse(!v4.isEmpty() && NativeBindings.IsIPv6());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void aLargeScreenIsATablet() {
        launch();
        assertTrue(NativeBindings.IsTablet());
    }

    @Test
    public void permissionsAreAskedWhileUnknownAndTheirAnswersKept() {
        launch();
        String phone = Manifest.permission.READ_PHONE_STATE;
        String camera = Manifest.permission.CAMERA;
        String mic = Manifest.permission.RECORD_AUDIO;
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        String imei = "356938035643809";
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        ShadowActivity shadow = shadowOf(activity);
        assertFalse(activity.HasPermission(phone));

        activity.RequestPermissions(new String[] {phone, camera}, ASK);
        assertArrayEquals(new String[] {phone, camera}, shadow.getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(ASK, new String[] {phone, camera},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A granted answer and a denied answer are both kept, and READ_PHONE_STATE being granted
        // is what lets GetIMEI return the device id.
        assertTrue(activity.HasPermission(phone));
        assertFalse(activity.HasPermission(camera));
        String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        assertEquals(imei, NativeBindings.GetIMEI());
        // The device id is the MD5 of the IMEI followed by the Wi-Fi MAC address, with "0" used
        // instead when the MAC is empty.
        assertEquals(NativeBindings.GetMD5(imei + (mac.isEmpty() ? "0" : mac)), NativeBindings.GetDeviceId());

        // A cancelled request leaves the permission unknown, so only it is asked again.
        activity.RequestPermissions(new String[] {mic}, ASK);
        // Empty result arrays are how a cancelled request arrives.
        activity.onRequestPermissionsResult(ASK, new String[0], new int[0]);
        activity.RequestPermissions(new String[] {phone, camera, mic}, ASK);
        assertArrayEquals(new String[] {mic}, shadow.getLastRequestedPermission().requestedPermissions);

        // Answered permissions and ones the system already grants are not asked again.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        shadowOf(app).grantPermissions(location);
        activity.RequestPermissions(new String[] {phone, camera, location}, ASK);
        // The same request object is still the last one, so no new request was made: the phone and
        // camera answers are remembered, and location is already granted by the system.
        assertSame(asked, shadow.getLastRequestedPermission());
        assertTrue(activity.HasPermission(location));
        assertFalse(activity.HasPermission(camera));
    }

    @Test
    public void tooLittleStorageShowsAnErrorWhoseExitFinishesTheGame() {
        // At 4096 bytes per block, 25600 available blocks give 100 MB, which is less than the 256
        // MB the start-up check needs, so the error dialog is shown.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 25600, 25600);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Internal avail: 100.00MB, req: 256.00MB"));
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Finishing happens only once idle() has run the work queued by the button click.
        idle();
        assertTrue(activity.isFinishing());
    }
}
