// Stand-in for Play Billing's BillingClient: a plain in-memory store that answers unpaid. Products come
// from a catalogue a run or test fills (putProduct); a purchase flow always ends USER_CANCELED; it offers no
// way to pay: only test code, in this package under src/test, reaches its store to make a purchase paid.
// Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingClient {
    private static final String TAG = "BillingStandIn";

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, List<Purchase>> owned = new LinkedHashMap<>();
    private static final Deque<Integer> consumeFailures = new ArrayDeque<>();
    private static final Deque<Integer> acknowledgeFailures = new ArrayDeque<>();
    static final List<BillingClient> clients = new ArrayList<>();
    private static String countryCode = Locale.getDefault().getCountry();

    final PurchasesUpdatedListener listener;
    private volatile int state = ConnectionState.DISCONNECTED;

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; Play Billing's client uses it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test/run hook: adds or replaces a catalogue product that queries answer with. */
    public static synchronized void putProduct(ProductDetails details) {
        catalogue.put(details.getProductId(), details);
    }

    /** Test/run hook: the country code getBillingConfigAsync reports (default: the locale's country). */
    public static synchronized void setCountryCode(String code) {
        countryCode = code;
    }

    /** Test hook: makes the next consumeAsync answer this response code. */
    public static synchronized void failNextConsume(int responseCode) {
        consumeFailures.add(responseCode);
    }

    /** Test hook: makes the next acknowledgePurchase answer this response code. */
    public static synchronized void failNextAcknowledge(int responseCode) {
        acknowledgeFailures.add(responseCode);
    }

    /** Test hook: empties the catalogue, the held purchases and the failure queues, and restores the country. */
    public static synchronized void resetStore() {
        catalogue.clear();
        owned.clear();
        consumeFailures.clear();
        acknowledgeFailures.clear();
        countryCode = Locale.getDefault().getCountry();
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (state == ConnectionState.CONNECTED) {
            post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        if (state == ConnectionState.CLOSED) {
            post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client was closed")));
            return;
        }
        state = ConnectionState.CONNECTING;
        post(() -> {
            synchronized (BillingClient.class) {
                if (state != ConnectionState.CONNECTING) {
                    return;
                }
                state = ConnectionState.CONNECTED;
                clients.add(this);
            }
            Log.d(TAG, "connected");
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            state = ConnectionState.CLOSED;
            clients.remove(this);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult answer = notReady();
        if (answer == null) {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product product : params.products) {
                    ProductDetails details = catalogue.get(product.productId);
                    if (details != null && details.getProductType().equals(product.productType)) {
                        found.add(details);
                    }
                }
            }
            answer = result(BillingResponseCode.OK, "");
        }
        BillingResult billingResult = answer;
        post(() -> responseListener.onProductDetailsResponse(billingResult, new QueryProductDetailsResult(found)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult answer = notReady();
        if (answer != null) {
            return answer;
        }
        Log.d(TAG, "purchase flow for " + params.productDetailsParamsList.get(0).productDetails.getProductId() + " ends unpaid");
        // The activity is unused and no purchase screen appears: the call answers OK, then the
        // listener gets USER_CANCELED with null purchases, where Play Billing would report the
        // user's real choice.
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        BillingResult answer = notReady();
        if (answer == null) {
            synchronized (BillingClient.class) {
                purchases.addAll(ownedOf(params.productType));
            }
            answer = result(BillingResponseCode.OK, "");
        }
        BillingResult billingResult = answer;
        post(() -> responseListener.onQueryPurchasesResponse(billingResult, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult billingResult = finish(token, consumeFailures, true);
        post(() -> responseListener.onConsumeResponse(billingResult, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult billingResult = finish(params.getPurchaseToken(), acknowledgeFailures, false);
        post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener responseListener) {
        BillingResult answer = notReady();
        BillingConfig config;
        synchronized (BillingClient.class) {
            config = answer == null ? new BillingConfig(countryCode) : null;
        }
        BillingResult billingResult = answer != null ? answer : result(BillingResponseCode.OK, "");
        post(() -> responseListener.onBillingConfigResponse(billingResult, config));
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener responseListener) {
        BillingResult answer = notReady();
        if (answer != null) {
            return answer;
        }
        // The answer here is always NO_ACTION_NEEDED; Play Billing can show an in-app message and
        // answer SUBSCRIPTION_STATUS_UPDATED.
        post(() -> responseListener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED)));
        return result(BillingResponseCode.OK, "");
    }

    /** Consumes (removes) or acknowledges the held purchase with this token, unless a failure is queued. */
    private BillingResult finish(String token, Deque<Integer> failures, boolean consume) {
        BillingResult answer = notReady();
        if (answer != null) {
            return answer;
        }
        synchronized (BillingClient.class) {
            Integer failure = failures.poll();
            if (failure != null) {
                return result(failure, "Failure set by test");
            }
            for (List<Purchase> purchases : owned.values()) {
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase.getPurchaseToken().equals(token)) {
                        if (consume) {
                            purchases.remove(i);
                        } else {
                            purchases.set(i, purchase.acknowledged());
                        }
                        Log.d(TAG, (consume ? "consumed " : "acknowledged ") + token);
                        return result(BillingResponseCode.OK, "");
                    }
                }
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token");
    }

    private BillingResult notReady() {
        return isReady() ? null : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    static List<Purchase> ownedOf(String productType) {
        List<Purchase> purchases = owned.get(productType);
        if (purchases == null) {
            purchases = new ArrayList<>();
            owned.put(productType, purchases);
        }
        return purchases;
    }

    static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored and build() does not require this call, whereas Play Billing's
         * build() throws when pending purchases are not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /** Accepted; the stand-in's connection never drops. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
