/*
 * Hosts one inflated settings row made of a label, a description and a switch, and fills it from
 * the label and description attributes read in the constructor. The attribute strings are read
 * once and the TypedArray is recycled right away. The three child views are looked up only when a
 * child is added, so setLabel, setDescription, setChecked and setOnCheckedChangeListener work only
 * after that point, because it is when their fields are assigned. The switch's thumb and track are
 * tinted from colour strings held by AppSettings.
 */
package com.zalverel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalverel.android.racingbiz.R;
import com.zalverel.config.AppSettings;
import com.zalverel.utils.Utils;

public class PrivacySettingsWrapper extends FrameLayout {

    private final String label;
    private final String description;

    private TextView labelView;
    private TextView descriptionView;
    private Switch switchView;

    public PrivacySettingsWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // With defStyleAttr and defStyleRes both 0, the values come only from the XML attributes
        // and the theme.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PrivacySettingsWrapper, 0, 0);

        // Recycling in finally returns the TypedArray even if a read throws, and both final fields
        // are assigned before the constructor ends.
        try {
            label = styledAttrs.getString(R.styleable.PrivacySettingsWrapper_label);
            description = styledAttrs.getString(R.styleable.PrivacySettingsWrapper_description);

        } finally {
            styledAttrs.recycle();
        }

    }

    /**
     * Runs for each added child and looks up all three ids inside that child, so the label,
     * description and switch have to sit in the same child; each new child re-applies the
     * attribute texts.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        labelView = (TextView) child.findViewById(zalverel.android.racingbiz.R.id.privacy_label);
        labelView.setText(label);

        descriptionView = (TextView) child.findViewById(zalverel.android.racingbiz.R.id.privacy_description);
        descriptionView.setText(description);

        switchView = (Switch) child.findViewById(zalverel.android.racingbiz.R.id.privacy_switch);
        setupSwitcherColors(switchView);

    }

    /**
     * Changes only the displayed text; the attribute value in label stays and is applied again if
     * another child is added.
     */
    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * Builds two selector tint lists from AppSettings, one for the thumb and one for the track,
     * each pairing an active colour with an inactive colour string.
     */
    private static void setupSwitcherColors(Switch switchView) {
        AppSettings appSettings = AppSettings.instance();
        String trueColor = appSettings.getActiveSwitchColor();
        String falseColor = appSettings.getInactiveSwitchColor();
        String trackTrueColor = appSettings.getActiveSwitchBackgroundColor();
        String trackFalseColor = appSettings.getInactiveSwitchBackgroundColor();

        Drawable thumbDrawable = DrawableCompat.wrap(switchView.getThumbDrawable());
        DrawableCompat.setTintList(thumbDrawable, Utils.selectorForColor(trueColor, falseColor));
        Drawable trackDrawable = DrawableCompat.wrap(switchView.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, Utils.selectorForColor(trackTrueColor, trackFalseColor));

    }
}
