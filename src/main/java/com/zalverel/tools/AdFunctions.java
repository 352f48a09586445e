/*
 * Loads ads into an AdPlace container for the platform that AdSettings selects (DFP, AdMob or
 * Facebook), and reports each outcome through AdPlace.loadFinished. insertAd is the entry point:
 * it checks the global ad switch, picks the phone or tablet banner unit, and chooses between an
 * article ad and a banner, skipping banners inside ArticleActivity. Banners go through loadBanner,
 * which hands off to one loader per platform. A Facebook native ad retries after a fixed delay
 * while the host fragment is still added. The AdMob native helpers fill small or large layouts for
 * content and app-install ads, and clicks on AdMob and Facebook ads are reported to EventsTracker.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.interfaces.IsAddedInterface;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.tools.ads.native_ads_list.facebook.NativeFacebookAdViewHolder;
import com.zalverel.utils.Utils;

import io.fabric.sdk.android.Fabric;

import zalverel.android.racingbiz.R;

public class AdFunctions {

    /**
     * Wait in milliseconds before a failed Facebook native load is retried, so three retries add
     * about 90 seconds of waiting in all.
     */
    private static final long DELAY_BETWEEN_RETRIES_FOR_FACEBOOK = 30000;
    /**
     * Retries allowed after the first Facebook native attempt, giving at most four load attempts.
     */
    private static final int MAX_RETRIES_FOR_FACEBOOK = 3;

    /**
     * The activity builds the DFP view, the context is used for inflation and the Facebook loads,
     * and isArticle together with a non-empty native unit id selects the article ad path.
     * isAddedInterface is passed only to the Facebook native loader.
     */
    public static void insertAd(Activity activity, final Context context, final AdPlace target, final EventsTracker.AdPosition position, final boolean isArticle, final IsAddedInterface isAddedInterface) {
        // A null context or the app-wide kill switch stops everything before AdSettings is read.
        if (context == null || BaseApplication.shouldDisableAllKindOfAds()) {
            return;
        }

        AdPlatform adPlatform = AdSettings.instance().getPlatform();
        if (adPlatform == AdPlatform.DISABLED) {
            return;
        }

        // All units come from the AdSettings singleton, and an empty string means the slot is not
        // configured; each branch below tests length() > 0.
        String phoneBannerUnitId = AdSettings.instance().getPhoneBannerUnitId();
        String tabletBannerUnitId = AdSettings.instance().getTabletBannerUnitId();
        String nativeAdsUnitId = AdSettings.instance().getNativeAdArticleUnitId();
        String nativeAdType = AdSettings.instance().getNativeAdArticleType();
        int nativeAdHeight = AdSettings.instance().getNativeAdArticleHeight();


        // From here on phoneBannerUnitId holds whichever banner unit applies to this device.
        if (Utils.isTablet(context)) {
            phoneBannerUnitId = tabletBannerUnitId;
        }

        // DFP is handled only when a banner unit exists for this device, even if the native
        // article unit is the one that ends up being used.
        if (adPlatform == AdPlatform.GDFP && phoneBannerUnitId.length() > 0) {
            //DFP
            if (nativeAdsUnitId.length() > 0 && isArticle) {
                // The article ad on DFP is a PublisherAdView that accepts any of three sizes, so
                // the server can fill a large banner, a medium rectangle or a standard banner.
                final PublisherAdView adView = new PublisherAdView(activity);
                adView.setAdSizes(AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.BANNER);
                adView.setAdUnitId(nativeAdsUnitId);
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure thrown while the AdPlace handles FAIL is logged rather than
                        // allowed to escape the ad SDK callback; Crashlytics is used only once
                        // Fabric has been initialised.
                        try {
                            target.loadFinished(AdPlace.LoadStatus.FAIL);
                        } catch (Exception e) {
                            if(Fabric.isInitialized()){
                                Crashlytics.logException(e);
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        target.loadFinished(AdPlace.LoadStatus.SUCCESS);
                    }
                });
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();
                adView.loadAd(adRequest);
                // The view is added to the container right away, before any result arrives, so the
                // container holds it while the ad loads.
                target.getAdContainer().addView(adView);
            } else if (!(activity instanceof ArticleActivity)) {
                // Banners are never placed inside ArticleActivity; for example, a non-article call
                // from ArticleActivity on DFP adds nothing.
                loadBanner(adPlatform, phoneBannerUnitId, target, position);
            }
        } else if (adPlatform == AdPlatform.ADMOB) {


            if (nativeAdsUnitId.length() > 0 && isArticle) {
                // AdMob serves the article slot as a banner through its native unit id, so with
                // isArticle true and unit "n" this calls loadBanner(ADMOB, "n", …).
                loadBanner(adPlatform, nativeAdsUnitId, target, position);
            } else if (phoneBannerUnitId.length() > 0 && !(activity instanceof ArticleActivity)) {
                loadBanner(adPlatform, phoneBannerUnitId, target, position);
            }
        } else if (adPlatform == AdPlatform.FACEBOOK) {
            if (nativeAdsUnitId.length() > 0 && isArticle) {

                // Turns the configured type and height into one of Facebook's fixed native
                // heights, which also decides the small or large layout.
                NativeAdView.Type facebookNativeAdHeight = getFacebookNativeHeight(nativeAdType, nativeAdHeight);
                // The inflated view is attached before the load starts; the holder created in
                // loadFacebookNativeAd later fills the container when the ad arrives.
                ViewGroup  adView = AdFunctions.getFacebookAdView(LayoutInflater.from(context), facebookNativeAdHeight);
                target.getAdContainer().addView(adView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));

                // Starts the retry chain at 0 retries.
                loadFacebookNativeAd(activity, target, position, nativeAdsUnitId, facebookNativeAdHeight, 0, isAddedInterface);

            } else if (phoneBannerUnitId.length() > 0 && !(activity instanceof ArticleActivity)) {
                loadBanner(adPlatform, phoneBannerUnitId, target, position);
            }

        }
    }

    /**
     * Creates a new NativeAd on each attempt and re-enters itself through a delayed Handler after
     * an error. currentRetries counts the retries already made.
     */
    private static void loadFacebookNativeAd(final Context context, final AdPlace target, final EventsTracker.AdPosition adPosition, final String nativeAddId, final NativeAdView.Type nativeAdSize, final int currentRetries, final IsAddedInterface isAddedInterface) {

        NativeAd nativeAd = new NativeAd(context, nativeAddId);
        final NativeFacebookAdViewHolder nativeFacebookAdViewHolder = new NativeFacebookAdViewHolder(nativeAd, nativeAdSize, target.getAdContainer());
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                                   @Override
                                   public void onError(Ad ad, AdError error) {
                                       // Once the host reports it is no longer added, an error
                                       // neither schedules a retry nor reports FAIL.
                                       if (!isAddedInterface.isFragmentAdded()) return;
                                       // Worked example: the first failure has currentRetries 0,
                                       // so newRetries is 1 and a retry is scheduled. When
                                       // currentRetries is 3, newRetries is 4, which exceeds the
                                       // limit, so nothing is scheduled or reported.
                                       final int newRetries = currentRetries + 1;
                                       if (newRetries <= MAX_RETRIES_FOR_FACEBOOK) {
                                           new Handler().postDelayed(new Runnable() {
                                               @Override
                                               public void run() {
                                                   loadFacebookNativeAd(context, target, adPosition, nativeAddId, nativeAdSize, newRetries, isAddedInterface);
                                               }
                                           }, DELAY_BETWEEN_RETRIES_FOR_FACEBOOK);
                                           // FAIL is reported for every failure that still has a
                                           // retry scheduled, so the AdPlace can receive several
                                           // FAILs before a SUCCESS.
                                           target.loadFinished(AdPlace.LoadStatus.FAIL);
                                       }
                                   }

                                   @Override
                                   public void onAdLoaded(Ad ad) {
                                       // Clears any earlier view registration on this NativeAd
                                       // before the holder sets up the view, then SUCCESS is
                                       // reported.
                                       nativeAd.unregisterView();
                                       nativeFacebookAdViewHolder.initAdView();
                                       target.loadFinished(AdPlace.LoadStatus.SUCCESS);
                                   }

                                   @Override
                                   public void onLoggingImpression(Ad ad) {
                                   }

                                   @Override
                                   public void onAdClicked(Ad ad) {
                                       EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, nativeAddId);
                                   }
                               }

        );
        // The result arrives asynchronously through the listener above.
        nativeAd.loadAd();
    }

    /**
     * Heights 100 and 120 use the small layout, 300 and 400 use the large one, and any other value
     * falls back to small. The view is inflated without a parent, so the caller must supply layout
     * params when adding it.
     */
    public static ViewGroup getFacebookAdView(LayoutInflater layoutInflater, NativeAdView.Type nativeAdSize) {
        int resource;

        switch (nativeAdSize) {
            case HEIGHT_100:
                resource = R.layout.item_fb_small_ad;
                break;
            case HEIGHT_120:
                resource = R.layout.item_fb_small_ad;
                break;
            case HEIGHT_300:
                resource = R.layout.item_fb_large_ad;
                break;
            case HEIGHT_400:
                resource = R.layout.item_fb_large_ad;
                break;
            default:
                resource = R.layout.item_fb_small_ad;
                break;
        }

        return (ViewGroup) layoutInflater.inflate(resource, null, false);
    }

    /**
     * An explicit non-zero height is returned as is. A zero height takes the default from
     * resources for "small", "medium" or "large". An unknown type keeps 0, and a zero height with
     * a null type throws on equals.
     */
    public static int getAdmobNativeHeight(String newType, int newHeight) {
        int height = newHeight;
        if (newHeight == 0) {
            if (newType.equals("small")) {
                height = AppResources.getInteger(R.integer.small_native_ad_default_height);
            } else if (newType.equals("medium")) {
                height = AppResources.getInteger(R.integer.medium_native_ad_default_height);
            } else if (newType.equals("large")) {
                height = AppResources.getInteger(R.integer.large_native_ad_default_height);
            }
        }
        return height;
    }

    /**
     * Shows the attribution container that matches the chosen size, fills the asset views, and
     * only then binds the ad to the view so the registered asset views are known when it is set.
     */
    public static void populateAdmobContentAdView(NativeContentAd nativeContentAd,
                                                  NativeContentAdView adView, AdMobNativeAd nativeAd) {
        switch (nativeAd) {
            case SMALL:
                adView.findViewById(R.id.small_ad_attribution_container).setVisibility(View.VISIBLE);
                populateSmallAdmobContentAdView(nativeContentAd, adView);
                break;
            case LARGE:
                adView.findViewById(R.id.large_ad_attribution_container).setVisibility(View.VISIBLE);
                populateLargeAdmobContentAdView(nativeContentAd, adView);
                break;
        }
        // Set the NativeAd on the NativeAdView.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * The large layout reuses every step of the small one, then adds a headline and a media view.
     */
    private static void populateLargeAdmobContentAdView(NativeContentAd nativeContentAd,
                                                        NativeContentAdView adView) {

        populateSmallAdmobContentAdView(nativeContentAd, adView);

        adView.setHeadlineView(adView.findViewById(R.id.tvHeader));
        // The media view is inflated from its ViewStub on first use. After inflation the stub
        // leaves the hierarchy, so a reused view takes the mvAdmobImage lookup instead.
        adView.setMediaView((MediaView) (adView.findViewById(R.id.mvAdmobImageStub) != null ? ((ViewStub)adView.findViewById(R.id.mvAdmobImageStub)).inflate() : adView.findViewById(R.id.mvAdmobImage)));
        // The same logo view the small step already registered is set again here.
        adView.setLogoView(adView.findViewById(R.id.ivLogo));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
    }

    /**
     * The content ad's headline is written into the advertiser view, and the layout is adjusted
     * afterwards depending on whether a logo exists.
     */
    private static void populateSmallAdmobContentAdView(NativeContentAd nativeContentAd,
                                                        NativeContentAdView adView) {

        adView.setAdvertiserView(adView.findViewById(R.id.tvBottomMain));
        adView.setCallToActionView(adView.findViewById(R.id.btnAction));
        adView.setBodyView(adView.findViewById(R.id.tvDescription));
        adView.setLogoView(adView.findViewById(R.id.ivLogo));

        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        ImageView logoImageView = (ImageView) adView.getLogoView();

        // The logo is not guaranteed to be in every content ad.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A logo is the only optional asset checked; with it the text sits beside the logo, and
        // without it the logo is hidden and the text spans the full width.
        boolean hasEnoughAssets = logoImage != null;
        if (hasEnoughAssets) {

            logoImageView.setImageDrawable(logoImage.getDrawable());
            logoImageView.setVisibility(View.VISIBLE);
        } else {
            logoImageView.setVisibility(View.GONE);
        }

        placeAdmobBodyAndAdvertiser(adView, hasEnoughAssets);
    }


    /**
     * Same flow as the content variant, for app-install ads: attribution container, then the asset
     * views, then setNativeAd last.
     */
    public static void populateAdmobInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                                  NativeAppInstallAdView adView, AdMobNativeAd nativeAd) {
        switch (nativeAd) {
            case SMALL:
                adView.findViewById(R.id.small_ad_attribution_container).setVisibility(View.VISIBLE);
                populateSmallAdmobInstallAdView(nativeAppInstallAd, adView);
                break;
            case LARGE:
                adView.findViewById(R.id.large_ad_attribution_container).setVisibility(View.VISIBLE);
                populateLargeAdmobInstallAdView(nativeAppInstallAd, adView);
                break;
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Builds on the small install layout, adding the media view, a store name shown in the header
     * view, and a price.
     */
    private static void populateLargeAdmobInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        populateSmallAdmobInstallAdView(nativeAppInstallAd, adView);

        adView.setMediaView((MediaView) (adView.findViewById(R.id.mvAdmobImageStub) != null ? ((ViewStub)adView.findViewById(R.id.mvAdmobImageStub)).inflate() : adView.findViewById(R.id.mvAdmobImage)));
        // The store name is shown in the tvHeader view.
        adView.setStoreView(adView.findViewById(R.id.tvHeader));
        View tvPrice = adView.findViewById(R.id.tvPrice);
        tvPrice.setVisibility(View.VISIBLE);
        adView.setPriceView(tvPrice);

        View storeView = adView.getStoreView();
        CharSequence store = nativeAppInstallAd.getStore();
        // A null or empty store hides its view rather than leaving an empty label.
        if (store != null && !store.toString().isEmpty()) {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(store);
        } else {
            storeView.setVisibility(View.GONE);
        }

        CharSequence price = nativeAppInstallAd.getPrice();
        // Price follows the same rule: it is shown only when non-empty.
        if (price != null && !price.toString().isEmpty()) {

            View priceView = adView.getPriceView();

            priceView.setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(price);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
        }


    }

    /**
     * Registers call-to-action, body, icon and headline views and fills them, with the icon drawn
     * from the ad's icon image.
     */
    private static void populateSmallAdmobInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

        adView.setCallToActionView(adView.findViewById(R.id.btnAction));
        adView.setBodyView(adView.findViewById(R.id.tvDescription));
        adView.setIconView(adView.findViewById(R.id.ivLogo));
        adView.setHeadlineView(adView.findViewById(R.id.tvBottomMain));


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

    }


    /**
     * Rewrites the RelativeLayout rules of the body and advertiser views. The start/end rules need
     * API 17, so older devices use the left/right equivalents.
     */
    private static void placeAdmobBodyAndAdvertiser(NativeContentAdView adView, boolean hasEnoughAssets) {
        RelativeLayout.LayoutParams bodyLayoutParams = (RelativeLayout.LayoutParams) adView.getBodyView().getLayoutParams();
        RelativeLayout.LayoutParams headlineLayoutParams = (RelativeLayout.LayoutParams) adView.getAdvertiserView().getLayoutParams();
        if (hasEnoughAssets) {
            // Place body and headline next to the formerly-aligned icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Passing 0 as the anchor removes the parent-start alignment, so the END_OF rule
                // below is what positions the view.
                headlineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);

                headlineLayoutParams.addRule(RelativeLayout.END_OF, R.id.ivLogo);
                bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);

                bodyLayoutParams.addRule(RelativeLayout.END_OF, R.id.ivLogo);
            } else {
                headlineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

                headlineLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivLogo);
                bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                bodyLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivLogo);
            }
        } else {
            // Place body and headline in the same place full-width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Without a logo both views align to the parent's start edge and fill the logo's
                // space.
                headlineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

                bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                headlineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                bodyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }

        // Layout params are set again so the changed rules trigger a relayout.
        adView.getBodyView().setLayoutParams(bodyLayoutParams);
        adView.getAdvertiserView().setLayoutParams(headlineLayoutParams);
    }

    /**
     * Empties the container before adding the new view so repeated loads don't stack ads, and
     * makes the container visible in case it was hidden.
     */
    private static void insertView(ViewGroup parentView, View view) {
        parentView.setVisibility(View.VISIBLE);
        parentView.removeAllViews();
        parentView.addView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * Full-width AdMob size whose height follows the same rules as getAdmobNativeHeight.
     */
    @NonNull
    private static AdSize getAdMobNativeAdArticleSize(String nativeAdsArticleType, int nativeAdsArticleHeight) {
        return new AdSize(AdSize.FULL_WIDTH, getAdmobNativeHeight(nativeAdsArticleType, nativeAdsArticleHeight));
    }

    /**
     * Only a zero height looks at the type: "small" gives HEIGHT_100 and "medium" gives
     * HEIGHT_120. A "large", unknown or non-zero height input all give HEIGHT_300.
     */
    public static NativeAdView.Type getFacebookNativeHeight(String newType, int newHeight) {
        NativeAdView.Type height = NativeAdView.Type.HEIGHT_300;
        if (newHeight == 0) {
            if (newType.equals("small")) {
                height = NativeAdView.Type.HEIGHT_100;
            } else if (newType.equals("medium")) {
                height = NativeAdView.Type.HEIGHT_120;
            } else if (newType.equals("large")) {
                height = NativeAdView.Type.HEIGHT_300;
            }
        }
        return height;
    }

    /**
     * Hands off to the loader for the given platform; unitId must already be the right unit for
     * the device.
     */
    public static void loadBanner(final AdPlatform platform, String unitId, AdPlace place, EventsTracker.AdPosition adPosition) {
        if (platform == AdPlatform.ADMOB) {
            loadAdMobBanner(unitId, place, adPosition);
        } else if (platform == AdPlatform.FACEBOOK) {
            loadFbBanner(unitId, place, adPosition);
        } else if (platform == AdPlatform.GDFP) {
            loadGdfpBanner(unitId, place);
        } else if (Fabric.isInitialized()) {
            // Any other platform, including DISABLED, loads nothing and is only logged when Fabric
            // is initialised.
            Crashlytics.logException(new Exception("No banner with this platform. Platform = " + platform));
        }
    }

    /**
     * Requests an AdMob native ad that can arrive as either a content ad or an app-install ad.
     * Each kind is inflated from the layout that matches the size type and placed into the AdPlace
     * container, replacing what was there.
     */
    private static void loadAdmobAdvancedNativeAd(final Context context, final AdPlace adPlace, final String nativeAdId, final EventsTracker.AdPosition adPosition, final String type) {
        final ViewGroup adContainer = adPlace.getAdContainer();
        // The size type is resolved once for populating, and is looked up again inside each
        // callback to pick the layout.
        final AdMobNativeAd admobAd = AdMobNativeAd.getByType(type);

        AdLoader adLoader = new AdLoader.Builder(context, nativeAdId)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adPlace.loadFinished(AdPlace.LoadStatus.FAIL);
                    }

                    @Override
                    public void onAdOpened() {
                        EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, nativeAdId);
                    }

                    @Override
                    public void onAdLoaded() {
                        adPlace.loadFinished(AdPlace.LoadStatus.SUCCESS);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).
                                inflate(AdMobNativeAd.getByType(type).getContentLayoutId(), null);

                        populateAdmobContentAdView(nativeContentAd, adView, admobAd);
                        insertView(adContainer, adView);

                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context)
                                .inflate(AdMobNativeAd.getByType(type).getInstallLayoutId(), null);

                        populateAdmobInstallAdView(nativeAppInstallAd, adView, admobAd);
                        insertView(adContainer, adView);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Sent with no extras, so the consent bundle from getAdMobBundle is not applied to this
        // request.
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Pairs each size type string with its content-ad and app-install layouts.
     */
    public enum AdMobNativeAd {
        SMALL(R.layout.item_admob_native_ad_small_content, R.layout.item_admob_native_ad_small_app_install, "small"),
        LARGE(R.layout.item_admob_native_ad_large_content, R.layout.item_admob_native_ad_large_app_install, "large");

        private final int contentLayoutId;
        private final int installLayoutId;
        private final String type;

        AdMobNativeAd(int contentLayoutId, int installLayoutId, String type) {
            this.contentLayoutId = contentLayoutId;
            this.installLayoutId = installLayoutId;
            this.type = type;
        }

        public int getContentLayoutId() {
            return contentLayoutId;
        }

        public int getInstallLayoutId() {
            return installLayoutId;
        }


        /**
         * Scans every constant and keeps the last one whose type matches. An unknown or null type
         * matches none and falls back to SMALL.
         */
        public static AdMobNativeAd getByType(String type) {
            AdMobNativeAd res = null;
            for (AdMobNativeAd ad : values()) {
                if (ad.type.equals(type)) {
                    res = ad;
                }
            }
            return res == null ? SMALL : res;
        }
    }

    /**
     * Uses the application context instead of an activity, and always requests a smart banner.
     */
    private static void loadGdfpBanner(String bannerID, final AdPlace adTarget) {
        PublisherAdView adView = new PublisherAdView(BaseApplication.getContext());
        adView.setAdSizes(AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerID);
        // Relies on the container already having layout params. The container is forced to full
        // width and wrap-content height so the smart banner can size itself.
        ViewGroup.LayoutParams params = adTarget.getAdContainer().getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adTarget.getAdContainer().setLayoutParams(params);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded() {
                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }
        });
        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        adView.loadAd(request);
        adTarget.getAdContainer().addView(adView);
    }

    private static void loadAdMobBanner(final String bannerId, final AdPlace targetView, final EventsTracker.AdPosition adPosition) {
        // Checked again here because loadBanner can be called directly, without going through
        // insertAd.
        if(BaseApplication.shouldDisableAllKindOfAds()){
            return;
        }
        // AdMob banners are also built as PublisherAdView with a smart size. Unlike DFP, they
        // report clicks and carry the consent extras.
        PublisherAdView adView = new PublisherAdView(BaseApplication.getContext());

        adView.setAdUnitId(bannerId);
        adView.setAdSizes(AdSize.SMART_BANNER);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                targetView.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded() {
                targetView.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdOpened() {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, bannerId);

            }

        });

        // The bundle is attached for the AdMob adapter, so the consent flag from getAdMobBundle
        // goes along with the request.
        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getAdMobBundle())
                .build();
        adView.loadAd(request);
        targetView.getAdContainer().addView(adView);

    }

    private static void loadFbBanner(String bannerID, final AdPlace adTarget, final EventsTracker.AdPosition adPosition) {
        // Tablets get the 90-pixel-high Facebook banner and phones the 50-pixel one.
        com.facebook.ads.AdSize bannerSize = Utils.isTablet(BaseApplication.getContext()) ?
                com.facebook.ads.AdSize.BANNER_HEIGHT_90 :
                com.facebook.ads.AdSize.BANNER_HEIGHT_50;

        AdView adView = new AdView(BaseApplication.getContext(), bannerID, bannerSize);
        // The view goes into the container before the listener is set and the load starts; results
        // then arrive through the listener.
        adTarget.getAdContainer().addView(adView);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, bannerID);

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    /**
     * Builds the network extras for AdMob requests. With the consent preference unset it defaults
     * to true and the bundle stays empty.
     */
    public static Bundle getAdMobBundle() {
        Bundle extras = new Bundle();
        boolean adConsent = AppPreferences.getValue(Constants.PRIVACY_ADVERTISING, true);
        if (!adConsent) {
            // When the user has turned advertising consent off, AdMob receives the "npa" flag
            // asking for non-personalised ads.
            extras.putString("npa", "1");
        }
        return extras;
    }
}
