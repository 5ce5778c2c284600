/*
 * Edits the timing of the program held in DLAppData.instance().selectedProgram: a start and end
 * time (clock, sunrise or sunset), the active weekdays and, when a VacationTrigger is attached, a
 * month/day date range. onCreateView inflates the layout, looks up the controls and wires toggles,
 * checkboxes and expanders, then posts init(), which copies stored values into the controls and
 * only afterwards attaches the day-button and time-picker listeners. Each listener writes straight
 * into the shared program: into the vacation trigger when one exists, otherwise into the program
 * or its time trigger. It then asks a CustomProgramLanding parent to refresh its review panel.
 * showNext() validates the page, paints error labels and tells the parent which tabs to lock,
 * while Next and Previous hand control to callbacks set by the host.
 */
package com.att.digitallife.fragments.programs;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.data.Program.Datum.VacationTrigger;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.customtogglebutton.ToggleButton;
import com.att.digitallife.uicontrols.datepicker.TypefaceDatePicker;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Handlers fetch DLAppData.instance().selectedProgram on every call instead of caching it, so they
 * always act on the program selected at that moment. rootView and bottomButtons are fields
 * inherited from BaseProgramFragment and are assigned in onCreateView.
 */
public class CustomProgramTiming extends BaseProgramFragment {

    private View startEndLayoutDetail;
    private View daySelectionLayout;
    private View daySelectionDetail;

    /**
     * Master switches for the three sections: days, start/end times and vacation dates. Turning
     * each one off clears the values that section had stored in the program.
     */
    private CustomToggleButton daySelectionToggle;
    private CustomToggleButton startEndToggle;
    private CustomToggleButton startEndToggleDate;
    /**
     * Container of the vacation date-range section. showNext shows it only when a vacation trigger
     * exists and no time trigger does.
     */
    private View startEndDate;

    private View startEndDateLayoutDetail;

    /**
     * Weekday buttons. Each carries its day index as a tag, set in onCreateView, and dayChanged
     * builds the stored day list from those tags.
     */
    private ToggleButton monBtn;
    private ToggleButton tueBtn;
    private ToggleButton wedBtn;
    private ToggleButton thuBtn;
    private ToggleButton friBtn;
    private ToggleButton satBtn;
    private ToggleButton sunBtn;

    /**
     * Prompt shown by showNext when day selection is on but no day is checked. It is hidden again
     * as soon as a day is checked or day selection is turned off.
     */
    private View pleaseSelectDate;
    /**
     * Clock picker for the start. It stays disabled until startTimeCheckbox is checked, and its
     * value is stored as hour + ":" + minute.
     */
    private TypefaceTimePicker startActiveTime;
    /**
     * With sunriseStart and sunsetStart it forms a one-of-three choice for the start. Each of the
     * three click handlers unchecks the other two.
     */
    private CheckBox startTimeCheckbox;
    private CheckBox sunriseStart, sunsetStart;
    /**
     * The date labels show either a month/day string or a prompt. showNext compares their text
     * with the selectDate string to detect a date that was never chosen.
     */
    private TextView selectEndDateText;
    private TextView selectStartDateText;
    private TypefaceTimePicker endActiveTime;
    private CheckBox endTimeCheckbox;
    private CheckBox sunriseEnd, sunsetEnd;
    /**
     * Filled in onCreateView in the order Mon, Tue, Wed, Thu, Fri, Sat, Sun. This order fixes the
     * order of indices in the list that dayChanged stores.
     */
    private ArrayList<ToggleButton> buttonDays = new ArrayList<>(7);
    /**
     * Caret labels and header layouts of the four collapsible blocks. The plain pair belongs to
     * the start/end time blocks and the Date pair to the start/end date blocks.
     */
    private TextView expandableIcon1, expandableIcon, expandableIconDate, expandableIconDate1;
    private View expandableIconLayout, expandableIconLayout1, expandableIconLayoutDate, expandableIconLayoutDate1;
    private TypefaceDatePicker startDate, endDate;
    private View endDateBlock, startDateBlock;
    /**
     * Both callbacks may be null. Every use checks for null first, so without them Next and
     * Previous only validate or do nothing.
     */
    private OnNextClick nextCallBack;
    private OnPreviousClick previousCallBack;
    private View endTimeBlock;
    private View startTimeBlock;
    /**
     * Marker values stored instead of an "H:M" time when sunrise or sunset is chosen. init
     * recognizes them ignoring case.
     */
    private static final String SUNRISE = "sunrise";
    private static final String SUNSET = "sunset";
    /**
     * Besides showing the chosen times, startText is read by the end-time handlers: its text and
     * colour tell them whether a usable start has been picked.
     */
    DefaultCustomTypefaceTextView startText, endText;
    /**
     * Rows holding the sunrise and sunset options. showNext hides them when the program has a
     * vacation trigger.
     */
    private View sunsetLayout, sunsetLayout1;


    /**
     * Shared listener for all seven weekday buttons. It is attached at the end of init, after the
     * stored days have been restored, so restoring does not write the days back.
     */
    public final CompoundButton.OnCheckedChangeListener dayChanged = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking any day clears the "no day" error that showNext may have painted.
            // Unchecking leaves an existing error in place.
            if (isChecked) {
                daySelectionDetail.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
                pleaseSelectDate.setVisibility(View.GONE);
            }

            buttonView.setTextColor(isChecked ? ContextCompat.getColor(getContext(),R.color.color_Text_Primary5) : ContextCompat.getColor(getContext(),R.color.colorPrimary4));

            // Collects the tags of checked buttons in buttonDays order. For example, Mon, Wed and
            // Sun checked gives [1, 3, 0]. With nothing checked the list is empty, not null.
            ArrayList<Integer> array = new ArrayList<Integer>();
            for (ToggleButton btn : buttonDays) {
                if (btn.isChecked()) {
                    array.add((Integer) btn.getTag());
                }
            }

            // The destination follows the triggers present. With neither trigger the list goes to
            // the program's active days. With only a time trigger it goes to that trigger's days.
            // With any vacation trigger it goes to the vacation trigger, even if a time trigger
            // also exists.
            if (DLAppData.instance().selectedProgram.getTimeTrigger() == null && DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                DLAppData.instance().selectedProgram.setActiveDays(array);
            } else if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                DLAppData.instance().selectedProgram.getTimeTrigger().setDays(array);
            } else {
                DLAppData.instance().selectedProgram.getVacationTrigger().setActiveDays(array);
            }

            // The panel refresh is skipped when the fragment is not hosted by
            // CustomProgramLanding.
            if (getParentFragment() instanceof CustomProgramLanding) {
                doPanelRefresh();
            }
        }
    };

    /**
     * @param arguments not used
     * @return a new instance of this Fragment
     */
    public static CustomProgramTiming newInstance(Bundle arguments) {
        // Callbacks must be set afterwards with setOnNextClick and setOnPreviousClick.
        return new CustomProgramTiming();
    }

    @Override
    public void onBackKeyPressed() {
        if (previousCallBack != null) {
            previousCallBack.onPreviousClick();
        }
    }

    @Override
    public boolean showNext() {

        // For vacation programs the sunrise and sunset rows are hidden, so only clock times can be
        // picked there.
        sunsetLayout1.setVisibility(DLAppData.instance().selectedProgram.getVacationTrigger() == null ? View.VISIBLE : View.GONE);
        sunsetLayout.setVisibility(DLAppData.instance().selectedProgram.getVacationTrigger() == null ? View.VISIBLE : View.GONE);

        boolean passValidation = true;
        // Fails only when the time section is on and both places lack a full pair. That means the
        // program lacks a start or end, and the vacation trigger is absent or lacks one too. For
        // example, a vacation trigger holding "8:0" and "17:30" passes even while the program's
        // own times are null.
        if (((CustomToggleButton) rootView.findViewById(R.id.startEndToggle)).isChecked() && ((((CustomToggleButton) rootView.findViewById(R.id.startEndToggle)).isChecked()) && (DLAppData.instance().selectedProgram.getActiveStartTime() == null || DLAppData.instance().selectedProgram.getActiveEndTime() == null) && (DLAppData.instance().selectedProgram.getVacationTrigger() == null || DLAppData.instance().selectedProgram.getVacationTrigger().getEndTime() == null || DLAppData.instance().selectedProgram.getVacationTrigger().getStartTime() == null))) {
            passValidation = false;
        }

        // Colours are reset first, so errors painted by an earlier call disappear once the times
        // are filled in.
        startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
        endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));

        if (!passValidation) {

            // The error text follows where the times are stored: the vacation trigger if present,
            // otherwise the program.
            if (getActiveStartTime() == null) {
                startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextValidation));
                startText.setText(getResources().getString(R.string.startTimeError));
            }

            if (getActiveEndTime() == null) {
                endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextValidation));
                endText.setText(getResources().getString(R.string.endTimeError));
            }

        }
        // Fails when day selection is on and none of the seven buttons is checked.
        boolean passDays = true;
        if (daySelectionToggle.isChecked() && (!monBtn.isChecked() && !tueBtn.isChecked() && !wedBtn.isChecked() && !thuBtn.isChecked() && !friBtn.isChecked() && !satBtn.isChecked() && !sunBtn.isChecked()))
            passDays = false;
        if (!passDays) {
            daySelectionDetail.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorTextValidation));
            pleaseSelectDate.setVisibility(View.VISIBLE);
        }

        // The review panel is refreshed whether or not validation passed.
        if (getParentFragment() instanceof CustomProgramLanding) {
            ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
        }

        // The time section is hidden for programs with a time trigger. The date section is shown
        // only for vacation programs without one, and the next check reads that visibility.
        rootView.findViewById(R.id.startEndLayout).setVisibility(DLAppData.instance().selectedProgram.getTimeTrigger() == null ? View.VISIBLE : View.GONE);
        startEndDate.setVisibility(DLAppData.instance().selectedProgram.getTimeTrigger() == null && DLAppData.instance().selectedProgram.getVacationTrigger() != null ? View.VISIBLE : View.GONE);

        boolean passNoStart = true;
        // Fails when a vacation trigger exists, the date section is visible, and either date label
        // still reads the selectDate text. Both labels then get the prompt in the error colour,
        // even if only one date is missing.
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null && startEndDate.getVisibility() != View.GONE && ((selectStartDateText.getText().toString().equals(getResources().getString(R.string.selectDate))) || (selectEndDateText.getText().toString().equals(getResources().getString(R.string.selectDate)))))
            passNoStart = false;

        if (!passNoStart) {
            selectStartDateText.setText(getString(R.string.pleaseSelectDate));
            selectEndDateText.setText(getString(R.string.pleaseSelectDate));
            selectStartDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextValidation));
            selectEndDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorTextValidation));
        }

        // All three page checks must pass. The result is then combined with isVacaGood below.
        if (passNoStart && passValidation && passDays) {
            passValidation = true;
        } else passValidation = false;

        // isVacaGood calls pagesAvailable itself. The call on the next line therefore decides the
        // final tab locks from the combined result.
        boolean goodVaca = isVacaGood();
        pagesAvailable(passValidation && goodVaca);

        return passValidation && goodVaca;
    }

    /**
     * Stores the host's Next handler. It runs only after showNext returns true.
     */
    public void setOnNextClick(OnNextClick callBack) {
        this.nextCallBack = callBack;
    }

    public void setOnPreviousClick(OnPreviousClick callBack) {
        this.previousCallBack = callBack;
    }

    /**
     * Tells the parent which tabs to lock. For vacation programs tab 1 is always locked and tab 3
     * too when setAvailable is false, so false gives {1, 3} and true gives {1}. For other programs
     * null is passed. What null means is left to ignoreTab.
     */
    public void pagesAvailable(boolean setAvailable) {
        HashSet<Integer> lockTabs = null;
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
            lockTabs = new HashSet<>();
            lockTabs.add(1);
            if (!setAvailable) {
                lockTabs.add(3);
            }
        }
        if (getParentFragment() instanceof CustomProgramLanding) {
            ((CustomProgramLanding) getParentFragment()).ignoreTab(lockTabs);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in the inherited rootView field, which showNext and the
        // review-panel calls pass to the parent.
        rootView = inflater.inflate(R.layout.custom_program_timing,
                container, false);

        ForeSee.registerFragmentView(rootView);
        startActiveTime = (TypefaceTimePicker) rootView.findViewById(R.id.startTimeActive);

        startTimeCheckbox = (CheckBox) rootView.findViewById(R.id.startTimeCheckbox);
        // Both pickers use a 24-hour view exactly when the app's isInternational flag is set. init
        // repeats this before restoring a stored time.
        startActiveTime.setIs24HourView(DLAppData.instance().isInternational());

        sunriseStart = (CheckBox) rootView.findViewById(R.id.sunriseCheckbox);
        sunsetStart = (CheckBox) rootView.findViewById(R.id.sunsetCheckbox);

        endActiveTime = (TypefaceTimePicker) rootView.findViewById(R.id.endActiveTime);
        endTimeCheckbox = (CheckBox) rootView.findViewById(R.id.endTimeCheckbox);
        endActiveTime.setIs24HourView(DLAppData.instance().isInternational());
        sunriseEnd = (CheckBox) rootView.findViewById(R.id.sunriseCheckbox1);
        sunsetEnd = (CheckBox) rootView.findViewById(R.id.sunsetCheckbox1);
        sunsetLayout = rootView.findViewById(R.id.sunriseSunsetLayout);
        sunsetLayout1 = rootView.findViewById(R.id.sunriseSunsetLayout1);

        daySelectionDetail = rootView.findViewById(R.id.daySelectionLayoutDetail);
        daySelectionLayout = rootView.findViewById(R.id.daySelectionLayout);
        startEndDate = rootView.findViewById(R.id.startEndDateLayout);
        startEndLayoutDetail = rootView.findViewById(R.id.startEndLayoutDetail);
        startEndDateLayoutDetail = rootView.findViewById(R.id.startEndDateLayoutDetail);
        selectEndDateText = (TextView) rootView.findViewById(R.id.selectEndDateText);

        selectStartDateText = (TextView) rootView.findViewById(R.id.selectStartTextDate);
        daySelectionToggle = (CustomToggleButton) rootView.findViewById(R.id.addDaySelectionToggle);
        startEndToggleDate = (CustomToggleButton) rootView.findViewById(R.id.startEndToggleDate);
        startEndToggle = (CustomToggleButton) rootView.findViewById(R.id.startEndToggle);
        expandableIconLayout = rootView.findViewById(R.id.expandableIconLayout);
        expandableIconLayout1 = rootView.findViewById(R.id.expandableIconLayout1);
        expandableIcon1 = (TextView) rootView.findViewById(R.id.expandableIcon1);
        expandableIcon = (TextView) rootView.findViewById(R.id.expandableIcon);
        pleaseSelectDate = rootView.findViewById(R.id.pleaseSelectDate);
        bottomButtons = rootView.findViewById(R.id.createProgramBottom);

        // Toggle captions come from the yes/no strings passed through Utilities.updateTextCase.
        // The same is done for the two other toggles below.
        daySelectionToggle.setTextOff(Utilities.updateTextCase(getResources().getString(R.string.no)));
        daySelectionToggle.setTextOn(Utilities.updateTextCase(getResources().getString(R.string.yes)));

        startDate = (TypefaceDatePicker)rootView.findViewById(R.id.startDateActive);

        endDate= (TypefaceDatePicker)rootView.findViewById(R.id.endDateActive);

        expandableIconLayoutDate = rootView.findViewById(R.id.expandableIconLayoutDate);
        expandableIconLayoutDate1 = rootView.findViewById(R.id.expandableIconLayout1Date);
        endDateBlock = rootView.findViewById(R.id.endDateBlock);
        startDateBlock = rootView.findViewById(R.id.startDateBlock);
        expandableIconDate = (TextView) rootView.findViewById(R.id.expandableIconDate);
        expandableIconDate1 = (TextView) rootView.findViewById(R.id.expandableIcon1Date);
        startTimeBlock = rootView.findViewById(R.id.startTimeBlock);
        endTimeBlock = rootView.findViewById(R.id.endTimeBlock);

        // Header rows around the four sunrise/sunset checkboxes serve as larger tap targets that
        // forward to the checkbox.
        RelativeLayout clickableSunriseStart=(RelativeLayout)rootView.findViewById(R.id.sunriseCheckboxHeader);
        RelativeLayout clickableSunriseEnd=(RelativeLayout)rootView.findViewById(R.id.sunriseCheckbox1Header);
        RelativeLayout clickableSunsetStart=(RelativeLayout)rootView.findViewById(R.id.sunsetCheckboxHeader);
        RelativeLayout clickableSunsetEnd=(RelativeLayout)rootView.findViewById(R.id.sunsetCheckbox1Header);

        // Content descriptions are built once from the checkbox states at inflation. Later state
        // changes are announced by the header click handlers instead.
        clickableSunriseStart.setContentDescription(getString(R.string.sunrise)+" "+ (sunriseStart.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));
        clickableSunriseEnd.setContentDescription(getString(R.string.sunrise)+" "+ (sunriseEnd.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));
        clickableSunsetStart.setContentDescription(getString(R.string.sunset)+" "+ (sunsetStart.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));
        clickableSunsetEnd.setContentDescription(getString(R.string.sunset)+" "+ (sunsetEnd.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));

        clickableSunriseStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and runs its own click listener, which stores
                // the value. The announcement after it therefore reads the new state.
                sunriseStart.performClick();
                sunriseStart.announceForAccessibility(getString(R.string.sunrise)+" "+ (sunriseStart.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));
            }
        });
        clickableSunriseEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunriseEnd.performClick();
                sunriseEnd.announceForAccessibility(getString(R.string.sunrise)+" "+ (sunriseEnd.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));
            }
        });
        clickableSunsetStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunsetStart.performClick();
                sunsetStart.announceForAccessibility(getString(R.string.sunset)+" "+ (sunsetStart.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));
            }
        });
        clickableSunsetEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunsetEnd.performClick();
                sunsetEnd.announceForAccessibility(getString(R.string.sunset)+" "+ (sunsetEnd.isChecked()?getString(R.string.accessibility_checked):getString(R.string.accessibility_notChecked)));
            }
        });

        startEndToggle.setTextOff(Utilities.updateTextCase(getResources()
                .getString(R.string.no)));
        startEndToggle.setTextOn(Utilities.updateTextCase(getResources()
                .getString(R.string.yes)));

        startEndToggleDate.setTextOff(Utilities.updateTextCase(getResources()
                .getString(R.string.no)));
        startEndToggleDate.setTextOn(Utilities.updateTextCase(getResources()
                .getString(R.string.yes)));

        // Shows or hides the weekday buttons and keeps the stored days in line with the toggle.
        daySelectionToggle.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View v, boolean isChecked) {
                daySelectionDetail.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {

                    // Once init has attached dayChanged, unchecking a button can run it and store
                    // a shorter list. The writes below come after this loop so that they have the
                    // last word.
                    for (ToggleButton btn : buttonDays) {
                        btn.setChecked(false);
                    }

                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        // Turning day selection off for a non-vacation program clears the
                        // program's active days. A time trigger instead gets every day, 0 through
                        // 6, so it is never left without days.
                        DLAppData.instance().selectedProgram.setActiveDays(null);

                        if (DLAppData.instance().selectedProgram.getTimeTrigger() != null) {
                            ArrayList<Integer> array = new ArrayList<Integer>();
                            array.add(0);
                            array.add(1);
                            array.add(2);
                            array.add(3);
                            array.add(4);
                            array.add(5);
                            array.add(6);
                            DLAppData.instance().selectedProgram.getTimeTrigger().setDays(array);
                        }

                    } else {
                        // For vacation programs only the vacation trigger's days are cleared. Its
                        // dates are handled by the date toggle.
                        DLAppData.instance().selectedProgram.getVacationTrigger().setActiveDays(null);
                    }

                    // Clears any "no day" error, since an empty selection is valid while the
                    // toggle is off.
                    daySelectionDetail.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
                    pleaseSelectDate.setVisibility(View.GONE);

                    // For vacation programs, switching days off brings the date section back, so a
                    // date range can replace the days.
                    startEndDate.setVisibility(DLAppData.instance().selectedProgram.getVacationTrigger() != null ? View.VISIBLE : View.GONE);

                    // Clearing the days can make isVacaGood fail, so it is rerun to update the tab
                    // locks at once.
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        isVacaGood();
                    }
                } else {

                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        // Turning days on drops the vacation date range, so a vacation trigger
                        // holds either days or dates. isVacaGood accepts either one.
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartMonthDate(null);
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndMonthDate(null);
                    }
                }

                // Runs for both on and off, after the stored values above have changed.
                if (getParentFragment() instanceof CustomProgramLanding) {
                    ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                }
            }

        });

        // Shows or hides the vacation date pickers and clears the stored range when switched off.
        startEndToggleDate.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckChanged(View v, boolean isChecked) {
                startEndDateLayoutDetail.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {

                    // On switch-on, a prompt replaces each label whose date is not yet stored.
                    // Stored dates keep their month/day text.
                    if (DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate() == null) {
                        selectStartDateText.setText(getString(R.string.pleaseSelectDate));
                    }
                    if (DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate() == null) {
                        selectEndDateText.setText(getString(R.string.pleaseSelectDate));
                    }

                } else {

                    // Switching dates off re-shows the weekday section so days can be used
                    // instead.
                    daySelectionLayout.setVisibility(View.VISIBLE);

                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartMonthDate(null);
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndMonthDate(null);
                    }

                    // Clearing the dates can break isVacaGood, so the tab locks are recomputed
                    // right away.
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        isVacaGood();
                    }

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }
            }
        });

        // Button ids map to weekdays. The tags set below must follow the same day numbering that
        // stored day lists use.
        monBtn = (ToggleButton) rootView.findViewById(R.id.btnMon);
        tueBtn = (ToggleButton) rootView.findViewById(R.id.btnTue);
        wedBtn = (ToggleButton) rootView.findViewById(R.id.btnWed);
        thuBtn = (ToggleButton) rootView.findViewById(R.id.btnThu);
        friBtn = (ToggleButton) rootView.findViewById(R.id.btnFri);
        satBtn = (ToggleButton) rootView.findViewById(R.id.btnSat);
        sunBtn = (ToggleButton) rootView.findViewById(R.id.btnSun);

        // day indices: 0 = Sunday ... 6 = Saturday
        monBtn.setTag(1);
        // Tags are boxed Integers, and init matches stored days against them with equals.
        tueBtn.setTag(2);
        wedBtn.setTag(3);
        thuBtn.setTag(4);
        friBtn.setTag(5);
        satBtn.setTag(6);
        sunBtn.setTag(0);

        // The list is a field and outlives the view, so it is emptied before refilling. Otherwise
        // a recreated view would add a second set of seven buttons.
        buttonDays.clear();
        buttonDays.add(monBtn);
        buttonDays.add(tueBtn);
        buttonDays.add(wedBtn);
        buttonDays.add(thuBtn);
        buttonDays.add(friBtn);
        buttonDays.add(satBtn);
        buttonDays.add(sunBtn);

        // Pickers start disabled with their inner fields unfocusable. Only the checked-change
        // listeners of the two time checkboxes enable them again.
        startActiveTime.setEnabled(false);
        endActiveTime.setEnabled(false);
        endActiveTime.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        startActiveTime.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        startText = (DefaultCustomTypefaceTextView) rootView.findViewById(R.id.selectStartText);
        endText = (DefaultCustomTypefaceTextView) rootView.findViewById(R.id.selectEndText);
        // Next validates the page. The host's callback runs only when showNext returns true.
        rootView.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean works = showNext();
                // Short-circuit: isVacaGood runs only when showNext failed. The tab locks it sets
                // are then put back to the page result.
                if (!works && !isVacaGood()) {
                    Toast.makeText(getActivity(), getString(R.string.vacaError), Toast.LENGTH_LONG).show();
                }
                pagesAvailable(works);
                if (nextCallBack != null && works) {
                    nextCallBack.onNextClick();
                }
            }
        });

        // Switching the time section off wipes every stored start and end time and resets all
        // related controls. Switching on only opens the section.
        startEndToggle.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View v, boolean isChecked) {
                if (!isChecked) {

                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        // Times are cleared in both places. This way getActiveStartTime and
                        // getActiveEndTime return null whichever place they read.
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(null);
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(null);
                    }
                    DLAppData.instance().selectedProgram.setActiveStartTime(null);
                    DLAppData.instance().selectedProgram.setActiveEndTime(null);
                    startText.setText(getResources().getString(R.string.selectTime));
                    endText.setText(getResources().getString(R.string.selectTime));

                    startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                    endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                    expandableIconLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
                    // Both time blocks are collapsed directly, with carets set to down, rather
                    // than through hideShowFirst and hideShowSecond, because those toggle the
                    // current state.
                    startTimeBlock.setVisibility(View.GONE);
                    // setChecked does not fire the checkboxes' click listeners, so the cleared
                    // times are not written back. Unchecking the two time checkboxes does fire
                    // their checked-change listeners, which disable the pickers.
                    sunriseStart.setChecked(false);
                    startTimeCheckbox.setChecked(false);
                    sunsetStart.setChecked(false);
                    expandableIcon.setText(R.string.caretDown_unicode);
                    sunsetEnd.setChecked(false);
                    sunriseEnd.setChecked(false);
                    endTimeCheckbox.setChecked(false);
                    expandableIconLayout1.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
                    endTimeBlock.setVisibility(View.GONE);
                    expandableIcon1.setText(R.string.caretDown_unicode);

                    // With no times left, a vacation program fails isVacaGood, so its tab locks
                    // are refreshed here.
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        isVacaGood();
                    }

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }

                // Runs for both states, after any clearing above.
                startEndLayoutDetail.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Each header toggles its block between collapsed and expanded.
        expandableIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowFirst();
            }
        });
        expandableIconLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowSecond();
            }
        });
        expandableIconLayoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowFirstDate();
            }
        });
        expandableIconLayoutDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowSecondDate();
            }
        });

        rootView.findViewById(R.id.buttonPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousCallBack != null) {
                    previousCallBack.onPreviousClick();
                }
            }
        });

        rootView.findViewById(R.id.createProgramBottom).post(new Runnable() {

            @Override
            public void run() {

            }
        });

        // A click on the clock-time box for the start. The click listener, not a checked-change
        // listener, stores the value, so programmatic setChecked calls elsewhere never store a
        // time.
        startTimeCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The other two options are unchecked and the label is reset before the new state
                // is read, so at most one start option remains.
                sunriseStart.setChecked(false);
                sunsetStart.setChecked(false);
                startText.setText(getResources().getString(R.string.selectTime));
                if (!startTimeCheckbox.isChecked()) {
                    // Unchecking removes the start from both the program and any vacation trigger.
                    DLAppData.instance().selectedProgram.setActiveStartTime(null);

                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(null);
                    }
                } else {
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        // The time is stored unpadded as hour:minute from the picker; for example,
                        // 7:05 is stored as "7:5". init splits at the colon and parses each side,
                        // so both forms restore.
                        DLAppData.instance().selectedProgram.setActiveStartTime(startActiveTime.getCurrentHour() + ":" + startActiveTime.getCurrentMinute());
                    } else {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(startActiveTime.getCurrentHour() + ":" + startActiveTime.getCurrentMinute());
                    }
                    startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                    // Restores the normal colour in case showNext had painted the label as an
                    // error. The end-time suffix logic also requires that colour.
                    startText.setText(Utilities.getInstance().pickerToString(startActiveTime));

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }
            }
        });

        // Chooses sunrise as the start. SUNRISE is stored in place of a clock time.
        sunriseStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTimeCheckbox.setChecked(false);
                sunsetStart.setChecked(false);
                startText.setText(getResources().getString(R.string.selectTime));
                if (!sunriseStart.isChecked()) {
                    DLAppData.instance().selectedProgram.setActiveStartTime(null);
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(null);
                    }
                } else {
                    // The label shows the localized sunrise text, while the stored value is always
                    // the SUNRISE constant.
                    startText.setText(getResources().getString(R.string.sunrise));
                    startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));

                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        DLAppData.instance().selectedProgram.setActiveStartTime(SUNRISE);
                    } else {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(SUNRISE);
                    }

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }
            }
        });

        // Chooses sunset as the start, mirroring the sunrise handler with the SUNSET marker.
        sunsetStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTimeCheckbox.setChecked(false);
                sunriseStart.setChecked(false);
                startText.setText(getResources().getString(R.string.selectTime));
                if (!sunsetStart.isChecked()) {
                    DLAppData.instance().selectedProgram.setActiveStartTime(null);
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(null);
                    }
                } else {
                    startText.setText(getResources().getString(R.string.sunset));
                    startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        DLAppData.instance().selectedProgram.setActiveStartTime(SUNSET);
                    } else {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(SUNSET);
                    }

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }
            }
        });

        // Enables the start picker only while the clock option is checked, and asks the parent to
        // recolour its inner wheels to match.
        startTimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                startActiveTime.setEnabled(isChecked);
                try {
                    NumberPicker minutePickerNumber;
                    NumberPicker hourPickerNumber;
                    NumberPicker amPicker;
                    // The hour, minute and amPm wheels are found through the platform's internal
                    // resource ids. Any wheel not found is skipped, and any exception during
                    // lookup or recolouring is caught and ignored.
                    hourPickerNumber = (NumberPicker) startActiveTime.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
                    minutePickerNumber = (NumberPicker) startActiveTime.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
                    amPicker = (NumberPicker) startActiveTime.findViewById(Resources.getSystem().getIdentifier("amPm", "id", "android"));
                    if (getParentFragment() instanceof CustomProgramLanding) {
                        if (hourPickerNumber!=null){
                            ((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(hourPickerNumber, isChecked);
                        }
                        if (minutePickerNumber!=null){
                            ((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(minutePickerNumber, isChecked);
                        }
                        if (amPicker!=null){
                            ((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(amPicker, isChecked);
                        }
                    }
                } catch (Exception sf) {
                }
            }
        });

        // Stores a clock end time and labels it with a next-day hint worked out from the chosen
        // start.
        endTimeCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sunriseEnd.setChecked(false);
                sunsetEnd.setChecked(false);
                endText.setText(getResources().getString(R.string.selectTime));
                if (!endTimeCheckbox.isChecked()) {
                    DLAppData.instance().selectedProgram.setActiveEndTime(null);
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(null);
                    }
                } else {
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        // Stored unpadded as hour:minute, in the same form as the start time.
                        DLAppData.instance().selectedProgram.setActiveEndTime(endActiveTime.getCurrentHour() + ":" + endActiveTime.getCurrentMinute());
                    } else {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(endActiveTime.getCurrentHour() + ":" + endActiveTime.getCurrentMinute());
                    }
                    boolean addNextDay = false;
                    boolean addMaybeNextDay = false;
                    // With a sunset start, 18:00 stands in for the start. An end before it gets
                    // the "maybe next day" hint; for example, end 07:30 is earlier than 18:00, so
                    // the hint is added.
                    if (sunsetStart.isChecked()) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.set(Calendar.HOUR_OF_DAY, 18);
                        cal.set(Calendar.MINUTE, 0);

                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(System.currentTimeMillis());
                        cal2.set(Calendar.HOUR_OF_DAY, endActiveTime.getCurrentHour());
                        cal2.set(Calendar.MINUTE, endActiveTime.getCurrentMinute());
                        addMaybeNextDay = cal.getTimeInMillis() > cal2.getTimeInMillis();
                    } else {
                        // A start counts as chosen only when its label is not the selectTime text
                        // and still has the normal colour. A label painted red by showNext skips
                        // the hint.
                        if (!startText.getText().toString().equals(getActivity().getString(R.string.selectTime)) && startText.getCurrentTextColor() == ContextCompat.getColor(getContext(),R.color.colorPrimary4)) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(System.currentTimeMillis());
                            // Both calendars are set on today's date, so only the time of day is
                            // compared. A sunrise start counts as hour 6, but its minute still
                            // comes from the start picker.
                            cal.set(Calendar.HOUR_OF_DAY, sunriseStart.isChecked() ? 6 : startActiveTime.getCurrentHour());
                            cal.set(Calendar.MINUTE, startActiveTime.getCurrentMinute());

                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTimeInMillis(System.currentTimeMillis());
                            cal2.set(Calendar.HOUR_OF_DAY, endActiveTime.getCurrentHour());
                            cal2.set(Calendar.MINUTE, endActiveTime.getCurrentMinute());
                            // A start at or after the end means the next day. For example, start
                            // 22:00 and end 06:00 gives the next-day hint, and so do equal times
                            // such as 8:00 and 8:00.
                            addNextDay = cal.getTimeInMillis() >= cal2.getTimeInMillis();
                        }
                    }

                    // At most one hint is added after the picker text. The "next day" hint wins
                    // over "maybe next day".
                    endText.setText(Utilities.getInstance().pickerToString(endActiveTime) + " " + (addNextDay ? getString(R.string.nextDay) : (addMaybeNextDay ? getString(R.string.maybeNextDay) : "")));
                    endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }
            }
        });

        // Chooses sunrise as the end and labels it with a next-day hint depending on the start.
        sunriseEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endTimeCheckbox.setChecked(false);
                sunsetEnd.setChecked(false);
                endText.setText(getResources().getString(R.string.selectTime));
                if (!sunriseEnd.isChecked()) {
                    DLAppData.instance().selectedProgram.setActiveEndTime(null);
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(null);
                    }
                } else {
                    endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                    boolean addMaybeNextDay = false;
                    boolean addNextDay = false;
                    // A sunset start followed by a sunrise end is always labelled next day.
                    if (sunsetStart.isChecked()) {
                        addNextDay = true;
                    } else {
                        if (!startText.getText().toString().equals(getActivity().getString(R.string.selectTime)) && startText.getCurrentTextColor() == ContextCompat.getColor(getContext(),R.color.colorPrimary4)) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(System.currentTimeMillis());
                            cal.set(Calendar.HOUR_OF_DAY, sunriseStart.isChecked() ? 6 : sunsetStart.isChecked() ? 18 : startActiveTime.getCurrentHour());
                            cal.set(Calendar.MINUTE, startActiveTime.getCurrentMinute());

                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTimeInMillis(System.currentTimeMillis());
                            // Otherwise the start is compared with 07:00 today, and a later start
                            // gets "maybe next day". For example, a 9:15 start gets the hint,
                            // while a sunrise start, counted as hour 6, does not.
                            cal2.set(Calendar.HOUR_OF_DAY, 7);
                            cal2.set(Calendar.MINUTE, 0);
                            addMaybeNextDay = cal.getTimeInMillis() > cal2.getTimeInMillis();
                        }
                    }

                    // The stored value is the SUNRISE marker in every case. The hint is only part
                    // of the label.
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        DLAppData.instance().selectedProgram.setActiveEndTime(SUNRISE);
                    } else {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(SUNRISE);
                    }

                    endText.setText(getResources().getString(R.string.sunrise) + " " + (addNextDay ? getString(R.string.nextDay) : (addMaybeNextDay ? getString(R.string.maybeNextDay) : "")));

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }
            }
        });

        // Chooses sunset as the end. Unlike the other end options, no next-day hint is added.
        sunsetEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endTimeCheckbox.setChecked(false);
                sunriseEnd.setChecked(false);
                endText.setText(getResources().getString(R.string.selectTime));
                if (!sunsetEnd.isChecked()) {
                    DLAppData.instance().selectedProgram.setActiveEndTime(null);
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(null);
                    }
                } else {
                    endText.setText(getResources().getString(R.string.sunset));
                    endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                    if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                        DLAppData.instance().selectedProgram.setActiveEndTime(SUNSET);
                    } else {
                        DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(SUNSET);
                    }

                    if (getParentFragment() instanceof CustomProgramLanding) {
                        ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
                    }
                }
            }
        });

        endTimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the start checkbox: the end picker is usable only while the clock option
                // is checked, and its wheels are recoloured by the parent.
                endActiveTime.setEnabled(isChecked);
                try {
                    NumberPicker minutePickerNumber;
                    NumberPicker hourPickerNumber;
                    NumberPicker amPicker;
                    hourPickerNumber = (NumberPicker) endActiveTime.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
                    minutePickerNumber = (NumberPicker) endActiveTime.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
                    amPicker = (NumberPicker) endActiveTime.findViewById(Resources.getSystem().getIdentifier("amPm", "id", "android"));
                    if (getParentFragment() instanceof CustomProgramLanding) {
                        if (hourPickerNumber!=null){
                            ((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(hourPickerNumber, isChecked);
                        }
                        if (minutePickerNumber!=null){
                            ((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(minutePickerNumber, isChecked);
                        }
                        if (amPicker!=null){
                            ((CustomProgramLanding) getParentFragment()).setNumberrPickcerColor(amPicker, isChecked);
                        }
                    }
                } catch (Exception sf) {
                }
            }
        });

        // init runs after onCreateView has returned and every field is set. It reads the shared
        // program as it is at that moment.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

        return rootView;
    }

    /**
     * Only vacation programs can fail. They pass when both times are set and there are either
     * active days or both dates. Because && binds tighter than ||, the missing-days test fails
     * only when a date is also missing. As a side effect the result is sent to pagesAvailable.
     */
    private boolean isVacaGood() {
        boolean passOK = true;

        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null && (DLAppData.instance().selectedProgram.getVacationTrigger().getStartTime() == null || DLAppData.instance().selectedProgram.getVacationTrigger().getEndTime() == null || (DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays() == null) && (DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate() == null || DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate() == null)))
            passOK = false;

        pagesAvailable(passOK);
        return passOK;
    }

    /**
     * A vacation trigger takes precedence even when its end time is null. In that case null is
     * returned and the program's own end time is not consulted.
     */
    private String getActiveEndTime() {
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
            return DLAppData.instance().selectedProgram.getVacationTrigger().getEndTime();
        }
        return DLAppData.instance().selectedProgram.getActiveEndTime();
    }

    private String getActiveStartTime() {
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null) {
            return DLAppData.instance().selectedProgram.getVacationTrigger().getStartTime();
        }
        return DLAppData.instance().selectedProgram.getActiveStartTime();
    }

    /**
     * Copies the program's stored timing into the controls, then attaches the listeners that write
     * changes back. Running the steps in this order keeps the restore from writing back to the
     * program.
     */
    public void init() {

        // Years are hidden because dates are stored as month/day only.
        startDate.showYear(false);
        endDate.showYear(false);

        // The time section is shown as on only when both times exist and neither contains the text
        // "null". Otherwise the section starts off.
        if (getActiveEndTime() != null && !getActiveEndTime().contains("null") && getActiveStartTime() != null && !getActiveStartTime().contains("null")) {
            startEndToggle.setChecked(true);
            startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
            endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
            // The clock checkboxes are ticked for values in H:M form. Marker values are handled
            // below through the sunrise and sunset boxes.
            endTimeCheckbox.setChecked(getActiveEndTime().contains(":"));
            startTimeCheckbox.setChecked(getActiveStartTime().contains(":"));

            if (getActiveEndTime().contains(":")) {
                endActiveTime.setIs24HourView(DLAppData.instance().isInternational());
                // A stored "21:5" sets hour 21 and minute 5. The time-picker listeners are
                // attached only at the end of init, so this first restore stores nothing and adds
                // no hint.
                endActiveTime.setCurrentHour(Integer.parseInt(getActiveEndTime().substring(0, getActiveEndTime().indexOf(":"))));
                endActiveTime.setCurrentMinute(Integer.parseInt(getActiveEndTime().substring(getActiveEndTime().indexOf(":") + 1)));
                endText.setText(Utilities.getInstance().pickerToString(endActiveTime));
            } else if (!getActiveEndTime().contains(":")) {
                // A value without a colon is a sunrise or sunset marker. It is shown as that
                // marker's localized label, and a box is ticked only when the value equals that
                // box's stored constant, ignoring case.
                endText.setText(SUNRISE.equalsIgnoreCase(getActiveEndTime()) ? getResources().getString(R.string.sunrise) : SUNSET.equalsIgnoreCase(getActiveEndTime()) ? getResources().getString(R.string.sunset) : getActiveEndTime());
                sunriseEnd.setChecked(SUNRISE.equalsIgnoreCase(getActiveEndTime()));
                sunsetEnd.setChecked(SUNSET.equalsIgnoreCase(getActiveEndTime()));
            }

            if (getActiveStartTime().contains(":")) {
                startActiveTime.setIs24HourView(DLAppData.instance().isInternational());
                startActiveTime.setCurrentHour(Integer.parseInt(getActiveStartTime().substring(0, getActiveStartTime().indexOf(":"))));
                startActiveTime.setCurrentMinute(Integer.parseInt(getActiveStartTime().substring(getActiveStartTime().indexOf(":") + 1)));
                startText.setText(Utilities.getInstance().pickerToString(startActiveTime));
            } else if (!getActiveStartTime().contains(":")) {
                startText.setText(SUNRISE.equalsIgnoreCase(getActiveStartTime()) ? getResources().getString(R.string.sunrise) : SUNSET.equalsIgnoreCase(getActiveStartTime()) ? getResources().getString(R.string.sunset) : getActiveStartTime());
                sunriseStart.setChecked(SUNRISE.equalsIgnoreCase(getActiveStartTime()));
                sunsetStart.setChecked(SUNSET.equalsIgnoreCase(getActiveStartTime()));
            }

        } else {
            startEndToggle.setChecked(false);
        }

        // Day selection starts on when any of the three day lists is non-empty: the time
        // trigger's, the program's or the vacation trigger's.
        if (((DLAppData.instance().selectedProgram.getTimeTrigger() != null && DLAppData.instance().selectedProgram.getTimeTrigger().getDays() != null && DLAppData.instance().selectedProgram.getTimeTrigger().getDays().size() > 0) || (DLAppData.instance().selectedProgram.getActiveDays() != null && DLAppData.instance().selectedProgram.getActiveDays().size() > 0) || (DLAppData.instance().selectedProgram.getVacationTrigger() != null && DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays() != null && DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays().size() > 0))) {


            // When several lists exist, only one is restored: the program's own days first, then
            // the time trigger's, then the vacation trigger's.
            if (DLAppData.instance().selectedProgram.getActiveDays() != null && DLAppData.instance().selectedProgram.getActiveDays().size() > 0) {
                for (Integer i : DLAppData.instance().selectedProgram.getActiveDays()) {
                    for (ToggleButton btn : buttonDays) {
                        // Each stored index checks the button whose tag equals it; for example,
                        // [1, 3] checks Mon and Wed. An index with no matching tag is ignored.
                        if (btn.getTag().equals(i)) {
                            btn.setChecked(true);
                            btn.setTextColor(ContextCompat.getColor(getContext(),R.color.color_Text_Primary5));
                            break;
                        }
                    }
                }
            } else if (DLAppData.instance().selectedProgram.getTimeTrigger() != null && DLAppData.instance().selectedProgram.getTimeTrigger().getDays() != null && DLAppData.instance().selectedProgram.getTimeTrigger().getDays().size() > 0) {
                for (Integer i : DLAppData.instance().selectedProgram.getTimeTrigger().getDays()) {
                    for (ToggleButton btn : buttonDays) {
                        if (btn.getTag().equals(i)) {
                            btn.setChecked(true);
                            btn.setTextColor(ContextCompat.getColor(getContext(),R.color.color_Text_Primary5));
                            break;
                        }
                    }
                }
            } else {
                // Reached only when the other two lists are empty. The enclosing condition
                // guarantees the vacation list is then non-empty.
                for (Integer i : DLAppData.instance().selectedProgram.getVacationTrigger().getActiveDays()) {
                    for (ToggleButton btn : buttonDays) {
                        if (btn.getTag().equals(i)) {
                            btn.setChecked(true);
                            btn.setTextColor(ContextCompat.getColor(getContext(),R.color.color_Text_Primary5));
                            break;
                        }
                    }
                }
            }

            daySelectionToggle.setChecked(true);
        } else {
            daySelectionToggle.setChecked(false);
        }

        // The calendar starts at the current date. It is moved only when a complete vacation range
        // is stored.
        Calendar cal = Calendar.getInstance();
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null && DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate() != null && DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate() != null) {
            String str = DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate();
            // A stored "3/7" sets month index 2, which is March, and day 7. The year stays the
            // current one.
            cal.set(Calendar.MONTH, Integer.parseInt(str.substring(0, str.indexOf("/"))) - 1);
            cal.set(Calendar.DATE, Integer.parseInt(str.substring(str.indexOf("/")+1)));
        }

        // The label shows today's month/day when no range is stored, so the prompt text appears
        // only after showNext or the date toggle sets it.
        selectStartDateText.setText((cal.get(Calendar.MONTH) + 1)+"/"+cal.get(Calendar.DATE));
        selectStartDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));

        startDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), new TypefaceDatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(TypefaceDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Picking a date creates the vacation trigger if it is missing. From then on every
                // time and day handler writes to the vacation trigger instead of the program.
                if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                    DLAppData.instance().selectedProgram.setVacationTrigger(new VacationTrigger());
                }

                // The picker's month is treated as zero-based: one is added here and subtracted
                // again when init restores it.
                DLAppData.instance().selectedProgram.getVacationTrigger().setStartMonthDate(startDate.getMonth() + 1 + "/" + startDate.getDayOfMonth());
                selectStartDateText.setText((startDate.getMonth() + 1)+"/"+startDate.getDayOfMonth());
                selectStartDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                if (getParentFragment() instanceof CustomProgramLanding) {
                    doPanelRefresh();
                }
            }
        });

        // The same calendar is reused. With no stored range the end picker therefore opens on the
        // same date as the start, today.
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null && DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate() != null && DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate() != null) {
            String str = DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate();
            cal.set(Calendar.MONTH, Integer.parseInt(str.substring(0, str.indexOf("/"))) - 1);
            cal.set(Calendar.DATE, Integer.parseInt(str.substring(str.indexOf("/")+1)));
        }

        selectEndDateText.setText((cal.get(Calendar.MONTH) + 1)+"/"+cal.get(Calendar.DATE));
        selectEndDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));

        // Mirrors the start picker for the end date, including creating the vacation trigger on
        // first change.
        endDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), new TypefaceDatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(TypefaceDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                    DLAppData.instance().selectedProgram.setVacationTrigger(new VacationTrigger());
                }
                DLAppData.instance().selectedProgram.getVacationTrigger().setEndMonthDate(endDate.getMonth() + 1 + "/" + endDate.getDayOfMonth());
                selectEndDateText.setText((endDate.getMonth() + 1)+"/"+endDate.getDayOfMonth());
                selectEndDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
                if (getParentFragment() instanceof CustomProgramLanding) {
                    doPanelRefresh();
                }
            }
        });

        // The date section starts on only when both dates are stored.
        if (DLAppData.instance().selectedProgram.getVacationTrigger() != null && (DLAppData.instance().selectedProgram.getVacationTrigger().getStartMonthDate() != null && DLAppData.instance().selectedProgram.getVacationTrigger().getEndMonthDate() != null)) {
            startEndToggleDate.setChecked(true);
        } else {
            startEndToggleDate.setChecked(false);
        }

        // Listeners are attached only after the stored days were checked above, so restoring them
        // writes nothing back.
        monBtn.setOnCheckedChangeListener(dayChanged);
        tueBtn.setOnCheckedChangeListener(dayChanged);
        wedBtn.setOnCheckedChangeListener(dayChanged);
        thuBtn.setOnCheckedChangeListener(dayChanged);
        friBtn.setOnCheckedChangeListener(dayChanged);
        satBtn.setOnCheckedChangeListener(dayChanged);
        sunBtn.setOnCheckedChangeListener(dayChanged);

        // Attached after the stored time was restored, so only user changes reach this listener.
        // Each change stores the time and updates the label.
        startActiveTime.setOnTimeChangedListener(new TypefaceTimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
                if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                    DLAppData.instance().selectedProgram.setActiveStartTime(view.getCurrentHour() + ":" + view.getCurrentMinute());
                } else {
                    DLAppData.instance().selectedProgram.getVacationTrigger().setStartTime(view.getCurrentHour() + ":" + view.getCurrentMinute());
                }
                // The description is set and focus is requested, so accessibility services read
                // the new start time.
                startText.setContentDescription(getString(R.string.accessibility_generic_starting_at, Utilities.getInstance().pickerToString(view)));
                startText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                startText.setText(Utilities.getInstance().pickerToString(view));
                startText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));

                if (getParentFragment() instanceof CustomProgramLanding) {
                    doPanelRefresh();
                }
            }

        });
        // Stores the end time on each change and rebuilds its label with the same next-day hint as
        // the end checkbox handler.
        endActiveTime.setOnTimeChangedListener(new TypefaceTimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
                if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                    DLAppData.instance().selectedProgram.setActiveEndTime(view.getCurrentHour() + ":" + view.getCurrentMinute());
                } else {
                    DLAppData.instance().selectedProgram.getVacationTrigger().setEndTime(view.getCurrentHour() + ":" + view.getCurrentMinute());
                }
                // Suffix as in the end checkbox handler: a sunset start is compared with 18:00,
                // otherwise a start at or after the end means next day. A sunrise start counts as
                // 6 o'clock, as in that handler.
                boolean addNextDay = false;
                // A hint is added only when the start label shows a usable start. For example,
                // start 23:00 with end 01:30 gives the next-day hint.
                boolean addMaybeNextDay = false;
                if (sunsetStart.isChecked()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.set(Calendar.HOUR_OF_DAY, 18);
                    cal.set(Calendar.MINUTE, 0);

                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(System.currentTimeMillis());
                    cal2.set(Calendar.HOUR_OF_DAY, endActiveTime.getCurrentHour());
                    cal2.set(Calendar.MINUTE, endActiveTime.getCurrentMinute());
                    addMaybeNextDay = cal.getTimeInMillis() > cal2.getTimeInMillis();
                } else {
                    if (!startText.getText().toString().equals(getActivity().getString(R.string.selectTime)) && startText.getCurrentTextColor() == ContextCompat.getColor(getContext(),R.color.colorPrimary4)) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.set(Calendar.HOUR_OF_DAY, sunriseStart.isChecked() ? 6 : startActiveTime.getCurrentHour());
                        cal.set(Calendar.MINUTE, startActiveTime.getCurrentMinute());

                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(System.currentTimeMillis());
                        cal2.set(Calendar.HOUR_OF_DAY, endActiveTime.getCurrentHour());
                        cal2.set(Calendar.MINUTE, endActiveTime.getCurrentMinute());
                        addNextDay = cal.getTimeInMillis() >= cal2.getTimeInMillis();
                    }
                }

                // The label with its hint is also used as the accessibility description, so the
                // hint is read aloud as well.
                String text = Utilities.getInstance().pickerToString(view) + " " + (addNextDay ? getString(R.string.nextDay) : (addMaybeNextDay ? getString(R.string.maybeNextDay) : ""));
                endText.setContentDescription(getString(R.string.accessibility_generic_ending_at, text));
                endText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                endText.setText(text);
                endText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));

                if (getParentFragment() instanceof CustomProgramLanding) {
                    doPanelRefresh();
                }
            }

        });
    }

    /**
     * Toggles the start-time block. Collapsing sets a down caret and a flat background, and
     * expanding sets an up caret and the gradient background.
     */
    public void hideShowFirst() {
        int resource;
        if (startTimeBlock.getVisibility() == View.VISIBLE) {
            resource = R.string.caretDown_unicode;
            expandableIconLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
            startTimeBlock.setVisibility(View.GONE);
        } else {
            resource = R.string.caretUp_unicode;
            startTimeBlock.setVisibility(View.VISIBLE);
            expandableIconLayout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_gradient_opacity));
        }
        expandableIcon.setText(resource);


    }

    /**
     * Same toggle for the end-time block and its header.
     */
    public void hideShowSecond() {
        int resource;
        if (endTimeBlock.getVisibility() == View.VISIBLE) {
            resource = R.string.caretDown_unicode;
            expandableIconLayout1.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
            endTimeBlock.setVisibility(View.GONE);
        } else {
            resource = R.string.caretUp_unicode;
            endTimeBlock.setVisibility(View.VISIBLE);
            expandableIconLayout1.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_gradient_opacity));
        }
        expandableIcon1.setText(resource);

    }

    /**
     * Expanding the start-date block also commits the date. It creates the vacation trigger if
     * needed and stores the picker's current month/day; for example, a picker on March 7 stores
     * "3/7" before any change. Collapsing keeps the stored date.
     */
    public void hideShowFirstDate() {
        int resource;
        if (startDateBlock.getVisibility() == View.VISIBLE) {
            resource = R.string.caretDown_unicode;
            expandableIconLayoutDate.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
            startDateBlock.setVisibility(View.GONE);
        } else {
            resource = R.string.caretUp_unicode;
            startDateBlock.setVisibility(View.VISIBLE);
            if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                DLAppData.instance().selectedProgram.setVacationTrigger(new VacationTrigger());
            }

            DLAppData.instance().selectedProgram.getVacationTrigger().setStartMonthDate(startDate.getMonth() + 1 + "/" + startDate.getDayOfMonth());
            selectStartDateText.setText((startDate.getMonth() + 1)+"/"+startDate.getDayOfMonth());
            selectStartDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
            expandableIconLayoutDate.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_gradient_opacity));
        }
        expandableIconDate.setText(resource);

    }

    /**
     * Same as the start-date toggle for the end date: expanding stores the picker's current
     * month/day as the end date and creates the vacation trigger if it is missing.
     */
    public void hideShowSecondDate() {
        int resource;
        if (endDateBlock.getVisibility() == View.VISIBLE) {
            resource = R.string.caretDown_unicode;
            expandableIconLayoutDate1.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.appForegroundColor));
            endDateBlock.setVisibility(View.GONE);
        } else {
            if (DLAppData.instance().selectedProgram.getVacationTrigger() == null) {
                DLAppData.instance().selectedProgram.setVacationTrigger(new VacationTrigger());
            }
            DLAppData.instance().selectedProgram.getVacationTrigger().setEndMonthDate(endDate.getMonth() + 1 + "/" + endDate.getDayOfMonth());
            selectEndDateText.setText((endDate.getMonth() + 1)+"/"+endDate.getDayOfMonth());
            selectEndDateText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary4));
            resource = R.string.caretUp_unicode;
            endDateBlock.setVisibility(View.VISIBLE);
            expandableIconLayoutDate1.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.shape_gradient_opacity));
        }
        expandableIconDate1.setText(resource);

    }


    @Override
    public void onStart() {
        super.onStart();
        LLog.d("onStart AllDevicesFragment");
    }

    /**
     * Refreshes the parent's review panel each time the fragment resumes, so it reflects edits
     * made elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getParentFragment() instanceof CustomProgramLanding) {
            ((CustomProgramLanding) getParentFragment()).populateReviewPanel(rootView);
        }
    }


    /**
     * Implemented by the host. It is called only after showNext returns true.
     */
    public interface OnNextClick {
        void onNextClick();
    }

    /**
     * Implemented by the host. Both the Previous button and the back key call it.
     */
    public interface OnPreviousClick {
        void onPreviousClick();
    }

}
