/*
 * Builds the wizard page where the user sets up to six thermostat time points, each a time of day
 * plus a heat and a cool setpoint picked on a two-pin range bar. One time point lives in the fixed
 * add_time_point view, and the rest are inflated into llSetCustomTimeTemperature. Each point has
 * an open editor and a collapsed summary, switched by its Done and Edit buttons. Pressing Done or
 * Edit stores a copy of the point's bean in timePointBeanHashMap, keyed by its view, and Next
 * collects those copies in map order into the ThermostatDaysTimePointBean held by the owning
 * CreateAdvancedThermostatSchedule. onViewPagerTabSelected relies on the views, bounds and
 * counters set up in onStart, and either starts fresh or rebuilds the points from a saved bean.
 */
package com.att.digitallife.fragments.thermostatschedules.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.thermostatschedules.CreateAdvancedThermostatSchedule;
import com.att.digitallife.fragments.thermostatschedules.ThermostatDaysTimePointBean;
import com.att.digitallife.fragments.thermostatschedules.TimePointBean;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.uicontrols.customrangeseekbar.RangeSeekBar;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Listens for the Previous, Next and Add buttons, and for page changes so it can rebuild its time
 * points when page 1 is shown.
 */
public class CreateAdvancedThermostatScheduleSetTimeTemperature extends BaseNavigationFragment implements View.OnClickListener, IViewPagerChangeListener
{
	private RelativeLayout rootView;
	private CreateAdvancedThermostatSchedule context;
	private LinearLayout llSetCustomTimeTemperature;
	private Button createNewTimePoint, doneTimeTemperatureSetButton;
	/**
	 * Tick bounds of every range bar, in the user's unit. setRangeSeekerMinMaxTemp fills them from
	 * the device attributes, and they stay 0 if the device is null or has no matching integer
	 * attribute.
	 */
	private int TEMPERATURE_MINIMUM_VALUE = 0;
	private int TEMPERATURE_MAXIMUM_VALUE = 0;
	/**
	 * The top-level time point counts toward this limit, so at most five more can be added.
	 */
	private static final int MAX_TIME_POINTS_ALLOWED = 6;
	/**
	 * timePointsCreated is the number of time points on screen and is reset to 0 by resetView.
	 * heatValue and coolValue are the default pins for the next new point, heat and cool hold the
	 * pins last set or dragged, and minMaxDifference is the smallest gap kept between the two
	 * pins.
	 */
	private int timePointsCreated = 0, heatValue, coolValue, cool, heat, minMaxDifference;
	private TextView timepointMessage;
	/**
	 * Holds one committed copy per time point view. LinkedHashMap keeps first-insertion order, and
	 * putting an existing view again replaces its bean without moving it, so the list handed on by
	 * Next follows the order in which points were first committed.
	 */
	private LinkedHashMap<View,TimePointBean> timePointBeanHashMap;
	/**
	 * lastTimeBeanView is the most recently built time point; its committed bean seeds the time of
	 * the next added one.
	 */
	private View addTimePointView, lastTimeBeanView;
	private ThermostatDaysTimePointBean thermostatDaysTimePointBean;
	private OnNextClick nextClickCallback;
	private OnPreviousClick previousClickCallback;



	/**
	 * The owning schedule object is set straight on the new fragment; onStart and
	 * onViewPagerTabSelected read the device and the day bean from it.
	 */
	public static CreateAdvancedThermostatScheduleSetTimeTemperature newInstance(CreateAdvancedThermostatSchedule context)
	{
		CreateAdvancedThermostatScheduleSetTimeTemperature repeatFragment =
				new CreateAdvancedThermostatScheduleSetTimeTemperature();
		repeatFragment.context = context;
		return repeatFragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LLog.i("onCreateView : CreateThermostatScheduleAdvancedSetTimeTemperature");
		// Only inflation happens here; the listeners and defaults are wired in onStart, so that
		// work reruns each time the fragment starts.
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_create_thermostat_advanvced_schedule_set_time_temperature, container, false);


		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// A missing preference is treated as Fahrenheit, the same rule isFahrenheitPreference
		// applies.
		String temperatureUnit = "F";
		if(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null)
		{
			temperatureUnit = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
		}
		// Default pins for the first time point: 70 heat and 78 cool in Fahrenheit, or those
		// values converted to Celsius.
		heatValue = temperatureUnit.equalsIgnoreCase("F") ?
				70 : TemperatureUtils.toCelsius(70.0F);
		coolValue = temperatureUnit.equalsIgnoreCase("F") ?
				78 : TemperatureUtils.toCelsius(78.0F);
		// Cool is read before heat, so when both attributes match, the heat attribute's minimum is
		// the one kept, while the maximum is the larger of the two.
		setRangeSeekerMinMaxTemp(context.getDevice(), "cool-setpoint");
		setRangeSeekerMinMaxTemp(context.getDevice(), "heat-setpoint");
		// Minimum heat-to-cool gap enforced by the range bar listeners: 3 degrees in Fahrenheit, 1
		// in Celsius.
		minMaxDifference = temperatureUnit.equalsIgnoreCase("F") ? 3 : 1;
		llSetCustomTimeTemperature =(LinearLayout) rootView.findViewById(R.id.setCustomTimeTemperature);
		Button previousTimeTemperatureSetButton = (Button)rootView.findViewById(R.id.previousTimeTemperatureSetButton);
		previousTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
		previousTimeTemperatureSetButton.setOnClickListener(this);
		Button nextTimeTemperatureSetButton = (Button)rootView.findViewById(R.id.nextTimeTemperatureSetButton);
		nextTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
		nextTimeTemperatureSetButton.setOnClickListener(this);
		createNewTimePoint = (Button)  rootView.findViewById(R.id.addAnotherTimePoint);
		createNewTimePoint.setTypeface(FontManager.getClearViewAttRegularTypeface());
		createNewTimePoint.setOnClickListener(this);
		// When the fragment restarts with the same view object and the map already exists, the
		// buttons are rebound but the time points on screen are kept instead of being rebuilt.
		if (timePointBeanHashMap != null && rootView.findViewById(R.id.add_time_point) == addTimePointView)
		{
			return;
		}
		createNewTimePoint.setText(getText(R.string.text_add_another_timepoint) + " (" + String.valueOf(MAX_TIME_POINTS_ALLOWED - timePointsCreated) + ")");
		// Add stays hidden until the first time point is committed with Done.
		createNewTimePoint.setVisibility(View.INVISIBLE);
		timepointMessage = (TextView) rootView.findViewById(R.id.all_timepoints_set_message);
		addTimePointView = rootView.findViewById(R.id.add_time_point);
		thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
		// Clears the added points and the counter, so building the top-level point below brings
		// timePointsCreated back to 1.
		resetView();
		initialTopLevelTimePoint(addTimePointView,null);
		// The map is created after the top-level point; with a null bean that point does not press
		// Done, so nothing has been stored yet.
		timePointBeanHashMap= new LinkedHashMap<>();
	}

	/**
	 * Sets up the fixed top-level time point. With a null bean it starts at the current time and
	 * the default pins; otherwise it restores the bean's time and setpoints and then presses Done,
	 * so the point shows as a summary and is stored in the map. Either way it increments
	 * timePointsCreated and becomes lastTimeBeanView. Times are kept as hour:minute without zero
	 * padding, so 7:05 is stored as 7:5.
	 */
	private void initialTopLevelTimePoint(View timePointView,TimePointBean thermostatTimePointBean)
	{
		RangeSeekBar seekBar = (RangeSeekBar) timePointView.findViewById(R.id.rangebar);
		seekBar.setTickStart(TEMPERATURE_MINIMUM_VALUE);
		seekBar.setTickEnd(TEMPERATURE_MAXIMUM_VALUE);
		lastTimeBeanView= timePointView;
		TimePointBean timePointBean;
		if (thermostatTimePointBean == null)
		{
			 timePointBean= new TimePointBean();
			seekBar.setRangePinsByValue(heatValue,coolValue);
			cool = coolValue;
			heat = heatValue;
		}
		else
		{
			// The caller's bean is used as it is, so later picker and range bar changes write
			// straight into it.
			timePointBean= thermostatTimePointBean;
			// Heat and cool points are stored as strings and must parse as integers.
			seekBar.setRangePinsByValue(Integer.parseInt(thermostatTimePointBean.getHeatPoint()),Integer.parseInt(thermostatTimePointBean.getCoolPoint()));
			cool = Integer.parseInt(thermostatTimePointBean.getCoolPoint());
			heat = Integer.parseInt(thermostatTimePointBean.getHeatPoint());
		}
		timePointsCreated++;
		TextView timeIndex = (TextView) timePointView.findViewById(R.id.timepoint);
		TextView leftTickView = (TextView) timePointView.findViewById(R.id.leftTickValue);
		TextView rightTickView = (TextView) timePointView.findViewById(R.id.rightTickValue);
		Button des = (Button) timePointView.findViewById(R.id.deleteTimeTemperatureSetButton);
		des.setTypeface(FontManager.getClearViewAttRegularTypeface());
		des.setVisibility(View.INVISIBLE);
		final TypefaceTimePicker timePicker = (TypefaceTimePicker) timePointView.findViewById(R.id.timePicker);
		if(DLAppData.instance().isInternational())
		{
			timePicker.setIs24HourView(true);
		}
		if(thermostatTimePointBean==null)
		{
			Calendar calander = Calendar.getInstance();
			timePicker.setCurrentHour(calander.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calander.get(Calendar.MINUTE));
			timePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
		}
		else
		{
			timePointBean.setTime(thermostatTimePointBean.getTime());
			// The hour is the text before the last colon and the minute the text after it; 18:30
			// gives 18 and 30.
			timePicker.setCurrentHour(Integer.parseInt(thermostatTimePointBean.getTime().substring(0, thermostatTimePointBean.getTime().lastIndexOf(":"))));
			timePicker.setCurrentMinute(Integer.parseInt(thermostatTimePointBean.getTime().substring(thermostatTimePointBean.getTime().lastIndexOf(":") + 1)));
		}
		final TimePointBean finalTimePointBean = timePointBean;
		// Each change writes the picker's hour and minute back into the bean as hour:minute.
		timePicker.setOnTimeChangedListener(new TypefaceTimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute)
			{
				timePicker.clearFocus();
				finalTimePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());

			}
		});
		// Sets the pins again from heat and cool, which both branches above have just assigned.
		seekBar.setRangePinsByValue(heat,cool);
		leftTickView.setText(String.valueOf(TEMPERATURE_MINIMUM_VALUE));
		rightTickView.setText(String.valueOf(TEMPERATURE_MAXIMUM_VALUE));
		timePointBean.setCoolPoint(String.valueOf(cool));
		timePointBean.setHeatPoint(String.valueOf(heat));
		seekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener()
		{
			@Override
			public void onRangeChangeListener(RangeSeekBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue)
			{
				// keep the cool pin at least minMaxDifference above the heat pin
				if (Integer.parseInt(leftPinValue) > (Integer.parseInt(rightPinValue)-minMaxDifference ))
				{
					try
					{
						// Example in Fahrenheit with a gap of 3: dragging heat to 76 while cool is
						// 78 fails the check because 76 is more than 75, so the pins are reset to
						// 76 and 79 and the bean is left unchanged in this call. Any exception
						// from the reset is ignored.
						seekBar.setRangePinsByValue(Integer.parseInt(leftPinValue),Integer.parseInt(leftPinValue)+minMaxDifference);
					}
					catch (Exception exception)
					{
					}
				}
				else {
					//cool value
					finalTimePointBean.setCoolPoint(rightPinValue);
					// Only a pair that keeps the gap is copied into the bean and into the shared
					// heat and cool fields.
					finalTimePointBean.setHeatPoint(leftPinValue);
					cool = Integer.parseInt(rightPinValue);
					heat= Integer.parseInt(leftPinValue);
				}

			}
		});

		doneTimeTemperatureSetButton = (Button) timePointView.findViewById(R.id.doneTimeTemperatureSetButton);
		doneTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
		final TextView tvTimeValue = (TextView) timePointView.findViewById(R.id.thermostatScheduleTimeValue);
		final TextView tvHeatValue = (TextView) timePointView.findViewById(R.id.thermostatScheduleHeatValue);
		final TextView tvCoolValue = (TextView) timePointView.findViewById(R.id.thermostatScheduleCoolValue);
		final TimePointBean tempTimePointBean = timePointBean;
		doneTimeTemperatureSetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Done button sits three levels below the time point's root LinearLayout. That
				// root is also the map key, so this layout nesting must not change.
				ViewParent timePointView1 = v.getParent().getParent().getParent();
				if (timePointView1 instanceof LinearLayout)
				{
					LinearLayout timePointView = (LinearLayout) timePointView1;
					View deleteDoneLayout = timePointView.findViewById(R.id.deleteDoneLayout);
					deleteDoneLayout.setVisibility(View.GONE);
					View editTimePointLayout = timePointView.findViewById(R.id.editTimePointLayout);
					editTimePointLayout.setVisibility(View.VISIBLE);
					View timepointSummary = timePointView.findViewById(R.id.timepointSummary);
					timepointSummary.setVisibility(View.VISIBLE);
					View setTimeTemperatureLayout = timePointView.findViewById(R.id.setTimeTemperatureLayout);
					setTimeTemperatureLayout.setVisibility(View.GONE);
					// A copy is stored, so later edits reach the map only when Done or Edit is
					// pressed again.
					timePointBeanHashMap.put(timePointView,tempTimePointBean.copy());
					tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(tempTimePointBean.getTime()));
					tvHeatValue.setText(tempTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
					tvCoolValue.setText(tempTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));
					// Add is shown only while fewer than six points exist.
					if (MAX_TIME_POINTS_ALLOWED - timePointsCreated == 0)
					{
						createNewTimePoint.setVisibility(View.GONE);
					}else{
						createNewTimePoint.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		final Button editSetTimeTemperatureButton = (Button) timePointView.findViewById(R.id.editSetTimeTemperatureButton);
		editSetTimeTemperatureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapses every added time point, so only one editor is open at a time.
				for (int i = 0; i <llSetCustomTimeTemperature.getChildCount(); i++)
				{
					View deleteDoneLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.deleteDoneLayout);
					deleteDoneLayout.setVisibility(View.GONE);
					View editTimePointLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.editTimePointLayout);
					editTimePointLayout.setVisibility(View.VISIBLE);
					View timepointSummary = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepointSummary);
					timepointSummary.setVisibility(View.VISIBLE);
					View setTimeTemperatureLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.setTimeTemperatureLayout);
					setTimeTemperatureLayout.setVisibility(View.GONE);
				}
				ViewParent timePointView1 = v.getParent().getParent().getParent();
				if (timePointView1 instanceof LinearLayout) {
					LinearLayout timePointView = (LinearLayout) timePointView1;
					View deleteDoneLayout = timePointView.findViewById(R.id.deleteDoneLayout);
					deleteDoneLayout.setVisibility(View.VISIBLE);
					View editTimePointLayout = timePointView.findViewById(R.id.editTimePointLayout);
					editTimePointLayout.setVisibility(View.GONE);
					View timepointSummary = timePointView.findViewById(R.id.timepointSummary);
					timepointSummary.setVisibility(View.GONE);
					View setTimeTemperatureLayout = timePointView.findViewById(R.id.setTimeTemperatureLayout);
					setTimeTemperatureLayout.setVisibility(View.VISIBLE);
					// Opening the editor also stores the current values, so the point is in the
					// map even before Done is pressed.
					timePointBeanHashMap.put(timePointView,tempTimePointBean.copy());
				}
				tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(tempTimePointBean.getTime()));
				tvHeatValue.setText(tempTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
				tvCoolValue.setText(tempTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));

			}
		});
		tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(timePointBean.getTime()));
		tvHeatValue.setText(timePointBean.getHeatPoint() + getString(R.string.degree_symbol));
		tvCoolValue.setText(timePointBean.getCoolPoint() + getString(R.string.degree_symbol));
		// Shows the remaining allowance, for example 6 - 1 = 5 after the top-level point.
		createNewTimePoint.setText(getText(R.string.text_add_another_timepoint) + " " +getText(R.string.opening_bracket)+String.valueOf(MAX_TIME_POINTS_ALLOWED - timePointsCreated)+getText(R.string.closing_bracket));
		timeIndex.setText(getString(R.string.text_timepoint) + " " + String.valueOf(timePointsCreated));
		if(thermostatTimePointBean!=null)
		{
			// Restored points are committed at once, which collapses them and puts them in the
			// map.
			doneTimeTemperatureSetButton.performClick();
		}
	}




	/**
	 * Inflates one more time point into llSetCustomTimeTemperature while fewer than six exist;
	 * further calls do nothing. With a null bean, as from the Add button, the new point starts one
	 * minute after the last point's committed time, with default pins chosen by its position. With
	 * a bean, as when rebuilding a saved schedule, it copies the bean's time and setpoints into a
	 * fresh bean and presses Done at the end.
	 */
	private void addAnotherTimePoint(TimePointBean timePointBean)
	{
		if (timePointsCreated < MAX_TIME_POINTS_ALLOWED)
		{
			LinearLayout timePointLayout =(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_timepoint_view, llSetCustomTimeTemperature, false);
			RangeSeekBar seekbar = (RangeSeekBar) timePointLayout.findViewById(R.id.rangebar);
			seekbar.setTickStart(TEMPERATURE_MINIMUM_VALUE);
			seekbar.setTickEnd(TEMPERATURE_MAXIMUM_VALUE);
			final TimePointBean finalTimePointBean = new TimePointBean();
			TimePointBean thermostatTimePointBean;
			if (timePointBean==null)
			{
				// Seeds from the committed bean of the previously built point. If that point was
				// never committed, the lookup gives null and the picker's own current time is used
				// instead.
				thermostatTimePointBean = timePointBeanHashMap.get(lastTimeBeanView);
			}else
			{
				thermostatTimePointBean= timePointBean;
			}
			lastTimeBeanView = timePointLayout;
			// Cleared so that the pins below come only from this call's defaults or bean.
			cool = 0;
			heat = 0;
			for (int i = 0; i <llSetCustomTimeTemperature.getChildCount(); i++)
			{
				View deleteDoneLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.deleteDoneLayout);
				deleteDoneLayout.setVisibility(View.GONE);
				View editTimePointLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.editTimePointLayout);
				editTimePointLayout.setVisibility(View.VISIBLE);
				View timepointSummary = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepointSummary);
				timepointSummary.setVisibility(View.VISIBLE);
				View setTimeTemperatureLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.setTimeTemperatureLayout);
				setTimeTemperatureLayout.setVisibility(View.GONE);
			}
			// Position among the added points only: the first added point, shown as time point 2,
			// gets 1.
			int timeStampCount = llSetCustomTimeTemperature.getChildCount() + 1;
			// Default pins by position: 1 gives 62 heat and 85 cool, 5 gives 62 and 82, and any
			// other gives 70 and 78, all in Fahrenheit or converted to Celsius.
			if(timeStampCount==1)
			{
				heatValue = isFahrenheitPreference() ?
						62 : TemperatureUtils.toCelsius(62.0F);
			    coolValue = isFahrenheitPreference() ?
						85 : TemperatureUtils.toCelsius(85.0F);
			}
			else if(timeStampCount==5)
			{
				heatValue = isFahrenheitPreference() ?
						62 : TemperatureUtils.toCelsius(62.0F);
				coolValue = isFahrenheitPreference() ?
						82 : TemperatureUtils.toCelsius(82.0F);
			}
			else
			{
				heatValue = isFahrenheitPreference() ?
						70 : TemperatureUtils.toCelsius(70.0F);
				coolValue = isFahrenheitPreference() ?
						78 : TemperatureUtils.toCelsius(78.0F);
			}
			timePointsCreated++;
			TextView timeIndex = (TextView) timePointLayout.findViewById(R.id.timepoint);
			TypefaceTimePicker timePicker = (TypefaceTimePicker) timePointLayout.findViewById(R.id.timePicker);
			if(DLAppData.instance().isInternational())
			{
				timePicker.setIs24HourView(true);
			}
			final Button doneTimeTemperatureSetButton = (Button)timePointLayout.findViewById(R.id.doneTimeTemperatureSetButton);
			doneTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
			final TextView tvTimeValue = (TextView) timePointLayout.findViewById(R.id.thermostatScheduleTimeValue);
			final TextView tvHeatValue = (TextView) timePointLayout.findViewById(R.id.thermostatScheduleHeatValue);
			final TextView tvCoolValue = (TextView) timePointLayout.findViewById(R.id.thermostatScheduleCoolValue);
			int hour,minute;
			if (thermostatTimePointBean==null)
			{
				hour = timePicker.getCurrentHour();
			}
			else
			{
				// Splits at the first colon, while the top-level point splits at the last; for
				// hour:minute text both give the same parts.
				hour = Integer.parseInt(thermostatTimePointBean.getTime().substring(0, thermostatTimePointBean.getTime().indexOf(":")));
			}
			if (thermostatTimePointBean==null)
			{
				minute = timePicker.getCurrentMinute();
			}
			else
			{
				minute = Integer.parseInt(thermostatTimePointBean.getTime().substring(thermostatTimePointBean.getTime().indexOf(":")+1));
			}
			// a new time point starts one minute after the previous one
			if(timePointBean==null)
			{
				if(minute==59)
				{
					// Minute 59 rolls into the next hour, and hour 24 wraps to 0: 14:59 becomes
					// 15:0, 23:59 becomes 0:0, and 14:20 becomes 14:21.
					hour = hour + 1;
					if(hour==24){
						hour = 0;
					}
					minute = 0;
				}
				else
				{
					minute = minute + 1;
				}
			}
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
			finalTimePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
			timePicker.setOnTimeChangedListener(new TypefaceTimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute)
				{
					timePicker.clearFocus();
					finalTimePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
				}
			});

			final TextView rightTickView = (TextView) timePointLayout.findViewById(R.id.rightTickValue);
			final TextView leftTickView = (TextView) timePointLayout.findViewById(R.id.leftTickValue);
			leftTickView.setText(String.valueOf(TEMPERATURE_MINIMUM_VALUE));
			rightTickView.setText(String.valueOf(TEMPERATURE_MAXIMUM_VALUE));

			// New points take the positional defaults; rebuilt points take the bean's setpoints.
			if (timePointBean==null)
			{
				seekbar.setRangePinsByValue(heatValue, coolValue);
				cool = coolValue;
				heat = heatValue;
			}else
			{
				seekbar.setRangePinsByValue(Integer.parseInt(thermostatTimePointBean.getHeatPoint()),Integer.parseInt(thermostatTimePointBean.getCoolPoint()));
				cool = Integer.parseInt(thermostatTimePointBean.getCoolPoint());
				heat= Integer.parseInt(thermostatTimePointBean.getHeatPoint());
			}
			finalTimePointBean.setCoolPoint(String.valueOf(cool));
			finalTimePointBean.setHeatPoint(String.valueOf(heat));
			seekbar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener()
			{
				@Override
				public void onRangeChangeListener(RangeSeekBar rangeBar, int leftPinIndex,
												  int rightPinIndex, String leftPinValue, String rightPinValue)
				{
					// keep the cool pin at least minMaxDifference above the heat pin
					if (Integer.parseInt(leftPinValue) > (Integer.parseInt(rightPinValue) - minMaxDifference))
					{
						try
						{
							// Same correction as for the top-level point: the cool pin is pushed
							// to heat plus minMaxDifference, and the bean is left unchanged in
							// this call.
							seekbar.setRangePinsByValue(Integer.parseInt(leftPinValue), Integer.parseInt(leftPinValue) + minMaxDifference);
						} catch (Exception exception) {
						}
					}else {
						//cool value
						finalTimePointBean.setCoolPoint(rightPinValue);
						finalTimePointBean.setHeatPoint(leftPinValue);
						cool = Integer.parseInt(rightPinValue);
						heat = Integer.parseInt(leftPinValue);
					}
				}
			});
			finalTimePointBean.setHeatPoint(String.valueOf(heat));
			finalTimePointBean.setCoolPoint(String.valueOf(cool));
			doneTimeTemperatureSetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewParent timePointView1 = v.getParent().getParent().getParent();
					if (timePointView1 instanceof LinearLayout)
					{
						LinearLayout timePointView = (LinearLayout) timePointView1;
						View deleteDoneLayout = timePointView.findViewById(R.id.deleteDoneLayout);
						deleteDoneLayout.setVisibility(View.GONE);
						View editTimePointLayout = timePointView.findViewById(R.id.editTimePointLayout);
						editTimePointLayout.setVisibility(View.VISIBLE);
						View timepointSummary = timePointView.findViewById(R.id.timepointSummary);
						timepointSummary.setVisibility(View.VISIBLE);
						View setTimeTemperatureLayout = timePointView.findViewById(R.id.setTimeTemperatureLayout);
						setTimeTemperatureLayout.setVisibility(View.GONE);
						// The summary is refreshed from the bean before the copy is stored under
						// this point's root view.
						updateTimePointSummaryView(timePointView,finalTimePointBean);
						timePointBeanHashMap.put(timePointView,finalTimePointBean.copy());
						if (MAX_TIME_POINTS_ALLOWED - timePointsCreated == 0)
						{
							createNewTimePoint.setVisibility(View.GONE);
						}else{
							createNewTimePoint.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			Button editSetTimeTemperatureButton = (Button) timePointLayout.findViewById(R.id.editSetTimeTemperatureButton);
			editSetTimeTemperatureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					ViewParent timePointView1 = v.getParent().getParent().getParent();
					if (!(timePointView1 instanceof LinearLayout)) {
						return;
					}
					LinearLayout timePointView = (LinearLayout) timePointView1;
					for (int i = 0; i <llSetCustomTimeTemperature.getChildCount(); i++)
					{
						View deleteDoneLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.deleteDoneLayout);
						deleteDoneLayout.setVisibility(View.GONE);
						View editTimePointLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.editTimePointLayout);
						editTimePointLayout.setVisibility(View.VISIBLE);
						View timepointSummary = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepointSummary);
						timepointSummary.setVisibility(View.VISIBLE);
						View setTimeTemperatureLayout = llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.setTimeTemperatureLayout);
						setTimeTemperatureLayout.setVisibility(View.GONE);
					}
					// The same root is looked up again so that only this point is opened after all
					// were collapsed.
					ViewParent timePointView2 = v.getParent().getParent().getParent();
					if (timePointView2 instanceof LinearLayout) {
						LinearLayout selectedTimePointView = (LinearLayout) timePointView2;
						View deleteDoneLayout = selectedTimePointView.findViewById(R.id.deleteDoneLayout);
						deleteDoneLayout.setVisibility(View.VISIBLE);
						View editTimePointLayout = selectedTimePointView.findViewById(R.id.editTimePointLayout);
						editTimePointLayout.setVisibility(View.GONE);
						View timepointSummary = selectedTimePointView.findViewById(R.id.timepointSummary);
						timepointSummary.setVisibility(View.GONE);
						View setTimeTemperatureLayout =  selectedTimePointView.findViewById(R.id.setTimeTemperatureLayout);
						setTimeTemperatureLayout.setVisibility(View.VISIBLE);
						// Opening the editor stores a copy too, so this point is in the map even
						// if Done is never pressed.
						timePointBeanHashMap.put(selectedTimePointView,finalTimePointBean.copy());
					}
					tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(finalTimePointBean.getTime()));
					tvHeatValue.setText(finalTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
					tvCoolValue.setText(finalTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));
				}
			});

			Button des = (Button) timePointLayout.findViewById(R.id.deleteTimeTemperatureSetButton);
			des.setTypeface(FontManager.getClearViewAttRegularTypeface());
			des.setTag(timeStampCount);
			des.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The point is deleted only after the user confirms in a custom dialog; Cancel
					// just closes it.
					ViewParent timePointView1 = v.getParent().getParent().getParent();
					if (!(timePointView1 instanceof LinearLayout)) {
						return;
					}
					LinearLayout timePointView = (LinearLayout) timePointView1;
					LayoutInflater inflater = getActivity().getLayoutInflater();

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
					TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
					tvTitle.setText(R.string.deleteTimePoint);
					TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvInfo);
					tvMessage.setText(getString(R.string.timePointDeleteConfirmation));
					TextView tvButtonCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
					TextView tvButtonDelete= (TextView) dialogView.findViewById(R.id.btnDelete);
					AlertDialog alertDialog = dialogBuilder.create();
					tvButtonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							alertDialog.dismiss();
						}
					});
					tvButtonDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							alertDialog.dismiss();
							// Removing the view, lowering the count and dropping the map entry
							// keep the layout, the counter and the saved list in step; the
							// remaining points are then renumbered.
							llSetCustomTimeTemperature.removeView(timePointView);
							timePointsCreated--;
							if (MAX_TIME_POINTS_ALLOWED - timePointsCreated == 0) {
								timepointMessage.setVisibility(View.VISIBLE);
								createNewTimePoint.setVisibility(View.GONE);
							} else {
								createNewTimePoint.setVisibility(View.VISIBLE);
								timepointMessage.setVisibility(View.GONE);
							}
							createNewTimePoint.setText(getText(R.string.text_add_another_timepoint) + " (" + String.valueOf(MAX_TIME_POINTS_ALLOWED - timePointsCreated) + ")");
							timePointBeanHashMap.remove(timePointView);
							reNameTimePointsIndices();
						}
					});
					alertDialog.setView(dialogView, 0, 0, 0, 0);
					alertDialog.show();
				}
			});
			// With six points, the all-set message replaces the Add button.
			if (MAX_TIME_POINTS_ALLOWED - timePointsCreated == 0)
			{
				timepointMessage.setVisibility(View.VISIBLE);
				createNewTimePoint.setVisibility(View.GONE);
			}
			else
			{
				createNewTimePoint.setVisibility(View.VISIBLE);
				timepointMessage.setVisibility(View.GONE);
			}
			createNewTimePoint.setText(getText(R.string.text_add_another_timepoint) + " " + getText(R.string.opening_bracket) + String.valueOf(MAX_TIME_POINTS_ALLOWED - timePointsCreated) + getText(R.string.closing_bracket));
			timeIndex.setText(getString(R.string.text_timepoint) + " " + String.valueOf(timePointsCreated));
			// Overrides the visibility just set, so Add stays hidden until this new point's Done
			// is pressed.
			createNewTimePoint.setVisibility(View.INVISIBLE);
			llSetCustomTimeTemperature.addView(timePointLayout);
			if(timePointBean !=null)
			{
				// Rebuilt points are committed as soon as they are attached, so they appear
				// collapsed and in the map.
				doneTimeTemperatureSetButton.performClick();
			}
		}
	}

	/**
	 * Writes a bean's time, converted to AM/PM form by Utilities, and its heat and cool points
	 * into the summary text views under the given time point view.
	 */
	private void updateTimePointSummaryView(View timePointView, TimePointBean tempTimePointBean)
	{
		final TextView tvTimeValue = (TextView) timePointView.findViewById(R.id.thermostatScheduleTimeValue);
		final TextView tvHeatValue = (TextView) timePointView.findViewById(R.id.thermostatScheduleHeatValue);
		final TextView tvCoolValue = (TextView) timePointView.findViewById(R.id.thermostatScheduleCoolValue);
		tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(tempTimePointBean.getTime()));
		tvHeatValue.setText(tempTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
		tvCoolValue.setText(tempTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));
	}

	/**
	 * A null preference counts as Fahrenheit; any value other than F, ignoring case, counts as
	 * Celsius.
	 */
	private boolean isFahrenheitPreference()
	{
		String temperatureUnit = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
		return temperatureUnit == null || temperatureUnit.equalsIgnoreCase("F");
	}

	/**
	 * Relabels the added points after a delete, starting at 2 because the top-level point is time
	 * point 1; with three children left they read 2, 3 and 4.
	 */
	private void reNameTimePointsIndices()
	{
		for (int i=0; i<llSetCustomTimeTemperature.getChildCount(); i++)
		{
			TextView timepoint = (TextView) llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepoint);
				String name= getResources().getString(R.string.text_timepoint)+" "+(i+2);
				timepoint.setText(name);
		}
	}

	/**
	 * Implemented by the host to move to the next page once the time points have been saved into
	 * the day bean.
	 */
	public interface OnNextClick
	{
		public void onNextClick();
	}
	public  void setOnNextClick(OnNextClick callBack)
	{
		nextClickCallback = callBack;
	}

	/**
	 * Implemented by the host to go back a page; nothing is saved first.
	 */
	public interface OnPreviousClick
	{
		public void onPreviousClick();
	}
	public  void setOnPreviousClick(OnPreviousClick callBack)
	{
		previousClickCallback = callBack;
	}

	/**
	 * Acts only when page 1 becomes visible. When the owner is adding a day bean and not copying
	 * one, the page restarts with a single top-level point left open for editing. When copying or
	 * editing, it rebuilds every saved time point, the first into the top-level view and the rest
	 * as added points. With none of the three flags set, the points on screen are kept.
	 */
	@Override
	public void onViewPagerTabSelected(int position)
	{
		if(position==1)
		{
			thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
			if(context.isAddingAnotherBean()&&!context.isCopyingAnotherBean())
			{
				thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
				timePointBeanHashMap = new LinkedHashMap<>();
				context.setAddingAnotherBean(false);
				resetView();
				initialTopLevelTimePoint(addTimePointView,null);
				// Shows the top-level point in edit mode: the Delete and Done row and the editor
				// are visible, and the summary is hidden.
				addTimePointView.findViewById(R.id.deleteDoneLayout).setVisibility(View.VISIBLE);
				addTimePointView.findViewById(R.id.editTimePointLayout).setVisibility(View.GONE);
				addTimePointView.findViewById(R.id.timepointSummary).setVisibility(View.GONE);
				addTimePointView.findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.VISIBLE);
			}
			else if(context.isCopyingAnotherBean())
			{
				thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
				timePointBeanHashMap = new LinkedHashMap<>();
				context.setCopyingAnotherBean(false);
				resetView();
				ArrayList<TimePointBean> thermostatTimePointBeanArrayList = thermostatDaysTimePointBean.getTimePointBeanArrayList();
				// Beans beyond the sixth are dropped by the limit check in addAnotherTimePoint.
				for(int i = 0; i< thermostatTimePointBeanArrayList.size(); i++)
				{
					if(i==0)
					{
						initialTopLevelTimePoint(addTimePointView, thermostatTimePointBeanArrayList.get(i));
					}else
					{
						addAnotherTimePoint(thermostatTimePointBeanArrayList.get(i));
					}
				}
			}
			else if(context.isEditingBean())
			{
				thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
				timePointBeanHashMap = new LinkedHashMap<>();
				context.setCopyingAnotherBean(false);
				resetView();
				ArrayList<TimePointBean> thermostatTimePointBeanArrayList = thermostatDaysTimePointBean.getTimePointBeanArrayList();
				for(int i = 0; i< thermostatTimePointBeanArrayList.size(); i++)
				{
					if(i==0)
					{
						initialTopLevelTimePoint(addTimePointView, thermostatTimePointBeanArrayList.get(i));
					}else
					{
						addAnotherTimePoint(thermostatTimePointBeanArrayList.get(i));
					}
				}
			}
		}
	}

	/**
	 * Clears only the added points and the counter; the top-level view stays and is set up again
	 * by the caller.
	 */
	private void resetView()
	{
		timePointsCreated = 0;
		llSetCustomTimeTemperature.removeAllViews();
	}

	/**
	 * Add builds a new point from the last committed one, Next commits any open editors and hands
	 * on the collected beans, and Previous only notifies its callback.
	 */
	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.addAnotherTimePoint)
		{
			addAnotherTimePoint(null);
		}
		else if(view.getId() == R.id.nextTimeTemperatureSetButton)
		{
			// Any point still open in the editor is committed first, so its current picker and
			// range bar values reach the map before the list is built.
			if(addTimePointView.findViewById(R.id.deleteDoneLayout).getVisibility() == View.VISIBLE)
			{
				// This field holds the top-level point's Done button; added points use their own
				// local Done buttons.
				doneTimeTemperatureSetButton.performClick();
			}
			for (int i = 0; i < llSetCustomTimeTemperature.getChildCount(); i++)
			{
				View timePointChild = llSetCustomTimeTemperature.getChildAt(i);
				if (timePointChild.findViewById(R.id.deleteDoneLayout).getVisibility() == View.VISIBLE)
				{
					timePointChild.findViewById(R.id.doneTimeTemperatureSetButton).performClick();
				}
			}
			if(nextClickCallback != null)
			{
				// Values come out in map insertion order, and the list is saved on the owner only
				// when a Next callback is set.
				ArrayList<TimePointBean> timePointBeanArrayList = new ArrayList<>(timePointBeanHashMap.values());
				thermostatDaysTimePointBean.setTimePointBeanArrayList(timePointBeanArrayList);
				context.setThermostatDaysTimePointBean(thermostatDaysTimePointBean);
				nextClickCallback.onNextClick();
			}
		}
		else if(view.getId() == R.id.previousTimeTemperatureSetButton)
		{
			if(previousClickCallback != null)
			{
				previousClickCallback.onPreviousClick();
			}
		}
	}
	/**
	 * Scans the device attributes whose label contains the given setpoint name and, for integer
	 * types, converts their limits to the user's unit: C only when the preference is C, otherwise
	 * F. The maximum keeps the larger of the current and new values, while each match overwrites
	 * the minimum, so the last matching attribute sets it. If a conversion throws, both bounds
	 * fall back to 40 and 99 in Fahrenheit or their Celsius values. A null device leaves both
	 * bounds as they were.
	 */
	private void setRangeSeekerMinMaxTemp(Device selectedDevice,String temperaturePoint){
		if(selectedDevice!=null)
		{
			for (Attribute attribute : selectedDevice.getAttributes()){
				if(attribute.getLabel().contains(temperaturePoint)){
					if(attribute.getDataType() instanceof IntegerType)
					{
						try {		TEMPERATURE_MAXIMUM_VALUE = TEMPERATURE_MAXIMUM_VALUE > TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType) attribute.getDataType()).getMax(),DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null && "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference())? "C" :"F") ? TEMPERATURE_MAXIMUM_VALUE:
							TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType) attribute.getDataType()).getMax(),DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null && "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference())? "C" :"F");
							TEMPERATURE_MINIMUM_VALUE = TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType) attribute.getDataType()).getMin(), DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null && "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference())? "C" :"F");
						}
						catch (Exception e) {
							TEMPERATURE_MINIMUM_VALUE = isFahrenheitPreference() ?
									40 : TemperatureUtils.toCelsius(40.0F);
							TEMPERATURE_MAXIMUM_VALUE = isFahrenheitPreference() ?
									99 : TemperatureUtils.toCelsius(99.0F);
						}
					}
				}
			}
		}
	}
}
