/*
 * Lets the user turn push notifications on or off for the current gateway and pick the categories
 * of notification they receive. The shared PushPreference held in pushPreference is the working
 * state: each switch changes one of its categories, mirrors the choice into per-gateway stored
 * strings ("Yes"/"No" under the gateway id plus a suffix) and posts the whole preference through
 * PostPushFilterAsyncTask. FetchPushStatus reloads the server state on resume and refresh, then
 * redraws the toggles with their listeners detached so the redraw does not post back. Turning the
 * master switch on needs a confirmation dialog first; turning it off unregisters from GCM and then
 * posts the preference as inactive. Views are bound in onActivityCreated, so every handler here
 * assumes that has already run.
 */
package com.att.digitallife.fragments.systemsettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.PushController.MessagePushPreference;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.ManagePushDevicesActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.FetchGlobalPushFilter;
import com.att.digitallife.asynctasks.PostPushFilterAsyncTask;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

/**
 * Serves as its own click listener (master switch row, checkbox, manage-devices row) and its own
 * listener for every category toggle, so onClick and onCheckChanged switch on the view id to tell
 * the sources apart.
 */
public class PushNotificationFragment extends SystemSettingChild implements DLAppConstants, View.OnClickListener,
		CustomToggleButton.OnCheckedChangeListener {

    /**
     * Takes no arguments; the fragment reads everything it needs from DLAppData once it is
     * attached.
     */
    public static PushNotificationFragment newInstance() {
        PushNotificationFragment fragment = new PushNotificationFragment();

        return fragment;
    }

	/**
	 * The master on/off switch; its checked state is kept in step with isNotificationsOn by
	 * changeNotificationClick and changeNotificationUI.
	 */
	private CheckBox notificationCheckBox;
	/**
	 * The working preference whose categories are looked up by name ("ALARM", "DEVICE", "MKT" and
	 * so on); it is replaced by the rest manager's cached copy in onResume and again inside
	 * FetchPushStatus.doInBackground.
	 */
	private PushPreference pushPreference;
	/**
	 * Created lazily by FetchPushStatus and reused by later runs; it is dismissed after a fetch
	 * only if it is showing.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Mirrors the master switch; onClick uses it to choose between asking for confirmation (off)
	 * and turning off directly (on).
	 */
	private boolean isNotificationsOn;

	private CustomToggleButton toggleNotificationAlarm;
	private CustomToggleButton toggleNotificationDevices;
	private CustomToggleButton toggleNotificationAppointments;
	private CustomToggleButton toggleNotificationPermits;
	private CustomToggleButton toggleNotificationMarketing;
	private CustomToggleButton toggleNotificationMaintenance;
	private CustomToggleButton toggleNotificationBilling;
	private CustomToggleButton toggleNotificationAlerts;
	private View optionsLayout;
	private View headerSeparator;
	/**
	 * View id of a category toggle that was switched on while the master switch was off, so the
	 * dialog's No button can switch it back; 0 means there is none.
	 */
	private int offensiveToggle;
	private View rootView;
	private View llManagePushDevices;
	private TextView manageDevicesStatus;
	private View manageDevicesChevron;
	/**
	 * The one fetch this fragment tracks; a running one is cancelled before a new one is started
	 * or the fragment stops.
	 */
	private FetchPushStatus fetchPushStatus;

	/**
	 * Only inflates the layout and registers it with ForeSee; the views are looked up later, in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_notification_preferences, container,
				false);
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Caches every view the handlers use; the handlers run only after this, so these fields
        // are non-null by then.
        manageDevicesStatus = (TextView) rootView.findViewById(R.id.manageDevicesStatus);
        manageDevicesChevron = rootView.findViewById(R.id.manageDevicesChevron);
        notificationCheckBox = (CheckBox) rootView.findViewById(R.id.notificationCheckBox);
        toggleNotificationAlarm = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationAlarm);
        toggleNotificationDevices = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationDevices);
        toggleNotificationAppointments = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationAppointments);
        toggleNotificationPermits = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationPermits);
        toggleNotificationMarketing = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationMarketing);
        toggleNotificationMaintenance = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationMaintenance);
        toggleNotificationBilling = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationBilling);
        toggleNotificationAlerts = (CustomToggleButton)rootView.findViewById(R.id.toggleNotificationAlerts);
		llManagePushDevices = rootView.findViewById(R.id.llManagePushDevices);
		// The manage-devices row is shown to master users, or to users holding all ten listed
		// permissions; for example, a user who lacks only DELETE_OTHER_FULL_ACCOUNTS has the row
		// hidden.
		ArrayList<String> permissions = DLAppData.instance().getUserAuthentication().getPermissions();
		boolean isAppFullAccess = DLAppData.instance().getUserAuthentication().isMaster() ||
				(permissions.contains("CREATE_CUSTOM_ACCOUNT") &&
						permissions.contains("CREATE_GUEST_ACCOUNT") &&
						permissions.contains("CREATE_FULL_ACCOUNT") &&
						permissions.contains("MANAGE_PROGRAMS") &&
						permissions.contains("EDIT_OTHER_GUEST_ACCOUNTS") &&
						permissions.contains("EDIT_OTHER_CUSTOM_ACCOUNTS") &&
						permissions.contains("EDIT_OTHER_FULL_ACCOUNTS") &&
						permissions.contains("DELETE_OTHER_GUEST_ACCOUNTS") &&
						permissions.contains("DELETE_OTHER_CUSTOM_ACCOUNTS") &&
						permissions.contains("DELETE_OTHER_FULL_ACCOUNTS"));
		if (isAppFullAccess){
			llManagePushDevices.setVisibility(View.VISIBLE);
		} else {
			llManagePushDevices.setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.rlEnableNotifications).setOnClickListener(this);
		llManagePushDevices.setOnClickListener(this);

		// Each category row is shown only when the domain config lists its name; if the config or
		// its list is null, the rows keep the visibility set in the layout.
		if (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getPushSubCategories() != null) {
			rootView.findViewById(R.id.toggleNotificationDevicesLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("DEVICE") ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.toggleNotificationBillingLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("BILLING") ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.toggleNotificationMaintenanceLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("MAINTENANCE") ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.toggleNotificationMarketingLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("MKT") ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.toggleNotificationPermitsLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("PERMIT") ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.toggleNotificationAppointmentsLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("APPOINTMENT") ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.toggleNotificationAlarmLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("ALARM") ? View.VISIBLE : View.GONE);
			// The alerts row also depends on the capabilities of the first gateway of the user, so
			// it is hidden when that value is below 1 even if "ALERT" is listed.
			rootView.findViewById(R.id.toggleNotificationAlertsLayout).setVisibility(DLAppData.instance().getDomainConfig().getPushSubCategories().contains("ALERT") && DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities().getPE() >= 1 ? View.VISIBLE : View.GONE);
			// The separator follows the alerts row, so no stray divider is left when that row is
			// hidden.
			rootView.findViewById(R.id.alertsSeparator).setVisibility(rootView.findViewById(R.id.toggleNotificationAlertsLayout).getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		}
		// The maintenance category cannot be changed by the user; the code sets it enabled every
		// time the preference is synced.
		toggleNotificationMaintenance.setEnabled(false);
		optionsLayout = rootView.findViewById(R.id.options);
		headerSeparator = rootView.findViewById(R.id.headerSeparator);

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();

		// Starts from the rest manager's cached preference so handlers have an object to work on
		// before the fetch returns.
		pushPreference = DLAppData.instance().getRestManager().getPushPreference();
		// Only one tracked fetch should run at a time; a running one is cancelled before a fresh
		// task replaces it, because an AsyncTask can be executed only once.
		if ((fetchPushStatus != null) && (fetchPushStatus.getStatus() == AsyncTask.Status.RUNNING))
		{
			fetchPushStatus.cancel(true);
		}
		fetchPushStatus = null;
		fetchPushStatus = new FetchPushStatus();
		// The serial executor runs this fetch after any other serial tasks that are queued in the
		// app.
		fetchPushStatus.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		// The manage-devices row is refreshed on every resume because push devices may have been
		// added or removed elsewhere.
		checkAndEnableManageDevices();

	}

	/**
	 * Cancelling here means the cancelled task ends in onCancelled instead of onPostExecute, so it
	 * does not redraw views after the fragment has stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if ((fetchPushStatus != null) && (fetchPushStatus.getStatus() == AsyncTask.Status.RUNNING))
		{
			fetchPushStatus.cancel(true);
		}
		fetchPushStatus = null;
	}

	/**
	 * Restarts the server fetch and, in the same call, redraws the switches from the strings
	 * stored on this device, so the screen shows the last known state until the fetch finishes.
	 */
	@Override
	public void RefreshUI() {


		if ((fetchPushStatus != null) && (fetchPushStatus.getStatus() == AsyncTask.Status.RUNNING))
		{
			fetchPushStatus.cancel(true);
		}
		fetchPushStatus = null;
		fetchPushStatus = new FetchPushStatus();
		fetchPushStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		if (pushPreference != null && notificationCheckBox == null) {
			if (fetchPushStatus.getStatus() == AsyncTask.Status.PENDING) {
				fetchPushStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			// Listeners are detached before setChecked so that restoring the stored states does
			// not run onCheckChanged and post each toggle back to the server; they are attached
			// again at the end.
			notificationCheckBox.setOnClickListener(null);
			toggleNotificationAlarm.setOnCheckedChangeListener(null);
			toggleNotificationDevices.setOnCheckedChangeListener(null);
			toggleNotificationPermits.setOnCheckedChangeListener(null);
			toggleNotificationAppointments.setOnCheckedChangeListener(null);
			toggleNotificationMarketing.setOnCheckedChangeListener(null);
			toggleNotificationMaintenance.setOnCheckedChangeListener(null);
			toggleNotificationBilling.setOnCheckedChangeListener(null);
			toggleNotificationAlerts.setOnCheckedChangeListener(null);

			// Only a stored "Yes" (any case) counts as on; a missing value or "No" gives off. For
			// gateway id 123 the key read is "123show_notifications".
			isNotificationsOn = "Yes".equalsIgnoreCase(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId() + "show_notifications", DigitalLifeApplication.getAppContext()));
			changeNotificationUI(isNotificationsOn);

			notificationCheckBox.setOnClickListener(this);
			toggleNotificationAlarm.setChecked("Yes".equalsIgnoreCase(Utilities.getInstance()
					.readPreferences(DLAppData.instance().getGatewayId() + "show_notifications_alarm",
							DigitalLifeApplication.getAppContext())));
			toggleNotificationMarketing.setChecked("Yes".equalsIgnoreCase(Utilities.getInstance()
					.readPreferences(DLAppData.instance().getGatewayId() + "show_notifications_marketing",
							DigitalLifeApplication.getAppContext())));
			toggleNotificationPermits.setChecked("Yes".equalsIgnoreCase(Utilities.getInstance()
					.readPreferences(DLAppData.instance().getGatewayId() + "show_notifications_permit",
							DigitalLifeApplication.getAppContext())));
			toggleNotificationAppointments.setChecked("Yes".equalsIgnoreCase(Utilities.getInstance()
					.readPreferences(DLAppData.instance().getGatewayId() + "show_notifications_appointment",
							DigitalLifeApplication.getAppContext())));
			toggleNotificationDevices.setChecked("Yes".equalsIgnoreCase(Utilities.getInstance()
					.readPreferences(DLAppData.instance().getGatewayId() + "show_notifications_device",
							DigitalLifeApplication.getAppContext())));
			toggleNotificationBilling.setChecked("Yes".equalsIgnoreCase(Utilities.getInstance()
					.readPreferences(DLAppData.instance().getGatewayId() + "show_notifications_billing",
							DigitalLifeApplication.getAppContext())));
			toggleNotificationAlerts.setChecked("Yes".equalsIgnoreCase(Utilities.getInstance()
					.readPreferences(DLAppData.instance().getGatewayId() + "show_notifications_alerts",
							DigitalLifeApplication.getAppContext())));

			toggleNotificationAlarm.setOnCheckedChangeListener(this);
			toggleNotificationDevices.setOnCheckedChangeListener(this);
			toggleNotificationPermits.setOnCheckedChangeListener(this);
			toggleNotificationAppointments.setOnCheckedChangeListener(this);
			toggleNotificationMarketing.setOnCheckedChangeListener(this);
			toggleNotificationMaintenance.setOnCheckedChangeListener(this);
			toggleNotificationBilling.setOnCheckedChangeListener(this);
			toggleNotificationAlerts.setOnCheckedChangeListener(this);

		}
	}


	/**
	 * A tap on the manage-devices row opens ManagePushDevicesActivity; any other tap (the enable
	 * row or the checkbox) flips the master switch. Going on shows the confirmation dialog, and
	 * going off happens at once with no prompt.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llManagePushDevices){
			Intent i = new Intent();
			i.setClass(getActivity(), ManagePushDevicesActivity.class);
			startActivity(i);
		} else if (!isNotificationsOn) {
			showAlert(); 
		}
		else {
			changeNotificationClick(false);
		}
	}

    /**
     * Reports the tag only when a category is switched on; switching it off reports nothing.
     */
    private void sendNotificationTag(boolean toggleState, String tag) {
		if (toggleState) {
			AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
			appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tag);
		}
    }

	/**
	 * For the toggle that changed: sets that category in pushPreference, stores "Yes" or "No" for
	 * the gateway and, for some categories, reports an opt-in tag. Marketing and billing report
	 * none. It then posts the whole preference, so a change to one toggle sends every category to
	 * the server.
	 */
	@Override
	public void onCheckChanged(View v, boolean isCheckedValue) {
		switch (v.getId()) {
			case  R.id.toggleNotificationAlarm:
				pushPreference.getCategory("ALARM").setEnabled(isCheckedValue);
				Utilities.getInstance().writePreferences(
						DLAppData.instance().getGatewayId() + "show_notifications_alarm",
						isCheckedValue ? "Yes" : "No",
						DigitalLifeApplication.getAppContext());
				sendNotificationTag(isCheckedValue, "pmAlarmOptIn");
				// Switching alarms on also asks the server to set up alarm pushes for the gateway;
				// a failure is only logged, and the returned message is not used.
				if (isCheckedValue) {
					AsyncTask<Void, Void, BaseMessage> initializePushAlarmAsyncTask = new AsyncTask<Void, Void, BaseMessage>() {
						@Override
						protected BaseMessage doInBackground(Void... params) {
							BaseMessage msg = null;
							try {
								msg = DLAppData.instance().getRestManager().initializePushAlarmOption(DLAppData.instance().getGatewayId());
							} catch (Exception e) {
								LLog.i("PUSH", "failed to turn on PUSH Alarm Notication from server " + e.toString());
							}
							return msg;
						}
					};
					initializePushAlarmAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case  R.id.toggleNotificationDevices:
				pushPreference.getCategory("DEVICE").setEnabled(isCheckedValue);
				sendNotificationTag(isCheckedValue, "pmArmDisarmOptIn");
				Utilities.getInstance().writePreferences(
						DLAppData.instance().getGatewayId() + "show_notifications_device",
						isCheckedValue ? "Yes" : "No",
						DigitalLifeApplication.getAppContext());
				break;
			case  R.id.toggleNotificationAppointments:
				pushPreference.getCategory("APPOINTMENT").setEnabled(isCheckedValue);
				sendNotificationTag(isCheckedValue, "pmAppointmentsOptIn");
				Utilities.getInstance().writePreferences(
						DLAppData.instance().getGatewayId() + "show_notifications_appointment",
						isCheckedValue ? "Yes" : "No",
						DigitalLifeApplication.getAppContext());

				break;
			case R.id.toggleNotificationPermits:
				pushPreference.getCategory("PERMIT").setEnabled(isCheckedValue);
				sendNotificationTag(isCheckedValue, "pmPermitsOptIn");
				Utilities.getInstance().writePreferences(
						DLAppData.instance().getGatewayId() + "show_notifications_permit",
						isCheckedValue ? "Yes" : "No",
						DigitalLifeApplication.getAppContext());
				break;
			case R.id.toggleNotificationMarketing:
				pushPreference.getCategory("MKT").setEnabled(isCheckedValue);
				Utilities.getInstance().writePreferences(
						DLAppData.instance().getGatewayId() + "show_notifications_marketing",
						isCheckedValue ? "Yes" : "No",
						DigitalLifeApplication.getAppContext());
				break;
			case R.id.toggleNotificationBilling:
				pushPreference.getCategory("BILLING").setEnabled(isCheckedValue);
				Utilities.getInstance().writePreferences(
						DLAppData.instance().getGatewayId() + "show_notifications_billing",
						isCheckedValue ? "Yes" : "No",
						DigitalLifeApplication.getAppContext());
				break;
			case R.id.toggleNotificationAlerts:
				pushPreference.getCategory("ALERT").setEnabled(isCheckedValue);
				sendNotificationTag(isCheckedValue, "pmDeviceAlertOptIn");
				// When alerts are switched off, the stored value depends on the first gateway's
				// capabilities: "No" if that value is above 0, otherwise "valve". Switching on
				// stores "Yes" either way.
				Utilities.getInstance().writePreferences(
						DLAppData.instance().getGatewayId() + "show_notifications_alerts",
						isCheckedValue ? "Yes" : DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities().getPE() > 0 ? "No" : "valve",
						DigitalLifeApplication.getAppContext());
				break;
			// The maintenance toggle lands here as well, so it still forces maintenance on and
			// posts the preference.
			default:
		}
		// do sync for all
		pushPreference.getCategory("MAINTENANCE").setEnabled(true);

		PostPushFilterAsyncTask postPushFilterAsyncTask = new PostPushFilterAsyncTask();
		postPushFilterAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushPreference);
		DLAppData.instance().refreshClock(false);
		// Switching on a category while the master switch is off records which toggle did it and
		// turns the master switch on directly, without the confirmation dialog.
		if (isCheckedValue && !isNotificationsOn) {
			offensiveToggle = v.getId();
			changeNotificationClick(true);
		}
	}

	/**
	 * Shows a two-button confirmation for turning notifications on, built from the delete-warning
	 * layout with its buttons relabelled; it returns true once the dialog is shown, and its only
	 * caller ignores the result.
	 */
	private boolean showAlert(){
	    boolean result = false;
		LayoutInflater factory = getActivity().getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			final View deleteDialogView = factory.inflate(R.layout.dialog_delete_warning, null);
			((TextView)deleteDialogView.findViewById(R.id.tvTitle)).setText(R.string.notifications);
			((TextView)deleteDialogView.findViewById(R.id.tvInfo)).setText(R.string.notification_alert);

			TextView cancelBtn = ((TextView)deleteDialogView.findViewById(R.id.btnCancel));
			cancelBtn.setText(getString(R.string.no));
			TextView deleteBtn = ((TextView)deleteDialogView.findViewById(R.id.btnDelete));
			deleteBtn.setText(getString(R.string.yes));

			final AlertDialog deleteDialog = builder.create();
            cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // If a category toggle started this, it is switched back off; afterwards
                        // the master switch is turned off, which also unregisters and posts the
                        // preference as inactive.
                        if (offensiveToggle > 0) {
                            CustomToggleButton offendingView = (CustomToggleButton)rootView.findViewById(offensiveToggle);
                            offendingView.setChecked(false);
                        }
                        offensiveToggle = 0;
                        changeNotificationClick(false);
                        deleteDialog.dismiss();
                    }
                });
			deleteBtn.setOnClickListener(new View.OnClickListener()
		     {
		     	public void onClick(View v)
		        {
					// Yes: the toggles are enabled and set from pushPreference with listeners
					// detached, so syncing them does not trigger a post for each one.
					toggleNotificationMarketing.setEnabled(true);
					toggleNotificationAlarm.setEnabled(true);
					toggleNotificationDevices.setEnabled(true);
					toggleNotificationAppointments.setEnabled(true);
					toggleNotificationPermits.setEnabled(true);
					toggleNotificationMaintenance.setEnabled(true);
					toggleNotificationBilling.setEnabled(true);
					toggleNotificationAlerts.setEnabled(true);
					toggleNotificationAlarm.setOnCheckedChangeListener(null);
					toggleNotificationDevices.setOnCheckedChangeListener(null);
					toggleNotificationPermits.setOnCheckedChangeListener(null);
					toggleNotificationAppointments.setOnCheckedChangeListener(null);
					toggleNotificationMarketing.setOnCheckedChangeListener(null);
					toggleNotificationMaintenance.setOnCheckedChangeListener(null);
					toggleNotificationBilling.setOnCheckedChangeListener(null);
					toggleNotificationAlerts.setOnCheckedChangeListener(null);

					toggleNotificationAlarm.setChecked(pushPreference.getCategory("ALARM").isEnabled());
					toggleNotificationMarketing.setChecked(pushPreference.getCategory("MKT").isEnabled());
					toggleNotificationPermits.setChecked(pushPreference.getCategory("PERMIT").isEnabled());
					toggleNotificationAppointments.setChecked(pushPreference.getCategory("APPOINTMENT").isEnabled());
					toggleNotificationMaintenance.setChecked(pushPreference.getCategory("MAINTENANCE").isEnabled());
					toggleNotificationDevices.setChecked(pushPreference.getCategory("DEVICE").isEnabled());
					toggleNotificationBilling.setChecked(pushPreference.getCategory("BILLING").isEnabled());
					toggleNotificationAlerts.setChecked(pushPreference.getCategory("ALERT").isEnabled());

					toggleNotificationAlarm.setOnCheckedChangeListener(PushNotificationFragment.this);
					toggleNotificationDevices.setOnCheckedChangeListener(PushNotificationFragment.this);
					toggleNotificationPermits.setOnCheckedChangeListener(PushNotificationFragment.this);
					toggleNotificationAppointments.setOnCheckedChangeListener(PushNotificationFragment.this);
					toggleNotificationMarketing.setOnCheckedChangeListener(PushNotificationFragment.this);
					toggleNotificationBilling.setOnCheckedChangeListener(PushNotificationFragment.this);
					toggleNotificationAlerts.setOnCheckedChangeListener(PushNotificationFragment.this);
					// Maintenance gets its listener back but is disabled again, keeping it
					// read-only.
					toggleNotificationMaintenance.setOnCheckedChangeListener(PushNotificationFragment.this);
					toggleNotificationMaintenance.setEnabled(false);
					offensiveToggle = 0;
			        isNotificationsOn = true;
			        // Turning the master switch on persists "Yes", registers the device and posts
			        // the preference as active.
			        changeNotificationClick(true);
			        deleteDialog.dismiss();
                    // open the notification listener settings if a video doorbell exists and the notification service is not running
                    if ((DLAppData.instance().getDeviceDataController().getDevicesOfType("video-doorbell").size() > 0) && !Utilities.getInstance().isNotificationServiceRunning())
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
			      }
		     });

			// The dialog cannot be cancelled by Back or an outside tap, so the user must pick Yes
			// or No and the switches are never left half set.
			deleteDialog.setCancelable(false);
			deleteDialog.setCanceledOnTouchOutside(false);
			deleteDialog.setView(deleteDialogView, 0, 0, 0, 0);
			deleteDialog.show();
			Utilities.getInstance().focusAlertDialog((TextView) deleteDialogView.findViewById(R.id.tvTitle), getContext());
			result = true;

		return result;
	}


	/**
	 * Loads the push preference for this device from the server and redraws the switches. It falls
	 * back to the parent task's fetch when the loaded preference has no categories.
	 */
	private class FetchPushStatus extends FetchGlobalPushFilter
	{
		/**
		 * The raw server reply; non-null means a reply arrived, and onPostExecute redraws only in
		 * that case.
		 */
		private MessagePushPreference pushPref;


        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();

			Utilities.getInstance().hideKeyboard(getActivity());

            // Reuses one dialog across fetches instead of creating one per run.
            if (mProgressDialog == null)
            {
                mProgressDialog = new ProgressDialog(getActivity());
            }

			SpannableString span = new SpannableString(getResources().getString(R.string.please_wait));
			span.setSpan(new TypefaceSpan(getActivity(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mProgressDialog.setMessage(span);

        }

		@Override
		protected MessagePushPreference doInBackground(String... params)
		{
			MessagePushPreference result = null;
			try {
				String key = Utilities.readGoogleKey();
				// Identifies this device to the server by the gateway id, the stored registration
				// id, the stored key and the MAC of wlan0; the parsed result is then read back as
				// the rest manager's cached preference.
				pushPref = DLAppData.instance().getRestManager().getPushPreference(DLAppData.instance().getGatewayId(), DLAppData.instance().registrationId, key, Utilities.getMACAddress("wlan0"));
				pushPreference = DLAppData.instance().getRestManager().getPushPreference();
				// A reply with this exact status clears the stored key and, when notifications
				// were stored as on, unregisters push.
				if (pushPref != null && "404.504".equals(pushPref.status)) {
					// reset the stored Google key
					Utilities.setGoogleKeyFile("-1");
					if ("yes".equalsIgnoreCase(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId() + "show_notifications", DigitalLifeApplication.getAppContext()))) {
						// if notifications are on, force the push unregistration
						forceUnregisterPush();
					}
				}
				// Only when the cached preference is missing or has no categories does the
				// parent's fetch run; its result is what this method returns, otherwise null.
				if (pushPreference == null || pushPreference.getCategories() == null || pushPreference.getCategories().size() == 0) {
					result = super.doInBackground();
				}
			}catch(Exception ex) {}
			return result;
		}

		@Override
		protected void onPostExecute(MessagePushPreference result) {
			super.onPostExecute(result);


			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
            if (pushPref != null) {
                // Only an active value of exactly "Y" counts as on.
                isNotificationsOn = "Y".equals(pushPreference.getActive());

                // Listeners are detached while the server state is applied so that the redraw is
                // not sent back to the server as user changes.
                notificationCheckBox.setOnClickListener(null);
                toggleNotificationAlarm.setOnCheckedChangeListener(null);
                toggleNotificationDevices.setOnCheckedChangeListener(null);
                toggleNotificationPermits.setOnCheckedChangeListener(null);
                toggleNotificationAppointments.setOnCheckedChangeListener(null);
                toggleNotificationMarketing.setOnCheckedChangeListener(null);
                toggleNotificationMaintenance.setOnCheckedChangeListener(null);
                toggleNotificationBilling.setOnCheckedChangeListener(null);
                toggleNotificationAlerts.setOnCheckedChangeListener(null);

                toggleNotificationAlarm.setChecked(pushPreference.getCategory("ALARM").isEnabled());
                toggleNotificationMarketing.setChecked(pushPreference.getCategory("MKT").isEnabled());
                toggleNotificationPermits.setChecked(pushPreference.getCategory("PERMIT").isEnabled());
                toggleNotificationAppointments.setChecked(pushPreference.getCategory("APPOINTMENT").isEnabled());
                toggleNotificationDevices.setChecked(pushPreference.getCategory("DEVICE").isEnabled());
                toggleNotificationBilling.setChecked(pushPreference.getCategory("BILLING").isEnabled());
                toggleNotificationAlerts.setChecked(pushPreference.getCategory("ALERT").isEnabled());

                changeNotificationUI(isNotificationsOn);

                notificationCheckBox.setOnClickListener(PushNotificationFragment.this);
                toggleNotificationAlarm.setOnCheckedChangeListener(PushNotificationFragment.this);
                toggleNotificationDevices.setOnCheckedChangeListener(PushNotificationFragment.this);
                toggleNotificationPermits.setOnCheckedChangeListener(PushNotificationFragment.this);
                toggleNotificationAppointments.setOnCheckedChangeListener(PushNotificationFragment.this);
                toggleNotificationMarketing.setOnCheckedChangeListener(PushNotificationFragment.this);
                toggleNotificationBilling.setOnCheckedChangeListener(PushNotificationFragment.this);
                toggleNotificationAlerts.setOnCheckedChangeListener(PushNotificationFragment.this);
            }
		}
	}

	/**
	 * Applies the master switch and tells the server. On: stores "Yes" and the gateway id as
	 * "dlc_guid", registers the device in the background, marks the preference active and posts
	 * it. Off: makes sure the preference has a push id, stores "No", then unregisters from GCM.
	 */
	private void changeNotificationClick(boolean isChecked) {
		DLAppData.instance().refreshClock(false);
		notificationCheckBox.setChecked(isChecked);
		isNotificationsOn = isChecked;
		optionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		headerSeparator.setVisibility(optionsLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		pushPreference.getCategory("MAINTENANCE").setEnabled(true);
		if (isChecked) {
			Utilities.getInstance().writePreferences(
					DLAppData.instance().getGatewayId() + "show_notifications",
					"Yes",
					DigitalLifeApplication.getAppContext());
			Utilities.getInstance().writePreferences("dlc_guid",DLAppData.instance().getGatewayId(), DigitalLifeApplication.getAppContext());
			Utilities.getInstance().registerDeviceInBackground("false");
			pushPreference.setActive("Y");

			// update server
			PostPushFilterAsyncTask postPushFilterAsyncTask = new PostPushFilterAsyncTask(true);
	        postPushFilterAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushPreference);
		} else {
			// check if we have a valid key
			try {
				// A missing or non-positive push id is replaced by the stored key, e.g. a stored
				// "42" gives id 42. A stored value of 0 or below (such as -1) starts a fresh pull,
				// and the switch-off still goes on.
				if (pushPreference.getPn_id() == null || pushPreference.getPn_id() <=0) {
					int googleKey = Integer.parseInt(Utilities.getInstance().readGoogleKey());
					if (googleKey > 0) {
						pushPreference.setPn_id(googleKey);
					} else {
						// if we still don't have a key, pull the push preferences again
						forcePushPreferencePull();
					}
				}
			} catch (Exception e)	{
				// A key that is not a number makes parseInt throw; the fragment then pulls the
				// preference again and returns before storing "No" or unregistering.
				forcePushPreferencePull();
				return;
			}
			Utilities.getInstance().writePreferences(
					DLAppData.instance().getGatewayId() + "show_notifications",
					"No",
					DigitalLifeApplication.getAppContext());

			// Unregistering is blocking network work, so it runs on a background thread; the
			// preference is marked inactive and posted only afterwards on the main thread, even if
			// unregister threw.
			final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(DigitalLifeApplication.getAppContext());
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						gcm.unregister();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					pushPreference.setActive("N");
					PostPushFilterAsyncTask postPushFilterAsyncTask = new PostPushFilterAsyncTask();
					postPushFilterAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushPreference);
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Applies the master switch to the screen and the fields only, without storing anything or
	 * calling the server; it is used when showing a state that is already known.
	 */
	private void changeNotificationUI(boolean isChecked) {
		DLAppData.instance().refreshClock(false);
		notificationCheckBox.setChecked(isChecked);
		isNotificationsOn = isChecked;
		optionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		headerSeparator.setVisibility(optionsLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		pushPreference.getCategory("MAINTENANCE").setEnabled(true);
	}

	/**
	 * Decides whether the manage-devices row can be tapped by counting PUSH contacts other than
	 * this phone. While loading, the row is disabled and shows a retrieving message.
	 */
	void checkAndEnableManageDevices() {
		new AsyncTask<Void, Void, Void>() {
			private ArrayList<ContactInfo> filteredNotifications = new ArrayList<ContactInfo>();
			private boolean loadFailed;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utilities.getInstance().hideKeyboard(getActivity());
				llManagePushDevices.setEnabled(false);
				manageDevicesStatus.setText("Retrieving devices ....");
				manageDevicesChevron.setVisibility(View.GONE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// This phone's own entry is recognised by its Bluetooth adapter name; with no
				// adapter or no name, myname stays empty and no contact is excluded unless its
				// value is empty too.
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				try {
					String myname = "";
					if (mBluetoothAdapter != null && mBluetoothAdapter.getName() != null && mBluetoothAdapter.getName().length() > 0) {
						myname = mBluetoothAdapter.getName();
					}
					// Program contacts are fetched from the server only when the cached list is
					// missing or empty.
					if (DLAppData.instance().getRestManager().getProgramContacts() == null || DLAppData.instance().getRestManager().getProgramContacts().size() == 0) {
						DLAppData.instance().getRestManager().getProgramContacts(DLAppData.instance().getGatewayId(), "");
					}
					// Example: contacts PUSH "Pixel", PUSH "Tab" and an EMAIL entry on a phone
					// named "Pixel" leave one entry, "Tab", so the row is enabled.
					for (ContactInfo contactInfo : DLAppData.instance().getRestManager().getProgramContacts()) {
						if ("PUSH".equalsIgnoreCase(contactInfo.getType())) {
							if (!contactInfo.getValue().equals(myname)) {
								filteredNotifications.add(contactInfo);
							}
						}
					}
				} catch (Exception ignored) {
					loadFailed = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The task can finish after the fragment is detached; getResources would then
				// fail, so nothing is updated.
				if (!isAdded()) {
					return;
				}
				// The row is disabled only when loading succeeded and found no other device; after
				// a failed load it stays tappable.
				if (filteredNotifications.isEmpty() && !loadFailed) {
					llManagePushDevices.setEnabled(false);
					manageDevicesStatus.setText(getResources().getString(R.string.noPushDevicesToDisplayNotificationsPage));
					manageDevicesStatus.setTextColor(getResources().getColor(R.color.color_alert));
					manageDevicesChevron.setVisibility(View.GONE);
				} else {
					llManagePushDevices.setEnabled(true);
					manageDevicesStatus.setText(getResources().getString(R.string.manageDevicesSubHeading));
					manageDevicesChevron.setVisibility(View.VISIBLE);
				}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Clears the categories of the held preference, then starts a new FetchPushStatus, which runs
	 * the parent's full fetch when the preference it reads has no categories.
	 */
	private void forcePushPreferencePull() {
		pushPreference.setCategories(null);
		if ((fetchPushStatus != null) && (fetchPushStatus.getStatus() == AsyncTask.Status.RUNNING))
		{
			fetchPushStatus.cancel(true);
		}
		fetchPushStatus = null;
		fetchPushStatus = new FetchPushStatus();
		fetchPushStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
