/*
 * All three constructors hand their arguments to Button and then call init, which sets the
 * typeface named by a string resource, looked up through Typefaces.get.
 */
package com.att.digitallife.uicontrols.Button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Typefaces;

/**
 * Button that applies the custom regular font.
 */
public class DefaultCustomTypefaceButton extends Button {

	public DefaultCustomTypefaceButton(Context context) {
		super(context);
		init();
	}

	public DefaultCustomTypefaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DefaultCustomTypefaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The layout editor preview runs in edit mode, so the font lookup is skipped there and the
		// button keeps its default typeface.
		if (!isInEditMode()) {
			setTypeface(Typefaces.get(getContext(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)));
		}
	}
}
