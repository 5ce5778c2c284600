/*
 * Keeps the wearable app's shared in-memory state on one lazily created instance: the device list,
 * programs, system alerts, the selected device and the temperature unit preference. Its accessors
 * store and return the very list objects passed in, so every caller sees and edits the same data.
 * Three lazily built maps turn a device type string into a string resource id for the on, off and
 * offline form of a device icon. The device helpers all read the list given to
 * setDevicesArrayList, so that setter must run before them.
 */
package com.android.wear.utilities;

import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.AttributeDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.pojo.DevicesDataMap;
import com.android.wear.pojo.ProgramsDataMap;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DLWearAppData {
	private ArrayList<AlertDataMap> systemAlerts;
	private DevicesDataMap selectedDevice;
	/**
	 * The single shared instance, created on the first getInstance call and kept for the life of
	 * the process.
	 */
	private static DLWearAppData instance;
	private String temperatureUnitPreference;
	private Map<String, Integer> onDeviceToIconMap;
	private Map<String, Integer> offDeviceToIconMap;
	private Map<String, Integer> offlineDeviceToIconMap;
	private ArrayList<DevicesDataMap> devicesArrayList;
	private ArrayList<ProgramsDataMap> programsArrayList;
	private boolean international;

	private DLWearAppData(){
		
	}
	
	/**
	 * The method is static synchronized, so it locks on the class and concurrent first calls
	 * cannot each build their own instance; every later call returns the stored one.
	 */
	public static synchronized DLWearAppData getInstance(){
		if (instance == null) {
			instance = new DLWearAppData();
		}
		return instance;
	}
	
	/**
	 * @return the systemAlerts
	 */
	public ArrayList<AlertDataMap> getSystemAlerts() {
		return systemAlerts;
	}
	
	/**
	 * @param systemAlerts the systemAlerts to set
	 */
	public void setSystemAlerts(ArrayList<AlertDataMap> systemAlerts) {
		// Stores the caller's list itself, not a copy, so later changes the caller makes to that
		// list show up here too.
		this.systemAlerts = systemAlerts;
	}
	
	public DevicesDataMap getSelectedDevice() {
		return selectedDevice;
	}
	
	public void setSelectedDevice(DevicesDataMap selectedDevice) {
		// Holds a reference to one entry, usually from the device list; updateDevices edits
		// attributes in place, so such edits also show through this reference.
		this.selectedDevice = selectedDevice;
	}

	public String getTemperatureUnitPreference() {
		return temperatureUnitPreference;
	}

	public void setTemperatureUnitPreference(String temperatureUnitPreference) {
		this.temperatureUnitPreference = temperatureUnitPreference;
	}

	/**
	 * Builds the map on the first call and caches it, so later calls return the same map. Lookups
	 * are case-sensitive and an unknown type yields null. For example, "thermostat" gives
	 * thermostat_unicode here, thermostatOff_unicode in the off map and thermostatOffline_unicode
	 * in the offline map.
	 */
	public Map<String, Integer> getOnDeviceToIconMap() {
		if (onDeviceToIconMap == null) {
			// The double braces declare an anonymous HashMap subclass whose instance initializer
			// runs these puts once, when the map is built.
			onDeviceToIconMap = new HashMap<String, Integer>() {
			{			
				put("blinds", R.string.lutronBlinds_unicode);
				put("smart-plug", R.string.smartPlug_unicode);
				put("thermostat", R.string.thermostat_unicode);
				put("nest-thermostat",R.string.thermostat_unicode);
				put("nest-thermostat-uk",R.string.thermostat_unicode);
				put("horstmann-thermostat",R.string.thermostat_unicode);
				put("tado-thermostat",R.string.thermostat_unicode);
				put("digital-life-system", R.string.digitalLifeSystem_unicode);
				put("digital-life-controller", R.string.digitalLifeController_unicode);
				put("conversion-kit", R.string.conversionKit_unicode);
				put("light-control", R.string.lightControl_unicode);
				put("co-sensor", R.string.coSensor_unicode);
				put("contact-sensor", R.string.contactSensor_unicode);
				put("camera", R.string.camera_unicode);
				put("glass-break-sensor", R.string.glassBreakSenosr_unicode);
				put("door-lock", R.string.doorLock_unicode);
				put("smoke-sensor", R.string.smokeSensor_unicode);
				put("heat-sensor", R.string.smokeSensor_unicode);
				put("motion-sensor", R.string.motionSensor_unicode);
				put("water-shutoff", R.string.waterShutOff_unicode);
				put("garage-door-controller", R.string.garageDoorController_unicode);
				put("garage-door-sensor", R.string.garageDoorSensor_unicode);
				put("water-sensor", R.string.waterSensor_unicode);
				put("alarm-keypad", R.string.alarmKeypad_unicode);
				put("alarm-keypad2", R.string.alarmKeypad_unicode);
				put("energy-manager", R.string.smartPlug_unicode);
				put("zwave-controller", R.string.thermostat_unicode);
				put("indoor-siren", R.string.indoorSiren_unicode);
				put("outdoor-siren", R.string.indoorSiren_unicode);
				put("keychain-remote", R.string.keyChainRemote_unicode);
				put("panic-device", R.string.panicdevice_unicode);
				put("vibration-sensor", R.string.vibrationSensor_unicode);
				put("weather", R.string.weather_unicode);
				// A plain entry under this literal key, so a caller can look it up as a fallback.
				// It maps to the same resource as the motion sensor type.
				put("NOT_FOUND",R.string.motionSensor_unicode);
				put("pantilt",R.string.pantiltCamera_unicode);
				put("blooddevice",R.string.bloodDevice_unicode);
				put("bodydevice",R.string.bodyDevice_unicode);
				put("repeater",R.string.repeater_unicode);
				put("light-control-aux",R.string.lightControl_unicode);
				put("photo-detector", R.string.photoDetector_unicode);
				put("nestcam", R.string.camera_unicode);
				}
			};
		}
		
		return onDeviceToIconMap;
	}

	/**
	 * Has the same keys as the on map. Types with a distinct off form (blinds, plugs, thermostats,
	 * lights, door lock, garage controller, sirens, energy manager) get an Off resource, and the
	 * others reuse their on resource.
	 */
	public Map<String, Integer> getOffDeviceToIconMap() {
		if (offDeviceToIconMap == null) {
			offDeviceToIconMap = new HashMap<String, Integer>() {
			{			
				put("blinds", R.string.lutronBlindsOff_unicode);
				put("smart-plug", R.string.smartPlugOff_unicode);
				put("thermostat", R.string.thermostatOff_unicode);
				put("nest-thermostat",R.string.thermostatOff_unicode);
				put("nest-thermostat-uk",R.string.thermostatOff_unicode);
				put("horstmann-thermostat",R.string.thermostatOff_unicode);
				put("tado-thermostat",R.string.thermostatOff_unicode);
				put("digital-life-system", R.string.digitalLifeSystem_unicode);
				put("digital-life-controller", R.string.digitalLifeController_unicode);
				put("conversion-kit", R.string.conversionKit_unicode);
				put("light-control", R.string.lightControlOff_unicode);
				put("co-sensor", R.string.coSensor_unicode);
				put("contact-sensor", R.string.contactSensor_unicode);
				put("camera", R.string.camera_unicode);
				put("glass-break-sensor", R.string.glassBreakSenosr_unicode);
				put("door-lock", R.string.doorLockOff_unicode);
				put("smoke-sensor", R.string.smokeSensor_unicode);
				put("heat-sensor", R.string.smokeSensor_unicode);
				put("motion-sensor", R.string.motionSensor_unicode);
				put("water-shutoff", R.string.waterShutOff_unicode);
				put("garage-door-controller", R.string.garageDoorControllerOff_unicode);
				put("garage-door-sensor", R.string.garageDoorSensor_unicode);
				put("water-sensor", R.string.waterSensor_unicode);
				put("alarm-keypad", R.string.alarmKeypad_unicode);
				put("alarm-keypad2", R.string.alarmKeypad_unicode);
				put("energy-manager", R.string.smartPlugOff_unicode);
				put("zwave-controller", R.string.thermostatOff_unicode);
				put("indoor-siren", R.string.indoorSirenOff_unicode);
				put("outdoor-siren", R.string.indoorSirenOff_unicode);
				put("keychain-remote", R.string.keyChainRemote_unicode);
				put("panic-device", R.string.panicdevice_unicode);
				put("vibration-sensor", R.string.vibrationSensor_unicode);
				put("weather", R.string.weather_unicode);
				put("NOT_FOUND",R.string.motionSensor_unicode);
				put("pantilt",R.string.pantiltCamera_unicode);
				put("blooddevice",R.string.bloodDevice_unicode);
				put("bodydevice",R.string.bodyDevice_unicode);
				put("repeater",R.string.repeater_unicode);
				put("light-control-aux",R.string.lightControl_unicode);
				put("photo-detector", R.string.photoDetector_unicode);
				put("nestcam", R.string.camera_unicode);
				}
			};
		}
		
		return offDeviceToIconMap;
	}

	/**
	 * Has the same keys as the other two maps, but the sirens map back to their plain resource
	 * rather than an off one. The water shutoff gets its own offline resource, which the off map
	 * does not give it.
	 */
	public Map<String, Integer> getOfflineDeviceToIconMap() {
		if (offlineDeviceToIconMap == null) {
			offlineDeviceToIconMap = new HashMap<String, Integer>() {
			{			
				put("blinds", R.string.lutronBlindsOffline_unicode);
				put("smart-plug", R.string.smartPlugOffline_unicode);
				put("thermostat", R.string.thermostatOffline_unicode);
				put("nest-thermostat",R.string.thermostatOffline_unicode);
				put("nest-thermostat-uk",R.string.thermostatOffline_unicode);
				put("horstmann-thermostat",R.string.thermostatOffline_unicode);
				put("tado-thermostat",R.string.thermostatOffline_unicode);
				put("digital-life-system", R.string.digitalLifeSystem_unicode);
				put("digital-life-controller", R.string.digitalLifeController_unicode);
				put("conversion-kit", R.string.conversionKit_unicode);
				put("light-control", R.string.lightControlOffline_unicode);
				put("co-sensor", R.string.coSensor_unicode);
				put("contact-sensor", R.string.contactSensor_unicode);
				put("camera", R.string.camera_unicode);
				put("glass-break-sensor", R.string.glassBreakSenosr_unicode);
				put("door-lock", R.string.doorLockOffline_unicode);
				put("smoke-sensor", R.string.smokeSensor_unicode);
				put("heat-sensor", R.string.smokeSensor_unicode);
				put("motion-sensor", R.string.motionSensor_unicode);
				put("water-shutoff", R.string.waterShutOff_Offline_unicode);
				put("garage-door-controller", R.string.garageDoorControllerOffline_unicode);
				put("garage-door-sensor", R.string.garageDoorSensor_unicode);
				put("water-sensor", R.string.waterSensor_unicode);
				put("alarm-keypad", R.string.alarmKeypad_unicode);
				put("alarm-keypad2", R.string.alarmKeypad_unicode);
				put("energy-manager", R.string.smartPlugOffline_unicode);
				put("zwave-controller", R.string.thermostatOffline_unicode);
				put("indoor-siren", R.string.indoorSiren_unicode);
				put("outdoor-siren", R.string.indoorSiren_unicode);
				put("keychain-remote", R.string.keyChainRemote_unicode);
				put("panic-device", R.string.panicdevice_unicode);
				put("vibration-sensor", R.string.vibrationSensor_unicode);
				put("weather", R.string.weather_unicode);
				put("NOT_FOUND",R.string.motionSensor_unicode);
				put("pantilt",R.string.pantiltCamera_unicode);
				put("blooddevice",R.string.bloodDevice_unicode);
				put("bodydevice",R.string.bodyDevice_unicode);
				put("repeater",R.string.repeater_unicode);
				put("light-control-aux",R.string.lightControl_unicode);
				put("photo-detector", R.string.photoDetector_unicode);
				put("nestcam", R.string.camera_unicode);
				}
			};
		}
		
		return offlineDeviceToIconMap;
	}

	public ArrayList<DevicesDataMap> getDevicesArrayList() {
		// Returns the stored list, or null before setDevicesArrayList has been called.
		return devicesArrayList;
	}

	public void setDevicesArrayList(ArrayList<DevicesDataMap> devicesArrayList) {
		this.devicesArrayList = devicesArrayList;
	}

	/**
	 * Returns a new list holding every device except those whose type matches one of the two names
	 * below, ignoring case. The stored list must be non-null and each device must have a non-null
	 * type.
	 */
	public ArrayList<DevicesDataMap> getAllTwoWayDevicesArrayList(){
		// Works on a copy so that the removals below leave the shared list and its other readers
		// untouched.
		ArrayList<DevicesDataMap> twoWayDeviceArray = new ArrayList<>(devicesArrayList);
		Iterator<DevicesDataMap> arrayIterator = twoWayDeviceArray.iterator();
		
		while (arrayIterator.hasNext()) {
			DevicesDataMap currentDevice = arrayIterator.next();
			
			if (currentDevice.getDeviceType().equalsIgnoreCase("digital-life-system") || 
					currentDevice.getDeviceType().equalsIgnoreCase("digital-life-controller")) {
				// Removing through the iterator is the only way to delete during this loop without
				// ConcurrentModificationException.
				arrayIterator.remove();
			}		
		}
		
		return twoWayDeviceArray;
	}

	/**
	 * Applies one attribute change to the shared device objects in place. GUID and label both
	 * match ignoring case. If no device or attribute matches, nothing changes. The stored device
	 * list and each matching device's attribute list must be non-null.
	 */
	public void updateDevices(DeviceChangeRequestDataMap deviceChangeRequest) {	
		// The loop does not stop after a match, so every device carrying the same GUID is updated.
		for(DevicesDataMap deviceData : getDevicesArrayList()){	
			if(deviceData.getDeviceGuid().equalsIgnoreCase(deviceChangeRequest.getDeviceGuid())){
				for(AttributeDataMap attributeData : deviceData.getAttributes()){
					if(attributeData.getLabel().equalsIgnoreCase(deviceChangeRequest.getLabel())){
						attributeData.setValue(deviceChangeRequest.getNewValue());
						// Only the first attribute whose label matches is set, even if later ones
						// share that label.
						break;					
					}
				}
				
			}
		}

	}

	public ArrayList<ProgramsDataMap> getProgramsArrayList() {
		return programsArrayList;
	}

	public void setProgramsArrayList(ArrayList<ProgramsDataMap> programsArrayList) {
		this.programsArrayList = programsArrayList;
	}
	
	/**
	 * Returns the value of the first non-null attribute whose label equals the given one ignoring
	 * case. A null or empty list, a null label or no match returns null, as does a match whose
	 * value is null, so callers cannot tell these cases apart.
	 */
	public String getAttributeValue(String label, ArrayList<AttributeDataMap> attributes){
		
		if (attributes == null || attributes.size() == 0 || label == null) {
			return null;
		}
		
		for (AttributeDataMap currentAttribute : attributes) {
			if (currentAttribute != null && label.equalsIgnoreCase(currentAttribute.getLabel())) {
				return currentAttribute.getValue();
			}
		}
		
		return null;
	}

	/**
	 * Builds a new map on each call from the full stored list. No types are filtered out, despite
	 * the local name. A null or empty list gives an empty map rather than null.
	 */
	public Map<String, DevicesDataMap> getDevicesById(){
		ArrayList<DevicesDataMap> twoWayDevices = getDevicesArrayList();
		Map<String, DevicesDataMap> deviceMap = new HashMap<String, DevicesDataMap>();
		
		if (twoWayDevices != null && twoWayDevices.size() > 0) {
			for (DevicesDataMap currentDevice : twoWayDevices) {
				// Keys are GUIDs as stored, so the lookup is case-sensitive, unlike updateDevices.
				// When two devices share a GUID, the later one in the list replaces the earlier
				// one.
				deviceMap.put(currentDevice.getDeviceGuid(), currentDevice);
			}
		}
		
		return deviceMap;
	}
}
