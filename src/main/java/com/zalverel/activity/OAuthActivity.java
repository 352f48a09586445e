/*
 * Turns the shared BaseLoginActivity screen into an OAuth login. It shows the OAuth section, hides
 * the password-reset and registration entries, and makes the login button start PianoClient
 * sign-in. The sign-in result arrives later as a local "updated-oauth-state" broadcast. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it listens for the whole
 * life of the activity. A granted result closes the screen with a positive result, and a refusal
 * shows the restore-failed message. A separate subscribe button, styled from the login and
 * subscription settings, leads to registration.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.Utils;

import zalverel.android.racingbiz.R;

public class OAuthActivity extends BaseLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.login_oauth).setVisibility(View.VISIBLE);
        findViewById(R.id.forgotten_password_text).setVisibility(View.GONE);
        findViewById(R.id.registration).setVisibility(View.GONE);
        setupSubscribeButton();
        // loginButton comes from BaseLoginActivity. setOnClickListener replaces any listener set
        // there, so a tap here only starts the sign-in and does not validate the form.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PianoClient.instance().signIn();
            }
        });
        // The action string must match the one the sign-in flow broadcasts exactly, or this screen
        // never learns the outcome.
        LocalBroadcastManager.getInstance(this).registerReceiver(updatingOAuthState,
                new IntentFilter("updated-oauth-state"));
    }

    /**
     * As a field initializer this runs before onCreate, so the receiver already exists when it is
     * registered above.
     */
    private BroadcastReceiver updatingOAuthState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "granted" extra are ignored. The default of false is never
            // used, because the extra is checked first.
            if (intent.hasExtra("granted")) {
                boolean granted = intent.getBooleanExtra("granted", false);
                if(granted) closeWithPositiveResult(true);
                else showErrorMessage(AppResources.getString(R.string.subscription_restore_failed_msg));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingOAuthState);
    }

    private void setupSubscribeButton() {
        // An 8dp corner radius converted to pixels. It is repeated eight times below because
        // GradientDrawable takes an x and a y radius for each of the four corners.
        final float r = Utils.pxFromDp(this, 8);

        Button btnSubscribe = findViewById(R.id.btn_subscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegistration(view);
            }
        });
        btnSubscribe.setText(SubscriptionSettings.instance().getButtonTitle());
        // On API 21 and later the button gets a rounded rectangle: the fill is the login
        // background colour and the 2dp stroke is the links colour, wrapped by
        // Utils.getBackgroundDrawable. Older versions get a flat fill in the submit-button colour.
        // Every colour falls back to white when the setting cannot be parsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.RECTANGLE);
            bgShape.setCornerRadii(new float[]{r, r, r, r, r, r, r, r});
            bgShape.setColor(Utils.safeParseColor(LoginSettings.instance().getBackgroundColor(), Color.WHITE));
            bgShape.setStroke(Utils.dpToPx(BaseApplication.getContext(), 2),
                    Utils.safeParseColor(LoginSettings.instance().getLinksColor(), Color.WHITE));

            btnSubscribe.setBackground(Utils.getBackgroundDrawable(Utils.safeParseColor
                    (LoginSettings.instance().getBackgroundColor(), Color.WHITE), bgShape));
        } else {
            btnSubscribe.setBackgroundColor(Utils.safeParseColor(LoginSettings.instance().getSubmitButtonBackgroundColor(), Color.WHITE));
        }
        // The text colour is set on both API paths, so the label always uses the links colour.
        btnSubscribe.setTextColor(Utils.safeParseColor(LoginSettings.instance().getLinksColor(), Color.WHITE));
    }
}
