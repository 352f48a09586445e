/*
 * Shows a username and password login form styled from LoginSettings: spinner color, rounded white
 * field backgrounds with an optional border, and link texts and colors. The login button checks
 * field lengths, then runs AuthAsyncTask against SettingsUtils.getAuthUrl() while the button text
 * is swapped for the spinner. On success it stores the authorization header, returns RESULT_OK
 * with status "OK", refreshes loaded pages and finishes without a transition. On failure it shows
 * the error and re-enables the button. A "message" extra in the launching intent is shown as an
 * error when the screen opens.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.tasks.AuthAsyncTask;
import com.zalverel.tasks.AuthTaskResultCallback;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import zalverel.android.racingbiz.R;

public class LoginActivity extends BaseLoginActivity {

    private EditText loginField;
    private EditText passwordField;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.login_classic).setVisibility(View.VISIBLE);
        loginField = (EditText) findViewById(R.id.login);
        passwordField = (EditText) findViewById(R.id.password);
        progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);

        // With a "message" extra the error is shown; otherwise the button is set to its idle state
        // with the label from LoginSettings and the spinner hidden.
        if (getIntent().hasExtra("message"))
            showErrorMessage(getIntent().getStringExtra("message"));
        else
            disableLoginButton(false);

        // mutate() gives this progress bar its own drawable copy, so the color filter doesn't tint
        // other users of the shared drawable. An unparsable spinner color falls back to white.
        Drawable background = progressBar.getIndeterminateDrawable().mutate();
        background.setColorFilter(Utils.safeParseColor(LoginSettings.instance().getSpinnerColor(), Color.WHITE), PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(background);

        // 8dp converted to pixels; the eight-value array gives the x and y radius for each of the
        // four corners.
        float radius = Utils.pxFromDp(getApplicationContext(), 8);
        GradientDrawable editDrawable = new GradientDrawable();
        editDrawable.setShape(GradientDrawable.RECTANGLE);
        editDrawable.setCornerRadii(new float[]{ radius, radius, radius, radius, radius, radius, radius, radius });
        editDrawable.setColor(getResources().getColor(R.color.white));
        if (LoginSettings.instance().isInputBorderEnabled()) {
            // 3-pixel stroke, drawn only when LoginSettings enables input borders.
            editDrawable.setStroke(3, Utils.safeParseColor(LoginSettings.instance().getInputBorderColor(), Color.WHITE));
        }

        loginField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter keys from hardware keyboards arrive as a KeyEvent, IME Done arrives as an
                // actionId, and either one drops focus. Returning false lets the default editor
                // action still run.
                if ( ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
                        || actionId == EditorInfo.IME_ACTION_DONE ) {
                    loginField.clearFocus();
                }
                return false;
            }
        });
        // The same drawable instance is set on both fields.
        loginField.setBackground(editDrawable);
        loginField.clearFocus();

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ( ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
                        || actionId == EditorInfo.IME_ACTION_DONE ) {
                    passwordField.clearFocus();
                    loginField.clearFocus();
                    // Finishing the password field also hides the soft keyboard.
                    Utils.hideSoftKeyboard(getCurrentFocus());
                }
                return false;
            }
        });
        passwordField.setBackground(editDrawable);
        passwordField.clearFocus();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getCurrentFocus());
                // Login proceeds when both fields have two or more characters. One-character
                // entries are treated as empty.
                if (loginField.getText().length() > 1 && passwordField.getText().length() > 1) {
                    login();
                } else {
                    showErrorMessage("Please fill out Username and Password fields");
                }
            }
        });

        TextView forgottenPasswordView = (TextView)findViewById(R.id.forgotten_password_text);
        forgottenPasswordView.setText(LoginSettings.instance().getForgottenPasswordText());
        forgottenPasswordView.setTextColor(Utils.safeParseColor(LoginSettings.instance().getLinksColor(), Color.BLACK));

        TextView termsView = (TextView)findViewById(R.id.terms_text);
        termsView.setText(LoginSettings.instance().getTermsText());
        termsView.setTextColor(Utils.safeParseColor(LoginSettings.instance().getLinksColor(), Color.BLACK));

        TextView registrationView = (TextView)findViewById(R.id.registration_text);
        // "%1$2s" pads each argument to at least two characters, and the second is wrapped in bold
        // HTML. For example, "No account?" and "Register" become "No account? <b>Register</b>",
        // which Html.fromHtml renders with a bold link text.
        registrationView.setText(Html.fromHtml(String.format("%1$2s <b>%2$2s</b>",
                LoginSettings.instance().getRegistrationIntro(), LoginSettings.instance().getRegistrationText())));
        registrationView.setTextColor(Utils.safeParseColor(LoginSettings.instance().getLinksColor(), Color.BLACK));
    }

    /**
     * Reads the raw field text; AuthAsyncTask invokes one of the two callbacks when it finishes.
     */
    private void login() {
        String username = loginField.getText().toString();
        String password = passwordField.getText().toString();

        AuthTaskResultCallback resultCallback = new AuthTaskResultCallback() {
            @Override
            public void onAuthSuccessful(String exportedAuthString) {
                AuthorizeFunctions.setAuthorizationHeader(exportedAuthString);
                Intent data = new Intent();
                data.putExtra("status", "OK");
                setResult(RESULT_OK, data);

                // Pages that are already loaded are refreshed so they pick up the new
                // authorization header.
                CommonFunctions.updatingLoadedPages();
                finish();
                overridePendingTransition(0,0);
            }

            @Override
            public void onAuthFailed(String error) {
                showErrorMessage(error);
                disableLoginButton(false);
            }
        };
        AuthAsyncTask asyncTask = new AuthAsyncTask(username, password, resultCallback);
        asyncTask.execute(SettingsUtils.getAuthUrl());
        // The button stays disabled, with the spinner shown, until a callback fires; onAuthFailed
        // re-enables it.
        disableLoginButton(true);
    }

    /**
     * true blanks the button, shows the spinner and brings it in front of the button; false
     * restores the label from LoginSettings and hides the spinner. Either way both fields lose
     * focus and the keyboard is hidden.
     */
    private void disableLoginButton(boolean disable) {
        if (disable) {
            loginButton.setText("");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            progressBar.invalidate();
            loginButton.setEnabled(false);
        } else {
            loginButton.setText(LoginSettings.instance().getButtonText());
            progressBar.setVisibility(View.GONE);
            loginButton.setEnabled(true);
        }

        loginField.clearFocus();
        passwordField.clearFocus();
        Utils.hideSoftKeyboard(getCurrentFocus());
    }

    public void showForgotPassword(View v) {
        String text = LoginSettings.instance().getForgottenPasswordText();
        String url = LoginSettings.instance().getForgottenPasswordUrl();
        // Forgotten-password URLs that LinkUtil reports as internal open in the app's own browser
        // with the link text; any other URL opens in a Custom Tab.
        if (LinkUtil.isInternalUri(url)) {
            LinkUtil.openInNativeBrowser(BaseApplication.getContext(), url, text);
        } else {
            LinkUtil.openInCustomTab(getApplicationContext(), url);
        }
    }
}
