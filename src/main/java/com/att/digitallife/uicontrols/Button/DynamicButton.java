package com.att.digitallife.uicontrols.Button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Button that tells a listener each time its layout changes, so that a screen can size a row of
 * buttons after their texts (for example to give them all the height of the tallest).
 */
public class DynamicButton extends DefaultCustomTypefaceButton {

	public interface OnLayoutListener {
		void onDynamic(View v);
	}

	private OnLayoutListener onLayoutListener;

	public DynamicButton(Context context) {
		super(context);
	}

	public DynamicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.onLayoutListener = onLayoutListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && onLayoutListener != null) {
			onLayoutListener.onDynamic(this);
		}
	}
}
