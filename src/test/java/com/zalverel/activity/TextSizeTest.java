/*
 * Checks the article text size setting from a launched home screen. Settings is opened from the
 * drawer, the size dialog's Large option is picked, and then the label, the stored preference and
 * the zoom of a newly opened article's web view are checked. The preference holds the chosen
 * option's view id, R.id.large_size, not a percentage. The article screen turns that id into a
 * text zoom of 130.
 */
package com.zalverel.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.zalverel.FirstLaunchTest;
import com.zalverel.application.AppPreferences;
import com.zalverel.tools.Constants;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TextSizeTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** "Large" chosen in Settings' text size dialog is shown and stored, and an article then opens at that size. */
    @Test
    public void chosenSizeIsStoredAndArticleOpensAtIt() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, DrawerMenu.tap(home, "Settings")).setup().get();
        TextView size = settings.findViewById(R.id.article_text_size);
        // Before any choice the label reads the Normal string, so the later change to Large is
        // caused by the click.
        assertEquals(settings.getString(R.string.settings_article_text_sizes_normal), size.getText().toString());

        settings.findViewById(R.id.article_text_size_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.large_size).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.settings_article_text_sizes_large), size.getText().toString());
        // The default 0 matches no view id, so if the choice were never stored this would fail
        // rather than pass by chance.
        assertEquals(R.id.large_size, AppPreferences.getValue(Constants.ARTICLE_TEXT_SIZE, 0));

        // The article is built only after the preference is written, so its web view has the new
        // size to read when it is set up.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, DrawerMenu.tap(home, "Championship weekend")).setup().get();
        // Polled until findViewById returns the web view, not null.
        MLWebView webView = Screen.waitFor(() -> article.findViewById(R.id.article_webview));
        assertEquals(130, webView.getSettings().getTextZoom());
    }
}
