/*
 * Drives the day-picking page of an advanced thermostat schedule: the user picks Everyday,
 * Weekdays, Weekends or a Custom set of day indices 0–6, and the choice is written into a
 * ThermostatDaysTimePointBean that is handed to the parent CreateAdvancedThermostatSchedule before
 * the OnNextClick callback advances. onCreateView inflates the layout, and onStart binds the views
 * and, only for a newly inflated view, resets everything to Everyday. onClick rewrites the bean's
 * days on each preset tap, but custom days are gathered from buttonChecked only on Done or on a
 * copy tap. When the pager returns to position 0 while adding or editing, updateViews locks the
 * days already used by the parent's stored beans and rebuilds the custom panel, and the Yes/No
 * toggle lists stored beans' time points so one can be copied onto the checked custom days.
 */
package com.att.digitallife.fragments.thermostatschedules.create;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.thermostatschedules.CreateAdvancedThermostatSchedule;
import com.att.digitallife.fragments.thermostatschedules.ThermostatDaysTimePointBean;
import com.att.digitallife.fragments.thermostatschedules.TimePointBean;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class CreateAdvancedThermostatScheduleSelectDays extends BaseNavigationFragment
            implements View.OnClickListener, IViewPagerChangeListener {
    /**
     * Tags attached to the four option checkboxes; changeVisibilityForSelection matches on them to
     * decide which single option stays checked.
     */
    private static final String EVERYDAY_TAG = "everyday";
    private static final String CUSTOM_TAG = "custom";
    private static final String WEEKDAY_TAG = "weekday";
    private static final String WEEKENDS_TAG = "weekends";
    /**
     * Option codes in the same order as the tags array and selectedDaysImages; only
     * CUSTOM_SELECTED is ever read, by Done, to decide whether days must be collected from
     * buttonChecked.
     */
    private static final int EVERYDAY_SELECTED = 0;
    private static final int WEEKDAY_SELECTED = 1;
    private static final int WEEKENDS_SELECTED = 2;
    private static final int CUSTOM_SELECTED = 3;
    private int optionSelected = EVERYDAY_SELECTED;
    /**
     * The WEEKDAY option row
     */
    private RelativeLayout rlWeekdays_days_selection;
    private CheckBox ivWeekdaysDaysSelection;
    private TextView tvWeekdays;
    /**
     * The WEEKENDS option row
     */
    private RelativeLayout rlWeekends_days_selection;
    private CheckBox ivWeekendsDaysSelection;
    private TextView tvWeekends;
    /***
     * The EVERYDAY option row
     */
    private RelativeLayout rlEveryday_days_selection;
    private CheckBox ivEverydayDaysSelection;
    private TextView tvEveryDay;
    /**
     * Its row listener is bound in onStart to a local view, so this field only carries the
     * checkbox itself.
     */
    private CheckBox ivCustomDaysSelection;
    private Button nextButton;
    /**
     * Link to the support page; its visibility is decided once in onCreateView.
     */
    private TextView viewSolution;
    /***
     * CUSTOM LINEARLAYOUT that will hold Custom Option View.
     */
    private LinearLayout llCustomDaysSelection;
    /**
     * Set by setOnNextClick; when it is null, Done and the copy footer neither push the bean to
     * the parent nor advance.
     */
    private OnNextClick nextClickCallback;
    /**
     * Replaced on every onCreateView; onStart compares it with initializedRootView to tell a new
     * view from a restart.
     */
    private RelativeLayout rootView;
    /**
     * The root view whose selection state has already been set up by onStart.
     */
    private View initializedRootView;
    /**
     * The bean being filled by this page; presets mutate it in place, and it is replaced on a
     * fresh view, when adding another day group, or by the parent's bean when editing.
     */
    private ThermostatDaysTimePointBean thermostatDaysTimePointBean;
    /**
     * Union of the day indices held by every bean in the parent's stored set, rebuilt by
     * updateViews; duplicates are harmless because isDaySelected only tests membership.
     */
    private ArrayList<Integer> days = new ArrayList<Integer>();
    /**
     * Day names from R.array.daysOfWeek; a row's position in this array is the day index stored in
     * beans.
     */
    private String[] daysOfWeek;
    /**
     * Day indices most recently written to a bean, e.g. {0,1,2,3,4} for Weekdays or {5,6} for
     * Weekends.
     */
    private Integer[] selectedDays;
    /**
     * Option checkboxes in the order Everyday, Weekdays, Weekends, Custom, matching both the tags
     * array and the *_SELECTED codes.
     */
    private CheckBox selectedDaysImages[];
    /**
     * Checked state of the seven custom-panel rows, indexed like daysOfWeek; Done and the copy
     * footer read it to build custom day lists.
     */
    private boolean buttonChecked[];
    /**
     * Yes shows stored beans' time points for copying and hides Next; No reverses that.
     */
    private CustomToggleButton toggleButton;
    private LinearLayout llScheduleAnotherDayLayout;
    private LinearLayout llTimePointSummary;
    /**
     * Parent screen, set only through newInstance; it holds the stored beans, the bean passed
     * between pages and the adding, editing and copying flags.
     */
    private CreateAdvancedThermostatSchedule context;

    /**
     * Fragment creation goes through here so the parent reference is in place before onStart or
     * any click uses it.
     */
    public static CreateAdvancedThermostatScheduleSelectDays newInstance(CreateAdvancedThermostatSchedule context) {
        CreateAdvancedThermostatScheduleSelectDays createAdvancedThermostatScheduleSelectDays = new CreateAdvancedThermostatScheduleSelectDays();
        createAdvancedThermostatScheduleSelectDays.context = context;
        return createAdvancedThermostatScheduleSelectDays;
    }

    /**
     * Registers the callback Done and the copy footer invoke after handing their bean to the
     * parent.
     */
    public void setOnNextClick(OnNextClick callback) {
        nextClickCallback = callback;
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
        // Only inflation and the support link happen here; onStart does all other view binding, so
        // it can rerun on the same view.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_create_thermostat_advanvced_schedule_select_days, container, false);
        viewSolution = (TextView) rootView.findViewById(R.id.viewSolution);
        // Reads the first gateway of the user's details, so that list must be non-empty when the
        // view is created.
        Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        //Toggle if SC is supported else hide for now.
        if(DLAppData.instance().isSolutionCenterSupported())
        {
            // Visible only when the capability string is exactly "true"; null or any other value
            // hides the link, because the literal is compared against the value.
            viewSolution.setVisibility(!"true".equals(gateway.getCapabilities().getHelpExternalToNative()) ? View.GONE : View.VISIBLE);
        }
        else
        {
            viewSolution.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        /**
         * Instantiate bean class once per view, so a restart keeps the user's choices.
         */
        final boolean freshView = rootView != initializedRootView;
        initializedRootView = rootView;
        if (freshView) {
            thermostatDaysTimePointBean = new ThermostatDaysTimePointBean();
        }
        // Views are looked up again on every start because rootView may have been replaced since
        // the last onStart.
        llCustomDaysSelection = (LinearLayout) rootView.findViewById(R.id.custom_days_selection);
        RelativeLayout rlCustom_days_selection_parent = (RelativeLayout) rootView.findViewById(R.id.custom_days_selection_parent);
        rlWeekends_days_selection  = (RelativeLayout) rootView.findViewById(R.id.weekends_days_selection);
        rlWeekdays_days_selection = (RelativeLayout) rootView.findViewById(R.id.weekdays_days_selection);
        rlEveryday_days_selection = (RelativeLayout) rootView.findViewById(R.id.everyday_days_selection);
        rlCustom_days_selection_parent.setOnClickListener(this);
        rlWeekends_days_selection.setOnClickListener(this);
        rlWeekdays_days_selection.setOnClickListener(this);
        rlEveryday_days_selection.setOnClickListener(this);
        ivCustomDaysSelection = (CheckBox) rootView.findViewById(R.id.custom_days_selection_image);
        ivEverydayDaysSelection = (CheckBox) rootView.findViewById(R.id.everyday_days_selection_image);
        ivWeekdaysDaysSelection = (CheckBox) rootView.findViewById(R.id.weekdays_days_selection_image);
        ivWeekendsDaysSelection = (CheckBox) rootView.findViewById(R.id.weekends_days_selection_image);
        // These four listeners keep each row's accessibility description in step with its checkbox
        // as it changes; the four lines after them set the starting text, since the listeners fire
        // only on later changes.
        ivCustomDaysSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rlCustom_days_selection_parent.setContentDescription(getString(R.string.text_custom) + (isChecked ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
            }
        });
        ivWeekendsDaysSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rlWeekends_days_selection.setContentDescription(getString(R.string.text_weekends) + (isChecked ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
            }
        });
        ivWeekdaysDaysSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rlWeekdays_days_selection.setContentDescription(getString(R.string.text_weekdays) + (isChecked ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
            }
        });
        ivEverydayDaysSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rlEveryday_days_selection.setContentDescription(getString(R.string.text_everyDay) + (isChecked ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
            }
        });
        rlCustom_days_selection_parent.setContentDescription(getString(R.string.text_custom) + (ivCustomDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        rlWeekends_days_selection.setContentDescription(getString(R.string.text_weekends) + (ivWeekendsDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        rlWeekdays_days_selection.setContentDescription(getString(R.string.text_weekdays) + (ivWeekdaysDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        rlEveryday_days_selection.setContentDescription(getString(R.string.text_everyDay) + (ivEverydayDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        tvEveryDay = (TextView) rootView.findViewById(R.id.tv_everyDay);
        tvWeekdays = (TextView) rootView.findViewById(R.id.tv_weekdays);
        tvWeekends = (TextView) rootView.findViewById(R.id.tv_weekends);
        llTimePointSummary = (LinearLayout) rootView.findViewById(R.id.timepointSummary);
        llScheduleAnotherDayLayout = (LinearLayout) rootView.findViewById(R.id.schedule_another_day_layout);
        // A new view starts with the "schedule another day" area hidden; onViewPagerTabSelected
        // reveals it when adding another group.
        if (freshView) {
            llScheduleAnotherDayLayout.setVisibility(View.GONE);
        }
        llScheduleAnotherDayLayout.setOnClickListener(this);
        toggleButton = (CustomToggleButton) rootView.findViewById(R.id.toggleButton);
        toggleButton.setTextOff(getString(R.string.no));
        toggleButton.setTextOn(getString(R.string.yes));
        // While Yes is on, the Next button is hidden, so the only way forward is tapping a copy
        // footer built by makeExistingTimePointsVisible.
        toggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View button, boolean isChecked) {
                if(isChecked) {
                    nextButton.setVisibility(View.INVISIBLE);
                    llTimePointSummary.setVisibility(View.VISIBLE);
                    makeExistingTimePointsVisible();
                    context.setCopyingAnotherBean(true);
                } else {
                    llTimePointSummary.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    context.setCopyingAnotherBean(false);
                }
            }
        });
        //Set by default "Everyday" as selected
        if (freshView) {
            // The everyday listener is already bound, so this also refreshes that row's
            // accessibility text.
            ivEverydayDaysSelection.setChecked(true);
            ivEverydayDaysSelection.setSelected(true);
        }
        nextButton = (Button)rootView.findViewById(R.id.doneDaySelectionButton);
        nextButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        nextButton.setOnClickListener(this);
        daysOfWeek = getResources().getStringArray(R.array.daysOfWeek);
        // Same order as selectedDaysImages below; index i of one pairs with index i of the other.
        final String tags[] = new String[]{EVERYDAY_TAG, WEEKDAY_TAG, WEEKENDS_TAG, CUSTOM_TAG};
        if (freshView) {
            buttonChecked = new boolean[7];
            selectedDays = new Integer[7];
        }
        // Rebuilt on every start because the checkbox fields may now point at a new view.
        selectedDaysImages = new CheckBox[]{ivEverydayDaysSelection, ivWeekdaysDaysSelection, ivWeekendsDaysSelection, ivCustomDaysSelection};
        for(int i=0;i<selectedDaysImages.length;i++) {
            // Checkbox taps go to the same onClick as their rows, which checks both ids in each
            // branch.
            selectedDaysImages[i].setOnClickListener(this);
            selectedDaysImages[i].setTag(tags[i]);
        }
        // The default selection is Everyday: indices 0 through 6, with no custom day checked.
        if (freshView) {
            for(int i=0;i<buttonChecked.length;i++) {
                buttonChecked[i] = false;
                selectedDays[i] = i;
            }
            thermostatDaysTimePointBean.setDaysSelected(selectedDays);
            thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_everyDay));
        }
        viewSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the token task on the thread pool, passing the support URL of the parent's
                // device.
                new GetATSWebTokenTask(getActivity(), context.getDevice().getSupportUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Behaves like a radio group: with WEEKDAY_TAG, only the second checkbox ends up checked and
     * the other three are cleared. The custom panel is hidden for every tag except CUSTOM_TAG, and
     * showing it is left to onClick.
     */
    private void changeVisibilityForSelection(String view) {
        //check only the option whose tag matches, uncheck the others.
        for(int i=0;i<selectedDaysImages.length;i++) {
            if(!view.equals(selectedDaysImages[i].getTag()))
                selectedDaysImages[i].setChecked(false);
            else
                selectedDaysImages[i].setChecked(true);
        }
        if(!view.equalsIgnoreCase(CUSTOM_TAG)) {
            llCustomDaysSelection.setVisibility(View.GONE);
        }
    }

    /**
     * Only a return to the first page matters; unchecking the toggle leaves the copy list hidden
     * and Next shown.
     */
    @Override
    public void onViewPagerTabSelected(int position) {
        if(position == 0){
            toggleButton.setChecked(false);
            // Adding another group: every day used by a stored bean is locked because a null bean
            // matches no edit group, and the new bean is created only after the views are rebuilt.
            if(context.isAddingAnotherBean()){
                llScheduleAnotherDayLayout.setVisibility(View.VISIBLE);
                updateViews(null);
                thermostatDaysTimePointBean = new ThermostatDaysTimePointBean();
            } else if(context.isEditingBean()) {
                // Editing: the parent's bean is adopted so its own days stay selectable and come
                // back pre-checked.
                thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
                updateViews(thermostatDaysTimePointBean);
            }
        }
    }

    /**
     * Locks the three preset rows and greys their labels, so only the custom panel remains for
     * choosing days. It also clears days and buttonChecked so updateViews can refill them.
     */
    private void resetForAnotherDay(){
        days = new ArrayList<Integer>();
        buttonChecked = new boolean[7];
        for(int i=0;i<buttonChecked.length;i++) {
            buttonChecked[i] = false;
        }
        optionSelected = CUSTOM_SELECTED;
        tvEveryDay.setTextColor(getResources().getColor(R.color.colorPrimary4));
        tvWeekends.setTextColor(getResources().getColor(R.color.colorPrimary4));
        tvWeekdays.setTextColor(getResources().getColor(R.color.colorPrimary4));
        ivEverydayDaysSelection.setClickable(false);
        rlEveryday_days_selection.setClickable(false);
        ivEverydayDaysSelection.setChecked(false);

        ivWeekdaysDaysSelection.setClickable(false);
        rlWeekdays_days_selection.setClickable(false);
        ivWeekdaysDaysSelection.setChecked(false);

        ivWeekendsDaysSelection.setClickable(false);
        rlWeekends_days_selection.setClickable(false);
        ivWeekendsDaysSelection.setChecked(false);

        ivCustomDaysSelection.setClickable(false);
        ivCustomDaysSelection.setChecked(false);
    }

    /**
     * Rebuilds the custom panel from scratch, with one row per entry of daysOfWeek. A day held by
     * any stored bean is greyed and locked unless it also belongs to bean. Example: stored beans
     * hold {0–4} and {5,6} and bean is the {5,6} one, so rows 0–4 are locked while 5 and 6 stay
     * clickable and come up checked.
     */
    private void updateViews(ThermostatDaysTimePointBean bean) {
        resetForAnotherDay();
        // Collects every day index from all stored beans into days.
        for(ThermostatDaysTimePointBean daysTimePointBean : context.getThermostatDaysTimePointBeanHashSet() ) {
            Integer[] integers = daysTimePointBean.getDaysSelected();
            for(Integer i : integers)
                days.add(i);
        }
        llCustomDaysSelection.removeAllViews();
        llCustomDaysSelection.setVisibility(View.VISIBLE);
        for(int j =0 ; j< getResources().getStringArray(R.array.daysOfWeek).length; j++) {
            final int day = j;
            final View relativeLayout = getActivity().getLayoutInflater().inflate(R.layout.thermostat_schedule_add_day_view, llCustomDaysSelection, false);
            TextView tvDays = (TextView) relativeLayout.findViewById(R.id.schedule_day);
            tvDays.setText(daysOfWeek[j]);
            final CheckBox checkbox = (CheckBox) relativeLayout.findViewById(R.id.schedule_image);
            checkbox.setTag(daysOfWeek[j]);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the row's checkbox and its buttonChecked entry together so the two
                    // never disagree.
                    if (!buttonChecked[day]) {
                        checkbox.setChecked(true);
                        buttonChecked[day] = true;
                    } else {
                        checkbox.setChecked(false);
                        buttonChecked[day] = false;
                    }
                    relativeLayout.setContentDescription(daysOfWeek[day] + (checkbox.isChecked() ? getText(R.string.accessibility_selected) : getText(R.string.accessibility_notSelected)));
                }
            });
            if(isDaySelected(j)) {
                if(!isDayPartOfEditGroup(bean, j)) {
                    tvDays.setTextColor(getResources().getColor(R.color.colorPrimary4));
                    relativeLayout.setClickable(false);
                } else {
                    tvDays.setTextColor(getResources().getColor(R.color.colorTextLight));
                    relativeLayout.setClickable(true);
                    // Runs the listener just set; buttonChecked was reset to all false, so this
                    // turns the row on and marks the day as chosen.
                    relativeLayout.performClick();
                }
            }
            llCustomDaysSelection.addView(relativeLayout);
        }
    }

    /**
     * Returns false for a null bean, which is how the adding path locks every used day; otherwise
     * it scans the bean's day indices for j.
     */
    private boolean isDayPartOfEditGroup(ThermostatDaysTimePointBean bean, int j) {
        if(bean == null)
            return false;
        Integer[] integers = bean.getDaysSelected();
        for(int i=0;i<integers.length;i++){
            if(j == integers[i])
                return true;
        }
        return false;
    }

    /**
     * Linear scan of days, the union built in updateViews.
     */
    private boolean isDaySelected(int i) {
        for(int k = 0; k < days.size(); k++) {
            if(days.get(k) == i) {
                return true;
            }
        }
        return false;
    }


    /**
     * Dispatches on the tapped view's id; each option's row and its checkbox share one branch.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.custom_days_selection_image || v.getId() == R.id.custom_days_selection_parent) {
            // The panel is rebuilt only when it is hidden, so tapping Custom again while it is
            // open keeps the rows already checked.
            if(llCustomDaysSelection.getVisibility() == View.GONE) {
                llCustomDaysSelection.setVisibility(View.VISIBLE);
                optionSelected = CUSTOM_SELECTED;
                llCustomDaysSelection.removeAllViews();
                // Builds the same seven toggle rows as updateViews, but with none locked or
                // pre-checked.
                for(int j =0 ; j<getResources().getStringArray(R.array.daysOfWeek).length; j++) {
                    final int day = j;
                    final View relativeLayout = getActivity().getLayoutInflater().inflate(R.layout.thermostat_schedule_add_day_view, llCustomDaysSelection, false);
                    TextView tvDays = (TextView) relativeLayout.findViewById(R.id.schedule_day);
                    tvDays.setText(daysOfWeek[j]);
                    final CheckBox checkbox = (CheckBox) relativeLayout.findViewById(R.id.schedule_image);
                    checkbox.setTag(daysOfWeek[j]);
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!buttonChecked[day]) {
                                checkbox.setChecked(true);
                                buttonChecked[day] = true;
                            } else {
                                checkbox.setChecked(false);
                                buttonChecked[day] = false;
                            }
                            relativeLayout.setContentDescription(daysOfWeek[day] + (checkbox.isChecked() ? getText(R.string.accessibility_selected) : getText(R.string.accessibility_notSelected)));
                        }
                    });
                    relativeLayout.setContentDescription(daysOfWeek[j] + (checkbox.isChecked() ? getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));
                    llCustomDaysSelection.addView(relativeLayout);
                }
            }
            // Runs after the panel is shown so only the Custom checkbox stays checked; choosing
            // Custom does not touch the bean until Done.
            changeVisibilityForSelection(CUSTOM_TAG);

        } else if(v.getId() == R.id.weekdays_days_selection_image || v.getId() == R.id.weekdays_days_selection) {
            // Presets clear the custom checks so a later rebuilt custom panel, whose rows start
            // unchecked, agrees with buttonChecked.
            for( int i=0; i<buttonChecked.length; i++) //reset all boolean values to false
                buttonChecked[i] = false;

            changeVisibilityForSelection(WEEKDAY_TAG);
            optionSelected = WEEKDAY_SELECTED;
            // Weekdays map to indices 0–4, five entries.
            selectedDays = new Integer[5];
            for(int k=0;k<5;k++)
                selectedDays[k] = k;
            thermostatDaysTimePointBean.setDaysSelected(selectedDays);
            thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_weekdays));
            rlWeekdays_days_selection.setContentDescription(getString(R.string.text_weekdays)+ (ivWeekdaysDaysSelection.isChecked() ? getText(R.string.accessibility_selected) : getText(R.string.accessibility_notSelected)));

        } else if(v.getId() == R.id.weekends_days_selection_image || v.getId() == R.id.weekends_days_selection) {
            for( int i=0; i<buttonChecked.length; i++) //reset all boolean values to false
                buttonChecked[i] = false;
            changeVisibilityForSelection(WEEKENDS_TAG);
            optionSelected = WEEKENDS_SELECTED;
            selectedDays = new Integer[2];
            // Weekends map to indices 5 and 6.
            selectedDays[0] = 5;
            selectedDays[1] = 6;
            thermostatDaysTimePointBean.setDaysSelected(selectedDays);
            thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_weekends));
            rlWeekends_days_selection.setContentDescription(getString(R.string.text_weekends)+ (ivWeekendsDaysSelection.isChecked() ? getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));

        } else if(v.getId() == R.id.everyday_days_selection_image || v.getId() == R.id.everyday_days_selection) {
            for( int i=0; i<buttonChecked.length; i++) //reset all boolean values to false
                buttonChecked[i] = false;
            changeVisibilityForSelection(EVERYDAY_TAG);
            optionSelected = EVERYDAY_SELECTED;
            // Everyday writes all seven indices 0–6, the same as the default set in onStart.
            selectedDays = new Integer[7];
            for(int k=0;k<7;k++)
                selectedDays[k] = k;
            thermostatDaysTimePointBean.setDaysSelected(selectedDays);
            thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_everyDay));
            rlEveryday_days_selection.setContentDescription(getString(R.string.text_everyDay)+ (ivEverydayDaysSelection.isChecked() ? getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));

        } else if(v.getId() == R.id.doneDaySelectionButton) {
            // Only Custom needs collecting here, since presets wrote their days to the bean when
            // tapped. Example: with rows 1 and 3 checked, selectedDays becomes {1,3}.
            if(optionSelected == CUSTOM_SELECTED) {
                ArrayList<Integer> temp = new ArrayList<Integer>();
                for(int j =0 ; j< buttonChecked.length; j++) {
                    if(buttonChecked[j])
                        temp.add(j);
                }
                // With no custom day checked, a toast asks for a day and the page does not
                // advance.
                if(temp.size() == 0) {
                    Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.selectOneDay), Toast.LENGTH_LONG).show();
                    return;
                }
                selectedDays = new Integer[temp.size()];
                for(int count = 0; count < temp.size(); count++){
                    selectedDays[count] = temp.get(count);
                }

                thermostatDaysTimePointBean.setDaysSelected(selectedDays);
                thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_custom));
            }
            if(nextClickCallback != null) {
                // The bean is pushed to the parent just before advancing, so the next page reads
                // the choice made here.
                context.setThermostatDaysTimePointBean(thermostatDaysTimePointBean);
                nextClickCallback.onNextClick();
            }
        }
    }

    /**
     * Builds one card per stored bean, with a row for each time point showing its time in AM/PM
     * form and its cool and heat values with a degree sign. Tapping a card's footer copies that
     * bean's time points onto the currently checked custom days.
     */
    private void makeExistingTimePointsVisible() {
        llTimePointSummary.removeAllViews();

        ThermostatDaysTimePointBean bean  = null;
        ArrayList<TimePointBean> thermostatTimePoints = null;
        for(ThermostatDaysTimePointBean daysTimePointBean : context.getThermostatDaysTimePointBeanHashSet() ) {
            bean = daysTimePointBean;
            thermostatTimePoints = bean.getTimePointBeanArrayList();

            final LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.copy_existing_schedule_view, llTimePointSummary, false);
            LinearLayout  linearLayoutScheduleSummary = (LinearLayout) linearLayout.findViewById(R.id.thermostatExistingTimePointsSummary);

            final RelativeLayout footerView = (RelativeLayout) linearLayout.findViewById(R.id.footer_view);
            // The footer carries its own bean as a tag so its click handler copies from the right
            // card rather than from the loop's last bean.
            footerView.setTag(bean);
            for(int i = 0 ; i<thermostatTimePoints.size(); i++) {
                LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.thermostat_summary_row_view, linearLayoutScheduleSummary, false);
                TextView timeText = (TextView) ll.findViewById(R.id.thermostatScheduleTimeValue);
                timeText.setText(Utilities.getInstance().convertTimeToAmPmFormat(thermostatTimePoints.get(i).getTime()));
                ((TextView)ll.findViewById(R.id.thermostatScheduleCoolValue)).setText(thermostatTimePoints.get(i).getCoolPoint()+getString(R.string.degree_symbol));
                ((TextView)ll.findViewById(R.id.thermostatScheduleHeatValue)).setText(thermostatTimePoints.get(i).getHeatPoint()+getString(R.string.degree_symbol));
                linearLayoutScheduleSummary.addView(ll);
                // Set again on each pass of the time-point loop with the same effect, so a bean
                // with no time points gets a footer with no click handler.
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same day collection and empty-day toast as Done, reading only
                        // buttonChecked; after a preset tap that array is all false, so the toast
                        // is shown.
                        optionSelected = CUSTOM_SELECTED;
                        ThermostatDaysTimePointBean daysTimePointBean = new ThermostatDaysTimePointBean();
                        ArrayList<Integer> temp = new ArrayList<Integer>();
                        for(int j =0 ; j< buttonChecked.length; j++) {
                            if(buttonChecked[j])
                                temp.add(j);
                        }
                        if(temp.size() == 0) {
                            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.selectOneDay), Toast.LENGTH_LONG).show();
                            return;
                        }
                        selectedDays = new Integer[temp.size()];
                        for(int count = 0; count < temp.size(); count++){
                            selectedDays[count] = temp.get(count);
                        }

                        daysTimePointBean.setDaysSelected(selectedDays);
                        daysTimePointBean.setOptionSelected(getString(R.string.text_custom));
                        // The new bean gets the list returned by the tagged bean's getter, paired
                        // with the days picked on this page.
                        daysTimePointBean.setTimePointBeanArrayList(((ThermostatDaysTimePointBean)footerView.getTag()).getTimePointBeanArrayList());
                        if(nextClickCallback != null) {
                            context.setThermostatDaysTimePointBean(daysTimePointBean);
                            // Marks the parent as copying and hides the "schedule another day"
                            // area before advancing.
                            context.setCopyingAnotherBean(true);
                            llScheduleAnotherDayLayout.setVisibility(View.GONE);
                            nextClickCallback.onNextClick();
                        }
                    }
                });
            }
            llTimePointSummary.addView(linearLayout);
        }
    }

    /**
     * Implemented by whoever hosts this page; it is called after the chosen bean has been set on
     * the parent.
     */
    public interface OnNextClick {
        public void onNextClick();
    }
}
