/*
 * Shows a garage door controller as a two-way toggle that sends "open" or "close" through the
 * "garage-door-control" attribute. initializeComponents binds the extra failure and progress
 * views, fills in the name, applies the last command result and wires the click handler.
 * updateGarageDoorStatus turns a command result into which failure text is visible, whether the
 * icon can be tapped, and whether the progress overlay is cleared. It also stores the visible text
 * in garageDoorStatus for accessibility announcements. A tap is ignored while the progress overlay
 * shows. Change requests reach the parent only when they are of type 2 and match this device.
 * refreshUI starts a background task that waits for the icon layout and then renders the door
 * state and the command result.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.controllers.DeviceChangeRequest;

public class GarageDoorWidget extends TwoWayDeviceToggle {

	private static final String GARAGE_DOOR_CONTROLLER_OFF = "close";
	private static final String GARAGE_DOOR_CONTROLLER_ON = "open";
	private TextView tvFailedTwiceState;
	private TextView tvFailedState;
	/**
	 * Hides the inherited field of the same name; getUIreferences assigns this one, and the code
	 * in this class uses it.
	 */
	private RelativeLayout twoWayDeviceToggleLayout;
	/**
	 * Text of whichever status view was made visible last; the accessibility announcement reads
	 * it.
	 */
	private String garageDoorStatus;
	private RunUpdateTask runUpdate;
	private RelativeLayout rlProgressBarLayout;
	
	public GarageDoorWidget(Context context) {
		super(context);
	}
	public GarageDoorWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* (non-Javadoc)
	 * @see com.att.digitallife.homewidgets.TwoWayDeviceToggle#initializeComponents()
	 */
	@Override
	protected void initializeComponents(){
		// Without a device no views are bound and no listener is set.
		if(device == null) {
			return;
		}
		
		mToggleStatusOn = GARAGE_DOOR_CONTROLLER_ON;
        mToggleStatusOff = GARAGE_DOOR_CONTROLLER_OFF;
        mAttributeLabel = "garage-door-control";
        getUIreferences();
        tvDeviceName.setText(getAttributeValue("name"));
        updateGarageDoorStatus(getAttributeValue("garage-door-command-result"));
        twoWayDeviceToggleLayout.setOnClickListener(this);
        // Passes the device guid to the parent's refresh overload.
        refreshUI(device == null ? "" : device.getDeviceGuid());
	}

	public void updateGarageDoorStatus(String status)	{
		// After two failures the failure text replaces the normal status, the icon is disabled and
		// loses its click listener, and the progress is cleared.
		if("failedtwice".equals(status)) {
			tvFailedTwiceState.setVisibility(View.VISIBLE);
			tvFailedState.setVisibility(View.GONE);
			tvDeviceStatus.setVisibility(View.GONE);
			rlDeviceIconStatusLayout.setEnabled(false);
			garageDoorStatus = tvFailedTwiceState.getText().toString();
			rlDeviceIconStatusLayout.setOnClickListener(null);
			clearProgressBarAndRemoveHandlerMessages();
		} else if("timeout".equals(status)) {
			tvFailedTwiceState.setVisibility(View.GONE);
			tvFailedState.setVisibility(View.VISIBLE);
			tvDeviceStatus.setVisibility(View.VISIBLE);
			garageDoorStatus = tvFailedState.getText().toString();
			twoWayDeviceToggleLayout.setEnabled(true);
			rlDeviceIconStatusLayout.setEnabled(true);
			clearProgressBarAndRemoveHandlerMessages();
		}
		else {
			tvFailedTwiceState.setVisibility(View.GONE);
			tvFailedState.setVisibility(View.GONE);
			tvDeviceStatus.setVisibility(View.VISIBLE);
			garageDoorStatus = tvDeviceStatus.getText().toString();
			twoWayDeviceToggleLayout.setEnabled(true);
			rlDeviceIconStatusLayout.setEnabled(true);

			// "working" means a command is still in progress, so the progress overlay stays; any
			// other result, null included, clears it.
			if(!"working".equals(status)) {
				clearProgressBarAndRemoveHandlerMessages();
			}
		}
	}

	@Override
	public void onClick(View view) {
		//if progress bar is visible then do not process onClick if clicked again
		if (rlProgressBarLayout.getVisibility() == View.VISIBLE){
			return;
		}

		//call parent
		super.onClick(view);
		
		rlProgressBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void getUIreferences() {
		//call parent first
		super.getUIreferences();
		tvFailedTwiceState = (TextView) contentView.findViewById(R.id.tvFailedTwiceState);
		tvFailedState = (TextView) contentView.findViewById(R.id.tvFailedState);
		twoWayDeviceToggleLayout = (RelativeLayout) contentView.findViewById(R.id.twoWayDeviceToggleLayout);
		rlProgressBarLayout = (RelativeLayout) contentView.findViewById(R.id.rlProgressBarLayout);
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
			if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
				runUpdate.cancel(true);
			}
			runUpdate = null;
		}
	}


	public void refreshUI() {
		super.refreshUI();

		//dispatch update task only if none is running
		if (runUpdate == null || runUpdate.getStatus() == AsyncTask.Status.FINISHED) {
			runUpdate = new RunUpdateTask();
			runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
		}
	}

	@Override
	public void refreshUI(DeviceChangeRequest deviceRequest) {
		// Requests for other devices, or of any type other than 2, are dropped silently.
		if (deviceRequest!=null && device!=null && deviceRequest.getDeviceId().equals(device.getDeviceGuid()) &&
				deviceRequest.getType() == 2) {
			super.refreshUI(deviceRequest);
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.two_way_device_garage_door_toggle_layout;
	}

	private class RunUpdateTask extends AsyncTask<String, String, Void>{
		@Override
		protected Void doInBackground(String... params) {
			try{
				
				
				// Waits in 50 ms steps until the icon layout reference is set; an exception,
				// including an interrupt from cancel(true), ends the wait early.
				while (rlDeviceIconStatusLayout==null) {
					Thread.sleep(50);
				}
				
				
			} catch(Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			
			if (!isCancelled() && device != null) {
				//if the device is online
				if ("0".equals(getAttributeValue("status"))) {
					rlDeviceIconStatusLayout.setEnabled(true);
					twoWayDeviceToggleLayout.setEnabled(true);

					// The open or closed state comes from "garage-door-state", not from the
					// control attribute that commands are sent on.
					isToggleOn = isDeviceStatus(getAttributeValue("garage-door-state"));
					
					if(isToggleOn) {
	        			updateDeviceStatusForClosedOpenControl(true, isToggleOn, getResources().getString(R.string.garageDoorController_unicode));
	        		} else {
	        			updateDeviceStatusForClosedOpenControl(true, isToggleOn, getResources().getString(R.string.garageDoorControllerOff_unicode));
	        		}
					
					// The command result is applied after the icon, so its failure texts and
					// listener changes win over the plain state.
					String status = getAttributeValue("garage-door-command-result");
					updateGarageDoorStatus(status);					
				} else {
					//not online, we set it off
					rlDeviceIconStatusLayout.setEnabled(false);
					// When offline both failure texts are hidden, but garageDoorStatus keeps its
					// last value for the announcement.
					updateDeviceStatusForClosedOpenControl(false, false, getResources().getString(R.string.garageDoorControllerOffline_unicode));
					tvFailedTwiceState.setVisibility(View.GONE);
					tvFailedState.setVisibility(View.GONE);
	        	}

				if (isFocused() || hasFocus()){
					if (!isWidgetInCustomizeMode){
						// The announcement combines the name, the localized button word and the
						// stored status text.
						rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getText() + " " + context.getString(R.string.button) + " " +  garageDoorStatus);
					}
				}
			}
		}
	}

}
