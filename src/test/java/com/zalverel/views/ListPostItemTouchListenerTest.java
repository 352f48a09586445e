/*
 * Drives the home list with a synthetic tap and checks that the tap starts ArticleActivity for the
 * tapped row's post. The test starts the local CMS server on a free port and launches the home
 * screen against its root URL. It waits for rows, taps row 2 at its centre, then finds that row's
 * title in the server data to get the post_id the intent must carry. stopSite shuts the server
 * after each test, so every test starts its own.
 */
package com.zalverel.views;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.zalverel.FirstLaunchTest;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListPostItemTouchListenerTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** A tap on a row of the home list opens the article of that row. */
    @Test
    public void tapOnRowOpensItsPost() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(home));
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the list
        // is scrolled to row 2 first.
        list.scrollToPosition(2);
        View row = Screen.waitFor(() -> list.findViewHolderForAdapterPosition(2)).itemView;
        String title = Screen.texts(row.findViewById(R.id.txt_title_art)).get(0);

        // getLeft and getTop are relative to the row's parent, the list, which is the coordinate
        // space its dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart, with no move between, read as a tap rather
        // than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The expected id comes from the row's title, so the check does not depend on list order.
        // If titles repeat, the last match wins.
        int expectedId = -1;
        for (JsonElement post : CmsServer.getData().getAsJsonArray("posts")) {
            if (post.getAsJsonObject().get("title").getAsString().equals(title)) {
                expectedId = post.getAsJsonObject().get("post_id").getAsInt();
            }
        }
        assertEquals(expectedId, opened.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, -1));
    }
}
