/*
 * Dashboard device payload: a type, the ids of the devices it covers, a master-present flag, and
 * an optional size and SnapShot. The type, ids and flag are fixed at construction and have no
 * setters, while size and snapshot can be set afterwards. Item converts a payload into this class
 * when its JSON has a type key and none of the keys tested before it.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeviceData {
    @SerializedName("type")
    private String type;
    @SerializedName("size")
    private String size;
    @SerializedName("snapshot")
    private SnapShot snapShot;
    @SerializedName("deviceIds")
    private ArrayList<String> deviceIds;
    @SerializedName("isMasterPresent")
    private boolean isMasterPresent;

    public DeviceData(String type, ArrayList<String> deviceIds, boolean isMasterPresent) {
        this.type = type;
        this.deviceIds = deviceIds;
        this.isMasterPresent = isMasterPresent;
    }

    public SnapShot getSnapShot() {
        return snapShot;
    }

    public void setSnapShot(SnapShot snapShot) {
        this.snapShot = snapShot;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show in this object.
     */
    public ArrayList<String> getDeviceIds() {
        return deviceIds;
    }

    public boolean isMasterPresent() {
        return isMasterPresent;
    }

    @Override
    public String toString() {
        return "DeviceData{" +
                "type='" + type + '\'' +
                ", deviceIds=" + deviceIds +
                ", isMasterPresent=" + isMasterPresent +
                ", Snapshot Data"+getSnapShot()+
                '}';
    }
}
