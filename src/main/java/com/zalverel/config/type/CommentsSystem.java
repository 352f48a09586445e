/*
 * Maps the configured comments system name to a constant, and toString returns that name.
 */
package com.zalverel.config.type;

import android.support.annotation.NonNull;

public enum CommentsSystem
{
    WORDPRESS("wordpress"),
    FACEBOOK("facebook"),
    DISQUS("disqus"),
    DISABLED("disabled")
    ;

    private final String value;

    CommentsSystem(String value)
    {
        this.value = value;
    }

    @NonNull
    public static CommentsSystem fromString(String text)
    {
        for (CommentsSystem b : CommentsSystem.values())
        {
            if (b.value.equalsIgnoreCase(text))
            {
                return b;
            }
        }
        return CommentsSystem.DISABLED;
    }

    @Override
    @NonNull
    public String toString()
    {
        return value;
    }

}
