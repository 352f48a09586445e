/*
 * Maps a list layout name to EXTENDED or COMPACT, and toString gives the name back.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum ListFormat
{
    EXTENDED("extended"),
    COMPACT("compact");

    private final String value;

    ListFormat(String value)
    {
        this.value = value;
    }

    @NonNull
    public static ListFormat fromString(String text)
    {
        for (ListFormat b : ListFormat.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return ListFormat.EXTENDED;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }
}
