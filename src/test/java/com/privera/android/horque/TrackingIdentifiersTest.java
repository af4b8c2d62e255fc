/*
 * Checks the identifiers JSON the engine reads for Singular in each tracking state: stopped,
 * resumed before the lookups finish, after the app set id and advertising id lookups, with ad
 * tracking limited, after a stop and resume, and with Singular switched off. The lookups run on a
 * thread named SingularServerIdentifiers, which awaitLookups joins before draining the main
 * looper. @Before and @After set and clear the static Singular switches so that other tests see
 * them off.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** The identifiers the engine asks for (TrackingIdentifiers.identifiersJson) for Singular. */
public class TrackingIdentifiersTest extends GameTestBase {

    @Before
    public void singularOn() {
        AdvertisingIdClient.setAvailable(true);
        AdvertisingIdClient.setLimitAdTracking(false);
        HorqueSwitches.HORQUE_SINGULAR = 1;
        HorqueSwitches.HORQUE_SINGULAR_SDK_KEY = "key";
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "secret";
    }

    @After
    public void singularOff() {
        HorqueSwitches.HORQUE_SINGULAR = 0;
        HorqueSwitches.HORQUE_SINGULAR_SDK_KEY = "";
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "";
    }

    @Test
    public void identifiersCarryTheIdsTrackingAllowsAndAStopWipesThem() throws Exception {
        launch();
        Singular.stopAllTracking();
        // While tracking is stopped, the JSON holds only this flag.
        assertEquals("{\"tracking_stopped\":true}", json());
        Singular.resumeAllTracking();

        // Until the lookups come back (here the advertising id's fails), no id and dnt.
        AdvertisingIdClient.setAvailable(false);
        JSONObject ids = new JSONObject(json());
        assertFalse(ids.has("asid") || ids.has("aifa"));
        assertTrue(ids.getBoolean("dnt"));
        awaitLookups();
        AdvertisingIdClient.setAvailable(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The json() call made after five idle minutes starts the lookups again, and awaitLookups
        // lets them finish before the next read.
        json();
        awaitLookups();
        ids = new JSONObject(json());
        assertEquals(AppSet.getClient(activity).getAppSetIdInfo().getResult().getId(), ids.getString("asid"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), ids.getString("aifa"));
        assertFalse(ids.getBoolean("dnt"));
        assertEquals(Build.VERSION.RELEASE, ids.getString("ve"));
        assertEquals(Build.MODEL, ids.getString("mo"));
        assertEquals("1.0", ids.getString("app_v"));
        assertFalse(ids.getJSONObject("data_sharing_options").getBoolean("limit_data_sharing"));

        AdvertisingIdClient.setLimitAdTracking(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        json();
        awaitLookups();
        ids = new JSONObject(json());
        // With ad tracking limited, the app set id stays, the advertising id is left out and dnt
        // is true.
        assertTrue(ids.has("asid") && !ids.has("aifa") && ids.getBoolean("dnt"));

        Singular.stopAllTracking();
        json();
        Singular.resumeAllTracking();
        // A stop wipes the ids fetched before it, so asid is missing after resuming.
        assertFalse(new JSONObject(json()).has("asid"));

        HorqueSwitches.HORQUE_SINGULAR = 0;
        assertEquals("", json());
    }

    private String json() {
        return TrackingIdentifiers.identifiersJson(activity);
    }

    private static void awaitLookups() throws InterruptedException {
        // Each thread with this name is joined for up to ten seconds; a thread started after this
        // snapshot is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("SingularServerIdentifiers")) {
                thread.join(10000);
            }
        }
        idle();
    }
}
