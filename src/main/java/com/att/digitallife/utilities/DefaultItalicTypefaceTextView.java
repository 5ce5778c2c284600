/*
 * Shows text in the italic font; fontName() runs inside the parent constructor before this class's
 * fields are set, so it returns only a constant.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.att.digitallife.android.phone22.R;

/**
 * TextView drawn in the app's italic font.
 */
public class DefaultItalicTypefaceTextView extends DefaultCustomTypefaceTextView {

	public DefaultItalicTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int fontName() {
		return R.string.CLEARVIEW_ATT_REGULAR_BOOK_ITALIC;
	}
}
