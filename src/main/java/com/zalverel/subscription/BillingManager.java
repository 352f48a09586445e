/*
 * Wraps a Play Billing client for one activity: it connects on construction, then reports setup
 * and the currently owned purchases through BillingUpdatesListener. Every request (purchase flow,
 * product details, purchase query) goes through executeServiceRequest. That method runs the
 * request at once when the connected flag is set and otherwise opens a connection first. Purchase
 * results from both the library callback and queryPurchases meet in onPurchasesUpdated, which
 * defers its work by 100 ms and then fills the shared mPurchases list before handing it on.
 * Callers must pair onResume and onPause so the connectivity receiver, which reconnects when the
 * network returns, is registered and unregistered in step.
 */
package com.zalverel.subscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    private Set<String> mTokensToBeConsumed;
    private final Activity mActivity;

    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Set only by the startServiceConnection callbacks: true after a successful setup and false
     * after a disconnect. It decides whether executeServiceRequest runs a request directly or
     * reconnects first.
     */
    private boolean mIsServiceConnected;
    /**
     * Bound to the looper of the thread that creates this manager, so the deferred purchase
     * handling runs on that thread; the runnable field holds the one most recently posted by
     * onPurchasesUpdated.
     */
    private final Handler mLifeCycleHandler = new Handler();
    private Runnable mLifeCycleRunnable = null;

    private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Holds purchases that passed handlePurchase. It is cleared only at the start of
     * onQueryPurchasesFinished, so purchases from a purchase flow are appended to those from the
     * last query.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    private boolean mDestroyed = false;

    private final ServiceConnectedListener mServiceConnectedListener;
    /**
     * Created only when a ServiceConnectedListener is given; otherwise it stays null, which makes
     * onResume and onPause do nothing.
     */
    private InternetConnectionBroadcastReceiver mBillingManagerInternetBroadcastReceiver;

    /**
     * Holds -1 until the first setup callback stores the library's code; a disconnect does not
     * change it.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Receives setup completion after the constructor's connection succeeds, and the whole
     * mPurchases list after each processed update.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    /**
     * Notified when a reconnection started by the connectivity receiver succeeds.
     */
    public interface ServiceConnectedListener {
        void onServiceConnected();
    }

    /**
     * The client reports purchases back to this object. When the initial connection succeeds,
     * setup is signalled and owned purchases are queried; the query runs at once because the
     * connected flag is already set by then. When it fails, nothing is reported.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener, final ServiceConnectedListener serviceConnectedListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mServiceConnectedListener = serviceConnectedListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        if (mServiceConnectedListener != null) {
            mBillingManagerInternetBroadcastReceiver = new InternetConnectionBroadcastReceiver();
        }
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        }, null);
    }

    /**
     * Work is deferred 100 ms and done only if the application lifecycle is CREATE, START or
     * RESUME when the runnable fires; otherwise it returns, is not reposted, and that batch is
     * never delivered. Non-OK codes, such as a cancelled flow, reach no listener.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, final List<Purchase> purchases) {

        mLifeCycleRunnable = new Runnable() {
            @Override
            public void run() {
                if (BaseApplication.getLifeCycle() == BaseApplication.LifeCycle.START ||
                        BaseApplication.getLifeCycle() == BaseApplication.LifeCycle.RESUME ||
                        BaseApplication.getLifeCycle() == BaseApplication.LifeCycle.CREATE) {

                    if (responseCode == BillingClient.BillingResponse.OK) {

                        // Each purchase goes through handlePurchase. Separately, while a stored
                        // purchase id exists and the first purchase's SKU differs from it, that
                        // first SKU is sent to the tracker once per purchase in the list; e.g.
                        // stored "a" with purchases [b, c] tracks "b" twice.
                        for (Purchase purchase : purchases) {

                            if (!purchases.get(0).getSku().equals(AuthorizeFunctions.getPurchaseId()) && !AuthorizeFunctions.getPurchaseId().isEmpty()) {

                                EventsTracker.getTracker().trackPurchaseIdAction(purchases.get(0).getSku());

                            }
                            handlePurchase(purchase);
                        }
                        // The whole accumulated list is passed on, not only this batch.
                        mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
                    }
                    // Removes pending posts of whatever runnable the field now holds; if a second
                    // update arrived within the 100 ms, that newer runnable is removed before it
                    // runs.
                    mLifeCycleHandler.removeCallbacks(mLifeCycleRunnable);
                }
            }
        };
        mLifeCycleHandler.postDelayed(mLifeCycleRunnable, 100);


    }

    /**
     * Starts a purchase that replaces no older SKUs; billingType goes straight to the builder as
     * the SKU type.
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }


    private void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType)
                        .setOldSkus(oldSkus)
                        .build();
                // The outcome arrives later through onPurchasesUpdated, not from this call.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Ends the billing client connection and marks this manager as destroyed.
     */
    public void destroy() {
        // The client is ended and cleared only when ready; a client that never connected stays
        // referenced even though the manager is marked destroyed.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * The caller's listener receives the library's response code and details list unchanged. If
     * reconnecting fails, it is never called.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Creating a runnable from the request to use it inside our connection retry policy below
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                            }
                        });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * The code is stored after the success or failure runnable has run, so code inside those
     * runnables still sees the previous value.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Handle a result from a purchase.
     *
     * @param purchase Purchase info received from the result.
     */
    private void handlePurchase(Purchase purchase) {
        // A rejected purchase is dropped without notice and never reaches the listener.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }
        mPurchases.add(purchase);
    }

    /**
     * Handle a callback that purchases were queryPurchases.
     *
     * @param purchases The purchases that were updated as a result of the inApp and subscription queryPurchases request.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || purchases.getResponseCode() != BillingClient.BillingResponse.OK) {
            return;
        }
        // Update the UI and purchases inventory with new list of queryPurchases
        mPurchases.clear();
        if (purchases.getPurchasesList() != null) {
            onPurchasesUpdated(BillingClient.BillingResponse.OK, purchases.getPurchasesList());
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     *
     * @return false if subscriptions are not supported.
     */
    private boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return responseCode == BillingClient.BillingResponse.OK;
    }


    /**
     * Queries for in-app and subscriptions queryPurchases.
     * <p>
     * Subscriptions are added to the in-app result when they are supported.
     * </p>
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // queryPurchases returns the library's local purchase cache synchronously, so this
                // runnable ends with the merged result already in hand.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionPurchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> subscriptions = subscriptionPurchaseResult.getPurchasesList();
                    if (subscriptions != null && subscriptionPurchaseResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        // Subscriptions are appended into the in-app result's own list, so one
                        // result object carries both kinds.
                        purchasesResult.getPurchasesList().addAll(subscriptions);
                    }
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * With no client (after destroy) it returns without calling either runnable. Every call starts
     * a new connection attempt, and the response code is recorded only after the chosen runnable
     * runs.
     */
    public void startServiceConnection(final Runnable executeOnSuccess,
                                       final Runnable executeOnFail) {

        if (mBillingClient == null) {
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    if (executeOnFail != null) {
                        executeOnFail.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This can arrive long after a successful setup; executeOnFail then runs too, and
                // clearing the flag makes the next request reconnect.
                if (executeOnFail != null) {
                    executeOnFail.run();
                }
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Must be balanced by onPause, since Android throws when unregistering a receiver that is not
     * registered.
     */
    public void onResume() {
        if (mBillingManagerInternetBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mActivity.registerReceiver(mBillingManagerInternetBroadcastReceiver, intentFilter);
        }
    }

    public void onPause() {
        if (mBillingManagerInternetBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBillingManagerInternetBroadcastReceiver);
        }

    }

    /**
     * When reconnecting fails, the request is dropped without any callback.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable, null);
        }
    }

    /**
     * Signature check for a purchase; currently accepts every purchase.
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        return true;
    }


    /**
     * On every connectivity broadcast that finds internet available, it starts a new connection,
     * even when already connected, and tells the ServiceConnectedListener on success.
     */
    private class InternetConnectionBroadcastReceiver extends BroadcastReceiver {


        public void onReceive(Context context, Intent intent) {
            final boolean internetState = CommonFunctions.hasInternet();

            if (internetState) {
                startServiceConnection(new Runnable() {
                    @Override
                    public void run() {
                        mServiceConnectedListener.onServiceConnected();
                    }
                }, null);

            }
        }
    }
}
