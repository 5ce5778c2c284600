/*
 * Displays and edits a photo detector's settings: a walk-test toggle, three sensitivity buttons
 * that act as one choice, and a link to the device's photo archive. The controls are filled from
 * the selected device's attributes on every resume (loadData) and updated again by device change
 * notifications (onDeviceChanged); both paths set sensitivity through
 * updatedSensitivityUIElements. Changes are sent only when the user confirms the dialog opened by
 * the save button. The parent fragment supplies the callbacks, which are picked up in onAttach and
 * cleared in onDetach.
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
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.device.AllDevicesFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.customtogglebutton.ToggleButton;
import com.foresee.sdk.ForeSee;

public class DeviceSettingsPhotoDetectorFragment extends BaseDeviceSettingsExpandedFragment implements
		DLAppConstants, IDeviceChangeListener, View.OnClickListener {

	/**
	 * Tag for every LLog call in this class.
	 */
	private static final String TAG = "DeviceSettingsDoorLockFragment";

	/**
	 * Walk-test switch; it is checked for any operation-mode value other than "0".
	 */
	private CustomToggleButton customTogglePhotoDetectorWalkTest;
	/**
	 * Sensitivity buttons; updatedSensitivityUIElements keeps exactly one of them checked once a
	 * value has been applied.
	 */
	private ToggleButton photoDetectorSensitivityLow, photoDetectorSensitivityMedium, photoDetectorSensitivityHigh;

	/**
	 * Both listeners are null unless the parent fragment implements the interface, so each use
	 * must check for null.
	 */
	private ISettingsListener settingsListener;
	private OnCancelSettingsListener listener;

	/**
	 * Internal form of the device's "sensitivity" attribute, which arrives as text in any letter
	 * case.
	 */
	private enum ENUM_PHOTO_DETECTOR_SENSITIVITY {
		LOW, MEDIUM, HIGH
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor, so arguments
	 * must go through newInstance.
	 */
	public DeviceSettingsPhotoDetectorFragment(){}

	public static DeviceSettingsPhotoDetectorFragment newInstance(Bundle args) {
		DeviceSettingsPhotoDetectorFragment fragment = new DeviceSettingsPhotoDetectorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Take the callbacks from the parent fragment if it implements them
		if (getParentFragment() instanceof ISettingsListener) {
			settingsListener = (ISettingsListener) getParentFragment();
		}
		if (getParentFragment() instanceof OnCancelSettingsListener) {
			listener = ((OnCancelSettingsListener) getParentFragment());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root must be a RelativeLayout, or this cast throws.
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_photo_detector, container, false);

		customTogglePhotoDetectorWalkTest = ((CustomToggleButton) rootView.findViewById(R.id.customTogglePhotoDetectorWalkTest));

		photoDetectorSensitivityLow = (ToggleButton)rootView.findViewById(R.id.photoDetectorSensitivityLow);
		// Each sensitivity button sends its clicks to this fragment's onClick, which selects the
		// matching level.
		photoDetectorSensitivityLow.setOnClickListener(this);

		photoDetectorSensitivityMedium = (ToggleButton)rootView.findViewById(R.id.photoDetectorSensitivityMedium);
		photoDetectorSensitivityMedium.setOnClickListener(this);

		photoDetectorSensitivityHigh = (ToggleButton)rootView.findViewById(R.id.photoDetectorSensitivityHigh);
		photoDetectorSensitivityHigh.setOnClickListener(this);

		((LinearLayout)rootView.findViewById(R.id.llPhotoDetectorPhotoArhive)).setOnClickListener(this);
		// The inflated view is registered with ForeSee before it is returned.
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// viewFlipper is looked up only here, so it stays unset until the activity has been
		// created.
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);

	}

	@Override
	public void onResume() {
		super.onResume();
		LLog.d(TAG, "onResume");
		// Reloading on every resume makes the controls show the device's current attributes after
		// returning to this screen.
		loadData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the parent references so a detached fragment cannot call back into its parent.
		settingsListener = null;
		listener = null;
	}

	@Override
	public void onDeviceChanged(DeviceChangeRequest dcr) {
		super.onDeviceChanged(dcr);

		// The label is matched with contains, and a null new value is skipped; a value other than
		// low/medium/high leaves the buttons as they are.
		if (dcr.getLabel().contains("sensitivity") && dcr.getNewValue() != null) {
			if (dcr.getNewValue().equalsIgnoreCase("LOW")) {
				updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.LOW);
			}else if (dcr.getNewValue().equalsIgnoreCase("MEDIUM")) {
				updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.MEDIUM);
			}else if (dcr.getNewValue().equalsIgnoreCase("HIGH")) {
				updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.HIGH);
			}
		}else if (dcr.getLabel().contains("operation-mode") && dcr.getNewValue() != null) {
			// String.valueOf keeps the comparison textual, so "0" unchecks the switch and any
			// other value, such as "5", checks it.
			if(String.valueOf(dcr.getNewValue()).equals("0"))
				customTogglePhotoDetectorWalkTest.setChecked(false);
			else
				customTogglePhotoDetectorWalkTest.setChecked(true);

		}

	}

	@Override
	public void onDeviceChangeRequestPending(DeviceChangeRequest dcr) {
		super.onDeviceChangeRequestPending(dcr);
	}

	@Override
	public void onDeviceChangeRequestStopped(DeviceChangeRequest dcr) {
		super.onDeviceChangeRequestStopped(dcr);
	}

	public void displayPhotoGallery(Bundle args){
		// Assumes the parent is an AllDevicesFragment; any other parent type makes this cast
		// throw, and a null parent is skipped.
		AllDevicesFragment fragment = ((AllDevicesFragment) this.getParentFragment());
		if(fragment != null)
			fragment.jumpToArchives(args);

	}

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.llPhotoDetectorPhotoArhive){
			Bundle b = new Bundle();
			// The archive screen gets the device GUID and its current "name" attribute under the
			// keys "deviceId" and "deviceName".
			b.putString("deviceId", deviceSelected.getDeviceGuid());
			b.putString("deviceName", deviceSelected.getAttributeValue("name"));
			displayPhotoGallery(b);
		}else if (v.getId() == R.id.photoDetectorSensitivityLow) {
			updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.LOW);
		}else if (v.getId() == R.id.photoDetectorSensitivityMedium) {
			updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.MEDIUM);
		}else if (v.getId() == R.id.photoDetectorSensitivityHigh) {
			updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.HIGH);
		}else if (v.getId() == R.id.btnSaveDeviceSettings) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				final View alertDialogView = inflater.inflate(
						R.layout.dialog_delete_warning, null);

				TextView tvTitle = (TextView) alertDialogView
						.findViewById(R.id.tvTitle);
				tvTitle.setText(R.string.doorlock_codes_save_dialog_header);

				TextView tvInfo = (TextView) alertDialogView
						.findViewById(R.id.tvInfo);
				tvInfo.setText(R.string.doorlock_codes_save_dialog_header_message);

				final TextView btnCancel = (TextView) alertDialogView
						.findViewById(R.id.btnCancel);
				btnCancel.setText(getString(R.string.doorlock_codes_save_dialog_cancel));
				final TextView btnDelete = (TextView) alertDialogView
						.findViewById(R.id.btnDelete);
				btnDelete.setText(getString(R.string.doorlock_codes_save_dialog_confirm));
				// The dialog is created before the listeners are attached so both anonymous
				// listeners can capture it and dismiss it.
				final AlertDialog alertDialog = builder.create();
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				btnDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						//---------check for valid name of device-------------------
						if (isNameValidated(etDeviceSettingsName.getText().toString())) {
							// Name change request: device GUID, attribute "name", the edited text
							// as the new value, and the stored name as the old value.
							DeviceChangeRequest dcr = new DeviceChangeRequest(
								deviceSelected.getDeviceGuid(),
								"name",
								etDeviceSettingsName.getText().toString(),
								deviceSelected.getAttributeValue("name"));  // the old name


							//send change
						 	if(DLAppData.instance().getDeviceDataController().requestChange(dcr,DLAppData.instance().getDeviceChangeRequestTimeout()) == 0) {
								LLog.d(TAG, "dcr returns 0");
						 	}else {
								LLog.d(TAG, "dcr returns !0");
						 	}
						}

						// The walk test is sent every time, whether or not it changed: "5" when
						// checked, otherwise "0".
						if (customTogglePhotoDetectorWalkTest.isChecked()) {
							sendChange("operation-mode", "5");
						}else {
							sendChange("operation-mode", "0");
						}
						// Only the first checked button is sent, in lower case (for example
						// "low"), which loadData reads back because it ignores case; if no button
						// is checked, no sensitivity is sent.
						if (photoDetectorSensitivityLow.isChecked()) {
							sendChange("sensitivity", "LOW".toLowerCase());
						}else if (photoDetectorSensitivityMedium.isChecked()) {
							sendChange("sensitivity", "MEDIUM".toLowerCase());
						}else if (photoDetectorSensitivityHigh.isChecked()) {
							sendChange("sensitivity", "HIGH".toLowerCase());
						}

						((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);

						// Closing the settings screen is left to the parent through onCancelClick,
						// if the parent implements it.
						if (listener != null) {
							listener.onCancelClick();
						}
					}
				});
				// The custom view is set with zero padding on all four sides.
				alertDialog.setView(alertDialogView, 0, 0, 0, 0);
				alertDialog.show();


			// With accessibility enabled, 500 ms after show() the title is made focusable, given
			// accessibility focus, and given a new content description.
			if(((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						TextView tvTitle = alertDialogView.findViewById(R.id.tvTitle);
						if (tvTitle != null) {
							tvTitle.setFocusable(true);
							tvTitle.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
							tvTitle.setContentDescription(getString(R.string.activity_label_blank_for_cato));
						}
					}
				},500);
			}

		}
		else
			super.onClick(v);

	}

	/**
	 * A null or unrecognised attribute leaves the matching control unchanged, so it keeps the
	 * state it had from the layout or from earlier updates.
	 */
	private void loadData(){
		//load Sensitivity
		if (deviceSelected.getAttributeValue("sensitivity") != null) {
			if (deviceSelected.getAttributeValue("sensitivity").equalsIgnoreCase("LOW")) {
				updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.LOW);
			}else if (deviceSelected.getAttributeValue("sensitivity").equalsIgnoreCase("MEDIUM")) {
				updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.MEDIUM);
			}else if (deviceSelected.getAttributeValue("sensitivity").equalsIgnoreCase("HIGH")) {
				updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY.HIGH);
			}
		}

		//load Walk Test
		if (deviceSelected.getAttributeValue("operation-mode") != null ) {
			// Uses the same rule as onDeviceChanged: only "0" turns the walk test off.
			if(String.valueOf(deviceSelected.getAttributeValue("operation-mode")).equals("0"))
				customTogglePhotoDetectorWalkTest.setChecked(false);
			else
				customTogglePhotoDetectorWalkTest.setChecked(true);
		}

	}

	/**
	 * Checks one button and unchecks the other two, so the save handler's if/else chain finds
	 * exactly one level.
	 */
	private void updatedSensitivityUIElements(ENUM_PHOTO_DETECTOR_SENSITIVITY sensitivity) {

		switch (sensitivity) {
		case LOW:
			photoDetectorSensitivityLow.setChecked(true);
			photoDetectorSensitivityMedium.setChecked(false);
			photoDetectorSensitivityHigh.setChecked(false);
			break;
		case MEDIUM:
			photoDetectorSensitivityLow.setChecked(false);
			photoDetectorSensitivityMedium.setChecked(true);
			photoDetectorSensitivityHigh.setChecked(false);
			break;
		case HIGH:
			photoDetectorSensitivityLow.setChecked(false);
			photoDetectorSensitivityMedium.setChecked(false);
			photoDetectorSensitivityHigh.setChecked(true);
			break;

		// Every enum constant has a case, so this branch is never taken; a null argument would
		// throw at the switch before reaching it.
		default:
			break;
		}

	}



}
