/*
 * Feeds a WearableListView with one row per device, turning each device's attributes into a name,
 * an icon glyph and up to two status lines. onBindViewHolder first resets every row view it may
 * change, then branches on the status attribute. A status of "0" gets per-group formatting for
 * door locks, lights, smart plugs, water valves, garage doors, cameras, thermostats, plus a
 * generic fallback. Any other status shows an offline label and an alert icon. Attribute lookups,
 * icon maps and the temperature-unit preference come from the DLWearAppData singleton, and
 * temperatures are formatted through TemperatureUtils.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;

import com.android.wear.application.DigitalLifeWearApplication;
import com.android.wear.pojo.AttributeDataMap;
import com.android.wear.pojo.DevicesDataMap;
import com.android.wear.utilities.DLWearAppConstants;
import com.android.wear.utilities.DLWearAppData;
import com.android.wear.utilities.TemperatureUtils;
import com.att.digitallife.android.phone22.R;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AllDevicesListViewAdapter extends WearableListView.Adapter implements DLWearAppConstants {
    private Context context;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so edits to its
     * contents show only after the adapter is notified.
     */
    private List<DevicesDataMap> allDevices;

    public AllDevicesListViewAdapter(Context context, List<DevicesDataMap> allDevices) {
        this.context = context;
        this.allDevices = allDevices;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is not used, so every device row shares one layout.
        return new WearableListView.ViewHolder(new AllDevicesListViewItemRow(context));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AllDevicesListViewItemRow
        // views.
        AllDevicesListViewItemRow itemView = (AllDevicesListViewItemRow) holder.itemView;
        // Rows are recycled, so the block below restores every visibility, text and color that any
        // branch may change; without it a row that last showed a garage-door error or a brightness
        // line would carry that state into the next device bound to it.
        DevicesDataMap device = allDevices.get(position);
        /* Reset the row to its default state*/
        itemView.getCaretRight().setVisibility(View.VISIBLE);
        itemView.getLlStatusBar().setVisibility(View.VISIBLE);
        itemView.getTvStatusDivider().setVisibility(View.GONE);
        itemView.getIvAlert().setVisibility(View.GONE);
        itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
        itemView.getTvDeviceStatus().setText("");
        itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorDefaultText));
        itemView.getTvDeviceStatus2().setVisibility(View.GONE);
        itemView.getTvDeviceStatus2().setTextColor(context.getResources().getColor(R.color.colorHighlightedText));
        // Name and status are read by attribute label through the shared singleton; the status
        // alone decides between the online and offline branches.
        itemView.getTvDeviceNameText().setText(DLWearAppData.getInstance().getAttributeValue("name", device.getAttributes()));
        String deviceStatus = DLWearAppData.getInstance().getAttributeValue("status", device.getAttributes());

        // Only the exact string "0" counts as online; any other value, including null, takes the
        // offline branch.
        if ("0".equals(deviceStatus)) {
            // Icons are looked up by device type with a NOT_FOUND fallback; the map values are
            // passed to setText(int) after unboxing, so they act as string resource ids, and if
            // both lookups are null the icon text is not set here.
            Integer icon = DLWearAppData.getInstance().getOnDeviceToIconMap().get(device.getDeviceType());
            if (icon == null) {
                icon = DLWearAppData.getInstance().getOnDeviceToIconMap().get("NOT_FOUND");
            }
            if (icon != null) {
                itemView.getIconText().setText(icon);
            }
            // Online rows carry their device as the view tag; the garage-door branch can clear it
            // again.
            itemView.setTag(device);
            /* Make the symbol selected*/
            itemView.getIconText().setSelected(true);
            itemView.getIconText().setEnabled(true);
            /* Check if its a door lock device ?*/
            if (device.getDeviceGroup().equalsIgnoreCase("door-lock")) {
                // A lock reading counts only when an attribute is labelled "lock" and "lock" is
                // also among the device's default controls, and the last such attribute wins. For
                // example lock=unlocked gives status "Unlocked" in default color with the off
                // icon, while lock=lock gives "Lock" highlighted with the lock icon.
                boolean isDoorlock = false;
                String lockState = "";
                for (AttributeDataMap deviceAtributes : device.getAttributes()) {
                    for (String label : device.getDefaultContol()) {
                        if (label.equalsIgnoreCase(deviceAtributes.getLabel()) && "lock".equalsIgnoreCase(label)) {
                            lockState = deviceAtributes.getValue();
                            isDoorlock = deviceAtributes.getValue().equalsIgnoreCase("lock") ? true : false;
                        }
                    }
                }
                itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                // Door locks hide the caret, so the row shows no drill-down arrow.
                itemView.getCaretRight().setVisibility(View.GONE);
                // capitalize upper-cases only the first character, so with no lock attribute the
                // status stays empty.
                itemView.getTvDeviceStatus().setText(StringUtils.capitalize(lockState));
                if (isDoorlock) {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorHighlightedText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.doorLock_unicode));
                    itemView.getIconText().setSelected(true);
                    itemView.getIconText().setEnabled(true);
                } else {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorDefaultText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.doorLockOff_unicode));
                    itemView.getIconText().setSelected(false);
                    itemView.getIconText().setEnabled(true);
                }
            } else if (device.getDeviceGroup().equalsIgnoreCase("light-control")) {
                // A light counts as dimmable when the multilevel lookup returns a value, and the
                // last switch attribute decides on or off by a case-insensitive match against
                // "on".
                String switchState = "";
                int multiLevel = 0;
                boolean isLightOn = false;
                boolean doesLightHasDimmer = doesLightHasDimmer(device);
                for (AttributeDataMap deviceAtributes : device.getAttributes()) {
                    if ("switch".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        switchState = deviceAtributes.getValue();
                        isLightOn = deviceAtributes.getValue().equalsIgnoreCase("on") ? true : false;
                    } else if (doesLightHasDimmer && "multilevel".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        // The dimmer level is read as a whole number; for example switch=on with
                        // multilevel=40 shows "On" highlighted in status one and the brightness
                        // label followed by " 40%" in status two, with the divider shown.
                        multiLevel = Integer.parseInt(deviceAtributes.getValue());
                    }
                }
                //Set brightness data as status line 2 text
                if (doesLightHasDimmer && isLightOn) {
                    itemView.getTvStatusDivider().setVisibility(View.VISIBLE);
                    itemView.getTvDeviceStatus2().setVisibility(View.VISIBLE);
                    itemView.getTvDeviceStatus2().setText(context.getString(R.string.brightness) + " " + multiLevel + "%");
                }
                itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                // Only dimmable lights keep the caret from the reset, so only they show a
                // drill-down arrow.
                if (!doesLightHasDimmer) {
                    itemView.getCaretRight().setVisibility(View.GONE);
                }
                itemView.getTvDeviceStatus().setText(StringUtils.capitalize(switchState));
                if (isLightOn) {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorHighlightedText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.lightControl_unicode));
                    itemView.getIconText().setSelected(true);
                    itemView.getIconText().setEnabled(true);
                } else {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorDefaultText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.lightControlOff_unicode));
                    itemView.getIconText().setSelected(false);
                    itemView.getIconText().setEnabled(true);
                }
            } else if (device.getDeviceGroup().equalsIgnoreCase("smart-plug")) {
                // The last switch attribute decides; "on" in any case highlights the status and
                // selects the plug icon, any other value shows the off icon in default color.
                String plugOnStatus = "";
                boolean isPlugOn = false;
                for (AttributeDataMap deviceAtributes : device.getAttributes()) {
                    if ("switch".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        plugOnStatus = deviceAtributes.getValue();
                        isPlugOn = deviceAtributes.getValue().equalsIgnoreCase("on") ? true : false;
                    }
                }
                itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                itemView.getCaretRight().setVisibility(View.GONE);
                itemView.getTvDeviceStatus().setText(StringUtils.capitalize(plugOnStatus));

                if (isPlugOn) {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorHighlightedText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.smartPlug_unicode));
                    itemView.getIconText().setSelected(true);
                    itemView.getIconText().setEnabled(true);
                } else {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorDefaultText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.smartPlugOff_unicode));
                    itemView.getIconText().setSelected(false);
                    itemView.getIconText().setEnabled(true);
                }

            } else if (device.getDeviceGroup().equalsIgnoreCase("water-shutoff")) {
                String valveStatustext = "";
                boolean isValveOpen = false;
                for (AttributeDataMap deviceAtributes : device.getAttributes()) {
                    if ("valve".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        valveStatustext = deviceAtributes.getValue();
                        isValveOpen = deviceAtributes.getValue().equalsIgnoreCase("open") ? true : false;
                    }
                }

                itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                itemView.getCaretRight().setVisibility(View.GONE);
                itemView.getTvDeviceStatus().setText(StringUtils.capitalize(valveStatustext));

                // Colors run opposite to the other groups: an open valve shows default text with
                // an unselected icon, while any other valve value is highlighted with a selected
                // icon.
                if (isValveOpen) {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorDefaultText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.waterShutOff_unicode));
                    itemView.getIconText().setSelected(false);
                    itemView.getIconText().setEnabled(true);
                } else {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorHighlightedText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.waterShutOff_Off_unicode));
                    itemView.getIconText().setSelected(true);
                    itemView.getIconText().setEnabled(true);
                }
            } else if (device.getDeviceGroup().equalsIgnoreCase("garage-door-controller")) {
                // The last garage-door-state attribute sets the status text, and "open" is matched
                // case-insensitively; command results, by contrast, are compared case-sensitively.
                String garageDoorState = "";
                boolean commandResult = false;
                boolean isGarageDoorOpen = false;
                for (AttributeDataMap deviceAtributes : device.getAttributes()) {
                    if ("garage-door-state".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        garageDoorState = deviceAtributes.getValue();
                        if (deviceAtributes.getValue().equalsIgnoreCase("open")) {
                            isGarageDoorOpen = true;
                        } else {
                            isGarageDoorOpen = false;
                        }
                    } else if ("garage-door-command-result".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        // "failedtwice" or "timeout" writes an alert-colored message to status two
                        // and sets commandResult; any other result value skips to the next
                        // attribute without setting it.
                        String commandString = deviceAtributes.getValue();
                        if ("failedtwice".equals(commandString)) {
                            itemView.getIconText().setEnabled(false);
                            itemView.getTvDeviceStatus2().setTextColor(context.getResources().getColor(R.color.colorAlertText));
                            itemView.getTvDeviceStatus2().setText(context.getString(R.string.gdc_failed_twice));
                        } else if ("timeout".equals(commandString)) {
                            itemView.getIconText().setEnabled(false);
                            itemView.getTvDeviceStatus2().setTextColor(context.getResources().getColor(R.color.colorAlertText));
                            itemView.getTvDeviceStatus2().setText(context.getString(R.string.gdc_timeout));
                        } else {
                            itemView.getIconText().setEnabled(false);
                            continue;
                        }
                        commandResult = true;
                    }
                }
                // Without a command result only status one shows the door state; with one, status
                // two shows the error instead and the tag is cleared, so the row no longer carries
                // its device.
                if (!commandResult) {
                    itemView.getTvStatusDivider().setVisibility(View.GONE);
                    itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                    itemView.getTvDeviceStatus2().setVisibility(View.GONE);
                } else {
                    itemView.getTvStatusDivider().setVisibility(View.GONE);
                    itemView.getTvDeviceStatus().setVisibility(View.GONE);
                    itemView.getTvDeviceStatus2().setVisibility(View.VISIBLE);
                    itemView.setTag(null);
                }
                itemView.getCaretRight().setVisibility(View.GONE);
                itemView.getTvDeviceStatus().setText(StringUtils.capitalize(garageDoorState));
                // The open icon and highlight need both an open door and no command result; after
                // a failed or timed-out command the off icon shows even if the door is open.
                if (isGarageDoorOpen && !commandResult) {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorHighlightedText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.garageDoorController_unicode));
                    itemView.getIconText().setSelected(true);
                    itemView.getIconText().setEnabled(true);
                } else {
                    itemView.getTvDeviceStatus().setTextColor(context.getResources().getColor(R.color.colorDefaultText));
                    itemView.getIconText().setText(context.getResources().getString(R.string.garageDoorControllerOff_unicode));
                    itemView.getIconText().setSelected(false);
                    itemView.getIconText().setEnabled(true);
                }
            } else if (device.getDeviceGroup().equalsIgnoreCase("camera")) {
                // Camera rows show only name and icon; the whole status bar is hidden.
                itemView.getLlStatusBar().setVisibility(View.GONE);
            } else if (device.getDeviceGroup().equalsIgnoreCase("thermostat")) {
                // A temperature attribute fills status one and a thermostat-mode attribute fills
                // status two through getThermostatSetPoints; the caret stays visible from the
                // reset, and a null unit preference falls back to "F".
                for (AttributeDataMap deviceAtributes : device.getAttributes()) {
                    if ("temperature".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        String preferredTempUnit = DLWearAppData.getInstance().getTemperatureUnitPreference();
                        if (preferredTempUnit == null) {
                            preferredTempUnit = "F";
                        }
                        // The TemperatureUtils result is joined to the degree-symbol string, read
                        // from the application context rather than the adapter's context.
                        String temperature = TemperatureUtils.convertDlcTempToLocalToInt(deviceAtributes.getValue(),preferredTempUnit) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
                        itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                        itemView.getTvDeviceStatus().setText(temperature);
                    } else if ("thermostat-mode".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        itemView.getTvStatusDivider().setVisibility(View.VISIBLE);
                        itemView.getTvDeviceStatus2().setVisibility(View.VISIBLE);
                        itemView.getTvDeviceStatus2().setText(getThermostatSetPoints(deviceAtributes.getValue(), device));
                    }
                }
            } else {
                // With no default controls the row keeps only its reset state, name, icon and tag.
                if (device.getDefaultContol().isEmpty()) return;

                // Only the first default control is shown. An attribute matching it and a
                // temperature attribute both write status one, so whichever comes later in the
                // attribute list wins.
                String label = device.getDefaultContol().get(0);

                for (AttributeDataMap deviceAtributes : device.getAttributes()) {
                    // Null entries in the attribute list are skipped in this branch.
                    if (deviceAtributes != null && label.equalsIgnoreCase(deviceAtributes.getLabel())) {
                        itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                        itemView.getTvDeviceStatus().setText(StringUtils.capitalize(deviceAtributes.getValue()));
                    } else if (deviceAtributes != null && "temperature".equalsIgnoreCase(deviceAtributes.getLabel())) {
                        String preferredTempUnit = DLWearAppData.getInstance().getTemperatureUnitPreference();
                        if (preferredTempUnit == null) {
                            preferredTempUnit = "F";
                        }
                        String temperature = TemperatureUtils.convertDlcTempToLocalToInt(deviceAtributes.getValue(),preferredTempUnit)+ DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
                        itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
                        itemView.getTvDeviceStatus().setText(temperature);
                    }
                }
            }
        } else {
            // Offline rows use the offline icon map with the same NOT_FOUND fallback, show the
            // offline label with the alert icon, deselect the glyph and hide the caret; no
            // group-specific attributes are read and the tag is not set here.
            Integer icon = DLWearAppData.getInstance().getOfflineDeviceToIconMap().get(device.getDeviceType());

            if (icon == null) {
                icon = DLWearAppData.getInstance().getOfflineDeviceToIconMap().get("NOT_FOUND");
            }

            if (icon != null) {
                itemView.getIconText().setText(icon);
            }

            itemView.getTvDeviceStatus().setVisibility(View.VISIBLE);
            itemView.getTvDeviceStatus().setText(context.getString(R.string.device_offline));
            itemView.getIvAlert().setVisibility(View.VISIBLE);

            itemView.getIconText().setSelected(false);
            itemView.getIconText().setEnabled(true);
            itemView.getCaretRight().setVisibility(View.GONE);
        }
    }
    /**
     * Builds status line two from the thermostat mode. "auto" gives the auto-mode string. "heat"
     * and "aux-heat" read heat-setpoint, "save-heat" reads heat-save-setpoint, "cool" reads
     * cool-setpoint and "save-cool" reads save-cool-setpoint. Each of these is rendered as the
     * capitalized mode, " to ", the converted setpoint and a degree sign, so "cool" yields "Cool
     * to " plus the cool setpoint. Any other mode returns an empty string.
     */
    private String getThermostatSetPoints(String mode, DevicesDataMap device) {
        String tempSetPoint = "";
        //Get users preferred temperature unit
        String preferredTempUnit = DLWearAppData.getInstance().getTemperatureUnitPreference();
        if (preferredTempUnit == null) {
            preferredTempUnit = "F";
        }

        // Modes are matched case-insensitively in the order below, and the first matching branch
        // sets the result.
        if ("auto".equalsIgnoreCase(mode)) {
            tempSetPoint = context.getString(R.string.thermostat_auto_mode);
        } else if ("heat".equalsIgnoreCase(mode)
                || "aux-heat".equalsIgnoreCase(mode)) {
            tempSetPoint = StringUtils.capitalize(mode) + " to " +
                    TemperatureUtils.convertDlcTempToLocalToInt(DLWearAppData.getInstance().getAttributeValue("heat-setpoint", device.getAttributes()), preferredTempUnit) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);

        } else if ("save-heat".equalsIgnoreCase(mode)) {
            tempSetPoint = StringUtils.capitalize(mode) + " to " +
                    TemperatureUtils.convertDlcTempToLocalToInt(DLWearAppData.getInstance().getAttributeValue("heat-save-setpoint", device.getAttributes()), preferredTempUnit) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
        } else if ("cool".equalsIgnoreCase(mode)
                || "auto".equalsIgnoreCase(mode)) {
            tempSetPoint = StringUtils.capitalize(mode) + " to " +
                    TemperatureUtils.convertDlcTempToLocalToInt(DLWearAppData.getInstance().getAttributeValue("cool-setpoint", device.getAttributes()), preferredTempUnit) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
        } else if ("save-cool".equalsIgnoreCase(mode)) {
            tempSetPoint = StringUtils.capitalize(mode) + " to " +
                    TemperatureUtils.convertDlcTempToLocalToInt(DLWearAppData.getInstance().getAttributeValue("save-cool-setpoint", device.getAttributes()), preferredTempUnit) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
        } else if ("aux-heat".equalsIgnoreCase(mode)) {
            tempSetPoint = StringUtils.capitalize(mode) + " to " +
                    TemperatureUtils.convertDlcTempToLocalToInt(DLWearAppData.getInstance().getAttributeValue("heat-setpoint", device.getAttributes()), preferredTempUnit) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
        }
        return tempSetPoint;
    }

    /**
     * Returns true when the singleton's lookup of the multilevel label gives a non-null value, and
     * false for a null device or a null lookup.
     */
    private boolean doesLightHasDimmer(DevicesDataMap devicesDataMap) {
        if (devicesDataMap != null) {
            String multiLevelState = DLWearAppData.getInstance().getAttributeValue("multilevel", devicesDataMap.getAttributes());
            if (multiLevelState != null) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int getItemCount() {
        // One row per device in the list given to the constructor.
        return allDevices.size();
    }
}
