/*
 * Read-only Gson-mapped log entry that names a device, its inbox id and a date. It has no setters
 * and no constructor taking values, so Gson fills its fields. The date stays a raw string and is
 * not parsed here.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

public class DeviceLog{
    @SerializedName("name")
    private String name;
    @SerializedName("inboxId")
    private String inboxId;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("date")
    private String date;

    @Override
    public String toString() {
        return "DeviceLog{" +
                "date='" + date + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", inboxId='" + inboxId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getInboxId() {
        return inboxId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDate() {
        return date;
    }
}
