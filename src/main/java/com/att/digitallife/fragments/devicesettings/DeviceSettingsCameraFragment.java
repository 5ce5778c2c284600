/*
 * Shows and saves one camera's settings inside a parent fragment: privacy and audio toggles, clip
 * length and motion detection mode spinners, and rows that open the motion areas and camera
 * positions screens. onStart binds the views and sets their visibility from the selected device's
 * attributes and the user's master flag. onResume then selects spinner entries from the stored
 * attributes and dims controls while privacy is on. Save and Cancel each ask for confirmation; a
 * confirmed Save sends name, location and the four camera attributes as change requests. Both then
 * point the parent's camera fragments at this device and call the parent's cancel callback to
 * close.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.camera.CameraFragment;
import com.att.digitallife.fragments.camera.CameraListFragment;
import com.att.digitallife.fragments.camera.CameraLiveFeedFragment;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.Arrays;
import java.util.List;

/**
 * Relies on the base class for deviceSelected, rootView, viewFlipper, the name field, the new
 * floor and room codes, sendChange, refreshUI and the default click handling.
 */
public class DeviceSettingsCameraFragment extends BaseDeviceSettingsExpandedFragment implements View.OnClickListener
{
    /**
     * Bundle key that carries the device guid to the position and motion area screens opened
     * through the parent.
     */
    private static final String DEVICE_ARG1_KEY = "deviceId";
    private final String TAG = getClass().getSimpleName();

    /**
     * These tags must match the tags the parent camera fragment gives its child list and live feed
     * fragments, or the lookups on Save and Cancel return null.
     */
    private static final String CAMERA_LIST_FRAGMENT_TAG = "CameraList";
    private static final String CAMERA_LIVE_FEED_FRAGMENT_TAG = "LiveFeed";

    private Spinner motionZoneTypeValues;
    private Spinner spinnerCaptureLengthValues;
    /**
     * Both listeners are set in onAttach only when the parent fragment implements the interface,
     * and are cleared in onDetach; while null, Save and Cancel skip all parent handling.
     */
    private OnCancelSettingsListener listener;
    private ISettingsListener cameraSettingsListener;
    private Activity activity;
    private CustomToggleButton togglePrivacyMode;
    private CustomToggleButton toggleAudioMode;
    private View tvStreamingDisabled;
    private View rlCameraMotionSettings;
    private View tvNoMotionDetection;

    /**
     * True from each onResume until the first delayed selection callback runs, so the automatic
     * first selection does not move accessibility focus.
     */
    private boolean initialSpinnerSelection = true;

    /**
     * Arguments are only stored here; the fields the base class needs are presumably read from
     * them elsewhere, as nothing in this class reads them.
     */
    public static DeviceSettingsCameraFragment newInstance(Bundle args) {
        DeviceSettingsCameraFragment fragment = new DeviceSettingsCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parent fragment, not the activity, is checked for the two listener interfaces, so this
     * fragment only reports back when nested in a parent that implements them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if(getParentFragment() instanceof ISettingsListener) {
            cameraSettingsListener = (ISettingsListener) getParentFragment();

        }
        getParentFragment();
        if(getParentFragment() instanceof OnCancelSettingsListener) {
            listener = (OnCancelSettingsListener) getParentFragment();
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        cameraSettingsListener = null;
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in the base class field, which every later lookup in onStart,
        // onActivityCreated and the dialogs reads.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_expanded_camera, container, false);
        ForeSee.registerFragmentView(rootView);
        return rootView;
    }

    /**
     * All views are looked up and all listeners attached here, so they are set again each time the
     * fragment starts, for example after returning from the motion areas screen.
     */
    @Override
    public void onStart(){
        super.onStart();
        Button btnSave = (Button)(rootView.findViewById(R.id.btnSaveDeviceSettings));
        btnSave.setOnClickListener(this);

        View llPrivacySettings = rootView.findViewById(R.id.llPrivacySettings);
        tvStreamingDisabled = rootView.findViewById(R.id.tvStreamingDisabled);
        // Until the user's authentication is known, the rows are hidden as for a user who is not
        // master.
        boolean isMaster = DLAppData.instance().getUserAuthentication() != null && DLAppData.instance().getUserAuthentication().isMaster();
        // The privacy row needs both a master user and a "privacy" attribute on the device; a
        // device without the attribute hides the row for everyone.
        llPrivacySettings.setVisibility(isMaster && deviceSelected.getAttributeValue("privacy") != null ? View.VISIBLE : View.GONE);
        togglePrivacyMode = (CustomToggleButton) rootView.findViewById(R.id.togglePrivacyMode);
        // The privacy toggle's check listener is attached only at the end of this method, so on
        // the first start this initial check opens no privacy dialog.
        if (Utilities.getInstance().isSelectedCameraInPrivacyMode(deviceSelected)) {
            togglePrivacyMode.setChecked(true);
        }
        View llAudioSettings = rootView.findViewById(R.id.llAudioSettings);
        // Same rule as the privacy row, keyed on the "audio" attribute.
        llAudioSettings.setVisibility(isMaster && deviceSelected.getAttributeValue("audio") != null ? View.VISIBLE : View.GONE);
        toggleAudioMode = (CustomToggleButton) rootView.findViewById(R.id.toggleAudioMode);
        // The audio toggle starts on only for the exact value "1-way". Any other value leaves it
        // off, and Save then sends "off". Its check listener, attached below, is dropped first, so
        // a later start (back from the motion areas screen) opens no audio notice.
        toggleAudioMode.setOnCheckedChangeListener(null);
        if ("1-way".equals(deviceSelected.getAttributeValue("audio"))) {
            toggleAudioMode.setChecked(true);
        }

        spinnerCaptureLengthValues = (Spinner) rootView.findViewById(R.id.spinnerCaptureLengthValues);
        motionZoneTypeValues = (Spinner) rootView.findViewById(R.id.motionZoneTypes);

        // Both spinners take their entries from resource arrays, so the saved values are derived
        // from list positions, not from the entry text.
        String[] captureLengthValues = getResources().getStringArray(R.array.camera_video_capture_length_values);
        List<String> captureLengthValuesList = Arrays.asList(captureLengthValues);
        ArrayAdapter captureLengthValuesAdapter = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item, captureLengthValuesList);
        captureLengthValuesAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spinnerCaptureLengthValues.setAdapter(captureLengthValuesAdapter);

        String[] motionDetectionTypes = getResources().getStringArray(R.array.camera_motion_detection_type_values);
        List<String> motionDetectionTypesList = Arrays.asList(motionDetectionTypes);
        ArrayAdapter motionDetectionTypesAdapter = new ArrayAdapter(getActivity(), R.layout.custom_spinner_item, motionDetectionTypesList);
        motionDetectionTypesAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        motionZoneTypeValues.setAdapter(motionDetectionTypesAdapter);

        View posSettingsView = rootView.findViewById(R.id.cameraPositionsSettings);
        // The positions row appears only for a pan-tilt camera that is not offline; otherwise it
        // is hidden and has no click listener.
        if (deviceSelected != null && Utilities.getInstance().isPanTiltCamera(deviceSelected)
                && !Utilities.getInstance().isSelectedCameraOffline(deviceSelected)) {
            posSettingsView.setVisibility(View.VISIBLE);
            posSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On low bandwidth the click only shows a toast and never navigates.
                    if (Utilities.getInstance().isDeviceLowBandwidth()) {
                        Toast.makeText(getActivity(), R.string.camera_positions_not_available_low_bandwidth, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Any open live feed player is closed before the positions screen is
                    // requested, so two players are not left running.
                    if (DLAppData.instance().getCurrentLiveCameraSelectedDevice() != null) {
                        DLAppData.instance().closeLiveFeedDLPlayerInstance();
                    }
                    Bundle fragmentBundle = new Bundle();
                    fragmentBundle.putString(DEVICE_ARG1_KEY, deviceSelected.getDeviceGuid());
                    // 2 opens the camera positions settings
                    cameraSettingsListener.onSettingsItemClick(ISettingsListener.POSITION_SETTINGS, fragmentBundle);
                }
            });
        } else {
            posSettingsView.setVisibility(View.GONE);
        }

        rlCameraMotionSettings = rootView.findViewById(R.id.rlCameraMotionSettings);
        // The motion areas row is shown only when the device reports a "motion-detection-areas"
        // attribute.
        if (deviceSelected != null && deviceSelected.getAttributeValue("motion-detection-areas") != null) {
            rlCameraMotionSettings.setVisibility(View.VISIBLE);
            rlCameraMotionSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle fragmentBundle = new Bundle();
                    fragmentBundle.putString(DEVICE_ARG1_KEY, deviceSelected.getDeviceGuid());
                    // 1 opens the motion detection areas settings
                    cameraSettingsListener.onSettingsItemClick(ISettingsListener.MOTION_SETTINGS, fragmentBundle);
                }
            });
        } else {
            rlCameraMotionSettings.setVisibility(View.GONE);
        }

        View rlMotionTypes = rootView.findViewById(R.id.rlMotionTypes);
        // The motion type row follows the "motion-detection-mode" attribute in the same way,
        // though its spinner is still filled and saved either way.
        if (deviceSelected != null && deviceSelected.getAttributeValue("motion-detection-mode") != null) {
            rlMotionTypes.setVisibility(View.VISIBLE);
        } else {
            rlMotionTypes.setVisibility(View.GONE);
        }
        tvNoMotionDetection = rootView.findViewById(R.id.tvNoMotionDetection);

        motionZoneTypeValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                // Selecting the second entry (position 1) greys out and disables the motion areas
                // row and shows the no motion detection note; any other position restores them.
                if (position == 1) {
                    rlCameraMotionSettings.setEnabled(false);
                    rlCameraMotionSettings.setAlpha(0.5f);
                    tvNoMotionDetection.setVisibility(View.VISIBLE);
                } else {
                    rlCameraMotionSettings.setEnabled(true);
                    rlCameraMotionSettings.setAlpha(1.0f);
                    tvNoMotionDetection.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> view) {}
        });

        togglePrivacyMode.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View view, boolean isChecked) {
                // Checking privacy only opens the confirmation; the controls are dimmed later, by
                // the dialog's accept button, not here.
                if (isChecked) {
                    privacyModePopup();
                } else {
                    tvStreamingDisabled.setVisibility(View.GONE);
                    toggleAudioMode.setEnabled(true);
                    toggleAudioMode.setAlpha(1.0f);
                    spinnerCaptureLengthValues.setEnabled(true);
                    spinnerCaptureLengthValues.setAlpha(1.0f);
                    rlCameraMotionSettings.setEnabled(true);
                    rlCameraMotionSettings.setAlpha(1.0f);
                    motionZoneTypeValues.setEnabled(true);
                    motionZoneTypeValues.setAlpha(1.0f);
                }
            }
        });

        // Turning audio on opens the confirmation. Turning it off needs none.
        toggleAudioMode.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckChanged(View view, boolean isChecked) {
                if (isChecked) {
                    audioModePopup();
                }
            }
        });
    }

    /**
     * Reuses the delete warning layout with privacy texts; decline and accept are its cancel and
     * delete buttons.
     */
    private void privacyModePopup() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final View alertDialogView=inflater.inflate(R.layout.dialog_delete_warning, null);
        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.dialogHeaderPrivacyOn));
        TextView tvInfo = (TextView) alertDialogView.findViewById(R.id.tvInfo);
        tvInfo.setText(getString(R.string.dialogInfoPrivacyOn));
        TextView btnCancel = (TextView) alertDialogView.findViewById(R.id.btnCancel);
        btnCancel.setText(getString(R.string.decline));
        TextView btnDelete = (TextView) alertDialogView.findViewById(R.id.btnDelete);
        btnDelete.setText(getString(R.string.accept));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                alertDialog.dismiss();
                // Unchecking fires the toggle's listener with false, which restores the controls,
                // so declining leaves the screen as it was before the check.
                togglePrivacyMode.setChecked(false);
            }
        });
        // Accept leaves the toggle checked and dims audio, clip length, motion areas and motion
        // type, and shows the streaming disabled note.
        btnDelete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                alertDialog.dismiss();
                tvStreamingDisabled.setVisibility(View.VISIBLE);
                toggleAudioMode.setEnabled(false);
                toggleAudioMode.setAlpha(0.5f);
                spinnerCaptureLengthValues.setEnabled(false);
                spinnerCaptureLengthValues.setAlpha(0.5f);
                rlCameraMotionSettings.setEnabled(false);
                rlCameraMotionSettings.setAlpha(0.5f);
                motionZoneTypeValues.setEnabled(false);
                motionZoneTypeValues.setAlpha(0.5f);
            }
        });
        // The dialog cannot be dismissed by back or an outside touch, so the toggle always ends in
        // a state chosen by one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(alertDialogView, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * Same dialog pattern as for privacy; accept only closes the dialog and the toggle stays
     * checked, decline unchecks it.
     */
    private void audioModePopup() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final View alertDialogView=inflater.inflate(R.layout.dialog_delete_warning, null);
        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.dialogHeaderAudioOn));
        TextView tvInfo = (TextView) alertDialogView.findViewById(R.id.tvInfo);
        tvInfo.setText(getString(R.string.dialogInfoAudioOn));
        TextView btnCancel = (TextView) alertDialogView.findViewById(R.id.btnCancel);
        btnCancel.setText(getString(R.string.decline));
        TextView btnDelete = (TextView) alertDialogView.findViewById(R.id.btnDelete);
        btnDelete.setText(getString(R.string.accept));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                alertDialog.dismiss();
                toggleAudioMode.setChecked(false);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(alertDialogView, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * viewFlipper is a base class field; it is read from the root view here, after onCreateView
     * has set rootView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume so the first spinner callback after this point is treated as
        // automatic.
        initialSpinnerSelection = true;
        try
        {
            // A missing motion mode selects position 0; a non-numeric one throws and jumps to the
            // catch, skipping the clip length selection.
            int motionDetectionModeIndex = (deviceSelected.getAttributeValue("motion-detection-mode") != null) ?
                    Integer.parseInt(deviceSelected.getAttributeValue("motion-detection-mode")) : 0;

            motionZoneTypeValues.setSelection(motionDetectionModeIndex, false);

            // Integer.parseInt throws NumberFormatException on null or non-numeric text, so a
            // missing clip length lands in the catch and selects the first entry.
            int captureLengthValue = Integer.parseInt(deviceSelected.getAttributeValue("clip-length"));
            if (captureLengthValue > 0) {
                // Entries step by 5 starting at 5: a stored 15 gives index 15 / 5 - 1 = 2, and
                // Save writes back 5 * (2 + 1) = 15; a stored 12 gives index 1, which Save writes
                // back as 10.
                spinnerCaptureLengthValues.setSelection((captureLengthValue / 5) - 1, false);
            } else {
                spinnerCaptureLengthValues.setSelection(0, false);
            }
        }
        catch (NumberFormatException ex)
        {
            LLog.e(TAG, ex);
            spinnerCaptureLengthValues.setSelection(0, false);
        }

        // The listener is attached after the selection above, so the selection itself is not
        // reported here; the first callback that does arrive only clears the flag.
        spinnerCaptureLengthValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    // The 400 ms delay lets the selection settle before the spinner takes focus
                    // and sends a focus event for accessibility services.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (spinnerCaptureLengthValues != null && !initialSpinnerSelection) {
                                ((Spinner) selectedItemView.getParent()).setFocusable(true);
                                ((Spinner) selectedItemView.getParent()).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                            // Cleared on every run, so only the first callback after a resume
                            // skips the focus event.
                            initialSpinnerSelection = false;
                        }
                    }, 400);
                } catch (Exception ex) {}
            }

            public void onNothingSelected(AdapterView<?> view) {}
        });


        // After 1000 ms, when the privacy toggle was already on from the device attribute, the
        // same four controls are dimmed as after accepting the privacy dialog; the streaming note
        // is not shown here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (togglePrivacyMode.isChecked()) {
                    toggleAudioMode.setEnabled(false);
                    toggleAudioMode.setAlpha(0.5f);
                    spinnerCaptureLengthValues.setEnabled(false);
                    spinnerCaptureLengthValues.setAlpha(0.5f);
                    rlCameraMotionSettings.setEnabled(false);
                    rlCameraMotionSettings.setAlpha(0.5f);
                    motionZoneTypeValues.setEnabled(false);
                    motionZoneTypeValues.setAlpha(0.5f);
                }
            }
        }, 1000);
    }

    /**
     * Handles only the save and cancel buttons here; any other view id goes to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSaveDeviceSettings) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            final View alertDialogView=inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.doorlock_codes_save_dialog_header);
            TextView tvInfo = (TextView) alertDialogView.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.doorlock_codes_save_dialog_header_message);
            TextView btnCancel = (TextView) alertDialogView.findViewById(R.id.btnCancel);
            btnCancel.setText(getString(R.string.doorlock_codes_save_dialog_cancel));
            TextView btnDelete = (TextView) alertDialogView.findViewById(R.id.btnDelete);
            btnDelete.setText(getString(R.string.doorlock_codes_save_dialog_confirm));
            // The builder gets no content; the layout is attached later with zero padding through
            // setView.
            final AlertDialog alertDialog = alertDialogBuilder.create();
            btnCancel.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {

                    // Update the name if it changed
                    if(deviceSelected.getAttributeValue("name") != null && !deviceSelected.getAttributeValue("name").equals(etDeviceSettingsName.getText().toString())){
                        // A changed name is sent only if it passes the base class validation; the
                        // old name goes with the request, and the return code is only logged.
                        if(isNameValidated(etDeviceSettingsName.getText().toString())) {
                            DeviceChangeRequest dcr = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), "name", etDeviceSettingsName.getText().toString(), deviceSelected.getAttributeValue("name"));

                            int ret = DLAppData.instance().getDeviceDataController().requestChange(dcr, DLAppData.instance().getDeviceChangeRequestTimeout());
                            if (ret == 0) {
                                LLog.d(TAG, "dcr returns 0");
                            } else {
                                LLog.d(TAG, "dcr returns !0");
                            }
                        }
                    }
                    // Location is sent when a floor code is set and either the stored location has
                    // at least 7 characters whose first 7 differ from floor plus room code, or the
                    // stored location is shorter than 7; with an empty or null floor code nothing
                    // is sent.
                    if(deviceSelected.getAttributeValue("location") != null &&
                               (deviceSelected.getAttributeValue("location").length() > 6 && (floorCodeNew != null && !"".equalsIgnoreCase(floorCodeNew) && !floorCodeNew.isEmpty()) && !deviceSelected.getAttributeValue("location").substring(0, 7).equals(floorCodeNew + roomCodeNew) ||
                                 deviceSelected.getAttributeValue("location").length() < 7 && (floorCodeNew != null && !"".equalsIgnoreCase(floorCodeNew) && !floorCodeNew.isEmpty()))){
                        // The new location is floor code, room code and the fixed suffix "100",
                        // without the old value, and its return code is ignored.
                        DeviceChangeRequest dcr = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), "location", floorCodeNew + roomCodeNew + "100");
                        DLAppData.instance().getDeviceDataController().requestChange(dcr, DLAppData.instance().getDeviceChangeRequestTimeout());
                    }

                    // Clip length, motion mode, privacy and audio are sent on every save, changed
                    // or not.
                    sendChange("clip-length", "" + (5 * (spinnerCaptureLengthValues.getSelectedItemPosition() + 1)));
                    // The motion mode is sent as the spinner position, the same index onResume
                    // reads back from the attribute.
                    sendChange("motion-detection-mode", "" + motionZoneTypeValues.getSelectedItemPosition());
                    // Privacy is saved as "on" or "off", and audio below as "1-way" or "off",
                    // following the toggle states.
                    if (togglePrivacyMode != null) {
                        if (togglePrivacyMode.isChecked()) {
                            sendChange("privacy", "on");
                        } else {
                            sendChange("privacy", "off");
                        }
                    }
                    if (toggleAudioMode != null) {
                        if (toggleAudioMode.isChecked()) {
                            sendChange("audio", "1-way");
                        } else {
                            sendChange("audio", "off");
                        }
                    }

                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);
                    // Without the cancel listener the dialog just closes and the screen stays
                    // open.
                    if (listener != null) {
                        if (deviceSelected != null) {
                            Fragment targetFragment = getParentFragment();
                            if (deviceSelected != null && targetFragment != null && targetFragment instanceof CameraFragment) {
                                Fragment camFragment = null;
                                // In dual pane layout the live feed fragment is pointed at this
                                // device and restarts playback, and the camera list is refreshed.
                                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                                    camFragment = targetFragment.getChildFragmentManager().findFragmentByTag(CAMERA_LIVE_FEED_FRAGMENT_TAG);
                                    CameraListFragment listFragment = (CameraListFragment)targetFragment.getChildFragmentManager().findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
                                    if (listFragment != null) {
                                        listFragment.refreshList();
                                    }
                                    ((CameraLiveFeedFragment) camFragment).setDevice(deviceSelected);
                                    final CameraLiveFeedFragment liveFeedFragment = (CameraLiveFeedFragment) camFragment;
                                    liveFeedFragment.startPlayBack(true);
                                }
                                else {
                                    // In single pane layout only the list fragment is looked up,
                                    // and no playback is started.
                                    camFragment = targetFragment.getChildFragmentManager().findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
                                }

                                // The device guid goes under "deviceId" when the fragment was
                                // opened from full screen, otherwise under "deviceId1", together
                                // with SHOW_CAMERA true; putAll merges into the existing
                                // arguments, overwriting those keys.
                                if (camFragment != null && camFragment.getArguments() != null) {
                                    Bundle args = new Bundle();
                                    boolean isFullscreen = camFragment.getArguments().getBoolean("FROM_FULL", false);
                                    args.putString(isFullscreen ? "deviceId" : "deviceId1", deviceSelected.getDeviceGuid());
                                    args.putBoolean("SHOW_CAMERA", true);
                                    camFragment.getArguments().putAll(args);
                                }
                            }
                        }

                        // The parent's cancel callback closes the settings screen after saving as
                        // well as after cancelling.
                        listener.onCancelClick();
                    }
                    // Dismissed last, after all change requests and parent updates have been
                    // issued.
                    alertDialog.dismiss();
                }
            });
            alertDialog.setView(alertDialogView, 0, 0, 0, 0);
            alertDialog.show();

            // With an accessibility service on, after 500 ms the dialog title takes accessibility
            // focus and gets a content description from a string resource.
            final AccessibilityManager am = (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if(am.isEnabled()){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final TextView alertTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
                        if(alertTitle != null){
                            alertTitle.setFocusable(true);
                            alertTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                            alertTitle.setContentDescription(getString(R.string.activity_label_blank_for_cato));
                        }
                    }
                }, 500);
            }


        }
        else if (v.getId() == R.id.btnCancelDeviceSettings){
            // Cancel asks for confirmation with its own texts; declining only closes the dialog.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            final View alertDialogView=inflater.inflate(R.layout.dialog_delete_warning, null);
            TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.generic_cancel_dialog_header);
            TextView tvInfo = (TextView) alertDialogView.findViewById(R.id.tvInfo);
            tvInfo.setText(R.string.generic_cancel_dialog_message);
            TextView btnCancel = (TextView) alertDialogView.findViewById(R.id.btnCancel);
            btnCancel.setText(getString(R.string.generic_cancel_dialog_cancel));
            TextView btnDelete = (TextView) alertDialogView.findViewById(R.id.btnDelete);
            btnDelete.setText(getString(R.string.generic_cancel_dialog_confirm));
            final AlertDialog alertDialog = alertDialogBuilder.create();
            btnCancel.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // refreshUI from the base class runs before the parent is updated, and only
                    // when a device is selected.
                    if (deviceSelected != null) {
                        refreshUI();
                    }

                    ((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);
                    if (listener != null) {
                        if (deviceSelected != null) {
                            Fragment targetFragment = getParentFragment();
                            if (deviceSelected != null && targetFragment != null && targetFragment instanceof CameraFragment) {
                                Fragment camFragment = null;

                                // Unlike Save, the dual pane branch here does not refresh the
                                // camera list.
                                if (getResources().getBoolean(R.bool.is_dual_pane)) {
                                    camFragment = targetFragment.getChildFragmentManager().findFragmentByTag(CAMERA_LIVE_FEED_FRAGMENT_TAG);
                                    ((CameraLiveFeedFragment) camFragment).setDevice(deviceSelected);
                                    final CameraLiveFeedFragment liveFeedFragment = (CameraLiveFeedFragment) camFragment;
                                    liveFeedFragment.startPlayBack(true);
                                } else {
                                    camFragment = targetFragment.getChildFragmentManager().findFragmentByTag(CAMERA_LIST_FRAGMENT_TAG);
                                }

                                if (camFragment != null && camFragment.getArguments() != null) {
                                    Bundle args = new Bundle();
                                    boolean isFullscreen = camFragment.getArguments().getBoolean("FROM_FULL", false);
                                    args.putString(isFullscreen ? "deviceId" : "deviceId1", deviceSelected.getDeviceGuid());
                                    args.putBoolean("SHOW_CAMERA", true);
                                    camFragment.getArguments().putAll(args);
                                }
                            }
                        }

                        // Closes the settings screen through the parent, as on Save.
                        listener.onCancelClick();
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.setView(alertDialogView, 0, 0, 0, 0);
            alertDialog.show();
        }
        else{
            // Other clicks, such as those the base class wires up itself, are handled by the base
            // class.
            super.onClick(v);
        }
    }
}
