/*
 * Gson-mapped holder for one control entry of a dynamic descriptor, pairing a capability string
 * with its options.
 */
package com.att.app2.core.api.rest.data.DyamicDescriptor;

import com.google.gson.annotations.SerializedName;

public class Control
{
    /**
     * The JSON key "capabilities" fills the singular field capability.
     */
    @SerializedName("capabilities")
    private String capability;
    @SerializedName("options")
    private ControlOptions options;

}
