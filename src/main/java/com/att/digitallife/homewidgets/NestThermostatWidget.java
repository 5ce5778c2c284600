/*
 * Renders one thermostat device as a two-way home widget and sends the user's changes back through
 * the device data controller. initializeComponents binds the views and range-bar listeners.
 * controlVisibility then reads the device attributes into the setpoint fields and chooses which
 * layouts, colours, toggles and spinner entry to show. The mode toggles, spinner, arrows and range
 * bar all end in updateData; the arrows and range bar first pass through a 2.5-second countdown,
 * so only the last value in a burst is sent. The controller answers through returnAsyncResult, and
 * errorToShow is the shared flag marking a change in flight.
 */
package com.att.digitallife.homewidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Double.DoubleType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.INestAsyncResponse;
import com.att.digitallife.uicontrols.customrangeseekbar.RangeSeekBar;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.DefaultLightTypefaceTextView;
import com.att.digitallife.utilities.DeviceDataBean;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.Utilities;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Home widget for a Nest thermostat. This
 * widget handles the view part of widget.
 */
public class NestThermostatWidget extends BaseTwoWayHomeWidgetLayout implements
		View.OnClickListener,INestAsyncResponse {

	private TextView thermostatCurrentTemperature;
	private TextView thermostatAutoCurrentTemperature;
	private DefaultCustomTypefaceTextView thermostatHumidity;
	private DefaultLightTypefaceTextView setTo;
	private DefaultCustomTypefaceTextView tvLeftTickValue;
	private DefaultCustomTypefaceTextView tvRightTickValue;
	private TextView upArrow;
	private TextView downArrow;
	private DefaultCustomTypefaceTextView thermostatAutoHumidity;
	private Spinner thermostatPossibleStatesSpinner;
	private LinearLayout llSpinnerLayout;
	private LinearLayout llthermostatSetLayout;
	private LinearLayout llthermostatHumidityLayout;
	private RelativeLayout seekBarAreaLayout;
	private LinearLayout llthermostatCurrentlyLayout;
	private RelativeLayout thermostatAutoCurrentlyLayout;
	private LinearLayout llOfflineLayout;
	private TextView tvOffline;
	private ToggleButton modeHome;
	private ToggleButton modeAway;
	private DefaultCustomTypefaceTextView modeAutoAway;
	private RangeSeekBar rangeSeekBar;
	private LinearLayout thermostatTemperatureLayout;
	private DefaultItalicTypefaceTextView structureName;
	private DefaultCustomTypefaceTextView deviceType;
	private View currentTempShadow;
	/**
	 * Unit preference passed to every TemperatureUtils conversion. It defaults to F when the user
	 * record or its preference is absent.
	 */
	private String temperaturePref;
	/**
	 * State labels in the same order as the spinner adapter, so a spinner position indexes
	 * straight into this array.
	 */
	private String[] thermostatStatesArray;
	/**
	 * True from the moment a user change is sent until returnAsyncResult finishes. It gates arrow
	 * clicks and decides whether a reply may open the error dialog.
	 */
	private boolean errorToShow = false ;
	private boolean initialSpinnerSelection = true;

	/**
	 * Link chosen by showNestErrorDialog for the dialog's solution-center button.
	 */
	private String url;
	/**
	 * Latest redraw task. refreshUI replaces it and clearResources cancels it.
	 */
	private NestThermostatWidget.RunUpdateTask runUpdate;
	/**
	 * Pending delayed send. Each new arrow or range change cancels it and starts a fresh one.
	 */
	private NestThermostatWidget.TempUpdateCountdownTimer countdownTimer;

	public NestThermostatWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestThermostatWidget(Context context) {
		super(context);
	}

	/**
	 * Attribute labels. getAttributeValue matches them ignoring case.
	 */
	private static final String ATTRIBUTE_LABEL_NAME = "name";
	private static final String ATTRIBUTE_LABEL_STRUCTURE_NAME = "structure-name";
	private static final String ATTRIBUTE_LABEL_RELATIVE_HUMIDITY = "relative-humidity";
	private static final String ATTRIBUTE_LABEL_TEMPERATURE = "temperature";
	private static final String ATTRIBUTE_LABEL_COOL_SETPOINT = "cool-setpoint";
	private static final String ATTRIBUTE_LABEL_HEAT_SETPOINT = "heat-setpoint";
	private static final String ATTRIBUTE_LABEL_THERMOSTAT_MODE = "thermostat-mode";
	private static final String ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT = "save-cool-setpoint";
	private static final String ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT = "heat-save-setpoint";

	/**
	 * Mode values as carried by the thermostat-mode attribute. The last two are spinner labels:
	 * Heat/Cool is translated to auto before sending and shown for auto, and the Eco label is what
	 * the Away toggle selects.
	 */
	private static final String THERMOSTAT_MODE_COOL = "cool";
	private static final String THERMOSTAT_MODE_HEAT = "heat";
	private static final String THERMOSTAT_MODE_AUTO = "auto";
	private static final String THERMOSTAT_MODE_ECO = "eco";
	private static final String THERMOSTAT_MODE_OFF = "off";
	private static final String THERMOSTAT_MODE_ECO_IDENTIFIER = "Eco";
	private static final String THERMOSTAT_MODE_HEAT_COOL = "Heat/Cool";

	/**
	 * Setpoints and bounds in the user's unit, filled by controlVisibility. The UK device type
	 * keeps fractions, other types whole numbers. The step fields hold the increment from the
	 * attribute's data type in device format and stay 0 when none is given.
	 */
	private double heatSetPoint;
	private double minTemperature;
	private double maxTemperature;
	private double coolSetPoint;
	private double saveCoolSetPoint;
	private double saveHeatSetPoint;
	private double saveCoolSetPointStep;
	private double saveHeatSetPointStep;
	private double targetSetPoint;
	private double targetSetPointStep;

	/**
	 * Binds every view, fills the spinner and wires the range bar, then calls controlVisibility,
	 * which needs those views already bound. It does nothing while device is null. A Fahrenheit
	 * preference gives a range-bar tick spacing of 3 and any other unit gives 1. The range-bar
	 * listeners are attached only when both heat and cool setpoints exist and are not the text
	 * "null".
	 */
	@Override
	protected void initializeComponents() {

		LLog.d("Thermostat widget", "initializeComponents");

		if (device == null) {
			return;
		}
		if (DLAppData.instance().getUserAuthentication() != null
				&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null) {
			temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
		} else {
			temperaturePref = "F";
		}
		int tickDiff = 1;

		if (temperaturePref.equalsIgnoreCase("F")) {
			tickDiff = 3;
		}
		if (device != null) {
			attributeList = device.getAttributes();
		}
		llSpinnerLayout = (LinearLayout) findViewById(R.id.spinnerLayout);
		tvOffline = (TextView) findViewById(R.id.thermostatOffline);
		llthermostatSetLayout = (LinearLayout) findViewById(R.id.thermostatSetLayout);
		llthermostatCurrentlyLayout = (LinearLayout) findViewById(R.id.thermostatCurrentlyLayout);
		llthermostatHumidityLayout = (LinearLayout) findViewById(R.id.thermostatHumidityLayout);
		llOfflineLayout = (LinearLayout) findViewById(R.id.llOfflineLayout);
		errorToShow = false;
		deviceType = (DefaultCustomTypefaceTextView) findViewById(R.id.deviceType);
		structureName = (DefaultItalicTypefaceTextView) findViewById(R.id.structureName);
		thermostatCurrentTemperature = (TextView) findViewById(R.id.thermostatCurrentTemperature);
		thermostatHumidity = (DefaultCustomTypefaceTextView) findViewById(R.id.thermostatHumidity);
		setTo = (DefaultLightTypefaceTextView) findViewById(R.id.setTo);
		tvLeftTickValue = (DefaultCustomTypefaceTextView) findViewById(R.id.leftTickValue);
		tvRightTickValue = (DefaultCustomTypefaceTextView) findViewById(R.id.rightTickValue);
		upArrow = (TextView) findViewById(R.id.thermostatUpArrow);
		upArrow.setOnClickListener(this);
		downArrow = (TextView) findViewById(R.id.thermostatDownArrow);
		downArrow.setOnClickListener(this);
		thermostatPossibleStatesSpinner = (Spinner) findViewById(R.id.thermostatPossibleStates);
		thermostatTemperatureLayout = (LinearLayout) findViewById(R.id.thermostatTemperatureLayout);
		seekBarAreaLayout = (RelativeLayout) findViewById(R.id.seekBarAreaLayout);
		modeHome = (ToggleButton) findViewById(R.id.modeHome);
		modeAway = (ToggleButton) findViewById(R.id.modeAway);
		modeAutoAway = (DefaultCustomTypefaceTextView) findViewById(R.id.modeAutoAway);
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangebar);
		thermostatAutoCurrentTemperature = (TextView) findViewById(R.id.currentTemp);
		thermostatAutoHumidity = (DefaultCustomTypefaceTextView) findViewById(R.id.thermostatAutoHumidity);
		thermostatAutoCurrentlyLayout = (RelativeLayout) findViewById(R.id.thermostatAutoCurrentlyLayout);
		currentTempShadow = findViewById(R.id.currentTempShadow);

		// Both arrays come from the same resource, so adapter position p shows
		// thermostatStatesArray[p]; itemSelectedListener and controlVisibility rely on that.
		String[] statesArray = getResources().getStringArray(R.array.device_nest_thermostat_states);
		thermostatStatesArray = getResources().getStringArray(R.array.device_nest_thermostat_states);
		ArrayAdapter <String> spinnerArrayAdapter = new ArrayAdapter <String>(getContext(),
				R.layout.custom_spinner_item, Arrays.asList(statesArray)) ;
		spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
		thermostatPossibleStatesSpinner.setAdapter(spinnerArrayAdapter);

		rangeSeekBar.setTickDiff(tickDiff);
		controlVisibility();

		if (getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT) != null &&
				!"null".equalsIgnoreCase(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT)) &&
				getAttributeValue(ATTRIBUTE_LABEL_COOL_SETPOINT) != null &&
				!"null".equalsIgnoreCase(getAttributeValue(ATTRIBUTE_LABEL_COOL_SETPOINT))) {
			// Releasing a thumb schedules a delayed send of both values. Pushing a thumb cancels
			// any pending send, so two quick adjustments collapse into one send after the final
			// release.
			rangeSeekBar
					.setOnRangeBarThumbReleaseListener(new RangeSeekBar.OnRangeBarThumbReleaseListener() {
						@Override
						public void onThumbRelease(RangeSeekBar rangeSeekBar,
												   int leftThumbIndex, int rightThumbIndex,
												   String leftThumbValue, String rightThumbValue) {
							setTemperaturePoints(Integer.parseInt(leftThumbValue),
									ATTRIBUTE_LABEL_HEAT_SETPOINT, Integer.parseInt(rightThumbValue),
									ATTRIBUTE_LABEL_COOL_SETPOINT);
						}
					});
			rangeSeekBar
					.setOnRangeBarThumbPushListener(new RangeSeekBar.OnRangeBarThumbPushListener() {
						@Override
						public void onThumbPush(RangeSeekBar rangeSeekBar,
												   int leftThumbIndex, int rightThumbIndex,
												   String leftThumbValue, String rightThumbValue) {
							cancelCountdownTimer();
						}
					});
			rangeSeekBar
					.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {
						@Override
						public void onRangeChangeListener(RangeSeekBar rangeSeekBar,
														  int leftThumbIndex, int rightThumbIndex,
														  String leftThumbValue, String rightThumbValue) {

						}
					});
		}
		// In customize mode the controls are hidden from accessibility services.
		if (isWidgetInCustomizeMode) {
			hideControlsforCatoInCustomizeMode();
		}
		initialSpinnerSelection = true;
	}

	/**
	 * Marks each interactive control as not important for accessibility, so screen readers skip
	 * them while the widget is being arranged.
	 */
	public void hideControlsforCatoInCustomizeMode() {

		thermostatPossibleStatesSpinner.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		downArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		upArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		rangeSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		modeHome.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		modeAway.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		modeAutoAway.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

	}

	/**
	 * A status of "1" or "2" switches to the offline panel. It hides the controls and readings,
	 * uses the neutral background and disables both toggles. Any other status, including an absent
	 * one, leaves the layout unchanged. controlVisibility calls this last, so it overrides every
	 * earlier visibility choice.
	 */
	private void changeVisibilityForOfflineDevices() {
		String status = getAttributeValue("status");
		if (("1".equals(status) || "2".equals(status))) {
			changeWidgetSize(11);
			llSpinnerLayout.setVisibility(View.GONE);
			llthermostatSetLayout.setVisibility(View.GONE);
			llthermostatCurrentlyLayout.setVisibility(View.GONE);
			llthermostatHumidityLayout.setVisibility(View.INVISIBLE);
			seekBarAreaLayout.setVisibility(View.GONE);
			thermostatAutoCurrentlyLayout.setVisibility(View.GONE);
			llOfflineLayout.setVisibility(View.VISIBLE);
			thermostatTemperatureLayout
					.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
			modeAutoAway.setVisibility(View.GONE);
			modeAway.setEnabled(false);
			modeHome.setEnabled(false);
		}
	}

	/**
	 * Enables or disables the spinner, range bar and both arrows together. For the UK device type
	 * it also shows a setpoint: targetSetPoint when home and saveHeatSetPoint when away, where it
	 * also drops the spinner's dropdown background. For example, away with saveHeatSetPoint 16.5
	 * shows 16.5 with the degree sign.
	 */
	private void changeVisibilityForAwayNestMode(boolean isHome) {
		thermostatPossibleStatesSpinner.setEnabled(isHome);
		rangeSeekBar.setEnabled(isHome);
		downArrow.setEnabled(isHome);
		upArrow.setEnabled(isHome);

		if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())) {
			if (isHome) {
				setTo.setText(targetSetPoint +getResources().getString(R.string.degree_symbol));
				thermostatPossibleStatesSpinner.setBackgroundResource(R.drawable.btn_dropdown_normal);
			} else {
				setTo.setText(saveHeatSetPoint +getResources().getString(R.string.degree_symbol));
				thermostatPossibleStatesSpinner.setBackgroundResource(0);
			}


		}
	}

	/**
	 * Cancels an unfinished redraw task so it cannot call controlVisibility after the widget's
	 * resources are released.
	 */
	@Override
	public void clearResources() {
		super.clearResources();

		if(runUpdate != null)
		{
			if(runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}

	/**
	 * Rebuilds the whole display from the device attributes. In order it reads setpoints, bounds,
	 * steps and home/away state; places the range bar; sets colours and the setpoint text for the
	 * mode; syncs the spinner; fills labels; lays out per mode; applies the away override; then
	 * the offline override. Each later block overwrites visibility set by an earlier one, so
	 * reordering changes what appears. It runs on first bind, after each refresh, after a spinner
	 * change and when the error dialog is cancelled.
	 */
	private void controlVisibility() {

		LLog.d("ThermostatWidget ", "controlVisibility");

		if (this.device != null) {
			attributeList = device.getAttributes();
		}
		// Toggles are re-enabled first because the offline step at the end may have disabled them
		// on an earlier pass.
		modeAway.setEnabled(true);
		modeHome.setEnabled(true);
		if (attributeList != null) {
			for (Attribute attribute : attributeList) {
				// The cool setpoint's integer data-type maximum becomes maxTemperature and the
				// heat setpoint's minimum becomes minTemperature. Without an IntegerType these
				// keep their previous values, which start at 0.
				if (ATTRIBUTE_LABEL_COOL_SETPOINT.equals(attribute.getLabel())) {
					if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
						coolSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(attribute.getValue(),temperaturePref);
					}else{
						coolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					}
					DataType dataType = attribute.getDataType();
					if (dataType instanceof IntegerType) {
						IntegerType integerType = (IntegerType) dataType;
						if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
							maxTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(integerType.getMax(),temperaturePref);
						}else{
							maxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(),temperaturePref);
						}
					}
				}
				if (ATTRIBUTE_LABEL_HEAT_SETPOINT.equals(attribute.getLabel())) {
					if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
						heatSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(attribute.getValue(),temperaturePref);
					}else{
						heatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					}
					DataType dataType = attribute.getDataType();
					if (dataType instanceof IntegerType) {
						IntegerType integerType = (IntegerType) dataType;
						if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
							minTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(integerType.getMin(),temperaturePref);
						}else{
							minTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(),temperaturePref);
						}
					}
				}
				// The save setpoints feed the eco layout. Their step comes from a DoubleType, if
				// the attribute has one.
				if (ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT.equals(attribute.getLabel())) {
					if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
						saveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(attribute.getValue(),temperaturePref);
					}else{
						saveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					}
					DataType dataType = attribute.getDataType();
					if (dataType instanceof DoubleType) {
						DoubleType doubleType = (DoubleType) dataType;
						saveCoolSetPointStep = Double.parseDouble(doubleType.getStep());
					}
				}
				if (ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT.equals(attribute.getLabel())) {
					if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
						saveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(attribute.getValue(),temperaturePref);
					}else{
						saveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					}
					DataType dataType = attribute.getDataType();
					if (dataType instanceof DoubleType) {
						DoubleType doubleType = (DoubleType) dataType;
						saveHeatSetPointStep = Double.parseDouble(doubleType.getStep());
					}
				}
				if ("target-setpoint".equals(attribute.getLabel())) {
					if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
						targetSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(attribute.getValue(),temperaturePref);
					}else{
						targetSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					}
					DataType dataType = attribute.getDataType();
					if (dataType instanceof DoubleType) {
						DoubleType doubleType = (DoubleType) dataType;
						targetSetPointStep = Double.parseDouble(doubleType.getStep());
					}
				}
				// A fresh bean is built for every attribute, but only the one for
				// home-or-away-mode receives a current state.
				final DeviceDataBean deviceDataBean = new DeviceDataBean();
				deviceDataBean.setDeviceId(device.getDeviceGuid());
				deviceDataBean.setDeviceAttribute("home-or-away-mode");
				deviceDataBean.setDeviceType(device.getDeviceType());
				if ("home-or-away-mode".equals(attribute.getLabel())) {
					if ("home".equalsIgnoreCase(attribute.getValue())) {
						modeAutoAway.setVisibility(View.GONE);
						modeHome.setChecked(true);
						modeAway.setBackgroundResource(R.drawable.selector_button_toggle_right);
						modeAway.setChecked(false);
						deviceDataBean.setCurrentDeviceState("home");
						changeVisibilityForAwayNestMode(true);
					} else if ("away".equalsIgnoreCase(attribute.getValue())) {
						modeAutoAway.setVisibility(View.GONE);
						modeHome.setChecked(false);
						modeAway.setBackgroundResource(R.drawable.selector_button_toggle_right);
						modeAway.setChecked(true);
						deviceDataBean.setCurrentDeviceState("away");
						changeVisibilityForAwayNestMode(false);
					} else if ("auto-away".equalsIgnoreCase(attribute.getValue())) {
						modeAutoAway.setVisibility(View.VISIBLE);
						modeHome.setChecked(false);
						modeAway.setBackgroundResource(R.drawable.selector_button_toggle_center);
						modeAway.setChecked(false);
						deviceDataBean.setCurrentDeviceState("auto-away");
						changeVisibilityForAwayNestMode(false);
					}

				}
				// The home-or-away-mode bean replaces the tag whenever that attribute is reached;
				// otherwise the tag is set once from the first attribute. Either way clicks find a
				// bean whose attribute is home-or-away-mode.
				if ("home-or-away-mode".equals(attribute.getLabel()) || modeHome.getTag() == null) {
					modeAway.setTag(deviceDataBean);
					modeHome.setTag(deviceDataBean);
				}
				// Checking Home clears the data-loaded flag, marks the action as user-initiated,
				// sends "home" and unchecks Away. A click that would uncheck Home re-checks it, so
				// a toggle is turned off only by choosing the other one.
				modeHome.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (modeHome.isChecked()) {
							errorToShow = true;
							DeviceDataBean bean = (DeviceDataBean) v.getTag();
							bean.setNewDeviceState("home");
							DLAppData.instance().setDevicesDataLoadedFlag(false);
							DLAppData.instance().setUserInitiatedAction(true);
							updateData(bean.getDeviceAttribute(), bean.getNewDeviceState(),
									bean.getCurrentDeviceState());
							modeAway.setChecked(false);
						} else {
							modeHome.setChecked(true);
						}
					}
				});
				// Mirrors Home for "away". It also moves the spinner to the Eco entry before
				// sending.
				modeAway.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (modeAway.isChecked()) {
							errorToShow = true;
							DeviceDataBean bean = (DeviceDataBean) v.getTag();
							bean.setNewDeviceState("away");
							DLAppData.instance().setDevicesDataLoadedFlag(false);
							DLAppData.instance().setUserInitiatedAction(true);
							thermostatPossibleStatesSpinner.setSelection(Arrays.asList(thermostatStatesArray).indexOf(THERMOSTAT_MODE_ECO_IDENTIFIER));
							updateData(bean.getDeviceAttribute(), bean.getNewDeviceState(),
									bean.getCurrentDeviceState());
							modeHome.setChecked(false);
						} else {
							modeAway.setChecked(true);
						}
					}
				});
			}
		}
		// The casts truncate: a minTemperature of 50.5 gives the tick label "50" and a range start
		// of 50. The pins go at the heat and cool setpoints.
		tvLeftTickValue.setText(String.valueOf((int)minTemperature));
		tvRightTickValue.setText(String.valueOf((int)maxTemperature));
		rangeSeekBar.setTickStart((int)minTemperature);
		rangeSeekBar.setTickEnd((int)maxTemperature);
		rangeSeekBar.setRangePinsByValue((int)heatSetPoint,(int)coolSetPoint);
		rangeSeekBar.setEnabled(true);
		// A mode that is absent or the text "null" skips all colour and setpoint styling.
		String thermostatMode = getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE);
		if (!(thermostatMode == null || "null".equalsIgnoreCase(thermostatMode))) {
			if (THERMOSTAT_MODE_COOL.equalsIgnoreCase(thermostatMode)) {
				thermostatTemperatureLayout
						.setBackgroundResource(R.drawable.selector_thermostat_background_blue);
				downArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Neutral));
				upArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Neutral));
				if (device.getDeviceType().equals("nest-thermostat-uk")) {
					setTo.setText(TemperatureUtils
							.convertDlcTempToFloatLocalToString(
									getAttributeValue("target-setpoint"),temperaturePref));
				} else {
					setTo.setText(TemperatureUtils
							.convertDlcTempToLocalToString(
									getAttributeValue("target-setpoint"),temperaturePref));
				}
			} else if (THERMOSTAT_MODE_HEAT.equalsIgnoreCase(thermostatMode)) {
				thermostatTemperatureLayout
						.setBackgroundResource(R.drawable.selector_thermostat_background_orange);
				downArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Hot));
				upArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Hot));
				if (device.getDeviceType().equals("nest-thermostat-uk")) {
					setTo.setText(TemperatureUtils
							.convertDlcTempToFloatLocalToString(
									getAttributeValue("target-setpoint"),temperaturePref));
				} else {
					setTo.setText(TemperatureUtils
							.convertDlcTempToLocalToString(
									getAttributeValue("target-setpoint"),temperaturePref));
				}
			} else if (THERMOSTAT_MODE_ECO.equalsIgnoreCase(thermostatMode)) {
				thermostatTemperatureLayout
						.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
				seekBarAreaLayout.setVisibility(View.VISIBLE);
				// Eco places the pins at the save setpoints instead of the live ones.
				rangeSeekBar.setRangePinsByValue((int)saveHeatSetPoint,(int)saveCoolSetPoint);
				llSpinnerLayout.setVisibility(View.VISIBLE);
				thermostatAutoCurrentlyLayout.setVisibility(View.VISIBLE);
				tvOffline.setVisibility(View.GONE);
				llthermostatSetLayout.setVisibility(View.GONE);
				llthermostatCurrentlyLayout.setVisibility(View.GONE);
				llthermostatHumidityLayout.setVisibility(View.INVISIBLE);
				// All controls are disabled here, and then only the spinner is re-enabled so the
				// user can still leave eco.
				changeVisibilityForAwayNestMode(false);
				thermostatPossibleStatesSpinner.setEnabled(true);
				changeWidgetSize(2);
			} else if (THERMOSTAT_MODE_AUTO.equalsIgnoreCase(thermostatMode)) {
				thermostatTemperatureLayout
						.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
				downArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Neutral));
				upArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Neutral));
				if (device.getDeviceType().equals("nest-thermostat-uk")) {
					setTo.setText(TemperatureUtils
							.convertDlcTempToFloatLocalToString(
									getAttributeValue("target-setpoint"),temperaturePref));
				} else {
					setTo.setText(TemperatureUtils
							.convertDlcTempToLocalToString(
									getAttributeValue("target-setpoint"),temperaturePref));
				}
			}
		}
		// The listener is detached while the spinner is set to match the device, so this
		// programmatic selection sends no change. It is reattached right after.
		thermostatPossibleStatesSpinner
				.setOnItemSelectedListener(null);
		if (!THERMOSTAT_MODE_AUTO.equalsIgnoreCase(thermostatMode)) {
			// Matching ignores case, and no match leaves the current selection. Auto selects the
			// Heat/Cool entry instead.
			for (int index = 0; index < thermostatStatesArray.length; index++) {
				if (thermostatStatesArray[index].equalsIgnoreCase(thermostatMode)) {
					thermostatPossibleStatesSpinner.setSelection(index, false);
					break;
				}
			}
		} else {
			thermostatPossibleStatesSpinner.setSelection(Arrays.asList(thermostatStatesArray).indexOf(THERMOSTAT_MODE_HEAT_COOL));
		}
		thermostatPossibleStatesSpinner
				.setOnItemSelectedListener(itemSelectedListener);

		// When the name attribute is the text "null", the label shows nothing.
		deviceType.setText("null".equals(getAttributeValue(ATTRIBUTE_LABEL_NAME)) ? null : getAttributeValue(ATTRIBUTE_LABEL_NAME));
		structureName
				.setText(getAttributeValue(ATTRIBUTE_LABEL_STRUCTURE_NAME));
		String temperature = getAttributeValue(ATTRIBUTE_LABEL_TEMPERATURE);
		// The UK type shows the float string as returned. Other types get the degree symbol
		// appended.
		if (device.getDeviceType().equals("nest-thermostat-uk")) {
			thermostatCurrentTemperature
					.setText(TemperatureUtils
							.convertDlcTempToFloatLocalToString(temperature,temperaturePref));
		} else {
			thermostatCurrentTemperature
					.setText(TemperatureUtils
							.convertDlcTempToLocalToStringNoPreferenceString(temperature,temperaturePref) + getResources().getString(R.string.degree_symbol));
		}

		if (device.getDeviceType().equals("nest-thermostat-uk")) {
			thermostatAutoCurrentTemperature
					.setText(TemperatureUtils
							.convertDlcTempToFloatLocalToString(temperature,temperaturePref));
		} else {
			thermostatAutoCurrentTemperature
					.setText(TemperatureUtils
							.convertDlcTempToLocalToStringNoPreferenceString(temperature,temperaturePref) + getResources().getString(R.string.degree_symbol));
		}

		// Without humidity, both humidity labels and the shadow under the current temperature are
		// hidden.
		String humidity = getAttributeValue(ATTRIBUTE_LABEL_RELATIVE_HUMIDITY);
		if (humidity != null && !humidity.equalsIgnoreCase("null")) {
			thermostatHumidity.setText(getResources().getString(
					R.string.text_humidity)
					+ " " + humidity + "%");
			thermostatAutoHumidity.setText(getResources().getString(
					R.string.text_humidity)
					+ " " + humidity + "%");
		} else {
			thermostatHumidity.setVisibility(View.INVISIBLE);
			thermostatAutoHumidity.setVisibility(View.GONE);
			currentTempShadow.setVisibility(View.GONE);
		}

		// Auto shows the range bar with the current-reading panel. Off shows the panel without the
		// range bar. Heat and cool show the single-setpoint layout with arrows, coloured orange
		// for heat and blue for cool.
		if (thermostatMode != null
				&& THERMOSTAT_MODE_AUTO.equalsIgnoreCase(thermostatMode)) {
			thermostatAutoCurrentlyLayout.setVisibility(View.VISIBLE);
			llthermostatSetLayout.setVisibility(View.GONE);
			llthermostatCurrentlyLayout.setVisibility(View.GONE);
			llthermostatHumidityLayout.setVisibility(View.INVISIBLE);
			seekBarAreaLayout.setVisibility(View.VISIBLE);
			llSpinnerLayout.setVisibility(View.VISIBLE);
			tvOffline.setVisibility(View.GONE);
			changeWidgetSize(2);
			thermostatTemperatureLayout
					.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
		} else if (thermostatMode != null
				&& THERMOSTAT_MODE_OFF.equalsIgnoreCase(thermostatMode)) {
			thermostatAutoCurrentlyLayout.setVisibility(View.VISIBLE);
			llthermostatSetLayout.setVisibility(View.GONE);
			llthermostatCurrentlyLayout.setVisibility(View.GONE);
			llthermostatHumidityLayout.setVisibility(View.INVISIBLE);
			seekBarAreaLayout.setVisibility(View.GONE);
			llSpinnerLayout.setVisibility(View.VISIBLE);
			tvOffline.setVisibility(View.GONE);
			changeWidgetSize(10);
			thermostatTemperatureLayout
					.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
		} else if (thermostatMode != null
				&& THERMOSTAT_MODE_HEAT.equalsIgnoreCase(thermostatMode)) {
			seekBarAreaLayout.setVisibility(View.GONE);
			thermostatAutoCurrentlyLayout.setVisibility(View.GONE);
			llthermostatSetLayout.setVisibility(View.VISIBLE);
			llthermostatCurrentlyLayout.setVisibility(View.VISIBLE);
			llthermostatHumidityLayout.setVisibility(View.VISIBLE);
			llSpinnerLayout.setVisibility(View.VISIBLE);
			tvOffline.setVisibility(View.GONE);
			changeWidgetSize(10);
			thermostatTemperatureLayout
					.setBackgroundResource(R.drawable.selector_thermostat_background_orange);
			downArrow.setTextColor(getResources().getColor(
					R.color.color_Thermostat_Hot));
			upArrow.setTextColor(getResources().getColor(
					R.color.color_Thermostat_Hot));
		} else if (thermostatMode != null
				&& THERMOSTAT_MODE_COOL.equalsIgnoreCase(thermostatMode)) {
			seekBarAreaLayout.setVisibility(View.GONE);
			thermostatAutoCurrentlyLayout.setVisibility(View.GONE);
			llthermostatSetLayout.setVisibility(View.VISIBLE);
			llthermostatCurrentlyLayout.setVisibility(View.VISIBLE);
			llthermostatHumidityLayout.setVisibility(View.VISIBLE);
			llSpinnerLayout.setVisibility(View.VISIBLE);
			tvOffline.setVisibility(View.GONE);
			changeWidgetSize(10);
			thermostatTemperatureLayout
					.setBackgroundResource(R.drawable.selector_thermostat_background_blue);
			downArrow.setTextColor(getResources().getColor(
					R.color.color_Thermostat_Neutral));
			upArrow.setTextColor(getResources().getColor(
					R.color.color_Thermostat_Neutral));
		}
		// Away or auto-away overrides the mode layout. The UK type shows the single setpoint on
		// blue; other types show the current-reading panel. Controls are then re-enabled, and the
		// range bar stays disabled only when the mode reads eco.
		if (modeAway.isChecked() || modeAutoAway.getVisibility() == View.VISIBLE) {
			if (device.getDeviceType().equals("nest-thermostat-uk")) {
				seekBarAreaLayout.setVisibility(View.GONE);
				llthermostatSetLayout.setVisibility(View.VISIBLE);
				thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_blue);
				downArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Neutral));
				upArrow.setTextColor(getResources().getColor(R.color.color_Thermostat_Neutral));
			} else {
				llSpinnerLayout.setVisibility(View.VISIBLE);
				thermostatAutoCurrentlyLayout.setVisibility(View.VISIBLE);
				tvOffline.setVisibility(View.GONE);
				llthermostatCurrentlyLayout.setVisibility(View.GONE);
				llthermostatHumidityLayout.setVisibility(View.INVISIBLE);
			}
			changeVisibilityForAwayNestMode(true);
			if (THERMOSTAT_MODE_ECO_IDENTIFIER.equalsIgnoreCase(thermostatMode)) {
				rangeSeekBar.setEnabled(false);
			} else {
				rangeSeekBar.setEnabled(true);

			}
		}

		changeVisibilityForOfflineDevices();


	}

	/**
	 * Controller callback for a sent change. The reply is acted on only when its content is
	 * non-empty, its status is not "0" and errorToShow is set. In that case all devices for the
	 * gateway are fetched off the UI thread, and on the UI thread the error dialog is shown and
	 * the widget refreshed. errorToShow is cleared in every case, even after a swallowed
	 * exception, which re-allows arrow clicks.
	 */
	@Override
	public void returnAsyncResult(BaseMessageString result) {
		Log.d("NEST","NEST");
		new AsyncTask<BaseMessageString, String, String>() {
			BaseMessageString result;

			@Override
			protected String doInBackground(BaseMessageString... params) {
				try {
					result = params[0];
					if(result !=null && !StringUtils.isEmpty(result.content) && errorToShow && !"0".equalsIgnoreCase(result.status)) {
						DLAppData.instance().getRestManager().getDevicesAll(DLAppData.instance().getGatewayId());
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String resultx) {
				try {
					// The device is reloaded from the controller's map by guid even without an
					// error, so the widget holds the latest copy.
					device = DLAppData.instance().getDeviceDataController().getDevicesById().get(device.getDeviceGuid());
					if(result !=null && !StringUtils.isEmpty(result.content) && errorToShow && !"0".equalsIgnoreCase(result.status)) {
						showNestErrorDialog(result.content);
						refreshUI();
					}
				} catch (Exception e) {
				}
				errorToShow = false;
			}
		}.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, result);
	}

	/**
	 * Shows the error dialog for a failed change. The link starts as the device's support URL.
	 * When the device has error URLs, the first map key whose text appears in the lowercased
	 * message selects that key's URL; for example, a message containing "offline" selects the
	 * offline URL. The dialog reuses a warning layout: the title is set, the info text is hidden
	 * and both buttons are relabelled.
	 */
	private void showNestErrorDialog(String errormessage) {

		url = device.getSupportUrl();
		if (null != device.getErrorUrls()) {
			HashMap<String, String> errorMap = new HashMap<>(11);
			errorMap.put("energy_savings", device.getErrorUrls().getEnergy_savings());
			errorMap.put("emergency_heat", device.getErrorUrls().getEmergency_heat());
			errorMap.put("no_fan_timer", device.getErrorUrls().getNo_fan_timer());
			errorMap.put("unknown_issue", device.getErrorUrls().getUnknown_issue());
			errorMap.put("safty_shutoff", device.getErrorUrls().getSafty_shutoff());
			errorMap.put("mode_mismatch", device.getErrorUrls().getMode_mismatch());
			errorMap.put("blocked", device.getErrorUrls().getBlocked());
			errorMap.put("locked", device.getErrorUrls().getLocked());
			errorMap.put("noservice", device.getErrorUrls().getNoservice());
			errorMap.put("unauthorized", device.getErrorUrls().getUnauthorized());
			errorMap.put("offline", device.getErrorUrls().getOffline());
			for (String key : errorMap.keySet()) {
				if (errormessage.toLowerCase().contains(key.toLowerCase())) {
					url = errorMap.get(key);
					break;
				}
			}
		}
		if (errormessage.equalsIgnoreCase("[60035] blocked")) {
			getResources().getString(R.string.nest_error_60035_block);
		} else if (errormessage.equalsIgnoreCase("[60035] unauthorized") || errormessage.equalsIgnoreCase("[401] Unauthorized")) {
			getResources().getString(R.string.nest_error_60035_unauthorized);
		}
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		final View alertDialogView = li.inflate(
				R.layout.dialog_delete_warning, null);

		TextView title = (TextView) alertDialogView
				.findViewById(R.id.tvTitle);
		title.setText(R.string.nest_thermostat_error);

		alertDialogView.findViewById(R.id.tvInfo).setVisibility(
				View.GONE);
		((TextView) alertDialogView.findViewById(R.id.tvInfo))
				.setGravity(Gravity.START);
		((TextView) alertDialogView.findViewById(R.id.tvInfo))
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

		TextView btnCancel = (TextView) alertDialogView
				.findViewById(R.id.btnCancel);
		btnCancel.setText(R.string.nest_thermostat_error_cancel);

		TextView btnDelete = (TextView) alertDialogView
				.findViewById(R.id.btnDelete);
		btnDelete.setText(R.string.go_to_solution_center);

		final AlertDialog alertDialog = dialogBuilder.create();
		// Cancel dismisses the dialog and redraws from the cached device, putting the toggles and
		// spinner back to the device's current attributes.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				controlVisibility();
			}
		});

		// The solution-center button opens the link through the web-token task only when the first
		// gateway's help capability reads "true" and the app is not international; otherwise it
		// only dismisses the dialog.
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if ("true".equals(DLAppData
						.instance().getRestManager()
						.getUserService().getUserDetails().getGateways()
						.get(0).getCapabilities().getHelpExternalToNative())
						&& !DLAppData.instance().isInternational()) {
					new GetATSWebTokenTask(context, url)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		alertDialog.setView(alertDialogView, 0, 0, 0, 0);
		alertDialog.show();
		// In accessibility mode, focus moves to the dialog title after 500 ms.
		if (Utilities.isInAccessibilityMode(context)) {
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
						if (tvTitle != null) {
							tvTitle.setFocusable(true);
							tvTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
							tvTitle.setContentDescription(context.getString(R.string.activity_label_blank_for_cato));
						}
					}
				}, 500);
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Sends a mode change when the user picks a spinner entry that differs from the device's
	 * current mode, mapping Heat/Cool to auto. For example, picking Heat/Cool while the device
	 * reports auto sends nothing. An absent mode attribute (null or "null") never matches, so any
	 * pick is sent. After sending, controlVisibility redraws for the new selection.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {

			String spinnerStateName = thermostatPossibleStatesSpinner
					.getSelectedItem().toString();


			String selectedstateToupdate = THERMOSTAT_MODE_HEAT_COOL.equalsIgnoreCase(spinnerStateName)	? THERMOSTAT_MODE_AUTO : spinnerStateName;

			if (!selectedstateToupdate
					.equalsIgnoreCase(getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE)	)) {
				// The new value is the array entry at the selected position in lower case.
				// Heat/Cool becomes auto for both the new and current values.
				String newvalue = thermostatStatesArray[thermostatPossibleStatesSpinner
						.getSelectedItemPosition()].toLowerCase();
				String currentvalue = getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE);
				newvalue = THERMOSTAT_MODE_HEAT_COOL.equalsIgnoreCase(newvalue)	? THERMOSTAT_MODE_AUTO : newvalue;
				currentvalue = THERMOSTAT_MODE_HEAT_COOL.equalsIgnoreCase(currentvalue)	? THERMOSTAT_MODE_AUTO : currentvalue;
				errorToShow = true;
				updateData(ATTRIBUTE_LABEL_THERMOSTAT_MODE, newvalue,
						currentvalue);
				controlVisibility();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Each arrow click moves targetSetPoint one step and schedules a delayed send. With a step,
	 * the value is converted to device format, shifted by the step and converted back; without one
	 * it moves 1 local unit. Down stops with a toast at or below minTemperature: with a minimum of
	 * 50 and a target of 50, a click shows the toast and nothing changes.
	 */
	@Override
	public void onClick(View v) {

		if(errorToShow) {
			return;
		}
		if (v.getId() == R.id.thermostatDownArrow) {
			if (targetSetPoint <= minTemperature) {
				displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
				return;
			}
			if (targetSetPointStep != 0) {

				if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())) {
					targetSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(
							String.valueOf(Double.parseDouble(TemperatureUtils.getTempInDLCFormat(String.valueOf(targetSetPoint), temperaturePref)) - targetSetPointStep), temperaturePref);
				} else {
					targetSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(
							String.valueOf(Double.parseDouble(TemperatureUtils.getTempInDLCFormat(String.valueOf(targetSetPoint), temperaturePref)) - targetSetPointStep), temperaturePref);
				}

			} else {
				targetSetPoint -= 1;
			}

			// Restarts the 2.5-second timer for target-setpoint, so clicks taking 70 to 71 to 72
			// inside that window send 72 once.
			setCoolSetPoint(targetSetPoint,TemperatureUtils.convertDlcTempToLocalToFloat(getAttributeValue("target-setpoint"), temperaturePref) ,"target-setpoint");
			if ("nest-thermostat-uk".equals(device.getDeviceType())) {
				setTo.setText(targetSetPoint +getResources().getString(R.string.degree_symbol));
			} else {
				// Other device types display the value truncated to a whole number.
				setTo.setText((int)targetSetPoint +getResources().getString(R.string.degree_symbol));
			}
		} else if (v.getId() == R.id.thermostatUpArrow) {
			// Increments stop at or above the maximum from the cool-setpoint data type. Without
			// one the maximum stays 0 and does not limit.
			if (maxTemperature != 0 && targetSetPoint >= maxTemperature) {
				displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
				return;
			}
			if (targetSetPointStep != 0) {
				if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())) {
					targetSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(
							String.valueOf(Double.parseDouble(TemperatureUtils.getTempInDLCFormat(String.valueOf(targetSetPoint), temperaturePref)) + targetSetPointStep), temperaturePref);
				} else {
					targetSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(
							String.valueOf(Double.parseDouble(TemperatureUtils.getTempInDLCFormat(String.valueOf(targetSetPoint), temperaturePref)) + targetSetPointStep), temperaturePref);
				}

			} else {
				targetSetPoint += 1;
			}

			setCoolSetPoint(targetSetPoint,TemperatureUtils.convertDlcTempToLocalToFloat(getAttributeValue("target-setpoint"), temperaturePref) ,"target-setpoint");
			if ("nest-thermostat-uk".equals(device.getDeviceType())) {
				setTo.setText(targetSetPoint +getResources().getString(R.string.degree_symbol));
			} else {
				setTo.setText((int)targetSetPoint +getResources().getString(R.string.degree_symbol));
			}

		}
	}

	/**
	 * Shows a long toast using the application context.
	 */
	private void displayToastMessage(String message) {
		final Toast toast = Toast.makeText(
				DigitalLifeApplication.getAppContext(),
				message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Returns the value of the first attribute whose label matches, ignoring case. It returns null
	 * when the list is null or empty or the label is null, but the text "null" when a non-empty
	 * list has no match, so callers check for both.
	 */
	@Override
	public String getAttributeValue(String strattribute) {
		if (attributeList != null && attributeList.size() != 0
				&& strattribute != null) {
			for (Attribute attribute : attributeList) {
				if (attribute != null
						&& strattribute
						.equalsIgnoreCase(attribute.getLabel())) {
					return attribute.getValue();
				}
			}
		} else {
			return null;
		}
		return "null";
	}

	private void updateData(String strDeviceAttribute, String strNewValue,
							String strCurrentValue) {

		LLog.i("Thermostat Widget", "updateData");
		sendChangeForNest(strDeviceAttribute, strNewValue, strCurrentValue);
	}

	/**
	 * Does nothing without a device. Otherwise it refreshes the clock, builds a request with the
	 * device guid, attribute, new value and current value, and hands it to the controller with the
	 * configured timeout and this widget as the callback that receives returnAsyncResult.
	 */
	private void sendChangeForNest(String strDeviceAttribute, String newValue,
			String currentValue) {

		if (this.device == null) {
			return;
		}
		DLAppData.instance().refreshClock(false);
		DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(
				device.getDeviceGuid(), strDeviceAttribute, newValue,
				currentValue);

		// Send change request
		DLAppData.instance().getDeviceDataController()
				.requestChangeForNest(deviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout(),this);

	}

	/**
	 * Stores the new value in coolSetPoint and replaces any pending send with a single-attribute
	 * timer.
	 */
	private void setCoolSetPoint(Double newValue, Double currentValue, String attribute) {
		coolSetPoint = newValue;
		cancelCountdownTimer();

		countdownTimer = new TempUpdateCountdownTimer(newValue,attribute,false);
		countdownTimer.start();
	}

	/**
	 * Replaces any pending send with a timer that sends the range bar's heat and cool values.
	 */
	private void setTemperaturePoints(int leftThumbValue, String heatAttribute, int rightThumbValue, String coolAttribute) {

		cancelCountdownTimer();

		countdownTimer = new TempUpdateCountdownTimer(leftThumbValue,rightThumbValue,
				heatAttribute, coolAttribute, true);
		countdownTimer.start();


	}

	private void cancelCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}



	/**
	 * Delays a send by 2500 ms. onTick does nothing, so the 500 ms interval has no effect. In one
	 * mode it sends the heat and cool values from the range bar; in the other it sends one
	 * attribute. Values are converted to device format only when the timer finishes.
	 */
	class TempUpdateCountdownTimer extends CountDownTimer {

		private double newValue;
		private int heatValue;
		private int coolValue;
		private String heatAttribute;
		private String coolAttribute;
		private String attribute;
		private boolean callBothMethods = false;

		TempUpdateCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		TempUpdateCountdownTimer(int heatvalue, int coolvalue, String heatattr,String coolattr, boolean callBothMethods) {
			this(2500,500) ;
			this.heatValue =heatvalue;
			this.coolValue =coolvalue;
			this.coolAttribute = coolattr;
			this.callBothMethods =callBothMethods;
			this.heatAttribute = heatattr;
		}
		TempUpdateCountdownTimer(double newvalue,String attr, boolean callBothMethods) {
			this(2500,500) ;
			this.newValue =newvalue;
			this.callBothMethods =callBothMethods;
			this.attribute =attr;
		}




		/**
		 * errorToShow is set before any request goes out. The arrow clicks are ignored until
		 * returnAsyncResult clears the flag, so a second change cannot start while one is pending.
		 * A range release at the cached values sends nothing, so the flag is cleared at once.
		 */
		@Override
		public void onFinish() {
			errorToShow = true;
			if (callBothMethods) {
				if (heatSetPoint == heatValue && coolSetPoint == coolValue) {
					errorToShow = false;
				}

				// Only the ends that changed are sent. With heat 68 and cool 75 cached, a release
				// at 68 and 78 sends just cool as 78. Fields update before the send, so repeating
				// that release sends nothing.
				if (heatSetPoint != heatValue) {
					heatSetPoint = heatValue;
					updateData(heatAttribute,
							TemperatureUtils.getTempInDLCFormat(String.valueOf(heatValue), temperaturePref),
							getAttributeValue(heatAttribute));
				}
				if (coolSetPoint != coolValue) {
					coolSetPoint = coolValue;
					updateData(coolAttribute,
							TemperatureUtils.getTempInDLCFormat(String.valueOf(coolValue), temperaturePref),
							getAttributeValue(coolAttribute));
				}
			} else {
				// The single-attribute path always sends, even when the value is unchanged.
				updateData(attribute,
						TemperatureUtils.getTempInDLCFormat(String.valueOf(newValue), temperaturePref),
						getAttributeValue(attribute));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}

	@Override
	public void refreshUI() {
		super.refreshUI();

        /*
         * Cancels a still running update task once a refresh is
		 * triggered and reruns it.
		 */
		if(runUpdate != null)
		{
			if(runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
				runUpdate = null;
			}
		}
		// A new task starts even when the previous one had already finished.
		runUpdate = new RunUpdateTask();
		runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_thermostat_nest;
	}

	/**
	 * Polls every 50 ms off the UI thread until tvLeftTickValue is bound by initializeComponents,
	 * then calls controlVisibility on the UI thread unless the task was cancelled or device is
	 * null. A refresh that arrives before the views are bound is held until they are.
	 */
	private class RunUpdateTask extends AsyncTask<String, String, Void>
	{
		@Override
		protected Void doInBackground(String... param) {
			try {

				while(tvLeftTickValue == null)
					Thread.sleep(50);

			}catch(Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if(isCancelled())
				return;

			if(device == null)
				return;
			controlVisibility();
		}
	}

}
