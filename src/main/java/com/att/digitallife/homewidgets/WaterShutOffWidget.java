/*
 * Specializes the toggle for a water valve on the "valve" attribute, with "open" as on and "close"
 * as off. On each refreshUI a background task waits until the status views are bound. It then
 * shows the valve as online or offline on the UI thread, based on the device's "status" attribute,
 * and draws it with the inverted closed/open styling.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.att.digitallife.android.phone22.R;

public class WaterShutOffWidget extends TwoWayDeviceToggle{

    private static final String ATTRIBUTE_WATER_SHUT_OFF = "valve";
    private static final String VALVE_CLOSE = "close";
    private static final String VALVE_OPEN = "open";

    /**
     * A separate field from the inherited one of the same name; initializeComponents points it at
     * the same view by id, typed as RelativeLayout, and RunUpdateTask enables it.
     */
    private RelativeLayout twoWayDeviceToggleLayout;

    public WaterShutOffWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterShutOffWidget(Context context) {
        super(context);
    }

    @Override
    protected void initializeComponents() {
        // The labels are set before super.initializeComponents because the parent reads
        // mAttributeLabel and mToggleStatusOn there.
        twoWayDeviceToggleLayout = (RelativeLayout)contentView.findViewById(R.id.twoWayDeviceToggleLayout);
        mToggleStatusOff = VALVE_CLOSE;
        mToggleStatusOn = VALVE_OPEN;
        mAttributeLabel = ATTRIBUTE_WATER_SHUT_OFF;
        super.initializeComponents();
        tvDeviceTypeTitle.setText(R.string.waterShutoff);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_water_shutoff;
    }

    /**
     * Holds at most one refresh task; clearResources and refreshUI cancel it if it is still
     * running.
     */
    private RunUpdateTask runUpdate;

    @Override
    public void clearResources() {
        super.clearResources();
        if (runUpdate != null) {
            if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
                runUpdate.cancel(true);
            }
            runUpdate = null;
        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();

        // Cancels an unfinished earlier task so that only the latest refresh updates the views.
        if (runUpdate != null
                && runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
            runUpdate.cancel(true);
            runUpdate = null;
        }

        runUpdate = new RunUpdateTask();
        runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private class RunUpdateTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Polls every 50 ms until getUIreferences has bound the views; the interrupt from
                // cancel(true) ends the wait through the swallowed exception.
                while (rlDeviceIconStatusLayout == null) {
                    Thread.sleep(50);
                }
            }
            catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled() || device == null) {
                return;
            }

            // Status "0" counts as online; any other value shows the offline icon and disables the
            // icon area.
            if ("0".equals(getAttributeValue("status"))) {
                rlDeviceIconStatusLayout.setEnabled(true);
                twoWayDeviceToggleLayout.setEnabled(true);
                // isToggleOn is recomputed from the attribute here, so a later tap flips the
                // refreshed state; an open valve gets the waterShutOff icon string and a closed
                // one gets the Off variant.
                isToggleOn = isDeviceStatus(getAttributeValue(mAttributeLabel));
                if(isToggleOn){
                    updateDeviceStatusForClosedOpenControl(true, isToggleOn, getResources().getString(R.string.waterShutOff_unicode));
                } else {
                    updateDeviceStatusForClosedOpenControl(true, isToggleOn, getResources().getString(R.string.waterShutOff_Off_unicode));
                }
            } else {
                rlDeviceIconStatusLayout.setEnabled(false);
                updateDeviceStatusForClosedOpenControl(false, false, getResources().getString(R.string.waterShutOff_Offline_unicode));
            }

            // Only a focused widget outside customize mode announces its new name and status.
            if(isFocused() || hasFocus()){
                //Announce only when it is not in customize mode
                if(!isWidgetInCustomizeMode){
                    rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getContentDescription() + " " + tvDeviceStatus.getText());
                }
            }
        }
    }
}
