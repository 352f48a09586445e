package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.model.Notification;

import java.util.ArrayList;

public class AppSettings extends ConfigBase {

    @Expose
    private static AppSettings instance;

    @SerializedName("push_notification_settings_enabled") private boolean notificationsEnabled;
    @SerializedName("settings_title_color") private String titleColor;
    @SerializedName("settings_active_switch_color") private String activeSwitchColor;
    @SerializedName("settings_active_switch_background_color") private String activeSwitchBackgroundColor;
    @SerializedName("settings_inactive_switch_color") private String inactiveSwitchColor;
    @SerializedName("settings_inactive_switch_background_color") private String inactiveSwitchBackgroundColor;
    @SerializedName("push_notification_settings") private ArrayList<Notification> notificationItems;
    @SerializedName("general_settings_enabled") private boolean generalEnabled;
    @SerializedName("general_settings") private ArrayList<Navigation> generalItems;
    @SerializedName("copyright_string") private String copyrightString;
    @SerializedName("show_contact_email") private boolean contactEmailShow;
    @SerializedName("contact_email") private String contactEmail;

    public String getTitleColor() {
        return titleColor;
    }

    public String getActiveSwitchColor() {
        return activeSwitchColor;
    }

    public String getActiveSwitchBackgroundColor() {
        return activeSwitchBackgroundColor;
    }

    public String getInactiveSwitchColor() {
        return inactiveSwitchColor;
    }

    public String getInactiveSwitchBackgroundColor() {
        return inactiveSwitchBackgroundColor;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public ArrayList<Notification> getNotificationItems() {
        return notificationItems;
    }

    public boolean isGeneralEnabled() {
        return generalEnabled;
    }

    public ArrayList<Navigation> getGeneralItems() {
        return generalItems;
    }

    public String getCopyrightString() {
        return copyrightString;
    }

    public boolean isContactEmailShow() {
        return contactEmailShow;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    /**
     * Caches Config.instance().getAppSettings() on first use; the field is only assigned while
     * null, so later calls keep returning the object read the first time.
     */
    public static AppSettings instance() {
        if (instance == null) {
            instance = Config.instance().getAppSettings();
        }
        return instance;
    }

    /**
     * Missing strings become "" and missing lists become new empty ArrayLists, so
     * getNotificationItems and getGeneralItems can be looped over without a null check; the list
     * elements themselves are kept as parsed. The booleans are primitives and stay false when
     * their keys are absent.
     */
    @Override
    public void validateFields() {
        titleColor = checkAndConfigure(titleColor);
        contactEmail = checkAndConfigure(contactEmail);
        copyrightString = checkAndConfigure(copyrightString);
        activeSwitchColor = checkAndConfigure(activeSwitchColor);
        activeSwitchBackgroundColor = checkAndConfigure(activeSwitchBackgroundColor);
        inactiveSwitchColor = checkAndConfigure(inactiveSwitchColor);
        inactiveSwitchBackgroundColor = checkAndConfigure(inactiveSwitchBackgroundColor);

        // A new ArrayList is built on every call, even when the parsed list is kept, because Java
        // evaluates the argument before checkAndConfigure runs.
        notificationItems = checkAndConfigure(notificationItems, new ArrayList<>());
        generalItems = checkAndConfigure(generalItems, new ArrayList<>());
    }
}
