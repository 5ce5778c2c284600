/*
 * An EditText that loads a font from the app's assets, with the asset path taken from a string
 * resource, and limits input to a single line. Each constructor stores the context before calling
 * init, because init reads it to reach the assets.
 */
package com.att.digitallife.uicontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.att.digitallife.android.phone22.R;

/**
 * Custom EditText that applies the custom font.
 */
public class DefaultCustomTypefaceEditText extends EditText {
	private Context mContext;

	public DefaultCustomTypefaceEditText(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public DefaultCustomTypefaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public DefaultCustomTypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	private void init() {
		// The layout editor's preview reports edit mode, and there neither the font nor the
		// single-line limit is applied.
		if (!this.isInEditMode()) {
			Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(),
					getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK));
			setTypeface(mTypeface);
			setMaxLines(1);
			setSingleLine(true);
		}
	}

}
