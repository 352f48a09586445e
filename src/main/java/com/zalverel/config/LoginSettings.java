/*
 * Holds the login screen's settings, filled in by Gson from the JSON keys named on each field and
 * then read through plain getters. Callers reach the shared object through instance(), which takes
 * it from Config.instance() on first use and keeps it in a static field. validateFields()
 * reassigns every field except the boolean border flag with the result of the inherited
 * checkAndConfigure. Until it has run, the getters return the raw parsed values, and after it they
 * return the checked ones.
 */
package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.LoginType;

public class LoginSettings extends ConfigBase {

    /**
     * Cached shared object, null until instance() first gets a non-null value from Config.
     */
    @Expose
    private static LoginSettings instance;

    @SerializedName("android_login_intro")
    private String intro;

    @SerializedName("android_login_type")
    private LoginType type;

    @SerializedName("android_login_logo_image")
    private String logoImage;

    @SerializedName("android_login_links_color")
    private String linksColor;

    @SerializedName("android_background_color")
    private String backgroundColor;

    /**
     * This is a primitive that is never passed through validateFields, so when its key is missing
     * it stays false rather than null.
     */
    @SerializedName("android_login_input_border")
    private boolean isInputBorderEnabled;

    @SerializedName("android_login_input_border_color")
    private String inputBorderColor;

    @SerializedName("android_login_submit_button_text_color")
    private String submitButtonTextColor;

    @SerializedName("android_login_submit_button_background_color")
    private String submitButtonBackgroundColor;

    @SerializedName("android_login_forgotten_password_text")
    private String forgottenPasswordText;

    @SerializedName("android_login_forgotten_password_url")
    private String forgottenPasswordUrl;

    @SerializedName("android_login_registration_text")
    private String registrationText;

    @SerializedName("android_login_registration_url")
    private String registrationUrl;

    @SerializedName("android_login_terms_text")
    private String termsText;

    @SerializedName("android_login_terms_url")
    private String termsUrl;

    @SerializedName("android_login_button_text")
    private String buttonText;

    @SerializedName("android_login_spinner_color")
    private String spinnerColor;

    @SerializedName("android_login_registration_intro")
    private String registrationIntro;


    @SuppressWarnings("unused")
    public String getButtonText() {
        return buttonText;
    }

    @SuppressWarnings("unused")
    public String getTermsText() {
        return termsText;
    }

    @SuppressWarnings("unused")
    public String getTermsUrl() {
        return termsUrl;
    }

    @SuppressWarnings("unused")
    public String getRegistrationText() {
        return registrationText;
    }

    @SuppressWarnings("unused")
    public String getRegistrationUrl() {
        return registrationUrl;
    }

    @SuppressWarnings("unused")
    public String getForgottenPasswordText() {
        return forgottenPasswordText;
    }

    @SuppressWarnings("unused")
    public String getForgottenPasswordUrl() {
        return forgottenPasswordUrl;
    }

    @SuppressWarnings("unused")
    public String getSubmitButtonBackgroundColor() {
        return submitButtonBackgroundColor;
    }

    @SuppressWarnings("unused")
    public String getSubmitButtonTextColor() {
        return submitButtonTextColor;
    }

    @SuppressWarnings("unused")
    public String getInputBorderColor() {
        return inputBorderColor;
    }

    @SuppressWarnings("unused")
    public boolean isInputBorderEnabled() {
        return isInputBorderEnabled;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    @SuppressWarnings("unused")
    public String getLinksColor() {
        return linksColor;
    }

    @SuppressWarnings("unused")
    public String getLogoImage() {
        return logoImage;
    }

    @SuppressWarnings("unused")
    public LoginType getType() {
        return type;
    }

    @SuppressWarnings("unused")
    public String getIntro() {
        return intro;
    }

    @SuppressWarnings("unused")
    public String getSpinnerColor() {
        return spinnerColor;
    }

    @SuppressWarnings("unused")
    public String getRegistrationIntro() {
        return registrationIntro;
    }

    /**
     * The lookup is lazy and caches only a non-null result: if Config returns null, the next call
     * asks Config again. Once an object is stored, any later change in Config is not seen here.
     */
    public static LoginSettings instance() {
        if (instance == null)
            instance = Config.instance().getLoginSettings();
        return instance;
    }

    /**
     * Must run after deserialization, because each assignment replaces the parsed value with
     * whatever checkAndConfigure returns for it. The order of the calls has no effect, since each
     * one reads and writes only its own field.
     */
    public void validateFields() {
        // type is the only field handed an explicit second value, LoginType.DISABLED, next to the
        // parsed one.
        type = checkAndConfigure(type, LoginType.DISABLED);
        logoImage = checkAndConfigure(logoImage);
        linksColor = checkAndConfigure(linksColor);
        spinnerColor = checkAndConfigure(spinnerColor);
        backgroundColor = checkAndConfigure(backgroundColor);
        inputBorderColor = checkAndConfigure(inputBorderColor);
        submitButtonTextColor = checkAndConfigure(submitButtonTextColor);
        submitButtonBackgroundColor = checkAndConfigure(submitButtonBackgroundColor);
        termsUrl = checkAndConfigure(termsUrl);
        registrationUrl = checkAndConfigure(registrationUrl);
        forgottenPasswordUrl = checkAndConfigure(forgottenPasswordUrl);
        intro = checkAndConfigure(intro);
        termsText = checkAndConfigure(termsText);
        buttonText = checkAndConfigure(buttonText);
        registrationText = checkAndConfigure(registrationText);
        registrationIntro = checkAndConfigure(registrationIntro);
        forgottenPasswordText = checkAndConfigure(forgottenPasswordText);
    }
}
