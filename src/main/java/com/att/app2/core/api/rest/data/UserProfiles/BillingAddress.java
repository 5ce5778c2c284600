/*
 * Gson model of the account holder's billing record: eight string fields, each mapped to the JSON
 * key of the same name, with a getter and setter per field and no checks. Null or empty values
 * pass through unchanged, and a default Gson leaves null fields out of the JSON it writes.
 */
package com.att.app2.core.api.rest.data.UserProfiles;

import com.google.gson.annotations.SerializedName;

/**
 * Billing address and contact numbers of the account holder.
 */
public class BillingAddress {
    /**
     * The two address lines are independent, so a one-line address leaves billingAddress2 null.
     */
    @SerializedName("billingAddress1")
    private String billingAddress1;
    @SerializedName("billingAddress2")
    private String billingAddress2;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    /**
     * The zip code and the phone numbers are strings, which keeps leading zeros and formatting
     * characters exactly as given.
     */
    @SerializedName("zip")
    private String zip;
    @SerializedName("homePhone")
    private String homePhone;
    @SerializedName("mobilePhone")
    private String mobilePhone;
    @SerializedName("emailAddress")
    private String emailAddress;

    public String getBillingAddress1() {
        return billingAddress1;
    }

    public void setBillingAddress1(String billingAddress1) {
        this.billingAddress1 = billingAddress1;
    }

    public String getBillingAddress2() {
        return billingAddress2;
    }

    public void setBillingAddress2(String billingAddress2) {
        this.billingAddress2 = billingAddress2;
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

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
