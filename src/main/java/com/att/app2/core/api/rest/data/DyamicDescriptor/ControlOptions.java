/*
 * Gson-mapped options for one control: an alias, a data type and a decorator string, none of which
 * have accessors here.
 */
package com.att.app2.core.api.rest.data.DyamicDescriptor;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.google.gson.annotations.SerializedName;

public class ControlOptions
{
    @SerializedName("alias")
    private String alias;
    @SerializedName("dataType")
    private DataType dataType;
    @SerializedName("decorator")
    private String decorator;
}
