/*
 * Groups the cached device list into display lists keyed by device type, sends attribute changes
 * to the REST device service on background tasks, and tells registered listeners about each
 * change. A change usually updates the cached device and notifies listeners at once, then
 * schedules a per-request revert timer. A later update with the same request cancels that timer,
 * while a timeout puts the old value back and notifies again. Listener lists and the timer map are
 * static, so every controller instance shares them. Rule-set changes also trigger a program
 * refresh and can clear a program's wait mode through a stored CQID entry.
 */
package com.att.digitallife.controllers;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.ProgramController.MessageCondensedProgram;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.interfaces.IAlarmChangeListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.INestAsyncResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

public class DeviceDataController extends BaseController {

    /**
     * The prefix and suffix constants below are removed with String.replace in
     * getDevicesMergeNest, which acts on every occurrence inside the type string, not only at its
     * start or end; EMPTY is the replacement text.
     */
    private final static String EMPTY = "";
    private final static String HORSTMANN_HEADER = "horstmann-";
    private final static String TADO_HEADER = "tado-";
    private final static String NEST_HEADER = "nest-";
    private final static String MCO_HEADER = "mco-";
    private final static String NEST_UK_FOOTER = "-uk";
    private final static String TADO_HOT_WATER_HEATER_HEADER = "hot-water-heater";
    /**
     * Common grouping key for all vendor thermostat types and the hot-water-heater type.
     */
    private final static String THERMOSTAT = "thermostat";

    /**
     * Static, so shared by every controller instance; the list locks on itself, while the
     * synchronized methods below lock on the controller instance.
     */
    final protected static List<IDeviceChangeListener> deviceChangeListeners = Collections.synchronizedList(new ArrayList<IDeviceChangeListener>());
    /**
     * Static alarm listener list shared by every controller instance.
     */
    final private static List<IAlarmChangeListener> alarmChangeListeners = new ArrayList<IAlarmChangeListener>();
    /**
     * Maps a pending request key to the daemon Timer that will revert it. The key is the request
     * uuid, or deviceId~snapshot for snapshot requests, e.g. device "12" gives "12~snapshot".
     * Every access in this class locks on the map itself.
     */
    final private static HashMap<String, Timer> pendingEventDataTimers = new HashMap<>();

    /**
     * Delay in milliseconds that RefreshPrograms sleeps before it fetches the condensed program
     * list.
     */
    private final int programRefreshWait = 250;

    public DeviceDataController() {
        super();
    }

    /**
     *  Adds an iAlarmChangeListener
     */
    public void addAlarmChangeListener(IAlarmChangeListener listener) {
        // No duplicate check, so adding the same listener twice stores it twice.
        alarmChangeListeners.add(listener);
    }

    /**
     *  Removes an iAlarmChangeListener
     */
    public void removeAlarmChangeListener(IAlarmChangeListener listener) {
        // Removes only the first matching entry, as ArrayList.remove does.
        alarmChangeListeners.remove(listener);
    }

    /**
     *  Registers a listener to detect device changes
     */
    synchronized public void addDataChangeListener(IDeviceChangeListener listener) {
        // The duplicate check makes repeated registration of one listener a no-op; matching uses
        // the listener's equals.
        if (!deviceChangeListeners.contains(listener)) {
            deviceChangeListeners.add(listener);
        }
    }

    /**
     * Inserts at the given position with no duplicate check, so a listener already present is
     * registered twice. An index outside 0..size throws IndexOutOfBoundsException. The position
     * sets the order in which notifyAllDeviceChange calls listeners.
     */
    synchronized public void addDataChangeListener(int index, IDeviceChangeListener listener) {
        deviceChangeListeners.add(index, listener);
    }

    /**
     *  Removes device change listeners
     */
    synchronized public void removeDataChangeListener(IDeviceChangeListener listener) {
        // Removes the first matching entry only; an unregistered listener is ignored.
        deviceChangeListeners.remove(listener);
    }

    /**
     *  Clears out all alarm change listeners
     */
    synchronized public void clearAlarmChangeListener() {
        alarmChangeListeners.clear();
    }

    /**
     *  Clears out all device change listeners
     */
    synchronized public void clearDataChangeListener() {
        deviceChangeListeners.clear();
    }

    /**
     * Consolidates a list of devices by the device type.
     * For example: A user with 2 dimmers (switches) will return back a list of devices
     * with the key "switch" and 2 devices in the arraylist under that type
     */
    public Map<String, ArrayList<Device>> getEditShortcutsDevices() {

        // Reads the cached devices and config on each call. Config is keyed by the raw device
        // type, and no type normalisation happens here, so each vendor's thermostat type forms its
        // own group.
        ArrayList<Device> usersDevices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
        // TreeMap keeps the device types sorted
        Map<String, ArrayList<Device>> consolidatedDevices = new TreeMap<>();
        HashMap<String, DeviceConfig> config = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();

        // Consolidate duplicates
        if (usersDevices != null && usersDevices.size() > 0) {
        	
            for (Device userDevice : usersDevices) {

                ArrayList<Device> deviceList;
                String deviceType;
                // A device is skipped when its raw type has no config entry, when that entry's
                // display flag is not "true" (compared case-insensitively), or when the type is in
                // the fixed list of sensors, remotes, sirens, keypads, doorbells and cameras
                // below.
                deviceType = userDevice.getDeviceType();

                // If no device config, don't display this device
                if ((config.get(userDevice.getDeviceType()) == null
                        || !"true".equalsIgnoreCase(config.get(userDevice.getDeviceType()).getDisplay()))
                        // or if it is one of these types, don't display this device
                        || ("vibration-sensor".equals(userDevice.getDeviceType()))
                		|| ("NOT_FOUND".equals(userDevice.getDeviceType()))
                		|| ("keychain-remote".equals(userDevice.getDeviceType()))
                		|| ("panic-device".equals(userDevice.getDeviceType()))
                		|| ("basic-z-wave-device".equals(userDevice.getDeviceType()))
                		|| ("co-sensor".equals(userDevice.getDeviceType()))
                		|| ("indoor-siren".equals(userDevice.getDeviceType()))
                		|| ("contact-sensor".equals(userDevice.getDeviceType()))
                		|| ("motion-sensor".equals(userDevice.getDeviceType()))
                		|| ("garage-door-sensor".equals(userDevice.getDeviceType()))
                		|| ("glass-break-sensor".equals(userDevice.getDeviceType()))
                		|| ("water-sensor".equals(userDevice.getDeviceType()))
                		|| ("smoke-sensor".equals(userDevice.getDeviceType()))
                		|| ("conversion-kit".equals(userDevice.getDeviceType()))
                		|| ("alarm-keypad".equals(userDevice.getDeviceType()))
                		|| ("doorbell".equals(userDevice.getDeviceType()))
                		|| ("camera".equals(userDevice.getDeviceType()))) {
                	
                    continue;
                }

                // Add device
                if (consolidatedDevices.containsKey(deviceType)) {
                    // A type seen before reuses its list, so all devices of one type end up in a
                    // single list.
                    deviceList = consolidatedDevices.get(deviceType);
                } else {
                    deviceList = new ArrayList<>();
                }

                // The list is re-sorted after every insertion, so each group stays in name order;
                // this gives the same result as sorting once after the loop.
                deviceList.add(userDevice);
                // Orders by the value of the last attribute labelled "name" on each device, or ""
                // when none exists, so unnamed devices come first. String.compareTo is
                // case-sensitive: "Den" sorts before "Porch", but "attic" sorts after "Porch"
                // because lowercase letters follow uppercase.
                Collections.sort(deviceList, new Comparator<Device>() {

                    @Override
                    public int compare(Device lhs, Device rhs) {
                        String leftName = ""; // Default to empty when the device has no name attribute
                        String rightName = "";
                        for(Attribute attr : lhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                leftName = attr.getValue();
                            }
                        }

                        for(Attribute attr : rhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                rightName = attr.getValue();
                            }
                        }

                        // Negative when lhs sorts first, zero for equal names, which keeps the
                        // relative order of equal names since the sort is stable.
                        return leftName.compareTo(rightName);

                    }
                });
                // For an existing type this stores back the same list; for a first-seen type it
                // adds the new list.
                consolidatedDevices.put(deviceType, deviceList);
            }
        }

        // Returns an empty TreeMap when nothing is cached or nothing passes the filter; keys
        // iterate in ascending String order.
        return consolidatedDevices;
    }

    /**
     * Consolidates a list of devices by the device type.
     * For example: A user with 2 dimmers (switches) will return back a list of devices
     * with the key "switch" and 2 devices in the arraylist under that type
     */
    public Map<String, ArrayList<Device>> getDevicesWithCamera(boolean includeGateway) {

        ArrayList<Device> usersDevices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
        // TreeMap keeps the device types sorted
        Map<String, ArrayList<Device>> consolidatedDevices = new TreeMap<>();
        Map<String, Integer> deviceTypeAlertsCount = new HashMap<>();
        HashMap<String, DeviceConfig> config = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();

        // Consolidate duplicates
        if (usersDevices != null && usersDevices.size() > 0) {
            for (Device userDevice : usersDevices) {

                ArrayList<Device> deviceList;
                String deviceType;
                // Normalises the raw type into a grouping key: the six vendor thermostat and
                // hot-water-heater types become "thermostat", the prefixed camera type becomes
                // "camera", and the two health device types become a localized string resource, so
                // that key depends on the app's language.
                deviceType = userDevice.getDeviceType();

                // Set all nest, Horstmann, MCO, TADO thermostats to the same type.
                if ("nest-thermostat".equalsIgnoreCase(deviceType) || "nest-thermostat-uk".equalsIgnoreCase(deviceType) || "horstmann-thermostat".equalsIgnoreCase(deviceType) || "tado-thermostat".equalsIgnoreCase(deviceType) || "tado-hot-water-heater".equalsIgnoreCase(deviceType) || "mco-thermostat".equalsIgnoreCase(deviceType)) {
                    deviceType = THERMOSTAT;
                }

                // This check is case-sensitive, unlike the surrounding equalsIgnoreCase checks.
                if (deviceType.equals("nestcam")) {
                    deviceType = "camera";
                }

                if ("blooddevice".equalsIgnoreCase(deviceType) || "bodydevice".equalsIgnoreCase(deviceType)) {
                    deviceType = DigitalLifeApplication.getAppContext().getString(R.string.healthCare);
                }

                // If no device config, don't display this device, unless it is the gateway and the gateway is wanted
                if ((config.get(userDevice.getDeviceType()) == null
                        || !"true".equalsIgnoreCase(config.get(userDevice.getDeviceType()).getDisplay()))
                        && !("digital-life-system".equals(userDevice.getDeviceType()) && includeGateway)) {

                    // Visibility is decided on the raw type, not the normalised key. The gateway
                    // device type passes without a config entry only when includeGateway is true;
                    // every other type needs an entry whose display flag is "true".
                    continue;
                }

                // Add device
                if (consolidatedDevices.containsKey("blinds".equals(deviceType) ? "shades_and_blinds" : deviceType)) {
                    // Blinds are stored under shades_and_blinds, so the lookup uses the same
                    // mapped key as the put below. A lookup under "blinds" would find nothing and
                    // start a fresh list for each blind.
                    deviceList = consolidatedDevices.get("blinds".equals(deviceType) ? "shades_and_blinds" : deviceType);
                } else {
                    deviceList = new ArrayList<>();
                }

                deviceList.add(userDevice);
                // Same name ordering as getEditShortcutsDevices.
                Collections.sort(deviceList, new Comparator<Device>() {

                    @Override
                    public int compare(Device lhs, Device rhs) {
                        String leftName = ""; // Default to empty when the device has no name attribute
                        String rightName = "";
                        for(Attribute attr : lhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                leftName = attr.getValue();
                            }
                        }

                        for(Attribute attr : rhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                rightName = attr.getValue();
                            }
                        }

                        return leftName.compareTo(rightName);

                    }
                });
                if ("blinds".equals(deviceType)) { // blinds are listed under shades_and_blinds
                    consolidatedDevices.put("shades_and_blinds", deviceList);
                } else {
                    consolidatedDevices.put(deviceType, deviceList);
                }

                // Count the alerts per device type
                if (DLAppData.instance().getDeviceAlerts() != null && DLAppData.instance().getDeviceAlerts().getAlerts().get(userDevice.getDeviceGuid()) != null) {
                    // Alerts are summed per normalised type, and blinds count under "blinds", not
                    // the shades key. Only devices that passed the visibility check reach this
                    // point. Example: one thermostat with 2 alerts and another vendor's thermostat
                    // with 3 give thermostat -> 5. Devices with no alerts entry add no key.
                    if (deviceTypeAlertsCount.get(deviceType) != null) {
                        deviceTypeAlertsCount.put(deviceType, DLAppData.instance().getDeviceAlerts().getAlerts().get(userDevice.getDeviceGuid()).size() + deviceTypeAlertsCount.get(deviceType));
                    } else {
                        deviceTypeAlertsCount.put(deviceType, DLAppData.instance().getDeviceAlerts().getAlerts().get(userDevice.getDeviceGuid()).size());
                    }
                }
            }
            // Saved only when the cached list is non-empty; with no devices, the counts already
            // stored in DLAppData stay as they were.
            DLAppData.instance().setDeviceTypeAlertsCount(deviceTypeAlertsCount);
        }

        return consolidatedDevices;
    }

    /**
     * Consolidates a list of devices by the device type.
     * For example: A user with 2 dimmers (switches) will return back a list of devices
     * with the key "switch" and 2 devices in the arraylist under that type
     */
    public Map<String, ArrayList<Device>> getDevicesMergeNest() {

        ArrayList<Device> usersDevices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
        // TreeMap keeps the device types sorted
        Map<String, ArrayList<Device>> consolidatedDevices = new TreeMap<>();
        Map<String, Integer> deviceTypeAlertsCount = new HashMap<>();
        HashMap<String, DeviceConfig> config = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();

        // Consolidate duplicates
        if (usersDevices != null && usersDevices.size() > 0) {
            for (Device userDevice : usersDevices) {

                ArrayList<Device> deviceList;
                String deviceType;
                // Strips the vendor prefixes and the UK suffix, then maps the hot-water-heater
                // name and the prefixed camera type. Example: "X-thermostat-uk" stays as is, but a
                // vendor-prefixed UK thermostat loses both the prefix and "-uk" and ends as
                // "thermostat". A prefixed hot-water-heater loses its prefix and then becomes
                // "thermostat". Each prefix constant ends in a hyphen, so the camera type, whose
                // prefix has no hyphen, survives the first replaces and only the last replace
                // turns it into "camera".
                deviceType = userDevice.getDeviceType();

                // Merge Nest, Horstmann, TADO, and MCO related devices;
                deviceType = deviceType.replace(NEST_HEADER, EMPTY).replace(NEST_UK_FOOTER, EMPTY)
                        .replace(HORSTMANN_HEADER, EMPTY).replace(TADO_HEADER, EMPTY)
                        .replace(MCO_HEADER, EMPTY)
                        .replace(TADO_HOT_WATER_HEATER_HEADER, THERMOSTAT)
                        .replace("nestcam", "camera");

                // If no device config, don't display this device
                if ((config.get(userDevice.getDeviceType()) == null
                        || !"true".equalsIgnoreCase(config.get(userDevice.getDeviceType()).getDisplay()))) {
                    // The gateway and weather types are kept even without a config entry or with a
                    // display flag other than "true"; every other hidden type is skipped.
                    if ("digital-life-system".equals(userDevice.getDeviceType())
                            || "weather".equals(userDevice.getDeviceType())) {
                        // OK we pass these device types
                    } else {
                        continue;
                    }

                }

                // Add device
                if (consolidatedDevices.containsKey("blinds".equals(deviceType) ? "shades_and_blinds" : deviceType)) {
                    // Same blinds-to-shades_and_blinds key mapping as getDevicesWithCamera.
                    deviceList = consolidatedDevices.get("blinds".equals(deviceType) ? "shades_and_blinds" : deviceType);
                } else {
                    deviceList = new ArrayList<>();
                }

                deviceList.add(userDevice);
                // Same name ordering as getEditShortcutsDevices.
                Collections.sort(deviceList, new Comparator<Device>() {

                    @Override
                    public int compare(Device lhs, Device rhs) {
                        String leftName = ""; // Default to empty when the device has no name attribute
                        String rightName = "";
                        for(Attribute attr : lhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                leftName = attr.getValue();
                            }
                        }

                        for(Attribute attr : rhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                rightName = attr.getValue();
                            }
                        }

                        return leftName.compareTo(rightName);

                    }
                });
                if ("blinds".equals(deviceType)) { // blinds are listed under shades_and_blinds
                    consolidatedDevices.put("shades_and_blinds", deviceList);
                } else {
                    consolidatedDevices.put(deviceType, deviceList);
                }
            }
        }

        // No alert counts are computed here, unlike getDevicesWithCamera.
        return consolidatedDevices;
    }

    /**
     * Recomputes the per-type alert totals in DLAppData without building device groups, using the
     * thermostat and health-care key normalisation shown below.
     */
    public void updateDeviceAlertsCountMap() {
        ArrayList<Device> usersDevices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
        Map<String, Integer> deviceTypeAlertsCount = new HashMap<>();
        HashMap<String, DeviceConfig> config = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();

        // Consolidate duplicates
        if (usersDevices != null && usersDevices.size() > 0) {
            for (Device userDevice : usersDevices) {


                String deviceType;
                deviceType = userDevice.getDeviceType();

                // Set all nest, Horstmann, MCO, TADO thermostats to the same type.
                if ("nest-thermostat".equalsIgnoreCase(deviceType) || "nest-thermostat-uk".equalsIgnoreCase(deviceType) || "horstmann-thermostat".equalsIgnoreCase(deviceType) || "tado-thermostat".equalsIgnoreCase(deviceType) || "tado-hot-water-heater".equalsIgnoreCase(deviceType) || "mco-thermostat".equalsIgnoreCase(deviceType)) {
                    deviceType = THERMOSTAT;
                }
                if ("blooddevice".equalsIgnoreCase(deviceType) || "bodydevice".equalsIgnoreCase(deviceType)) {
                    // The health-care key comes from a string resource, so the map key follows the
                    // app's language.
                    deviceType = DigitalLifeApplication.getAppContext().getString(R.string.healthCare);
                }

                // A device counts when its raw type has any config entry, whatever its display
                // flag, so devices hidden from the grouped lists still add to the totals. Example:
                // two devices of one type with 1 alert each give that type -> 2.
                if ((config.get(userDevice.getDeviceType()) != null)
                        && DLAppData.instance().getDeviceAlerts() != null
                        && DLAppData.instance().getDeviceAlerts().getAlerts().get(userDevice.getDeviceGuid()) != null) {
                    if (deviceTypeAlertsCount.get(deviceType) != null) {
                        deviceTypeAlertsCount.put(deviceType, DLAppData.instance().getDeviceAlerts().getAlerts().get(userDevice.getDeviceGuid()).size() + deviceTypeAlertsCount.get(deviceType));
                    } else {
                        deviceTypeAlertsCount.put(deviceType, DLAppData.instance().getDeviceAlerts().getAlerts().get(userDevice.getDeviceGuid()).size());
                    }
                }
            }
            // As in getDevicesWithCamera, the counts are saved only when the device list is
            // non-empty.
            DLAppData.instance().setDeviceTypeAlertsCount(deviceTypeAlertsCount);
        }
    }

    /**
     * Consolidates a list of devices by the device type.
     * For example: A user with 2 dimmers (switches) will return back a list of devices
     * with the key "switch" and 2 devices in the arraylist under that type
     */
    public Map<String, ArrayList<Device>> getDevicesOfType(String deviceTypeFilter) {

        ArrayList<Device> usersDevices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
        Map<String, ArrayList<Device>> consolidatedDevices = new HashMap<>();

        // Consolidate duplicates
        if (usersDevices != null && usersDevices.size() > 0) {
            for (Device userDevice : usersDevices) {

                ArrayList<Device> deviceList;
                String deviceType;
                deviceType = userDevice.getDeviceType();

                // These checks repeat getDevicesWithCamera's mapping one at a time, so a filter of
                // "thermostat" matches all six vendor thermostat and hot-water-heater types.
                if ("nest-thermostat".equalsIgnoreCase(deviceType) || "nest-thermostat-uk".equalsIgnoreCase(deviceType)) {
                    deviceType = THERMOSTAT;
                }
                if ("horstmann-thermostat".equalsIgnoreCase(deviceType)) {
                    deviceType = THERMOSTAT;
                }
                if ("tado-thermostat".equalsIgnoreCase(deviceType)) {
                    deviceType = THERMOSTAT;
                }
                if ("mco-thermostat".equalsIgnoreCase(deviceType)) {
                    deviceType = THERMOSTAT;
                }
                if ("tado-hot-water-heater".equalsIgnoreCase(deviceType)) {
                    deviceType = THERMOSTAT;
                }
                if ("nestcam".equals(deviceType)) {
                    deviceType = "camera";
                }

                if (deviceType.equalsIgnoreCase("blooddevice") || deviceType.equalsIgnoreCase("bodydevice")) {
                    // The localized health-care string is the key, so callers must pass the same
                    // resource string as the filter.
                    deviceType = DigitalLifeApplication.getAppContext().getString(R.string.healthCare);
                }

                // The filter is compared case-sensitively with the normalised type, and no config
                // or display check applies. Only one key can pass, so the returned HashMap holds
                // no entry or a single entry under the filter. With a non-empty device list, a
                // null filter throws NullPointerException here.
                if (!deviceTypeFilter.equals(deviceType)) {
                    continue;
                }

                // Add device
                if (consolidatedDevices.containsKey(deviceType)) {
                    deviceList = consolidatedDevices.get(deviceType);
                } else {
                    deviceList = new ArrayList<>();
                }

                deviceList.add(userDevice);
                // Same name ordering as getEditShortcutsDevices.
                Collections.sort(deviceList, new Comparator<Device>() {

                    @Override
                    public int compare(Device lhs, Device rhs) {
                        String leftName = ""; // Default to empty when the device has no name attribute
                        String rightName = "";
                        for(Attribute attr : lhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                leftName = attr.getValue();
                            }
                        }

                        for(Attribute attr : rhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                rightName = attr.getValue();
                            }
                        }

                        return leftName.compareTo(rightName);

                    }
                });
                consolidatedDevices.put(deviceType, deviceList);
            }
        }

        return consolidatedDevices;
    }
    /**
     * Consolidates a list of devices by the device type.
     * For example: A user with 2 dimmers (switches) will return back a list of devices
     * with the key "switch" and 2 devices in the arraylist under that type
     */
    public Map<String, ArrayList<Device>> getOfType(String type) {

        ArrayList<Device> usersDevices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
        Map<String, ArrayList<Device>> consolidatedDevices = new HashMap<>();

        // Consolidate duplicates
        if (usersDevices != null && usersDevices.size() > 0) {
            for (Device userDevice : usersDevices) {

                ArrayList<Device> deviceList;
                String deviceType;
                deviceType = userDevice.getDeviceType();

                // Matches the raw type exactly, with no normalisation, so "thermostat" does not
                // match vendor-prefixed types. The result holds at most one key, the type itself.
                if (!type.equals(userDevice.getDeviceType())) {
                    continue;
                }

                // Add device
                if (consolidatedDevices.containsKey(deviceType)) {
                    deviceList = consolidatedDevices.get(deviceType);
                } else {
                    deviceList = new ArrayList<>();
                }

                deviceList.add(userDevice);
                // Same name ordering as getEditShortcutsDevices.
                Collections.sort(deviceList, new Comparator<Device>() {

                    @Override
                    public int compare(Device lhs, Device rhs) {
                        String leftName = ""; // Default to empty when the device has no name attribute
                        String rightName = "";
                        for(Attribute attr : lhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                leftName = attr.getValue();
                            }
                        }

                        for(Attribute attr : rhs.getAttributes()) {
                            if("name".equals(attr.getLabel())) {
                                rightName = attr.getValue();
                            }
                        }

                        return leftName.compareTo(rightName);

                    }
                });
                consolidatedDevices.put(deviceType, deviceList);
            }
        }

        return consolidatedDevices;
    }

    public Map<String, Device> getDevicesById() {

        ArrayList<Device> usersDevices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
        Map<String, Device> sensorIdToDeviceMap = new HashMap<>();

        if (usersDevices != null && usersDevices.size() > 0) {
            for (Device userDevice : usersDevices) {
                // A later device with the same guid replaces the earlier one; the map is empty
                // when nothing is cached.
                sensorIdToDeviceMap.put(userDevice.getDeviceGuid(), userDevice);
            }
        }

        return sensorIdToDeviceMap;

    }

    /**
     * Calls onDeviceChangeRequestStopped on every registered listener in list order, while holding
     * the controller lock.
     */
    protected void notifyAllChangeRequestStopped(DeviceChangeRequest dcr) {
        synchronized (this) {
            LLog.d("Notifying all device change STOPPED");
            for (IDeviceChangeListener listener : deviceChangeListeners) {
                listener.onDeviceChangeRequestStopped(dcr);
            }
        }
    }

    /**
     * Runs each listener's onDeviceChanged on the calling thread. When TimeoutTask is the caller,
     * that is the Timer's background thread, not the main thread.
     */
    protected void notifyAllDeviceChange(DeviceChangeRequest dcr) {
        synchronized (this) {
            LLog.d("Notifying all device change listeners");

            if(dcr.getLabel() != null && dcr.getLabel().contains("rules-set")) {
                // The refresh sleeps and fetches on the thread pool, so the listeners below are
                // notified before it finishes.
                new RefreshPrograms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            }
            // Force waiting state off after client request is finished
            if(dcr.getLabel() != null && dcr.getLabel().equals("change-rules-set-row")) {
                // A row change carrying a CQID that has a stored value in DLAppData clears
                // waitMode on the first program whose id string equals that value's keyId. The
                // stored value is then removed, so a repeat with the same CQID changes nothing.
                if (dcr.getCQID() != null && DLAppData.instance().getCqidValueDeviceGuid(dcr.getCQID()) != null) {
                    ArrayList<CondensedProgram> programs = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();

                    // We want to make sure that the programs while looping is not cleared out
                    synchronized (programs) {
                        for (CondensedProgram program : programs) {
                            if(program.getId().toString().equals(DLAppData.instance().getCqidValueDeviceGuid(dcr.getCQID()).getKeyId())){
                                program.waitMode = false;
                                break;
                            }
                        }
                    }
                    // Removed even when no program matched.
                    DLAppData.instance().removeCqidValueDeviceGuid(dcr.getCQID());
                }
            }
            for (IDeviceChangeListener listener : deviceChangeListeners) {
                listener.onDeviceChanged(dcr);
            }
        }
    }

    public int requestChange(String id, String keyId, int newValue, int timeoutDuration) {
        // Turns the int into a decimal string, e.g. 72 becomes "72", and delegates to the blocking
        // overload.
        return requestChange(new DeviceChangeRequest(id, keyId, String.valueOf(newValue)), timeoutDuration);
    }

    public int requestChange(String id, String keyId, String newValue, int timeoutDuration) {
        return requestChange(new DeviceChangeRequest(id, keyId, newValue), timeoutDuration);
    }

    /**
     * Updates the cached attribute and schedules the revert timer before the network call starts,
     * then blocks the calling thread in task.get() until the background call finishes. Returns the
     * parsed status: 0 on success, -403400, -403500 or -403800 for the three 403 statuses, and -1
     * when the status cannot be parsed, the call throws, or get is interrupted or fails.
     */
    public int requestChange(DeviceChangeRequest changeRequest, int timeoutDuration) {

        if (changeRequest == null) {
            throw new RuntimeException("Unknown request type: " + changeRequest.toString());
        }

        DeviceAttributeChangeTask task = new DeviceAttributeChangeTask(changeRequest, timeoutDuration);
        // The cache update and timer come first, so listeners see the new value while the request
        // is in flight.
        updateDeviceData(changeRequest, true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Stays null when get throws, which leads to the -1 return.
        Integer retPayload = null;
        try {
            Object payload = task.get();
            if (payload instanceof Integer) {
                retPayload = (int) payload;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (retPayload != null) {
            return retPayload;
        }

        return -1;

    }

    /**
     * Same flow as the blocking requestChange, but the task sends the change through the service's
     * PUT variant.
     */
    public int requestChangeUsingPut(DeviceChangeRequest changeRequest, int timeoutDuration) {

        if (changeRequest == null) {
            throw new RuntimeException("Unknown request type: " + changeRequest.toString());
        }

        DeviceAttributeChangeTaskUsingPutMethod task = new DeviceAttributeChangeTaskUsingPutMethod(changeRequest, timeoutDuration);
        updateDeviceData(changeRequest, true);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Integer retPayload = null;
        try {
            Object payload = task.get();
            if (payload instanceof Integer) {
                retPayload = (int) payload;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (retPayload != null) {
            return retPayload;
        }

        return -1;

    }

    /**
     * Does not wait and returns nothing; the response message reaches delegate from onPostExecute
     * on the main thread. Passing false writes the cached attribute with removeExisting false and
     * cancels any timer under this request's uuid instead of scheduling one, so this change never
     * reverts on timeout.
     */
    public void requestChangeForNest(DeviceChangeRequest changeRequest, int timeoutDuration, INestAsyncResponse delegate){

        if (changeRequest == null) {
            throw new RuntimeException("Unknown request type: " + changeRequest.toString());
        }

        DeviceAttributeChangeTaskReturnResultMessage task
                = new DeviceAttributeChangeTaskReturnResultMessage(changeRequest, timeoutDuration,delegate);
        updateDeviceData(changeRequest,false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Unlike the blocking requestChange, this uses the three-argument updateDeviceData, which does
     * not call changeAttribute, so the cached device keeps its old value; only the timer is
     * scheduled and listeners are notified.
     */
    public void requestChangeAsync(DeviceChangeRequest changeRequest, int timeoutDuration) {
        BaseDeviceChangeTask task = null;

        if (changeRequest != null) {
            task = new DeviceAttributeChangeTask(changeRequest, timeoutDuration);

            Device changeDevice = null;
			try {
				changeDevice = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(changeRequest.getDeviceId());
			}
			catch(Exception ex) {
				// A failed lookup is logged and treated as a missing device; the request is still
				// sent below.
				LLog.d("Exception device ", ex.getMessage());
			}

            if (changeDevice == null) {
                LLog.w("Could not find device for changeRequest: " + changeRequest);
            } else {
                updateDeviceData(changeDevice, changeRequest, true);

            }
        }
        // Runs whether or not the device was found.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * With isCQID false this is the blocking requestChange. Otherwise it runs the CQID task and
     * waits. That task always returns a Long, 0 when the call fails or the status is not "0", so
     * this returns 0 whenever get completes and -1 only when get is interrupted or throws.
     */
    public int requestChange(DeviceChangeRequest changeRequest, int timeoutDuration, boolean isCQID) {

        if (!isCQID) {
            return requestChange(changeRequest , timeoutDuration);
        } else {

            if (changeRequest == null) {
                throw new RuntimeException("Unknown request type: " + changeRequest.toString());
            }

            DeviceAttributeChangeMonitorCQIDTask task = new DeviceAttributeChangeMonitorCQIDTask(changeRequest, timeoutDuration);
            updateDeviceData(changeRequest, true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Long retPayload = null;
            try {
                Object payload = task.get();
                if (payload instanceof Long) {
                    retPayload = (Long) payload;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (retPayload != null) {
                return 0;
            }

            return -1;
        }
    }

    /**
     * Takes the timeout from DLAppData.
     */
    public int requestChange(DeviceChangeRequest changeRequest, boolean isCQID) {

        int timeoutDuration = DLAppData.instance().getDeviceChangeRequestTimeout();

        if (!isCQID) {
            return requestChange(changeRequest , timeoutDuration);
        } else {

            if (changeRequest == null) {
                throw new RuntimeException("Unknown request type: " + changeRequest.toString());
            }

            DeviceAttributeChangeMonitorCQIDTask task = new DeviceAttributeChangeMonitorCQIDTask(changeRequest, timeoutDuration);
            updateDeviceData(changeRequest, true);
            // The CQID branch does not wait: it returns 0 right after starting the task, and the
            // CQID is stored later in the task's onPostExecute.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return 0;
        }
    }

    public void requestChange(DeviceChangeRequest changeRequest) {
        BaseDeviceChangeTask task = null;

        if (changeRequest == null) {
            throw new RuntimeException("Unknown request type: " + changeRequest.toString());
        } else {
            // The task gets a fixed threshold of 30, but the revert timer still uses DLAppData's
            // timeout, because updateDeviceData reads that value.
            task = new DeviceAttributeChangeTask(changeRequest, 30);

            updateDeviceData(changeRequest, true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    public void requestChange(DeviceChangeRequest changeRequest, AsyncTaskListener asyncTaskListener) {
        BaseDeviceChangeTask task = null;

        if (changeRequest == null) {
            throw new RuntimeException("Unknown request type: " + changeRequest.toString());
        } else {
            // asyncTaskListener receives onPreExecute on the main thread before the call, and
            // onPostExecute with the Integer status after it.
            task = new DeviceAttributeChangeTask(changeRequest, 30, asyncTaskListener);

            updateDeviceData(changeRequest, true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Applies a change that has already happened: it writes the cached attribute with
     * removeExisting false, cancels the request's pending timer so it will not revert, and
     * notifies listeners.
     */
    void eserviceUpdate(DeviceChangeRequest dcr){
        // The change is already done, so the pending timeout is removed instead of added
        updateDeviceData(dcr,false);
    }

    /**
     * Looks up the device without touching its cached attributes, then cancels the pending timer
     * for the request's uuid and notifies listeners. An unknown device id or a null map does
     * nothing.
     */
    void eserviceEventUpdate(DeviceChangeRequest dcr) {
        Log.i("qa123", "eserviceEventUpdate/ no logic in it");
        HashMap<String, Device> deviceMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap();

        Device device = null;

        if (deviceMap != null) {
            device = deviceMap.get(dcr.getDeviceId());
        }

        if (device != null) {
            updateDeviceData(device, dcr, false);
        }
    }

    /**
     * The flag is used twice: it goes to changeAttribute and then to the private overload as
     * addTimer. True updates the cache and schedules a revert timer; false updates the cache and
     * cancels any timer under the request's uuid. Returns false only when the device is missing
     * from the cached map or the lookup throws.
     */
    public boolean updateDeviceData(DeviceChangeRequest changeRequest, boolean removeExisting) {
        boolean success = false;

        // A null changeRequest throws NullPointerException here, before any lookup.
        LLog.d("updateDeviceData for DCR: " + changeRequest.toString());

        Device changeDevice = null;
        try {
        	// A null device service or device map throws here; the exception is logged and
        	// changeDevice stays null.
        	changeDevice = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(changeRequest.getDeviceId());
        }
        catch(Exception ex) {
        	LLog.d("Exception device ", ex.getMessage());
        }
        
        if (changeDevice == null) {
            LLog.w("Could not find device for changeRequest: " + changeRequest);
        } else {
        	
            // Update the cached device attributes, so that the device UI updates immediately
            changeDevice.changeAttribute(changeRequest.getLabel(), changeRequest.getNewValue(), removeExisting);
            // Reset the device in the device map
            DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().put(changeRequest.getDeviceId(), changeDevice);
            success = updateDeviceData(changeDevice, changeRequest, removeExisting);
        }

        return success;

    }

    /**
     * Always returns true; the timer is scheduled or cancelled before listeners are notified.
     */
    private boolean updateDeviceData(Device changeDevice, DeviceChangeRequest changeRequest, boolean addTimer) {

        boolean success = false;

        if (addTimer) {
            // The duration comes from DLAppData, not from any timeout passed to the requestChange
            // methods.
            addTimer(changeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());
        } else {
            // Cancels only uuid-keyed timers; snapshot timers use a different key.
            removeTimer(changeRequest.getUuid());
        }

        notifyAllDeviceChange(changeRequest);
        success = true;

        return success;
    }

    /**
     * Notifies listeners only, with no cache write and no timer change; always returns true.
     */
    public boolean updateDeviceData(DeviceChangeRequest dcr) {
        boolean success = false;

        notifyAllDeviceChange(dcr);
        success = true;

        return success;
    }

    protected void addTimer(DeviceChangeRequest dcr, int duration) {
        // Requests whose new value contains "##" or whose label is "1190" get no timer and so
        // never revert.
        if (!dcr.getNewValue().contains("##")  && !"1190".equals(dcr.getLabel())) {

            // Timer(true) runs on a daemon thread, so a pending timer does not keep the process
            // alive.
            Timer timer = new Timer(true);
            TimeoutTask timeoutTask = new TimeoutTask(dcr);
            // duration is in seconds, e.g. 30 schedules the revert after 30000 ms.
            timer.schedule(timeoutTask, duration * 1000);
            synchronized (pendingEventDataTimers) {
            	// Snapshot requests are keyed by device id plus value, so TimeoutTask can rebuild
            	// the key without the uuid; other requests use the uuid. A second request with the
            	// same key replaces the stored Timer in the map.
            	if("snapshot".equals(dcr.getNewValue())) {
            		pendingEventDataTimers.put(dcr.getDeviceId()+"~"+dcr.getNewValue(), timer);
            	}
            	else {
            		pendingEventDataTimers.put(dcr.getUuid(), timer);
            	}
            }
        }
    }

    /**
     * An unknown or already removed key is a no-op, so calling this twice for one request changes
     * nothing more.
     */
    public void removeTimer(String uid) {

        synchronized (pendingEventDataTimers) {
            Timer timer = pendingEventDataTimers.get(uid);
            if (timer != null) {
                // Cancelling stops the Timer's thread, so its TimeoutTask will not run.
                timer.cancel();
                pendingEventDataTimers.remove(uid);
            }
        }

    }

    /**
     * Holds the request and timeout, and after the background call sends a non-zero Integer result
     * to handleFailure on the main thread. Results of other types, such as Long or
     * BaseMessageString, skip handleFailure.
     */
    protected abstract class BaseDeviceChangeTask extends AsyncTask<String, Object, Object> {

        protected int timeoutThreshold;
        protected DeviceChangeRequest changeRequest;

        protected BaseDeviceChangeTask(DeviceChangeRequest changeRequest, int timeoutDuration) {
            this.changeRequest = changeRequest;
            this.timeoutThreshold = timeoutDuration;
        }

        /**
         * Hook for subclasses; receives codes such as -1 or -403400.
         */
        protected void handleFailure(int code) {
            // Default implementation does nothing
        }

        @Override
        protected void onPostExecute(Object payload) {
            if (payload instanceof Integer) {
                int executeResult = (int) payload;
                if (executeResult != 0) {
                    handleFailure(executeResult);
                }
            }
        }

    }

    /**
     * Shows a server message for code -1 and reports non-zero codes to handleFailure.
     */
    class DoorlockChangeTask extends AsyncTask<String, Integer, BaseMessageString> {

        protected int timeoutThreshold;
        private final DoorlockChangeRequest doorlockChangeRequest;

        DoorlockChangeTask(DoorlockChangeRequest doorlockChangeRequest, int timeoutDuration) {
            this.timeoutThreshold = timeoutDuration;
            this.doorlockChangeRequest = doorlockChangeRequest;
        }

        protected void handleFailure(int code) {
            // Default implementation does nothing
        }

        @Override
        protected BaseMessageString doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(BaseMessageString payload) {
            if (payload != null) {
            	// Code 0 stops at break. Code -1 shows the message as a long toast and, having no
            	// break, continues into default, so handleFailure also receives -1. Any other code
            	// goes straight to handleFailure.
            	switch (payload.code) {
            		case 0:
            			break;
            		case -1:
            			try {
            				Toast.makeText(DigitalLifeApplication.getAppContext(), payload.message, Toast.LENGTH_LONG).show();
            			}
            			catch(Exception ex) {
            				// A failure while showing the toast is logged, not rethrown.
            				LLog.d("DeviceDataController", ex.toString());
            			}
            		default:
            			handleFailure(payload.code);
            	}
            }        
        }

    }

    /**
     * Sends the change with changeDeviceValue on the thread pool and turns the response status
     * string into an Integer result.
     */
    class DeviceAttributeChangeTask extends BaseDeviceChangeTask {
        private AsyncTaskListener asyncTaskListener;

        protected DeviceAttributeChangeTask(DeviceChangeRequest changeRequest, int timeoutDuration) {
            super(changeRequest, timeoutDuration);
        }

        protected DeviceAttributeChangeTask(DeviceChangeRequest changeRequest, int timeoutDuration, AsyncTaskListener asyncTaskListener) {
            super(changeRequest, timeoutDuration);
            this.asyncTaskListener = asyncTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener is optional; only the three-argument constructor sets it.
            if (asyncTaskListener != null) {
                asyncTaskListener.onPreExecute();
            }

        }

        @Override
        protected Integer doInBackground(String... params) {

            BaseMessageLong resp = null;
            String status = "0";
            try {
                // If the device service is null, nothing is sent and status stays "0", so the task
                // reports 0. Any exception from the call, including one from a null response, sets
                // "-1".
                if(DLAppData.instance().getRestManager().getDeviceService() != null){
                        resp = DLAppData.instance().getRestManager().getDeviceService().changeDeviceValue(DLAppData.instance().getGatewayId(), changeRequest.getDeviceId(), changeRequest.getKeyId(), changeRequest.getNewValue());
                        status = resp.status;
                }

            } catch (Exception e) {
                e.printStackTrace();
                status = "-1";
            }
            
            Integer ret = Integer.valueOf(0);
            try {
            	// Numeric statuses pass through, e.g. "0" gives 0 and "-1" gives -1. The three
            	// dotted 403 statuses are not integers, so they map to negative codes that keep
            	// their digits: "403.400" gives -403400. Any other text gives -1.
            	ret = Integer.valueOf(status);
            }
            catch(NumberFormatException ex) {
            	if("403.400".equalsIgnoreCase(status)) {
            		ret = Integer.valueOf(-403400);
            	}
            	else {
            		if("403.500".equalsIgnoreCase(status)) {
                		ret = Integer.valueOf(-403500);
                	}
            		else {
                		if("403.800".equalsIgnoreCase(status)) {
                    		ret = Integer.valueOf(-403800);
                    	}
            	        else {
                			ret = Integer.valueOf(-1);
            	        }
                	}
            	}
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object payload) {
            // super runs first, so handleFailure sees the result before the listener does.
            super.onPostExecute(payload);
            if (asyncTaskListener != null) {
                asyncTaskListener.onPostExecute(payload);
            }
        }
    }

    /**
     * Same result mapping as DeviceAttributeChangeTask, but sends the change with
     * changeDeviceValueUsingPut.
     */
    class DeviceAttributeChangeTaskUsingPutMethod extends BaseDeviceChangeTask {
        private AsyncTaskListener asyncTaskListener;

        protected DeviceAttributeChangeTaskUsingPutMethod(DeviceChangeRequest changeRequest, int timeoutDuration) {
            super(changeRequest, timeoutDuration);
        }

        protected DeviceAttributeChangeTaskUsingPutMethod(DeviceChangeRequest changeRequest, int timeoutDuration, AsyncTaskListener asyncTaskListener) {
            super(changeRequest, timeoutDuration);
            this.asyncTaskListener = asyncTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (asyncTaskListener != null) {
                asyncTaskListener.onPreExecute();
            }

        }

        @Override
        protected Integer doInBackground(String... params) {

            String status = "0";
            try {
                // A null device service or response makes this line throw, which the catch turns
                // into "-1".
                status = DLAppData.instance().getRestManager().getDeviceService().changeDeviceValueUsingPut(DLAppData.instance().getGatewayId(), changeRequest.getDeviceId(), changeRequest.getKeyId(), changeRequest.getNewValue()).status;
            } catch (Exception e) {
                e.printStackTrace();
                status = "-1";
            }

            Integer ret = Integer.valueOf(0);
            try {
                ret = Integer.valueOf(status);
            }
            catch(NumberFormatException ex) {
                // Logs every status it cannot parse, including the three mapped 403 statuses.
                LLog.e("NumberFormatException",ex);
                if("403.400".equalsIgnoreCase(status)) {
                    ret = Integer.valueOf(-403400);
                }
                else {
                    if("403.500".equalsIgnoreCase(status)) {
                        ret = Integer.valueOf(-403500);
                    }
                    else {
                        if("403.800".equalsIgnoreCase(status)) {
                            ret = Integer.valueOf(-403800);
                        }
                        else {
                            ret = Integer.valueOf(-1);
                        }
                    }
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object payload) {
            super.onPostExecute(payload);
            if (asyncTaskListener != null) {
                asyncTaskListener.onPostExecute(payload);
            }
        }
    }

    /**
     * Returns the response message itself instead of a code.
     */
    class DeviceAttributeChangeTaskReturnResultMessage extends BaseDeviceChangeTask {

        private INestAsyncResponse delegate = null;

        protected DeviceAttributeChangeTaskReturnResultMessage(DeviceChangeRequest changeRequest, int timeoutDuration, INestAsyncResponse delegate) {
            super(changeRequest, timeoutDuration);
            this.delegate = delegate;
        }

        @Override
        protected BaseMessageString doInBackground(String... params) {

            BaseMessageString resp = null;
            try{
                resp = DLAppData.instance().getRestManager().getDeviceService().changeDeviceValueReturnResultMessage(DLAppData.instance().getGatewayId(), changeRequest.getDeviceId(), changeRequest.getKeyId(), changeRequest.getNewValue());
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, the delegate still receives a message, with code -1.
                BaseMessageString ret = new BaseMessageString();
                ret.code = -1;
                return  ret;
            }
            return resp;
        }

        @Override
        protected void onPostExecute(Object payload) {
            super.onPostExecute(payload);
            // Runs on the main thread; the base class ignores this payload type, so only the
            // delegate acts on the result.
            delegate.returnAsyncResult((BaseMessageString)payload);
        }
    }

    /**
     * Sends the change and returns the CQID from the response content; onPostExecute stores it in
     * DLAppData under its decimal string.
     */
    class DeviceAttributeChangeMonitorCQIDTask extends BaseDeviceChangeTask {

        protected DeviceAttributeChangeMonitorCQIDTask(DeviceChangeRequest changeRequest, int timeoutDuration) {
            super(changeRequest, timeoutDuration);
        }

        @Override
        protected Long doInBackground(String... params) {

            BaseMessageLong resp = null;
            Long cqid = 0L;
            // Only RestServicesException is caught; any other exception ends doInBackground and
            // reaches get() as an ExecutionException.
            try {
                resp = DLAppData.instance().getRestManager().getDeviceService().changeDeviceValue(DLAppData.instance().getGatewayId(), changeRequest.getDeviceId(), changeRequest.getKeyId(), changeRequest.getNewValue());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }


            // The CQID is used only when the status is "0"; otherwise 0L is returned, and
            // onPostExecute treats that as no id.
            if (resp != null && "0".equals(resp.status)) {
                cqid = resp.content;
            }

            return cqid;
        }

        @Override
        protected void onPostExecute(Object payload) {
            super.onPostExecute(payload);

            if (payload instanceof Long) {
                Long cqid = (Long) payload;

                if (cqid != 0) {

                    // The key is the id's decimal string, e.g. 1234 becomes "1234".
                    DLAppData.instance().addCqidToMap(cqid + "", changeRequest);
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread when the request's timer is not removed before its
     * duration ends.
     */
    protected class TimeoutTask extends TimerTask {

        DeviceChangeRequest changeRequest;

        public TimeoutTask(DeviceChangeRequest changeRequest) {
            this.changeRequest = changeRequest;
        }

        @Override
        public void run() {
            LLog.d("EventData for device did not return in time: "
                    + changeRequest.toString());

            // Flip the value back to the previous state, except for snapshots
            if (!"snapshot".equals(changeRequest.getNewValue())) {
                // Modifies the request itself: the new value becomes the old value, and
                // updateDeviceData(false) writes it to the cached device, cancels the uuid timer
                // and notifies listeners. Example: a change from "0" to "1" that times out puts
                // "0" back.
                changeRequest.setNewValue(changeRequest.getOldValue());
                updateDeviceData(changeRequest, false);
            }

            try{
                // A snapshot request is relabelled, so listeners receive it as "snapshot_return".
                // A non-snapshot request is notified a second time here, and its uuid timer,
                // already removed above, makes the removeTimer call a no-op.
                if("snapshot".equals(changeRequest.getNewValue())) {
                	changeRequest.setLabel("snapshot_return");
                }
                notifyAllDeviceChange(changeRequest);
                if("snapshot_return".equals(changeRequest.getLabel())) {
                	// Uses the same deviceId~snapshot key that addTimer built, e.g. "12~snapshot".
                	removeTimer(changeRequest.getDeviceId()+"~"+changeRequest.getNewValue());
                }
                else {
                	removeTimer(changeRequest.getUuid());
                }
            }
            catch(Exception ex) {
            	LLog.d("DeviceDataController", ex.toString());
            }
            // Cancels this TimerTask; the Timer itself is cancelled by removeTimer.
            cancel();

        }
    }

    public Device getAlarmManagerDevice() {
        // Builds the whole id map on each call and returns null when the alarm manager id is not
        // among the cached devices.
        return getDevicesById().get(DLAppData.instance().getAlarmManagerID());
    }

    /**
     * Fetches the condensed programs in the background after a short delay and, on success, sends
     * a fixed change request through updateDeviceData.
     */
    private class RefreshPrograms extends AsyncTask<Integer, String, ArrayList<CondensedProgram>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CondensedProgram> doInBackground(Integer... arg0) {
            ArrayList<CondensedProgram> retval = null;
            try {
                // Waits programRefreshWait, 250 ms, before the request.
                Thread.sleep(programRefreshWait);

                MessageCondensedProgram resp = DLAppData.instance().getRestManager().getCondensedPrograms(DLAppData.instance().getGatewayId());

                // A status other than "0" gives null, as does any exception, including an
                // interrupted sleep or a null response.
                if (resp.status != null && "0".equals(resp.status)) {
                    retval = resp.getContent();
                }

                return retval;
            } catch (Exception ex) {
                LLog.d("rules-set Refresh Programs", ex.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CondensedProgram> condensedPrograms) {
            super.onPostExecute(condensedPrograms);
            if(isCancelled()) return;
            // The fetched list is only checked for null here and is not stored.
            if (condensedPrograms == null) return;

            DeviceChangeRequest dcr = new DeviceChangeRequest("0", "518", "", "");
            // With false, this cancels any timer under the request's uuid and notifies listeners,
            // but only if the cached device map holds this request's device; otherwise it logs and
            // returns false.
            updateDeviceData(dcr, false);
        }
    }
}
