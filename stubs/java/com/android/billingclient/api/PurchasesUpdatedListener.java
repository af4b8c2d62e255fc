// Stand-in for Play Billing's PurchasesUpdatedListener: callback the BillingClient stand-in calls on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
