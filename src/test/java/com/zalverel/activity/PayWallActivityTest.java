/*
 * Follows the Membership item in the home drawer into a WebActivity, then calls the page's JS
 * bridge directly to open PayWallActivity and press each of its buttons. The bridge is the
 * NativeFunctionsInterface registered on each screen's MLWebView, so handleButton calls act as
 * taps in the page's HTML. The buttons are pressed in a fixed order, with close last, because
 * close finishes the paywall.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.zalverel.FirstLaunchTest;
import com.zalverel.application.AppResources;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayWallActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** The Membership page's Subscribe opens the paywall, whose buttons reach purchase, restore, login and close. */
    @Test
    public void paywallButtonsReachTheirNativeHandlers() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        // The drawer fills after launch, so pageItem is retried until the Membership item exists.
        MenuItem membership = Screen.waitFor(() -> pageItem(home));
        // The item carries its own intent, which opens the page as a tap would.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, membership.getIntent()).setup().get();
        // handleButton takes an action name, a product id and a URL; the URL given here is the one
        // the paywall must load.
        buttons(page).handleButton("subscription_screen", "", CmsServer.getRootUrl() + "/join/"); // the page's Subscribe
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(PayWallActivity.class.getName(), open.getComponent().getClassName());
        PayWallActivity paywall = Robolectric.buildActivity(PayWallActivity.class, open).setup().get();
        assertEquals(CmsServer.getRootUrl() + "/join/", shadowOf((MLWebView) paywall.findViewById(R.id.webview)).getLastLoadedUrl());
        NativeFunctionsInterface join = buttons(paywall);
        // Idling a second lets work posted while the paywall starts run before any button is
        // pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        join.handleButton("in_app_purchase", "racingbiz.membership", ""); // the store cancels the flow
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A cancelled purchase must not start a screen transition or finish the paywall, and must
        // not mark the user subscribed.
        assertEquals(0, shadowOf(paywall).getPendingTransitionEnterAnimationResourceId());
        assertFalse(paywall.isFinishing());
        assertFalse(AuthorizeFunctions.isSubscribed());

        join.handleButton("restore_purchase", "", "");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With nothing to restore, the restore path must show the subscription_restore_failed_msg
        // toast.
        assertEquals(AppResources.getString(R.string.subscription_restore_failed_msg), ShadowToast.getTextOfLatestToast());

        join.handleButton("login", "", "");
        Intent login = shadowOf(paywall).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A login opened from the paywall must allow going back to it, so EXTRA_CAN_BACK is true.
        assertTrue(login.getBooleanExtra(BaseLoginActivity.EXTRA_CAN_BACK, false));

        join.handleButton("close_screen", "", "");
        assertTrue(paywall.isFinishing());
    }

    /**
     * Matches by title and returns null while the item is absent, which lets the waiting caller
     * keep trying.
     */
    private static MenuItem pageItem(HomepageActivity home) {
        NavigationView drawer = home.findViewById(R.id.navigationView);
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            if ("Membership".contentEquals(drawer.getMenu().getItem(i).getTitle())) {
                return drawer.getMenu().getItem(i);
            }
        }
        return null;
    }

    /** The bridge the screen's web view gives its page's JS as "nativeFunctions". */
    private static NativeFunctionsInterface buttons(Activity screen) {
        // The web view is waited for because it may be added after the screen's setup.
        MLWebView webView = Screen.waitFor(() -> (MLWebView) screen.findViewById(R.id.webview));
        return (NativeFunctionsInterface) shadowOf(webView).getJavascriptInterface(NativeFunctionsInterface.INTERFACE_NAME);
    }
}
