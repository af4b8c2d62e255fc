/*
 * Google Play Billing is driven the way the engine drives it: through messages, against a store
 * whose two products @Before defines. A COMMERCE_PURCHASE alone only comes back cancelled; a paid
 * purchase reaches the game only through BillingTestStore.testDeliverPurchase, after which the
 * tests read the messages the game sends back. The switches are static, so @After turns them off
 * to keep them from leaking into later tests.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingTestStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.singular.sdk.Singular;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Billing as the engine drives it; the store answers unpaid and only this test pays. */
public class BillingTest extends GameTestBase {

    @Before
    public void store() {
        HorqueSwitches.HORQUE_GOOGLE_BILLING = 1;
        BillingClient.resetStore();
        // Prices are given in micros, so 990000 stands for 0.99 USD and 4990000 for 4.99 USD.
        BillingClient.putProduct(ProductDetails.oneTime("gems", "Gems", "$0.99", 990000, "USD"));
        BillingClient.putProduct(ProductDetails.subscription("vip_subscription", "VIP",
                new ProductDetails.SubscriptionOfferDetails("offer", new ProductDetails.PricingPhase("$4.99", 4990000, "USD"))));
    }

    @After
    public void switchesOff() {
        HorqueSwitches.HORQUE_GOOGLE_BILLING = 0;
        HorqueSwitches.HORQUE_SINGULAR = 0;
        HorqueSwitches.HORQUE_SINGULAR_SDK_KEY = "";
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "";
    }

    /** A paid purchase, as only test code may make one. */
    private static Purchase paid(String sku, String token) throws Exception {
        // The signature is "sig-" plus the token, so an assertion can match a completed message to
        // its purchase by the token alone.
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "sig-" + token);
    }

    private static List<Object> last(String name) {
        List<Object[]> all = messages(name);
        // Returns the fields of the most recent message with this name; if no such message was
        // sent, get(-1) throws IndexOutOfBoundsException and the test fails.
        return Arrays.asList(all.get(all.size() - 1));
    }

    @Test
    public void checkProductInfoPurchaseFinalizeAndSettings() throws Exception {
        launch();
        send("COMMERCE_CHECK_AVAILABLE");
        assertEquals(List.of(true), last("COMMERCE_CHECK_AVAILABLE_COMPLETED"));
        // The request gives a count, that many product ids and then a request id (7), which is
        // echoed at the start of each reply; FINISHED lists every product as an id and price pair.
        send("COMMERCE_PRODUCT_INFO_REQUEST", 2, "gems", "vip_subscription", 7);
        assertEquals(List.of(7, "gems", "$0.99"), last("COMMERCE_PRODUCT_INFO_REQUEST_UPDATED"));
        assertEquals(List.of(7, "gems", "$0.99", "vip_subscription", "$4.99"), last("COMMERCE_PRODUCT_INFO_REQUEST_FINISHED"));

        send("COMMERCE_PURCHASE", "gems", "Consumable");
        // With no payment from the store, the purchase comes back cancelled with both flags false
        // and never completes.
        assertEquals(List.of(false, false), last("COMMERCE_PURCHASE_CANCELED"));
        assertTrue(messages("COMMERCE_PURCHASE_COMPLETED").isEmpty());
        Purchase gems = paid("gems", "t1");
        BillingTestStore.testDeliverPurchase(ProductType.INAPP, gems);
        BillingTestStore.testDeliverPurchase(ProductType.SUBS, paid("vip_subscription", "t2"));
        idle();
        // A completed message carries the product type, product id, token, original JSON and
        // signature, in that order.
        assertEquals(List.of("inapp", "gems", "t1", gems.getOriginalJson(), "sig-t1"),
                Arrays.asList(messages("COMMERCE_PURCHASE_COMPLETED").get(0)));
        assertEquals(List.of("subs", "vip_subscription", "t2"), last("COMMERCE_PURCHASE_COMPLETED").subList(0, 3));

        // Verifying billing hands back what is not yet consumed or acknowledged, and nothing after.
        send("VERIFY_GOOGLE_BILLING");
        // Each verification resends both unfinished purchases, so the two earlier completions plus
        // two from the resend make 4.
        assertEquals(4, messages("COMMERCE_PURCHASE_COMPLETED").size());
        send("COMMERCE_CONSUME_PURCHASE", "t1");
        send("COMMERCE_ACKNOWLEDGE_PURCHASE", "t2");
        send("VERIFY_GOOGLE_BILLING");
        assertEquals(4, messages("COMMERCE_PURCHASE_COMPLETED").size());

        send("GOTO_SETTINGS");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    /**
     * The main looper is advanced one second first, so startup work has run before the failures
     * are queued. The delays before the retries are 2 s and then 4 s, which puts the third try at
     * 6000 ms; at 5999 ms no new event has been sent. Code 8 is the library's ITEM_NOT_OWNED
     * response.
     */
    @Test
    public void retryableFailuresRetryWithGrowingDelayAndOthersReportAnIabError() {
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BillingClient.failNextConsume(BillingResponseCode.SERVICE_UNAVAILABLE);
        BillingClient.failNextConsume(BillingResponseCode.NETWORK_ERROR);
        int events = messages("ANALYTIC_EVENT").size();
        // Tries at 0, 2 s and 6 s; the third finds no such purchase, which is not retried.
        send("COMMERCE_CONSUME_PURCHASE", "unowned");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5999));
        assertEquals(events, messages("ANALYTIC_EVENT").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("iab_error", "type", "billing_consuming_error", "code", "8"), last("ANALYTIC_EVENT"));
    }

    @Test
    public void unknownProductsSuppressFinishedAndCancelThePurchaseAsAnError() {
        launch();
        send("COMMERCE_PRODUCT_INFO_REQUEST", 2, "unknown", "vip_subscription", 8);
        // The unknown id yields no reply, so only the known product is reported, and FINISHED is
        // never sent because the request did not resolve in full.
        assertEquals(List.of(8, "vip_subscription", "$4.99"), last("COMMERCE_PRODUCT_INFO_REQUEST_UPDATED"));
        assertTrue(messages("COMMERCE_PRODUCT_INFO_REQUEST_FINISHED").isEmpty());
        send("COMMERCE_PURCHASE", "unknown", "Consumable");
        // Buying an unknown product is cancelled with the flags true, false, true and is also
        // reported as an iab_error event of type purchase_bad_state2.
        assertEquals(List.of(true, false, true), last("COMMERCE_PURCHASE_CANCELED"));
        assertEquals(List.of("iab_error", "type", "purchase_bad_state2"), last("ANALYTIC_EVENT"));
    }

    @Test
    public void revenueReportedToSingularIsNetOfTheCountryFee() throws Exception {
        HorqueSwitches.HORQUE_SINGULAR = 1;
        HorqueSwitches.HORQUE_SINGULAR_SDK_KEY = "key";
        HorqueSwitches.HORQUE_SINGULAR_SDK_SECRET = "secret";
        FirebaseRemoteConfig.setServerValues(Map.of("revenue_fees_enabled", "true",
                "revenue_fees", "{\"default\":{\"iap_fee\":30},\"KR\":{\"iap_fee\":20}}"));
        BillingClient.setCountryCode("KR");
        launch();
        send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems", 9);
        BillingTestStore.testDeliverPurchase(ProductType.INAPP, paid("gems", "t3"));
        idle();
        Object[] revenue = Singular.revenues.get(0);
        assertEquals("USD", revenue[0]);
        // The gems price of 0.99 minus the 20 percent KR fee gives 0.99 × 0.8 = 0.792. The gross
        // price stays in the attributes map at index 3.
        assertEquals(0.792, (double) revenue[1], 1e-9);
        assertEquals(0.99, ((Map<?, ?>) revenue[3]).get("gross_amount"));
    }
}
