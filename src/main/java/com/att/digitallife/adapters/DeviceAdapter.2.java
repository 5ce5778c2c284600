package com.att.digitallife.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Double.DoubleType;
import com.att.app2.core.api.rest.data.DataType.Enum.EnumType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.Capability;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.interfaces.INestAsyncResponse;
import com.att.digitallife.uicontrols.customrangeseekbar.RangeSeekBar;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.DeviceBean;
import com.att.digitallife.utilities.DeviceDataBean;
import com.att.digitallife.utilities.TadoThermostatDataBean;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.ThermostatDataBean;
import com.att.digitallife.utilities.Utilities;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter for the device list rows. The group view built here holds the whole collapsed row: name,
 * state line, icon, and inline controls for switches, dimmers, locks, valves, garage doors and
 * several thermostat kinds. Controls send their changes straight from the row. The temperature and
 * setpoint fields below are adapter fields, not per-row state, so every thermostat row that binds
 * overwrites them.
 */
public class DeviceAdapter extends BaseExpandableListAdapter implements INestAsyncResponse {

    /**
     * Nest setpoints are doubles because the nest-thermostat-uk path keeps fractional temperatures
     * while the other Nest path stores whole degrees. A row that lacks one of these attributes
     * keeps the value left by the last Nest row that set it.
     */
    double nestHeatSetPoint;
    double nestCoolSetPoint;
    double nestSaveHeatSetPoint;
    double nestSaveCoolSetPoint;
    double nestTargetSetPoint;
    private final Context mContext;
    private final LayoutInflater inflater;
    private final ArrayList<DeviceBean.DeviceFirstState> child;
    private String temperaturePref;
    /**
     * Limits and setpoints for the standard and Horstmann thermostats, already converted to the
     * user's unit. They are shared by all rows, so a thermostat whose attributes omit one of these
     * keeps the previous row's value.
     */
    private int coolMinTemperature, coolMaxTemperature;
    private int heatMinTemperature, heatMaxTemperature;
    private int heatSetPoint, coolSetPoint;
    private int saveHeatSetPoint, saveCoolSetPoint;
    /**
     * Smallest gap in degrees kept between the heat and cool thumbs of the range bar. It is set
     * from the temperature preference on every bind: 3 for Fahrenheit, 1 for anything else.
     */
    private int minMaxDifference;
    double nestHeatMinTemperature;
    double nestHeatMaxTemperature;
    double nestSaveCoolSetPointStep;
    double nestSaveHeatSetPointStep;
    double nestTargetSetPointStep;
    /**
     * Once a Nest mode or fan button sets this to true, the Nest up and down arrows ignore taps.
     * Nothing in this method clears it.
     */
    private boolean errorToShow;
    private final Gateway gateway;
    private CameraDeviceClickListener cameraDeviceClickListener;

    /**
     * View holder for camera rows. A recycled view carrying this tag type is never reused for a
     * non-camera row, because the two layouts hold different views.
     */
    private static class CameraViewHolder {
        TextView cameraLocation;
        TextView cameraName;
        TextView cameraStatus;
        TextView ivOfflineAlert;
        RelativeLayout rlCameraListItemLayout;
        View separatorView;
        ImageView snapShot;
        TextView snapshotTime;
        TextView tvCameraIconStatus;
        TextView tvIcon;
    }


    /**
     * Builds or rebinds the collapsed row for one non-camera device. Every visibility the bind may
     * change is reset first, because a recycled row still shows whatever the previous device left.
     * After that the default controls from the device config, the thermostat block for the device
     * type, the state line, the warning and program count, the expand arrow and finally the icon
     * colours are applied, in that order. Later steps overwrite the state line and icon set by
     * earlier ones, so keep the order when moving blocks.
     */
    private View nonCameraDeviceView(final int groupPosition, final boolean isExpanded,
                                     View convertView, final ViewGroup parent, final DeviceBean.DeviceFirstState item) {
        String statusText = "";
        View holderView = null;
        final DeviceAdapterViewHolder holder;
        String tempPref = this.temperaturePref;
        // A missing preference, or the literal text "null", or an empty string falls back to
        // Fahrenheit. The fallback is written back to the field, so later rows see "F" too.
        if (tempPref == null || "null".equalsIgnoreCase(tempPref) || "".equalsIgnoreCase(tempPref)) {
            this.temperaturePref = "F";
        }
        if (this.temperaturePref.equalsIgnoreCase("F")) {
            this.minMaxDifference = 3;
        } else {
            this.minMaxDifference = 1;
        }

        // Reuse the view only when it isn't a camera row. A null convertView, or a camera row's
        // view, gets a fresh inflate. The cast assumes any other tag is a DeviceAdapterViewHolder.
        if (convertView != null && !(convertView.getTag() instanceof CameraViewHolder)) {
            holderView = convertView;
            holder = (DeviceAdapterViewHolder) convertView.getTag();
        } else {
            // Inflate the collapsed device row and cache its views in a new holder
            holderView = inflater.inflate(R.layout.device_collapsed_view, parent, false);
            holder = new DeviceAdapterViewHolder();
            holder.deviceName = (TextView) holderView
                    .findViewById(R.id.deviceName);
            holder.textViewOffline = (TextView) holderView
                    .findViewById(R.id.textViewOffline);
            holder.mLinearArrowBg = (LinearLayout) holderView
                    .findViewById(R.id.arrowBg);
            holder.mImageArrowSecond = (TextView) holderView
                    .findViewById(R.id.imageSecondArrow);
            holder.mImageWarning = (TextView) holderView
                    .findViewById(R.id.warning);
            holder.verticalLine = (View) holderView
                    .findViewById(R.id.verticalSeparator);
            holder.separatorLine = (View) holderView
                    .findViewById(R.id.separatorView);
            holder.separatorMergerLine = (View) holderView
                    .findViewById(R.id.separatorMergeView);
            holder.deviceState = (TextView) holderView
                    .findViewById(R.id.deviceState);
            holder.deviceAdditionalInfo = (TextView) holderView
                    .findViewById(R.id.deviceAdditionalInfo);
            holder.mainMiddleLayout = (LinearLayout) holderView
                    .findViewById(R.id.mainMiddleLayout);
            holder.programSetupLayout = (LinearLayout) holderView
                    .findViewById(R.id.programSetupLayout);
            holder.textViewProgramSetup = (TextView) holderView
                    .findViewById(R.id.textViewProgramSetup);

            holder.deviceIcon = (TextView) holderView
                    .findViewById(R.id.deviceIcon);
            holder.toggleButtonLayout = (LinearLayout) holderView
                    .findViewById(R.id.toggleButtonLayout);

            holder.toggleButton = (CustomToggleButton) holderView
                    .findViewById(R.id.toggleButton);

            holder.toggleButton.setVisibility(View.VISIBLE);

            holder.lightDimmerLayout = (LinearLayout) holderView
                    .findViewById(R.id.lightDimmerLayout);

            holder.seekBarDimmer = (SeekBar) holderView
                    .findViewById(R.id.seekBarDimmer);

            holder.tvDimmerIntensity = (TextView) holderView
                    .findViewById(R.id.tvDimmerIntensity);
            holder.thermostatControlsLayout = (LinearLayout) holderView
                    .findViewById(R.id.thermostatControlsLayout);

            holder.thermostatFanMode = (CustomToggleButton) holderView
                    .findViewById(R.id.thermostatFanMode);

            holder.thermostatPossibleStates = (Spinner) holderView
                    .findViewById(R.id.thermostatPossibleStates);
            // Each new holder gets its own spinner adapters over the string arrays. The display
            // labels in those arrays are later matched against the thermostat's mode values, so
            // changing an array entry changes which mode is selected.
            ArrayAdapter<String> thermoAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                    Arrays.asList(mContext.getResources().getStringArray(R.array.device_thermostat_states)));
            thermoAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            holder.thermostatPossibleStates.setAdapter(thermoAdapter);

            holder.nestThermostatPossibleStates = (Spinner) holderView
                    .findViewById(R.id.nestThermostatPossibleStates);
            ArrayAdapter<String> nestThermoAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                    Arrays.asList(mContext.getResources().getStringArray(R.array.device_nest_thermostat_states)));
            nestThermoAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            holder.nestThermostatPossibleStates.setAdapter(nestThermoAdapter);

            holder.thermostatTempLayout = (LinearLayout) holderView
                    .findViewById(R.id.thermostatTempLayout);
            holder.tempDownArrow = (TextView) holderView
                    .findViewById(R.id.tempDownArrow);
            holder.tempUpArrow = (TextView) holderView
                    .findViewById(R.id.tempUpArrow);
            holder.tempText = (TextView) holderView
                    .findViewById(R.id.tempText);

            holder.seekBarAreaLayout = (RelativeLayout) holderView
                    .findViewById(R.id.seekBarAreaLayout);

            holder.rangeSeekBar = (RangeSeekBar) holderView
                    .findViewById(R.id.rangebar);

            holder.tvMinTemp = (TextView) holderView
                    .findViewById(R.id.tvMinTemp);
            holder.tvMaxTemp = (TextView) holderView
                    .findViewById(R.id.tvMaxTemp);

            holder.rlThermostatTempSliderLayout1 = (RelativeLayout) holderView
                    .findViewById(R.id.rlThermostatTempSliderLayout1);
            holder.modeHome = (ToggleButton) holderView
                    .findViewById(R.id.modeHome);

            holder.modeAway = (ToggleButton) holderView
                    .findViewById(R.id.modeAway);
            holder.modeAutoAway = (DefaultCustomTypefaceTextView) holderView
                    .findViewById(R.id.modeAutoAway);

            holder.rlNestMode = (RelativeLayout) holderView
                    .findViewById(R.id.nestMode);
            holder.tvFanTimerLabel = (TextView) holderView
                    .findViewById(R.id.tvFanTimerLabel);

            holder.llFanHeader = (LinearLayout) holderView
                    .findViewById(R.id.llFanHeader);

            holder.tvThermostatMode = (TextView) holderView.findViewById(R.id.tvThermostatMode);


            holder.llTadoThermostat = (LinearLayout) holderView.findViewById(R.id.llTadoThermostat);
            holder.llManualMode = (LinearLayout) holderView.findViewById(R.id.llManualMode);
            holder.llThermostatSetting = (LinearLayout) holderView.findViewById(R.id.llThermostatSetting);
            holder.tbThermostatSetting = (CustomToggleButton) holderView.findViewById(R.id.tbThermostatSetting);
            holder.tbManualMode = (CustomToggleButton) holderView.findViewById(R.id.tbManualMode);

            holder.llTadoThermostatTempLayout = (LinearLayout) holderView.findViewById(R.id.llTadoThermostatTempLayout);
            holder.tvTadoTempMode = (TextView) holderView.findViewById(R.id.tvTadoTempMode);

            holder.tvTempText = (TextView) holderView.findViewById(R.id.tvTempText);
            holder.tvTadoCurrentTemp = (TextView) holderView.findViewById(R.id.tvTadoCurrentTemp);
            holder.iiTempDownArrow = (TextView) holderView.findViewById(R.id.iiTempDownArrow);
            holder.ivTempUpArrow = (TextView) holderView.findViewById(R.id.ivTempUpArrow);
            holder.autoTadoHotWaterHeaterToggleButton = (ToggleButton) holderView.findViewById(R.id.autoTadoHotWaterHeaterToggleButton);
            holder.tvModeTadoHotWaterHeaterModeLayout = (LinearLayout) holderView.findViewById(R.id.tvModeTadoHotWaterHeaterModeLayout);
            holder.manualTadoHotWaterHeaterToggleButton = (ToggleButton) holderView.findViewById(R.id.manualTadoHotWaterHeaterToggleButton);
            holder.tvModeTadoHotWaterHeaterTextView = (TextView) holderView.findViewById(R.id.tvModeTadoHotWaterHeaterTextView);
            holder.heatTadoHotWaterHeaterCustomToggleButton = (CustomToggleButton) holderView.findViewById(R.id.heatTadoHotWaterHeaterCustomToggleButton);
            holder.llTadoHotWaterHeater = (LinearLayout) holderView.findViewById(R.id.llTadoHotWaterHeater);

            // The holder is stored as the tag. This tag is what the reuse check above reads on the
            // next bind.
            holderView.setTag(holder);
        }

        // Reset everything a previous device may have shown. Without this, a recycled row would
        // keep another device's slider, range bar, Nest mode buttons or Tado panels.
        holder.rlNestMode.setVisibility(View.GONE);
        holder.tvFanTimerLabel.setVisibility(View.GONE);
        holder.nestThermostatPossibleStates.setVisibility(View.GONE);
        holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
        holder.lightDimmerLayout.setVisibility(View.GONE);
        holder.seekBarAreaLayout.setVisibility(View.GONE);
        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
        holder.deviceAdditionalInfo.setText("");
        holder.rangeSeekBar.setVisibility(View.GONE);
        holder.tvMinTemp.setVisibility(View.GONE);
        holder.tvMaxTemp.setVisibility(View.GONE);
        holder.deviceState.setVisibility(View.GONE);
        holder.rlThermostatTempSliderLayout1.setVisibility(View.GONE);
        // Controls may have been disabled by an earlier bind, so they are re-enabled here and
        // disabled again only where a branch needs it.
        holder.thermostatFanMode.setEnabled(true);
        holder.rangeSeekBar.setEnabled(true);
        holder.thermostatPossibleStates.setEnabled(true);
        holder.tempDownArrow.setEnabled(true);
        holder.tempUpArrow.setEnabled(true);
        // Guarded because this layout may be absent from the inflated row; the other views are
        // used without a check.
        if (holder.llTadoHotWaterHeater != null) {
            holder.llTadoHotWaterHeater.setVisibility(View.GONE);
        }

        holder.llManualMode.setVisibility(View.GONE);
        holder.llThermostatSetting.setVisibility(View.GONE);

        holder.llTadoThermostatTempLayout.setVisibility(View.GONE);
        holder.tvTadoTempMode.setVisibility(View.GONE);
        holder.tvTempText.setVisibility(View.GONE);
        holder.tvTadoCurrentTemp.setVisibility(View.GONE);

        Device device = item.getDevice();

        ArrayList<com.att.app2.core.api.rest.data.Device.Attribute> attributes = device.getAttributes();
        // A null status counts as online here. Only an explicit OFFLINE, in any letter case, skips
        // the default-state and default-control setup.
        if (item.getDeviceStatus() == null || !("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
            HashMap<String, DeviceConfig> configMap = DLAppData.instance().getDeviceConfig();
            // Only the first default state listed in the device config decides which attribute
            // fills the state line. If the config has no entry for this type, or an empty list,
            // the state line stays empty from this block.
            if (configMap != null && configMap.get(device.getDeviceType()) != null && configMap.get(device.getDeviceType()).getDefaultState() != null && configMap.get(device.getDeviceType()).getDefaultState().size() > 0) {
                String defaultState = configMap.get(device.getDeviceType()).getDefaultState().get(0);
                for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {
                    // A default state of "temperature" is shown as a converted whole-degree
                    // reading, and that reading is also cached on the item. The thermostat beans
                    // built further down read that cache as the current temperature.
                    if (attribute != null && "temperature".equalsIgnoreCase(attribute.getLabel()) && defaultState.equalsIgnoreCase(attribute.getLabel())) {
                        holder.deviceState.setVisibility(View.VISIBLE);
                        statusText = mContext.getResources().getString(R.string.device_thermostat_currentTemp) +
                                TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(), temperaturePref) + mContext.getResources().getString(R.string.degree_symbol);
                        item.setThermostatCurrentTemp(TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(), temperaturePref));
                        break;
                    } else if (attribute != null && defaultState.equalsIgnoreCase(attribute.getLabel())) {
                        holder.deviceState.setVisibility(View.VISIBLE);
                        statusText = StringUtils.capitalize(attribute.getValue());
                        break;
                    }

                }

            }
            // Default controls are handled in list order. Lock, valve and garage door end the loop
            // once handled. Switch and multilevel let it continue, and any unrecognised entry
            // hides the toggle again, so a switch listed before an unknown control ends up hidden.
            if (configMap != null && configMap.get(device.getDeviceType()) != null && configMap.get(device.getDeviceType()).getDefaultContol() != null) {
                for (String defaultControl : configMap.get(device.getDeviceType()).getDefaultContol()) {


                    if ("switch".equalsIgnoreCase(defaultControl)) {
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {

                            // The control name is matched without regard to case, but the
                            // attribute label must be exactly "switch".
                            if ("switch".equals(attribute.getLabel())) {
                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    // Button labels come from the allowed enum values. When a type
                                    // lists both on/off and open/close, the later value in the
                                    // array wins for each side.
                                    for (String value : values) {
                                        if ("on".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.ON));
                                        } else if ("off".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.OFF));
                                        } else if ("open".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.OPEN));
                                        } else if ("close".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.CLOSE));
                                        }


                                    }
                                }

                                if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
                                    holder.toggleButton.setChecked(false);
                                    holder.toggleButton.setEnabled(false);
                                } else {
                                    // Only the exact value "on", in any case, counts as on; every
                                    // other value, including null, renders as off. The bean
                                    // records the current state and the opposite state that a tap
                                    // should send.
                                    if ("on".equalsIgnoreCase(attribute.getValue())) {
                                        holder.toggleButton.setChecked(true);
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_on));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_off));

                                        // The orange map is only used to see whether this type has
                                        // an entry. With no entry, the active background is
                                        // replaced by a transparent one and dark text.
                                        Integer orangeDrawableResId = DLAppData.instance().getDeviceToOrangeIconMap().get(device.getDeviceType());
                                        holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                        if (orangeDrawableResId == null) {
                                            Integer noIconResId = DLAppData.instance().getDeviceToOrangeIconMap().get("NOT_FOUND");
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                        }
                                    } else {
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_off));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_on));
                                        holder.toggleButton.setChecked(false);
                                        Integer blackDrawableResId = DLAppData.instance().getDeviceToBlackIconMap().get(device.getDeviceType());
                                        if (blackDrawableResId == null) {
                                            Integer noIconResId = DLAppData.instance().getDeviceToBlackIconMap().get("NOT_FOUND");
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                        }

                                    }
                                }

                                // The bean rides on the button's tag and the listener reads it
                                // back from the view. Each tap rewrites the bean's current and new
                                // states, so repeated taps alternate between on and off.
                                holder.toggleButton.setTag(deviceOperation);
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        // The handler flips the checked state itself, then updates
                                        // the icon and state line before the command goes out. The
                                        // value sent is the bean's new state as rewritten in this
                                        // branch.
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_off));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_off));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            // Only when the light has a dimmer does the item's
                                            // icon switch to the light-dimmer glyph before the
                                            // icon text is refreshed below.
                                            if (isLightHasDimmer(device)){
                                                item.setDeviceIconDrawable(DLAppData.instance().getDeviceToOrangeIconMap().get("light-dimmer"));
                                            }
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_off));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        // Every command sent from this row follows the same three
                                        // steps: clear the loaded flag, mark the action as user
                                        // initiated, start WaitTime, and only then send the
                                        // change.
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                                    }
                                });
                            }

                        }
                    } else if ("multilevel".equalsIgnoreCase(defaultControl)) {

                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {
                            if ("multilevel".equals(attribute.getLabel())) {
                                mContext.getResources().getString(R.string.device_light_dimmer_txt);

                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());

                                // Blinds reuse the dimmer layout but get a level label in place of
                                // the dimmer label.
                                if (device.getDeviceType().equalsIgnoreCase("blinds")) {
                                    TextView lblDimmerIntensity = (TextView) holder.lightDimmerLayout.findViewById(R.id.tvDimmerIntensityLabel);
                                    lblDimmerIntensity.setText(mContext.getResources().getString(R.string.blinds_level));
                                }
                                holder.lightDimmerLayout.setVisibility(View.VISIBLE);

                                // Light-control devices that report a level always show the
                                // light-dimmer glyph.
                                if(deviceOperation.getDeviceType().equalsIgnoreCase("light-control")){
                                    item.setDeviceIconDrawable(DLAppData.instance().getDeviceToOrangeIconMap().get("light-dimmer"));
                                }
                                // A row with a multilevel control always shows the active icon
                                // style, whatever level it reports.
                                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                // The attribute value must be whole-number text; anything else
                                // throws here and nothing in this method catches it. A value of 99
                                // shows the max label, any other value shows as a percentage, so
                                // "40" becomes "40%".
                                holder.seekBarDimmer.setProgress(Integer.parseInt(attribute.getValue()));
                                holder.tvDimmerIntensity.setText((Integer.parseInt(attribute.getValue()) == 99) ? mContext.getResources().getString(R.string.all_devices_light_dimmer_max_str) : attribute.getValue() + "%");
                                // The level at bind time is kept as the previous value sent with
                                // every later slider change.
                                deviceOperation.setCurrentDimmerValue(attribute.getValue());
                                holder.seekBarDimmer.setTag(deviceOperation);

                                holder.seekBarDimmer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        // A slider released at 0 is sent as 1, so the slider never
                                        // commands level 0. Turning the device off goes through
                                        // the switch.
                                        int sliderValue = seekBar.getProgress();
                                        if (sliderValue == 0) {
                                            sliderValue = sliderValue + 1;
                                        }
                                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) seekBar.getTag();
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), String.valueOf(sliderValue), tempDeviceDataBean.getCurrentDimmerValue());
                                        // After a slider change the row shows the switch as on and
                                        // the state line as on, matching the level just sent.
                                        holder.toggleButton.setChecked(true);
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                    }


                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    // This only updates the label while dragging and mirrors the
                                    // send rule: progress 0 shows "1%", 99 shows the max label,
                                    // anything else shows "N%".
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar,
                                                                  int progress, boolean fromUser) {
                                        int sliderValue;
                                        try {
                                            if (progress == 0) {
                                                sliderValue = progress + 1;
                                                holder.tvDimmerIntensity.setText(String.valueOf(sliderValue) + "%");
                                            } else if (progress == 99) {
                                                holder.tvDimmerIntensity.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.dashboard_light_dimmer_max_value));
                                            } else {
                                                holder.tvDimmerIntensity.setText(String.valueOf(progress) + "%");
                                            }
                                        } catch (NumberFormatException nex) {
                                        }
                                    }
                                });
                            }
                        }

                    } else if ("lock".equalsIgnoreCase(defaultControl)) {
                        // Lock rows reuse the shared toggle with lock and unlock labels; checked
                        // means locked.
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {

                            if ("lock".equals(attribute.getLabel())) {
                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    for (String value : values) {
                                        if ("lock".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.locked));
                                        } else if ("unlock".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.unlocked));
                                        }


                                    }
                                }
                                if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
                                    holder.toggleButton.setChecked(false);
                                    holder.toggleButton.setEnabled(false);
                                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                } else if ("lock".equalsIgnoreCase(attribute.getValue())) {
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_lock));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_unlock));
                                    holder.toggleButton.setChecked(true);
                                    Integer orangeDrawableResId = DLAppData.instance().getDeviceToOrangeIconMap().get(device.getDeviceType());
                                    holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                    if (orangeDrawableResId == null) {
                                        Integer noIconResId = DLAppData.instance().getDeviceToOrangeIconMap().get("NOT_FOUND");
                                        holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                    }
                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                } else {
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_unlock));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_lock));
                                    holder.toggleButton.setChecked(false);
                                    Integer blackDrawableResId = DLAppData.instance().getDeviceToBlackIconMap().get(device.getDeviceType());
                                    if (blackDrawableResId == null) {
                                        Integer noIconResId = DLAppData.instance().getDeviceToBlackIconMap().get("NOT_FOUND");
                                        holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                    }

                                }

                                holder.toggleButton.setTag(deviceOperation);
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_unlock));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_lock));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_unlock));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_lock));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_unlock));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_lock));

                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        // Lock changes go through saveOIDUpdate rather than
                                        // sendChangeForSlider, unlike the other toggles in this
                                        // row.
                                        saveOIDUpdate(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                                    }
                                });
                            }

                        }
                        // no further default controls are handled after a lock control
                        break;
                    } else if ("valve".equalsIgnoreCase(defaultControl)) {
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {

                            if ("valve".equals(attribute.getLabel())) {
                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    for (String value : values) {
                                        // For valves the sides are swapped compared with switches:
                                        // checked means closed, and the open label sits on the off
                                        // side.
                                        if ("open".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.opened));
                                        } else if ("close".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.closed));
                                        }


                                    }
                                }
                                if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
                                    holder.toggleButton.setChecked(false);
                                    holder.toggleButton.setEnabled(false);
                                } else {
                                    // Only "open" renders as open; any other value, including
                                    // null, renders as closed and active.
                                    if ("open".equalsIgnoreCase(attribute.getValue())) {
                                        holder.toggleButton.setChecked(false);
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                        holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                    } else {
                                        holder.toggleButton.setChecked(true);
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                        holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                                    }
                                }

                                holder.toggleButton.setTag(deviceOperation);
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));

                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                                    }
                                });

                            }

                        }
                        // no further default controls are handled after a valve control
                        break;
                    } else if ("garage-door-control".equalsIgnoreCase(defaultControl)) {
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        // The garage door command bean is built once per row. Labels come from the
                        // "garage-door-control" attribute, the shown state from
                        // "garage-door-state", and taps always send to the "garage-door-control"
                        // attribute.
                        final DeviceDataBean deviceOperation = new DeviceDataBean();
                        deviceOperation.setDeviceId(device.getDeviceGuid());
                        deviceOperation.setDeviceType(device.getDeviceType());

                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {
                            if ("garage-door-control".equals(attribute.getLabel())) {
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    for (String value : values) {
                                        if ("open".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.opened));
                                        } else if ("close".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.closed));
                                        }


                                    }
                                }
                            }
                            // The click listener is attached only when a "garage-door-state"
                            // attribute exists. Without one the toggle shows its labels but has no
                            // listener set by this bind.
                            if ("garage-door-state".equals(attribute.getLabel())) {
                                deviceOperation.setDeviceAttribute("garage-door-control");
                                // As with valves, only "open" renders as open; every other state
                                // renders as closed and checked.
                                if ("open".equalsIgnoreCase(attribute.getValue())) {
                                    holder.toggleButton.setChecked(false);
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                } else {
                                    holder.toggleButton.setChecked(true);
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                    holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                                }


                                holder.toggleButton.setTag(deviceOperation);
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));

                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                                    }
                                });

                            }
                            // The last command result drives the extra line. On "timeout" the
                            // message is shown and the toggle stays available. On "failedtwice"
                            // the toggle is made invisible, so the door can't be commanded from
                            // this row.
                            if ("garage-door-command-result".equals(attribute.getLabel())) {
                                if ("timeout".equalsIgnoreCase(attribute.getValue())) {
                                    holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                                    holder.deviceAdditionalInfo.setText(Html.fromHtml(mContext.getResources().getString(R.string.gdc_failed)));
                                    holder.toggleButton.setVisibility(View.VISIBLE);
                                } else if ("failedtwice".equalsIgnoreCase(attribute.getValue())) {
                                    holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                                    holder.deviceAdditionalInfo.setText(Html.fromHtml(mContext.getResources().getString(R.string.gdc_failedTwice)));
                                    holder.toggleButton.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        // no further default controls are handled after a garage door control
                        break;
                    } else  {
                        holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
                    }


                }


            } else {
                holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
            holder.lightDimmerLayout.setVisibility(View.GONE);
        }
        //------thermostat control layout---

        String statusText1 = "";
        // Stays 0.0 unless a nest-thermostat-uk row reports a temperature. That row's state line
        // is built from this value further down.
        double nestCurrentTemp = 0.0;
        holder.thermostatControlsLayout.setVisibility(View.GONE);
        // Offline rows hide all thermostat controls. The icon is reset only when the black icon
        // map has no entry for the type.
        if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {

            holder.thermostatControlsLayout.setVisibility(View.GONE);
            holder.seekBarAreaLayout.setVisibility(View.GONE);
            Integer blackDrawableResId = DLAppData.instance().getDeviceToBlackIconMap().get(device.getDeviceType());
            if (blackDrawableResId == null) {
                Integer noIconResId = DLAppData.instance().getDeviceToBlackIconMap().get("NOT_FOUND");
                holder.deviceIcon.setBackgroundResource(R.color.transparent);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
            }
        } else {
            // Standard thermostat: a mode spinner, a fan toggle, and either a range bar in auto or
            // up and down arrows in the other active modes.
            if (device.getDeviceType() != null && "thermostat".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.VISIBLE);
                holder.llFanHeader.setVisibility(View.VISIBLE);
                holder.tvThermostatMode.setVisibility(View.VISIBLE);
                holder.thermostatControlsLayout.setVisibility(View.VISIBLE);
                holder.seekBarAreaLayout.setVisibility(View.VISIBLE);

                final DeviceDataBean fanMode = new DeviceDataBean();
                fanMode.setDeviceId(device.getDeviceGuid());
                fanMode.setDeviceAttribute("fan-mode");
                fanMode.setDeviceType(device.getDeviceType());
                final DeviceDataBean thermostatMode = new DeviceDataBean();
                thermostatMode.setDeviceId(device.getDeviceGuid());
                thermostatMode.setDeviceAttribute("thermostat-mode");
                thermostatMode.setDeviceType(device.getDeviceType());
                holder.thermostatFanMode.setTextOn(mContext.getResources().getString(R.string.fan_mode_on));
                holder.thermostatFanMode.setTextOff(mContext.getResources().getString(R.string.fan_mode_auto));
                String thermoMode = "";
                String thermoMode2 = "";
                // One pass over the attributes collects mode, fan state and setpoints. Setpoints
                // missing from this device keep the values left by the last thermostat row bound.
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    if ("relative-humidity".equalsIgnoreCase(obj.getLabel())) {
                        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                        holder.deviceAdditionalInfo.setText(
                                mContext.getResources().getString(R.string.device_thermostat_humidity) +
                                        obj.getValue() + "%");
                    }
                    if ("fan-mode".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.thermostatFanMode.setChecked(true);
                            fanMode.setCurrentDeviceState("on");
                            fanMode.setNewDeviceState("auto");
                        } else {
                            holder.thermostatFanMode.setChecked(false);
                            fanMode.setCurrentDeviceState("auto");
                            fanMode.setNewDeviceState("on");
                        }
                    }
                    if ("thermostat-mode".equals(obj.getLabel())) {
                        String currentState = obj.getValue();
                        thermoMode = currentState;
                        // Spinner entries are display labels. Three of them are turned into the
                        // hyphenated values the device reports before comparing, for example the
                        // save-heat label becomes "save-heat". The rest are compared as they
                        // stand, ignoring case.
                        for (int j = 0; j < holder.thermostatPossibleStates.getCount(); j++) {
                            String strTemp = holder.thermostatPossibleStates.getItemAtPosition(j).toString();
                            if (strTemp.equalsIgnoreCase(mContext.getResources().getString(R.string.mode_save_heat))) {
                                strTemp = "save-heat";
                            } else if (strTemp.equalsIgnoreCase(mContext.getResources().getString(R.string.mode_save_cool))) {
                                strTemp = "save-cool";
                            } else if (strTemp.equalsIgnoreCase(mContext.getResources().getString(R.string.mode_aux_heat))) {
                                strTemp = "aux-heat";
                            }
                            // thermoMode2 ends as the matched entry's value. If no entry matches
                            // it holds the last spinner entry's value, and with no mode attribute
                            // it stays empty. The layout choice below depends on that.
                            thermoMode2 = strTemp;
                            if (thermoMode2.equalsIgnoreCase(obj.getValue())) {
                                holder.thermostatPossibleStates.setSelection(j);
                                // The current state is set only on a match. With no match, the
                                // bean's current state stays unset.
                                thermostatMode.setCurrentDeviceState(obj.getValue());
                                break;
                            }
                        }
                    }
                    if ("upper-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }
                    if ("lower-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }
                    if ("cool-setpoint".equals(obj.getLabel())) {
                        coolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            // Limits come only from an IntegerType data type; any other type
                            // leaves the previous limits in place. Values are converted to the
                            // user's unit and cut to whole degrees.
                            heatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                            coolMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                        }
                    }
                    if ("lower-threshold".equals(obj.getLabel())) {
                        obj.getValue();

                    }
                    if ("heat-setpoint".equals(obj.getLabel())) {
                        heatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            heatMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                            coolMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                        }
                    }
                    if ("save-cool-setpoint".equals(obj.getLabel())) {
                        saveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                    }
                    if ("heat-save-setpoint".equals(obj.getLabel())) {
                        saveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                    }
                }
                // Any mode containing "heat" shows a heat setpoint, using the saved one for
                // save-heat; everything else, including an empty mode, shows a cool setpoint. For
                // example, "aux-heat" shows heatSetPoint and "save-cool" shows saveCoolSetPoint.
                if (thermoMode.contains("heat")) {
                    holder.tempText.setText(((thermoMode.contains("save-heat")) ? saveHeatSetPoint : heatSetPoint) + "");
                } else {
                    holder.tempText.setText(((thermoMode.contains("save-cool")) ? saveCoolSetPoint : coolSetPoint) + "");
                }
                holder.thermostatFanMode.setTag(fanMode);
                // The handler flips the checked state itself, sends the state computed at bind
                // time, and then rebinds every row.
                holder.thermostatFanMode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                        if (holder.thermostatFanMode.isChecked()) {
                            holder.thermostatFanMode.setChecked(false);
                        } else {
                            holder.thermostatFanMode.setChecked(true);
                        }
                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                        // The rebind redraws every row from the cached data, not only this one.
                        notifyDataSetChanged();

                    }
                });

                holder.thermostatPossibleStates.setTag(thermostatMode);
                holder.thermostatPossibleStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) parent.getTag();
                        String spinnerState = parent.getItemAtPosition(position).toString();
                        // The picked display label is turned into the device's mode value through
                        // thermostatModesMap before it is compared or sent.
                        spinnerState = (String) thermostatModesMap().get(spinnerState);

                        // A Spinner reports a selection when it is first laid out and after
                        // setSelection during binding. The first callback for an item only sets
                        // the flag, so rendering doesn't send a command; later picks do. The flag
                        // is kept on the item, not on the reused holder.
                        if (!item.isSpinnerInitailized()) {
                            item.setSpinnerInitailized(true);
                        } else {
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);

                            // No command goes out when the pick matches the state reported at bind
                            // time.
                            if (tempDeviceDataBean != null && !tempDeviceDataBean.getCurrentDeviceState().equalsIgnoreCase(spinnerState)) {
                                new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), spinnerState, tempDeviceDataBean.getCurrentDeviceState(), new AsyncTaskListener() {

                                    @Override
                                    public void onProgressUpdate(int progress) {
                                    }

                                    @Override
                                    public void onPreExecute() {
                                    }

                                    @Override
                                    public void onPostExecute(Object result) {
                                        // Once the mode change finishes and an accessibility
                                        // service is on, focus returns to the spinner after 8000
                                        // ms so a screen reader announces it. The picked item's
                                        // parent is assumed to be the Spinner; any exception from
                                        // the delayed post is dropped.
                                        AccessibilityManager am =
                                                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                                        // if accessibility services are enabled
                                        if (am.isEnabled()) {
                                            try {
                                                Handler handlerTimer = new Handler();
                                                handlerTimer.postDelayed(new Runnable() {
                                                    public void run() {
                                                        if (holder.thermostatPossibleStates != null) {
                                                            ((Spinner) view.getParent()).setFocusable(true);
                                                            ((Spinner) view.getParent()).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                                        }
                                                    }
                                                }, 8000);
                                            } catch (Exception e) {
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancelled() {

                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // Auto mode shows the range bar with heat on the left thumb and cool on the right;
                // the single-setpoint arrows are hidden.
                if ("auto".equalsIgnoreCase(thermoMode2)) {
                    holder.seekBarAreaLayout.setVisibility(View.VISIBLE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.rangeSeekBar.setVisibility(View.VISIBLE);
                    holder.tvMinTemp.setVisibility(View.VISIBLE);
                    holder.tvMaxTemp.setVisibility(View.VISIBLE);
                    ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                    thermostatDataBean.setDeviceId(device.getDeviceGuid());
                    thermostatDataBean.setCoolSetPoint(coolSetPoint);
                    thermostatDataBean.setHeatSetPoint(heatSetPoint);
                    thermostatDataBean.setCoolMinTemp(coolMinTemperature);
                    thermostatDataBean.setHeatMaxTemp(coolMaxTemperature);
                    holder.rangeSeekBar.setTag(thermostatDataBean);

                    // The range bar keeps the heat and cool thumbs at least minMaxDifference
                    // apart, for example 3 degrees in Fahrenheit.
                    holder.rangeSeekBar.setTickDiff(minMaxDifference);
                    holder.rangeSeekBar.setOnRangeBarThumbReleaseListener(new RangeSeekBar.OnRangeBarThumbReleaseListener() {
                        @Override
                        public void onThumbRelease(RangeSeekBar rangeSeekBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                            // Releasing a thumb starts a countdown before the new pair is sent.
                            // The last argument marks this as a non-Nest thermostat.
                            startThumbReleaseCountdown(thermostatDataBean, leftThumbValue, rightThumbValue, temperaturePref, false);
                        }
                    });

                    holder.rangeSeekBar.setOnRangeBarThumbPushListener(new RangeSeekBar.OnRangeBarThumbPushListener() {
                        @Override
                        public void onThumbPush(RangeSeekBar rangeSeekBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                            // Grabbing a thumb again cancels a pending countdown, so only the
                            // final position after a series of drags gets sent.
                            cancelThumbReleaseTimer();
                        }
                    });
                    holder.rangeSeekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {
                        @Override
                        public void onRangeChangeListener(RangeSeekBar rangeBar, int leftThumbIndex, int rightThumbIndex,
                                                          String leftThumbValue, String rightThumbValue) {

                            try {
                                // Keeps the cool thumb from going below the cool minimum by
                                // snapping it back while the heat thumb stays put. For example,
                                // with a cool minimum of 62, dragging the cool thumb to 60 puts
                                // the pins at (left, 62). Unparseable values are ignored.
                                if (Integer.parseInt(rightThumbValue) < coolMinTemperature) {
                                    String cTemp = Integer.toString(coolMinTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(leftThumbValue), Integer.parseInt(cTemp));
                                    if (Integer.parseInt(leftThumbValue) <= (Integer.parseInt(cTemp) - minMaxDifference)) {
                                        return;
                                    }
                                } else if (Integer.parseInt(leftThumbValue) > coolMaxTemperature) {
                                    String hTemp = Integer.toString(coolMaxTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(hTemp), Integer.parseInt(rightThumbValue));
                                    Integer shTemp = Integer.parseInt(hTemp);
                                    Integer rVal = Integer.parseInt(rightThumbValue);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    // The scale runs from heatMinTemperature to heatMaxTemperature. It is set
                    // before the pins are placed on the current heat and cool setpoints.
                    holder.rangeSeekBar.setTickStart(heatMinTemperature);
                    holder.rangeSeekBar.setTickEnd(heatMaxTemperature);
                    holder.rangeSeekBar.setRangePinsByValue(heatSetPoint, coolSetPoint);
                    holder.tvMinTemp.setText(heatMinTemperature + "");
                    holder.tvMaxTemp.setText(heatMaxTemperature + "");
                } else if ("off".equalsIgnoreCase(thermoMode2)) {
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                } else {
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.VISIBLE);
                    ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                    thermostatDataBean.setDeviceId(device.getDeviceGuid());
                    thermostatDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                    // Heat-type modes take the heat minimum as the lower limit, other modes the
                    // cool minimum.
                    if (thermoMode.contains("heat")) {
                        thermostatDataBean.setMinTemp(heatMinTemperature);
                        thermostatDataBean.setMaxTemp(coolMaxTemperature);
                    } else {
                        thermostatDataBean.setMinTemp(coolMinTemperature);
                        thermostatDataBean.setMaxTemp(heatMaxTemperature);
                    }
                    thermostatDataBean.setThermostatMode(thermoMode);
                    thermostatDataBean.setCoolSetPoint((thermoMode.contains("save-cool")) ? saveCoolSetPoint : coolSetPoint);
                    thermostatDataBean.setHeatSetPoint((thermoMode.contains("save-heat")) ? saveHeatSetPoint : heatSetPoint);

                    holder.tempDownArrow.setTag(thermostatDataBean);
                    holder.tempDownArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                            int minVal = (int) tempThermostatDataBean.getMinTemp();

                            // The arrows read the shown value back from the text view, so tempText
                            // must hold whole-number text for this thermostat; decimal text would
                            // throw here.
                            int currentVal = Integer.parseInt((String) holder.tempText.getText());
                            // At the lower limit a toast is shown and the value stays the same,
                            // but the countdown is still restarted with it. Each tap moves one
                            // degree.
                            if (currentVal <= minVal) {
                                displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                            } else {
                                currentVal = currentVal - 1;
                            }
                            holder.tempText.setText(currentVal + "");
                            startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);


                        }
                    });

                    ThermostatDataBean thermostatDataBean1 = new ThermostatDataBean();
                    thermostatDataBean1.setDeviceId(device.getDeviceGuid());

                    thermostatDataBean1.setCurrentTemp(item.getThermostatCurrentTemp());
                    if (thermoMode.contains("heat")) {
                        thermostatDataBean1.setMinTemp(heatMinTemperature);
                        thermostatDataBean1.setMaxTemp(coolMaxTemperature);
                    } else {
                        thermostatDataBean1.setMinTemp(coolMinTemperature);
                        thermostatDataBean1.setMaxTemp(heatMaxTemperature);
                    }
                    thermostatDataBean1.setThermostatMode(thermoMode);
                    thermostatDataBean1.setCoolSetPoint((thermoMode.contains("save-cool")) ? saveCoolSetPoint : coolSetPoint);
                    thermostatDataBean1.setHeatSetPoint((thermoMode.contains("save-heat")) ? saveHeatSetPoint : heatSetPoint);
                    holder.tempUpArrow.setTag(thermostatDataBean1);
                    holder.tempUpArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                            // The limit read here is the bean's maximum.
                            int minVal = (int) tempThermostatDataBean.getMaxTemp();

                            int currentVal = Integer.parseInt((String) holder.tempText.getText());
                            // At or above the maximum a toast is shown and the value stays the
                            // same; otherwise it rises by one degree. The countdown restarts
                            // either way.
                            if (currentVal >= minVal) {
                                displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                            } else {
                                currentVal = currentVal + 1;
                            }
                            holder.tempText.setText(currentVal + "");
                            startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);
                        }
                    });
                }
            } else if ("horstmann-thermostat".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                holder.thermostatControlsLayout.setVisibility(View.VISIBLE);
                holder.thermostatTempLayout.setVisibility(View.VISIBLE);
                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);
                holder.seekBarAreaLayout.setVisibility(View.GONE);

                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.llFanHeader.setVisibility(View.GONE);

                holder.rangeSeekBar.setVisibility(View.GONE);
                holder.modeAutoAway.setVisibility(View.GONE);
                holder.tvThermostatMode.setVisibility(View.GONE);

                // Both sides of each mode button carry the same label, so the text doesn't change
                // with the checked state.
                holder.modeHome.setTextOff(mContext.getResources().getString(R.string.off));
                holder.modeHome.setTextOn(mContext.getResources().getString(R.string.off));

                holder.modeAway.setTextOn(mContext.getResources().getString(R.string.thermostat_state_heat));
                holder.modeAway.setTextOff(mContext.getResources().getString(R.string.thermostat_state_heat));
                holder.modeAway.setEnabled(false);
                holder.modeHome.setEnabled(false);
                String currentThermostatMode = "";
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    if ("thermostat-mode".equals(obj.getLabel())) {
                        currentThermostatMode = obj.getValue();
                        holder.rlNestMode.setVisibility(View.VISIBLE);
                        // Only "off" checks the off button and shows the icon as inactive; every
                        // other mode shows as heating.
                        if ("off".equalsIgnoreCase(currentThermostatMode)) {
                            holder.modeHome.setChecked(true);
                            holder.modeAway.setChecked(false);
                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                        } else {
                            holder.modeHome.setChecked(false);
                            holder.modeAway.setChecked(true);
                        }

                    }
                    if ("heat-setpoint".equals(obj.getLabel())) {
                        heatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            // Both limits come from the heat-setpoint data type, and only when it
                            // is an IntegerType.
                            heatMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                            heatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                        }
                    }
                }

                holder.tempText.setText(String.valueOf(heatSetPoint));

                //for thermostat temp
                ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                thermostatDataBean.setDeviceId(device.getDeviceGuid());

                thermostatDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                thermostatDataBean.setMinTemp(heatMinTemperature);
                thermostatDataBean.setMaxTemp(heatMaxTemperature);

                thermostatDataBean.setThermostatMode(currentThermostatMode);
                thermostatDataBean.setHeatSetPoint(heatSetPoint);

                holder.tempDownArrow.setTag(thermostatDataBean);
                holder.tempDownArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                        int minVal = (int) tempThermostatDataBean.getMinTemp();

                        int currentVal = Integer.parseInt((String) holder.tempText.getText());
                        if (currentVal <= minVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                        } else {
                            currentVal = currentVal - 1;
                        }
                        holder.tempText.setText(currentVal + "");
                        startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);
                        // Every arrow tap on this thermostat also shows an update notice after the
                        // countdown starts.
                        displayToastMessage(mContext.getResources().getString(R.string.thermostat_horstmann_update_text));


                    }
                });


                ThermostatDataBean thermostatDataBean2 = new ThermostatDataBean();
                thermostatDataBean2.setDeviceId(device.getDeviceGuid());

                thermostatDataBean2.setCurrentTemp(item.getThermostatCurrentTemp());
                thermostatDataBean2.setMinTemp(heatMinTemperature);
                thermostatDataBean2.setMaxTemp(heatMaxTemperature);

                thermostatDataBean2.setThermostatMode(currentThermostatMode);
                thermostatDataBean2.setHeatSetPoint(heatSetPoint);
                holder.tempUpArrow.setTag(thermostatDataBean2);
                holder.tempUpArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                        int minVal = (int) tempThermostatDataBean.getMaxTemp();

                        int currentVal = Integer.parseInt((String) holder.tempText.getText());
                        if (currentVal >= minVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                        } else {
                            currentVal = currentVal + 1;
                        }
                        holder.tempText.setText(currentVal + "");
                        startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);
                        displayToastMessage(mContext.getResources().getString(R.string.thermostat_horstmann_update_text));
                    }
                });

            } else if ("tado-hot-water-heater".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);

                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.seekBarAreaLayout.setVisibility(View.GONE);
                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.llFanHeader.setVisibility(View.GONE);

                holder.rangeSeekBar.setVisibility(View.GONE);
                holder.modeAutoAway.setVisibility(View.GONE);

                holder.thermostatControlsLayout.setVisibility(View.GONE);
                holder.thermostatTempLayout.setVisibility(View.GONE);

                holder.llTadoThermostat.setVisibility(View.GONE);

                holder.llManualMode.setVisibility(View.GONE);
                holder.llThermostatSetting.setVisibility(View.GONE);
                holder.tbThermostatSetting.setVisibility(View.GONE);
                holder.tbManualMode.setVisibility(View.GONE);
                holder.llTadoThermostatTempLayout.setVisibility(View.GONE);
                holder.tvTadoTempMode.setVisibility(View.GONE);
                holder.tvTempText.setVisibility(View.GONE);
                holder.deviceAdditionalInfo.setVisibility(View.GONE);
                holder.tvTadoCurrentTemp.setVisibility(View.GONE);
                // The change listener is detached before the attribute loop calls setChecked, so
                // restoring the stored power state doesn't send a command. It is attached again
                // below, once the loop is done.
                holder.heatTadoHotWaterHeaterCustomToggleButton.setOnCheckedChangeListener(null);
                if (holder.llTadoHotWaterHeater != null) {
                    holder.llTadoHotWaterHeater.setVisibility(View.VISIBLE);
                }

                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {

                    if ("thermostat-mode".equals(obj.getLabel())) {
                        holder.tvModeTadoHotWaterHeaterTextView.setText(Utilities.updateTextCase(obj.getValue()));

                    }

                    // An overlay of "on" means manual mode; any other value shows auto.
                    if ("overlay".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            setManualMode(holder);
                        } else {
                            setAutoMode(holder);
                        }
                    }

                    if ("heatingsettingpower".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.heatTadoHotWaterHeaterCustomToggleButton.setChecked(true);
                        } else {
                            holder.heatTadoHotWaterHeaterCustomToggleButton.setChecked(false);
                        }
                    }


                }
                //auto button
                final DeviceDataBean autoTadoHotWaterHeaterData = new DeviceDataBean();
                autoTadoHotWaterHeaterData.setDeviceId(device.getDeviceGuid());
                autoTadoHotWaterHeaterData.setDeviceAttribute("overlay");

                holder.autoTadoHotWaterHeaterToggleButton.setTag(autoTadoHotWaterHeaterData);
                holder.autoTadoHotWaterHeaterToggleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        // Auto sends overlay "off" and manual sends overlay "on". The button is
                        // updated locally before the request.
                        setAutoMode(holder);
                        tempDeviceDataBean.setCurrentDeviceState("on");
                        tempDeviceDataBean.setNewDeviceState("off");

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                    }
                });

                //manual button
                final DeviceDataBean manualTadoHotWaterHeaterData = new DeviceDataBean();
                manualTadoHotWaterHeaterData.setDeviceId(device.getDeviceGuid());
                manualTadoHotWaterHeaterData.setDeviceAttribute("overlay");

                holder.manualTadoHotWaterHeaterToggleButton.setTag(manualTadoHotWaterHeaterData);
                holder.manualTadoHotWaterHeaterToggleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        setManualMode(holder);
                        tempDeviceDataBean.setCurrentDeviceState("off");
                        tempDeviceDataBean.setNewDeviceState("on");

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                    }
                });

                //heatTadoHotWaterHeaterCustomToggleButton
                final DeviceDataBean heatTadoHotWaterHeaterData = new DeviceDataBean();
                heatTadoHotWaterHeaterData.setDeviceId(device.getDeviceGuid());
                heatTadoHotWaterHeaterData.setDeviceAttribute("heatingsettingpower");

                holder.heatTadoHotWaterHeaterCustomToggleButton.setTag(heatTadoHotWaterHeaterData);
                // Fires on every checked change after the loop, and sends "on" or "off" to match
                // the new checked state.
                holder.heatTadoHotWaterHeaterCustomToggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {

                       @Override
                       public void onCheckChanged(View v, boolean isChecked) {

                           final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                           if (isChecked) {
                               tempDeviceDataBean.setCurrentDeviceState("off");
                               tempDeviceDataBean.setNewDeviceState("on");

                               DLAppData.instance().setDevicesDataLoadedFlag(false);
                               DLAppData.instance().setUserInitiatedAction(true);
                               new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                               sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                           } else {
                               tempDeviceDataBean.setCurrentDeviceState("on");
                               tempDeviceDataBean.setNewDeviceState("off");

                               DLAppData.instance().setDevicesDataLoadedFlag(false);
                               DLAppData.instance().setUserInitiatedAction(true);
                               new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                               sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                           }
                       }
                   }
                );


            } else if ("tado-thermostat".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);

                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.seekBarAreaLayout.setVisibility(View.GONE);
                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.llFanHeader.setVisibility(View.GONE);

                holder.rangeSeekBar.setVisibility(View.GONE);
                holder.modeAutoAway.setVisibility(View.GONE);

                holder.thermostatControlsLayout.setVisibility(View.GONE);
                holder.thermostatTempLayout.setVisibility(View.GONE);

                holder.llTadoThermostat.setVisibility(View.VISIBLE);

                holder.llManualMode.setVisibility(View.VISIBLE);
                holder.llThermostatSetting.setVisibility(View.VISIBLE);
                holder.tbThermostatSetting.setVisibility(View.VISIBLE);
                holder.tbManualMode.setVisibility(View.VISIBLE);
                holder.llTadoThermostatTempLayout.setVisibility(View.VISIBLE);
                holder.tvTadoTempMode.setVisibility(View.VISIBLE);
                holder.tvTempText.setVisibility(View.VISIBLE);
                holder.deviceAdditionalInfo.setVisibility(View.GONE);
                holder.tvTadoCurrentTemp.setVisibility(View.GONE);


                // If the save setpoint isn't a DoubleType the limits stay 0.0, and the arrows
                // check against those values.
                double minTemp = 0.0, maxTemp = 0.0, tadoSetPoint = 0.0;
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {

                    String label = obj.getLabel();
                    // The raw temperature value is kept for the state line built further down,
                    // where it is converted and rounded to one decimal.
                    if ("temperature".equals(label)) {
                        statusText1 = obj.getValue();
                    }

                    if ("thermostat-mode".equals(obj.getLabel())) {
                        if ("home".equalsIgnoreCase(obj.getValue())) {
                            holder.tvTadoTempMode.setText(mContext.getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + mContext.getResources().getString(R.string.mode_home));
                        } else if ("away".equalsIgnoreCase(obj.getValue())) {
                            holder.tvTadoTempMode.setText(mContext.getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + mContext.getResources().getString(R.string.mode_away));
                        } else {
                            // Every mode other than home or away is shown with the sleep label.
                            holder.tvTadoTempMode.setText(mContext.getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + mContext.getResources().getString(R.string.mode_sleep));
                        }

                    }

                    if ("heat-save-setpoint".equalsIgnoreCase(obj.getLabel())) {

                        // Rounded to two decimals for display and as the starting value, for
                        // example 21.456 becomes 21.46.
                        double setpoint = Math.round(TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref) * 100.0) / 100.0;

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            minTemp = TemperatureUtils.convertDlcTempToLocalToFloat(doubleType.getMin(), temperaturePref);
                            maxTemp = TemperatureUtils.convertDlcTempToLocalToFloat(doubleType.getMax(), temperaturePref);
                        }
                        holder.tvTempText.setText(String.valueOf(setpoint));
                        tadoSetPoint = setpoint;

                    }

                    if ("overlay".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.tbManualMode.setChecked(true);
                            holder.llThermostatSetting.setVisibility(View.VISIBLE);
                        } else {
                            holder.tbManualMode.setChecked(false);
                            holder.llThermostatSetting.setVisibility(View.GONE);
                        }
                    }

                    if ("heatingsettingpower".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.tbThermostatSetting.setChecked(true);
                        } else {
                            // With heating power off, the mode line is hidden; the checks after
                            // the listeners may show it again.
                            holder.tbThermostatSetting.setChecked(false);
                            holder.tvTadoTempMode.setVisibility(View.GONE);
                        }
                    }
                }

                final DeviceDataBean manualModeData = new DeviceDataBean();
                manualModeData.setDeviceId(device.getDeviceGuid());

                manualModeData.setDeviceAttribute("overlay");
                holder.tbManualMode.setTag(manualModeData);
                // The handler flips the toggle itself and sends the opposite of the state it just
                // left. The same pattern is used for the power toggle below.
                holder.tbManualMode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        if (holder.tbManualMode.isChecked()) {
                            holder.tbManualMode.setChecked(false);
                            tempDeviceDataBean.setCurrentDeviceState("on");
                            tempDeviceDataBean.setNewDeviceState("off");
                        } else {
                            holder.tbManualMode.setChecked(true);
                            tempDeviceDataBean.setCurrentDeviceState("off");
                            tempDeviceDataBean.setNewDeviceState("on");
                        }

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                    }
                });

                final DeviceDataBean heatingSettingPowerData = new DeviceDataBean();
                heatingSettingPowerData.setDeviceId(device.getDeviceGuid());

                heatingSettingPowerData.setDeviceAttribute("heatingsettingpower");
                holder.tbThermostatSetting.setTag(heatingSettingPowerData);
                holder.tbThermostatSetting.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        if (holder.tbThermostatSetting.isChecked()) {
                            holder.tbThermostatSetting.setChecked(false);
                            tempDeviceDataBean.setCurrentDeviceState("on");
                            tempDeviceDataBean.setNewDeviceState("off");
                        } else {
                            holder.tbThermostatSetting.setChecked(true);
                            tempDeviceDataBean.setCurrentDeviceState("off");
                            tempDeviceDataBean.setNewDeviceState("on");
                        }

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                    }
                });

                TadoThermostatDataBean tadoThermostatDataBean = new TadoThermostatDataBean();
                tadoThermostatDataBean.setDeviceId(device.getDeviceGuid());

                tadoThermostatDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                tadoThermostatDataBean.setMinTemp(minTemp);
                tadoThermostatDataBean.setMaxTemp(maxTemp);
                tadoThermostatDataBean.setHeatSetPoint(tadoSetPoint);

                holder.iiTempDownArrow.setTag(tadoThermostatDataBean);
                holder.iiTempDownArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TadoThermostatDataBean tempThermostatDataBean = (TadoThermostatDataBean) v.getTag();
                        double minVal = tempThermostatDataBean.getMinTemp();
                        double currentVal = Double.parseDouble((String) holder.tvTempText.getText());
                        if (currentVal <= minVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                        } else {
                            // Each step is a tenth of a degree: 21.5 gives (215 - 1) / 10 = 21.4.
                            // The value is sent unrounded and shown rounded to two decimals.
                            currentVal = (currentVal * 10.0 - 1) / 10.0;
                        }
                        startTempCountdownForTado(tempThermostatDataBean, String.valueOf(currentVal));
                        holder.tvTempText.setText((Math.round(currentVal * 100.0) / 100.0) + "");
                    }
                });

                TadoThermostatDataBean tadoThermostatDataBean1 = new TadoThermostatDataBean();
                tadoThermostatDataBean1.setDeviceId(device.getDeviceGuid());

                tadoThermostatDataBean1.setCurrentTemp(item.getThermostatCurrentTemp());
                tadoThermostatDataBean1.setMinTemp(minTemp);
                tadoThermostatDataBean1.setMaxTemp(maxTemp);
                tadoThermostatDataBean1.setHeatSetPoint(tadoSetPoint);
                holder.ivTempUpArrow.setTag(tadoThermostatDataBean1);
                holder.ivTempUpArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TadoThermostatDataBean tempThermostatDataBean = (TadoThermostatDataBean) v.getTag();
                        double maxVal = tempThermostatDataBean.getMaxTemp();

                        double currentVal = Double.parseDouble((String) holder.tvTempText.getText());

                        if (currentVal == maxVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                        } else {
                            // Steps up by a tenth, for example 21.4 gives 21.5.
                            currentVal = (currentVal * 10.0 + 1) / 10.0;
                        }
                        startTempCountdownForTado(tempThermostatDataBean, String.valueOf(currentVal));
                        holder.tvTempText.setText((Math.round(currentVal * 100.0) / 100.0) + "");
                    }
                });

                // The temperature arrows appear only when both manual mode and heating power are
                // on.
                if (holder.tbManualMode.isChecked() && holder.tbThermostatSetting.isChecked()) {
                    holder.llTadoThermostatTempLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.llTadoThermostatTempLayout.setVisibility(View.GONE);
                }

                // The mode line is shown only when exactly one of manual mode and heating power is
                // on. It is hidden when both are on or both are off.
                if (holder.tbThermostatSetting.isChecked() == false && holder.tbManualMode.isChecked() == false) {
                    holder.tvTadoTempMode.setVisibility(View.GONE);
                } else if (holder.tbThermostatSetting.isChecked() && holder.tbManualMode.isChecked()) {
                    holder.tvTadoTempMode.setVisibility(View.GONE);
                } else if (!holder.tbThermostatSetting.isChecked() && holder.tbManualMode.isChecked()) {
                    holder.tvTadoTempMode.setVisibility(View.VISIBLE);
                } else if (holder.tbThermostatSetting.isChecked() && !holder.tbManualMode.isChecked()) {
                    holder.tvTadoTempMode.setVisibility(View.VISIBLE);
                }

            } else if (device.getDeviceType() != null && ("nest-thermostat".equalsIgnoreCase(device.getDeviceType()) || "nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType()) )) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                holder.llFanHeader.setVisibility(View.GONE);
                holder.nestThermostatPossibleStates.setVisibility(View.VISIBLE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);
                if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())) {
                    holder.tvThermostatMode.setVisibility(View.GONE);
                }else {
                    holder.tvThermostatMode.setVisibility(View.VISIBLE);
                }

                holder.modeHome.setTextOff(mContext.getResources().getString(R.string.nest_mode_home));
                holder.modeHome.setTextOn(mContext.getResources().getString(R.string.nest_mode_home));
                holder.modeAway.setTextOff(mContext.getResources().getString(R.string.nest_mode_away));
                holder.modeAway.setTextOn(mContext.getResources().getString(R.string.nest_mode_away));

                holder.thermostatControlsLayout.setVisibility(View.VISIBLE);
                holder.seekBarAreaLayout.setVisibility(View.VISIBLE);

                final DeviceDataBean fanMode = new DeviceDataBean();
                fanMode.setDeviceId(device.getDeviceGuid());
                fanMode.setDeviceAttribute("fan-mode");
                fanMode.setDeviceType(device.getDeviceType());
                final DeviceDataBean thermostatMode = new DeviceDataBean();
                thermostatMode.setDeviceId(device.getDeviceGuid());
                thermostatMode.setDeviceAttribute("thermostat-mode");
                thermostatMode.setDeviceType(device.getDeviceType());

                final DeviceDataBean homeOrAwayMode = new DeviceDataBean();
                homeOrAwayMode.setDeviceId(device.getDeviceGuid());
                homeOrAwayMode.setDeviceAttribute("home-or-away-mode");
                homeOrAwayMode.setDeviceType(device.getDeviceType());

                holder.thermostatFanMode.setTextOn(mContext.getResources().getString(R.string.fan_mode_on));
                holder.thermostatFanMode.setTextOff(mContext.getResources().getString(R.string.fan_mode_auto));
                String thermoMode = "";
                String thermoMode2 = "";
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    // Only the UK type reads its current temperature here, as a fractional value
                    // in the user's unit.
                    if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType()) && obj != null) {
                        String label = obj.getLabel();
                        if ("temperature".equalsIgnoreCase(label)) {
                            nestCurrentTemp = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }
                    }

                    if ("relative-humidity".equalsIgnoreCase(obj.getLabel())) {
                        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                        holder.deviceAdditionalInfo.setText(
                                mContext.getResources().getString(R.string.device_thermostat_humidity) +
                                        obj.getValue() + "%");
                    }

                    // The fan timer label shows the timeout converted by GmtToDlcTime; an empty
                    // value leaves the label text as it was.
                    if ("fan-timer-timeout".equals(obj.getLabel()) && !StringUtils.isEmpty(obj.getValue())) {
                        holder.tvFanTimerLabel.setText(mContext.getResources().getString(R.string.setFanTimerText) + " " + GmtToDlcTime(obj.getValue()));
                    }

                    if ("fan-mode".equals(obj.getLabel())) {
                        HashMap<String, DeviceConfig> configMap = DLAppData.instance().getDeviceConfig();
                        // The fan controls are shown only when the device config lists a fan-mode
                        // capability. This lookup expects a config entry for the type. A fan mode
                        // other than "on" or "auto" hides the fan header again.
                        for (Capability capability : configMap.get(device.getDeviceType()).getCapabilities()) {
                            if (capability.getCapability().equalsIgnoreCase("fan-mode")) {
                                holder.llFanHeader.setVisibility(View.VISIBLE);
                                holder.thermostatFanMode.setTextOn(mContext.getString(R.string.nest_fan_mode_timer));
                                if ("on".equalsIgnoreCase(obj.getValue())) {
                                    holder.thermostatFanMode.setChecked(true);
                                    fanMode.setCurrentDeviceState("on");
                                    fanMode.setNewDeviceState("auto");
                                    holder.tvFanTimerLabel.setVisibility(View.VISIBLE);
                                } else if ("auto".equalsIgnoreCase(obj.getValue())) {
                                    holder.thermostatFanMode.setChecked(false);
                                    fanMode.setCurrentDeviceState("auto");
                                    fanMode.setNewDeviceState("on");
                                    holder.tvFanTimerLabel.setVisibility(View.GONE);
                                } else {
                                    holder.thermostatFanMode.setChecked(false);
                                    holder.tvFanTimerLabel.setVisibility(View.GONE);
                                    holder.llFanHeader.setVisibility(View.GONE);
                                }

                            }
                        }
                    }

                    if ("thermostat-mode".equals(obj.getLabel())) {
                        thermoMode = obj.getValue();
                        // The device reports "auto" where the spinner shows "Heat/Cool", so that
                        // label is matched instead. As in the standard block, thermoMode2 ends as
                        // the matched label, or the last entry when nothing matches.
                        if ("auto".equalsIgnoreCase(thermoMode)) {
                            for (int j = 0; j < holder.nestThermostatPossibleStates.getCount(); j++) {
                                String strTemp = holder.nestThermostatPossibleStates.getItemAtPosition(j).toString();
                                thermoMode2 = strTemp;

                                if ("Heat/Cool".equalsIgnoreCase(strTemp)) {
                                    holder.nestThermostatPossibleStates.setSelection(j);
                                    thermostatMode.setCurrentDeviceState(obj.getValue());
                                    break;
                                }
                            }
                        } else {
                            for (int j = 0; j < holder.nestThermostatPossibleStates.getCount(); j++) {
                                String strTemp = holder.nestThermostatPossibleStates.getItemAtPosition(j).toString();
                                thermoMode2 = strTemp;

                                if (strTemp.equalsIgnoreCase(thermoMode)) {
                                    holder.nestThermostatPossibleStates.setSelection(j);
                                    thermostatMode.setCurrentDeviceState(obj.getValue());
                                    break;
                                }
                            }
                        }
                    }

                    if ("upper-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }
                    if ("lower-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }

                    if ("cool-setpoint".equals(obj.getLabel())) {
                        // The UK type keeps fractions; the other Nest type is cut to whole
                        // degrees, for example 21.5 against 21.
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                                nestHeatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(integerType.getMax(), temperaturePref);
                            }else{
                                nestHeatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                            }
                            if (integerType.getStep() != null) {
                                nestSaveCoolSetPointStep = Integer.parseInt(integerType.getStep());
                            }
                        }
                    }
                    if ("heat-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                                nestHeatMinTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(integerType.getMin(), temperaturePref);
                            }else{
                                nestHeatMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                            }
                        }
                    }
                    if ("save-cool-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestSaveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        } else {
                            nestSaveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            if (doubleType.getStep() != null) {
                                nestSaveCoolSetPointStep = Double.parseDouble(doubleType.getStep());
                            }
                        }
                    }
                    if ("heat-save-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestSaveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestSaveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }
                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            if (doubleType.getStep() != null) {
                                nestSaveHeatSetPointStep = Double.parseDouble(doubleType.getStep());
                            }
                        }
                    }

                    if ("target-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestTargetSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestTargetSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            if (doubleType.getStep() != null) {
                                nestTargetSetPointStep = Double.parseDouble(doubleType.getStep());
                            }
                        }
                    }

                    if ("home-or-away-mode".equals(obj.getLabel())) {
                        holder.rlNestMode.setVisibility(View.VISIBLE);
                        // Home and away use a two-button group. Auto-away shows a third button,
                        // turns the away button into a middle segment and changes the
                        // accessibility labels from "of 2" to "of 3".
                        if ("home".equalsIgnoreCase(obj.getValue())) {
                            holder.modeAutoAway.setVisibility(View.GONE);
                            holder.modeHome.setChecked(true);
                            holder.modeAway.setBackgroundResource(R.drawable.selector_button_toggle_right);
                            holder.modeAway.setChecked(false);
                            holder.modeHome.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_1_of_2));
                            holder.modeAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_2_of_2));
                            homeOrAwayMode.setCurrentDeviceState("home");
                            changeVisibilityForAwayNestMode(holder, true);
                        } else if ("away".equalsIgnoreCase(obj.getValue())) {
                            holder.modeAutoAway.setVisibility(View.GONE);
                            holder.modeHome.setChecked(false);
                            holder.modeAway.setBackgroundResource(R.drawable.selector_button_toggle_right);
                            holder.modeAway.setChecked(true);
                            holder.modeHome.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_1_of_2));
                            holder.modeAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_2_of_2));
                            homeOrAwayMode.setCurrentDeviceState("away");
                            changeVisibilityForAwayNestMode(holder, false);
                        } else if ("auto-away".equalsIgnoreCase(obj.getValue())) {
                            holder.modeAutoAway.setVisibility(View.VISIBLE);
                            holder.modeHome.setChecked(false);
                            holder.modeAway.setBackgroundResource(R.drawable.selector_button_toggle_center);
                            holder.modeAway.setChecked(false);
                            holder.modeHome.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_1_of_3));
                            holder.modeAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_2_of_3));
                            holder.modeAutoAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_3_of_3));
                            homeOrAwayMode.setCurrentDeviceState("auto-away");
                            changeVisibilityForAwayNestMode(holder, false);
                        }
                    }
                }
                // The UK type shows the target with its decimal, for example "21.5"; the other
                // type shows whole degrees, for example "72".
                if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                    holder.tempText.setText(nestTargetSetPoint + "");
                }else {
                    holder.tempText.setText((int)nestTargetSetPoint + "");
                }

                // Both mode buttons share one bean, so either tap reads and updates the same
                // current and new state.
                holder.modeAway.setTag(homeOrAwayMode);
                holder.modeHome.setTag(homeOrAwayMode);
                holder.modeHome.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A ToggleButton has already flipped by the time onClick runs. Checked
                        // here means the user picked home, so the change is sent; tapping home
                        // while it is already on only checks it again, so the button can't be
                        // cleared.
                        if (holder.modeHome.isChecked()) {
                            // Blocks the Nest temperature arrows after a mode change, as explained
                            // at the field.
                            errorToShow = true;
                            DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                            tempDeviceDataBean.setNewDeviceState("home");
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);
                            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            sendChangeForNest(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                            notifyDataSetChanged();
                            changeVisibilityForAwayNestMode(holder, true);
                            holder.modeAway.setChecked(false);
                        } else {
                            holder.modeHome.setChecked(true);
                        }
                    }
                });

                holder.modeAway.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (holder.modeAway.isChecked()) {
                            errorToShow = true;
                            DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                            tempDeviceDataBean.setNewDeviceState("away");
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);
                            // Picking away also selects the Eco entry and sends two commands in
                            // order: home-or-away-mode "away", then thermostat-mode "eco".
                            holder.nestThermostatPossibleStates.setVisibility(View.VISIBLE);
                            String[] nestThermostatStates = mContext.getResources().getStringArray(R.array.device_nest_thermostat_states);
                            int index = Arrays.asList(nestThermostatStates).indexOf("Eco");
                            holder.nestThermostatPossibleStates.setSelection(index);

                            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            sendChangeForNest(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                            tempDeviceDataBean.setNewDeviceState("thermostat-mode");
                            sendChangeForNest(tempDeviceDataBean.getDeviceId(), "thermostat-mode", "eco", tempDeviceDataBean.getCurrentDeviceState());
                            notifyDataSetChanged();
                            changeVisibilityForAwayNestMode(holder, false);
                            holder.modeHome.setChecked(false);
                        } else {
                            holder.modeAway.setChecked(true);
                        }
                    }
                });

                holder.thermostatFanMode.setTag(fanMode);
                holder.thermostatFanMode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The fan handler flips the toggle and timer label itself and sends the
                        // state computed at bind time.
                        errorToShow = true;
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                        if (holder.thermostatFanMode.isChecked()) {
                            holder.thermostatFanMode.setChecked(false);
                            holder.tvFanTimerLabel.setVisibility(View.GONE);
                        } else {
                            holder.thermostatFanMode.setChecked(true);
                            holder.tvFanTimerLabel.setVisibility(View.VISIBLE);
                        }
                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForNest(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                    }
                });

                holder.nestThermostatPossibleStates.setTag(thermostatMode);

                // Heat/Cool uses the range bar. The Nest setpoints are cut to whole degrees for
                // the scale and pins.
                if ("Heat/Cool".equalsIgnoreCase(thermoMode2)) {
                    holder.seekBarAreaLayout.setVisibility(View.VISIBLE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.rangeSeekBar.setVisibility(View.VISIBLE);
                    holder.tvMinTemp.setVisibility(View.VISIBLE);
                    holder.tvMaxTemp.setVisibility(View.VISIBLE);
                    ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                    thermostatDataBean.setDeviceId(device.getDeviceGuid());
                    thermostatDataBean.setCoolSetPoint(nestCoolSetPoint);
                    thermostatDataBean.setHeatSetPoint(nestHeatSetPoint);
                    thermostatDataBean.setTargetSetPoint(nestTargetSetPoint);

                    holder.rangeSeekBar.setTag(thermostatDataBean);
                    holder.rangeSeekBar.setTickDiff(minMaxDifference);
                    holder.rangeSeekBar.setOnRangeBarThumbReleaseListener(new RangeSeekBar.OnRangeBarThumbReleaseListener() {
                        @Override
                        public void onThumbRelease(RangeSeekBar rangeSeekBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                            // The last argument marks this as a Nest thermostat. Unlike the
                            // standard range bar, no push listener cancels a pending countdown
                            // here.
                            startThumbReleaseCountdown(thermostatDataBean, leftThumbValue, rightThumbValue, temperaturePref, true);
                        }
                    });

                    holder.rangeSeekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {
                        @Override
                        public void onRangeChangeListener(RangeSeekBar rangeBar, int leftThumbIndex, int rightThumbIndex,
                                                          String leftThumbValue, String rightThumbValue) {
                            try {
                                if (Integer.parseInt(rightThumbValue) < coolMinTemperature) {
                                    String cTemp = Integer.toString(coolMinTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(leftThumbValue), Integer.parseInt(cTemp));
                                    if (Integer.parseInt(leftThumbValue) <= (Integer.parseInt(cTemp) - minMaxDifference)) {
                                        return;
                                    }
                                } else if (Integer.parseInt(leftThumbValue) > coolMaxTemperature) {

                                    String hTemp = Integer.toString(coolMaxTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(hTemp), Integer.parseInt(rightThumbValue));
                                    Integer shTemp = Integer.parseInt(hTemp);
                                    Integer rVal = Integer.parseInt(rightThumbValue);
                                }
                            } catch (Exception e) {

                            }
                        }

                    });

                    holder.rangeSeekBar.setTickStart((int) nestHeatMinTemperature);
                    holder.rangeSeekBar.setTickEnd((int) nestHeatMaxTemperature);
                    holder.rangeSeekBar.setRangePinsByValue((int) nestHeatSetPoint, (int) nestCoolSetPoint);
                    holder.tvMinTemp.setText((int) nestHeatMinTemperature + "");
                    holder.tvMaxTemp.setText((int) nestHeatMaxTemperature + "");
                } else if ("off".equalsIgnoreCase(thermoMode2)) {
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));

                } else if ("Eco".equalsIgnoreCase(thermoMode2)) {
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.rangeSeekBar.setVisibility(View.VISIBLE);
                    holder.rangeSeekBar.setEnabled(false);
                    holder.seekBarAreaLayout.setVisibility(View.VISIBLE);

                } else if ("heat".equalsIgnoreCase(thermoMode2) || "cool".equalsIgnoreCase(thermoMode2)) {
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.VISIBLE);
                    holder.thermostatTempLayout.setEnabled(true);
                    holder.tempUpArrow.setEnabled(true);
                    holder.tempDownArrow.setEnabled(true);
                    ThermostatDataBean nestDataBean = new ThermostatDataBean();
                    nestDataBean.setDeviceId(device.getDeviceGuid());
                    nestDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                    nestDataBean.setMinTemp(nestHeatMinTemperature);
                    nestDataBean.setMaxTemp(nestHeatMaxTemperature);

                    nestDataBean.setThermostatMode(thermoMode);
                    nestDataBean.setCoolSetPoint(nestCoolSetPoint);
                    nestDataBean.setHeatSetPoint(nestHeatSetPoint);
                    nestDataBean.setTargetSetPoint(nestTargetSetPoint);
                    holder.tempDownArrow.setTag(nestDataBean);
                    // The step is copied into a final local because the listener runs later, and
                    // the field may have been overwritten by another Nest row by then.
                    final double finalNestTargetSetPointStep = nestTargetSetPointStep;
                    holder.tempDownArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Arrow taps do nothing once a mode or fan change has set errorToShow.
                            if (!errorToShow) {
                                ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                                double minVal = tempThermostatDataBean.getMinTemp();

                                double currentVal = Double.parseDouble((String) holder.tempText.getText());
                                if (currentVal <= minVal) {
                                    displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                                } else {
                                    double tempDouble;
                                    // With a step, the shown value is converted to the device's
                                    // unit, moved by the step and converted back. For example,
                                    // with a step of 0.5 a device value of "21.0" becomes "20.5".
                                    // Without a step, the shown value moves one degree.
                                    if (0.0 != finalNestTargetSetPointStep) {
                                        String tempStr = TemperatureUtils.getTempInDLCFormat(String.valueOf(currentVal), temperaturePref);
                                        tempDouble = Double.parseDouble(tempStr);
                                        tempDouble = tempDouble - finalNestTargetSetPointStep;
                                        tempStr = String.valueOf(tempDouble);
                                        currentVal = TemperatureUtils.convertDlcTempToLocalToFloat(tempStr, temperaturePref);
                                    } else {
                                        currentVal = currentVal - 1;
                                    }
                                }
                                holder.tempText.setText(currentVal + "");
                                startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), true);
                            }
                        }
                    });


                    ThermostatDataBean nestDataBean1 = new ThermostatDataBean();
                    nestDataBean1.setDeviceId(device.getDeviceGuid());

                    nestDataBean1.setCurrentTemp(item.getThermostatCurrentTemp());
                    nestDataBean1.setMinTemp(heatMinTemperature);
                    nestDataBean1.setMaxTemp(heatMaxTemperature);

                    nestDataBean1.setThermostatMode(thermoMode);
                    nestDataBean1.setCoolSetPoint(nestCoolSetPoint);
                    nestDataBean1.setHeatSetPoint(nestHeatSetPoint);
                    nestDataBean1.setTargetSetPoint(nestTargetSetPoint);
                    holder.tempUpArrow.setTag(nestDataBean1);
                    holder.tempUpArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!errorToShow) {
                                ThermostatDataBean tempDataBean = (ThermostatDataBean) v.getTag();
                                double maxVal = tempDataBean.getMaxTemp();

                                double currentVal = Double.parseDouble((String) holder.tempText.getText());
                                if (currentVal == maxVal) {
                                    displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                                } else {
                                    double tempDouble;

                                    if (0.0 != finalNestTargetSetPointStep) {
                                        String tempStr = TemperatureUtils.getTempInDLCFormat(String.valueOf(currentVal), temperaturePref);
                                        tempDouble = Double.parseDouble(tempStr);
                                        tempDouble = tempDouble + finalNestTargetSetPointStep;
                                        tempStr = String.valueOf(tempDouble);
                                        currentVal = TemperatureUtils.convertDlcTempToLocalToFloat(tempStr, temperaturePref);
                                    } else {
                                        currentVal = currentVal + 1;
                                    }
                                }
                                holder.tempText.setText(currentVal + "");
                                startTempCountdown(tempDataBean, String.valueOf(currentVal), true);
                            }
                        }
                    });
                }

                // Away and auto-away hide the setpoint controls, and for the UK type also the
                // range bar.
                if (holder.modeAway.isChecked() || (holder.modeAutoAway.getVisibility() == View.VISIBLE)) {
                    if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                        holder.seekBarAreaLayout.setVisibility(View.GONE);
                        holder.rangeSeekBar.setVisibility(View.GONE);
                    }
                    changeVisibilityForAwayNestMode(holder, false);
                }

                // Rechecked after binding so the range bar is disabled whenever Eco is the
                // selected entry, including after the away handler picked it.
                holder.rangeSeekBar.setEnabled(!"Eco".equalsIgnoreCase(holder.nestThermostatPossibleStates.getSelectedItem().toString()));

                holder.nestThermostatPossibleStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) parent.getTag();
                        String spinnerState = parent.getItemAtPosition(position).toString();
                        // Heat/Cool is sent as "auto"; every other label goes through
                        // thermostatModesMap. Unlike the standard spinner, there is no same-state
                        // check before sending.
                        if ("Heat/Cool".equalsIgnoreCase(spinnerState)) {
                            spinnerState = "auto";
                        } else {
                            spinnerState = (String) thermostatModesMap().get(spinnerState);
                        }

                        if (!item.isSpinnerInitailized()) {
                            item.setSpinnerInitailized(true);
                        } else {
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);
                            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            if (tempDeviceDataBean != null) {
                                sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), spinnerState, tempDeviceDataBean.getCurrentDeviceState());
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            } else if (device.getDeviceType() != null && "water-sensor".equalsIgnoreCase(device.getDeviceType())) {
                int curTemp = 0;
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    if (obj != null && "temperature".equalsIgnoreCase(obj.getLabel())) {
                        curTemp = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                        holder.deviceAdditionalInfo.setText(mContext.getResources().getString(R.string.device_thermostat_currentTemp) + curTemp + mContext.getResources().getString(R.string.degree_symbol));
                        break;

                    }

                }

            }
        }

        // Nest cameras listed here use the camera glyph. The icon opens the thumbnail and the name
        // opens the camera, each only when a listener is set.
        if (item.getDevice() != null && "nestcam".equals(item.getDevice().getDeviceType())) {
            holder.deviceIcon.setText(mContext.getResources().getString(R.string.nestCam_unicode));
            holder.deviceIcon.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.dpValue10));
            holder.deviceIcon.setTag(item.getDevice());
            holder.deviceIcon.setContentDescription(mContext.getString(R.string.nest_arrowAccessibility1));
            holder.deviceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != cameraDeviceClickListener) {
                        cameraDeviceClickListener.onCameraDeviceThumbnailClick((Device) v.getTag());
                    }
                }
            });

            holder.deviceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != cameraDeviceClickListener) {
                        cameraDeviceClickListener.onCameraDeviceClick((Device) v.getTag());
                    }
                }
            });

        } else {
            // Uses the icon stored on the item by earlier binds and by the click handlers above;
            // the icon chosen at the end of this method shows on the next bind.
            holder.deviceIcon.setText(mContext.getResources().getString(item.getDeviceIconDrawable()));
        }

        String deviceMonitoringStatus = DLAppData.instance().getDeviceMonitoringStatus(device.getDeviceGuid());


        String deviceState = statusText;
        // Offline rows show the offline text. When the solution centre is supported, the message
        // becomes a link.
        if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
            holder.deviceState.setVisibility(View.VISIBLE);
            holder.deviceState.setText(R.string.offlineTxt);
            holder.textViewOffline.setVisibility(View.VISIBLE);
            holder.textViewOffline.setTag(item.getDevice());
            holder.textViewOffline.setText(mContext.getString(R.string.offlineMessage));

            if (DLAppData.instance().isSolutionCenterSupported()) {
                holder.textViewOffline.setText(Html.fromHtml(mContext.getString(R.string.offlineMessage) + mContext.getString(R.string.offlineMessageViewInSolution)));

                holder.textViewOffline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link opens only when the gateway reports "true" for
                        // helpExternalToNative and the account isn't international. The device's
                        // support URL has DEVICE_EDUCATION replaced with OFFLINE.
                        if ("true".equals(gateway.getCapabilities().getHelpExternalToNative())) {
                            if (!DLAppData.instance().isInternational()) {
                                new GetATSWebTokenTask(mContext, ((Device) v.getTag()).getSupportUrl().replace("DEVICE_EDUCATION", "OFFLINE")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                });
            }
        } else {
            holder.textViewOffline.setVisibility(View.GONE);
            // CO and smoke sensors always count as monitored while online; other devices use the
            // stored monitoring status.
            if ("co-sensor".equalsIgnoreCase(device.getDeviceType()) ||
                    "smoke-sensor".equalsIgnoreCase(device.getDeviceType())) {
                deviceMonitoringStatus = "MONITORED";
            } else {
                deviceMonitoringStatus = DLAppData.instance().getDeviceMonitoringStatus(device.getDeviceGuid());
            }
            if (deviceMonitoringStatus != null && "MONITORED".equalsIgnoreCase(deviceMonitoringStatus)) {
                holder.deviceState.setVisibility(View.VISIBLE);
                holder.deviceState.setText(mContext.getString(R.string.monitored));
            } else if (deviceMonitoringStatus != null && "UNVERIFIED".equalsIgnoreCase(deviceMonitoringStatus)) {
                holder.deviceState.setVisibility(View.VISIBLE);
                holder.deviceState.setText(mContext.getString(R.string.unmonitored));
            } else if (deviceState != null && !"".equalsIgnoreCase(deviceState)) {
                holder.deviceState.setVisibility(View.VISIBLE);
                String devState = DLAppData.instance().getTranslation(deviceState.toLowerCase());
                holder.deviceState.setText(mContext.getString(R.string.unknown).equals(devState) ? deviceState : devState);
            }
        }

        // Bypassed devices show the bypassed label, then the hyphen symbol and either OFFLINE or
        // the state text, for example bypassed label + hyphen + "OFFLINE". With empty state text,
        // only the label is shown.
        if ("BYPASSED".equalsIgnoreCase(deviceMonitoringStatus)) {
            holder.deviceState.setVisibility(View.VISIBLE);
            String bypassState = "OFFLINE".equalsIgnoreCase(item.getDeviceStatus()) ? "OFFLINE" : deviceState;
            holder.deviceState.setText(mContext.getString(R.string.bypassed) + (!StringUtils.isEmpty(bypassState) ? mContext.getString(R.string.hypenSymbol) + bypassState : ""));
        }

        // With no usable monitoring status and no state text, the state line is hidden; otherwise
        // it is forced visible, whatever the branches above chose.
        if ((deviceMonitoringStatus == null || (deviceMonitoringStatus != null && "unknown".equalsIgnoreCase(deviceMonitoringStatus))) && (deviceState == null || "".equalsIgnoreCase(deviceState))) {
            holder.deviceState.setVisibility(View.GONE);
        } else {
            holder.deviceState.setVisibility(View.VISIBLE);
        }

        // The blocks below run last and override the state line for specific types, so they must
        // stay after the monitoring checks.
        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())) {
            holder.deviceState.setVisibility(View.VISIBLE);
            holder.deviceState.setText(mContext.getResources().getString(R.string.device_thermostat_currentTemp) +
                    nestCurrentTemp + mContext.getResources().getString(R.string.degree_symbol));
        }

        if ("tado-thermostat".equalsIgnoreCase(device.getDeviceType())) {
            holder.deviceState.setVisibility(View.VISIBLE);
            // The Tado thermostat's current temperature is rounded to one decimal, for example
            // 21.46 becomes 21.5.
            holder.deviceState.setText(mContext.getResources().getString(R.string.device_thermostat_currentTemp) +
                    (Math.round(TemperatureUtils.convertDlcTempToLocalToFloat(statusText1, temperaturePref) * 10.0) / 10.0) + mContext.getResources().getString(R.string.degree_symbol));
        }

        if (item != null && item.getDeviceType() != null && "nestcam".equals(item.getDeviceType())) {
            // Expects both the room and floor keys to exist in the cached locations; a missing one
            // throws here.
            holder.deviceState.setText(DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel() + ", " + DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel());
            holder.deviceState.setVisibility(View.VISIBLE);
        }

        HashMap<String, DeviceConfig> configMap = DLAppData.instance().getDeviceConfig();
        // Any non-thermostat type with default controls has its state line hidden, since the
        // inline control already shows the state.
        if (configMap != null && configMap.get(device.getDeviceType()) != null && configMap.get(device.getDeviceType()).getDefaultContol() != null && configMap.get(device.getDeviceType()).getDefaultContol().size() > 0) {
                if (!device.getDeviceType().contains("thermostat")) {
                    holder.deviceState.setVisibility(View.GONE);
                }
        }

        // The warning icon is made invisible, not gone, so the row layout keeps its space.
        if (item.getDeviceAlertFlag()) {
            holder.mImageWarning.setVisibility(View.VISIBLE);
        } else {
            holder.mImageWarning.setVisibility(View.INVISIBLE);
        }
        int programCount = item.getDeviceProgramsCount();
        // Picks singular or plural text: 1 uses the singular string, 2 or more the plural.
        if (programCount > 0) {
            holder.programSetupLayout.setVisibility(View.VISIBLE);
            holder.textViewProgramSetup.setText(programCount + " " + (programCount > 1 ? mContext.getResources().getString(R.string.programsSetupTxt) : mContext.getResources().getString(R.string.programSetupTxt)));
        } else {
            holder.programSetupLayout.setVisibility(View.GONE);
        }

        if (!item.isClicked()) {
            holder.mLinearArrowBg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_white));

            holder.verticalLine.setVisibility(View.VISIBLE);
            holder.mImageArrowSecond.setText(R.string.caretDown_unicode);
            holder.mImageArrowSecond.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
            String description = mContext.getResources().getString(R.string.accessibility_genericExpansionDown);
            holder.mImageArrowSecond.setContentDescription(description);
            // In single-pane layouts the last group has no bottom separator; dual-pane layouts
            // always show it.
            if (!mContext.getResources().getBoolean(R.bool.is_dual_pane)) {
                if (groupPosition + 1 < getGroupCount())
                    holder.separatorLine.setVisibility(View.VISIBLE);
                else
                    holder.separatorLine.setVisibility(View.GONE);
            } else {
                holder.separatorLine.setVisibility(View.VISIBLE);
            }

            holder.separatorMergerLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_white));
        } else {
            holder.mLinearArrowBg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary4_Opacity19PC));
            holder.verticalLine.setVisibility(View.GONE);
            holder.mImageArrowSecond.setText(R.string.caretUp_unicode);
            holder.mImageArrowSecond.setTextColor(ContextCompat.getColor(mContext, R.color.colorExpandedViewArrowUp));
            holder.separatorMergerLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary4_Opacity19PC));
            holder.separatorLine.setVisibility(View.GONE);
            String description = mContext.getResources().getString(R.string.accessibility_generciExpansionUp);
            holder.mImageArrowSecond.setContentDescription(description);
        }
        holder.deviceName.setText(item.getDeviceName());

        // The group position rides on the arrow's tag so the handler knows which group to toggle.
        holder.mLinearArrowBg.setTag(groupPosition);
        holder.mLinearArrowBg.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Collapses every group in every header adapter and clears their clicked flags
                // before toggling this one, so at most one row is expanded across all sections.
                for (int i = 0; i < DeviceHeaderAdapter.lsfirst.size(); i++) {
                    for (int j = 0; j < DeviceHeaderAdapter.lsfirst.get(i).sadpt.getGroupCount(); j++) {
                        DeviceHeaderAdapter.lsfirst.get(i).cls.collapseGroup(j);
                        DeviceHeaderAdapter.lsfirst.get(i).sadpt.child.get(j).setClicked(false);
                    }
                }
                notifyDataSetChanged();
                // isExpanded is the value from when this view was bound. An expanded row
                // collapses, any other row expands with animation.
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(Integer.parseInt(v.getTag().toString()));
                    child.get(Integer.parseInt(v.getTag().toString())).setClicked(false);
                } else {
                    ((ExpandableListView) parent).expandGroup(Integer.parseInt(v.getTag().toString()), true);
                    child.get(Integer.parseInt(v.getTag().toString())).setClicked(true);
                }
            }
        });

        // Final icon pass. Online rows follow the shared toggle's checked state, and anything not
        // ONLINE, including a null status, gets the offline icon. The drawable stored on the item
        // appears on the next bind because the icon text was already set above. A
        // NullPointerException from these lookups leaves the icon as it is.
        try {
            if ("ONLINE".equalsIgnoreCase(item.getDeviceStatus())) {
                if (holder.toggleButton.isChecked()) {
                    holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                    item.setDeviceIconDrawable(DLAppData.instance().getDeviceOrangeIcon(device.getDeviceType()));
                } else {
                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                    item.setDeviceIconDrawable(DLAppData.instance().getDeviceBlackIcon(device.getDeviceType()));
                }
            } else {
                holder.deviceIcon.setBackgroundResource(R.color.transparent);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                item.setDeviceIconDrawable(DLAppData.instance().getDeviceOfflineIcon(device.getDeviceType()));
            }
        }catch (NullPointerException ex){

        }

        return holderView;
    }

}
