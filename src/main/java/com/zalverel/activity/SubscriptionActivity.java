/*
 * Builds a paywall screen from remotely configured SubscriptionSettings and runs purchase and
 * restore through BillingManager. onCreate lays out the screen, then every onResume connects the
 * billing service and queries purchases. Results arrive in onPurchasesUpdated, which stores order
 * IDs in MySharedPreferences, settles the purchase ID in AuthorizeFunctions, refreshes the
 * subscribe button and, when a subscription is active, finishes with an OK result. The subscribe
 * button starts a purchase flow for the current purchase ID. The restore button uses a separate
 * BillingManager whose listener repeats the check and reports failure with a toast.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

import java.util.List;

import zalverel.android.racingbiz.R;

/**
 * Listens for both purchase updates and service connection of its own BillingManager, so a
 * purchase query can come from the runnable in onResume or from onServiceConnected.
 */
public class SubscriptionActivity extends BaseFragmentActivity implements BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    private BillingManager mBillingManager;
    private SubscriptionSettings subscriptionSettings;
    private TextView mButtonTitle;
    private TextView mButtonDescription;
    /**
     * Corner radius shared by the subscribe and restore button backgrounds, converted to pixels
     * for the screen density by Utils.dpToPx.
     */
    private final int BORDER_RADIUS_IN_DP = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setSubtitle("");

        subscriptionSettings = SubscriptionSettings.instance();
        // The activity is passed as context and as both listeners; the manager must exist before
        // setupScreenAppearance, because the subscribe click handler calls it.
        mBillingManager = new BillingManager(this, this, this);
        setupScreenAppearance();
        ToolbarUtils.changeStatusBarColor(this);
    }

    @Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBillingManager != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mBillingManager.queryPurchases();
                }
            };
            // Purchases are queried on every resume, so a subscription bought or restored outside
            // this screen still closes it; the query runs as the runnable handed to
            // startServiceConnection.
            mBillingManager.startServiceConnection(r, null);
            mBillingManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBillingManager != null) {
            mBillingManager.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item shows the tinted close icon; routing it through onBackPressed gives it the
        // same exit animation as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Order IDs are stored before anything else, because updateSubscribeButton reads them to
        // decide whether the trial is still offered.
        new MySharedPreferences(SubscriptionActivity.this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
        // The first purchase's SKU is adopted only when no purchase ID is set yet; an existing ID
        // is never overwritten here, and an empty list leaves it empty.
        if (AuthorizeFunctions.getPurchaseId().isEmpty() && purchases.size() > 0) {
            AuthorizeFunctions.setPurchaseId(purchases.get(0).getSku());
        }
        // Starts from the stored status, so a user already marked subscribed closes the screen
        // even if no purchase matches; otherwise one purchase whose SKU equals the purchase ID is
        // enough.
        boolean activeSubscription = AuthorizeFunctions.isSubscribed();
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(AuthorizeFunctions.getPurchaseId())) {
                activeSubscription = true;
            }
        }
        updateSubscribeButton();
        // Example: stored status false, empty ID and purchases [A] → the ID becomes A, A matches,
        // the status is saved as true and the screen closes with OK.
        if (activeSubscription) {
            AuthorizeFunctions.setSubscriptionStatus(true);
            closeSubscribed();
        }
    }

    /** Tells the subscriber, and closes with the "OK" status that the login gate reads. */
    private void closeSubscribed() {
        Toast.makeText(getApplicationContext(), R.string.successfully_subscribed_msg, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra("status", "OK");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onServiceConnected() {
        mBillingManager.queryPurchases();
    }

    /**
     * Reads every text and color from SubscriptionSettings; each color string goes through
     * Utils.safeParseColor with black as the fallback, so an unparsable value renders black
     * instead of failing.
     */
    private void setupScreenAppearance() {
        String logoUrlPath = subscriptionSettings.getLogoUrl();
        String title = subscriptionSettings.getTitle();
        String description = subscriptionSettings.getDescription();
        String smallDescription = subscriptionSettings.getSmallDescription();
        String backgroundColor = subscriptionSettings.getBackgroundColor();
        String buttonTextColor = subscriptionSettings.getButtonTextColor();
        String closeButtonColor = subscriptionSettings.getCloseButtonColor();
        String callToActionColor = subscriptionSettings.getCallToActionColor();
        String buttonBackgroundColor = subscriptionSettings.getButtonBackgroundColor();
        String smallDescriptionColor = subscriptionSettings.getSmallDescriptionColor();

        final View content = findViewById(android.R.id.content);
        content.setBackgroundColor(Utils.safeParseColor(backgroundColor, Color.BLACK));

        final TextView titleTextView = (TextView) findViewById(R.id.title);
        TextView descriptionTextView = (TextView) findViewById(R.id.description);
        titleTextView.setText(title);
        descriptionTextView.setText(description);
        titleTextView.setTextColor(Utils.safeParseColor(callToActionColor, Color.BLACK));
        descriptionTextView.setTextColor(Utils.safeParseColor(callToActionColor, Color.BLACK));

        final ImageView logo = (ImageView) findViewById(R.id.logo);
        // Glide loads the logo asynchronously from the configured URL; the logo's height is set
        // separately by the layout listener below.
        Glide.with(getBaseContext())
                .load(logoUrlPath)
                .into(logo);
        // Once laid out, size the logo to fill the space above the title
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so the sizing runs once; setLayoutParams
                        // triggers another layout pass that would otherwise call it again.
                        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        final int[] xyLocation = new int[2];
                        findViewById(R.id.some_view).getLocationOnScreen(xyLocation);
                        int endY = xyLocation[1];
                        titleTextView.getLocationOnScreen(xyLocation);
                        int startY = xyLocation[1];
                        // Height is the title's top on screen minus some_view's top on screen; for
                        // example, some_view at y=200 and the title at y=900 give a 700px logo.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (startY - endY));
                        logo.setLayoutParams(params);
                    }
                });

        Drawable closeButtonImage = ContextCompat.getDrawable(this, R.drawable.ic_close_white_24dp);
        // mutate() gives this drawable its own state, so the multiply tint does not spread to
        // other uses of the same resource; multiplying the white icon yields the configured close
        // color.
        closeButtonImage.mutate().setColorFilter(Utils.safeParseColor(closeButtonColor,Color.BLACK), PorterDuff.Mode.MULTIPLY);
        getSupportActionBar().setHomeAsUpIndicator(closeButtonImage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final LinearLayout button = (LinearLayout) findViewById(R.id.button);
        mButtonTitle = (TextView) button.findViewById(R.id.button_title);
        mButtonDescription = (TextView) button.findViewById(R.id.button_description);
        // Relies on mButtonTitle and mButtonDescription being assigned just above, since it writes
        // into both.
        updateSubscribeButton();
        GradientDrawable buttonGradientDrawable = new GradientDrawable();
        buttonGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        buttonGradientDrawable.setCornerRadius(Utils.dpToPx(getBaseContext(), BORDER_RADIUS_IN_DP));
        buttonGradientDrawable.setColor(Utils.safeParseColor(buttonBackgroundColor, Color.BLACK));
        button.setBackground(buttonGradientDrawable);
        mButtonTitle.setTextColor(Utils.safeParseColor(buttonTextColor, Color.BLACK));
        mButtonDescription.setTextColor(Utils.safeParseColor(buttonTextColor, Color.BLACK));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys whatever purchase ID AuthorizeFunctions holds at click time, which
                // onPurchasesUpdated or a restore may have set.
                mBillingManager.initiatePurchaseFlow(AuthorizeFunctions.getPurchaseId(), SkuType.SUBS);
            }
        });
        TextView smallDescriptionTextView = (TextView) findViewById(R.id.small_description);
        smallDescriptionTextView.setTextColor(Utils.safeParseColor(smallDescriptionColor, Color.BLACK));
        smallDescriptionTextView.setText(smallDescription);
        Button restoreButton = (Button) findViewById(R.id.restore);
        // Filled with the screen background color and outlined in white, so the button reads as an
        // outline on the page.
        restoreButton.setBackground(customDrawable(Utils.safeParseColor(backgroundColor, Color.BLACK), Color.WHITE));
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsTracker.getTracker().trackSubscribeClickAction("restore_purchase");
                // A fresh BillingManager with its own listener handles the restore; unlike the
                // main handler it does not adopt the first SKU before matching, and a negative
                // outcome clears the subscription status.
                new BillingManager(SubscriptionActivity.this, new BillingManager.BillingUpdatesListener() {
                    @Override
                    public void onBillingClientSetupFinished() {}

                    @Override
                    public void onPurchasesUpdated(List<Purchase> purchases) {
                        new MySharedPreferences(SubscriptionActivity.this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
                        boolean activeSubscription = AuthorizeFunctions.isSubscribed();

                        for (Purchase purchase : purchases) {
                            if (purchase.getSku().equals(AuthorizeFunctions.getPurchaseId())) {
                                activeSubscription = true;
                            }
                        }
                        updateSubscribeButton();
                        if (activeSubscription) {
                            CommonFunctions.updatingLoadedPages();
                            AuthorizeFunctions.setSubscriptionStatus(true);
                            // On success updatingLoadedPages runs and the status is saved first;
                            // then the purchase ID is replaced by the first purchase's SKU even if
                            // one was already set.
                            if (!purchases.isEmpty()) {
                                AuthorizeFunctions.setPurchaseId(purchases.get(0).getSku());
                            }
                            closeSubscribed();
                        } else {
                            // An empty or non-matching result explicitly marks the user as
                            // unsubscribed before the failure toast is shown.
                            AuthorizeFunctions.setSubscriptionStatus(false);
                            //update subscription failed
                            Toast.makeText(getApplicationContext(), R.string.subscription_restore_failed_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * Chooses between trial and regular texts for the subscribe button; the trial title from
     * settings must be non-null, since isEmpty is called on it.
     */
    private void updateSubscribeButton () {
        MySharedPreferences mySharedPreferences = new MySharedPreferences(this);
        String trial = subscriptionSettings.getTrialButtonTitle();
        String trialSlogan = subscriptionSettings.getTrialButtonDescription();
        String subscribe = subscriptionSettings.getButtonTitle();
        String subscribeSlogan = subscriptionSettings.getButtonDescription();
        String buttonTitle;
        String description;

        // Offer the trial only if one is configured and this product was never purchased
        boolean trialAvailable = !trial.isEmpty() &&
                !mySharedPreferences.getPreferencesSubscriptionOrderIds().contains(AuthorizeFunctions.getPurchaseId());

        // Example: with a trial title set and stored order IDs that lack the current purchase ID,
        // the trial title and slogan show; once that ID is stored, the regular title and slogan
        // show.
        buttonTitle = trialAvailable ? trial : subscribe;
        description = trialAvailable ? trialSlogan : subscribeSlogan;

        mButtonTitle.setText(buttonTitle);
        mButtonDescription.setText(description);
    }

    /**
     * Builds the restore button's rounded rectangle: fill in backgroundColor, a 1dp stroke in
     * storkeColor and BORDER_RADIUS_IN_DP corners.
     */
    private GradientDrawable customDrawable(int backgroundColor, int storkeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(Utils.dpToPx(getBaseContext(), BORDER_RADIUS_IN_DP));
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(Utils.dpToPx(getBaseContext(), 1), storkeColor);
        return gradientDrawable;
    }
}
