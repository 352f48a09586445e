package com.zalverel;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** The splash fetches the config from the site, then home lists the newest posts. */
    @Test
    public void launchOpensHomeWithNewestPosts() throws Exception {
        CmsServer.start(0, null);
        HomepageActivity home = launch(CmsServer.getRootUrl());
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(home));
        String rows = String.join("|", Screen.texts(list));
        assertTrue(rows, rows.contains(CmsServer.getData().getAsJsonArray("posts").get(24).getAsJsonObject().get("title").getAsString()));
    }

    public static HomepageActivity launch(String pluginUrl) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("plugin_url", pluginUrl);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        Intent next = Screen.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
    }

    /** An app whose manifest carries no meta-data still starts, with push off. */
    @Test
    public void startsWithoutManifestMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        app.onCreate();
    }

    /** With the AdMob banner placed at the top, home puts the banner in its top ad place at start. */
    @Test
    public void topBannerIsInsertedAtStart() throws Exception {
        CmsServer.start(0, null);
        JsonObject config = CmsServer.getData().getAsJsonObject("config");
        config.addProperty("advertising_platform", "admob");
        config.addProperty("android_banner_position", "top");
        config.addProperty("android_phone_banner_unit_id", "home-banner");
        config.addProperty("android_tablet_banner_unit_id", "home-banner");
        HomepageActivity home = launch(CmsServer.getRootUrl());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.top_ad)).getChildCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.bottom_ad)).getChildCount());
    }

    /** Each case starts with no config cached in the app's statics, as in a new process: the cases here change the site's config. */
    @Before
    public void newProcess() throws Exception {
        forgetCachedConfig();
    }

    /** Forgets the config the app caches in statics for its process (the cases of one test class share a process). */
    public static void forgetCachedConfig() throws Exception {
        for (String cached : new String[]{"Config", "AdSettings", "AppSettings", "BottomNavigation", "CommentsSettings",
                "InterfaceSettings", "LoginSettings", "PostSettings", "SubscriptionSettings"}) {
            Field instance = Class.forName("com.zalverel.config." + cached).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
