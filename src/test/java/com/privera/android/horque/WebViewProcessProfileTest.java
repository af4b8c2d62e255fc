/*
 * Checks that WebViewProcessProfile.configure reserves the first profile slot for a fresh process
 * and returns the same suffix on a second call. Both static fields are cleared first so that an
 * earlier test's reservation does not carry over; the reservation shows up as a lock file under
 * the no-backup directory.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewProcessProfileTest {

    @Test
    public void reservesAProfileAndKeepsItsSuffix() {
        // A fresh process: nothing reserved yet.
        ReflectionHelpers.setStaticField(WebViewProcessProfile.class, "dataSuffix", null);
        ReflectionHelpers.setStaticField(WebViewProcessProfile.class, "reservedLease", null);
        android.content.Context context = RuntimeEnvironment.getApplication();
        String suffix = WebViewProcessProfile.configure(context);
        assertEquals("horque_webview_0", suffix);
        assertTrue(new File(context.getNoBackupFilesDir(), "horque_webview_leases/horque_webview_0.lock").exists());
        assertEquals(suffix, WebViewProcessProfile.configure(context));
    }
}
