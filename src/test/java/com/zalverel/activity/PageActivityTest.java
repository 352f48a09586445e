package com.zalverel.activity;

import android.content.Intent;
import android.net.Uri;

import com.zalverel.config.Config;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** J22: with hierarchical pages on, a page link (?page_id=13, a child page) opens the page screen, which loads that page. */
    @Test
    public void pageLinkWithHierarchicalPagesLoadsThePage() throws Exception {
        CmsServer.start(0, null);
        CmsServer.getData().getAsJsonObject("config").addProperty("enable_hierarchical_pages", true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(CmsServer.getRootUrl() + "/?page_id=13"))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, view).setup().get();
        Intent toHome = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, toHome).setup().get();
        Intent next = Screen.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());

        assertTrue(Config.instance().isHierarchicalPagesEnabled());
        PageActivity page = Robolectric.buildActivity(PageActivity.class, next).setup().get();
        MLWebView webView = page.findViewById(R.id.txt_page);
        assertEquals(CmsServer.getRootUrl() + "/ml-api/v2/page/?page_ID=13", shadowOf(webView).getLastLoadedUrl());
    }
}
