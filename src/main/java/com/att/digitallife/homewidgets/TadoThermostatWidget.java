/*
 * Home-screen widget view for a heating thermostat device: it shows the current temperature, name
 * and mode, a heat setpoint with up/down arrows, and two toggles for manual overlay and heating
 * power. initializeComponents picks the temperature unit and the device's attribute list, binds
 * the views, then controlVisibility fills them from the attributes. A toggle change sends a PUT
 * change request at once, while arrow clicks step the setpoint by tenths and send it only after a
 * 2.5 second countdown that restarts on each click. refreshUI schedules a short background task
 * whose completion re-runs controlVisibility on the UI thread, with at most one such task pending.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Double.DoubleType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.DefaultLightTypefaceTextView;
import com.att.digitallife.utilities.TemperatureUtils;

public class TadoThermostatWidget extends BaseTwoWayHomeWidgetLayout implements View.OnClickListener, CustomToggleButton.OnCheckedChangeListener {
	
	/**
	 * Labels matched against Attribute.getLabel(); controlVisibility compares them
	 * case-sensitively, while getAttributeValue ignores case.
	 */
	private static final String ATTRIBUTE_LABEL_TEMPERATURE = "temperature";
	private static final String ATTRIBUTE_LABEL_NAME = "name";
	private static final String ATTRIBUTE_LABEL_OVERLAY = "overlay";
	private static final String ATTRIBUTE_LABEL_SETTINGS = "heatingsettingpower";
	private static final String ATTRIBUTE_LABEL_THERMOSTAT_MODE = "thermostat-mode";
	private static final String ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT = "heat-save-setpoint";
	private TextView thermostatCurrentTemperature;
	private TextView tvOffline;
	ImageView upArrow;
	/**
	 * Setpoint in the user's unit, rounded to one decimal when loaded; the arrows change it in
	 * steps of 0.1.
	 */
	private double heatSetPoint;
	/**
	 * Bounds from the DoubleType min and max of the heat-save-setpoint attribute, converted to the
	 * local unit; if that attribute is not a DoubleType they keep their earlier values, 0.0 at
	 * first.
	 */
	private double minTemperature, maxTemperature;
	private DefaultLightTypefaceTextView setTo;
	private CustomToggleButton customToggleTadoThermostatSetting, customToggleTadoManualMode;
	private RelativeLayout thermostatSetToLayout, tadoThermostatsettingsLayout,tadoManualModeLayout, rlThermostatCurrently;
	private LinearLayout thermostatTemperatureLayout;
	private DefaultItalicTypefaceTextView tvTadoThermostatName;
	/**
	 * Unit code handed to TemperatureUtils for every conversion, taken from the user preference or
	 * "F".
	 */
	private String temperaturePref;
	/**
	 * At most one pending refresh task; clearResources cancels it and refreshUI starts a new one
	 * only once it has finished.
	 */
	private RunUpdateTask runUpdate;
	private TextView thermostatMode;
	/**
	 * Pending delayed setpoint send; replaced on every arrow click.
	 */
	private TempUpdateCountdownTimer countdownTimer;
	private static final String THERMOSTAT_MODE_HOME = "home";
	private static final String THERMOSTAT_MODE_AWAY = "away";
	private static final String THERMOSTAT_MODE_SLEEP = "sleep";
	ImageView downArrow;
	/**
	 * Constructor used when instantiating this view programmatically.
	 * 
	 * @param context
	 */
	public TadoThermostatWidget(Context context) {
		super(context);
	}
	
	/**
	 * Constructor used when instantiating this view through xml.
	 * 
	 * @param context
	 * @param attrs
	 */
	public TadoThermostatWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.widget_thermostat_tado;
	}
	
	@Override
	protected void initializeComponents() {
		
		// With no device the views are never looked up, so controlVisibility is not reached from
		// here.
		if (device == null)
			return;
		
		if (DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null) {
			temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
		}else{
			// Fahrenheit is used when the user has no unit preference.
			temperaturePref = "F";
		}
		
		if (device != null) {
			attributeList = device.getAttributes();
		}
		
		tvOffline = (TextView) findViewById(R.id.thermostatOffline);
		
		rlThermostatCurrently = (RelativeLayout) findViewById(R.id.thermostatCurrentlyLayout);
		tadoThermostatsettingsLayout = (RelativeLayout) findViewById(R.id.tadoThermostatsettingsLayout);
		tadoManualModeLayout = (RelativeLayout) findViewById(R.id.tadoManualModeLayout);
		tvTadoThermostatName = (DefaultItalicTypefaceTextView) findViewById(R.id.tvTadoThermostatName);
		thermostatCurrentTemperature = (TextView) findViewById(R.id.thermostatCurrentTemperature);
		setTo = (DefaultLightTypefaceTextView) findViewById(R.id.setTo);
		thermostatMode = (DefaultLightTypefaceTextView) findViewById(R.id.mode);
		upArrow = (ImageView) findViewById(R.id.thermostatUpArrow);
		upArrow.setOnClickListener(this);
		downArrow = (ImageView) findViewById(R.id.thermostatDownArrow);
		downArrow.setOnClickListener(this);
		thermostatTemperatureLayout = (LinearLayout) findViewById(R.id.thermostatTemperatureLayout);
		thermostatSetToLayout = (RelativeLayout) findViewById(R.id.thermostatSetToLayout);
		customToggleTadoThermostatSetting = (CustomToggleButton) findViewById(R.id.customToggleTadoThermostatSetting);
		customToggleTadoManualMode = (CustomToggleButton) findViewById(R.id.customToggleTadoManualMode);
		
		
		// Fills the freshly bound views from the attributes just read.
		controlVisibility();
	}
	
	private void changeVisibilityForOfflineDevices() {
		// A missing status comes back as the string "null", which falls into the online branch.
		String deviceStatusStr = getAttributeValue("status");
		// Status "1" or "2" is treated as offline: every control is hidden and only the offline
		// label and neutral background remain.
		if ("1".equals(deviceStatusStr) || "2".equals(deviceStatusStr)) {
			thermostatSetToLayout.setVisibility(View.GONE);
			findViewById(R.id.llcurrentTemp).setVisibility(View.GONE);
			setTo.setVisibility(View.GONE);
			thermostatMode.setVisibility(View.GONE);
			tadoThermostatsettingsLayout.setVisibility(View.GONE);
			tadoManualModeLayout.setVisibility(View.GONE);
			tvOffline.setVisibility(View.VISIBLE);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
		} else {
			findViewById(R.id.llcurrentTemp).setVisibility(View.VISIBLE);
			tvOffline.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void clearResources() {
		super.clearResources();
		if (runUpdate != null) {
			// cancel(true) makes isCancelled() true, so onPostExecute skips controlVisibility once
			// resources are cleared.
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}
	
	private void controlVisibility() {
		// Listeners are detached while setChecked is driven from attribute values, so syncing the
		// UI does not fire onCheckChanged and send PUT requests; they are reattached after all
		// states are set.
		customToggleTadoThermostatSetting.setOnCheckedChangeListener(null);
		customToggleTadoManualMode.setOnCheckedChangeListener(null);
		
		if (attributeList != null) {
			for (Attribute attribute : attributeList) {

				if (ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT.equals(attribute.getLabel())) {
					// Rounds to one decimal: a converted 21.46 becomes 214.6, rounds to 215, then
					// 21.5.
					heatSetPoint = (double) Math.round(TemperatureUtils.convertDlcTempToLocalToFloat(attribute.getValue(), temperaturePref) * 10.0) / 10.0;
					setTo.setText(String.valueOf(heatSetPoint)+getResources().getString(R.string.degree_symbol));
					DataType dataType = attribute.getDataType();
					if (dataType instanceof DoubleType) {
						DoubleType doubleType = (DoubleType) dataType;
						minTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(doubleType.getMin(), temperaturePref);
						maxTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(doubleType.getMax(), temperaturePref);
					}
				}
				
				// Overlay "on" (any case) checks manual mode and enables the heating toggle at
				// full opacity; any other value disables it and dims it to half.
				if (ATTRIBUTE_LABEL_OVERLAY.equals(attribute.getLabel())) {
					
					tadoManualModeLayout.setVisibility(View.VISIBLE);
					
					if ("on".equalsIgnoreCase(attribute.getValue())) {
						customToggleTadoManualMode.setChecked(true);
						customToggleTadoThermostatSetting.setEnabled(true);
						customToggleTadoThermostatSetting.setAlpha(1);
					} else {
						customToggleTadoManualMode.setChecked(false);
						customToggleTadoThermostatSetting.setEnabled(false);
						customToggleTadoThermostatSetting.setAlpha(0.5f);
					}
				}
				
				if (ATTRIBUTE_LABEL_SETTINGS.equals(attribute.getLabel())) {
					tadoThermostatsettingsLayout.setVisibility(View.VISIBLE);
					if ("on".equalsIgnoreCase(attribute.getValue())) {
						customToggleTadoThermostatSetting.setChecked(true);
					} else {
						customToggleTadoThermostatSetting.setChecked(false);
					}
				}
			}
		}
		
		// The setpoint arrows appear only when both toggles are checked; toggles whose attribute
		// is absent keep their previous state.
		if (customToggleTadoThermostatSetting.isChecked() && customToggleTadoManualMode.isChecked()) {
			thermostatSetToLayout.setVisibility(View.VISIBLE);
		} else {
			thermostatSetToLayout.setVisibility(View.GONE);
		}
		
		// getAttributeValue returns the literal "null" for a missing label, so that case, like a
		// stored value of "null", clears the name.
		tvTadoThermostatName.setText("null".equals(getAttributeValue(ATTRIBUTE_LABEL_NAME)) ? null : getAttributeValue(ATTRIBUTE_LABEL_NAME));
		String temperature = getAttributeValue(ATTRIBUTE_LABEL_TEMPERATURE);
		// Same one-decimal rounding as the setpoint; a missing temperature is passed to the
		// converter as "null".
		thermostatCurrentTemperature.setText((double) Math.round(TemperatureUtils.convertDlcTempToLocalToFloat(temperature, temperaturePref)*10.0) / 10.0+getResources().getString(R.string.degree_symbol));
		
		thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
		// Any mode other than home or away, including a missing one, shows the sleep label.
		if (THERMOSTAT_MODE_HOME.equalsIgnoreCase(getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE))) {
			thermostatMode.setText(getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + getResources().getString(R.string.mode_home));
		} else if (THERMOSTAT_MODE_AWAY.equalsIgnoreCase(getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE))) {
			thermostatMode.setText(getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + getResources().getString(R.string.mode_away));
		} else {
			thermostatMode.setText(getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + getResources().getString(R.string.mode_sleep));
		}
		// Both off shows the mode; both on shows the setpoint; manual only shows neither; heating
		// only shows the mode. INVISIBLE keeps setTo's space in the layout, GONE does not.
		if (!customToggleTadoThermostatSetting.isChecked() && !customToggleTadoManualMode.isChecked()){
			thermostatMode.setVisibility(View.VISIBLE);
			setTo.setVisibility(View.INVISIBLE);
		}else if (customToggleTadoThermostatSetting.isChecked() && customToggleTadoManualMode.isChecked()){
			thermostatMode.setVisibility(View.GONE);
			setTo.setVisibility(View.VISIBLE);
		}else if (!customToggleTadoThermostatSetting.isChecked() && customToggleTadoManualMode.isChecked()){
			thermostatMode.setVisibility(View.GONE);
			setTo.setVisibility(View.INVISIBLE);
		}else if (customToggleTadoThermostatSetting.isChecked() && !customToggleTadoManualMode.isChecked()){
			thermostatMode.setVisibility(View.VISIBLE);
			setTo.setVisibility(View.INVISIBLE);
		}
		customToggleTadoThermostatSetting.setOnCheckedChangeListener(this);
		customToggleTadoManualMode.setOnCheckedChangeListener(this);
				
		// Runs last so the offline state overrides the visibility chosen above.
		changeVisibilityForOfflineDevices();
	}
	
	@Override
    public void onCheckChanged(View checkbox, boolean isChecked){
		// Any toggle other than the heating setting is treated as the manual mode toggle; the
		// opposite value is sent as the previous one and the response code is ignored.
		int id = checkbox.getId(); 
		if(id == R.id.customToggleTadoThermostatSetting){
			if (isChecked) {
				updateData(ATTRIBUTE_LABEL_SETTINGS, "on", "off");
			}else{
				updateData(ATTRIBUTE_LABEL_SETTINGS, "off", "on");
			}
		}else{
			if (isChecked) {
				updateData(ATTRIBUTE_LABEL_OVERLAY, "on", "off");
			}else{
				updateData(ATTRIBUTE_LABEL_OVERLAY, "off", "on");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.thermostatDownArrow) {
			// Check if temperature set point is equal to minimum
			if (heatSetPoint <= minTemperature) {
				// Can't decrease further, display error message
				displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
			} else {
				// Make a change
				heatSetPoint = (heatSetPoint * 10 - 1) / 10;
				// Example: 21.5 gives 215 - 1 = 214, then 21.4; the check above lets the value
				// step below the bound by less than 0.1 if it started between bounds and steps.
				setHeatSetPoint(heatSetPoint, ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT);
				// Math.round returns a long; the cast to double makes the division by 10 keep the
				// decimal, so 214 shows as 21.4.
				setTo.setText((double) Math.round((heatSetPoint*10)) / 10+getResources().getString(R.string.degree_symbol));
			}
		} else if (v.getId() == R.id.thermostatUpArrow) {
			// Check if the temperature set point is equal to max
			if (heatSetPoint >= maxTemperature) {
				// Can't increase further, display error message
				displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
			} else {
				// Increase the temperature
				heatSetPoint = (heatSetPoint * 10 + 1) / 10;
				// Example: 21.5 gives 215 + 1 = 216, then 21.6; the display line applies the same
				// rounding as the down arrow.
				setHeatSetPoint(heatSetPoint, ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT);
				setTo.setText((double) Math.round(heatSetPoint * 10) / 10+getResources().getString(R.string.degree_symbol));
			}
		}
	}
	
	private void displayToastMessage(String message) {
		// The application context is used, so the toast does not depend on this view's context.
		Context context = DigitalLifeApplication.getAppContext();
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	@Override
	public String getAttributeValue(String label) {
		// Returns null only for a missing list or label; a label with no match returns the string
		// "null", which callers compare against. Matching ignores case, skips null entries and
		// takes the first hit.
		if (attributeList == null || attributeList.size() == 0 || label == null) {
			return null;
		}

		for (Attribute attribute : attributeList) {
			if (attribute != null) {
				if (label.equalsIgnoreCase(attribute.getLabel())) {
					return attribute.getValue();
				}
			}
		}
		return "null";
	}
	
	private void updateData(String attribute, String newvalue, String oldValue) {		
		sendChangeUsingPut(attribute, newvalue, oldValue);
	}
	
	private void setHeatSetPoint(double newValue, String attribute) {

		heatSetPoint = newValue;

		// cancel previous count down timer
		cancelCountdownTimer();

		// start a new count down timer
		countdownTimer = new TempUpdateCountdownTimer(newValue, attribute);
		// Each click cancels and restarts the 2500 ms timer, so a run of clicks sends only the
		// last value, 2.5 seconds after the final click.
		countdownTimer.start();
	}

	private void cancelCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		// Calls made while a task is still pending are dropped.
		if (runUpdate == null || runUpdate.getStatus() == AsyncTask.Status.FINISHED) {
			runUpdate = new RunUpdateTask();
			// Runs on the thread pool so it is not queued behind other serial AsyncTasks; the
			// empty-string parameter is not read.
			runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}
	/**
	 * Returns -1 with no device, otherwise the code from requestChangeUsingPut, which receives the
	 * app's change-request timeout; refreshClock(false) runs before each request.
	 */
	public int sendChangeUsingPut(String label, String value, String preValue) {

		if (device == null) {
			return -1;
		}

		DLAppData.instance().refreshClock(false);

		DeviceChangeRequest changeRequest = new DeviceChangeRequest(device.getDeviceGuid(), label, value, preValue);
		int response = DLAppData.instance().getDeviceDataController()
				.requestChangeUsingPut(changeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());

		return response;
	}

	private class RunUpdateTask extends AsyncTask<String, String, Void>{
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				// The 50 ms sleep only delays the refresh; onPostExecute then runs on the UI
				// thread.
				Thread.sleep(50);
			} catch (Exception e) {
				//ignore
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Skips the refresh when cancelled by clearResources or when the device has gone.
			if(isCancelled() || device == null){
				return;
			}
			controlVisibility();
		}
	}
	
	/**
	 * Wrapper class of CountdownTimer
	 */
	class TempUpdateCountdownTimer extends CountDownTimer {

		TempUpdateCountdownTimer(long millisInFuture, long countDownInterval) {
			// Used by the other constructor to set the fixed timing.
			super(millisInFuture, countDownInterval);
		}

		private double newValue;
		private String attribute;

		TempUpdateCountdownTimer(double newValue, String attribute) {
			// 2.5 seconds in total, with ticks every 0.5 seconds that onTick ignores.
			this(2500, 500);
			this.newValue = newValue;
			this.attribute = attribute;
		}

		@Override
		public void onFinish() {
			// Converts the local-unit value back to device format and sends it, with the
			// attribute's current value from the loaded list as the previous value.
			updateData(attribute, TemperatureUtils.getTempInDLCFormat(String.valueOf(newValue), temperaturePref), getAttributeValue(attribute));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// do nothing
		}
	}
}
