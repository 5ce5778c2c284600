/*
 * Shows the wearable's main menu as a scrolling list of sections and opens the matching screen
 * when a row is tapped. Each resume rebuilds the item list from the shared alert data and installs
 * a fresh adapter, so an Alerts row appears only while system alerts exist. Incoming alerts refill
 * the same list on the UI thread and notify the adapter built in onResume, which must therefore
 * have run first. A scroll listener slides the header up as the list scrolls.
 */
package com.android.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.widget.LinearLayout;

import com.android.wear.adapter.NavigationListViewAdapter;
import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.pojo.NavigationListViewItem;
import com.android.wear.utilities.DLWearAppData;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends BaseActivity implements WearableListView.ClickListener {

    private WearableListView wearableListView;
    /**
     * Cleared and refilled in place by populateNavigationItems rather than replaced, so the field
     * always refers to the list first handed to the adapter.
     */
    private List<NavigationListViewItem> viewItemList = new ArrayList<NavigationListViewItem>();
    private LinearLayout llHeader;
    private NavigationListViewAdapter navigationListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        wearableListView = (WearableListView) findViewById(R.id.wearable_list_view);
        llHeader = (LinearLayout) findViewById(R.id.llHeader);

        wearableListView.setClickListener(this);

        // Only the absolute offset is used; the other scroll callbacks are left empty.
        wearableListView.addOnScrollListener(new WearableListView.OnScrollListener() {
            @Override
            public void onScroll(int i) {

            }

            @Override
            public void onAbsoluteScrollChange(int i) {
                // Moves the header up by the scroll offset, e.g. offset 30 gives Y = -30; offsets
                // of 0 or less leave the header at its last Y.
                if (i > 0) {
                    llHeader.setY( -i);
                }
            }

            @Override
            public void onScrollStateChanged(int i) {

            }

            @Override
            public void onCentralPositionChanged(int i) {

            }
        });


    }

    @Override
    protected void onResume() {

        super.onResume();

        // Rebuilding on every resume lets the menu pick up alerts that changed while another
        // screen was in front.
        populateNavigationItems();

        navigationListViewAdapter = new NavigationListViewAdapter(this, viewItemList);
        wearableListView.setAdapter(navigationListViewAdapter);
    }

    private void populateNavigationItems() {

        viewItemList.clear();

        // With at least one alert the menu has five rows, with Alerts third; otherwise four rows,
        // with Programs moving up to third. A null alert list is treated like an empty one.
        if (DLWearAppData.getInstance().getSystemAlerts() != null && !DLWearAppData.getInstance().getSystemAlerts().isEmpty()) {

            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.digitalLifeSystem_unicode), getResources().getString(R.string.system)));
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.dlhome_unicode), getResources().getString(R.string.devices)));
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.warning_unicode), getResources().getString(R.string.alerts)));
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.programGears_unicode), getResources().getString(R.string.programs)));
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.deviceActionGear_unicode), getResources().getString(R.string.settings)));


        } else {
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.digitalLifeSystem_unicode), getResources().getString(R.string.system)));
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.dlhome_unicode), getResources().getString(R.string.devices)));
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.programGears_unicode), getResources().getString(R.string.programs)));
            viewItemList.add(new NavigationListViewItem(getResources().getString(R.string.deviceActionGear_unicode), getResources().getString(R.string.settings)));

        }


    }


    /**
     * The empty overrides below mean this screen ignores those base-class callbacks.
     */
    @Override
    protected void showPinPadorBypassList(boolean showPinPad, String actionType) {

    }

    @Override
    protected void updateAmbientDisplay() {
    }

    @Override
    protected void onGoogleApiConnect() {

    }

    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alarmsArrayList) {

        // A null or empty alert list leaves the menu as it is; it does not remove an existing
        // Alerts row.
        if (alarmsArrayList != null && !alarmsArrayList.isEmpty()) {

            // The list view must be changed on the UI thread; the Thread object only serves as a
            // Runnable here and is never started.
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {

                    populateNavigationItems();
                    // Relies on onResume having created the adapter first.
                    navigationListViewAdapter.notifyDataSetChanged();

                }
            }));

        }
    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap cameraSnapshotDataMap, boolean isSuccess) {
    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap dcrDataMap) {
    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean isSuccess) {

    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {

        // Routes by comparing the tapped row's tag text, ignoring case, with the localized labels;
        // a tag that matches none does nothing.
        if (viewHolder.itemView.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.devices))) {

            startActivity(new Intent(getApplicationContext(), AllDevicesActivity.class));

        } else if (viewHolder.itemView.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.programs))) {

            startActivity(new Intent(getApplicationContext(), ProgramsActivity.class));

        } else if (viewHolder.itemView.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.system))) {

            // The System row opens AlarmActivity.
            startActivity(new Intent(getApplicationContext(), AlarmActivity.class));

        } else if (viewHolder.itemView.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.settings))) {

            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));

        } else if (viewHolder.itemView.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.alerts))) {

            startActivity(new Intent(getApplicationContext(), AlertActivity.class));

        }

    }
}
