/*
 * Maps tab type names to constants; HOMESCREEN's name is "homescreen", without the underscore used
 * in NavigationType.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum TabType
{
    SECTIONS("sections"),
    FAVORITES("favorites"),
    SETTINGS("settings"),
    HOMESCREEN("homescreen"),
    LIST("list"),
    LINK("link"),;

    private final String value;

    TabType(String value)
    {
        this.value = value;
    }

    @NonNull
    public static TabType fromString(String text)
    {
        for (TabType b : TabType.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return LIST;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }
}
