/*
 * Smoke-tests that each activity inflates its layout. Every screen is opened against a running
 * CmsServer and each view id is checked to resolve to the class the app casts it to. The splash
 * goes first so the site's config is stored before the other screens open. Every later screen is
 * built directly from a hand-made intent carrying only the extras it reads. has reports any
 * mismatch with the screen's name and the view's id.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalverel.application.AppResources;
import com.zalverel.views.ArticleViewPager;
import com.zalverel.views.HomePageViewPager;
import com.zalverel.views.LinearListView;
import com.zalverel.views.PrivacySettingsWrapper;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cms.CmsServer;
import cms.Screen;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** The manifest's resources load: a value reads back as res/values holds it. */
    @Test
    public void resourceValueReadsBack() {
        // Reading a string resource proves the build's res/values reached Robolectric; no site is
        // needed.
        assertEquals("https://localhost:8443", AppResources.getString(R.string.root_url));
    }

    /** Every screen starts with its layout, whose views the code finds as the classes it casts to. */
    @Test
    public void everyScreenStartsWithItsLayout() throws Exception {
        CmsServer.start(0, null);
        String root = CmsServer.getRootUrl();
        // The intent has no component yet; open sets the class.
        Activity splash = open(SplashScreenActivity.class, new Intent().putExtra("plugin_url", root)); // stores the site's config
        has(splash, R.id.splash_image, ImageView.class, R.id.splash_progress, ProgressBar.class,
                R.id.layout_error, RelativeLayout.class, R.id.btn_retry_connection, Button.class);
        // Home is built from the intent the splash started, so it runs with what the splash passed
        // on.
        Activity home = open(HomepageActivity.class, Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity()));
        has(home, R.id.drawer_layout, DrawerLayout.class, R.id.navigationView, NavigationView.class, R.id.actionbar_logo, ImageView.class,
                R.id.bottom_navigation, BottomNavigationView.class, R.id.top_ad, RelativeLayout.class, R.id.bottom_ad, RelativeLayout.class,
                R.id.sliding_tabs, TabLayout.class, R.id.homepage_pager, HomePageViewPager.class);
        Toolbar bar = home.findViewById(R.id.toolbar);
        // The toolbar menu is filled after setup, so the search item is waited for before its
        // action view is checked.
        assertTrue(Screen.waitFor(() -> bar.getMenu().findItem(R.id.action_search)).getActionView() instanceof SearchView);

        has(open(WelcomeScreenActivity.class, new Intent().putExtra(WelcomeScreenActivity.WELCOME_SCREEN_URL_EXTRA, root + "/")),
                R.id.webview, WebView.class, R.id.btn_retry_connection, Button.class);
        Activity article = open(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 101));
        has(article, R.id.article_drawer_layout, DrawerLayout.class, R.id.pager, ArticleViewPager.class, R.id.article_loading, RelativeLayout.class,
                R.id.progress_bar, ProgressBar.class, R.id.layout_error, RelativeLayout.class, R.id.toolbar, Toolbar.class);
        Menu menu = ((Toolbar) article.findViewById(R.id.toolbar)).getMenu();
        // The comment item's action view is an inflated layout, so its inner button and count are
        // checked inside it.
        View comment = Screen.waitFor(() -> menu.findItem(R.id.action_comment)).getActionView();
        assertTrue(comment.findViewById(R.id.button) instanceof ImageButton && comment.findViewById(R.id.comments) instanceof TextView
                && menu.findItem(R.id.action_subscription).getActionView() instanceof Button);
        has(open(ImagePagerActivity.class, new Intent().putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES,
                        new ArrayList<>(Arrays.asList(root + "/a.png", root + "/b.png")))),
                R.id.gallery_app_bar, AppBarLayout.class, R.id.progress_image_pager, MaterialProgressBar.class, R.id.pager, ViewPager.class,
                R.id.gridview, GridView.class, R.id.back_button, ImageButton.class, R.id.image_count, TextView.class);
        has(open(DiscussCommentsActivity.class, new Intent().putExtra(DiscussCommentsActivity.EXTRA_URL, root + "/ml-api/v2/comments?post_id=101")),
                R.id.progress_for_component, MaterialProgressBar.class, R.id.txt_descr_art, WebView.class);
        has(open(FacebookCommentsActivity.class, new Intent().putExtra(DiscussCommentsActivity.EXTRA_URL, root + "/p/101")),
                R.id.txt_descr_art, WebView.class);
        has(open(LoginActivity.class, new Intent()), R.id.login, EditText.class, R.id.password, EditText.class,
                R.id.btn_sign_in, Button.class, R.id.loginProgressBar, ProgressBar.class, R.id.close_button, ImageView.class);
        has(open(OAuthActivity.class, new Intent()), R.id.btn_oauth, Button.class, R.id.btn_subscribe, Button.class);
        has(open(PayWallActivity.class, new Intent().putExtra(PayWallActivity.URL_EXTRA, root + "/membership/")),
                R.id.web_layout, View.class, R.id.webview, MLWebView.class, R.id.error_message, TextView.class);
        Activity subscription = open(SubscriptionActivity.class, new Intent());
        has(subscription, R.id.logo, ImageView.class, R.id.button, LinearLayout.class, R.id.restore, Button.class, R.id.title, TextView.class);
        // Beyond its class, the logo must sit inside a LinearLayout.
        assertTrue(subscription.findViewById(R.id.logo).getParent() instanceof LinearLayout);
        has(open(WebActivity.class, new Intent().putExtra(WebActivity.EXTRA_URL, root + "/about/").putExtra(WebActivity.EXTRA_TITLE, "About")),
                R.id.toolbarTitle, TextView.class, R.id.fragment_container, View.class);
        // NativeActivity is given a type, a title and an endpoint; here the endpoint is the
        // category list for term 5.
        has(open(NativeActivity.class, new Intent().putExtra(NativeActivity.EXTRA_TYPE, "category").putExtra(NativeActivity.EXTRA_TITLE, "News")
                        .putExtra(NativeActivity.EXTRA_ENDPOINT, root + "/ml-api/v2/posts?taxonomy=category&term_id=5")),
                R.id.toolbarTitle, TextView.class, R.id.refresh, SwipeRefreshLayout.class, R.id.native_list, RecyclerView.class,
                R.id.loading_more, ProgressBar.class, R.id.internet_error, LinearLayout.class, R.id.favorites_error, LinearLayout.class);
        has(open(SearchActivity.class, new Intent().putExtra(SearchActivity.EXTRA_SEARCH, "rain")),
                R.id.toolbarTitle, TextView.class, R.id.drawer_layout, DrawerLayout.class, R.id.native_list, RecyclerView.class);
        // PageActivity is opened as not from the menu, with both an id and a URL.
        has(open(PageActivity.class, new Intent().putExtra(PageActivity.EXTRA_IS_FROM_MENU, false).putExtra(PageActivity.EXTRA_ID, 12)
                        .putExtra(PageActivity.EXTRA_URL, root + "/about/")),
                R.id.txt_page, MLWebView.class, R.id.childList, LinearListView.class, R.id.btn_retry_connection, Button.class);
        has(open(SettingsActivity.class, new Intent()), R.id.app_version, TextView.class, R.id.content_policy, LinearLayout.class,
                R.id.privacy_control_ads, PrivacySettingsWrapper.class, R.id.privacy_switch, Switch.class,
                R.id.button_push_notifications, Switch.class, R.id.tag_list, ListView.class);
    }

    /**
     * new Intent(intent) copies the given intent, so setting the class here leaves the caller's
     * intent unchanged.
     */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        Intent start = new Intent(intent).setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, start).setup().get();
    }

    /** Pairs of id and class: each view is found in the screen as that class. */
    private static void has(Activity screen, Object... idsAndClasses) {
        // The arguments are read in pairs. An odd count throws on the missing class, and a
        // non-Integer id throws a ClassCastException.
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            View view = screen.findViewById((Integer) idsAndClasses[i]);
            // The label makes failures readable, e.g. "HomepageActivity navigationView: null".
            // isInstance(null) is false, so a missing view fails too.
            String what = screen.getClass().getSimpleName() + " " + screen.getResources().getResourceEntryName((Integer) idsAndClasses[i]);
            assertTrue(what + ": " + view, ((Class<?>) idsAndClasses[i + 1]).isInstance(view));
        }
    }
}
