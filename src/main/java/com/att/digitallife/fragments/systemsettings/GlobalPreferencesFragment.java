/*
 * Shows and edits a user's global settings for one gateway: temperature unit, alarm entry and exit
 * delays, push notifications, system test mode and per-camera video verification.
 * onActivityCreated binds the views and fills them from cached app data, the first
 * digital-life-system device's attributes and stored preferences. FetchUserProfilesAsyncTask loads
 * the temperature unit from the server on every resume and refresh. Unit, delays and notifications
 * stay in views and fields until Save is confirmed, then go out together, while test mode and
 * camera toggles send device change requests at once. onDeviceChanged, registered from onResume to
 * onPause, keeps the test-mode and camera controls in step with reported changes.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.GlobalPreferenceController.MessageUserProfile;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.PostPushFilterAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own click listener for Save, Cancel and the two unit buttons, and its own check
 * listener for the notification and test-mode toggles; each shared handler tells the controls
 * apart by view id.
 */
public class GlobalPreferencesFragment extends SystemSettingChild implements IDeviceChangeListener, DLAppConstants,
	View.OnClickListener, CustomToggleButton.OnCheckedChangeListener
{
	/**
	 * Work as a two-way choice: each click checks one and unchecks the other. Save reads only the
	 * Celsius button, so any state other than Celsius checked is sent as F.
	 */
	private ToggleButton toggleButtonFahrenheit, toggleButtonCelsius;
	private TextView spinnerEntryDelayArrow, spinnerExitDelayArrow;
	private TypefaceNumberPicker spinnerEntryDelay, spinnerExitDelay;
	/**
	 * Track whether each picker is expanded; the toggle helpers flip them, and Save collapses any
	 * open picker before its dialog appears.
	 */
	private boolean isEntryDelaySpinnerShown, isExitDelaySpinnerShown;
	private TextView spinnerEntryDelayValueLabel, spinnerExitDelayValueLabel;
	private View rootView;
	/**
	 * First gateway of the signed-in user, or null when that lookup throws. Its monitoring type
	 * picks the delay tables, the delay conversions and which sections show; a null gateway takes
	 * the same path as any type other than S or N.
	 */
	private Gateway gateway;
	/**
	 * Created in the fetch task's onPreExecute but shown only from RefreshUI while a fetch is
	 * running; onPostExecute dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	private TextView notificationsText;
	private LinearLayout llVideoVerificationList;
	private CustomToggleButton notificationsToggleButton;
	/**
	 * At most one profile fetch runs at a time: onResume and onStop cancel a running one, and
	 * RefreshUI starts a new one only when none is running.
	 */
	private FetchUserProfilesAsyncTask asyncTaskFetchUserProfile;
	/**
	 * Pending notification choice, set from stored preferences and from the toggle; it is written
	 * to preferences and the server only when Save is confirmed.
	 */
	private Boolean notificationEnabled;

	/**
	 * First digital-life-system device, assigned only by setDelayTimers; Save sends both delay
	 * attributes to its GUID.
	 */
	private Device device;
	private final String entryAttribute = "entry-delay";
	private final String exitAttribute = "exit-delay";
	/**
	 * Pattern for the test-mode expiry timestamp, which is sent before a comma and the user name.
	 */
	private final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	private CustomToggleButton toggleSystemTestMode;
	private TextView tvSystemTestModeDisarmWarning;

public GlobalPreferencesFragment()
	{

	}

	public static GlobalPreferencesFragment newInstance()
	{
		return new GlobalPreferencesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_global_preferences, container, false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		toggleButtonCelsius = rootView.findViewById(R.id.toggleButtonCelsius);
		toggleButtonCelsius.setOnClickListener(this);

		toggleButtonFahrenheit = rootView.findViewById(R.id.toggleButtonFahrenheit);
		toggleButtonFahrenheit.setOnClickListener(this);

		llVideoVerificationList = rootView.findViewById(R.id.llVideoVerificationList);
		final LinearLayout llVideoVerification = rootView.findViewById(R.id.llVideoVerification);

		final LinearLayout llSystemTestMode = rootView.findViewById(R.id.llSystemTestMode);

		rootView.findViewById(R.id.btnSave).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

		try
		{
			// Any exception along this chain is swallowed and leaves gateway null, so the screen
			// still opens with the defaults for a missing gateway.
			gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
		}
		catch(Exception ex)
		{
		}

		final LinearLayout alarmDelayLayout = rootView.findViewById(R.id.alarm);

		spinnerEntryDelay = rootView.findViewById(R.id.spinnerEntryDelay);
		spinnerExitDelay = rootView.findViewById(R.id.spinnerExitDelay);

		// With saving from the parent turned off, the normal hierarchy save and restore skips
		// these pickers, so their positions after re-creation come from setDelayTimers and the
		// device data.
		spinnerEntryDelay.setSaveFromParentEnabled(false);
		spinnerEntryDelay.setSaveEnabled(true);
		spinnerExitDelay.setSaveFromParentEnabled(false);
		spinnerExitDelay.setSaveEnabled(true);

		spinnerEntryDelayValueLabel = rootView.findViewById(R.id.entry_delay_value);
		spinnerExitDelayValueLabel = rootView.findViewById(R.id.exit_delay_value);

		tvSystemTestModeDisarmWarning = rootView.findViewById(R.id.tvSystemTestModeDisarmWarning);

		// set the onClick listener to toggle the spinner state
		spinnerEntryDelayArrow = rootView.findViewById(R.id.spinnerEntryDelayArrow);
		spinnerExitDelayArrow = rootView.findViewById(R.id.spinnerExitDelayArrow);
		spinnerEntryDelayArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleEntryDelaySpinnerVisibility();
			}
		});
		spinnerExitDelayArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleExitDelaySpinnerVisibility();
			}
		});

		// on spinner number change, update respective spinnerDelayValueLabels
		spinnerEntryDelay.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener()
			{
				@Override
				public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal)
				{
					// newVal indexes the displayed values directly because each range starts at 0.
					// The label text and description are updated and an accessibility event is
					// sent so a screen reader reads out the new value.
					String displayedValue = picker.getDisplayedValues()[newVal];
					spinnerEntryDelayValueLabel.setText(displayedValue);
					spinnerEntryDelayValueLabel.setContentDescription(displayedValue);
					spinnerEntryDelayValueLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

				}
			});
		// Same as the entry listener, for the exit picker and its label.
		spinnerExitDelay.setOnValueChangedListener(new TypefaceNumberPicker.OnValueChangeListener()
			{
				@Override
				public void onValueChange(TypefaceNumberPicker picker, int oldVal, int newVal)
				{
					String displayedValue = picker.getDisplayedValues()[newVal];
					spinnerExitDelayValueLabel.setText(displayedValue);
					spinnerExitDelayValueLabel.setContentDescription(displayedValue);
					spinnerExitDelayValueLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

				}

			});

		// For types S and N the exit picker uses the self exit table, whose position 0 is sent as
		// no delay. setDelayTimers and Save use matching position formulas, so a table choice and
		// those formulas must change together.
		if(gateway != null && ((gateway.getMonitoringType().equalsIgnoreCase("S")) || gateway.getMonitoringType().equalsIgnoreCase("N")))
		{
			String[] entryDelayValues = getResources().getStringArray(R.array.entry_delay_time_states);
			String[] exitDelayValues = getResources().getStringArray(R.array.self_exit_delay_time_states);
			// Positions run from 0 to length minus 1 and index straight into the displayed values,
			// which the change listeners and setDelayTimers rely on.
			spinnerEntryDelay.setRange(0, entryDelayValues.length - 1, entryDelayValues);
			spinnerExitDelay.setRange(0, exitDelayValues.length - 1, exitDelayValues);
		}
		else
		{
			String[] entryDelayValues = getResources().getStringArray(R.array.entry_delay_time_states);
			String[] exitDelayValues = getResources().getStringArray(R.array.exit_delay_time_states);
			spinnerEntryDelay.setRange(0, entryDelayValues.length - 1, entryDelayValues);
			spinnerExitDelay.setRange(0, exitDelayValues.length - 1, exitDelayValues);
		}
		// Keeps the pickers' child views from taking focus, so the values are changed only by
		// scrolling the picker.
		spinnerEntryDelay.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		spinnerExitDelay.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		final View notification = rootView.findViewById(R.id.notification);
		notificationsText = (DefaultCustomTypefaceTextView) rootView.findViewById(R.id.notification_details);
		// The flag is stored under the gateway id followed by show_notifications. Anything but a
		// case-insensitive Yes, including no stored value, counts as off.
		String show_notifications = Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId() + "show_notifications", DigitalLifeApplication.getAppContext());
		final boolean setDefault = "Yes".equalsIgnoreCase(show_notifications);
		notificationsToggleButton = (CustomToggleButton) rootView.findViewById(R.id.notificationToggleButton);
		// A flip only updates notificationEnabled through onCheckChanged; nothing is stored until
		// Save.
		notificationsToggleButton.setOnCheckedChangeListener(this);
		notificationsToggleButton.setTextOff(getString(R.string.no));
		notificationsToggleButton.setTextOn(getString(R.string.yes));

		// The test-mode toggle is looked up in the activity's view tree, not in rootView.
		toggleSystemTestMode = getActivity().findViewById(R.id.toggleSystemTestMode);
		toggleSystemTestMode.setTextOff(getString(R.string.no));
		toggleSystemTestMode.setTextOn(getString(R.string.yes));
		// The cached test-mode state is applied before the listener is attached, so setting it
		// here opens no confirm dialog.
		toggleSystemTestMode.setChecked(DLAppData.instance().isDLCInTestMode());
		// While isDLCinAlarmState is true the toggle is disabled and the disarm warning shows;
		// onDeviceChanged repeats this check on each system-status change.
		if(isDLCinAlarmState())
		{
			toggleSystemTestMode.setEnabled(false);
			tvSystemTestModeDisarmWarning.setVisibility(View.VISIBLE);
		}
		else
		{
			toggleSystemTestMode.setEnabled(true);
			tvSystemTestModeDisarmWarning.setVisibility(View.GONE);
		}
		toggleSystemTestMode.setOnCheckedChangeListener(this);

		// Builds one row per camera even when the section that holds the rows is hidden below.
		loadVideoVerificationToggleList();

		ConfigProperties config = DLAppData.instance().getDomainConfig();
		// Test mode and video verification show only for monitoring type P. Each also needs its
		// feature name in the domain config's global-preference features, and video verification
		// also needs at least one camera.
		if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P"))
		{
			if(config != null && config.getFeaturesGlobalPreferences().contains("TEST_SECURITY_SYSTEM"))
				llSystemTestMode.setVisibility(View.VISIBLE);
			else
				llSystemTestMode.setVisibility(View.GONE);

			// video verification
			DLAppData.instance().getDevicesofType("camera");
			if(config != null && config.getFeaturesGlobalPreferences().contains("VIDEO_VERIFICATION") && DLAppData.instance().getDevicesofType("camera").size() > 0)
				llVideoVerification.setVisibility(View.VISIBLE);
			else
				llVideoVerification.setVisibility(View.GONE);

		}
		else
		{
			llSystemTestMode.setVisibility(View.GONE);
			llVideoVerification.setVisibility(View.GONE);
		}

		notificationEnabled = setDefault;
		notificationsToggleButton.setChecked(setDefault);
		if(setDefault)
			notificationsText.setText(getString(R.string.notifications_on));
		else
			notificationsText.setText(getString(R.string.notifications_off));

		// Must run after the ranges above are set, so the positions it computes index the right
		// table.
		setDelayTimers();

		// Type N hides the delay section; other types and a null gateway show it.
		if(gateway != null && gateway.getMonitoringType().equalsIgnoreCase("N"))
		{
			alarmDelayLayout.setVisibility(View.GONE);
		}
		else
		{
			alarmDelayLayout.setVisibility(View.VISIBLE);
		}

		// Runs last, so for a non-master user it overrides every visibility chosen above and hides
		// the notification, delay, video verification and test-mode sections.
		if(!DLAppData.instance().getUserAuthentication().isMaster())
		{
			notification.setVisibility(View.GONE);
			alarmDelayLayout.setVisibility(View.GONE);
			llVideoVerification.setVisibility(View.GONE);
			llSystemTestMode.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads system-status from the cached device whose id is the alarm manager id. Returns true
	 * when that status is null or empty, or contains neither Home nor off. Returns false when it
	 * contains either, or when no such device is cached. For example, a status containing off
	 * gives false and leaves the test-mode toggle usable.
	 */
	private boolean isDLCinAlarmState()
	{
		Device device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(DLAppData.instance().getAlarmManagerID());
		boolean stayOn = false;
		if(device != null)
		{
			String systemStatus = device.getAttributeValue("system-status");

			if(StringUtils.isEmpty(systemStatus) || !(systemStatus.contains("Home") || systemStatus.contains("off")))
			{
				stayOn = true;
			}
		}

		return stayOn;
	}

	/**
	 * Inflates one row per device of type Camera and appends it to llVideoVerificationList without
	 * clearing the list first, so a rebuild must call removeAllViews before calling this, as
	 * onDeviceChanged does.
	 */
	private void loadVideoVerificationToggleList()
	{

		LayoutInflater inflater = getActivity().getLayoutInflater();
		List<Device> list = DLAppData.instance().getDevicesofType("Camera");
		for(final Device device : list)
		{
			View v = inflater.inflate(R.layout.video_verification_camera_list_item, null);

			TextView tvCameraName = (TextView) v.findViewById(R.id.tvVideoVerificationCamera);
			tvCameraName.setText(device.getAttributeValue("name"));

			CustomToggleButton toggleEnablecamera = (CustomToggleButton) v.findViewById(R.id.toggleVideoVerificationCamera);
			toggleEnablecamera.setTextOff(getString(R.string.no));
			toggleEnablecamera.setTextOn(getString(R.string.yes));
			// Only the exact value enabled checks the row's toggle; any other value, or null,
			// leaves it unchecked.
			if("enabled".equals(device.getAttributeValue("remote-monitoring-support")))
				toggleEnablecamera.setChecked(true);
			else
				toggleEnablecamera.setChecked(false);

			// The listener is attached after the initial setChecked, so loading sends nothing.
			// Each later flip sends enabled or disabled for this camera at once, not on Save.
			toggleEnablecamera.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckChanged(View v, boolean isChecked)
				{
					if(device != null && isChecked)
						sendChange(device.getDeviceGuid(), "remote-monitoring-support", "enabled");
					else
						sendChange(device.getDeviceGuid(), "remote-monitoring-support", "disabled");
				}
			});

			llVideoVerificationList.addView(v);
		}

	}

	/**
	 * Stops device change callbacks while paused; a RuntimeException from the controller is logged
	 * so the pause still completes.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
		}
		catch(RuntimeException ex)
		{
			LLog.e(ex.getMessage(), ex);
		}

	}

	/**
	 * Registers for device changes and restarts the profile fetch, cancelling any fetch still
	 * running, so each resume reloads the temperature unit.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
		}
		catch(RuntimeException ex)
		{
			LLog.e(ex.getMessage(), ex);
		}

		if(asyncTaskFetchUserProfile != null && asyncTaskFetchUserProfile.getStatus() == AsyncTask.Status.RUNNING)
			asyncTaskFetchUserProfile.cancel(true);
		asyncTaskFetchUserProfile = null;
		asyncTaskFetchUserProfile = new FetchUserProfilesAsyncTask();
		asyncTaskFetchUserProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Cancels a running fetch so its onPostExecute returns early once the screen is stopped.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if(asyncTaskFetchUserProfile != null && asyncTaskFetchUserProfile.getStatus() == AsyncTask.Status.RUNNING)
			asyncTaskFetchUserProfile.cancel(true);
		asyncTaskFetchUserProfile = null;
	}

	/**
	 * Drops unsaved edits: reloads the server-held unit and resets the delay pickers and
	 * notification toggle from stored data. Called on Cancel confirm and after the unit is saved.
	 * If a fetch is already running it starts no second one and shows that fetch's progress
	 * dialog, which its onPostExecute closes.
	 */
	@Override
	public void RefreshUI()
	{
		if(asyncTaskFetchUserProfile == null || (asyncTaskFetchUserProfile != null && asyncTaskFetchUserProfile.getStatus() != AsyncTask.Status.RUNNING))
		{
			asyncTaskFetchUserProfile = null;

			asyncTaskFetchUserProfile = new FetchUserProfilesAsyncTask();
			asyncTaskFetchUserProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else if(asyncTaskFetchUserProfile != null && asyncTaskFetchUserProfile.getStatus() == AsyncTask.Status.RUNNING)
			mProgressDialog.show();

		setDelayTimers();

		String show_notifications = Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId() + "show_notifications", DigitalLifeApplication.getAppContext());
		final boolean setDefault = "Yes".equalsIgnoreCase(show_notifications);
		// Resets both the toggle and the pending field so an unsaved notification choice is
		// discarded.
		notificationsToggleButton.setChecked(setDefault);
		notificationEnabled = setDefault;
	}

	// helper function to toggle spinner visibility
	private void toggleEntryDelaySpinnerVisibility()
	{
		// Collapsed, the arrow shows a down caret on a transparent background with an
		// entry-specific description. Expanded, it shows an up caret on the expandable background
		// with a generic description, so screen readers announce what a tap will do.
		if(isEntryDelaySpinnerShown)
		{
			spinnerEntryDelayArrow.setText(R.string.caretDown_unicode);
			spinnerEntryDelayArrow.setTextColor(getResources().getColor(R.color.colorTextDark));
			spinnerEntryDelayArrow.setBackgroundResource(R.color.transparent);
			spinnerEntryDelay.setVisibility(View.GONE);
			isEntryDelaySpinnerShown = false;
			String contDesc = getResources().getString(R.string.accessibility_entryDelayExpansion);

			spinnerEntryDelayArrow.setContentDescription(contDesc);
		}
		else
		{
			spinnerEntryDelayArrow.setText(R.string.caretUp_unicode);
			spinnerEntryDelayArrow.setTextColor(getResources().getColor(R.color.colorExpandedViewArrowUp));
			spinnerEntryDelayArrow.setBackgroundResource(R.drawable.shape_expandable_background);
			spinnerEntryDelay.setVisibility(View.VISIBLE);
			isEntryDelaySpinnerShown = true;
			String contDesc = getResources().getString(R.string.accessibility_generciExpansionUp);

			spinnerEntryDelayArrow.setContentDescription(contDesc);
		}
	}

	/**
	 * Mirrors toggleEntryDelaySpinnerVisibility for the exit picker and its own shown flag.
	 */
	private void toggleExitDelaySpinnerVisibility()
	{
		if(isExitDelaySpinnerShown)
		{
			spinnerExitDelayArrow.setText(R.string.caretDown_unicode);
			spinnerExitDelayArrow.setTextColor(getResources().getColor(R.color.colorTextDark));
			spinnerExitDelayArrow.setBackgroundResource(R.color.transparent);
			spinnerExitDelay.setVisibility(View.GONE);
			isExitDelaySpinnerShown = false;
			String contDesc = getResources().getString(R.string.accessibility_exitDelayExpansion);

			spinnerExitDelayArrow.setContentDescription(contDesc);
		}
		else
		{
			spinnerExitDelayArrow.setText(R.string.caretUp_unicode);
			spinnerExitDelayArrow.setTextColor(getResources().getColor(R.color.colorExpandedViewArrowUp));
			spinnerExitDelayArrow.setBackgroundResource(R.drawable.shape_expandable_background);
			spinnerExitDelay.setVisibility(View.VISIBLE);
			isExitDelaySpinnerShown = true;
			String contDesc = getResources().getString(R.string.accessibility_generciExpansionUp);

			spinnerExitDelayArrow.setContentDescription(contDesc);
		}
	}


	/**
	 * Reads entry-delay and exit-delay from the first digital-life-system device, keeps that
	 * device for Save and turns the seconds into picker positions. With no such device it returns
	 * early, leaving device null and the pickers unchanged. Missing or non-numeric values fall
	 * back to 30 seconds entry and 60 seconds exit, or 0 seconds exit for types S and N.
	 */
	private void setDelayTimers()
	{
		int entryPosition = 0;
		int exitPosition = 0;
		HashMap<String, ArrayList<Device>> devicesOfDigitalLifeSystemType = (HashMap<String, ArrayList<Device>>)DLAppData.instance().getDeviceDataController().getDevicesOfType("digital-life-system");
		if(devicesOfDigitalLifeSystemType == null)
		{
			return;
		}
		/*
		 * Retrieve list of devices of digital-life-system type from the map
		 */
		ArrayList<Device> arrDevice = devicesOfDigitalLifeSystemType.get("digital-life-system");
		if(arrDevice == null || arrDevice.size() == 0)
			return;

		// Only the first device is used, and Save sends to this same device.
		device = arrDevice.get(0);

		String entry = device.getAttributeValue(entryAttribute);
		String exit = device.getAttributeValue(exitAttribute);
		// Check for null
		int entryDelayInSeconds = 30;
		int selfexitDelayInSeconds = 0;
		int exitDelayInSeconds = 60;
		if(entry != null)
		{
			try
			{
				entryDelayInSeconds = Integer.parseInt(entry);
			}
			catch(NumberFormatException e)
			{
				LLog.e("Number format Exception:GlobalPreferencesFragment ", e);
			}

		}

		if(gateway != null && ((gateway.getMonitoringType().equalsIgnoreCase("S")) || gateway.getMonitoringType().equalsIgnoreCase("N")))
		{
			if(exit != null)
			{
				try
				{
					selfexitDelayInSeconds = Integer.parseInt(exit);
				}
				catch(NumberFormatException e)
				{
					LLog.e("Number format Exception:GlobalPreferencesFragment ", e);
				}

			}
			// Entry positions step by 15 seconds from 30: 30 gives 0, 45 gives 1. Java division
			// truncates, so 50 gives 20 / 15 = 1, which Save later sends back as 45.
			entryPosition = ((entryDelayInSeconds - 30) / 15);
			// In the self exit table position 0 is no delay and later positions start at 45: 45
			// gives 1 and 60 gives 2. A value of 30 gives -15 / 15 + 1 = 0.
			if(selfexitDelayInSeconds == 0)
				exitPosition = 0;
			else
				exitPosition = ((selfexitDelayInSeconds - 45) / 15) + 1;
			// Clamping keeps the index used below within 0 to 14 for entry and 0 to 6 for self
			// exit; 300 seconds of entry gives (300 - 30) / 15 = 18, clamped to 14.
			if(entryPosition > 14)
			{
				entryPosition = 14;
			}
			else if(entryPosition < 0)
			{
				entryPosition = 0;

			}

			if(exitPosition > 6)
			{
				exitPosition = 6;
			}
			else if(exitPosition < 0)
			{
				exitPosition = 0;
			}
		}
		else
		{
			if(exit != null)
			{
				try
				{
					exitDelayInSeconds = Integer.parseInt(exit);
				}
				catch(NumberFormatException e)
				{
					LLog.e("Number format Exception:GlobalPreferencesFragment ", e);
				}

			}
			// Standard exit positions start at 45 seconds with no zero position: 45 gives 0, 60
			// gives 1 and 120 gives 5, the upper clamp.
			entryPosition = ((entryDelayInSeconds - 30) / 15);
			exitPosition = ((exitDelayInSeconds - 45) / 15);

			if(entryPosition > 14)
			{
				entryPosition = 14;
			}
			else if(entryPosition < 0)
			{
				entryPosition = 0;

			}
			if(exitPosition > 5)
			{
				exitPosition = 5;
			}
			else if(exitPosition < 0)
			{
				exitPosition = 0;

			}
		}
		// Labels are written from the same displayed values the change listeners use, so label and
		// picker agree after a reset.
		spinnerEntryDelay.setValue(entryPosition);
		spinnerExitDelay.setValue(exitPosition);
		String entryS = spinnerEntryDelay.getDisplayedValues()[entryPosition];
		spinnerEntryDelayValueLabel.setText(entryS);
		String exitS = spinnerExitDelay.getDisplayedValues()[exitPosition];
		spinnerExitDelayValueLabel.setText(exitS);
	}

	/**
	 * When any accessibility service is on, waits 500 ms after the dialog is shown, then makes the
	 * header focusable, moves accessibility focus to it and changes its content description.
	 */
	private void focusDialogHeader(final TextView header)
	{
		AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean isTalkBackOn = am.isEnabled();

		if(isTalkBackOn)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(header != null)
					{
						header.setFocusable(true);
						header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
						header.setContentDescription(getString(R.string.activity_label_blank_for_cato));
					}
				}
			}, 500);
		}
	}

	/**
	 * Dispatches on view id. Save and Cancel each open a confirm dialog built from the shared
	 * warning layout. The two unit buttons act as a radio pair whose state is sent only when Save
	 * is confirmed.
	 */
	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.btnSave)
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);

			// Collapses any expanded picker before the dialog opens; the chosen values stay in the
			// pickers.
			if(isEntryDelaySpinnerShown)
				toggleEntryDelaySpinnerVisibility();
			if(isExitDelaySpinnerShown)
				toggleExitDelaySpinnerVisibility();

			TextView header = ((TextView) dialogView.findViewById(R.id.tvTitle));
			header.setText(R.string.global_preferences_save_dialog_header);

			((TextView) dialogView.findViewById(R.id.tvInfo)).setText(R.string.global_preferences_save_dialog_message);

			TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
			btnCancel.setText(getString(R.string.global_preferences_save_dialog_cancel));

			TextView btnConfirm = (TextView) dialogView.findViewById(R.id.btnDelete);
			btnConfirm.setText(getString(R.string.global_preferences_save_dialog_confirm));
			final AlertDialog ad = builder.create();

			btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ad.dismiss();

					}
				});
			btnConfirm.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Disabling the confirm button stops a second tap from sending every
						// change twice before the dialog closes.
						v.setEnabled(false);
						if(toggleButtonCelsius.isChecked())
						{
							new PostUserTemperaturePrefAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "C");
						}
						else
						{
							new PostUserTemperaturePrefAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "F");
						}
						// Send the delay value, not the spinner position
						if(gateway != null && ((gateway.getMonitoringType().equalsIgnoreCase("S")) ||
								gateway.getMonitoringType().equalsIgnoreCase("N")))
						{
							// Position 0 is sent as 0 seconds and position 3 as 45 + 2 * 15 = 75,
							// the inverse of the self exit mapping in setDelayTimers.
							String exit_delay_value = String.valueOf(spinnerExitDelay.getValue());
							// If spinner position is other than zero then exit delay time is value = 45+((spinner position-1)*15)
							if(spinnerExitDelay.getValue() != 0)
								exit_delay_value = String.valueOf(45 + ((spinnerExitDelay.getValue() - 1) * 15));
							if(device != null)
								sendChange(device.getDeviceGuid(), exitAttribute, exit_delay_value);
						}
						else
						{
							// Position 2 sends 45 + 2 * 15 = 75, and setDelayTimers maps 75 back
							// to position 2.
							String exit_delay_value = String.valueOf(45 + (spinnerExitDelay.getValue() * 15)); // Exit delay value = 45 + (spinner
																												// position * 15)
							if(device != null)
								sendChange(device.getDeviceGuid(), exitAttribute, exit_delay_value);
						}
						// Entry delay value = 30 + (spinner position * 15)
						String entrydelay_value = String.valueOf(30 + (spinnerEntryDelay.getValue() * 15));
						// All three changes go to device, which only setDelayTimers assigns, from
						// the first digital-life-system device. With none loaded, the pickers never
						// showed a device's delays and none are sent.
						if(device != null)
							sendChange(device.getDeviceGuid(), entryAttribute, entrydelay_value);

						// On: stores yes under the gateway-scoped key and the gateway id under
						// dlc_guid, registers the device in the background, and posts the push
						// preference with active set to Y. Off: stores no and posts it with active
						// set to N.
						if(notificationEnabled)
						{
							notificationsText.setText(getString(R.string.notifications_on));

							// store the notification setting in preferences and register for notifications
							Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications", "yes", DigitalLifeApplication.getAppContext());
							Utilities.getInstance().writePreferences("dlc_guid", DLAppData.instance().getGatewayId(), DigitalLifeApplication.getAppContext());

							Utilities.getInstance().registerDeviceInBackground("false");

							// to set the push active status to server
							DLAppData.instance().getRestManager().getPushPreference().setActive("Y");
							new PostPushFilterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DLAppData.instance().getRestManager().getPushPreference());

						}
						else
						{
							notificationsText.setText(getString(R.string.notifications_off));
							Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications", "no", DigitalLifeApplication.getAppContext());
							DLAppData.instance().getRestManager().getPushPreference().setActive("N");
							new PostPushFilterAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DLAppData.instance().getRestManager().getPushPreference());

						}
						ad.dismiss();
					}
				});
			ad.setView(dialogView, 0, 0, 0, 0);
			ad.show();
			focusDialogHeader(header);
		}
		else if(view.getId() == R.id.btnCancel)
		{
			// On confirm, Cancel calls RefreshUI, which reloads stored and server values over any
			// unsaved edits.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);

			((TextView) dialogView.findViewById(R.id.tvTitle)).setText(R.string.generic_cancel_dialog_header);

			((TextView) dialogView.findViewById(R.id.tvInfo)).setText(R.string.generic_cancel_dialog_message);

			TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
			btnCancel.setText(getString(R.string.generic_cancel_dialog_cancel));

			TextView btnConfirm = (TextView) dialogView.findViewById(R.id.btnDelete);
			btnConfirm.setText(getString(R.string.generic_cancel_dialog_confirm));
			final AlertDialog ad = builder.create();

			btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ad.dismiss();

					}
				});
			btnConfirm.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						RefreshUI();
						ad.dismiss();
					}
				});
			ad.setView(dialogView, 0, 0, 0, 0);
			ad.show();
			focusDialogHeader((TextView) dialogView.findViewById(R.id.tvTitle));
		}
		else if(view.getId() == R.id.toggleButtonCelsius)
		{
			// Checking one unit button unchecks the other, so exactly one stays checked after any
			// click.
			toggleButtonCelsius.setChecked(true);
			toggleButtonFahrenheit.setChecked(false);
		}
		else if(view.getId() == R.id.toggleButtonFahrenheit)
		{
			toggleButtonCelsius.setChecked(false);
			toggleButtonFahrenheit.setChecked(true);
		}
	}

	/**
	 * Left empty: only completed changes update this screen.
	 */
	@Override
	public void onDeviceChangeRequestPending(DeviceChangeRequest request)
	{

	}

	@Override
	public void onDeviceChangeRequestStopped(DeviceChangeRequest request)
	{

	}

	/**
	 * Handles three kinds of completed change: test-mode-expiry on device 0, the camera label
	 * remote-monitoring-support, and system-status. View updates are posted through runOnUiThread
	 * because they touch views.
	 */
	@Override
	public void onDeviceChanged(DeviceChangeRequest request)
	{
		if(request != null && "0".equals(request.getDeviceId()) && "test-mode-expiry".equals(request.getKeyId()) && request.getNewValue() != null)
		{
			// A value starting with a comma has no expiry date, which is the form sent when test
			// mode is turned off, so it unchecks the toggle; any other value checks it.
			if(request.getNewValue().startsWith(","))
			{
				getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
						// The listener is removed around setChecked so that a server-side change
						// does not re-enter onCheckChanged and open the confirm dialog or send
						// another change. It is then put back on this fragment.
						toggleSystemTestMode.setOnCheckedChangeListener(null);
						toggleSystemTestMode.setChecked(false);
						toggleSystemTestMode.setOnCheckedChangeListener(GlobalPreferencesFragment.this);
                    }
                });
			}
			else
			{
				getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
						toggleSystemTestMode.setOnCheckedChangeListener(null);
						toggleSystemTestMode.setChecked(true);
						toggleSystemTestMode.setOnCheckedChangeListener(GlobalPreferencesFragment.this);
                    }
                });
			}

		}
		else if(request != null && "remote-monitoring-support".equals(request.getLabel()))
		{
			// Rebuilds the camera rows from current device data, clearing first because loading
			// appends.
			getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
					llVideoVerificationList.removeAllViews();
					loadVideoVerificationToggleList();
                }
            });
		}
		else if(request != null && "system-status".equals(request.getLabel()))
		{
			// The alarm check runs on the calling thread; only its result is applied to the toggle
			// and warning on the UI thread.
			if(isDLCinAlarmState())
			{
				getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
						toggleSystemTestMode.setOnCheckedChangeListener(null);
						toggleSystemTestMode.setEnabled(false);
						tvSystemTestModeDisarmWarning.setVisibility(View.VISIBLE);
						toggleSystemTestMode.setOnCheckedChangeListener(GlobalPreferencesFragment.this);
                    }
                });

			}
			else
			{
				getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
						toggleSystemTestMode.setOnCheckedChangeListener(null);
						toggleSystemTestMode.setEnabled(true);
						tvSystemTestModeDisarmWarning.setVisibility(View.GONE);
						toggleSystemTestMode.setOnCheckedChangeListener(GlobalPreferencesFragment.this);
                    }
                });
			}

		}
	}

	/**
	 * Wraps one attribute change for the device with the given GUID, or 0 for test mode, in a
	 * DeviceChangeRequest and passes it to the data controller with the app's change timeout.
	 * Every caller here ignores the returned int.
	 */
	private int sendChange(String key, String featureName, String stateValue)
	{
		DeviceChangeRequest request = new DeviceChangeRequest(key, featureName, stateValue);
		return DLAppData.instance().getDeviceDataController().requestChange(request, DLAppData.instance().getDeviceChangeRequestTimeout());
	}

	/**
	 * Test-mode toggle: turning it on asks for confirmation first, turning it off sends at once.
	 * The notification toggle only records the pending choice.
	 */
	@Override
	public void onCheckChanged(View buttonView, boolean isChecked)
	{
		if(buttonView.getId() == R.id.toggleSystemTestMode)
		{
			if(isChecked)
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);

				((TextView) dialogView.findViewById(R.id.tvTitle)).setText(R.string.global_preferences_test_mode_confirm_dialog_header);

				((TextView) dialogView.findViewById(R.id.tvInfo)).setText(R.string.global_preferences_test_mode_confirm_dialog_header_message);

				TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
				btnCancel.setText(getString(R.string.global_preferences_test_mode_confirm_dialog_cancel));

				TextView btnConfirm = (TextView) dialogView.findViewById(R.id.btnDelete);
				btnConfirm.setText(getString(R.string.global_preferences_test_mode_confirm_dialog_confirm));
				final AlertDialog ad = builder.create();

				btnCancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ad.dismiss();
							// The listener is detached while the toggle is reset to the cached
							// test-mode state, so cancelling does not re-enter this handler and
							// reopen the dialog.
							toggleSystemTestMode.setOnCheckedChangeListener(null);
							toggleSystemTestMode.setChecked(DLAppData.instance().isDLCInTestMode());
							toggleSystemTestMode.setOnCheckedChangeListener(GlobalPreferencesFragment.this);

						}
					});
				btnConfirm.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// When no profile is selected, the first cached profile, if the profile
							// list has been loaded, is used so a user name can be attached to the
							// expiry value.
							if(DLAppData.instance().getUserProfile() == null && DLAppData.instance().getArrayListUserProfiles() != null
									&& !DLAppData.instance().getArrayListUserProfiles().isEmpty() && DLAppData.instance().getArrayListUserProfiles().get(0) != null)
							{
								if(DLAppData.instance().getUserProfile() == null)
									DLAppData.instance().setUserProfile(DLAppData.instance().getArrayListUserProfiles().get(0));
							}
							String expiryDateValue = "";
							if(DLAppData.instance().getUserProfile() != null)
							{
								Date currentDate = new Date();

								// test mode expires one day from now
								long expirydate = currentDate.getTime() + 24 * 60 * 60 * 1000;
								SimpleDateFormat expirydateFormat = new SimpleDateFormat(FORMAT);
								expirydateFormat.setTimeZone(TimeZone.getTimeZone(DLAppData.instance().getCurrentGatewayTimeZone()));
								String formattedExpiryDate = expirydateFormat.format(new Date(expirydate));

								// The value is the timestamp, a comma, then the user name;
								// onDeviceChanged tells on from off by whether the value starts
								// with a comma.
								expiryDateValue = formattedExpiryDate + "," + DLAppData.instance().getUserProfile().getUserName();
								sendChange("0", "test-mode-expiry", expiryDateValue);
							}
							// With no user profile at all, no change is sent and the dialog just
							// closes.
							ad.dismiss();
						}
					});
				ad.setView(dialogView, 0, 0, 0, 0);
				ad.show();
				focusDialogHeader((TextView) dialogView.findViewById(R.id.tvTitle));
			}
			else
			{
				// Turning off sends an empty date, a comma and the user name; with no profile
				// nothing is sent.
				if(DLAppData.instance().getUserProfile() != null)
					sendChange("0", "test-mode-expiry", "," + DLAppData.instance().getUserProfile().getUserName());

			}
		}
		else if(buttonView.getId() == R.id.notificationToggleButton)
		{
			notificationEnabled = isChecked;
		}
	}

/**
 * Loads the user's profile on a pool thread and applies its temperature unit to the two unit
 * buttons and to the cached authentication.
 */
private class FetchUserProfilesAsyncTask extends AsyncTask<Void, Void, MessageUserProfile>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Utilities.getInstance().hideKeyboard(getActivity());
			// Each run replaces mProgressDialog with a new dialog, which is not shown here.
			mProgressDialog = new ProgressDialog(getActivity());
			SpannableString message = new SpannableString(getResources().getString(R.string.please_wait));
			message.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mProgressDialog.setMessage(message);
		}

		@Override
		protected MessageUserProfile doInBackground(Void... params)
		{
			MessageUserProfile listUserProfile = null;

			try
			{

				if(DLAppData.instance().getUserAuthentication() != null)
				{

					// The UUID text is parsed with the default locale's NumberFormat and truncated
					// to an int. Text not starting with a number throws ParseException, which is
					// caught and leaves the result null.
					String sUUId = String.valueOf(DLAppData.instance().getUserAuthentication().getUuid());
					NumberFormat nf = NumberFormat.getNumberInstance();
					int nUserId = nf.parse(sUUId).intValue();
					String sUserId = String.valueOf(nUserId);
					String sGateWayId = DLAppData.instance().getGatewayId();

					listUserProfile = DLAppData.instance().getRestManager().getGlobalPreferenceService()
							.getUserProfile(sGateWayId, sUserId);
				}

			}
			catch(RestServicesException e)
			{
				e.printStackTrace();
			}
			catch(ParseException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Any failure returns null, which onPostExecute ignores after closing the dialog.
			return listUserProfile;
		}

		@Override
		protected void onPostExecute(MessageUserProfile result)
		{

			// A cancelled task changes nothing. Otherwise the dialog is closed before the null
			// check, so it also closes when the fetch fails.
			if(isCancelled())
			{
				return;
			}
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if(result == null)
			{
				return;
			}
			if(result.getContent() != null)
			{
				String temperatureUnitPreference = result.getContent().getTemperatureUnitPreference();
				// Only C, in any letter case, selects Celsius; any other value, including null,
				// selects Fahrenheit.
				if("C".equalsIgnoreCase(temperatureUnitPreference))
				{
					toggleButtonCelsius.setChecked(true);
					toggleButtonFahrenheit.setChecked(false);
				}
				else
				{
					toggleButtonCelsius.setChecked(false);
					toggleButtonFahrenheit.setChecked(true);
				}
				// Caches the server's unit in the authentication, so other screens reading it see
				// the same unit.
				if(DLAppData.instance().getUserAuthentication() != null)
					DLAppData.instance().getUserAuthentication().setUserTempUnitPreference(temperatureUnitPreference);
			}
		}
	}

	/**
	 * Sends params[0], C or F from Save, as the user's temperature unit on a pool thread; a
	 * non-null response leads to RefreshUI.
	 */
	private class PostUserTemperaturePrefAsyncTask extends AsyncTask<String, Integer, BaseMessageString>
	{
		@Override
		protected BaseMessageString doInBackground(String... params)
		{
			BaseMessageString response = null;
			try
			{
				// Any exception, including one from a missing authentication, is caught below and
				// gives a null response, so no refresh follows.
				String sUUId = String.valueOf(DLAppData.instance().getUserAuthentication().getUuid());
				NumberFormat nf = NumberFormat.getNumberInstance();
				int nUserId = nf.parse(sUUId).intValue();
				String sUserId = String.valueOf(nUserId);
				String sGateWayId = DLAppData.instance().getGatewayId();

				response = DLAppData.instance().getRestManager().getGlobalPreferenceService()
						.setTemperaturePreferences(sGateWayId, sUserId, params[0]);
			}
			catch(RestServicesException e)
			{
				e.printStackTrace();
			}
			catch(ParseException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseMessageString result)
		{
			// The unit is saved on the server either way; a screen the user has left has nothing
			// to refresh.
			if(isCancelled() || !isAdded())
			{
				return;
			}
			if(result == null)
			{
				return;
			}

			// onPostExecute runs on the UI thread, so RefreshUI can update the views and start the
			// next fetch from here.
			GlobalPreferencesFragment.this.RefreshUI();
		}
	}
}
