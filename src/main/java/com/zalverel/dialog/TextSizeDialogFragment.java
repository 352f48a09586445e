/*
 * A plain Dialog offering three text size options. It outlines the option whose view id is stored
 * under ARTICLE_TEXT_SIZE. On a tap it tells the listener, stores the tapped view's id and closes.
 * The stored value is a layout view id, R.id.normal_size by default, so the listener receives one
 * of the three option ids.
 */
package com.zalverel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.tools.Constants;

import zalverel.android.racingbiz.R;

public class TextSizeDialogFragment extends Dialog implements View.OnClickListener
{
    private final OnChangeEventListener changeEventListener;

    /**
     * Receives the id of the tapped option view, not a numeric size.
     */
    public interface OnChangeEventListener
    {
        void changeEvent(int textSizeMode);
    }

    public TextSizeDialogFragment(Activity activity, OnChangeEventListener listener)
    {
        super(activity);
        this.changeEventListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text_size);

        RelativeLayout normalSize = (RelativeLayout) findViewById(R.id.normal_size);
        RelativeLayout mediumSize = (RelativeLayout) findViewById(R.id.medium_size);
        RelativeLayout largeSize = (RelativeLayout) findViewById(R.id.large_size);

        normalSize.setOnClickListener(this);
        mediumSize.setOnClickListener(this);
        largeSize.setOnClickListener(this);

        Drawable drawable = AppResources.getDrawable(R.drawable.text_size_button_border);

        // A stored value other than the three ids outlines no option.
        switch (AppPreferences.getValue(Constants.ARTICLE_TEXT_SIZE, R.id.normal_size))
        {
            case R.id.large_size:
                largeSize.setBackground(drawable);
                break;
            case R.id.medium_size:
                mediumSize.setBackground(drawable);
                break;
            case R.id.normal_size:
                normalSize.setBackground(drawable);
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // The listener runs before the new id is stored, so while it runs the preference still
        // holds the previous choice.
        changeEventListener.changeEvent(view.getId());
        AppPreferences.putValue(Constants.ARTICLE_TEXT_SIZE, view.getId());
        dismiss();
    }
}
