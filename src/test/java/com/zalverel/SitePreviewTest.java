package com.zalverel;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.tools.DatabaseFunctions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cms.CmsServer;
import cms.Screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SitePreviewTest {

    private CmsServer other;

    @After
    public void stopSites() {
        CmsServer.stop();
        if (other != null) {
            other.close();
        }
    }

    /** A second launch with another plugin_url clears the cache and reads the other site. */
    @Test
    public void secondLaunchWithAnotherSiteClearsCacheAndReadsIt() throws Exception {
        CmsServer.start(0, null);
        other = CmsServer.create(0, null);
        other.data().getAsJsonObject("config").addProperty("copyright_string", "Other site");
        other.data().getAsJsonArray("posts").remove(24); // post 125: only this site's cache holds it
        for (JsonElement post : other.data().getAsJsonArray("posts")) {
            post.getAsJsonObject().addProperty("title", "Other " + post.getAsJsonObject().get("title").getAsString());
        }

        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        Screen.waitFor(() -> Screen.filledList(home));
        assertNotNull(DatabaseFunctions.getPostFromDb(125));

        HomepageActivity second = FirstLaunchTest.launch(other.rootUrl());
        assertNull(DatabaseFunctions.getPostFromDb(125));
        Screen.waitFor(() -> AppPreferences.getValue("config", "").contains("Other site"));
        RecyclerView list = Screen.waitFor(() -> Screen.filledList(second));
        String rows = String.join("|", Screen.texts(list));
        assertTrue(rows, rows.contains("Other "));
    }
}
