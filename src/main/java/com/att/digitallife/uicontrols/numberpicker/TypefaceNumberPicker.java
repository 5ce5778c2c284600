package com.att.digitallife.uicontrols.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Typefaces;

/**
 * NumberPicker in the app's font, with the range, current value and speed calls its callers use
 * and a change listener that receives this picker (getTwoDigitFormatter comes from NumberPicker).
 */
public class TypefaceNumberPicker extends NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal);
	}

	public TypefaceNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof EditText) {
					((EditText) getChildAt(i)).setTypeface(Typefaces.get(context, getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)));
				}
			}
		}
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(TypefaceNumberPicker.this, oldVal, newVal);
			}
		});
	}

	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/**
	 * Sets the values from start to end; displayedValues, when given, holds the text shown for
	 * each value from start on.
	 */
	public void setRange(int start, int end, String[] displayedValues) {
		// The old texts may be shorter than the new range, so they go first.
		setDisplayedValues(null);
		// The bounds are set in the order that keeps min <= max at every step.
		if (start > getMaxValue()) {
			setMaxValue(end);
			setMinValue(start);
		} else {
			setMinValue(start);
			setMaxValue(end);
		}
		if (displayedValues != null) {
			setDisplayedValues(displayedValues);
		}
	}

	public void setCurrent(int current) {
		setValue(current);
	}

	/**
	 * Milliseconds between steps while an arrow is held down.
	 */
	public void setSpeed(long speed) {
		setOnLongPressUpdateInterval(speed);
	}
}
