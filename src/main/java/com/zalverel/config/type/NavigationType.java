/*
 * Maps navigation item type names to constants. The names differ from the constant names, for
 * example "custom_link" and "home_screen".
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum NavigationType
{
    FAVORITES("favorites"),
    SEARCH("search"),
    COMMENTS("comments"),
    OAUTHLINK("oauth_link"),
    PAGE("page"),
    POST("post"),
    LOGIN("login"),
    SETTINGS("settings"),
    HOMESCREEN("home_screen"),
    LINK("custom_link"),
    CATEGORY("category");

    private final String value;

    NavigationType(String value)
    {
        this.value = value;
    }

    @NonNull
    public static NavigationType fromString(String text)
    {
        for (NavigationType b : NavigationType.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return NavigationType.LINK;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }
}
