/*
 * Maps ad platform names from configuration to constants, and toString gives each constant's name
 * back.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum AdPlatform
{
    ADMOB("admob"),
    GDFP("gdfp"),
    FACEBOOK("fban"),
    DISABLED("disabled")
    ;

    private final String value;

    AdPlatform(String value)
    {
        this.value = value;
    }

    /**
     * Compares text with each name ignoring case, so "FBAN" gives FACEBOOK. Null or unknown text
     * gives DISABLED.
     */
    public static AdPlatform fromString(String text)
    {
        for (AdPlatform b : AdPlatform.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return AdPlatform.DISABLED;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }

}
