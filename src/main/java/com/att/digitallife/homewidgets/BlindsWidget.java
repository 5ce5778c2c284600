/*
 * Dashboard widget for blinds. It builds on TwoWayDeviceToggle using the "switch" attribute with
 * the states "open" and "close", and adds a vertical seek bar for the level when the device
 * reports "multilevel". setDevice sets those labels and the device, then posts
 * initializeComponents, which binds the seek bar and sizes the widget. refreshUI starts an
 * AsyncTask that waits until the inherited status layout exists. It then shows online or offline
 * state, toggle state and level on the main thread. Moving the bar sends the new level through
 * sendChange.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.VerticalSeekBar;

public class BlindsWidget extends  TwoWayDeviceToggle implements
			VerticalSeekBar.VerticalSeekBarListener {

    private static final String CLOSE = "close";
    private static final String OPEN = "open";
    private RelativeLayout rlSeekbar;
	private VerticalSeekBar seekBar;
	private TextView tvDimmerValue;

	private static final String ATTRIBUTE_BLINDS_CONTROLS = "switch";
	private RunUpdateTask runUpdate;

	public BlindsWidget(Context context) {
		super(context);
	}

	public BlindsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDevice(Item item, Device device) {
		// Called first so the layout exists before the post below. The device given here replaces
		// whatever the item resolved.
		super.setItem(item);
		this.mAttributeLabel = ATTRIBUTE_BLINDS_CONTROLS;
		this.mToggleStatusOn = OPEN;
		this.mToggleStatusOff = CLOSE;

		this.device = device;
		contentView.post(new Runnable() {
            @Override
            public void run() {
                initializeComponents();
                if (tvDeviceTypeTitle != null) {
                    tvDeviceTypeTitle.setVisibility(View.INVISIBLE);
                }
            }
        });
	}


	protected void initializeComponents() {
		// With no device the method returns early, leaving the seek bar and labels unbound.
		if (this.device == null) {
			return;
		}
        // Repeated here so these values hold even when only setItem was called, not setDevice.
        this.mAttributeLabel = ATTRIBUTE_BLINDS_CONTROLS;
        this.mToggleStatusOn = OPEN;
        this.mToggleStatusOff = CLOSE;

		seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
		tvDimmerValue = (TextView) findViewById(R.id.tvDimmerValue);
		rlSeekbar = (RelativeLayout)findViewById(R.id.blinds_layout);

		seekBar.setVerticalSeekBarListener(this);
		
		widgetSizeSelection();

		// Runs after this class's views are bound. The toggle layout resized below is used only
		// after this call.
		super.initializeComponents();

		// Without a level attribute the seek bar area is gone, so the toggle layout fills the
		// whole widget.
		if(isLightHasDimmer() == false) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			this.twoWayDeviceToggleLayout.setLayoutParams(params);
		}
	}

    /**
     * The device has a level when "multilevel" has any value on the device object, which is
     * separate from attributeList.
     */
    private boolean isLightHasDimmer() {
        return (device != null && device.getAttributeValue("multilevel") != null);
    }

    /**
     * Both branches apply size type 8, and only when an item is set. The level branch also shows
     * the bar and syncs it.
     */
    private void widgetSizeSelection() {
		if(isLightHasDimmer()) {
			rlSeekbar.setVisibility(View.VISIBLE);
			if(item != null) {
				changeWidgetSize(8);
			}
			disableEnableSeekbar();
		}else {
			rlSeekbar.setVisibility(View.GONE);

			if(item != null) {
				changeWidgetSize(8);
			}
		}

	}

	private void disableEnableSeekbar() {

		// The bar accepts touch and is drawn orange only when "switch" is exactly "open". Any
		// other value locks it and draws it gray.
		if((getAttributeValue(ATTRIBUTE_BLINDS_CONTROLS) != null) &&
				getAttributeValue(ATTRIBUTE_BLINDS_CONTROLS).equals(OPEN)) {
			seekBar.setAcceptTouch(true);
			seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.selector_progress_orange));
		}else {
			seekBar.setAcceptTouch(false);
			seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.selector_progress_gray));
		}

		try {
			// A missing or non-numeric level throws NumberFormatException, which leaves the bar
			// and label unchanged.
			seekBar.setProgressAndUpdateUI(Integer.parseInt(getAttributeValue("multilevel")));

			int progress = Integer.parseInt(getAttributeValue("multilevel"));

			// 0 shows "1%", 99 shows the max-value string, and other values show as-is, so 42
			// shows "42%".
			String value = progress == 0 ? "1%" : progress == 99 ? context.getResources().getString(R.string.dashboard_light_dimmer_max_value) : progress + "%";
			tvDimmerValue.setText(value);

		}catch(NumberFormatException e) {}
	}

	@Override
	public void getVerticalSeekBarProgress(int progress) {
		// A release at 0 sends "1", so the bar never requests level 0. The old value passed is
		// always "1".
		progress = progress == 0 ? 1 : progress;
		sendChange("multilevel", String.valueOf(progress), "1");
	}

	@Override
	public void getVerticalSeekBarThumbXY(int x, int y, int offset, boolean fromUser) {
	    // Only user drags update the label, with x carrying the level and the same mapping as
	    // disableEnableSeekbar.
	    if(!fromUser){
	        return;
		}
		String value = x == 0 ? "1%" : x == 99 ? context.getResources().getString(R.string.dashboard_light_dimmer_max_value) : x + "%";
		tvDimmerValue.setText(value);
	}
	
	@Override
	public void clearResources() {
		super.clearResources();


		// Cancelling an unfinished task means AsyncTask calls onCancelled instead of
		// onPostExecute, so no views are touched after cleanup.
		if (null != runUpdate){
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		// A running refresh is cancelled so only the newest task updates the views. The thread
		// pool lets refreshes run without waiting behind serial tasks.
		if (runUpdate != null && runUpdate.getStatus() != AsyncTask.Status.FINISHED){
			runUpdate.cancel(true);
			runUpdate = null;
		}
		runUpdate = new RunUpdateTask();
		runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	private class RunUpdateTask extends AsyncTask<String, String, Void>{

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Polls every 50 ms until rlDeviceIconStatusLayout is set. An interrupt, as sent
				// by cancel(true), ends the wait through the catch.
				while (rlDeviceIconStatusLayout == null) {
					//wait for the object to be instanced
					Thread.sleep(50);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, and is skipped once the task is cancelled.
			if (!isCancelled() && device != null) {
                String commState = device.getAttributeValue("status");
				// Only a status of "0" or "1" counts as online. Any other value, including null,
				// is treated as offline.
				boolean assetOnline = "0".equals(commState) || "1".equals(commState);

                if (assetOnline) {
                    rlDeviceIconStatusLayout.setEnabled(true);

					twoWayDeviceToggleLayout.setEnabled(true);

					// Toggle state comes from the cached attributeList, while online status comes
					// from the device object.
					isToggleOn = isDeviceStatus(getAttributeValue(mAttributeLabel));
                   	rlDeviceIconStatusLayout.setSelected(isToggleOn);

                    if (isToggleOn) {
						// The current level label text is passed along unchanged.
						updateDeviceStatus(true, isToggleOn, getResources().getString(R.string.lutronBlinds_unicode), tvDimmerValue.getText().toString());
						tvDimmerValue.setSelected(true);
					} else {
						updateDeviceStatus(true, isToggleOn,getResources().getString(R.string.lutronBlindsOff_unicode), tvDimmerValue.getText().toString());
						tvDimmerValue.setSelected(false);
                    }
					if(isLightHasDimmer()) {
						rlSeekbar.setVisibility(View.VISIBLE);
						tvDimmerValue.setVisibility(View.VISIBLE);
						disableEnableSeekbar();
					}

                } else {
                    //Asset Offline
                    rlDeviceIconStatusLayout.setEnabled(false);

					twoWayDeviceToggleLayout.setEnabled(false);

					updateDeviceStatus(false, false, getResources().getString(R.string.lutronBlindsOffline_unicode), tvDimmerValue.getText().toString());
					// When offline, the level label is hidden, and so is the bar if the device has
					// a level.
					tvDimmerValue.setVisibility(View.GONE);

					if(isLightHasDimmer()) {
						rlSeekbar.setVisibility(View.GONE);
					}

                }

				// Announces name, level and status only when this widget or a descendant has focus
				// and customize mode is off.
				if(	(isFocused() == true || hasFocus() == true) && !isWidgetInCustomizeMode){
					rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName
							.getContentDescription()+" "+tvDimmerValue.getText()+" "+tvDeviceStatus.getText());
				}

			}
		}
	}

	
	@Override
	protected int getLayoutId() {
		return R.layout.widget_blinds_control;
	}

}
