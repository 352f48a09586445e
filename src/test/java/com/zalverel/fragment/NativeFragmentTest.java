/*
 * Robolectric tests of the native post lists on the home and search screens, plus Utils.dpToPx,
 * against a local CMS server. Tests build activities from the intents earlier screens started,
 * then wait on their views with the Screen helpers. rows() reads every row title by binding each
 * adapter position into a fresh holder, so off-screen rows count too. One test swaps the AsyncTask
 * executor so loads queue up and run only through runLoads, which fixes their order against
 * fragment changes. pull() fires the refresh listener directly because Robolectric performs no
 * drag gestures.
 */
package com.zalverel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.zalverel.FirstLaunchTest;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeFragmentTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** With the site down and nothing cached, the home list shows its error view; Retry loads it once the site is back. */
    @Test
    public void siteDownWithNothingCachedShowsErrorAndRetry() throws Exception {
        // The returned port is kept so the server can be restarted at the same root URL the app
        // stores.
        int port = CmsServer.start(0, null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        // The splash screen is used only for its startup work; the intent it starts is reused
        // below to open the home screen.
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity()); // config stored, store emptied
        // The server goes down before the home screen is built, so its first load fails.
        CmsServer.stop();

        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        View window = home.getWindow().getDecorView();
        // The error view appears asynchronously, so the test waits for its button text before
        // asserting.
        Screen.waitFor(() -> Screen.texts(window).contains("Retry"));
        assertTrue(Screen.texts(window).contains(home.getString(R.string.error_internet)));

        // Restarting on the same port keeps the URL stored during the splash step valid.
        CmsServer.start(port, null);
        home.findViewById(R.id.btn_retry_connection).performClick();
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(home));
        assertFalse(Screen.texts(list).isEmpty());
    }

    /**
     * A new query typed in the search screen pages through its own results. In site.json "report" has
     * 12 hits and "next" 14 (10 a page), so the old query's paging would append posts 103 and 102.
     */
    @Test
    public void secondQueryPagesItsOwnResults() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        searchView(home).setQuery("report", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(search));

        searchView(search).setQuery("next", true);
        // Post 125 is the first hit for "next". Waiting for it confirms the new query's first page
        // has replaced the old rows before paging starts.
        Screen.waitFor(() -> rows(list).contains(title(125))); // the first hit of "next", none of "report"
        // Scrolling to the last row is what asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // More than 10 rows means the second page has arrived.
        Screen.waitFor(() -> list.getAdapter().getItemCount() > 10);
        List<String> hits = new ArrayList<>();
        // These are the 14 hits for "next" in the order the list shows them, highest id first.
        for (int id : new int[]{125, 122, 121, 118, 117, 116, 115, 113, 112, 109, 108, 105, 104, 101}) {
            hits.add(title(id));
        }
        // A page fetched for the old query would add the titles of 103 and 102 and fail this
        // comparison.
        assertEquals(hits, rows(list));
    }

    /** The title of every row the list's adapter shows, bound one by one. */
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder, so nothing is recycled and rows that were never
            // laid out are still read.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // The row's title is taken as the first text Screen.texts finds in the row view.
            rows.add(Screen.texts(row.itemView).get(0));
        }
        return rows;
    }

    private static SearchView searchView(Activity screen) {
        Toolbar bar = screen.findViewById(R.id.toolbar);
        // The search item may only exist once the options menu has been created, so the lookup is
        // retried.
        return (SearchView) Screen.waitFor(() -> bar.getMenu().findItem(R.id.action_search)).getActionView();
    }

    private static String title(int postId) {
        // The id becomes an index by subtracting 101, so post 125 is read from index 24. This
        // holds only while the posts array starts at 101 and stays in id order.
        return CmsServer.getData().getAsJsonArray("posts").get(postId - 101).getAsJsonObject().get("title").getAsString();
    }

    /** List spacing in dp turns into pixels by the screen's density, not by its physical dpi. */
    @Test
    public void dpToPxUsesTheScreenDensity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting xdpi to 2.5 times densityDpi makes a result based on physical dpi differ from
        // one based on density.
        activity.getResources().getDisplayMetrics().xdpi = 2.5f * activity.getResources().getDisplayMetrics().densityDpi;
        // The expected value is 20 dp times the density, rounded; at density 1.0 that is 20 px.
        assertEquals(Math.round(20 * activity.getResources().getDisplayMetrics().density), Utils.dpToPx(activity, 20));
    }

    /** The search screen, recreated as on a rotation, shows its results in one list, not two stacked. */
    @Test
    public void recreatedSearchKeepsOneResultList() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        searchView(home).setQuery("report", true);
        // The controller is kept so the same activity can be recreated below.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Screen.waitFor(() -> Screen.filledList(controller.get()));

        // recreate() destroys and re-creates the activity the way a configuration change does.
        SearchActivity search = controller.recreate().get();
        Screen.waitFor(() -> Screen.filledList(search));
        // A second results fragment added on recreation would make two children here.
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.fragment_container)).getChildCount());
    }

    /** A pull to refresh that finds no posts shows the error view and stops the spinner. */
    @Test
    public void refreshWithNoPostsStopsSpinner() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(home));
        JsonArray posts = CmsServer.getData().getAsJsonArray("posts");
        // The array is emptied in place. Each removal shifts the rest down, so index 0 always
        // holds the next post to remove.
        while (posts.size() > 0) {
            posts.remove(0); // the site has no posts now
        }
        // The cast requires the list's direct parent to be the refresh layout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        pull(refresh);
        Screen.waitFor(() -> Screen.texts(home.getWindow().getDecorView()).contains("Retry"));
        // The spinner must be off even though this refresh ended with no posts.
        assertFalse(refresh.isRefreshing());
    }

    /** A new query after the results' view was made again (as on return from the back stack) lists its first page once. */
    @Test
    public void queryAfterViewRecreatedListsResultsOnce() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        searchView(home).setQuery("report", true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Screen.waitFor(() -> Screen.filledList(search));
        List<Runnable> loads = new ArrayList<>();
        // From here on, tasks do not run by themselves. The detach, attach and new query below all
        // happen before any load runs, and runLoads decides when each batch runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // each load is run below, on this thread
        FragmentManager fragments = search.getSupportFragmentManager();
        Fragment results = fragments.findFragmentById(R.id.fragment_container);
        // Detaching and then attaching destroys and rebuilds the fragment's view while keeping the
        // fragment. commitNow applies each step at once.
        fragments.beginTransaction().detach(results).commitNow();
        fragments.beginTransaction().attach(results).commitNow();
        // The loads started by re-attaching run here, so they cannot mix with the new query's
        // loads.
        runLoads(loads);

        searchView(search).setQuery("next", true);
        runLoads(loads);
        RecyclerView list = results.getView().findViewById(R.id.native_list);
        // Exactly one page of 10 is expected; a first page delivered twice would give 20.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** Runs the held loads and hands their results to the screens. */
    private static void runLoads(List<Runnable> loads) {
        // Idling first lets pending main-thread work submit its tasks to the list.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is copied and cleared before running. Tasks queued while these run then land in
        // the emptied list for the next call instead of changing the list being iterated.
        List<Runnable> held = new ArrayList<>(loads);
        loads.clear();
        held.forEach(Runnable::run);
        // Idling again delivers the results the tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull on the list, as the refresh layout ends it: the spinner shows, then its listener is told. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(true);
        // The layout keeps its OnRefreshListener in the private field "mListener" and calls it
        // only after a drag, so the field is read by reflection. The name must match the support
        // library in use.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }
}
