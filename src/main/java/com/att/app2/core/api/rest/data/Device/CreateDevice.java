/*
 * Gson-mapped externalId and dguid pair, and only dguid is reachable from other code.
 */
package com.att.app2.core.api.rest.data.Device;

import com.google.gson.annotations.SerializedName;

public class CreateDevice {
    @SerializedName("externalId")
    private String externalId;
    @SerializedName("dguid")
    public String dguid;
}
