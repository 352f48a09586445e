/*
 * Maps ad position names from configuration to constants, and toString returns the name.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum AdPosition
{
    TOP("top"),
    BOTTOM("bottom"),
    BOTH("both"),
    DISABLED("disabled")
    ;

    private final String value;

    AdPosition(String value)
    {
        this.value = value;
    }

    /**
     * Matches names ignoring case, so "Both" gives BOTH. Null or unmatched text falls back to
     * DISABLED.
     */
    public static AdPosition fromString(String text)
    {
        for (AdPosition b : AdPosition.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return AdPosition.DISABLED;
    }

    @Override
    @NonNull
    public String toString() {
        return value;
    }

}
