/*
 * Holds a URL string for each named device error condition, read from the JSON key of the same
 * name, with a getter and setter per key. Eleven conditions are covered, from energy_savings to
 * offline, and a key absent from the JSON leaves its field null. Device carries one instance, and
 * Device.clone shares it.
 */
package com.att.app2.core.api.rest.data.Device;

import com.google.gson.annotations.SerializedName;

public class ErrorUrls {
    @SerializedName("energy_savings")
    private String energy_savings;
    @SerializedName("emergency_heat")
    private String emergency_heat;
    @SerializedName("no_fan_timer")
    private String no_fan_timer;
    @SerializedName("unknown_issue")
    private String unknown_issue;
    /**
     * The SerializedName value, not the field name, decides which JSON key is read. Changing
     * safty_shutoff in the annotation stops this key from being matched.
     */
    @SerializedName("safty_shutoff")
    private String safty_shutoff;
    @SerializedName("mode_mismatch")
    private String mode_mismatch;
    @SerializedName("blocked")
    private String blocked;
    @SerializedName("locked")
    private String locked;
    @SerializedName("noservice")
    private String noservice;
    @SerializedName("unauthorized")
    private String unauthorized;
    @SerializedName("offline")
    private String offline;

    public String getEnergy_savings() {
        return energy_savings;
    }

    /**
     * Setters overwrite the URL in place. Because Device.clone shares this object, a change here
     * shows in both devices.
     */
    public void setEnergy_savings(String energy_savings) {
        this.energy_savings = energy_savings;
    }

    public String getEmergency_heat() {
        return emergency_heat;
    }

    public void setEmergency_heat(String emergency_heat) {
        this.emergency_heat = emergency_heat;
    }

    public String getNo_fan_timer() {
        return no_fan_timer;
    }

    public void setNo_fan_timer(String no_fan_timer) {
        this.no_fan_timer = no_fan_timer;
    }

    public String getUnknown_issue() {
        return unknown_issue;
    }

    public void setUnknown_issue(String unknown_issue) {
        this.unknown_issue = unknown_issue;
    }

    public String getSafty_shutoff() {
        return safty_shutoff;
    }

    public void setSafty_shutoff(String safty_shutoff) {
        this.safty_shutoff = safty_shutoff;
    }

    public String getMode_mismatch() {
        return mode_mismatch;
    }

    public void setMode_mismatch(String mode_mismatch) {
        this.mode_mismatch = mode_mismatch;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public String getNoservice() {
        return noservice;
    }

    public void setNoservice(String noservice) {
        this.noservice = noservice;
    }

    public String getUnauthorized() {
        return unauthorized;
    }

    public void setUnauthorized(String unauthorized) {
        this.unauthorized = unauthorized;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }
}
