/*
 * Connects the game's native layer to Google Play Billing. Messages in a Bundle drive product
 * price lookups, purchases, and the consume or acknowledge of purchase tokens, and results go back
 * through NativeBindings.SendNativeMessage. SetupBilling builds one BillingClient and connects it;
 * once the connection is ready, it runs the queued inventory request, drains pending finalizations
 * and queries owned purchases. Shared billing state is guarded by the activity's monitor, and
 * async replies compare identity tokens so that replies from replaced or older requests are
 * dropped. Retryable failures schedule a retry whose delay doubles each time, and resetBilling in
 * onDestroy disposes the instance so late callbacks do nothing.
 */
package com.privera.android.horque;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.loader.app.services.l_2;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privera.android.horque.thirdparty.AndroidCrashlyticsImpl;
import com.privera.android.horque.thirdparty.AndroidFirebaseRemoteConfig;
import com.privera.android.horque.thirdparty.AndroidGoogleGameServices;
import com.singular.sdk.Singular;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("UnusedDeclaration")
public class HorqueSKUActivity extends BaseGameActivity {
    /**
     * Starting delay for finalization retries. Each scheduled retry doubles it up to
     * MAX_RETRY_DELAY_MILLIS, giving 2000, 4000, 8000, 16000, 32000 and then 60000 every time
     * after. It is reset to this value only when a successful consume or acknowledge leaves
     * mPendingFinalizations empty.
     */
    private static final long INITIAL_RETRY_DELAY_MILLIS = 2000;
    private static final long MAX_RETRY_DELAY_MILLIS = 60000;

    private static final String DEFAULT_AD_ID = "";

    private GoogleApiClient mGoogleApiClient;

    /**
     * Volatile so that BillingReady can read it without the lock from any thread. It is replaced
     * only under the monitor, in SetupBilling and resetBilling.
     */
    private volatile BillingClient mBillingClient;

    /**
     * Maps a product id to its ProductDetails. SetupBilling creates it as a ConcurrentHashMap, and
     * it is filled by inventory results and pre-purchase lookups. handlePurchases reports a
     * purchase only when its sku has an entry here, and queryAllPurchases does nothing while the
     * map is null or empty.
     */
    private Map mProductDetails = null;
    /**
     * Maps a key ("consume:" or "ack:" plus the token) to its PendingFinalization. An entry stays
     * until its call succeeds or fails with a non-retryable code other than BILLING_UNAVAILABLE.
     */
    private final Map mPendingFinalizations = new HashMap();
    /**
     * Maps a product type to the identity token of its one in-flight queryPurchasesAsync. A reply
     * whose token no longer matches the stored one is ignored.
     */
    private final Map mPurchaseQueries = new HashMap();
    /**
     * The only inventory request whose results are still applied. Replacing it, or setting it to
     * null, makes replies to older requests stale.
     */
    private InventoryState mCurrentInventory;

    private Bundle mSavedBundle = null;

    private volatile String mAdvertisingID = DEFAULT_AD_ID;
    private volatile boolean mLimitAD = true;
    /**
     * Set only by resetBilling and never cleared. Every entry point and callback checks it first,
     * so nothing runs after destroy.
     */
    private volatile boolean mDisposed;
    /**
     * Billing country taken from getBillingConfigAsync and passed to RevenueFees.netFactor. It
     * stays null until that reply succeeds.
     */
    private volatile String mCountryCode = null;
    /**
     * Set when a purchase query fails with a retryable code. Retries then keep going even when no
     * finalizations are queued, and retryFinalization re-runs queryAllPurchases.
     */
    private boolean mFinalizationPending;
    /**
     * Keeps at most one retry message outstanding. retryFinalization clears it when the retry
     * runs.
     */
    private boolean mRetryScheduled;
    private long mRetryDelayMillis = INITIAL_RETRY_DELAY_MILLIS;
    /**
     * Holds the latest queued inventory request, and a newer request overwrites it.
     * runPendingInventoryCall runs it once the client is ready.
     */
    private Runnable mPendingInventoryCall;

    private AndroidGoogleGameServices mGameservices = new AndroidGoogleGameServices();

    private final int MY_PERMISSIONS_CODE = 200;

    /**
     * Tracks one product-info request that spans two product-details queries. A type with no
     * products starts as loaded, so the other half can finish the request alone. entries
     * alternates product id and formatted price.
     */
    private static class InventoryState {
        int requestId;
        boolean suppressFinished;
        boolean inappLoaded;
        boolean subsLoaded;
        final java.util.List entries = new java.util.ArrayList();
    }

    /**
     * One consume or acknowledge of a purchase token. The key keeps a consume and an acknowledge
     * of the same token apart. inProgress stops a second call from starting while one is running,
     * and attempts numbers the calls so that only the reply to the latest call is applied.
     */
    private static class PendingFinalization {
        final String purchaseToken;
        final boolean consume;
        final String key;
        boolean inProgress;
        int attempts;

        PendingFinalization(String purchaseToken, boolean consume) {
            this.purchaseToken = purchaseToken;
            this.consume = consume;
            this.key = (consume ? "consume:" : "ack:") + purchaseToken;
        }
    }

    protected class SKUMessageHandler extends Handler {

        public SKUMessageHandler(Looper looper) {
            super(looper);
        }

        public void PostMessage(String what, long delayMillis, Object... args) {
        }

        /**
         * Routes a message by its "what" string and returns true when it was handled. Arguments
         * come positionally as arg0, arg1 and so on. A missing or unknown "what" returns false.
         */
        protected boolean SKUProcessBundle(Bundle bundle) {
            String what = bundle.getString("what");

            if (what == null)
                return false;

            if (what.equals("VERIFY_GOOGLE_BILLING")) {
                logBilling("Horque-GoogleBilling", "VERIFY_GOOGLE_BILLING");

                // When no client is ready, SetupBilling connects, and its success callback does
                // the same draining and querying. When a client is ready, the work runs here
                // directly.
                if (!IsPaused()) {
                    if (!BillingReady()) {
                        SetupBilling();
                    } else {
                        processPendingFinalizations();
                        queryAllPurchases();
                    }
                }

                return true;
            }

            if (what.equals("BILLING_FINALIZATION_RETRY")) {
                retryFinalization();
                return true;
            }

            if (what.equals("COMMERCE_CHECK_AVAILABLE")) {
                logBilling("Horque-GoogleBilling", "COMMERCE_CHECK_AVAILABLE");
                NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", BillingReady());
                return true;
            }

            if (what.equals("COMMERCE_PRODUCT_INFO_REQUEST")) {
                logBilling("Horque-GoogleBilling", "COMMERCE_PRODUCT_INFO_REQUEST");

                // Layout is arg0 = count N, arg1..argN = product ids, and argN+1 = request id. For
                // example, N=2 puts the ids in arg1 and arg2 and the request id in arg3. Null ids
                // are skipped, and ids containing "subscription" are queried as SUBS.
                int numberOfProducts = bundle.getInt("arg0");
                java.util.List inappProducts = new java.util.ArrayList(numberOfProducts);
                java.util.List subProducts = new java.util.ArrayList();
                for (int i = 1; i <= numberOfProducts; i++) {
                    String productId = bundle.getString("arg" + i);
                    if (productId != null) {
                        QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId);
                        if (productId.contains("subscription"))
                            subProducts.add(product.setProductType(BillingClient.ProductType.SUBS).build());
                        else
                            inappProducts.add(product.setProductType(BillingClient.ProductType.INAPP).build());
                    }
                }
                // The request id is echoed as the first argument of the UPDATED and FINISHED
                // replies, so native code can match them to this request.
                queueInventory(inappProducts, subProducts, bundle.getInt("arg" + (numberOfProducts + 1)));
                return true;
            }

            if (what.equals("COMMERCE_PURCHASE")) {
                String sku = bundle.getString("arg0");
                String productType = bundle.getString("arg1");
                logBilling("Horque-GoogleBilling", "COMMERCE_PURCHASE: " + sku + ", " + productType);

                // Purchase checks readiness again under the lock, because the client can
                // disconnect between this check and that call.
                if (BillingReady()) {
                    Purchase(sku, productType);
                } else {
                    logBilling("Horque-GoogleBilling", "can not purchase - billing not ready or callback failed");
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false, true);
                }

                return true;
            }

            if (what.equals("COMMERCE_CONSUME_PURCHASE")) {
                logBilling("Horque-GoogleBilling", "COMMERCE_CONSUME_PURCHASE");
                String purchaseToken = bundle.getString("arg0");
                // true selects consumeAsync, and false, used below, selects acknowledgePurchase.
                // Both go through the same pending map and retry path.
                queueFinalization(purchaseToken, true);
                return true;
            }

            if (what.equals("COMMERCE_ACKNOWLEDGE_PURCHASE")) {
                logBilling("Horque-GoogleBilling", "COMMERCE_ACKNOWLEDGE_PURCHASE");
                String purchaseToken = bundle.getString("arg0");
                queueFinalization(purchaseToken, false);
                return true;
            }

            if (what.equals("GOTO_SETTINGS")) {
                openAppSettings();
                return true;
            }

            return false;
        }
    }

    /**
     * Receives the outcome of a purchase flow. USER_CANCELED and other non-OK codes each send a
     * cancellation with a different first flag, plus an analytics event. OK hands the purchases to
     * handlePurchases with finalizePending false, so already acknowledged purchases are not
     * delivered again.
     */
    PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        //updated purchase
        @Override
        public void onPurchasesUpdated(BillingResult result, java.util.List purchases) {
            synchronized (HorqueSKUActivity.this) {
                if (mDisposed)
                    return;
                String msg = GetPurchaseError(result);
                logBilling("Horque-GoogleBilling", "error:" + msg);

                if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    logBilling("Horque-GoogleBilling", msg);
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", false, false);
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchasing_cancelled", "response", "nope");
                } else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logBilling("Horque-GoogleBilling", msg);
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false);
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_purchasing_error", "result", msg);
                } else if (purchases != null) {
                    handlePurchases(purchases, false);
                }
            }
        }

    };


    public HorqueSKUActivity() {
    }

    /**
     * Subscriptions send a "subscribed" event, with transaction_id only when the order id is
     * non-empty. One-time products report revenue from micros: 4990000 micros gives 4.99. When
     * fees are enabled, the net amount is reported and the gross amount goes in gross_amount; a
     * factor of 0.85 turns 4.99 into 4.2415.
     */
    private void reportSingularPurchase(ProductDetails skuDetails, Purchase purchase) {
        if (skuDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            String orderId = purchase.getOrderId();
            if (orderId == null || orderId.isEmpty()) {
                Singular.event("subscribed",
                        "product_id", skuDetails.getProductId(),
                        "pn", skuDetails.getName()
                );
            } else {
                Singular.event("subscribed",
                        "product_id", skuDetails.getProductId(),
                        "transaction_id", orderId,
                        "pn", skuDetails.getName()
                );
            }
        } else {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("pn", skuDetails.getName());

            double price = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1E6;
            if (isRevenueFeesEnabled()) {
                double netPrice = price * revenueNetFactor(false);

                args.put("gross_amount", price);
                price = netPrice;
            }

            Singular.revenue(skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), price, purchase, args);
        }
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {

        // Forwards the signed-in player's id and name to the native side.
        String playerId = gmsGetPlayerId();
        String playerName = gmsGetPlayerName();

        NativeBindings.GoogleGameServicesSignedIn(playerId, playerName);
    }

    @Override
    public void onSignOutCompleted() {

        NativeBindings.GoogleGameServicesSignedOut();
    }

    public boolean IsNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, which gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public boolean IsPaused() {

        return false;
    }

    public String BuildDeviceId() {
        return "";
    }

    /**
     * Returns the cached value at once. While it is still empty, each call starts a background
     * query, so an early call returns the value held before that query finishes.
     */
    protected String GetAdvertisingId() {
        if (mAdvertisingID.isEmpty())
            QueryAdvertisingId();

        return mAdvertisingID;
    }

    protected Boolean IsAdTrackingLimited() {
        if (mAdvertisingID.isEmpty())
            QueryAdvertisingId();

        return mLimitAD;
    }

    public String GetIMEI() {
        return "";
    }

    public void LogError(int priority, String tag, String message) {
    }

    public void LogKeyValue(String key, String value) {
    }

    public boolean HasPermission(String permission) {
        return false;
    }

    public void RequestPermissions(String[] permissionsList, int manifestCode) {
    }

    public void getClientToken(String customerID, final TokenCallback cb) {
    }

    /**
     * Names a response code for logs and analytics. Codes not listed, NETWORK_ERROR among them,
     * give "Unknown".
     */
    public String GetPurchaseError(BillingResult billingResult) {

        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                return "Ok";

            case BillingResponseCode.ERROR:
                return "ERROR";

            case BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";

            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";

            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";

            case BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";

            case BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";

            case BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";

            case BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";

            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";

            case BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";

            case BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";

            default:
                return "Unknown";
        }
    }

    /**
     * Codes treated as transient. They lead to a scheduled retry, while any other failure is final
     * for that operation.
     */
    private static boolean isRetryableCode(int responseCode) {
        return responseCode == BillingResponseCode.SERVICE_DISCONNECTED
                || responseCode == BillingResponseCode.SERVICE_UNAVAILABLE
                || responseCode == BillingResponseCode.SERVICE_TIMEOUT
                || responseCode == BillingResponseCode.NETWORK_ERROR
                || responseCode == BillingResponseCode.ERROR;
    }

    /**
     * Reads the remote-config flag with a default of false. It is false when no remote-config
     * instance exists.
     */
    private boolean isRevenueFeesEnabled() {
        AndroidFirebaseRemoteConfig remoteConfig = AndroidFirebaseRemoteConfig.getInstance();
        return remoteConfig != null && remoteConfig.getBoolean("revenue_fees_enabled", false);
    }

    /**
     * Without remote config this gives 1.0, so nothing is deducted. Otherwise the configured fee
     * string, the billing country and the subscription flag are combined by RevenueFees.netFactor.
     */
    private double revenueNetFactor(boolean isSubscription) {
        AndroidFirebaseRemoteConfig remoteConfig = AndroidFirebaseRemoteConfig.getInstance();
        if (remoteConfig == null)
            return 1.0;

        String configuredFees = remoteConfig.getString("revenue_fees", "");
        return RevenueFees.netFactor(configuredFees, mCountryCode, isSubscription);
    }

    /**
     * Can be called repeatedly. The client is built only once, with pending one-time purchases and
     * automatic service reconnection enabled. If the client is already ready, queued work runs at
     * once. If it is still connecting, this returns, and that connection's callback runs the
     * queued work.
     */
    public synchronized void SetupBilling() {
        if (mDisposed)
            return;

        if (mProductDetails == null)
            mProductDetails = new ConcurrentHashMap();

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build())
                    .enableAutoServiceReconnection()
                    .build();
        }

        if (BillingReady()) {
            runPendingInventoryCall();
            processPendingFinalizations();
            return;
        }

        if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING)
            return;

        // Captured so the callback can tell whether this client has since been replaced or
        // disposed.
        final BillingClient client = mBillingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                synchronized (HorqueSKUActivity.this) {
                    // ignore results for a client that was replaced or disposed meanwhile
                    if (mDisposed || mBillingClient != client)
                        return;

                    // The queued inventory call starts first. queryAllPurchases returns at once
                    // while no product details are cached; in that case applyInventoryResult
                    // queries purchases per type once prices arrive.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        runPendingInventoryCall();
                        processPendingFinalizations();
                        queryAllPurchases();
                        showInAppMessages();
                        fetchBillingConfig();
                    } else {
                        // A retry is scheduled only when finalizations are queued or
                        // mFinalizationPending is set. Otherwise a failed setup waits for the next
                        // VERIFY_GOOGLE_BILLING message or commerce request.
                        if (isRetryableCode(billingResult.getResponseCode()))
                            scheduleFinalizationRetry();
                        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_initialization_error", "code", Integer.toString(billingResult.getResponseCode()));
                    }

                    logBilling("Horque-GoogleBilling", "In-app billing initialization result: " + GetPurchaseError(billingResult));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Fetches fresh details for the one sku, then onPurchaseProductDetails launches the flow.
     * skuType "Subscription" maps to SUBS, and any other value maps to INAPP.
     */
    public synchronized void Purchase(String sku, String skuType) {
        if (mDisposed)
            return;

        if (!BillingReady()) {
            NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false, true);
            return;
        }

        logBilling("Horque-GoogleBilling", "launching purchase flow");

        String productType = skuType.equals("Subscription") ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        ImmutableList products = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(productType)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) ->
                onPurchaseProductDetails(billingResult, productDetailsResult));
    }

    private void onConsumeResult(PendingFinalization op, int token, BillingResult billingResult, String purchaseToken) {
        // Both finalization replies end in finishFinalization, which applies a reply only when it
        // answers the latest attempt.
        finishFinalization(op, token, billingResult);
    }

    private void onAcknowledgeResult(PendingFinalization op, int token, BillingResult billingResult) {
        finishFinalization(op, token, billingResult);
    }

    /**
     * A failed lookup, an empty list or a missing price each send a cancellation. Only the first
     * returned product is used. It is cached so that handlePurchases can find it when the purchase
     * arrives through purchasesListener.
     */
    private void onPurchaseProductDetails(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        synchronized (HorqueSKUActivity.this) {
            if (mDisposed)
                return;

            logBilling("Horque-GoogleBilling", "pre purchase sky fetch status: " + GetPurchaseError(billingResult));
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                logBilling("Horque-GoogleBilling", "can not purchase - billing not ready or callback failed");
                NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
                NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false, true);
                return;
            }

            java.util.List productDetailsList = productDetailsResult.getProductDetailsList();
            if (productDetailsList.isEmpty()) {
                logBilling("Horque-GoogleBilling", "empty product details list");
                NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state2");
                NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false, true);
                return;
            }

            ProductDetails productDetails = (ProductDetails) productDetailsList.get(0);
            String price = priceOf(productDetails);
            if (price == null || price.isEmpty()) {
                NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", true, false, true);
                return;
            }

            mProductDetails.put(productDetails.getProductId(), productDetails);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(offerTokenOf(productDetails))
                                            .build()))
                    .build();

            logBilling("Horque-GoogleBilling", "Purchase: " + productDetails.getProductId() + " price:" + priceOf(productDetails) + " type: " + productDetails.getProductType());
            // The result only tells whether the flow started; the purchase outcome arrives later
            // in purchasesListener. A failed start sends a cancellation, with the first flag false
            // only for USER_CANCELED.
            BillingResult res = mBillingClient.launchBillingFlow(HorqueSKUActivity.this, flowParams);
            if (res.getResponseCode() != BillingResponseCode.OK) {
                NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED",
                        res.getResponseCode() != BillingResponseCode.USER_CANCELED, false, true);
            }
        }
    }

    /**
     * Not synchronized. The volatile field makes the new country visible to later revenue
     * calculations.
     */
    private void onBillingConfig(BillingResult billingResult, BillingConfig billingConfig) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && billingConfig != null) {
            mCountryCode = billingConfig.getCountryCode();
        }
    }

    /**
     * Drops the reply if the instance is disposed or a newer query, or a reset, has replaced the
     * token. Removing the entry lets the next query for this type start. OK passes the purchases
     * with finalizePending true, so owned in-app items are delivered again even when already
     * acknowledged.
     */
    private void onPurchasesQueried(String productType, Object queryToken, BillingResult billingResult, java.util.List purchases) {
        synchronized (HorqueSKUActivity.this) {
            if (mDisposed || mPurchaseQueries.get(productType) != queryToken) {
                return;
            }

            mPurchaseQueries.remove(productType);
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                if (purchases != null && !purchases.isEmpty()) {
                    handlePurchases(purchases, true);
                }
            } else if (isRetryableCode(billingResult.getResponseCode())) {
                mFinalizationPending = true;
                scheduleFinalizationRetry();
            }
        }
    }

    /**
     * A failed half is logged, sends analytics only while a network is available, and is still
     * applied with an empty list. That marks the half loaded, so the request does not hang.
     */
    private void onInventoryResult(String productType, InventoryState state, BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        boolean ok = billingResult.getResponseCode() == BillingResponseCode.OK;
        if (!ok) {
            String msgerror = GetPurchaseError(billingResult);
            logBilling("Horque-GoogleBilling", "Inventory query failed for " + productType + ": " + msgerror);
            if (IsNetworkAvailable())
                NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "inventory_query_error", "code", msgerror);
        }

        applyInventoryResult(state, productType, ok, ok ? productDetailsResult.getProductDetailsList() : new java.util.ArrayList());
    }

    public boolean BillingReady() {
        BillingClient client = mBillingClient;
        // Reads the volatile field once into a local, so a concurrent reset cannot null it between
        // the null check and isReady.
        return client != null && client.isReady();
    }

    public boolean onSKUActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to game services and always reports them as not consumed.
        mGameservices.onActivityResult(requestCode, resultCode, data);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // index keeps grantResults in step with permissions. A granted READ_PHONE_STATE refreshes
        // the device id and IMEI held in NativeBindings.
        int index = 0;
        if (permissions.length > 0) {

            switch (requestCode) {

                case MY_PERMISSIONS_CODE: {

                    for (String p : permissions) {
                        if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {

                            LogKeyValue(p + "_permission", "granted");

                            if (p.equals(Manifest.permission.READ_PHONE_STATE)) {
                                NativeBindings.deviceId = BuildDeviceId();
                                NativeBindings.imei = GetIMEI();
                            }

                        } else {
                            LogError(1, "Horque", "User Denied permission: " + p);
                            LogKeyValue(p + "_permission", "denied");
                        }

                        index++;
                    }


                }
                break;
                default: {
                    Log.e("Horque", "ERROR: Uncaught permission callback response code!");
                }
            }
        }
    }

    protected void PostMessage(String what, long delayMillis, Object... args) {
    }

    private void openAppSettings() {
        // Opens this app's page in system settings, using request code 666.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 666);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        l_2.j(this);
        super.onCreate(savedInstanceState);

        // Starts connecting billing during creation, so the first commerce message usually finds
        // the client ready or connecting.
        SetupBilling();

        mGameservices.OnCreate(this);

        Games.GamesOptions gamesOptions = Games.GamesOptions.builder()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Games.API, gamesOptions)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    protected void StaticInit() {

        // FCM setup runs only when the switch is on. fcmRegId is reset to empty until the token
        // arrives.
        if (HorqueSwitches.HORQUE_GCM == 1) {
            NativeBindings.fcmRegId = "";
            registerFcmToken();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposes billing so that replies still in flight are ignored and queued work is dropped.
        resetBilling();

        mGameservices.OnDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume asks for a billing check after 1000 ms through VERIFY_GOOGLE_BILLING.
        if (HorqueSwitches.HORQUE_GOOGLE_BILLING == 1) PostMessage("VERIFY_GOOGLE_BILLING", 1000);
    }

    public void RegisterForMRBMessages(MRBInterface instance) {

    }

    public void UnregisterForMRBMessages(MRBInterface instance) {

    }

    /**
     * Shows transactional in-app messages. Exceptions go to Crashlytics so they do not escape the
     * setup callback that calls this method.
     */
    private void showInAppMessages() {
        if (mBillingClient == null) return;

        try {
            InAppMessageParams params = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL).build();
            mBillingClient.showInAppMessages(this, params, (InAppMessageResult inAppMessageResult) -> {

            });
        } catch (Exception e) {
            AndroidCrashlyticsImpl.LogException(e);
        }
    }

    /**
     * Clears all queued work and ends the connection. mDisposed is never reset, so this instance
     * cannot set up billing again.
     */
    private synchronized void resetBilling() {
        mDisposed = true;
        mPendingFinalizations.clear();
        mPurchaseQueries.clear();
        mFinalizationPending = false;
        mRetryScheduled = false;
        mPendingInventoryCall = null;
        mCurrentInventory = null;
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private void logBilling(String tag, String message) {
    }

    protected void QueryAdvertisingId() {

        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on a new
        // thread. A failure leaves the previous values, and the volatile fields publish the
        // results to other threads.
        Runnable queryAdId = new Runnable() {
            @Override
            public void run() {

                AdvertisingIdClient.Info adInfo = null;

                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(HorqueSKUActivity.this);
                } catch (Exception ex) {

                }

                if (adInfo != null) {
                    mAdvertisingID = adInfo.getId();
                    mLimitAD = adInfo.isLimitAdTrackingEnabled();
                }
            }

        };

        new Thread(queryAdId).start();
    }

    abstract class TokenCallback implements Runnable {
    }

    /**
     * Clears mFinalizationPending before querying both types; a retryable failure in either query
     * sets it again.
     */
    synchronized void queryAllPurchases() {
        if (mDisposed)
            return;

        if (mProductDetails == null || mProductDetails.size() == 0)
            return;

        if (!BillingReady())
            return;

        mFinalizationPending = false;
        queryQueuedPurchases(BillingClient.ProductType.INAPP);
        queryQueuedPurchases(BillingClient.ProductType.SUBS);
    }

    /**
     * A newer request replaces the queued one. Nulling mCurrentInventory makes replies to any
     * older in-flight request stale.
     */
    private synchronized void queueInventory(java.util.List inappProducts, java.util.List subsProducts, int requestId) {
        if (mDisposed)
            return;

        mCurrentInventory = null;
        mPendingInventoryCall = () -> runQueuedInventory(inappProducts, subsProducts, requestId);
        if (BillingReady())
            runPendingInventoryCall();
        else
            SetupBilling();
    }

    private void runQueuedInventory(java.util.List inappProducts, java.util.List subsProducts, int requestId) {
        queryInventoryProducts(inappProducts, subsProducts, requestId);
    }

    /**
     * The field is cleared before the call runs, so each queued request runs at most once.
     */
    private synchronized void runPendingInventoryCall() {
        if (mDisposed || !BillingReady())
            return;

        Runnable inventoryCall = mPendingInventoryCall;
        if (inventoryCall != null) {
            mPendingInventoryCall = null;
            inventoryCall.run();
        }
    }

    /**
     * A type with no products counts as loaded. When both lists are empty, nothing is queried and
     * no reply is ever sent for this request id.
     */
    private synchronized void queryInventoryProducts(java.util.List inappProducts, java.util.List subsProducts, int requestId) {
        InventoryState state = new InventoryState();
        state.requestId = requestId;
        mCurrentInventory = state;
        state.inappLoaded = inappProducts.isEmpty();
        state.subsLoaded = subsProducts.isEmpty();

        if (!inappProducts.isEmpty())
            mBillingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(inappProducts).build(),
                    inventoryListener(state, BillingClient.ProductType.INAPP));

        if (!subsProducts.isEmpty())
            mBillingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(subsProducts).build(),
                    inventoryListener(state, BillingClient.ProductType.SUBS));
    }

    private ProductDetailsResponseListener inventoryListener(InventoryState state, String productType) {
        return (billingResult, productDetailsResult) ->
                onInventoryResult(productType, state, billingResult, productDetailsResult);
    }

    /**
     * Example with in-app a,b and subscription s. An in-app reply with both priced stores
     * [a,pa,b,pb]; subscriptions are still loading, so UPDATED carries requestId,a,pa,b,pb and
     * in-app purchases are queried. The subscription reply then completes the request, and
     * FINISHED carries all six entries.
     */
    private synchronized void applyInventoryResult(InventoryState state, String productType, boolean ok, java.util.List productDetails) {
        // this result is stale
        if (state != mCurrentInventory)
            return;

        // A second reply for the same half is ignored.
        boolean alreadyLoaded = BillingClient.ProductType.INAPP.equals(productType) ? state.inappLoaded : state.subsLoaded;
        if (alreadyLoaded)
            return;

        if (BillingClient.ProductType.INAPP.equals(productType))
            state.inappLoaded = true;
        else
            state.subsLoaded = true;

        // Any failed half sets state.suppressFinished, which stops the FINISHED message, and it is
        // never cleared for this request.
        state.suppressFinished |= !ok;
        java.util.List newEntries = new java.util.ArrayList();

        if (ok) {
            for (Object details : productDetails) {
                ProductDetails productDetail = (ProductDetails) details;
                String price = priceOf(productDetail);

                // Products without a price are neither cached nor reported.
                if (price == null || price.isEmpty())
                    continue;

                mProductDetails.put(productDetail.getProductId(), productDetail);
                newEntries.add(productDetail.getProductId());
                newEntries.add(price);
            }
        }

        // An in-app half with no priced products stops FINISHED for the whole request; an empty
        // subscription half does not.
        if (BillingClient.ProductType.INAPP.equals(productType) && newEntries.isEmpty())
            state.suppressFinished = true;

        state.entries.addAll(newEntries);
        boolean complete = state.inappLoaded && state.subsLoaded && !state.suppressFinished && !state.entries.isEmpty();
        // A complete request sends FINISHED with every entry. Otherwise, UPDATED sends only this
        // half's entries, and nothing is sent when there are none.
        if (complete || !newEntries.isEmpty()) {
            java.util.List args = new java.util.ArrayList();
            args.add(state.requestId);
            args.addAll(complete ? state.entries : newEntries);
            String messageType = complete ? "COMMERCE_PRODUCT_INFO_REQUEST_FINISHED" : "COMMERCE_PRODUCT_INFO_REQUEST_UPDATED";
            NativeBindings.SendNativeMessage(messageType, args.toArray());
        }

        logBilling("Horque-GoogleBilling", "Inventory " + productType + ": success=" + ok + ", prices=" + (newEntries.size() / 2) + ", complete=" + complete);
        // Purchases for a type are queried only after its details are cached, so handlePurchases
        // can match their skus.
        if (!newEntries.isEmpty())
            queryQueuedPurchases(productType);
    }

    /**
     * In-app items use the one-time formatted price, and subscriptions use the first pricing phase
     * of the first offer. Missing data gives "", which callers treat as unpriceable.
     */
    private static String priceOf(ProductDetails productDetails) {
        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();
            return oneTimeOffer == null ? "" : oneTimeOffer.getFormattedPrice();
        }

        java.util.List offerDetails = productDetails.getSubscriptionOfferDetails();
        if (offerDetails == null || offerDetails.isEmpty())
            return "";

        java.util.List pricingPhases = ((ProductDetails.SubscriptionOfferDetails) offerDetails.get(0)).getPricingPhases().getPricingPhaseList();
        return pricingPhases.isEmpty() ? "" : (((ProductDetails.PricingPhase) pricingPhases.get(0)).getFormattedPrice());
    }

    /**
     * Chooses the same offer that priceOf priced: the one-time offer for in-app items, and the
     * first subscription offer otherwise.
     */
    private static String offerTokenOf(ProductDetails productDetails) {
        return productDetails.getProductType().equals(BillingClient.ProductType.INAPP)
                ? productDetails.getOneTimePurchaseOfferDetails().getOfferToken()
                : productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
    }

    /**
     * At most one query per type is in flight. A fresh Object serves as the identity token that
     * onPurchasesQueried compares.
     */
    private synchronized void queryQueuedPurchases(String productType) {
        if (mDisposed || !BillingReady() || mPurchaseQueries.containsKey(productType))
            return;

        Object queryToken = new Object();
        mPurchaseQueries.put(productType, queryToken);
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (billingResult, purchases) ->
                        onPurchasesQueried(productType, queryToken, billingResult, purchases));
    }

    /**
     * A repeat request for the same key keeps the existing entry, so an operation in progress is
     * not replaced.
     */
    private synchronized void queueFinalization(String purchaseToken, boolean consume) {
        if (mDisposed || purchaseToken == null || purchaseToken.isEmpty())
            return;

        PendingFinalization finalization = new PendingFinalization(purchaseToken, consume);
        if (!mPendingFinalizations.containsKey(finalization.key))
            mPendingFinalizations.put(finalization.key, finalization);

        if (BillingReady())
            processPendingFinalizations();
        else
            SetupBilling();
    }

    /**
     * Iterates over a snapshot, so changes to the map made while the loop runs do not affect it.
     * Each idle operation gets the next attempt number; if attempt 1 failed, the new call carries
     * token 2.
     */
    private synchronized void processPendingFinalizations() {
        if (mDisposed || !BillingReady())
            return;

        final BillingClient client = mBillingClient;
        java.util.List operations = new java.util.ArrayList(mPendingFinalizations.values());
        for (Object value : operations) {
            PendingFinalization operation = (PendingFinalization) value;
            if (operation.inProgress)
                continue;

            operation.inProgress = true;
            int token = ++operation.attempts;
            if (operation.consume)
                client.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(operation.purchaseToken).build(),
                        (billingResult, purchaseToken) ->
                                onConsumeResult(operation, token, billingResult, purchaseToken));
            else
                client.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(operation.purchaseToken).build(),
                        billingResult -> onAcknowledgeResult(operation, token, billingResult));
        }
    }

    private void fetchBillingConfig() {
        mBillingClient.getBillingConfigAsync(
                GetBillingConfigParams.newBuilder().build(),
                (billingResult, billingConfig) ->
                        onBillingConfig(billingResult, billingConfig));
    }

    /**
     * Ignores the reply if the instance is disposed, the entry was removed or replaced, or the
     * token is not the latest attempt. OK removes the entry and resets the delay once the map is
     * empty. A retryable code keeps the entry idle and schedules a retry. Other codes drop the
     * entry, except BILLING_UNAVAILABLE, which keeps it for a later pass, and report analytics.
     */
    private synchronized void finishFinalization(PendingFinalization operation, int token, BillingResult billingResult) {
        if (mDisposed || mPendingFinalizations.get(operation.key) != operation)
            return;
        // ignore results of an older attempt
        if (!operation.inProgress || operation.attempts != token)
            return;

        operation.inProgress = false;
        int responseCode = billingResult.getResponseCode();
        logBilling("Horque-GoogleBilling", (operation.consume ? "Consume" : "Acknowledge") + " result: " + GetPurchaseError(billingResult));
        if (responseCode == BillingResponseCode.OK) {
            mPendingFinalizations.remove(operation.key);
            if (mPendingFinalizations.isEmpty())
                mRetryDelayMillis = INITIAL_RETRY_DELAY_MILLIS;
        } else if (isRetryableCode(responseCode)) {
            scheduleFinalizationRetry();
        } else {
            if (responseCode != BillingResponseCode.BILLING_UNAVAILABLE)
                mPendingFinalizations.remove(operation.key);
            NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type",
                    operation.consume ? "billing_consuming_error" : "billing_acknowledging_error",
                    "code", Integer.toString(responseCode));
        }
    }

    private synchronized void scheduleFinalizationRetry() {
        // Returns when disposed, when there is nothing to retry, or when a retry is already
        // outstanding.
        if (mDisposed || (mPendingFinalizations.isEmpty() && !mFinalizationPending) || mRetryScheduled)
            return;

        mRetryScheduled = true;
        PostMessage("BILLING_FINALIZATION_RETRY", mRetryDelayMillis);
        // Doubles the delay for the next retry: 2000 becomes 4000, and 32000 becomes 60000 after
        // the cap.
        mRetryDelayMillis = Math.min(mRetryDelayMillis * 2, MAX_RETRY_DELAY_MILLIS);
    }

    private synchronized void retryFinalization() {
        // Cleared first, so failures during this pass can schedule the next retry.
        mRetryScheduled = false;
        if (mDisposed || (mPendingFinalizations.isEmpty() && !mFinalizationPending))
            return;

        if (BillingReady()) {
            processPendingFinalizations();
            if (mFinalizationPending)
                queryAllPurchases();
        } else {
            SetupBilling();
        }
    }

    /**
     * Purchase state 1 is PURCHASED and 2 is PENDING; pending purchases are only logged. A sku
     * with no cached details is skipped, and a later purchase query after inventory loads picks it
     * up.
     */
    void handlePurchases(java.util.List purchases, boolean finalizePending) {
        for (Object p : purchases) {
            Purchase purchase = (Purchase) p;
            java.util.ArrayList skus = purchase.getSkus();
            // Joined only for the log line below.
            String confirmationID = String.join(", ", skus);

            logBilling("Horque-GoogleBilling", "Purchase: " + purchase + ", sku/s: " + confirmationID);
            if (purchase.getPurchaseState() == 1) {
                logBilling("Horque-GoogleBilling", "PURCHASED");

                for (Object sk : skus) {
                    String sku = (String) sk;
                    ProductDetails skuDetails = (ProductDetails) mProductDetails.get(sku);

                    if (skuDetails != null) {
                        // Owned in-app items found by a purchase query are delivered even when
                        // acknowledged, so they keep being delivered until they are consumed.
                        // Acknowledged subscriptions are never delivered again.
                        boolean deliverOwnedConsumable = "inapp".equals(skuDetails.getProductType()) && finalizePending;
                        if (purchase.isAcknowledged() && !deliverOwnedConsumable) {
                            logBilling("Horque-GoogleBilling", "ignoring");
                        } else {
                            if (HorqueSwitches.HORQUE_SINGULAR == 1) {
                                reportSingularPurchase(skuDetails, purchase);
                            }
                            logBilling("Horque-GoogleBilling", "Rebuying");
                            NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED",
                                    skuDetails.getProductType(),
                                    sku,
                                    purchase.getPurchaseToken(),
                                    purchase.getOriginalJson(),
                                    purchase.getSignature());
                        }
                    } else {
                        logBilling("Horque-GoogleBilling", "Deferring purchase reconciliation; missing product details for " + sku);
                    }
                }
            } else if (purchase.getPurchaseState() == 2) {
                logBilling("Horque-GoogleBilling", "PENDING");
            }
        }
    }

    private void registerFcmToken() {

        // The token is stored in NativeBindings.fcmRegId. The listener is tied to this activity,
        // so it is dropped when the activity stops.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(this, new OnSuccessListener<String>() {

                    public void onTokenReceived(String token) {
                        NativeBindings.fcmRegId = token;
                        Log.d("Horque", "<<< FIREBASE >>> TOKEN: " + token);
                    }

                    @Override
                    public void onSuccess(String token) {
                        onTokenReceived(token);
                    }
                });
    }

}
