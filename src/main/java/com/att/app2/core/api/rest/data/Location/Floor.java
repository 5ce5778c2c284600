package com.att.app2.core.api.rest.data.Location;

import com.google.gson.annotations.SerializedName;

/**
 * A floor of the home, keyed by its code in StaticLocation.floors.
 */
public class Floor
{
    @SerializedName("id")
    private String id;
    @SerializedName("label")
    private String label;

    public String getId()
    { return id; }

    public String getLabel()
    { return label; }
}
