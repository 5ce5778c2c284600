/*
 * Shows four sliders for one keypad's settings and fills them from the selected device's
 * attributes. When the user releases a slider, it sends the slider's progress as a decimal string
 * under the matching attribute name. It relies on rootView and deviceSelected, which it inherits,
 * and the calls must run in order: onCreateView inflates rootView, onActivityCreated binds the
 * sliders, and then onStart or refreshUI may call loadKeypadSettings. Calling loadKeypadSettings
 * before onActivityCreated would reach sliders that are still null.
 */
package com.att.digitallife.fragments.devicesettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.att.digitallife.android.phone22.R;
import com.foresee.sdk.ForeSee;

public class DeviceSettingsKeypad2Fragment extends BaseDeviceSettingsExpandedFragment {

	/**
	 * These four names are used both to read values in loadKeypadSettings and as the keys passed
	 * to sendChange, so a reader and its matching writer always use the same key.
	 */
	private final String DEVICE_KEYPAD2_CHIRP_LEVEL_ATTRIBUTE = "door-audio-level";
	private final String DEVICE_KEYPAD2_ARMING_ATTRIBUTE = "alarm-audio-level";
	private final String DEVICE_KEYPAD2_BRIGHTNESS_ATTRIBUTE = "lcd-dim-level";
	private final String DEVICE_KEYPAD2_BUTTON_VOLUME_ATTRIBUTE = "button-audio-level";
	private SeekBar seekBarDeviceSettingsArmingVolume;
	private SeekBar seekBarDeviceSettingsChirpVolume;
	private SeekBar seekBarDeviceSettingsBackLightIntensity;
	private SeekBar seekBarDeviceSettingsButtonVolume;
	/**
	 * Shown or hidden as a whole in onStart, depending only on whether the device reports the
	 * brightness attribute.
	 */
	private LinearLayout llKeypadSliders;

	public static DeviceSettingsKeypad2Fragment newInstance(Bundle arguments) {
		DeviceSettingsKeypad2Fragment deviceSettingsKeypad2Fragment = new DeviceSettingsKeypad2Fragment();
		deviceSettingsKeypad2Fragment.setArguments(arguments);
		return deviceSettingsKeypad2Fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast means the layout's root must be a RelativeLayout, or a ClassCastException is
		// thrown here.
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_keypad2, container, false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listeners are attached before loadKeypadSettings sets the values. Setting a value in
		// code fires onProgressChanged, which updates the percentage labels. It does not fire
		// onStopTrackingTouch, so loading values never sends a change back.
		seekBarDeviceSettingsArmingVolume = (SeekBar) rootView.findViewById(R.id.seekBarDeviceSettingsArmingVolume);
		seekBarDeviceSettingsArmingVolume.setOnSeekBarChangeListener(seekBarDeviceSettingsArmingVolumeOnChangeListener);
		
		seekBarDeviceSettingsChirpVolume = (SeekBar) rootView.findViewById(R.id.seekBarDeviceSettingsChirpVolume);
		seekBarDeviceSettingsChirpVolume.setOnSeekBarChangeListener(seekBarDeviceSettingsChirpVolumeOnChangeListener);
		
		seekBarDeviceSettingsBackLightIntensity = (SeekBar) rootView.findViewById(R.id.seekBarDeviceSettingsBackLightIntensity);
		seekBarDeviceSettingsBackLightIntensity.setOnSeekBarChangeListener(seekBarDeviceSettingsLightIntensityOnChangeListener);
		
		seekBarDeviceSettingsButtonVolume = (SeekBar) rootView.findViewById(R.id.seekBarDeviceSettingsButtonVolume);
		seekBarDeviceSettingsButtonVolume.setOnSeekBarChangeListener(seekBarDeviceSettingsButtonVolumeOnChangeListener);

		llKeypadSliders = (LinearLayout)rootView.findViewById(R.id.llKeypadSliders);
	}

	/**
	 * Arming volume: the label follows the value while dragging, and the value is sent once when
	 * the finger lifts.
	 */
	SeekBar.OnSeekBarChangeListener seekBarDeviceSettingsArmingVolumeOnChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			// Only values set by dragging are raised to 5. Releasing at 3 snaps the bar to 5 and
			// sends "5". A value below 5 loaded from the device is not raised.
			if (progress < 5)
				seekBar.setProgress(5);
			// Reads the progress again after the raise so that the value sent matches what the bar
			// shows.
			sendChange(DEVICE_KEYPAD2_ARMING_ATTRIBUTE, String.valueOf(seekBar.getProgress()));

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The label is found by id on each change and is never cached in a field.
			TextView seekBarDeviceSettingsArmingVolumePercentage = (TextView) rootView.findViewById(R.id.seekBarDeviceSettingsArmingVolumePercentage);
			seekBarDeviceSettingsArmingVolumePercentage.setText(String.valueOf(seekBar.getProgress())+"%");
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarDeviceSettingsButtonVolumeOnChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			sendChange(DEVICE_KEYPAD2_BUTTON_VOLUME_ATTRIBUTE, String.valueOf(seekBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			TextView seekBarDeviceSettingsButtonVolumePercentage = (TextView) rootView.findViewById(R.id.seekBarDeviceSettingsButtonVolumePercentage);
			seekBarDeviceSettingsButtonVolumePercentage.setText(String.valueOf(seekBar.getProgress())+"%");
		}
	};

	/**
	 * The backlight slider has no percentage label, so it only sends its value on release.
	 */
	SeekBar.OnSeekBarChangeListener seekBarDeviceSettingsLightIntensityOnChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			sendChange(DEVICE_KEYPAD2_BRIGHTNESS_ATTRIBUTE, String.valueOf(seekBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	};

	SeekBar.OnSeekBarChangeListener seekBarDeviceSettingsChirpVolumeOnChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			TextView seekBarDeviceSettingsChirpVolumePercentage = (TextView) rootView.findViewById(R.id.seekBarDeviceSettingsChirpVolumePercentage);
			seekBarDeviceSettingsChirpVolumePercentage.setText(String.valueOf(seekBar.getProgress())+"%");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			sendChange(DEVICE_KEYPAD2_CHIRP_LEVEL_ATTRIBUTE, String.valueOf(seekBar.getProgress()));

		}
	};
	
	/**
	 * Applies the same rule to each attribute. Null, the literal text "null", or text that is not
	 * an integer all set the bar to 0. For example, "40" sets the bar to 40 and "abc" sets it to
	 * 0. SeekBar.setProgress clamps values outside the bar's range.
	 */
	private void loadKeypadSettings() {
		// With no device selected, the sliders keep whatever values they already have.
		if (deviceSelected != null) {
			String value = deviceSelected.getAttributeValue(DEVICE_KEYPAD2_ARMING_ATTRIBUTE);
			if (value!=null && !value.equals("null")) {
				try {
					int progress = Integer.parseInt(value);
					seekBarDeviceSettingsArmingVolume.setProgress(progress);
				} catch (NumberFormatException e) {
					seekBarDeviceSettingsArmingVolume.setProgress(0);
				}
			} else {
				seekBarDeviceSettingsArmingVolume.setProgress(0);
			}
			
			value = deviceSelected.getAttributeValue(DEVICE_KEYPAD2_CHIRP_LEVEL_ATTRIBUTE);
			if (value!=null && !value.equals("null")) {
				try {
					int progress = Integer.parseInt(value);
					seekBarDeviceSettingsChirpVolume.setProgress(progress);
				} catch (NumberFormatException e) {
					seekBarDeviceSettingsChirpVolume.setProgress(0);
				}
			} else {
				seekBarDeviceSettingsChirpVolume.setProgress(0);
			}
			
			value = deviceSelected.getAttributeValue(DEVICE_KEYPAD2_BRIGHTNESS_ATTRIBUTE);
			if (value!=null && !value.equals("null")) {
				try {
					int progress = Integer.parseInt(value);
					seekBarDeviceSettingsBackLightIntensity.setProgress(progress);
				} catch (NumberFormatException e) {
					seekBarDeviceSettingsBackLightIntensity.setProgress(0);;
				}
			} else {
				seekBarDeviceSettingsBackLightIntensity.setProgress(0);
			}
			
			value = deviceSelected.getAttributeValue(DEVICE_KEYPAD2_BUTTON_VOLUME_ATTRIBUTE);
			if (value!=null && !value.equals("null")) {
				try {
					int progress = Integer.parseInt(value);
					seekBarDeviceSettingsButtonVolume.setProgress(progress);
				} catch (NumberFormatException e) {
					seekBarDeviceSettingsButtonVolume.setProgress(0);
				}
			} else {
				seekBarDeviceSettingsButtonVolume.setProgress(0);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The brightness attribute alone decides visibility. If it is present, even as the text
		// "null", all four sliders are shown and loaded.
		if(deviceSelected.getAttributeValue(DEVICE_KEYPAD2_BRIGHTNESS_ATTRIBUTE) != null){
			llKeypadSliders.setVisibility(View.VISIBLE);
			loadKeypadSettings();
		}else{
			llKeypadSliders.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Reloads the values but does not recheck visibility; only onStart does that.
	 */
	@Override
	public void refreshUI() {
		super.refreshUI();
		loadKeypadSettings();
	}
}
