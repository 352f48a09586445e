/*
 * Maps how content is opened, by name, to NATIVE, INTERNAL or EXTERNAL, and toString returns the
 * name.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum OpeningMethod
{
    NATIVE("native"),
    INTERNAL("internal"),
    EXTERNAL("external");

    private final String value;

    OpeningMethod(String value)
    {
        this.value = value;
    }

    @NonNull
    public static OpeningMethod fromString(String text)
    {
        for (OpeningMethod b : OpeningMethod.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return OpeningMethod.INTERNAL;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }
}
