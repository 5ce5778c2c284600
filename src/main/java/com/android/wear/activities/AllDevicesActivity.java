/*
 * Lists the two-way devices sorted by device group and acts on taps. Cameras and most other
 * devices open a detail screen after being stored as the selected device in DLWearAppData. Door
 * locks, plain lights, smart plugs, water valves and garage doors are toggled in place by sending
 * a "DCR" message that holds the target and current values. After a toggle, the tapped row's
 * overlay is shown and list input is blocked for two seconds by a CountDownTimer. Device-change
 * refreshes are skipped while the overlay is visible, and the list is refreshed when the timer
 * ends. animationView is shared by onClick, refreshDisplayOnDCRReceived and enableListScroll.
 */
package com.android.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wear.adapter.AllDevicesListViewAdapter;
import com.android.wear.adapter.AllDevicesListViewItemRow;
import com.android.wear.application.DigitalLifeWearApplication;
import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.pojo.DevicesDataMap;
import com.android.wear.utilities.DLWearAppData;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllDevicesActivity extends BaseActivity implements WearableListView.ClickListener {

    private WearableListView wearableListView;
    private AllDevicesListViewAdapter allDevicesListViewAdapter;
    private TextView header;
    private View animationView;
    /**
     * Holds the latest timer, so cancelAnimationTimer can stop it.
     */
    private CountDownTimer animationListTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_devices);
        header = (TextView) findViewById(R.id.header);
        wearableListView = (WearableListView) findViewById(R.id.wearable_list_view);

        // Sorts the returned list object in place by String.compareTo on the device group, so the
        // order is lexical and case-sensitive.
        ArrayList<DevicesDataMap> twoWayDevicesList = DLWearAppData.getInstance().getAllTwoWayDevicesArrayList();
        Collections.sort(twoWayDevicesList, new Comparator<DevicesDataMap>() {

			@Override
			public int compare(DevicesDataMap emp1, DevicesDataMap emp2) {
				return emp1.getDeviceGroup().compareTo(emp2.getDeviceGroup());
			}
		});

        
        allDevicesListViewAdapter = new AllDevicesListViewAdapter(AllDevicesActivity.this, twoWayDevicesList);
        wearableListView.setAdapter(allDevicesListViewAdapter);
        wearableListView.setClickListener(AllDevicesActivity.this);
        wearableListView.addOnScrollListener(new WearableListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int scrollState) {
            }

            @Override
            public void onScroll(int scroll) {
            }

            @Override
            public void onCentralPositionChanged(int centralPosition) {
            }

            @Override
            public void onAbsoluteScrollChange(int scroll) {
                // The header moves up with the list. For example, an absolute scroll of 40 puts it
                // at y = -40. A value of zero or below leaves it where it last was.
                if (scroll > 0)
                    header.setY(-scroll);
            }
        });
    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap deviceChangeRequestDataMap) {
        // Refreshes are skipped while a tapped row's overlay is visible; enableListScroll(true)
        // calls notifyDataSetChanged when the timer ends, which picks them up.
        if (null == animationView || animationView.getVisibility() == View.INVISIBLE) {
            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {
                    allDevicesListViewAdapter.notifyDataSetChanged();
                }
            }));
        }
    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean paFlag) {
    }

    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alertsList) {

    }

    @Override
    protected void showPinPadorBypassList(boolean isPinPad, String content) {
    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap csMap, boolean hasImage) {
    }

    @Override
    protected void onGoogleApiConnect() {
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        final AllDevicesListViewItemRow allDevicesListViewItemRow = (AllDevicesListViewItemRow) viewHolder.itemView;
        // Set on every tap, including taps that only open another screen, so the DCR refresh check
        // above always looks at the latest tapped row.
        animationView = allDevicesListViewItemRow.getRlOverlay();

        // Rows without a device tag are ignored.
        if (null != allDevicesListViewItemRow.getTag()) {

            final DevicesDataMap devicesDataMap = (DevicesDataMap) viewHolder.itemView.getTag();

            if (devicesDataMap.getDeviceType().equalsIgnoreCase("camera")) {
                Intent intentCamera = new Intent(getApplicationContext(), CameraActivity.class);
            
                DLWearAppData.getInstance().setSelectedDevice((DevicesDataMap) viewHolder.itemView.getTag());
                startActivity(intentCamera);
            } else if (devicesDataMap.getDeviceGroup().equalsIgnoreCase("door-lock")) {
                startAnimationTimer(animationView);
                final String currentLockValue = DLWearAppData.getInstance().getAttributeValue("lock", devicesDataMap.getAttributes());
                // Only a current value of "lock" leads to "unlock"; any other value, including
                // none, requests "lock".
                String nextValue = "lock".equalsIgnoreCase(currentLockValue) ? "unlock" : "lock";
                byte[] dcrBuilder = new DeviceChangeRequestDataMap(devicesDataMap.getDeviceGuid(), "lock", nextValue, currentLockValue).getByteArrayDCR();
                sendMessage("DCR", dcrBuilder);
            } else if ((devicesDataMap.getDeviceGroup().equalsIgnoreCase("light-control") && !doesLightHasDimmer(devicesDataMap)) || devicesDataMap.getDeviceGroup().equalsIgnoreCase("smart-plug")) {
                startAnimationTimer(animationView);
                final String currentSwitchValue = DLWearAppData.getInstance().getAttributeValue("switch", devicesDataMap.getAttributes());
                String nextValue = "on".equalsIgnoreCase(currentSwitchValue) ? "off" : "on";
                byte[] dcrBuilder = new DeviceChangeRequestDataMap(devicesDataMap.getDeviceGuid(), "switch", nextValue, currentSwitchValue).getByteArrayDCR();
                sendMessage("DCR", dcrBuilder);
            } else if (devicesDataMap.getDeviceGroup().equalsIgnoreCase("water-shutoff")) {
                startAnimationTimer(animationView);
                final String currentvalveState = DLWearAppData.getInstance().getAttributeValue("valve", devicesDataMap.getAttributes());
                // Only "open" leads to "close"; any other valve value requests "open".
                String nextValue = "open".equalsIgnoreCase(currentvalveState) ? "close" : "open";
                byte[] dcrBuilder = new DeviceChangeRequestDataMap(devicesDataMap.getDeviceGuid(), "valve", nextValue, currentvalveState).getByteArrayDCR();
                sendMessage("DCR", dcrBuilder);
            } else if (devicesDataMap.getDeviceGroup().equalsIgnoreCase("garage-door-controller")) {
                startAnimationTimer(animationView);
                final String currentDoorState = DLWearAppData.getInstance().getAttributeValue("garage-door-state", devicesDataMap.getAttributes());
                // Same rule as the valve: "open" leads to "close", and anything else requests
                // "open".
                String nextValue = "open".equalsIgnoreCase(currentDoorState) ? "close" : "open";
                byte[] dcrBuilder = new DeviceChangeRequestDataMap(devicesDataMap.getDeviceGuid(), "garage-door-state", nextValue, currentDoorState).getByteArrayDCR();
                sendMessage("DCR", dcrBuilder);
            } else {
                Intent twoWayDeviceIntent = new Intent(getApplicationContext(), TwoWayGenericDeviceActivity.class);
                
                DLWearAppData.getInstance().setSelectedDevice((DevicesDataMap) viewHolder.itemView.getTag());
                startActivity(twoWayDeviceIntent);
            }
        }
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    /**
     * Shows the overlay and blocks list input. The timer runs 2000 ms with 500 ms ticks, but only
     * onFinish does anything, and it turns input back on. Any exception during setup is caught and
     * ignored.
     */
    private void startAnimationTimer(View animationView) {
        try {
            if (null != animationView) {
                animationView.setVisibility(View.VISIBLE);
            }

            enableListScroll(false);
            animationListTimer = new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    enableListScroll(true);
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Cancelling stops onFinish, so the list is not refreshed and input stays blocked.
     */
    private void cancelAnimationTimer() {
        if (null != animationListTimer)
            animationListTimer.cancel();
    }

    /**
     * Enabling refreshes the list to pick up DCRs skipped during the overlay, restores click and
     * touch handling and hides the overlay. Disabling removes the click listener and shows the
     * wait message when a touch starts. Only moves are consumed, so the list cannot scroll.
     */
    private void enableListScroll(boolean enable) {
        if (enable) {
            allDevicesListViewAdapter.notifyDataSetChanged();
            wearableListView.setOnTouchListener(null);
            wearableListView.setClickListener(AllDevicesActivity.this);
            if (null != animationView)
                animationView.setVisibility(View.INVISIBLE);
        } else {
            wearableListView.setClickListener(null);
            wearableListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        Toast.makeText(DigitalLifeWearApplication.getAppContext(), getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
    }

    private boolean doesLightHasDimmer(DevicesDataMap devicesDataMap) {
        // A light counts as dimmable whenever its "multilevel" attribute has any non-null value; a
        // null device gives false.
        if (null != devicesDataMap && null != DLWearAppData.getInstance().getAttributeValue("multilevel", devicesDataMap.getAttributes())) {
            return true;
        }
        return false;
    }

	@Override
	protected void updateAmbientDisplay() {
		
	}

}
