/*
 * Covers the app's web screen and its URL cache. A "native" custom link is added to the served
 * drawer, and tapping it must start WebActivity on the expanded URL. Once the page is reported as
 * shown, its content is written to UrlCacheTable. With the site stopped and no network, a second
 * WebActivity must show that cached HTML through loadDataWithBaseURL and load no URL. Two further
 * tests check that a URL with a bare query flag is cached, and that a read on a closed database
 * gives null. The cached helper opens the table and always closes the shared handle.
 */
package com.zalverel.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;
import com.zalverel.sqlite.UrlCacheTable;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** A custom link opened in the app's web screen loads its URL, and offline the screen shows the cached page. */
    @Test
    public void customLinkLoadsAndIsReadFromCacheOffline() throws Exception {
        CmsServer.start(0, null);
        JsonObject link = new JsonObject(); // a drawer link opened in the app ("native")
        link.addProperty("type", "custom_link");
        link.addProperty("label", "Our story");
        // The link holds a {root} placeholder. The load assertion below expects it to be replaced
        // by the site's root URL, giving the url built next.
        link.addProperty("link", "{root}/about/");
        link.addProperty("opening_method", "native");
        // Appended to the end of the served drawer, so it becomes the last menu item.
        CmsServer.getData().getAsJsonObject("config").getAsJsonArray("hamburger_navigation").add(link);
        String url = CmsServer.getRootUrl() + "/about/";

        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        MenuBuilder drawer = (MenuBuilder) ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        // Yields null until the drawer menu has items, then takes the last one, which is the link
        // added above.
        MenuItem item = Screen.waitFor(() -> drawer.size() > 0 ? drawer.getItem(drawer.size() - 1) : null);
        assertEquals("Our story", item.getTitle().toString());
        // performItemAction with flags 0 runs the item's selection handling as a tap would.
        drawer.performItemAction(item, 0);
        // The start is recorded on the application's shadow, so it is read from there and not from
        // the home activity.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());

        MLWebView online = Robolectric.buildActivity(WebActivity.class, open).setup().get().findViewById(R.id.webview);
        assertEquals(url, shadowOf(online).getLastLoadedUrl());
        // Robolectric renders no pages, so the client callback that marks the page as shown is
        // called by hand. This is what leads to the page being cached.
        shadowOf(online).getWebViewClient().onPageCommitVisible(online, url); // the web view shows the page
        Screen.waitFor(() -> cached(url));

        // Both the site and the network are removed, so the second web screen can only get the
        // page from the cache.
        CmsServer.stop();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        MLWebView offline = Robolectric.buildActivity(WebActivity.class, open).setup().get().findViewById(R.id.webview);
        ShadowWebView.LoadDataWithBaseURL shown = Screen.waitFor(() -> shadowOf(offline).getLastLoadDataWithBaseURL());
        assertTrue(shown.data, shown.data.contains("Racing Biz reports on the business of racing"));
        // No URL load took place, so the page shown came from the cache alone.
        assertNull(shadowOf(offline).getLastLoadedUrl());
    }

    /**
     * close() is static and runs in finally, so the handle taken by open() is released even when
     * getContent throws.
     */
    private static String cached(String url) {
        UrlCacheTable table = new UrlCacheTable();
        table.open();
        try {
            return table.getContent(url);
        } finally {
            UrlCacheTable.close();
        }
    }

    /** A custom link whose query has a bare flag (?amp) is fetched and cached like any other. */
    @Test
    public void customLinkWithBareQueryFlagIsCached() throws Exception {
        CmsServer.start(0, null);
        String url = CmsServer.getRootUrl() + "/about/?amp";
        // Fetches and caches the page directly, without building the activity.
        String page = DatabaseFunctions.getCustomLinkContent(url); // what the web screen's cache task runs
        assertTrue(page, page.contains("Racing Biz reports on the business of racing"));
        // The cached copy must equal the fetched page exactly, so the ?amp query does not change
        // how the URL is stored or matched.
        assertEquals(page, Screen.waitFor(() -> cached(url)));
    }

    /** The link cache read on a closed database gives no page, as when nothing is cached. */
    @Test
    public void cacheReadOnClosedDatabaseGivesNothing() throws Exception {
        // create(null) makes an in-memory database, which is closed at once so that every query on
        // it fails.
        SQLiteDatabase closed = SQLiteDatabase.create(null);
        closed.close();
        UrlCacheTable table = new UrlCacheTable();
        // Reflection sets the closed handle without calling open(), so getContent runs against a
        // database that can no longer be read.
        Field database = UrlCacheTable.class.getDeclaredField("database"); // the handle open() takes from the shared helper
        database.setAccessible(true);
        database.set(table, closed);
        // The URL does not matter, as the database is closed; the read must return null instead of
        // throwing.
        assertNull(table.getContent("https://localhost:8443/about/"));
    }
}
