/*
 * Outcome callbacks of a page load: one success case and four kinds of failure, some of them
 * carrying a message or a URL.
 */
package com.zalverel.listener;

/**
 * What a UrlWebViewClient reports to the screen that hosts its WebView.
 */
public interface LoadUrlErrorListener {
    void onInternetError(String description);
    void onAnotherError();
    void onAuthorizationError(String url);
    void onLoadError(String reason);
    void onLoadSuccessful();
}
