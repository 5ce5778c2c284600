/*
 * Holds one device alert that Gson fills from JSON: its type, datetime, support link, device event
 * label and urgency flag, plus a device GUID. Plain getters and setters expose each field, and
 * toString prints all six fields for logging.
 */
package com.att.app2.core.api.rest.data.Alert;

import com.google.gson.annotations.SerializedName;

public class Alert {

    @SerializedName("type")
    private String type;

    /**
     * A boxed Long, so it stays null when the JSON has no datetime key, rather than defaulting to
     * zero.
     */
    @SerializedName("datetime")
    private Long datetime;

    @SerializedName("supportUrl")
    private String supportUrl;

    @SerializedName("deviceEventLabel")
    private String deviceEventLabel;

    /**
     * A primitive, so an absent isUrgent key leaves it false; absence and an explicit false cannot
     * be told apart.
     */
    @SerializedName("isUrgent")
    private boolean isUrgent;

    /**
     * Has no SerializedName annotation, so under Gson's default naming it maps to the key
     * deviceGUID; it can also be set after parsing through setDeviceGUID.
     */
    private String deviceGUID;

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getDeviceEventLabel() {
        return deviceEventLabel;
    }

    public void setDeviceEventLabel(String deviceEventLabel) {
        this.deviceEventLabel = deviceEventLabel;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    /**
     * Named setUrgent, not setIsUrgent, to pair with the isUrgent getter; both touch the same
     * field.
     */
    public void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public String getDeviceGUID() {
        return deviceGUID;
    }

    public void setDeviceGUID(String deviceGUID) {
        this.deviceGUID = deviceGUID;
    }

    @Override
    public String toString() {
        return "Alert{" +
                "type='" + type + '\'' +
                ", datetime=" + datetime +
                ", supportUrl='" + supportUrl + '\'' +
                ", deviceEventLabel='" + deviceEventLabel + '\'' +
                ", isUrgent=" + isUrgent +
                ", deviceGUID='" + deviceGUID + '\'' +
                '}';
    }
}
