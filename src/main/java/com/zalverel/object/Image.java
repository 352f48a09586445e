package com.zalverel.object;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Post image in several sizes. The constructor sets only the big thumb; medium and medium_large
 * are filled only by Gson and may be null.
 */
public class Image {
    public static class ImageStructure {
        public String url = "";
        public int width;
        public int height;
    }

    @SerializedName("big-thumb")
    private final ImageStructure big_thumb_url;
    @Nullable
    @SerializedName("medium")
    private ImageStructure medium;
    @Nullable
    @SerializedName("medium_large")
    private ImageStructure mediumLarge;

    public Image(String url, int width, int height) {
        this.big_thumb_url = new ImageStructure();
        this.big_thumb_url.url = url;
        this.big_thumb_url.width = width;
        this.big_thumb_url.height = height;
    }

    public ImageStructure getBig_thumb() {
        return big_thumb_url;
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
        return "big_thumb_url=" + big_thumb_url;
    }

    @Nullable
    public String getLargestImageUrl() {
        // Returns "" rather than null when there is no usable big thumb.
        return getLargestThumb().url;
    }

    /**
     * Never returns null. Only the big thumb is considered. When it is missing or has an empty
     * URL, a fresh structure is returned with url "" and zero sizes.
     */
    @NonNull
    public ImageStructure getLargestThumb() {
        if (big_thumb_url != null && big_thumb_url.url != null && big_thumb_url.url.length() > 0) {
            return big_thumb_url;
        }

        return new ImageStructure();
    }

    /**
     * Compares only the big thumb URL. A null url matches an Image whose big thumb is missing.
     */
    public boolean matchesUrl(String url){
        String bigThumbUrl = big_thumb_url == null ? null : big_thumb_url.url;
        return TextUtils.equals(url, bigThumbUrl );

    }

}
