package com.att.digitallife.uicontrols.CustomScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll step and the end of scrolling, i.e. when the position has
 * not changed for END_DELAY ms.
 */
public class CustomScrollView extends ScrollView {
	private static final long END_DELAY = 100;

	public interface OnScrollForeseeNotify {
		void onForeSeeNotifyScroll();
	}

	public interface OnEndScrollListener {
		void onEndScroll();
	}

	private OnScrollForeseeNotify foreseeNotify;
	private OnEndScrollListener endScrollListener;

	private final Runnable endOfScroll = new Runnable() {
		@Override
		public void run() {
			if (endScrollListener != null) {
				endScrollListener.onEndScroll();
			}
		}
	};

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnNotifyForesee(OnScrollForeseeNotify listener) {
		foreseeNotify = listener;
	}

	public void setOnEndScrollListener(OnEndScrollListener listener) {
		endScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (foreseeNotify != null) {
			foreseeNotify.onForeSeeNotifyScroll();
		}
		// every step moves the end back
		removeCallbacks(endOfScroll);
		postDelayed(endOfScroll, END_DELAY);
	}
}
