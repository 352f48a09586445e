package com.zalverel.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalverel.activity.BaseFragmentActivity;

/**
 * WebChromeClient of the web screens. A page's full-screen video is shown over the whole activity
 * until the page leaves full screen. A file input opens the system picker; BaseFragmentActivity
 * hands the picked file back on request code 1.
 */
public class ZalverelChromeClient extends WebChromeClient {
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;

    private final Activity activity;
    private final MLWebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public ZalverelChromeClient(Activity activity, MLWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time; a second request is refused at once.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView.setVisibility(View.VISIBLE);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only BaseFragmentActivity answers the picker's result; elsewhere the WebView cancels.
        if (!(activity instanceof BaseFragmentActivity)) {
            return false;
        }
        BaseFragmentActivity host = (BaseFragmentActivity) activity;
        host.setFilePathCallback(filePathCallback);
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            host.setFilePathCallback(null);
            return false;
        }
        return true;
    }
}
