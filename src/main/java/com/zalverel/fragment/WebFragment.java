/*
 * Shows one navigation endpoint in an MLWebView and keeps it loaded. onViewCreated wires a retry
 * action and an auth-change receiver, then either runs initWebView and loadPosts at once or leaves
 * them for onUserVisibleHint. initWebView builds the UrlWebViewClient around a
 * LoadUrlErrorListener, sets cache rules by navigation type and starts the first load. When the
 * network is missing or a load fails, the page falls back to HTML fetched by CashedDataSyncTask.
 * The Builder fills the inherited type, endpoint and _firstPagerTab fields, so fragments are
 * expected to be made through it.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebSettings;

import com.zalverel.activity.LoginActivity;
import com.zalverel.activity.OAuthActivity;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tasks.CashedDataSyncTask;
import com.zalverel.tasks.LoadCacheTaskResultCallback;
import com.zalverel.tasks.PostsLoaderTask;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.Constants;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.LoadingErrorHandler;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.ZalverelChromeClient;
import com.zalverel.webview.UrlWebViewClient;

import zalverel.android.racingbiz.R;

/**
 * Shows one navigation endpoint in an MLWebView. When it is the first pager tab not yet shown,
 * setup and loading wait for onUserVisibleHint instead of onViewCreated.
 */
public class WebFragment extends EndpointFragmentAbstract {

    /**
     * Null until onViewCreated and again after onDestroy, which is why onResume, onPause and the
     * receiver check it first.
     */
    private MLWebView webView;
    /**
     * Set only by the Builder and handed to the UrlWebViewClient in initWebView.
     */
    private NativeFunctionsListener nativeFunctionsListener;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.web_layout).setVisibility(View.VISIBLE);
        webView = (MLWebView) view.findViewById(R.id.webview);

        // Retry reloads the original endpoint, not the page the user was on.
        loadingError.setAction(new LoadingErrorHandler.OnRetryListener() {
            @Override
            public void onClick() {
                webView.loadUrl(endpoint);
            }
        });

        // Unregistered in onDestroy, and first here, so a view made again registers it once. The
        // receiver reloads the current page when the auth state changes.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updatingPageReceiver);
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(updatingPageReceiver, new IntentFilter(Constants.UPDATED_AUTH_STATE_INTENT));


        // For the first pager tab not yet shown, only _hasTabStarted is set here. initWebView and
        // loadPosts then run from onUserVisibleHint.
        if (!_firstPagerTab || getUserVisibleHint()) {
            initWebView();
            loadPosts();
        } else {
            _hasTabStarted = true;
        }
    }

    @Override
    public void onFavoritesUpdated() {
        // The favorites URL is loaded first, and the error view is then shown or hidden from
        // whether favorites are available, so an empty list shows the error over the loaded page.
        webView.loadUrl(DatabaseFunctions.getFavoritesUrl(context));
        if (!DatabaseFunctions.isFavoritesAvailable(context)) {
            loadingError.show();
        } else {
            loadingError.hide();
        }
    }

    @Override
    public void onSearchQueryUpdated(String query) {
        // The query is appended to the search URL as given, with no encoding here; for the query
        // "cars" the URL is the search URL followed by "cars".
        webView.loadUrl(SettingsUtils.getSearchUrl() + query);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one onAuthorizationError passes to startActivityForResult. The
        // result code is not checked, so the endpoint reloads whether the login finished or was
        // cancelled.
        if (requestCode == 0x00) {
            webView.loadUrl(endpoint);
        }
    }

    /**
     * The deferred path for the first pager tab: the same two calls onViewCreated skips when that
     * tab is not yet visible.
     */
    @Override void onUserVisibleHint() {
        initWebView();
        loadPosts();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.clearFocus();
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updatingPageReceiver);
    }

    public MLWebView getWebView() {
        return webView;
    }

    private final BroadcastReceiver updatingPageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A page with no URL yet has nothing to reload, so the broadcast is ignored.
            if (webView != null && webView.getUrl() != null) {
                showLoading();
                webView.loadUrl(webView.getUrl());
            }
        }
    };

    private void loadPosts() {
        // A posts task starts only for CATEGORY endpoints or when the endpoint is null or empty.
        // onLoadError also calls this as its retry step.
        if (type == NavigationType.CATEGORY || endpoint == null || endpoint.equals("")) {
            new PostsLoaderTask(endpoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void initWebView() {
        final LoadUrlErrorListener loadUrlErrorListener = new LoadUrlErrorListener() {
            @Override
            public void onInternetError(String url) {
                // Only the reason is recorded here; nothing is shown and no fallback starts.
                loadingError.setReason(url);
            }

            @Override
            public void onAnotherError() {
                // Errors of any other kind fall back to the cached copy of the page.
                loadCachedPage();
            }

            @Override
            public void onAuthorizationError(String url) {
                // When getJsonMessageFromUrl throws IllegalStateException, the same login screen
                // still opens, only without the "message" extra. Request code 0 brings the result
                // back to onActivityResult.
                try {
                    String message = CommonFunctions.getJsonMessageFromUrl(url);
                    Intent i;
                    if (PianoClient.isEnabled()) {
                        i = new Intent(context, OAuthActivity.class);
                    } else {
                        i = new Intent(context, LoginActivity.class);
                    }
                    i.putExtra("message", message);
                    startActivityForResult(i, 0);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    Intent i;
                    if (PianoClient.isEnabled()) {
                        i = new Intent(context, OAuthActivity.class);
                    } else {
                        i = new Intent(context, LoginActivity.class);
                    }

                    startActivityForResult(i, 0);
                }
            }

            @Override
            public void onLoadError(String url) {
                loadingError.setReason(url);
                // While getErrorCount is 3 or less, loadPosts is tried again. At 4 the error view
                // is shown.
                if (loadingError.getErrorCount() > 3 ) {
                    loadingError.show();
                } else {
                    loadPosts();
                }
            }

            @Override
            public void onLoadSuccessful() {
                hideLoading();
                // The error view is hidden only when getState returns false.
                if (!loadingError.getState()) {
                    loadingError.hide();
                }

                // No callback is passed, unlike in loadCachedPage, which uses the same task to
                // receive cached HTML.
                new CashedDataSyncTask(type.toString(), endpoint, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        // Forbidden responses are ignored only for OAUTHLINK, and the browser activity is opened
        // only for CATEGORY.
        UrlWebViewClient webViewClient = new UrlWebViewClient.Builder()
                .setContext(getActivity())
                .setWebView(webView)
                .setIgnoreForbidden(type == NavigationType.OAUTHLINK)
                .setNativeFunctionsListener(nativeFunctionsListener)
                .setLoadUrlErrorListener(loadUrlErrorListener)
                .setOpenBrowserActivity(type == NavigationType.CATEGORY)
                .build();
        webView.setup(getActivity(), webViewClient);

        webView.setWebChromeClient(new ZalverelChromeClient(getActivity(), webView));
        webView.setAllowOpenBrowserActivity(true);
        webView.setIgnoreFirstUrl(true);
        // COMMENTS drops and disables the cache only while online. Offline, the settings are left
        // as they are, and the page can come from loadCachedPage instead.
        if (type == NavigationType.COMMENTS) {
            if (CommonFunctions.hasInternet()){
                webView.clearCache(true);
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setAppCachePath(null);

                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        } else {
            // Other types cache into the app cache directory and use the default cache mode.
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAppCachePath(context.getCacheDir().getPath());
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // FAVORITES loads its own URL through onFavoritesUpdated instead of the endpoint.
        if (type == NavigationType.FAVORITES) {
            onFavoritesUpdated();
        } else {
            loadEndpoint();
        }
    }

    private void loadEndpoint() {
        // Offline, the network is never tried and the cached copy is requested directly.
        if (CommonFunctions.hasInternet()) webView.loadUrl(endpoint);
        else loadCachedPage();
    }


    private void loadCachedPage() {
        CashedDataSyncTask cashedDataSyncTask = new CashedDataSyncTask(type.toString(), endpoint, new LoadCacheTaskResultCallback() {
            @Override
            public void onCacheReceived(String responseHtml) {
                // The root URL is passed as the base, so relative links in the cached HTML resolve
                // against it.
                webView.loadDataWithBaseURL(SettingsUtils.getRootUrl(), responseHtml, "text/html", "utf-8", "", true);
            }

            @Override
            public void onCacheFailed() {
                // With neither network nor cache there is nothing left to load, so only the error
                // view remains.
                loadingError.show();
            }
        });
        cashedDataSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the values until build, which copies them into a new fragment. The first-tab flag and
     * the native listener setters are package-private.
     */
    public final static class Builder {

        private String mUrl;
        private NavigationType mType;
        private boolean mFirstPagerTab = false;
        private NativeFunctionsListener mNativeFunctionsListener = null;

        public Builder setUrl(String mUrl) {
            this.mUrl = mUrl;
            return this;
        }

        public Builder setType(NavigationType mType) {
            this.mType = mType;
            return this;
        }

        Builder setFirstPagerTab(boolean mFirstPagerTab) {
            this.mFirstPagerTab = mFirstPagerTab;
            return this;
        }

        Builder setNativeFunctionsListener(NativeFunctionsListener mNativeFunctionsListener) {
            this.mNativeFunctionsListener = mNativeFunctionsListener;
            return this;
        }

        public WebFragment build() {
            WebFragment fragment = new WebFragment();

            fragment.type = mType;
            fragment.endpoint = mUrl;
            fragment._firstPagerTab = mFirstPagerTab;
            fragment.nativeFunctionsListener = mNativeFunctionsListener;

            // The error handler learns the type right after it is assigned, before the endpoint
            // check.
            fragment.loadingError.setType(fragment.type);

            // An empty URL is rejected here, so a built fragment never starts with an empty
            // endpoint.
            if (fragment.endpoint.isEmpty()) throw new IllegalStateException("Url can not be empty!");

            return fragment;
        }
    }

}
