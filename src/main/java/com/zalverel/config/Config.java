/*
 * Loads the whole app configuration from a JSON string kept in AppPreferences and exposes it
 * through a lazily built static singleton. Config.instance parses that same string several times,
 * once into Config and once into each flat settings class; LoginSettings and BottomNavigation come
 * from nested objects within the Config parse. After wiring the results together it calls
 * validateFields, which fills each null with a default and cascades into each settings object. The
 * settings classes' own instance() accessors then read their objects from here. Until a non-empty
 * string is stored, instance() returns null.
 */
package com.zalverel.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.config.deserializer.AdPlatformDeserializer;
import com.zalverel.config.deserializer.AdPositionDeserializer;
import com.zalverel.config.deserializer.BooleanDeserializer;
import com.zalverel.config.deserializer.CommentsSystemDeserializer;
import com.zalverel.config.deserializer.IntegerDeserializer;
import com.zalverel.config.deserializer.ListFormatDeserializer;
import com.zalverel.config.deserializer.ListTypeDeserializer;
import com.zalverel.config.deserializer.LoginTypeDeserializer;
import com.zalverel.config.deserializer.NavigationTypeDeserializer;
import com.zalverel.config.deserializer.OpeningMethodDeserializer;
import com.zalverel.config.deserializer.TabTypeDeserializer;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;
import com.zalverel.config.type.TabType;
import com.zalverel.tools.Constants;

import java.util.ArrayList;

import zalverel.android.racingbiz.R;

public class Config extends ConfigBase {
    /**
     * Stays null until a non-empty configuration is found; as a static field it is excluded by
     * Gson's default rules.
     */
    @Expose private static Config instance;

    @SerializedName("google-tracking-id") private String googleTrackingId;
    @SerializedName("timezone") private String timezone;
    @SerializedName("datetype") private String dateType;
    @SerializedName("dateformat") private String dateFormat;
    @SerializedName("enable_hierarchical_pages") private boolean hierarchicalPagesEnabled;
    @SerializedName("show_rating_prompt") private boolean ratingPromptShow;
    @SerializedName("days_interval_rating_prompt") private int ratingPromptDaysInterval;
    @SerializedName("welcome_screen_url") private String welcomeScreenUrl;

    @SerializedName("lock_orientation") private boolean lockOrientation;
    @SerializedName("rtl_text_enable") private boolean rtlEnabled;

    @SerializedName("horizontal_navigation_enabled") private boolean horizontalNavigationEnabled;
    @SerializedName("horizontal_navigation") private ArrayList<Navigation> horizontalNavigation;

    @SerializedName("hamburger_navigation_enabled") private boolean hamburgerNavigationEnabled;
    @SerializedName("hamburger_navigation") private ArrayList<Navigation> hamburgerNavigation;

    @SerializedName("tabbed_navigation_enabled") private boolean tabbedNavigationEnabled;
    /**
     * This field and loginSettings are read from nested objects under "tabbed_navigation" and
     * "login_settings" during the single Config parse, unlike the settings fields below.
     */
    @SerializedName("tabbed_navigation") private BottomNavigation bottomNavigation;

    @SerializedName("login_settings") private LoginSettings loginSettings;
    private InterfaceSettings interfaceSettings;
    private SubscriptionSettings subscriptionSettings;
    private CommentsSettings commentsSettings;
    private PostSettings postSettings;
    private AppSettings appSettings;
    private AdSettings adSettings;

    public String getGoogleTrackingId() {
        return googleTrackingId;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getDateType() {
        return dateType;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public boolean isHierarchicalPagesEnabled() {
        return hierarchicalPagesEnabled;
    }

    public boolean isRatingPromptShow() {
        return ratingPromptShow;
    }

    public int getRatingPromptDaysInterval() {
        return ratingPromptDaysInterval;
    }

    public String getWelcomeScreenUrl() {
        return welcomeScreenUrl;
    }

    public boolean isLockOrientation() {
        return lockOrientation;
    }

    public boolean isRtlEnabled() {
        return rtlEnabled;
    }

    public boolean isHorizontalNavigationEnabled() {
        return horizontalNavigationEnabled;
    }

    public ArrayList<Navigation> getHorizontalNavigation() {
        return horizontalNavigation;
    }

    public boolean isHamburgerNavigationEnabled() {
        return hamburgerNavigationEnabled;
    }

    public ArrayList<Navigation> getHamburgerNavigation() {
        return hamburgerNavigation;
    }

    public boolean isTabbedNavigationEnabled() {
        return tabbedNavigationEnabled;
    }

    public BottomNavigation getBottomNavigation() {
        return bottomNavigation;
    }

    public LoginSettings getLoginSettings() {
        return loginSettings;
    }

    public InterfaceSettings getInterfaceSettings() {
        return interfaceSettings;
    }

    public SubscriptionSettings getSubscriptionSettings() {
        return subscriptionSettings;
    }

    public CommentsSettings getCommentsSettings() {
        return commentsSettings;
    }

    public PostSettings getPostSettings() {
        return postSettings;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /**
     * The first call that finds a stored configuration builds Gson, parses, validates and caches;
     * when the stored string is empty nothing is cached, so each later call reads preferences
     * again until a configuration appears.
     */
    public static Config instance() {
        if (instance == null) {
            String config = AppPreferences.getValue(Constants.CONFIG, "");
            if (!config.isEmpty()) {

                // Registering adapters for the primitive int and boolean types routes every int
                // and boolean field in every class parsed with this Gson through
                // IntegerDeserializer and BooleanDeserializer; the enum adapters do the same for
                // each setting type.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(int.class, new IntegerDeserializer())
                        .registerTypeAdapter(boolean.class, new BooleanDeserializer())
                        .registerTypeAdapter(TabType.class, new TabTypeDeserializer())
                        .registerTypeAdapter(CommentsSystem.class, new CommentsSystemDeserializer())
                        .registerTypeAdapter(NavigationType.class, new NavigationTypeDeserializer())
                        .registerTypeAdapter(OpeningMethod.class, new OpeningMethodDeserializer())
                        .registerTypeAdapter(AdPlatform.class, new AdPlatformDeserializer())
                        .registerTypeAdapter(AdPosition.class, new AdPositionDeserializer())
                        .registerTypeAdapter(LoginType.class, new LoginTypeDeserializer())
                        .registerTypeAdapter(ListFormat.class, new ListFormatDeserializer())
                        .registerTypeAdapter(ListType.class, new ListTypeDeserializer())
                        .create();
                // The same string is parsed seven times, and each class picks out only the keys
                // its annotations name while Gson ignores the rest. For example, a root
                // "comments_system" key lands in CommentsSettings, while the Config parse ignores
                // it.
                Config loadedConfig = gson.fromJson(config, Config.class);
                loadedConfig.subscriptionSettings = gson.fromJson(config, SubscriptionSettings.class);
                loadedConfig.interfaceSettings = gson.fromJson(config, InterfaceSettings.class);
                loadedConfig.commentsSettings = gson.fromJson(config, CommentsSettings.class);
                loadedConfig.postSettings = gson.fromJson(config, PostSettings.class);
                loadedConfig.appSettings = gson.fromJson(config, AppSettings.class);
                loadedConfig.adSettings = gson.fromJson(config, AdSettings.class);
                // The result is cached before validateFields runs; validation replaces nulls in
                // place, so the cached object is the validated one once this call returns.
                instance = loadedConfig;
                instance.validateFields();
            }
        }
        return instance;
    }

    /**
     * Calls instance(), so checking also attempts a load; returns true once a non-empty
     * configuration has been stored and parsed.
     */
    public static boolean isLoaded() {
        return instance() != null;
    }

    /**
     * String fields become "", except welcomeScreenUrl, which falls back to the welcome_screen_url
     * string resource. Each settings object goes through the ConfigBase overload, which also runs
     * its validateFields. A missing settings object is replaced with a fresh instance and
     * validated, so a configuration without "tabbed_navigation" yields a BottomNavigation with
     * empty colours and no tabs.
     */
    @Override
    public void validateFields() {
        googleTrackingId = checkAndConfigure(googleTrackingId);
        timezone = checkAndConfigure(timezone);
        dateType = checkAndConfigure(dateType);
        dateFormat = checkAndConfigure(dateFormat);
        welcomeScreenUrl = checkAndConfigure(welcomeScreenUrl, AppResources.getString(R.string.welcome_screen_url));

        // The casts are needed because the ConfigBase overload returns ConfigBase.
        adSettings = (AdSettings) checkAndConfigure(adSettings, new AdSettings());
        appSettings = (AppSettings) checkAndConfigure(appSettings, new AppSettings());
        postSettings = (PostSettings) checkAndConfigure(postSettings, new PostSettings());
        loginSettings = (LoginSettings) checkAndConfigure(loginSettings, new LoginSettings());
        commentsSettings = (CommentsSettings) checkAndConfigure(commentsSettings, new CommentsSettings());
        subscriptionSettings = (SubscriptionSettings) checkAndConfigure(subscriptionSettings, new SubscriptionSettings());
        interfaceSettings = (InterfaceSettings) checkAndConfigure(interfaceSettings, new InterfaceSettings());

        bottomNavigation = (BottomNavigation) checkAndConfigure(bottomNavigation, new BottomNavigation());
        // Lists use the generic overload and default to empty, so navigation code can iterate them
        // without null checks.
        hamburgerNavigation = checkAndConfigure(hamburgerNavigation, new ArrayList<>());
        horizontalNavigation = checkAndConfigure(horizontalNavigation, new ArrayList<>());
    }
}
