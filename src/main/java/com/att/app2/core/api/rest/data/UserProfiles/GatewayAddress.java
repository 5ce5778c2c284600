/*
 * Read-only Gson model: the fields are filled from JSON and returned by getters. hasValidLatLng is
 * its one piece of logic; it checks the text coordinates before they are used as numbers.
 */
package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

/**
 * Installation address of a gateway, with its coordinates as text.
 */
public class GatewayAddress {
    @SerializedName("address1")
    private String address1;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("country")
    private String country;
    @SerializedName("zip")
    private String zip;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * True when both coordinates are numbers within the range of latitudes and longitudes.
     */
    public boolean hasValidLatLng() {
        try {
            // Example: "40.7" and "-74.0" pass, while "95" fails the range. Null throws
            // NullPointerException and "" or "abc" throw NumberFormatException; both are caught
            // and give false. "NaN" parses but fails, since any comparison with NaN is false.
            return Math.abs(Double.parseDouble(latitude)) <= 90 && Math.abs(Double.parseDouble(longitude)) <= 180;
        } catch (Exception e) {
            return false;
        }
    }
}
