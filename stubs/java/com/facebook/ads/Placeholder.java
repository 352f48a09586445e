/*
 * Part of the Facebook Audience Network stand-in (not a class of the real SDK): the plain
 * placeholder labelled "Ad" that its views show once their ad is loaded.
 */
package com.facebook.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

final class Placeholder {

    private Placeholder() {
    }

    static void show(ViewGroup parent, int height) {
        TextView placeholder = new TextView(parent.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        parent.removeAllViews();
        parent.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
