/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk),
 * AdChoicesView: the ad marker of a loaded native ad, a plain placeholder labelled "Ad".
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        // nativeAd and expandable are ignored; the real view shows the ad's AdChoices icon.
        Placeholder.show(this, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdChoicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
