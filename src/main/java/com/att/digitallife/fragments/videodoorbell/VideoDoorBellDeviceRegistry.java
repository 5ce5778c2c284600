/*
 * Filters the user's device list down to a fixed set of device types and stores a chosen left and
 * right companion device for each gateway and host pair. Each side has its own preference file,
 * and both use the same key, the gateway guid followed by the host guid. A stored guid is resolved
 * against a fresh device list on every read, so a device that is gone reads as null while its
 * entry stays stored.
 */
package com.att.digitallife.fragments.videodoorbell;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.application.DLAppData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Video Door Bell device picker preference filtering logic.
 */
@SuppressWarnings("unused")
public class VideoDoorBellDeviceRegistry {

    private static final String SHARED_LHS_DEVICE_FILENAME = "VdbLHSDevice";
    private static final String SHARED_RHS_DEVICE_FILENAME = "VdbRHSDevice";
    /**
     * Exact, case-sensitive type strings. A device with a null type never matches.
     */
    private static final String[] CompatibleDeviceTypes = {
            "door-lock",
            "light-control",
            "light-control-aux",
            "garage-door-controller"
    };

    private SharedPreferences rhsPrefs;
    private SharedPreferences lhsPrefs;

    public VideoDoorBellDeviceRegistry(Context context) {
        lhsPrefs = context.getSharedPreferences(SHARED_LHS_DEVICE_FILENAME, Context.MODE_PRIVATE);
        rhsPrefs = context.getSharedPreferences(SHARED_RHS_DEVICE_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Initiate fetching of the device list from the device manager.
     * This sorts out the device list to include only the devices
     * that are acceptable on the VDB panel
     *
     * @return List of compatible devices.
     */
    public List<Device> getCompatibleDevices() {
        List<Device> rawDeviceList = fetchDeviceListFromManager();
        List<Device> compatibleDeviceList = new ArrayList<>();
        // A null list from the device service gives an empty list, never null.
        if (rawDeviceList == null) {
            return compatibleDeviceList;
        }
        for (Device device : rawDeviceList) {
            if (isCompatible(device.getDeviceType())) {
                compatibleDeviceList.add(device);
            }
        }
        return compatibleDeviceList;
    }

    private boolean isCompatible(String deviceType) {
        for (String matchDeviceType : CompatibleDeviceTypes) {
            if (matchDeviceType.equals(deviceType)) {
                return true;
            }
        }
        return false;
    }

    public Device getLeftHandSideDevice(String gatewayGuid, String hostDeviceGuid) {
        return findDevice(gatewayGuid, hostDeviceGuid, lhsPrefs);
    }

    public Device getRightHandSideDevice(String gatewayGuid, String hostDeviceGuid) {
        return findDevice(gatewayGuid, hostDeviceGuid, rhsPrefs);
    }

    public void setLeftHandSideDevice(String gatewayGuid, String hostDeviceGuid, String deviceGuid) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a read right after the save already sees the new guid.
        lhsPrefs.edit().putString(getPrefsKey(gatewayGuid, hostDeviceGuid), deviceGuid).apply();
    }

    public void setRightHandSideDevice(String gatewayGuid, String hostDeviceGuid, String deviceGuid) {
        rhsPrefs.edit().putString(getPrefsKey(gatewayGuid, hostDeviceGuid), deviceGuid).apply();
    }

    public void resetLeftHandSideDevice(String gatewayGuid, String hostDeviceGuid) {
        lhsPrefs.edit().remove(getPrefsKey(gatewayGuid, hostDeviceGuid)).apply();
    }

    public void resetRightHandSideDevice(String gatewayGuid, String hostDeviceGuid) {
        rhsPrefs.edit().remove(getPrefsKey(gatewayGuid, hostDeviceGuid)).apply();
    }

    private List<Device> fetchDeviceListFromManager() {
        return DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
    }

    /**
     * Plain concatenation with no separator. Gateway "G1" and host "H9" give the key "G1H9".
     */
    private String getPrefsKey(String gatewayGuid, String hostDeviceGuid) {
        return gatewayGuid + hostDeviceGuid;
    }

    private Device findDevice(String gatewayGuid, String hostDeviceGuid, SharedPreferences prefs) {
        // A missing key or an empty stored guid skips the device lookup and returns null.
        String deviceGuid = prefs.getString(getPrefsKey(gatewayGuid, hostDeviceGuid), null);
        if (!StringUtils.isEmpty(deviceGuid)) {
            // The match is made against all user devices, not only compatible ones, so a stored
            // device whose type is no longer compatible is still returned.
            List<Device> allCurrentDevices = fetchDeviceListFromManager();
            Device matchDevice = findDeviceFromList(deviceGuid, allCurrentDevices);
            if (matchDevice != null) {
                return matchDevice;
            }
        }
        return null;
    }

    private Device findDeviceFromList(String deviceGuid, List<Device> deviceList) {
        if (deviceList != null) {
            for (Device device : deviceList) {
                if (!StringUtils.isEmpty(deviceGuid) && deviceGuid.equals(device.getDeviceGuid())) {
                    return device;
                }
            }
        }
        return null;
    }
}
