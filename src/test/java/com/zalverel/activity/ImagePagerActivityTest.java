/*
 * Robolectric tests of the image gallery. The first two cases open post 124 from the local site
 * and wait for its HTML in the web view. They then call the page's JavaScript interface directly
 * with fillImageArray, as the page's tap script would, and check the gallery intent: the image it
 * opens on and, in the first case, the image counter and the Gallery grid. The third case opens
 * the gallery on one root-relative image, taps Share with the storage permission granted and
 * checks the URL queued in DownloadManager.
 */
package com.zalverel.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalverel.FirstLaunchTest;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.interfaces.ArticleJavascriptInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** Tapping an article image opens the gallery on that image; its Gallery button opens the grid of all images. */
    @Test
    public void articleImageTapOpensGalleryOnItAndItsGrid() throws Exception {
        CmsServer.start(0, null);
        FirstLaunchTest.launch(CmsServer.getRootUrl());
        // These cases rely on post 124's body holding the images.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 124);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        // Polled because the web view appears only after the post loads.
        MLWebView webView = Screen.waitFor(() -> (MLWebView) article.findViewById(R.id.article_webview));
        ShadowWebView.LoadDataWithBaseURL page = Screen.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL());

        // What the tap script sends for images outside links: every image's src, twice, and the tapped one.
        List<String> sources = new ArrayList<>();
        // Captures the double-quoted src of each img tag in document order. Single-quoted or
        // unquoted sources are not matched.
        Matcher img = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]+)\"").matcher(page.data);
        while (img.find()) {
            sources.add(img.group(1));
        }
        // The last image in the body is taken as the tapped one, so the case checks a position
        // other than the first.
        String tapped = sources.get(sources.size() - 1);
        assertEquals(CmsServer.getRootUrl() + "/wp-content/uploads/2020/02/results-table.png", tapped);
        // This is the interface object the web view registered under INTERFACE_NAME, called here
        // from Java.
        ArticleJavascriptInterface js = (ArticleJavascriptInterface) shadowOf(webView).getJavascriptInterface(ArticleJavascriptInterface.INTERFACE_NAME);
        js.fillImageArray(String.join(",", sources), String.join(",", sources), tapped);
        Intent gallery = Screen.waitFor(() -> shadowOf(article).getNextStartedActivity());
        assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, gallery).setup().get();
        List<String> images = gallery.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES);
        // The pager's current item must point at the tapped image within the list the intent
        // carried.
        int shown = ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem();
        assertEquals(tapped, images.get(shown));
        // The counter is 1-based: showing index 2 of 3 images reads "3 of 3".
        assertEquals((shown + 1) + " of " + images.size(), ((TextView) pager.findViewById(R.id.image_count)).getText().toString());

        ArrayList<View> galleryButton = new ArrayList<>();
        // The button is found by its text, not by an id.
        pager.findViewById(R.id.buttonBar).findViewsWithText(galleryButton, "Gallery", View.FIND_VIEWS_WITH_TEXT);
        galleryButton.get(0).performClick();
        // Lets main-thread work queued for up to one second run before the grid's visibility is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.gallery_layout).getVisibility());
        GridView grid = pager.findViewById(R.id.gridview);
        // The grid has one child per image in the intent.
        assertEquals(images.size(), grid.getChildCount());
    }

    /** The gallery opens on the tapped image when a vector image stands ahead of it, and opens when a linked image ahead has no source. */
    @Test
    public void galleryOpensOnTappedImagePastVectorAndSourcelessImages() throws Exception {
        CmsServer.start(0, null);
        FirstLaunchTest.launch(CmsServer.getRootUrl());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 124);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
        MLWebView webView = Screen.waitFor(() -> (MLWebView) article.findViewById(R.id.article_webview));
        Screen.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL());
        ArticleJavascriptInterface js = (ArticleJavascriptInterface) shadowOf(webView).getJavascriptInterface(ArticleJavascriptInterface.INTERFACE_NAME);
        String uploads = CmsServer.getRootUrl() + "/wp-content/uploads/2020/02/";
        String tapped = uploads + "results-table.png";

        // The vector image comes first. Whether or not the gallery keeps it, the position extra
        // must index the tapped image in the list it sends: at 1 if kept, at 0 if dropped.
        String images = uploads + "track-map.svg," + tapped + "," + uploads + "winners.jpg";
        js.fillImageArray(images, images, tapped);
        Intent gallery = shadowOf(article).getNextStartedActivity();
        // The default of -1 makes a missing position extra throw on get.
        assertEquals(tapped, gallery.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES).get(gallery.getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1)));

        js.fillImageArray(uploads + "winners.jpg," + tapped, uploads + "winners.jpg", tapped); // the second linked image gives no source
        gallery = shadowOf(article).getNextStartedActivity();
        // Only checks that the gallery still starts when one source is missing.
        assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
    }

    /** Sharing an image the post gives as a root-relative path downloads it from the site root. */
    @Test
    public void shareOfRootRelativeImageDownloadsItFromTheSite() {
        // Granted up front so the share goes on to queue the download this case checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A root-relative path, with no scheme or host.
        ArrayList<String> images = new ArrayList<>(Collections.singletonList("/wp-content/uploads/2020/01/opener.png"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class).putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGES, images);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        ArrayList<View> share = new ArrayList<>();
        pager.findViewById(R.id.buttonBar).findViewsWithText(share, pager.getString(R.string.action_share), View.FIND_VIEWS_WITH_TEXT);
        share.get(0).performClick();

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches all downloads. The first row must be the one the share queued.
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // For root R and path P, the queued URI must be R + P.
        assertEquals(SettingsUtils.getRootUrl() + images.get(0), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
    }
}
