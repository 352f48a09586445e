/*
 * Controls an error overlay shown when content fails to load, and counts repeated failures until
 * the overlay is hidden. setView must run first, because every other view-touching method uses the
 * views it looks up. The navigation type set by setType chooses both the panel that show reveals
 * and the message text that setReason builds. show sets the error state and increments the count;
 * hide resets both; a retry click only clears the state before calling the listener.
 */
package com.zalverel.tools;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalverel.application.AppResources;
import com.zalverel.config.type.NavigationType;

import zalverel.android.racingbiz.R;

public class LoadingErrorHandler {
    private RelativeLayout view;
    private LinearLayout internetError;
    private LinearLayout favoritesError;
    private TextView message;
    /**
     * Counts show calls since the last hide; for example, three failed loads in a row give 3.
     */
    private int errorCount = 0;
    private boolean errorState = false;
    private NavigationType type;
    private Button retryButton;

    public int getErrorCount() {
        return errorCount;
    }

    public interface OnRetryListener {
        void onClick();
    }

    public void setState(boolean errorState) {
        this.errorState = errorState;
    }

    public boolean getState() {
        return errorState;
    }

    public void setReason(String reason) {
        // Uses the current type, so setType should come before this call.
        message.setText(getErrorMessage(reason));
    }
    public void setType(NavigationType type) {
        this.type = type;
    }

    public void setView(RelativeLayout view) {
        this.view = view;
        internetError = (LinearLayout)this.view.findViewById(R.id.internet_error);
        message = (TextView)this.view.findViewById(R.id.error_message);
        retryButton = (Button)this.view.findViewById(R.id.btn_retry_connection);
        favoritesError = (LinearLayout)this.view.findViewById(R.id.favorites_error);
    }

    /**
     * Replaces any listener set earlier. The click clears errorState but leaves the overlay
     * visible and the count unchanged.
     */
    public void setAction(final OnRetryListener onRetryListener) {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorState = false;
                onRetryListener.onClick();
            }
        });
    }
    public void show() {
        errorState = true;
        errorCount++;
        // Only the matching panel is made visible here; the other panel's visibility is not
        // changed.
        if (type == NavigationType.FAVORITES) {
            favoritesError.setVisibility(View.VISIBLE);
        } else {
            internetError.setVisibility(View.VISIBLE);
        }
        view.setVisibility(View.VISIBLE);
    }
    public void hide() {
        errorCount = 0;
        errorState = false;
        view.setVisibility(View.GONE);
    }

    private String getErrorMessage(String reason) {
        // Comments always get the fixed message; otherwise, connectivity is checked, and reason is
        // inserted into the message only when the device has internet.
        if (type == NavigationType.COMMENTS) {
            return AppResources.getString(R.string.comments_could_no_be_loaded);
        } else {
            if (!CommonFunctions.hasInternet()) {
                return AppResources.getString(R.string.error_internet);
            } else {
                return AppResources.getString(R.string.error_page_could_no_be_loaded, reason);
            }
        }
    }
}
