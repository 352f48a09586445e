/*
 * Tracks one ad slot's container view and whether its ad has loaded. A loader reports the outcome
 * through loadFinished, which shows the container on success, hides it on failure and leaves it
 * unchanged when undetermined, then notifies the one registered listener.
 */
package com.zalverel.tools.ads;

import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class AdPlace {
    public enum LoadStatus {
        SUCCESS,
        FAIL,
        UNDETERMINED
    }

    public interface FinishedLoadingListener {
        void onFinish();
    }

    private final ViewGroup adContainer;
    /**
     * Stays UNDETERMINED until the first loadFinished call.
     */
    private LoadStatus loadStatus = LoadStatus.UNDETERMINED;
    private FinishedLoadingListener mCallback;

    public AdPlace(final ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void loadFinished(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
        // Visibility errors are printed, and also logged to Crashlytics only when Fabric is
        // initialized, so they never block the callback below.
        try {
            switch (loadStatus) {
                case SUCCESS:
                    getAdContainer().setVisibility(View.VISIBLE);
                    break;

                case FAIL:
                    getAdContainer().setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }
        // Runs on every call, whatever the status.
        if (mCallback != null) {
            mCallback.onFinish();
        }
    }

    /**
     * Replaces any earlier listener; passing null removes it.
     */
    public void setFinishedLoadingListener(AdPlace.FinishedLoadingListener finishedLoadingListener) {
       mCallback = finishedLoadingListener;
    }
}
