/*
 * Gson-mapped descriptor listing its controls and the names of the default controls.
 */
package com.att.app2.core.api.rest.data.DyamicDescriptor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DynamicDescriptor
{
    @SerializedName("controls")
    private ArrayList<Control> controls;
    /**
     * Holds plain strings from the JSON array "defaultControl", not Control objects.
     */
    @SerializedName("defaultControl")
    private ArrayList<String> defaultControl;

}
