package com.zalverel.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.LinkUtil;

import org.apache.hc.core5.http.impl.EnglishReasonPhraseCatalog;

public class UrlWebViewClient extends ZalverelWebViewClient {

    private final Context context;
    private final boolean ignoreForbidden;
    private final LoadUrlErrorListener loadUrlErrorListener;
    private final boolean isOpenBrowserActivity;
    /**
     * Set by either error callback and cleared in onPageStarted, so it describes only the load in
     * progress.
     */
    private boolean isLoadingError = false;

    /**
     * The Custom Tab check runs before the scheme checks, so when isOpenBrowserActivity is set
     * even http(s) links other than the view's original URL leave the WebView. Only the http/https
     * branch returns false, which lets WebView load the URL. Every other branch returns true.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // open links other than the original page in a Custom Tab
        if (isOpenBrowserActivity && !url.equals(view.getOriginalUrl())) {
            LinkUtil.openInCustomTab(context, url);
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        // re-directions from Piano
        } else if (url.startsWith("piano://")) {
            Uri uri = Uri.parse(url);
            // A missing or empty token leaves the OAuth state untouched, and the redirect is still
            // consumed.
            String accessToken = uri.getQueryParameter("token");
            if (accessToken != null && !accessToken.isEmpty()) {
                AuthorizeFunctions.updateOAuthState(accessToken);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // no installed app handles the link, so the tap does nothing
            }
        }
        return true;
    }

    // picks up the validation token from the request headers
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebView calls this for every resource request, not only the main page, so any request
        // that carries the header updates the shared authorization header.
        String newToken = request.getRequestHeaders().get("x-ml-validation");
        if (newToken != null && !newToken.isEmpty()) {
            AuthorizeFunctions.setAuthorizationHeader(newToken);
        }
        // Returning the base result lets WebView fetch the resource normally; this override only
        // observes the headers.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The flag is set for every error code, and onAnotherError is called for every code too.
        // onInternetError is called as well, except when the host lookup failed.
        isLoadingError = true;
        if (errorCode != WebViewClient.ERROR_HOST_LOOKUP) {
            loadUrlErrorListener.onInternetError(description);
        }
        loadUrlErrorListener.onAnotherError();
    }

    @Override
    public void onReceivedHttpError(
            WebView view,
            WebResourceRequest request,
            WebResourceResponse errorResponse
    ) {
        // an image or other part of the page that fails is not the page's own error
        if (!request.isForMainFrame() || (errorResponse.getStatusCode() == 403 || errorResponse.getStatusCode() == 400) && ignoreForbidden) {
            return;
        }
        // Uses the English reason phrase with no locale, e.g. 503 gives "Service Unavailable".
        String errorText = EnglishReasonPhraseCatalog.INSTANCE.getReason(errorResponse.getStatusCode(), null);
        // A 401 logs out and reports an auth error but does not set isLoadingError, so the page
        // can still be reported as loaded.
        if (errorResponse.getStatusCode() == 401) {
            AuthorizeFunctions.authorizationLogout();
            loadUrlErrorListener.onAuthorizationError(view.getUrl());
        }
        // Failures are 400 and 402–599 except 404; e.g. 500 reports "500 Internal Server Error",
        // while 404 reports nothing.
        if (errorResponse.getStatusCode() == 400 ||
                errorResponse.getStatusCode() > 401 && errorResponse.getStatusCode() != 404 && errorResponse.getStatusCode() <= 599) {
            isLoadingError = true;
            loadUrlErrorListener.onLoadError(String.valueOf(errorResponse.getStatusCode()) + " " + errorText);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        isLoadingError = false;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // The SDK split between this method and onPageFinished means exactly one of them reports
        // success on any device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLoadingError) {
            loadUrlErrorListener.onLoadSuccessful();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // This does not call the base onPageFinished, so none of its script or CSS injection runs
        // for this client.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isLoadingError) {
            loadUrlErrorListener.onLoadSuccessful();
        }
    }

    private UrlWebViewClient(
            Activity context,
            MLWebView webView,
            boolean ignoreForbidden,
            NativeFunctionsListener nativeFunctionsListener,
            LoadUrlErrorListener loadUrlErrorListener,
            boolean isOpenBrowserActivity
    ) {
        // The base constructor gets no HandleLoadUrlListener, and it registers the JS bridge on
        // webView straight away.
        super(context, webView, null, nativeFunctionsListener);
        this.context = context;
        this.ignoreForbidden = ignoreForbidden;
        this.loadUrlErrorListener = loadUrlErrorListener;
        this.isOpenBrowserActivity = isOpenBrowserActivity;
    }

    /**
     * build() does no checks, and unset fields stay null or false. webView must be set because the
     * base constructor calls into it, and loadUrlErrorListener must be set because every load
     * callback calls it.
     */
    public static class Builder {
        private Activity context;
        private MLWebView webView;
        private boolean ignoreForbidden;
        private NativeFunctionsListener nativeFunctionsListener;
        private LoadUrlErrorListener loadUrlErrorListener;
        private boolean isOpenBrowserActivity;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setWebView(MLWebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setIgnoreForbidden(boolean ignoreForbidden) {
            this.ignoreForbidden = ignoreForbidden;
            return this;
        }

        public Builder setNativeFunctionsListener(NativeFunctionsListener nativeFunctionsListener) {
            this.nativeFunctionsListener = nativeFunctionsListener;
            return this;
        }

        public Builder setLoadUrlErrorListener(LoadUrlErrorListener loadUrlErrorListener) {
            this.loadUrlErrorListener = loadUrlErrorListener;
            return this;
        }

        public Builder setOpenBrowserActivity(boolean openBrowserActivity) {
            isOpenBrowserActivity = openBrowserActivity;
            return this;
        }

        public UrlWebViewClient build() {
            return new UrlWebViewClient(context, webView, ignoreForbidden, nativeFunctionsListener, loadUrlErrorListener, isOpenBrowserActivity);
        }
    }
}
