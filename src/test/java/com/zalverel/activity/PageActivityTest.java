/*
 * Tests PageActivity, the screen for one CMS page. It covers loading a page from a page_id link,
 * the web view's mixed-content mode, listing child pages and recovering after a failed load. Most
 * cases go through openStoredPage: it lets the splash store the site's config, optionally stops
 * the site, writes page 12 with child 13 into PagesTable and opens the page by id. newProcess
 * clears the cached config before each case and stopSite stops the server after it.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;

import com.zalverel.FirstLaunchTest;
import com.zalverel.config.Config;
import com.zalverel.object.Page;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.webview.MLWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** With hierarchical pages on, a page link (?page_id=13, a child page) opens the page screen, which loads that page. */
    @Test
    public void pageLinkWithHierarchicalPagesLoadsThePage() throws Exception {
        CmsServer.start(0, null);
        // Set before the splash runs, so the config the app stores carries the flag; a later line
        // checks that the app took it.
        CmsServer.getData().getAsJsonObject("config").addProperty("enable_hierarchical_pages", true);
        // The link is the intent's data while its class is the splash, as when a link opens the
        // app. The splash passes it to home, and home then starts PageActivity.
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
        // The page loads from the ml-api page endpoint with page_ID=13, not from the link that was
        // followed.
        assertEquals(CmsServer.getRootUrl() + "/ml-api/v2/page/?page_ID=13", shadowOf(webView).getLastLoadedUrl());
    }

    /** A page opened from the menu never lets its secure view load insecure subresources. */
    @Test
    public void pageViewBlocksMixedContent() throws Exception {
        PageActivity page = openStoredPage(false, false);
        MLWebView webView = page.findViewById(R.id.txt_page);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    /** With hierarchical pages on, a stored page (About) lists its child page (Contact) under its content. */
    @Test
    public void storedPageShowsItsChildPages() throws Exception {
        PageActivity page = openStoredPage(true, false);
        MLWebView webView = page.findViewById(R.id.txt_page);
        // Waiting until the web view got HTML through loadDataWithBaseURL means the page content
        // has been handled before the child list is checked.
        Screen.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL());
        View children = page.findViewById(R.id.childList);
        assertEquals(View.VISIBLE, children.getVisibility());
        // "Contact" can only come from the children array that openStoredPage stored with page 12.
        assertTrue(Screen.texts(children).contains("Contact"));
    }

    /** A page whose load failed with the site down loads once the site is back and Retry is tapped. */
    @Test
    public void retryAfterFailedLoadShowsThePage() throws Exception {
        // The site is stopped before the page opens, so the first load fails and the error layout
        // must appear.
        PageActivity page = openStoredPage(false, true);
        Screen.waitFor(() -> page.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);

        // Restarting on the port openStoredPage saved keeps the stored ml_link and root URLs
        // valid; a new free port would leave them pointing at nothing.
        CmsServer.start(port, null);
        page.findViewById(R.id.btn_retry_connection).performClick();
        MLWebView webView = page.findViewById(R.id.txt_page);
        // The retried load must hand the web view data that holds the site's page text, and the
        // error layout must then be hidden.
        assertTrue(Screen.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL()).data.contains("Racing Biz reports"));
        assertFalse(page.findViewById(R.id.layout_error).isShown());
    }

    /**
     * Port of the last server openStoredPage started, kept so a case can bring the site back at
     * the same address.
     */
    private static int port;

    /** Stores the site's config through the splash (the site then stops if asked), then stores page 12 with child 13 and opens it as the menu does. */
    private static PageActivity openStoredPage(boolean hierarchical, boolean siteDown) throws Exception {
        // The port is saved here so a case that stops the site can later restart it at the same
        // root.
        port = CmsServer.start(0, null);
        String root = CmsServer.getRootUrl();
        CmsServer.getData().getAsJsonObject("config").addProperty("enable_hierarchical_pages", hierarchical);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", root);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        // Waiting for the splash's next activity means the config is stored before the site may be
        // stopped.
        Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        if (siteDown) {
            CmsServer.stop();
        }

        // Page 12 "About" with one child, 13 "Contact", each with a site link and an ml-api link
        // built on the current root.
        JSONObject about = new JSONObject().put("id", 12).put("title", "About").put("link", root + "/about/")
                .put("ml_link", root + "/ml-api/v2/page/?page_ID=12")
                .put("children", new JSONArray().put(new JSONObject().put("id", 13).put("title", "Contact")
                        .put("link", root + "/contact/").put("ml_link", root + "/ml-api/v2/page/?page_ID=13")));
        // The table is opened before the insert and closed after it, so the page is written before
        // PageActivity reads it.
        PagesTable pages = new PagesTable();
        pages.open();
        pages.insertItem(new Page(about));
        PagesTable.close();
        // Only EXTRA_ID is passed, so the page's data must come from PagesTable and not from the
        // intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).putExtra(PageActivity.EXTRA_ID, 12);
        return Robolectric.buildActivity(PageActivity.class, open).setup().get();
    }

    /** Each case starts with no config cached in the app's statics, as in a new process: the cases here change the site's config. */
    @Before
    public void newProcess() throws Exception {
        FirstLaunchTest.forgetCachedConfig();
    }
}
