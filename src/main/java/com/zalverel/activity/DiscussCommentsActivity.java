/*
 * Shows a web comments page, taken from the EXTRA_URL extra, in a WebView with JavaScript and
 * third-party cookies enabled. A progress bar is hidden once loading reaches 100 percent. Back
 * steps through the web history before leaving the activity. Its WebViewClient watches finished
 * pages, and after a logout or login-success page it loads the login page under the original URL.
 */
package com.zalverel.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.utils.ToolbarUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import zalverel.android.racingbiz.R;

public class DiscussCommentsActivity extends BaseFragmentActivity {
    /**
     * Intent extra key for the page URL. The same base URL is later used to build the login page
     * address.
     */
    public static String EXTRA_URL = "EXTRA_URL";
    private WebView mWebView;
    private MaterialProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_comments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final String url = getIntent().getStringExtra(EXTRA_URL);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(new Point());
        progressBar = (MaterialProgressBar) findViewById(R.id.progress_for_component);
        mWebView = (WebView) findViewById(R.id.txt_descr_art);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.requestFocusFromTouch();
        // The client keeps the starting URL so that later redirects can be built from it.
        mWebView.setWebViewClient(new MyWebViewClient(url));
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100)
                    progressBar.setVisibility(View.GONE);
            }
        });
        // Shown before the first progress callback arrives; the chrome client hides it at 100.
        progressBar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are enabled per WebView, so cookies set by
            // other domains inside the page are accepted.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
    }


    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
            return true;
        }
        // Every other item is also reported as handled, so no menu selection falls through to the
        // superclass.
        return true;
    }

    public class MyWebViewClient extends WebViewClient {
        private final String myUrl;

        MyWebViewClient(String url) {
            myUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            // One second after a page starts loading, the horizontal scroll is reset to the left
            // edge while the vertical offset is kept.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    view.scrollTo(0, view.getScrollY());
                }
            }, 1000);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished URL containing logout, or the login-success path, sends the view to the
            // starting URL plus /login.php. For example, a start URL U leads to U followed by
            // /login.php.
            if (url.contains("logout") || url.contains("disqus.com/next/login-success")) {
                view.loadUrl(myUrl + "/login.php");
            }
        }
    }
}
