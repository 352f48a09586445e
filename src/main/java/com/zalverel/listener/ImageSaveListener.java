/*
 * Reacts to image taps inside a WebView. saveImage asks for confirmation in a dialog, checks
 * connectivity and then hands the URL to the shared download manager. It only does this when a
 * boolean resource, read once at construction, allows it. launchImages sends URLs with an image
 * suffix to an injected script that gathers every image source and link target on the page. The
 * script returns them through the page's jsInterface object. Other URLs, except inline data:image
 * ones, open in the native browser.
 */
package com.zalverel.listener;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.PostSettings;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.utils.LinkUtil;

import zalverel.android.racingbiz.R;

public class ImageSaveListener implements ImageClickListener{
    private final Context mContext;
    /**
     * Fixed for the lifetime of the listener; when false, saveImage ignores the tap entirely.
     */
    private final Boolean saveToGallery;
    private final WebView mWebView;

    public ImageSaveListener(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
        saveToGallery = AppResources.getBoolean(R.bool.save_to_gallery);
    }

    @Override
    public void saveImage(final String imageUrl) {
        if (saveToGallery==true) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

            String label = AppResources.getString(R.string.image_menu);
            String message1 = AppResources.getString(R.string.save_image);

            alertDialogBuilder.setTitle(label);

            alertDialogBuilder.setMessage(message1);

            alertDialogBuilder.setPositiveButton(AppResources.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Connectivity is checked only after the user confirms, so the dialog still
                    // appears offline. In that case the user gets a long toast and no download
                    // starts.
                    if(CommonFunctions.hasInternet()) {

                        String msg = AppResources.getString(R.string.downloading);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        downloadImage(imageUrl);

                    } else {

                        String msg = AppResources.getString(R.string.image_not_saved);
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(AppResources.getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // Cancelling dismisses the dialog without downloading anything.
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public void launchImages(String imageUrl) {
        // hasImageSuffix decides the route: suffixed URLs go to the in-page viewer script and
        // everything else is treated as a link.
        if (CommonFunctions.hasImageSuffix(imageUrl))
            launchImageViewer(imageUrl);
        else {
            // Inline data:image URLs are neither shown in the viewer nor opened externally.
            if (!imageUrl.contains("data:image")) {
                LinkUtil.openInNativeBrowser(BaseApplication.getContext(), imageUrl, "");
            }
        }
    }

    /**
     * evaluateJavascript below exists only from KITKAT (API 19) on, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void launchImageViewer(String url) {
        // Stays empty when image links are followed. Otherwise it strips the href from the
        // enclosing anchor after that href has already been pushed into names.
        String followLinksScript = "";
        if (!PostSettings.instance().isFollowImageLinks()) {
            followLinksScript = " parent.removeAttribute('href'); ";
        }

        // For each image the script walks up its ancestors to the nearest anchor. The anchor's
        // href goes into names and the image src, or srcset if src is empty, goes into matches. An
        // image with no anchor ancestor contributes its data-src, or src if data-src is absent, to
        // both arrays. The typeof guard runs the collection once per page, because var makes names
        // global. Later taps reuse the first arrays, and fillImageArray always receives them
        // comma-joined with the tapped URL.
        String script =
                " if(typeof names === 'undefined') { var names = []; var matches = []; for (var i = 0, len = document.images.length; i < len; i++) { var parent = document.images[i].parentNode; var found = false; while(parent != null && parent != undefined && parent != document) { if(parent.tagName.toUpperCase() == 'A') { var attr = parent.getAttribute('class'); " +
                "\tif(attr == null || attr.split(' ').indexOf('ml_followlinks') == -1 || parent.getAttribute('href').indexOf('/adserve') == -1 ) { var copy = { href: parent.getAttribute('href') }; console.log('Copy: ' + copy.href); console.log('Href: ' + parent.getAttribute('href')); names.push(copy.href); " +
                "%1$s" +
                "\t\t\t\tconsole.log('Removed attribute: ' + parent.getAttribute('href')); " +
                "\t\t\t\t} else { " +
                "\t\t\t\t\tnames.push(parent.getAttribute('href')); " +
                "\t\t\t\t} " +
                "\t\t\t\tif(document.images[i].src) matches.push(document.images[i].src);                " +
                "else if(document.images[i].srcset) matches.push(document.images[i].srcset);  " +
                "\t\t\t\tfound = true; " +
                "\t\t\t\tbreak; " +
                "\t\t\t} " +
                "\t\t\tparent = parent.parentNode; " +
                "\t\t} " +
                "\t\tif(found == false) {          " +
                "let imageSrc;         " +
                "if (document.images[i].dataset.src === undefined) {             " +
                "imageSrc = document.images[i].src;         " +
                "} else {             " +
                "imageSrc = document.images[i].dataset.src;         " +
                "}         " +
                "names.push(imageSrc);         " +
                "matches.push(imageSrc);" +
                "\t\t}  " +
                "}\t} jsInterface.fillImageArray(String(names), String(matches), \"%2$s\")";
        // %1$s receives the optional href-removal snippet and %2$s the tapped URL. The callback is
        // null because the data comes back via fillImageArray instead.
        mWebView.evaluateJavascript(String.format(script,
                followLinksScript,
                url
        ), null);
    }

    /**
     * Static so the anonymous dialog listener can call it; the work is delegated to the shared
     * download manager.
     */
    private static void downloadImage(final String imageUrl) {
        ZalverelDownloadManager.getDownloadManager().downloadImage(imageUrl);
    }

}
