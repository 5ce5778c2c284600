package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Data of a device widget as the app builds it; it carries the keys of DeviceData, so Item reads
 * it back as DeviceData.
 */
public class Data {
    @SerializedName("type")
    private String type;
    @SerializedName("deviceIds")
    private ArrayList<String> deviceIds;
    @SerializedName("isMasterPresent")
    private boolean isMasterPresent;

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceIds(ArrayList<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void isMasterPresent(boolean isMasterPresent) {
        this.isMasterPresent = isMasterPresent;
    }
}
