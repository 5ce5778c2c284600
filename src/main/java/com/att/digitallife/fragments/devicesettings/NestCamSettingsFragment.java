/*
 * Shows a Nest camera's settings screen, with video and audio status labels read from the selected
 * device's attributes and a streaming switch that asks for confirmation before it sends a change.
 * onCreateView inflates and wires the views, and onStart and refreshUI both call loadSettings to
 * sync the labels and the isToggleOn field from the device. Clicking the switch opens a dialog.
 * Confirming flips isToggleOn, updates the refresh clock and submits a DeviceChangeRequest through
 * the app data's device controller, while cancelling restores the switch.
 */
package com.att.digitallife.fragments.devicesettings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.foresee.sdk.ForeSee;

/**
 * Uses rootView, deviceSelected and the remove row from the base class; when deviceSelected is
 * null, loadSettings only hides the remove row.
 */
public class NestCamSettingsFragment extends BaseDeviceSettingsExpandedFragment
{
	protected RelativeLayout rlDeviceSettingsRemoveDevice1;

    private CustomToggleButton onOffSwitch;
    /**
     * True when the device reports the streaming attribute as "0"; the dialog text and the change
     * request read this field, not the switch's own checked state.
     */
    private boolean isToggleOn;

    private TextView tvVideoSetting;
    private TextView tvAudioSetting;
    private final String VIDEO_ATTRIBUTE = "is_video_history_enabled";
    private final String AUDIO_ATTRIBUTE = "is_audio_input_enabled";
    private final String STREAMING_ATTRIBUTE = "is_streaming";
    /**
     * Placeholder inside the nest_cam_dialog string, swapped for the on or off text before the
     * dialog is shown.
     */
    private static final String TOGGLE_STATE = "XX";
    

	/**
	 * Stores the extras as fragment arguments, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static NestCamSettingsFragment newInstance(Bundle extras) {
		NestCamSettingsFragment fragment = new NestCamSettingsFragment();
		fragment.setArguments(extras);
		return fragment;
	}
			
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_nestcam, container,false);
		tvVideoSetting = (TextView)rootView.findViewById(R.id.video_setting);
		tvAudioSetting = (TextView)rootView.findViewById(R.id.audio_setting);
		onOffSwitch = (CustomToggleButton) rootView.findViewById(R.id.onOffToggle);
		onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nestToggleOn();
            }
        });

        // Forwards clicks to the inherited remove row, which loadSettings hides, so this row is
        // the visible way to trigger removal.
        rlDeviceSettingsRemoveDevice1 =(RelativeLayout)rootView.findViewById(R.id.rlDeviceSettingsRemoveDevice1);
        rlDeviceSettingsRemoveDevice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               rlDeviceSettingsRemoveDevice.callOnClick();
            }
        });
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading each time the fragment starts picks up attribute changes made while it was
		// stopped.
		loadSettings();
	}

	private void loadSettings()
	{
		rlDeviceSettingsRemoveDevice.setVisibility(View.GONE);
		if (deviceSelected != null) {

			// Example: a streaming value of "0" sets isToggleOn to true, and "1" sets it to false.
			isToggleOn = "0".equals(deviceSelected.getAttributeValue(STREAMING_ATTRIBUTE));
			tvVideoSetting.setText(!deviceSelected.getAttributeValue(VIDEO_ATTRIBUTE).equals("0")?getResources().getString(R.string.disabled):getResources().getString(R.string.enabled));
			tvAudioSetting.setText(!deviceSelected.getAttributeValue(AUDIO_ATTRIBUTE).equals("0")?getResources().getString(R.string.off):getResources().getString(R.string.on));
			onOffSwitch.setChecked(deviceSelected.getAttributeValue(STREAMING_ATTRIBUTE).equalsIgnoreCase("0"));
			setToggleState();
		}
	}

	private void setToggleState(){
		onOffSwitch.setChecked(isToggleOn);
	}

	private void nestToggleOn(){
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Create a new AlertDialog Builder
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View loutCanceled = li.inflate(R.layout.dialog_delete_warning, null);
		((TextView)loutCanceled.findViewById(R.id.tvTitle)).setText(getString(R.string.camera_setting));
		((TextView)loutCanceled.findViewById(R.id.tvInfo)).setText(getString(R.string.nest_cam_dialog).replace(TOGGLE_STATE,getString(isToggleOn?R.string.off:R.string.on)));

		final TextView cancelButton=(TextView)loutCanceled.findViewById(R.id.btnCancel);
		cancelButton.setText(getActivity().getString(R.string.cancel));

		final TextView deleteButton=(TextView)loutCanceled.findViewById(R.id.btnDelete);
		deleteButton.setText(getActivity().getString(R.string.global_preferences_test_mode_confirm_dialog_confirm));
		final AlertDialog alertDialog = builder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Resets the switch to the stored state, so a cancelled click leaves no visible
                // change.
                onOffSwitch.setChecked(isToggleOn);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flipped first so that the change request below is built from the new state.
                isToggleOn = !isToggleOn;
                setToggleState();

                // update the device refresh clock
                DLAppData.instance().refreshClock(false);


                // When isToggleOn is now true this passes "0" then "1"; when it is false, it
                // passes "1" then "0".
                DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(deviceSelected.getDeviceGuid(), STREAMING_ATTRIBUTE, isToggleOn?"0":"1", isToggleOn?"1":"0");
                DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());

                alertDialog.dismiss();
            }
        });
		// The dialog can't be dismissed by the back key or an outside touch, so it closes only
		// through the two buttons, each of which restores or commits the switch state.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setView(loutCanceled,0,0,0,0);
		alertDialog.show();
	}
	@Override
	public void refreshUI() {
		super.refreshUI();
		// Repeats the onStart sync so that data refreshes from the base class reach the labels and
		// the switch.
		loadSettings();
	}
}
