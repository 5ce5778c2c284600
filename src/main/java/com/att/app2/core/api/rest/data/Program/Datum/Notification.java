package com.att.app2.core.api.rest.data.Program.Datum;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringUtils;

/**
 * One notification target of a program: type (EMAIL, SMS, PUSH, ...) and address (e-mail,
 * phone number or push id).
 */
public class Notification
{
    @SerializedName("type")			private String type;
    @SerializedName("address")		private String address;
    @SerializedName("countryCode")	private String countryCode;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    /**
     * Same target: the type matches ignoring case and the address matches exactly.
     */
    public boolean isEqual(Notification other)
    {
        return other != null && StringUtils.equalsIgnoreCase(type, other.type) && StringUtils.equals(address, other.address);
    }
}
