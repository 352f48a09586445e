package com.zalverel.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeFragmentTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** J12: with the site down and nothing cached, the home list shows its error view; Retry loads it once the site is back. */
    @Test
    public void siteDownWithNothingCachedShowsErrorAndRetry() throws Exception {
        int port = CmsServer.start(0, null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", CmsServer.getRootUrl());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity()); // config stored, store emptied
        CmsServer.stop();

        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        View window = home.getWindow().getDecorView();
        Screen.waitFor(() -> Screen.texts(window).contains("Retry"));
        assertTrue(Screen.texts(window).contains(home.getString(R.string.error_internet)));

        CmsServer.start(port, null);
        home.findViewById(R.id.btn_retry_connection).performClick();
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(home));
        assertFalse(Screen.texts(list).isEmpty());
    }
}
