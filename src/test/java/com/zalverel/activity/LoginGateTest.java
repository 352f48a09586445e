/*
 * Checks where the splash screen sends the user for each login type set in the local CmsServer
 * site's config. Each case starts a server and edits its config JSON before building
 * SplashScreenActivity with the server's root as plugin_url. It then reads the next activity the
 * splash started. stopSite stops the server after every case, so each case begins with a fresh
 * site.
 */
package com.zalverel.activity;

import android.content.Intent;

import com.zalverel.application.AppPreferences;
import com.zalverel.tools.AuthorizeFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login gate with login type "login"; type "disabled" (the stand-in's default) is FirstLaunchTest's straight path home. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** With login type "login", a signed-out user goes from the splash to the login form, not home. */
    @Test
    public void loginTypeLoginSendsSignedOutUserToLoginForm() throws Exception {
        // Port 0 asks for any free port, and getRootUrl then gives the address the server took.
        CmsServer.start(0, null);
        // The config is edited before the splash is built, so the splash's first read of the site
        // already sees "login".
        CmsServer.getData().getAsJsonObject("config").getAsJsonObject("login_settings").addProperty("android_login_type", "login");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        // The splash decides only after its site request, so the test waits for a started intent
        // instead of reading it once.
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After the looper runs its pending work, there must be no second start and the splash
        // must stay open, so the login form sits above a live splash instead of replacing it.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The login screen is built from the exact intent the splash sent, so any extras the
        // splash added reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.login).isShown() && login.findViewById(R.id.password).isShown()
                && login.findViewById(R.id.btn_sign_in).isShown());
    }

    /** With login type "oauth", a token the site gave for an hour still holds a minute later, so the splash goes home. */
    @Test
    public void oauthTokenForAnHourStillOpensHomeAMinuteLater() throws Exception {
        CmsServer.start(0, null);
        CmsServer.getData().getAsJsonObject("config").getAsJsonObject("login_settings").addProperty("android_login_type", "oauth");
        AppPreferences.putValue("header", "token"); // signed in
        AuthorizeFunctions.setTokenExpireTime(3600);
        // Moving the stored expiry 60000 earlier has the same effect as a minute passing, leaving
        // the hour-long token about 59 minutes, so it must still count as valid. If "expires_in"
        // were missing, the "0" default would give -60000.
        AppPreferences.putValue("expires_in", String.valueOf(Long.parseLong(AppPreferences.getValue("expires_in", "0")) - 60000)); // a minute later

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
    }
}
