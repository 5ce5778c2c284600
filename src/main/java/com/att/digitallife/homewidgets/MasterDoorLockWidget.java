/*
 * Shows a tile that summarises every door-lock device held by DLAppData and lets the user lock all
 * unlocked ones with one button. refreshUI starts a RunUpdateTask that waits in the background
 * until getUiReference has bound btnDoorLock. On the UI thread it then hides the progress overlay
 * and sets the button to an enabled "lock" when any device reports "unlock", or to a disabled
 * "locked" otherwise. A click shows the overlay and sends one lock request per unlocked device,
 * and each completion asks forceWidgetsRefresh to refresh widgets. Only one RunUpdateTask is kept;
 * starting another or clearing resources cancels the previous one.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.AsyncTaskListener;

import java.util.List;

public class MasterDoorLockWidget extends TwoWayDeviceToggle implements View.OnClickListener{
    private TextView btnDoorLock;
    private RelativeLayout rlProgressBarLayout;
    /**
     * Holds the most recent state task. It is null before the first refresh and after
     * clearResources.
     */
    private RunUpdateTask runUpdate;

    public MasterDoorLockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MasterDoorLockWidget(Context context) {
        super(context);
    }

    @Override
    public void clearResources() {
        super.clearResources();
        // An unfinished task is cancelled so it does not update this tile after its resources are
        // released; the reference is dropped either way.
        if (runUpdate != null) {
        	if(runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
        		runUpdate.cancel(true);            	
        	}
        	runUpdate = null;
        }
    }
    
    /**
     * Returns true as soon as one door-lock device has the lock attribute "unlock". With no
     * devices, or with every device locked or missing the attribute, it returns false; for
     * example, states lock then unlock give true on the second device.
     */
    private boolean enableLockButton() {
        List<Device> doorLockDevices = DLAppData.instance().getDevicesofType("door-lock");
        String lockState;
        for (Device device : doorLockDevices) {
            lockState = device.getAttributeValue("lock");
            if ("unlock".equals(lockState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Binds the button and the overlay first, then calls refreshUI, so the state task it starts
     * can see btnDoorLock set.
     */
    protected void getUiReference() {
        ((TextView) contentView.findViewById(R.id.ivDeviceStatusIconDoorLock)).setText(getResources().getString(R.string.doorLockOff_unicode));

        btnDoorLock = (TextView)contentView.findViewById(R.id.btnOnToggleDoorLock);
        btnDoorLock.setOnClickListener(this);
        btnDoorLock.setOnLongClickListener(this);
        rlProgressBarLayout = (RelativeLayout)contentView.findViewById(R.id.rlProgressBarLayout);

        if(isWidgetInCustomizeMode) {
        	btnDoorLock.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        
        refreshUI();
    }

    @Override
    public void initializeComponents() {
        getUiReference();
    }

    @Override
    public void onClick(View v) {
        // The overlay doubles as a busy flag, so a second tap while it is shown is ignored.
        if (rlProgressBarLayout.getVisibility() == VISIBLE) { //If device is already busy, return
            return;
        }

        // The overlay is shown before the id check, and only RunUpdateTask.onPostExecute hides it
        // again, so it stays up until a later refresh task finishes.
        rlProgressBarLayout.setVisibility(VISIBLE);

        if (v.getId() == R.id.btnOnToggleDoorLock) {
            List<Device> doorLockDevices = DLAppData.instance().getDevicesofType("door-lock");
            String lockState;
            // Every unlocked device gets its own request, so with three devices of which two are
            // unlocked, two requests are sent; locked devices are skipped.
            for (Device device : doorLockDevices) {
                lockState = device.getAttributeValue("lock");
                if ("unlock".equals(lockState)) { //If it is unlock, we need to lock it
                    DeviceChangeRequest request = new DeviceChangeRequest(device.getDeviceGuid(), "lock", "lock", lockState);
                    DLAppData.instance().getDeviceDataController().requestChange(request, new AsyncTaskListener() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onProgressUpdate(int progress) {

                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // forceWidgetsRefresh may be unset, and then no refresh is asked;
                            // otherwise one refresh is asked per completed request.
                            if (null != forceWidgetsRefresh) {
                                forceWidgetsRefresh.forceRefreshWidget();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();

        // Cancel any pending update before starting a new one
		if (runUpdate != null) {
        	if(runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
        		runUpdate.cancel(true);            	
        	}
        	runUpdate = null;
        }
		
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them; doInBackground ignores the empty string parameter.
        runUpdate = new RunUpdateTask();
        runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /** The tile has no device of its own, so a change to any device refreshes it, as the group containers are. */
    @Override
    public void refreshUI(DeviceChangeRequest deviceChangeRequest) {
        refreshUI();
    }

    private class RunUpdateTask extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... strParams) {
            try {
                // Polls every 50 ms until getUiReference has bound the button, so a refresh that
                // starts before binding waits instead of failing in onPostExecute. An interrupt
                // from cancel(true) ends the wait through the catch.
                while (btnDoorLock == null) {
                    Thread.sleep(50);
                }
            } catch(Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The overlay is hidden before the cancellation check, and the null test covers a task
            // that finishes before the views are bound.
            if (rlProgressBarLayout != null) {
                rlProgressBarLayout.setVisibility(View.GONE);
            }
            if (isCancelled()) {
                return;
            }
            // Any unlocked device makes the button an enabled "lock" action. Otherwise it is
            // disabled and shows the locked text.
            if (enableLockButton()) {
                btnDoorLock.setEnabled(true);
                btnDoorLock.setText(R.string.lock);
                // Only the enabled state appends the "button" word to the spoken description.
                btnDoorLock.setContentDescription(btnDoorLock.getText()+" "+context.getString(R.string.button));
            } else {
                btnDoorLock.setEnabled(false);
                btnDoorLock.setText(R.string.camera_locked);
                btnDoorLock.setContentDescription(btnDoorLock.getText());
            }
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.master_door_lock_toggle_layout;
	}

}
