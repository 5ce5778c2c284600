/*
 * Shows text in the light font, picked by returning its font-name string resource from fontName(),
 * which the parent resolves through Typefaces.get.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.att.digitallife.android.phone22.R;

/**
 * TextView drawn in the app's light font.
 */
public class DefaultLightTypefaceTextView extends DefaultCustomTypefaceTextView {

	public DefaultLightTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int fontName() {
		return R.string.CLEARVIEW_ATT_LIGHT;
	}
}
