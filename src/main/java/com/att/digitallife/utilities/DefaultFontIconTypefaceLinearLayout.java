package com.att.digitallife.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

/**
 * A row made of an icon glyph and its label, both TextViews declared as children in the layout:
 * the first child shows the glyph in the icon font, the last child is the label in the regular
 * font. setText and getText act on the label; a disabled row is drawn faded.
 */
public class DefaultFontIconTypefaceLinearLayout extends LinearLayout {

	public DefaultFontIconTypefaceLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof TextView) {
				int font = (i == 0) ? R.string.FONT_ATT_REGULAR_BOOK : R.string.CLEARVIEW_ATT_REGULAR_BOOK;
				((TextView) getChildAt(i)).setTypeface(Typefaces.get(getContext(), getResources().getString(font)));
			}
		}
	}

	private TextView label() {
		return (TextView) getChildAt(getChildCount() - 1);
	}

	public void setText(CharSequence text) {
		label().setText(text);
	}

	public void setText(int resId) {
		label().setText(resId);
	}

	public String getText() {
		return label().getText().toString();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// a disabled row is shown faded
		setAlpha(enabled ? 1f : 0.4f);
	}
}
