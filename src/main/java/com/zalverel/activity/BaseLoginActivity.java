/*
 * Abstract login screen whose layout colors, logo, texts and button all come from the login
 * settings. The close button and a cancelling back press exist only when the launching intent sets
 * CAN_BACK to true; without it, back closes every activity in the task and ends the process. The
 * screen closes through closeWithPositiveResult, which returns a status extra of OK or CANCELED
 * with the matching result code. onActivityResult reads that same extra back from the subscription
 * screen this class launches with request code 5.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;

import zalverel.android.racingbiz.R;

public abstract class BaseLoginActivity extends Activity {
    /**
     * Key of the boolean extra that lets the user leave this screen without logging in; when it is
     * absent, leaving is not allowed.
     */
    public static String EXTRA_CAN_BACK = "CAN_BACK";
    private boolean isCanBack = false;
    /**
     * Package-visible so subclasses can reach whichever sign-in button setupLoginButton picked.
     */
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getIntent().hasExtra(EXTRA_CAN_BACK)) {
            isCanBack = getIntent().getBooleanExtra(EXTRA_CAN_BACK, false);
        }
        ToolbarUtils.changeStatusBarColor(this, LoginSettings.instance().getBackgroundColor());
        setupBackgroundColor();
        setupLogo();
        if (isCanBack) {
            setupCloseButton();
        }
        setupLoginInfoText();
        setupLoginButton();
    }

    @Override
    public void onBackPressed() {
        if (isCanBack) {
            closeWithPositiveResult(false);
        } else {
            // With no way back, leaving login means closing the whole task and then exiting the
            // process.
            finishAffinity();
            System.exit(0);
        }
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. Request codes 0 and 5 (the subscription offer) are
        // handled, and a "status" of "OK" closes this screen as a successful login.
        if (data == null) {
            return;
        }
        if (requestCode == 0 || requestCode == 5) {
            String status = data.getStringExtra("status");
            if (status.equals("OK")) {
                // set result and finish activity
                closeWithPositiveResult(true);
            }
        }

    }

    private void setupBackgroundColor() {
        View loginForm = findViewById(R.id.login_form);
        // Color strings from the settings go through safeParseColor, with white passed as the
        // fallback argument.
        loginForm.setBackgroundColor(Utils.safeParseColor(LoginSettings.instance().getBackgroundColor(), Color.WHITE));
    }

    private void setupLogo() {
        ImageView logo_image = (ImageView) findViewById(R.id.logo);
        Glide.with(this).load(LoginSettings.instance().getLogoImage()).into(logo_image);
    }

    private void setupCloseButton() {
        ImageView closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setVisibility(View.VISIBLE);
        Drawable closeDrawable = AppResources.getDrawable(R.drawable.ic_close);
        // The close icon is tinted white unless the action bar text is dark, in which case it is
        // gray.
        if (!SettingsUtils.isActionBarTextDark()) {
            closeDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        } else {
            closeDrawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
        }
        closeButton.setImageDrawable(closeDrawable);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLoginActivity.this.closeWithPositiveResult(false);
            }
        });
    }

    private void setupLoginInfoText() {
        TextView text = (TextView) findViewById(R.id.login_info);
        String info = LoginSettings.instance().getIntro();
        // The intro view stays hidden unless the settings provide a non-empty intro.
        if (!(info.isEmpty())) {
            text.setText(info);
            text.setTextColor(Utils.safeParseColor(LoginSettings.instance().getLinksColor(), Color.BLACK));
            text.setVisibility(View.VISIBLE);
        }
    }

    private void setupLoginButton() {
        float radius = Utils.pxFromDp(this, 8);
        // The OAuth button is used when PianoClient.isEnabled() is true, and the regular sign-in
        // button otherwise; only the chosen button is styled below.
        if (PianoClient.isEnabled()) {
            loginButton = (Button) findViewById(R.id.btn_oauth);
        } else {
            loginButton = (Button) findViewById(R.id.btn_sign_in);
        }
        loginButton.setText(LoginSettings.instance().getButtonText());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // Eight values, because each of the four corners takes an x and a y radius, all set to
            // the same 8 dp converted to pixels.
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            gradientDrawable.setColor(Utils.safeParseColor(LoginSettings.instance().getSubmitButtonBackgroundColor(), Color.WHITE));
            // On Lollipop and later, the rounded shape in the submit-button color is combined with
            // the screen background color; older versions get a flat submit-button color instead.
            loginButton.setBackground(Utils.getBackgroundDrawable(Utils.safeParseColor(LoginSettings.instance().getBackgroundColor(), Color.WHITE), gradientDrawable));
        } else {
            loginButton.setBackgroundColor(Utils.safeParseColor(LoginSettings.instance().getSubmitButtonBackgroundColor(), Color.WHITE));
        }
        loginButton.setTextColor(Utils.safeParseColor(LoginSettings.instance().getSubmitButtonTextColor(), Color.WHITE));
    }

    public void showTerms(View v) {
        String title = LoginSettings.instance().getTermsText();
        String url = LoginSettings.instance().getTermsUrl();
        // Internal URIs open in the in-app browser with the terms text as title; all others open
        // in a custom tab.
        if (LinkUtil.isInternalUri(url)) {
            LinkUtil.openInNativeBrowser(BaseApplication.getContext(), url, title);
        } else {
            LinkUtil.openInCustomTab(getApplicationContext(), url);
        }
    }

    /**
     * true finishes with RESULT_OK and status OK, false with RESULT_CANCELED and status CANCELED.
     * The zero transition suppresses the close animation.
     */
    void closeWithPositiveResult(boolean isPositive) {
        Intent data = new Intent();
        if (isPositive) {
            data.putExtra("status", "OK");
            setResult(RESULT_OK, data);
        } else {
            data.putExtra("status", "CANCELED");
            setResult(RESULT_CANCELED, data);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    public void showRegistration(View v) {
        String title = LoginSettings.instance().getRegistrationText();
        String url = LoginSettings.instance().getRegistrationUrl();
        // Subscription and OAuth login types track the click and open the subscription screen for
        // a result with request code 5, which onActivityResult handles. Other types open the
        // registration URL the same way showTerms opens the terms.
        if (LoginSettings.instance().getType() == LoginType.SUBSCRIPTION || LoginSettings.instance().getType() == LoginType.OAUTH) {
            EventsTracker.getTracker().trackSubscribeClickAction("subscription_button");
            Intent subscription = new Intent(this, SubscriptionActivity.class);
            startActivityForResult(subscription, 5);
        } else if (LinkUtil.isInternalUri(url)) {
            LinkUtil.openInNativeBrowser(BaseApplication.getContext(), url, title);
        } else {
            LinkUtil.openInCustomTab(getApplicationContext(), url);
        }
    }

    void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_ok, null);
        AlertDialog dlg = builder.create();
        // The dialog is built in every case but shown only for a non-null, non-empty message.
        if (message != null && !message.isEmpty()) {
            dlg.show();
        }
    }
}
