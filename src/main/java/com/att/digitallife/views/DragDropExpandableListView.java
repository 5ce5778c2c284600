/*
 * Adds drag-and-drop of rows to an ExpandableListView while the DragDropAdapter is in edit mode,
 * starting when a touch lands right of dragOffset. On ACTION_DOWN the touched row is copied from
 * its drawing cache into a floating ImageView added to the WindowManager. ACTION_MOVE repositions
 * that view and scrolls the list. Any other action removes it and reports start and end positions
 * to the adapter, or raw coordinates to the listener when released outside a row. Outside drag
 * mode, touches on child rows scroll the list by hand. prevY, stopYMove and the position arrays
 * carry state between events.
 */
package com.att.digitallife.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.adapters.DragDropAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.interfaces.DragNDropListener;

public class DragDropExpandableListView extends ExpandableListView {

    private static final String TAG = "DragDropExpandableListView";

    private ImageView mDragView;

    /**
     * Flat list position where the drag began; stopDrag uses it to find the highlighted row and
     * restore its background.
     */
    private int									mStartFlatPosition;

	/**
	 * Touch offset inside the row minus the gap between raw and view y, so y minus this value
	 * gives the row's top in window coordinates.
	 */
	private int									mDragPointOffset;

	private DragDropAdapter						adapter;

	private DragNDropListener					listeners;

	/**
	 * Group and child index of the picked row; the child index comes from getPackedPositionChild,
	 * which is -1 for a group row.
	 */
	private final int							mStartPosition[]			= new int[2];

	/**
	 * Group and child index of the drop target, or raw x and y when the drop lands outside any
	 * row.
	 */
	private final int							mEndPosition[]				= new int[2];

	private static final int					mSpeed						= 2;

	/**
	 * offSet is the vertical travel in pixels that cancels a pending press; distanceFromRightEdge
	 * sets the width of the drag zone at the right edge.
	 */
	private final int							offSet						= 30, distanceFromRightEdge = 200;

	private int									defaultBackgroundColor;

	private final Handler						handler						= new Handler();

	private boolean								mDragMode					= false;

	private boolean								limitHorizontalDrag			= true;

	private boolean								dragOnLongPress;

	private boolean								pressedItem;

	/**
	 * Touch y of the previous event, used for scroll and drag deltas; -1 until the first event.
	 */
	private int									prevY						= -1;

	/**
	 * Holds a color resource id, not a color value; hideItem resolves it through
	 * getResources().getColor.
	 */
	private int									backgroundColor				= R.color.colorPrimary3;

	/**
	 * y at which the floating view is held while the listener's onDrag returns true; 0 or -1 means
	 * it follows the finger.
	 */
	private int									stopYMove					= 0;

	private int									stoppedPosition				= 0;

	private float								screenHeight;

	private float								dragRatio;

	private int 								dragOffset;

	public DragDropExpandableListView(Context context, AttributeSet attrset) {
		super(context, attrset);

		DisplayMetrics dm = new DisplayMetrics();
		Display display =  ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(dm);
		screenHeight = display.getHeight();
		// Example: a 1080 px wide display gives dragOffset 880, so only touches with x above 880
		// can start a drag.
		dragOffset = display.getWidth() - distanceFromRightEdge;
	}

	public boolean ismDragMode() {
		return mDragMode;
	}

	public ImageView getmDragView() {
		return mDragView;
	}


	public void setSelectedBackgroud(int backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return touchHandler(ev);
	}

	private boolean touchHandler(MotionEvent ev) {

		final int action = ev.getAction();

		final int x = (int) ev.getX();

		final int y = (int) ev.getY(); 
		int pos = pointToPosition(x, y);

		// Recomputed on every event since the view height can change; e.g. 960 px on a 1920 px
		// screen gives 0.5.
		dragRatio = getHeight()	/ screenHeight;

		long epos = getExpandableListPosition(pos);

		// Index among attached children; negative when pointToPosition finds no row.
		int childPos = pos - getFirstVisiblePosition();

		//No drag and drop for programs in stale or wait mode
		if (action == MotionEvent.ACTION_DOWN && x > dragOffset && adapter.editMode && childPos >= 0 &&
				(((CondensedProgram)adapter.getGroup(getPackedPositionGroup(epos))).isStale() || ((CondensedProgram)adapter.getGroup(getPackedPositionGroup(epos))).isWaitMode()))
		{
			// Groups that are stale or in wait mode cannot be dragged even from the drag zone.
			mDragMode = false;
		}
		//in edit mode, a touch near the right edge starts dragging
		else if (action == MotionEvent.ACTION_DOWN && x > dragOffset && adapter.editMode) {
			mDragMode = true;
			listeners.onPick(mDragMode);
		}

		if (!mDragMode) {
            // A pending press is dropped once the finger moves more than offSet from prevY, or on
            // any non-move event; all posted callbacks on the handler are removed.
            if((pressedItem && Math.abs(prevY - y) > offSet) || ev.getAction() != MotionEvent.ACTION_MOVE){
                pressedItem = false;
                handler.removeCallbacksAndMessages(null);
            }
			final boolean smallListView = !canScrollVertically(1) && !canScrollVertically(-1);
			final View firstChild = getChildAt(0);
			// Manual scrolling applies only to a list that can scroll and whose maximum scroll
			// amount is under two first-row heights.
			if (firstChild != null && !smallListView && getMaxScrollAmount() < (firstChild.getMeasuredHeight() * 2)) {
				View _view = getChildAt(pos - getFirstVisiblePosition());
				if(_view instanceof LinearLayout && ((LinearLayout)_view).getChildAt(0).getId() == R.id.lblListItemEx
						&& MotionEvent.ACTION_MOVE == action){
                    // Scrolls opposite to finger travel: prevY 300 and y 280 scroll the content by
                    // 20 px.
                    smoothScrollBy(prevY - y, 1);
                    prevY = y;
                    // Returns false so the event is not consumed here.
                    return false; //handling scrolling for the items in the groups
                }
				else if(MotionEvent.ACTION_UP != action && _view instanceof LinearLayout && ((LinearLayout)_view).getChildAt(0).getId() == R.id.lblListItemEx){
					prevY = y;
					return false;//All other actions
				}
				return super.onTouchEvent(ev); //base class handles actions on group items
			}

			return super.onTouchEvent(ev); //base class handles actions on group items
		}



		switch (action) {

		case MotionEvent.ACTION_DOWN:

			stopYMove = 0;
			stoppedPosition = 0;

			mStartFlatPosition = pos;

			mStartPosition[0] = getPackedPositionGroup(epos);
			mStartPosition[1] = getPackedPositionChild(epos);

			if (epos != PACKED_POSITION_VALUE_NULL) {

				// Example: y 150, row top 100, raw y 400 give 50 - 250 = -200, so the floating
				// view sits at 150 + 200 = 350 on screen.
				mDragPointOffset = y - getChildAt(childPos).getTop();
				mDragPointOffset -= ((int) ev.getRawY()) - y;

				// startDrag must run before drag so mDragView exists to be positioned.
				startDrag(childPos, y);

				if (this.listeners != null) {
					listeners.onPick(mStartPosition);
				}

				drag(x, y);
			}

			break;

		case MotionEvent.ACTION_MOVE:

			// Finger travel scaled by dragRatio; 40 px at ratio 0.5 gives 20, and a zero delta
			// scrolls nothing.
			int yDelta = (int) ((y - prevY) * dragRatio);
			if (yDelta > 0) {
				if (getLastVisiblePosition() < getCount()) {
					smoothScrollBy(yDelta, 1);
				}

				if (mDragMode) {
					if (this.listeners != null
							&& listeners.onDrag(ev.getRawY(), y, prevY)) {
						// The first true from onDrag freezes the floating view at the current y.
						if (stopYMove == 0 || stopYMove == -1) {
							stopYMove = y;
							stoppedPosition = stopYMove;
						}
					} else {
						// Once the listener returns false, the frozen y advances by the raw finger
						// delta instead of snapping to the finger.
						if (stoppedPosition != 0) {
							stopYMove = stoppedPosition + (y - prevY);
							stoppedPosition = stopYMove;
						}
					}
				}
			}

			if (yDelta < 0) {
				if (getFirstVisiblePosition() > 0) {
					smoothScrollBy(yDelta, 1);
				}

				if (mDragMode) {
					if (this.listeners != null
							&& listeners.onDrag(ev.getRawY(), y, prevY)) {
						if (stopYMove == 0 || stopYMove == -1) {
							stopYMove = y;
							stoppedPosition = stopYMove;
						}
					} else {
						if (stoppedPosition != 0) {
							stopYMove = stoppedPosition + (y - prevY);
							stoppedPosition = stopYMove;
						}
					}
				}
			}

			drag(x, y);
			break;

		// ACTION_UP, ACTION_CANCEL and every other action end the drag.
		default:
			stopYMove = 0;
			stoppedPosition = 0;
			mDragMode = false;
			listeners.onPick(mDragMode);

			// A drop on a group header is recorded as child 0 of that group.
			if (getPackedPositionType(epos) == PACKED_POSITION_TYPE_GROUP) {
				mEndPosition[0] = getPackedPositionGroup(epos);
				mEndPosition[1] = 0;
			} else {
				mEndPosition[0] = getPackedPositionGroup(epos);
				mEndPosition[1] = getPackedPositionChild(epos);
			}

			// The floating view is removed and the row restored before the drop is reported.
			stopDrag(mStartFlatPosition);

			if (epos != PACKED_POSITION_VALUE_NULL) {
				if (adapter != null) {
					adapter.onDrop(mStartPosition, mEndPosition);
				}
			} else {
				if (this.listeners != null) {
					// Outside any row, the end array carries view coordinates, not list positions.
					mEndPosition[0] = x;
					mEndPosition[1] = y;

					listeners.onDrop(mStartPosition, mEndPosition);
				}
			}
			break;
		}

		// Reached only in drag mode, since every non-drag path returns earlier.
		prevY = y;
		return true;
	}

	private void drag(int x, int y) {

		if (mDragView != null) {

			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mDragView
					.getLayoutParams();

			// When horizontal drag is limited, x stays at 0 as set in startDrag.
			if (!limitHorizontalDrag) {
				layoutParams.x = x;
			}

			if (dragOnLongPress) {
				// Long-press drags lift the view 20 px above the finger.
				layoutParams.y = y - mDragPointOffset - 20;
			} else {
				if (stopYMove == 0 || stopYMove == -1) {
					layoutParams.y = y - mDragPointOffset;
				} else {
					layoutParams.y = stopYMove - mDragPointOffset;
				}
			}

			WindowManager mWindowManagerTmp = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

			mWindowManagerTmp.updateViewLayout(mDragView, layoutParams); 

		}

	}

	private void startDrag(int childPos, int y) {

		View item = getChildAt(childPos);

		if (item == null) {
			return;
		}

		// hideItem enables the drawing cache that createBitmap reads next, so this call must come
		// first.
		hideItem(item, mStartPosition);

		Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = y - mDragPointOffset;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        // The overlay takes no focus or touches, so move and up events keep reaching this list.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        v.setImageBitmap(bm);

        WindowManager mWindowManagerTmp = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        mWindowManagerTmp.addView(v, layoutParams); 

		mDragView = v;

	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = (DragDropAdapter) adapter;
	}

	/**
	 * Tells the adapter which row was picked, turns on the row's drawing cache, saves its cache
	 * background color for showItem and paints the highlight color.
	 */
	private void hideItem(View item, int[] startPositions) {

		if (adapter != null) {
			adapter.onPick(startPositions);
		}

		item.setDrawingCacheEnabled(true);
		defaultBackgroundColor = item.getDrawingCacheBackgroundColor();
		item.setBackgroundColor(getResources().getColor(backgroundColor));
	}

	private void showItem(View item) {
		if (item != null) {
			item.setBackgroundColor(defaultBackgroundColor);
		}
	}

	private void stopDrag(int startPosition) {

        // Example: start 12, first visible 8, one header gives 12 - 7 = 5 as the child index.
        int firstHeaderIndex = getFirstVisiblePosition() - getHeaderViewsCount();      
		int position = startPosition - firstHeaderIndex;

		if (mDragView != null) {

			// The start row may have scrolled off screen; then its background is left as is.
			if (position >= 0 && position < getChildCount()) {
				showItem(getChildAt(position));
			}

			mDragView.setVisibility(GONE);

            WindowManager mWindowManagerTmp = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            mWindowManagerTmp.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;

		}

	}

	public boolean isLimitHorizontalDrag() {
		return limitHorizontalDrag;
	}

	public void setLimitHorizontalDrag(boolean limitHorizontalDrag) {
		this.limitHorizontalDrag = limitHorizontalDrag;
	}

	public DragNDropListener getListeners() {
		return listeners;
	}

	public void setListeners(DragNDropListener listeners) {
		this.listeners = listeners;
	}

	/**
	 * @return the dragOffset
	 */
	public int getDragOffset() {
		return dragOffset;
	}

	/**
	 * @param dragOffset the dragOffset to set
	 */
	public void setDragOffset(int dragOffset) {
		this.dragOffset = dragOffset;
	}

	public boolean isDragOnLongPress() {
		return dragOnLongPress;
	}

	public void setDragOnLongPress(boolean dragOnLongPress) {
		this.dragOnLongPress = dragOnLongPress;
	}

}
