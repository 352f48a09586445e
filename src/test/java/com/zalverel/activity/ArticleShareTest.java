/*
 * Robolectric tests of sharing a post. The first case starts the local CMS site and launches the
 * app against its root URL. It then opens the site data's first post in ArticleActivity, waits
 * until the share item and the article pager are ready, selects share and reads the text inside
 * the chooser intent. The second case calls ShareUtils directly with no post. The @After hook
 * stops the site after every case, so each case starts its own.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;
import com.zalverel.utils.ShareUtils;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleShareTest {

    @After
    public void stopSite() {
        // Runs after every case, including the one that never starts the site.
        CmsServer.stop();
    }

    /** Share in the article menu opens the chooser with the post's title and link. */
    @Test
    public void shareFromArticleMenuCarriesTitleAndLink() throws Exception {
        CmsServer.start(0, null);
        // Launching first points the app at the site's root URL before the article screen is
        // built.
        FirstLaunchTest.launch(CmsServer.getRootUrl());
        JsonObject post = CmsServer.getData().getAsJsonArray("posts").get(0).getAsJsonObject();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra(ArticleActivity.EXTRA_ARTICLE_ID, post.get("post_id").getAsInt());
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        Toolbar toolbar = article.findViewById(R.id.toolbar);
        // The item is checked for null before isVisible, since the toolbar's menu may not hold it
        // yet when the screen is first set up.
        Screen.waitFor(() -> toolbar.getMenu().findItem(R.id.action_share) != null && toolbar.getMenu().findItem(R.id.action_share).isVisible());
        // A set adapter is taken as the sign that the article content is in place before sharing.
        Screen.waitFor(() -> ((ViewPager) article.findViewById(R.id.pager)).getAdapter());

        assertTrue(article.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share)));
        // The chooser may start after the selection returns, so the next started activity is
        // polled rather than read once.
        Intent chooser = Screen.waitFor(() -> shadowOf(article).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(post.get("title").getAsString() + ":\n"));
        // Only the ends of the text are fixed. For a post titled "A" with slug "a", the text must
        // start "A:" and a newline, hold that newline followed by the root URL and "/", and end
        // "/a/", with any path between.
        assertTrue(text, text.contains(":\n" + CmsServer.getRootUrl() + "/") && text.endsWith("/" + post.get("slug").getAsString() + "/"));
    }

    /** Sharing with no post loaded yet opens nothing and does not crash. */
    @Test
    public void shareWithoutPostOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // null stands for a post that is not loaded yet.
        ShareUtils.sharePost(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
