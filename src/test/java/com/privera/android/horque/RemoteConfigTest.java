/*
 * Checks how Firebase Remote Config values reach the engine through REMOTE_CONFIG_* messages, and
 * that the fetched performance_monitoring_enabled value drives FirebasePerformance. Each test
 * fills the stubbed server before launch, so the fetch at startup sees those values. The questions
 * then go through ask, and a dev-server flag switches lookups to keys ending in _debug. A live
 * server update is expected to replace a value, and a failed fetch must still report
 * initialization once while falling back to defaults.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Remote config and the performance switch. */
public class RemoteConfigTest extends GameTestBase {

    @Before
    public void resetRemoteConfig() {
        // Remote config and the performance flag are static across tests, so both are reset here
        // so that each test starts from an empty config with collection off.
        FirebaseRemoteConfig.reset();
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
    }

    private static Object ask(String name, Object... args) {
        // Answers pile up in results(), so the newest element is the answer to this message.
        send(name, args);
        List<Object> results = results();
        return results.get(results.size() - 1);
    }

    @Test
    public void fetchedValuesReachTheEngine() {
        Map<String, String> server = new HashMap<>();
        server.put("greeting", "hi");
        server.put("greeting_debug", "hi dev");
        server.put("ratio", "0.25");
        server.put("count", "42");
        server.put("flag", "true");
        server.put("shop_a", "1");
        server.put("shop_b_debug", "2");
        server.put("performance_monitoring_enabled", "true");
        // The _debug keys stand in for dev-server values; shop_a, shop_b_debug and shop_default
        // test key listing by prefix in each mode.
        FirebaseRemoteConfig.setServerValues(server);
        // A local default counts for lookups ("shop_default" gives "d") but is not listed by
        // REMOTE_CONFIG_GET_KEYS below.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("shop_default", "d"));
        launch();

        assertEquals(1, messages("REMOTE_CONFIG_INITIALIZED").size());
        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        assertEquals("hi", ask("REMOTE_CONFIG_GET_STRING", "greeting", "none"));
        assertEquals("none", ask("REMOTE_CONFIG_GET_STRING", "missing", "none"));
        assertEquals("d", ask("REMOTE_CONFIG_GET_STRING", "shop_default", "none"));
        assertEquals(0.25, ask("REMOTE_CONFIG_GET_FLOAT", "ratio", 1.5));
        // "greeting" holds "hi", which is not a number, so the default 1.5 comes back; the bool
        // lookup at 161 falls back the same way.
        assertEquals(1.5, ask("REMOTE_CONFIG_GET_FLOAT", "greeting", 1.5));
        assertEquals(42L, ask("REMOTE_CONFIG_GET_INT", "count", 7L));
        assertEquals(7L, ask("REMOTE_CONFIG_GET_INT", "missing", 7L));
        assertEquals(true, ask("REMOTE_CONFIG_GET_BOOL", "flag", false));
        assertEquals(true, ask("REMOTE_CONFIG_GET_BOOL", "greeting", true));
        // Outside dev mode only non-debug keys with the prefix are listed, so shop_b_debug is left
        // out.
        assertEquals("shop_a", ask("REMOTE_CONFIG_GET_KEYS", "shop_"));

        // In dev mode "greeting" reads "greeting_debug", and key listing gives only debug keys
        // with the suffix removed, so "shop_b_debug" becomes "shop_b".
        ShadowNativeBindings.devServer = true;
        assertEquals("hi dev", ask("REMOTE_CONFIG_GET_STRING", "greeting", "none"));
        assertEquals("shop_b", ask("REMOTE_CONFIG_GET_KEYS", "shop_"));
        assertEquals("", ask("REMOTE_CONFIG_GET_KEYS", "other"));
        ShadowNativeBindings.devServer = false;

        server.put("greeting", "hello");
        // A real-time update is pushed after launch, and once the looper runs it replaces "hi"
        // with "hello".
        FirebaseRemoteConfig.pushServerUpdate(server);
        idle();
        assertEquals("hello", ask("REMOTE_CONFIG_GET_STRING", "greeting", "none"));
    }

    @Test
    public void failedFetchStillInitializesWithDefaults() {
        // Collection starts on so the test can show that a failed fetch turns it off again.
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("greeting", "hi"));
        FirebaseRemoteConfig.setServerReachable(false);
        launch();

        assertEquals(1, messages("REMOTE_CONFIG_INITIALIZED").size());
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        // The server value was never fetched, so the caller's default comes back.
        assertEquals("none", ask("REMOTE_CONFIG_GET_STRING", "greeting", "none"));
    }
}
