/*
 * A mutable holder for six device values, all kept as Strings: id, attribute, current state,
 * requested new state, dimmer value and type. Nothing parses, checks or links these values; each
 * getter returns what its setter last stored.
 */
package com.att.digitallife.utilities;

public class DeviceDataBean {

	private String deviceId;
	private String deviceAttribute;
	private String currentDeviceState;
	private String newDeviceState;
	private String currentDimmerValue;
	private String deviceType;
	
	
	/**
	 * Leaves every field null until its setter is called, so callers must set the values they
	 * later read.
	 */
	public DeviceDataBean() {

	}


	public String getDeviceId() {
		return deviceId;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public String getDeviceAttribute() {
		return deviceAttribute;
	}


	public void setDeviceAttribute(String deviceAttribute) {
		this.deviceAttribute = deviceAttribute;
	}


	public String getCurrentDeviceState() {
		return currentDeviceState;
	}


	public void setCurrentDeviceState(String currentDeviceState) {
		this.currentDeviceState = currentDeviceState;
	}


	public String getNewDeviceState() {
		return newDeviceState;
	}


	public void setNewDeviceState(String newDeviceState) {
		this.newDeviceState = newDeviceState;
	}


	public String getCurrentDimmerValue() {
		return currentDimmerValue;
	}


	/**
	 * Stored as text like the other fields; no numeric range or format is enforced here.
	 */
	public void setCurrentDimmerValue(String currentDimmerValue) {
		this.currentDimmerValue = currentDimmerValue;
	}


	public String getDeviceType() {
		return deviceType;
	}


	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	

}
