/*
 * Handles navigation for the app's WebViews. On construction it registers a native JS bridge.
 * After each page finishes it injects a link-rewriting script, the JS and CSS saved in
 * preferences, and a hide class. handleUrlLoad sorts tapped links into the image viewer, PDF
 * intents, native article/page/category screens, Custom Tabs or a download prompt. Lookups that
 * need the network run on new threads and post UI work back with runOnUiThread. Package-level
 * setters flip one-shot flags (fromImagePager, ignoreFirstUrl, bAllowBrowserActivity) that change
 * how the next navigation is treated.
 */
package com.zalverel.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.NativeActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.listener.HandleLoadUrlListener;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.Utils;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import zalverel.android.racingbiz.R;

public class ZalverelWebViewClient extends WebViewClient {
    private final MLWebView webView;
    private final Activity activity;
    /**
     * When true, the next non-asset URL is swallowed once and the flag resets.
     */
    private boolean fromImagePager = false;
    /**
     * Consumed by the next onPageFinished, which also turns bAllowBrowserActivity back on.
     */
    private boolean ignoreFirstUrl;
    /**
     * When false, handleUrlLoad returns false at once, so WebView loads every link itself.
     */
    private boolean bAllowBrowserActivity = true;

    /**
     * Static, so every instance shares one copy, filled by the first constructor call.
     */
    private static String webview_css;
    private static String webview_js;
    private final HandleLoadUrlListener handleLoadUrlListener;

    protected ZalverelWebViewClient(
            Activity activity,
            MLWebView webView,
            HandleLoadUrlListener handleLoadUrlListener,
            NativeFunctionsListener nativeFunctionsListener
    ) {
        // AppPreferences is given "" as the default, so after the first load both fields are
        // non-null and never reread. Later preference changes are not seen while the process
        // lives.
        if(webview_css == null || webview_js == null){
            webview_js = AppPreferences.getValue("webview_js", "");
            webview_css = AppPreferences.getValue("webview_css", "");
        }
        this.activity = activity;
        this.webView = webView;
        this.handleLoadUrlListener = handleLoadUrlListener;
        // The bridge is registered here, before any page loads, so page scripts can reach it under
        // INTERFACE_NAME from the first load.
        this.webView.addJavascriptInterface(new NativeFunctionsInterface(webView, activity, nativeFunctionsListener), NativeFunctionsInterface.INTERFACE_NAME);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    /**
     * Injects the link-handling script and the configured JS and CSS into the loaded page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // onPageFinished turns the ignoreFirstUrl pair back to normal routing once the first page
        // has loaded.
        if (ignoreFirstUrl) {
            ignoreFirstUrl = false;
            bAllowBrowserActivity = true;
        }

        // The script wires clicks on 'input_5_2' to fileChooser.showPicker() and blocks the
        // default click on links whose only child is an image. It also prefixes target=_blank
        // hrefs with 'external:' so handleUrlLoad can tell them apart. The indexOf check stops a
        // second run from adding the prefix twice.
        view.loadUrl("javascript: ( function() { var upload = document.getElementById('input_5_2');" +
                " if (upload) upload.addEventListener('click'," +
                " function(event){fileChooser.showPicker();}" +
                ");" +
                "var elements = document.getElementsByTagName('a');" +
                " for(var i = 0; i < elements.length; i++) { " +
                "\t\tvar elem = elements[i];" +
                "if(elem.children.length==1){" +
                "           if(elem.children[0].tagName=='IMG')" +
                "               elem.addEventListener('click', function(event){    event.preventDefault();});" +
                "       } " +
                "\t\tif(elem.target == '_blank' && elem.getAttribute('href') != undefined && elem.getAttribute('href').indexOf('external:') != 0) { " +
                "\t\t\telem.href = 'external:' + elem.href; " +
                "\t\t}" +
                " } " +
                "})();");

        // The stored JS is passed to loadUrl as is, so it must be a URL that loadUrl accepts
        // directly, such as a javascript: URL.
        if (!webview_js.isEmpty()) {
            view.loadUrl(webview_js);
        }

        if (!webview_css.isEmpty()) {
            injectCSS(view, webview_css);
        }

        // Injected last on every page, so the .ml_hide class always hides elements, whatever the
        // configured CSS says.
        String css = ".ml_hide { display: none; }";
        injectCSS(view, css);
    }

    private static void injectCSS(WebView view, String css) {
        // Backslashes are escaped first so the backslashes added for quotes and newlines are not
        // doubled again. For example, a'b becomes a\'b inside the single-quoted JS string. The
        // page must have a head element for the append to work.
        String cmd = "javascript:(function() { " +
                "var head = document.getElementsByTagName('head')[0]; " +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                " style.innerHTML = '" + css.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'; " +
                "head.appendChild(style); " +
                "})()";
        view.loadUrl(cmd);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // Returning true tells WebView the link was handled here and must not be loaded.
        return handleUrlLoad(url);
    }

    void setIgnoreFirstUrl(boolean value) {
        this.ignoreFirstUrl = value;
    }

    boolean handleUrlLoad(String url) {
        // The checks run in a fixed order: the allow flag, image suffix, PDF suffix, then routing
        // by scheme and host for every URL except the asset base.
        if (!bAllowBrowserActivity) return false;

        if (CommonFunctions.hasImageSuffix(url)) {
            new ImageSaveListener(activity, webView).launchImageViewer(url);
            return true;
        }

        if (CommonFunctions.hasPdfSuffix(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(i);
            return true;
        }

        String rootHost = SettingsUtils.getRootUrl().replace("http://", "");
        rootHost = rootHost.replace("https://", "");
        rootHost = rootHost.replace("www.", "");

        // The asset base URL falls through to return false, so WebView loads it itself.
        if (!url.equals("file:///android_asset/webkit/")) {

            if (fromImagePager) {
                fromImagePager = false;
                return true;
            }

            boolean isExternal = false;
            if (url.startsWith("external:")) {
                // Strips the prefix added by the injected script. isExternal matters only later,
                // in proceedExternalLink.
                url = url.substring("external:".length());
                isExternal = true;
            }

            boolean willDetectInternalLink = SettingsUtils.willDetectInternalLink();
            // These use contains, not startsWith, so any URL with "tel:" anywhere in it goes to an
            // ACTION_VIEW intent.
            if (url.contains("mailto:") || url.contains("tel:") || url.contains("maps:") || url.contains("fb:")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // no installed app handles the link, so the tap does nothing
                }
            } else if (willDetectInternalLink && url.contains(rootHost) && !url.contains("twitter.com") && !url.contains("facebook.com")) {
                if (LinkUtil.isPage(url)) {
                    int id = CommonFunctions.getID(url);
                    // The page id comes from the URL and is appended to the page endpoint, giving
                    // PageActivity both the id and a full URL.
                    String strURL = SettingsUtils.getPageUrl() + id;
                    Intent intent = new Intent(activity, PageActivity.class);
                    intent.putExtra(PageActivity.EXTRA_ID, id);
                    intent.putExtra(PageActivity.EXTRA_IS_FROM_MENU, false);
                    intent.putExtra(PageActivity.EXTRA_URL, strURL);
                    activity.startActivity(intent);
                } else if (LinkUtil.isPost(url)) {
                    int id = CommonFunctions.getID(url);
                    Intent intent = new Intent(activity, ArticleActivity.class);
                    intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, id);
                    activity.startActivity(intent);
                } else if (LinkUtil.isTag(url)) {
                    openUrlInBrowserActivity(url);
                } else if (!url.endsWith("#")) {
                    // Start and End bracket the permalink lookup. End fires before the result is
                    // examined, so it fires even when nothing opens.
                    if (handleLoadUrlListener != null) {
                        handleLoadUrlListener.OnHandleUrlStart();
                    }
                    final String finalUrl = url;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZalverelAPI zalverelApi = new ZalverelAPI();
                            // A blocking network call, hence the new thread. A null response or
                            // null type opens nothing.
                            final ZalverelAPI.permalinkResponse postFromUrlRetrofit = zalverelApi.getPostFromUrlRetrofit(finalUrl, true, 0);

                            if (handleLoadUrlListener != null) {
                                handleLoadUrlListener.OnHandleUrlEnd();
                            }

                            if (postFromUrlRetrofit != null && postFromUrlRetrofit.type != null) {
                                switch (postFromUrlRetrofit.type) {
                                    case "post": {
                                        Intent intent = new Intent(BaseApplication.getContext(), ArticleActivity.class);
                                        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postFromUrlRetrofit.ID);
                                        activity.startActivity(intent);
                                        break;
                                    }
                                    case "page": {
                                        Intent intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                                        intent.putExtra(WebActivity.EXTRA_TITLE, postFromUrlRetrofit.title);
                                        intent.putExtra(WebActivity.EXTRA_URL, finalUrl);
                                        activity.startActivity(intent);
                                        break;
                                    }
                                    case "category":
                                        // Categories open as a web page or a native list,
                                        // depending on the configured post list type. Both get the
                                        // category URL built from the returned ID.
                                        if (PostSettings.instance().getType() == ListType.WEB) {
                                            Intent intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                                            intent.putExtra(WebActivity.EXTRA_TITLE, postFromUrlRetrofit.title);
                                            intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCategoryUrl(postFromUrlRetrofit.ID));
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(BaseApplication.getContext(), NativeActivity.class);
                                            intent.putExtra(NativeActivity.EXTRA_TITLE, postFromUrlRetrofit.title);
                                            intent.putExtra(NativeActivity.EXTRA_ENDPOINT, SettingsUtils.getCategoryUrl(postFromUrlRetrofit.ID));
                                            activity.startActivity(intent);
                                        }
                                        break;
                                    // Any unrecognised type opens the original URL in WebActivity
                                    // with the returned title.
                                    default: {
                                        Intent intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                                        intent.putExtra(WebActivity.EXTRA_TITLE, postFromUrlRetrofit.title);
                                        intent.putExtra(WebActivity.EXTRA_URL, finalUrl);
                                        activity.startActivity(intent);
                                        break;
                                    }
                                }
                            }
                        }
                    }).start();
                }
            } else if (LinkUtil.isTinyUrl(url)) {
                // Tiny URLs go straight to a Custom Tab and skip the content-type check that other
                // external links get.
                LinkUtil.openInCustomTab(activity, url);
            } else {
                proceedExternalLink(url, rootHost, isExternal);
            }
            // Every branch for a non-asset URL returns true, so WebView never loads these itself.
            return true;
        }
        return false;
    }


    private void proceedExternalLink(final String url, final String rootHost, final boolean isExternal) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The content-type check needs the network, so it runs on this thread. A null
                // result means a download prompt was shown, and nothing else opens.
                final String downloadURL = checkContentTypeDownload(url);
                if (downloadURL != null && downloadURL.equals(url) || downloadURL != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If ShareUtils finds an external app that can open the URL, it opens
                            // in a Custom Tab.
                            if (!ShareUtils.isUrlOpenableWithExternalApp(activity, url).isEmpty()) {
                                LinkUtil.openInCustomTab(activity, url);
                            } else {
                                // This branch runs when the internal browser is disabled, or when
                                // the external-browser flag is on and the link is off-host and
                                // came from a _blank anchor. It then opens a Custom Tab if any
                                // activity resolves ACTION_VIEW, and otherwise falls back to
                                // openUrlInBrowserActivity.
                                if (SettingsUtils.isInternalBrowserDisabled() || (AppResources.getBoolean(R.bool.use_external_browser) && !url.contains(rootHost) && isExternal)) {
                                    PackageManager packageManager = activity.getPackageManager();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    if (intent.resolveActivity(packageManager) != null) {
                                        LinkUtil.openInCustomTab(activity, url);
                                    } else {
                                        openUrlInBrowserActivity(url);
                                    }
                                } else {
                                    // Otherwise image links go to the in-app viewer and everything
                                    // else to a Custom Tab.
                                    if (CommonFunctions.hasImageSuffix(url)) {
                                        new ImageSaveListener(activity, webView).launchImageViewer(url);
                                    } else {
                                        LinkUtil.openInCustomTab(activity, url);
                                    }
                                }
                            }
                        }
                    });

                }
            }
        }).start();
    }


    private String checkContentTypeDownload(String url) {
        String type = ZalverelAPI.getContentType(url);
        final String downloadURL = url;
        if (type == null) {
            return url;
        }
        if (type.startsWith("application")) {
            if (type.startsWith("application/pdf")) {
                return "http://docs.google.com/gview?embedded=true&url=" + url;
            } else {
                // This method runs on a worker thread, so the dialog is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        (new AlertDialog.Builder(activity))
                                .setTitle(R.string.app_name)
                                .setMessage(AppResources.getString(R.string.will_download).replace("__X__", Utils.getFileName(downloadURL)))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming hands the URL to the shared download manager,
                                        // and declining does nothing.
                                        ZalverelDownloadManager.getDownloadManager().downloadImage(downloadURL);
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });
                return null;
            }
        } else if (type.startsWith("image")) {
        }
        return url;
    }

    private void openUrlInBrowserActivity(String url) {
        // With canHandleOwnLinks the URL loads in this same view; otherwise a new WebActivity is
        // started for it.
        if (webView.canHandleOwnLinks) {
            webView.loadUrl(url);
        } else {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, url);
            activity.startActivity(intent);
        }
    }

    /**
     * Callers set this just before a navigation they want handleUrlLoad to swallow once.
     */
    void setFromImagePager(boolean value) {
        fromImagePager = value;
    }

    /**
     * Turning this off makes WebView load links directly until onPageFinished turns it on again,
     * if ignoreFirstUrl is set.
     */
    void setAllowOpenBrowserActivity(boolean value) {
        bAllowBrowserActivity = value;
    }

}
