/*
 * Robolectric tests of the web screen: a members-only page that needs a login, links the app
 * cannot open, and a page whose image is refused. Robolectric's web view fetches nothing, so the
 * tests call the web view client's callbacks themselves. load() performs the fetch for the last
 * loaded URL, returning the HTML on success or passing an error status to the client as a
 * main-frame HTTP error. Each test starts the server and runs the first launch; the server is
 * stopped after each test.
 */
package com.zalverel.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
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
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

import static android.os.Looper.getMainLooper;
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

    /** A members-only post answered 401 opens login with the site's message; after a good login it reloads and the post shows. */
    @Test
    public void membersOnlyPostOpensLoginThenReloadsAndShows() throws Exception {
        CmsServer.start(0, null);
        // The drawer item at index 6 of hamburger_navigation is tapped below by its label "Members
        // area". Its link and opening method are changed before launch so the tap opens this post
        // in a WebActivity.
        JsonObject item = CmsServer.getData().getAsJsonObject("config").getAsJsonArray("hamburger_navigation").get(6).getAsJsonObject();
        item.addProperty("link", "{root}/2020/02/trainer-of-the-year-interview/"); // post 117, members only
        item.addProperty("opening_method", "native");
        HomepageActivity home = FirstLaunchTest.launch(CmsServer.getRootUrl());
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, DrawerMenu.tap(home, "Members area")).setup().get();
        MLWebView webView = screen.findViewById(R.id.webview);

        // The first fetch is refused, so load returns null after reporting the error to the
        // client.
        assertNull(load(webView));
        // The web screen is expected to start login for a result; its intent is kept so the result
        // can be fed back.
        Intent loginIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The message checked is the one the site sent with the refusal, shown in a dialog on the
        // login screen.
        assertEquals("This content is for members only. Please log in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) login.findViewById(R.id.login)).setText("reader");
        ((EditText) login.findViewById(R.id.password)).setText("racing-2020");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The login screen finishes only once sign-in has completed.
        Screen.waitFor(login::isFinishing);
        // Robolectric does not pass results between activities built separately, so the login
        // result is handed to the web screen by hand. That result is what should make it reload.
        shadowOf(screen).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        String page = load(webView);
        // String.valueOf lets a null page still produce a readable failure message.
        assertTrue(String.valueOf(page), page != null && page.contains("Our full interview with the trainer of the year"));
    }

    /**
     * Robolectric's web view fetches nothing, so this plays its engine: it requests the URL the app last loaded,
     * with the app's headers, and hands an error reply to the app's web view client. The page's HTML, or null.
     */
    private static String load(MLWebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        // The cast requires an https URL; any other scheme would throw a ClassCastException here.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // The extra headers the app passed to loadUrl go on this request, as the real engine would
        // send them.
        shadowOf(webView).getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
        int status = connection.getResponseCode();
        // Any status below 400 is read as the page.
        if (status < 400) {
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        // The error body comes from getErrorStream, and the reply is labelled application/json
        // whatever the server sent.
        WebResourceResponse reply = new WebResourceResponse("application/json", "utf-8", status,
                connection.getResponseMessage(), Collections.emptyMap(), connection.getErrorStream());
        // The request is marked as main-frame, so the client treats it as the page itself failing
        // rather than one of its resources.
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

    /** A web screen's page that asks for a post with no id, or opens a link no app or the web view can show, leaves the screen as it is. */
    @Test
    public void linksTheAppCannotOpenLeaveTheScreen() throws Exception {
        CmsServer.start(0, null);
        FirstLaunchTest.launch(CmsServer.getRootUrl());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.EXTRA_URL, CmsServer.getRootUrl() + "/about/");
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        MLWebView webView = screen.findViewById(R.id.webview);
        ((NativeFunctionsInterface) shadowOf(webView).getJavascriptInterface(NativeFunctionsInterface.INTERFACE_NAME)).handlePost("");
        // Idling runs anything the bridge posted to the main thread before checking that no
        // activity was started.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With checkActivities(true), Robolectric makes startActivity throw when no activity
        // matches, so an external app cannot appear to open the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here handles a custom scheme
        // A true return means the client takes over the URL and the web view does not load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "whatsapp://send?text=Racing"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "piano://close")); // the web view cannot load it
        FirstLaunchTest.forgetCachedConfig();
    }

    /** A web screen whose page holds an image the image host refuses (403) still shows the page. */
    @Test
    public void pageWithRefusedImageShows() throws Exception {
        CmsServer.start(0, null);
        FirstLaunchTest.launch(CmsServer.getRootUrl());
        String url = CmsServer.getRootUrl() + "/about/";
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.EXTRA_URL, url)).setup().get();
        MLWebView webView = screen.findViewById(R.id.webview);
        // The image request reports itself as not main-frame, which separates it from a failure of
        // the page.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://images.example/track.jpg"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The callbacks are replayed in the order a real engine sends them: the page starts, a
        // resource fails, then the page becomes visible.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, image, new WebResourceResponse("text/html", "utf-8", 403, "Forbidden", Collections.emptyMap(), null));
        shadowOf(webView).getWebViewClient().onPageCommitVisible(webView, url);
        // The loading overlay must be hidden even though a resource of the page got a 403.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_layout).getVisibility());
        FirstLaunchTest.forgetCachedConfig();
    }
}
