// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: callback the BillingClient stand-in calls on the main looper.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
