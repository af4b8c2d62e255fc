// Stand-in for Play Billing's InAppMessageResponseListener: callback the BillingClient stand-in calls on the main looper.
package com.android.billingclient.api;

public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
