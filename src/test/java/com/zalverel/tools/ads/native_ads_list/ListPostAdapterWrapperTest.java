/*
 * Tests the wrappers that mix native ad rows into the post list. Posts are built from a
 * MatrixCursor whose columns match what PostListItem reads, and each wrapper is given a
 * ListPostsAdapter. For each wrapper, the tests walk the visible rows by view type and check where
 * the ads sit and how rows map back to posts. The last test drives a Facebook ad fetcher with
 * captured ad listeners, firing loads and a failure out of order, and checks which index each
 * report names.
 */
package com.zalverel.tools.ads.native_ads_list;

import android.app.Activity;
import android.database.MatrixCursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.clockbyte.admobadapter.NativeHolder;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdSize;
import com.google.gson.JsonParser;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.AdFunctions;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookAdapterCalculator;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookAdsFetcher;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookAdsFetcherBase;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.facebook.NativeFacebookAdViewHolder;
import com.zalverel.tools.ads.native_ads_list.gdfp.GdfpPublisherRecyclerAdapterWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListPostAdapterWrapperTest {

    /**
     * 25 posts with 10 between ads give ads at rows 0, 11 and 22 (the ad view type exactly there),
     * and a tap on a post row maps back to that post, for the AdMob/DFP and the Facebook wrappers.
     */
    @Test
    public void adsSitBetweenEveryTenPostsAndTapsMapToThePost() throws Exception {
        // The default configuration is stored first so the adapters and wrappers built below find
        // a config.
        AppPreferences.putValue("config", JsonParser.parseReader(new FileReader(CmsServer.DEFAULT_DATA))
                .getAsJsonObject().get("config").toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row fills the columns in this order, with a null image and zero width and height.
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
            // This is the adapter the list actually shows, with ad rows mixed in among the posts.
            RecyclerView.Adapter<RecyclerView.ViewHolder> shown = wrapper.getmAdapter();
            StringBuilder rows = new StringBuilder();
            // The count is read again each row: laying out the rows fetches the ads they need.
            for (int p = 0; p < shown.getItemCount(); p++) {
                boolean adRow = shown.getItemViewType(p) != 0; // the posts adapter has the one type 0
                assertEquals(platform + " row " + p, adRow, wrapper.isAdPosition(p));
                // The shown row is mapped back to a post index. For example, row 12 follows the
                // ads at 0 and 11, so it maps to index 10, which is post 11.
                rows.append(adRow ? "ad" : String.valueOf(posts.get(wrapper.getOriginalContentPosition(p)).id)).append(' ');
            }
            // With 25 posts and an ad before each run of 10, there are 28 rows, with ads at 0, 11
            // and 22.
            assertEquals(platform.toString(), "ad 1 2 3 4 5 6 7 8 9 10 ad 11 12 13 14 15 16 17 18 19 20 ad 21 22 23 24 25 ",
                    rows.toString());
        }
    }

    /**
     * A Facebook list built with its own calculator (4 posts between ads, at most 2) places
     * the ads by it, and a DFP list made with test devices and an ad size shows its ads that high.
     */
    @Test
    public void listsKeepTheGivenCalculatorAndAdSize() throws Exception {
        AppPreferences.putValue("config", JsonParser.parseReader(new FileReader(CmsServer.DEFAULT_DATA))
                .getAsJsonObject().get("config").toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title", "comments", "custom1", "excerpt", "date", "image", "w", "h"});
        for (int id = 1; id <= 12; id++) {
            cursor.addRow(new Object[]{id, "Post " + id, 0, "", "", "2024-05-01 10:00:00", null, 0, 0});
        }
        List<PostListItem> posts = new ArrayList<>();
        while (cursor.moveToNext()) {
            posts.add(new PostListItem(cursor));
        }
        FacebookAdapterCalculator calculator = new FacebookAdapterCalculator();
        // With 4 posts between ads and a limit of 2, ads sit at rows 0 and 5 and none after. The
        // 12 posts then fill the remaining rows, for 14 rows in all.
        calculator.setNoOfDataBetweenAds(4);
        calculator.setLimitOfAds(2);
        FacebookNativeRecyclerAdapterWrapper facebook = FacebookNativeRecyclerAdapterWrapper.builder(activity)
                .setSingleAdUnitId("list-unit").setAdapterCalculator(calculator)
                .setAdapter(new ListPostsAdapter(activity, posts, Glide.with(activity))).build();
        StringBuilder rows = new StringBuilder();
        for (int p = 0; p < facebook.getItemCount(); p++) {
            rows.append(facebook.getItemViewType(p) != 0 ? "ad " : "post ");
        }
        assertEquals("ad post post post post ad post post post post post post post post ", rows.toString());

        AdSize size = new AdSize(320, 80);
        // This list is built with a test device id and an ad size of 320 by 80.
        GdfpPublisherRecyclerAdapterWrapper dfp = new GdfpPublisherRecyclerAdapterWrapper(activity, new String[]{"test-device"}, size);
        dfp.setAdapter(new ListPostsAdapter(activity, posts, Glide.with(activity)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // An ad row of the express type is created and bound at position 0.
        RecyclerView.ViewHolder adRow = dfp.createViewHolder(list, dfp.getViewTypeAdExpress());
        dfp.bindViewHolder(adRow, 0);
        ViewGroup wrapper = ((NativeHolder) adRow).getAdViewWrapper();
        // getHeightInPixels converts the 80 dp height by the screen density, and the ad view
        // inside the wrapper must be laid out that tall.
        assertEquals(size.getHeightInPixels(activity), wrapper.getChildAt(0).getLayoutParams().height);
    }

    /**
     * Facebook list ads are reported at their own place in the list, when the second loads
     * before the first and when one fails between loads.
     */
    @Test
    public void facebookAdsAreReportedAtTheirOwnPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AdListener> loads = new ArrayList<>();
        // Four ads are set up inside the subclass's instance initializer, where setupAd can be
        // called.
        FacebookAdsFetcher fetcher = new FacebookAdsFetcher(activity) {{
            for (int i = 0; i < 4; i++) {
                NativeAd ad = new NativeAd(activity, "list-unit") {
                    @Override
                    public void setAdListener(AdListener adListener) {
                        // The listener is captured instead of being set on a real ad. The test
                        // relies on loads filling in setup order, so loads.get(i) belongs to the
                        // i-th ad.
                        loads.add(adListener);
                    }
                };
                setupAd(new NativeFacebookAdViewHolder(ad, NativeAdView.Type.HEIGHT_120,
                        AdFunctions.getFacebookAdView(LayoutInflater.from(activity), NativeAdView.Type.HEIGHT_120)));
            }
        }};
        StringBuilder reports = new StringBuilder();
        fetcher.addListener(new FacebookAdsFetcherBase.FacebookListener() {
            @Override
            public void onAdLoaded(int adIndex, Object notifier) {
                // Each load report must name the index of the ad that actually sent it.
                reports.append(fetcher.getAdForIndex(adIndex) == notifier ? "loaded " : "wrong ad ");
            }

            @Override
            public void onAdsCountChanged() {
            }

            @Override
            public void onAdFailed(int adIndex, int errorCode, Object viewHolder) {
                reports.append("failed ").append(adIndex).append(' ');
            }
        });
        // The order 1, 0, 2, 3 makes the second ad load before the first and ad 2 fail between
        // loads.
        for (int i : new int[]{1, 0, 2, 3}) {
            if (i == 2) {
                // The failure is sent with a null ad and error 1001, "No fill".
                loads.get(i).onError(null, new AdError(1001, "No fill"));
            } else {
                loads.get(i).onAdLoaded(null);
            }
            // Idling after each event lets any callbacks the fetcher posts run before the next
            // event.
            shadowOf(getMainLooper()).idle();
        }
        // Ads 1 and 0 each report a correct load, ad 2 reports a failure at index 2, and ad 3
        // reports its load.
        assertEquals("loaded loaded failed 2 loaded ", reports.toString());
    }
}
