/*
 * Gson model of one navigation entry, with its JSON keys given by the annotations. Only the type,
 * label and endpoint URL can be changed after parsing, and the two enum getters never return null.
 */
package com.zalverel.config.model;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;

import java.io.Serializable;

/**
 * One navigation item: a drawer entry, a horizontal tab, a general settings row or an item of a
 * bottom tab. Items are not validated, so a missing type or opening method reads as the enum's
 * default, because callers switch on both.
 */
public class Navigation implements Serializable
{
    @SerializedName("type")
    private NavigationType type;

    @SerializedName("label")
    private String label;

    @SerializedName("id")
    private int id;

    @SerializedName("endpoint_url")
    private String endpointUrl;

    @SerializedName("link")
    private String link;

    @SerializedName("opening_method")
    private OpeningMethod openingMethod;

    public NavigationType getType()
    {
        // For example, an item that has only a label and a link reads as LINK.
        return type == null ? NavigationType.LINK : type;
    }

    public void setType(NavigationType type)
    {
        this.type = type;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getId()
    {
        return id;
    }

    public String getEndpointUrl()
    {
        return endpointUrl;
    }

    public void setEndpointUrl(String endpointUrl)
    {
        this.endpointUrl = endpointUrl;
    }

    public String getLink()
    {
        return link;
    }

    public OpeningMethod getOpeningMethod()
    {
        // Likewise, an item without opening_method reads as INTERNAL.
        return openingMethod == null ? OpeningMethod.INTERNAL : openingMethod;
    }
}
