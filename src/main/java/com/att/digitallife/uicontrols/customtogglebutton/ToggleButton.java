/*
 * Subclass of the platform ToggleButton that loads a typeface from the app assets and applies it.
 * The asset path comes from the CLEARVIEW_ATT_REGULAR_BOOK string resource, and each of the three
 * constructors stores the context and then calls init().
 */
package com.att.digitallife.uicontrols.customtogglebutton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.att.digitallife.android.phone22.R;

public class ToggleButton extends android.widget.ToggleButton {

	private Context mContext;
	
	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
        this.init();
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
        this.init();
	}

	public ToggleButton(Context context) {
		super(context);
		this.mContext = context;
        this.init();
	}
	
	private void init() {
		// Skipped in the layout editor's edit mode, where no asset typeface is loaded.
		if (!this.isInEditMode()){
			Typeface type = Typeface.createFromAsset(mContext.getAssets(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
			this.setTypeface(type);
		}
	}

}
