/*
 * Holds post list display settings parsed by Gson from the JSON keys on each field: nine boolean
 * display flags plus the list type and format enums. instance() hands out one shared object taken
 * lazily from Config.instance(). validateFields() touches only the two enum fields, so the
 * booleans keep whatever Gson set, which is false when a key is absent.
 */
package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;

@SuppressWarnings("unused")
public class PostSettings extends ConfigBase {

    /**
     * Static cache filled by instance(). It stays null until Config supplies a non-null object.
     */
    @Expose
    private static PostSettings instance;

    @SerializedName("enable_dates")
    private boolean datesShow;

    @SerializedName("show_custom_field")
    private boolean customFieldShow;

    @SerializedName("show_excerpts")
    private boolean excerptShow;

    @SerializedName("show_favorites")
    private boolean favoriteShow;

    @SerializedName("enable_featured_images")
    private boolean featuredImagesShow;

    @SerializedName("followimagelinks")
    private boolean followImageLinks;

    @SerializedName("ml_gallery_attributes_enabled")
    private boolean galleryAttributesEnabled;

    @SerializedName("original_size_featured_image")
    private boolean originalFeaturedImageSize;

    @SerializedName("original_size_image_list")
    private boolean originalImageSize;

    @SerializedName("list_type")
    private ListType type;

    @SerializedName("list_format")
    private ListFormat format;

    public boolean isFeaturedImagesShow() {
        return featuredImagesShow;
    }

    public boolean isDatesShow() {
        return datesShow;
    }

    public boolean isCustomFieldShow() {
        return customFieldShow;
    }

    public boolean isExcerptShow() {
        return excerptShow;
    }

    public boolean isFavoriteShow() {
        return favoriteShow;
    }

    public boolean isOriginalImageSize() {
        return originalImageSize;
    }

    public boolean isOriginalFeaturedImageSize() {
        return originalFeaturedImageSize;
    }

    public boolean isFollowImageLinks() {
        return followImageLinks;
    }

    public boolean isGalleryAttributesEnabled() {
        return galleryAttributesEnabled;
    }

    public ListType getType() {
        return type;
    }

    public ListFormat getFormat() {
        return format;
    }

    /**
     * Caches only a non-null result, so a null from Config is retried on the next call.
     */
    public static PostSettings instance() {
        if (instance == null)
            instance = Config.instance().getPostSettings();
        return instance;
    }

    /**
     * Each enum is passed with its own explicit value, ListType.WEB for the type and
     * ListFormat.EXTENDED for the format. The result of checkAndConfigure then replaces the parsed
     * value.
     */
    public void validateFields() {
        type = checkAndConfigure(type, ListType.WEB);
        format = checkAndConfigure(format, ListFormat.EXTENDED);
    }
}
