// Stand-in for Play Billing's BillingConfigResponseListener: callback the BillingClient stand-in calls on the main looper.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
