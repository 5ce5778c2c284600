/*
 * Shows the system alerts held in DLWearAppData as a wearable list, or a "no alerts" message when
 * there are none. Alert updates pushed through refreshDisplayOnALertsReceived are applied on the
 * UI thread. If no adapter exists yet, they create one and hide the message; otherwise they hand
 * the new list to the existing adapter.
 */
package com.android.wear.activities;

import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.android.wear.adapter.AlertsListViewAdapter;
import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.utilities.DLWearAppData;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;

public class AlertActivity extends BaseActivity {

    private WearableListView wearableListView;
    private AlertsListViewAdapter alertsListViewAdapter;
    private TextView noAlerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);
        wearableListView = (WearableListView) findViewById(R.id.wearable_list_view);
        noAlerts = (TextView) findViewById(R.id.noAlerts);

        // Both null and empty count as "no alerts"; in that case no adapter is created, and the
        // later alert callback relies on that.
        if (null != DLWearAppData.getInstance().getSystemAlerts() && !DLWearAppData.getInstance().getSystemAlerts().isEmpty()) {
            alertsListViewAdapter = new AlertsListViewAdapter(getApplicationContext(), DLWearAppData.getInstance().getSystemAlerts());
            wearableListView.setAdapter(alertsListViewAdapter);
        } else {
            noAlerts.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onGoogleApiConnect() {

    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap deviceChangeRequestDataMap) {
    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean paFlag) {
    }

    @Override
    protected void refreshDisplayOnALertsReceived(final ArrayList<AlertDataMap> alertsList) {
        runOnUiThread(new Thread(new Runnable() {

            @Override
            public void run() {
                // No adapter exists yet when the screen opened without alerts
                if (null == alertsListViewAdapter) {
                    // An empty or null update while no adapter exists leaves the "no alerts"
                    // message showing.
                    if (null == alertsList || alertsList.isEmpty()) {
                        return;
                    }
                    alertsListViewAdapter = new AlertsListViewAdapter(getApplicationContext(), alertsList);
                    wearableListView.setAdapter(alertsListViewAdapter);
                    noAlerts.setVisibility(View.GONE);
                } else {
                    // Once an adapter exists, every update goes through refreshUI, including an
                    // empty list.
                    alertsListViewAdapter.refreshUI(alertsList);
                }
            }
        }));
    }

    @Override
    protected void showPinPadorBypassList(boolean isPinPad, String content) {
    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap csMap, boolean hasImage) {
    }

	@Override
	protected void updateAmbientDisplay() {
		
	}
}
