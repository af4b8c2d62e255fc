// Stand-in for Play Billing's ConsumeResponseListener: callback the BillingClient stand-in calls on the main looper.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
