/*
 * A home-screen thermostat widget that shows a device's name, location, current temperature,
 * humidity and mode. It lets the user change the mode with a spinner, nudge one setpoint with up
 * and down arrows, or drag a heat/cool pair on a range bar in auto mode. initializeComponents
 * binds the views, wires the listeners and calls controlVisibility, which turns the device
 * attributes into setpoints and limits in the user's unit and picks which layouts show for the
 * mode. Mode changes are sent at once, while setpoint edits update fields right away and are sent
 * by a countdown timer that restarts on every edit. refreshUI reruns controlVisibility on the UI
 * thread through an AsyncTask that first waits for the views to be bound.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.uicontrols.customrangeseekbar.RangeSeekBar;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.DefaultLightTypefaceTextView;
import com.att.digitallife.utilities.TemperatureUtils;

import java.util.Arrays;

/**
 * Both arrow views share this class's onClick, which tells them apart by view id.
 */
public class ThermostatWidget extends BaseTwoWayHomeWidgetLayout implements View.OnClickListener {

	private DefaultCustomTypefaceTextView deviceType;
	private  TextView thermostatLocation;
	private  TextView thermostatCurrentTemperature;
	private  DefaultCustomTypefaceTextView thermostatHumidity;
	private  TextView upArrow;
	private TextView downArrow;

	private  Spinner thermostatPossibleStatesSpinner;
	/**
	 * Setpoints and limits below hold values already converted from the device format to
	 * temperaturePref by controlVisibility; onClick and the range bar work on these converted
	 * numbers.
	 */
	private int heatSetPoint;
	private int coolSetPoint;
	private int energyHeatSetPoint;
	private int energyCoolSetPoint;
	/**
	 * checkThermostatMode sets this from the mode attribute, but the spinner listener sets it to
	 * the selected position. onClick compares it with the MODE_ constants to choose which setpoint
	 * the arrows change.
	 */
	private int mode;
	private final int MODE_HEAT = 2;
	private final int MODE_COOL = 3;
	private final int MODE_ENERGY_COOL = 7;
	private final int MODE_ENERGY_HEAT = 5;

	/**
	 * Attribute labels; getAttributeValue matches them ignoring case.
	 */
	private final static String ATTRIBUTE_LABEL_NAME = "name";
	private final static String ATTRIBUTE_LABEL_THERMOSTAT_MODE = "thermostat-mode";
	private final static String ATTRIBUTE_LABEL_TEMPERATURE = "temperature";
	private final static String ATTRIBUTE_LABEL_RELATIVE_HUMIDITY  = "relative-humidity";
	private final static String ATTRIBUTE_LABEL_LOCATION  = "location";
	private final static String ATTRIBUTE_LABEL_HEAT_SETPOINT = "heat-setpoint";
	private final static String ATTRIBUTE_LABEL_COOL_SETPOINT = "cool-setpoint";
	private final static String ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT = "heat-save-setpoint";
	private final static String ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT = "save-cool-setpoint";

	/**
	 * Mode values as they appear in the thermostat-mode attribute; every comparison below ignores
	 * case.
	 */
	private final static String THERMOSTAT_MODE_HEAT = "heat";
	private static final String THERMOSTAT_MODE_AUX_EMERGENCY_HEAT = "aux-heat";
	private final static String THERMOSTAT_MODE_COOL = "cool";
	private final static String THERMOSTAT_MODE_AUTO = "auto";
	private final static String THERMOSTAT_MODE_OFF = "off";
	private final static String THERMOSTAT_MODE_ENERGY_SAVE_COOL = "save-cool";
	private final static String THERMOSTAT_MODE_ENERGY_SAVE_HEAT = "save-heat";

	/**
	 * Mode values sent to the device, used by the same index as the spinner's display strings: a
	 * spinner position picks the value to send, and a mode value found here picks the spinner
	 * position.
	 */
	private String[] thermostatStatesArray;

	private  DefaultLightTypefaceTextView setTo;
	private  LinearLayout llthermostatSetLayout;
	private  LinearLayout llthermostatCurrentlyLayout;
	private  LinearLayout llthermostatHumidityLayout;
	private  LinearLayout llSpinnerLayout;
	private  RelativeLayout thermostatAutoCurrentlyLayout;
	private LinearLayout thermostatTemperatureLayout;
	private  RelativeLayout seekBarAreaLayout;
	private LinearLayout llOfflineLayout;
	private LinearLayout llParentView;

	private RangeSeekBar rangeSeekBar;
	private RunUpdateTask runUpdate;
	private DefaultCustomTypefaceTextView tvLeftTickValue;
	private DefaultCustomTypefaceTextView tvRightTickValue;
	private TextView tvOffline;
	private TextView thermostatAutoCurrentTemperature;
	private DefaultCustomTypefaceTextView thermostatAutoHumidity;
	private View currentTempShadow;
	/**
	 * Unit preference from the user profile, "F" when none is set; passed to every
	 * TemperatureUtils conversion.
	 */
	private String temperaturePref;
	private int heatMinTemperature;
	private int heatMaxTemperature;
	private int coolMinTemperature;
	private int coolMaxTemperature;
	private int energyCoolMaxTemperature;
	private int energyCoolMinTemperature;
	private int energyHeatMaxTemperature;
	private int energyHeatMinTemperature;
	/**
	 * Pending delayed send; every setter cancels the old timer before storing a new one, so at
	 * most one is live.
	 */
	private TempUpdateCountdownTimer countdownTimer;
	private int updatedValue;
	/**
	 * Set true in initializeComponents and cleared once the spinner listener has posted its first
	 * accessibility refocus.
	 */
	private boolean initialSpinnerSelection;

	/**
	 * Default Constructor.
	 *
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 */
	public ThermostatWidget(Context context) {
		super(context);
	}

	/**
	 * Default Constructor to inflate from XML.
	 *
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public ThermostatWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initializeComponents() {
		LLog.d("Thermostat widget", "initializeComponents");
		// Without a device there are no attributes, so the views are left unbound.
		if (device == null)
			return;

		// A missing unit preference falls back to Fahrenheit.
		if(null!=DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()){

			temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
		}

		else{
			temperaturePref = "F";
		}

		int tickDiff;
		// Step handed to the range bar: 3 for Fahrenheit, 1 for any other unit.
		if (temperaturePref.equalsIgnoreCase("F")) {
			tickDiff = 3;
		}else{
			tickDiff = 1;
		}

		if(device!=null)
			attributeList = device.getAttributes();

		llSpinnerLayout = (LinearLayout) findViewById(R.id.spinnerLayout);
		tvOffline = (TextView) findViewById(R.id.thermostatOffline);
		llthermostatSetLayout = (LinearLayout) findViewById(R.id.thermostatSetLayout);
		llthermostatCurrentlyLayout = (LinearLayout) findViewById(R.id.thermostatCurrentlyLayout);
		llthermostatHumidityLayout = (LinearLayout) findViewById(R.id.thermostatHumidityLayout);
		deviceType = (DefaultCustomTypefaceTextView) findViewById(R.id.deviceType);

		thermostatLocation = (TextView) findViewById(R.id.thermostatLocation);
		final DefaultCustomTypefaceTextView thermostatCurrently = (DefaultCustomTypefaceTextView) findViewById(R.id.thermostatCurrently);
		thermostatCurrentTemperature = (TextView) findViewById(R.id.thermostatCurrentTemperature);
		thermostatAutoCurrentTemperature = (TextView) findViewById(R.id.currentTemp);
		thermostatHumidity = (DefaultCustomTypefaceTextView) findViewById(R.id.thermostatHumidity);

		thermostatAutoHumidity = (DefaultCustomTypefaceTextView) findViewById(R.id.thermostatAutoHumidity);
		setTo = (DefaultLightTypefaceTextView) findViewById(R.id.setTo);

		tvLeftTickValue = (DefaultCustomTypefaceTextView) findViewById(R.id.leftTickValue);
		tvRightTickValue = (DefaultCustomTypefaceTextView) findViewById(R.id.rightTickValue);
		upArrow = (TextView) findViewById(R.id.thermostatUpArrow);
		upArrow.setOnClickListener(this);
		downArrow = (TextView) findViewById(R.id.thermostatDownArrow);
		downArrow.setOnClickListener(this);
		thermostatPossibleStatesSpinner = (Spinner) findViewById(R.id.thermostatPossibleStates);
		thermostatTemperatureLayout  = (LinearLayout) findViewById(R.id.thermostatTemperatureLayout);
		thermostatAutoCurrentlyLayout  = (RelativeLayout) findViewById(R.id.thermostatAutoCurrentlyLayout);
		seekBarAreaLayout = (RelativeLayout) findViewById(R.id.seekBarAreaLayout);
		currentTempShadow = findViewById(R.id.currentTempShadow);
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangebar);
		llOfflineLayout = (LinearLayout) findViewById(R.id.llOfflineLayout);
		llParentView = (LinearLayout) findViewById(R.id.llParentView);


		// The first array supplies the spinner's labels and the second the mode values at matching
		// positions.
		String[] displayStatesArray = getResources().getStringArray(R.array.device_thermostat_states);
		thermostatStatesArray = getResources().getStringArray(R.array.thermostat_states);

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(),R.layout.custom_spinner_item,Arrays.asList(displayStatesArray));
		spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
		thermostatPossibleStatesSpinner.setAdapter(spinnerAdapter);

		rangeSeekBar.setTickDiff(tickDiff);

		// Fills in values and sets the spinner position from the current mode before the selection
		// listener is attached.
		controlVisibility();
		initialSpinnerSelection = true;
		thermostatPossibleStatesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, int pos, final long id) {
				// Spinner callbacks also fire for selections made in code, so a change is only
				// sent when the selected entry's text differs, ignoring case, from the mode the
				// device already reports.
				if(!thermostatPossibleStatesSpinner.getSelectedItem().toString().
						equalsIgnoreCase(getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE))){
					// Sent at once with no countdown: the new value is the lower-cased mode string
					// at the same index in thermostatStatesArray, and the old value is the current
					// attribute.
					updateData(ATTRIBUTE_LABEL_THERMOSTAT_MODE, thermostatStatesArray[thermostatPossibleStatesSpinner.getSelectedItemPosition()].toLowerCase(),getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE));
					// spinnerSelected makes the following controlVisibility skip
					// checkThermostatMode, so mode keeps the spinner position for that pass.
					mode = thermostatPossibleStatesSpinner.getSelectedItemPosition();
					spinnerSelected = true;
					controlVisibility();

					AccessibilityManager manager = (AccessibilityManager)getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);


			        // With an accessibility service on, the spinner is made focusable and sent a
			        // focus event 500 ms later, after controlVisibility has changed the layout.
			        if(manager.isEnabled()==true){
			        	try{
			        Handler handler = new Handler();
			        handler.postDelayed(new Runnable() {

			            @Override
			            public void run() {

							// view is the selected row, so its parent is cast to the Spinner.
							if (null != thermostatPossibleStatesSpinner && !initialSpinnerSelection) {
								((Spinner) view.getParent()).setFocusable(true);
								((Spinner) view.getParent()).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
							}
			            }
			        }, 500);

			        initialSpinnerSelection = false;
					}catch(Exception e){

					}
			        }
				}


			}
			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		// The range-bar listeners are only wired when both heat and cool setpoints exist and are
		// not "null"; otherwise dragging sends nothing.
		if ((null == getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT) || "null".equalsIgnoreCase( getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT))) || (null == getAttributeValue(ATTRIBUTE_LABEL_COOL_SETPOINT) ||  "null".equalsIgnoreCase( getAttributeValue(ATTRIBUTE_LABEL_COOL_SETPOINT))) ) {
			//Do Nothing
		} else {
			rangeSeekBar.setOnRangeBarThumbReleaseListener(new RangeSeekBar.OnRangeBarThumbReleaseListener(){
				@Override
				public void onThumbRelease(RangeSeekBar seekBar,int leftPin, int rightPin,String leftPinValue, String rightPinValue) {
					// Pin labels are parsed as ints in the display unit; setTemperaturePoints
					// stores both and schedules one combined send.
					setTemperaturePoints(Integer.parseInt(leftPinValue), ATTRIBUTE_LABEL_HEAT_SETPOINT, Integer.parseInt(rightPinValue), ATTRIBUTE_LABEL_COOL_SETPOINT);
				}
			});

			rangeSeekBar.setOnRangeBarThumbPushListener(new RangeSeekBar.OnRangeBarThumbPushListener(){
				@Override
				public void onThumbPush(RangeSeekBar seekBar,int leftPin, int rightPin,String leftPinValue, String rightPinValue) {

					// Touching a pin again cancels the pending send, so an earlier release's
					// values aren't sent mid-drag; the next release schedules a new one.
					cancelCountdownTimer();
				}
			});

			rangeSeekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener(){
				@Override
				public void onRangeChangeListener(RangeSeekBar seekBar,int leftPin, int rightPin,String leftPinValue, String rightPinValue) {
					// Keeps each pin within its own limit while dragging: with coolMinTemperature
					// 60 a cool pin at 58 is put back at 60, and with heatMaxTemperature 85 a heat
					// pin at 87 goes to 85. Only one pin is corrected per change, the cool pin
					// first.
					int newHeatPin = Integer.parseInt(leftPinValue);
					if(Integer.parseInt(rightPinValue) < coolMinTemperature){
						String newCoolPin = Integer.toString(coolMinTemperature);
						rangeSeekBar.setRangePinsByValue(Integer.parseInt(leftPinValue), Integer.parseInt(newCoolPin));
					}else if(newHeatPin > heatMaxTemperature){
						String newHeatPin1 = Integer.toString(heatMaxTemperature);
						rangeSeekBar.setRangePinsByValue(Integer.parseInt(newHeatPin1), Integer.parseInt(rightPinValue));
					}
				}
			});
		}

		// Must run after the views are bound and controlVisibility has set the device name.
		if(isWidgetInCustomizeMode){
			hideControlsforCatoInCustomizeMode();
		}
	}
	/**
	 * While customizing, the controls leave accessibility and the parent view is announced with
	 * the device name from deviceType instead.
	 */
	public void hideControlsforCatoInCustomizeMode(){
		thermostatPossibleStatesSpinner.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		downArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		upArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		rangeSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		llParentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		llParentView.setContentDescription(deviceType.getText());

	}

	/**
	 * Status "1" or "2" replaces the mode layouts with the offline message and requests size 11.
	 * It runs last in controlVisibility so it overrides whatever the mode chose; any other status,
	 * including a missing one, leaves that layout in place.
	 */
	private void changeVisibilityForOfflineDevices()	{

		final String status = getAttributeValue("status");
		if("1".equals(status) || "2".equals(status)) {
			llSpinnerLayout.setVisibility(GONE);
			thermostatAutoCurrentlyLayout.setVisibility(GONE);
			llthermostatSetLayout.setVisibility(GONE);
			llthermostatCurrentlyLayout.setVisibility(GONE);
			llthermostatHumidityLayout.setVisibility(INVISIBLE);
			seekBarAreaLayout.setVisibility(GONE);
			tvOffline.setVisibility(VISIBLE);
			llOfflineLayout.setVisibility(VISIBLE);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
			changeWidgetSize(11);
		}
	}


	/**
	 * A null mode value, the string "null" from a missing attribute, and any unknown mode fall
	 * through to MODE_HEAT.
	 */
	private void checkThermostatMode() {
		// off and auto map to 0 and 1, which match no MODE_ constant, so onClick handles them
		// through its final heat branches.
		final String thermostatMode = getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE);
		if(thermostatMode == null){
			mode = MODE_HEAT;
		}else if(thermostatMode.equalsIgnoreCase(THERMOSTAT_MODE_COOL)){
			mode = MODE_COOL;
		}else if(thermostatMode.equalsIgnoreCase(THERMOSTAT_MODE_HEAT)){
			mode = MODE_HEAT;
		}else if(thermostatMode.equalsIgnoreCase(THERMOSTAT_MODE_OFF)){
			mode = 0;
		}else if(thermostatMode.equalsIgnoreCase(THERMOSTAT_MODE_AUTO)){
			mode = 1;
		}else if(thermostatMode.equalsIgnoreCase(THERMOSTAT_MODE_ENERGY_SAVE_COOL)){
			mode = MODE_ENERGY_COOL;
		}else if(thermostatMode.equalsIgnoreCase(THERMOSTAT_MODE_ENERGY_SAVE_HEAT)){
			mode = MODE_ENERGY_HEAT;
		}else{
			mode = MODE_HEAT;
		}
	}

	@Override
	public  void clearResources() {
		super.clearResources();
		if (runUpdate != null) {
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}

	/**
	 * Copies setpoints and limits from the attributes, then sets texts, spinner position, range
	 * bar, background colour and visible layouts from the mode attribute. Called from
	 * initializeComponents and from every refresh via RunUpdateTask, so the views must already be
	 * bound.
	 */
	private void controlVisibility() {
		LLog.d("ThermostatWidget ","controlVisibility");
		if (attributeList != null) {
			for (Attribute attribute : attributeList) {
				// Each setpoint and its IntegerType min and max are converted to temperaturePref;
				// limits keep their previous values when the data type isn't IntegerType.
				if (ATTRIBUTE_LABEL_COOL_SETPOINT.equals(attribute.getLabel())) {
					coolSetPoint =  TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					DataType dt = attribute.getDataType();
					if (dt instanceof IntegerType) {
						IntegerType it = (IntegerType) dt;
						coolMinTemperature =  TemperatureUtils.convertDlcTempToLocalToInt(it.getMin(),temperaturePref) ;
						coolMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(it.getMax(),temperaturePref);
					}

				}
				else if (ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT.equals(attribute.getLabel())) {
					energyCoolSetPoint =  TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					DataType dt = attribute.getDataType();
					if (dt instanceof IntegerType) {
						IntegerType it = (IntegerType) dt;
						energyCoolMinTemperature =  TemperatureUtils.convertDlcTempToLocalToInt(it.getMin(),temperaturePref) ;
						energyCoolMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(it.getMax(),temperaturePref);
					}
				} else if (ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT.equals(attribute.getLabel())) {
					energyHeatSetPoint =  TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					DataType dt = attribute.getDataType();
					if (dt instanceof IntegerType) {
						IntegerType it = (IntegerType) dt;
						energyHeatMinTemperature =  TemperatureUtils.convertDlcTempToLocalToInt(it.getMin(),temperaturePref) ;
						energyHeatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(it.getMax(),temperaturePref);
					}
				} else if (ATTRIBUTE_LABEL_HEAT_SETPOINT.equals(attribute.getLabel()) || THERMOSTAT_MODE_AUX_EMERGENCY_HEAT.equals(attribute.getLabel())) {

					heatSetPoint =  TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(),temperaturePref);
					DataType dt = attribute.getDataType();
					if (dt instanceof IntegerType) {
						IntegerType it = (IntegerType) dt;
						heatMinTemperature =  TemperatureUtils.convertDlcTempToLocalToInt(it.getMin(),temperaturePref) ;
						heatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(it.getMax(),temperaturePref);
					}
				}

			}
		}
		// Mode is re-derived from the attribute except on the pass triggered by the spinner.
		if(!spinnerSelected){
			checkThermostatMode();
		}

		// The bar runs from the lowest heat setting to the highest cool setting so both pins share
		// one scale; heatMin 45 and coolMax 92 give a 45 to 92 bar with those end labels.
		tvLeftTickValue.setText(String.valueOf(heatMinTemperature));
		tvRightTickValue.setText(String.valueOf(coolMaxTemperature));

		rangeSeekBar.setTickStart(heatMinTemperature);
		rangeSeekBar.setTickEnd(coolMaxTemperature);
		// A two-value timer from a range-bar drag makes this refresh keep the pins where the user
		// left them instead of snapping back to the stored setpoints. The timer then records this,
		// so the next refresh resets the pins. Single-value timers are built with the flag false,
		// so they never skip the reset.
		if (countdownTimer != null && countdownTimer.bothSet() && !countdownTimer.pinsKept) {
			countdownTimer.pinsKept = true;
		} else {
			rangeSeekBar.setRangePinsByValue(heatSetPoint, coolSetPoint);
			rangeSeekBar.setEnabled(true);
		}

		// Background and the set-to text follow the mode: heat, save-heat and aux-heat are orange,
		// cool and save-cool blue, and auto neutral while showing the cool setpoint. A missing or
		// "null" mode changes neither.
		final String thermostatMode = getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE);

		if (null == thermostatMode || "null".equalsIgnoreCase(thermostatMode)) {
			//do nothing
		} else if (THERMOSTAT_MODE_HEAT.equalsIgnoreCase(thermostatMode) || THERMOSTAT_MODE_AUX_EMERGENCY_HEAT.equalsIgnoreCase(thermostatMode)) {
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_orange);
			// The set-to text is converted from the attribute itself, not taken from the
			// heatSetPoint field.
			setTo.setText(TemperatureUtils.convertDlcTempToLocalToString(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT), temperaturePref));
		} else if (THERMOSTAT_MODE_ENERGY_SAVE_HEAT.equalsIgnoreCase(thermostatMode)) {
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_orange);
			setTo.setText(TemperatureUtils.convertDlcTempToLocalToString(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT), temperaturePref));
		} else if (THERMOSTAT_MODE_COOL.equalsIgnoreCase(thermostatMode) || THERMOSTAT_MODE_AUTO.equalsIgnoreCase(thermostatMode)) {
			thermostatTemperatureLayout.setBackgroundResource((THERMOSTAT_MODE_COOL.equalsIgnoreCase(thermostatMode)) ? R.drawable.selector_thermostat_background_blue : R.drawable.selector_thermostat_background_neutral);
			setTo.setText(TemperatureUtils.convertDlcTempToLocalToString(getAttributeValue(ATTRIBUTE_LABEL_COOL_SETPOINT), temperaturePref));
		} else if (THERMOSTAT_MODE_ENERGY_SAVE_COOL.equalsIgnoreCase(thermostatMode)) {
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_blue);
			setTo.setText(TemperatureUtils.convertDlcTempToLocalToString(getAttributeValue(ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT), temperaturePref));
		} else if (THERMOSTAT_MODE_AUX_EMERGENCY_HEAT.equalsIgnoreCase(thermostatMode)) {
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_orange);
			setTo.setText(TemperatureUtils.convertDlcTempToLocalToString(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT), temperaturePref));
		}

		String modeName = getAttributeValue(ATTRIBUTE_LABEL_THERMOSTAT_MODE);
		// Selects without animation; a mode absent from thermostatStatesArray leaves the spinner
		// as it was.
		for(int i=0;i<thermostatStatesArray.length;i++){
			if(thermostatStatesArray[i].equalsIgnoreCase(modeName)){
				thermostatPossibleStatesSpinner.setSelection(i,false);
				break;
			}
		}
		// A missing name comes back as the string "null" and is shown as empty text.
		deviceType.setText("null".equals(getAttributeValue(ATTRIBUTE_LABEL_NAME)) ? null : getAttributeValue(ATTRIBUTE_LABEL_NAME));
		// The current temperature goes to both the standard and the auto layout, since the mode
		// decides below which one is visible.
		thermostatCurrentTemperature.setText(TemperatureUtils.convertDlcTempToLocalToStringNoPreferenceString(getAttributeValue(ATTRIBUTE_LABEL_TEMPERATURE),temperaturePref)+getResources().getString(R.string.degree_symbol));
		thermostatAutoCurrentTemperature.setText(TemperatureUtils.convertDlcTempToLocalToStringNoPreferenceString(getAttributeValue(ATTRIBUTE_LABEL_TEMPERATURE),temperaturePref)+getResources().getString(R.string.degree_symbol));
		// getLocationValue never returns null, so the location text is always set.
		if(getLocationValue()!=null){
			thermostatLocation.setText(getLocationValue());
		}
		final String humidity = getAttributeValue(ATTRIBUTE_LABEL_RELATIVE_HUMIDITY);
		// Missing humidity hides both humidity labels and the shadow behind the current
		// temperature.
		if (null == humidity || humidity.equalsIgnoreCase("null")) {
			thermostatHumidity.setVisibility(INVISIBLE);
			thermostatAutoHumidity.setVisibility(GONE);
			currentTempShadow.setVisibility(GONE);
		} else {
			thermostatHumidity.setText(getResources().getString(R.string.text_humidity)+" " + humidity + "%");
			thermostatAutoHumidity.setText(getResources().getString(R.string.text_humidity)+" " + humidity + "%");
		}

		// Offline views are hidden first; changeVisibilityForOfflineDevices shows them again at
		// the end when the status calls for it.
		tvOffline.setVisibility(GONE);
		llOfflineLayout.setVisibility(GONE);
		// Auto shows the range bar and spinner and requests size 2. Off, heat-like and cool-like
		// modes hide the bar and request size 11. A mode matching none of them leaves visibility
		// unchanged.
		if ((null != thermostatMode &&  THERMOSTAT_MODE_AUTO.equalsIgnoreCase(thermostatMode))) {
			thermostatAutoCurrentlyLayout.setVisibility(VISIBLE);
			llthermostatSetLayout.setVisibility(GONE);
			llthermostatCurrentlyLayout.setVisibility(GONE);
			llthermostatHumidityLayout.setVisibility(INVISIBLE);
			seekBarAreaLayout.setVisibility(VISIBLE);
			llSpinnerLayout.setVisibility(VISIBLE);
			changeWidgetSize(2);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
		} else 	if ((null != thermostatMode &&  THERMOSTAT_MODE_OFF.equalsIgnoreCase(thermostatMode))) {
			thermostatAutoCurrentlyLayout.setVisibility(VISIBLE);
			llthermostatSetLayout.setVisibility(GONE);
			llthermostatCurrentlyLayout.setVisibility(GONE);
			llthermostatHumidityLayout.setVisibility(INVISIBLE);
			seekBarAreaLayout.setVisibility(GONE);
			changeWidgetSize(11);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_neutral);
		} else 	if ((null != thermostatMode &&  (THERMOSTAT_MODE_HEAT.equalsIgnoreCase(thermostatMode) || THERMOSTAT_MODE_ENERGY_SAVE_HEAT.equalsIgnoreCase(thermostatMode) || THERMOSTAT_MODE_AUX_EMERGENCY_HEAT.equalsIgnoreCase(thermostatMode)))) {
			seekBarAreaLayout.setVisibility(GONE);
			thermostatAutoCurrentlyLayout.setVisibility(GONE);
			llthermostatSetLayout.setVisibility(VISIBLE);
			llthermostatCurrentlyLayout.setVisibility(VISIBLE);
			llthermostatHumidityLayout.setVisibility(VISIBLE);
			changeWidgetSize(11);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_orange);
		} else 	if ((null != thermostatMode &&  (THERMOSTAT_MODE_COOL.equalsIgnoreCase(thermostatMode) || THERMOSTAT_MODE_ENERGY_SAVE_COOL.equalsIgnoreCase(thermostatMode)))) {
			seekBarAreaLayout.setVisibility(GONE);
			thermostatAutoCurrentlyLayout.setVisibility(GONE);
			llthermostatSetLayout.setVisibility(VISIBLE);
			llthermostatCurrentlyLayout.setVisibility(VISIBLE);
			llthermostatHumidityLayout.setVisibility(VISIBLE);
			changeWidgetSize(11);
			thermostatTemperatureLayout.setBackgroundResource(R.drawable.selector_thermostat_background_blue);
		}

		changeVisibilityForOfflineDevices();
		// Reset so the next refresh derives mode from the attribute again.
		spinnerSelected = false;
	}


	/**
	 * Builds a "floor, room" label. A 10-character location holds the floor key in its first 4
	 * characters and the room key in the next 3, so "0200305123" looks up floor "0200" and room
	 * "305". A failed lookup, or a location that is missing, "null" or another length, falls back
	 * to floor "0100" and room "100"; with no rest manager or locations the result is just ", ".
	 */
	private String getLocationValue(){

		String locationInfo = getAttributeValue(ATTRIBUTE_LABEL_LOCATION);
		String floorName ="";
		String roomName ="";
		if(locationInfo != null && !locationInfo.equals("null") && locationInfo.length() == 10){
			try {
				floorName = DLAppData.instance().getRestManager().getLocations().getFloors().get(locationInfo.substring(0, 4)).getLabel();
				roomName = DLAppData.instance().getRestManager().getLocations().getRooms().get(locationInfo.substring(4, 7)).getLabel();
			} catch (Exception e) {// fall back to the default floor and room
				if(DLAppData.instance().getRestManager()!=null && DLAppData.instance().getRestManager().getLocations()!=null ){
					floorName = DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel();
					roomName = DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel();
				}
			}
		}else{
			if(DLAppData.instance().getRestManager()!=null && DLAppData.instance().getRestManager().getLocations()!=null ){
				floorName = DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel();
				roomName = DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel();
			}
		}
		return (floorName + ", " + roomName);
	}


	/**
	 * Each press moves the setpoint for the current mode by one local degree: cool, save-cool,
	 * save-heat or heat, with any other mode value treated as heat. At the limit a toast is shown
	 * and nothing changes. Each step restarts the send timer, so three down presses from 68 within
	 * 2.5 s send only 65.
	 */
	@Override
	public void onClick(final View view) {

		if(view.getId() == R.id.thermostatDownArrow){
			if(mode == MODE_COOL){
				// Limits are inclusive: with coolMinTemperature 60 a setpoint of 60 is refused,
				// while 61 becomes 60.
				if(coolSetPoint <= coolMinTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
				}else{
					coolSetPoint = coolSetPoint - 1;
					// The field and set-to text change immediately; the device only receives the
					// value when the restarted timer finishes.
					setCoolSetPoint(coolSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_COOL_SETPOINT),temperaturePref), ATTRIBUTE_LABEL_COOL_SETPOINT);
					setTo.setText(coolSetPoint+getResources().getString(R.string.degree_symbol));
				}
			}else if(mode == MODE_ENERGY_COOL){
				if(energyCoolSetPoint <= energyCoolMinTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
				}else{
					energyCoolSetPoint = energyCoolSetPoint - 1;
					setEnergyCoolSetPoint(energyCoolSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT),temperaturePref), ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(energyCoolSetPoint)));
				}
			}else if(mode == MODE_ENERGY_HEAT){
				if(energyHeatSetPoint <= energyHeatMinTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
				}else{
					energyHeatSetPoint = energyHeatSetPoint - 1;
					setEnergyHeatSetPoint(energyHeatSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT),temperaturePref), ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(energyHeatSetPoint)));
				}
			}else if(mode == MODE_HEAT){
				if(heatSetPoint <= heatMinTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
				}else{
					heatSetPoint = heatSetPoint - 1;
					setHeatSetPoint(heatSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT),temperaturePref),ATTRIBUTE_LABEL_HEAT_SETPOINT );
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(heatSetPoint)));
				}
			}else{
				if(heatSetPoint <= heatMinTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_min_temperature));
				}else{
					heatSetPoint = heatSetPoint - 1;
					setHeatSetPoint(heatSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT),temperaturePref),ATTRIBUTE_LABEL_HEAT_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(heatSetPoint)));
				}
			}
		}
		else if(view.getId() == R.id.thermostatUpArrow){

			if(mode == MODE_HEAT){
				if(heatSetPoint >= heatMaxTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
				}else{
					heatSetPoint = heatSetPoint + 1;
					setHeatSetPoint(heatSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT),temperaturePref), ATTRIBUTE_LABEL_HEAT_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(heatSetPoint)));
				}
			}else if(mode == MODE_ENERGY_HEAT){
				if(energyHeatSetPoint >= energyHeatMaxTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
				}else{
					energyHeatSetPoint = energyHeatSetPoint + 1;
					setEnergyHeatSetPoint(energyHeatSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT),temperaturePref), ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(energyHeatSetPoint)));
				}
			}else if(mode == MODE_ENERGY_COOL){
				if(energyCoolSetPoint >= energyCoolMaxTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
				}else{
					energyCoolSetPoint = energyCoolSetPoint + 1;
					setEnergyCoolSetPoint(energyCoolSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT),temperaturePref), ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(energyCoolSetPoint)));
				}
			}else if(mode == MODE_COOL){
				if(coolSetPoint >= coolMaxTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
				}else{
					coolSetPoint = coolSetPoint + 1;
					setCoolSetPoint(coolSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_COOL_SETPOINT),temperaturePref), ATTRIBUTE_LABEL_COOL_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(coolSetPoint)));
				}
			}else{
				if(heatSetPoint >= heatMaxTemperature){
					displayToastMessage(getResources().getString(R.string.thermostat_error_max_temperature));
				}else{
					heatSetPoint = heatSetPoint + 1;
					setHeatSetPoint(heatSetPoint, TemperatureUtils.convertDlcTempToLocalToInt(getAttributeValue(ATTRIBUTE_LABEL_HEAT_SETPOINT),temperaturePref),ATTRIBUTE_LABEL_HEAT_SETPOINT);
					setTo.setText(String.format(context.getString(R.string.text_set_temp_value), String.valueOf(heatSetPoint)));
				}
			}

		}
	}

	/**
	 * Uses the application context, so the toast doesn't depend on this view's context.
	 */
	private void displayToastMessage(final String message) {
		Context context =  DigitalLifeApplication.getAppContext();
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}


	/**
	 * Returns null when there are no attributes or no label, the string "null" when no label
	 * matches, and otherwise the first case-insensitive match's value, which is why callers test
	 * for both null and "null".
	 */
	@Override
	public String getAttributeValue(String label) {
		if (attributeList != null && attributeList.size() != 0 && label != null) {
			for (Attribute attribute : attributeList) {
				if (attribute != null) {
					if(label.equalsIgnoreCase(attribute.getLabel())){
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
	 * Every outgoing change goes through here: the spinner's immediate mode change and the timers'
	 * delayed setpoints.
	 */
	private void updateData(final String attribute, final String newValueToUpdate ,final String previousValue) {
		LLog.i("Thermostat Widget","updateData");
		sendChange(attribute, newValueToUpdate, previousValue);
	}

	/**
	 * Same lookup as getAttributeValue, but every miss returns null.
	 */
	private DataType getAttributeDataType(String label) {
		if (attributeList != null && attributeList.size() != 0 && label != null) {
			for (Attribute attribute : attributeList) {
				if (attribute != null) {
					if(label.equalsIgnoreCase(attribute.getLabel())){
						return attribute.getDataType();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Delays setpoint sends: it runs 2.5 s with 500 ms ticks that do nothing, then sends when it
	 * finishes. It carries either a heat/cool pair from the range bar or one attribute and value
	 * from the arrows.
	 */
	class TempUpdateCountdownTimer extends CountDownTimer {

		private int heatValue;
		private int coolValue;
		private String coolAttribute;
		private String heatAttribute;
		/**
		 * true selects the pair send; the pair constructor leaves it true and the single-value
		 * constructor sets it from sendBoth.
		 */
		private boolean callBothMethods = true;
		/**
		 * Set by controlVisibility on the first refresh after a range-bar release, so only that
		 * one refresh keeps the dragged pins.
		 */
		private boolean pinsKept;
		private int newValue;
		private String attribute;
		TempUpdateCountdownTimer(final long millisInFuture, final long countDownInterval) {
			super(millisInFuture, countDownInterval);}

		TempUpdateCountdownTimer(final int leftValue, final int rightValue, final String heatAttribute, final String rightAttribute) {
			// 2500 ms in total, ticking every 500 ms.
			this(2500, 500);
			heatValue = leftValue;
			coolValue = rightValue;
			coolAttribute = rightAttribute;
			this.heatAttribute = heatAttribute;
		}

		TempUpdateCountdownTimer(final int newValue, final String attribute, final boolean sendBoth) {
			this(2500, 500);
			this.newValue = newValue;
			callBothMethods = sendBoth;
			this.attribute = attribute;
		}

		public boolean bothSet() {
			return callBothMethods;
		}
		public void setBoth(final boolean sendBoth) {
			callBothMethods = sendBoth;
		}

		@Override
		public void onFinish() {
			// Values are converted from the local unit back to the device format; the previous
			// value is read from the attributes when the timer fires.
			if (rangeSeekBar != null) {
				if (callBothMethods) {
					// A pair goes out as two separate changes, heat first and then cool.
					updateData(heatAttribute, TemperatureUtils.getTempInDLCFormat(String.valueOf(heatValue), temperaturePref), getAttributeValue(heatAttribute));
					updateData(coolAttribute, TemperatureUtils.getTempInDLCFormat(String.valueOf(coolValue), temperaturePref), getAttributeValue(coolAttribute));
				} else {
					updateData(attribute, TemperatureUtils.getTempInDLCFormat(String.valueOf(newValue), temperaturePref), getAttributeValue(attribute));
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			//Do Nothing
		}
	}

	/**
	 * Stores the new value, cancels any pending send and starts a single-value timer, so quick
	 * repeated presses collapse into one send of the last value.
	 */
	private void setHeatSetPoint(final int heatSetPoint, final int previousValue, final String attribute) {
		this.heatSetPoint = heatSetPoint;
		updatedValue = heatSetPoint;
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(heatSetPoint, attribute, false);
		countdownTimer.start();
	}

	/**
	 * Same delayed send as setHeatSetPoint, for the save-heat setpoint.
	 */
	private void setEnergyHeatSetPoint(final int energyHeatSetPoint, final int previousValue, final String attribute) {
		this.energyHeatSetPoint = energyHeatSetPoint;
		updatedValue = energyHeatSetPoint;
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(energyHeatSetPoint, attribute, false);
		countdownTimer.start();
	}

	/**
	 * Same delayed send as setHeatSetPoint, for the cool setpoint.
	 */
	private void setCoolSetPoint(final int coolSetPoint, final int previousValue, final String attribute) {
		this.coolSetPoint = coolSetPoint;
		updatedValue = coolSetPoint;
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(coolSetPoint, attribute, false);
		countdownTimer.start();
	}

	/**
	 * Same delayed send as setHeatSetPoint, for the save-cool setpoint.
	 */
	private void setEnergyCoolSetPoint(final int energyCoolSetPoint, final int previousValue, final String attribute) {
		this.energyCoolSetPoint = energyCoolSetPoint;
		updatedValue = energyCoolSetPoint;
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(energyCoolSetPoint, attribute, false);
		countdownTimer.start();
	}
	/**
	 * True only between a spinner change and the end of the controlVisibility pass it triggers.
	 */
	private boolean spinnerSelected = false;

	/**
	 * Stores both pins as the heat and cool setpoints and replaces any pending send with one pair
	 * timer.
	 */
	private void setTemperaturePoints(final int leftValue, final String heatAttribute, final int rightValue, final String rightAttribute) {
		heatSetPoint = leftValue;
		coolSetPoint = rightValue;
		//Send update when the timer finishes
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(leftValue, rightValue, heatAttribute, rightAttribute);
		countdownTimer.start();
	}

	/**
	 * Cancelling before the timer finishes drops its send entirely.
	 */
	private void cancelCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();

		}
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		LLog.i("ThermostatWidget ","refresh  "+ device.toString());
		if (runUpdate == null || runUpdate.getStatus() == AsyncTask.Status.FINISHED) {
			runUpdate = new RunUpdateTask();
			runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private  class RunUpdateTask extends AsyncTask <String, String, Void> {

		@Override
		protected Void doInBackground(String... params) {

			try {

				// Polls every 50 ms until initializeComponents has bound the views, so an early
				// refresh waits instead of touching null views; an interrupt from cancel(true)
				// ends the wait through the catch.
				while (tvLeftTickValue == null ) {
					Thread.sleep(50);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and is skipped when cancelled, without a device, or once the
			// session is no longer alive; an exception from controlVisibility is swallowed so that
			// refresh simply does nothing.
			if (!isCancelled() && device != null && DLAppData.instance().isSessionAlive) {
				try {
					controlVisibility();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		// Layout inflated for this widget; initializeComponents looks up its views by these ids.
		return R.layout.widget_thermostat;
	}
}
