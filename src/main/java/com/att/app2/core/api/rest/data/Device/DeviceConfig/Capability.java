/*
 * Holds one control entry that Gson maps from JSON: a capability name and the options that
 * describe its data type and decorator.
 */
package com.att.app2.core.api.rest.data.Device.DeviceConfig;

import com.google.gson.annotations.SerializedName;

public class Capability {

    @SerializedName("options")
    private Option options;

    /**
     * Gson maps the plural "capabilities" key onto this single String field.
     */
    @SerializedName("capabilities")
    private String capability;

    public String toString() {
        return "Capability{" +
                "capability='" + capability + '\''+
                ", options=" + options +
                '}';
    }

    public Option getOptions() {
        return options;
    }

    public String getCapability() {
        return capability;
    }
}
