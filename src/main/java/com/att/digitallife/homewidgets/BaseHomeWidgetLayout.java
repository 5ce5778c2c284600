/*
 * Base view for a dashboard widget. It inflates a subclass-supplied layout into itself, takes its
 * position, identifier and payload from a dashboard Item, and lets the widget be long-pressed and
 * dragged to reorder it inside a GridLayout. The first setItem call inflates the layout. A
 * runnable posted from there then runs the subclass's initializeBaseComponents and turns on drag
 * and drop, so subclass views are ready only after that post. While customize mode is on, the
 * widget intercepts every touch so its children receive none.
 */
package com.att.digitallife.homewidgets;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.interfaces.IForceWidgetsRefresh;
import com.att.digitallife.utilities.Utilities;

public abstract class BaseHomeWidgetLayout extends LinearLayout {

	protected final Context context;
	/**
	 * Result of inflating getLayoutId() with attachToRoot true, which is this layout itself. It is
	 * null until init runs, and setItem checks that null so inflation happens only once.
	 */
	protected View contentView;

	protected int position;
	protected Object data;
	protected String identifier;
	protected Item item;
	/**
	 * When true, onInterceptTouchEvent claims every touch event for this view.
	 */
	protected boolean isWidgetInCustomizeMode=false;

	IForceWidgetsRefresh forceWidgetsRefresh;
	/**
	 * Set together with the listeners in updateDragAndDropListeners.
	 */
	protected boolean doInterceptTouchEvent=false;

	public void setWidgetInCustomizeMode(boolean isWidgetInCustomizeMode) {
		this.isWidgetInCustomizeMode = isWidgetInCustomizeMode;
	}

	/**
	 * Layout resource that init inflates into this view.
	 */
	protected abstract int getLayoutId();

	/**
	 * Called from init's posted runnable after inflation, before the drag listeners are attached.
	 */
	protected abstract void initializeBaseComponents();

	/**
	 * Inflates the layout at once through init. Position, identifier and data are filled only by
	 * setItem.
	 */
	public BaseHomeWidgetLayout(Context context, Item item) {
		super(context);

		this.context = context;
		init();
	}

	/**
	 * Does not inflate; the layout is inflated on the first setItem call.
	 */
	public BaseHomeWidgetLayout(Context context) {
		super(context);
		this.context = context;
	}

	public BaseHomeWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public BaseHomeWidgetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
/*
 *  =======  Drag And Drop Implementation BEGIN =======
 */
	public void setForceWidgetsRefresh(IForceWidgetsRefresh pForceWidgetsRefresh) {
		forceWidgetsRefresh = pForceWidgetsRefresh;
	}
	
	/**
	 * A null item leaves the earlier fields as they were, but still triggers inflation when
	 * contentView is null. When the item has no layout, position keeps its old value, which is 0
	 * by default.
	 */
	public void setItem(Item item) {
		if(item != null) {
			this.item = item;
			this.setTag(item);
			if(item.getLayout() != null) {
				this.position = item.getLayout().getPosition();
			}
			this.identifier = item.getIdentifier();
			this.data = item.getData();
			
		}
		if (contentView == null) {
			init();
		}
	}
	
	/**
	 * Inflation attaches the layout directly. The rest of setup is queued on the view's handler,
	 * so it runs after the current call and any subclass constructor or setItem work have
	 * returned.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(getLayoutId(), this, true);
		contentView.post(new Runnable() {
			@Override
			public void run() {
				initializeBaseComponents();
				updateDragAndDropListeners(true);
			}
		});
	}

	/**
	 * Installs or clears both the long-press listener that starts a drag and the listener that
	 * handles the drop. init's posted runnable calls this with true.
	 */
	public void updateDragAndDropListeners(boolean isWidgetDragAndDropEnabled) {
		if (isWidgetDragAndDropEnabled) {
			doInterceptTouchEvent = true;
			contentView.setOnLongClickListener(onLongClickListener);
			contentView.setOnDragListener(onDragListener);
		}
		else {
			doInterceptTouchEvent = false;
			contentView.setOnLongClickListener(null);
			contentView.setOnDragListener(null);
		}
	}

	/**
	 * Runs on the widget that the dragged view is dropped onto. startDrag stored the dragged view
	 * as the drag's local state. The target's index is read before the dragged view is removed and
	 * re-added at that index. For example, with the dragged view at 1 and the target at 3,
	 * removing the dragged view moves the target to 2, and adding at 3 puts the dragged view just
	 * after it. Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
	 * receiving the drag's later events.
	 */
	private final OnDragListener onDragListener = new OnDragListener() {
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			View draggedView = (View) event.getLocalState();
			switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DROP:
					try {
						if (v instanceof BaseHomeWidgetLayout) {
							GridLayout parent;
							// A widget wrapped in a LinearLayout has the grid as its grandparent.
							if (((View) v.getParent()) instanceof LinearLayout) {
								parent = ((GridLayout) ((View) v.getParent()).getParent());
							} else {
								parent = ((GridLayout) v.getParent());
							}
							int index = parent.indexOfChild(v);
							parent.removeView(draggedView);
							parent.addView(draggedView, index);
                        }
                    }catch (Exception e){e.printStackTrace();}
					// Shows the dragged view again, since it was hidden when the drag began. This
					// runs even when the move threw.
					draggedView.setVisibility(View.VISIBLE);
					break;
			}
			return true;
		}
	};

	/**
	 * DragEvent.getResult is meaningful only for ACTION_DRAG_ENDED, where false means no view
	 * accepted the drop.
	 */
	public boolean dropEventNotHandled(DragEvent dragEvent) {
		return !dragEvent.getResult();
	}

	/**
	 * Requires the context to be DigitalLifeMainActivity. If the home fragment is in the
	 * container, its remove button is hidden for NewAlarmWidget and shown for every other widget,
	 * and customizeHome is called. The pressed view itself is passed as local state, and the clip
	 * data stays empty because the drop reads only that local state.
	 */
	final OnLongClickListener onLongClickListener = new OnLongClickListener() {
			public boolean onLongClick(View view) {
			ClipData clipData = ClipData.newPlainText("", "");
			View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view);
				if (view instanceof BaseHomeWidgetLayout) {
					FragmentManager fm = ((DigitalLifeMainActivity)context).getSupportFragmentManager();
					HomeFragment fragment = (HomeFragment) fm.findFragmentById(R.id.container);
					if (fragment != null) {
						View bt = fragment.getRemoveButton();

						if (view instanceof NewAlarmWidget) {
							bt.setVisibility(View.GONE);
						} else {
							bt.setVisibility(View.VISIBLE);
						}

						fragment.customizeHome();
					}
				}
			view.startDrag(clipData, dragShadowBuilder, view, 0);
			view.setVisibility(View.INVISIBLE);
			return true;
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isWidgetInCustomizeMode;
	}

	/*
	 *  =======  Drag And Drop Implementation END =======
	 */

	public int getPosition() {
		return position;
	}

	/**
	 * Applies the layout params for the given widget size type
	 * @param paramType widget size type
	 */
	protected void changeWidgetSize(int paramType) {
		this.setLayoutParams(Utilities.getInstance().getLayoutParams(paramType));
	}

	/** A widget in the dashboard grid takes the grid's kind of layout params, over two columns when wider than one. */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (getParent() instanceof GridLayout || params instanceof GridLayout.LayoutParams) {
			GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams((MarginLayoutParams) params);
			// The incoming params are cast to MarginLayoutParams. The span is 2 when the width
			// exceeds getWidgetWidth(8) and 1 otherwise, with the start column left undefined.
			gridParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, params.width > Utilities.getInstance().getWidgetWidth(8) ? 2 : 1);
			params = gridParams;
		}
		super.setLayoutParams(params);
	}

	/**
	 * To clear Asnyc task or other resources
	 */
	public void clearResources() {

	}
	
	/**
	 * To update data/UI on the fly
	 */
	public void refreshUI(){

	}

	/**
	 * To update DeviceChangeRequest data/UI on the fly
	 */
	public void refreshUI(DeviceChangeRequest deviceChangeRequest){
		// BaseOneWayHomeWidgetLayout overrides this so that only requests for its own device lead
		// to a refresh.
		this.refreshUI();
	}

}
