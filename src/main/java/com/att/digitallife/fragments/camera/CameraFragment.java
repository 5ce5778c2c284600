/*
 * Hosts a camera section inside a parent device screen and picks a handset layout (one container,
 * cameraLayoutContainer) or a dual-pane layout (a list plus cameraLiveFeedContainer) from the
 * is_dual_pane resource read in onActivityCreated. Child screens are swapped into the container
 * for the layout: the camera list, the live feed for each device type, the photo gallery and the
 * settings screens. They are found again later by their tag constants, so tags and container
 * choice must match across methods. Callbacks from children (list clicks, view actions, settings
 * actions, tab changes, cancel, force close) all arrive here and decide what to replace, start or
 * stop. On handsets the parent DeviceFragment header and indicator and the main activity's bar are
 * toggled along the way. Several exits from a feed release the shared player held by DLAppData.
 */
package com.att.digitallife.fragments.camera;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.activity.CameraFullScreenActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.camerasettings.CameraSettingsLiveFeedActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.fragments.devicesettings.BaseDeviceSettingsExpandedFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsCameraFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsOfflineFragment;
import com.att.digitallife.fragments.devicesettings.DeviceSettingsVideoDoorBellFragment;
import com.att.digitallife.fragments.devicesettings.NestCamSettingsFragment;
import com.att.digitallife.fragments.videodoorbell.VideoDoorBellFragment;
import com.att.digitallife.interfaces.ICameraLiveFeedListener;
import com.att.digitallife.interfaces.IForceCloseRequestListener;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.interfaces.IUpdateDataUsageDetailsListener;
import com.att.digitallife.interfaces.IViewPagerChangeListener;
import com.foresee.sdk.ForeSee;

/**
 * Implements the listener interfaces so child fragments can call back into this host; most
 * callbacks below branch on mDualPane to choose the container for the next child.
 */
public class CameraFragment extends BaseNavigationFragment implements
        IViewPagerChangeListener, ICameraLiveFeedListener,
        IUpdateDataUsageDetailsListener, IForceCloseRequestListener,
        BaseDeviceSettingsExpandedFragment.OnCancelSettingsListener, ISettingsListener {


    /**
     * Tags under which children are added; every findFragmentByTag lookup below depends on these
     * exact strings, so a child added under one tag is found only under that tag.
     */
    private static final String CAMERA_LIST_FRAGMENT_TAG = "CameraList";
    private static final String CAMERA_LIVE_FEED_FRAGMENT_TAG = "LiveFeed";
    private static final String VIDEO_DOOR_BELL_FRAGMENT_TAG = "Vdb";
    private static final String CAMERA_PHOTO_GALLERY_FRAGMENT_TAG = "Gallery";
    private static final String NEST_LIVE_FEED_FRAGMENT_TAG = "NestLiveFeed";

    /**
     * Tag given to every settings screen opened by setSelectedDeviceItem; its presence is what
     * onBackKeyPressed and onCameraListItemClick test before popping the back stack.
     */
    private static final String CAMERA_SETTINGS = "CAMERA_SETTINGS";
    /**
     * Tag for the motion and position settings opened from onSettingsItemClick in dual pane; each
     * is pushed as its own back-stack entry on top of a CAMERA_SETTINGS entry.
     */
    private static final String DEVICE_CAMERA_SETTINGS_FRAGMENT_TAG = "DeviceCameraSettings";
    /**
     * Extra that tells the settings activity which screen to open; it carries the same number as
     * the settings action, 1 or 2.
     */
    private static final String CAMERA_SETTINGS_TYPE = "cameraSettingsType";

    /**
     * Key written by onSaveInstanceState; finding it on restore stops onActivityCreated from
     * adding a second camera list.
     */
    private static final String SAVED_INSTANCE_STATE = "savedInstanceState";
    /**
     * devId, devType and DevName are the keys the settings screens receive from
     * setSelectedDeviceItem, while deviceId is read from this fragment's own arguments and passed
     * on to feeds.
     */
    private static final String DEVICE_ARG1_KEY = "devId";
    private static final String DEVICE_ARG1_KEY_M = "deviceId";
    private static final String DEVICE_ARG2_KEY = "devType";
    private static final String DEVICE_ARG3_KEY = "DevName";

    /**
     * Kept from onCreateView; onCameraListItemClick does nothing while it is null and uses it to
     * reach the handset container's layout params.
     */
    private View rootView;

    /**
     * Set once in onActivityCreated; until then it holds Java's default false, so any call
     * arriving earlier takes the handset branches.
     */
    private boolean mDualPane;

    /**
     * Stores the bundle as arguments; onActivityCreated later reads NavToChildlocation,
     * SELECTED_DEVICE_GUID and deviceId from it.
     */
    public static CameraFragment newInstance(Bundle bundle) {
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setArguments(bundle);
        return cameraFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as a fragment view must be, because the framework
        // attaches it to the container itself.
        rootView = inflater.inflate(R.layout.camera_fragment, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();

        mDualPane = getResources().getBoolean(R.bool.is_dual_pane);
        // Missing arguments or a missing key give Integer.MIN_VALUE, which matches none of the
        // routes below, so the default list setup runs.
        int navToChildLocation = arguments != null ? arguments.getInt("NavToChildlocation", Integer.MIN_VALUE) : Integer.MIN_VALUE;

        // Handset routing: 10 or 15 opens the gallery directly, and 22 reopens the feed of the
        // camera DLAppData holds as live. Otherwise the list is added only when none is present
        // and no saved state carries the marker, so recreation does not stack a duplicate list.
        if (!mDualPane && (navToChildLocation == 10
                || navToChildLocation == 15)) {
            displayPhotoGalleryForHandset(getArguments());
        } else if (!mDualPane && navToChildLocation == 22) {
            // With no stored device this branch adds nothing, and the list setup is skipped too
            // because the branches are exclusive.
            Device device = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
            if (device != null) {
                onCameraListItemClick(device);
            }
        } else if (getChildFragmentManager().findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG) == null
                && (savedInstanceState == null || !savedInstanceState.containsKey(SAVED_INSTANCE_STATE))) {
            if (arguments != null
                    && (arguments.containsKey("SELECTED_DEVICE_GUID")
                    || arguments.containsKey(DEVICE_ARG1_KEY_M))) {
                // Only one selection is forwarded: SELECTED_DEVICE_GUID wins over deviceId, and
                // the list receives the chosen id under the same key it was read from.
                Bundle listArguments = new Bundle();
                if (arguments.containsKey("SELECTED_DEVICE_GUID"))
                    listArguments.putString("SELECTED_DEVICE_GUID", arguments
                            .getString("SELECTED_DEVICE_GUID"));
                else
                    listArguments.putString("deviceId", arguments
                            .getString(DEVICE_ARG1_KEY_M));
                CameraListFragment fragment = CameraListFragment
                        .newInstance(listArguments);
                // Named back-stack entry, so a later popBackStack can come back to the list.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.cameraLayoutContainer, fragment,
                                CAMERA_LIST_FRAGMENT_TAG)
                        .addToBackStack(CAMERA_LIST_FRAGMENT_TAG).commit();
            } else {
                // Without a preselected device the list starts from an empty bundle.
                CameraListFragment fragment = CameraListFragment
                        .newInstance(new Bundle());
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.cameraLayoutContainer, fragment,
                                CAMERA_LIST_FRAGMENT_TAG)
                        .addToBackStack(CAMERA_LIST_FRAGMENT_TAG).commit();
            }
        }


        // In dual pane the handset routes above never match, so the list was added by the last
        // branch; this block fills the feed pane beside it.
        if (mDualPane) {
            Device device = null;

            // deviceId is looked up first, then SELECTED_DEVICE_GUID; an id absent from the device
            // map leaves device null, which selects the generic live feed below.
            if (arguments != null && arguments.containsKey(DEVICE_ARG1_KEY_M)) {
                device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap()
                        .get(arguments.getString(DEVICE_ARG1_KEY_M));
            } else if (arguments != null && arguments.containsKey("SELECTED_DEVICE_GUID")) {
                device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap()
                        .get(arguments.getString("SELECTED_DEVICE_GUID"));
            }

            // The gallery route here needs both value 15 and a deviceId argument; the usage report
            // runs on the thread pool so the UI thread does not wait on it.
            if (arguments != null && arguments.containsKey("NavToChildlocation")
                    && arguments.getInt("NavToChildlocation") == 15
                    && arguments.containsKey(DEVICE_ARG1_KEY_M)) {
                displayPhotoGallery(getArguments());
                new AppReportingAsyncTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        "cameraActivity_archieve_CameraFragment");
            } else if (navToChildLocation == 22) {
                // Reopens the feed of the camera DLAppData holds as live; onCameraListItemClick
                // ignores a null device.
                Device liveCameraDevice = DLAppData.instance().getCurrentLiveCameraSelectedDevice();
                onCameraListItemClick(liveCameraDevice);
            } else if ((getChildFragmentManager().findFragmentByTag(CAMERA_LIVE_FEED_FRAGMENT_TAG) == null
                    && getChildFragmentManager().findFragmentByTag(NEST_LIVE_FEED_FRAGMENT_TAG) == null
                    && getChildFragmentManager().findFragmentByTag(VIDEO_DOOR_BELL_FRAGMENT_TAG) == null)) {

                // The device type picks the feed. camera and nestcam get this fragment's
                // arguments, video-doorbell gets just its id, and any other type or an unknown
                // device falls back to CameraLiveFeedFragment. Example: an id missing from the map
                // gives device null and lands in the last branch.
                if (device != null && "camera".equals(device.getDeviceType())) {
                    CameraLiveFeedFragment fragment = CameraLiveFeedFragment
                            .newInstance(arguments);
                    // Added without a back-stack entry, so popBackStack cannot remove this first
                    // feed.
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(R.id.cameraLiveFeedContainer, fragment,
                                    CAMERA_LIVE_FEED_FRAGMENT_TAG).commit();
                } else if (device != null && "nestcam".equals(device.getDeviceType())) {
                    NestCamFragment fragment = NestCamFragment
                            .newInstance(arguments);
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(R.id.cameraLiveFeedContainer, fragment,
                                    NEST_LIVE_FEED_FRAGMENT_TAG).commit();
                } else if (device != null && "video-doorbell".equals(device.getDeviceType())) {
                    // deviceId is preferred over SELECTED_DEVICE_GUID, the same order used for the
                    // lookup above.
                    VideoDoorBellFragment fragment = (VideoDoorBellFragment) VideoDoorBellFragment
                            .newInstance(arguments.containsKey(DEVICE_ARG1_KEY_M) ? arguments.getString(DEVICE_ARG1_KEY_M) : arguments
                                            .getString("SELECTED_DEVICE_GUID"), false,
                                    false, null, null, false);
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(R.id.cameraLiveFeedContainer, fragment,
                                    VIDEO_DOOR_BELL_FRAGMENT_TAG).commit();
                } else {
                    CameraLiveFeedFragment fragment = CameraLiveFeedFragment
                            .newInstance(arguments);
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(R.id.cameraLiveFeedContainer, fragment,
                                    CAMERA_LIVE_FEED_FRAGMENT_TAG).commit();
                }
            }

        }

        // A preselected device also opens its settings. The key is removed afterwards so the
        // settings are not opened again when onActivityCreated runs later with the same arguments
        // object.
        if (arguments != null && arguments.containsKey("SELECTED_DEVICE_GUID")) {

            String deviceId = (String) getArguments().get("SELECTED_DEVICE_GUID");
            final Device device = DLAppData
                    .instance().getRestManager().getDeviceService()
                    .getDeviceMap().get(deviceId);
            if (device != null) {
                if (mDualPane) {
                    // In dual pane the settings are opened after a delay, so the live feed transaction has run first
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been removed during the 2000 ms wait, and its
                            // child manager could then no longer take the transaction.
                            if (isAdded()) {
                                setSelectedDeviceItem(device);
                            }
                        }
                    }, 2000);
                } else
                    setSelectedDeviceItem(device);
            }
            getArguments().remove("SELECTED_DEVICE_GUID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value is only a marker; onActivityCreated checks for the key, not its contents.
        outState.putString(SAVED_INSTANCE_STATE, CAMERA_LIVE_FEED_FRAGMENT_TAG);
    }

    @Override
    public void onCameraListItemClick(Device device) {
        if (rootView != null && device != null) {
            if (mDualPane) {
                // A jump flag of 2 or 3 in DLAppData is consumed here: it is reset to -1 and this
                // one click is ignored.
                if (DLAppData.instance().getJumpFromCameraFullScreenTo() == 2
                        || DLAppData
                        .instance()
                        .getJumpFromCameraFullScreenTo() == 3) {
                    DLAppData.instance().setJumpFromCameraFullScreenTo(-1);
                    return;
                }
                if (getChildFragmentManager().findFragmentByTag(
                        DEVICE_CAMERA_SETTINGS_FRAGMENT_TAG) != null) {
                    // Two back stacks need to be popped
                    getChildFragmentManager().popBackStack();
                    getChildFragmentManager().popBackStack();
                } else if (getChildFragmentManager().findFragmentByTag(
                        CAMERA_SETTINGS) != null) {
                    getChildFragmentManager().popBackStack();
                }

                // popBackStack is asynchronous, so this lookup by container can still return a
                // settings screen; that is why the branches below accept settings fragments as the
                // current child.
                Fragment currentFeedFragment = getChildFragmentManager()
                        .findFragmentById(R.id.cameraLiveFeedContainer);

                // Playback of the outgoing feed is stopped before it is reused or replaced.
                if(currentFeedFragment != null && currentFeedFragment instanceof VideoDoorBellFragment){
                    ((VideoDoorBellFragment) currentFeedFragment).stopVdbPlayback();

                }else if (currentFeedFragment != null && currentFeedFragment instanceof CameraLiveFeedFragment) {
                    ((CameraLiveFeedFragment) currentFeedFragment).stopPlayBack();
                }

                // A doorbell gets a new fragment, pushed as an unnamed back-stack entry, unlike
                // the other types in this pane.
                if ("video-doorbell".equals(device.getDeviceType())) {
                    Fragment vdbFragment = VideoDoorBellFragment
                            .newInstance(device.getDeviceGuid(), true, true, null, null, true);
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.cameraLiveFeedContainer, vdbFragment, VIDEO_DOOR_BELL_FRAGMENT_TAG)
                            .addToBackStack(null).commit();
                } else {
                    // For other types the checks run in order. A visible gallery is replaced by
                    // the feed for the type. A visible camera feed with a camera chosen is reused
                    // through startPlayBack. Another feed or a settings screen with a camera
                    // chosen gets a new camera feed. Everything else gets a new NestCamFragment.
                    // Example: a nestcam clicked while a camera feed shows falls to the last case.
                    Fragment photoGalleryFragment = getChildFragmentManager()
                            .findFragmentByTag(CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);
                    if (photoGalleryFragment != null && photoGalleryFragment.isVisible()) {
                        Bundle arguments = new Bundle();
                        // Only the gallery path passes deviceName as well as deviceId.
                        arguments.putString("deviceId", device.getDeviceGuid());
                        arguments.putString("deviceName",
                                device.getAttributeValue("name"));
                        FragmentTransaction mainTransaction = getChildFragmentManager()
                                .beginTransaction();
                        if ("camera".equals(device
                                .getDeviceType())) {
                            mainTransaction.replace(
                                    R.id.cameraLiveFeedContainer,
                                    CameraLiveFeedFragment
                                            .newInstance(arguments),
                                    CAMERA_LIVE_FEED_FRAGMENT_TAG);
                        } else {
                            mainTransaction.replace(
                                    R.id.cameraLiveFeedContainer,
                                    NestCamFragment.newInstance(arguments),
                                    NEST_LIVE_FEED_FRAGMENT_TAG);
                        }
                        mainTransaction.commit();
                    }else if (currentFeedFragment != null && currentFeedFragment instanceof CameraLiveFeedFragment
                            && "camera".equals(device.getDeviceType()) ) {
                        ((CameraLiveFeedFragment) currentFeedFragment).startPlayBack(device);//Setting the cameraunit to be the selected unit
                    }  else if (currentFeedFragment != null && (currentFeedFragment instanceof NestCamFragment || currentFeedFragment instanceof DeviceSettingsCameraFragment
                            || currentFeedFragment instanceof CameraPositionSettingsFragment || currentFeedFragment instanceof VideoDoorBellFragment) &&
                            "camera".equals(device.getDeviceType()) ) {
                        // Another feed or a settings screen is shown: switch to the camera live feed
                        Bundle arguments = new Bundle();
                        arguments.putString("deviceId", device.getDeviceGuid());
                        Fragment fragment = CameraLiveFeedFragment.newInstance(arguments);
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.cameraLiveFeedContainer,
                                        fragment, CAMERA_LIVE_FEED_FRAGMENT_TAG)
                                .commit();
                    }else {

                        Bundle arguments  = new Bundle();
                        arguments.putString("deviceId", device.getDeviceGuid());
                        Fragment fragment = NestCamFragment.newInstance(arguments);
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.cameraLiveFeedContainer,
                                        fragment, NEST_LIVE_FEED_FRAGMENT_TAG)
                                .commit();
                    }
                }
            } else {
                // Handset: the chosen feed replaces whatever fills cameraLayoutContainer.
                Fragment fragment = null;
                FrameLayout layoutContainer = null;
                ViewGroup.MarginLayoutParams frameLayoutParams = null;

                // Any exception while finding or casting the container leaves frameLayoutParams
                // null; the margin steps are then skipped, but the feed is still shown.
                try {
                    layoutContainer = (FrameLayout) rootView
                            .findViewById(R.id.cameraLayoutContainer);
                    frameLayoutParams = (ViewGroup.MarginLayoutParams) layoutContainer
                            .getLayoutParams();
                } catch (Exception e) {
                }

                // A doorbell gets zero margins; camera and other types get a top margin of
                // generic_left_right_margin_between_views, changed in place on the existing params
                // object.
                if ("video-doorbell".equals(device.getDeviceType())) {
                    if (frameLayoutParams != null) {
                        frameLayoutParams.setMargins(0, 0, 0, 0);
                    }
                    fragment = VideoDoorBellFragment
                            .newInstance(device.getDeviceGuid(), true, true, null, null, true);
                    // Only the doorbell replacement goes on the back stack in this branch; the
                    // camera and nestcam replacements do not.
                    FragmentTransaction mainTransaction  = getChildFragmentManager().beginTransaction()
                            .replace(R.id.cameraLayoutContainer, fragment, VIDEO_DOOR_BELL_FRAGMENT_TAG)
                            .addToBackStack(null);
                        mainTransaction.commit();
                    // Hides the parent's pager header while a feed fills the screen;
                    // displayCameraListFragment and the gallery back path show it again.
                    if (getParentFragment() instanceof DeviceFragment) {
                        ((DeviceFragment) getParentFragment())
                                .showViewPagerHeader(false);
                    }

                } else if ("camera".equals(device
                        .getDeviceType())) {
                    if (frameLayoutParams != null) {
                        frameLayoutParams
                                .setMargins(
                                        0,
                                        (int) getActivity().getResources()
                                                .getDimension(
                                                        R.dimen.generic_left_right_margin_between_views),
                                        0, 0);
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString("deviceId", device.getDeviceGuid());
                    fragment = CameraLiveFeedFragment.newInstance(arguments);
                    // Resets the shared jump flag to -1, the same value the dual-pane check above
                    // leaves after consuming a 2 or 3.
                    DLAppData.instance().setJumpFromCameraFullScreenTo(-1);
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.cameraLayoutContainer, fragment,
                                    CAMERA_LIVE_FEED_FRAGMENT_TAG).commit();

                    if (getParentFragment() instanceof DeviceFragment) {
                        ((DeviceFragment) getParentFragment())
                                .showViewPagerHeader(false);
                    }
                } else {
                    if (frameLayoutParams != null) {
                        frameLayoutParams
                                .setMargins(
                                        0,
                                        (int) getActivity().getResources()
                                                .getDimension(
                                                        R.dimen.generic_left_right_margin_between_views),
                                        0, 0);
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString("deviceId", device.getDeviceGuid());
                    fragment = NestCamFragment.newInstance(arguments);
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.cameraLayoutContainer, fragment,
                                    NEST_LIVE_FEED_FRAGMENT_TAG).commit();

                    if (getParentFragment() instanceof DeviceFragment) {
                        ((DeviceFragment) getParentFragment())
                                .showViewPagerHeader(false);
                    }
                }
            }
        }
    }

    /**
     * Passes the selection only to a visible list; calls are dropped while the list is hidden or
     * absent.
     */
    public void setSelectedCameraDevice(Device device) {
        CameraListFragment fragment = (CameraListFragment) getChildFragmentManager()
                .findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
        if (fragment != null && fragment.isVisible()) {
            fragment.setCameraDeviceSelected(device);
        }
    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        if (!mDualPane) {
            if (getChildFragmentManager().findFragmentByTag(CAMERA_SETTINGS) != null) {
                getChildFragmentManager().popBackStack();
                ((DeviceFragment) getParentFragment()).showIndicator(true);
                ((DigitalLifeMainActivity) getActivity()).changeBar(
                        getString(R.string.devices), false, null);
            }
            // The three feed tags are checked in turn, and the first visible feed sends the user
            // back to the list, which also releases the shared player.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(
                    CAMERA_LIVE_FEED_FRAGMENT_TAG);
            if (fragment != null && fragment.isVisible()) {
                displayCameraListFragment(false);
            } else {
                Fragment vdbFragment = getChildFragmentManager().findFragmentByTag(
                        VIDEO_DOOR_BELL_FRAGMENT_TAG);
                if (vdbFragment != null && vdbFragment.isVisible()) {
                    displayCameraListFragment(false);
                } else {
                    Fragment nestCamLiveFragment = getChildFragmentManager().findFragmentByTag(
                            NEST_LIVE_FEED_FRAGMENT_TAG);
                    if (nestCamLiveFragment != null && nestCamLiveFragment.isVisible()) {
                        displayCameraListFragment(false);
                    }
                }
            }
            // isSelectModeBackPressedCustom lets the gallery keep the back press for itself; only
            // when it returns false is the gallery replaced by a new list and the pager header
            // shown.
            CameraPhotoGalleryFragment photoGalleryFragment = (CameraPhotoGalleryFragment) getChildFragmentManager()
                    .findFragmentByTag(CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);
            if (photoGalleryFragment != null
                    && photoGalleryFragment.isVisible()
                    && !photoGalleryFragment.isSelectModeBackPressedCustom()) {
                CameraListFragment fragmentList = CameraListFragment
                        .newInstance(new Bundle());
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.cameraLayoutContainer, fragmentList,
                                CAMERA_LIST_FRAGMENT_TAG)
                        .addToBackStack(CAMERA_LIST_FRAGMENT_TAG).commit();
                if (getParentFragment() instanceof DeviceFragment) {
                    ((DeviceFragment) getParentFragment())
                            .showViewPagerHeader(true);
                }
            }
        } else {

            if (getChildFragmentManager().findFragmentByTag(CAMERA_SETTINGS) != null) {
                getChildFragmentManager().popBackStack();
            } else {
                ((DeviceFragment) getParentFragment()).jumpToAllDevices();
            }
        }
    }

    /**
     * Handset only; in dual pane the list keeps its own pane and the call does nothing. The flag
     * reaches the list as FROM_FULL.
     */
    public void displayCameraListFragment(boolean backKeyPressed) {
        if (!mDualPane) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("FROM_FULL", backKeyPressed);
            CameraListFragment fragment = CameraListFragment
                    .newInstance(arguments);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.cameraLayoutContainer, fragment,
                            CAMERA_LIST_FRAGMENT_TAG)
                    .addToBackStack(CAMERA_LIST_FRAGMENT_TAG).commit();
            // Releases the shared live-feed player in DLAppData, since no feed is on screen once
            // the list replaces it.
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
            if (getParentFragment() instanceof DeviceFragment) {
                ((DeviceFragment) getParentFragment())
                        .showViewPagerHeader(true);
            }
        }
    }

    /**
     * Dual pane puts the gallery in the feed pane and tells a visible list to update its
     * selected-item background; handset hands off to displayPhotoGalleryForHandset. Both paths
     * then release the shared player.
     */
    public void displayPhotoGallery(Bundle arguments) {
        if (mDualPane) {
            CameraPhotoGalleryFragment fragment = CameraPhotoGalleryFragment
                    .newInstance(arguments);
            FragmentTransaction mainTransaction = getChildFragmentManager()
                    .beginTransaction();
            mainTransaction.replace(R.id.cameraLiveFeedContainer, fragment,
                    CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);
            mainTransaction.commit();
            CameraListFragment cameraListFragment = (CameraListFragment) getChildFragmentManager()
                    .findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
            if (cameraListFragment != null && cameraListFragment.isVisible()) {
                cameraListFragment.updateSelectedItemBackGround(true);
            }
        } else {
            displayPhotoGalleryForHandset(arguments);
        }
        DLAppData.instance().closeLiveFeedDLPlayerInstance();
    }

    /**
     * Refreshes the list whether it is visible or not, unlike setSelectedCameraDevice, which needs
     * it visible.
     */
    public void notiftyDataSetChanged() {
        CameraListFragment fragment = (CameraListFragment) getChildFragmentManager()
                .findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.refreshList();
        }
    }

    /**
     * Replaces the whole handset container without a back-stack entry; leaving the gallery is
     * handled by onBackKeyPressed, which puts a new list in its place.
     */
    public void displayPhotoGalleryForHandset(Bundle arguments) {
        CameraPhotoGalleryFragment fragment = CameraPhotoGalleryFragment
                .newInstance(arguments);
        FragmentTransaction mainTransaction = getChildFragmentManager()
                .beginTransaction();
        mainTransaction.replace(R.id.cameraLayoutContainer, fragment,
                CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);
        mainTransaction.commit();
        if (getParentFragment() instanceof DeviceFragment) {
            ((DeviceFragment) getParentFragment()).showViewPagerHeader(false);
        }
    }

    /**
     * Acts only on a visible camera or doorbell feed in cameraLiveFeedContainer; a NestCamFragment
     * there is left as it is.
     */
    private void startPlayBack() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.cameraLiveFeedContainer);
        if (fragment != null && fragment instanceof CameraLiveFeedFragment && fragment.isVisible()) {
            ((CameraLiveFeedFragment) fragment).startPlayBack(true);
        } else if (fragment != null && fragment instanceof VideoDoorBellFragment && fragment.isVisible()) {
            ((VideoDoorBellFragment) fragment).setShouldPlayStream(true);
            ((VideoDoorBellFragment) fragment).startVdbPlayback();
        }
    }

    /**
     * Camera feeds also release the shared DLAppData player; doorbell feeds only stop their own
     * playback.
     */
    private void stopPlayBack() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.cameraLiveFeedContainer);
        if (fragment != null && fragment instanceof CameraLiveFeedFragment && fragment.isVisible()) {
            ((CameraLiveFeedFragment) fragment).stopPlayBack();
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
        } else if (fragment != null && fragment instanceof VideoDoorBellFragment && fragment.isVisible()) {
            ((VideoDoorBellFragment) fragment).stopVdbPlayback();
        }
    }

    @Override
    public void onViewPagerTabSelected(int position) {
        if (position == 1) {
            startPlayBack();
        } else {
            stopPlayBack();
        }
    }

    @Override
    public void onCameraViewsItemClick(int action, Bundle bundle) {
        switch (action) {
            case 1:
                launchFullScreenLiveFeed(bundle);
                new AppReportingAsyncTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        "cameraActivityLaunched_cameraPage");
                break;
            case 2:
                displayPhotoGallery(bundle);
                new AppReportingAsyncTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        "cameraActivity_archieve_CameraFragment");
                break;
            default:
                break;
        }
    }

    /**
     * Reads deviceType and deviceId from the bundle. A doorbell gets a new doorbell fragment in
     * the container for the layout. A camera ends in CameraFullScreenActivity, except in dual pane
     * while the gallery shows, where the feed pane gets an embedded feed instead. Other types get
     * an embedded NestCamFragment.
     */
    public void launchFullScreenLiveFeed(Bundle bundle) {
        if (mDualPane) {
            // Matched with equalsIgnoreCase here, while the other type checks in this file use
            // exact equals.
            if ("video-doorbell".equalsIgnoreCase(bundle.getString("deviceType"))) {
                Fragment fragment = VideoDoorBellFragment
                        .newInstance(bundle.getString("deviceId"), true, true, null, null, true);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.cameraLiveFeedContainer,
                                fragment, VIDEO_DOOR_BELL_FRAGMENT_TAG)
                        .commit();
                DLAppData.instance().closeLiveFeedDLPlayerInstance();

            } else {
                Fragment galleryFragment = getChildFragmentManager().findFragmentByTag(CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);

                String deviceId = bundle.getString("deviceId");
                // The type of the mapped device, not the bundle's deviceType, decides between the
                // camera feed and the nestcam feed below.
                Device device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceId);

                if (galleryFragment != null && galleryFragment.isVisible()) {
                    FragmentTransaction trx = getChildFragmentManager().beginTransaction();
                    BaseNavigationFragment fragment = null;
                    if ("camera".equals(device.getDeviceType())) {
                        fragment = CameraLiveFeedFragment.newInstance(null);
                        trx.replace(R.id.cameraLiveFeedContainer, fragment, CAMERA_LIVE_FEED_FRAGMENT_TAG);
                    } else {
                        fragment = NestCamFragment.newInstance(null);
                        trx.replace(R.id.cameraLiveFeedContainer, fragment, NEST_LIVE_FEED_FRAGMENT_TAG);
                    }
                    trx.commit();

                    // commit is asynchronous, so setDevice reaches the new fragment before it has
                    // been created or attached.
                    if (fragment instanceof CameraLiveFeedFragment) {
                        ((CameraLiveFeedFragment) fragment).setDevice(DLAppData
                                .instance().getRestManager().getDeviceService()
                                .getDeviceMap().get(deviceId));
                    }
                } else {
                    BaseNavigationFragment currentFragment = (BaseNavigationFragment) getChildFragmentManager().findFragmentById(R.id.cameraLiveFeedContainer);
                    if ("camera".equals(device.getDeviceType())) {
                        // Points the visible embedded feed at the chosen device, then releases the
                        // shared player before the full-screen activity starts.
                        if(currentFragment != null && currentFragment instanceof CameraLiveFeedFragment && currentFragment.isVisible()) {
                            ((CameraLiveFeedFragment) currentFragment).setDevice(device);
                        }
                        DLAppData.instance().closeLiveFeedDLPlayerInstance();
                        Intent intent = new Intent(getActivity(),
                                CameraFullScreenActivity.class);
                        // The extra named deviceId holds the entire bundle, not the id string.
                        intent.putExtra("deviceId", bundle);
                        getActivity().startActivity(intent);
                    } else {
                        Fragment fragment = NestCamFragment.newInstance(bundle);
                        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
                        trx.replace(R.id.cameraLiveFeedContainer, fragment, NEST_LIVE_FEED_FRAGMENT_TAG);
                        trx.commit();
                    }
                }
            }
        } else {
            if ("video-doorbell".equalsIgnoreCase(bundle.getString("deviceType"))) {
                Fragment fragment = VideoDoorBellFragment
                        .newInstance(bundle.getString("deviceId"), true, true, null, null, true);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.cameraLayoutContainer,
                                fragment, VIDEO_DOOR_BELL_FRAGMENT_TAG)
                        .commit();
                if (getParentFragment() instanceof DeviceFragment) {
                    ((DeviceFragment) getParentFragment())
                            .showViewPagerHeader(false);
                }
                DLAppData.instance().closeLiveFeedDLPlayerInstance();
            } else {
                String deviceId = bundle.getString("deviceId");
                FragmentTransaction trx = getChildFragmentManager().beginTransaction();
                Device device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceId);
                BaseNavigationFragment fragment = null;
                // A camera gets an embedded feed in the handset container and then also starts the
                // full-screen activity; other types get only a NestCamFragment, which, unlike the
                // camera feed, receives the whole bundle.
                if ("camera".equals(device.getDeviceType())) {
                    fragment = CameraLiveFeedFragment.newInstance(null);
                    trx.replace(R.id.cameraLayoutContainer, fragment, CAMERA_LIVE_FEED_FRAGMENT_TAG);
                } else {
                    fragment = NestCamFragment.newInstance(bundle);
                    trx.replace(R.id.cameraLayoutContainer, fragment, NEST_LIVE_FEED_FRAGMENT_TAG);
                }
                trx.commit();

                if (fragment instanceof CameraLiveFeedFragment) {
                    ((CameraLiveFeedFragment) fragment)
                            .setDevice(device);
                }
                if (getParentFragment() instanceof DeviceFragment) {
                    ((DeviceFragment) getParentFragment()).showViewPagerHeader(false);
                }

                if ("camera".equals(device.getDeviceType())) {
                    DLAppData.instance().closeLiveFeedDLPlayerInstance();
                    Intent intent = new Intent(getActivity(),
                            CameraFullScreenActivity.class);
                    intent.putExtra("deviceId", bundle);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void updateDataUsageDetails() {
        if (getChildFragmentManager().findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG) != null) {
            CameraListFragment listFragment = (CameraListFragment) getChildFragmentManager().findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
            listFragment.updateDataUsageDetails();
        }
    }

    /**
     * Works on the container for the current layout. A visible camera or nestcam feed is given the
     * device; in dual pane a doorbell then replaces it, and otherwise it is restarted with
     * startPlayBack(false) or reInit. With no such feed but a visible gallery, a visible list only
     * updates its selected-item background.
     */
    public void updateSelectedDeviceOnLiveFeed(Device device) {
        // Returns early when detached, because getChildFragmentManager cannot be used before the
        // fragment is attached.
        if (!this.isAdded()) {
            return;
        }
        BaseNavigationFragment fragment = (BaseNavigationFragment) getChildFragmentManager().findFragmentById(mDualPane ? R.id.cameraLiveFeedContainer : R.id.cameraLayoutContainer);

        if ((fragment instanceof CameraLiveFeedFragment || fragment instanceof NestCamFragment) && fragment.isVisible()) {
            if((fragment instanceof CameraLiveFeedFragment)) {

                ((CameraLiveFeedFragment) fragment).setDevice(device);
        }else{

                ((NestCamFragment) fragment).setDevice(device);
            }

            // Reads is_dual_pane from resources again instead of using mDualPane; both come from
            // the same boolean.
            if (getResources().getBoolean(R.bool.is_dual_pane) && "video-doorbell".equals(device.getDeviceType())) {
                Fragment replacementFragment = VideoDoorBellFragment.newInstance(device.getDeviceGuid(), true, true, null
                        , null, false);
                getChildFragmentManager().beginTransaction().
                        replace(!mDualPane ? R.id.cameraLayoutContainer : R.id.cameraLiveFeedContainer, replacementFragment, VIDEO_DOOR_BELL_FRAGMENT_TAG).commit();
            } else {
                if ((fragment instanceof CameraLiveFeedFragment)) {
                    ((CameraLiveFeedFragment) fragment).startPlayBack(false);
                } else {
                    ((NestCamFragment) fragment).reInit();
                }
            }
        } else {
            CameraPhotoGalleryFragment fragmentGallery = (CameraPhotoGalleryFragment) getChildFragmentManager()
                    .findFragmentByTag(CAMERA_PHOTO_GALLERY_FRAGMENT_TAG);
            if (fragmentGallery != null && fragmentGallery.isVisible()) {
                CameraListFragment fragmentList = (CameraListFragment) getChildFragmentManager()
                        .findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
                if (fragmentList != null && fragmentList.isVisible()) {
                    fragmentList.updateSelectedItemBackGround(true);
                }
            }
        }

    }

    @Override
    public void onForceCloseRequested() {
        // A force-close request is handled exactly like a back press.
        this.onBackKeyPressed();
    }


    /**
     * Opens the device's settings under the CAMERA_SETTINGS tag. Status "2" gives
     * DeviceSettingsOfflineFragment; otherwise the type decides, and any type other than camera or
     * video-doorbell gets NestCamSettingsFragment. Handset also hides the parent indicator and
     * switches the bar to cancel; onCancelClick and onBackKeyPressed undo both.
     */
    public void setSelectedDeviceItem(Device device) {
        if (device == null)
            return;

        Bundle arguments = new Bundle();
        arguments.putString(DEVICE_ARG1_KEY, device.getDeviceGuid());
        arguments.putString(DEVICE_ARG2_KEY,
                device.getDeviceType());
        arguments.putString(DEVICE_ARG3_KEY,
                device.getAttributeValue("name"));
        String deviceStatus = device
                .getAttributeValue("status");

        Fragment settingsFragment = null;
        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
        // The offline branch returns early, and in dual pane it replaces the feed rather than
        // adding on top of it.
        if ("2".equals(deviceStatus)) {
            settingsFragment = DeviceSettingsOfflineFragment.newInstance(arguments);
            if (mDualPane) {
                trx.replace(R.id.cameraLiveFeedContainer,
                        settingsFragment, CAMERA_SETTINGS).addToBackStack(null).commit();
            } else {
                ((DeviceFragment) getParentFragment()).showIndicator(false);
                DigitalLifeMainActivity activity = ((DigitalLifeMainActivity) getActivity());
                activity.changeBar(getString(R.string.cancel), true, R.string.close_unicode);
                trx.replace(R.id.cameraLayoutContainer,
                        settingsFragment, CAMERA_SETTINGS).addToBackStack(null).commit();
            }
            return;
        } else {
            if (device.getDeviceType().equals("camera")) {
                settingsFragment = DeviceSettingsCameraFragment.newInstance(arguments);
            } else if (device.getDeviceType().equals("video-doorbell")) {
                settingsFragment = DeviceSettingsVideoDoorBellFragment.newInstance(arguments);
            } else
                settingsFragment = NestCamSettingsFragment.newInstance(arguments);
        }

        if (mDualPane) {


            // add rather than replace keeps the feed under the settings screen, so popping this
            // entry shows the feed again.
            trx.add(R.id.cameraLiveFeedContainer,
                    settingsFragment, CAMERA_SETTINGS).addToBackStack(null).commit();

        } else {
            ((DeviceFragment) getParentFragment()).showIndicator(false);

            DigitalLifeMainActivity activity = ((DigitalLifeMainActivity) getActivity());

            activity.changeBar(getString(R.string.cancel), true, R.string.close_unicode);

            // Handset pushes this entry under the name CAMERA_SETTINGS while the offline branch
            // uses a null name; popBackStack() pops either, since it takes the top entry.
            trx.replace(R.id.cameraLayoutContainer,
                    settingsFragment, CAMERA_SETTINGS).addToBackStack(CAMERA_SETTINGS).commit();
        }
    }


    @Override
    public boolean resetBar(String keyword) {
        DigitalLifeMainActivity activity = ((DigitalLifeMainActivity) getActivity());
        activity.changeBar(getString(R.string.devices), false, null);
        onBackKeyPressed();
        return true;
    }

    @Override
    public void onCancelClick() {
        if (!mDualPane)
            ((DeviceFragment) getParentFragment()).showIndicator(true);
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onSettingsItemClick(int action, Bundle bundle) {
        switch (action) {

            case 1:
                if (mDualPane) {
                    CameraMotionSettingsFragment cameraSettings = CameraMotionSettingsFragment
                            .newInstance(bundle);
                    FragmentTransaction transaction = getChildFragmentManager()
                            .beginTransaction();
                    transaction.replace(R.id.cameraLiveFeedContainer,
                            cameraSettings, DEVICE_CAMERA_SETTINGS_FRAGMENT_TAG);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Intent intent = new Intent(getActivity(), CameraSettingsLiveFeedActivity.class);
                    // The whole bundle goes under the devId extra, with cameraSettingsType telling
                    // the activity which screen to show.
                    intent.putExtra(DEVICE_ARG1_KEY, bundle);
                    intent.putExtra(CAMERA_SETTINGS_TYPE, 1);
                    getActivity().startActivity(intent);
                }
                break;

            case 2:
                if (mDualPane) {
                    CameraPositionSettingsFragment cameraSettings = CameraPositionSettingsFragment
                            .newInstance(bundle);
                    FragmentTransaction transaction = getChildFragmentManager()
                            .beginTransaction();
                    transaction.replace(R.id.cameraLiveFeedContainer,
                            cameraSettings, DEVICE_CAMERA_SETTINGS_FRAGMENT_TAG);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Intent intent = new Intent(getActivity(), CameraSettingsLiveFeedActivity.class);
                    intent.putExtra(DEVICE_ARG1_KEY, bundle);
                    intent.putExtra(CAMERA_SETTINGS_TYPE, 2);
                    getActivity().startActivity(intent);
                }
                break;
            case 5:
                getChildFragmentManager().popBackStack();
                break;
        }
    }

}
