/*
 * Robolectric tests of the home screen's horizontal tabs, held by a fragment tagged "horizontal"
 * with a ViewPager and a TabLayout. The first case compares tab labels and page count with the
 * config's horizontal_navigation array and waits for page 0 to list the posts. The second swaps
 * the AsyncTask executor to catch whether a hidden tab starts a load, then restores it for a fresh
 * tab that must load. The third adds a WildcardFragment made with no arguments and checks that its
 * pager is empty.
 */
package com.zalverel.activity;

import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.zalverel.FirstLaunchTest;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.fragment.WildcardFragment;
import com.zalverel.utils.SettingsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EndpointPagerAdapterTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** Home's horizontal navigation gives one tab per item, labelled, and the first page lists its posts at once. */
    @Test
    public void tabsArePagesOfTheNavigationWithFirstLoaded() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        // The fragment is added after launch, so it is polled by tag.
        Fragment wildcard = Screen.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("horizontal"));
        ViewPager pager = wildcard.getView().findViewById(R.id.homepage_pager);
        TabLayout tabs = wildcard.getView().findViewById(R.id.sliding_tabs);

        JsonArray items = CmsServer.getData().getAsJsonObject("config").getAsJsonArray("horizontal_navigation");
        List<String> expected = new ArrayList<>();
        // Labels are expected in config order, one per item.
        items.forEach(item -> expected.add(item.getAsJsonObject().get("label").getAsString()));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(expected, shown);
        assertEquals(items.size(), pager.getAdapter().getCount());

        // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position, so
        // this finds page 0 without going through the adapter.
        Fragment first = wildcard.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        RecyclerView list = first.getView().findViewById(R.id.native_list);
        // The count is non-zero only once the page's posts have loaded.
        Screen.waitFor(() -> list.getAdapter().getItemCount() > 0);
        String newest = CmsServer.getData().getAsJsonArray("posts").get(24).getAsJsonObject().get("title").getAsString();
        assertTrue(Screen.texts(list).contains(newest));
    }

    /** A deferred tab loads when shown, also when shown before its view exists, and not when hidden. */
    @Test
    public void deferredTabLoadsWhenShownNotWhenHidden() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        Fragment wildcard = Screen.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("horizontal"));
        ViewPager pager = wildcard.getView().findViewById(R.id.homepage_pager);
        // Page 1 exists because the pager keeps the neighbour of its current page alive.
        Fragment second = wildcard.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        List<Runnable> loads = new ArrayList<>();
        // From here each AsyncTask run is added to loads instead of running, so a load started by
        // the hint would show up as an entry.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        second.setUserVisibleHint(false); // hidden, as the pager hides the page it showed before
        assertTrue(loads.isEmpty());

        // Restored before the next step, or its load would sit in loads and never fill the list.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A fresh tab made by the factory for the posts URL, not attached to any pager.
        Fragment shown = EndpointFragmentFactory.getFragment(NavigationType.CATEGORY, SettingsUtils.getPostsUrl(), true);
        shown.setUserVisibleHint(true); // as the pager shows its current page before the page's view exists
        // commitNow creates the view at once, after the visible hint was set, so this covers a tab
        // shown before its view exists.
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, shown).commitNow();
        RecyclerView list = shown.getView().findViewById(R.id.native_list);
        Screen.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /** A tab host made without arguments shows an empty pager. */
    @Test
    public void tabHostWithoutArgumentsShowsNoPages() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        Fragment bare = new WildcardFragment();
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, bare).commitNow();
        ViewPager pager = bare.getView().findViewById(R.id.homepage_pager);
        // Without arguments there are no navigation items, so the adapter counts zero pages.
        assertEquals(0, pager.getAdapter().getCount());
    }
}
