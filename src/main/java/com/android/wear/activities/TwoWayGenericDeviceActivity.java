/*
 * Shows one selected device from the shared DLWearAppData singleton and lets the user operate it:
 * it toggles switch-like devices, steps a dimmer's brightness and steps a thermostat's setpoint.
 * onCreate binds the views and decides whether a light has a dimmer, then calls updateUI. updateUI
 * runs again on the UI thread whenever a device change request arrives for the same device guid.
 * Each tap builds a DeviceChangeRequestDataMap holding the new value and the last received value,
 * then hands its bytes to sendMessage("DCR", ...). Toggles are sent at once, while brightness and
 * setpoint steps wait on a 1.5 s timer that each tap restarts. lightBrightness and
 * thermostatSetPoint carry the locally edited values between updateUI and onClick.
 */
package com.android.wear.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wear.application.DigitalLifeWearApplication;
import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.AttributeDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.pojo.DevicesDataMap;
import com.android.wear.utilities.DLWearAppData;
import com.android.wear.utilities.TemperatureUtils;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as its own click listener, so onClick tells the tapped view apart by its id and the
 * tapped device by its device group.
 */
public class TwoWayGenericDeviceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llThermostatLayout;
    private RelativeLayout overlay;
    private TextView ivHeaderIcon,ivIcon,ivPlus,ivMinus,tvDeviceControl,tvDeviceControl2,tvHeaderLabel;
    private LinearLayout llControlIncreaseDecrease;
    private TextView tvThermostatMode,tvThermostatDivider,tvThermostatCurrentTemp,tvThermostatSetToTemp;
    /**
     * Holds the pending delayed send for brightness or setpoint steps; it is null until the first
     * step and is replaced on every later step.
     */
    private CountDownTimer countDownTimer;
    /**
     * Read once in onCreate and dereferenced by nearly every method, so all of them assume a
     * device was selected before this screen opened.
     */
    private DevicesDataMap device;
    /**
     * Brightness as a whole percentage, loaded from the "multilevel" attribute in updateUI and
     * changed by one per tap in onClick; onClick keeps it within 0 to 100.
     */
    private int lightBrightness = 0;
    /**
     * Setpoint in the user's temperature unit, loaded by initializeThermostatSetPoints and stepped
     * by one degree per tap in updateThermostatSetPoints.
     */
    private int thermostatSetPoint = 0;
    /**
     * Fixed in onCreate and not recomputed on later refreshes; it decides whether a light gets the
     * plus and minus controls and a brightness label.
     */
    private boolean isLightHasDimmer =  false;
    /**
     * Ambient mode, API connection, alerts, program actions, snapshots and the pin pad have no
     * effect on this screen; only device change requests refresh it.
     */
    @Override
    protected void updateAmbientDisplay() {

    }

    @Override
    protected void onGoogleApiConnect() {

    }

    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alertlist) {

    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean isSuccess) {

    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap cameraSnapshotData, boolean snapshotAvailable) {

    }

    /**
     * Refreshes only when the request belongs to the displayed device, comparing guids without
     * regard to case; requests for other devices are ignored.
     */
    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap dcr) {
        if(dcr.getDeviceGuid().equalsIgnoreCase(device.getDeviceGuid())){
            // The Thread object is used only as a Runnable: runOnUiThread calls its run method on
            // the UI thread without starting a new thread, so updateUI may change views from
            // whatever thread delivered the request.
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            }));
        }
    }

    @Override
    protected void showPinPadorBypassList(boolean showPinPad, String bypassList) {
    }

    /**
     * All view lookups and the device read must finish before updateUI, since updateUI uses both
     * the views and the device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_device);
        device = DLWearAppData.getInstance().getSelectedDevice();
        ivHeaderIcon = (TextView) findViewById(R.id.ivHeaderIcon);
        tvHeaderLabel = (TextView) findViewById(R.id.tvHeaderLabel);
        ivIcon = (TextView) findViewById(R.id.ivIcon);
        tvDeviceControl = (TextView) findViewById(R.id.tvDeviceControl);
        tvDeviceControl2 = (TextView) findViewById(R.id.tvDeviceControl2);
        overlay = (RelativeLayout) findViewById(R.id.overlay);
        llThermostatLayout = (LinearLayout) findViewById(R.id.llThermostatLayout);
        tvThermostatMode = (TextView) findViewById(R.id.tvThermostatMode);
        tvThermostatDivider = (TextView) findViewById(R.id.tvThermostatDivider);
        tvThermostatCurrentTemp = (TextView) findViewById(R.id.tvThermostatCurrentTemp);
        tvThermostatSetToTemp = (TextView) findViewById(R.id.tvThermostatSetToTemp);
        llControlIncreaseDecrease = (LinearLayout) findViewById(R.id.llControlIncreaseDecrease);
        ivMinus = (TextView) findViewById(R.id.ivMinus);
        ivPlus = (TextView) findViewById(R.id.ivPlus);
        // Only lights are checked for a dimmer; every other group is treated as having none.
        if (device.getDeviceGroup().equalsIgnoreCase("light-control")){
            isLightHasDimmer = doesLightHasDimmer();
        }else{
            isLightHasDimmer = false;
        }
        updateUI();
    }

    /**
     * Reports a dimmer when a "multilevel" attribute value is found at all, whatever that value
     * is; a null device also gives false.
     */
    private boolean doesLightHasDimmer(){
        if(device != null && (DLWearAppData.getInstance().getAttributeValue("multilevel", device.getAttributes())) != null){
            return true;
        }
        return false;
    }


    /**
     * Sets the layout for the device group first, then fills icon and status text from the
     * attributes: "status" equal to "0" takes the branch that shows the on icon, and any other
     * value, null included, takes the offline branch. It is called from onCreate and again on each
     * matching change request, so every branch sets the state it needs instead of relying on
     * earlier calls.
     */
    private void updateUI() {

        String displayName = "";

        // Thermostats show the setpoint panel with plus and minus in place of the large icon.
        if (device.getDeviceGroup().equalsIgnoreCase("thermostat")) {
            llThermostatLayout.setVisibility(View.VISIBLE);
            llControlIncreaseDecrease.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.GONE);
            tvDeviceControl.setText(getString(R.string.set_temp));
            ivMinus.setOnClickListener(this);
            ivPlus.setOnClickListener(this);
        } else if(device.getDeviceGroup().equalsIgnoreCase("light-control") && isLightHasDimmer)  {
            llThermostatLayout.setVisibility(View.GONE);
            llControlIncreaseDecrease.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.VISIBLE);
            ivMinus.setOnClickListener(this);
            ivPlus.setOnClickListener(this);
        } else {
            llThermostatLayout.setVisibility(View.GONE);
            llControlIncreaseDecrease.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
        }
        // Hidden on every refresh, so a change request arriving for this device clears the busy
        // overlay that a tap or a finished timer made visible.
        overlay.setVisibility(View.INVISIBLE);
        displayName = DLWearAppData.getInstance().getAttributeValue("name", device.getAttributes());
        tvHeaderLabel.setText(displayName);
        // online status of the device
        String deviceStatus = DLWearAppData.getInstance().getAttributeValue("status", device.getAttributes());
        if ("0".equals(deviceStatus)) {
            //show icon as online status
            Integer icon = DLWearAppData.getInstance().getOnDeviceToIconMap().get(device.getDeviceType());
            if(icon == null){
                icon = DLWearAppData.getInstance().getOnDeviceToIconMap().get("NOT_FOUND");
            }
            if(icon != null){
                // The Integer is unboxed, so setText(int) treats it as a string resource id rather
                // than as a number.
                ivHeaderIcon.setText(icon);
                ivIcon.setText(icon);
            }
            // The icon becomes clickable only in this online branch; the offline branch disables
            // it.
            ivIcon.setOnClickListener(this);
            tvDeviceControl.setVisibility(View.VISIBLE);

            // Within each group's loop, the last attribute with a matching label wins when labels
            // repeat.
            if (device.getDeviceGroup().equalsIgnoreCase("light-control")) {
                String status = "";
                boolean isOn = false;
                for (AttributeDataMap attDataMap : device.getAttributes()) {
                    if ("switch".equalsIgnoreCase(attDataMap.getLabel())) {
                        // StringUtils.capitalize raises only the first letter, so "on" becomes
                        // "On" and "off" becomes "Off"; the on test still compares the raw value
                        // without regard to case.
                        status = StringUtils.capitalize(attDataMap.getValue());
                        if(attDataMap.getValue().equalsIgnoreCase("on")) {
                            isOn = true;
                        }else{
                            isOn=false;
                        }
                    }
                    else if(isLightHasDimmer && "multilevel".equalsIgnoreCase(attDataMap.getLabel())) {
                        // Parses the raw percentage, so a value of "45" gives lightBrightness 45
                        // for the plus and minus handlers to step from.
                        lightBrightness = Integer.parseInt(attDataMap.getValue());
                    }

                }

                // if the light has dimmer then show the brightness else only on and off
                if(isLightHasDimmer && isOn){
                    // Example: a switch of "on" with multilevel "45" shows the brightness label, a
                    // space and "45%"; a light that is off still shows "Off".
                    status = getString(R.string.brightness)+" "+lightBrightness+"%";
                }
                tvDeviceControl.setText(status);
                //choose the image to show
                if (isOn) {
                    ivIcon.setText(getResources().getString(R.string.lightControl_unicode));
                    ivIcon.setSelected(true);
                    ivIcon.setEnabled(true);
                } else {
                    ivIcon.setText(getResources().getString(R.string.lightControlOff_unicode));
                    ivIcon.setSelected(false);
                    ivIcon.setEnabled(true);
                }
            }
            else if (device.getDeviceGroup().equalsIgnoreCase("smart-plug")) {
                // Smart plugs show the raw switch value without capitalizing it, unlike lights.
                String status = "";
                boolean isOn = false;
                for (AttributeDataMap attDataMap : device.getAttributes()) {
                    if ("switch".equalsIgnoreCase(attDataMap.getLabel())) {
                        status = attDataMap.getValue();
                        if(attDataMap.getValue().equalsIgnoreCase("on")) {
                            isOn = true;
                        }else{
                            isOn = false;
                        }
                    }
                }
                tvDeviceControl.setText(status);
                //choose the image to show
                if (isOn) {
                    ivIcon.setText(getResources().getString(R.string.smartPlug_unicode));
                    ivIcon.setSelected(true);
                    ivIcon.setEnabled(true);
                } else {
                    ivIcon.setText(getResources().getString(R.string.smartPlugOff_unicode));
                    ivIcon.setSelected(false);
                    ivIcon.setEnabled(true);
                }
            }
            else if (device.getDeviceGroup().equalsIgnoreCase("door-lock")) {
                // The status is taken only from an attribute labelled "lock" that also appears in
                // the device's default control list; if no such pair exists, the status stays
                // empty and the icon shows locked off.
                String status = "";
                boolean isOn = false;
                for (AttributeDataMap attDataMap : device.getAttributes()) {
                    for (String ctrl : device.getDefaultContol()) {
                        if (ctrl.equalsIgnoreCase(attDataMap.getLabel()) && "lock".equalsIgnoreCase(ctrl)) {
                            status = attDataMap.getValue();
                            if(attDataMap.getValue().equalsIgnoreCase("lock")) {
                                isOn = true;
                            }else{
                                isOn = false;
                            }
                        }
                    }

                }
                tvDeviceControl.setText(status);
                //choose the image to show
                if (isOn) {
                    ivIcon.setText(getResources().getString(R.string.doorLock_unicode));
                    ivIcon.setSelected(true);
                    ivIcon.setEnabled(true);
                } else {
                    ivIcon.setText(getResources().getString(R.string.doorLockOff_unicode));
                    ivIcon.setSelected(false);
                    ivIcon.setEnabled(true);
                }
            }
            else if (device.getDeviceGroup().equalsIgnoreCase("garage-door-controller")) {
                // The icon shows open only when the state is "open" and the command result is
                // neither "failedtwice" nor "timeout"; either failure adds its message under the
                // status.
                String status = "";
                boolean isOn = false;
                boolean isIconDisabled = false;
                for (AttributeDataMap attDataMap : device.getAttributes()) {
                    if ("garage-door-state".equalsIgnoreCase(attDataMap.getLabel())) {
                        status = attDataMap.getValue();
                        if(attDataMap.getValue().equalsIgnoreCase("open")) {
                            isOn = true;
                        }else{
                            isOn = false;
                        }
                    }else if("garage-door-command-result".equalsIgnoreCase(attDataMap.getLabel())){
                        String result =  attDataMap.getValue();
                        if("failedtwice".equals(result)){
                            isIconDisabled = true;
                           tvDeviceControl2.setVisibility(View.VISIBLE);
                           ivIcon.setEnabled(false);
                           tvDeviceControl2.setText(getString(R.string.gdc_failed_twice));
                        } else if("timeout".equals(result)){
                            isIconDisabled = true;
                            tvDeviceControl2.setVisibility(View.VISIBLE);
                            ivIcon.setEnabled(false);
                            tvDeviceControl2.setText(getString(R.string.gdc_timeout));
                        }else{
                            tvDeviceControl2.setVisibility(View.GONE);
                            ivIcon.setEnabled(false);
                        }
                    }
                }
                tvDeviceControl.setText(status);
                //choose the image to show
                if (isOn && !isIconDisabled) {
                    ivIcon.setText(getResources().getString(R.string.garageDoorController_unicode));
                    ivIcon.setSelected(true);
                    ivIcon.setEnabled(true);
                } else {
                    ivIcon.setText(getResources().getString(R.string.garageDoorControllerOff_unicode));
                    ivIcon.setSelected(false);
                    ivIcon.setEnabled(true);
                }
            }
            else if (device.getDeviceGroup().equalsIgnoreCase("water-shutoff")) {
                // The valve counts as on when its value is "open", and that picks the waterShutOff
                // glyph.
                String status = "";
                boolean isOn = false;
                for (AttributeDataMap attDataMap : device.getAttributes()) {
                    if ("valve".equalsIgnoreCase(attDataMap.getLabel())) {
                        status = attDataMap.getValue();
                        if(attDataMap.getValue().equalsIgnoreCase("open")) {
                            isOn = true;
                        }else{
                            isOn = false;
                        }
                    }
                }
                tvDeviceControl.setText(status);
                //choose the image to show
                if (isOn) {
                    ivIcon.setText(getResources().getString(R.string.waterShutOff_unicode));
                    ivIcon.setSelected(false);
                    ivIcon.setEnabled(true);
                } else {
                    ivIcon.setText(getResources().getString(R.string.waterShutOff_Off_unicode));
                    ivIcon.setSelected(true);
                    ivIcon.setEnabled(true);
                }
            }
            else if (device.getDeviceGroup().equalsIgnoreCase("thermostat")) {
                // Humidity goes to the second line, the current temperature is built in the user's
                // unit, and the mode sets up the setpoint panel through
                // initializeThermostatSetPoints.
                String status = "";
                for (AttributeDataMap attDataMap : device.getAttributes()) {
                    if ("relative-humidity".equalsIgnoreCase(attDataMap.getLabel())) {
                        tvDeviceControl2.setVisibility(View.VISIBLE);
                        tvDeviceControl2.setText(getString(R.string.humidity)+" "+attDataMap.getValue()+"%");
                    } else if ("temperature".equalsIgnoreCase(attDataMap.getLabel())) {
                        String tempDLFormat = DLWearAppData.getInstance().getTemperatureUnitPreference();
                        // With no saved unit preference, temperatures are converted as Fahrenheit,
                        // here and in every other temperature conversion in this activity.
                        if (tempDLFormat == null) tempDLFormat = "F";
                        status =  TemperatureUtils.convertDlcTempToLocalToInt(attDataMap.getValue(), tempDLFormat) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);

                    } else if ("thermostat-mode".equalsIgnoreCase(attDataMap.getLabel())) {
                        tvThermostatMode.setVisibility(View.VISIBLE);
                        tvThermostatMode.setText(StringUtils.capitalize(attDataMap.getValue()));
                        initializeThermostatSetPoints(attDataMap.getValue());
                    }

                }
                // Written after the loop, so this text replaces anything
                // initializeThermostatSetPoints put in the same view; without a temperature
                // attribute only the label and a space remain.
                tvThermostatCurrentTemp.setText(getString(R.string.thermostat_currently)+" "+status);
            }
            else {
                // Other groups show the value of their first default control; getDefaultContol
                // must return a non-empty list, or get(0) throws IndexOutOfBoundsException.
                String status = "";
                String ctrl = device.getDefaultContol().get(0);
                for (AttributeDataMap attDataMap : device.getAttributes()) {
                    if (attDataMap != null && ctrl.equalsIgnoreCase(attDataMap.getLabel())) {
                        status = attDataMap.getValue();

                        tvDeviceControl.setText(status);
                    } else if(attDataMap != null && "temperature".equalsIgnoreCase(attDataMap.getLabel())) {
                        String tempDLFormat = DLWearAppData.getInstance().getTemperatureUnitPreference();
                        if (tempDLFormat == null) tempDLFormat = "F";
                        status =  TemperatureUtils.convertDlcTempToLocalToInt(attDataMap.getValue(), tempDLFormat) + DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
                        tvDeviceControl.setText(status);
                    }
                }

            }

        }
        else {
            // show offline icon
            Integer icon = DLWearAppData.getInstance().getOfflineDeviceToIconMap().get(device.getDeviceType());
            // Uses the offline icon map with the same "NOT_FOUND" fallback; the header icon keeps
            // whatever it showed before.
            if(icon == null){
                icon = DLWearAppData.getInstance().getOfflineDeviceToIconMap().get("NOT_FOUND");
            }
            if(icon != null){

                ivIcon.setText(icon);
            }

            // Unselected and disabled, so the icon cannot be tapped while the device is offline.
            ivIcon.setSelected(false);
            ivIcon.setEnabled(false);
            // The online branch of updateUI makes this view visible again.
            tvDeviceControl.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the setpoint attribute and color for the given mode, converts the stored value to a
     * whole number in the user's unit and keeps it in thermostatSetPoint as the base for plus and
     * minus. "auto" hides the step controls and shows a notice instead. Any mode not listed leaves
     * thermostatSetPoint and the colors as they were.
     */
    private void initializeThermostatSetPoints(String mode) {
        String tempDLFormat = DLWearAppData.getInstance().getTemperatureUnitPreference();
        if (tempDLFormat == null) tempDLFormat = "F";
        // Auto mode shows no setpoint to edit, so plus, minus, the mode label and the divider are
        // hidden.
        if("auto".equalsIgnoreCase(mode)){
            tvThermostatMode.setVisibility(View.GONE);
            tvThermostatDivider.setVisibility(View.GONE);
            tvThermostatCurrentTemp.setText(getString(R.string.thermostat_current_temp));
            tvThermostatSetToTemp.setTextColor(getColor(R.color.color_Thermostat_Neutral));
            tvDeviceControl2.setVisibility(View.GONE);
            tvDeviceControl.setText(getString(R.string.thermostat_auto_mode));
            llControlIncreaseDecrease.setVisibility(View.GONE);
        }else{
            tvThermostatMode.setVisibility(View.VISIBLE);
            tvThermostatDivider.setVisibility(View.VISIBLE);

            // Heat and aux-heat both read "heat-setpoint", the same attribute that
            // updateThermostatSetPoints changes for these modes.
            if("heat".equalsIgnoreCase(mode) || "aux-heat".equalsIgnoreCase(mode)){

                tvThermostatSetToTemp.setTextColor(getColor(R.color.color_Thermostat_Hot));
                tvThermostatMode.setTextColor(getColor(R.color.color_Thermostat_Hot));
                String temp = DLWearAppData.getInstance().getAttributeValue("heat-setpoint",device.getAttributes());
                // The converted setpoint is stored before the degree symbol is added, so the field
                // keeps a plain number that plus and minus can step.
                thermostatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(temp, tempDLFormat);
                temp = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
                tvThermostatSetToTemp.setText(temp);
            }else if("cool".equalsIgnoreCase(mode) || "auto".equalsIgnoreCase(mode)){

                tvThermostatSetToTemp.setTextColor(getColor(R.color.color_Thermostat_Cold));
                tvThermostatMode.setTextColor(getColor(R.color.color_Thermostat_Cold));
                // read from cool-setpoint and show it
                String temp = DLWearAppData.getInstance().getAttributeValue("cool-setpoint",device.getAttributes());
                thermostatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(temp, tempDLFormat);
                temp = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
                tvThermostatSetToTemp.setText(temp);
            }else if("save-heat".equalsIgnoreCase(mode)){

                tvThermostatSetToTemp.setTextColor(getColor(R.color.color_Thermostat_Hot));
                tvThermostatMode.setTextColor(getColor(R.color.color_Thermostat_Hot));
                // read from heat-save-setpoint and show it
                String temp = DLWearAppData.getInstance().getAttributeValue("heat-save-setpoint",device.getAttributes());
                thermostatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(temp, tempDLFormat);
                temp = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
                tvThermostatSetToTemp.setText(temp);
            }else if("save-cool".equalsIgnoreCase(mode)){

                tvThermostatSetToTemp.setTextColor(getColor(R.color.color_Thermostat_Cold));
                tvThermostatMode.setTextColor(getColor(R.color.color_Thermostat_Cold));
                // read from save-cool-setpoint and show it
                String temp = DLWearAppData.getInstance().getAttributeValue("save-cool-setpoint",device.getAttributes());
                thermostatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(temp, tempDLFormat);
                temp = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
                tvThermostatSetToTemp.setText(temp);
            }

        }
    }

    /**
     * Steps thermostatSetPoint by one degree in the user's unit, shows it at once, converts it
     * back with getTempInDLCFormat and queues a change request for the attribute that belongs to
     * the mode. Example: 70 with plus shows 71 and the degree symbol, then the timer sends 71
     * converted to the device format. No range limit is applied, and an unlisted mode, auto
     * included, sends nothing.
     */
    private void updateThermostatSetPoints(String mode, boolean isIncreased) {

        if("heat".equalsIgnoreCase(mode) || "aux-heat".equalsIgnoreCase(mode)){

            // read the current heat-setpoint
            String oldVal = DLWearAppData.getInstance().getAttributeValue("heat-setpoint",device.getAttributes());

            if(isIncreased)
                thermostatSetPoint += 1 ;
            else
                thermostatSetPoint -= 1 ;

            //convert the temp into DLC required format and send a DCR to DLC

            String tempNewDLFormat = DLWearAppData.getInstance().getTemperatureUnitPreference();
            if (tempNewDLFormat == null) tempNewDLFormat = "F";
            // update the ui
            String newVal = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
            tvThermostatSetToTemp.setText(newVal);
            // send dcr
            newVal = TemperatureUtils.getTempInDLCFormat(""+thermostatSetPoint,tempNewDLFormat);
            DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "heat-setpoint", newVal,oldVal);
            // Cancelling before starting a new timer means that only the last value in a burst of
            // taps is sent, 1.5 s after the final tap.
            cancelCountdownTimer();
            startCountDown(dcr);


        }else if("cool".equalsIgnoreCase(mode) || "auto".equalsIgnoreCase(mode)){
            // read the current cool-setpoint
            String oldVal = DLWearAppData.getInstance().getAttributeValue("cool-setpoint",device.getAttributes());
            if(isIncreased)
                thermostatSetPoint += 1 ;
            else
                thermostatSetPoint -= 1 ;
            //convert the temp into DLC required format and send a DCR to DLC


            String tempNewDLFormat = DLWearAppData.getInstance().getTemperatureUnitPreference();
            if (tempNewDLFormat == null) tempNewDLFormat = "F";

            // update the ui
            String newVal = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
            tvThermostatSetToTemp.setText(newVal);

            // send dcr
            newVal = TemperatureUtils.getTempInDLCFormat(""+thermostatSetPoint,tempNewDLFormat);
            DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "cool-setpoint", ""+newVal,oldVal);
            cancelCountdownTimer();
            startCountDown(dcr);


        }else if("save-heat".equalsIgnoreCase(mode)){
            // read the current heat-save-setpoint
            String oldVal = DLWearAppData.getInstance().getAttributeValue("heat-save-setpoint",device.getAttributes());

            if(isIncreased)
                thermostatSetPoint += 1 ;
            else
                thermostatSetPoint -= 1 ;
            //convert the temp into DLC required format and send a DCR to DLC

            String tempNewDLFormat = DLWearAppData.getInstance().getTemperatureUnitPreference();
            if (tempNewDLFormat == null) tempNewDLFormat = "F";
            // update the ui
            String newVal = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
            tvThermostatSetToTemp.setText(newVal);
            // send dcr
            newVal = TemperatureUtils.getTempInDLCFormat(""+thermostatSetPoint,tempNewDLFormat);

            DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "heat-save-setpoint", ""+newVal,oldVal);
            cancelCountdownTimer();
            startCountDown(dcr);


        }else if("save-cool".equalsIgnoreCase(mode)){
            // read the current save-cool-setpoint
            String oldVal = DLWearAppData.getInstance().getAttributeValue("save-cool-setpoint",device.getAttributes());

            if(isIncreased)
                thermostatSetPoint += 1 ;
            else
                thermostatSetPoint -= 1 ;
            //convert the temp into DLC required format and send a DCR to DLC

            String tempNewDLFormat = DLWearAppData.getInstance().getTemperatureUnitPreference();
            if (tempNewDLFormat == null) tempNewDLFormat = "F";
            // update the ui
            String newVal = thermostatSetPoint+DigitalLifeWearApplication.getAppContext().getString(R.string.degree_symbol);
            tvThermostatSetToTemp.setText(newVal);
            // send dcr
            newVal = TemperatureUtils.getTempInDLCFormat(""+thermostatSetPoint,tempNewDLFormat);

            DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "save-cool-setpoint", ""+newVal,oldVal);
            cancelCountdownTimer();
            startCountDown(dcr);
        }
    }


    /**
     * Sends the captured request once, 1.5 s after starting; the 500 ms ticks do nothing. The
     * overlay is shown only when the request actually goes out, and updateUI hides it again when
     * the matching change request arrives.
     */
    private void startCountDown(final DeviceChangeRequestDataMap dcr) {
        try {

            countDownTimer = new CountDownTimer(1500, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    overlay.setVisibility(View.VISIBLE);
                    sendMessage("DCR", dcr.getByteArrayDCR());
                }
            }.start();

        } catch (Exception e) {


        }
    }

    /**
     * Null before the first step is queued; cancelling a timer that has already finished has no
     * effect.
     */
    private void cancelCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    /**
     * The group checks are separate ifs, but the groups exclude each other, so at most one branch
     * acts on a tap. Toggles send at once; brightness and thermostat steps go through the delayed
     * timer.
     */
    @Override
    public void onClick(View v) {

        if (device.getDeviceGroup().equalsIgnoreCase("light-control") || device.getDeviceGroup().equalsIgnoreCase("smart-plug")) {
            // light toggle switch
            if(v.getId() == R.id.ivIcon) {
                // Shown at once so the user sees the toggle is in progress until the next refresh
                // hides it.
                overlay.setVisibility(View.VISIBLE);
                String switchState = DLWearAppData.getInstance().getAttributeValue("switch", device.getAttributes());
                // "on" becomes "off"; any other value, null included, becomes "on".
                String newState = "on".equalsIgnoreCase(switchState) ? "off" : "on";
                DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "switch", newState, switchState);
                sendMessage("DCR", dcr.getByteArrayDCR());
            }// light minus button to lower down the brightness
            else if(v.getId() == R.id.ivMinus) {
                // The checks keep brightness between 0 and 100: minus at 0 or plus at 100 shows a
                // toast and sends nothing.
                if(lightBrightness < 1){
                    Toast.makeText(this, getString(R.string.not_possible), Toast.LENGTH_SHORT).show();
                }else{
                    // update the brightness and the ui
                    lightBrightness -= 1;

                    tvDeviceControl.setText(getString(R.string.brightness)+" "+lightBrightness+"%");

                    // send the DCR to lower the brightness
                    String oldValue = DLWearAppData.getInstance().getAttributeValue("multilevel", device.getAttributes());
                    DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "multilevel", String.valueOf(lightBrightness),oldValue);
                    cancelCountdownTimer();
                    startCountDown(dcr);

                }
            }// light + button to increase the brightness
            else if (v.getId() == R.id.ivPlus) {
                if(lightBrightness > 99){
                    Toast.makeText(this, getString(R.string.not_possible), Toast.LENGTH_SHORT).show();
                }else{
                    // update the brightness and the ui
                    lightBrightness += 1;
                    tvDeviceControl.setText(getString(R.string.brightness)+" "+lightBrightness+"%");
                    // send the DCR to raise the brightness
                    String oldValue = DLWearAppData.getInstance().getAttributeValue("multilevel", device.getAttributes());
                    DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "multilevel", String.valueOf(lightBrightness),oldValue);
                    cancelCountdownTimer();
                    startCountDown(dcr);
                }
            }
        }

        if (device.getDeviceGroup().equalsIgnoreCase("door-lock")) {
            //  door lock toggle switch
            if(v.getId() == R.id.ivIcon){
                overlay.setVisibility(View.VISIBLE);
                String switchState = DLWearAppData.getInstance().getAttributeValue("lock", device.getAttributes());
                // "lock" becomes "unlock"; any other value, null included, becomes "lock".
                String newState = "lock".equalsIgnoreCase(switchState) ? "unlock" : "lock";
                DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "lock", newState, switchState);
                sendMessage("DCR", dcr.getByteArrayDCR());
            }

        }
        if (device.getDeviceGroup().equalsIgnoreCase("garage-door-controller")) {
            //  garage door toggle switch
            if(v.getId() == R.id.ivIcon){
                overlay.setVisibility(View.VISIBLE);
                String switchState = DLWearAppData.getInstance().getAttributeValue("garage-door-state", device.getAttributes());
                // "open" becomes "close"; any other state, null included, becomes "open".
                String newState = "open".equalsIgnoreCase(switchState) ? "close" : "open";
                DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "garage-door-state", newState, switchState);
                sendMessage("DCR", dcr.getByteArrayDCR());
            }

        }
        if (device.getDeviceGroup().equalsIgnoreCase("water-shutoff")) {
            //  water shut-off valve open/close
            if(v.getId() == R.id.ivIcon){
                overlay.setVisibility(View.VISIBLE);
                String switchState = DLWearAppData.getInstance().getAttributeValue("valve", device.getAttributes());
                // Follows the same rule for the valve: "open" becomes "close", and anything else
                // becomes "open".
                String newState = "open".equalsIgnoreCase(switchState) ? "close" : "open";

                DeviceChangeRequestDataMap dcr = new DeviceChangeRequestDataMap(device.getDeviceGuid(), "valve", newState, switchState);
                sendMessage("DCR", dcr.getByteArrayDCR());
            }

        }

        // The mode is read fresh on each tap, so each step goes to the setpoint attribute of the
        // mode last received from the device.
        if (device.getDeviceGroup().equalsIgnoreCase("thermostat")) {
            if(v.getId() == R.id.ivMinus) {
                String modeState = DLWearAppData.getInstance().getAttributeValue("thermostat-mode", device.getAttributes());
                updateThermostatSetPoints(modeState, false);
            }else if(v.getId() == R.id.ivPlus) {
                String modeState = DLWearAppData.getInstance().getAttributeValue("thermostat-mode", device.getAttributes());
                updateThermostatSetPoints(modeState, true);
            }
        }


    }
}
