/*
 * Builds the form for one event trigger of a program being edited, and writes the chosen settings
 * into the shared selected program. The constructor reads the option map and edit flag, then calls
 * init. init sets up, in order: the "When …" heading, the spinner entries, the spinner selection
 * restored from the current trigger, the value picker's range and start value, the count and
 * hour/minute pickers, and the back and save handlers. On save, the visible pickers and the option
 * map are copied into the selected program's event trigger. The screen then changes to
 * CustomProgramLanding.
 */
package com.att.digitallife.views.program;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Double.DoubleType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.Capability;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.adapters.CustomTextSpinnerAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.programs.CustomProgramLanding;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;
import com.att.digitallife.utilities.DefaultBoldTypefaceTextView;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.program.options.BaseActionValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class EventOption extends LinearLayout {

	private static final String TEMP_EXCEEDS = "Exceeds";
	private static final String TEMP_BELOW = "Goes Below";
	private static final String MODE = "mode";
	private static final String EQUALS = "equals";
	private static final String PRECIPITATION = "precipitation";
	private static final String HUMIDITY = "humidity";
	private static final String HEATINGSEATINGPOWER = "heatingsettingpower";
	private static final String LABEL = "label";
	private static final String TYPE = "type";
	private static final String USER_CODES = "user-codes";
	private static final String SPINNER = "spinner";
	private static final String HEAT_POINT = "heat-setpoint";
	private static final String COOL_POINT = "cool-setpoint";
	private static final String DOORLOCK = "door-lock";
	private static final String THERMOSTAT = "thermostat";
	private static final String DTYPE = "dtype";
	private static final String DGUID = "dguid";
	private static final String COMPANION_LABEL = "companionLabel";
	private static final String DURATION_LABEL = "durationLabel";
	private static final String SUPPORTS_DURATION = "supportsDuration";
	private static final String SUPPORTS_QUANTITY = "supportsQuantity";
	private static final String COMPARISION = "comparison";
	private static final String ANY = "useAny";
	private static final String WATER_SENSOR = "water-sensor";
	private static final String DURATION_VALUE = "durationValue";
	private static final String COMPANION_VALUE = "companionValue";
	private static final String LASTUSERID = "last-user-id";
	private static final String TRUE = "true";
	private static final String ABOVE = "above";

	private ArrayList<BaseActionValue> mOptions;
	/**
	 * Option map passed to the constructor, keyed by the string constants above. Nearly every
	 * branch of init and of the save handler reads it, so it must be set before init runs.
	 */
	private HashMap<String, String> mValues;
	private static final int HOURDAY = 23;
	private static final int MINUTEDAY = 59;
	private static final int max = 1300;
	private static final String TEMP_EXCEEDS_MAX = "144";
	private static final String TEMP_BELOW_MIN = "89";
	private static final int min = 2;
	private static final int ZERO = 0;
	private View mRootView;
	private Context mContext;
	private TypefaceNumberPicker flashTimes;
	private DefaultCustomTypefaceTextView descriptString;
	private DefaultCustomTypefaceTextView degreeSymbol;
	private TypefaceNumberPicker degreePick;
	private final String MIN = "89";
	private final String MAX = "154";
	/**
	 * Default lower bound for the value picker: 4 when the user's unit preference is "C" (any
	 * case), otherwise 40. It stays in use when no capability or attribute supplies a range.
	 */
	private int tempMin = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
			&& "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()) ? 4
			: 40;
	/**
	 * Default upper bound for the value picker, chosen the same way: 38 for "C", otherwise 100.
	 */
	private int tempMax = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
			&& "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()) ? 38
			: 100;
	private OnSelectedOption callBack2;
	/**
	 * Display name to slot id, filled only when the spinner lists user names. The save handler
	 * uses it to turn the selected spinner text back into a stored id.
	 */
	private HashMap<String, String> userToId = new HashMap<String, String>();
	private OnToggleClick callBack;
	/**
	 * True when an existing trigger is being edited. It lets init restore the spinner, picker and
	 * count values from the selected program's event trigger.
	 */
	private boolean editEvent;
	private TypefaceNumberPicker decimalPick;
	/**
	 * Shown only when the value range came from a non-integer data type. The save handler checks
	 * its visibility to choose between whole-number and tenths formatting.
	 */
	private View decimalPickLayout;

	public static interface OnToggleClick {

		public void onToggleClick(boolean on);

	}

	public static interface OnSelectedOption {

		public void onOptionSelected();

	}

	public void setOnSelectedOption(OnSelectedOption callBack) {
		callBack2 = callBack;
	}

	public void setOnToggleClick(OnToggleClick callBack) {
		this.callBack = callBack;
	}

	public EventOption(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private static int randInt(int min, int max) {

		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	public EventOption(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * The main constructor. It stores the option map and edit flag first, because init reads both
	 * as soon as it starts.
	 */
	public EventOption(Context context, HashMap<String, String> value, boolean isEditEvent) {
		super(context);
		mContext = context;
		mValues = value;
		editEvent = isEditEvent;
		init();
	}

	/**
	 * Inflates event_option into this layout and wires all of its views. The steps run in order
	 * because later steps read state set by earlier ones: spinner contents, userToId and picker
	 * bounds.
	 */
	private void init() {
		mRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.event_option, this, true);
		// A throwaway trigger holding just enough of the option map for Utilities.getProgramEvent
		// to produce the heading text. It is not the trigger that gets saved.
		EventTrigger ev = new EventTrigger();
		decimalPickLayout = mRootView.findViewById(R.id.decimalPickLayout);
		descriptString = (DefaultCustomTypefaceTextView) mRootView.findViewById(R.id.setTempString);
		degreeSymbol = (DefaultCustomTypefaceTextView) mRootView.findViewById(R.id.tempMode);
		// Label and companion fields are copied when a companion label exists, or when neither
		// supports flag is present at all.
		if ((mValues.get(COMPANION_LABEL) != null)
				|| (mValues.get(SUPPORTS_DURATION) == null && mValues.get(SUPPORTS_QUANTITY) == null)) {
			ev.setEventLabel(mValues.get(LABEL));
			ev.setCompanionValue(mValues.get(COMPANION_VALUE));
			ev.setCompanionLabel(mValues.get(COMPANION_LABEL));
		}
		// For weather triggers the companion label is passed as the companion OID, so the heading
		// text can name the weather value.
		if ("weather".equals(mValues.get(DTYPE))) {
			ev.setCompanionOID(mValues.get(COMPANION_LABEL));
			ev.setCompanionValue(mValues.get(COMPANION_VALUE));
		}
		ev.setComparison(mValues.get(COMPARISION));
		ev.setDguid(mValues.get(DGUID));
		CondensedProgram pr = new CondensedProgram();
		pr.setEventTrigger(ev);
		String eventTrigger = Utilities.getInstance().getProgramEvent(mContext, pr);
		// When the returned text ends in the "is" string plus two spaces, " is " is removed so the
		// heading does not end in a dangling word.
		if (eventTrigger != null && eventTrigger.endsWith(mContext.getString(R.string.is) + "  ")) {
			eventTrigger = eventTrigger.replace(" " + mContext.getString(R.string.is) + " ", "");
		} else if (!(mValues.get(DGUID) != null && DLAppData.instance().getDeviceDataController()
				.getDevicesById().get(mValues.get(DGUID)).getDeviceType().equals(DOORLOCK) && LASTUSERID
				.equals(mValues.get(COMPANION_LABEL)))) {
			// Only reached when the text did not end in "is" and the trigger is not a door lock
			// keyed on last-user-id. " is" is appended only for a known device that is not weather
			// and not one of the listed types. A weather trigger with an equals comparison gets an
			// empty text instead.
			if (mValues.get(DGUID) != null && !"weather".equals(mValues.get(DTYPE))
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals(THERMOSTAT)
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals(WATER_SENSOR)
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("smoke-sensor")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("smart-plug")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("motion-sensor")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("light-control")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("glass-break-sensor")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("garage-door-sensor")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("garage-door-controller")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("contact-sensor")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("co-sensor")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("tado-thermostat")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("tado-hot-water-heater")
					&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
							.getDeviceType().equals("camera")) {
				// Each listed type is checked by a fresh lookup of the device by dguid. If the
				// dguid is not in getDevicesById, the chain fails on the null device.
				eventTrigger += " ";
				eventTrigger += mContext.getString(R.string.is);
			} else if ("weather".equals(mValues.get(DTYPE)) && EQUALS.equals(mValues.get(COMPARISION))) {
				eventTrigger = "";
			}
		}
		((DefaultBoldTypefaceTextView) mRootView.findViewById(R.id.text))
				.setText(Utilities.getInstance().updateTextCase(mContext.getString(R.string.When) + " " + eventTrigger));
		// Spinner entries are chosen from the supports flags, which must equal "true" exactly.
		// Both flags give three entries, one flag gives two, and a comparison trigger gives one.
		// Otherwise the entries are the names of configured user codes.
		String[] optionsArray = null;
		// Each entry is the spinner prefix plus a suffix. The onItemSelected listener and the
		// edit-mode selection below match on that suffix.
		if (TRUE.equals(mValues.get(SUPPORTS_DURATION)) && TRUE.equals(mValues.get(SUPPORTS_QUANTITY))) {
			optionsArray = new String[3];
			optionsArray[0] = mValues.get(SPINNER) + " " + mContext.getString(R.string.Immediately);
			optionsArray[1] = mValues.get(SPINNER) + " " + mContext.getString(R.string.numberOfTimes);
			optionsArray[2] = mValues.get(SPINNER) + " " + mContext.getString(R.string.lengthOfTime);
		} else if (TRUE.equals(mValues.get(SUPPORTS_QUANTITY))) {

			optionsArray = new String[2];
			optionsArray[0] = mValues.get(SPINNER) + " " + mContext.getString(R.string.Immediately);
			optionsArray[1] = mValues.get(SPINNER) + " " + mContext.getString(R.string.numberOfTimes);
		} else if (TRUE.equals(mValues.get(SUPPORTS_DURATION))) {
			optionsArray = new String[2];
			optionsArray[0] = mValues.get(SPINNER) + " " + mContext.getString(R.string.Immediately);
			optionsArray[1] = mValues.get(SPINNER) + " " + mContext.getString(R.string.lengthOfTime);
		} else if (mValues.get(COMPARISION) != null
				&& (mValues.get(DGUID) != null && !DLAppData.instance().getDeviceDataController().getDevicesById()
						.get(mValues.get(DGUID)).getDeviceType().equals(DOORLOCK) || (mValues.get(DTYPE) != null && !mValues
						.get(DTYPE).equals(DOORLOCK)))) {

			// Single-entry case: a comparison exists and either the known device or the given
			// dtype is not a door lock. Only "Immediately" is offered, and the spinner is hidden
			// further down.
			optionsArray = new String[1];
			optionsArray[0] = mValues.get(SPINNER) + " " + mContext.getString(R.string.Immediately);
		} else {
			// Door-lock style case: the device's attributes are scanned for user-codes entries
			// with a real value. A value that is null or the text "null" is skipped.
			List<Attribute> attriTemp = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap()
					.get(mValues.get(DGUID)).getAttributes();

			// Map each configured user code name to its slot id
			for (Attribute t : attriTemp) {
				if (t.getLabel().contains(USER_CODES) && t.getValue() != null && !t.getValue().equals("null")) {
					// Name = text between the first "~" and the next "~" found from index 2. Id =
					// text between the first and last "." of the label. Example: value "1~Ann~x"
					// gives "Ann", and label "user-codes.5.name" gives "5". A repeated name keeps
					// only its last id.
					userToId.put(
							t.getValue().substring(t.getValue().indexOf("~") + 1, t.getValue().indexOf("~", 2)),
							t.getLabel().substring(t.getLabel().indexOf(".") + 1,
									t.getLabel().lastIndexOf(".")));
				}
			}
			// Entries follow the HashMap's key order. The edit-mode lookup further down walks
			// values() in that same order, so the positions line up.
			optionsArray = new String[userToId.size()];
			userToId.keySet().toArray(optionsArray);

		}

		// Copied into a modifiable list for the adapter. The listener later reads entries back
		// through adapter.getItem.
		final ArrayList<String> eventOptions = new ArrayList<String>(Arrays.asList(optionsArray));

		final Spinner spinner = (Spinner) findViewById(R.id.eventOption);

		final CustomTextSpinnerAdapter adapter = new CustomTextSpinnerAdapter(mContext, eventOptions);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Shows or hides the option panels on each selection. It starts by hiding the count and
		// hour/minute pickers, so that only the chosen entry's pickers stay visible.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {

				// The options area is shown for comparison triggers, or for any entry after the
				// first. For example, "Immediately" at position 0 on a trigger without a
				// comparison hides it.
				mRootView.findViewById(R.id.optionsLayout).setVisibility(
						(mValues.get(COMPARISION) != null || pos > ZERO) ? View.VISIBLE : View.GONE);
				mRootView.findViewById(R.id.frequencyLayout).setVisibility(View.GONE);
				mRootView.findViewById(R.id.hourMinutePicker).setVisibility(View.GONE);
				// "Number of times" shows both the count picker and the hour/minute picker, with
				// the "In" and "set time" captions.
				if (adapter.getItem(pos).contains(mContext.getString(R.string.numberOfTimes))) {
					mRootView.findViewById(R.id.frequencyLayout).setVisibility(View.VISIBLE);
					mRootView.findViewById(R.id.hourMinutePicker).setVisibility(View.VISIBLE);
					((DefaultCustomTypefaceTextView) mRootView.findViewById(R.id.inString)).setText(Utilities
							.getInstance().updateTextCase(mContext.getString(R.string.In)));
					((DefaultCustomTypefaceTextView) mRootView.findViewById(R.id.setTimeString)).setText(Utilities
							.getInstance().updateTextCase(mContext.getString(R.string.setTime)));
				} else if (adapter.getItem(pos).contains(mContext.getString(R.string.numberOfTimes))) {
					mRootView.findViewById(R.id.frequencyLayout).setVisibility(View.VISIBLE);
				} else if (adapter.getItem(pos).contains(mContext.getString(R.string.lengthOfTime))) {
					// "Length of time" shows only the hour/minute picker, with the "For" and "for
					// how long" captions. The save handler reads these visibilities to decide
					// which of frequency and duration to store.
					mRootView.findViewById(R.id.hourMinutePicker).setVisibility(View.VISIBLE);
					((DefaultCustomTypefaceTextView) mRootView.findViewById(R.id.inString)).setText(Utilities
							.getInstance().updateTextCase(mContext.getString(R.string.For)));
					((DefaultCustomTypefaceTextView) mRootView.findViewById(R.id.setTimeString)).setText(Utilities
							.getInstance().updateTextCase(mContext.getString(R.string.forHowLong)));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// With one entry there is nothing to choose, so the spinner is hidden but keeps that entry
		// selected.
		if (optionsArray.length == 1) {
			spinner.setVisibility(GONE);
		}
		// Edit-mode restore from the stored trigger. Both duration and frequency stored, or
		// frequency stored with duration supported, selects index 1. In the three-entry and
		// duration-only lists, index 1 is "number of times" and "length of time" respectively.
		if (editEvent && DLAppData.instance().selectedProgram.getEventTrigger() != null
				&& DLAppData.instance().selectedProgram.getEventTrigger().getDuration() != null
				&& DLAppData.instance().selectedProgram.getEventTrigger().getFrequency() != null) {
			spinner.setSelection(1);
		} else if (editEvent && DLAppData.instance().selectedProgram.getEventTrigger() != null
				&& DLAppData.instance().selectedProgram.getEventTrigger().getFrequency() != null
				&& TRUE.equals(mValues.get(SUPPORTS_DURATION))) {
			spinner.setSelection(1);

		} else if (editEvent && DLAppData.instance().selectedProgram.getEventTrigger() != null
				&& TRUE.equals(mValues.get(SUPPORTS_QUANTITY))
				&& DLAppData.instance().selectedProgram.getEventTrigger().getFrequency() == null
				&& DLAppData.instance().selectedProgram.getEventTrigger().getDuration() != null) {
			// Quantity supported, no frequency but a duration stored: index 2 is "length of time"
			// in the three-entry list.
			spinner.setSelection(2);
		} else if (editEvent && DLAppData.instance().selectedProgram.getEventTrigger() != null
				&& "false".equals(mValues.get(SUPPORTS_QUANTITY))
				&& DLAppData.instance().selectedProgram.getEventTrigger().getFrequency() == null
				&& DLAppData.instance().selectedProgram.getEventTrigger().getDuration() != null) {
			// Quantity explicitly "false" with only a duration stored: the list is the
			// duration-only pair, where "length of time" sits at index 1.
			spinner.setSelection(1);
		} else if (editEvent && mValues.get(LABEL) != null && mValues.get(COMPANION_LABEL) != null
				&& !mValues.get(COMPANION_LABEL).contains(MODE)) {
			// Otherwise, for an edited trigger whose companion label is not a mode, the position
			// of the stored companion value among the user ids is found.
			Iterator<String> it = userToId.values().iterator();
			int i = 0;
			if (mValues.get(COMPANION_VALUE) != null && it.hasNext()) {
				do {
					if (it.next().equals(mValues.get(COMPANION_VALUE))) {
						break;
					}
					i++;
				} while (it.hasNext());
			}
			// If no id matched, i ends at userToId.size(), which is out of range, so the first
			// entry is chosen. Example: ids [3, 7, 9] with stored value "7" gives index 1.
			i = i == userToId.size() ? 0 : i;
			spinner.setSelection(i);
		}
		// The value picker is set up only for a non-equals comparison on a device that is not a
		// door lock. Its range comes first from the device config capability, then from the
		// device's own attributes.
		if (mValues.get(COMPARISION) != null && !EQUALS.equals(mValues.get(COMPARISION))
				&& !DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID))
				.getDeviceType().equals(DOORLOCK)) {
			degreePick = (TypefaceNumberPicker) mRootView.findViewById(R.id.degreePick);
			decimalPick = (TypefaceNumberPicker) mRootView.findViewById(R.id.decimalPick);
			Device dv = DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID));
			HashMap<String, DeviceConfig> deviceConfigs = DLAppData.instance().getRestManager().getDeviceService()
					.getDeviceConfig();

			// Set once a capability supplied the range, so the attribute scan below is skipped.
			boolean flag = false;

			DataType tempType = null;
			DeviceConfig config = null;
			// Take the value range from the device config capability matching the companion label
			if (dv != null && deviceConfigs != null) {
				// The config is found by device type. The loop stops at the first capability whose
				// name equals the companion label and whose data type is integer or double.
				config = deviceConfigs.get(dv.getDeviceType());
				for (Capability capability : config.getCapabilities()) {
					if (mValues.get(COMPANION_LABEL).equals(capability.getCapability())) {
						if (capability.getOptions().getDataType() != null
								&& ((capability.getOptions().getDataType() instanceof IntegerType) || (capability.getOptions().getDataType() instanceof DoubleType))) {

							tempType = capability.getOptions().getDataType();
							DataType dataType = capability.getOptions().getDataType();

							try {
								if (!mValues.get(COMPANION_LABEL).contains(HUMIDITY)) {
									// If the first spinner entry is exactly "Exceeds" or "Goes
									// Below", fixed bounds are used in place of the capability's
									// own. Each bound is passed through TemperatureUtils with the
									// user's unit letter ("C" when the preference is C in any
									// case, else "F").
									if (TEMP_EXCEEDS.equals(adapter.getItem(0)) || TEMP_BELOW.equals(adapter.getItem(0))) {
										tempMax = TemperatureUtils.convertDlcTempToLocalToInt(TEMP_EXCEEDS_MAX,
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
										tempMin = TemperatureUtils.convertDlcTempToLocalToInt(TEMP_BELOW_MIN,
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
									} else {
										// Otherwise the capability's own min and max strings are
										// converted the same way, read through whichever of
										// IntegerType or DoubleType the data type is.
										tempMax = TemperatureUtils.convertDlcTempToLocalToInt(
												dataType instanceof IntegerType ? ((IntegerType) capability.getOptions().getDataType()).getMax()
														: ((DoubleType) capability.getOptions().getDataType()).getMax(),
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
										tempMin = TemperatureUtils.convertDlcTempToLocalToInt(
												dataType instanceof IntegerType ? ((IntegerType) capability.getOptions().getDataType()).getMin()
														: ((DoubleType) capability.getOptions().getDataType()).getMin(),
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
									}
								} else {
									// Humidity bounds are parsed as numbers with no unit
									// conversion, and a double is truncated to int. The caption
									// switches to the percent sign and the humidity text.
									tempMax = (int) (dataType instanceof IntegerType ? Integer
											.parseInt(((IntegerType) capability.getOptions().getDataType()).getMax()) : Double
											.parseDouble(((DoubleType) capability.getOptions().getDataType()).getMax()));
									tempMin = (int) (dataType instanceof IntegerType ? Integer.parseInt(((IntegerType) capability.getOptions()
											.getDataType()).getMin()) : Double.parseDouble(((DoubleType) capability.getOptions().getDataType())
											.getMin()));
									degreeSymbol.setText(mContext.getString(R.string.percent_sybol));
									descriptString.setText(Utilities.getInstance().updateTextCase(
											mContext.getString(R.string.text_humidity)));
								}

								// A parse or conversion failure here is only logged. The picker
								// then keeps whatever bounds it already had, but flag is still
								// set, so the attribute fallback does not run.
								degreePick.setMaxValue(tempMax);
								degreePick.setMinValue(tempMin);
							} catch (Exception e) {
								LLog.d("error Min Max Temp 1",
										"error setting min max temp " + dv.getDeviceGuid());
							}
							flag = true;
							break;

						}
					}
				}
			}

			// Otherwise take it from the device attribute matching the companion label or set point
			if (!flag && dv != null) {
				// Fallback scan over the device's attributes. It stops at the first attribute
				// whose label contains the chosen key and whose data type is integer or double.
				for (Attribute t : dv.getAttributes()) {
					String label = t.getLabel();
					String attr;
					// Thermostats match heat-setpoint when the companion label contains "above"
					// (in any case) and cool-setpoint otherwise. Other devices match the companion
					// label itself.
					if (mValues.get(COMPANION_LABEL) != null && mValues.get(COMPANION_LABEL).toLowerCase().contains(ABOVE)
							&& dv.getDeviceType().equals(THERMOSTAT)) {
						attr = HEAT_POINT;
					} else if (dv.getDeviceType().equals(THERMOSTAT)) {
						attr = COOL_POINT;
					} else {
						attr = mValues.get(COMPANION_LABEL);
					}
					if (label.contains(attr)
							&& ((t.getDataType() instanceof IntegerType) || (t.getDataType() instanceof DoubleType))) {
						tempType = t.getDataType();
						try {
							// If the data type gives a min, bounds follow the same rules as the
							// capability branch: fixed Exceeds/Goes Below bounds, the type's own
							// converted range, or humidity parsed as is.
							if ((((t.getDataType() instanceof IntegerType))
									&& ((IntegerType) t.getDataType()).getMin() != null)
									|| ((t.getDataType() instanceof DoubleType) && ((DoubleType) t.getDataType()).getMin() != null)) {
								if (!mValues.get(COMPANION_LABEL).contains(HUMIDITY)) {
									if (TEMP_EXCEEDS.equals(adapter.getItem(0)) || TEMP_BELOW.equals(adapter.getItem(0))) {
										tempMax = TemperatureUtils.convertDlcTempToLocalToInt(TEMP_EXCEEDS_MAX,
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
										tempMin = TemperatureUtils.convertDlcTempToLocalToInt(TEMP_BELOW_MIN,
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
									} else {
										tempMax = TemperatureUtils.convertDlcTempToLocalToInt(
												t.getDataType() instanceof IntegerType ? ((IntegerType) t.getDataType()).getMax()
														: ((DoubleType) t.getDataType()).getMax(),
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
										tempMin = TemperatureUtils.convertDlcTempToLocalToInt(
												t.getDataType() instanceof IntegerType ? ((IntegerType) t.getDataType()).getMin()
														: ((DoubleType) t.getDataType()).getMin(),
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F");
									}
								} else {
									tempMax = t.getDataType() instanceof IntegerType ? Integer.parseInt(((IntegerType) t.getDataType()).getMax())
											: (int) Double.parseDouble(((DoubleType) t.getDataType()).getMax());
									tempMin = t.getDataType() instanceof IntegerType ? Integer.parseInt(((IntegerType) t.getDataType()).getMin())
											: (int) Double.parseDouble(((DoubleType) t.getDataType()).getMin());
									degreeSymbol.setText(mContext.getString(R.string.percent_sybol));
									descriptString.setText(Utilities.getInstance().updateTextCase(
											mContext.getString(R.string.text_humidity)));

								}
							} else {
								// With no min on the data type, the MIN and MAX constants are
								// converted with the user's unit letter.
								tempMax = TemperatureUtils.convertDlcTempToLocalToInt(MAX,
										DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
												&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
														.equalsIgnoreCase("c") ? "C" : "F");
								tempMin = TemperatureUtils.convertDlcTempToLocalToInt(MIN,
										DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
												&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
														.equalsIgnoreCase("c") ? "C" : "F");
							}

							// Only this one attribute sets the range. If none matches, the fields
							// keep their defaults and tempType stays null.
							degreePick.setMaxValue(tempMax);
							degreePick.setMinValue(tempMin);
						} catch (Exception e) {
							LLog.d("error Min Max Temp", "error setting min max temp " + dv.getDeviceGuid());
						}
						break;

					}

				}
			}
			// The picker is shown even when no device was found, but then it is disabled.
			degreePick.setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.degreePicker).setVisibility(View.VISIBLE);
			degreePick.setEnabled(dv != null);
			// An integer type gets one whole-number picker. In edit mode it starts at the stored
			// companion value converted to the user's unit. Otherwise it starts at the midpoint:
			// bounds 40 and 100 give (40 + 100) / 2 = 70.
			if (tempType != null && tempType instanceof IntegerType) {
				degreePick.setValue(editEvent && DLAppData.instance().selectedProgram.getEventTrigger() != null
						&& DLAppData.instance().selectedProgram.getEventTrigger().getCompanionValue() != null ? TemperatureUtils
						.convertDlcTempToLocalToInt(
								DLAppData.instance().selectedProgram.getEventTrigger().getCompanionValue(),
								DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
										&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
												.equalsIgnoreCase("C") ? "C" : "F") : ((tempMax + tempMin) / 2));
			} else if (tempType != null) {
				// A double type adds the tenths picker.
				decimalPickLayout.setVisibility(View.VISIBLE);
				// At the picker's top value the tenths picker is forced to 0 and disabled, so the
				// combined value cannot go past the maximum.
				degreePick.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
					
					@Override
					public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
						if (newVal == picker.getMaxValue()) {
							decimalPick.setValue(0);
							decimalPick.setEnabled(false);
						} else
							decimalPick.setEnabled(true);
						
					}
				});
				// Start value as a double. The midpoint fallback uses integer division, so it has
				// no tenths part.
				double val = editEvent && DLAppData.instance().selectedProgram.getEventTrigger() != null
						&& DLAppData.instance().selectedProgram.getEventTrigger().getCompanionValue() != null ? TemperatureUtils
						.convertDlcTempToLocalToFloat(
								DLAppData.instance().selectedProgram.getEventTrigger().getCompanionValue(),
								DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
										&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
												.equalsIgnoreCase("C") ? "C" : "F") : ((tempMax + tempMin) / 2);
				// The whole part goes to the main picker, truncated toward zero by the cast.
				degreePick.setValue((int) val);
				decimalPick.setMaxValue(9);
				decimalPick.setMinValue(0);
				// First digit after the decimal point goes to the decimal picker
				try {
				String value = Float.toString((float) val);
				// Takes the single digit after the point of the float's text. For example, 72.5
				// becomes "72.5", which gives 5, and the midpoint 70 gives 0. A parse failure is
				// silently ignored.
				decimalPick.setValue(Integer.parseInt(value.substring(value.indexOf(".")+1, value.indexOf(".")+2)));
				
				} catch (Exception e) {
				}
			}
		}
		// Count picker from 2 to 1300. In edit mode it starts at the stored frequency, otherwise
		// at 2.
		flashTimes = (TypefaceNumberPicker) mRootView.findViewById(R.id.flashPick);
		flashTimes.setMaxValue(max);
		flashTimes.setMinValue(min);
		// A stored frequency outside 2..1300 is passed to setValue as it is.
		flashTimes.setValue(editEvent && DLAppData.instance().selectedProgram.getEventTrigger() != null
				&& DLAppData.instance().selectedProgram.getEventTrigger().getFrequency() != null ? DLAppData
				.instance().selectedProgram.getEventTrigger().getFrequency() : min);
		// Hour and minute pickers for the duration.
		((TypefaceNumberPicker) mRootView.findViewById(R.id.hourPick)).setMaxValue(HOURDAY);
		((TypefaceNumberPicker) mRootView.findViewById(R.id.hourPick)).setMinValue(ZERO);

		((TypefaceNumberPicker) mRootView.findViewById(R.id.minPick)).setMaxValue(MINUTEDAY);
		((TypefaceNumberPicker) mRootView.findViewById(R.id.minPick)).setMinValue(ZERO);

		// Back hides this form and shows the first child of the parent. This needs the form's root
		// view to sit inside a FrameLayout.
		mRootView.findViewById(R.id.backPress).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRootView.setVisibility(GONE);
				((FrameLayout) mRootView.getParent()).getChildAt(0).setVisibility(View.VISIBLE);

			}
		});

		((TypefaceNumberPicker) mRootView.findViewById(R.id.hourPick)).setValue(ZERO);
		((TypefaceNumberPicker) mRootView.findViewById(R.id.minPick)).setValue(ZERO);
		// A stored duration is restored whether or not an existing trigger is being edited.
		// Seconds are split into hours and leftover minutes. Example: 5400 is at least 3600, so
		// hours are 5400 / 3600 = 1, and minutes are 5400 % 3600 / 60 = 30.
		if (DLAppData.instance().selectedProgram.getEventTrigger() != null
				&& DLAppData.instance().selectedProgram.getEventTrigger().getDuration() != null) {
			((TypefaceNumberPicker) mRootView.findViewById(R.id.hourPick)).setValue(

			DLAppData.instance().selectedProgram.getEventTrigger().getDuration() >= 3600 ? DLAppData.instance()
					.selectedProgram.getEventTrigger().getDuration() / 3600 : ZERO);
			((TypefaceNumberPicker) mRootView.findViewById(R.id.minPick)).setValue(DLAppData.instance().selectedProgram
					.getEventTrigger().getDuration() % 3600 / 60);
		}
		// Save writes the form into the selected program's event trigger, then opens the program
		// landing screen.
		mRootView.findViewById(R.id.saveOption).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners run before the trigger is written, so they see the program as it was
				// before this save.
				DLAppData.instance().refreshClock(true);
				if (callBack2 != null) {
					callBack2.onOptionSelected();
				}
				// A program saved from this form carries no time trigger.
				DLAppData.instance().selectedProgram.setTimeTrigger(null);

				// No existing trigger: a new one is built from the option map and the visible
				// pickers.
				if (DLAppData.instance().selectedProgram.getEventTrigger() == null) {
					EventTrigger ev = new EventTrigger();
					ev.setType(mValues.get(TYPE));
					// The useAny value must be present, or equals throws. "true" ties the trigger
					// to the device type, and anything else ties it to the single device.
					if (!mValues.get(ANY).equals(TRUE)) {
						ev.setDguid(mValues.get(DGUID));
					} else {
						ev.setDtype(mValues.get(DTYPE));
					}
					ev.setEventLabel(mValues.get(LABEL));
					Integer duration = null;
					// Duration is taken only when the hour/minute picker is visible: hours * 3600
					// + minutes * 60. For example, 1 h 30 min gives 5400 seconds.
					if (mRootView.findViewById(R.id.hourMinutePicker).getVisibility() == View.VISIBLE) {

						duration = ((TypefaceNumberPicker) mRootView.findViewById(R.id.hourPick)).getValue() * 60 * 60
								+ ((TypefaceNumberPicker) mRootView.findViewById(R.id.minPick)).getValue() * 60;
						// A zero duration is stored as null, so a trigger with 0 h 0 min has no
						// duration.
						duration = duration == ZERO ? null : duration;
						ev.setDuration(duration);
					}
					// Frequency is taken only when the count picker is visible.
					if ((mRootView.findViewById(R.id.frequencyLayout).getVisibility() == View.VISIBLE)) {
						ev.setFrequency(flashTimes.getValue());

					}
					// Without a duration the companion condition is stored. The value is formatted
					// through TemperatureUtils, or taken as the raw picker value for humidity,
					// only for a non-door-lock device with a non-equals comparison. Otherwise it
					// is the slot id of the selected name for last-user-id, or the configured
					// companion value.
					if (duration == null && mValues.get(COMPANION_LABEL) != null) {

						ev.setCompanionOID(mValues.get(COMPANION_LABEL));
						// With the tenths picker hidden only the whole value is formatted.
						// Otherwise "whole.tenths" is formatted instead, for example 72 and 5 give
						// "72.5".
						if(decimalPickLayout.getVisibility() == View.GONE) {
							ev.setCompanionValue(!DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID)).getDeviceType()
								.equals(DOORLOCK)
									&& mValues.get(COMPARISION) != null
									&& !EQUALS.equals(mValues.get(COMPARISION))
									? (!mValues.get(COMPANION_LABEL).contains(HUMIDITY) ? TemperatureUtils.getTempInDLCFormat(
											degreePick.getValue(),
											DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
													&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
															.equalsIgnoreCase("C") ? "C" : "F") : degreePick.getValue())
											+ ""
											: (mValues.get(COMPANION_LABEL) != null
													&& mValues.get(COMPANION_LABEL).contains(LASTUSERID) ? userToId.get(spinner
													.getSelectedItem()) : mValues.get(COMPANION_VALUE)));
						}else {
								ev.setCompanionValue(!DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID)).getDeviceType()
										.equals(DOORLOCK)
											&& mValues.get(COMPARISION) != null
											&& !EQUALS.equals(mValues.get(COMPARISION))
											? (!mValues.get(COMPANION_LABEL).contains(HUMIDITY) ? TemperatureUtils.getTempInDLCFormatFloat(
													degreePick.getValue()+"."+decimalPick.getValue(),
													DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
															&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																	.equalsIgnoreCase("C") ? "C" : "F") : degreePick.getValue())
													+ ""
													: (mValues.get(COMPANION_LABEL) != null
															&& mValues.get(COMPANION_LABEL).contains(LASTUSERID) ? userToId.get(spinner
															.getSelectedItem()) : mValues.get(COMPANION_VALUE)));
						}
					} else if (duration != null && mValues.get(DURATION_LABEL) != null) {
						// With a duration and a duration label, the duration pair is stored with
						// the same formatting rules, keyed on the duration label.
						ev.setDurationLabel(mValues.get(DURATION_LABEL));
						ev.setDurationValue(!DLAppData.instance().getDeviceDataController().getDevicesById().get(mValues.get(DGUID)).getDeviceType()
								.equals(DOORLOCK)
										&& mValues.get(COMPARISION) != null
										&& !EQUALS.equals(mValues.get(COMPARISION))
										? (!mValues.get(COMPANION_LABEL).contains(HUMIDITY) ? TemperatureUtils.getTempInDLCFormat(
												degreePick.getValue(),
												DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
														&& DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()
																.equalsIgnoreCase("C") ? "C" : "F") : degreePick.getValue())
												+ ""
												: (mValues.get(DURATION_LABEL) != null && mValues.get(DURATION_LABEL).contains(
														LASTUSERID) ? userToId.get(spinner.getSelectedItem()) : mValues
														.get(DURATION_VALUE)));
					}
					// A null comparison is not copied onto a new trigger.
					if (mValues.get(COMPARISION) != null) {
						ev.setComparison(mValues.get(COMPARISION));
					}
					// The new trigger replaces the program's missing one before the screen
					// changes.
					DLAppData.instance().selectedProgram.setEventTrigger(ev);
				} else {
					// Existing trigger: each field is overwritten from the form. Frequency and
					// duration become null when their pickers are hidden, so switching the spinner
					// back to "Immediately" clears them.
					if ((mRootView.findViewById(R.id.frequencyLayout).getVisibility() == View.VISIBLE)) {
						DLAppData.instance().selectedProgram.getEventTrigger().setFrequency(flashTimes.getValue());

					} else {
						DLAppData.instance().selectedProgram.getEventTrigger().setFrequency(null);

					}
					Integer duration = null;
					if (mRootView.findViewById(R.id.hourMinutePicker).getVisibility() == View.VISIBLE) {
						duration = ((TypefaceNumberPicker) mRootView.findViewById(R.id.hourPick)).getValue() * 60 * 60
								+ ((TypefaceNumberPicker) mRootView.findViewById(R.id.minPick)).getValue() * 60;
						// As for a new trigger, zero seconds is stored as null.
						duration = duration == ZERO ? null : duration;
						DLAppData.instance().selectedProgram.getEventTrigger().setDuration(duration);
					} else {
						DLAppData.instance().selectedProgram.getEventTrigger().setDuration(null);
					}
					// Comparison, type and label are overwritten here even when null, unlike the
					// new-trigger path.
					DLAppData.instance().selectedProgram.getEventTrigger().setComparison(mValues.get(COMPARISION));
					DLAppData.instance().selectedProgram.getEventTrigger().setType(mValues.get(TYPE));
					// Setting dguid or dtype leaves the other field as it was on the stored
					// trigger.
					if (!mValues.get(ANY).equals(TRUE)) {
						DLAppData.instance().selectedProgram.getEventTrigger().setDguid(mValues.get(DGUID));
					} else {
						DLAppData.instance().selectedProgram.getEventTrigger().setDtype(mValues.get(DTYPE));
					}
					DLAppData.instance().selectedProgram.getEventTrigger().setEventLabel(mValues.get(LABEL));
					if (duration == null && mValues.get(COMPANION_LABEL) != null) {
						DLAppData.instance().selectedProgram.getEventTrigger().setCompanionOID(mValues.get(COMPANION_LABEL));
						// Here a non-equals comparison is stored as for a new trigger: humidity as the
						// whole picker value, otherwise in the temperature format, with tenths when the
						// tenths picker is shown. Mode, precipitation and heatingsettingpower keep
						// their configured value. Anything else stores the selected user's slot
						// id.
						DLAppData
								.instance()
								.selectedProgram
								.getEventTrigger()
								.setCompanionValue(
										mValues.get(COMPARISION) != null && !mValues.get(COMPARISION).equals(EQUALS) ? (!mValues.get(COMPANION_LABEL).contains(HUMIDITY) ? (decimalPickLayout.getVisibility() == View.GONE ? TemperatureUtils
												.getTempInDLCFormat(
														degreePick.getValue(),
														"C"
																.equalsIgnoreCase(DLAppData.instance().getUserAuthentication()
																		.getUserTempUnitPreference()) ? "C" : "F") + "" : TemperatureUtils
												.getTempInDLCFormatFloat(
														degreePick.getValue() + "." + decimalPick.getValue(),
														"C"
																.equalsIgnoreCase(DLAppData.instance().getUserAuthentication()
																		.getUserTempUnitPreference()) ? "C" : "F") + "") : degreePick.getValue() + "")
												: mValues.get(COMPANION_LABEL) != null
														&& (mValues.get(COMPANION_LABEL).contains(MODE) || mValues.get(
																COMPANION_LABEL).contains(PRECIPITATION))
														|| HEATINGSEATINGPOWER.equals(mValues.get(COMPANION_LABEL)) ? mValues
														.get(COMPANION_VALUE) : userToId.get(spinner.getSelectedItem()));

						// Companion and duration conditions exclude each other: storing the
						// companion pair clears the duration pair.
						DLAppData.instance().selectedProgram.getEventTrigger().setDurationLabel(null);
						DLAppData.instance().selectedProgram.getEventTrigger().setDurationValue(null);
					} else if (duration != null && mValues.get(DURATION_LABEL) != null) {

						// With a duration, the duration pair is stored as a temperature string for
						// non-equals comparisons on non-door-lock devices. Otherwise it is the
						// companion value for mode and precipitation labels, or else the selected
						// user's slot id. The companion pair is then cleared.
						DLAppData.instance().selectedProgram.getEventTrigger()
								.setDurationLabel(mValues.get(DURATION_LABEL));
						DLAppData
								.instance()
								.selectedProgram
								.getEventTrigger()
								.setDurationValue(
										!DLAppData.instance().getDeviceDataController().getDevicesById()
												.get(mValues.get(DGUID)).getDeviceType().equals(DOORLOCK)
												&& mValues.get(COMPARISION) != null
												&& !EQUALS.equals(mValues.get(COMPARISION)) ? ((TemperatureUtils
												.getTempInDLCFormat(
														degreePick.getValue(),
														DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null
																&& DLAppData.instance().getUserAuthentication()
																		.getUserTempUnitPreference().equalsIgnoreCase("c") ? "C" : "F")) + "")
												: (mValues.get(COMPANION_LABEL) != null
														&& (mValues.get(COMPANION_LABEL).contains(MODE) || mValues.get(
																COMPANION_LABEL).contains(PRECIPITATION)) ? mValues
														.get(COMPANION_VALUE) : userToId.get(spinner.getSelectedItem())));
						DLAppData.instance().selectedProgram.getEventTrigger().setCompanionOID(null);
						DLAppData.instance().selectedProgram.getEventTrigger().setCompanionValue(null);

					} else {

						// With neither condition, both pairs are cleared.
						DLAppData.instance().selectedProgram.getEventTrigger().setDurationLabel(null);
						DLAppData.instance().selectedProgram.getEventTrigger().setDurationValue(null);
						DLAppData.instance().selectedProgram.getEventTrigger().setCompanionOID(null);
						DLAppData.instance().selectedProgram.getEventTrigger().setCompanionValue(null);
					}
				}

				// Arguments for the landing screen: the "option" flag and a location of 1.
				Bundle args = new Bundle();
				args.putBoolean("option", true);

				args.putInt("location", 1);
				((DigitalLifeMainActivity) mContext).showWait(true);
				// The context must be a DigitalLifeMainActivity, or the cast fails. Its wait
				// indicator is shown before the container is replaced.
				FragmentTransaction transation = ((DigitalLifeMainActivity) mContext).getSupportFragmentManager()
						.beginTransaction();
				new CustomProgramLanding();
				transation.replace(R.id.container, CustomProgramLanding.newInstance(args)).commit();

			}
		});
		new HashSet<String>();
		// The "other" section of the layout is never shown by this form.
		mRootView.findViewById(R.id.other).setVisibility(View.GONE);
	}

	private ArrayList<BaseActionValue> getOptions() {
		return mOptions;
	}

}
