/*
 * Describes one contact entry of a user as Gson reads and writes it. The type string tells entries
 * apart, and UserProfile finds entries by matching that string against its CONTACT_INFO_TYPES
 * names. The modification time arrives as a number and is also offered as a Calendar.
 */
package com.att.app2.core.api.rest.data.User;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Locale;

public class ContactInfo {

    @SerializedName("id")
    private Integer  id;
    @SerializedName("uuid")
    private Integer  uuid;
    @SerializedName("value")
    private String value;
    @SerializedName("type")
    private String type;
    @SerializedName("optInStatus")
    private String optInStatus;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("xType")
    private String xType;
    @SerializedName("useForTextMsg")
    private boolean useForTextMsg;
    @SerializedName("primary")
    private boolean primary;
    /**
     * getDateModifiedCal reads this as a count of seconds, not milliseconds.
     */
    @SerializedName("dateModified")
    private long dateModified;
    @SerializedName("dateModifiedFormated")
    private String dateModifiedFormated;
    /**
     * Transient, so Gson neither writes nor reads it. It holds local state only and is false on
     * every freshly deserialized object.
     */
    public transient boolean uiElementCheckBox;

    public String getDateModifiedFormated() {
        return dateModifiedFormated;
    }

    public long getDateModified() {
        return dateModified;
    }

    /**
     * Multiplies the seconds value by 1000 for setTimeInMillis, so 90 becomes 90000 ms, using long
     * arithmetic. The calendar uses the English locale and the default time zone. Each call builds
     * a new Calendar, so changing the returned calendar leaves this object untouched.
     */
    public Calendar getDateModifiedCal() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(dateModified * 1000);
        return calendar;
    }

    public String getOptInStatus() {
        return optInStatus;
    }

    public void setOptInStatus(String optInStatus) {
        this.optInStatus = optInStatus;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * uuid has no setter, so only JSON sets it.
     */
    public Integer getUuid() {
        return uuid;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isUseForTextMsg() {
        return useForTextMsg;
    }

    public void setUseForTextMsg(boolean useForTextMsg) {
        this.useForTextMsg = useForTextMsg;
    }

    public String getxType() {
        return xType;
    }

    public void setxType(String xType) {
        this.xType = xType;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * Leaves out optInStatus, countryCode and both date fields, and starts with the label
     * "RContactInfo".
     */
    @Override
    public String toString() {
        return "RContactInfo{" +
                "id=" + id +
                ", uuid=" + uuid +
                ", value='" + value + '\'' +
                ", type='" + type + '\'' +
                ", xType='" + xType + '\'' +
                ", useForTextMsg=" + useForTextMsg +
                ", primary=" + primary +
                '}';
    }
}
