/*
 * Holds a notification's label and tag, which Gson fills from the keys in the annotations; the
 * class exposes them only through getters.
 */
package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notification implements Serializable
{
    @SerializedName("label")
    private String label;

    @SerializedName("tag")
    private String tag;

    public String getLabel()
    {
        return label;
    }

    public String getTag()
    {
        return tag;
    }
}
