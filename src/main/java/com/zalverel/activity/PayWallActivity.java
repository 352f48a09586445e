/*
 * Shows a subscription paywall. The URL extra is loaded into a WebFragment that
 * EndpointFragmentFactory builds as a LINK endpoint, and the page's native buttons call back
 * through NativeFunctionsListener. Subscription buttons start a Play Billing purchase flow, and
 * once the billing service connects, current purchases are queried. Every reported purchase list
 * rewrites the stored subscription state: a non-empty list marks the user subscribed, stores the
 * first SKU, refreshes loaded pages and closes the screen. An "updated-auth-state" local broadcast
 * also closes the paywall.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.fragment.WebFragment;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.ToolbarUtils;

import java.util.List;

import zalverel.android.racingbiz.R;

public class PayWallActivity extends AppCompatActivity implements NativeFunctionsListener,
        BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    public static String URL_EXTRA = "URL";

    private Context context;
    private BillingManager billingManager;
    /**
     * This is set only by the restore button, so a failure toast follows only an explicit restore.
     * It is cleared once used.
     */
    private boolean isRestoreClicked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paywell);

        // The application context is used both to register and to unregister the receiver, so both
        // calls go to the same LocalBroadcastManager.
        context = getApplicationContext();

        // The activity serves as both listeners, so purchase updates and the connection callback
        // (which queries purchases) come back here.
        billingManager = new BillingManager(this, this, null);

        initialWebView();

        ToolbarUtils.changeStatusBarColor(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(updatingPageReceiver,
                new IntentFilter("updated-auth-state"));
    }

    private void initialWebView() {
        String url = getIntent().getStringExtra(URL_EXTRA);
        WebFragment fragment = (WebFragment) EndpointFragmentFactory
                .getFragment(NavigationType.LINK, url, this);
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate continues.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitNow();
    }

    /**
     * Any broadcast with this action closes the paywall; the intent's contents are ignored.
     */
    private final BroadcastReceiver updatingPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updatingPageReceiver);
    }

    @Override
    public void onHandleButton(String action) {
        // Actions other than these two are ignored.
        switch (action) {
            case "close_screen":
                finish();
                break;
            case "restore_purchase":
                isRestoreClicked = true;
                EventsTracker.getTracker().trackSubscribeClickAction("restore_purchase");
                // This second manager is not stored in billingManager. It also gets this activity
                // as its listeners, so any update it reports reaches onPurchasesUpdated while
                // isRestoreClicked is set.
                new BillingManager(this, this, null);
                break;
        }
    }

    @Override
    public void onHandleSubscriptionButton(String productId) {
        billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.SUBS);
        // Passing zero for both animations turns off the window transition when the purchase flow
        // starts.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        new MySharedPreferences(BaseApplication.getContext()).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
        // With several purchases only the first SKU is stored. An empty list clears the
        // subscription whether or not restore was clicked.
        if (purchases.size() > 0) {
            CommonFunctions.updatingLoadedPages();
            AuthorizeFunctions.setSubscriptionStatus(true);
            AuthorizeFunctions.setPurchaseId(purchases.get(0).getSku());
            Toast.makeText(context, R.string.successfully_subscribed_msg, Toast.LENGTH_LONG).show();
            finish();
        } else {
            AuthorizeFunctions.setSubscriptionStatus(false);
            if (isRestoreClicked) {
                isRestoreClicked = false;
                Toast.makeText(context, R.string.subscription_restore_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public void onServiceConnected() {
        // Purchases are queried only once the billing service reports it is connected.
        billingManager.queryPurchases();
    }
}
