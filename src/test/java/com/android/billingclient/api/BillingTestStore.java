package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Test code alone makes a purchase paid: it reaches the billing stand-in's package-private store. */
public final class BillingTestStore {
    private BillingTestStore() {
    }

    /** The store holds this paid purchase and tells every connected client's listener (OK). */
    public static void testDeliverPurchase(String productType, Purchase purchase) {
        List<BillingClient> targets;
        synchronized (BillingClient.class) {
            BillingClient.ownedOf(productType).add(purchase);
            targets = new ArrayList<>(BillingClient.clients);
        }
        for (BillingClient client : targets) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            client.post(() -> client.listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.OK, ""), purchases));
        }
    }
}
