/*
 * Gson model of an inbox entry: the annotated fields come from the server's JSON, and the two
 * transient flags hold per-list state that screens set and read. Among the JSON fields, only
 * timestamp, deviceType, deviceId, name and viewCount can be changed after parsing.
 */
package com.att.app2.core.api.rest.data.Inbox;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One inbox entry: a device log event or a camera photo/video. data holds a base64 image when
 * the server includes it. Serializable, as screens hand it over in an Intent.
 */
public class Inbox implements Serializable
{
    @SerializedName("inboxId")		private String inboxId;
    /**
     * This is a boxed Long, so an entry with no timestamp reads as null, and unboxing it without a
     * check throws NullPointerException.
     */
    @SerializedName("timestamp")	private Long timestamp;
    @SerializedName("itemType")		private String itemType;
    @SerializedName("data")			private String data;
    @SerializedName("deviceType")	private String deviceType;
    @SerializedName("deviceName")	private String deviceName;
    @SerializedName("deviceId")		private String deviceId;
    @SerializedName("name")			private String name;
    @SerializedName("eventType")	private String eventType;
    @SerializedName("deviceEvent")	private String deviceEvent;
    /**
     * Primitive fields keep false and 0 when their key is missing from the JSON.
     */
    @SerializedName("locked")		private boolean locked;
    @SerializedName("viewCount")	private int viewCount;
    /**
     * List state of the screens; never sent or read as JSON.
     */
    private transient boolean checked;
    /**
     * Like checked, this field is transient, so Java serialization skips it as well as Gson. Both
     * flags come back false when the entry is rebuilt from an Intent.
     */
    private transient boolean headerAvailable;

    public String getInboxId()
    {
        return inboxId;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getItemType()
    {
        return itemType;
    }

    public String getData()
    {
        return data;
    }

    public String getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEventType()
    {
        return eventType;
    }

    public String getDeviceEvent()
    {
        return deviceEvent;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public int getViewCount()
    {
        return viewCount;
    }

    public void setViewCount(int viewCount)
    {
        this.viewCount = viewCount;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public boolean isHeaderAvailable()
    {
        return headerAvailable;
    }

    public void setHeaderAvailable(boolean headerAvailable)
    {
        this.headerAvailable = headerAvailable;
    }
}
