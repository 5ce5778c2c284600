/*
 * Runs the last page of the advanced thermostat schedule flow. It lists the day groups with their
 * time points, lets the user edit or delete a group or add another one, takes a schedule name and
 * an optional make-active choice, and saves the schedule to the gateway. The host passed to
 * newInstance owns the shared state: the device, the current day-group bean and the set of
 * committed beans. This page moves beans between them, and the next and previous callbacks switch
 * pages. Selecting pager position 2 rebuilds the summary from that state. Saving validates the
 * name, expands each group into one entry per day, sends an add request, reloads the schedules
 * after a pause and, if asked, finds the new schedule by name and sends an update that makes it
 * active, ending in a status dialog.
 */
package com.att.digitallife.fragments.thermostatschedules.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.schedule.Action;
import com.att.app2.core.api.rest.schedule.Schedule;
import com.att.app2.core.api.rest.schedule.ScheduleActive;
import com.att.app2.core.api.rest.schedule.ScheduleDay;
import com.att.app2.core.api.rest.schedule.ScheduleGroup;
import com.att.app2.core.api.rest.schedule.ScheduleModify;
import com.att.app2.core.api.rest.schedule.Time;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.thermostatschedules.CreateAdvancedThermostatSchedule;
import com.att.digitallife.fragments.thermostatschedules.LoadScheduleAsyncTask;
import com.att.digitallife.fragments.thermostatschedules.ThermostatDaysTimePointBean;
import com.att.digitallife.fragments.thermostatschedules.TimePointBean;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Review-and-save page. It reads and writes the host's bean state and raises OnNextClick or
 * OnPreviousClick so the host can change pages. It handles its own button clicks and reacts to
 * pager tab changes.
 */
public class CreateAdvancedThermostatScheduleReviewSave  extends BaseNavigationFragment implements View.OnClickListener, IViewPagerChangeListener {

    private static final String SCHEDULE_TYPE_SCHEDULE = "SCHEDULE";
    /**
     * Used as the id of the new schedule and of every day, time and device entry built in
     * createThermostatPayload.
     */
    private static final String SCHEDULE_ID = "*";
    /**
     * Schedule type sent with the update request that marks a schedule as the active one.
     */
    private static final String SCHEDULE_TYPE_NAME_ACTIVE = "NAMEORACTIVE";
    /**
     * Label of the device attribute whose absence decides whether the active-schedule note is
     * shown in onStart.
     */
    private static final String DEVICE_ATTRIBUTE_POWER_SOURCE = "power-source";
    /**
     * Command for the request that creates the schedule; SCHEDULE_UPDATE_COMMAND is used later to
     * activate it.
     */
    private static final String SCHEDULE_ADD_COMMAND = "add";
    private static final String SCHEDULE_UPDATE_COMMAND = "update";

    private EditText scheduleName;
    private RelativeLayout rootView;
    private LinearLayout llTimePointSummary;
    private LinearLayout llScheduleAnotherDay;
    private CustomToggleButton toggleButton;
    /**
     * Day group under review, taken from the host each time position 2 is selected. The edit and
     * delete handlers set it to null when the group they act on was not in the host's committed
     * set, so onClick then has nothing to commit.
     */
    private ThermostatDaysTimePointBean thermostatDaysTimePointBean;
    private String[] daysOfWeek;
    /**
     * Unit handed to TemperatureUtils when the payload is built; onStart replaces this default
     * with the user's preference when one exists.
     */
    private String temperaturePref = "F";
    private Button saveScheduleButton;
    private CheckBox ivMakeActive;
    private View ivMakeActiveLayout;

    /**
     * Flipped on each tap of the make-active row and read only after the schedules reload, to
     * decide whether an activation request follows.
     */
    private boolean makeScheduleActive = false;
    /**
     * Counts schedule loads that did not yet contain the new name; loadSchedules stops reloading
     * once it reaches 5.
     */
    private int scheduleReloads = 0;
    /**
     * Wait dialog shown during the save. It is created only when this is null, and it is set back
     * to null whenever it is dismissed, so the next save can show a fresh one.
     */
    private ProgressDialog progressBar;
    /**
     * Name of the schedule being saved, kept so the reloaded schedules can be searched for its id.
     */
    private String thermostatScheduleName;
    private Device device;
    public static interface OnPreviousClick{
        public void onPreviousClick();
    }

    public static interface OnNextClick{
        public void onNextClick();
    }

    /**
     * Host that holds the device and the bean state; it is not an Android Context. onStart calls
     * it at once, so it must be set through newInstance before the fragment starts.
     */
    private CreateAdvancedThermostatSchedule context;

    /**
     * Stores the host directly on the fragment instead of in an arguments bundle.
     */
    public static CreateAdvancedThermostatScheduleReviewSave newInstance(CreateAdvancedThermostatSchedule context) {
        CreateAdvancedThermostatScheduleReviewSave fragment =new CreateAdvancedThermostatScheduleReviewSave();
        fragment.context=context;
        return fragment;

    }

    private OnPreviousClick previousClickCallback;

    public void setOnNextClick(OnNextClick nextClickCallback) {
        this.nextClickCallback = nextClickCallback;
    }

    private OnNextClick nextClickCallback;

    public void setOnPreviousClick(OnPreviousClick previousClickCallback) {
        this.previousClickCallback = previousClickCallback;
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

    /**
     * Only inflates the layout; the views are looked up and wired in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LLog.i("onCreateView : CreateThermostatScheduleAdvancedReviewSave");

        rootView = (RelativeLayout) inflater.inflate(
                R.layout.fragment_create_thermostat_advanvced_schedule_review_save, container, false);
        return rootView;
    }

    /**
     * Looks up and wires the views each time the fragment starts, and reads the device and the
     * user's temperature unit at this point. Bean data is not loaded here; it arrives when the
     * pager selects this page.
     */
    @Override
    public void onStart() {

        LLog.i("onStart : CreateThermostatScheduleAdvancedReviewSave");
        super.onStart();
        device =context.getDevice();
        daysOfWeek = getResources().getStringArray(R.array.daysOfWeek);
        llTimePointSummary= (LinearLayout) rootView.findViewById(R.id.timepointSummary);
        llScheduleAnotherDay= (LinearLayout) rootView.findViewById(R.id.schedule_another_day_layout);

        // A null preference falls back to Fahrenheit, so the payload always has a unit to convert
        // with.
        if(DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null)
            temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
        else
            temperaturePref = "F";

        scheduleName = (EditText) rootView.findViewById(R.id.schedule_name);
        scheduleName.setTypeface(FontManager.getClearViewAttRegularTypeface());

        ivMakeActive = (CheckBox) rootView.findViewById(R.id.active_selected);
        ivMakeActiveLayout = rootView.findViewById(R.id.llactiveSelected);
        ivMakeActiveLayout.setOnClickListener(this);

        View note = rootView.findViewById(R.id.thermostatActiveScheduleNote);

        // getAttributeValue returns the text "null" when there is no device or no attribute with
        // that label. The note is therefore shown when the power-source attribute is missing, or
        // when its value reads "null" in any case.
        if (getAttributeValue(device,DEVICE_ATTRIBUTE_POWER_SOURCE).equalsIgnoreCase("null")){
            note.setVisibility(View.VISIBLE);
        }else{
            note.setVisibility(View.GONE);
        }

        Button savePreviousButton=(Button) rootView.findViewById(R.id.previousReviewButton);
        savePreviousButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        savePreviousButton.setOnClickListener(this);

        saveScheduleButton=(Button) rootView.findViewById(R.id.saveScheduleButton);
        saveScheduleButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        saveScheduleButton.setOnClickListener(this);

        // The yes/no toggle asks whether another day group should be added. Its listener is
        // attached in onViewPagerTabSelected, not here.
        toggleButton=(CustomToggleButton) rootView.findViewById(R.id.toggleButton);
        toggleButton.setTextOff(getString(R.string.no));
        toggleButton.setTextOn(getString(R.string.yes));

    }

    /**
     * Position 2 is this page in the host's pager; other positions are ignored.
     */
    @Override
    public void onViewPagerTabSelected(int position) {

        if (position==2){
        thermostatDaysTimePointBean =context.getThermostatDaysTimePointBean();

            // The listener is removed before the reset so that setChecked(false) does not fire it.
            // The two lines after the reset put the button text and the host flag into the same
            // not-adding state explicitly.
            toggleButton.setOnCheckedChangeListener(null);
            toggleButton.setChecked(false);
            saveScheduleButton.setText(getString(R.string.save));
            context.setAddingAnotherBean(false);

            // While checked, the save button shows the next text and onClick follows its
            // add-another branch. onClick tells the branches apart by comparing the button text
            // with the save string.
            toggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View view, boolean isChecked) {
                if (isChecked){
                    saveScheduleButton.setText(getString(R.string.btn_next));
                    context.setAddingAnotherBean(true);

                }else{
                    saveScheduleButton.setText(getString(R.string.save));
                    context.setAddingAnotherBean(false);
                }
            }

        });
            populateTimePointSummary();
        }

    }

    /**
     * Rebuilds the summary list: one block per day group, each with a heading of its days, edit
     * and delete buttons, and one row per time point. It also decides whether the
     * schedule-another-day row stays visible.
     */
    private void populateTimePointSummary() {

        // Collects the days of every group, duplicates included, for the coverage check at the
        // end.
        ArrayList<Integer> checkSelectedDays = new ArrayList<Integer>();
        // Always passed as false, so each heading lists only its own group's days.
        boolean isSettingClicked=false;
        llTimePointSummary.removeAllViews();
        // Works on a copy of the host set, so removing from it does not change the host. The
        // current bean is then added, and because this is a set, a bean that is already equal to a
        // member is not added twice.
        final LinkedHashSet<ThermostatDaysTimePointBean> setofTimePints = new LinkedHashSet<ThermostatDaysTimePointBean>(context.getThermostatDaysTimePointBeanHashSet());
        setofTimePints.add(thermostatDaysTimePointBean);

        for (final ThermostatDaysTimePointBean thermostatDaysTimePointBean:setofTimePints  ) {
            checkSelectedDays.addAll(Arrays.asList(thermostatDaysTimePointBean.getDaysSelected()));

            ArrayList<TimePointBean> timePointBeanArrayList = thermostatDaysTimePointBean.getTimePointBeanArrayList();

          // Each block is tagged with its bean; the edit and delete handlers read that tag to know
          // which group they act on.
          final LinearLayout teview = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.time_pointview_review_view, llTimePointSummary, false);
            teview.setTag(thermostatDaysTimePointBean);
            TextView textView=(TextView) teview.findViewById(R.id.days);
            setSchedulingText(setofTimePints, thermostatDaysTimePointBean, textView, isSettingClicked);
            Button editbutton=(Button) teview.findViewById(R.id.edit_thermostat_schedule);
            editbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nextClickCallback!=null) {

                        // Walks three parents up from the button to reach the block tagged with
                        // the bean. This depends on how the buttons are nested in the row layout;
                        // if the result is not a LinearLayout, nothing happens.
                        final ViewParent layout=view.getParent().getParent().getParent();
                        if (layout instanceof LinearLayout){

                        }else{
                            return;
                        }
                        final LinearLayout view1= (LinearLayout) layout;

                                    // The scan only confirms that the tapped block is still in the
                                    // list; the bean itself is read from the block's tag.
                                    for(int i=0;i<llTimePointSummary.getChildCount();i++){
                                        if(   llTimePointSummary.getChildAt(i).getTag().equals(view1.getTag())){
                                            ThermostatDaysTimePointBean thermostatDaysTimePointBean1= (ThermostatDaysTimePointBean) view1.getTag();
                                            // Takes the edited group out of the committed set. If
                                            // it was not there, it was the uncommitted current
                                            // bean, so the current bean is dropped. Otherwise the
                                            // current bean is committed, so that it is not lost
                                            // while another group is being edited.
                                            if(!context.getThermostatDaysTimePointBeanHashSet().remove(thermostatDaysTimePointBean1)){
                                                CreateAdvancedThermostatScheduleReviewSave.this.thermostatDaysTimePointBean=null;
                                            }
                                            if (CreateAdvancedThermostatScheduleReviewSave.this.thermostatDaysTimePointBean!=null)
                                            context.getThermostatDaysTimePointBeanHashSet().add(CreateAdvancedThermostatScheduleReviewSave.this.thermostatDaysTimePointBean);

                                            // The edited group becomes the host's current bean,
                                            // and the host is told this is an edit before the page
                                            // moves forward.
                                            context.setThermostatDaysTimePointBean(thermostatDaysTimePointBean1);
                                             context.setEditingBean(true);
                                      break;
                                        }
                                    }



                        nextClickCallback.onNextClick();

                    }

                }
            });


            Button deletbutton=(Button) teview.findViewById(R.id.delete_thermostat_schedule);
            // Asks for confirmation in a custom dialog before removing a day group.
            deletbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final ViewParent layout=view.getParent().getParent().getParent();
                    if (layout instanceof LinearLayout){

                    }else{
                        return;
                    }
                    final LinearLayout view1= (LinearLayout) layout;

                    LayoutInflater inflater =getActivity().getLayoutInflater();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final View layoutb = inflater.inflate(
                            R.layout.dialog_delete_warning, null);
                    TextView title = (TextView) layoutb.findViewById(R.id.tvTitle);
                    title.setText(R.string.deleteTimePoint);
                    TextView info = (TextView) layoutb.findViewById(R.id.tvInfo);
                    info.setText(getString(R.string.timePointDeleteConfirmation));
                    TextView cancelButton = (TextView) layoutb
                            .findViewById(R.id.btnCancel);
                    TextView deleteButton = (TextView) layoutb
                            .findViewById(R.id.btnDelete);

                    final AlertDialog alertDialog = builder.create();
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removes the group from the host set and from the local copy. As in
                            // edit, a group that was not in the host set is the current bean,
                            // which is cleared so that the next save does not commit it again.
                            alertDialog.dismiss();

                            for(int i=0;i<llTimePointSummary.getChildCount();i++){
                                if(   llTimePointSummary.getChildAt(i).getTag().equals(view1.getTag())){
                                    ThermostatDaysTimePointBean thermostatDaysTimePointBean1= (ThermostatDaysTimePointBean) view1.getTag();
                                    if(!context.getThermostatDaysTimePointBeanHashSet().remove(thermostatDaysTimePointBean1)){
                                        CreateAdvancedThermostatScheduleReviewSave.this.thermostatDaysTimePointBean =null;
                                    }
                                    setofTimePints.remove(thermostatDaysTimePointBean1);
                                    // Once a group is gone, the days cannot all be covered, so the
                                    // add-another row is shown again.
                                    llScheduleAnotherDay.setVisibility(View.VISIBLE);
                                   break;
                                }
                            }

                            llTimePointSummary.removeView(view1);

                            // When the last group is deleted, the page advances through the next
                            // callback instead of showing an empty review.
                            if (setofTimePints.size()==0){
                                if (nextClickCallback!=null) {
                                    nextClickCallback.onNextClick();
                                }
                            }


                            // Sends the same schedule DeviceChangeRequest through the device data
                            // controller that loadSchedules sends after a save.
                            DeviceChangeRequest requestDevice = new DeviceChangeRequest("0", "schedule", "","");
                            DLAppData.instance().getDeviceDataController().updateDeviceData(requestDevice, false);

                        }
                    });

                    alertDialog.setView(layoutb, 0, 0, 0, 0);
                    alertDialog.show();
                }
            });

            // One row per time point: its time in AM/PM form, then the cool and heat set points
            // followed by a degree sign, shown as stored with no unit conversion.
            for (int i=0;i<timePointBeanArrayList.size();i++)
            {

                LinearLayout simpleLayout = (LinearLayout) getActivity().getLayoutInflater().inflate( R.layout.thermostat_summary_row_view,teview, false);
                TextView thermostatScheduleTimeValue= (TextView) simpleLayout.findViewById(R.id.thermostatScheduleTimeValue);
                thermostatScheduleTimeValue.setText(Utilities.getInstance().convertTimeToAmPmFormat(timePointBeanArrayList.get(i).getTime()));
                // The content description repeats the displayed time, so accessibility services
                // read the formatted time.
                thermostatScheduleTimeValue.setContentDescription(thermostatScheduleTimeValue.getText());


                TextView coolValue= (TextView) simpleLayout.findViewById(R.id.thermostatScheduleCoolValue);
                coolValue.setText(timePointBeanArrayList.get(i).getCoolPoint()+getString(R.string.degree_symbol));

                TextView heatValue= (TextView) simpleLayout.findViewById(R.id.thermostatScheduleHeatValue);
                heatValue.setText(timePointBeanArrayList.get(i).getHeatPoint()+getString(R.string.degree_symbol));

                teview.addView(simpleLayout);
            }

            llTimePointSummary.addView(teview);

        }




        // Runs after every setSchedulingText call, so this decides the final state of the row.
        // Example: one group with days 0-4 and one with 5 and 6 gives 7 entries, so the row is
        // hidden. Duplicate days also count toward the 7.
        if (checkSelectedDays.size() > 6) {
            llScheduleAnotherDay.setVisibility(View.INVISIBLE);
        }
        else{
            llScheduleAnotherDay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the days heading for a group. With edit true, it uses the sorted union of all groups'
     * days; otherwise it uses only this group's days, in their stored order. It hides the
     * add-another row when the text is the every-day string.
     */
    private void setSchedulingText(LinkedHashSet<ThermostatDaysTimePointBean> setofTimePints, ThermostatDaysTimePointBean thermostatDaysTimePointBean, TextView textView,boolean edit) {

        ArrayList<Integer> listofDaysToSchedule=new ArrayList<Integer>();
        if (edit){
            for (ThermostatDaysTimePointBean thermostatDaysTimePointBe:setofTimePints){
                Integer[] daysArray = thermostatDaysTimePointBe.getDaysSelected();
                for(int i = 0; i < daysArray.length; i++) {
                    listofDaysToSchedule.add(daysArray[i]);
                }
            }

            Collections.sort(listofDaysToSchedule);

        }else {
            Integer[] daysArray = thermostatDaysTimePointBean.getDaysSelected();

            for(int i = 0; i < daysArray.length; i++) {
                listofDaysToSchedule.add(daysArray[i]);
            }
        }

        textView.setText(getString(R.string.text_scheduling)+" " + formatSchedulingString(listofDaysToSchedule));
        if (formatSchedulingString(listofDaysToSchedule).equalsIgnoreCase(getString(R.string.text_everyDay))){
            llScheduleAnotherDay.setVisibility(View.INVISIBLE);
        }else{
            llScheduleAnotherDay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns day indices into short text. Duplicates are removed but the first-seen order is kept,
     * and each index selects an entry of the daysOfWeek array. The list must hold at least one
     * day, because the last element is always read.
     */
    private String formatSchedulingString(ArrayList<Integer> days) {
        //Check for every day customizer
        ArrayList<Integer> daysSelected = new ArrayList<Integer>(new LinkedHashSet<Integer>(days));
        StringBuffer stringBuff = new StringBuffer();
        // Seven distinct days give the every-day text, whatever their order.
        if (daysSelected.size() == 7) {
            return getString(R.string.text_everyDay);
        }

        // The weekend and weekday checks read positions, so they match only ascending input:
        // exactly 5 then 6 for weekends, and five days starting at 0 and ending at 4 for weekdays.
        if (daysSelected.size() == 2 && daysSelected.get(0) == 5 && daysSelected.get(1) == 6) {
            return getString(R.string.text_weekends);
        }

        if (daysSelected.size() == 5 && daysSelected.get(0) == 0 && daysSelected.get(4) == 4) {
            return getString(R.string.text_weekdays);
        }

        // Runs of consecutive days collapse to first-last. Example: [0,1,2,4] writes "d0-" at 0,
        // skips 1 because the text already ends in a dash, writes "d2," at 2 where the gap starts,
        // and then the final append adds d4, giving "d0-d2,d4".
        for (int i = 0; i < daysSelected.size() - 1; i++) {

            if (daysSelected.get(i) - daysSelected.get(i + 1) == -1){

                if (stringBuff.length() == 0){
                    stringBuff.append(daysOfWeek[daysSelected.get(i)] + "-");
                } else if (stringBuff.lastIndexOf("-") != stringBuff.length() - 1){
                    stringBuff.append(daysOfWeek[daysSelected.get(i)] + "-");
                }

            } else {
                stringBuff.append(daysOfWeek[daysSelected.get(i)] + ",");
            }

        }

        stringBuff.append(daysOfWeek[daysSelected.get(daysSelected.size() - 1)]);

        return stringBuff.toString();

    }


    /**
     * Dispatches the three clickable items: the save/next button, the previous button and the
     * make-active row.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.saveScheduleButton){

            // The button text shows which mode the toggle set. In save mode the current group is
            // committed to the host set first, so that it is part of the payload.
            if (getString(R.string.save).equalsIgnoreCase(saveScheduleButton.getText().toString())) {
                if(thermostatDaysTimePointBean!=null){
                    context.getThermostatDaysTimePointBeanHashSet().add(thermostatDaysTimePointBean);
                }
                saveThermostatSchedule(scheduleName.getText().toString());
            } else {
                // Add-another mode: commits the current group, gives the host a fresh empty bean
                // to fill in, and moves forward. Nothing happens if no next callback is set.
                if (nextClickCallback!=null) {
                    if(thermostatDaysTimePointBean!=null){
                        context.getThermostatDaysTimePointBeanHashSet().add(thermostatDaysTimePointBean);
                    }
                    context.setThermostatDaysTimePointBean(new ThermostatDaysTimePointBean());
                    context.setAddingAnotherBean(true);
                    nextClickCallback.onNextClick();
                 }
            }

        }else if (view.getId()==R.id.previousReviewButton){
            if (previousClickCallback!=null) {

                // Uncommits the current group before going back, so that the earlier pages edit it
                // as the working bean rather than a committed copy.
                context.getThermostatDaysTimePointBeanHashSet().remove(thermostatDaysTimePointBean);
                previousClickCallback.onPreviousClick();
            }

        }else if (view.getId() == R.id.llactiveSelected) {
            // The checkbox only mirrors this flag. The announcement tells accessibility users the
            // new state, because the tap lands on the surrounding row.
            makeScheduleActive = !makeScheduleActive;
            if (makeScheduleActive) {
                ivMakeActive.setChecked(true);
                ivMakeActiveLayout.announceForAccessibility(getString(R.string.text_make_active_schedule)+ getString(R.string.accessibility_selected));
            } else {
                ivMakeActive.setChecked(false);
                ivMakeActiveLayout.announceForAccessibility(getString(R.string.text_make_active_schedule)+ getString(R.string.accessibility_notSelected));
            }

        }
    }

    /**
     * Returns the value of the first attribute whose label matches exactly. If there is no device
     * or no match, it returns the four-letter text "null" rather than a null reference, so callers
     * can call string methods on the result.
     */
    private String getAttributeValue(Device device,String attributeLabel){
        if(device != null){
            for(Attribute attr : device.getAttributes()){
                if(attr.getLabel().equals(attributeLabel)){
                    return attr.getValue();
                }
            }
        }
        return "null";
    }

    private boolean textContainsSpecialCharacter(String s) {

        // Any character other than an ASCII letter, a digit or a space counts as special. Example:
        // "Home 2" passes and "Home-2" fails.
        Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s);
        boolean matchFound = matcher.find();
        if (matchFound){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Compares the name, ignoring case, against the cached schedules of this device's group. It
     * returns false when the cache, the device or the group is missing or the group has no
     * schedules.
     */
    private boolean nameAlreadyUsed(String name){

        if (DLAppData.instance().getAppScheduleContent() != null && device != null) {
            ScheduleGroup mScheduleGroup = DLAppData.instance().getAppScheduleContent().scheduleGroups.get(device.getDeviceGuid());
            if (mScheduleGroup == null ||
                    mScheduleGroup.schedules == null ||
                    mScheduleGroup.schedules.size() <= 0) {
                return false;
            }
            for (com.att.app2.core.api.rest.schedule.Schedule schedule : mScheduleGroup.schedules) {
                if(name.equalsIgnoreCase(schedule.getName()))
                return true;
            }

        }

        return false;
    }

    /**
     * Checks the name in a fixed order and stops at the first failure, with a long toast: blank
     * after trimming, longer than 25 characters after trimming, containing a special character, or
     * already used. Example: a 26-letter name fails on length before the character check runs.
     */
    private boolean isNameValid(String scheduleName){

        if (scheduleName.trim().length()==0){
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.name_blank_error),Toast.LENGTH_LONG).show();
            return false;
        }else if(scheduleName.trim().length()>25){
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.long_name_error),Toast.LENGTH_LONG).show();
            return false;
        }else if(textContainsSpecialCharacter(scheduleName)){
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.name_contain_special_characters_error),Toast.LENGTH_LONG).show();
            return false;
        }else if(nameAlreadyUsed(scheduleName)){
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.name_already_used_error),Toast.LENGTH_LONG).show();
            return false;
        }else {

            return true;
        }

    }

    /**
     * Expands each day group into one copy per selected day, with the copy's day set to that day's
     * name from daysOfWeek. Example: a group for days 0 and 1 with three time points becomes two
     * entries, each carrying all three time points. Groups are visited in the order of the list
     * passed in.
     */
    private ArrayList<ThermostatDaysTimePointBean> createTimePointArray(ArrayList<ThermostatDaysTimePointBean> thermostatDaysTimePointBeanArrayList) {

        String[] daysOfWeek = getResources().getStringArray(R.array.daysOfWeek);
        ArrayList<ThermostatDaysTimePointBean> tpArrayList = new ArrayList<>();
        for(int i=0;i<thermostatDaysTimePointBeanArrayList.size();i++){
            ArrayList<Integer> days=new ArrayList<>();
            days.addAll(Arrays.asList(thermostatDaysTimePointBeanArrayList.get(i).getDaysSelected()));
            ThermostatDaysTimePointBean[] timepoints = new ThermostatDaysTimePointBean[days.size()];

            for (int j = 0; j < days.size(); j++) {
                timepoints[j] = new ThermostatDaysTimePointBean();

                timepoints[j] = thermostatDaysTimePointBeanArrayList.get(i).copy();
                timepoints[j].setDay(daysOfWeek[days.get(j)]);

                tpArrayList.add(timepoints[j]);

            }
        }

        return tpArrayList;
    }

    /**
     * Builds the add payload. Each expanded day becomes a ScheduleDay named with the lowercased
     * day text. Each of its time points becomes a Time holding one device entry for this
     * thermostat, with a cool action under oid 1035 and a heat action under oid 1034, both
     * converted with the user's unit. Example: days 0 and 1 with two time points give two days of
     * two times each.
     */
    private Schedule createThermostatPayload(String scheduleName) {

        // Uses the host's committed set, so onClick must add the current bean to it before this
        // runs.
        ArrayList<ThermostatDaysTimePointBean> timepoints=createTimePointArray(new ArrayList<ThermostatDaysTimePointBean>(context.getThermostatDaysTimePointBeanHashSet()));

        ScheduleDay[] scheduleDays = new ScheduleDay[timepoints.size()];
        ArrayList<ScheduleDay> scheduleDaysList = new ArrayList<ScheduleDay>();
        Schedule schedule = new Schedule();
        for(int index=0;index < timepoints.size();index++){

            scheduleDays[index] = new ScheduleDay();
            scheduleDays[index].setId(SCHEDULE_ID);
            ThermostatDaysTimePointBean day = timepoints.get(index);
            ArrayList<TimePointBean> timePointBeans =day.getTimePointBeanArrayList();
            ArrayList<Time> dateTimes = new ArrayList<Time>();
            scheduleDays[index].setName(day.getDay().toLowerCase());
            for(int index2=0;index2<timePointBeans.size();index2++){

                ArrayList<Action> actions = new ArrayList<Action>();
                ArrayList<com.att.app2.core.api.rest.schedule.Device> devices  = new ArrayList<com.att.app2.core.api.rest.schedule.Device>();
                // These arrays are sized by the time point count, but each pass fills only slot
                // index2. Every Time gets its own new device list containing a single device
                // entry.
                Time[] times = new Time[timePointBeans.size()];
                com.att.app2.core.api.rest.schedule.Device[] device=new com.att.app2.core.api.rest.schedule.Device[timePointBeans.size()];
                times[index2] = new Time();
                times[index2].setId(SCHEDULE_ID);
                device[index2]=new com.att.app2.core.api.rest.schedule.Device();
                // this.device is the thermostat field; the local array named device shadows it
                // inside this loop.
                device[index2].setDguid(this.device.getDeviceGuid());
                device[index2].setId(SCHEDULE_ID);
                Action coolpoint = new Action();
                coolpoint.setOid("1035");
                coolpoint.setValue(TemperatureUtils.getTempInDLCFormat(String.valueOf(timePointBeans.get(index2).getCoolPoint()),temperaturePref));
                actions.add(coolpoint);
                Action heatpoint = new Action();
                heatpoint.setOid("1034");
                heatpoint.setValue(TemperatureUtils.getTempInDLCFormat(String.valueOf(timePointBeans.get(index2).getHeatPoint()),temperaturePref));
                actions.add(heatpoint);
                device[index2].setActions(actions);
                devices.add(device[index2]);
                times[index2].setTime(timePointBeans.get(index2).getTime());
                times[index2].setDevices(devices);
                dateTimes.add(times[index2]);
            }
            scheduleDays[index].setPayloads(dateTimes);
            scheduleDaysList.add(scheduleDays[index]);
        }

        schedule.setName(scheduleName);
        schedule.setDaysOfWeek(scheduleDaysList);
        schedule.setScheduleType(SCHEDULE_TYPE_SCHEDULE);
        schedule.setId(SCHEDULE_ID);

        return schedule;
    }

    /**
     * Validates the name, then sends the add request on the thread pool while the wait dialog is
     * shown. A success response continues in loadSchedules; a null response or a negative code
     * shows the error dialog.
     */
    private void saveThermostatSchedule(String scheduleName){
        // Paired with refreshClock(false) after the schedules reload, or when the name is rejected.
        DLAppData.instance().refreshClock(true);

        if (isNameValid(scheduleName)){

            // Kept both here and in DLAppData; the field is what loadSchedules uses to look up the
            // new id by name.
            this.thermostatScheduleName = scheduleName;
            DLAppData.instance().setScheduleName(scheduleName);

            if (device!= null ) {
                ScheduleModify scheduleRequest = new ScheduleModify();
                scheduleRequest.setScheduleGroupID(device.getDeviceGuid());
                scheduleRequest.setCmd(SCHEDULE_ADD_COMMAND);
                scheduleRequest.setPayload(createThermostatPayload(scheduleName));
                AsyncTask<ScheduleModify, String, BaseMessage> saveScheduleTask = new AsyncTask<ScheduleModify, String, BaseMessage>(){

                    @Override
                    protected void onPreExecute(){
                        // If a wait dialog from an earlier attempt still exists, it is reused
                        // rather than stacked. It is made non-cancellable so the user cannot leave
                        // the dialog while the request runs.
                        if (progressBar == null) {
                            progressBar = new ProgressDialog(getActivity());
                            SpannableString ss=  new SpannableString(getResources().getString(R.string.please_wait));
                            ss.setSpan(new TypefaceSpan(getActivity().getApplicationContext(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            progressBar.setMessage(ss);
                            progressBar.show();
                            progressBar.setCancelable(false);
                            progressBar.setCanceledOnTouchOutside(false);
                        }
                    }

                    @Override
                    protected BaseMessage doInBackground(ScheduleModify... request) {
                        BaseMessage response = DLAppData.instance().getRestManager().getScheduleService().setSchedule(DLAppData.instance().getGatewayId(), "0", "schedule-change", request[0]);
                        if (response != null) {
                            return response;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(BaseMessage responseThermostatModify) {

                        // A response code of zero or more counts as success. Only then are the
                        // schedules reloaded; activation, if chosen, happens after that reload.
                        if(responseThermostatModify!=null && responseThermostatModify.code>=0){
                            loadSchedules();
                        }else {
                            showThermostatStatusDialog(false);
                            LLog.d("Some problem with schedule save");
                        }

                    }

                };
                // A failure to start the task is only logged, so no dialog appears in that case.
                try {
                    saveScheduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,scheduleRequest);
                } catch (Exception e) {
                    LLog.d("Exception thrown in setting the schedule");
                }
            }

        } else {
            DLAppData.instance().refreshClock(false);
        }
    }

    /**
     * Reloads the schedule content on the thread pool through LoadScheduleAsyncTask, then either
     * activates the new schedule or reports the result. This method may call itself again from
     * onPostExecute.
     */
    private void loadSchedules() {
        LoadScheduleAsyncTask loadScheduleAsyncTask=new LoadScheduleAsyncTask() {
            @Override
            protected void onPreExecute() {
                DLAppData.instance().setIsScheduleTaskRunning(false);
            }

            @Override
            protected String doInBackground(Boolean... arg0) {
                // The 2000 ms pause before the reload runs here, off the main thread.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The inherited load runs after the pause; its result string is not used by
                // onPostExecute.
                return super.doInBackground(arg0);
            }

            @Override
            protected void onPostExecute(String o) {
                DLAppData.instance().setIsScheduleTaskRunning(false);
                // The new schedule's id is looked up by name in the freshly loaded content. If it
                // is not there yet, the reload runs again, with its pause, up to five loads in all.
                // The early return skips the device change request and refreshClock(false) for that
                // round. When the name is still not found, the save is reported without making the
                // schedule active.
                if (makeScheduleActive){
                    String scheduleId = readThermostatData(thermostatScheduleName);
                    if (StringUtils.isEmpty(scheduleId) && ++scheduleReloads < 5){
                        loadSchedules();
                        return;
                    }else if (StringUtils.isEmpty(scheduleId)){
                        showThermostatStatusDialog(true);
                    }else {
                        makeScheduleActive(scheduleId);
                    }
                } else {
                    showThermostatStatusDialog(true);
                }


                // Runs once per finished save, after the activation request has been started or
                // the dialog shown. It sends the schedule change request and ends the
                // refreshClock(true) begun in saveThermostatSchedule.
                DeviceChangeRequest requestDevice = new DeviceChangeRequest("0", "schedule", "","");
                DLAppData.instance().getDeviceDataController().updateDeviceData(requestDevice, false);
                DLAppData.instance().refreshClock(false);

            }
        };

        loadScheduleAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Maps schedule names to ids for this device's group in the current cache and returns the id
     * for the exact name, so case must match here, unlike in nameAlreadyUsed. If two schedules
     * share a name, the last one wins. It returns null when the cache or the group is missing or
     * empty, or when the name is not found.
     */
    private String readThermostatData(String scheduleName) {

        Map<String,String> schedulesForDevice=new HashMap<>();

        if (DLAppData.instance().getAppScheduleContent() != null && device != null) {
            ScheduleGroup mScheduleGroup = DLAppData.instance().getAppScheduleContent().scheduleGroups.get(device.getDeviceGuid());
            if (mScheduleGroup == null ||
                    mScheduleGroup.schedules == null ||
                    mScheduleGroup.schedules.size() <= 0) {
                return null;
            }
            for (com.att.app2.core.api.rest.schedule.Schedule schedule : mScheduleGroup.schedules) {
                 schedulesForDevice.put(schedule.getName(), schedule.getId());
            }
        }

        return schedulesForDevice.get(scheduleName);
    }

    /**
     * Sends an update request that makes the given schedule active. An empty id only closes the
     * wait dialog and shows nothing else.
     */
    private void makeScheduleActive(String scheduleId) {
        if(scheduleId == null || StringUtils.isEmpty(scheduleId)) {
            if (progressBar!=null && progressBar.isShowing()){
                progressBar.dismiss();
                progressBar=null;
            }
            return;
        }

        DLAppData.instance().setScheduleID(scheduleId);
        ScheduleModify scheduleModify = new ScheduleModify();
        scheduleModify.setScheduleGroupID(device.getDeviceGuid());
        scheduleModify.setCmd(SCHEDULE_UPDATE_COMMAND);

        ScheduleActive scheduleActive = new ScheduleActive();
        // If the id equals the text of the off string, -1 is sent as the active value; otherwise
        // the id itself is sent.
        if (scheduleId.equalsIgnoreCase(getString(R.string.off))) {
            scheduleActive.setActive("-1");
        } else {
            scheduleActive.setActive(scheduleId);
        }
        scheduleActive.setScheduleType(SCHEDULE_TYPE_NAME_ACTIVE);

        scheduleModify.setPayload(scheduleActive);

        AsyncTask<ScheduleModify, String, BaseMessage> activeScheduleRequest = new AsyncTask<ScheduleModify, String, BaseMessage>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected BaseMessage doInBackground(ScheduleModify... request) {
                BaseMessage response = DLAppData.instance().getRestManager().getScheduleService().setSchedule(DLAppData.instance().getGatewayId(),"0","schedule-change",request[0]);
                if (response != null) {
                    return response;
                }
                return null;
            }

            @Override
            protected void onPostExecute(BaseMessage s) {
                // Opens the success dialog without reading the response.
                showThermostatStatusDialog(true);
            }
        };

        activeScheduleRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scheduleModify);

    }

    /**
     * isSuccess picks the success or error text. In both cases OK returns to the host device's settings.
     * The dialog cannot be cancelled, so OK is the only way out.
     */
    private void showThermostatStatusDialog(boolean isSuccess) {
        // Closes the wait dialog first and sets the field to null, so that the null check in the
        // save task's onPreExecute creates a new one next time.
        if (progressBar!=null && progressBar.isShowing()){
            progressBar.dismiss();
            progressBar=null;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = inflater.inflate(R.layout.dialog_general_confirmation, null);
        TextView mTitleView = (TextView) layout.findViewById(R.id.tvConfirmationDialogTitle);
        mTitleView.setText(R.string.text_schedule);
        String resString=isSuccess?getString(R.string.schedule_create_success):getString(R.string.schedule_create_error);
        TextView mInfoTextView = (TextView) layout.findViewById(R.id.tvConfirmationDialogInfo);
        mInfoTextView.setText(resString);
        TextView mOkButton = (TextView) layout.findViewById(R.id.btnConfirmationDialogOK);
        mOkButton.setText(getString(R.string.btn_ok));

        final AlertDialog mAlertDialog = builder.create();
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                // Reads the device from the host again, rather than from the field, to choose
                // which device's settings to return to.
                context.goBackToDeviceSettings(context.getDevice().getDeviceGuid());
            }
        });

        mAlertDialog.setView(layout, 0, 0, 0, 0);
        mAlertDialog.show();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
}
