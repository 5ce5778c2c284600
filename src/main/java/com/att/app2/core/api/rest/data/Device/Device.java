/*
 * A device as returned in JSON: guid, type, movable and deletable flags, events, attributes, and
 * support and error URLs. The label lookups scan the attributes list in order and act on the first
 * attribute whose label equals the given one, returning null when none does. clone gives a copy
 * whose attributes can be changed without touching the source.
 */
package com.att.app2.core.api.rest.data.Device;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Device {
    @SerializedName("deviceGuid")
    private String deviceGuid;
    @SerializedName("movable")
    private boolean movable;
    @SerializedName("canBeDeleted")
    private boolean canBeDeleted;
    @SerializedName("deviceType")
    private String deviceType;
    /**
     * This field has no SerializedName, but Gson still maps non-transient fields by field name. So
     * it is read and written as displayable, and it stays false when the key is absent.
     */
    private boolean displayable = false;
    @SerializedName("events")
    private ArrayList<Event> events;
    @SerializedName("attributes")
    private ArrayList<Attribute> attributes;
    @SerializedName("supportUrl")
    private String supportUrl;
    /**
     * Public and unannotated, so Gson maps it under its field name, anyType. clone copies it.
     */
    public boolean anyType;
    @SerializedName("errorUrls")
    private ErrorUrls errorUrls;

    public ErrorUrls getErrorUrls() {
        return errorUrls;
    }

    public void setErrorUrls(ErrorUrls errorUrls) {
        this.errorUrls = errorUrls;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public boolean isDisplayable() {
        return displayable;
    }

    public void setDisplayable(boolean displayable) {
        this.displayable = displayable;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }


    public String getDeviceGuid() {
        return deviceGuid;
    }

    public void setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public boolean isCanBeDeleted() {
        return canBeDeleted;
    }

    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
    }


    public ArrayList<Event> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<Event> events) {
        this.events = events;
    }

    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Sets the value and the dirty flag on the first matching attribute and returns that
     * attribute. It returns null when no label matches, so the caller can tell that nothing
     * changed.
     */
    public Attribute changeAttribute(String label, String value, boolean isDirty) {
        for (Attribute attribute : attributes) {
            if (attribute.getLabel().equals(label)) {
                attribute.setValue(value);
                attribute.setDirty(isDirty);
                return attribute;
            }
        }
        return null;
    }

    /**
     * Works like the three-argument form but only sets the dirty flag, keeping the current value.
     */
    public Attribute changeAttribute(String label, boolean isDirty) {
        for (Attribute attribute : attributes) {
            if (attribute.getLabel().equals(label)) {
                attribute.setDirty(isDirty);
                return attribute;
            }
        }
        return null;
    }

    /**
     * Returns null both when no attribute matches and when the matching attribute has a null
     * value.
     */
    public String getAttributeValue(String label) {
        for (Attribute attribute : attributes) {
            if (attribute.getLabel().equals(label)) {
                return attribute.getValue();
            }
        }
        return null;
    }


    public Attribute getAttribute(String label) {
        for (Attribute attribute : attributes) {
            if (attribute.getLabel().equals(label)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Resolves the type through Attribute.getDataType, so the first call parses the type and
     * caches it on that attribute.
     */
    public DataType getDeviceAttributeDataType(String label) {
        for (Attribute attribute : attributes) {
            if (attribute.getLabel().equals(label)) {
                return attribute.getDataType();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceGuid='" + deviceGuid + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", movable=" + movable +
                ", displayable=" + displayable +
                ", events=" + events +
                ", attributes=" + attributes +
                ", supportUrl='" + supportUrl + '\'' +
                ", errorUrls='" + errorUrls + '\'' +
                '}';
    }

    @Override
    public Device clone() {
        Device device = new Device();
        device.deviceGuid = this.deviceGuid;
        device.deviceType = this.deviceType;
        device.displayable = this.displayable;
        device.movable = this.movable;
        device.canBeDeleted = this.canBeDeleted;
        device.supportUrl = this.supportUrl;
        device.errorUrls = this.errorUrls;
        device.events = (ArrayList<Event>) this.events.clone();
        device.attributes = new ArrayList<>();
        for (Attribute attribute : this.attributes) {
            device.attributes.add(attribute.clone());
        }
        device.anyType = this.anyType;
        return device;
    }
}
