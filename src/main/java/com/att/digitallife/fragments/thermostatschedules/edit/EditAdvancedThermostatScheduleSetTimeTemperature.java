/*
 * Runs one step of a paged thermostat schedule editor, where the user builds up to six time
 * points, each a clock time with a heat and cool setpoint. The first point uses a fixed view from
 * the fragment layout. Each further point is inflated into a container below it. Pressing Done on
 * a point stores a copy of its bean in a view-keyed map, and Next turns the map's values into the
 * host's day bean and fires a callback. onStart must build the views and temperature bounds before
 * onViewPagerTabSelected rebuilds points from the host, and the host must be supplied through
 * newInstance.
 */
package com.att.digitallife.fragments.thermostatschedules.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.att.digitallife.fragments.thermostatschedules.EditAdvancedThermostatSchedule;
import com.att.digitallife.fragments.thermostatschedules.ThermostatDaysTimePointBean;
import com.att.digitallife.fragments.thermostatschedules.TimePointBean;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.uicontrols.TypefaceTimePicker.OnTimeChangedListener;
import com.att.digitallife.uicontrols.customrangeseekbar.RangeSeekBar;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * This class handles thermostat schedules setting
 *
 */
public class EditAdvancedThermostatScheduleSetTimeTemperature extends BaseNavigationFragment implements OnClickListener, IViewPagerChangeListener {
    /**
     * Inflated layout; onStart and the button handlers look up every fixed control through it.
     */
    private RelativeLayout rootView;
    /**
     * Cap on time points, counting the top-level point; addAnotherTimePoint does nothing once
     * timePointsCreated reaches it.
     */
    private static final int MAX_TIME_POINTS_ALLOWED = 6;
    /**
     * Container for the added points only; resetView empties it, and reNameTimePointsIndices
     * numbers its children from 2.
     */
    private LinearLayout llSetCustomTimeTemperature;
    /**
     * Add button, labelled with the count still free (6 minus timePointsCreated); it stays hidden
     * until a point is marked done.
     */
    private Button createNewTimePoint;
    /**
     * Top-level time point view from the layout; it is never deleted and becomes lastTimeBeanView
     * again when the last added point is removed.
     */
    private View addTimePointView;
    /**
     * Message shown in place of the add button when all six points exist.
     */
    private TextView timepointMessage;
    private OnNextClick nextClickCallback;
    private OnPreviousClick previousClickCallback;
    /**
     * Shared heat and cool pins of whichever point was last created or dragged; each new point
     * overwrites them before writing its own bean.
     */
    private int heat;
    private int cool;
    /**
     * Day bean taken from the host; Next writes the collected time points into it and hands it
     * back.
     */
    private ThermostatDaysTimePointBean thermostatDaysTimePointBean;
    private EditAdvancedThermostatSchedule context;
    /**
     * Maps each point's view to the copy saved by its Done or Edit button; insertion order decides
     * the order of the list sent on Next, and putting an existing key again keeps its first
     * position.
     */
    private LinkedHashMap<View, TimePointBean> timePointBeanHashMap;
    /**
     * Seek bar bounds, set by setRangeSeekerMinMaxTemp from the device attributes; they stay 0
     * until a device is read.
     */
    private int TEMPERATURE_MINIMUM_VALUE = 0;
    private int TEMPERATURE_MAXIMUM_VALUE = 0;
    /**
     * Default heat and cool for the next new point, in the user's unit; onStart and
     * addAnotherTimePoint reset them.
     */
    private int heatValue;
    private int coolValue;
    /**
     * Done button of the top-level point only; the added points use a local button of the same
     * name, so Next clicks this one for the top-level view.
     */
    private Button doneTimeTemperatureSetButton;
    /**
     * View whose saved bean gives the start time of the next added point; it always refers to the
     * newest point still present.
     */
    private View lastTimeBeanView;
    /**
     * Number of time points that exist, top-level included; it drives the add button label, the
     * limit checks and each new title.
     */
    private int timePointsCreated = 0;

    /**
     * Stores the host on the new fragment; onStart and tab selection read it without a null check,
     * so instances must come from this factory.
     */
    public static EditAdvancedThermostatScheduleSetTimeTemperature newInstance(EditAdvancedThermostatSchedule context) {
        EditAdvancedThermostatScheduleSetTimeTemperature fragment = new EditAdvancedThermostatScheduleSetTimeTemperature();
        fragment.context = context;
        return fragment;
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.i("onCreateView : CreateThermostatScheduleAdvancedSetTimeTemperature");
        // Not attached to the container, so the pager attaches the returned view itself.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_create_thermostat_advanvced_schedule_set_time_temperature, container, false);
        return rootView;
    }

	@Override
    public void onStart() {
        super.onStart();
        // A missing unit preference counts as Fahrenheit, the same rule isFahrenheitPreference
        // uses.
        String currentTempUnit = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null ? DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() : "F";
        if (currentTempUnit.equalsIgnoreCase("F")) {
            // Default pair is 70 heat and 78 cool in Fahrenheit, or those values converted by
            // TemperatureUtils for Celsius.
            heatValue = 70;
        } else {
            heatValue = TemperatureUtils.toCelsius(70.0F);
        }
        if (currentTempUnit.equalsIgnoreCase("F")) {
            coolValue = 78;
        } else {
            coolValue = TemperatureUtils.toCelsius(78.0F);
        }

        // Must run before initialTopLevelTimePoint, which copies the bounds onto the seek bar;
        // cool is read first, so a heat-setpoint attribute sets the final minimum.
        setRangeSeekerMinMaxTemp(context.getDevice(), "cool-setpoint");
        setRangeSeekerMinMaxTemp(context.getDevice(), "heat-setpoint");

        // Least gap kept between heat and cool: 3 degrees in Fahrenheit and 1 in Celsius.
        minMaxDifference = currentTempUnit.equalsIgnoreCase("F") ? 3 : 1;
        // Listeners are set again on each start, even on the restart path that returns early
        // below.
        llSetCustomTimeTemperature = (LinearLayout) rootView.findViewById(R.id.setCustomTimeTemperature);
        // Previous
        Button previousTimeTemperatureSetButton = (Button) rootView.findViewById(R.id.previousTimeTemperatureSetButton);
        previousTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        previousTimeTemperatureSetButton.setOnClickListener(this);
        // Next
        Button nextTimeTemperatureSetButton = (Button) rootView.findViewById(R.id.nextTimeTemperatureSetButton);
        nextTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        nextTimeTemperatureSetButton.setOnClickListener(this);

        createNewTimePoint = (Button) rootView.findViewById(R.id.addAnotherTimePoint);
        createNewTimePoint.setTypeface(FontManager.getClearViewAttRegularTypeface());
        createNewTimePoint.setOnClickListener(this);
        // A restart with the same view keeps the time points already set up.
        if (timePointBeanHashMap != null && rootView.findViewById(R.id.add_time_point) == addTimePointView) {
            return;
        }
        // On a first start timePointsCreated is 0, so the label ends in (6); it is rewritten once
        // the top-level point is created.
        createNewTimePoint.setText(getText(R.string.text_add_another_timepoint)+" ("+String.valueOf(MAX_TIME_POINTS_ALLOWED -timePointsCreated)+")");
        createNewTimePoint.setVisibility(View.INVISIBLE);

        timepointMessage = (TextView)rootView.findViewById(R.id.all_timepoints_set_message);
        addTimePointView = rootView.findViewById(R.id.add_time_point);

        // Order matters: resetView zeroes the count and clears added points, so the top-level
        // point created next becomes number 1.
        thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
        resetView();
        initialTopLevelTimePoint(addTimePointView, null);

        // Made after the top-level point exists; with a null bean no Done click runs during
        // creation, so the map is not needed yet.
        timePointBeanHashMap = new LinkedHashMap<View, TimePointBean>();


    }

    /**
     * Set in onStart before any range listener can fire.
     */
    private int minMaxDifference;

	/**
     * This method set view at the begining of timepoint creation
     * @param timeTemperatureSetView view holding the time point controls
     * @param timePointBean existing time point to show, or null for a new one
     */
    private void initialTopLevelTimePoint(final View timeTemperatureSetView, TimePointBean timePointBean) {

        // Called for a new point (null bean) or to show a saved one, using the bounds already
        // computed.
        final RangeSeekBar rangeSeekBar = ((RangeSeekBar)timeTemperatureSetView.findViewById(R.id.rangebar));
        rangeSeekBar.setTickStart(TEMPERATURE_MINIMUM_VALUE);
        rangeSeekBar.setTickEnd(TEMPERATURE_MAXIMUM_VALUE);
        // The first added point will read its start time from this view's saved bean.
        lastTimeBeanView = timeTemperatureSetView;
        final TimePointBean currentTimePointBean ;
        // A new point starts from heatValue and coolValue; a saved point parses its own setpoint
        // strings, which must be integers or parseInt throws.
        if(timePointBean == null){
            currentTimePointBean = new TimePointBean();
            rangeSeekBar.setRangePinsByValue(heatValue, coolValue);
            this.cool = coolValue;
            this.heat = heatValue;
        }else{
            currentTimePointBean = timePointBean;
            rangeSeekBar.setRangePinsByValue(Integer.parseInt(timePointBean.getHeatPoint()), Integer.parseInt(timePointBean.getCoolPoint()));
            this.cool = Integer.parseInt(timePointBean.getCoolPoint());
            this.heat = Integer.parseInt(timePointBean.getHeatPoint());
        }

        // Top-level point takes number 1 after a reset.
        timePointsCreated++;

        final TextView timepoint = ((TextView)timeTemperatureSetView.findViewById(R.id.timepoint));
        TextView leftTickValue = ((TextView)timeTemperatureSetView.findViewById(R.id.leftTickValue));
        TextView rightTickValue = ((TextView)timeTemperatureSetView.findViewById(R.id.rightTickValue));
        Button deleteTimeTemperatureSetButton = (Button) timeTemperatureSetView.findViewById(R.id.deleteTimeTemperatureSetButton);
        deleteTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        // Hidden so the top-level point cannot be deleted.
        deleteTimeTemperatureSetButton.setVisibility(View.INVISIBLE);

        final TypefaceTimePicker timePicker = (TypefaceTimePicker)timeTemperatureSetView.findViewById(R.id.timePicker);
        // Otherwise the picker keeps its own default mode.
        if(DLAppData.instance().isInternational()){
            timePicker.setIs24HourView(true);
        }
        if(timePointBean == null) {
            // A new point starts at the current clock time, stored as "hour:minute" with no zero
            // padding, for example 9:05 becomes "9:5".
            Calendar c = Calendar.getInstance();
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            currentTimePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
        }else{
            currentTimePointBean.setTime(timePointBean.getTime());
            // Hour is the text before the last colon and minute the text after it, so "14:30"
            // gives 14 and 30.
            timePicker.setCurrentHour(Integer.parseInt(timePointBean.getTime().substring(0, timePointBean.getTime().lastIndexOf(":"))));
            timePicker.setCurrentMinute(Integer.parseInt(timePointBean.getTime().substring(timePointBean.getTime().lastIndexOf(":") + 1)));
        }
        timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
                // Each change writes the picker's time into the bean; the map copy changes only on
                // Done or Edit.
                timePicker.clearFocus();
                currentTimePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
            }
        });

        rangeSeekBar.setRangePinsByValue(heat, cool);

        leftTickValue.setText(String.valueOf(TEMPERATURE_MINIMUM_VALUE));

        rightTickValue.setText(String.valueOf(TEMPERATURE_MAXIMUM_VALUE));

        // The bean holds heat and cool as decimal strings, the form onRangeChangeListener also
        // writes.
        currentTimePointBean.setCoolPoint(String.valueOf(cool));
        currentTimePointBean.setHeatPoint(String.valueOf(heat));
        rangeSeekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {

            @Override
            public void onRangeChangeListener(RangeSeekBar bar, int startPin, int endPin,String min, String max) {

                // Keeps cool at least minMaxDifference above heat: in Fahrenheit, min 75 and max
                // 76 fail 75 > 73, so the pins jump to 75 and 78 and the bean keeps its earlier
                // values; any error from that reset is ignored.
                if ((Integer.parseInt(min) > Integer.parseInt(max)-minMaxDifference)) {
                    try{
                        rangeSeekBar.setRangePinsByValue(Integer.parseInt(min), Integer.parseInt(min) + minMaxDifference);
                    }catch(Exception e){}
                } else {
                    // Only an accepted range reaches the bean and the shared heat and cool fields.
                    currentTimePointBean.setCoolPoint(max);
                    currentTimePointBean.setHeatPoint(min);

                    EditAdvancedThermostatScheduleSetTimeTemperature.this.cool = Integer.parseInt(max);
                    EditAdvancedThermostatScheduleSetTimeTemperature.this.heat = Integer.parseInt(min);

                }
            }


        });
        doneTimeTemperatureSetButton = (Button) timeTemperatureSetView.findViewById(R.id.doneTimeTemperatureSetButton);
        doneTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        final TextView tvTimeValue = (TextView) timeTemperatureSetView.findViewById(R.id.thermostatScheduleTimeValue);
        final TextView tvHeatValue = (TextView) timeTemperatureSetView.findViewById(R.id.thermostatScheduleHeatValue);
        final TextView tvCoolValue = (TextView) timeTemperatureSetView.findViewById(R.id.thermostatScheduleCoolValue);
        doneTimeTemperatureSetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button's third ancestor is the point's row and the map key; if it is not a
                // LinearLayout the click does nothing.
                if (v.getParent().getParent().getParent() instanceof LinearLayout) {
                    LinearLayout fParent = (LinearLayout) v.getParent().getParent().getParent();
                    // Switches the row from the editing layout to the collapsed summary.
                    fParent.findViewById(R.id.deleteDoneLayout).setVisibility(View.GONE);
                    fParent.findViewById(R.id.editTimePointLayout).setVisibility(View.VISIBLE);
                    fParent.findViewById(R.id.timepointSummary).setVisibility(View.VISIBLE);
                    fParent.findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.GONE);

                    // A copy is stored so that later pin or time changes on currentTimePointBean do not
                    // reach the saved entry until done is pressed again.
                    timePointBeanHashMap.put(fParent, currentTimePointBean.copy());
                    // Summary shows the formatted time and both setpoints followed by the degree
                    // symbol string.
                    tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(currentTimePointBean.getTime()));
                    tvHeatValue.setText(currentTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
                    tvCoolValue.setText(currentTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));

                    // The add button appears only after a point is done, and stays hidden once six
                    // points exist.
                    if ((MAX_TIME_POINTS_ALLOWED - timePointsCreated) == 0) {
                        createNewTimePoint.setVisibility(View.GONE);
                    } else {
                        createNewTimePoint.setVisibility(View.VISIBLE);
                    }

                } else {
                    return;

                }
            }
        });

        // Edit on the top-level point reopens it and collapses every added point.
        Button editSetTimeTemperatureButton = (Button) timeTemperatureSetView.findViewById(R.id.editSetTimeTemperatureButton);
        editSetTimeTemperatureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Collapsing here does not save the added points' pending changes; only their own
                // Done or Edit button writes to the map.
                for (int i = 0; i < llSetCustomTimeTemperature.getChildCount(); i++) {
                    llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.deleteDoneLayout).setVisibility(View.GONE);
                    llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.editTimePointLayout).setVisibility(View.VISIBLE);
                    llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepointSummary).setVisibility(View.VISIBLE);
                    llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.GONE);
                }

                if (v.getParent().getParent().getParent() instanceof LinearLayout) {
                    LinearLayout fParent = (LinearLayout) v.getParent().getParent().getParent();
                    fParent.findViewById(R.id.deleteDoneLayout).setVisibility(View.VISIBLE);
                    fParent.findViewById(R.id.editTimePointLayout).setVisibility(View.GONE);
                    fParent.findViewById(R.id.timepointSummary).setVisibility(View.GONE);
                    fParent.findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.VISIBLE);
                    // Opening the point also stores its current state, so Next still has it if
                    // Done is never pressed.
                    timePointBeanHashMap.put(fParent, currentTimePointBean.copy());

                }
                tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(currentTimePointBean.getTime()));
                tvHeatValue.setText(currentTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
                tvCoolValue.setText(currentTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));
            }
        });

        tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(currentTimePointBean.getTime()));
        tvHeatValue.setText(currentTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
        tvCoolValue.setText(currentTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));

        // Label shows the number of points still free, for example (5) after the top-level point.
        createNewTimePoint.setText(getText(R.string.text_add_another_timepoint) + " " + getText(R.string.opening_bracket) + String.valueOf(MAX_TIME_POINTS_ALLOWED - timePointsCreated) + getText(R.string.closing_bracket));
        // Title number equals the point count, so the top-level point is titled 1 after a reset.
        timepoint.setText(getString(R.string.text_timepoint) + " " + String.valueOf(timePointsCreated));

        // A restored point is saved at once, so it lands in the map and shows as a collapsed
        // summary.
        if(timePointBean != null ){
            doneTimeTemperatureSetButton.performClick();
        }

    }

    /**
     * This method set view while adding another timepoint
     *
     * @param timePointBean existing time point to show, or null to follow the last one
     */
    private void addAnotherTimePoint(TimePointBean timePointBean) {

        // Calls past the six-point limit do nothing, so a saved list longer than six loses its
        // extra entries.
        if(timePointsCreated  < MAX_TIME_POINTS_ALLOWED) {

            // Inflated against the container for its layout parameters but attached only at the
            // end, after all controls are wired.
            LinearLayout addTimePointView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_timepoint_view, llSetCustomTimeTemperature, false);
            final RangeSeekBar rangeSeekBar = ((RangeSeekBar) addTimePointView.findViewById(R.id.rangebar));
            rangeSeekBar.setTickStart(TEMPERATURE_MINIMUM_VALUE);
            rangeSeekBar.setTickEnd(TEMPERATURE_MAXIMUM_VALUE);
            final TimePointBean nextTimePointBean = new TimePointBean();
            TimePointBean prevTimeBean;

            // Needs the previous point's saved bean: the map must hold an entry under
            // lastTimeBeanView, which holds only if that point's row (the map key) is the same
            // view.
            if(timePointBean == null){
                prevTimeBean = timePointBeanHashMap.get(lastTimeBeanView);
            }else{
                prevTimeBean = timePointBean;
            }
            lastTimeBeanView = addTimePointView;
            // Cleared before the defaults or the saved bean below set them for this point.
            cool = 0;
            heat = 0;
            // Collapses every added point so only the new one shows its editor.
            for (int i = 0; i < llSetCustomTimeTemperature.getChildCount(); i++) {
                llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.deleteDoneLayout).setVisibility(View.GONE);
                llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.editTimePointLayout).setVisibility(View.VISIBLE);
                llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepointSummary).setVisibility(View.VISIBLE);
                llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.GONE);
            }

            // Position among added points only; the first added point is 1 even though it is the
            // second point overall.
            int thisTimePoint = llSetCustomTimeTemperature.getChildCount()+1;

            // Defaults for a new point by that position: 1st added gets 62 and 85, 5th gets 62 and
            // 82, and the others get 70 and 78 (Fahrenheit, converted for Celsius).
            if(thisTimePoint == 1 ){
                heatValue = isFahrenheitPreference() ? 62 : TemperatureUtils.toCelsius(62.0F);
                coolValue = isFahrenheitPreference() ? 85 : TemperatureUtils.toCelsius(85.0F);
            }else if(thisTimePoint == 5){
                heatValue = isFahrenheitPreference() ? 62 : TemperatureUtils.toCelsius(62.0F);
                coolValue = isFahrenheitPreference() ? 82 : TemperatureUtils.toCelsius(82.0F);
            }else{
                heatValue = isFahrenheitPreference() ? 70 : TemperatureUtils.toCelsius(70.0F);
                coolValue = isFahrenheitPreference() ? 78 : TemperatureUtils.toCelsius(78.0F);

            }

            // Counts the new point before its title and the add label are set.
            timePointsCreated++;

            final TextView timepoint = ((TextView) addTimePointView.findViewById(R.id.timepoint));
            final TypefaceTimePicker timePicker = (TypefaceTimePicker) addTimePointView.findViewById(R.id.timePicker);
            if(DLAppData.instance().isInternational()){
                timePicker.setIs24HourView(true);
            }
            final Button doneTimeTemperatureSetButton = (Button) addTimePointView.findViewById(R.id.doneTimeTemperatureSetButton);
            doneTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
            final TextView tvTimeValue = (TextView) addTimePointView.findViewById(R.id.thermostatScheduleTimeValue);
            final TextView tvHeatValue = (TextView) addTimePointView.findViewById(R.id.thermostatScheduleHeatValue);
            final TextView tvCoolValue = (TextView) addTimePointView.findViewById(R.id.thermostatScheduleCoolValue);
            // Hour is the text before the first colon of the previous time, minute the text after
            // it.
            int prevHour = Integer.parseInt(prevTimeBean.getTime().substring(0, prevTimeBean.getTime().indexOf(":")));
            int prevMinute;
            prevMinute = Integer.parseInt(prevTimeBean.getTime().substring(prevTimeBean.getTime().indexOf(":") + 1));

            // A new time point starts one minute after the previous one
            if(timePointBean == null) {
                // For example, a previous "8:15" gives 8:16, and "23:59" wraps to 0:0; a restored
                // bean keeps its own time because the step is skipped.
                if (prevMinute == 59) {
                    prevHour = prevHour + 1;
                    if (prevHour == 24) {
                        prevHour = 0;
                    }
                    prevMinute = 0;
                } else {
                    prevMinute = prevMinute + 1;
                }
            }
            timePicker.setCurrentHour(prevHour);
            timePicker.setCurrentMinute(prevMinute);

            // Stored time is read back from the picker in the unpadded "hour:minute" form.
            nextTimePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
            timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
                    // Same flow as the top-level picker, but writing into this point's own bean.
                    timePicker.clearFocus();
                    nextTimePointBean.setTime(timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                }
            });
            final TextView leftTickValue = ((TextView) addTimePointView.findViewById(R.id.leftTickValue));
            final TextView rightTickValue = ((TextView) addTimePointView.findViewById(R.id.rightTickValue));

            leftTickValue.setText(String.valueOf(TEMPERATURE_MINIMUM_VALUE));

            rightTickValue.setText(String.valueOf(TEMPERATURE_MAXIMUM_VALUE));


            // A new point starts at the defaults chosen above, while a restored point shows its
            // saved setpoints.
            if(timePointBean == null) {
                rangeSeekBar.setRangePinsByValue(heatValue, coolValue);
                this.cool = coolValue;
                this.heat = heatValue;
            }else{
                rangeSeekBar.setRangePinsByValue(Integer.parseInt(timePointBean.getHeatPoint()), Integer.parseInt(timePointBean.getCoolPoint()));
                this.cool = Integer.parseInt(timePointBean.getCoolPoint());
                this.heat = Integer.parseInt(timePointBean.getHeatPoint());
            }

            nextTimePointBean.setCoolPoint(String.valueOf(cool));
            nextTimePointBean.setHeatPoint(String.valueOf(heat));

            // Same rule as the top-level bar: cool must stay minMaxDifference above heat, or the
            // pins are reset to min and min plus the gap.
            rangeSeekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {

                @Override
                public void onRangeChangeListener(RangeSeekBar bar, int startPin, int endPin,String min, String max) {
                    if ((Integer.parseInt(min) > Integer.parseInt(max)-minMaxDifference)) {
                        try{
                            rangeSeekBar.setRangePinsByValue(Integer.parseInt(min), Integer.parseInt(min) + minMaxDifference);
                        }catch(Exception e){}
                    } else {

                        nextTimePointBean.setCoolPoint(max);
                        nextTimePointBean.setHeatPoint(min);

                        EditAdvancedThermostatScheduleSetTimeTemperature.this.cool = Integer.parseInt(max);
                        EditAdvancedThermostatScheduleSetTimeTemperature.this.heat = Integer.parseInt(min);


                    }
                }
            });
            nextTimePointBean.setHeatPoint(String.valueOf(heat));
            nextTimePointBean.setCoolPoint(String.valueOf(cool));

            // Collapses this point, shows its summary and stores a copy of its bean under its row.
            doneTimeTemperatureSetButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (v.getParent().getParent().getParent() instanceof LinearLayout) {
                        LinearLayout fParent = (LinearLayout) v.getParent().getParent().getParent();
                        fParent.findViewById(R.id.deleteDoneLayout).setVisibility(View.GONE);
                        fParent.findViewById(R.id.editTimePointLayout).setVisibility(View.VISIBLE);
                        fParent.findViewById(R.id.timepointSummary).setVisibility(View.VISIBLE);
                        fParent.findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.GONE);

                        updateTimePointSummaryView(fParent,nextTimePointBean);
                        timePointBeanHashMap.put(fParent, nextTimePointBean.copy());

                        // Shows the add button again unless the six-point limit is reached.
                        if ((MAX_TIME_POINTS_ALLOWED - timePointsCreated) == 0) {
                            createNewTimePoint.setVisibility(View.GONE);
                        } else {
                            createNewTimePoint.setVisibility(View.VISIBLE);
                        }

                    } else {
                        return;

                    }
                }
            });

            // Reopens this point, collapsing the other added points, and stores a copy of its
            // current state.
            Button editSetTimeTemperatureButton = (Button) addTimePointView.findViewById(R.id.editSetTimeTemperatureButton);
            editSetTimeTemperatureButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (v.getParent().getParent().getParent() instanceof LinearLayout) {

                        for (int i = 0; i < llSetCustomTimeTemperature.getChildCount(); i++) {
                            llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.deleteDoneLayout).setVisibility(View.GONE);
                            llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.editTimePointLayout).setVisibility(View.VISIBLE);
                            llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepointSummary).setVisibility(View.VISIBLE);
                            llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.GONE);
                        }


                        LinearLayout fParent = (LinearLayout) v.getParent().getParent().getParent();
                        fParent.findViewById(R.id.deleteDoneLayout).setVisibility(View.VISIBLE);
                        fParent.findViewById(R.id.editTimePointLayout).setVisibility(View.GONE);
                        fParent.findViewById(R.id.timepointSummary).setVisibility(View.GONE);
                        fParent.findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.VISIBLE);
                        timePointBeanHashMap.put(fParent, nextTimePointBean.copy());


                    } else {
                        return;

                    }

                    tvTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(nextTimePointBean.getTime()));
                    tvHeatValue.setText(nextTimePointBean.getHeatPoint() + getString(R.string.degree_symbol));
                    tvCoolValue.setText(nextTimePointBean.getCoolPoint() + getString(R.string.degree_symbol));
                }
            });
            // Delete asks for confirmation before removing anything.
            Button deleteTimeTemperatureSetButton = (Button) addTimePointView.findViewById(R.id.deleteTimeTemperatureSetButton);
            deleteTimeTemperatureSetButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
            deleteTimeTemperatureSetButton.setTag(Integer.valueOf(thisTimePoint));
            deleteTimeTemperatureSetButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The third ancestor is the row to remove and the map key for it.
                    if (!(v.getParent().getParent().getParent() instanceof LinearLayout)) {
                        return;
                    }

                    final LinearLayout timePointView = (LinearLayout) v.getParent().getParent().getParent();

                    // Dialog uses a custom layout with cancel and delete views, not the builder's
                    // own buttons.
                    final LayoutInflater inflater = getActivity().getLayoutInflater();

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final View alertView = inflater.inflate(R.layout.dialog_delete_warning, null);

                    TextView title = (TextView)alertView.findViewById(R.id.tvTitle);
                    title.setText(R.string.deleteTimePoint);

                    TextView dialogMessage = (TextView)alertView.findViewById(R.id.tvInfo);
                    dialogMessage.setText(getString(R.string.timePointDeleteConfirmation));

                    TextView cancel = (TextView)alertView.findViewById(R.id.btnCancel);

                    TextView yes = (TextView)alertView.findViewById(R.id.btnDelete);

                    final AlertDialog newDialog = builder.create();
                    cancel.setOnClickListener(new OnClickListener() {
                        public void onClick(View wn) {
                            newDialog.dismiss();
                        }
                    });
                    yes.setOnClickListener(new OnClickListener() {
                        public void onClick(View wn) {
                            newDialog.dismiss();

                            // Removing the row and lowering the count frees a slot, so the limit
                            // message hides and the add button shows again.
                            llSetCustomTimeTemperature.removeView(timePointView);
                            timePointsCreated--;

                            if ((MAX_TIME_POINTS_ALLOWED -timePointsCreated) == 0) {
                                timepointMessage.setVisibility(View.VISIBLE);
                                createNewTimePoint.setVisibility(View.GONE);
                            } else {
                                createNewTimePoint.setVisibility(View.VISIBLE);
                                timepointMessage.setVisibility(View.GONE);
                            }
                            // Label now shows the freed count, for example (1) after deleting from
                            // six points.
                            createNewTimePoint.setText(getText(R.string.text_add_another_timepoint) + " (" + String.valueOf(MAX_TIME_POINTS_ALLOWED -timePointsCreated) + ")");
                            // Dropping the key keeps the deleted point out of the list sent on
                            // Next.
                            timePointBeanHashMap.remove(timePointView);
                            // If the newest point was deleted, the next added point starts from
                            // the last remaining added point, or from the top-level view when none
                            // remain.
                            if (lastTimeBeanView == timePointView) {
                                lastTimeBeanView = llSetCustomTimeTemperature.getChildCount() > 0 ? llSetCustomTimeTemperature.getChildAt(llSetCustomTimeTemperature.getChildCount() - 1) : EditAdvancedThermostatScheduleSetTimeTemperature.this.addTimePointView;
                            }
                            // Titles are renumbered so the remaining added points stay numbered
                            // from 2 up.
                            reNameTimePointsIndices();
                        }
                    });
                    // Zero spacing makes the custom layout fill the dialog.
                    newDialog.setView(alertView, 0, 0, 0, 0);
                    newDialog.show();
                }
            });

            // Limit message is set here, but the add button is hidden again below until this point
            // is done.
            if((MAX_TIME_POINTS_ALLOWED - timePointsCreated) == 0){
                timepointMessage.setVisibility(View.VISIBLE);
                createNewTimePoint.setVisibility(View.GONE);
            }else{
                createNewTimePoint.setVisibility(View.VISIBLE);
                timepointMessage.setVisibility(View.GONE);
            }

            createNewTimePoint.setText(getText(R.string.text_add_another_timepoint) + " " + getText(R.string.opening_bracket) + String.valueOf(MAX_TIME_POINTS_ALLOWED - timePointsCreated) + getText(R.string.closing_bracket));
            // Title is the overall number, for example 2 for the first added point.
            timepoint.setText(getString(R.string.text_timepoint) + " " + String.valueOf(timePointsCreated));
            createNewTimePoint.setVisibility(View.INVISIBLE);
            llSetCustomTimeTemperature.addView(addTimePointView);

            // Restored points are saved and collapsed at once, as in initialTopLevelTimePoint.
            if(timePointBean != null ){
                doneTimeTemperatureSetButton.performClick();
            }
        }

    }


    /**
     * This method updates timepoint summary view
     * @param timeTemperatureSetView view holding the summary fields
     * @param timePointBean time point to show
     */
    private void updateTimePointSummaryView(View timeTemperatureSetView, TimePointBean timePointBean) {

        // Fills the summary fields of the given row from the bean; the time is formatted by
        // Utilities and the setpoints get the degree symbol string.
        TextView timeValueView = ((TextView)timeTemperatureSetView.findViewById(R.id.thermostatScheduleTimeValue));
        TextView heatValueView =((TextView)timeTemperatureSetView.findViewById(R.id.thermostatScheduleHeatValue));
        TextView coolValueView = ((TextView)timeTemperatureSetView.findViewById(R.id.thermostatScheduleCoolValue));
        timeValueView.setText(Utilities.getInstance().convertTimeToAmPmFormat(timePointBean.getTime()));
        heatValueView.setText(timePointBean.getHeatPoint()+getString(R.string.degree_symbol));
        coolValueView.setText(timePointBean.getCoolPoint()+getString(R.string.degree_symbol));
    }

    /**
     * A null preference counts as Fahrenheit; any value other than F, in either case, counts as
     * Celsius.
     */
    private boolean isFahrenheitPreference() {
        String temperatureUnit = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
        return temperatureUnit == null || temperatureUnit.equalsIgnoreCase("F");
    }

    /**
     * Rewrites every added point's title after a delete, for example the survivors of three added
     * points after deleting the first become 2 and 3.
     */
    private void reNameTimePointsIndices(){
        // Numbering starts at 2, the top-level time point is number 1
        for(int i = 0; i < llSetCustomTimeTemperature.getChildCount(); i++){
            TextView textView=((TextView)llSetCustomTimeTemperature.getChildAt(i).findViewById(R.id.timepoint));
            textView.setText(getResources().getString(R.string.text_timepoint) + " " + (i + 2));
        }
    }


    /**
     * Called when Next is pressed, after the collected time points are written to the host.
     */
    public interface OnNextClick {
        public void onNextClick();
    }

    /**
     * Called when Previous is pressed; no state is saved first.
     */
    public interface OnPreviousClick {
        public void onPreviousClick();
    }

    public void setOnNextClick(OnNextClick nextClickCallback) {
        this.nextClickCallback = nextClickCallback;
    }

    public void setOnPreviousClick(OnPreviousClick previousClickCallback) {
        this.previousClickCallback = previousClickCallback;
    }

    /**
     * Only tab 1 reacts, rebuilding the points in a way chosen by the host's flags.
     */
    @Override
    public void onViewPagerTabSelected(int viewPagerSelectedTabPosition) {

        if(viewPagerSelectedTabPosition == 1){
            thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
            // Adding without copying: clear everything and open one new top-level point in editing
            // mode.
            if(context.isAddingAnotherBean() && !context.isCopyingAnotherBean()){
                thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
                timePointBeanHashMap = new LinkedHashMap<View, TimePointBean>();
                context.setAddingAnotherBean(false);
                resetView();
                initialTopLevelTimePoint(addTimePointView, null);

                // Shows the editing layout instead of the summary so the user starts by setting
                // the first point.
                addTimePointView.findViewById(R.id.deleteDoneLayout).setVisibility(View.VISIBLE);
                addTimePointView.findViewById(R.id.editTimePointLayout).setVisibility(View.GONE);
                addTimePointView.findViewById(R.id.timepointSummary).setVisibility(View.GONE);
                addTimePointView.findViewById(R.id.setTimeTemperatureLayout).setVisibility(View.VISIBLE);

            }else if(context.isCopyingAnotherBean()){
                thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
                timePointBeanHashMap = new LinkedHashMap<View, TimePointBean>();
                context.setCopyingAnotherBean(false);
                resetView();


                // An empty list rebuilds nothing, so the top-level view keeps its old contents and
                // the new map stays empty.
                ArrayList<TimePointBean> timePointBeanArrayList = thermostatDaysTimePointBean.getTimePointBeanArrayList();

                for (int i = 0; i < timePointBeanArrayList.size(); i++) {

                    if (i == 0) {
                        initialTopLevelTimePoint(addTimePointView, timePointBeanArrayList.get(i));
                    } else {
                        addAnotherTimePoint(timePointBeanArrayList.get(i));

                    }

                }
            }else if(context.isEditingBean()){
                thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
                timePointBeanHashMap = new LinkedHashMap<View, TimePointBean>();
                context.setCopyingAnotherBean(false);
                resetView();
                ArrayList<TimePointBean> timePointBeanArrayList = thermostatDaysTimePointBean.getTimePointBeanArrayList();

                for(int i = 0; i < timePointBeanArrayList.size(); i++){

                    if(i==0){
                        initialTopLevelTimePoint(addTimePointView, timePointBeanArrayList.get(i));
                    }else{
                        addAnotherTimePoint(timePointBeanArrayList.get(i));

                    }

                }
            }

        }
    }

    /**
     * Zeroes the count and removes only the added points; the top-level view stays and is refilled
     * by its next setup.
     */
    private void resetView(){
        timePointsCreated = 0;
        llSetCustomTimeTemperature.removeAllViews();

    }

    @Override
    public void onClick(View v) {
        // Add creates a new point that follows the newest one.
        if(v.getId() == R.id.addAnotherTimePoint) {
            addAnotherTimePoint(null);
        }else if(v.getId() == R.id.nextTimeTemperatureSetButton){
            // Open points are closed through Done so their latest state reaches the map before it
            // is read.
            if (addTimePointView.findViewById(R.id.deleteDoneLayout).getVisibility() == View.VISIBLE) {
                doneTimeTemperatureSetButton.performClick();
            }
            // So is an added point that is still open.
            for (int i = 0; i < llSetCustomTimeTemperature.getChildCount(); i++) {
                View timePointChild = llSetCustomTimeTemperature.getChildAt(i);
                if (timePointChild.findViewById(R.id.deleteDoneLayout).getVisibility() == View.VISIBLE) {
                    timePointChild.findViewById(R.id.doneTimeTemperatureSetButton).performClick();
                }
            }
            // Without a callback, Next only closes open points and writes nothing to the host.
            if(nextClickCallback != null){
                // List order follows first insertion into the map, not clock time, so a point
                // edited again keeps its place.
                ArrayList<TimePointBean> timePointBeanArrayList = new ArrayList<TimePointBean>(timePointBeanHashMap.values());
                thermostatDaysTimePointBean.setTimePointBeanArrayList(timePointBeanArrayList);
                context.setThermostatDaysTimePointBean(thermostatDaysTimePointBean);
                nextClickCallback.onNextClick();
            }
        }else if(v.getId() == R.id.previousTimeTemperatureSetButton){
            // Previous only fires the callback; unsaved edits stay in the views.
            if(previousClickCallback != null){
                previousClickCallback.onPreviousClick();
            }
        }
    }

    /**
     * Sets the seek bar bounds from device attributes whose label contains the filter and whose
     * type is IntegerType; a null device leaves the bounds unchanged.
     */
    private void setRangeSeekerMinMaxTemp(Device device, String filter) {

        if (device != null) {
            for (Attribute attribute : device.getAttributes()) {
                // Matching is by substring, so every attribute whose label contains the filter
                // text is read.
                if (attribute.getLabel().contains(filter)) {
                    if (attribute.getDataType() instanceof IntegerType) {
                        try {
                            // Maximum keeps the larger of its current value and this attribute's
                            // converted maximum, across both calls and across restarts; the unit
                            // is C only for a C preference, else F.
                            TEMPERATURE_MAXIMUM_VALUE = (TEMPERATURE_MAXIMUM_VALUE > TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType) attribute.getDataType()).getMax(), DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null && "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()) ? "C" : "F")) ? TEMPERATURE_MAXIMUM_VALUE : TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType) attribute.getDataType()).getMax(), DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null && "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()) ? "C" : "F");
                            // Minimum is overwritten by each match, so the last matching attribute
                            // read sets it.
                            TEMPERATURE_MINIMUM_VALUE = TemperatureUtils.convertDlcTempToLocalToInt(((IntegerType) attribute.getDataType()).getMin(), DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null && "C".equalsIgnoreCase(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()) ? "C" : "F");
                        } catch (Exception e) {
                            // Any failure while converting sets both bounds to 40 and 99 in
                            // Fahrenheit, or those values converted for Celsius.
                            TEMPERATURE_MINIMUM_VALUE = isFahrenheitPreference() ? 40 : TemperatureUtils.toCelsius(40.0F);
                            TEMPERATURE_MAXIMUM_VALUE = isFahrenheitPreference() ? 99 : TemperatureUtils.toCelsius(99.0F);
                        }
                    }
                }
            }
        }
    }
}
