/*
 * Gives page JavaScript native actions: opening a post by id, storing comment cookies, opening
 * links by a chosen method, handling login, paywall and purchase buttons, and reloading. Work that
 * reads or drives the web view is queued with webView.post. Link and button handlers start
 * activities straight from the calling thread. Purchase and unrecognised button actions go to the
 * listener, which may be null and is then skipped.
 */
package com.zalverel.webview.interfaces;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.BaseLoginActivity;
import com.zalverel.activity.LoginActivity;
import com.zalverel.activity.OAuthActivity;
import com.zalverel.activity.PayWallActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.OpeningMethod;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.LinkUtil;
import com.zalverel.webview.MLWebView;

public class NativeFunctionsInterface {

    public static final String INTERFACE_NAME = "nativeFunctions";

    private final MLWebView webView;
    private final Context context;
    private final NativeFunctionsListener listener;

    public NativeFunctionsInterface(MLWebView webView, Context context, NativeFunctionsListener listener) {
        this.webView = webView;
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param id - post id
     */
    @JavascriptInterface
    public void handlePost(final String id){
        // The intent is created on the calling thread. Its extras and startActivity are filled in
        // inside the posted runnable, where webView.getUrl() is read.
        final Intent i = new Intent(context, ArticleActivity.class);

        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, "123" opens post 123. "abc", an empty string or null throws
                    // NumberFormatException.
                    i.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, Integer.valueOf(id));
                } catch (NumberFormatException e) {
                    // not a post id, so there is no post to open
                    return;
                }
                i.putExtra(ArticleActivity.EXTRA_ENDPOINT, webView.getUrl());

                context.startActivity(i);
            }
        });
    }

    @JavascriptInterface
    public void setMLCommenter(final String cookies){
        // The headers are stored before the reload is queued, so the reload always comes after
        // them. With no connection the current page stays as it is.
        AuthorizeFunctions.setCommentsHeaders(cookies);

        webView.post(new Runnable() {
            @Override
            public void run() {
                if (CommonFunctions.hasInternet()) {
                    webView.loadUrl(webView.getUrl());
                }
            }
        });
    }

    @JavascriptInterface
    public static void handleLink(String url, String title) {
        LinkUtil.openInNativeBrowser(BaseApplication.getContext(), url, title);
    }

    /**
     * @param url - link to handle
     * @param title - link title
     * @param openingMethod - opening method
     */
    @JavascriptInterface
    public void handleLink(String url, String title, String openingMethod) {
        // Any value outside these three cases does nothing.
        final OpeningMethod method = OpeningMethod.fromString(openingMethod);
        switch (method) {
            case INTERNAL:
                LinkUtil.openInCustomTab(context, url);
                break;
            case EXTERNAL:
                LinkUtil.openInBrowser(context, url);
                break;
            case NATIVE:
                LinkUtil.openInNativeBrowser(context, url, title);
                break;
        }
    }

    private enum ButtonActions {
        SUBSCRIPTION("subscription_screen"),
        PURCHASE("in_app_purchase"),
        LOGIN("login"),
        ANOTHER("another");


        /**
         * Matches case-insensitively against the action strings. Anything unknown, including null,
         * gives ANOTHER, so this never returns null.
         */
        @NonNull
        public static ButtonActions fromString(String string) {
            for (ButtonActions action : values()) {
                if (action.value.equalsIgnoreCase(string)) {
                    return action;
                }
            }
            return ANOTHER;
        }

        private final String value;

        ButtonActions(String value) {
            this.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     *
     * @param action - opening action
     * @param productId - purchase product id
     * @param url - opening link
     */
    @JavascriptInterface
    public void handleButton(String action, String productId, String url) {

        // LOGIN opens the OAuth screen when Piano is enabled, or else the login screen, and lets
        // the user go back. SUBSCRIPTION opens the paywall at url. PURCHASE hands productId to the
        // listener. Anything else passes the raw action string to the listener.
        switch (ButtonActions.fromString(action)) {
            case LOGIN:
                Intent intent = null;
                if (PianoClient.isEnabled()) {
                    intent = new Intent(context, OAuthActivity.class);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                intent.putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true);
                context.startActivity(intent);
                break;
            case PURCHASE:
                // The raw action string is tracked as received, in whatever letter case the page
                // sent.
                EventsTracker.getTracker().trackSubscribeClickAction(action);
                if (listener != null) {
                    listener.onHandleSubscriptionButton(productId);
                }
                break;
            case SUBSCRIPTION:
                EventsTracker.getTracker().trackSubscribeClickAction(action);
                intent = new Intent(context, PayWallActivity.class);
                intent.putExtra(PayWallActivity.URL_EXTRA, url);
                context.startActivity(intent);
                break;
            default:
                if (listener != null) {
                    listener.onHandleButton(action);
                }
        }
    }

    @JavascriptInterface
    public void reloadWebview(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                if(CommonFunctions.hasInternet()) {
                    // Clears the disk cache as well as memory before reloading the current URL.
                    // Nothing happens when offline.
                    webView.clearCache(true);
                    webView.loadUrl(webView.getUrl());
                }
            }
        });
    }
}
