/*
 * Turns a tap on an image inside an article page into a native full-screen image pager. Page
 * JavaScript calls fillImageArray with comma-joined link hrefs, the matching image srcs and the
 * tapped src. On the UI thread it builds an ordered, de-duplicated list from the featured images
 * and then from the page's link/image pairs, finds the tapped image's position, and starts
 * ImagePagerActivity with both. When the tapped image links to a page rather than to an image,
 * that link may be loaded in the web view instead, depending on PostSettings. hasUrlAdded is the
 * shared duplicate test for every list insert.
 */
package com.zalverel.webview.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.crashlytics.android.Crashlytics;
import com.zalverel.activity.ImagePagerActivity;
import com.zalverel.config.PostSettings;
import com.zalverel.object.Image;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.webview.MLWebView;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleJavascriptInterface {

    public static final String INTERFACE_NAME = "jsInterface";

    private final Activity activity;
    private final List<Image> imagesList;
    private final MLWebView webView;

    public ArticleJavascriptInterface(Activity activity, List<Image> imagesList, MLWebView webView) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.webView = webView;
    }

    private static int hasUrlAdded(final ArrayList<String> imagesArray, String url) {

        if( imagesArray == null ) {
            return -1;
        }

        try {
            URL urlObject = new URL(url);
            // String.replace removes every occurrence of the host text, not only the host part of
            // the URL.
            url = url.replace(urlObject.getHost(), "");
            if(urlObject.getQuery() != null) {
                url = url.replace( "?" + urlObject.getQuery(), "");
            }
        }
        catch (Exception e)
        {e.printStackTrace();}

        for(int i = 0; i < imagesArray.size(); ++i){
            String image = imagesArray.get(i);

            try {
                URL img = new URL(image);
                image = image.replace(img.getHost(), "");
                if(img.getQuery() != null) {
                    image = image.replace( "?" + img.getQuery(), "");
                }
                if (image.contains(url))
                    return i;
            } catch (MalformedURLException e) {
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Function that will process any images that have its href data attribute set.
     *
     * @param linkHrefs array of <a> hrefs to find images
     * @param imageToSendFrom the original image url that was clicked
     * @param imageSrcs array of <img> srcs --> corroborate the actual image hosted
     */
    @JavascriptInterface
    public void fillImageArray(final String linkHrefs, final String imageSrcs, final String imageToSendFrom) {
        // Methods annotated with JavascriptInterface are called off the UI thread, so starting the
        // activity and touching the web view are moved onto it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> arr = new ArrayList<>();
                    // We need to ensure we remove any internal dimensions to the photo!!
                    String imgSrc = imageToSendFrom;

                    // Index in arr of the tapped image; stays -1 until a match is found.
                    int clickedPhotoPosition = -1;

                    // Featured images go first so they lead the pager. Empty URLs and duplicates
                    // are skipped, and the tapped one is recognised through matchesUrl.
                    if(PostSettings.instance().isFeaturedImagesShow()
                            && imagesList != null){
                            for( int i = 0; i < imagesList.size(); i++ )
                            {
                                Image image = imagesList.get( i );

                                String imageUrl = image.getLargestImageUrl();
                                if ( imageUrl == null || imageUrl.length() <= 0 ) {
                                    continue;
                                }

                                if( hasUrlAdded(arr, imageUrl) != -1 )
                                {
                                    continue;
                                }
                                arr.add( imageUrl );
                                if( image.matchesUrl( imageToSendFrom ) )
                                {
                                    clickedPhotoPosition = arr.size() - 1;
                                }
                            }
                    }


                    String markedLinks = linkHrefs.replace(",http", ",xxxhttp");
                    String markedImages = imageSrcs.replace(",http", ",xxxhttp");
                    String [] linksArr = markedLinks.split(",xxx");
                    String [] imagesArr = markedImages.split(",xxx");

                    int imageToOpen = -1;
                    // Finds the first pair whose src equals the tapped src exactly, ignoring
                    // tracking and ad links.
                    for(int i = 0; i < linksArr.length && i < imagesArr.length; ++i) {
                        if ( linksArr[i].contains("/stats.") || linksArr[i].contains("/adserve") )
                            continue;
                        if (imagesArr[i].equals(imgSrc)) {
                            imageToOpen = i;
                            break;
                        }
                    }

                    // Nothing matched anywhere: stop when link following is on; otherwise go on
                    // and build a gallery from the page.
                    if(clickedPhotoPosition == -1 && imageToOpen == -1){
                        if(PostSettings.instance().isFollowImageLinks()){
                            return;
                        }
                    } else if( imageToOpen >= 0 ) {
                        String attemptedLink = linksArr[imageToOpen];
                        // The link is neither the image itself, an attachment page nor an image
                        // file, so it is treated as navigation. handleUrlLoad gets the first
                        // chance, and loadUrl runs only with link following on. With it on, no
                        // gallery opens; with it off, the gallery still opens.
                        if(!attemptedLink.equals(imgSrc) && !attemptedLink.contains("attachment_id") && !CommonFunctions.hasImageSuffix(attemptedLink) ) {
                            if(webView != null){
                                if(!webView.handleUrlLoad(attemptedLink)){
                                    if(PostSettings.instance().isFollowImageLinks()){
                                        webView.loadUrl(attemptedLink);
                                    }
                                }
                            }
                            if(PostSettings.instance().isFollowImageLinks()){
                                return;
                            }
                        }
                    }

                    // Strips a size suffix from the tapped src so it can match full-size entries.
                    // For example, "pic-300x200.jpg" gives "-300x200", which contains an x, so the
                    // result is "pic.jpg". replace removes every occurrence of that text.
                    if(clickedPhotoPosition < 0 && imgSrc != null && imgSrc.length() > 0){
                        int firstPos = imgSrc.lastIndexOf("-");
                        int lastPos = imgSrc.lastIndexOf(".");
                        if(firstPos >= 0 && lastPos > firstPos){
                            String replaceTxt = imgSrc.substring(firstPos, lastPos);
                            if(replaceTxt.contains("x") || replaceTxt.contains("X")){
                                imgSrc = imgSrc.replace( replaceTxt, "");
                            }
                        }
                    }


                    // Bounded by both arrays, since they can differ in length.
                    for(int i = 0; i < imagesArr.length; i++) {
                        if(linksArr.length <= i){
                            break;
                        }
                        if(linksArr[i].contains("data:image/png;base64")){
                            continue;
                        }
                        if(linksArr[i].contains("/stats.") || linksArr[i].contains("/adserve")){
                            continue;
                        }

                        //cleanup some naming here
                        String imageurl = linksArr[i];
                        String imageurlImg   = imagesArr[i];


                        if(!imageurlImg.isEmpty()) {
                            int firstPos = imageurlImg.lastIndexOf("-");
                            int lastPos = imageurlImg.lastIndexOf(".");
                            // Same size-suffix stripping, but only when the last dash lies past
                            // the middle of the src. The cleaned src is written back into
                            // imagesArr.
                            if(firstPos > (imageurlImg.length() / 2) && lastPos > firstPos) {
                                String replaceTxt = imageurlImg.substring(firstPos, lastPos);
                                if(replaceTxt.contains("x") || replaceTxt.contains("X")){
                                    imageurlImg = imageurlImg.replace( replaceTxt, "");
                                    imagesArr[i] = imageurlImg;
                                }
                            }
                        }

                        int imagePosition;
                        // A link that differs from its src and is not an image file points at a
                        // page. In that case the src is used instead, or the pair is dropped if
                        // the src is not an image either. Otherwise the link is used. An existing
                        // duplicate's index is reused rather than adding it again.
                        if(!imageurl.equals(imageurlImg) && !CommonFunctions.hasImageSuffix(imageurl)) {
                            if (!CommonFunctions.hasImageSuffix(imageurlImg)) {
                                continue;
                            }
                            imagePosition = hasUrlAdded(arr, imageurlImg);
                            if (imagePosition == -1) {
                                arr.add(imageurlImg);
                                imagePosition = arr.size() - 1;
                            }
                        } else {
                            imagePosition = hasUrlAdded(arr, imageurl);
                            if (imagePosition == -1) {
                                arr.add(imageurl);
                                imagePosition = arr.size() - 1;
                            }
                        }

                        // The first match wins, so a featured-image match found earlier is kept.
                        if(clickedPhotoPosition == -1 && (imageurlImg.equals(imgSrc) || imageurl.equals(imgSrc))){
                            clickedPhotoPosition = imagePosition;
                        }
                    }

                    if(arr.size() == 0){
                        return;
                    }

                    List<String> images = new ArrayList<>(arr);
                    // The tapped URL is held by value because the filtering below shifts indexes.
                    // It is null when none is known, and indexOf then gives -1.
                    String clickedImage = clickedPhotoPosition >= 0 ? images.get(clickedPhotoPosition) : null;

                    arr = new ArrayList<>();
                    for (String image : images) {
                        if (!image.contains(".svg"))
                            arr.add(image);
                    }

                    // Empty strings and nulls are removed after SVGs. If the tapped image was one
                    // of them, the position becomes -1.
                    String [] remove_string = {"", null};
                    arr.removeAll(Arrays.asList(remove_string));
                    // entries dropped ahead of the clicked image move it
                    clickedPhotoPosition = arr.indexOf(clickedImage);

                    Intent intent = new Intent(activity, ImagePagerActivity.class);
                    intent.putExtra( ImagePagerActivity.EXTRA_IMAGES, arr);
                    // A position of 0 or less is rechecked by comparing entries with imgSrc,
                    // ignoring scheme and case. The last equal entry wins.
                    if(clickedPhotoPosition <= 0){
                        for(int i = 0; i < arr.size(); i++ ){
                            if (imgSrc.replace("http://", "").replace("https://", "").equalsIgnoreCase(arr.get(i).replace("http://", "").replace("https://", ""))){
                                clickedPhotoPosition = i;
                            }
                        }
                    }
                    intent.putExtra( ImagePagerActivity.EXTRA_POSITION, clickedPhotoPosition);



                    activity.startActivity(intent);
                } catch(ArrayIndexOutOfBoundsException ex){
                    ex.printStackTrace();
                }
            }
        });
    }
}
