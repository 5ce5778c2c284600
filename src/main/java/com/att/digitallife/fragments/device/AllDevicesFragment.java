/*
 * Runs the devices screen as a set of child fragments: a room/type list in the left holder, a
 * device list and a device-settings panel. Whether the panels sit side by side comes from the
 * is_dual_pane resource and from whether the activity's right list holder is visible. Child
 * callbacks for sort, room, floor, device update, settings and camera clicks all come back here,
 * and each one becomes a child fragment transaction. Children are found again by string tags, so a
 * visible list is reused rather than rebuilt. In dual pane a ViewFlipper switches between list and
 * settings. In single pane, settings replace the list and go on the back stack, and
 * onBackKeyPressed unwinds them.
 */
package com.att.digitallife.fragments.device;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.camerasettings.CameraSettingsLiveFeedActivity;
import com.att.digitallife.activity.devicesettings.DoorLockCodesActivity;
import com.att.digitallife.adapters.DeviceAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.camera.CameraListFragment;
import com.att.digitallife.fragments.camera.CameraPhotoGalleryFragment;
import com.att.digitallife.fragments.camera.CameraPositionSettingsFragment;
import com.att.digitallife.fragments.devicesettings.BaseDeviceSettingsExpandedFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsCameraFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsDoorLockCodesFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsDoorLockFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsKeypad2Fragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsOfflineFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsPhotoDetectorFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsThermostatFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsVideoDoorBellFragment;
import com.att.digitallife.fragments.devicesettings.NestCamSettingsFragment;
import com.att.digitallife.fragments.programs.ProgramsFragment;
import com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPage;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.utilities.RoomSortBean;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Map;

/**
 * Listens to its own child lists, the device adapter and the settings panels, so every child
 * registered here must get this fragment as its listener before it is committed.
 */
public class AllDevicesFragment extends BaseNavigationFragment implements
        DevicesListFragment.OnDeviceUpdateListener,
        DeviceRoomTypeListFragment.DevicesSortUpdateListener, DeviceAdapter.CameraDeviceClickListener, ISettingsListener, BaseDeviceSettingsExpandedFragment.OnCancelSettingsListener {

    /**
     * These three keys carry a device's guid, type and name in the bundle handed to every settings
     * panel; the first key is also the extra name under which the whole bundle is sent to the
     * camera position activity.
     */
    private static final String DEVICE_ARG1_KEY = "devId";
    private static final String DEVICE_ARG2_KEY = "devType";
    private static final String DEVICE_ARG3_KEY = "DevName";
    private static final String DEVICES_SORT_TYPE = "deviceType";
    private static final String DEVICES_SORT_ROOM = "deviceRoom";
    /**
     * When the devicesSortBy preference reads back as this value, onActivityCreated overwrites it
     * with room sorting.
     */
    private static final String SHARED_PREF_DEFAULT_VALUE = "value";
    private static final String ARG_DEVICE_DOOR_LOCK = "ARG_DEVICE_DOOR_LOCK";
    private static final String CAMERA_SETTINGS_TYPE = "cameraSettingsType";


    /**
     * Every lookup below uses these tags, so a child committed under a different tag or with no
     * tag is invisible to the callbacks that try to reuse it.
     */
    private static final String DEVICES_ROOM_TYPE_LIST_FRAGMENT = "DeviceRoomTypeListFragment";
    private static final String DEVICES_LIST_FRAGMENT = "DevicesListFragment";
    /**
     * Also the back stack name for single-pane settings, which is how onBackKeyPressed finds the
     * open panel to pop.
     */
    private static final String DEVICE_SETTINGS_FRAGMENT_TAG = "DeviceSettings";
    private static final String DEVICE_CAMERA_SETTINGS_FRAGMENT_TAG = "DeviceCameraSettings";
    private static final String DEVICE_DOORLOCK_SETTINGS_FRAGMENT_TAG = "DeviceDoorLockSettings";
    private static final String CAMERA_PHOTO_GALLERY_FRAGMENT_TAG = "Gallery";
    private static final String CAMERA_LIST_FRAGMENT_TAG = "CameraList";

    private static final String SAVED_INSTANCE_STATE = "savedInstanceState";
    /**
     * Read in onCreateView; picks the holder that settings go into and whether they are pushed on
     * the back stack.
     */
    private boolean mDualPane;
    /**
     * True only if the activity has a devicesListFragmentHolder and it is visible; it is false
     * until onActivityCreated computes it.
     */
    private boolean mRightPane;
    private FragmentManager frgManager;
    private FragmentTransaction ft;
    /**
     * Kept so showHideSettingsWithAnimation can reach the flipper; it is null before onCreateView.
     */
    private View rootView;
    /**
     * Holds the panel built on the latest non-offline selection and is replaced on each one.
     */
    private BaseDeviceSettingsExpandedFragment baseDeviceSettingsExpandedFragment;
    private BaseNavigationFragment offlineDeviceFragment;
    /**
     * Set by onDeviceSettingsClick so that a dual-pane CANCEL can rebuild that device's settings.
     */
    private Device selectedDevice;


    public static AllDevicesFragment newInstance(Bundle args) {
        AllDevicesFragment fragment = new AllDevicesFragment();
        return fragment;
    }

    /**
     * When there is no right pane the list must take over the left holder, so a fresh list
     * carrying the sort value is swapped in. When there is a right pane the existing list
     * redisplays in place, and nothing happens if it is missing or hidden.
     */
    @Override
    public void onDevicesSortUpdate(String sortValue) {
        DLAppData.instance().refreshClock(true);

        if (!mRightPane) {
            DevicesListFragment devicesListFragment = new DevicesListFragment();
            devicesListFragment.setDeviceUpdateListener(this);
            devicesListFragment.setSortValue(sortValue, null, null);
            getChildFragmentManager().beginTransaction().replace(R.id.devicesRoomTypeListFragmentHolder, devicesListFragment, DEVICES_LIST_FRAGMENT).commit();
        } else {
            DevicesListFragment devicesListFragment = (DevicesListFragment) getChildFragmentManager().findFragmentByTag(DEVICES_LIST_FRAGMENT);
            if (devicesListFragment != null && devicesListFragment.isVisible())
                devicesListFragment.displayDeviceList(sortValue, null, null);
        }

    }

    /**
     * Of the three arguments to setSortValue and displayDeviceList, only the room bean is passed
     * non-null; a visible list is reused, otherwise a new one replaces the left holder.
     */
    @Override
    public void onRoomSelectionUpdate(RoomSortBean bean) {
        DevicesListFragment devicesListFragment = (DevicesListFragment) getChildFragmentManager().findFragmentByTag(DEVICES_LIST_FRAGMENT);
        if (devicesListFragment != null && devicesListFragment.isVisible()) {
            devicesListFragment.displayDeviceList(null, null, bean);
        } else {
            devicesListFragment = new DevicesListFragment();
            devicesListFragment.setDeviceUpdateListener(this);
            devicesListFragment.setSortValue(null, null, bean);
            getChildFragmentManager().beginTransaction().replace(R.id.devicesRoomTypeListFragmentHolder, devicesListFragment, DEVICES_LIST_FRAGMENT).commit();
        }

    }

    /**
     * Same routing as onRoomSelectionUpdate, with the floor passed in the middle slot and sort
     * value and room left null.
     */
    @Override
    public void onFloorSelectionUpdate(Floor floor) {
        DevicesListFragment devicesListFragment = (DevicesListFragment) getChildFragmentManager().findFragmentByTag(DEVICES_LIST_FRAGMENT);
        if (devicesListFragment != null && devicesListFragment.isVisible()) {
            devicesListFragment.displayDeviceList(null, floor, null);
        } else {
            devicesListFragment = new DevicesListFragment();
            devicesListFragment.setDeviceUpdateListener(this);
            devicesListFragment.setSortValue(null, floor, null);
            getChildFragmentManager().beginTransaction().replace(R.id.devicesRoomTypeListFragmentHolder, devicesListFragment, DEVICES_LIST_FRAGMENT).commit();
        }

    }


    /**
     * Refreshes the alert badge on each row of the visible room/type list; payloadAction is not
     * read. Example: a row titled "Kitchen" is mapped through deviceGroupMap to an id, and if the
     * alert count map has an entry for that id the row's count view is shown and the options menu
     * rebuilt, otherwise it is hidden.
     */
    @Override
    public void onDeviceUpdate(String payloadAction) {
        DeviceRoomTypeListFragment deviceRoomTypeListFragment = (DeviceRoomTypeListFragment) getChildFragmentManager().findFragmentByTag(DEVICES_ROOM_TYPE_LIST_FRAGMENT);
        if (deviceRoomTypeListFragment != null && deviceRoomTypeListFragment.isVisible()) {
            Map<String, Integer> countMap = DLAppData.instance().getDeviceTypeAlertsCount();

            Map<String, String> deviceGroup = DLAppData.instance().deviceGroupMap();
            // The bound is inclusive, so up to devicesGroupCount + 1 rows are visited; any row
            // that throws, such as a missing child, is skipped by the catch and the loop carries
            // on.
            for (int count = 0; count <= deviceRoomTypeListFragment.devicesGroupCount; count++) {

                try {
                    String groupColumnValue = ((TextView) deviceRoomTypeListFragment.deviceListLayout
                            .getChildAt(count)
                            .findViewById(R.id.typeRoomName))
                            .getText()
                            .toString();

                    // A title with no mapping gives a null id, and a null id gets no count entry
                    // here, so that row's badge is hidden.
                    String roomId = deviceGroup.get(groupColumnValue);
                    if(countMap != null && countMap.get(roomId) != null)
                    {
                        deviceRoomTypeListFragment.deviceListLayout.getChildAt(count).findViewById(R.id.deviceCount).setVisibility(View.VISIBLE);
                        getActivity().invalidateOptionsMenu();
                    }
                    else
                        deviceRoomTypeListFragment.deviceListLayout.getChildAt(count).findViewById(R.id.deviceCount).setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.all_devices_fragment, container, false);
        // Read here so it is already set before onActivityCreated and any child callback runs.
        mDualPane = this.getResources().getBoolean(R.bool.is_dual_pane);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Gives first-time users room sorting; any other stored value is kept as is.
        if ((Utilities.getInstance().readPreferences(
                "devicesSortBy", getActivity())).equals(
                SHARED_PREF_DEFAULT_VALUE))
            Utilities.getInstance().writePreferences("devicesSortBy", DEVICES_SORT_ROOM, getActivity());

        // Only a thermostat settings panel left in the left holder after recreation keeps that
        // holder as it is; every other case rebuilds the room/type list.
        if (getChildFragmentManager().findFragmentById(R.id.devicesRoomTypeListFragmentHolder) instanceof DeviceSettingsThermostatFragment) {
            // back from a schedule editor, which took the whole screen: the thermostat's settings it was opened from stay
            ((DeviceFragment) getParentFragment()).showIndicator(false);
            ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
        } else {
            DeviceRoomTypeListFragment deviceRoomTypeListFragment = new DeviceRoomTypeListFragment();
            deviceRoomTypeListFragment.setDevicesSortUpdateListener(this);
            // Otherwise the room/type list goes into the left holder, replacing whatever was there.
            getChildFragmentManager().beginTransaction().replace(R.id.devicesRoomTypeListFragmentHolder,
                    deviceRoomTypeListFragment, DEVICES_ROOM_TYPE_LIST_FRAGMENT).commit();
        }

        // Looked up in the activity, not in rootView, so it needs the activity's views to exist;
        // that is why this runs in onActivityCreated.
        View deviceListFragmentHolderView = getActivity().findViewById(R.id.devicesListFragmentHolder);
        mRightPane = deviceListFragmentHolderView != null && deviceListFragmentHolderView.getVisibility() == View.VISIBLE;
        if (mRightPane) {
            DevicesListFragment deviceListFragment = (DevicesListFragment) getChildFragmentManager().findFragmentByTag(DEVICES_LIST_FRAGMENT);
            // Adds the list only when no child carries its tag, so a list restored by the child
            // fragment manager is not doubled.
            if (deviceListFragment == null) {
                deviceListFragment = new DevicesListFragment();
                deviceListFragment.setDeviceUpdateListener(this);
                getChildFragmentManager().beginTransaction().add(R.id.devicesListFragmentHolder, deviceListFragment, DEVICES_LIST_FRAGMENT).commit();
            }
        }

    }

    /**
     * Repeats the right-pane setup of onActivityCreated: it recomputes mRightPane and adds the
     * list to the right holder only if none exists.
     */
    private void loadDevicesListFragment() {
        View deviceListFragmentHolderView = getActivity().findViewById(R.id.devicesListFragmentHolder);
        mRightPane = deviceListFragmentHolderView != null && deviceListFragmentHolderView.getVisibility() == View.VISIBLE;
        if (mRightPane) {
            DevicesListFragment deviceListFragment = (DevicesListFragment) getChildFragmentManager().findFragmentByTag(DEVICES_LIST_FRAGMENT);
            if (deviceListFragment == null) {
                deviceListFragment = new DevicesListFragment();
                deviceListFragment.setDeviceUpdateListener(this);
                getChildFragmentManager().beginTransaction().add(R.id.devicesListFragmentHolder, deviceListFragment, DEVICES_LIST_FRAGMENT).commit();
            }
        }
    }

    /**
     * Unwinds the innermost layer first: a settings panel, then a web view inside the list, then
     * the list itself back to the room/type list, or in right-pane mode the flipper back to the
     * list.
     */
    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();

        Fragment deviceSettingsExpandedFragment = getChildFragmentManager().findFragmentByTag(DEVICE_SETTINGS_FRAGMENT_TAG);

        if (deviceSettingsExpandedFragment != null) {
            // A panel flipped past its first page handles back itself, and the early return keeps
            // the list steps below from running.
            if (deviceSettingsExpandedFragment instanceof BaseDeviceSettingsExpandedFragment && ((BaseDeviceSettingsExpandedFragment) deviceSettingsExpandedFragment).getFlipPosition() > 0) {
                ((BaseDeviceSettingsExpandedFragment) deviceSettingsExpandedFragment).onBackKeyPressed();
                return;
            } else {
                ((DigitalLifeMainActivity) getActivity()).changeBar(getContext().getString(R.string.devices), false, null);
                ((DeviceFragment) getParentFragment()).showIndicator(true);
                // This pop only affects single-pane settings, which are the only ones pushed under
                // this tag; the code then falls through to the list handling.
                getChildFragmentManager().popBackStack();
            }
        }

        DevicesListFragment deviceListFragment = (DevicesListFragment) getChildFragmentManager().findFragmentByTag(DEVICES_LIST_FRAGMENT);
        // An open web view inside the list is closed before any navigation between lists.
        if (deviceListFragment != null && deviceListFragment.isVisible() && deviceListFragment.isWebVisible())
            deviceListFragment.hideWeb();
        else if (!mRightPane) {
            if (deviceListFragment != null && deviceListFragment.isVisible()) {


                DeviceRoomTypeListFragment deviceRoomTypeListFragment = new DeviceRoomTypeListFragment();
                deviceRoomTypeListFragment.setDevicesSortUpdateListener(this);
                getChildFragmentManager().beginTransaction().replace(R.id.devicesRoomTypeListFragmentHolder, deviceRoomTypeListFragment, DEVICES_ROOM_TYPE_LIST_FRAGMENT).commit();
            }
        } else {
            // With a right pane, back shows the flipper's first child again.
            showHideSettingsWithAnimation(false);
        }

    }

    /**
     * A null device does nothing. Status is checked before type, so a device with status "2" and
     * type "camera" gets the offline panel, not the camera panel.
     */
    public void setSelectedDeviceItem(Device device) {
        if (device == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(DEVICE_ARG1_KEY, device.getDeviceGuid());
        args.putString(DEVICE_ARG2_KEY, device.getDeviceType());
        args.putString(DEVICE_ARG3_KEY, device.getAttributeValue("name"));

        String deviceStatus = device.getAttributeValue("status");

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // status "2" marks an offline device
        if ("2".equals(deviceStatus)) {
            offlineDeviceFragment = DeviceSettingsOfflineFragment.newInstance(args);

            // Dual pane swaps the panel into the settings holder without a back stack entry and
            // flips to it; single pane pushes it over the list under the settings tag.
            if (mDualPane) {
                fragmentTransaction.replace(R.id.devicesListSettingsFragmentHolder, offlineDeviceFragment, DEVICE_SETTINGS_FRAGMENT_TAG);
                fragmentTransaction.commit();
                showHideSettingsWithAnimation(true);
            } else {
                ((DeviceFragment) getParentFragment()).showIndicator(false);
                ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
                // This uses add rather than replace, so the list stays in the holder beneath the
                // offline panel; the online path below replaces it.
                fragmentTransaction.add(R.id.devicesRoomTypeListFragmentHolder, offlineDeviceFragment, DEVICE_SETTINGS_FRAGMENT_TAG);
                fragmentTransaction.addToBackStack(DEVICE_SETTINGS_FRAGMENT_TAG).commit();
            }
        } else {

            // Type matching is exact and case-sensitive, so any unmatched type, "Camera" included,
            // falls through to the base panel.
            if ("camera".equals(device.getDeviceType()) ) {
                baseDeviceSettingsExpandedFragment = DeviceSettingsCameraFragment.newInstance(args);
            } else if ("video-doorbell".equals(device.getDeviceType())) {
                baseDeviceSettingsExpandedFragment = DeviceSettingsVideoDoorBellFragment.newInstance(args);
            } else if ("thermostat".equals(device.getDeviceType())) {
                baseDeviceSettingsExpandedFragment = DeviceSettingsThermostatFragment.newInstance(args);
            } else if ("alarm-keypad".equals(device.getDeviceType())) {
                baseDeviceSettingsExpandedFragment = DeviceSettingsKeypad2Fragment.newInstance(args);
            } else if ("door-lock".equals(device.getDeviceType())) {
                baseDeviceSettingsExpandedFragment = DeviceSettingsDoorLockFragment.newInstance(args);
            } else if ("photo-detector".equals(device.getDeviceType())) {
                baseDeviceSettingsExpandedFragment = DeviceSettingsPhotoDetectorFragment.newInstance(args);
            } else if ("nestcam".equals(device.getDeviceType())) {
                baseDeviceSettingsExpandedFragment = NestCamSettingsFragment.newInstance(args);
            } else {
                baseDeviceSettingsExpandedFragment = BaseDeviceSettingsExpandedFragment.newInstance(args);
            }

            if (mDualPane) {
                fragmentTransaction.replace(R.id.devicesListSettingsFragmentHolder, baseDeviceSettingsExpandedFragment, DEVICE_SETTINGS_FRAGMENT_TAG);
                fragmentTransaction.commit();
                showHideSettingsWithAnimation(true);
            } else {

                ((DeviceFragment) getParentFragment()).showIndicator(false);
                ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.cancel), true, R.string.close_unicode);
                fragmentTransaction.replace(R.id.devicesRoomTypeListFragmentHolder, baseDeviceSettingsExpandedFragment, DEVICE_SETTINGS_FRAGMENT_TAG);
                fragmentTransaction.addToBackStack(DEVICE_SETTINGS_FRAGMENT_TAG).commit();

            }

        }

    }


    /**
     * Index 1 is shown when settings are to be visible and index 0 otherwise; which views those
     * are depends on the layout's child order. This needs rootView, so it must not run before
     * onCreateView.
     */
    void showHideSettingsWithAnimation(boolean shouldShowSettings) {
        ViewFlipper viewFlipper = rootView.findViewById(R.id.devicesListViewFlipper);
        if (shouldShowSettings) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * The title argument is not used: the bar is always reset to the Devices title, then the full
     * back handling runs, and the call always reports it was handled.
     */
    @Override
    public boolean resetBar(String title) {
        ((DigitalLifeMainActivity) getActivity()).changeBar(getString(R.string.devices), false, null);
        onBackKeyPressed();
        return true;
    }

    public interface OnDeviceListChanged {
        void onDeviceChanged(ArrayList<String> arrayList);
    }

    public void setOnDeviceListChangedListener(OnDeviceListChanged changeListener) {
    }

    /**
     * Each case picks a target by pane mode: dual pane swaps a fragment into the settings holder,
     * while single pane either starts an activity or takes over the left holder.
     */
    @Override
    public void onSettingsItemClick(int itemId, Bundle args) {
        switch (itemId) {
            case POSITION_SETTINGS:
                if (mDualPane) {
                    CameraPositionSettingsFragment cameraPositionSettingsFragment = CameraPositionSettingsFragment.newInstance(args);
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.devicesListSettingsFragmentHolder, cameraPositionSettingsFragment, DEVICE_CAMERA_SETTINGS_FRAGMENT_TAG);
                    fragmentTransaction.commit();
                } else {
                    // The whole args bundle travels as one extra under the device-id key,
                    // alongside a settings type of 2.
                    Intent cameraPositionActivityIntent = new Intent(getActivity(), CameraSettingsLiveFeedActivity.class);
                    cameraPositionActivityIntent.putExtra(DEVICE_ARG1_KEY, args);
                    cameraPositionActivityIntent.putExtra(CAMERA_SETTINGS_TYPE, 2);

                    getActivity().startActivity(cameraPositionActivityIntent);
                }

                break;

            case THERMOSTAT_SETTINGS:
                // Committed without a tag, so it can only be found by holder id, which is the
                // check onActivityCreated makes for the thermostat panel in the left holder.
                ScheduleLandingPage scheduleLandingPage = ScheduleLandingPage.newInstance(args);
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                if (mDualPane) {
                    fragmentTransaction.replace(R.id.devicesListSettingsFragmentHolder, scheduleLandingPage);
                    fragmentTransaction.commit();
                } else {
                    // single pane: it covers the settings, as they cover the list
                    fragmentTransaction.replace(R.id.devicesRoomTypeListFragmentHolder, scheduleLandingPage);
                    // The unnamed back stack entry lets a pop return to the thermostat settings it
                    // covered.
                    fragmentTransaction.addToBackStack(null).commit();
                }
                break;

            case CANCEL:
                // In dual pane this pops the back stack and reopens the settings of the last
                // device whose settings were opened; single pane goes back to the settings.
                if (mDualPane) {
                    getChildFragmentManager().popBackStack();
                    if (selectedDevice != null) {
                        setSelectedDeviceItem(selectedDevice);
                    }
                } else {
                    getChildFragmentManager().popBackStack();
                }
                break;


            case DOOR_LOCK_CODES:
                if (mDualPane) {


                    // Dual pane keeps lock codes inside the settings holder; single pane opens
                    // DoorLockCodesActivity with the args bundle under ARG_DEVICE_DOOR_LOCK.
                    DeviceSettingsDoorLockCodesFragment deviceSettingsDoorLockCodesFragment = DeviceSettingsDoorLockCodesFragment.newInstance(args);
                    androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.devicesListSettingsFragmentHolder, deviceSettingsDoorLockCodesFragment, DEVICE_DOORLOCK_SETTINGS_FRAGMENT_TAG);
                    transaction.commit();
                } else {
                    Intent doorLockCodesIntent = new Intent(getActivity(), DoorLockCodesActivity.class);
                    doorLockCodesIntent.putExtra(ARG_DEVICE_DOOR_LOCK, args);

                    getActivity().startActivity(doorLockCodesIntent);
                }

                break;


            default:
                break;
        }
    }


    /**
     * Camera clicks are passed to the parent only when it is a DeviceFragment; under any other
     * parent they do nothing.
     */
    @Override
    public void onCameraDeviceClick(Device device) {
        if (getParentFragment() instanceof DeviceFragment) {
            ((DeviceFragment) getParentFragment()).jumpToCamera(device);
        }
    }

    @Override
    public void onCameraDeviceThumbnailClick(Device device) {
        if (getParentFragment() instanceof DeviceFragment) {
            ((DeviceFragment) getParentFragment()).jumpToFullScreenCamera(device);
        }
    }


    /**
     * The device is recorded even when the parent is not a DeviceFragment and nothing opens, so a
     * later dual-pane CANCEL can still reopen it.
     */
    @Override
    public void onDeviceSettingsClick(Device device) {
        if (getParentFragment() instanceof DeviceFragment) {
            setSelectedDeviceItem(device);
        }

        selectedDevice = device;
    }

    /**
     * The device argument is not read; this swaps the activity's whole container for the programs
     * screen, leaving the devices screen, and retitles the bar.
     */
    @Override
    public void onEditProgramsClick(Device device) {
        Bundle bundle = new Bundle();
        bundle.putInt("location", 10);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, ProgramsFragment.newInstance(bundle)).commit();
        ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.programs), false, null);
    }

    /**
     * Dual pane only flips back to the list and leaves the settings fragment attached; single pane
     * runs the full back handling.
     */
    @Override
    public void onCancelClick() {
        if (mDualPane) {
            showHideSettingsWithAnimation(false);
        } else {
            onBackKeyPressed();
        }
    }

    /**
     * Reads the dual-pane flag from resources directly, which gives the same answer as mDualPane.
     * Neither branch adds to the back stack.
     */
    public void jumpToArchives(Bundle inputArgs) {

        if (this.getResources().getBoolean(R.bool.is_dual_pane)) {
            CameraPhotoGalleryFragment instance = CameraPhotoGalleryFragment.newInstance(inputArgs);
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.devicesListSettingsFragmentHolder, instance, CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);
            transaction.commit();

            // Highlighting runs only when a camera list is a visible child under that tag;
            // otherwise it is skipped.
            CameraListFragment cameraListFragment = (CameraListFragment) getChildFragmentManager().findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
            if (cameraListFragment != null && cameraListFragment.isVisible())
                cameraListFragment.updateSelectedItemBackGround(true);
        } else {

            CameraPhotoGalleryFragment instance = CameraPhotoGalleryFragment.newInstance(inputArgs);
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.devicesRoomTypeListFragmentHolder, instance, CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);
            transaction.commit();
            // In single pane the gallery takes the left holder, and the parent's view pager header
            // is hidden if the parent is a DeviceFragment.
            if (getParentFragment() instanceof DeviceFragment) {
                ((DeviceFragment) getParentFragment()).showViewPagerHeader(false);
            }
        }

    }
}
