/*
 * Robolectric tests of the article screen against a local CMS server. Each test starts the server,
 * runs the first launch against its root URL, and opens ArticleActivity with the id of the first
 * post in the server's data. It then reads the HTML the activity last passed to its web view
 * through loadDataWithBaseURL and checks it against that post's fields.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.tools.Constants;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicBoolean;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    @After
    public void stopSite() {
        // JUnit runs this after every test, even one that fails, so no server is left running into
        // the next test.
        CmsServer.stop();
    }

    /** An article opened by id shows its title and body in the web view and reports it is loaded. */
    @Test
    public void articleByIdShowsTitleAndBody() throws Exception {
        CmsServer.start(0, null);
        FirstLaunchTest.launch(CmsServer.getRootUrl());
        // The broadcast receiver sets this flag and the wait below reads it; an AtomicBoolean
        // gives the anonymous receiver a mutable holder it can capture.
        AtomicBoolean loaded = new AtomicBoolean();
        // The receiver is registered before the activity is built, so a broadcast sent during
        // setup() is not missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded.set(true);
            }
        }, new IntentFilter(Constants.ARTICLE_LOADED_INTENT));

        // The same post supplies the id to open and the title and content expected on the page.
        JsonObject post = CmsServer.getData().getAsJsonArray("posts").get(0).getAsJsonObject();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra(ArticleActivity.EXTRA_ARTICLE_ID, post.get("post_id").getAsInt());
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        // Asserting before ARTICLE_LOADED_INTENT arrives could read a page that has not been built
        // yet.
        Screen.waitFor(loaded::get);

        MLWebView webView = article.findViewById(R.id.article_webview);
        // Robolectric records each loadDataWithBaseURL call instead of rendering it; the last one
        // is the page the activity built.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(CmsServer.getRootUrl(), page.baseUrl);
        assertTrue(page.data, page.data.contains(post.get("title").getAsString()));
        String body = post.get("content").getAsString();
        // The check skips the first three characters, the length of a leading "<p>", and stops at
        // the first "</p>". For example, "<p>Hello</p><p>x</p>" gives "Hello", so only the first
        // paragraph's text is looked for, not its markup.
        assertTrue(page.data, page.data.contains(body.substring(3, body.indexOf("</p>"))));
    }

    /** The article page gets the app's text direction on its html tag, and a paragraph with its own direction keeps its text and the rest of its line. */
    @Test
    public void articleGetsDirectionAndKeepsParagraphsWithTheirOwn() throws Exception {
        CmsServer.start(0, null);
        FirstLaunchTest.launch(CmsServer.getRootUrl());
        JsonObject post = CmsServer.getData().getAsJsonArray("posts").get(0).getAsJsonObject();
        // The content is edited before the activity opens, so the screen loads this version. Only
        // the first paragraph carries its own dir attribute.
        post.addProperty("content", "<p dir=\"auto\">Race day.</p> <p class=\"lead\">Gates open at noon.</p>");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra(ArticleActivity.EXTRA_ARTICLE_ID, post.get("post_id").getAsInt());
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        MLWebView webView = Screen.waitFor(() -> (MLWebView) article.findViewById(R.id.article_webview));

        String page = Screen.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL()).data;
        // The html tag must carry dir="ltr" and be followed directly by head.
        assertTrue(page, page.contains("<html dir=\"ltr\"><head>"));
        // Everything after the first paragraph's text must come through unchanged, including the
        // space between the paragraphs and the second paragraph's class.
        assertTrue(page, page.contains("Race day.</p> <p class=\"lead\">Gates open at noon.</p>"));
    }
}
