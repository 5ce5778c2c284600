/*
 * Read-only view of a user's subscription as Gson fills it from JSON: id, type, flags, monitoring
 * type and a feature list. It has no setters. Unlike Gateway, it gives no default for a missing
 * monitoring type.
 */
package com.att.app2.core.api.rest.data.User;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Subscription {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("subsFlags")
    private String subsFlags;
    @SerializedName("monitoringType")
    private String monitoringType;
    @SerializedName("features")
    private ArrayList<String> features;

    @Override
    public String toString() {
        return "Subscription{" +
            "id='" + id + '\'' +
            ", type='" + type + '\'' +
            ", subsFlags=" + subsFlags +
            ", monitoringType=" + monitoringType +
            ", features=" + features +
            '}';
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSubsFlags() {
        return subsFlags;
    }

    public String getMonitoringType() {
        return monitoringType;
    }

    /**
     * Returns the list object itself, or null when the JSON had no features key. Changes made
     * through it alter this object.
     */
    public ArrayList<String> getFeatures() {
        return features;
    }
}
