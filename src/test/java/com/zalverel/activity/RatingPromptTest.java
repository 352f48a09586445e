/*
 * Checks the timing of the rate-me prompt shown over ArticleActivity when the site's config turns
 * it on with a three-day interval. Each open builds a fresh article activity from the same intent.
 * Time moves forward by rewriting the prompt's stored timestamps in AppPreferences rather than by
 * changing a clock.
 */
package com.zalverel.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;
import com.zalverel.application.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import cms.CmsServer;
import zalverel.android.racingbiz.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** With show_rating_prompt, an article shows the prompt only once the interval has passed; "No, thanks" stops it. */
    @Test
    public void promptShowsOnceDueAndNoThanksStopsIt() throws Exception {
        CmsServer.start(0, null);
        JsonObject config = CmsServer.getData().getAsJsonObject("config");
        config.addProperty("show_rating_prompt", true);
        config.addProperty("days_interval_rating_prompt", 3);
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        Intent article = DrawerMenu.tap(home, "Championship weekend");

        // The first open records the first-seen time and shows nothing.
        assertNull(openArticleAndGetPrompt(article));
        daysPass(2);
        // Two days after first seen is under the three-day interval, so there is still no prompt.
        assertNull(openArticleAndGetPrompt(article));
        daysPass(2);
        // Four days after first seen meets the interval, so this open must show the prompt.
        AlertDialog prompt = openArticleAndGetPrompt(article);
        assertNotNull(prompt);
        // The title is rate_me_title formatted with the app's name.
        assertEquals(home.getString(R.string.rate_me_title, home.getString(R.string.app_name)), shadowOf(prompt).getTitle().toString());

        // After the negative button, even four more days, more than the interval, must bring no
        // prompt.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        daysPass(4);
        assertNull(openArticleAndGetPrompt(article));
    }

    /** Opens the article as the app does; the rating prompt shown over it, or null. */
    private static AlertDialog openArticleAndGetPrompt(Intent article) {
        Robolectric.buildActivity(ArticleActivity.class, article).setup();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may belong to an earlier open and already be dismissed, so only one
        // still showing counts.
        return latest != null && latest.isShowing() ? latest : null;
    }

    /** The app reads the real clock, so days pass by moving the prompt's stored times back. */
    private static void daysPass(int days) {
        for (String key : new String[]{"rate_me_first_seen", "rate_me_last_prompt"}) {
            long at = AppPreferences.getValue(key, 0L);
            // A stored 0 means the time was never set, and it is left at 0 rather than pushed
            // negative. For example, 2 days subtracts 172800000 ms.
            if (at != 0L) {
                AppPreferences.putValue(key, at - TimeUnit.DAYS.toMillis(days));
            }
        }
    }
}
