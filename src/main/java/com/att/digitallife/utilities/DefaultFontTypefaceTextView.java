/*
 * Shows text in the icon glyph font; it has only the (Context, AttributeSet) constructor, the one
 * that layout inflation uses.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.att.digitallife.android.phone22.R;

/**
 * TextView drawn in the app's icon (glyph) font.
 */
public class DefaultFontTypefaceTextView extends DefaultCustomTypefaceTextView {

	public DefaultFontTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int fontName() {
		return R.string.FONT_ATT_REGULAR_BOOK;
	}
}
