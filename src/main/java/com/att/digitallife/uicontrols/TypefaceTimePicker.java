/*
 * A time picker view built from an inflated layout holding hour and minute number pickers plus an
 * AM/PM picker and an AM/PM button. The time is kept as an hour in 0–23 and a minute, whatever the
 * display mode; in 12-hour mode the hour picker shows 1–12 and its value is turned back into 0–23
 * using mIsAm. Every change, whether from a picker, the toggle or a setter, ends in a call to
 * mOnTimeChangedListener, a wrapper that speaks the time for accessibility and then passes it to
 * the caller's listener. Hour and minute survive recreation through SavedState.
 */
package com.att.digitallife.uicontrols;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.Button.DefaultCustomTypefaceButton;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class TypefaceTimePicker extends FrameLayout {

    private final TypefaceNumberPicker mHourPicker;
    private final TypefaceNumberPicker mMinutePicker;
    private final TypefaceNumberPicker mAmPmPicker;
    private final DefaultCustomTypefaceButton mAmPmButton;

    private final String mAmText;
    private final String mPmText;

    // state
    private boolean mIsAm;
    /**
     * Always held in 0–23, even when the hour picker shows 1–12.
     */
    private int mCurrentHour = 0;
    private int mCurrentMinute = 0;
    /**
     * Starts false, so the hour picker is first set up for 1–12.
     */
    private Boolean mIs24HourView = false;

    /**
     * Holds the wrapper built by setOnTimeChangedListener, not the caller's listener itself.
     */
    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * Installed during construction so the setters, which fire the listener, have something to
     * call.
     */
    private static final OnTimeChangedListener NO_OP_CHANGE_LISTENER = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
        }
    };

    public TypefaceTimePicker(Context context) {
        this(context, null);
    }

    public TypefaceTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.typeface_time_picker, this, true);

        mHourPicker = (TypefaceNumberPicker) findViewById(R.id.hour);
        mHourPicker.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                // In 12-hour mode the picker gives 1–12: 12 becomes 0, and PM adds 12. So 12 AM
                // gives 0, 12 PM gives 12 and 3 PM gives 15.
                mCurrentHour = newVal;
                if (!mIs24HourView) {
                    if (mCurrentHour == 12)
                        mCurrentHour = 0;
                    if (!mIsAm) {
                        mCurrentHour += 12;
                    }
                }
                onTimeChanged();
            }
        });

        mMinutePicker = (TypefaceNumberPicker) findViewById(R.id.minute);
        mMinutePicker.setRange(0, 59);
        mMinutePicker.setSpeed(100);
        mMinutePicker.setFormatter(TypefaceNumberPicker.getTwoDigitFormatter());
        mMinutePicker.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                mCurrentMinute = newVal;
                onTimeChanged();
            }
        });

        mAmPmButton = (DefaultCustomTypefaceButton) findViewById(R.id.amPm_);
        mAmPmPicker = (TypefaceNumberPicker) findViewById(R.id.amPm);

        // Ranges are set before the first setCurrentHour so the hour picker already spans 1–12
        // when the hour is placed on it.
        configurePickerRanges();

        Calendar calendar = Calendar.getInstance();
        // Must come before the setters below, since each one calls mOnTimeChangedListener and it
        // would otherwise still be null.
        setOnTimeChangedListener(NO_OP_CHANGE_LISTENER);

        setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        setCurrentMinute(calendar.get(Calendar.MINUTE));

        // updateHourDisplay ran before the AM/PM strings were read, so mIsAm is taken again here
        // and the button text is set now that the strings exist.
        mIsAm = mCurrentHour < 12;
        // Index 0 is the default locale's AM text and index 1 its PM text, the same order the
        // AM/PM picker uses.
        String[] strings = new DateFormatSymbols().getAmPmStrings();
        mAmText = strings[0];
        mPmText = strings[1];
        mAmPmButton.setText(mIsAm ? mAmText : mPmText);

        // The button flips the half of the day while keeping the clock hour: in AM, 9 becomes 21;
        // in PM, 21 becomes 9.
        mAmPmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                requestFocus();
                /* toggle AM/PM */
                if (mIsAm) {
                    if (mCurrentHour < 12)
                        mCurrentHour += 12;
                } else {
                    if (mCurrentHour >= 12)
                        mCurrentHour -= 12;
                }
                mIsAm = !mIsAm;
                mAmPmButton.setText(mIsAm ? mAmText : mPmText);
                onTimeChanged();
            }
        });

        // A two-value range labelled with the locale's AM and PM strings.
        mAmPmPicker.setRange(0, 1);
        mAmPmPicker.setSpeed(100);
        mAmPmPicker.setDisplayedValues(strings);
        // newVal is not read; with only two values, any change means the other half of the day, so
        // the same flip as the button is applied.
        mAmPmPicker.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal) {
                /* toggle AM/PM */
                if (mIsAm) {
                    if (mCurrentHour < 12)
                        mCurrentHour += 12;
                } else {
                    if (mCurrentHour >= 12)
                        mCurrentHour -= 12;
                }
                mIsAm = !mIsAm;
                onTimeChanged();
            }
        });

        // 0 selects AM and 1 PM, matching the order of the strings array.
        mAmPmPicker.setValue(mIsAm ? 0 : 1);

        // The enabled state may have come from layout attributes in the super constructor, so it
        // is pushed down to the child controls here.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    /**
     * Passes the state to all four child controls so none stays usable while the view is disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mMinutePicker.setEnabled(enabled);
        mHourPicker.setEnabled(enabled);
        mAmPmPicker.setEnabled(enabled);
        mAmPmButton.setEnabled(enabled);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only hour and minute are stored; the AM/PM state is derived from the hour again on
        // restore.
        return new SavedState(superState, mCurrentHour, mCurrentMinute);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The setters reposition the pickers, rederive mIsAm and fire the listener once each.
        setCurrentHour(ss.getHour());
        setCurrentMinute(ss.getMinute());
    }

    /**
     * The argument must not be null, because the wrapper calls it unconditionally on each change.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        final OnTimeChangedListener listener = onTimeChangedListener;
        mOnTimeChangedListener = new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute) {
                // Announce time for accessibility
                if (view.is24HourView()) {
                    view.announceForAccessibility(hourOfDay + " hour, " + minute + " minutes");
                } else {
                    // Converts to a clock hour for speech: 15 is read as "3 hour … PM", 13 as "one
                    // hour … PM", 12 stays 12 and is read as PM, and 0 becomes 12 read as AM.
                    int hour24 = hourOfDay;
                    if (hour24 > 12) {
                        hour24 -= 12;
                    }
                    // midnight is announced as 12
                    if (hourOfDay == 0) {
                        hour24 = 12;
                    }
                    view.announceForAccessibility(((hour24 == 1) ? "one" : hour24) + " hour " + minute + " minutes "
                            + ((hourOfDay >= 0 && hourOfDay < 12) ? "A M" : "PM"));
                }
                listener.onTimeChanged(view, hourOfDay, minute);
            }
        };
    }

    /**
     * Returns 0–23 in both display modes.
     */
    public Integer getCurrentHour() {
        return mCurrentHour;
    }

    /**
     * Expects 0–23; the value is boxed, so null fails on unboxing.
     */
    public void setCurrentHour(Integer currentHour) {
        mCurrentHour = currentHour;
        updateHourDisplay();
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it resets the hour range and shows the
     * same hour on the new scale.
     */
    public void setIs24HourView(Boolean is24HourView) {
        if (mIs24HourView != is24HourView) {
            mIs24HourView = is24HourView;
            configurePickerRanges();
            updateHourDisplay();
        }
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    public Integer getCurrentMinute() {
        return mCurrentMinute;
    }

    public void setCurrentMinute(Integer currentMinute) {
        mCurrentMinute = currentMinute;
        updateMinuteDisplay();
    }

    @Override
    public int getBaseline() {
        return mHourPicker.getBaseline();
    }

    /**
     * Set the state of the spinners appropriate to the current hour.
     */
    private void updateHourDisplay() {
        // In 12-hour mode, 0 is shown as 12, 13 as 1 and 12 stays 12; the AM/PM controls tell 12
        // AM from 12 PM.
        int currentHour = mCurrentHour;

        if (!mIs24HourView) {
            // convert [0,23] ordinal to wall clock display
            if (currentHour > 12)
                currentHour -= 12;
            else if (currentHour == 0)
                currentHour = 12;
        }
        mHourPicker.setCurrent(currentHour);

        // set the AM or PM state appropriately
        mIsAm = (mCurrentHour < 12);
        // mIsAm was just derived from the 0–23 hour, so the button and the picker are both brought
        // to that half of the day.
        mAmPmButton.setText(mIsAm ? mAmText : mPmText);
        mAmPmPicker.setValue(mIsAm ? 0 : 1);
        // Every hour set fires the listener, including during construction and restore.
        onTimeChanged();
    }

    private void configurePickerRanges() {
        // 24-hour mode shows 0–23 and hides both AM/PM controls; 12-hour mode shows 1–12, makes
        // the AM/PM picker visible and leaves the button's visibility untouched.
        if (mIs24HourView) {
            mHourPicker.setRange(0, 23);
            mHourPicker.setFormatter(TypefaceNumberPicker.getTwoDigitFormatter());
            mAmPmButton.setVisibility(View.GONE);
            mAmPmPicker.setVisibility(View.GONE);
        } else {
            mHourPicker.setRange(1, 12);
            mHourPicker.setFormatter(null);
            mAmPmPicker.setVisibility(View.VISIBLE);
        }
    }

    private void onTimeChanged() {
        // Single dispatch point: calls the wrapper, which speaks the time and then calls the
        // caller's listener.
        mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
    }

    private void updateMinuteDisplay() {
        // Moves the minute picker and then fires the listener the same way onTimeChanged does.
        mMinutePicker.setCurrent(mCurrentMinute);
        mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
    }

    /**
     * The callback interface used to indicate the time has been adjusted.
     */
    public interface OnTimeChangedListener {

        /**
         * @param view
         *            The view associated with this listener.
         * @param hourOfDay
         *            The current hour.
         * @param minute
         *            The current minute.
         */
        void onTimeChanged(TypefaceTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Class for managing state storing/restoring.
     */
    private static class SavedState extends BaseSavedState {

        private final int mHour;
        private final int mMinute;

        /**
         * Constructor called from {@link TypefaceTimePicker#onSaveInstanceState()}
         */
        private SavedState(Parcelable superState, int hour, int minute) {
            super(superState);
            mHour = hour;
            mMinute = minute;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            mHour = in.readInt();
            mMinute = in.readInt();
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written in the order the Parcel constructor reads them back: super state, then hour,
            // then minute.
            dest.writeInt(mHour);
            dest.writeInt(mMinute);
        }

        @SuppressWarnings({ "unused", "hiding" })
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
