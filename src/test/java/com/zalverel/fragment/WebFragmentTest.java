package com.zalverel.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalverel.FirstLaunchTest;
import com.zalverel.activity.DrawerMenu;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.LoginActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.webview.MLWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import cms.CmsServer;
import cms.Screen;
import zalverel.android.racingbiz.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @After
    public void stopSite() {
        CmsServer.stop();
    }

    /** J26: a members-only post answered 401 opens login with the site's message; after a good login it reloads and the post shows. */
    @Test
    public void membersOnlyPostOpensLoginThenReloadsAndShows() throws Exception {
        CmsServer.start(0, null);
        JsonObject item = CmsServer.getData().getAsJsonObject("config").getAsJsonArray("hamburger_navigation").get(6).getAsJsonObject();
        item.addProperty("link", "{root}/2020/02/trainer-of-the-year-interview/"); // post 117, members only
        item.addProperty("opening_method", "native");
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, DrawerMenu.tap(home, "Members area")).setup().get();
        MLWebView webView = screen.findViewById(R.id.webview);

        assertNull(load(webView));
        Intent loginIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertEquals("This content is for members only. Please log in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) login.findViewById(R.id.login)).setText("reader");
        ((EditText) login.findViewById(R.id.password)).setText("racing-2020");
        login.findViewById(R.id.btn_sign_in).performClick();
        Screen.waitFor(login::isFinishing);
        shadowOf(screen).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        String page = load(webView);
        assertTrue(String.valueOf(page), page != null && page.contains("Our full interview with the trainer of the year"));
    }

    /**
     * Robolectric's web view fetches nothing, so this plays its engine: it requests the URL the app last loaded,
     * with the app's headers, and hands an error reply to the app's web view client. The page's HTML, or null.
     */
    private static String load(MLWebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        shadowOf(webView).getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
        int status = connection.getResponseCode();
        if (status < 400) {
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        WebResourceResponse reply = new WebResourceResponse("application/json", "utf-8", status,
                connection.getResponseMessage(), Collections.emptyMap(), connection.getErrorStream());
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return shadowOf(webView).getLastAdditionalHttpHeaders(); }
        }, reply);
        return null;
    }
}
