package com.zalverel.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.zalverel.config.type.NavigationType;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.PostNetworkStatusCommunicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** A post opened by id (not in the store) and favourited from the menu shows in the favourites list. */
    @Test
    public void favouriteOfPostOpenedByIdShowsInFavourites() throws Exception {
        ArticleActivity article = openById(102);
        assertTrue(menu(article).performIdentifierAction(R.id.action_favorite, 0));

        Intent favourites = new Intent(RuntimeEnvironment.getApplication(), NativeActivity.class) // as the drawer's Favorites item
                .putExtra(NativeActivity.EXTRA_TITLE, "Favorites").putExtra(NativeActivity.EXTRA_TYPE, NavigationType.FAVORITES.toString());
        NativeActivity list = Robolectric.buildActivity(NativeActivity.class, favourites).setup().get();
        RecyclerView rows = Screen.waitFor(() -> Screen.filledList(list));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(Screen.texts(rows).contains(title(102)));
    }

    /** An article opened by id shows its comments button; tapping it opens the WordPress comments page in a web view. */
    @Test
    public void commentsButtonOpensCommentsPage() throws Exception {
        ArticleActivity article = openById(103);
        MenuItem comments = Screen.waitFor(() -> menu(article).findItem(R.id.action_comment));
        Screen.waitFor(comments::isVisible);
        comments.getActionView().findViewById(R.id.button).performClick();

        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView page = web.findViewById(R.id.webview);
        String url = CmsServer.getRootUrl() + CmsServer.API + "/comments/?post_id=103";
        assertEquals(url, Screen.waitFor(() -> shadowOf(page).getLastLoadedUrl()));
    }

    /** Stores the site's config through the splash (which empties the store), then opens the post by id alone, as a push does. */
    private static ArticleActivity openById(int postId) throws Exception {
        CmsServer.start(0, null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertNull(DatabaseFunctions.getPostFromDb(postId));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postId);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        Screen.waitFor(() -> article.findViewById(R.id.article_loading).getVisibility() == View.GONE); // the article is shown
        return article;
    }

    private static Menu menu(ArticleActivity article) {
        return ((Toolbar) article.findViewById(R.id.toolbar)).getMenu();
    }

    private static String title(int postId) {
        return CmsServer.getData().getAsJsonArray("posts").get(postId - 101).getAsJsonObject().get("title").getAsString();
    }

    /**
     * A post opened by id is stored without categories, so opening it again fetches it; with the site down the
     * error shows (a removal notice for the post then changes nothing), and Retry once the site is back shows it.
     */
    @Test
    public void storedPostRetriesAfterFailedReload() throws Exception {
        openById(102);
        assertNotNull(DatabaseFunctions.getPostFromDb(102));
        int port = CmsServer.getPort();
        CmsServer.stop();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 102);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        Screen.waitFor(() -> article.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        PostNetworkStatusCommunicator.notifyPostUpdated(null, 102);

        CmsServer.start(port, null);
        article.findViewById(R.id.btn_retry_connection).performClick();
        Screen.waitFor(() -> article.findViewById(R.id.article_loading).getVisibility() == View.GONE);
        assertFalse(article.findViewById(R.id.layout_error).isShown());
    }

    /** Removing the last favourite from the article menu empties the favourites list on screen. */
    @Test
    public void removingLastFavouriteEmptiesTheList() throws Exception {
        ArticleActivity article = openById(102);
        assertTrue(menu(article).performIdentifierAction(R.id.action_favorite, 0));
        Intent favourites = new Intent(RuntimeEnvironment.getApplication(), NativeActivity.class)
                .putExtra(NativeActivity.EXTRA_TITLE, "Favorites").putExtra(NativeActivity.EXTRA_TYPE, NavigationType.FAVORITES.toString());
        NativeActivity list = Robolectric.buildActivity(NativeActivity.class, favourites).setup().get();
        RecyclerView rows = Screen.waitFor(() -> Screen.filledList(list));
        Screen.waitFor(() -> rows.getChildCount() == 1);

        assertTrue(menu(article).performIdentifierAction(R.id.action_favorite, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows.getChildCount());
    }
}
