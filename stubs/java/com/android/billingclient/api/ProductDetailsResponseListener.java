// Stand-in for Play Billing's ProductDetailsResponseListener: callback the BillingClient stand-in calls on the main looper.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
