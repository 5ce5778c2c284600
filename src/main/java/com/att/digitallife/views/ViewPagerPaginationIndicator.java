/*
 * Draws a centered horizontal row of circular dots, one for each page of a ViewPager, and keeps
 * the current page's dot highlighted. setViewPager registers this view as a page-change listener
 * and calls configureFromPager, which builds one IndicatorDot child per adapter item.
 * onPageSelected then clears the old dot, marks the new one, redraws only those two, and sets and
 * announces an accessibility string for the page. currentPosition is the state shared by
 * rebuilding and selection. Resizing and notifyDataSetChanged rebuild the row on a posted
 * runnable.
 */
package com.att.digitallife.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;

public class ViewPagerPaginationIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * These three parts are joined in onPageSelected to build a string resource name and its
	 * resource type.
	 */
	private final String ACCESSIBILITY_PAGINATION = "accessibility_pagination_";
	private final String STRING = "string";
	private final String OF = "_of_";

	/**
	 * Each IndicatorDot's init assigns a new Paint here, so every dot draws with the one created
	 * most recently.
	 */
	private Paint paint;	
	/**
	 * Child index of the dot now marked selected; onPageSelected reads it to find the dot to
	 * clear.
	 */
	private int currentPosition;


	private int circleDiameter;
	private int circlePadding;

	private int activeColor;
	private int inactiveColor;
	private int ringColor;
	/**
	 * Stays at 1.2 when no attributes are given, because setup's else branch does not set it.
	 */
	private float circleStrokeSize = 1.2f;

	private static final float DEFAULT_CIRCLE_STROKE_SIZE = 1.2f;

	private ViewPager viewPager;
	/**
	 * The constructor's context, used for the accessibility string lookup.
	 */
	private Context mContext = null;

	/**
	 * One dot whose size is the diameter plus padding on each side; it draws a fill and then a
	 * ring.
	 */
	private class IndicatorDot extends View {

		private boolean selected = false;

		public IndicatorDot(Context context) {
			super(context);
			init();
		}

		private void init() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(circleStrokeSize);
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Parent specs are ignored: a diameter of 10 and padding of 5 always measure 20 by 20.
			setMeasuredDimension(circleDiameter + (circlePadding * 2),
					circleDiameter + (circlePadding*2));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			paint.setColor(selected ? activeColor : inactiveColor) ;
			paint.setStyle(Paint.Style.FILL);
			// The center is radius plus padding, for example 5 + 5 = 10 in a 20 px square; integer
			// division drops the half pixel for odd diameters.
			canvas.drawCircle(circleDiameter / 2 + circlePadding,
					circleDiameter / 2 + circlePadding,
					circleDiameter / 2,
					paint);

			// The selected ring matches the fill, and other dots use ringColor, which setup takes
			// from a transparent color resource.
			paint.setColor(selected ? activeColor :ringColor);
			paint.setStyle(Paint.Style.STROKE);

			canvas.drawCircle(circleDiameter / 2 + circlePadding,
					circleDiameter / 2 + circlePadding,
					circleDiameter / 2,
					paint);
		}

	}

	public ViewPagerPaginationIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext =context;
		setup(attrs);
	}

	public ViewPagerPaginationIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext =context;
		setup(attrs);
	}

	public ViewPagerPaginationIndicator(Context context) {
		super(context);
		this.mContext =context;
		setup(null);
	}

	@SuppressWarnings("deprecation")
	private void setup(AttributeSet attrs) {

		// Each attribute falls back to a resource dimension or color, and recycle releases the
		// TypedArray after all reads.
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerPaginationIndicator);

			circleDiameter = Math.round(a.getDimension(
					R.styleable.ViewPagerPaginationIndicator_circleDiameter,
					getContext().getResources().getDimension(R.dimen.dpValue10)));

			circlePadding = Math.round(a.getDimension(
					R.styleable.ViewPagerPaginationIndicator_indicatorPadding,
					getContext().getResources().getDimension(R.dimen.dpValue5)));

			activeColor = a.getColor(
					R.styleable.ViewPagerPaginationIndicator_activeColor,
					getContext().getResources().getColor(R.color.colorVideoDoorBellPaginationIndicatorActive));

			inactiveColor = a.getColor(
					R.styleable.ViewPagerPaginationIndicator_inactiveColor,
					getContext().getResources().getColor(R.color.colorVideoDoorBellPaginationIndicatorInactive));

			circleStrokeSize = a.getDimension(
					R.styleable.ViewPagerPaginationIndicator_strokeSize,
					DEFAULT_CIRCLE_STROKE_SIZE);

			a.recycle();
		} else {
			circleDiameter = Math.round(getContext().getResources().getDimension(R.dimen.dpValue10));
			circlePadding = Math.round(getContext().getResources().getDimension(R.dimen.dpValue5));
			activeColor = getContext().getResources().getColor(R.color.colorVideoDoorBellPaginationIndicatorActive);
			inactiveColor = getContext().getResources().getColor(R.color.colorVideoDoorBellPaginationIndicatorInactive);
		}
		// ringColor has no attribute and is set the same way on both paths.
		ringColor = getContext().getResources().getColor(R.color.transparent);
		setOrientation(LinearLayout.HORIZONTAL);		
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(ViewPager viewPager) {
		// Returning early for the same pager keeps the listener from being added twice.
		if (this.viewPager == viewPager) {
			return;
		}
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this);
		}
		// An adapter is required because configureFromPager reads its count.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		this.viewPager = viewPager;
		this.viewPager.addOnPageChangeListener(this);
		configureFromPager();
	}

	public void notifyDataSetChanged() {
		// The rebuild is deferred to the view's message queue instead of running inside the
		// caller.
		post(new Runnable() {
			@Override
			public void run() {
				configureFromPager();
			}
		});

	}

	private void configureFromPager() {
		if(viewPager != null)
		{
			int count = viewPager.getAdapter().getCount();
			// Clearing and re-adding the dots in order keeps each child index equal to its page
			// index, which onPageSelected relies on.
			removeAllViews();
			int currentItem = viewPager.getCurrentItem();
			currentPosition = currentItem;
			for (int i = 0; i < count; i++) {
				IndicatorDot dot = new IndicatorDot(getContext());
				if (i == currentItem) {
					dot.setSelected(true);
				}
				this.addView(dot);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		int oldPosition = currentPosition;
		currentPosition = position;
		// getChildAt returns null for an index with no child, such as a page added since the last
		// rebuild, so both lookups check for null.
		IndicatorDot oldDot = (IndicatorDot) getChildAt(oldPosition);
		if (oldDot != null) {
			oldDot.setSelected(false);
			oldDot.invalidate();
		}

		IndicatorDot newDot = (IndicatorDot) getChildAt(position);
		if (newDot != null) {
			newDot.setSelected(true);
			newDot.invalidate();
		}
		currentPosition = position;

		//set content description here
				setContentDescription(Utilities.getInstance().getResourceByName(mContext,
						ACCESSIBILITY_PAGINATION + (currentPosition+1) + OF + viewPager.getAdapter().getCount(),
						STRING)
				);
				
				// Uses the same name as the content description: position 1 of 5 gives
				// accessibility_pagination_2_of_5, which is looked up as a string resource and
				// spoken.
				this
				.announceForAccessibility(Utilities.getInstance().getResourceByName(mContext, ACCESSIBILITY_PAGINATION  +  (currentPosition+1) + OF+ viewPager.getAdapter().getCount(),
						STRING));

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change rebuilds the dots through the same posted path.
		notifyDataSetChanged();
	}
}
