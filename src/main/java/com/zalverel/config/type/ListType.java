/*
 * Maps the list type name to WEB or NATIVE, and toString returns the name.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum ListType
{
    WEB("web"),
    NATIVE("native");

    private final String value;

    ListType(String value)
    {
        this.value = value;
    }

    @NonNull
    public static ListType fromString(String text)
    {
        for (ListType b : ListType.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return ListType.WEB;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }
}
