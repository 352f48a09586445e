/*
 * Robolectric test of a drawer page item. It launches the app against the local site, waits for
 * "About" in the navigation drawer's menu, performs it as a tap and builds the WebActivity it
 * starts. The web view must be present and visible, and its last loaded URL must be the site's
 * page API address for page 12.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

import com.zalverel.FirstLaunchTest;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerPageTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** The drawer's page item "About" (page 12 in the site config) shows that page's URL in a web view. */
    @Test
    public void pageItemShowsThePageInAWebView() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        MenuBuilder drawer = (MenuBuilder) ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        // The drawer fills from the site config after launch, so the item is polled.
        MenuItem about = Screen.waitFor(() -> item(drawer, "About"));
        drawer.performItemAction(about, 0);

        // Read once without waiting, so the item action must have started the screen by the time
        // it returns.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        MLWebView webView = page.findViewById(R.id.webview);
        assertTrue(webView != null && page.findViewById(R.id.web_layout).getVisibility() == View.VISIBLE);
        // For a root R, the expected URL is R + "/ml-api/v2/page/?page_ID=12".
        assertEquals(CmsServer.getRootUrl() + "/ml-api/v2/page/?page_ID=12", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Returns the first item whose title matches exactly, or null so the wait above keeps polling.
     */
    private static MenuItem item(MenuBuilder menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }
}
