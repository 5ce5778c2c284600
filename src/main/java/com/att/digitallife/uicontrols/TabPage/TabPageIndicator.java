/*
 * Lays out the tabs, keeps the selection and draws the underline for a ViewPager. setViewPager
 * registers this view as the pager's page-change listener and calls notifyDataSetChanged, which
 * rebuilds one TextView per adapter page title. Each page selection then goes through selectTab,
 * which stores selectedTab, recolours the tabs and scrolls the chosen one to the centre;
 * dispatchDraw reads selectedTab to place the underline. Every pager callback is passed on to the
 * listener given to setOnPageChangeListener after this view has handled it.
 */
package com.att.digitallife.uicontrols.TabPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Typefaces;

import java.util.HashSet;
import java.util.Set;

/**
 * A scrollable row of tabs, one per page title of a ViewPager, with the current tab underlined.
 * Tapping a tab shows its page unless tapping is switched off (setScroll(false)) or the tab is
 * ignored (setIgnoreTab). Page changes are passed on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private final LinearLayout tabLayout;
	private final Paint underline = new Paint();
	private final float underlineHeight;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnTabReselectedListener tabReselectedListener;
	private boolean scroll = true;
	/**
	 * The set passed to setIgnoreTab is held as given, so later changes to it block taps at once,
	 * but the fading only follows on setIgnoreTab or a rebuild.
	 */
	private Set<Integer> ignoredTabs = new HashSet<>();
	/**
	 * Read by dispatchDraw; if it is out of range, getChildAt returns null and no underline is
	 * drawn.
	 */
	private int selectedTab;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// few tabs share the width, many tabs scroll
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		underline.setColor(ContextCompat.getColor(context, R.color.colorPrimary4));
		// 3 dp in pixels, for example 6 px at density 2.
		underlineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from the previous pager so that pager can no longer move this selection.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		// The pager's adapter must be set before this call, because notifyDataSetChanged reads its
		// count and titles directly.
		notifyDataSetChanged();
	}

	/**
	 * Builds one tab per page title of the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so the old views and their click listeners are dropped.
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Final copy of the loop index, captured by the click listener.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setSingleLine(true);
			if (!isInEditMode()) {
				tab.setTypeface(Typefaces.get(getContext(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)));
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
			// Weight 1 lets the tabs share any extra width equally when fillViewport stretches the
			// layout.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		// New tab views start fully opaque, so the fading of ignored positions has to be applied
		// again.
		showIgnoredTabs();
		// The selection is restored to whatever page the pager already shows.
		selectTab(viewPager.getCurrentItem());
	}

	private void onTabClick(int position) {
		// A blocked tap is swallowed: neither the reselect listener nor the pager hears of it.
		if (!scroll || ignoredTabs.contains(position)) {
			return;
		}
		if (position == viewPager.getCurrentItem() && tabReselectedListener != null) {
			tabReselectedListener.onTabReselected(position);
		}
		viewPager.setCurrentItem(position);
	}

	private void selectTab(int position) {
		selectedTab = position;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(ContextCompat.getColor(getContext(), i == position ? R.color.colorPrimary4 : R.color.colorTextDark));
		}
		// Children outside the range give null, so nothing is scrolled.
		final View tab = tabLayout.getChildAt(position);
		if (tab != null) {
			// Posted so that it runs after layout, when the tab's left and width are known.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: with tab left 500, tab width 100 and view width 400 the
					// target is 500 - 150 = 350; the scroll view clamps targets beyond its ends.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The underline is drawn after the children so that it lies over the tabs, on the bottom
		// edge of the view.
		super.dispatchDraw(canvas);
		View tab = tabLayout.getChildAt(selectedTab);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - underlineHeight, tab.getRight(), getHeight(), underline);
		}
	}

	/**
	 * Switches tapping on the tabs on or off.
	 */
	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	/**
	 * Tabs at these positions cannot be tapped; they are shown faded. Null ignores none.
	 */
	public void setIgnoreTab(Set<Integer> tabs) {
		// Null becomes an empty set, so every tab can be tapped again.
		ignoredTabs = tabs != null ? tabs : new HashSet<Integer>();
		showIgnoredTabs();
	}

	private void showIgnoredTabs() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setAlpha(ignoredTabs.contains(i) ? 0.4f : 1f);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The indicator is updated before the outside listener runs, so that listener already sees
		// the new tab selected.
		selectTab(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
