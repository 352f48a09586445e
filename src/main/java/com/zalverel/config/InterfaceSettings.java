package com.zalverel.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Navigation-bar images and colours, read from the top-level "interface_images" and
 * "interface_colors" objects.
 */
public class InterfaceSettings extends ConfigBase {

    @Expose
    private static InterfaceSettings instance;

    @SerializedName("interface_images") private InterfaceImages interfaceImages;
    @SerializedName("interface_colors") private InterfaceColors interfaceColors;

    /**
     * Requires a loaded Config. The first call caches its InterfaceSettings.
     */
    public static InterfaceSettings instance() {
        if (instance == null) {
            instance = Config.instance().getInterfaceSettings();
        }
        return instance;
    }

    @Override
    public void validateFields() {
        // These holders are not ConfigBase, so the generic overload applies. Their inner strings
        // stay "" when keys are missing.
        interfaceImages = checkAndConfigure(interfaceImages, new InterfaceImages());
        interfaceColors = checkAndConfigure(interfaceColors, new InterfaceColors());
    }

    /**
     * The getters dereference the holder objects, which are guaranteed non-null only after
     * validateFields has run. A missing inner key makes them return "".
     */
    public String getLogo() {
        return interfaceImages.navigationBarLogo;
    }

    public String getBackgroundColor() {
        return interfaceColors.navigationBarBackground;
    }

    public String getBackgroundText() {
        return interfaceColors.navigationBarText;
    }

    public String getButtonText() {
        return interfaceColors.navigationBarButtonText;
    }

    private static class InterfaceImages {
        @SerializedName("navigation_bar_logo") String navigationBarLogo = "";
    }

    private static class InterfaceColors {
        @SerializedName("navigation_bar_background") String navigationBarBackground = "";
        @SerializedName("navigation_bar_text") String navigationBarText = "";
        @SerializedName("navigation_bar_button_text") String navigationBarButtonText = "";
    }
}
