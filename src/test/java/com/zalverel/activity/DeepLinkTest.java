/*
 * Robolectric tests that a site URL opened from outside reaches the matching screen. The helper
 * sends a VIEW intent to SplashScreenActivity, follows the splash to HomepageActivity, builds home
 * from the splash's own outgoing intent and returns whatever home starts next. Each case then
 * builds that screen and checks its content against the site's data. The site is started in each
 * case and stopped after it.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** A post's permalink, opened from outside, opens that post's article. */
    @Test
    public void postUrlOpensTheArticle() throws Exception {
        CmsServer.start(0, null);
        Intent next = follow("/2020/01/season-opener-record-crowd/");
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        // 101 is the id the site data gives this permalink's post. The default 0 makes a missing
        // extra fail.
        assertEquals(101, next.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));

        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, next).setup().get();
        // The web view may not exist yet, or may not have loaded, and both give null so the wait
        // goes on. Once loaded, the HTML handed to loadDataWithBaseURL is returned.
        String shown = Screen.waitFor(() -> {
            MLWebView webView = article.findViewById(R.id.article_webview);
            return webView == null || shadowOf(webView).getLastLoadDataWithBaseURL() == null
                    ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
        });
        assertTrue(shown, shown.contains("Season opener draws record crowd"));
    }

    /** A category's URL, opened from outside, opens the list of that category's posts. */
    @Test
    public void categoryUrlOpensTheCategoryList() throws Exception {
        CmsServer.start(0, null);
        Intent next = follow("/category/track-reports/");
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity category = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // Waits until the list has rows, since the category's posts arrive after the screen is
        // built.
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(category));
        String rows = String.join("|", Screen.texts(list));
        assertTrue(rows, rows.contains("Track Report: Eastbrook hosts first meeting"));
        // The excluded title belongs to another category, so a list of all posts would fail here.
        assertFalse(rows, rows.contains("Championship weekend entries revealed")); // newest post, category News
    }

    /** A VIEW intent for the site path reaches the launcher; returns the screen home starts for it. */
    private static Intent follow(String path) {
        // setClass aims the link straight at the splash. The plugin_url extra gives the splash the
        // site's root.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(CmsServer.getRootUrl() + path))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, view).setup().get();
        Intent toHome = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomepageActivity.class.getName(), toHome.getComponent().getClassName());
        // Home is built from the splash's outgoing intent, so any link data the splash passes on
        // reaches it.
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, toHome).setup().get();
        // The screen home starts for the link is the helper's result.
        return Screen.waitFor(() -> shadowOf(home).getNextStartedActivity());
    }
}
