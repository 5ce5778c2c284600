/*
 * Holds one device attribute's label, protection, data type, value and default value as strings.
 * It copies them into and out of a Wear DataMap under the same five keys.
 */
package com.att.digitallife.wearsupport;

import com.google.android.gms.wearable.DataMap;

public class AttributeDataMap{
	private String label, protection, dataType, value, defaultValue;

	public AttributeDataMap(String label, String protection, String dataType, String value, String defaultValue) {
		this.label = label;
		this.protection = protection;
		this.dataType = dataType;
		this.value = value;
		this.defaultValue = defaultValue;
	}

	/**
	 * Reads exactly the keys that getDeviceAttributeDataMap writes, so a map made there rebuilds
	 * the same five fields.
	 */
	public AttributeDataMap(DataMap dataMap) {
		this(dataMap.getString("label"), 
				dataMap.getString("protection"), 
				dataMap.getString("dataType"), 
				dataMap.getString("value"), 
				dataMap.getString("defaultValue"));
	}
	
	public DataMap getDeviceAttributeDataMap() {
		DataMap dataMap = new DataMap();
		dataMap.putString("label", this.label);
		dataMap.putString("protection", this.protection);
		dataMap.putString("dataType", this.dataType);
		dataMap.putString("value", this.value);
		dataMap.putString("defaultValue", this.defaultValue);
		return dataMap;
	}
}
