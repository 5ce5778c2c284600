/*
 * Keeps the caller's full text in fullText and, on the next draw after the text or max lines
 * change, rebuilds the shown text so it fits maxLines with a trailing ellipsis. onTextChanged and
 * setMaxLines only mark the view stale, and onDraw calls resetText. resetText measures candidates
 * with a StaticLayout at the view's inner width and the recorded line spacing, then writes the
 * result through setText while programmaticChange is set, so that write is not taken as new full
 * text. Listeners hear only when the ellipsized state flips.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

// Text view that ellipsizes its text after the configured number of lines.
public class EllipsizingTextView extends DefaultCustomTypefaceTextView {
	/**
	 * Appended after truncation and included when measuring, so its width is reserved before words
	 * are dropped.
	 */
	private static final String ELLIPSIS = "...";

	public static interface EllipsizeListener {
		void ellipsizeStateChanged(boolean ellipsized);
	}

	
	
	/**
	 * Being a list, a listener added twice is notified twice, and each removal drops one
	 * occurrence.
	 */
	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
	private boolean isEllipsized;
	/**
	 * True only while resetText writes its own result, so onTextChanged keeps fullText unchanged.
	 */
	private boolean programmaticChange;
	private String fullText;
	/**
	 * -1 means no limit, in which case resetText shows fullText unchanged.
	 */
	private int maxLines = -1;
	/**
	 * Mirror the values given to setLineSpacing so measured line counts match what the view draws.
	 */
	private float lineSpacingMultiplier = 1.0f;
	private float lineAdditionalVerticalPadding = 0.0f;

	/**
	 * This constructor reads no attribute, so maxLines stays -1 and nothing is truncated until
	 * setMaxLines is called.
	 */
	public EllipsizingTextView(final Context context) {
		super(context);
	}

	public EllipsizingTextView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		//just to get maxlines which is set from xml layout
		TypedArray d = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.maxLines});
		// Falls back to 2 when the attribute is absent; field initializers run after super()
		// returns, so the value is applied here.
		int maxLines = d.getInt(0, 2); //default is 2.
		d.recycle();
		setMaxLines(maxLines);
	}

	public EllipsizingTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
		//just to get maxlines which is set from xml layout
		TypedArray d = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.maxLines});
		int maxLines = d.getInt(0, 2); //default is 2.
		d.recycle();
		setMaxLines(maxLines);

	}

	/**
	 * Rejects null up front so the notify loop never calls a null listener.
	 */
	public void addEllipsizeListener(final EllipsizeListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		ellipsizeListeners.add(listener);
	}

	public void removeEllipsizeListener(final EllipsizeListener listener) {
		ellipsizeListeners.remove(listener);
	}

	public boolean isEllipsized() {
		return isEllipsized;
	}

	@Override
	public int getMaxLines() {
		return this.maxLines;
	}

	@Override
	public void setMaxLines(final int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		// Only marks the text for recomputation; the work happens on the next onDraw.
		isStale = true;
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		// Stored before super so later measurements use the new spacing.
		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		// Skipping programmatic changes keeps fullText as the untruncated source for every
		// recomputation.
		if (!programmaticChange) {
			fullText = text.toString();
			isStale = true;
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Done at draw time because getWidth is only valid once the view is laid out;
		// super.setEllipsize(null) turns off built-in ellipsizing so only the computed text is
		// shown.
		if (isStale) {
			super.setEllipsize(null);
			resetText();
		}
		super.onDraw(canvas);
	}

	private void resetText() {
		int maxLines = getMaxLines();
		String workingText = fullText;
		boolean ellipsized = false;
		if (maxLines != -1) {
			Layout layout = createWorkingLayout(workingText);
			if (layout.getLineCount() > maxLines) {
				// drop whole words until the text plus ellipsis fits
				workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
				while (createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
					int lastSpace = workingText.lastIndexOf(' ');
					// With no space left, the loop stops and the ellipsis is appended to what
					// remains.
					if (lastSpace == -1) {
						break;
					}
					workingText = workingText.substring(0, lastSpace);
				}
				workingText = workingText + ELLIPSIS;
				ellipsized = true;
			}
		}
		// setText is skipped when the computed string already equals the shown text; finally
		// clears the flag even if setText throws.
		if (!workingText.equals(getText())) {
			programmaticChange = true;
			try {
				setText(workingText);
			} finally {
				programmaticChange = false;
			}
		}
		isStale = false;
		// Fires only on a change, so repeated redraws in the same state stay silent.
		if (ellipsized != isEllipsized) {
			isEllipsized = ellipsized;
			for (EllipsizeListener listener : ellipsizeListeners) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}

	private Layout createWorkingLayout(final String workingText) {
		// Uses the content width, the view width minus horizontal padding, so wrapping matches the
		// drawn text.
		return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
				Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
	}

	/**
	 * Ignored so callers cannot turn on built-in ellipsizing on top of this view's own.
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		//ellipsizing is done by this view itself
	}

	/**
	 * Set by text or max-line changes and cleared at the end of resetText.
	 */
	private boolean isStale;
}
