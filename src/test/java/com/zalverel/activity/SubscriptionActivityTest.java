/*
 * Walks the subscription login gate from splash to home. The site config is switched to
 * subscription login, the splash starts LoginActivity for a result, and the registration link
 * opens SubscriptionActivity. Buy and restore then run against BillingClient's test purchases,
 * first with none and then with one. Each activity is built on its own, so results are handed back
 * by hand with receiveResult: subscription to login, then login to splash. billingWaitFor moves
 * the main looper clock on while it polls, because the billing replies are posted with a delay.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalverel.application.AppResources;
import com.zalverel.tools.AuthorizeFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @After
    public void stopSite() {
        // Passing no purchases leaves the store knowing none for SUBS. This keeps the purchase
        // registered at the end of the test from making a later test start subscribed.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS);
        CmsServer.stop();
    }

    /** The login gate offers the subscription; an unpaid store leaves it unsubscribed; a restored purchase lets the user in. */
    @Test
    public void offerFromLoginGateBuyAndRestoreUnpaidThenRestoredPurchaseLetsIn() throws Exception {
        CmsServer.start(0, null);
        // The login type is changed in the served data before the splash is built, so the config
        // the splash fetches already asks for a subscription.
        CmsServer.getData().getAsJsonObject("config").getAsJsonObject("login_settings").addProperty("android_login_type", "login_subscription");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        // The gate is started for a result, so it is read from the for-result queue. Its intent is
        // reused later to route the login result back to the splash.
        ShadowActivity.IntentForResult gate = billingWaitFor(() -> shadowOf(splash).getNextStartedActivityForResult());
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate.intent).setup().get();

        login.findViewById(R.id.registration_text).performClick();
        ShadowActivity.IntentForResult offer = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), offer.intent.getComponent().getClassName());
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, offer.intent).setup().get();
        assertEquals("Racing Biz membership", ((TextView) subscription.findViewById(R.id.title)).getText().toString());
        // Moves the clock a second, so delayed work started during the screen's setup has run
        // before any button is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        subscription.findViewById(R.id.button).performClick(); // the store cancels every purchase flow
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        subscription.findViewById(R.id.restore).performClick(); // and knows no purchase
        // The toast text is compared with the string resource, so a change to the message in
        // resources does not break the test.
        billingWaitFor(() -> AppResources.getString(R.string.subscription_restore_failed_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(subscription.isFinishing());
        assertFalse(AuthorizeFunctions.isSubscribed());

        // One purchase for the membership product, given only its productId in the purchase JSON.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, new Purchase("{\"productId\":\"racingbiz.membership\"}", "test"));
        subscription.findViewById(R.id.restore).performClick();
        billingWaitFor(subscription::isFinishing);
        assertTrue(AuthorizeFunctions.isSubscribed());

        // Passes the subscription's result code and intent into the login screen, which the next
        // lines expect to finish with RESULT_OK.
        shadowOf(login).receiveResult(offer.intent, shadowOf(subscription).getResultCode(), shadowOf(subscription).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(splash).receiveResult(gate.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(HomepageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for a condition while moving the clock on: the billing stand-in and BillingManager answer after a delay. */
    private static <T> T billingWaitFor(Supplier<T> condition) {
        return Screen.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.get();
        });
    }
}
