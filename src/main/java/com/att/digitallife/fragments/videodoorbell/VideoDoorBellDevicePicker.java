/*
 * Dialog that lets the user pick at most two compatible devices to show beside a host device, and
 * stores the picks through VideoDoorBellDeviceRegistry. The host guid and an optional side hint
 * travel in the fragment arguments under "deviceId" and "digitallife". onResume loads the
 * compatible devices into the adapter and preselects the stored left then right device. Save maps
 * the adapter's ordered selection onto left and right slots keyed by the first gateway, then
 * dismisses and notifies the listener. onPause dismisses the dialog and drops the listener.
 */
package com.att.digitallife.fragments.videodoorbell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

import java.util.ArrayList;
import java.util.List;

/**
 * Device picker dialog for Video Door Bell.
 *
 * Lets the user pick up to two compatible devices to show on the left and right
 * hand side of the host device.
 */
@SuppressWarnings("WeakerAccess")
public class VideoDoorBellDevicePicker extends DialogFragment {

    private static final String TAG = "VideoDoorBellDevicePicker";
    /**
     * Cap used by every selection path in the adapter. Selection order decides the side, so the
     * first guid goes left and the second goes right.
     */
    private static final int MAX_SELECTABLE_ITEM_COUNT = 2;

    public interface DoorBellDevicePickerListener {
        void onDoorBellSelectedDeviceUpdated();
    }

    private DevicePickerAdapter adapter;
    private View rootView;
    private DoorBellDevicePickerListener doorBellDevicePickerListener;
    private VideoDoorBellDeviceRegistry videoDoorBellDeviceRegistry;

    /**
     * The tag lookup keeps a second dialog from opening while one is already attached. The
     * listener is held only on the instance and is not saved in the arguments, so it is not
     * restored with the fragment.
     */
    public static void showDialog(FragmentActivity activity, String hostDeviceGuid, DoorBellDevicePickerListener listener, String digitallife) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            VideoDoorBellDevicePicker videoDoorBellDevicePicker = new VideoDoorBellDevicePicker();

            // Initiate arguments here
            Bundle arguments = new Bundle();
            // The "digitallife" value is later compared with "left" to choose the side for a
            // single selection. Null means no side hint.
            arguments.putString("deviceId", hostDeviceGuid);
            arguments.putString("digitallife", digitallife);
            videoDoorBellDevicePicker.setArguments(arguments);
            videoDoorBellDevicePicker.setDoorBellDevicePickerListener(listener);

            videoDoorBellDevicePicker.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    /**
     * No listener and no side hint, so a single pick is stored on the left.
     */
    public static void showDialog(FragmentActivity activity, String hostDeviceGuid) {
        showDialog(activity, hostDeviceGuid, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registry needs a Context to open its preference files, so it is created here, before
        // onCreateView and onResume use it.
        videoDoorBellDeviceRegistry = new VideoDoorBellDeviceRegistry(getActivity());
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_door_bell_device_picker, container, false);

        // UI
        ListView listView = rootView.findViewById(R.id.deviceListView);
        adapter = new DevicePickerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row toggles selection. When two devices are already selected,
                // tapping a third does nothing, and the redraw shows it unchecked.
                adapter.togglePosition(position);
                adapter.notifyDataSetChanged();
            }
        });
        rootView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots are always keyed by the first gateway, the same one loadItems reads, so
                // saved and loaded values line up.
                Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
                videoDoorBellDeviceRegistry.getCompatibleDevices().size();

                // Update repository
                List<String> deviceGuids = adapter.getSelectedDeviceGuids();
                int selectionCount = deviceGuids.size();
                // The selection list keeps the order in which devices were picked. If A then B
                // were picked, A is stored left and B right.
                if (selectionCount >= 2) {

                    // Set both LHS and RHS
                    videoDoorBellDeviceRegistry.setLeftHandSideDevice(
                            gateway.getId(), getHostDeviceGuid(), deviceGuids.get(0)
                    );
                    videoDoorBellDeviceRegistry.setRightHandSideDevice(
                            gateway.getId(), getHostDeviceGuid(), deviceGuids.get(1)
                    );

                } else if (selectionCount >= 1) {

                    // The context of left/right hand side has to be presented by the location bundle, if it exists
                    String hostSide = getArguments().getString("digitallife");
                    if (hostSide != null) {

                        // Compare the given context to ensure that the selected gets set in the correct side
                        if (getArguments().getString("digitallife").equals("left")) {
                            videoDoorBellDeviceRegistry.setLeftHandSideDevice(
                                    gateway.getId(), getHostDeviceGuid(), deviceGuids.get(0)
                            );
                            videoDoorBellDeviceRegistry.resetRightHandSideDevice(
                                    gateway.getId(), getHostDeviceGuid()
                            );
                        } else {
                            videoDoorBellDeviceRegistry.setRightHandSideDevice(
                                    gateway.getId(), getHostDeviceGuid(), deviceGuids.get(0)
                            );
                            videoDoorBellDeviceRegistry.resetLeftHandSideDevice(
                                    gateway.getId(), getHostDeviceGuid()
                            );
                        }
                    } else {

                        // No context, default to LHS
                        videoDoorBellDeviceRegistry.setLeftHandSideDevice(
                                gateway.getId(), getHostDeviceGuid(), deviceGuids.get(0)
                        );
                        videoDoorBellDeviceRegistry.resetRightHandSideDevice(
                                gateway.getId(), getHostDeviceGuid()
                        );
                    }
                } else {

                    // Reset both if none is selected
                    videoDoorBellDeviceRegistry.resetLeftHandSideDevice(
                            gateway.getId(), getHostDeviceGuid()
                    );
                    videoDoorBellDeviceRegistry.resetRightHandSideDevice(
                            gateway.getId(), getHostDeviceGuid()
                    );
                }

                // The registry writes happen first, so the listener can reread the new slots once
                // it is notified.
                dismissAllowingStateLoss();

                // Notify parent UI
                if (doorBellDevicePickerListener != null) {
                    doorBellDevicePickerListener.onDoorBellSelectedDeviceUpdated();
                }
            }
        });
        rootView.findViewById(R.id.saveBtn).setVisibility(View.VISIBLE);
        return rootView;
    }

    public void setDoorBellDevicePickerListener(DoorBellDevicePickerListener doorBellDevicePickerListener) {
        this.doorBellDevicePickerListener = doorBellDevicePickerListener;
    }

    /**
     * Reads the arguments set in showDialog. It assumes the fragment was created through
     * showDialog, so the arguments exist.
     */
    private String getHostDeviceGuid() {
        return getArguments().getString("deviceId");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever the host pauses. Clearing the listener stops a later save
        // from calling into a paused screen.
        dismissAllowingStateLoss();
        doorBellDevicePickerListener = null;
    }

    /**
     * Left is preselected before right, so an unchanged save writes each device back to the same
     * side.
     */
    private void loadItems() {
        String hostDeviceGuid = getHostDeviceGuid();
        Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        Device lhsDevice = videoDoorBellDeviceRegistry.getLeftHandSideDevice(gateway.getId(), hostDeviceGuid);
        Device rhsDevice = videoDoorBellDeviceRegistry.getRightHandSideDevice(gateway.getId(), hostDeviceGuid);

        // Preselect the stored LHS/RHS devices
        adapter.setDeviceList(videoDoorBellDeviceRegistry.getCompatibleDevices());
        if (lhsDevice != null) {
            // A stored device that is no longer compatible is skipped by setSelectedDevice, so it
            // appears unselected.
            adapter.setSelectedDevice(lhsDevice.getDeviceGuid());
        }
        if (rhsDevice != null) {
            adapter.setSelectedDevice(rhsDevice.getDeviceGuid());
        }
        adapter.notifyDataSetChanged();
    }

    private static class DevicePickerAdapter extends BaseAdapter {

        private List<Device> deviceList;
        private List<String> selectedDeviceGuids = new ArrayList<>();

        public void setDeviceList(List<Device> deviceList) {
            this.deviceList = deviceList;
        }

        /**
         * Adds the guid only if it is in the current device list and fewer than two are selected.
         * Otherwise the call is ignored.
         */
        public void setSelectedDevice(String deviceGuid) {
            if (deviceList != null) {
                for (Device device : deviceList) {
                    if (device.getDeviceGuid().equals(deviceGuid)) {
                        if (selectedDeviceGuids.size() < MAX_SELECTABLE_ITEM_COUNT) {
                            this.selectedDeviceGuids.add(deviceGuid);
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Checked-out guids are removed, unchecked ones are added up to the cap. The position must
         * index deviceList.
         */
        public void togglePosition(int position) {
            String deviceGuid = deviceList.get(position).getDeviceGuid();
            if (!selectedDeviceGuids.contains(deviceGuid)) {
                if (selectedDeviceGuids.size() < MAX_SELECTABLE_ITEM_COUNT) {
                    selectedDeviceGuids.add(deviceGuid);
                }
            } else {
                selectedDeviceGuids.remove(deviceGuid);
            }
        }

        /**
         * Returns the live list, not a copy, and it keeps selection order for the save handler.
         */
        public List<String> getSelectedDeviceGuids() {
            return selectedDeviceGuids;
        }

        @Override
        public int getCount() {
            return deviceList != null ? deviceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_selectable, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Device item = deviceList.get(position);
            holder.textView.setText(item.getAttributeValue("name"));

            // Selection
            holder.selectableImageView.setOnCheckedChangeListener(null);
            // The tag carries the row's guid to the listener, so the listener reads the right
            // device even after this view is recycled for another row.
            holder.selectableImageView.setTag(item.getDeviceGuid());
            if (selectedDeviceGuids.contains(item.getDeviceGuid())) {
                holder.selectableImageView.setChecked(true);
            } else {
                holder.selectableImageView.setChecked(false);
            }
            holder.selectableImageView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final Object tag = buttonView.getTag();
                    // When the cap is reached, a tick on a third box is not recorded, and
                    // notifyDataSetChanged redraws it unchecked.
                    if (isChecked && !selectedDeviceGuids.contains(tag)) {
                        if (selectedDeviceGuids.size() < MAX_SELECTABLE_ITEM_COUNT) {
                            selectedDeviceGuids.add((String) tag);
                        }
                    } else if (!isChecked && selectedDeviceGuids.contains(tag)) {
                        selectedDeviceGuids.remove(tag);
                    }
                    notifyDataSetChanged();
                }
            });

            // Icon
            int iconResId = getIconResourceId(item.getDeviceType());
            // 0 means no icon is mapped. The else branch clears the text, because otherwise a
            // recycled row would keep the previous device's icon.
            if (iconResId != 0) {
                holder.iconImageView.setText(iconResId);
            } else {
                holder.iconImageView.setText("");
            }
            return convertView;
        }

        /**
         * Returns 0 for a null type or a type missing from the icon map. A non-zero value is used
         * as a string resource.
         */
        private int getIconResourceId(String selectedDeviceType) {
            int returnVal = 0;
            if (selectedDeviceType != null) { // check for null, as deviceType might be null
                Integer deviceIcon = DLAppData.instance().getDeviceToBlackIconMap().get(selectedDeviceType);
                if (deviceIcon != null) {
                    returnVal = deviceIcon;
                }
            }
            return returnVal;
        }

        private class ViewHolder {
            TextView textView;
            CheckBox selectableImageView;
            TextView iconImageView;

            public ViewHolder(View view) {
                textView = view.findViewById(R.id.textView);
                selectableImageView = view.findViewById(R.id.selectableImageView);
                iconImageView = view.findViewById(R.id.iconImageView);
            }
        }
    }
}
