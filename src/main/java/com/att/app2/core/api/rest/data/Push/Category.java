package com.att.app2.core.api.rest.data.Push;

import com.google.gson.annotations.SerializedName;

/**
 * One push category of a PushPreference (ALARM, DEVICE, ...) and whether it is switched on.
 */
public class Category
{
    @SerializedName("name")
    private String name;
    @SerializedName("enabled")
    private boolean enabled;

    public String getName()
    { return name; }

    public void setName(String name)
    { this.name = name; }

    public boolean isEnabled()
    { return enabled; }

    public void setEnabled(boolean enabled)
    { this.enabled = enabled; }
}
