/*
 * Lists the home's devices in an expandable list, grouped either by room or by type, with two
 * toggle buttons to switch between them. The choice is saved under the preference key
 * "devicesSortBy" so the next onStart rebuilds the same view. Tapping a device reports it to an
 * OnDeviceChangeListener. In dual-pane layouts, each rebuild also picks a device, either the
 * stored group and child positions or the first child, and reports it. Between onStart and onStop
 * the fragment is registered with the device data controller, and each change it reports refreshes
 * the adapter that is currently shown.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.adapters.DeviceSettingsAdapter;
import com.att.digitallife.adapters.DeviceSettingsLocationTypeAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

public class DeviceSettingsListFragment extends BaseNavigationFragment implements View.OnClickListener, IDeviceChangeListener {

    /**
     * These values are stored in preferences. Any stored value other than the room value,
     * including no value at all, leads to the type grouping.
     */
    private static final String DEVICES_SORT_TYPE = "deviceType";
    private static final String DEVICES_SORT_ROOM = "deviceRoom";
    private OnDeviceChangeListener listener;
    private ToggleButton btnRoom;
    private ToggleButton btnType;
    private ExpandableListView deviceSettingsList;
    private DeviceSettingsAdapter deviceSettingsAdapter;
    private DeviceSettingsLocationTypeAdapter deviceSettingsLocationTypeAdapter;
    /**
     * Both this flag and LocationToggle track room mode. selectDeviceRemoteCall reads this one,
     * while onDeviceChanged reads LocationToggle, which is set inside the load methods.
     */
    private boolean isFilterTypeRoomSelected = true; //set room here to put it in room type
    private boolean mDualPane;
    private LinearLayout rootView;
    private boolean LocationToggle = true;
    /**
     * -1 means nothing is selected. With either position at -1, the dual-pane branch of a load
     * falls back to child (0,0).
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;

    public static DeviceSettingsListFragment newInstance(Bundle arguments) {
        DeviceSettingsListFragment deviceSettingsListFragment = new DeviceSettingsListFragment();
        return deviceSettingsListFragment;
    }

    /**
     * onAttach replaces this listener when the parent fragment implements the interface, and
     * onDetach clears it.
     */
    public void setOnDeviceChangeListener(OnDeviceChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof OnDeviceChangeListener) {
            listener = (OnDeviceChangeListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        // The positions are cleared before reloading, so switching the grouping in dual pane
        // always reports the first device of the new grouping.
        if(view.getId()==R.id.btnRoom){
            btnRoom.setChecked(true);
            btnType.setChecked(false);
            selectedChildPosition = -1;
            selectedGroupPosition = -1;

            loadLocationTypeAdapter();
            isFilterTypeRoomSelected = true;
        }else if(view.getId()==R.id.btnType) {
            btnRoom.setChecked(false);
            btnType.setChecked(true);
            selectedChildPosition = -1;
            selectedGroupPosition = -1;
            loadDeviceTypeAdapter();
            isFilterTypeRoomSelected = false;
        }
    }

    /**
     * Builds a new room adapter on every call and saves the room choice to preferences before
     * showing it.
     */
    private void loadLocationTypeAdapter(){
        LocationToggle = true;
        Utilities.getInstance().writePreferences("devicesSortBy", DEVICES_SORT_ROOM, getActivity());
        deviceSettingsLocationTypeAdapter = new DeviceSettingsLocationTypeAdapter(getActivity(), "");
        deviceSettingsList.setAdapter(deviceSettingsLocationTypeAdapter);

        // Every group is expanded; the group-click handler below then keeps it that way.
        for (int i = 0; i < deviceSettingsLocationTypeAdapter.getGroupCount(); i++) {
            deviceSettingsList.expandGroup(i);
        }
        deviceSettingsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true consumes the group click, so tapping a header never collapses its
                // group.
                return true;
            }
        });
        deviceSettingsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Stores the tapped positions so a later reload in dual pane can restore this
                // selection.
                selectedChildPosition = childPosition;
                selectedGroupPosition = groupPosition;
                Device device = (Device)deviceSettingsLocationTypeAdapter.getChild(groupPosition,childPosition);
                deviceSettingsLocationTypeAdapter.setSelectedItemPosition(groupPosition,childPosition);
                if(listener!=null) listener.onDeviceChange(device);
                v.setSelected(true);
                deviceSettingsLocationTypeAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // In dual pane a device is always reported without a tap. If the adapter throws
        // IndexOutOfBoundsException for the stored positions, the first child is used instead. For
        // example, a stored (2,5) where group 2 now holds only 3 children falls back to (0,0).
        if(mDualPane) {
            Device device = null;
            if(selectedChildPosition != -1 && selectedGroupPosition != -1) {
                try {
                    device = (Device)deviceSettingsLocationTypeAdapter.getChild(selectedGroupPosition, selectedChildPosition);
                    deviceSettingsList.setSelectedChild(selectedGroupPosition,selectedChildPosition,true);
                    deviceSettingsLocationTypeAdapter.setSelectedItemPosition(selectedGroupPosition,selectedChildPosition);
                }catch(IndexOutOfBoundsException e){
                    device = (Device)deviceSettingsLocationTypeAdapter.getChild(0, 0);
                    deviceSettingsList.setSelectedChild(0,0,true);
                    deviceSettingsLocationTypeAdapter.setSelectedItemPosition(0,0);
                }
            }else{
                device = (Device)deviceSettingsLocationTypeAdapter.getChild(0, 0);
                deviceSettingsList.setSelectedChild(0,0,true);
                deviceSettingsLocationTypeAdapter.setSelectedItemPosition(0,0);
            }

            if(device != null && listener !=null) listener.onDeviceChange(device);
        }
    }
    /**
     * Works like loadLocationTypeAdapter for the type grouping. One difference: the child click
     * reads the device from the adapter's deviceMap, keyed by the header at groupPosition.
     */
    private void loadDeviceTypeAdapter(){
        LocationToggle = false;
        Utilities.getInstance().writePreferences("devicesSortBy", DEVICES_SORT_TYPE, getActivity());

        deviceSettingsAdapter = new DeviceSettingsAdapter(getActivity(), "");
        deviceSettingsList.setAdapter(deviceSettingsAdapter);
        for (int i = 0; i < deviceSettingsAdapter.getGroupCount(); i++)
            deviceSettingsList.expandGroup(i);

        deviceSettingsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });

        deviceSettingsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectedChildPosition = childPosition;
                selectedGroupPosition = groupPosition;
                // Looks up the header name for the group, then takes the child at that index from
                // that header's device list.
                Device device = deviceSettingsAdapter.deviceMap.get(deviceSettingsAdapter.listDataHeader.get(groupPosition)).get(childPosition);
                deviceSettingsAdapter.setSelectedItemPosition(groupPosition,childPosition);
                if(listener!=null) listener.onDeviceChange(device);
                v.setSelected(true);
                deviceSettingsAdapter.notifyDataSetChanged();
                return false;
            }
        });

        if(mDualPane) {
            Device device = null;
            if(selectedChildPosition != -1 && selectedGroupPosition != -1) {
                try {
                    device = (Device)deviceSettingsAdapter.getChild(selectedGroupPosition, selectedChildPosition);
                    deviceSettingsList.setSelectedChild(selectedGroupPosition,selectedChildPosition,true);
                    deviceSettingsAdapter.setSelectedItemPosition(selectedGroupPosition,selectedChildPosition);
                }catch(IndexOutOfBoundsException e){
                    device = (Device)deviceSettingsAdapter.getChild(0, 0);
                    deviceSettingsList.setSelectedChild(0,0,true);
                    deviceSettingsAdapter.setSelectedItemPosition(0,0);
                }
            }else{
                device = (Device)deviceSettingsAdapter.getChild(0, 0);
                deviceSettingsList.setSelectedChild(0,0,true);
                deviceSettingsAdapter.setSelectedItemPosition(0,0);
            }

            if(device != null && listener!=null) {
                listener.onDeviceChange(device);
            }
        }
    }

    @Override
    public void onDeviceChanged(DeviceChangeRequest request) {
        // The callback's thread is not fixed here, so the refresh is posted to the UI thread
        // before touching the adapters.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // LocationToggle picks the adapter that the last load put on the list, so only
                // that one is notified.
                if(LocationToggle) {
                    deviceSettingsLocationTypeAdapter.notifyDataSetChanged();
                }else{
                    deviceSettingsAdapter.notifyDataSetChanged();
                }
                deviceSettingsList.requestFocus();
            }
        });
    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest request) {
    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest request) {
    }

    /**
     * Passes the device and the list view to whichever adapter matches the active toggle.
     */
    public void selectDeviceRemoteCall(Device deviceSelected){
        if(isFilterTypeRoomSelected){
            //room button is on
            deviceSettingsLocationTypeAdapter.selectDevice(deviceSelected,deviceSettingsList);
        }else{
            //type btn is on
            deviceSettingsAdapter.selectDevice(deviceSelected,deviceSettingsList);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.device_settings_list_fragment, container, false);
        // This boolean resource decides whether the load methods pick and report a device without
        // a tap.
        mDualPane = getResources().getBoolean(R.bool.is_dual_pane);

        ForeSee.registerFragmentView(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A failure to register is only logged, so the list still shows even if it then gets
            // no change updates.
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        } catch (RuntimeException ex) {
            LLog.e(ex.getMessage(), ex);
        }
        btnRoom = (ToggleButton) rootView.findViewById(R.id.btnRoom);
        btnRoom.setTypeface(FontManager.getClearViewAttRegularTypeface());
        btnType =  (ToggleButton) rootView.findViewById(R.id.btnType);
        btnType.setTypeface(FontManager.getClearViewAttRegularTypeface());
        btnRoom.setOnClickListener(this);
        btnType.setOnClickListener(this);

        // The views are looked up again on each onStart. The stored selection positions survive a
        // stop and start, so dual pane restores the last tapped device.
        deviceSettingsList = (ExpandableListView) rootView.findViewById(R.id.deviceSettingsList);

        // Calling equalsIgnoreCase on the constant copes with a missing preference, which falls to
        // the type view.
        if (DEVICES_SORT_ROOM.equalsIgnoreCase(Utilities.getInstance().readPreferences("devicesSortBy", getActivity()))) {
            loadLocationTypeAdapter();
            btnRoom.setChecked(true);
            btnType.setChecked(false);
            isFilterTypeRoomSelected = true;
        } else {
            loadDeviceTypeAdapter();
            btnRoom.setChecked(false);
            btnType.setChecked(true);
            isFilterTypeRoomSelected = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Balances the registration in onStart so the controller no longer calls back while
            // the fragment is stopped.
            DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
        } catch (RuntimeException ex) {
            LLog.e(ex.getMessage(), ex);
        }
    }

    /**
     * Implemented by the parent fragment, or set through setOnDeviceChangeListener, to receive the
     * device that was tapped or picked automatically.
     */
    public interface OnDeviceChangeListener {
		void onDeviceChange(Device dev);
	}


}
