/*
 * Holds one device attribute as five strings: label, protection, data type, current value and
 * default value. It converts to and from a DataMap using those same names as keys, so a map
 * written by getDeviceAttributeDataMap can be read back by the DataMap constructor. Every field
 * can be changed through its setter, and the DataMap is built from the current values each time it
 * is requested.
 */
package com.android.wear.pojo;

import com.google.android.gms.wearable.DataMap;

/**
 * Transferable object holding a device attribute
 */
public class AttributeDataMap {
    private String label, protection, dataType, value, defaultValue;
    public AttributeDataMap(String label,String protection,String dataType,String value,String defaultValue){
        this.label=label;
        this.protection=protection;
        this.dataType=dataType;
        this.value=value;
        this.defaultValue=defaultValue;
    }
    /**
     * to convert DataMap to AttributeDataMap
     * @param deviceAttributeDataMap DataMap
     */
    public AttributeDataMap(DataMap deviceAttributeDataMap){
        // The keys are read in the order the main constructor takes its arguments. Because all
        // five are strings, swapping two would store a value in the wrong field without any error.
        this(deviceAttributeDataMap.getString("label"),deviceAttributeDataMap.getString("protection"),deviceAttributeDataMap.getString("dataType"),
                deviceAttributeDataMap.getString("value"),deviceAttributeDataMap.getString("defaultValue"));
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getProtection() {
        return protection;
    }
    public void setProtection(String protection) {
        this.protection = protection;
    }
    public String getDataType() {
        return dataType;
    }
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    public DataMap getDeviceAttributeDataMap(){
        // A new DataMap is built on every call, so setter calls made afterwards do not change a
        // map already handed out.
        DataMap deviceDataMap =new DataMap();
        deviceDataMap.putString("label",label);
        deviceDataMap.putString("protection",protection);
        deviceDataMap.putString("dataType",dataType);
        deviceDataMap.putString("value",value);
        deviceDataMap.putString("defaultValue",defaultValue);
        return deviceDataMap;
    }

}
