/*
 * Maps login mode names from configuration to constants, and toString returns the name.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum LoginType
{
    LOGIN("login"),
    OAUTH("oauth"),
    SUBSCRIPTION("login_subscription"),
    DISABLED("disabled");

    private final String value;

    LoginType(String value)
    {
        this.value = value;
    }

    @NonNull
    public static LoginType fromString(String text)
    {
        for (LoginType b : LoginType.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return LoginType.DISABLED;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }
}
