package com.att.digitallife.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

/**
 * TextView drawn in the app's regular font. The subclasses pick another font of the app through
 * fontName().
 */
public class DefaultCustomTypefaceTextView extends TextView {

	public DefaultCustomTypefaceTextView(Context context) {
		super(context);
		init();
	}

	public DefaultCustomTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DefaultCustomTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The string resource that names the font asset.
	 */
	protected int fontName() {
		return R.string.CLEARVIEW_ATT_REGULAR_BOOK;
	}

	private void init() {
		// Skipped in the layout editor preview, where the assets are not loaded.
		if (!isInEditMode()) {
			setTypeface(Typefaces.get(getContext(), getResources().getString(fontName())));
		}
	}
}
