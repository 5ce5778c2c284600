/*
 * A plain mutable holder for one thermostat's identity, state strings and temperature values, read
 * and written only through its getters and setters. No setter checks its argument, so nothing
 * keeps a minimum below its maximum, a set point inside its range or the mode within a fixed set
 * of values.
 */
package com.att.digitallife.utilities;

public class ThermostatDataBean {
    /**
     * Until set, every String field is null and every double is 0.0, which a caller cannot tell
     * apart from a real zero reading.
     */
    private String deviceId;
    private String deviceAttribute;
    /**
     * The current and new states are separate slots; setting one leaves the other unchanged.
     */
    private String currentDeviceState;
    private String newDeviceState;

    /**
     * No unit is stored with these temperatures, so they are in whatever scale the caller wrote.
     */
    private double currentTemp;
    private double minTemp;
    private double maxTemp;
    private double coolSetPoint;
    private double heatSetPoint;
    private String thermostatMode;
    /**
     * Independent of coolSetPoint and heatSetPoint; changing the mode or either set point does not
     * update it.
     */
    private double targetSetPoint;

    /**
     * The cool and heat limits are kept apart from minTemp and maxTemp, and no method relates one
     * pair to the other.
     */
    private double coolMinTemp;
    private double coolMaxTemp;
    private double heatMinTemp;
    private double heatMaxTemp;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAttribute() {
        return deviceAttribute;
    }

    public void setDeviceAttribute(String deviceAttribute) {
        this.deviceAttribute = deviceAttribute;
    }

    public String getCurrentDeviceState() {
        return currentDeviceState;
    }

    public void setCurrentDeviceState(String currentDeviceState) {
        this.currentDeviceState = currentDeviceState;
    }

    public String getNewDeviceState() {
        return newDeviceState;
    }

    public void setNewDeviceState(String newDeviceState) {
        this.newDeviceState = newDeviceState;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(double currentTemp) {
        this.currentTemp = currentTemp;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public double getCoolSetPoint() {
        return coolSetPoint;
    }

    public void setCoolSetPoint(double coolSetPoint) {
        this.coolSetPoint = coolSetPoint;
    }

    public double getHeatSetPoint() {
        return heatSetPoint;
    }

    public void setHeatSetPoint(double heatSetPoint) {
        this.heatSetPoint = heatSetPoint;
    }

    public String getThermostatMode() {
        return thermostatMode;
    }

    public void setThermostatMode(String thermostatMode) {
        this.thermostatMode = thermostatMode;
    }

    public double getTargetSetPoint() {
        return targetSetPoint;
    }

    public void setTargetSetPoint(double targetSetPoint) {
        this.targetSetPoint = targetSetPoint;
    }

    public double getCoolMinTemp() {
        return coolMinTemp;
    }

    public void setCoolMinTemp(double coolMinTemp) {
        this.coolMinTemp = coolMinTemp;
    }

    public double getCoolMaxTemp() {
        return coolMaxTemp;
    }

    public void setCoolMaxTemp(double coolMaxTemp) {
        this.coolMaxTemp = coolMaxTemp;
    }

    public double getHeatMinTemp() {
        return heatMinTemp;
    }

    public void setHeatMinTemp(double heatMinTemp) {
        this.heatMinTemp = heatMinTemp;
    }

    public double getHeatMaxTemp() {
        return heatMaxTemp;
    }

    public void setHeatMaxTemp(double heatMaxTemp) {
        this.heatMaxTemp = heatMaxTemp;
    }
}
