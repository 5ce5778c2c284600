package com.att.digitallife.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose swiping follows setEnabled: a disabled pager ignores swipes, while page changes
 * from code or from the tabs still work.
 */
public class CustomViewPager extends ViewPager {
	private static final int PAGE_CHANGE_DURATION = 400;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}

	/**
	 * Gives every animated page change the same duration. The pager's scroller is private, so it
	 * is replaced by reflection; if that fails the default scroller stays.
	 */
	public void postInitViewPager() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, PAGE_CHANGE_DURATION);
				}
			});
		} catch (Exception e) {
			// keep the default scroller
		}
	}
}
