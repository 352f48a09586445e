/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk),
 * NativeAd. A load always succeeds (onAdLoaded on the main looper after the call returns); its
 * assets are plain placeholders ("Ad", a grey icon). A tap on a registered view reports
 * onAdClicked.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final List<View> mRegisteredViews = new ArrayList<>();
    private AdListener mAdListener;
    private boolean mLoaded;

    public static class Image {
        Image() {
        }
    }

    public NativeAd(Context context, String placementId) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // The image is ignored and nothing is downloaded.
        imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public void destroy() {
        unregisterView();
        mLoaded = false;
    }

    public String getAdTitle() {
        // Fixed text even before a load, where the real ad gives null until loaded.
        return "Ad";
    }

    public String getAdBody() {
        return "Ad";
    }

    public String getAdSubtitle() {
        return "Ad";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // The view itself is ignored: no impression is logged and only the listed views take
        // clicks.
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdListener != null) {
                        mAdListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            mRegisteredViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : mRegisteredViews) {
            clickable.setOnClickListener(null);
        }
        mRegisteredViews.clear();
    }
}
