/*
 * Holds the subscription screen's settings parsed by Gson from the JSON keys on each field: the
 * in-app purchase id, a logo URL, display texts and colors, all kept as strings. instance()
 * returns one shared object fetched lazily from Config.instance() and cached in a static field.
 * validateFields() passes all seventeen fields through the inherited checkAndConfigure and stores
 * each result back. It must therefore run after parsing for the getters to return checked values.
 */
package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SubscriptionSettings extends ConfigBase {

    /**
     * Static cache for instance(). It stays null until Config supplies a non-null object.
     */
    @Expose
    private static SubscriptionSettings instance;

    @SerializedName("app_subscription_android_in_app_purchase_id")
    private String inAppPurchaseId;

    @SerializedName("app_subscriptions_subscribe_link_text")
    private String subscribeLinkText;

    @SerializedName("app_subscriptions_manage_subscription_link_text")
    private String manageSubscriptionLinkText;

    @SerializedName("app_subscription_background_color")
    private String backgroundColor;

    @SerializedName("app_subscription_btn_background_color")
    private String buttonBackgroundColor;

    @SerializedName("app_subscription_btn_text_color")
    private String buttonTextColor;

    @SerializedName("app_subscription_close_btn_color")
    private String closeButtonColor;

    @SerializedName("app_subscription_call_to_action_color")
    private String callToActionColor;

    @SerializedName("app_subscription_small_description_color")
    private String smallDescriptionColor;

    @SerializedName("app_subscription_logo")
    private String logoUrl;

    @SerializedName("app_subscription_title")
    private String title;

    @SerializedName("app_subscription_btn_title")
    private String buttonTitle;

    @SerializedName("app_subscription_trial_btn_title")
    private String trialButtonTitle;

    @SerializedName("app_subscription_description")
    private String description;

    @SerializedName("app_subscription_small_description")
    private String smallDescription;

    @SerializedName("app_subscription_btn_description")
    private String buttonDescription;

    @SerializedName("app_subscription_trial_btn_description")
    private String trialButtonDescription;

    public String getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    public String getSubscribeLinkText() {
        return subscribeLinkText;
    }

    public String getManageSubscriptionLinkText() {
        return manageSubscriptionLinkText;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToActionColor() {
        return callToActionColor;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getButtonDescription() {
        return buttonDescription;
    }

    public String getTrialButtonTitle() {
        return trialButtonTitle;
    }

    public String getTrialButtonDescription() {
        return trialButtonDescription;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getSmallDescription() {
        return smallDescription;
    }

    public String getSmallDescriptionColor() {
        return smallDescriptionColor;
    }

    public String getCloseButtonColor() {
        return closeButtonColor;
    }

    /**
     * A null result from Config is not cached, so the lookup repeats on each call until Config
     * returns an object. After that, the cached one is returned even if Config later holds
     * another.
     */
    public static SubscriptionSettings instance() {
        if (instance == null)
            instance = Config.instance().getSubscriptionSettings();
        return instance;
    }

    /**
     * The calls are grouped as identifier and logo URL, then texts, then colors. Each call reads
     * and writes only its own field, so the grouping is for reading and the order has no effect.
     */
    public void validateFields() {
        logoUrl = checkAndConfigure(logoUrl);
        inAppPurchaseId = checkAndConfigure(inAppPurchaseId);

        title = checkAndConfigure(title);
        buttonTitle = checkAndConfigure(buttonTitle);
        description = checkAndConfigure(description);
        smallDescription = checkAndConfigure(smallDescription);
        trialButtonTitle = checkAndConfigure(trialButtonTitle);
        buttonDescription = checkAndConfigure(buttonDescription);
        subscribeLinkText = checkAndConfigure(subscribeLinkText);
        trialButtonDescription = checkAndConfigure(trialButtonDescription);
        manageSubscriptionLinkText = checkAndConfigure(manageSubscriptionLinkText);

        // The six color fields are strings too and are checked the same way as the texts, with no
        // explicit value.
        backgroundColor = checkAndConfigure(backgroundColor);
        buttonTextColor = checkAndConfigure(buttonTextColor);
        closeButtonColor = checkAndConfigure(closeButtonColor);
        callToActionColor = checkAndConfigure(callToActionColor);
        buttonBackgroundColor = checkAndConfigure(buttonBackgroundColor);
        smallDescriptionColor = checkAndConfigure(smallDescriptionColor);
    }
}
