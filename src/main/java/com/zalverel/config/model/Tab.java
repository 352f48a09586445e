/*
 * Describes one configured tab that Gson parses and validateFields then normalises. Each field
 * goes through checkAndConfigure; the two-argument calls pass HOMESCREEN for type and a new empty
 * list for items. A generated Navigation is then put in front of the configured items. That entry
 * takes its label from firstItemLabel. Its type comes from the tab type and the global list type
 * in PostSettings. Its endpoint is url, or a posts URL from SettingsUtils when url is empty.
 */
package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.ConfigBase;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.TabType;
import com.zalverel.utils.SettingsUtils;

import java.util.ArrayList;

public class Tab extends ConfigBase
{
    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("label")
    private String label;

    @SerializedName("icon_font")
    private String iconFont;

    @SerializedName("icon_font_name")
    private String iconFontName;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("type")
    private TabType type;

    @SerializedName("endpoint_url")
    private String endpointUrl;

    @SerializedName("horizontal_navigation")
    private ArrayList<Navigation> items;

    @SerializedName("url")
    private String url;

    @SerializedName("first_item_label")
    private String firstItemLabel;

    @SerializedName("webview_background_color")
    private String webViewBackgroundColor;

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getLabel()
    {
        return label;
    }

    public String getIconFont()
    {
        return iconFont;
    }

    public String getIconFontName()
    {
        return iconFontName;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public TabType getType()
    {
        return type;
    }

    public String getEndpointUrl()
    {
        return endpointUrl;
    }

    public ArrayList<Navigation> getItems()
    {
        return items;
    }

    @Override
    public void validateFields()
    {
        label = checkAndConfigure(label);
        iconFont = checkAndConfigure(iconFont);
        iconFontName = checkAndConfigure(iconFontName);
        iconUrl = checkAndConfigure(iconUrl);
        type = checkAndConfigure(type, TabType.HOMESCREEN);
        url = checkAndConfigure(url);
        firstItemLabel = checkAndConfigure(firstItemLabel);
        webViewBackgroundColor = checkAndConfigure(webViewBackgroundColor);
        endpointUrl = checkAndConfigure(endpointUrl);
        items = checkAndConfigure(items, new ArrayList<>());
        // Index 0 puts the generated entry before every configured item. createFirstItem reads
        // type, url and firstItemLabel, so this line must stay after they are set above.
        items.add(0, createFirstItem());
    }

    private Navigation createFirstItem()
    {
        Navigation navigation = new Navigation();

        navigation.setLabel(firstItemLabel);
        navigation.setType(typeSelection());
        navigation.setEndpointUrl(endpointSelection());
        return navigation;
    }

    /**
     * Only the WEB list type with a tab type other than HOMESCREEN gives LINK. For example, WEB
     * with LIST gives LINK, WEB with HOMESCREEN gives CATEGORY, and NATIVE with any tab type gives
     * CATEGORY.
     */
    private NavigationType typeSelection()
    {
        if (PostSettings.instance().getType() == ListType.WEB)
        {
            if (type == TabType.HOMESCREEN)
            {
                return NavigationType.CATEGORY;
            }
            else
            {
                return NavigationType.LINK;
            }
        }
        else
        {
            return NavigationType.CATEGORY;
        }
    }

    private String endpointSelection()
    {
        // url is dereferenced here, so it must be non-null once validateFields has set it. An
        // empty url with the NATIVE list type gives SettingsUtils.getPostsUrl(), and with WEB it
        // gives the web posts URL.
        if (url.isEmpty())
        {
            if (PostSettings.instance().getType() == ListType.WEB)
            {
                return SettingsUtils.getWebPostsUrl();
            }
            else
            {
                return SettingsUtils.getPostsUrl();
            }
        }
        else
        {
            return url;
        }
    }
}
