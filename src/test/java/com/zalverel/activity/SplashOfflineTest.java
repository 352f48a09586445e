/*
 * Drives the splash screen through a first launch with no network, using Robolectric shadows. The
 * site is started only to get a free port and its root URL, then stopped, and the shadow
 * connectivity manager reports no active network. The test checks that the error view and Retry
 * button show and that Retry does nothing while still offline. It then restores the saved network
 * info and restarts the site on the same port, so the next Retry leads to the home screen.
 */
package com.zalverel.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashOfflineTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** Offline, the first launch shows the error view and Retry waits; back online, Retry reaches home. */
    @Test
    public void offlineFirstLaunchShowsErrorAndRetryOnlineReachesHome() throws Exception {
        // Port 0 lets CmsServer pick a free port. The returned number is kept so the site can come
        // back later at the same root URL that the splash intent already carries.
        int port = CmsServer.start(0, null);
        String root = CmsServer.getRootUrl();
        CmsServer.stop(); // no site answering
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The default active network is saved before it is cleared, so the very same NetworkInfo
        // can be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", root);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        View error = splash.findViewById(R.id.layout_error);
        View retry = splash.findViewById(R.id.btn_retry_connection);
        assertTrue(error.isShown() && retry.isShown());
        assertFalse(splash.findViewById(R.id.splash_progress).isShown());

        retry.performClick(); // still offline: nothing happens
        // Runs whatever the click posted to the main looper, so the next assertions see the
        // settled result and not a pending one.
        shadowOf(getMainLooper()).idle();
        assertTrue(error.isShown());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The network is restored and the site restarted before the click, so this Retry finds
        // both a network and a site answering.
        network.setActiveNetworkInfo(online);
        CmsServer.start(port, null);
        retry.performClick();
        assertFalse(error.isShown());
        // The supplier yields null until the splash has started an activity, because home is only
        // started after the site has answered.
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
    }
}
