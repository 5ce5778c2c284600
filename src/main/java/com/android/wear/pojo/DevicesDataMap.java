/*
 * Wraps one device received as a DataMap: its guid, type, group, movable and deletable flags, a
 * list of default-control strings, and its attributes. The constructor converts each nested
 * attribute DataMap into an AttributeDataMap but also keeps the original DataMap list.
 * getDeviceDataMap writes that original list back, so changes made through setAttributes or to the
 * AttributeDataMap objects do not appear in the DataMap it produces.
 */
package com.android.wear.pojo;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

/**
 * to convert DataMap to DevicesDataMap
 */
public class DevicesDataMap {
    private String deviceGuid;
    private String deviceType;
    private boolean movable;
    private boolean canBeDeleted;
    private String deviceGroup;

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public ArrayList<String> getDefaultContol() {
        return defaultContol;
    }

    public void setDefaultContol(ArrayList<String> defaultContol) {
        this.defaultContol = defaultContol;
    }

    private ArrayList<DataMap> attributeDataMapArrayList;
    private ArrayList<AttributeDataMap> attributes;
    private ArrayList<String> defaultContol;

    public DevicesDataMap(DataMap deviceDataMap) {
        this.deviceGuid = deviceDataMap.getString("deviceGuid");
        this.deviceType = deviceDataMap.getString("deviceType");
        this.deviceGroup = deviceDataMap.getString("deviceGroup");
        this.movable = deviceDataMap.getBoolean("movable");
        this.canBeDeleted = deviceDataMap.getBoolean("canBeDeleted");
        this.defaultContol=deviceDataMap.getStringArrayList("defaultContol");
        // The "attributes" key must be present, because the loop below iterates the returned list
        // without a null check.
        attributeDataMapArrayList = deviceDataMap.getDataMapArrayList("attributes");
        attributes= new ArrayList<>();
        // Each nested DataMap becomes one AttributeDataMap in the same order; for example, two
        // attribute maps give a two-element attributes list.
        for(DataMap attributeDataMap: attributeDataMapArrayList){
            AttributeDataMap attribute = new AttributeDataMap(attributeDataMap);
            attributes.add(attribute);
        }
    }
    public String getDeviceGuid() {
        return deviceGuid;
    }
    public void setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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
    public ArrayList<AttributeDataMap> getAttributes() {
        return attributes;
    }
    public void setAttributes(ArrayList<AttributeDataMap> attributes) {
        this.attributes = attributes;
    }

    public String getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(String deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public DataMap getDeviceDataMap(){
        DataMap deviceDataMap =new DataMap();
        deviceDataMap.putString("deviceGuid", deviceGuid);
        deviceDataMap.putString("deviceType", deviceType);
        deviceDataMap.putString("deviceGroup", deviceGroup);
        deviceDataMap.putBoolean("movable", movable);
        deviceDataMap.putBoolean("canBeDeleted", canBeDeleted);
        // These keys mirror the ones the constructor reads, so the map produced here can be passed
        // back to the DataMap constructor.
        deviceDataMap.putStringArrayList("defaultContol", defaultContol);
        deviceDataMap.putDataMapArrayList("attributes", attributeDataMapArrayList);
        return deviceDataMap;
    }

}
