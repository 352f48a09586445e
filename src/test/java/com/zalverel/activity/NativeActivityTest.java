/*
 * Walks the drawer of a launched home screen to the "Track Reports" category and checks the
 * NativeActivity list it opens. The list is checked once when fresh and once after the activity is
 * recreated from saved state. FirstLaunchTest.launch brings up the home screen against the running
 * CmsServer. The site's "posts" array is the reference the listed rows are compared against.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** The drawer's category item opens a list of that category's posts, and only those. */
    @Test
    public void categoryItemListsThatCategorysPostsOnly() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        MenuBuilder drawer = (MenuBuilder) home.navigationView.getMenu();
        // The drawer fills from the site's menu after launch, so the item is searched again until
        // it appears; returning null means not there yet.
        MenuItem trackReports = Screen.waitFor(() -> {
            for (int i = 0; i < drawer.size(); i++) {
                if ("Track Reports".contentEquals(drawer.getItem(i).getTitle())) {
                    return drawer.getItem(i);
                }
            }
            return null;
        });
        // performItemAction runs the item's handler with no flags, the same path a tap takes.
        drawer.performItemAction(trackReports, 0); // as a tap on the drawer row
        Intent open = Screen.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(NativeActivity.class.getName(), open.getComponent().getClassName());

        NativeActivity category = Robolectric.buildActivity(NativeActivity.class, open).setup().get();
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(category));
        // A RecyclerView binds only the rows that fit its height, so the window is measured 480
        // wide and 20000 tall and laid out, letting Screen.texts see every row.
        View window = category.getWindow().getDecorView(); // tall enough for every row
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 20000);
        List<String> rows = Screen.texts(list);
        for (JsonElement e : CmsServer.getData().getAsJsonArray("posts")) {
            JsonObject post = e.getAsJsonObject();
            String title = post.get("title").getAsString();
            // A title must be listed exactly when the post's categories array reads "[6]". Because
            // the whole array is compared as text, a post in [6,7] is expected to be absent. The
            // message shows the title and all rows.
            assertEquals(title + " in " + rows, post.getAsJsonArray("categories").toString().equals("[6]"), rows.contains(title));
        }
    }

    /** The category list made again from saved state (e.g. after the process was killed) lists its posts. */
    @Test
    public void categoryListRecreatedFromSavedStateLoads() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        // DrawerMenu.tap yields the intent that tapping "Track Reports" starts, and that intent
        // builds the category screen.
        ActivityController<NativeActivity> screen = Robolectric.buildActivity(NativeActivity.class, DrawerMenu.tap(home, "Track Reports")).setup();
        Screen.waitFor(() -> Screen.filledList(screen.get()));
        // Before recreating, the first list must already be filled, so the saved state holds a
        // loaded screen.
        screen.recreate();
        // recreate saves state, destroys the activity and builds a new one, so the list is looked
        // up through the restored fragment's own view, not the old activity's.
        Fragment restored = screen.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = restored.getView().findViewById(R.id.native_list);
        // The case passes only once the restored adapter reports rows; an empty adapter keeps it
        // waiting.
        Screen.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }
}
