/*
 * Shows a web welcome page and waits for the page to confirm. The page's script calls performClick
 * on the object exposed as "mlConfirmButton", which records the press, initializes SDKs with the
 * stored push preference and finishes with an OK result. The back key only steps back in web
 * history or sends the task to the background. An error layout with a retry button covers the page
 * while no connection is available.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalverel.application.AppResources;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SdkInitializer;

import zalverel.android.racingbiz.R;

public class WelcomeScreenActivity extends BaseFragmentActivity {

    static final String WELCOME_SCREEN_URL_EXTRA = "welcome_screen_url";

    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        Intent i = getIntent();
        final String welcomeScreenUrl = i.getStringExtra(WELCOME_SCREEN_URL_EXTRA);
        // Launching without the URL extra crashes immediately, so callers must always supply it.
        if (welcomeScreenUrl == null)
            throw new RuntimeException("Welcome screen url was not passed");

        webView = (WebView) findViewById(R.id.webview);
        final RelativeLayout layout_error = (RelativeLayout) findViewById(R.id.layout_error);
        Button retryConnection = (Button) layout_error.findViewById(R.id.btn_retry_connection);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // This object is the page's way to confirm; the page script must call performClick on the
        // "mlConfirmButton" name.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick() {
                MySharedPreferences preference = new MySharedPreferences(getBaseContext());
                preference.setPreferenceWelcomeScreenPressed();
                // SDK initialization waits for this confirmation and receives the push preference
                // read back from storage.
                SdkInitializer.init(WelcomeScreenActivity.this, preference.getPreferencesPush());
                Intent intent = new Intent();
                intent.putExtra("status", "OK");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, "mlConfirmButton");
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(welcomeScreenUrl);

        retryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error layout and reloads only when a connection is found;
                // otherwise the layout stays and a toast explains.
                if (CommonFunctions.hasInternet()) {
                    layout_error.setVisibility(View.GONE);
                    webView.loadUrl(welcomeScreenUrl);
                } else {
                    Toast.makeText(getBaseContext(), AppResources.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The connection is checked once at start; losing the connection later does not bring the
        // error layout back.
        if (CommonFunctions.hasInternet())
            layout_error.setVisibility(View.GONE);
        else
            layout_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // A result for request code 2 is passed on as OK and closes the screen; results without
        // data are ignored.
        if (requestCode == 2) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no web history left, the task is moved to the background rather than finished,
            // so no result is returned and the screen remains.
            super.moveTaskToBack(true);
        }
    }
}
