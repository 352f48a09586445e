/*
 * Holds the advertising options read from the flat top-level configuration JSON, with Gson filling
 * each field from the key named in its @SerializedName annotation. Config.instance parses the
 * whole configuration string into this class, and Config.validateFields then calls validateFields
 * here. That call swaps null strings for "" and null enum values for DISABLED, so the string and
 * enum getters return non-null references. The static instance() accessor caches the object held
 * by the loaded Config, so it relies on that load having succeeded.
 */
package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;

public class AdSettings extends ConfigBase {

    /**
     * Cache filled on the first instance() call; as a static field it is skipped by Gson's default
     * exclusion rules and never read from JSON.
     */
    @Expose
    private static AdSettings instance;

    //Common
    @SerializedName("advertising_platform") private AdPlatform platform;
    @SerializedName("android_admob_app_id") private String appId;
    @SerializedName("privacy_policy_url") private String privacyPolicyUrl;

    //Banner
    @SerializedName("android_native_ad_unit_id") private String nativeAdUnitId;
    @SerializedName("android_phone_banner_unit_id") private String phoneBannerUnitId;
    @SerializedName("android_tablet_banner_unit_id") private String tabletBannerUnitId;
    @SerializedName("android_banner_position") private AdPosition bannerPosition;

    //Interstitial
    @SerializedName("android_interstitial_unit_id") private String interstitialUnitId;
    /**
     * Like the other int and boolean fields in this class, validateFields leaves this alone, so a
     * missing key yields 0 or false rather than a null to replace.
     */
    @SerializedName("android_interstitial_interval") private int interstitialInterval;

    //Native Ads
    @SerializedName("android_native_ad_interval") private int nativeAdInterval;
    @SerializedName("android_native_ad_type") private String nativeAdType;
    @SerializedName("android_native_ad_article_unit_id") private String nativeAdArticleUnitId;
    @SerializedName("android_native_ad_article_position") private AdPosition nativeAdArticlePosition;
    @SerializedName("android_native_ad_article_type") private String nativeAdArticleType;
    @SerializedName("android_native_ad_article_height") private int nativeAdArticleHeight;

    //Visibility
    @SerializedName("android_phone_banner_app_subscription_show") private boolean phoneBannerAdShow;
    @SerializedName("android_tablet_banner_app_subscription_show") private boolean tabletBannerAdShow;
    @SerializedName("android_interstitial_app_subscription_show") private boolean interstitialAdShow;
    @SerializedName("android_native_ad_article_app_subscription_show") private boolean nativeAdArticleShow;

    public AdPlatform getPlatform() {
        return platform;
    }

    public String getAppId() {
        return appId;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getPhoneBannerUnitId() {
        return phoneBannerUnitId;
    }

    public String getTabletBannerUnitId() {
        return tabletBannerUnitId;
    }

    public AdPosition getBannerPosition() {
        return bannerPosition;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }

    public int getInterstitialInterval() {
        return interstitialInterval;
    }

    public String getNativeAdUnitId() {
        return nativeAdUnitId;
    }

    public int getNativeAdInterval() {
        return nativeAdInterval;
    }

    public String getNativeAdType() {
        return nativeAdType;
    }

    public String getNativeAdArticleUnitId() {
        return nativeAdArticleUnitId;
    }

    public AdPosition getNativeAdArticlePosition() {
        return nativeAdArticlePosition;
    }

    public String getNativeAdArticleType() {
        return nativeAdArticleType;
    }

    public int getNativeAdArticleHeight() {
        return nativeAdArticleHeight;
    }

    public boolean isPhoneBannerAdShow() {
        return phoneBannerAdShow;
    }

    public boolean isTabletBannerAdShow() {
        return tabletBannerAdShow;
    }

    public boolean isInterstitialAdShow() {
        return interstitialAdShow;
    }

    public boolean isNativeAdArticleShow() {
        return nativeAdArticleShow;
    }

    /**
     * Reads the AdSettings held by Config.instance() on the first call and returns the same object
     * afterwards; Config.instance() returns null while no configuration is stored, so the first
     * call must come after the configuration has been saved.
     */
    public static AdSettings instance() {
        if (instance == null) {
            instance = Config.instance().getAdSettings();
        }
        return instance;
    }

    /**
     * Each string goes through the String overload in ConfigBase and becomes "" when null, while
     * the enum fields use the generic overload with DISABLED as the default. For example, a
     * configuration without "advertising_platform" yields AdPlatform.DISABLED. Calling this again
     * changes nothing, since only null values are replaced.
     */
    @Override
    public void validateFields() {

        appId = checkAndConfigure(appId);
        platform = checkAndConfigure(platform, AdPlatform.DISABLED);
        privacyPolicyUrl = checkAndConfigure(privacyPolicyUrl);
        nativeAdUnitId = checkAndConfigure(nativeAdUnitId);
        phoneBannerUnitId = checkAndConfigure(phoneBannerUnitId);
        tabletBannerUnitId = checkAndConfigure(tabletBannerUnitId);
        interstitialUnitId = checkAndConfigure(interstitialUnitId);
        nativeAdArticleUnitId = checkAndConfigure(nativeAdArticleUnitId);
        nativeAdType = checkAndConfigure(nativeAdType);
        nativeAdArticleType = checkAndConfigure(nativeAdArticleType);
        bannerPosition = checkAndConfigure(bannerPosition, AdPosition.DISABLED);
        nativeAdArticlePosition = checkAndConfigure(nativeAdArticlePosition, AdPosition.DISABLED);
    }
}
