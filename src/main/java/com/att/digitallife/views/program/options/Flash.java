/*
 * Wraps a number picker, inflated from a layout, that lets the user choose a count from 1 to 20
 * and reports it as decimal text through getLevel. Every constructor runs init, which inflates the
 * layout into this view and sets the picker's range and starting value. setLevel changes the value
 * afterwards.
 */
package com.att.digitallife.views.program.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;

public class Flash	extends LinearLayout implements BaseActionValue {
    private static final int max = 20;
    private static final int min = 1;
    private TypefaceNumberPicker flashTimes;
    private Context mContext;
    
    public Flash(Context context) {
        super(context);
        mContext = context;
        init(min); // use 1 for default value
    }

    public Flash(Context context, int progress) {
        super(context);
        mContext = context;
        init(progress);
    }

    /**
     * The string argument is ignored, and the picker starts at the minimum.
     */
    public Flash(Context context, String attr) {
        super(context);
        mContext = context;
        init(min); // use 1 for default value
    }

    public Flash(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init(min); // use 1 for default value
    }

    public Flash(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        init(min); // use 1 for default value
    }
    
    public String getLevel() {
        // Concatenation turns the picker's int into its decimal text, so 5 becomes "5".
        return flashTimes.getValue() + "";
	}

	public void setLevel(int progress) {
        flashTimes.setValue(progress);
	}

	private void init(int progress) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.action_flash, this, true);
        flashTimes  = (TypefaceNumberPicker) rootView.findViewById(R.id.flashPick);
        flashTimes.setMaxValue(max);
        flashTimes.setMinValue(min);
        // No range check is done here, and progress goes straight to the picker after the range is
        // set.
        flashTimes.setValue(progress);
    }

}
