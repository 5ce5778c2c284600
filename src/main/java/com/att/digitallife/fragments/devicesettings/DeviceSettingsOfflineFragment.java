/*
 * Tells the user that a device is offline, building the message from the device name passed in the
 * "DevName" argument. When the bar is reset, it restores the devices title. If the fragment in
 * deviceSettings1 is a BaseNavigationFragment, it also asks the parent fragment's
 * OnCancelSettingsListener to cancel.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.fragments.devicesettings.BaseDeviceSettingsExpandedFragment.OnCancelSettingsListener;
import com.foresee.sdk.ForeSee;

public class DeviceSettingsOfflineFragment extends BaseNavigationFragment implements DLAppConstants {

	private static final String DEVICE_ARG3_KEY = "DevName";
	private RelativeLayout rootView;
	private OnCancelSettingsListener listener;

	public static BaseNavigationFragment newInstance(Bundle arguments) {
		BaseNavigationFragment baseNavigationFragment = new DeviceSettingsOfflineFragment();
		baseNavigationFragment.setArguments(arguments);
		return baseNavigationFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_offline, container, false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView txt = (TextView) rootView.findViewById(R.id.tvDeviceSettingsaofflineText);
		// Without arguments, the text view keeps the text set in the layout.
		if(getArguments() != null) {
			String devicename = getArguments().getString(DEVICE_ARG3_KEY);
			txt.setText(devicename + " " + getActivity().getResources().getString(R.string.device_settings_device_offline));
		}

	}

	/**
	 * Returns true in all cases, and does so without side effects when the fragment is no longer
	 * attached to an activity.
	 */
	@Override
	public boolean resetBar(String type) {
		if (getActivity() != null) {
			((DigitalLifeMainActivity) getActivity()).changeBar(getActivity().getResources().getString(R.string.devices), false, null);
			// The cancel callback runs only when the fragment in deviceSettings1 is a
			// BaseNavigationFragment and a listener is attached.
			if (getFragmentManager().findFragmentById(R.id.deviceSettings1) instanceof BaseNavigationFragment) {
				if (listener != null) {
					listener.onCancelClick();
				}
			}
		}
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener can only come from a parent fragment; with no matching parent it stays null
		// and the cancel step is skipped.
		if (getParentFragment() instanceof OnCancelSettingsListener) {
			listener = (OnCancelSettingsListener) getParentFragment();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
