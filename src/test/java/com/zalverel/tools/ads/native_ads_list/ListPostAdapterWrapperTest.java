package com.zalverel.tools.ads.native_ads_list;

import android.app.Activity;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.object.PostListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListPostAdapterWrapperTest {

    /**
     * J3, ads.md section 8 worked example: 25 posts with 10 between ads give ads at rows 0, 11 and 22
     * (the ad view type exactly there), and a tap on a post row maps back to that post, for the
     * AdMob/DFP and the Facebook wrappers.
     */
    @Test
    public void adsSitBetweenEveryTenPostsAndTapsMapToThePost() throws Exception {
        AppPreferences.putValue("config", JsonParser.parseReader(new FileReader(CmsServer.DEFAULT_DATA))
                .getAsJsonObject().get("config").toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title", "comments", "custom1", "excerpt", "date", "image", "w", "h"});
        for (int id = 1; id <= 25; id++) {
            cursor.addRow(new Object[]{id, "Post " + id, 0, "", "", "2024-05-01 10:00:00", null, 0, 0});
        }
        List<PostListItem> posts = new ArrayList<>();
        while (cursor.moveToNext()) {
            posts.add(new PostListItem(cursor));
        }
        for (AdPlatform platform : new AdPlatform[]{AdPlatform.ADMOB, AdPlatform.FACEBOOK}) {
            ListPostAdapterWrapper wrapper = ListPostAdapterWrapper.factory(platform, activity,
                    new ListPostsAdapter(activity, posts, Glide.with(activity)), "list-unit", "small", 10, 0, false, 100, 0, false);
            RecyclerView.Adapter<RecyclerView.ViewHolder> shown = wrapper.getmAdapter();
            StringBuilder rows = new StringBuilder();
            // The count is read again each row: laying out the rows fetches the ads they need.
            for (int p = 0; p < shown.getItemCount(); p++) {
                boolean adRow = shown.getItemViewType(p) != 0; // the posts adapter has the one type 0
                assertEquals(platform + " row " + p, adRow, wrapper.isAdPosition(p));
                rows.append(adRow ? "ad" : String.valueOf(posts.get(wrapper.getOriginalContentPosition(p)).id)).append(' ');
            }
            assertEquals(platform.toString(), "ad 1 2 3 4 5 6 7 8 9 10 ad 11 12 13 14 15 16 17 18 19 20 ad 21 22 23 24 25 ",
                    rows.toString());
        }
    }
}
