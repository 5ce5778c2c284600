/*
 * Compound view for one pad key: it inflates pin_pad_button into itself and fills its number and
 * letter labels from the number and letters XML attributes. DigitalLifePinPadDialog reads
 * getNumber to build the PIN.
 */
package com.att.digitallife.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

public class PinPadButton extends RelativeLayout {

	public TextView tvNumber;
	public TextView tvLetters;

	public PinPadButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.pin_pad_button, this);

		tvNumber = (TextView) findViewById(R.id.number);
		tvLetters = (TextView) findViewById(R.id.chars);

		// Only attributes set on this view are visited, so an unset one leaves the inflated label
		// text unchanged.
		TypedArray typedAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.PinPadButton);

		int indexCount = typedAttrs.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int index = typedAttrs.getIndex(i);
			// Styleable index 1 holds the number, index 0 the letters
			if (index == R.styleable.PinPadButton_number) {
				tvNumber.setText(typedAttrs.getString(index));
			}
			if (index == R.styleable.PinPadButton_letters) {
				tvLetters.setText(typedAttrs.getString(index));
			}
		}

		// Returns the TypedArray to the framework; it must not be read after this.
		typedAttrs.recycle();
	}

	/**
	 * The label text is what the dialog appends to the PIN; an empty label adds nothing.
	 */
	public String getNumber() {
		return tvNumber.getText().toString();
	}

	public void setNumber(String number) {
		this.tvNumber.setText(number);
	}

	public String getLetters() {
		return tvLetters.getText().toString();
	}

	public void setLetters(String letters) {
		this.tvLetters.setText(letters);
	}
}
