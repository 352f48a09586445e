/*
 * Follows a configured welcome page through one launch and a second launch. The welcome URL is
 * added to the served config, the splash starts WelcomeScreenActivity, and its web view must load
 * that URL. No JavaScript runs under Robolectric, so the page's confirm is made by calling the
 * mlConfirmButton interface object directly. The welcome result is then handed to the splash,
 * which must start home. A second launch through FirstLaunchTest must then skip the welcome page.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.zalverel.FirstLaunchTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** A configured welcome page opens before home; its confirm continues home; the next launch skips it. */
    @Test
    public void welcomePageFirstConfirmGoesHomeNextLaunchSkipsIt() throws Exception {
        CmsServer.start(0, null);
        String root = CmsServer.getRootUrl();
        // Set before the splash is built, so the config it fetches already has the welcome page.
        CmsServer.getData().getAsJsonObject("config").addProperty("welcome_screen_url", root + "/welcome/");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", root);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        Intent toWelcome = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(WelcomeScreenActivity.class.getName(), toWelcome.getComponent().getClassName());
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class, toWelcome).setup().get();
        ShadowWebView page = shadowOf((WebView) welcome.findViewById(R.id.webview));
        assertEquals(root + "/welcome/", page.getLastLoadedUrl());

        // The page's Continue button runs mlConfirmButton.performClick(); no JavaScript runs here, so call it.
        Object confirm = page.getJavascriptInterface("mlConfirmButton");
        // getMethod finds the public performClick. setAccessible is still needed, because the
        // interface object's class may not be public, and invoking through reflection would then
        // throw IllegalAccessException.
        Method click = confirm.getClass().getMethod("performClick");
        click.setAccessible(true);
        click.invoke(confirm);
        assertTrue(welcome.isFinishing());
        // The welcome screen's result code and intent are passed to the splash, as the framework
        // would do when it finishes.
        shadowOf(splash).receiveResult(toWelcome, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        Intent toHome = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomepageActivity.class.getName(), toHome.getComponent().getClassName());

        // Nothing is reset between the launches, so whatever the confirm stored carries into this
        // one.
        FirstLaunchTest.launch(root); // asserts the splash goes straight to home
    }
}
