/*
 * Checks, at the moment it runs, that its activity is not finishing and the billing manager is not
 * destroyed, and only then makes one counted interstitial request at the given position through
 * the shared controller.
 */
package com.zalverel.subscription;

import android.app.Activity;

import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;

/**
 * Run by BillingManager when billing cannot connect: the interstitial is asked for as if the user
 * were not subscribed, unless the screen is going away.
 */
public class ShowInterstitialOnFailRunnable implements Runnable {
    private final Activity mActivity;
    private final BillingManager mBillingManager;
    private final EventsTracker.AdPosition mPosition;

    public ShowInterstitialOnFailRunnable(Activity activity, BillingManager billingManager, EventsTracker.AdPosition position) {
        mActivity = activity;
        mBillingManager = billingManager;
        mPosition = position;
    }

    @Override
    public void run() {
        // The checks happen in run rather than in the constructor because the screen can close
        // between building this runnable and running it.
        if (mActivity.isFinishing() || mBillingManager.isDestroyed()) {
            return;
        }
        InterstitialAdsController.getInstance().showInterstitial(mActivity, mPosition, true);
    }
}
