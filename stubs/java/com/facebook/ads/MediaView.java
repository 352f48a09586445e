/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk),
 * MediaView: the media area of a native ad, a plain placeholder labelled "Ad" once it has its ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // The ad's image or video is not shown; every ad gives the same placeholder.
        Placeholder.show(this, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
