/*
 * Shows a smart plug on the home screen as a two-way toggle and refreshes its icon from the
 * device's attributes. initializeComponents supplies the plug's on/off values and attribute name
 * to the TwoWayDeviceToggle base. Each refreshUI starts a RunUpdateTask, which waits off the UI
 * thread until the base has created its status layout. The task then sets the online/offline
 * state, the on/off glyph and an accessibility announcement.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.att.digitallife.android.phone22.R;

public class SmartPlugWidget extends TwoWayDeviceToggle{
    private static final String SMART_PLUG_ON = "on";
    private static final String SMART_PLUG_OFF = "off";
    private static final String ATTRIBUTE_SMART_PLUG = "switch";
    private RunUpdateTask runUpdate;
    private RelativeLayout twoWayDeviceToggleLayout;


    public SmartPlugWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartPlugWidget(Context context) {
        super(context);
    }

    @Override
    protected void initializeComponents() {
        // Without a device, none of the plug setup happens, so the toggle labels and
        // twoWayDeviceToggleLayout stay unset.
        if (device == null){
            return;
        }
        twoWayDeviceToggleLayout = contentView.findViewById(R.id.twoWayDeviceToggleLayout);
        // These three values are in place before super.initializeComponents() is called; the
        // switch attribute's value is later compared against them via isDeviceStatus.
        mToggleStatusOn = SMART_PLUG_ON;
        mToggleStatusOff = SMART_PLUG_OFF;
        mAttributeLabel = ATTRIBUTE_SMART_PLUG;
        super.initializeComponents();
        tvDeviceTypeTitle.setText(R.string.smartPlug);
    }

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
        // Only an unfinished task is cancelled; a new one is always started, so every refresh
        // re-reads the attributes.
        if (runUpdate != null && runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
            runUpdate.cancel(true);
            runUpdate = null;
        }
        runUpdate = new RunUpdateTask();
        runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_smart_plug_layout;
    }

    private class RunUpdateTask extends AsyncTask<String, String, Void> {

        // Waits until the status layout has been initialized
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Polls every 50 ms on a pool thread. cancel(true) interrupts the sleep, and the
                // resulting InterruptedException ends the wait through the ignored catch.
                while (rlDeviceIconStatusLayout == null){
                    Thread.sleep(50);
                }
            } catch (Exception ignored) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isCancelled() || device == null){
                return;
            }

            // A status attribute of "0" is treated as online: the icon and toggle are enabled, and
            // the glyph follows the switch attribute. Any other value, including null, shows the
            // offline glyph and disables the icon.
            if ("0".equals(getAttributeValue("status"))){
                rlDeviceIconStatusLayout.setEnabled(true);
                twoWayDeviceToggleLayout.setEnabled(true);
                isToggleOn = isDeviceStatus(getAttributeValue(mAttributeLabel));
                if (isToggleOn){
                    updateDeviceStatus(true, isToggleOn, getResources().getString(R.string.smartPlug_unicode),
                            getResources().getString(R.string.accessibility_label_blank_for_cato));
                } else {
                    updateDeviceStatus(true, isToggleOn, getResources().getString(R.string.smartPlugOff_unicode),
                            getResources().getString(R.string.accessibility_label_blank_for_cato));
                }
            } else {
                rlDeviceIconStatusLayout.setEnabled(false);
                updateDeviceStatus(false, false, getResources().getString(R.string.smartPlugOffline_unicode),
                        getResources().getString(R.string.accessibility_label_blank_for_cato));
            }

            // Announces the new state only when the widget holds focus and is not being
            // customized, so background refreshes stay silent.
            if ((isFocused() || hasFocus()) && !isWidgetInCustomizeMode){
                rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getContentDescription() + " " + tvDeviceStatus.getText());
            }
        }
    }
}
