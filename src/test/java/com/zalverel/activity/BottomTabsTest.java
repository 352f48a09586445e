package com.zalverel.activity;

import android.content.Intent;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BottomTabsTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** With tabbed navigation, the bottom bar holds Home, Favorites and Settings, and each tap shows that screen. */
    @Test
    public void bottomTabsShowHomeFavouritesAndSettings() throws Exception {
        CmsServer.start(0, null);
        JsonObject config = CmsServer.getData().getAsJsonObject("config");
        config.addProperty("tabbed_navigation_enabled", true);
        String newest = CmsServer.getData().getAsJsonArray("posts").get(24).getAsJsonObject().get("title").getAsString();
        String copyright = config.get("copyright_string").getAsString();

        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        View window = home.getWindow().getDecorView();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        // isShown is true only if the bar and all of its ancestors are visible.
        assertTrue(bar.isShown());
        Menu menu = bar.getMenu();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            labels.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        assertEquals(Arrays.asList("Home", "Favorites", "Settings"), labels);
        // Home must list the posts before the first tap, so the later assertFalse checks prove a
        // screen change and not a window that was still empty.
        Screen.waitFor(() -> Screen.texts(window).contains(newest)); // home lists the posts

        // The bar's first child is the menu view. Its children are the item views in menu order,
        // so index 1 is Favorites here.
        BottomNavigationMenuView items = (BottomNavigationMenuView) bar.getChildAt(0);
        items.getChildAt(1).performClick();
        // The returned list is the screen's texts at the moment the empty-favourites message
        // appeared, and it is checked next for the absence of the post.
        List<String> favourites = Screen.waitFor(() -> shown(window, "No favourites yet"));
        assertFalse(favourites.contains(newest));

        items.getChildAt(2).performClick();
        List<String> settings = Screen.waitFor(() -> shown(window, copyright));
        // Joining with "|" lets one contains check search every text for the favourites message,
        // so Settings must have replaced the Favorites screen.
        assertFalse(settings.contains(newest) || String.join("|", settings).contains("No favourites yet"));
    }

    /** The shown texts once one of them starts with the given text, else null. */
    private static List<String> shown(View window, String start) {
        // Texts are compared by prefix, since a shown line may carry more after the marker.
        List<String> texts = Screen.texts(window);
        // Returning null rather than an empty list lets Screen.waitFor keep polling until the
        // marker appears.
        return texts.stream().anyMatch(t -> t.startsWith(start)) ? texts : null;
    }

    /** With Settings as the first tab, the bar selects it and shows the settings; the Home tab then shows the posts. */
    @Test
    public void firstTabSettingsIsShownFirst() throws Exception {
        CmsServer.start(0, null);
        JsonObject config = CmsServer.getData().getAsJsonObject("config");
        config.addProperty("tabbed_navigation_enabled", true);
        // The bar's order follows this array, so reordering it before launch reorders the tabs.
        JsonArray tabs = config.getAsJsonObject("tabbed_navigation").getAsJsonArray("tabs");
        tabs.add(tabs.remove(0)); // Favorites, Settings, Home
        tabs.add(tabs.remove(0)); // Settings, Home, Favorites
        String newest = CmsServer.getData().getAsJsonArray("posts").get(24).getAsJsonObject().get("title").getAsString();
        String copyright = config.get("copyright_string").getAsString();

        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        View window = home.getWindow().getDecorView();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        // The selected item is the first tab in the config, here Settings and not Home.
        assertEquals("Settings", String.valueOf(bar.getMenu().findItem(bar.getSelectedItemId()).getTitle()));
        assertFalse(Screen.waitFor(() -> shown(window, copyright)).contains(newest));

        ((BottomNavigationMenuView) bar.getChildAt(0)).getChildAt(1).performClick();
        // After the rotation, item view 1 is Home.
        Screen.waitFor(() -> Screen.texts(window).contains(newest));
    }

    /**
     * With a disabled first tab and six enabled ones, the bar holds the first five and home shows the posts;
     * the home-screen choice (from another tab) goes back to the first tab, Home.
     */
    @Test
    public void manyTabsAfterADisabledOneKeepHomeFirst() throws Exception {
        CmsServer.start(0, null);
        JsonObject config = CmsServer.getData().getAsJsonObject("config");
        config.addProperty("tabbed_navigation_enabled", true);
        JsonArray tabs = config.getAsJsonObject("tabbed_navigation").getAsJsonArray("tabs");
        // tabs[2] is Settings in the default order. Its disabled copy goes first, so the case
        // checks that a disabled leading tab neither takes a slot nor becomes the starting tab.
        JsonObject off = tabs.get(2).getAsJsonObject().deepCopy();
        off.addProperty("enabled", false);
        JsonArray all = new JsonArray();
        all.add(off);
        all.addAll(tabs);
        // Adds three copies of Favorites labelled "Favorites 2" to "Favorites 4". The list then
        // reads off, Home, Favorites, Settings, Favorites 2, 3, 4, which is six enabled tabs.
        for (int i = 2; i <= 4; i++) {
            JsonObject more = tabs.get(1).getAsJsonObject().deepCopy();
            more.addProperty("label", "Favorites " + i);
            all.add(more);
        }
        config.getAsJsonObject("tabbed_navigation").add("tabs", all);
        String newest = CmsServer.getData().getAsJsonArray("posts").get(24).getAsJsonObject().get("title").getAsString();
        String copyright = config.get("copyright_string").getAsString();

        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        View window = home.getWindow().getDecorView();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        // The six enabled tabs give five items: Home, Favorites, Settings, Favorites 2 and
        // Favorites 3.
        assertEquals(5, bar.getMenu().size());
        Screen.waitFor(() -> Screen.texts(window).contains(newest));

        ((BottomNavigationMenuView) bar.getChildAt(0)).getChildAt(2).performClick();
        Screen.waitFor(() -> shown(window, copyright));
        // The "click_home_screen" broadcast is the app-wide home-screen choice, sent here while
        // the Settings tab is showing.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("click_home_screen"));
        Screen.waitFor(() -> Screen.texts(window).contains(newest));
        assertEquals("Home", String.valueOf(bar.getMenu().findItem(bar.getSelectedItemId()).getTitle()));
    }

    /** Each case starts with no config cached in the app's statics, as in a new process: the cases here change the site's config. */
    @Before
    public void newProcess() throws Exception {
        // Runs before launch in each case.
        FirstLaunchTest.forgetCachedConfig();
    }
}
