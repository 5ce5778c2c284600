/*
 * Shows one camera device's latest snapshot and status, and lets the user switch its streaming on
 * or off. onStart finds the device from the "deviceId" argument, falling back to the first
 * "nestcam" device, and reads the "is_streaming" attribute into isToggleOn. updateStatus maps
 * offline, privacy and on states to a feed-state code that updateLiveFeedViews draws. The switch
 * opens a confirmation dialog that sends a DeviceChangeRequest, and onDeviceChanged keeps
 * isToggleOn in step with changes pushed by the device data controller. Snapshots come from an
 * in-memory copy, then the app-wide cache, and only then a background fetch.
 */
package com.att.digitallife.fragments.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;

/**
 * The NestCamFragment represents the view of the Nest Camera in camera module
 */
public class NestCamFragment extends BaseNavigationFragment implements IDeviceChangeListener,View.OnClickListener {

    /**
     * Attribute key for the device's display name, used with "structure-name" to build the title.
     */
    private static final String NAME = "name";
    /**
     * Represents the NestCam in camera module
     */
    protected Device device;
    /**
     * Placeholder inside the nest_cam_dialog string, replaced with the localized "on" or "off"
     * before the dialog is shown.
     */
    private static final String TOGGLE_STATE = "XX";
    /**
     * Most recent snapshot shown; setShowSnapshot reuses it before looking in the cache or
     * fetching again.
     */
    private SnapShot lastSnapshot;
    /**
     * Attribute the switch mirrors: a value of "0" counts as on everywhere in this class, and any
     * other value counts as off.
     */
    private final String STREAMING_ATTRIBUTE = "is_streaming";
    /**
     * Single in-flight snapshot request; fetchDeviceSnapshot uses it to skip duplicate fetches,
     * and the task's callback sets it back to null.
     */
    private GetDeviceSnapshotAsyncTask getDeviceSnapshotAsyncTask;
    private ImageView ivCameraSnapshotView;
    private RelativeLayout rlCameraStatusLayout;
    private DefaultFontIconTypefaceLinearLayout tvCameraStatusView;
    private TextView tvCameraStatusMessage;
    private Button tvCameraSettings;
    private Button buttonLearnHowToFix;
    private TextView tvCameraTitle;
    private CustomToggleButton onOffSwitch;
    /**
     * Current switch state, the value the UI is redrawn from; set in onStart, onDeviceChanged and
     * the dialog's confirm button.
     */
    private boolean isToggleOn;
    private TextView tvNestCamImage;
    private View rlNestCamLayout;
    private View rootView;
    /**
     * Feed-state codes held in mCurrentSelectedVideoFeedState; updateLiveFeedViews draws
     * INIT_DISPLAY and LIVE_FEED_LOW_BANDWIDTH the same way.
     */
    private static final int INIT_DISPLAY = 1;
    private static final int LIVE_FEED_OFFLINE_MODE = 5;
    private static final int LIVE_FEED_PRIVACY_MODE = 6;
    private static final int LIVE_FEED_LOW_BANDWIDTH = 7;
    private TextView tvTestMode;

    /**
     * Factory constructor for Nest Cam
     * @param data Bundle containing the device Id specified
     * @return NestCamFragment NestCamFragment object
     */
    public static NestCamFragment newInstance(Bundle data) {
        NestCamFragment frag = new NestCamFragment();
        // The bundle should carry "deviceId"; onStart uses it to look the device up unless
        // setDevice has already supplied one.
        frag.setArguments(data);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.nestcam_live_feed_view, vg, false);

        // Registers the root view with the ForeSee SDK.
        ForeSee.registerFragmentView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View lookups run here, after onCreateView, because onStart and onResume use the view
        // fields and would fail if this had not run first.
        initializeComponents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DLAppData.instance().refreshClock(false);

        // Skipped when setDevice ran first or the fragment is restarted with a device already set;
        // then only the status is redrawn.
        if (device == null && getArguments() != null && getArguments().containsKey("deviceId")) {
            String deviceId = (String) getArguments().get("deviceId");
            device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceId);
            // Closes any shared live-feed player before this view takes over the camera.
            DLAppData.instance().closeLiveFeedDLPlayerInstance();
            // Example: is_streaming "0" gives isToggleOn true and starts a snapshot fetch; "1"
            // gives false, which updateStatus shows as privacy mode.
            isToggleOn = "0".equals(device.getAttributeValue(STREAMING_ATTRIBUTE));
            if (isToggleOn) {
               fetchDeviceSnapshot(null);
            }
            updateStatus();
        } else {
            updateStatus();
        }

        try {
            // Paired with the removal in onStop, so device changes reach onDeviceChanged only
            // while the fragment is started.
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        } catch (RuntimeException ex) {
            LLog.e(ex.getMessage(), ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The checked-change listener is detached before setChecked, so restoring the saved state
        // does not fire a toggle handler.
        onOffSwitch.setOnCheckedChangeListener(null);
        onOffSwitch.setChecked(isToggleOn);
        setToggleState();
    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
        } catch (RuntimeException ex) {
            LLog.e(ex.getMessage(), ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the screen sleep again once the fragment is no longer in the foreground.
        rootView.setKeepScreenOn(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the stored jump target to -1; onHelpClick does the same.
        DLAppData.instance().setJumpFromCameraFullScreenTo(-1);
    }

    /**
     * One of the feed-state codes above, chosen by updateStatus and read only by
     * updateLiveFeedViews.
     */
    private int mCurrentSelectedVideoFeedState;

    /**
     * Sets the visibility of the live feed screen based on the states
     */
    private void updateLiveFeedViews() {
        // When streaming is on, the snapshot and status area are shown whatever the stored feed
        // state is.
        if (isToggleOn) {
            rlNestCamLayout.setVisibility(View.VISIBLE);
            ivCameraSnapshotView.setVisibility(View.VISIBLE);
            rlCameraStatusLayout.setVisibility(View.VISIBLE);
            tvCameraStatusView.setVisibility(View.GONE);
            tvCameraStatusMessage.setVisibility(View.GONE);
            buttonLearnHowToFix.setVisibility(View.GONE);
        } else {
            switch (mCurrentSelectedVideoFeedState) {
                case INIT_DISPLAY:
                case LIVE_FEED_LOW_BANDWIDTH: {
                    rlNestCamLayout.setVisibility(View.VISIBLE);
                    ivCameraSnapshotView.setVisibility(View.VISIBLE);
                    rlCameraStatusLayout.setVisibility(View.VISIBLE);
                    rlCameraStatusLayout.setBackgroundColor(getResources().getColor(R.color.appForegroundColor));
                    tvCameraStatusView.setVisibility(View.GONE);
                    tvCameraStatusMessage.setVisibility(View.GONE);
                    buttonLearnHowToFix.setVisibility(View.GONE);
                    break;
                }
                case LIVE_FEED_OFFLINE_MODE: {
                    rlNestCamLayout.setVisibility(View.GONE);
                    ivCameraSnapshotView.setVisibility(View.GONE);
                    rlCameraStatusLayout.setVisibility(View.VISIBLE);
                    rlCameraStatusLayout.setBackgroundColor(getResources().getColor(R.color.colorTextDark));
                    tvCameraStatusView.setVisibility(View.VISIBLE);
                    tvCameraStatusMessage.setVisibility(View.VISIBLE);
                    buttonLearnHowToFix.setVisibility(View.GONE);
                    tvCameraStatusView.setText(R.string.cameraOffline);
                    tvCameraStatusMessage.setText(R.string.nest_cam_resolve);
                    // The offline view disables the switch and greys out and detaches the settings
                    // button; the other branches do not change them.
                    onOffSwitch.setEnabled(false);
                    tvCameraSettings.setAlpha(.5f);
                    tvCameraSettings.setOnClickListener(null);
                    break;
                }
                case LIVE_FEED_PRIVACY_MODE: {
                    rlNestCamLayout.setVisibility(View.GONE);
                    ivCameraSnapshotView.setVisibility(View.GONE);
                    rlCameraStatusLayout.setVisibility(View.VISIBLE);
                    rlCameraStatusLayout.setBackgroundColor(getResources().getColor(R.color.colorTextDark));
                    tvCameraStatusView.setVisibility(View.GONE);
                    // Privacy mode hides the snapshot and shows only the privacy message on a dark
                    // background.
                    tvCameraStatusMessage.setText(R.string.cameraPrivacy);
                    tvCameraStatusMessage.setVisibility(View.VISIBLE);
                    buttonLearnHowToFix.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * Refreshes the displayed status once the view has been created
     */
    public void reInit() {
        // Returns early while no view exists, because updateStatus writes to view fields.
        if (rootView != null) {
            updateStatus();
        }
    }

    /**
     * Recomputes the feed state and redraws it. The lines below call methods on device, so if the
     * fallback finds no "nestcam" device they will throw.
     */
    private void updateStatus() {
        if (device == null) {
            setDefaultDevice();
        }

        if (DLAppData.instance().isDeviceInTestMode(device)) {
            tvTestMode.setVisibility(View.VISIBLE);
        } else {
            tvTestMode.setVisibility(View.GONE);
        }

        // Offline is checked first, so an offline camera shows the offline view even when
        // isToggleOn is true.
        if (Utilities.getInstance().isSelectedCameraOffline(device)) {
            mCurrentSelectedVideoFeedState = LIVE_FEED_OFFLINE_MODE;
        } else {
            if (!isToggleOn) {
                mCurrentSelectedVideoFeedState = LIVE_FEED_PRIVACY_MODE;
            } else {
                mCurrentSelectedVideoFeedState = INIT_DISPLAY;
            }
        }
        updateLiveFeedViews();
        // Example: name "Porch" and structure-name "Home" give the title "Porch Home".
        tvCameraTitle.setText(device.getAttributeValue(NAME) + " " + device.getAttributeValue("structure-name"));
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the three views that register this fragment as their click
        // listener in initializeComponents.
        if (view.getId() == R.id.tvCameraSettings) {
            onCameraSettingsClick();
        } else if (view.getId() == R.id.ivHelpIcon) {
            onHelpClick();
        } else if (view.getId() == R.id.buttonLearnHowToFix) {
            onSolutionCenterLinkClick();
        }
    }

    /**
     * Only acts when hosted inside a CameraFragment; in any other parent it does nothing.
     */
    private void displayCameraListFragment() {
        if (getParentFragment() instanceof CameraFragment) {
            ((CameraFragment) getParentFragment()).displayCameraListFragment(false);
        }
    }

    private void onHelpClick() {
        // On single-pane layouts the camera list is shown first, so the user comes back to it from
        // help.
        if (!DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)) {
            displayCameraListFragment();
        }
        String solutionCenterUrl = Utilities.getInstance().getCompleteSupportUrl(device.getSupportUrl());

        // Open the solution center URL only when it exists and help is handled externally
        if (solutionCenterUrl != null && "true".equals(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getCapabilities().getHelpExternalToNative())) {
            if (!DLAppData.instance().isInternational()) {
                // The token task runs on the thread pool, so it is not queued behind other
                // AsyncTasks on the default serial executor.
                new GetATSWebTokenTask(getActivity(), solutionCenterUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        DLAppData.instance().setJumpFromCameraFullScreenTo(-1);

    }

    private void onSolutionCenterLinkClick() {

        // Uses the same gateway capability and region checks as onHelpClick.
        if ("true".equals(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getCapabilities().getHelpExternalToNative())) {
            if (!DLAppData.instance().isInternational()) {
                // Builds the offline help page by replacing "DEVICE_EDUCATION" in the device's
                // support URL with "OFFLINE".
                new GetATSWebTokenTask(getActivity(), device.getSupportUrl().replace("DEVICE_EDUCATION", "OFFLINE")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Settings open only when this fragment sits inside a CameraFragment, which itself sits inside
     * a DeviceFragment; otherwise the click does nothing.
     */
    private void onCameraSettingsClick() {
        if (getParentFragment() instanceof CameraFragment) {
            if (getParentFragment().getParentFragment() instanceof DeviceFragment) {
                if (!DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)) {
                    displayCameraListFragment();
                }
                ((DeviceFragment) getParentFragment().getParentFragment()).jumpToDeviceSettings(device);
            }
        }
    }

    /**
     * Looks up every view and wires its listener; it must run before updateStatus or any toggle
     * handling touches these fields.
     */
    protected void initializeComponents() {
        tvCameraTitle = (TextView) rootView.findViewById(R.id.tvCameraTitle);
        ivCameraSnapshotView = (ImageView) rootView.findViewById(R.id.ivCameraSnapshotView);
        rlCameraStatusLayout = (RelativeLayout) rootView.findViewById(R.id.rlCameraStatusLayout);
        tvCameraStatusView = (DefaultFontIconTypefaceLinearLayout) rootView.findViewById(R.id.tvCameraStatusView);
        tvCameraStatusMessage = (TextView) rootView.findViewById(R.id.tvCameraStatusMessage);
        TextView tvHelpIcon = (TextView) rootView.findViewById(R.id.ivHelpIcon);
        buttonLearnHowToFix = (Button) rootView.findViewById(R.id.buttonLearnHowToFix);

        buttonLearnHowToFix.setOnClickListener(this);

        // Without solution-center support the help icon is INVISIBLE instead of GONE, so it still
        // takes space in the layout, and no listener is set.
        if (DLAppData.instance().isSolutionCenterSupported()) {
            tvHelpIcon.setVisibility(View.VISIBLE);
            tvHelpIcon.setOnClickListener(this);
        } else {
            tvHelpIcon.setVisibility(View.INVISIBLE);
        }
        tvCameraSettings = (Button) rootView.findViewById(R.id.tvCameraSettings);
        tvCameraSettings.setOnClickListener(this);
        tvTestMode = (TextView) rootView.findViewById(R.id.tvTestMode);
        rlNestCamLayout = rootView.findViewById(R.id.nestCamLayout);
        tvNestCamImage = (TextView) rootView.findViewById(R.id.nestCamImage);

        // Tapping the status area opens an external app by package name; if the launch throws, the
        // exception is swallowed.
        rlCameraStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utilities.getInstance().openApp(getActivity(), "com.nest.android");
                } catch (Exception ignored) {

                }
            }
        });

        onOffSwitch = (CustomToggleButton) rootView.findViewById(R.id.nestStreamToggle);
        // Listens for a click rather than a checked change, so every tap opens the confirmation
        // dialog before any state changes.
        onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nestToggleOn();
            }
        });

    }

    /**
     * Fallback when no device was given: takes the first "nestcam" device, and leaves device null
     * if the list is null or empty.
     */
    private void setDefaultDevice() {
        ArrayList<Device> devicesofType = DLAppData.instance().getDevicesofType("nestcam");
        if ((null != devicesofType) && (0 < devicesofType.size())) {
            device = devicesofType.get(0);
        }
    }

    /**
     * Sets the Nest Cam Device
     * @param device the Nest Cam device to display
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Starts the activity from a headless proxy fragment added to the activity's fragment manager.
     * The proxy receives the result, passes it to this fragment's onActivityResult and then
     * removes itself.
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        final Fragment proxyFragment = new Fragment() {

            @Override
            public void onAttach(final Activity context) {
                super.onAttach(getActivity());
                // Runs when the proxy attaches, so the launch happens only once the transaction
                // below has been committed.
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                NestCamFragment.this.onActivityResult(requestCode, resultCode, data);
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        };

        // commitAllowingStateLoss lets the proxy be added and removed even after the activity has
        // saved its state.
        fragmentManager.beginTransaction().add(proxyFragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onDeviceChanged(final DeviceChangeRequest dcr) {
        // Only changes to this fragment's own device and to is_streaming are handled; other
        // devices and labels are ignored.
        if ((dcr != null) && (device != null) && (device.getDeviceGuid().equals(dcr.getDeviceId()))) {
            if (STREAMING_ATTRIBUTE.equals(dcr.getLabel())) {

                onOffSwitch.setOnCheckedChangeListener(null);
                // Updates the field and the switch on the UI thread, because they feed the views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a new value of "0" sets isToggleOn to true, which shows the
                        // snapshot; any other value clears it.
                        isToggleOn = dcr.getNewValue().equalsIgnoreCase("0");
                        onOffSwitch.setChecked(isToggleOn);
                        setToggleState();
                    }
                });

            }
        }
    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest dcr) {

    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest dcr) {

    }

    /**
     * With showSnapshot true it uses, in order, lastSnapshot, the cached snapshot for the device
     * guid, or a new fetch; with false it clears the image on the UI thread.
     */
    private void setShowSnapshot(boolean showSnapshot) {
        if (showSnapshot) {
            if (lastSnapshot == null) {
                if (DLAppData.instance().getSnapshot(device.getDeviceGuid()) == null) {
                    fetchDeviceSnapshot(null);
                } else {
                    lastSnapshot = DLAppData.instance().getSnapshot(device.getDeviceGuid());
                    updateImage();
                }
            } else {
                updateImage();
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivCameraSnapshotView.setImageBitmap(null);
                }
            });

        }
    }

    /**
     * Opens a non-cancelable confirmation dialog; nothing changes until the user confirms.
     */
    private void nestToggleOn() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        View promptsView = inflater.inflate(R.layout.dialog_delete_warning, null);
        TextView tvTitle = (TextView) promptsView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.camera_setting));
        TextView tvInfo = (TextView) promptsView.findViewById(R.id.tvInfo);

        // The placeholder is replaced with the target state: "off" when streaming is on now, "on"
        // when it is off.
        tvInfo.setText(getString(R.string.nest_cam_dialog).replace(TOGGLE_STATE,
                (isToggleOn) ?
                        getString(R.string.off) :
                        getString(R.string.on)));

        final TextView btnCancel = (TextView) promptsView.findViewById(R.id.btnCancel);
        btnCancel.setText(getActivity().getString(R.string.cancel));
        final TextView btnDelete = (TextView) promptsView.findViewById(R.id.btnDelete);
        btnDelete.setText(getActivity().getString(R.string.global_preferences_test_mode_confirm_dialog_confirm));

        final AlertDialog alertDialog = alertDialogBuilder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Sets the switch back to the unchanged isToggleOn, undoing the flip from the tap.
                onOffSwitch.setChecked(isToggleOn);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                    // On dual-pane layouts the parent is cast straight to CameraFragment, so this
                    // expects that parent.
                    CameraFragment cf = (CameraFragment) getParentFragment();
                    if (cf != null) {
                        cf.notiftyDataSetChanged();
                    }
                }
                // Flips the local state and redraws before the request is sent, so the UI shows
                // the new state before the device confirms it.
                isToggleOn = !isToggleOn;
                setToggleState();
                updateStatus();
                DLAppData.instance().refreshClock(false);
                // The last two arguments are always opposite: after turning on they are "0" then
                // "1", and after turning off "1" then "0".
                DeviceChangeRequest dcr = new DeviceChangeRequest(device.getDeviceGuid(), STREAMING_ATTRIBUTE, (!isToggleOn) ? "1" : "0", (isToggleOn) ? "1" : "0");
                DLAppData.instance().getDeviceDataController().requestChange(dcr, DLAppData.instance().getDeviceChangeRequestTimeout());

                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(promptsView, 0, 0, 0, 0);
        alertDialog.show();

    }

    /**
     * Shows or clears the snapshot first, then sets the switch to match isToggleOn.
     */
    private void setToggleState() {
        setShowSnapshot(isToggleOn);
        onOffSwitch.setChecked(isToggleOn);
    }

    /**
     * The guard fetches only for a started session with a REST manager, normal bandwidth, no
     * privacy mode and a "status" attribute of "0"; otherwise nothing happens.
     */
    private void fetchDeviceSnapshot(final ICameraSnapshotResultListener listener) {
        Log.d("FetchRequest", "Snapshot");
        if (!DLAppData.instance().isLogOff && (DLAppData.instance().getRestManager() != null) && !Utilities.getInstance().isDeviceLowBandwidth() && !Utilities.getInstance().isSelectedCameraInPrivacyMode(device) && "0".equals(device.getAttributeValue("status"))) {
            // A caller-supplied listener cancels and replaces any existing task; without one, a
            // task that is still RUNNING is left alone and this call returns.
            if ((listener != null) && (getDeviceSnapshotAsyncTask != null)) {
                getDeviceSnapshotAsyncTask.cancel(true);
                getDeviceSnapshotAsyncTask.clearListener();
                getDeviceSnapshotAsyncTask = null;
            } else {
                if ((getDeviceSnapshotAsyncTask != null) && (getDeviceSnapshotAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    return;
                }
            }

            if (listener == null)
                getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), device.getAttributeValue("snapshot_url"), new ICameraSnapshotResultListener() {
                    @Override
                    public void onCameraSnapshotAvailable(SnapShot snapShot) {
                        // Clears the task reference before the update, so the next
                        // fetchDeviceSnapshot call can start a new request.
                        if (getDeviceSnapshotAsyncTask != null) {
                            getDeviceSnapshotAsyncTask.clearListener();
                            getDeviceSnapshotAsyncTask = null;
                        }
                        updateDeviceSnapshot(snapShot);
                    }
                });
            else
                getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), device.getAttributeValue("snapshot_url"), listener);

            getDeviceSnapshotAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null result falls back to the cached snapshot for the device; if that is also null, the
     * current image stays.
     */
    private void updateDeviceSnapshot(SnapShot snapShot) {
        this.lastSnapshot = snapShot;
        if (null == lastSnapshot) {
            this.lastSnapshot = DLAppData.instance().getSnapshot(device.getDeviceGuid());
        }
        if (null != lastSnapshot) {
            updateImage();

        }
    }

    private void updateImage() {
        // Decodes on the calling thread and posts only the finished bitmap to the UI thread; a
        // null or zero-byte bitmap leaves the current image unchanged.
        final Bitmap decodedByte = Utilities.getInstance().convertEncodedStringToBitmap(lastSnapshot.getEncodedImage());
        if (decodedByte != null && (decodedByte.getByteCount() != 0)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivCameraSnapshotView.setImageBitmap(decodedByte);
                }
            });
        }
    }

}
