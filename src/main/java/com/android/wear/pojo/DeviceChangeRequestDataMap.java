/*
 * Describes a request to change one attribute of a device: its guid, the attribute label, and the
 * new and old values. The request travels either as a DataMap or as a "#"-joined byte array. The
 * raw-string constructor reads the byte form back after it is decoded to text, turning any part
 * that equals its own field's name into an empty string.
 */
package com.android.wear.pojo;

import com.google.android.gms.wearable.DataMap;

/**
 * Transferable Object to contain device change request data values
 */
public class DeviceChangeRequestDataMap {
    private String deviceGuid;
    private String label;
    private String newValue , oldValue;

    public DeviceChangeRequestDataMap(String deviceGuid, String label, String newValue) {
        this.deviceGuid = deviceGuid;
        this.label = label;
        // A null new value is stored as an empty string, and this constructor leaves oldValue
        // unset.
        this.newValue = newValue != null? newValue: "";
    }

    public DeviceChangeRequestDataMap(String deviceGuid, String label, String newValue, String oldValue) {
        this.deviceGuid = deviceGuid;
        this.label = label;
        this.newValue = newValue != null? newValue: "";
        this.oldValue = oldValue;
    }

    public DeviceChangeRequestDataMap(String rawData) {
        // Expects at least four parts. Example: "g1#mode#on#off" gives label "mode", newValue "on"
        // and oldValue "off", while "g1#label#newValue#oldValue" leaves all three empty. The limit
        // -1 keeps a trailing empty old value as a fourth part.
        String[] value = rawData.split("#", -1);
        deviceGuid = value[0];
        label = value[1].equalsIgnoreCase("label")? "": value[1];
        newValue = value[2].equalsIgnoreCase("newValue")? "": value[2];
        oldValue = value[3].equalsIgnoreCase("oldValue")? "": value[3];

    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public String getLabel() {
        return label;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public byte[] getByteArrayDCR(){
        String rawString = deviceGuid+"#"+label+"#"+newValue+"#"+oldValue;
        // getBytes uses the platform default charset, so the receiving side must decode with the
        // same charset before passing the text to the raw-string constructor.
        byte[] rawData = rawString.getBytes();
        return rawData;
    }

    public DataMap getDeviceDataMap(){
        DataMap deviceDataMap =new DataMap();
        deviceDataMap.putString("deviceGuid",deviceGuid);
        deviceDataMap.putString("label",label);
        deviceDataMap.putString("newValue",newValue);
        deviceDataMap.putString("oldValue",oldValue);
        return deviceDataMap;
    }

}
