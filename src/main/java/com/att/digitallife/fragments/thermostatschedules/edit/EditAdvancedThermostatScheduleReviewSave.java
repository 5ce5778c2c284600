/*
 * Runs the review-and-save step of editing an advanced thermostat schedule: it lists every day
 * group with its time points, lets the user edit or delete a group, add another group, mark the
 * schedule active, delete the whole schedule, or save it. Day groups are held by the host screen
 * in two places, a committed set and one in-progress bean, and the edit, delete, next and previous
 * handlers move beans between them. Saving checks the name, expands each group into one entry per
 * day and sends an update request, then optionally an activation request, then a schedule reload,
 * and ends with a dialog that returns to device settings. A single progress dialog field is shared
 * by these chained tasks, and each task clears it when it closes it.
 */
package com.att.digitallife.fragments.thermostatschedules.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.att.app2.core.api.rest.schedule.ScheduleId;
import com.att.app2.core.api.rest.schedule.ScheduleModify;
import com.att.app2.core.api.rest.schedule.Time;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.thermostatschedules.EditAdvancedThermostatSchedule;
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
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Page of the host's pager; the host passes itself in through newInstance and receives navigation
 * through the next and previous callbacks.
 */
public class EditAdvancedThermostatScheduleReviewSave extends BaseNavigationFragment implements View.OnClickListener,IViewPagerChangeListener {


    /**
     * Command values for the schedule-change request: delete removes the whole schedule; update
     * carries either a full schedule or an active-schedule change.
     */
    private final static String SCHEDULE_DELETE_COMMAND = "delete";
    private final static String SCHEDULE_UPDATE_COMMAND = "update";
    /**
     * Payload type for the delete and set-active requests, which carry only an id; the full
     * schedule payload uses SCHEDULE instead.
     */
    private final static String SCHEDULE_TYPE_NAME_ACTIVE = "NAMEORACTIVE";
    private final static String SCHEDULE_TYPE_SCHEDULE = "SCHEDULE";
    private EditText scheduleName;
    private LinearLayout llTimePointSummary, llScheduleAnotherDay;
    /**
     * Host screen that owns the day groups, the schedule being edited and the active schedule id;
     * it is set only by newInstance, so a fragment built any other way has none and fails on first
     * use.
     */
    private EditAdvancedThermostatSchedule context;
    /**
     * Local copy of the host's in-progress day group; it is null once that bean is deleted or
     * handed over for editing from the summary.
     */
    private ThermostatDaysTimePointBean thermostatDaysTimePointBean;
    private Button saveScheduleButton;
    private CustomToggleButton toggleButton;
    /**
     * Unit that setpoints are converted from when the payload is built; onStart replaces it with
     * the user's preference when one is stored.
     */
    private String temperaturePref = "F";
    /**
     * Shared by the delete, save and reload tasks; a task creates it only when it is null, and
     * whoever dismisses it sets it back to null so a later request can show a new one.
     */
    private ProgressDialog progressBar;
    private OnNextClick nextClickCallback;
    private OnPreviousClick previousClickCallback;
    /**
     * Mirrors the make-active checkbox; after a save it is compared with whether the schedule was
     * already active to choose between activating, deactivating or just reloading.
     */
    private boolean makeScheduleActive = false;
    /**
     * Day labels indexed by the integers that day groups store, used to build the scheduling text.
     */
    private String[] daysOfWeek;
    private Device device;
    /**
     * Attribute label whose presence decides whether the active-schedule note is hidden.
     */
    private static final String DEVICE_ATTRIBUTE_POWER_SOURCE = "power-source";
    private RelativeLayout rootView;
    /**
     * The root view that onStart has already set up.
     */
    private View initializedRootView;
    private CheckBox ivMakeActive;
    private View ivMakeActiveLayout;

    /**
     * Called to move the pager forward, both to edit a group and to start a new one.
     */
    public interface OnNextClick {
        public void onNextClick();
    }

    /**
     * Called to move the pager back after the in-progress group is taken out of the committed set.
     */
    public interface OnPreviousClick {
        public void onPreviousClick();
    }

    /**
     * The only place the host is attached, so views can read and change its day groups from
     * onStart on.
     */
    public static EditAdvancedThermostatScheduleReviewSave newInstance(EditAdvancedThermostatSchedule context) {
        EditAdvancedThermostatScheduleReviewSave ret = new EditAdvancedThermostatScheduleReviewSave();
        ret.context = context;
        return ret;
    }

    public void setOnNextClick(OnNextClick listener) {
        this.nextClickCallback = listener;
    }

    public void setOnPreviousClick(OnPreviousClick listener) {
        this.previousClickCallback = listener;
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
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.i("onCreateView : CreateThermostatScheduleAdvancedReviewSave");
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_edit_thermostat_advanvced_schedule_review_save, container, false);
        return rootView;
    }

    /**
     * Builds the page once per root view: it reads the host's state, sets the name field and the
     * make-active box, resets the add-another toggle and draws the summary.
     */
    @Override
    public void onStart() {
        LLog.i("onStart : CreateThermostatScheduleAdvancedReviewSave");
        super.onStart();
        // A restart with the same view keeps the name and choices the user has entered.
        if (rootView == initializedRootView) {
            return;
        }
        initializedRootView = rootView;

        device = context.getDevice();
        daysOfWeek = getResources().getStringArray(R.array.daysOfWeek);
        llTimePointSummary = (LinearLayout) rootView.findViewById(R.id.timepointSummary);
        llScheduleAnotherDay = (LinearLayout)rootView.findViewById(R.id.schedule_another_day_layout);
        // With no stored preference the unit stays Fahrenheit, so setpoints are always converted
        // from some unit.
        if (DLAppData.instance().getUserAuthentication().getUserTempUnitPreference() != null) {
            temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
        } else {
            temperaturePref = "F";
        }
        scheduleName = (EditText) rootView.findViewById(R.id.schedule_name);
        scheduleName.setTypeface(FontManager.getClearViewAttRegularTypeface());
        // The field starts with the current name of the schedule being edited, which is also the
        // name that nameAlreadyUsed skips.
        scheduleName.setText(context.getScheduleToEdit().getName());
        ivMakeActive = (CheckBox) rootView.findViewById(R.id.active_selected);
        // The box starts checked only when this schedule's id equals the host's active schedule
        // id, ignoring case.
        if(context.getScheduleID().equalsIgnoreCase(context.getActiveSchedule())){
            ivMakeActive.setChecked(true);
            makeScheduleActive = true;
        } else {
            ivMakeActive.setChecked(false);
            makeScheduleActive = false;
        }
        ivMakeActiveLayout = rootView.findViewById(R.id.llactiveSelected);
        ivMakeActiveLayout.setOnClickListener(this);
        View thermostatActiveScheduleNote = rootView.findViewById(R.id.thermostatActiveScheduleNote);
        // getAttributeValue returns the text "null" when the device or attribute is missing, so
        // the note shows only then, or when the attribute's own value reads "null".
        String powerSource = getAttributeValue(device, DEVICE_ATTRIBUTE_POWER_SOURCE);
        if(!powerSource.equalsIgnoreCase("null")){
            thermostatActiveScheduleNote.setVisibility(View.GONE);
        } else {
            thermostatActiveScheduleNote.setVisibility(View.VISIBLE);
        }
        Button previousReviewButton = (Button) rootView.findViewById(R.id.previousReviewButton);
        previousReviewButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        previousReviewButton.setOnClickListener(this);
        saveScheduleButton = (Button) rootView.findViewById(R.id.saveScheduleButton);
        saveScheduleButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        saveScheduleButton.setOnClickListener(this);
        Button delete_button = (Button) rootView.findViewById(R.id.delete_schedule);
        delete_button.setOnClickListener(this);
        toggleButton = (CustomToggleButton) rootView.findViewById(R.id.toggleButton);
        toggleButton.setTextOff(getString(R.string.no));
        toggleButton.setTextOn(getString(R.string.yes));
        thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
        // The listener is detached before the reset so that setChecked(false) runs no listener
        // code; the button text and the host flag are then set directly to the save state.
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(false);
        saveScheduleButton.setText(getString(R.string.save));
        context.setAddingAnotherBean(false);
        // The toggle's state is carried by the save button's text, which onClick reads to choose
        // between saving and moving on to a new group.
        toggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View view, boolean isChecked) {
                if (isChecked) {
                    saveScheduleButton.setText(getString(R.string.btn_next));
                    context.setAddingAnotherBean(true);
                } else {
                    saveScheduleButton.setText(getString(R.string.save));
                    context.setAddingAnotherBean(false);
                }
            }
        });
        // Runs after the in-progress bean is read from the host, because the summary includes it.
        populateTimePointSummary();
    }


    @Override
    public void onViewPagerTabSelected(int position) {
        // Refreshes the summary, the make-active box and the toggle each time the pager selects
        // position 2; unlike onStart it leaves the name field as typed, and it needs the views
        // that onStart looked up.
        if (position == 2) {
            //refresh view
            thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
            if(context.getScheduleID().equalsIgnoreCase(context.getActiveSchedule())){
                ivMakeActive.setChecked(true);
                makeScheduleActive = true;
            } else {
                ivMakeActive.setChecked(false);
                makeScheduleActive = false;
            }
            toggleButton.setOnCheckedChangeListener(null);
            toggleButton.setChecked(false);
            saveScheduleButton.setText(getString(R.string.save));
            context.setAddingAnotherBean(false);
            toggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckChanged(View view, boolean isChecked) {
                    if (isChecked) {
                        saveScheduleButton.setText(getString(R.string.btn_next));
                        context.setAddingAnotherBean(true);
                    } else {
                        saveScheduleButton.setText(getString(R.string.save));
                        context.setAddingAnotherBean(false);
                    }
                }
            });
            populateTimePointSummary();
        }
    }

    /**
     * Rebuilds the summary list from scratch: one tagged block per day group with its days text,
     * edit and delete buttons and one row per time point, then shows or hides the add-another-day
     * option by the total day count.
     */
    private void populateTimePointSummary() {
        ArrayList<TimePointBean> timePointBeanArrayList = new ArrayList<>();
        llTimePointSummary.removeAllViews();
        // A copy of the host's committed set plus the in-progress bean; because it is a set, an
        // in-progress bean already equal to a committed one is drawn only once.
        LinkedHashSet<ThermostatDaysTimePointBean> hashSet = new LinkedHashSet<ThermostatDaysTimePointBean>(context.getThermostatDaysTimePointBeanHashSet());
        if (thermostatDaysTimePointBean != null) {
            hashSet.add(thermostatDaysTimePointBean);
        }
        ArrayList<Integer> daysArrayToSchedule = new ArrayList<>();
        for (final ThermostatDaysTimePointBean timePointBean : hashSet) {
            // Days are counted with repeats across groups, feeding the visibility check after the
            // loop.
            daysArrayToSchedule.addAll(Arrays.asList(timePointBean.getDaysSelected()));
            timePointBeanArrayList = timePointBean.getTimePointBeanArrayList();
            final LinearLayout parentLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.time_pointview_review_view, llTimePointSummary, false);
            // The bean is stored as the block's tag so the edit and delete handlers can find it
            // again from the clicked view.
            parentLayout.setTag(timePointBean);
            // With false the text lists only this group's days; the visibility this call sets is
            // overwritten by the check after the loop.
            setSchedulingText(hashSet, timePointBean, (TextView) parentLayout.findViewById(R.id.days), false);
            Button editButton = (Button) parentLayout.findViewById(R.id.edit_thermostat_schedule);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nextClickCallback != null) {
                        // The button sits three levels below its group block, so climbing three
                        // parents reaches the tagged layout; any other nesting makes the handler
                        // do nothing.
                        ViewParent parent = v.getParent().getParent().getParent();
                        if (!(parent instanceof LinearLayout)) {
                            return;
                        }
                        LinearLayout timePointLayout = (LinearLayout) parent;
                        for (int i = 0; i < llTimePointSummary.getChildCount(); i++) {
                            if (llTimePointSummary.getChildAt(i).getTag().equals(timePointLayout.getTag())) {
                                ThermostatDaysTimePointBean bean = (ThermostatDaysTimePointBean) timePointLayout.getTag();
                                // A bean that was not in the committed set is the in-progress one,
                                // so the in-progress field is cleared rather than kept pointing at
                                // the bean being edited.
                                boolean removed = context.getThermostatDaysTimePointBeanHashSet().remove(bean);
                                if (!removed) {
                                    thermostatDaysTimePointBean = null;
                                }
                                // Any other in-progress bean is committed first so it is kept
                                // while the chosen group takes its place for editing.
                                if (thermostatDaysTimePointBean != null) {
                                    context.getThermostatDaysTimePointBeanHashSet().add(thermostatDaysTimePointBean);
                                }
                                // The chosen group becomes the host's in-progress bean and the
                                // editing flag tells the next page to change it rather than start
                                // a new one.
                                context.setThermostatDaysTimePointBean(bean);
                                context.setEditingBean(true);
                                break;
                            }
                        }
                        // Runs whether or not a matching block was found, so the pager moves
                        // forward in both cases.
                        nextClickCallback.onNextClick();
                    }
                }
            });
            Button deleteButton = (Button) parentLayout.findViewById(R.id.delete_thermostat_schedule);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewParent parent = v.getParent().getParent().getParent();
                    if (!(parent instanceof LinearLayout)) {
                        return;
                    }
                    final LinearLayout timePointSelected = (LinearLayout) parent;

                    LayoutInflater dialogInflater = getActivity().getLayoutInflater();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    View alertView = dialogInflater.inflate(R.layout.dialog_delete_warning, null);
                    TextView title = (TextView) alertView.findViewById(R.id.tvTitle);
                    title.setText(R.string.deleteTimePoint);
                    TextView message = (TextView) alertView.findViewById(R.id.tvInfo);
                    message.setText(EditAdvancedThermostatScheduleReviewSave.this.getString(R.string.timePointDeleteConfirmation));

                    final TextView cancelBtn = (TextView) alertView.findViewById(R.id.btnCancel);
                    TextView deleteBtn = (TextView) alertView.findViewById(R.id.btnDelete);

                    final AlertDialog alertDialog = builder.create();

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();
                            // The match is found by tag equality, so the first block whose bean
                            // equals the selected one is treated as the clicked one.
                            for (int i = 0; i < llTimePointSummary.getChildCount(); i++) {
                                if (llTimePointSummary.getChildAt(i).getTag().equals(timePointSelected.getTag())) {
                                    ThermostatDaysTimePointBean bean = (ThermostatDaysTimePointBean) timePointSelected.getTag();
                                    // A bean that is not in the committed set is the in-progress
                                    // bean, so the in-progress field is cleared.
                                    boolean removed = context.getThermostatDaysTimePointBeanHashSet().remove(bean);
                                    if (!removed) {
                                        thermostatDaysTimePointBean = null;
                                    }
                                    // Also removed from this method's local copy so its size tells
                                    // whether any group is left on screen.
                                    hashSet.remove(bean);
                                    llScheduleAnotherDay.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            llTimePointSummary.removeView(timePointSelected);
                            // With no group left there is nothing to review, so the page moves
                            // forward to start a group.
                            if (hashSet.size() == 0) {
                                if (nextClickCallback != null) {
                                    nextClickCallback.onNextClick();
                                }
                            }
                        }
                    });

                    alertDialog.setView(alertView, 0, 0, 0, 0);
                    alertDialog.show();
                }
            });
            // One row per time point, showing its time in AM/PM form and its cool and heat
            // setpoints followed by the degree symbol.
            for (int i = 0; i < timePointBeanArrayList.size(); i++) {
                LinearLayout timePointSummaryLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.thermostat_summary_row_view, parentLayout, false);
                ((TextView) (timePointSummaryLayout.findViewById(R.id.thermostatScheduleTimeValue)))
                        .setText(Utilities.getInstance().convertTimeToAmPmFormat(timePointBeanArrayList.get(i).getTime()));
                ((TextView) (timePointSummaryLayout.findViewById(R.id.thermostatScheduleCoolValue)))
                        .setText(timePointBeanArrayList.get(i).getCoolPoint() + getString(R.string.degree_symbol));
                ((TextView) (timePointSummaryLayout.findViewById(R.id.thermostatScheduleHeatValue)))
                        .setText(timePointBeanArrayList.get(i).getHeatPoint() + getString(R.string.degree_symbol));
                parentLayout.addView(timePointSummaryLayout);
            }
            llTimePointSummary.addView(parentLayout);
        }
        // More than six day entries across all groups hides the option; for example a group of
        // five weekdays plus a weekend group gives 7; repeated days also count toward the total.
        if ((daysArrayToSchedule.size()) > 6) {
            llScheduleAnotherDay.setVisibility(View.INVISIBLE);
        } else {
            llScheduleAnotherDay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the scheduling label for one group, or, with addAnotherBean set, for the sorted union
     * of all groups' days, and hides the add-another option when the label is the every-day text.
     */
    private void setSchedulingText(LinkedHashSet<ThermostatDaysTimePointBean> daysTimePointBeanHashSet, ThermostatDaysTimePointBean timePointBean, TextView daysTextView, boolean addAnotherBean) {

        ArrayList<Integer> daysArrayToSchedule = new ArrayList<>();
        //Calculate Set and its days
        if (addAnotherBean) {
            for (ThermostatDaysTimePointBean timePointBeanLoop : daysTimePointBeanHashSet) {
                Integer[] selectedDaysForSchedule = timePointBeanLoop.getDaysSelected();
                for (int j = 0; j < selectedDaysForSchedule.length; j++) {
                    daysArrayToSchedule.add(selectedDaysForSchedule[j]);
                }
            }
            Collections.sort(daysArrayToSchedule);
        } else {
            Integer[] selectedDaysForSchedule = timePointBean.getDaysSelected();
            for (int j = 0; j < selectedDaysForSchedule.length; j++) {
                daysArrayToSchedule.add(selectedDaysForSchedule[j]);
            }
        }

        daysTextView.setText(getString(R.string.text_scheduling) + " " + formatSchedulingString(daysArrayToSchedule));
        // The label is formatted a second time only to compare it with the every-day text.
        if (formatSchedulingString(daysArrayToSchedule).equalsIgnoreCase(getString(R.string.text_everyDay))) {
            llScheduleAnotherDay.setVisibility(View.INVISIBLE);
        } else  {
            llScheduleAnotherDay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns day indexes into a short label: a special text for seven distinct days, for exactly 5
     * and 6, and for five days running from 0 to 4, otherwise runs of consecutive days joined by a
     * dash and separated by commas. The list must hold at least one day, since the last step reads
     * its final element.
     */
    private String formatSchedulingString(ArrayList<Integer> daysArrayToSchedule) {

        // Repeats are removed but the first-seen order is kept; the list is not sorted here, so
        // unsorted input is formatted in the order given.
        ArrayList<Integer> updatedList = new ArrayList<>( new LinkedHashSet<>(daysArrayToSchedule));
        StringBuffer scheduling = new StringBuffer();

        if (updatedList.size() == 7) {
            return getString(R.string.text_everyDay);
        } else if (updatedList.size() == 2 && updatedList.get(0) == 5 && updatedList.get(1) == 6) {
            return getString(R.string.text_weekends);
        } else if (updatedList.size() == 5 && updatedList.get(0) == 0 && updatedList.get(4) == 4) {
            return getString(R.string.text_weekdays);
        } else {
            // Each pair of neighbours is compared; a step of +1 opens or continues a run, any
            // other step closes the current entry with a comma.
            for (int i = 0; i < (updatedList.size() - 1); i++) {

                if ((updatedList.get(i) - updatedList.get(i + 1)) == -1) {

                    if(scheduling.length() != 0) {
                        // Inside a run the dash is already at the end, so middle days are skipped;
                        // for 0,1,2,4 the steps give "d0-", then nothing, then "d0-d2,".
                        if(scheduling.lastIndexOf("-")!=(scheduling.length()-1)) {
                            scheduling.append(daysOfWeek[updatedList.get(i)] + "-");
                        }
                    } else {
                        scheduling.append(daysOfWeek[updatedList.get(i)] + "-");
                    }

                } else {
                    // This also closes a run: for 0,1,3,4 the text becomes "d0-d1," before the
                    // next run starts.
                    scheduling.append(daysOfWeek[updatedList.get(i)] + ",");
                }
            }
        }
        // The last day is always appended, ending either a run or a single day; 0,1,2,4 ends as
        // "d0-d2,d4".
        scheduling.append(daysOfWeek[updatedList.get(updatedList.size() - 1)]);
        return scheduling.toString();
    }

    /**
     * Dispatches the page's clicks: save or next, previous, the make-active row, and
     * whole-schedule delete behind a confirmation dialog.
     */
    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.saveScheduleButton) {
            // The button text, set by the toggle, decides the action; the in-progress bean is
            // committed before saving so the payload includes it.
            if (getString(R.string.save).equalsIgnoreCase(saveScheduleButton.getText().toString())) {
                if (thermostatDaysTimePointBean != null) {
                    context.getThermostatDaysTimePointBeanHashSet().add(thermostatDaysTimePointBean);
                }
                saveThermostatSchedule(scheduleName.getText().toString());
            } else if (nextClickCallback != null) {
                if (thermostatDaysTimePointBean != null) {
                    context.getThermostatDaysTimePointBeanHashSet().add(thermostatDaysTimePointBean);
                }
                // After committing the current group a blank bean becomes the host's in-progress
                // one and the pager moves on to fill it.
                context.setThermostatDaysTimePointBean(new ThermostatDaysTimePointBean());
                context.setAddingAnotherBean(true);
                nextClickCallback.onNextClick();
            }
        } else if (view.getId() == R.id.previousReviewButton) {
            if (previousClickCallback != null) {
                // Going back takes the in-progress group out of the committed set so it stays only
                // as the bean being edited.
                context.getThermostatDaysTimePointBeanHashSet().remove(thermostatDaysTimePointBean);
                previousClickCallback.onPreviousClick();
            }
        } else if (view.getId() == R.id.llactiveSelected) {
            // The whole row toggles the flag, and the checkbox is set to match; the spoken text
            // reports the new state for accessibility.
            makeScheduleActive =  !makeScheduleActive;
            if(makeScheduleActive){
                ivMakeActive.setChecked(true);
                ivMakeActiveLayout.announceForAccessibility(getString(R.string.text_make_active_schedule) + getString(R.string.accessibility_selected));
            } else {
                ivMakeActive.setChecked(false);
                ivMakeActiveLayout.announceForAccessibility(getString(R.string.text_make_active_schedule) + getString(R.string.accessibility_notSelected));
            }
        } else if(view.getId() == R.id.delete_schedule){
            LayoutInflater dialogInflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View alertView = dialogInflater.inflate(R.layout.dialog_delete_warning, null);
            TextView title = (TextView) alertView.findViewById(R.id.tvTitle);
            title.setText(R.string.deleteSchedule);
            TextView message = (TextView) alertView.findViewById(R.id.tvInfo);
            message.setText(getString(R.string.scheduleDeleteConfirmation));

            final TextView cancelBtn = (TextView) alertView.findViewById(R.id.btnCancel);
            TextView deleteBtn = (TextView) alertView.findViewById(R.id.btnDelete);

            final AlertDialog alertDialog = builder.create();

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    deleteSchedule();
                }
            });
            alertDialog.setView(alertView, 0, 0, 0, 0);
            alertDialog.show();
        }
    }

    /**
     * Sends a delete command for this schedule's id in the device's schedule group, then shows a
     * success or error dialog whose OK button returns to device settings.
     */
    private void deleteSchedule(){
        ScheduleModify scheduleModify = new ScheduleModify();
        scheduleModify.setScheduleGroupID(device.getDeviceGuid());
        scheduleModify.setCmd(SCHEDULE_DELETE_COMMAND);
        ScheduleId scheduleId = new ScheduleId();
        // Only the type and id are sent, so no day data is needed for a delete.
        scheduleId.setScheduleType(SCHEDULE_TYPE_NAME_ACTIVE);
        scheduleId.setScheduleId(context.getScheduleID());
        scheduleModify.setPayload(scheduleId);
        AsyncTask<ScheduleModify, String, BaseMessage> scheduleModifyTask = new AsyncTask<ScheduleModify, String, BaseMessage>() {
            @Override
            protected void onPreExecute() {
                // The dialog is built only when none exists, and it cannot be cancelled by the
                // user, so it stays until the result arrives.
                if ( progressBar == null) {
                    progressBar = new ProgressDialog(getActivity());
                    SpannableString progressBarTxt = new SpannableString(getResources().getString(R.string.please_wait));
                    progressBarTxt.setSpan(new TypefaceSpan(EditAdvancedThermostatScheduleReviewSave.this.getActivity().getApplicationContext(),
                            getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, progressBarTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressBar.setMessage(progressBarTxt);
                    progressBar.show();
                    progressBar.setCancelable(false);
                    progressBar.setCanceledOnTouchOutside(false);
                }
            }

            @Override
            protected BaseMessage doInBackground(ScheduleModify... scheduleModify) {
                // Runs on a pool thread; the request goes to the current gateway with the
                // "schedule-change" kind and the message built above.
                BaseMessage baseMessage = DLAppData.instance().getRestManager().getScheduleService()
                        .setSchedule(DLAppData.instance().getGatewayId(), "0", "schedule-change", scheduleModify[0]);
                return baseMessage != null ? baseMessage : null;
            }

            @Override
            protected void onPostExecute(BaseMessage baseMessage) {
                // A missing reply or a negative code counts as failure; both branches close the
                // progress dialog before the result dialog opens.
                if (baseMessage != null && baseMessage.code >= 0) {
                    if ( progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                        progressBar = null;
                    }
                    showThermostatStatusDialog(true, getString(R.string.schedule_delete_success));
                } else {
                    if ( progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                        progressBar = null;
                    }
                    showThermostatStatusDialog(false, getString(R.string.schedule_delete_error));
                    LLog.d("Some problem with schedule save");
                }
            }
        };
        try {
            ScheduleModify[] requestList = {scheduleModify};
            scheduleModifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestList);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the value of the first attribute whose label matches exactly; with no device or no
     * match it returns the text "null", which callers compare against.
     */
    private String getAttributeValue(Device device, String attributeLabel) {
        String attrVal = "null";
        if (device != null) {
            for (Attribute attribute : device.getAttributes()) {
                if (attribute.getLabel().equals(attributeLabel)) {
                    return attribute.getValue();
                }
            }
        }
        return attrVal;
    }


    /**
     * True when the name has any character other than letters, digits or a space, ignoring case;
     * "Home 1" passes and "Home-1" fails.
     */
    private boolean textContainsSpecialCharacter(String name) {
        final Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        return pattern.matcher( name ).find();
    }
    
    /**
     * Checks the cached schedules of this device's group for another schedule with the same name,
     * ignoring case; schedules whose name matches the edited schedule's current name are skipped,
     * so keeping the current name is never a conflict.
     */
    private boolean nameAlreadyUsed(String name){
        if(DLAppData.instance().getAppScheduleContent() != null  && device != null) {
            ScheduleGroup scheduleGroup = DLAppData.instance().getAppScheduleContent().scheduleGroups.get(device.getDeviceGuid());
            if (scheduleGroup != null && scheduleGroup.schedules != null && scheduleGroup.schedules.size() > 0) {
                for (Schedule tempSchedule : scheduleGroup.schedules) {
                    //Check for Same Schedule (Edit flow)
                    if(tempSchedule.getName().equalsIgnoreCase(context.getScheduleToEdit().getName())){
                        continue;
                    }
                    //Check if same name exists
                    if(name.equalsIgnoreCase(tempSchedule.getName())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the name in order and shows a toast for the first failure only: blank after trimming,
     * longer than 25 characters after trimming, a character outside letters, digits and spaces, or
     * a name taken by another schedule.
     */
    private boolean isNameValid(String name){
        if(name.trim().length()==0){
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.name_blank_error), Toast.LENGTH_LONG).show();
            return false;
        } else if(name.trim().length()>25){
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.long_name_error), Toast.LENGTH_LONG).show();
            return false;
        } else if (textContainsSpecialCharacter(name)) {
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.name_contain_special_characters_error), Toast.LENGTH_LONG).show();
            return false;
        } else if (nameAlreadyUsed(name)) {
            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.name_already_used_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Expands each day group into one copy per selected day, each copy carrying the group's time
     * points and one day label; a group with days 0 and 2 and three time points becomes two beans
     * labelled days[0] and days[2], each with the same three time points.
     */
    private ArrayList<ThermostatDaysTimePointBean> createTimePointArray(ArrayList<ThermostatDaysTimePointBean> timePointBeanArrayList) {
        String[] days = getResources().getStringArray(R.array.daysOfWeek);
        ArrayList<ThermostatDaysTimePointBean> timePointBeanArrayListPayload = new ArrayList<>();
        for (int i = 0; i < timePointBeanArrayList.size(); i++) {
            ArrayList<Integer> daysList = new ArrayList<>();
            daysList.addAll(Arrays.asList(timePointBeanArrayList.get(i).getDaysSelected()));
            ThermostatDaysTimePointBean[] timePointBeenArray = new ThermostatDaysTimePointBean[daysList.size()];
            for (int dayIterator = 0; dayIterator < daysList.size(); dayIterator++) {
                timePointBeenArray[dayIterator] = new ThermostatDaysTimePointBean();
                timePointBeenArray[dayIterator] = timePointBeanArrayList.get(i).copy();
                // The label comes from the day-names resource array, and the payload later uses it
                // in lower case as the day name.
                timePointBeenArray[dayIterator].setDay(days[daysList.get(dayIterator)]);
                timePointBeanArrayListPayload.add(timePointBeenArray[dayIterator]);
            }
        }
        return timePointBeanArrayListPayload;
    }

    /**
     * Builds the full schedule sent on save: one day entry per expanded bean, each holding one
     * timed entry per time point, and each of those holding this device with a cool and a heat
     * action. The id of the schedule being edited is kept so the update replaces that schedule.
     */
    private Schedule createThermostatPayload(String name) {
        // Days follow the iteration order of the host's committed set, so callers must add the
        // in-progress bean to it before this runs.
        ArrayList<ThermostatDaysTimePointBean> setOfTimePointBean = new ArrayList<ThermostatDaysTimePointBean>(context.getThermostatDaysTimePointBeanHashSet());
        setOfTimePointBean = createTimePointArray(setOfTimePointBean);
        ScheduleDay[] daysOfWeek = new ScheduleDay[setOfTimePointBean.size()];
        ArrayList<ScheduleDay> days = new ArrayList<ScheduleDay>();
        Schedule schedule = new Schedule();
        for (int i = 0; i < setOfTimePointBean.size(); i++) {
            daysOfWeek[i] = new ScheduleDay();
            ThermostatDaysTimePointBean timePointBean = setOfTimePointBean.get(i);
            ArrayList<TimePointBean> timePoint = timePointBean.getTimePointBeanArrayList();
            ArrayList<Time> timeOfAction = new ArrayList<Time>();
            daysOfWeek[i].setName(timePointBean.getDay().toLowerCase());
            String htemp;
            String ctemp;
            for (int j = 0; j < timePoint.size(); j++) {
                ArrayList<Action> actions = new ArrayList<Action>();
                ArrayList<com.att.app2.core.api.rest.schedule.Device> devices = new ArrayList<com.att.app2.core.api.rest.schedule.Device>();
                // The arrays are rebuilt on every pass and only slot j is used, so each timed
                // entry gets its own device list with one device and its own two actions.
                Time[] time = new Time[timePoint.size()];
                com.att.app2.core.api.rest.schedule.Device[] devicesObj = new com.att.app2.core.api.rest.schedule.Device[timePoint.size()];
                time[j] = new Time();
                devicesObj[j] = new com.att.app2.core.api.rest.schedule.Device();
                devicesObj[j].setDguid(device.getDeviceGuid());
                Action coolAction = new Action();
                // The cool setpoint is sent under oid "1035" and the heat setpoint below under oid
                // "1034".
                coolAction.setOid("1035");
                // The setpoint is converted from the user's unit into the format the request
                // expects before it is set.
                ctemp = TemperatureUtils.getTempInDLCFormat(String.valueOf(timePoint.get(j).getCoolPoint()), temperaturePref);
                coolAction.setValue(ctemp);
                actions.add(coolAction);
                Action heatAction = new Action();
                heatAction.setOid("1034");
                htemp = TemperatureUtils.getTempInDLCFormat(String.valueOf(timePoint.get(j).getHeatPoint()), temperaturePref);
                heatAction.setValue(htemp);
                actions.add(heatAction);
                devicesObj[j].setActions(actions);
                devices.add(devicesObj[j]);
                time[j].setTime(timePoint.get(j).getTime());
                time[j].setDevices(devices);
                timeOfAction.add(time[j]);
            }
            daysOfWeek[i].setPayloads(timeOfAction);
            days.add(daysOfWeek[i]);
        }
        schedule.setName(name);
        schedule.setDaysOfWeek(days);
        schedule.setScheduleType(SCHEDULE_TYPE_SCHEDULE);
        // Without this id the update would not refer to the edited schedule.
        schedule.setId(context.getScheduleToEdit().getId());
        return schedule;
    }

    /**
     * Validates the name, then sends the full schedule as an update; on success it chains to an
     * activation change or straight to a reload, and on failure shows the error dialog.
     */
    private void saveThermostatSchedule(String name) {
        // The clock refresh is switched on before validation and switched off again when the name
        // is rejected or in the follow-up requests after a save.
        DLAppData.instance().refreshClock(true);
        if (isNameValid(name)) {
            // The name is stored in the shared app data before the request is sent, whether or not
            // the save later succeeds.
            DLAppData.instance().setScheduleName(name);
            ScheduleModify scheduleToPost = new ScheduleModify();
            scheduleToPost.setScheduleGroupID(device.getDeviceGuid());
            scheduleToPost.setCmd(SCHEDULE_UPDATE_COMMAND);
            // Built on the main thread before the task starts, so it reflects the committed set at
            // the moment save was pressed.
            scheduleToPost.setPayload(createThermostatPayload(name));
            AsyncTask<ScheduleModify, String, BaseMessage> scheduleModifyTask = new AsyncTask<ScheduleModify, String, BaseMessage>() {
                @Override
                protected void onPreExecute() {
                    if (progressBar == null) {
                        progressBar = new ProgressDialog(getActivity());
                        SpannableString progressBarTxt = new SpannableString(getResources().getString(R.string.please_wait));
                        progressBarTxt.setSpan(new TypefaceSpan(EditAdvancedThermostatScheduleReviewSave.this.getActivity().getApplicationContext(),
                                getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, progressBarTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressBar.setMessage(progressBarTxt);
                        progressBar.show();
                        progressBar.setCancelable(false);
                        progressBar.setCanceledOnTouchOutside(false);
                    }
                }

                @Override
                protected BaseMessage doInBackground(ScheduleModify... scheduleModify) {
                    BaseMessage baseMessage = DLAppData.instance().getRestManager().getScheduleService()
                            .setSchedule(DLAppData.instance().getGatewayId(), "0", "schedule-change", scheduleModify[0]);
                    return baseMessage != null ? baseMessage : null;
                }

                @Override
                protected void onPostExecute(BaseMessage baseMessage) {
                    // The progress dialog is left open on success; the activation or reload step
                    // that follows closes it.
                    if (baseMessage != null && baseMessage.code >= 0) {
                        if( (context.getScheduleID().equalsIgnoreCase(context.getActiveSchedule())
                                && !makeScheduleActive )) {
                            //If it was active and now make non active
                            // The off string is mapped to an active value of "-1" in
                            // makeScheduleActive.
                            makeScheduleActive(getString(R.string.off));
                        } else if(makeScheduleActive){
                            //Else if make active was selected then make active
                            makeScheduleActive(context.getScheduleToEdit().getId());
                        } else {
                            // Else just load schedule back in GUI
                            loadSchedules();
                        }
                    } else {
                        // The failure dialog's OK button also returns to device settings.
                        showThermostatStatusDialog(false);
                        if (progressBar != null && progressBar.isShowing()) {
                                progressBar.dismiss();
                            progressBar = null;
                        }
                        LLog.d("Some problem with schedule save");
                    }
                }
            };
            try {
                ScheduleModify[] requestList = {scheduleToPost};
                scheduleModifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestList);
            } catch (Exception e) {
                LLog.d("Exception thrown in setting the schedule");
            }
        } else {
            DLAppData.instance().refreshClock(false);
        }
    }

    /**
     * Reloads schedules in the background, then closes the progress dialog, shows the success
     * dialog and switches the running flag and clock refresh off; it is reached only after a
     * successful update.
     */
    private void loadSchedules() {
        new LoadScheduleAsyncTask() {
            @Override
            protected void onPreExecute() {
                // The running flag is set to false both before and after the load.
                DLAppData.instance().setIsScheduleTaskRunning(false);
            }

            @Override
            protected void onPostExecute(String s) {
                if ( progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                    progressBar = null;
                }
                // The success text is shown whatever the load result is.
                showThermostatStatusDialog(true);
                DLAppData.instance().setIsScheduleTaskRunning(false);
                DLAppData.instance().refreshClock(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
    }

    /**
     * Returns the id of the cached schedule with exactly this name in the device's group, or null
     * when there is no cache, no group or no such name; when names repeat, the last schedule
     * listed wins.
     */
    private String readThermostatData(String scheduleName) {
        HashMap<String, String> scheduleNameIdMap = new HashMap<>();
        String localScheduleId = null;
        if(DLAppData.instance().getAppScheduleContent() != null  && device != null) {
            ScheduleGroup scheduleGroup = DLAppData.instance().getAppScheduleContent().scheduleGroups.get(device.getDeviceGuid());
            if (scheduleGroup != null && scheduleGroup.schedules != null && scheduleGroup.schedules.size() > 0) {
                for (Schedule tempSchedule : scheduleGroup.schedules) {
                    // Keys are case-sensitive names, so a lookup must match case exactly.
                    scheduleNameIdMap.put(tempSchedule.getName(), tempSchedule.getId());
                }
                localScheduleId = scheduleNameIdMap.get(scheduleName);
            }
        }
        return localScheduleId;
    }

    /**
     * Sends an update that sets this device group's active schedule, then switches clock refresh
     * off and reloads schedules; the reload and success dialog follow whatever the activation
     * reply is.
     */
    private void makeScheduleActive(String scheduleId) {
        // A null or empty id sends nothing and only closes the progress dialog, so the flow ends
        // without a result dialog.
        if(scheduleId!=null && !StringUtils.isEmpty(scheduleId)){
            DLAppData.instance().setScheduleID(scheduleId);
            ScheduleModify scheduleToPost = new ScheduleModify();
            scheduleToPost.setScheduleGroupID(device.getDeviceGuid());
            scheduleToPost.setCmd(SCHEDULE_UPDATE_COMMAND);
            ScheduleActive scheduleActiveId = new ScheduleActive();
            if(scheduleId.equalsIgnoreCase(getString(R.string.off))){
                // The localized off text means deactivate and is sent as an active value of "-1";
                // any other argument is sent as the schedule id to activate.
                scheduleActiveId.setActive("-1");
            } else {
                scheduleActiveId.setActive(scheduleId);
            }
            scheduleActiveId.setScheduleType(SCHEDULE_TYPE_NAME_ACTIVE);
            scheduleToPost.setPayload(scheduleActiveId);
            AsyncTask<ScheduleModify, String, BaseMessage> scheduleModifyTask = new AsyncTask<ScheduleModify, String, BaseMessage>() {
                // Left empty so the progress dialog from the save stays on screen until
                // loadSchedules closes it.
                @Override
                protected void onPreExecute() {
                }
                @Override
                protected BaseMessage doInBackground(ScheduleModify... scheduleModify) {
                    BaseMessage baseMessage = DLAppData.instance().getRestManager().getScheduleService()
                            .setSchedule(DLAppData.instance().getGatewayId(), "0", "schedule-change", scheduleModify[0]);
                    return baseMessage != null ? baseMessage : null;
                }
                @Override
                protected void onPostExecute(BaseMessage baseMessage) {
                    DLAppData.instance().refreshClock(false);
                    loadSchedules();
                }
            };
            ScheduleModify[] requestList = {scheduleToPost};
            scheduleModifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestList);
        } else {
            if ( progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
                progressBar = null;
            }
        }
    }

    /**
     * Shows a result dialog with the caller's message; OK closes it and returns the host to device
     * settings for its device, after success or failure alike.
     */
    private void showThermostatStatusDialog(boolean compareSuccess, String Message) {

        LayoutInflater dialogInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View alertView = dialogInflater.inflate(R.layout.dialog_general_confirmation, null);
        TextView title = (TextView) alertView.findViewById(R.id.tvConfirmationDialogTitle);
        title.setText(R.string.text_schedule);

        TextView message = (TextView) alertView.findViewById(R.id.tvConfirmationDialogInfo);
        message.setText(Message);

        TextView btnOk = (TextView) alertView.findViewById(R.id.btnConfirmationDialogOK);
        btnOk.setText(getString(R.string.btn_ok));

        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                context.goBackToDeviceSettings(context.getDevice().getDeviceGuid());
            }
        });
        alertDialog.setView(alertView, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * Shows the create success or error text according to the flag; OK closes it and returns the
     * host to device settings for its device.
     */
    private void showThermostatStatusDialog(boolean compareSuccess) {

        LayoutInflater dialogInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View alertView = dialogInflater.inflate(R.layout.dialog_general_confirmation, null);
        TextView title = (TextView) alertView.findViewById(R.id.tvConfirmationDialogTitle);
        title.setText(R.string.text_schedule);

        TextView message = (TextView) alertView.findViewById(R.id.tvConfirmationDialogInfo);
        if (compareSuccess) {
            message.setText(R.string.schedule_create_success);
        } else {
            message.setText(R.string.schedule_create_error);
        }

        TextView btnOk = (TextView) alertView.findViewById(R.id.btnConfirmationDialogOK);

        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                context.goBackToDeviceSettings(context.getDevice().getDeviceGuid());
            }
        });
        alertDialog.setView(alertView, 0, 0, 0, 0);
        alertDialog.show();

    }

}
