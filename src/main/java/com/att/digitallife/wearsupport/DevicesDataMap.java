/*
 * Packs a device into a Wear DataMap for sending and unpacks one on receipt. For devices with
 * default controls or cameras, the sending constructor keeps only attributes whose label is a
 * capability, status or, for garage-door controllers, the command result. System and controller
 * devices keep all attributes, and any other device keeps none. The receiving constructor rebuilds
 * both the raw attribute maps and AttributeDataMap objects. getDeviceDataMap writes the raw maps
 * back under the same keys, so a received device can be sent on unchanged.
 */
package com.att.digitallife.wearsupport;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.Capability;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

public class DevicesDataMap implements DLWearConstant{
	private String deviceGuid;
	private String deviceType;
	private String deviceGroup;
	/**
	 * Filled only by the receiving constructor, while the sending side keeps attributes only as
	 * raw maps.
	 */
	private ArrayList<AttributeDataMap> attributes;
    /**
     * These are the maps actually stored and sent under the "attributes" key.
     */
    private ArrayList<DataMap> attributeDataMapArrayList;
	private ArrayList<String> defaultContol;
	private boolean movable;
	private boolean canBeDeleted;

	public DevicesDataMap(String deviceGuid, String deviceType, String deviceGroup, boolean movable, boolean canBeDeleted, ArrayList<Attribute> attributes, DeviceConfig deviceConfig) {
		this.deviceGuid = deviceGuid;
		this.deviceType = deviceType;
		this.movable = movable;
		this.canBeDeleted = canBeDeleted;
		// A missing config gives an empty control list, which routes the device to the type checks
		// below.
		if (deviceConfig != null) {
			this.defaultContol = deviceConfig.getDefaultContol();
		} else {
			this.defaultContol = new ArrayList<String>();
		}
		this.deviceGroup = deviceGroup;
		attributeDataMapArrayList = new ArrayList<DataMap>();
        ArrayList<String> showingAttbs = new ArrayList<String>();
        if (deviceConfig != null) {
	        for (Capability capability : deviceConfig.getCapabilities()) {
	        	showingAttbs.add(capability.getCapability());
	        }
        }
        // Status is always kept for filtered devices, even when the config lists no capabilities.
        showingAttbs.add(ATTRIBUTE_LABEL_STATUS);
        // This check compares deviceGroup, not deviceType, with the controller name.
        if (DEVICE_TYPE_GARAGE_DOOR_CONTROLLER.equalsIgnoreCase(deviceGroup)) {
	        showingAttbs.add(ATTRIBUTE_LABEL_GARAGE_DOOR_COMMAND_RESULT);
        }
        
        // The camera test matters only when the control list is empty. A camera with no config
        // still keeps its status attribute, because status was added above.
        if ((this.defaultContol != null && this.defaultContol.size()>0) || deviceType.equalsIgnoreCase("camera")){ // only save the attributes that are shown
			for (Attribute attribute : attributes) {
				if (showingAttbs.contains(attribute.getLabel())){
					AttributeDataMap attributeDataMap = new AttributeDataMap(attribute.getLabel(),
														attribute.getProtection(),
														attribute.getDataType().getType(),
														attribute.getValue(),
														attribute.getDefaultValue());
					// Each kept attribute is stored in its DataMap form right away.
					attributeDataMapArrayList.add(attributeDataMap.getDeviceAttributeDataMap());
				}
			}
		} else if (deviceType.equalsIgnoreCase("digital-life-system")) { // for system keep all attributes
			for (Attribute attribute : attributes) {
				AttributeDataMap attributeDataMap = new AttributeDataMap(attribute.getLabel(),
													attribute.getProtection(),
													attribute.getDataType().getType(),
													attribute.getValue(),
													attribute.getDefaultValue());
				attributeDataMapArrayList.add(attributeDataMap.getDeviceAttributeDataMap());
			}
		} else if (deviceType.equalsIgnoreCase("digital-life-controller")) { // for dlc keep all attributes
			for (Attribute attribute : attributes) {
				AttributeDataMap attributeDataMap = new AttributeDataMap(attribute.getLabel(),
													attribute.getProtection(),
													attribute.getDataType().getType(),
													attribute.getValue(),
													attribute.getDefaultValue());
				attributeDataMapArrayList.add(attributeDataMap.getDeviceAttributeDataMap());
			}
		}
	}

	public DevicesDataMap(DataMap dataMap) {
		this.deviceGuid = dataMap.getString("deviceGuid");
		this.deviceType = dataMap.getString("deviceType");
		this.deviceGroup = dataMap.getString("deviceGroup");
		this.movable = dataMap.getBoolean("movable");
		this.canBeDeleted = dataMap.getBoolean("canBeDeleted");
		// The key must match the one getDeviceDataMap writes, spelling included.
		this.defaultContol = dataMap.getStringArrayList("defaultContol");
		attributeDataMapArrayList = dataMap.getDataMapArrayList("attributes");
		attributes = new ArrayList<AttributeDataMap>();
		for (DataMap attributeDataMap : attributeDataMapArrayList) {
			AttributeDataMap dataMapUpdated = new AttributeDataMap(attributeDataMap);
			attributes.add(dataMapUpdated);
		}
	}

	public DataMap getDeviceDataMap() {
		DataMap dataMap = new DataMap();
		dataMap.putString("deviceGuid", deviceGuid);
		dataMap.putString("deviceType", deviceType);
		dataMap.putString("deviceGroup", deviceGroup);
		dataMap.putBoolean("movable", movable);
		dataMap.putBoolean("canBeDeleted", canBeDeleted);
		dataMap.putStringArrayList("defaultContol", defaultContol);
		dataMap.putDataMapArrayList("attributes", attributeDataMapArrayList);
		return dataMap;
	}
}
