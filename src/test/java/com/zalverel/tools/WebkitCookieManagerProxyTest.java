/*
 * Checks that a cookie set by a server reply is stored in the WebView CookieManager and sent on
 * the next request made by a separate ZalverelAPI instance. It uses the local CMS server's version
 * endpoint, which counts the visits it receives in a cookie.
 */
package com.zalverel.tools;

import android.webkit.CookieManager;

import com.zalverel.network.ZalverelAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cms.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WebkitCookieManagerProxyTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /**
     * The stand-in's /version reply sets cms_visits to one more than the request sent back. The
     * cookie lands in the WebView store, and the next request (another client) carries it.
     */
    @Test
    public void cookieFromAReplyIsSentBackOnTheNextRequest() throws Exception {
        CmsServer.start(0, null);
        // The plugin URL is the server's root with CmsServer.API appended.
        String pluginUrl = CmsServer.getRootUrl() + CmsServer.API;

        assertNotNull(new ZalverelAPI().getPluginVersion(pluginUrl));
        // The cookie is stored under the site's root URL in the WebView store.
        assertEquals("cms_visits=1", CookieManager.getInstance().getCookie(CmsServer.getRootUrl()));
        assertNotNull(new ZalverelAPI().getPluginVersion(pluginUrl));
        // A value of 2 shows the first cookie went back with the second request, since the server
        // adds one to what it receives.
        assertEquals("cms_visits=2", CookieManager.getInstance().getCookie(CmsServer.getRootUrl()));
    }
}
