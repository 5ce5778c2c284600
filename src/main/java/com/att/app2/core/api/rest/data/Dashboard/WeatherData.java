/*
 * Gson model filled from a weather widget's data object; every field is a string, temperature
 * included, so nothing is parsed as a number here and a missing key leaves null.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Current weather at the home. Item picks this class when the data holds a "temperature" key.
 */
public class WeatherData {
    @SerializedName("temperature")
    private String temperature;
    @SerializedName("description")
    private String description;
    /**
     * Gson matches the lowercase key "iconkey" exactly, so this annotation, not the field name,
     * decides what is read.
     */
    @SerializedName("iconkey")
    private String iconkey;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconkey() {
        return iconkey;
    }

    public void setIconkey(String iconkey) {
        this.iconkey = iconkey;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
