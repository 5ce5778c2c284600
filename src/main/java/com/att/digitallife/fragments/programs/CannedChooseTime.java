/*
 * Lets the user choose when a canned program runs: an optional start and end time, each a clock
 * time, sunrise or sunset, and an optional set of weekdays. onCreateView binds the views and
 * routes every click and toggle to the listeners in this class; init then copies any days already
 * on the target program into the day buttons. The listeners keep activeStartTime, activeEndTime
 * and activeDays in step with the widgets. On Next the choices are checked, written to the target
 * program by addSelectionsFinal, and the pager moves to page 3.
 */
package com.att.digitallife.fragments.programs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.device.DevicesListFragment;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.datepicker.TypefaceDatePicker;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashSet;

public class CannedChooseTime extends BaseProgramFragment implements DevicesListFragment.OnDeviceUpdateListener, View.OnClickListener, CustomToggleButton.OnCheckedChangeListener {

    /**
     * Suffix added to the canned program id to form the string resource name for the page title;
     * subText does the same for the subtitle.
     */
    private static final String headerText = "HeaderText";
    private static final String subText = "SubText";
    /**
     * These literal words, rather than an "HH:mm" clock value, are stored as the start or end time
     * when a sunrise or sunset box is checked.
     */
    private static final String sunrise = "sunrise";
    private static final String sunset = "sunset";
    /**
     * Stays null until the user picks something, then holds either a zero-padded 24-hour "HH:mm"
     * string or the sunrise or sunset word; activeEndTime follows the same rule.
     */
    private String activeStartTime;
    private String activeEndTime;
    private CustomViewPager viewPager;
    private CustomToggleButton startEndToggle, addDaySelectionToggle;
    private ToggleButton btnSun, btnMon, btnTue, btnWed, btnThu, btnFri, btnSat;
    private LinearLayout startEndLayoutDetail, startDateBlock, startTimeBlock, daySelectionLayoutDetail, endTimeBlock, endDateBlock, startEndDateLayoutDetail;
    /**
     * Weekday indices, Sunday 0 through Saturday 6, in the order the buttons were checked.
     */
    private ArrayList<Integer> activeDays;
    private LinearLayout startEndLayout;
    private CondensedProgram targetProgram;
    private TextView selectStartText, selectEndText;
    private TextView pleaseSelectDate;
    private CheckBox sunriseCheckbox, sunsetCheckbox, startTimeCheckbox, endTimeCheckbox;
    private TypefaceTimePicker startTimeActive, endActiveTime;
    private CheckBox sunriseCheckbox1, sunsetCheckbox1;
    /**
     * Keeps activeDays in step with the seven day buttons. Android calls this only when a button's
     * state really changes, so a day is added once when checked and removed once when unchecked.
     */
    private CompoundButton.OnCheckedChangeListener btnCheckChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.getId() == R.id.btnSun) {
                    activeDays.add(0);
                } else if (buttonView.getId() == R.id.btnMon) {
                    activeDays.add(1);
                } else if (buttonView.getId() == R.id.btnTue) {
                    activeDays.add(2);
                } else if (buttonView.getId() == R.id.btnWed) {
                    activeDays.add(3);
                } else if (buttonView.getId() == R.id.btnThu) {
                    activeDays.add(4);
                } else if (buttonView.getId() == R.id.btnFri) {
                    activeDays.add(5);
                } else if (buttonView.getId() == R.id.btnSat) {
                    activeDays.add(6);
                }
            } else {
                // remove by value, not by index
                if (buttonView.getId() == R.id.btnSun) {
                    // Integer.valueOf picks remove(Object); a plain int would call remove(int
                    // index) and drop whatever day sits at that position instead.
                    activeDays.remove(Integer.valueOf(0));
                } else if (buttonView.getId() == R.id.btnMon) {
                    activeDays.remove(Integer.valueOf(1));
                } else if (buttonView.getId() == R.id.btnTue) {
                    activeDays.remove(Integer.valueOf(2));
                } else if (buttonView.getId() == R.id.btnWed) {
                    activeDays.remove(Integer.valueOf(3));
                } else if (buttonView.getId() == R.id.btnThu) {
                    activeDays.remove(Integer.valueOf(4));
                } else if (buttonView.getId() == R.id.btnFri) {
                    activeDays.remove(Integer.valueOf(5));
                } else if (buttonView.getId() == R.id.btnSat) {
                    activeDays.remove(Integer.valueOf(6));
                }
            }
        }
    };
    /**
     * Makes each set of three boxes (clock time, sunrise, sunset) act like a radio group, one set
     * for the start and one for the end. Checking a box unchecks the other two, and each of those
     * calls comes back here with isChecked false.
     */
    private CompoundButton.OnCheckedChangeListener sunriseSunsetTimeChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.startTimeCheckbox || buttonView.getId() == R.id.sunriseCheckbox || buttonView.getId() == R.id.sunsetCheckbox) {
                if (isChecked) {
                    // The clock time is read from the picker at once, so a start time is recorded
                    // even if the user never moves the picker.
                    if (buttonView.getId() == R.id.startTimeCheckbox) {
                        sunriseCheckbox.setChecked(false);
                        sunsetCheckbox.setChecked(false);
                        startTimeActive.setEnabled(isChecked);
                        activeStartTime = pad(startTimeActive.getCurrentHour()) + ":" + pad(startTimeActive.getCurrentMinute());
                        selectStartText.setText(Utilities.getInstance().pickerToString(startTimeActive));

                    } else if (buttonView.getId() == R.id.sunriseCheckbox) {
                        // Unchecking startTimeCheckbox re-enters this listener through the else
                        // branch below, which disables the start picker.
                        startTimeCheckbox.setChecked(false);
                        sunsetCheckbox.setChecked(false);
                        activeStartTime = sunrise;
                        selectStartText.setText(activeStartTime);
                    } else if (buttonView.getId() == R.id.sunsetCheckbox) {
                        startTimeCheckbox.setChecked(false);
                        sunriseCheckbox.setChecked(false);
                        activeStartTime = sunset;
                        selectStartText.setText(activeStartTime);
                    }

                } else {
                    // Only the clock box owns a picker, so unchecking sunrise or sunset changes
                    // nothing here, and activeStartTime keeps its last value.
                    if (buttonView.getId() == R.id.startTimeCheckbox) {
                        startTimeActive.setEnabled(isChecked);
                    }
                }
            } else if (buttonView.getId() == R.id.endTimeCheckbox || buttonView.getId() == R.id.sunriseCheckbox1 || buttonView.getId() == R.id.sunsetCheckbox1) {
                if (isChecked) {

                    if (buttonView.getId() == R.id.endTimeCheckbox) {
                        sunriseCheckbox1.setChecked(false);
                        sunsetCheckbox1.setChecked(false);
                        endActiveTime.setEnabled(isChecked);
                        activeEndTime = pad(endActiveTime.getCurrentHour()) + ":" + pad(endActiveTime.getCurrentMinute());
                        selectEndText.setText(Utilities.getInstance().pickerToString(endActiveTime));
                    } else if (buttonView.getId() == R.id.sunriseCheckbox1) {
                        endTimeCheckbox.setChecked(false);
                        sunsetCheckbox1.setChecked(false);
                        activeEndTime = sunrise;
                        selectEndText.setText(activeEndTime);
                    } else if (buttonView.getId() == R.id.sunsetCheckbox1) {
                        endTimeCheckbox.setChecked(false);
                        sunriseCheckbox1.setChecked(false);
                        activeEndTime = sunset;
                        selectEndText.setText(activeEndTime);
                    }

                } else {
                    if (buttonView.getId() == R.id.endTimeCheckbox) {
                        endActiveTime.setEnabled(isChecked);
                    }
                }
            }


        }
    };

    /**
     * Left-pads to two digits: 7 gives "07" and 12 gives "12", so times take the form "07:05".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Supplies the id and name used for the page title and subtitle. It must be set before
     * onCreateView runs, because that method reads it without a null check.
     */
    private CondensedProgram selectedProgram;

    public CondensedProgram getSelectedProgram() {
        return selectedProgram;
    }

    public void setSelectedProgram(CondensedProgram selectedProgram) {
        this.selectedProgram = selectedProgram;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // inflate with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        final View mainView = inflater.inflate(R.layout.canned_choose_time, container, false);
        // Foresee Instrumentation
        ForeSee.registerFragmentView(mainView);

        Button btnNext = (Button) mainView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        Button btnBack = (Button) mainView.findViewById(R.id.btnPrevious);
        btnBack.setOnClickListener(this);

        TextView dpTitle = (TextView) mainView.findViewById(R.id.DevicePageTitle);
        TextView dpSubtTitle = (TextView) mainView.findViewById(R.id.DevicePageSubTitle);
        selectStartText = (TextView) mainView.findViewById(R.id.selectStartText);
        selectEndText = (TextView) mainView.findViewById(R.id.selectEndText);

        activeDays = new ArrayList<Integer>(7);
        startEndToggle = (CustomToggleButton) mainView.findViewById(R.id.startEndToggle);
        addDaySelectionToggle = (CustomToggleButton) mainView.findViewById(R.id.addDaySelectionToggle);
        CustomToggleButton startEndToggleDate = (CustomToggleButton) mainView.findViewById(R.id.startEndToggleDate);
        LinearLayout expandableIconLayout = (LinearLayout) mainView.findViewById(R.id.expandableIconLayout);
        LinearLayout expandableIconLayout1 = (LinearLayout) mainView.findViewById(R.id.expandableIconLayout1);
        LinearLayout expandableIconLayoutDate = (LinearLayout) mainView.findViewById(R.id.expandableIconLayoutDate);
        LinearLayout expandableIconLayout1Date = (LinearLayout) mainView.findViewById(R.id.expandableIconLayout1Date);
        startEndLayout = (LinearLayout) mainView.findViewById(R.id.startEndLayout);
        startEndLayoutDetail = (LinearLayout) mainView.findViewById(R.id.startEndLayoutDetail);
        daySelectionLayoutDetail = (LinearLayout) mainView.findViewById(R.id.daySelectionLayoutDetail);
        startEndDateLayoutDetail = (LinearLayout) mainView.findViewById(R.id.startEndDateLayoutDetail);


        startTimeBlock = (LinearLayout) mainView.findViewById(R.id.startTimeBlock);
        endTimeBlock = (LinearLayout) mainView.findViewById(R.id.endTimeBlock);
        startDateBlock = (LinearLayout) mainView.findViewById(R.id.startDateBlock);
        endDateBlock = (LinearLayout) mainView.findViewById(R.id.endDateBlock);
        startTimeCheckbox = (CheckBox) mainView.findViewById(R.id.startTimeCheckbox);
        sunriseCheckbox = (CheckBox) mainView.findViewById(R.id.sunriseCheckbox);
        sunsetCheckbox = (CheckBox) mainView.findViewById(R.id.sunsetCheckbox);

        sunriseCheckbox1 = (CheckBox) mainView.findViewById(R.id.sunriseCheckbox1);
        sunsetCheckbox1 = (CheckBox) mainView.findViewById(R.id.sunsetCheckbox1);
        endTimeCheckbox = (CheckBox) mainView.findViewById(R.id.endTimeCheckbox);
        startTimeCheckbox = (CheckBox) mainView.findViewById(R.id.startTimeCheckbox);
        RelativeLayout sunriseCheckboxHeader = (RelativeLayout) mainView.findViewById(R.id.sunriseCheckboxHeader);
        RelativeLayout sunriseCheckboxHeader1 = (RelativeLayout) mainView.findViewById(R.id.sunriseCheckbox1Header);
        RelativeLayout sunsetCheckboxHeader = (RelativeLayout) mainView.findViewById(R.id.sunsetCheckboxHeader);
        RelativeLayout sunsetCheckboxHeader1 = (RelativeLayout) mainView.findViewById(R.id.sunsetCheckbox1Header);
        sunriseCheckboxHeader.setOnClickListener(this);
        sunriseCheckboxHeader1.setOnClickListener(this);
        sunsetCheckboxHeader.setOnClickListener(this);
        sunsetCheckboxHeader1.setOnClickListener(this);

        // Each header row's content description gives the box's starting state; on a click,
        // onClick announces the new state.
        sunriseCheckboxHeader.setContentDescription(getString(R.string.sunrise) + " " + (sunriseCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        sunriseCheckboxHeader1.setContentDescription(getString(R.string.sunrise) + " " + (sunriseCheckbox1.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        sunsetCheckboxHeader.setContentDescription(getString(R.string.sunset) + " " + (sunsetCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        sunsetCheckboxHeader1.setContentDescription(getString(R.string.sunset) + " " + (sunsetCheckbox1.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));

        btnSun = (ToggleButton) mainView.findViewById(R.id.btnSun);
        btnMon = (ToggleButton) mainView.findViewById(R.id.btnMon);
        btnTue = (ToggleButton) mainView.findViewById(R.id.btnTue);
        btnWed = (ToggleButton) mainView.findViewById(R.id.btnWed);
        btnThu = (ToggleButton) mainView.findViewById(R.id.btnThu);
        btnFri = (ToggleButton) mainView.findViewById(R.id.btnFri);
        btnSat = (ToggleButton) mainView.findViewById(R.id.btnSat);

        startTimeActive = (TypefaceTimePicker) mainView.findViewById(R.id.startTimeActive);
        endActiveTime = (TypefaceTimePicker) mainView.findViewById(R.id.endActiveTime);

        TypefaceDatePicker startDateActive = (TypefaceDatePicker) mainView.findViewById(R.id.startDateActive);
        TypefaceDatePicker endDateActive = (TypefaceDatePicker) mainView.findViewById(R.id.endDateActive);
        // Pickers stay disabled until their clock-time box is checked, which is what enables them.
        // The date pickers get no listener here, so they only ever hold their own state.
        startTimeActive.setEnabled(false);
        endActiveTime.setEnabled(false);

        startDateActive.setEnabled(false);
        endDateActive.setEnabled(false);

        startTimeActive.setOnTimeChangedListener(timeChangedListener);
        endActiveTime.setOnTimeChangedListener(timeChangedListener);
        startEndToggle.setOnCheckedChangeListener(this);
        addDaySelectionToggle.setOnCheckedChangeListener(this);
        startEndToggleDate.setOnCheckedChangeListener(this);


        expandableIconLayout.setOnClickListener(this);
        expandableIconLayout1.setOnClickListener(this);
        expandableIconLayoutDate.setOnClickListener(this);
        expandableIconLayout1Date.setOnClickListener(this);

        btnSun.setOnCheckedChangeListener(btnCheckChanged);
        btnMon.setOnCheckedChangeListener(btnCheckChanged);
        btnTue.setOnCheckedChangeListener(btnCheckChanged);
        btnWed.setOnCheckedChangeListener(btnCheckChanged);
        btnThu.setOnCheckedChangeListener(btnCheckChanged);
        btnFri.setOnCheckedChangeListener(btnCheckChanged);
        btnSat.setOnCheckedChangeListener(btnCheckChanged);

        sunriseCheckbox.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);
        sunsetCheckbox.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);
        sunriseCheckbox1.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);
        sunsetCheckbox1.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);
        startTimeCheckbox.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);
        endTimeCheckbox.setOnCheckedChangeListener(sunriseSunsetTimeChangeListener);

        // Title source, tried in order: a string resource named by the canned program id plus
        // "HeaderText"; getIdentifier returns 0 when no such resource exists.
        final String detailHeaderKey = selectedProgram.getCannedProgramId() + headerText;
        final int detailHeaderKeyId = getResources().getIdentifier(detailHeaderKey, "string", getActivity().getPackageName());
        if (detailHeaderKeyId != 0) {
            dpTitle.setText(detailHeaderKeyId);
        } else if (DLAppData.instance().deviceCategorisesMap().get(selectedProgram.getName()) != null) {
            dpTitle.setText(DLAppData.instance().deviceCategorisesMap().get(selectedProgram.getName()));
        } else {
            // Last resort: underscores are removed and a space is put between a lowercase letter
            // and the uppercase letter after it, so "Lights_OnAtNight" becomes "LightsOnAtNight"
            // and then "Lights On At Night".
            dpTitle.setText(selectedProgram.getName().replace("_", "").replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2"));
        }


        // after setting up title message, check and display body message.
        final String detailBodyKey = selectedProgram.getCannedProgramId() + subText;
        try {
            // If the resource is missing the id is 0 and setText(0) throws
            // Resources.NotFoundException; the empty catch keeps whatever subtitle text the layout
            // has.
            final int detailBodyKeyId = getResources().getIdentifier(detailBodyKey, "string", getActivity().getPackageName());
            dpSubtTitle.setText(detailBodyKeyId);

        } catch (Exception e) {
        }

        // International users get 24-hour pickers. The stored value is always 24-hour "HH:mm" in
        // either case, since it is built from hourOfDay.
        if (DLAppData.instance().isInternational()) {
            startTimeActive.setIs24HourView(true);
            endActiveTime.setIs24HourView(true);
        }

        return mainView;
    }

    /**
     * Each setChecked that changes a button runs btnCheckChanged, so resetDaysButton(false) also
     * removes those days from activeDays.
     */
    public void resetDaysButton(boolean value) {
        btnSun.setChecked(value);
        btnMon.setChecked(value);
        btnTue.setChecked(value);
        btnWed.setChecked(value);
        btnThu.setChecked(value);
        btnFri.setChecked(value);
        btnSat.setChecked(value);

    }


    @Override
    public boolean showNext() {
        return false;
    }

    /**
     * Needs the views from onCreateView. The toggle is checked before the day buttons so that, if
     * the toggle reports the change to onCheckChanged, its reset of activeDays and the buttons
     * happens before the loop checks them again, and btnCheckChanged rebuilds activeDays from the
     * saved days.
     */
    public void init() {
        targetProgram = DLAppData.instance().getTargetCannedProgram();
        if (targetProgram.getTimeTrigger() != null && targetProgram.getTimeTrigger().getDays() != null) {

            // The loop runs over a copy of the stored days, so changes made by the day listeners
            // cannot touch the list being read.
            ArrayList<Integer> temp = new ArrayList<Integer>(targetProgram.getTimeTrigger().getDays());
            startEndLayout.setVisibility(View.GONE);
            addDaySelectionToggle.setChecked(true);

            for (int value : temp) {
                // Values outside 0 to 6 match no button and are skipped.
                if (value == 0) {
                    btnSun.setChecked(true);
                } else if (value == 1) {
                    btnMon.setChecked(true);
                } else if (value == 2) {
                    btnTue.setChecked(true);
                } else if (value == 3) {
                    btnWed.setChecked(true);
                } else if (value == 4) {
                    btnThu.setChecked(true);
                } else if (value == 5) {
                    btnFri.setChecked(true);
                } else if (value == 6) {
                    btnSat.setChecked(true);
                }
            }
        }
    }

    /**
     * A GONE or INVISIBLE view becomes VISIBLE; only a VISIBLE one is hidden.
     */
    public void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the picker's id decides which time is updated. The label shows the picker's own format
     * through pickerToString, while the content description and the stored value use the padded
     * 24-hour string; for example 9:05 PM is stored as "21:05".
     */
    private TypefaceTimePicker.OnTimeChangedListener timeChangedListener = new TypefaceTimePicker.OnTimeChangedListener() {
        @SuppressLint("NewApi")
        @Override
        public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
            if (view.getId() == R.id.startTimeActive) {
                activeStartTime = pad(hourOfDay) + ":" + pad(minute);
                selectStartText.setText(Utilities.getInstance().pickerToString(startTimeActive));
                selectStartText.setContentDescription(activeStartTime);
                // Moves accessibility focus to the label so the new time is read out.
                selectStartText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            } else if (view.getId() == R.id.endActiveTime) {
                activeEndTime = pad(hourOfDay) + ":" + pad(minute);
                selectEndText.setText(Utilities.getInstance().pickerToString(endActiveTime));
                selectEndText.setContentDescription(activeEndTime);
                selectEndText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }

        }
    };

    /**
     * Writes the choices to targetProgram, so init must have run first. A start or end time is
     * written only while the time toggle is on and one box in that set is checked. Days: when the
     * program already has trigger days they are replaced with activeDays; otherwise the chosen
     * days are set, or all seven (0 to 6) when none were chosen.
     */
    public void addSelectionsFinal() {

        if (startEndToggle.isChecked() && (startTimeCheckbox.isChecked() || sunriseCheckbox.isChecked() || sunsetCheckbox.isChecked())) {
            targetProgram.setActiveStartTime(activeStartTime);

        }

        if (startEndToggle.isChecked() && (endTimeCheckbox.isChecked() || sunriseCheckbox1.isChecked() || sunsetCheckbox1.isChecked())) {
            targetProgram.setActiveEndTime(activeEndTime);

        }

        if (addDaySelectionToggle.isChecked()) {
            if (targetProgram.getTimeTrigger() != null && targetProgram.getTimeTrigger().getDays() != null) {
                targetProgram.getTimeTrigger().setDays(activeDays);
            } else {
                // activeDays is mutated in place below, so the list given to the program is the
                // same object this fragment keeps using.
                if (activeDays != null && activeDays.size() > 0)
                    targetProgram.setActiveDays(activeDays);
                else {
                    for (int i = 0; i < 7; i++) {
                        activeDays.add(i);
                    }
                    targetProgram.setActiveDays(activeDays);
                }
            }
        } else {
            // With day selection off, a fresh list of all seven days is built, so the program runs
            // every day, for example [0,1,2,3,4,5,6].
            activeDays = new ArrayList<Integer>(7);
            for (int i = 0; i < 7; i++) {
                activeDays.add(i);
            }
            targetProgram.setActiveDays(activeDays);
        }
    }

    /**
     * The pager is looked up from the hosting activity on each click and is also used by the Back
     * branch.
     */
    @Override
    public void onClick(View v) {
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewPager);
        if (v.getId() == R.id.btnNext) {
            // Checks run in a fixed order: start time, end time, then days. The first to fail
            // shows a toast and returns before anything is written to the program.
            if (startEndToggle.isChecked()) {
                if (activeStartTime == null || activeStartTime.isEmpty()) {

                    Toast.makeText(getActivity(), this.getResources().getString(R.string.selectStartTime), Toast.LENGTH_SHORT).show();

                    return;
                }
            }
            if (startEndToggle.isChecked()) {
                if (activeEndTime == null || activeEndTime.isEmpty()) {

                    Toast.makeText(getActivity(), this.getResources().getString(R.string.selectEndTime), Toast.LENGTH_SHORT).show();

                    return;
                }
            }

            // The null test on activeDays only matters before onCreateView has created the list.
            if (addDaySelectionToggle.isChecked() && (activeDays == null || activeDays.size() < 1)) {
                Toast.makeText(getActivity(), this.getResources().getString(R.string.selectOneDay), Toast.LENGTH_SHORT).show();

                return;
            }

            addSelectionsFinal();

            // Page index 3 is handed to the parent's ignoreTab just before the pager moves there;
            // this call runs only when the parent is a CreateCannedProgram.
            HashSet<Integer> tabPositionsToIgnore = new HashSet<>();
            tabPositionsToIgnore.add(3);
            if (getParentFragment() instanceof CreateCannedProgram) {
                ((CreateCannedProgram) getParentFragment()).ignoreTab(tabPositionsToIgnore);
            }

            viewPager.setCurrentItem(3);
        } else if (v.getId() == R.id.btnPrevious) {
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.expandableIconLayout) {
            toggleVisibility(startTimeBlock);
        } else if (v.getId() == R.id.expandableIconLayout1) {
            toggleVisibility(endTimeBlock);
        } else if (v.getId() == R.id.expandableIconLayoutDate) {
            toggleVisibility(startDateBlock);

        } else if (v.getId() == R.id.expandableIconLayout1Date) {
            toggleVisibility(endDateBlock);
        } else if (v.getId() == R.id.sunriseCheckboxHeader) {
            // performClick toggles the box and runs sunriseSunsetTimeChangeListener, so the
            // isChecked read after it gives the new state for the announcement.
            sunriseCheckbox.performClick();
            sunriseCheckbox.announceForAccessibility(getString(R.string.sunrise) + " " + (sunriseCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        } else if (v.getId() == R.id.sunsetCheckboxHeader) {
            sunsetCheckbox.performClick();
            sunsetCheckbox.announceForAccessibility(getString(R.string.sunset) + " " + (sunsetCheckbox.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        } else if (v.getId() == R.id.sunriseCheckbox1Header) {
            sunriseCheckbox1.performClick();
            sunriseCheckbox1.announceForAccessibility(getString(R.string.sunrise) + " " + (sunriseCheckbox1.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        } else if (v.getId() == R.id.sunsetCheckbox1Header) {
            sunsetCheckbox1.performClick();
            sunsetCheckbox1.announceForAccessibility(getString(R.string.sunset) + " " + (sunsetCheckbox1.isChecked() ? getString(R.string.accessibility_checked) : getString(R.string.accessibility_notChecked)));
        }
    }

    /**
     * Back returns to page 1, the same page btnPrevious opens.
     */
    @Override
    public void onBackKeyPressed() {
        viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewPager);
        viewPager.setCurrentItem(1);
    }

    /**
     * Called by the custom toggle buttons. The time and date toggles only show or hide their
     * detail panels and keep the values already picked.
     */
    @Override
    public void onCheckChanged(View checkBoxView, boolean checkedState) {
        if (checkBoxView.getId() == R.id.startEndToggle) {
            if (checkedState == true) {
                startEndLayoutDetail.setVisibility(View.VISIBLE);
            } else {
                startEndLayoutDetail.setVisibility(View.GONE);
            }
        } else if (checkBoxView.getId() == R.id.addDaySelectionToggle) {
            // Turning day selection on or off clears it: the buttons are unchecked, which also
            // empties the old list, and then a new empty list takes its place. When it is turned
            // off, addSelectionsFinal later saves all seven days.
            resetDaysButton(false);
            activeDays = new ArrayList<Integer>(7);
            if (checkedState == true) {
                daySelectionLayoutDetail.setVisibility(View.VISIBLE);
            } else {
                daySelectionLayoutDetail.setVisibility(View.GONE);
            }
        } else if (checkBoxView.getId() == R.id.startEndToggleDate) {
            if (checkedState == true) {
                startEndDateLayoutDetail.setVisibility(View.VISIBLE);
            } else {
                startEndDateLayoutDetail.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Device updates do not affect this page, so the callback does nothing.
     */
    @Override
    public void onDeviceUpdate(String deviceJsonString) {

    }
}
