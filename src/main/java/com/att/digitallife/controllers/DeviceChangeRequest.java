package com.att.digitallife.controllers;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This object represents a device change request.
 */

public class DeviceChangeRequest implements DLCoreConst {

    private String deviceId;
	
	/* The UUID of the Key that has changed. */
    private String label;
    
    /* The changed value */
    private String newValue;
    
    private String cqid;
    
    /* The previous value */
	private String oldValue;
	
	/* The attribute that changed, could be null */
	private Attribute attribute;

	/**
	 * Only read by toString. ScheduleChangeRequest declares its own public handled that hides this
	 * field.
	 */
	private boolean handled;
	
	/**
	 * type is set only by the map constructor. All other constructors leave it 0, i.e.
	 * DATATYPE_UNKNOWN.
	 */
	public static final int DATATYPE_UNKNOWN = 0;
	public static final int DATATYPE_EVENT = 1;
	public static final int DATATYPE_MOID_CHANGE = 2;
	
	private int type;
	
	public DeviceChangeRequest(Device device, Attribute attribute) {
		deviceId = device.getDeviceGuid();
		this.attribute = attribute;
		label = attribute.getLabel();
		// Taken straight from the attribute, so newValue may be null here, unlike in the string
		// constructors.
		newValue = attribute.getValue();
	}// end of DeviceChangeRequest()
	
	public DeviceChangeRequest(String deviceId, String label, String newValue) {
		this.deviceId = deviceId;
		this.label = label;
		// A null value becomes "", so callers can use getNewValue without a null check.
		this.newValue = newValue == null ? "" : newValue;
	}// end of DeviceChangeRequest()

    public DeviceChangeRequest(String deviceId, String label, String newValue, String oldValue) {
        this.deviceId = deviceId;
        this.label = label;
        this.newValue = newValue == null ? "" : newValue;
        this.oldValue = oldValue;
    }// end of DeviceChangeRequest()

    /**
     * label is set only for type "device" or "event"; otherwise it stays null. newValue is not
     * defaulted to "" here.
     */
    public DeviceChangeRequest(Map<String, String> map) {
		deviceId = map.get("dev");
		newValue = map.get("value");
		cqid = map.get("cqid");
		if(map.containsKey("type") && map.get("type").equals("device")) {
			type = DATATYPE_MOID_CHANGE;
			label = map.get("label");
		} else if(map.containsKey("type") && map.get("type").equals("event")) {
			
			type = DATATYPE_EVENT;
			label = map.get("label");
		} else {
			type = DATATYPE_UNKNOWN;
		}
	}// end of DeviceChangeRequest()

    public static String createDeviceChangeRequestUuid(String deviceId, String keyId) {
        // E.g. ("d1", "status") gives "d1~status".
        return deviceId + "~" + keyId;
    }// end of createDeviceChangeRequestUuid()

    public String getDeviceId() {
        return deviceId;
    }// end of getDeviceId()

    public String getKeyId() {
        return label;
    }// end of getKeyId()

    public String getNewValue() {
        return newValue;
    }// end of getNewValue()

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }// end of setNewValue

    public String getOldValue() {
        return oldValue;
    }// end of getOldValue()

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }// end of setOldValue()

    public String getCQID() {
        return cqid;
    }// end of getCQID()

    @Override
    public boolean equals(Object compare) {
        if (this == compare) return true;
        if (compare == null || !(compare instanceof DeviceChangeRequest)) return false;

        DeviceChangeRequest data = (DeviceChangeRequest) compare;
        return
                areEqual(this, data);
    }// end of equals()

    @Override
    public int hashCode() {
        int result = deviceId == null ? 0 : deviceId.hashCode();
        result = 31 * result + (label == null ? 0 : label.hashCode());
        result = 31 * result + (newValue == null ? 0 : newValue.hashCode());
        return result;
    }// end of hashCode()

    /**
     * Ignores cqid, oldValue, attribute and type. StringUtils.equals treats two nulls as equal.
     */
    private boolean areEqual(DeviceChangeRequest a, DeviceChangeRequest b) {
        return
                StringUtils.equals(a.deviceId, b.deviceId)
                        && StringUtils.equals(a.label, b.label)
                        && StringUtils.equals(a.newValue, b.newValue);
    }// end of areEqual()

    private boolean areParamsEqual(DeviceChangeRequest a, DeviceChangeRequest b, String param) {
        return StringUtils.equals(a.deviceId, b.deviceId);
    }// end of areParamsEqual()

    public String getUuid() {
        return createDeviceChangeRequestUuid(deviceId, label);
    }// end of getUuid()

    public int getType() {
        return type;
    }// end of getType

    public String getLabel() {
        return label;
    }// end of getLabel()

    public void setLabel(String label) {
        this.label = label;
    }// end of setLabel()

    @Override
    public String toString() {
        return "DeviceChangeRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", label='" + label + '\'' +
                ", newValue='" + newValue + '\'' +
                ", cqid='" + cqid + '\'' +
                ", oldValue='" + oldValue + '\'' +
                ", attribute=" + attribute +
                ", type=" + type +
                ", handled=" + handled +
                '}';
    }// end of toString()
}// end of DeviceChangeRequest
