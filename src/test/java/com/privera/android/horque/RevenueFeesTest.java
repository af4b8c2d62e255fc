/*
 * Checks RevenueFees.netFactor, which turns a JSON fee table into the share of the price that
 * remains after the store fee: KR's iap_fee 20 gives 1 − 20/100 = 0.80. Country codes match
 * regardless of case, and a country without the needed fee uses "default". Missing or unreadable
 * data, a table with no "default" entry, a missing fee, or a fee above 100 all give 1.0.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RevenueFeesTest {

    /**
     * XX's fee of 150 is out of range on purpose, and KR has no sub_fee, so its subscription
     * factor comes from the default 15 and equals 0.85.
     */
    private static final String FEES =
            "{\"default\":{\"iap_fee\":30,\"sub_fee\":15},\"KR\":{\"iap_fee\":20},\"XX\":{\"iap_fee\":150}}";

    @Test
    public void countryFeeWinsOverDefaultAndSubscriptionUsesItsOwnFee() {
        assertEquals(0.80, RevenueFees.netFactor(FEES, "kr", false), 1e-9);
        assertEquals(0.85, RevenueFees.netFactor(FEES, "KR", true), 1e-9);
        assertEquals(0.70, RevenueFees.netFactor(FEES, "US", false), 1e-9);
        assertEquals(0.70, RevenueFees.netFactor(FEES, null, false), 1e-9);
    }

    @Test
    public void missingOrBrokenDataAndFeesOutOfRangeGiveTheFullPrice() {
        assertEquals(1.0, RevenueFees.netFactor(null, "US", false), 0);
        assertEquals(1.0, RevenueFees.netFactor("{not json", "US", false), 0);
        // KR has its own iap_fee, but the table has no "default" entry, and that alone is enough
        // to give the full price.
        assertEquals(1.0, RevenueFees.netFactor("{\"KR\":{\"iap_fee\":20}}", "KR", false), 0);
        assertEquals(1.0, RevenueFees.netFactor("{\"default\":{}}", "KR", true), 0);
        assertEquals(1.0, RevenueFees.netFactor(FEES, "XX", false), 0);
    }
}
