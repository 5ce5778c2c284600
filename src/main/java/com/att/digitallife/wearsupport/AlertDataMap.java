/*
 * Carries one alert's type, urgency and device name. It converts that alert to and from a Wear
 * DataMap, or a string of three parts joined by STRING_DELIMITER.
 */
package com.att.digitallife.wearsupport;

import com.google.android.gms.wearable.DataMap;

public class AlertDataMap implements DLWearConstant{
	private String type;
	private boolean isUrgent;
	private String deviceName;

	public AlertDataMap(String type, boolean isUrgent, String deviceName) {
		this.type = type;
		this.isUrgent = isUrgent;
		this.deviceName = deviceName;
	}

	public AlertDataMap(DataMap dataMap) {
		this(dataMap.getString("type"), 
				dataMap.getBoolean("isUrgent"), 
				dataMap.getString("deviceName"));
	}

	/**
	 * Only a string that splits into exactly three parts fills the fields, so "motion#true#Door"
	 * gives an urgent motion alert. Any other part count leaves the fields null and false.
	 */
	public AlertDataMap(String alertString) {
		String[] alertTemp = alertString.split(STRING_DELIMITER);
		if (alertTemp.length==3) {
			this.type = alertTemp[0];
			this.isUrgent = Boolean.parseBoolean(alertTemp[1]);
			this.deviceName = alertTemp[2];
		}
	}
	
	public DataMap getDeviceAttributeDataMap() {
		DataMap dataMap = new DataMap();
		dataMap.putString("type", this.type);
		dataMap.putBoolean("isUrgent", this.isUrgent);
		dataMap.putString("deviceName", this.deviceName);
		return dataMap;
	}
	
	public String getDeviceAttributeString() {
		// The boolean prints as true or false, which the string constructor parses back.
		return this.type + STRING_DELIMITER + this.isUrgent + STRING_DELIMITER + this.deviceName;
	}
}
