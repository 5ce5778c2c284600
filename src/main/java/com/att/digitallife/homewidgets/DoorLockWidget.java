/*
 * Shows a door-lock device as a two-way toggle, with "lock" as the attribute label and as the on
 * value, and "unlock" as the off value. The device comes either from the item's first device id,
 * looked up in the app's device map, or is passed straight to setDevice. In both cases
 * initializeComponents is posted to the content view so it runs on the UI thread after the current
 * work finishes. refreshUI starts a background task that waits until the status icon layout
 * exists. On the UI thread it then sets the icon, the locked or unlocked text and the enabled
 * state from the "status" and "lock" attributes.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

public class DoorLockWidget extends TwoWayDeviceToggle {
	/**
	 * The latest update task; refreshUI cancels and replaces it, and clearResources cancels it and
	 * drops it.
	 */
	private RunUpdateTask runUpdate;
	private static final String DOOR_LOCK = "lock";
	private static final String DOOR_UNLOCK = "unlock";
	private static final String ATTRIBUTE_DOOR_LOCKS = "lock";

	public DoorLockWidget(Context context) {
		super(context);
	}
	public DoorLockWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setItem(final Item item){
		super.setItem(item);
		// These lock values are assigned again in initializeComponents, so the posted
		// initialization reads them whatever the parent call changed.
		mAttributeLabel = ATTRIBUTE_DOOR_LOCKS;
		mToggleStatusOn = DOOR_LOCK;
        mToggleStatusOff = DOOR_UNLOCK;

        if (item != null && item.getData() instanceof DeviceData) {
        	DeviceData deviceData = ((DeviceData)item.getData());
        	// Only the first device id is used, so the id list must not be empty; an id missing
        	// from the map leaves device null and skips initialization.
        	device = DLAppData.instance().getDeviceDataController().getDevicesById().get((deviceData.getDeviceIds() ).get(0));
        	if (device != null) {
	        	contentView.post(new Runnable() {
					@Override
	    			public void run() {
	    				initializeComponents();
	    			}
	        	});
        	}
        }
	}

	/**
	 * Takes the device directly instead of looking it up, and hides the device type title once the
	 * components are built.
	 */
	public void setDevice(Item item, Device device) {
		super.setItem(item);
		mAttributeLabel = ATTRIBUTE_DOOR_LOCKS;
		mToggleStatusOn = DOOR_LOCK;
        mToggleStatusOff = DOOR_UNLOCK;

        this.device = device;
        contentView.post(new Runnable() {
			@Override
    		public void run() {
				initializeComponents();
				//don't show device type title
		        if (tvDeviceTypeTitle != null) {
		            tvDeviceTypeTitle.setVisibility(View.INVISIBLE);
		        }
    		}
    	});
	}

	/* (non-Javadoc)
	 * @see com.att.digitallife.homewidgets.TwoWayDeviceToggle#initializeComponents()
	 */
	@Override
	protected void initializeComponents(){
        // Set before the parent call so the parent initialization works with the lock attribute
        // and lock/unlock values.
        mAttributeLabel = ATTRIBUTE_DOOR_LOCKS;
        mToggleStatusOn = DOOR_LOCK;
        mToggleStatusOff = DOOR_UNLOCK;

		//call overridden method
		super.initializeComponents();

        if (tvDeviceTypeTitle != null) {
            tvDeviceTypeTitle.setText(R.string.doorLock);
        }
	}

	/* (non-Javadoc)
	 * @see com.att.digitallife.homewidgets.TwoWayDeviceToggle#clearResources()
	 */
	@Override
	public void clearResources(){
		super.clearResources();

		removeHandlerMessages();

		//cleanup update task
		if (runUpdate != null) {
			// Only a task that has not finished needs cancelling; the reference is dropped either
			// way.
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate =null;
		}
	}

	public void refreshUI() {
		super.refreshUI();

        //check update task status
		if (runUpdate != null) {
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate =null;
		}

		//dispatch update task
		runUpdate = new RunUpdateTask();
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// waiting behind them on the default serial executor.
		runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");


	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_door_lock_layout;
	}

    private class RunUpdateTask extends AsyncTask<String, String, Void>{
		@Override
		protected Void doInBackground(String... params) {
			try{
								
				// Polls every 50 ms until the parent has assigned the icon layout; an interrupt
				// from cancel(true) ends the loop through the empty catch.
				while (rlDeviceIconStatusLayout==null) {
					Thread.sleep(50);
				}
			} catch(Exception e) {
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			
			// A cancelled task must not touch the views, and nothing can be shown without a
			// device.
			if (!isCancelled() && device != null) {
				//if the device is online
				if ("0".equals(getAttributeValue("status"))) {
					rlDeviceIconStatusLayout.setEnabled(true);
					twoWayDeviceToggleLayout.setEnabled(true);

					isToggleOn = isDeviceStatus(getAttributeValue(mAttributeLabel));
					if (isToggleOn) {
						updateDeviceStatus(true, isToggleOn, getResources().getString(R.string.doorLock_unicode), getResources().getString(R.string.accessibility_label_blank_for_cato));
						tvDeviceStatus.setText(getResources().getString(R.string.locked));
					} else {
						updateDeviceStatus(true, isToggleOn, getResources().getString(R.string.doorLockOff_unicode), getResources().getString(R.string.accessibility_label_blank_for_cato));
						tvDeviceStatus.setText(getResources().getString(R.string.unlocked));
					}
				} else {
					//not online, we set it off
					rlDeviceIconStatusLayout.setEnabled(false);
					// Offline keeps the previous status text and only swaps in the offline icon
					// and disables the layout.
					updateDeviceStatus(false, false, getResources().getString(R.string.doorLockOffline_unicode), getResources().getString(R.string.accessibility_label_blank_for_cato) );
				}

				// The spoken announcement is made only while the widget has focus and is not being
				// customized.
				if (isFocused() || hasFocus()){
					if (!isWidgetInCustomizeMode){
						rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getContentDescription()+ " " + tvDeviceStatus.getText());
					}
				}
			}
		}
	}

}
