/*
 * Robolectric test of the login gate. With the site config set to the "login" type, the splash
 * starts LoginActivity for a result, and the test drives its form through three sign-in taps. The
 * order matters: an empty password must leave the button enabled for the next try, and a wrong
 * password must leave the app unauthorized. Only then does the good password store a token and
 * finish the gate with status OK.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.zalverel.tools.AuthorizeFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** The login gate's form refuses an empty password, shows the site's message for a wrong one, stores the token of a good one. */
    @Test
    public void loginFormRefusesEmptyShowsSiteErrorAndStoresToken() throws Exception {
        CmsServer.start(0, null);
        // Set before the splash is built, since the splash must start the gate from this config.
        CmsServer.getData().getAsJsonObject("config").getAsJsonObject("login_settings").addProperty("android_login_type", "login");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        // The gate is started for a result, so it is read from the for-result queue.
        Intent gate = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivityForResult()).intent;
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        EditText user = login.findViewById(R.id.login);
        EditText password = login.findViewById(R.id.password);
        Button signIn = login.findViewById(R.id.btn_sign_in);

        user.setText("reader");
        signIn.performClick();
        // Checked right after the tap with no wait, so this message appears without a round trip
        // to the site.
        assertEquals("Please fill out Username and Password fields", dialogMessage());
        assertTrue(signIn.isEnabled());

        password.setText("wrong-password");
        signIn.performClick();
        // This message comes back from the site, so it is polled.
        Screen.waitFor(() -> "Invalid username or password.".equals(dialogMessage()));
        assertFalse(AuthorizeFunctions.isAuthorized());

        // The password the local site accepts for "reader".
        password.setText("racing-2020");
        signIn.performClick();
        Screen.waitFor(login::isFinishing);
        // The header itself is the failure message, shown if it lacks the "ml-" prefix.
        assertTrue(AuthorizeFunctions.getAuthorizationHeader(), AuthorizeFunctions.getAuthorizationHeader().startsWith("ml-"));
        assertEquals("OK", shadowOf(login).getResultIntent().getStringExtra("status"));
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog was shown or the latest one is dismissed, so an old dialog
        // does not count.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
