/*
 * Holds one native ad together with the views of its inflated layout, and fills those views with
 * the ad's content. The constructor finds the layout's views and styles the action button. It
 * picks the large-layout views for HEIGHT_400 and HEIGHT_300 and only the small ad-choices
 * container for the other types. The fetcher calls initAdView once the ad has loaded: it copies
 * the ad's text and images into those views, rearranges the layout rules around the ad-choices
 * container, registers the clickable views and shows the container.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import zalverel.android.racingbiz.R;

public class NativeFacebookAdViewHolder {
    private final NativeAd mAd;
    private ViewGroup adViewContainer;
    private NativeAdView.Type nativeAdViewType = NativeAdView.Type.HEIGHT_120;
    private boolean isFailedToLoad = false;
    private ViewGroup adViewWrapper;
    private ViewGroup nativeAdContainer;
    private ImageView nativeAdIcon;
    private TextView nativeAdBody;
    /**
     * Null when the layout has neither the media stub nor the media view; only the large types use
     * it.
     */
    @Nullable
    private MediaView nativeAdMedia;
    private TextView nativeAdDescription;
    private Button nativeAdCallToAction;
    private TextView nativeAdTitle;
    private TextView sponsored;
    private ViewGroup adChoicesContainer;
    private ViewGroup callToActionAndSponsoredContainer;
    /**
     * Found only for the large types, so it stays null for HEIGHT_120 and HEIGHT_100.
     */
    @Nullable
    private ViewGroup smallAdLayoutContainer;

    public NativeFacebookAdViewHolder(NativeAd ad,
                                      NativeAdView.Type type,
                                      ViewGroup preconfiguredAdViewContainer) {
        adViewContainer = preconfiguredAdViewContainer;
        mAd = ad;
        nativeAdViewType = type;
        nativeAdContainer = (ViewGroup) preconfiguredAdViewContainer.findViewById(R.id.container);
        nativeAdIcon = (ImageView) preconfiguredAdViewContainer.findViewById(R.id.ivLogo);
        nativeAdBody = (TextView) preconfiguredAdViewContainer.findViewById(R.id.tvBottomMain);
        // When the layout has a media stub, it is inflated here, which replaces the stub with its
        // MediaView; otherwise the layout's own MediaView is used.
        nativeAdMedia = preconfiguredAdViewContainer.findViewById(R.id.mvFacebookImageStub) != null ?
                (MediaView) ((ViewStub) preconfiguredAdViewContainer.findViewById(R.id.mvFacebookImageStub)).inflate() :
                (MediaView) preconfiguredAdViewContainer.findViewById(R.id.mvFacebookImage);
        nativeAdDescription = (TextView) preconfiguredAdViewContainer.findViewById(R.id.tvDescription);
        nativeAdCallToAction = (Button) preconfiguredAdViewContainer.findViewById(R.id.btnAction);
        sponsored = (TextView) preconfiguredAdViewContainer.findViewById(R.id.tvSponsored);
        callToActionAndSponsoredContainer = (ViewGroup) preconfiguredAdViewContainer.
                findViewById(R.id.buttonAndSponsoredContainer);

        // The large types also read the title and the small container. For the small types
        // nativeAdTitle stays null, and initAdView touches it only in the large cases.
        switch (type) {
            case HEIGHT_400:
            case HEIGHT_300:
                smallAdLayoutContainer = (ViewGroup) preconfiguredAdViewContainer.
                        findViewById(R.id.small_ad_container);
                nativeAdTitle = (TextView) preconfiguredAdViewContainer.findViewById(R.id.tvHeader);
                adChoicesContainer = (ViewGroup) preconfiguredAdViewContainer.
                        findViewById(R.id.large_ad_choices_container);
                break;
            case HEIGHT_120:
            case HEIGHT_100:
            default:
                adChoicesContainer = (ViewGroup) preconfiguredAdViewContainer.
                        findViewById(R.id.small_ad_choices_container);
        }

        // The layout must contain btnAction and the chosen ad-choices container, since both are
        // used here without a null check.
        nativeAdCallToAction.setBackground(ContextCompat.getDrawable(preconfiguredAdViewContainer.getContext(), R.drawable.facebook_ad_bg));
        adChoicesContainer.setVisibility(View.VISIBLE);
    }

    public NativeAd getAd() {
        return mAd;
    }

    public void initAdView() {
        // The large cases have no break and fall through into the small-layout steps, so a large
        // ad gets title and media plus every field the small types set.
        switch (nativeAdViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                nativeAdTitle.setText(mAd.getAdTitle());
                nativeAdMedia.setNativeAd(mAd);

                RelativeLayout.LayoutParams paramsNativeAdTitle = (RelativeLayout.LayoutParams) nativeAdTitle.getLayoutParams();
                RelativeLayout.LayoutParams paramsSmallAdLayoutContainer = (RelativeLayout.LayoutParams) smallAdLayoutContainer.getLayoutParams();

                paramsNativeAdTitle.addRule(RelativeLayout.BELOW, R.id.large_ad_choices_container);
                paramsSmallAdLayoutContainer.addRule(RelativeLayout.BELOW, R.id.mvFacebookImage);

                nativeAdTitle.setLayoutParams(paramsNativeAdTitle);
                smallAdLayoutContainer.setLayoutParams(paramsSmallAdLayoutContainer);
            case HEIGHT_120:
            case HEIGHT_100:
                nativeAdDescription.setText(mAd.getAdBody());
                nativeAdBody.setText(mAd.getAdSubtitle());
                sponsored.setVisibility(View.VISIBLE);
                nativeAdCallToAction.setText(mAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(mAd.getAdIcon(), nativeAdIcon);

                // The ad-choices view uses the application context, and clearing the container
                // first keeps repeated calls from stacking a second one.
                AdChoicesView adChoicesView = new AdChoicesView(BaseApplication.getContext(), mAd, true);
                //noinspection ConstantConditions
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);

                RelativeLayout.LayoutParams paramsNativeAdIcon = (RelativeLayout.LayoutParams) nativeAdIcon.getLayoutParams();
                RelativeLayout.LayoutParams paramsNativeAdBody = (RelativeLayout.LayoutParams) nativeAdBody.getLayoutParams();
                RelativeLayout.LayoutParams paramsCallToActionAndSponsoredContainer =
                        (RelativeLayout.LayoutParams) callToActionAndSponsoredContainer.getLayoutParams();

                // Icon, subtitle and the action row are pushed below the small ad-choices
                // container. addRule on the existing params keeps their other rules, and setting
                // the params again makes the views apply the change.
                paramsNativeAdIcon.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);
                paramsNativeAdBody.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);
                paramsCallToActionAndSponsoredContainer.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);

                nativeAdIcon.setLayoutParams(paramsNativeAdIcon);
                nativeAdBody.setLayoutParams(paramsNativeAdBody);
                callToActionAndSponsoredContainer.setLayoutParams(paramsCallToActionAndSponsoredContainer);
                break;
            default:
        }
        // Only the subtitle and the action button are registered as clickable, within the
        // container found by R.id.container. This runs for every type, including ones that fill no
        // views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        mAd.registerViewForInteraction(nativeAdContainer, clickableViews);
        adViewContainer.setVisibility(View.VISIBLE);
    }

    public ViewGroup getAdViewContainer() {
        return adViewContainer;
    }

    public boolean isFailedToLoad() {
        return isFailedToLoad;
    }

    void setFailedToLoad(boolean failedToLoad) {
        isFailedToLoad = failedToLoad;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }

    void setAdViewWrapper(ViewGroup adViewWrapper) {
        this.adViewWrapper = adViewWrapper;
    }
}
