/*
 * A fragment for one page of the advanced thermostat schedule editor that picks the days a
 * schedule entry applies to: every day, weekdays, weekends, or a custom set of days. The choice is
 * stored as day indices on a ThermostatDaysTimePointBean, which is handed to the host
 * EditAdvancedThermostatSchedule when Next is tapped. The host also supplies the existing beans
 * and the adding, editing and copying flags. Call order matters: newInstance sets the host,
 * onCreateView inflates, onStart wires the views once per root view, and each return to tab 0
 * redraws the page for adding or editing. When copying is switched on, the time points of an
 * existing bean can be copied onto newly ticked custom days.
 */
package com.att.digitallife.fragments.thermostatschedules.edit;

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
import com.att.digitallife.fragments.thermostatschedules.EditAdvancedThermostatSchedule;
import com.att.digitallife.fragments.thermostatschedules.ThermostatDaysTimePointBean;
import com.att.digitallife.fragments.thermostatschedules.TimePointBean;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

/**
 * Serves as the click listener for the option rows, their checkboxes, the add-another-day layout
 * and Next, and as the pager listener so the host can tell it when this tab is shown again.
 */
public class EditAdvancedThermostatScheduleSelectDays extends BaseNavigationFragment implements View.OnClickListener,IViewPagerChangeListener {

    /**
     * Tags set on the four option checkboxes in onStart; changeVisibilityForSelection matches a
     * tag to check one box and uncheck the others.
     */
    private static final String EVERYDAY_TAG = "everyday";
    private static final String WEEKDAY_TAG = "weekday";
    private static final String WEEKENDS_TAG = "weekends";
    private static final String CUSTOM_TAG = "custom";
    /**
     * Values for optionSelected. Only CUSTOM_SELECTED changes what Next does, because preset
     * options write their days to the bean as soon as they are clicked.
     */
    private static final int EVERYDAY_SELECTED =0;
    private static final int WEEKDAY_SELECTED =1;
    private static final int WEEKENDS_SELECTED =2;
    private static final int CUSTOM_SELECTED =3;

    private int optionSelected = 0;
    /**
     * Day indices already used by every bean in the host's set, gathered by updateViews and
     * searched by isDaySelected; duplicates are kept.
     */
    private ArrayList<Integer> days = new ArrayList<>();
    private CheckBox ivCustomDaysSelection;
    private CheckBox ivEverydayDaysSelection;
    private CheckBox ivWeekdaysDaysSelection;
    private CheckBox ivWeekendsDaysSelection;
    private RelativeLayout rlWeekends_days_selection;
    private RelativeLayout rlWeekdays_days_selection;
    private RelativeLayout rlEveryday_days_selection;
    private RelativeLayout rootView;
    /**
     * The root view that onStart has already set up.
     */
    private View initializedRootView;
    /**
     * Tick state of the seven custom day rows, indexed by position in the daysOfWeek array; row
     * click handlers flip entries here, and Next and the copy footer read them.
     */
    private boolean[] buttonChecked;
    private LinearLayout llCustomDaysSelection;
    private Button nextButton;
    private ThermostatDaysTimePointBean thermostatDaysTimePointBean;
    /**
     * The day indices last written to a bean; each option assigns a new array instead of changing
     * the old one in place.
     */
    private Integer[] selectedDays;
    /**
     * Same order as daysTag in onStart, so index i gets tag i.
     */
    private  CheckBox[] selectedDaysImages;
    private String[] daysOfWeek;
    private TextView tvEveryDay;
    private TextView tvWeekdays;
    private TextView tvWeekends;
    private LinearLayout llTimePointSummary;
    private LinearLayout llScheduleAnotherDayLayout;
    private CustomToggleButton toggleButton;
    /**
     * Set only by newInstance, not from the arguments bundle, so an instance built with the
     * no-argument constructor has a null host and fails on first use.
     */
    private EditAdvancedThermostatSchedule context;
    private OnNextClick nextClickCallback;
    private TextView viewSolution;

    /**
     * Stores the host in a field; the fragment reads and writes the host's bean set and flags
     * throughout.
     */
    public static EditAdvancedThermostatScheduleSelectDays newInstance(EditAdvancedThermostatSchedule context) {
        EditAdvancedThermostatScheduleSelectDays fragment = new EditAdvancedThermostatScheduleSelectDays();
        fragment.context =  context;
        return fragment;
    }

    /**
     * Both Next and the copy footer push the bean to the host only when this callback is set; if
     * it is unset, tapping them changes nothing in the host.
     */
    public void setOnNextClick(OnNextClick nextClickListener){
        nextClickCallback = nextClickListener;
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
     * Inflates the page and decides whether the solution-center link is shown. Other wiring waits
     * for onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_create_thermostat_advanvced_schedule_select_days, container, false);
        viewSolution = (TextView)rootView.findViewById(R.id.viewSolution);
        
        // Reads the user's first gateway, so the user details must list at least one gateway; an
        // empty list would throw here.
        Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        
        if(DLAppData.instance().isSolutionCenterSupported()) {
            // The link is shown only if the capability string equals "true" exactly; any other
            // value, including null, hides it.
            viewSolution.setVisibility("true".equals(gateway.getCapabilities().getHelpExternalToNative()) ? View.VISIBLE : View.GONE);
        }else{
            viewSolution.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once per view, so a restart keeps the user's choices; a new view starts again from
        // the Everyday default with a new bean.
        if (rootView == initializedRootView) {
            return;
        }
        initializedRootView = rootView;
        thermostatDaysTimePointBean = new ThermostatDaysTimePointBean();
        optionSelected = EVERYDAY_SELECTED;
        // The custom day list, the three preset rows and the custom parent row all share this
        // fragment's onClick, which tells them apart by view id.
        llCustomDaysSelection = (LinearLayout)rootView.findViewById(R.id.custom_days_selection);
        final RelativeLayout rlCustom_days_selection_parent = (RelativeLayout)rootView.findViewById(R.id.custom_days_selection_parent);
        rlWeekends_days_selection = (RelativeLayout)rootView.findViewById(R.id.weekends_days_selection);
        rlWeekdays_days_selection = (RelativeLayout)rootView.findViewById(R.id.weekdays_days_selection);
        rlEveryday_days_selection = (RelativeLayout)rootView.findViewById(R.id.everyday_days_selection);
        rlCustom_days_selection_parent.setOnClickListener(this);
        rlWeekends_days_selection.setOnClickListener(this);
        rlWeekdays_days_selection.setOnClickListener(this);
        rlEveryday_days_selection.setOnClickListener(this);
        ivCustomDaysSelection = (CheckBox)rootView.findViewById(R.id.custom_days_selection_image);
        ivEverydayDaysSelection = (CheckBox)rootView.findViewById(R.id.everyday_days_selection_image);
        ivWeekdaysDaysSelection = (CheckBox)rootView.findViewById(R.id.weekdays_days_selection_image);
        ivWeekendsDaysSelection = (CheckBox)rootView.findViewById(R.id.weekends_days_selection_image);

        // Each listener rebuilds its row's accessibility description from the option name and the
        // selected or not-selected text whenever the checkbox changes.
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

        // Sets the starting descriptions, because the listeners above fire only on later changes.
        rlCustom_days_selection_parent.setContentDescription(getString(R.string.text_custom) + (ivCustomDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        rlWeekends_days_selection.setContentDescription(getString(R.string.text_weekends) + (ivWeekendsDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        rlWeekdays_days_selection.setContentDescription(getString(R.string.text_weekdays) + (ivWeekdaysDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        rlEveryday_days_selection.setContentDescription(getString(R.string.text_everyDay) + (ivEverydayDaysSelection.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_notSelected)));
        tvEveryDay = (TextView)rootView.findViewById(R.id.tv_everyDay);
        tvWeekdays = (TextView)rootView.findViewById(R.id.tv_weekdays);
        tvWeekends = (TextView) rootView.findViewById(R.id.tv_weekends);
        llTimePointSummary = (LinearLayout)rootView.findViewById(R.id.timepointSummary);
        llScheduleAnotherDayLayout = (LinearLayout)rootView.findViewById(R.id.schedule_another_day_layout);
        llScheduleAnotherDayLayout.setVisibility(View.GONE);
        llScheduleAnotherDayLayout.setOnClickListener(this);
        toggleButton = (CustomToggleButton) rootView.findViewById(R.id.toggleButton);
        toggleButton.setTextOff(getString(R.string.no));
        toggleButton.setTextOn(getString(R.string.yes));
        // Yes shows the existing schedules and hides Next, because the copy then goes through a
        // card footer instead of Next; No reverses this. Both update the host's copying flag.
        toggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckChanged(View v, boolean isChecked) {
                if( isChecked){
                    // nextButton is assigned further down; the listener reads the field when it
                    // fires, after onStart has finished.
                    nextButton.setVisibility(View.INVISIBLE);
                    llTimePointSummary.setVisibility(View.VISIBLE);
                    makeExistingTimePointsVisible();
                    context.setCopyingAnotherBean(true);
                }
                else{
                    llTimePointSummary.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    context.setCopyingAnotherBean(false);
                }
            }
        });
        // Everyday is the default, matching the bean's initial days and option text set below.
        ivEverydayDaysSelection.setChecked(true);
        ivEverydayDaysSelection.setSelected(true);
        nextButton = (Button)rootView.findViewById(R.id.doneDaySelectionButton);
        nextButton.setTypeface(FontManager.getClearViewAttRegularTypeface());
        nextButton.setOnClickListener(this);
        daysOfWeek = getResources().getStringArray(R.array.daysOfWeek);
        String[] daysTag = {EVERYDAY_TAG, WEEKDAY_TAG, WEEKENDS_TAG, CUSTOM_TAG};
        // All seven days start unticked in the custom list, while selectedDays holds 0 to 6 for
        // the Everyday default.
        buttonChecked = new boolean[7];
        selectedDays = new Integer[7];
        selectedDaysImages = new CheckBox[]{ivEverydayDaysSelection, ivWeekdaysDaysSelection, ivWeekendsDaysSelection, ivCustomDaysSelection};

        // The checkbox and its row both route to onClick, which accepts either id for each option.
        for(int i=0;i<selectedDaysImages.length;i++){
            selectedDaysImages[i].setOnClickListener(this);
            selectedDaysImages[i].setTag(daysTag[i]);
        }
        // Checks Everyday, unchecks the other three options and hides the custom list.
        changeVisibilityForSelection(EVERYDAY_TAG);
        for(int i=0;i<buttonChecked.length;i++) {
            buttonChecked[i] = false;
            selectedDays[i] = i;
        }
        thermostatDaysTimePointBean.setDaysSelected(selectedDays);
        thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_everyDay));
        viewSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device's support page through GetATSWebTokenTask on the shared thread
                // pool, so the UI thread does not wait.
                new GetATSWebTokenTask(getActivity() , context.getDevice().getSupportUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Makes the four option checkboxes act as one radio group by checking only the one whose tag
     * matches. It hides the custom day list for any other option; showing the list is left to
     * onClick.
     */
    private void changeVisibilityForSelection(String selectedTag){
        for (int i=0;i<selectedDaysImages.length;i++){
            if(!selectedTag.equals(selectedDaysImages[i].getTag())){
                selectedDaysImages[i].setChecked(false);
            }else{
                selectedDaysImages[i].setChecked(true);
            }
        }
        if(!selectedTag.equalsIgnoreCase(CUSTOM_TAG)){
            llCustomDaysSelection.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only for tab 0, this page. The copy toggle is reset to No first. Adding a bean rebuilds
     * the day list with no day pre-checked and starts a new bean; editing loads the host's bean
     * and pre-checks its days; with neither flag set, the page keeps its state.
     */
    @Override
    public void onViewPagerTabSelected(int index) {
        if(index==0) {
            toggleButton.setChecked(false);
            if (context.isAddingAnotherBean()) {
                llScheduleAnotherDayLayout.setVisibility(View.VISIBLE);
                // updateViews receives null so every day used by an existing bean is greyed; the
                // new bean is created only after that.
                updateViews(null);
                thermostatDaysTimePointBean = new ThermostatDaysTimePointBean();
            }else if(context.isEditingBean()){
                thermostatDaysTimePointBean = context.getThermostatDaysTimePointBean();
                updateViews(thermostatDaysTimePointBean);
            }
        }
    }

    /**
     * Prepares the page for a custom-only choice. It clears the used-days list and the ticks,
     * forces custom mode, greys the three preset labels and makes the presets and the custom
     * checkbox unclickable, which leaves the custom day rows as the only way to pick days.
     */
    private void resetForAnotherDay(){
        days = new ArrayList<>();
        buttonChecked = new boolean[7];
        for(int i=0;i<buttonChecked.length;i++){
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
     * Rebuilds the seven custom day rows against every bean in the host's set. A day used by
     * another bean is greyed and made unclickable. A day in the given bean stays clickable and is
     * pre-checked. An unused day is left clickable and unticked. Example: beans with {0,1,2} and
     * {5,6}, editing the {5,6} bean: rows 0 to 2 are grey, rows 5 and 6 are ticked, and rows 3 and
     * 4 are free.
     */
    private void updateViews(final ThermostatDaysTimePointBean thermostatDaysTimePointBean){
        resetForAnotherDay();
        for(ThermostatDaysTimePointBean daysTimePointBean : context.getThermostatDaysTimePointBeanHashSet()){
            Integer[] daysSelected = daysTimePointBean.getDaysSelected();
            for (Integer aDaysSelected : daysSelected) {
                days.add(aDaysSelected);
            }
        }
        llCustomDaysSelection.removeAllViews();
        llCustomDaysSelection.setVisibility(View.VISIBLE);
        // The row count comes from the same array as daysOfWeek, and buttonChecked has seven
        // entries, so the array must hold no more than seven days.
        for (int i = 0 ; i < this.getResources().getStringArray(R.array.daysOfWeek).length ;i++){
            final View dayView = getActivity().getLayoutInflater().inflate(R.layout.thermostat_schedule_add_day_view, llCustomDaysSelection, false);
            TextView dayText = (TextView)dayView.findViewById(R.id.schedule_day);
            dayText.setText(daysOfWeek[i]);
            final CheckBox checkbox = (CheckBox) dayView.findViewById(R.id.schedule_image);
            checkbox.setTag(daysOfWeek[i]);
            final int day = i;
            // Flips the row's tick and its buttonChecked entry together, then updates its spoken
            // description; Next reads only buttonChecked.
            dayView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    if (!buttonChecked[day]) {
                        checkbox.setChecked(true);
                        buttonChecked[day] = true;
                    } else {
                        checkbox.setChecked(false);
                        buttonChecked[day] = false;
                    }
                    dayView.setContentDescription(daysOfWeek[day] + (checkbox.isChecked()?getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));
                }
            });
            if(isDaySelected(i)){
                if(isDayPartOfEditGroup(thermostatDaysTimePointBean, i)){
                    dayText.setTextColor(getResources().getColor(R.color.colorTextLight));
                    dayView.setClickable(true);
                    // The listener is already attached, so this click runs it once;
                    // resetForAnotherDay cleared buttonChecked, so the day goes from unticked to
                    // ticked.
                    dayView.performClick();
                }else{
                    dayText.setTextColor(getResources().getColor(R.color.colorPrimary4));
                    dayView.setClickable(false);
                }
            }
            llCustomDaysSelection.addView(dayView);
        }
    }

    /**
     * Returns false for a null bean, which is how adding a new bean marks no day as its own;
     * otherwise it scans the bean's day indices for a match.
     */
    private boolean isDayPartOfEditGroup(ThermostatDaysTimePointBean thermostatDaysTimePointBean, int dayToTest ){
        if( thermostatDaysTimePointBean == null )
            return false;

        Integer[] daysSelected = thermostatDaysTimePointBean.getDaysSelected();
        for (int i = 0; i < daysSelected.length; i++) {
            if( dayToTest == daysSelected[i] )
                return true;
        }
        return false;
    }

    /**
     * Comparing an Integer with an int unboxes it, so this tests value equality and not object
     * identity.
     */
    private boolean isDaySelected(int num) {
        for (int a = 0 ; a < days.size(); a++) {
            if (days.get(a) == num) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by view id. Each of the three presets writes its fixed days to the current bean
     * at once and clears the host's bean set. Custom only rebuilds the tickable rows, and Next
     * turns the ticks into days later.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_days_selection_image || v.getId() == R.id.custom_days_selection_parent) {
            // Rows are rebuilt only when the list is hidden, so tapping Custom again while it is
            // open keeps the current ticks.
            if(llCustomDaysSelection.getVisibility() == View.GONE){
                llCustomDaysSelection.setVisibility(View.VISIBLE);
                optionSelected = CUSTOM_SELECTED;
                // A new array clears all ticks, so rows made earlier cannot bring back old
                // choices.
                buttonChecked = new boolean[buttonChecked.length];
                llCustomDaysSelection.removeAllViews();
                for (int i = 0; i < this.getResources().getStringArray(R.array.daysOfWeek).length; i++) {
                    final View dayView = getActivity().getLayoutInflater().inflate(R.layout.thermostat_schedule_add_day_view, llCustomDaysSelection, false);
                    TextView dayText = (TextView) dayView.findViewById(R.id.schedule_day);
                    dayText.setText(daysOfWeek[i]);
                    final CheckBox checkbox = (CheckBox) dayView.findViewById(R.id.schedule_image);
                    checkbox.setTag(daysOfWeek[i]);
                    final int day = i;
                    dayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!buttonChecked[day]) {
                                checkbox.setChecked(true);
                                buttonChecked[day] = true;
                            } else {
                                checkbox.setChecked(false);
                                buttonChecked[day] = false;
                            }
                            dayView.setContentDescription(daysOfWeek[day] + (checkbox.isChecked()?getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));
                        }
                    });
                    // New rows start unticked, so each one gets a not-selected description.
                    dayView.setContentDescription(daysOfWeek[i] + (checkbox.isChecked()?getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));
                    llCustomDaysSelection.addView(dayView);
                }
            }
            changeVisibilityForSelection(CUSTOM_TAG);
        }
        else if(v.getId() == R.id.weekdays_days_selection_image || v.getId() == R.id.weekdays_days_selection){
            changeVisibilityForSelection(WEEKDAY_TAG);
            optionSelected = WEEKDAY_SELECTED;
            // Weekdays means indices 0 to 4.
            selectedDays = new Integer[5];
            for (int k = 0; k < 5; k++) {
                selectedDays[k] = k;
            }
            // Clears every existing bean in the host, so the preset replaces the whole schedule
            // with this one bean.
            context.getThermostatDaysTimePointBeanHashSet().clear();
            thermostatDaysTimePointBean.setDaysSelected(selectedDays);
            thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_weekdays));
            rlWeekdays_days_selection.setContentDescription(getString(R.string.text_weekdays) + (ivWeekdaysDaysSelection.isChecked()?getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));
        }
        else if(v.getId() == R.id.weekends_days_selection_image || v.getId() == R.id.weekends_days_selection){
            changeVisibilityForSelection(WEEKENDS_TAG);
            optionSelected = WEEKENDS_SELECTED;
            // Weekends means indices 5 and 6.
            selectedDays = new Integer[]{5,6};
            context.getThermostatDaysTimePointBeanHashSet().clear();
            thermostatDaysTimePointBean.setDaysSelected(selectedDays);
            thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_weekends));
            rlWeekends_days_selection.setContentDescription(getString(R.string.text_weekends) + (ivWeekendsDaysSelection.isChecked()?getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));
        }
        else if(v.getId() == R.id.everyday_days_selection_image || v.getId() == R.id.everyday_days_selection){
            changeVisibilityForSelection(EVERYDAY_TAG);
            optionSelected = EVERYDAY_SELECTED;
            // Every day means indices 0 to 6.
            selectedDays = new Integer[7];
            for (int i = 0; i < 7; i++) {
                selectedDays[i] = i;
            }
            context.getThermostatDaysTimePointBeanHashSet().clear();
            thermostatDaysTimePointBean.setDaysSelected(selectedDays);
            thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_everyDay));
            rlEveryday_days_selection.setContentDescription(getString(R.string.text_everyDay) + (ivEverydayDaysSelection.isChecked()?getText(R.string.accessibility_selected):getText(R.string.accessibility_notSelected)));
        }
        else if(v.getId() == R.id.doneDaySelectionButton){
            // Only custom mode reads the ticks here; presets already set the bean's days when they
            // were clicked.
            if (optionSelected == CUSTOM_SELECTED) {
                ArrayList<Integer> selectedDays = new ArrayList<>();
                // Ticked rows become ascending indices, for example ticks at 1 and 3 give [1, 3].
                for (int b = 0; b < buttonChecked.length; b++) {
                    if (buttonChecked[b]) {
                        selectedDays.add(b);
                    }
                }
                // With no day ticked, a toast asks for at least one day and the page stays put.
                if (selectedDays.size() == 0) {
                    Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.selectOneDay), Toast.LENGTH_LONG).show();
                    return;
                }
                this.selectedDays = new Integer[selectedDays.size()];
                for (int k = 0; k < selectedDays.size(); k++) {
                    this.selectedDays[k] = selectedDays.get(k);
                }
                thermostatDaysTimePointBean.setDaysSelected(this.selectedDays);
                thermostatDaysTimePointBean.setOptionSelected(getString(R.string.text_custom));
            }
            // The bean reaches the host only when a callback is set; the callback runs after the
            // host holds the bean.
            if(nextClickCallback != null){
                context.setThermostatDaysTimePointBean(thermostatDaysTimePointBean);
                nextClickCallback.onNextClick();
            }
        }
    }

    /**
     * Builds one card for each bean in the host's set, with one row per time point showing its
     * time in AM/PM form and its cool and heat points with a degree sign. Each card's footer holds
     * its bean as the tag, so its click handler can find the bean.
     */
    private void makeExistingTimePointsVisible(){
        llTimePointSummary.removeAllViews();
        for(final ThermostatDaysTimePointBean daysTimePointBean: context.getThermostatDaysTimePointBeanHashSet()){
            final ArrayList<TimePointBean> timePointBeanArrayList = daysTimePointBean.getTimePointBeanArrayList();
            LinearLayout summaryChildLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.copy_existing_schedule_view, llTimePointSummary, false);
            LinearLayout summaryRowsLayout = (LinearLayout) summaryChildLayout.findViewById(R.id.thermostatExistingTimePointsSummary);
            final RelativeLayout rlFooterLayout = (RelativeLayout) summaryChildLayout.findViewById(R.id.footer_view);
            rlFooterLayout.setTag(daysTimePointBean);
            for(int i=0;i<timePointBeanArrayList.size();i++) {
                LinearLayout llSummaryRow = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.thermostat_summary_row_view, summaryRowsLayout, false);
                TextView tvTime = (TextView) llSummaryRow.findViewById(R.id.thermostatScheduleTimeValue);
                // Time formatting is left to Utilities.convertTimeToAmPmFormat.
                tvTime.setText(Utilities.getInstance().convertTimeToAmPmFormat(timePointBeanArrayList.get(i).getTime()));

                TextView tvCoolValue = (TextView) llSummaryRow.findViewById(R.id.thermostatScheduleCoolValue);
                tvCoolValue.setText(timePointBeanArrayList.get(i).getCoolPoint() + getString(R.string.degree_symbol));

                TextView tvHeatValue = (TextView) llSummaryRow.findViewById(R.id.thermostatScheduleHeatValue);
                tvHeatValue.setText(timePointBeanArrayList.get(i).getHeatPoint() + getString(R.string.degree_symbol));
                summaryRowsLayout.addView(llSummaryRow);
                // Copies the time points of the tagged schedule onto the custom days selected
                rlFooterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copying works like custom Next: it needs at least one ticked day, builds
                        // ascending indices, and makes a new bean with those days and the source
                        // bean's time point list.
                        optionSelected = CUSTOM_SELECTED;
                        ThermostatDaysTimePointBean copiedBean = new ThermostatDaysTimePointBean();
                        ArrayList<Integer> selectedDays = new ArrayList<Integer>();
                        for (int b = 0; b < buttonChecked.length; b++) {
                            if (buttonChecked[b]) {
                                selectedDays.add(b);
                            }
                        }
                        if (selectedDays.size() == 0) {
                            Toast.makeText(DigitalLifeApplication.getAppContext(), getString(R.string.selectOneDay), Toast.LENGTH_LONG).show();
                            return;
                        }
                        EditAdvancedThermostatScheduleSelectDays.this.selectedDays = new Integer[selectedDays.size()];
                        for (int k = 0; k < selectedDays.size(); k++) {
                            EditAdvancedThermostatScheduleSelectDays.this.selectedDays[k] = selectedDays.get(k);
                        }
                        copiedBean.setDaysSelected(EditAdvancedThermostatScheduleSelectDays.this.selectedDays);
                        copiedBean.setOptionSelected(getString(R.string.text_custom));
                        copiedBean.setTimePointBeanArrayList(((ThermostatDaysTimePointBean)rlFooterLayout.getTag()).getTimePointBeanArrayList());
                        if(nextClickCallback != null){
                            context.setThermostatDaysTimePointBean(copiedBean);
                            context.setCopyingAnotherBean(true);
                            // Hides the add-another-day layout, then lets the host move on with
                            // the copied bean and the copying flag set.
                            EditAdvancedThermostatScheduleSelectDays.this.llScheduleAnotherDayLayout.setVisibility(View.GONE);
                            nextClickCallback.onNextClick();
                        }
                    }
                });
            }
            llTimePointSummary.addView(summaryChildLayout);
        }
    }

    /**
     * Implemented by the host and called after this fragment has handed its bean to the host.
     */
    public interface OnNextClick{
        void onNextClick();
    }
}
