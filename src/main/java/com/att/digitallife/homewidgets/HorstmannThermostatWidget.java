/*
 * Shows one heating thermostat on the dashboard and lets the user step its heat setpoint up or
 * down. initializeComponents binds the views and reads the unit preference, then calls
 * controlVisibility. controlVisibility fills in the setpoint, its bounds, the current temperature,
 * the location and the mode from the device attributes, and applies the offline state last. Arrow
 * clicks change heatSetPoint at once but only restart a 2.5 s CountDownTimer, so a burst of clicks
 * sends one change. refreshUI repaints through a background task that waits until the views are
 * bound.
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
import android.widget.ToggleButton;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.DefaultItalicTypefaceTextView;
import com.att.digitallife.utilities.DefaultLightTypefaceTextView;
import com.att.digitallife.utilities.TemperatureUtils;

public class HorstmannThermostatWidget extends BaseTwoWayHomeWidgetLayout implements
		View.OnClickListener {

	/**
	 * Unit passed to every TemperatureUtils conversion, so heatSetPoint and its bounds are all in
	 * this unit.
	 */
	private String temperaturePref;

	private static final String ATTRIBUTE_LABEL_NAME = "name";

	private static final String ATTRIBUTE_LABEL_TEMPERATURE = "temperature";

	private static final String ATTRIBUTE_LABEL_THERMOSTAT_MODE = "thermostat-mode";

	private static final String ATTRIBUTE_LABEL_LOCATION = "location";

	private static final String THERMOSTAT_MODE_OFF = "off";

	private static final String THERMOSTAT_MODE_HEAT = "heat";

	/**
	 * Setpoint and bounds are in the user's unit; the bounds stay 0 until an IntegerType setpoint
	 * attribute supplies them.
	 */
	private int heatSetPoint;

	private int maxTemperature;

	private int minTemperature;

	private TextView thermostatCurrentTemperature;

	private DefaultLightTypefaceTextView setTo;

	/**
	 * At most one repaint task is kept; clearResources cancels it if it has not finished.
	 */
	private RunUpdateTask runUpdate;

	/**
	 * Only the latest timer is kept, so only the last clicked value is sent.
	 */
	private TempUpdateCountdownTimer countdownTimer;

	private ToggleButton modeOff;

	private ToggleButton modeHeat;

	private LinearLayout thermostatTemperatureLayout;

	private RelativeLayout thermostatSetToLayout;

	private DefaultItalicTypefaceTextView deviceType;

	private DefaultCustomTypefaceTextView structureName;

	private RelativeLayout rlThermostatCurrently;

	private TextView tvOffline;

	public HorstmannThermostatWidget(Context context) {
		super(context);
	}

	public HorstmannThermostatWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Exits before binding any view when no device is set, so the other methods expect device to
	 * be present.
	 */
	@Override
	protected void initializeComponents() {

		if (device == null) {
			return;
		}

		if (DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null) {
			temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
		} else {
			// Falls back to Fahrenheit when the user has no unit preference.
			temperaturePref = "F";
		}

		if (device != null) {
			attributeList = device.getAttributes();
		}

		tvOffline = (TextView) findViewById(R.id.thermostatOffline);
		rlThermostatCurrently = (RelativeLayout) findViewById(R.id.thermostatCurrentlyLayout);

		deviceType = (DefaultItalicTypefaceTextView) findViewById(R.id.deviceType);
		structureName = (DefaultCustomTypefaceTextView) findViewById(R.id.structureName);
		thermostatCurrentTemperature = (TextView) findViewById(R.id.thermostatCurrentTemperature);

		setTo = (DefaultLightTypefaceTextView) findViewById(R.id.setTo);

		// Setting Up Arrow Buttons
		ImageView thermostatUpArrow = (ImageView) findViewById(R.id.thermostatUpArrow);
		thermostatUpArrow.setOnClickListener(this);
		ImageView thermostatDownArrow = (ImageView) findViewById(R.id.thermostatDownArrow);
		thermostatDownArrow.setOnClickListener(this);

		// Setting up Background

		thermostatTemperatureLayout = (LinearLayout) findViewById(R.id.thermostatTemperatureLayout);
		thermostatSetToLayout = (RelativeLayout) findViewById(R.id.thermostatSetToLayout);

		modeOff = (ToggleButton) findViewById(R.id.modeOff);
		modeHeat = (ToggleButton) findViewById(R.id.modeHeat);
		modeOff.setVisibility(View.VISIBLE);
		modeHeat.setVisibility(View.VISIBLE);
		// The mode toggles only display the mode; they are shown but cannot be tapped.
		modeHeat.setEnabled(false);
		modeOff.setEnabled(false);

		// Runs last because it writes into the views bound above.
		controlVisibility();

	}

	/**
	 * A status of "1" or "2" hides the setpoint, current reading and mode toggles and shows the
	 * offline text. Any other status hides the offline text and shows the mode toggles again.
	 */
	private void changeVisibilityForOfflineDevices() {
		String thermoStatus = getAttributeValue("status");
		if ("1".equals(thermoStatus) || "2".equals(thermoStatus)) {
			thermostatSetToLayout.setVisibility(View.GONE);
			rlThermostatCurrently.setVisibility(View.GONE);
			tvOffline.setVisibility(View.VISIBLE);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
			modeHeat.setVisibility(View.GONE);
			modeOff.setVisibility(View.GONE);
		} else {
			tvOffline.setVisibility(View.GONE);
			modeHeat.setVisibility(View.VISIBLE);
			modeOff.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void clearResources() {
		super.clearResources();
		if (runUpdate != null) {
			// Interrupting an unfinished task stops its polling loop; onPostExecute then skips the
			// repaint because the task is cancelled.
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}

	private void controlVisibility() {
		LLog.d("ThermostatWidget ", "controlVisibility");
		if (attributeList != null) {
			for (Attribute attribute : this.attributeList) {
				// Uses the first attribute labelled heat-setpoint and ignores any later ones.
				if ("heat-setpoint".equals(attribute.getLabel())) {
					heatSetPoint = TemperatureUtils
							.convertDlcTempToLocalToInt(attribute.getValue(), temperaturePref);
					DataType dataType = attribute.getDataType();
					setTo.setText(String.valueOf(heatSetPoint) + getResources().getString(R.string.degree_symbol));
					// Bounds are only updated for an IntegerType; otherwise the old min and max
					// stay in force for the arrow checks.
					if (dataType instanceof IntegerType) {
						IntegerType integerType = (IntegerType) dataType;
						minTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(),
								temperaturePref);
						maxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(),
								temperaturePref);
					}
					break;
				}
			}
		}
		// getAttributeValue returns the string "null" for a missing label, which is shown as empty
		// text here.
		deviceType.setText("null".equals(getAttributeValue(ATTRIBUTE_LABEL_NAME)) ? null : getAttributeValue(ATTRIBUTE_LABEL_NAME));
		String location = getLocationValue();
		structureName.setText(location);
		String val = getAttributeValue(ATTRIBUTE_LABEL_TEMPERATURE);
		thermostatCurrentTemperature.setText(TemperatureUtils.convertDlcTempToLocalToStringNoPreferenceString(val, temperaturePref)
				+ getResources().getString(R.string.degree_symbol));

		// Mode matching ignores case; any mode other than off or heat leaves the toggles and
		// background as they were.
		if (getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE) != null
				&& (getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE).equalsIgnoreCase(THERMOSTAT_MODE_OFF))) {
			thermostatSetToLayout.setVisibility(View.VISIBLE);
			rlThermostatCurrently.setVisibility(View.VISIBLE);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
			modeOff.setChecked(true);
			modeHeat.setChecked(false);
		} else if (getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE) != null
				&& (getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE).equalsIgnoreCase(THERMOSTAT_MODE_HEAT))) {
			thermostatSetToLayout.setVisibility(View.VISIBLE);
			rlThermostatCurrently.setVisibility(View.VISIBLE);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_orange);
			modeHeat.setChecked(true);
			modeOff.setChecked(false);
		}

		// Runs after the mode branch so an offline status can hide what that branch just showed.
		changeVisibilityForOfflineDevices();
	}

	/**
	 * With min 10 and a setpoint of 10, the down arrow only shows a toast. At 11 it drops to 10,
	 * updates the label and restarts the send timer.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.thermostatDownArrow) {
			if (heatSetPoint <= minTemperature) {
				displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
				return;
			}

			heatSetPoint--;
			setHeatSetPoint(heatSetPoint, "heat-setpoint");
			setTo.setText(heatSetPoint + getResources().getString(R.string.degree_symbol));

		} else if (v.getId() == R.id.thermostatUpArrow) {
			if (heatSetPoint >= maxTemperature) {
				displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
				return;
			}

			heatSetPoint++;
			setHeatSetPoint(heatSetPoint, "heat-setpoint");
			setTo.setText(heatSetPoint + getResources().getString(R.string.degree_symbol));

		}
	}

	private void displayToastMessage(String message) {
		Toast.makeText(DigitalLifeApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * An empty or null list or a null key gives null. A non-empty list with no matching label
	 * (ignoring case) gives the string "null", so callers check for both.
	 */
	@Override
	public String getAttributeValue(String searchKey) {
		if ((attributeList != null) && (attributeList.size() != 0) && (searchKey != null)) {
			for (Attribute attribute : attributeList) {
				if (attribute != null) {
					if (searchKey.equalsIgnoreCase(attribute.getLabel())) {
						return attribute.getValue();
					}
				}
			}
		} else {
			return null;
		}
		return "null";
	}

	/**
	 * Builds "floor, room" text from the location attribute. A value of exactly 10 characters is
	 * split into a floor key (chars 0–3) and a room key (chars 4–6). Any other value, or a failed
	 * lookup, uses the fixed keys "0100" and "100". With no location data at all the result is ",
	 * ".
	 */
	private String getLocationValue() {
		String location = null;
		String deviceLocation = getAttributeValue(ATTRIBUTE_LABEL_LOCATION);
		if (deviceLocation == null || deviceLocation.equals("null") || deviceLocation.length() != 10) {
			if (DLAppData.instance().getRestManager().getLocations() != null) {
				location = DLAppData.instance().getRestManager()
						.getLocations().getFloors().get("0100").getLabel()
						+ ", "
						+ DLAppData.instance().getRestManager()
								.getLocations().getRooms().get("100").getLabel();
			} else {
				location = ", ";
			}
		} else {
			// A missing key makes get return null and getLabel throw, which lands in the fallback
			// below.
			try {
				location = DLAppData.instance().getRestManager().getLocations()
						.getFloors().get(deviceLocation.substring(0, 4)).getLabel()
						+ ", "
						+ DLAppData.instance().getRestManager()
								.getLocations().getRooms().get(deviceLocation.substring(4, 7)).getLabel();
			} catch (Exception e) {
				if (DLAppData.instance().getRestManager().getLocations() != null) {
					location = DLAppData.instance().getRestManager()
							.getLocations().getFloors().get("0100").getLabel()
							+ ", "
							+ DLAppData.instance().getRestManager()
									.getLocations().getRooms().get("100").getLabel();
				} else {
					location = ", ";
				}
			}
		}
		return location;
	}

	private void updateData(String attribute, String value, String previousValue) {
		LLog.i("Thermostat Widget", "updateData");
		sendChange(attribute, value, previousValue);
	}

	/**
	 * Each call cancels the pending timer and starts a new one. Three up clicks from 20 within 2.5
	 * s send only 23.
	 */
	private void setHeatSetPoint(int heatSetPoint, String attribute) {
		this.heatSetPoint = heatSetPoint;
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(heatSetPoint, attribute);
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
		LLog.i("ThermostatWidget ", "refresh  " + device.toString());
		// Starts a new task only when none is running, so repeated refreshes while one is pending
		// are dropped.
		if (runUpdate == null || runUpdate.getStatus() == AsyncTask.Status.FINISHED) {
			runUpdate = new RunUpdateTask();
			runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}

	/**
	 * Timer to accept clicks for temperature update.
	 */
	class TempUpdateCountdownTimer extends CountDownTimer {

		private int newValue;
		private String attribute;

		TempUpdateCountdownTimer(long milliSecondsInFuture, long countDownInterval) {
			super(milliSecondsInFuture, countDownInterval);
		}

		/**
		 * 2.5 s before sending, with 500 ms ticks that do nothing.
		 */
		TempUpdateCountdownTimer(int newValue, String attribute) {
			this(2500, 500); // Initialize millis in future constructor
			this.newValue = newValue;
			this.attribute = attribute;
		}

		/**
		 * Converts the local value back to the device format and passes the attribute's current
		 * value as the previous value, then confirms with a toast.
		 */
		@Override
		public void onFinish() {
			updateData(attribute, TemperatureUtils.getTempInDLCFormat(String.valueOf(newValue),
					temperaturePref), getAttributeValue(attribute));
			displayToastMessage(getResources().getString(R.string.thermostat_horstmann_update_text));
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Class to run thermostat update in background.
	 */
	private class RunUpdateTask extends AsyncTask<String, String, Void> {

		/**
		 * Polls every 50 ms until initializeComponents has bound modeOff; an interrupt from
		 * cancel(true) ends the wait through the catch.
		 */
		@Override
		protected Void doInBackground(String... params) {

			try {
				while (modeOff == null) {
					Thread.sleep(50);
				}
			} catch (Exception e) {

			}

			return null;
		}

		// Method ran on the UI thread after doInBackground
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; skips the repaint if the widget was cleared or has no device.
			if (isCancelled() == true || device == null) {
				return;
			}
			controlVisibility();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_thermostat_horstmann;
	}
}
