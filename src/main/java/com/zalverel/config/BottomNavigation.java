/*
 * Holds the tab bar configuration parsed from the nested "tabbed_navigation" object: the icon and
 * background colours plus the tab list. Config.validateFields reaches validateFields here through
 * the ConfigBase overload of checkAndConfigure, and that call goes on to validate each Tab.
 */
package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalverel.config.model.Tab;

import java.util.ArrayList;

public class BottomNavigation extends ConfigBase {

    @Expose
    private static BottomNavigation instance;

    @SerializedName("active_icon_color") private String activeIconColor;
    @SerializedName("inactive_icon_color") private String inactiveIconColor;
    @SerializedName("background_color") private String backgroundColor;
    @SerializedName("tabs") private ArrayList<Tab> tabs;

    public String getActiveIconColor() {
        return activeIconColor;
    }

    public String getInactiveIconColor() {
        return inactiveIconColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public ArrayList<Tab> getTabs() {
        return tabs;
    }

    public static BottomNavigation instance() {
        if (instance == null) {
            instance = Config.instance().getBottomNavigation();
        }
        return instance;
    }

    /**
     * The tab list must be replaced with an empty list before validateTabs runs, since the loop
     * iterates it; with no tabs the loop does nothing.
     */
    @Override
    public void validateFields() {
        activeIconColor = checkAndConfigure(activeIconColor);
        inactiveIconColor = checkAndConfigure(inactiveIconColor);
        backgroundColor = checkAndConfigure(backgroundColor);

        tabs = checkAndConfigure(tabs, new ArrayList<>());
        validateTabs();
    }

    private void validateTabs() {
        for (Tab tab : tabs) {
            tab.validateFields();
        }
    }
}
