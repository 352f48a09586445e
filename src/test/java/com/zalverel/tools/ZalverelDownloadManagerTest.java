/*
 * Tests saving an image from an article by long press. The test fakes the web view's hit-test
 * result, sends a touch down, waits over a second in real time, and sends the matching touch up.
 * It then checks the confirmation dialog and, after OK, the single request queued in Robolectric's
 * DownloadManager.
 */
package com.zalverel.tools;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.zalverel.FirstLaunchTest;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.DrawerMenu;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZalverelDownloadManagerTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** A long press on an article's image asks to save it; OK queues a download of that URL under its file name. */
    @Test
    public void longPressOnArticleImageAsksThenQueuesItsDownload() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        // The article is opened through the intent the drawer item "Championship weekend" starts.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, DrawerMenu.tap(home, "Championship weekend")).setup().get();
        MLWebView webView = Screen.waitFor(() -> article.findViewById(R.id.article_webview));
        String image = CmsServer.getRootUrl() + "/wp-content/uploads/2020/02/championship.png";
        // What the web engine reports under the finger: the image.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // The gesture starts at (20, 20) with down and event times of 0.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The event times alone, 0 and 1100, would not be enough, because the press duration is
        // measured on the system clock.
        Thread.sleep(1100); // held past a second on the real clock, which the app reads
        // The touch ends at the same point it started, so it is a press and not a drag.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 20, 20, 0));

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(article.getString(R.string.save_image), shadowOf(ask).getMessage().toString());
        // Nothing is queued while the dialog is open; only OK starts the download.
        assertEquals(0, downloads.query(new DownloadManager.Query()).getCount());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main thread.
        shadowOf(getMainLooper()).idle();

        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.getCount() == 1 && queued.moveToFirst());
        assertEquals(image, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The saved file must take the last path segment of the image URL as its name.
        assertEquals("championship.png", Uri.parse(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getLastPathSegment());
    }
}
