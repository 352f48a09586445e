/*
 * Base for the Facebook list ad fetchers: subclasses may update the protected counters and call
 * the protected on* methods, which take a copy of the listener list under the object lock and call
 * each listener. Loads and count changes are posted to the main looper of the context in mContext
 * and are dropped when there is none; failures are delivered at once on the calling thread.
 * release resets the counters and then clears the context, so the reset notice it posts still
 * arrives while later loads and count changes do not.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts the list ads and tells the listeners about them. Loads and count changes reach the
 * listeners on the main looper; failures reach them at once.
 */
public abstract class FacebookAdsFetcherBase {

    public interface FacebookListener {
        void onAdLoaded(int adIndex, Object notifier);

        void onAdsCountChanged();

        void onAdFailed(int adIndex, int errorCode, Object viewHolder);
    }

    /**
     * Empty until a subclass sets a context, so until then nothing is posted.
     */
    protected WeakReference<Context> mContext = new WeakReference<>(null);
    protected int mFetchFailCount;
    protected int mNoOfFetchedAds;
    private final List<FacebookListener> mListeners = new ArrayList<>();
    /**
     * Unlocked list; getTestDeviceIds returns the list itself, so callers see and can change it.
     */
    private final List<String> mTestDeviceIds = new ArrayList<>();

    public synchronized int getFetchedAdsCount() {
        return mNoOfFetchedAds;
    }

    /**
     * Ads asked for that have not failed, loaded or still loading.
     */
    public abstract int getFetchingAdsCount();

    public synchronized void destroyAllAds() {
        mFetchFailCount = 0;
        mNoOfFetchedAds = 0;
        // Called with the lock held, but it only posts, so listeners run later without the lock.
        onAdsCountChanged();
    }

    public void release() {
        destroyAllAds();
        mContext.clear();
    }

    public synchronized void addListener(FacebookListener listener) {
        mListeners.add(listener);
    }

    public List<String> getTestDeviceIds() {
        return mTestDeviceIds;
    }

    public void addTestDeviceId(String testDeviceId) {
        mTestDeviceIds.add(testDeviceId);
    }

    protected void onAdLoaded(final int adIdx, final Object payload) {
        post(new Runnable() {
            @Override
            public void run() {
                for (FacebookListener listener : listeners()) {
                    listener.onAdLoaded(adIdx, payload);
                }
            }
        });
    }

    protected void onAdFailed(int adIdx, int errorCode, Object payload) {
        // Not posted, so listeners run on whatever thread reports the failure, even with no
        // context.
        for (FacebookListener listener : listeners()) {
            listener.onAdFailed(adIdx, errorCode, payload);
        }
    }

    protected void onAdsCountChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                for (FacebookListener listener : listeners()) {
                    listener.onAdsCountChanged();
                }
            }
        });
    }

    private synchronized List<FacebookListener> listeners() {
        // The copy lets delivery run without the lock and be unaffected by listeners added
        // meanwhile.
        return new ArrayList<>(mListeners);
    }

    private void post(Runnable runnable) {
        Context context = mContext.get();
        if (context != null) {
            // A new Handler per call, each queuing its runnable on the context's main looper.
            new Handler(context.getMainLooper()).post(runnable);
        }
    }
}
