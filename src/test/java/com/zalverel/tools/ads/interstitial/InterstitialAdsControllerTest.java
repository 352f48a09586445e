/*
 * Tests interstitial pacing. The default configuration is edited to use AdMob with a unit id and
 * an interval of 3, then stored before the controller is obtained. The test loads an interstitial,
 * waits until it is loaded, and makes three show requests, checking after each whether the ad has
 * been used up.
 */
package com.zalverel.tools.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalverel.application.AppPreferences;
import com.zalverel.tools.EventsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;

import cms.CmsServer;
import cms.Screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsControllerTest {

    /** With an interval of 3 the loaded interstitial shows on the third counted request, not before. */
    @Test
    public void thirdRequestShowsTheLoadedAd() throws Exception {
        // The configuration starts from the server's default data file so every other setting
        // keeps its usual value.
        JsonObject config = JsonParser.parseReader(new FileReader(CmsServer.DEFAULT_DATA)).getAsJsonObject().getAsJsonObject("config");
        config.addProperty("advertising_platform", "admob");
        config.addProperty("android_interstitial_unit_id", "interstitial-unit");
        config.addProperty("android_interstitial_interval", 3);
        AppPreferences.putValue("config", config.toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdsController controller = InterstitialAdsController.getInstance();

        controller.loadInterstitial();
        // The test waits until the interstitial reports it is loaded and keeps that instance to
        // compare against later.
        InterstitialAd ad = Screen.waitFor(() -> controller.getAdMobInterstitial().isLoaded() ? controller.getAdMobInterstitial() : null);
        for (int request = 1; request <= 2; request++) {
            controller.showInterstitial(activity, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
            // An ad that is still loaded has not been shown.
            assertTrue("request " + request + " must not show the ad", ad.isLoaded());
        }
        controller.showInterstitial(activity, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
        // Showing the ad uses it up, so it is no longer loaded.
        assertFalse("the third request shows (uses up) the ad", ad.isLoaded());
        // After the ad is shown, the controller holds a different instance.
        assertNotSame("the next ad loads", ad, controller.getAdMobInterstitial());
    }
}
