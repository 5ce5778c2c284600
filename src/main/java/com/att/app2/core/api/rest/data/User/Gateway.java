/*
 * Describes one gateway as Gson reads it: identity, time zone, address, a nested Capabilities
 * object and a monitoring type. getMonitoringType supplies "P" when the JSON carried no monitoring
 * type, and isProfessionalMonitoring relies on that default.
 */
package com.att.app2.core.api.rest.data.User;

import com.att.app2.core.api.rest.data.UserProfiles.GatewayAddress;
import com.google.gson.annotations.SerializedName;

public class Gateway {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("capabilities")
    private Capabilities capabilities;
    @SerializedName("address")
    private GatewayAddress address;
    @SerializedName("dlFlags")
    private String dlFlags;
    @SerializedName("monitoringType")
    private String monitoringType;

    public GatewayAddress getAddress() {
        return address;
    }

    public void setAddress(GatewayAddress address) {
        this.address = address;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {return id;}

    /**
     * Turns null into "P", so callers never get null here.
     */
    public String getMonitoringType() {
        if (monitoringType == null) {
            return "P";
        } else {
            return monitoringType;
        }
    }

    /**
     * Compares the defaulted type ignoring case: null, "P" and "p" all give true, and any other
     * value gives false.
     */
    public boolean isProfessionalMonitoring() {
        return getMonitoringType().equalsIgnoreCase("P");
    }

    public String getDlFlags() {
        return dlFlags;
    }

    /**
     * Prints the raw monitoringType, so a missing value shows as null here even though
     * getMonitoringType reports "P".
     */
    @Override
    public String toString() {
        return "Gateway{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", timezone='" + timezone + '\'' +
                ", capabilities=" + capabilities +
                ", address=" + address +
                ", dlFlags=" + dlFlags +
                ", monitoringType=" + monitoringType +
                '}';
    }
}
