/*
 * Holds one self-connect device entry that Gson maps from JSON. It carries class, device type and
 * subclass identifiers, a count, an install value and five monitoring or device-category flags,
 * each with a plain getter and setter.
 */
package com.att.app2.core.api.rest.data.Device;

import com.google.gson.annotations.SerializedName;

public class SelfConnectDevice {

    @SerializedName("classId")
    private String classId;

    @SerializedName("deviceType")
    private String deviceType;

    /**
     * The key is "subClassid" with a lowercase "id", unlike "classId". Gson matches keys exactly,
     * so the case must agree.
     */
    @SerializedName("subClassid")
    private String subClassid;

    /**
     * A primitive int, so a missing "count" key leaves 0 rather than null.
     */
    @SerializedName("count")
    private int count;

    /**
     * Kept as free text; nothing here limits which values it takes.
     */
    @SerializedName("install")
    private String install;

    /**
     * Gson matches the key exactly as spelled, "selftMonitoring". When the key is absent this
     * primitive stays false.
     */
    @SerializedName("selftMonitoring")
    private boolean selftMonitoring;

    /**
     * Like every flag below, a primitive boolean defaults to false when its key is missing, so
     * false cannot tell an absent key from an explicit false.
     */
    @SerializedName("professionalMonitoring")
    private boolean professionalMonitoring;

    @SerializedName("nonMonitoring")
    private boolean nonMonitoring;

    @SerializedName("lifeSafetyDevice")
    private boolean lifeSafetyDevice;

    @SerializedName("lifeStyleDevice")
    private boolean lifeStyleDevice;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSubClassid() {
        return subClassid;
    }

    public void setSubClassid(String subClassid) {
        this.subClassid = subClassid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getInstall() {
        return install;
    }

    public void setInstall(String install) {
        this.install = install;
    }

    public boolean isSelftMonitoring() {
        return selftMonitoring;
    }

    public void setSelftMonitoring(boolean selftMonitoring) {
        // The setters store values as given; no setter changes any other flag.
        this.selftMonitoring = selftMonitoring;
    }

    public boolean isProfessionalMonitoring() {
        return professionalMonitoring;
    }

    public void setProfessionalMonitoring(boolean professionalMonitoring) {
        this.professionalMonitoring = professionalMonitoring;
    }

    public boolean isNonMonitoring() {
        return nonMonitoring;
    }

    public void setNonMonitoring(boolean nonMonitoring) {
        this.nonMonitoring = nonMonitoring;
    }

    public boolean isLifeSafetyDevice() {
        return lifeSafetyDevice;
    }

    public void setLifeSafetyDevice(boolean lifeSafetyDevice) {
        this.lifeSafetyDevice = lifeSafetyDevice;
    }

    public boolean isLifeStyleDevice() {
        return lifeStyleDevice;
    }

    public void setLifeStyleDevice(boolean lifeStyleDevice) {
        this.lifeStyleDevice = lifeStyleDevice;
    }

    /**
     * Prints every field and quotes the string values, so a null string shows as 'null'.
     */
    public String toString() {
        return "SelfConnectDevice{" +
                "classId='" + classId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", subClassid='" + subClassid + '\'' +
                ", count=" + count +
                ", install='" + install + '\'' +
                ", selftMonitoring=" + selftMonitoring +
                ", professionalMonitoring=" + professionalMonitoring +
                ", nonMonitoring=" + nonMonitoring +
                ", lifeSafetyDevice=" + lifeSafetyDevice +
                ", lifeStyleDevice=" + lifeStyleDevice +
                '}';
    }
}
