/*
 * Holds a post image's thumbnail data, read by Gson from the big-thumb, medium and medium_large
 * keys or built from one URL and size. getLargestThumb looks only at the big thumb and otherwise
 * falls back to a new empty structure, so callers get a non-null value whose url is "".
 */
package com.zalverel.object;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Image {
    public static class ImageStructure {
        /**
         * Defaults to "" so a structure with no URL reports an empty string rather than null.
         */
        public String url = "";
        public int width;
        public int height;
    }

    @SerializedName("big-thumb")
    private final ImageStructure bigThumb;
    @Nullable
    @SerializedName("medium")
    private ImageStructure medium;
    @Nullable
    @SerializedName("medium_large")
    private ImageStructure mediumLarge;

    public Image(String url, int width, int height) {
        this.bigThumb = new ImageStructure();
        this.bigThumb.url = url;
        this.bigThumb.width = width;
        this.bigThumb.height = height;
    }

    public ImageStructure getBig_thumb() {
        return bigThumb;
    }

    public Image.ImageStructure getMedium() {
        return medium;
    }
    public Image.ImageStructure getMediumLarge() {
        return mediumLarge;
    }

    @NonNull
    @Override
    public String toString() {
        return "big_thumb_url=" + bigThumb;
    }

    @Nullable
    public String getLargestImageUrl() {
        return getLargestThumb().url;
    }

    @NonNull
    public ImageStructure getLargestThumb() {
        if (bigThumb != null && bigThumb.url != null && bigThumb.url.length() > 0) {
            return bigThumb;
        }

        return new ImageStructure();
    }

    public boolean matchesUrl(String url){
        String bigThumbUrl = bigThumb == null ? null : bigThumb.url;
        // TextUtils.equals is true when both are null, so a null url matches an image that has no
        // big thumb.
        return TextUtils.equals(url, bigThumbUrl );

    }

}
