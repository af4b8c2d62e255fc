// Stand-in for Play Billing's BillingClientStateListener: callback the BillingClient stand-in calls on the main looper.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
