/*
 * A date picker made of three number pickers for day, month and year, kept in step through the
 * mYear, mMonth and mDay fields. mMonth follows the Calendar convention of 0 to 11 while the month
 * picker shows 1 to 12, so every crossing shifts the value by one. init(String) wires the
 * listeners, sets the month labels and the year range, loads today's date and orders the pickers
 * by a date pattern. Each picker change clamps the other fields, resets the day range and then
 * reports to the optional OnDateChangedListener. setMaxDate caps the ranges at a given instant,
 * and SavedState carries the date through state save and restore.
 */
package com.att.digitallife.uicontrols.datepicker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TypefaceDatePicker extends FrameLayout {
    private TypefaceNumberPicker mDayPicker;
    private TypefaceNumberPicker mMonthPicker;
    private TypefaceNumberPicker mYearPicker;

    // Default values
    private static final int DEFAULT_START_YEAR = 2000;
    private static final int DEFAULT_END_YEAR = 2200;

    /**
     * Pattern text that selects full month names: any format containing it uses getMonths() rather
     * than getShortMonths().
     */
    private static final String LONG_MONTH = "MMMM";

    /**
     * Upper bound set by setMaxDate; while null, only the year range limits the date.
     */
    private Calendar maxCal;
    /**
     * Pattern given to init(String); when it is null, as it is from the constructor, the system
     * date format decides the picker order.
     */
    private String longDateFormat;

    public interface OnDateChangedListener {
        void onDateChanged(TypefaceDatePicker view, int year,
                           int monthOfYear, int dayOfMonth);
    }

    /**
     * The callback used to indicate the user changed the date.
     */
    private OnDateChangedListener mOnDateChangedListener;

    private int mYear;

    /**
     * Zero-based month, 0 for January, always one less than the month picker's value.
     */
    private int mMonth;

    private int mDay;

    public TypefaceDatePicker(Context context) {
        this(context, null);
    }

    public TypefaceDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.typeface_date_picker, this, true);
        // Passing null keeps short month names and the system ordering; a caller can run
        // init(String) again with a pattern.
        init(null);
    }

    /**
     * Example: a max of 15 March 2024 limits years to 2000..2024, moves the selection to that
     * date, and adjustMaxDay then limits the months to 1..3 for 2024.
     */
    public void setMaxDate(Long time) {
        maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(time);
        mYearPicker.setRange(DEFAULT_START_YEAR, maxCal.get(Calendar.YEAR));
        init(maxCal.get(Calendar.YEAR), maxCal.get(Calendar.MONTH), maxCal.get(Calendar.DAY_OF_MONTH), null);
        adjustMaxDay();
    }

    public void init(String dateFormat) {
        longDateFormat = dateFormat;
        mDayPicker = (TypefaceNumberPicker) findViewById(R.id.day);
        mDayPicker.setFormatter(TypefaceNumberPicker.getTwoDigitFormatter());
        mDayPicker.setSpeed(100);
        mDayPicker.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                // The day is announced, stored and reported with no clamping, because the day
                // range already fits the month.
                picker.announceForAccessibility("" + newVal);
                mDay = newVal;
                notifyDateChanged();
            }
        });

        mMonthPicker = (TypefaceNumberPicker) findViewById(R.id.month);
        mMonthPicker.setFormatter(TypefaceNumberPicker.getTwoDigitFormatter());
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months;

        // A pattern containing MMMM selects full names; anything else, including null, selects
        // short names.
        if (longDateFormat != null && longDateFormat.contains(LONG_MONTH)) {
            months = dfs.getMonths();
        } else {
            months = dfs.getShortMonths();
        }

        // If the month names are numbers, MMM will be "1, 2, ..."
        if (months[0].startsWith("1")) {
            // Replaces each label with its one-based index, so index 0 becomes "1".
            for (int i = 0 ; i < months.length ; i++) {
                months[i] = String.valueOf(i + 1);
            }
        }
        // The range starts at 1, so the label for picker value v is months[v - 1], as the
        // announcement below relies on.
        mMonthPicker.setRange(1, 12, months);
        mMonthPicker.setSpeed(200);
        mMonthPicker.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                // Order matters: adjustMaxDay clamps month and day, updateDaySpinner resets the
                // day range, and only then is the listener told, so it sees a valid date. Example:
                // moving from January 31 to February in 2023 leaves mDay at 28.
                mMonth = newVal - 1;
                adjustMaxDay();
                updateDaySpinner();
                notifyDateChanged();
                // Announces the displayed month label rather than the raw number.
                picker.announceForAccessibility("" + picker.getDisplayedValues()[newVal - 1]);
            }
        });

        mYearPicker = (TypefaceNumberPicker) findViewById(R.id.year);
        mYearPicker.setSpeed(100);
        mYearPicker.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                // A new year can shorten February or reach the max-date year, so month and day are
                // rechecked as they are for a month change.
                mYear = newVal;
                adjustMaxDay();
                updateDaySpinner();
                notifyDateChanged();
                picker.announceForAccessibility("" + newVal);
            }
        });
        // Default span of 2000..2200; setMaxDate later lowers the upper end.
        mYearPicker.setRange(DEFAULT_START_YEAR, DEFAULT_END_YEAR);

        Calendar calendar = Calendar.getInstance();
        // Starts at today's date with no listener, so nothing is reported.
        init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        // Runs once the pickers hold values; months is passed only so the numeric-name check can
        // choose a date format.
        reorderPickers(months);

        // Passes a disabled state that was set before init on to the three pickers through the
        // override below.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The pickers are only found in init, so this override needs init to have run first.
        mDayPicker.setEnabled(enabled);
        mMonthPicker.setEnabled(enabled);
        mYearPicker.setEnabled(enabled);
    }

    /**
     * Rebuilds the picker order from a date pattern. Each picker is added at the first of its
     * letters (d; M or L; y) outside quoted text, and any picker with no letter is appended in
     * month, day, year order. Example: "dd/MM/yyyy" gives day, month, year, and "MMM d, y" gives
     * month, day, year.
     */
    private void reorderPickers(String[] monthsList) {
        DateFormat format;
        String order;

        if (longDateFormat != null) {
            format = new SimpleDateFormat(longDateFormat);
        } else {
            // If the month names are numbers, MMM will be "1, 2, ..."
            if (monthsList[0].startsWith("1")) {
                // Numeric month names use the numeric short date format, and other names use the
                // medium format.
                format = android.text.format.DateFormat.getDateFormat(getContext());
            } else {
                format = android.text.format.DateFormat.getMediumDateFormat(getContext());
            }
        }

        // Only a SimpleDateFormat exposes a pattern; getDateFormatOrder instead gives the field
        // letters in system order.
        if (format instanceof SimpleDateFormat) {
            order = ((SimpleDateFormat) format).toPattern();
        } else {
            // Fall back to the system date order.
            order = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
        }

        /* Remove the 3 pickers from their parent and then add them back in the
         * required order.
         */
        LinearLayout parent = (LinearLayout) findViewById(R.id.pickers);
        parent.removeAllViews();

        boolean quoted = false;
        boolean isDay = false;
        boolean isMonth = false;
        boolean isYear = false;
        for (int i = 0; i < order.length(); i++) {
            char c = order.charAt(i);
            // The apostrophe toggles quoting, so in "d 'de' MMMM" the d inside the quotes is
            // skipped.
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted) {
                if ((c == 'd') && !isDay) {
                    parent.addView(mDayPicker);
                    isDay = true;
                } else if (((c == 'M') || (c == 'L')) && !isMonth) {
                    parent.addView(mMonthPicker);
                    isMonth = true;
                } else if ((c == 'y') && !isYear) {
                    parent.addView(mYearPicker);
                    isYear = true;
                }
            }
        }
        // Fallback so that a pattern lacking a field still shows all three pickers.
        if (!isMonth) {
            parent.addView(mMonthPicker);
        }
        if (!isDay) {
            parent.addView(mDayPicker);
        }
        if (!isYear) {
            parent.addView(mYearPicker);
        }
    }

    /**
     * Does nothing when the date is unchanged, so no listener call happens then. Otherwise it
     * refreshes and reorders the pickers and then notifies; month is zero-based.
     */
    public void updateDate(int year, int month, int dayOfMonth){
        if (!(mYear == year && mMonth == month && mDay == dayOfMonth)){
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
            updateSpinners();

            if (longDateFormat != null && longDateFormat.contains(LONG_MONTH)) {
                DateFormatSymbols dfs = new DateFormatSymbols();
                String[] months;
                months = dfs.getMonths();

                reorderPickers(months);
            } else {
                DateFormatSymbols dfs = new DateFormatSymbols();
                String[] months;
                months = dfs.getShortMonths();

                reorderPickers(months);
            }

            notifyDateChanged();
        }
    }


    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view thaws its own state, and the child pickers do not restore theirs;
        // onRestoreInstanceState pushes the saved date into them instead.
        dispatchThawSelfOnly(container);
    }

    /**
     * Carries the selected date alongside the FrameLayout's own saved state.
     */
    private static class SavedState extends BaseSavedState {
        private final int mYear;
        private final int mMonth;
        private final int mDay;

        /**
         * Constructor called from {@link TypefaceDatePicker#onSaveInstanceState()}
         */
        private SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            // Reads year, month and day in the same order writeToParcel writes them; changing one
            // order without the other scrambles the restored date.
            super(in);
            mYear = in.readInt();
            mMonth = in.readInt();
            mDay = in.readInt();
        }

        public int getYear() {
            return mYear;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getDay() {
            return mDay;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mYear);
            dest.writeInt(mMonth);
            dest.writeInt(mDay);
        }

        /**
         * Lets the system rebuild a SavedState from a Parcel, as Parcelable requires.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, mYear, mMonth, mDay);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the state made by onSaveInstanceState; any other Parcelable type fails this
        // cast.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mYear = ss.getYear();
        mMonth = ss.getMonth();
        mDay = ss.getDay();
        // Applies the restored values with the same clamping as any update and makes no listener
        // call.
        updateSpinners();
    }

    /**
     * Sets the date and replaces the listener, with null removing it, without notifying; month is
     * zero-based.
     */
    public void init(int year, int monthOfYear, int dayOfMonth,
                     OnDateChangedListener onDateChangedListener) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        mOnDateChangedListener = onDateChangedListener;
        updateSpinners();
    }

    private void updateSpinners() {
        // Runs first because it may clamp mMonth and mDay to the max date before the other pickers
        // show them.
        updateDaySpinner();

        mYearPicker.setCurrent(mYear);

        // Wraps an out-of-range month to January, so a month of 12 shows as 1.
        if (mMonth > 11) {
            mMonth = 0;
        }

        mMonthPicker.setCurrent(mMonth + 1);
    }

    /**
     * Sets the day range for the current month. In the max-date year the month is capped at the
     * max month, and that month stops at the max day. With a max of 15 March 2024, June 20 2024
     * becomes March 15.
     */
    private void updateDaySpinner() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth, mDay);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (maxCal != null && maxCal.get(Calendar.YEAR) == mYear) {
            if (mMonth > maxCal.get(Calendar.MONTH)) {
                mMonth = maxCal.get(Calendar.MONTH);
            }
            calendar.set(Calendar.MONTH, mMonth);
            if (mMonth == maxCal.get(Calendar.MONTH)) {
                max = maxCal.get(Calendar.DAY_OF_MONTH);
            } else {
                max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            mDayPicker.setRange(1, max);
        } else {
            mDayPicker.setRange(1, max);
        }

        if (mDay > max) {
            mDay = max;
        }

        mDayPicker.setCurrent(mDay);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        // Zero-based, as in Calendar.MONTH.
        return mMonth;
    }

    public int getDayOfMonth() {
        return mDay;
    }

    /**
     * Clamps month and day for the current year and resets the month picker's range and labels.
     * Day 1 is set first so a shorter month cannot roll the date over. Example: in 2024 with
     * mMonth 1 and mDay 31, max is 29 and mDay becomes 29.
     */
    private void adjustMaxDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mYear);
        DateFormatSymbols dfs = new DateFormatSymbols();
        int max;

        // In the max-date year the month picker stops at the max month; every other year shows all
        // twelve.
        if (maxCal != null && maxCal.get(Calendar.YEAR) == mYear) {
            if (longDateFormat != null && longDateFormat.contains(LONG_MONTH)) {
                mMonthPicker.setRange(1, maxCal.get(Calendar.MONTH) + 1, dfs.getMonths());
            } else {
                mMonthPicker.setRange(1, maxCal.get(Calendar.MONTH) + 1, dfs.getShortMonths());
            }
            if (mMonth > maxCal.get(Calendar.MONTH)) {
                mMonth = maxCal.get(Calendar.MONTH);
            }
            calendar.set(Calendar.MONTH, mMonth);
            max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            if (longDateFormat != null && longDateFormat.contains(LONG_MONTH)) {
                mMonthPicker.setRange(1, 12, dfs.getMonths());
            } else {
                mMonthPicker.setRange(1, 12, dfs.getShortMonths());
            }
            calendar.set(Calendar.MONTH, mMonth);
            max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (mDay > max) {
            mDay = max;
        }
    }

    /**
     * Reports the date with a zero-based month, and only when a listener is set.
     */
    private void notifyDateChanged() {
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(this, mYear, mMonth, mDay);
        }
    }

    public void showYear(boolean show) {
        // GONE hides the year picker and frees its space; mYear is still kept and reported.
        mYearPicker.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCalendarViewShown(boolean show) {
    }
}
