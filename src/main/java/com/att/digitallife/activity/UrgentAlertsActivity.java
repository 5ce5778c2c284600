/*
 * Shows a full-screen overlay that lists the gateway's current alerts, either the urgent ones
 * (type ALARM) or all the others, read from app-wide data held by DLAppData. onCreate fixes the
 * orientation and reads the alert type from the launching intent. onResume styles the overlay for
 * that type, checks whether an alarm PIN is known and rebuilds the list through populateAlertsData
 * and the inner AlertsAdapter. The cancel button sends a "Home" request through the shared alarm
 * manager and shows a progress dialog. When the alarm manager reports the cancel, GetDeviceAlerts
 * refetches the alerts and closes the overlay, while device-change events restart
 * GetDeviceAlertsUpdate to refresh the non-urgent rows in place. The activity also shows the
 * session-timeout dialog and performs logout cleanup for the app.
 */
package com.att.digitallife.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.api.rest.message.BaseMessageBoolean;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.SCPWebTokenAsyncTask;
import com.att.digitallife.controllers.BaseListAdapater;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.ISystemTimeoutMessage;
import com.att.digitallife.rtspview.LifeVideo;
import com.att.digitallife.utilities.DefaultFontIconTypefaceLinearLayout;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang.StringUtils;

/**
 * Listens for clicks, alarm-manager cancel callbacks, device changes and session timeouts. The
 * alarm listener is added in onResume and the device listener is added in onStart and removed in
 * onStop.
 */
public class UrgentAlertsActivity extends Activity implements DLAppConstants, ISystemTimeoutMessage, View.OnClickListener,
		DLAlarmManager.AlarmManagerSystemStateCancelListener, IDeviceChangeListener
{

	private View rlMainLayout;
	private DLAlarmManager alarmManager;
	private ListView lvUrgentAlerts;
	private View llNonUrgentAlertsLayout;
	private DefaultFontIconTypefaceLinearLayout tvAlertHeading;
	private View separatorView;
	private TextView tvNonUrgentBadgeNumber;
	/**
	 * Created only when populateAlertsData finds at least one alert, so it stays null for an empty
	 * list and GetDeviceAlertsUpdate then skips the row update.
	 */
	private AlertsAdapter adapter = null;
	private Button viewAllCamerasButton, cancelAlertButton;
	/**
	 * Rebuilt on each populate or refresh. It holds the same Alert objects as the shared alert
	 * maps, whose device GUID is set in place, and the adapter keeps this list rather than a copy.
	 */
	private ArrayList<Alert> alerts = null;
	private LinearLayout llButtonLayout;
	/**
	 * Non-null from a cancel tap until it is dismissed; while it shows, killActivityAfterTimeout
	 * keeps postponing the close.
	 */
	private ProgressDialog progressBar;
	/**
	 * Keeps at most one refresh running: a new device change cancels the running task first, and
	 * onStop cancels it too.
	 */
	private GetDeviceAlertsUpdate taskAlerts;
	private static final String TAG_NON_SYSTEM_ALERT_FIX_BUTTON = "systemAlertDetailFixAccessed";
	private static final String TAG_SYSTEM_ALERT_FIX_BUTTON = "systemAlertFixAccessed";

	/**
	 * Milliseconds passed to Handler.postDelayed, so the overlay is rechecked every 4 seconds.
	 */
	private final int TIME_OUT_DURATION = 4000;
	/**
	 * Compared with the "ALERT_TYPE" intent extra; FORESEE_PRESENT is compared with the
	 * "android_app-dl" extra instead.
	 */
	private final int URGENT_ALARM = 1;
	private final int NON_URGENT_ALARM = 2;
	private final int FORESEE_PRESENT = 3;

	/**
	 * Alerts whose type equals this, ignoring case, are urgent; every other type goes to the
	 * non-urgent list.
	 */
	private static final String ALARM = "ALARM";
	/**
	 * Matched as a lowercase substring of the alert type, so a type such as "OPEN_FAIL" qualifies.
	 */
	private static final  String GARAGE_FAIL = "FAIL";

	/**
	 * Stays 0 when the intent has no extras. onResume then applies neither style, and
	 * populateAlertsData treats any value other than NON_URGENT_ALARM as urgent.
	 */
	private int alarmType = 0;

	/**
	 * Used for the timestamps in both row layouts; onCreate replaces it with the domain's time
	 * format, a space, and its long date format when a domain config exists.
	 */
	private String ALARM_SNAPSHOT_DATE_FORMAT = "hh:mm a zzz MMM dd, yyyy";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LLog.i("onCreate   :   UrgentAlertsActivity");
		super.onCreate(savedInstanceState);
		// Portrait only on portrait-configured devices when the intent lacks the full-screen
		// camera marker; opened from the full-screen camera the overlay stays landscape.
		if(getResources().getBoolean(R.bool.isPortrait) && !getIntent().hasExtra(CameraFullScreenActivity.class.getName()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Slides the overlay down from the top; closing with headingAlertsLayout or
		// parentBottomAnchorView plays the matching push-out animation.
		this.overridePendingTransition(R.anim.anim_pull_down_from_top, 0);
		setContentView(R.layout.urgent_alerts_full_screen_overlay);

		ConfigProperties domainConfig = DLAppData.instance().getDomainConfig();
		if (domainConfig != null)
		{
			ALARM_SNAPSHOT_DATE_FORMAT = domainConfig.getTimeShortFormat() + " " + domainConfig.getLongMobileDateFormat();
		}

		if (this.getActionBar() != null)
		{
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_appbar_gradient));
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setTitle(getResources().getString(R.string.greeting));
		}

		rlMainLayout = findViewById(R.id.fullScreenLayout);
		llButtonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		llNonUrgentAlertsLayout = findViewById(R.id.nonUrgentAlertsLayout);
		findViewById(R.id.parentBottomAnchorView).setOnClickListener(this);
		findViewById(R.id.headingAlertsLayout).setOnClickListener(this);
		viewAllCamerasButton = (Button) findViewById(R.id.viewAllCamerasButton);
		viewAllCamerasButton.setOnClickListener(this);
		cancelAlertButton = (Button) findViewById(R.id.cancelAlertsButton);
		cancelAlertButton.setOnClickListener(this);
		lvUrgentAlerts = (ListView) findViewById(R.id.urgentAlertListView);
		tvNonUrgentBadgeNumber = (TextView) findViewById(R.id.nonUrgentBadgeNumber);
		tvAlertHeading = (DefaultFontIconTypefaceLinearLayout) findViewById(R.id.alertHeading);
		separatorView = findViewById(R.id.separatorView);

		alarmManager = DLAppData.instance().getAlarmManager();
		if (getIntent().getExtras() != null)
		{
			// 99 is what getIntExtra returns when the extra is absent, so it marks a launch
			// without a type. finish() only schedules the close, so the rest of onCreate still
			// runs.
			alarmType = getIntent().getIntExtra("ALERT_TYPE", 99);
			if(alarmType == 99)
			{
				getIntent().removeExtra("ALERT_TYPE");
				finish();
			}
			// A launch marked with FORESEE_PRESENT never offers the camera shortcut.
			if(getIntent().getIntExtra("android_app-dl", 99) == FORESEE_PRESENT){
				viewAllCamerasButton.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// Without any extras the overlay closes itself after the timeout, unless a progress or
			// PIN pad dialog is still open.
			killActivityAfterTimeout();
		}
	}

	@Override
	public void onDeviceChanged(DeviceChangeRequest deviceChangeRequest) {
		// Only a request with device id "0" and label "518" goes further. The label must then also
		// appear in DEVICE_ALERTS, compared ignoring case, to start a refresh.
		if(deviceChangeRequest.getDeviceId().equals("0") &&
				deviceChangeRequest.getLabel().equals("518"))
		{
			for (int i = 0; i < DLAppConstants.DEVICE_ALERTS.length; i++) {
				if (deviceChangeRequest.getLabel() != null && DEVICE_ALERTS[i]
						.equalsIgnoreCase(deviceChangeRequest.getLabel())) {
					// Cancelling first means a stale result is dropped, because the cancelled
					// task's onPostExecute returns when isCancelled() is true.
					if (taskAlerts != null
							&& taskAlerts.getStatus() == AsyncTask.Status.RUNNING) {
						taskAlerts.cancel(true);
						taskAlerts = null;
					}
					taskAlerts = new GetDeviceAlertsUpdate();
					// The thread-pool executor lets this run alongside the app's other AsyncTasks
					// instead of queuing behind them on the default serial executor.
					taskAlerts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					return;
				}
			}
		}
	}

	@Override
	public void onDeviceChangeRequestPending(
			DeviceChangeRequest deviceChangeRequest) {

	}

	@Override
	public void onDeviceChangeRequestStopped(
			DeviceChangeRequest deviceChangeRequest) {

	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		DLAppData.instance().singleHandler.mActivity = this;
		// Makes onCancelAlarmListener and onCancelPinPadListener reach this instance once the
		// cancel flow started from the button completes.
		alarmManager.addSystemStateCancelAlarmListener(this);
		LLog.i("onResume   :   UrgentAlertsActivity");
		// Hide the camera button when no camera section is available
		if (!Utilities.getInstance().isCameraSectionAvailable())
		{
			// Runs before the type-specific styling, so the camera button stays hidden even for
			// urgent alerts.
			viewAllCamerasButton.setVisibility(View.INVISIBLE);
		}
		if (alarmType == URGENT_ALARM)
		{
			rlMainLayout.setBackgroundColor(getResources().getColor(R.color.alerts_urgent_page_background));
			llButtonLayout.setVisibility(View.VISIBLE);
			tvAlertHeading.setText(Utilities.updateTextCase(getResources().getString(R.string.text_urgent_alerts)));
			tvAlertHeading.setVisibility(View.VISIBLE);
			separatorView.setVisibility(View.VISIBLE);
			llNonUrgentAlertsLayout.setVisibility(View.GONE);
		}
		else if (alarmType == NON_URGENT_ALARM)
		{
			rlMainLayout.setBackgroundColor(getResources().getColor(R.color.alerts_nonurgent_page_background));
			cancelAlertButton.setVisibility(View.INVISIBLE);
			viewAllCamerasButton.setVisibility(View.INVISIBLE);
			llButtonLayout.setVisibility(View.GONE);
			tvAlertHeading.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			llNonUrgentAlertsLayout.setVisibility(View.VISIBLE);
		}

		// isPinSet() is a Boolean with three states. Null means unknown, so the cancel button
		// stays disabled until IsAlarmPinSet re-enables it, and a tap meanwhile is ignored in
		// onClick.
		if(DLAppData.instance().isPinSet() == null) {
			cancelAlertButton.setEnabled(false);
			new IsAlarmPinSet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else {
			cancelAlertButton.setEnabled(true);
		}
		// Runs on every resume, so the list always reflects the shared alert data at that moment.
		populateAlertsData(alarmType);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LLog.i("onStart   :   UrgentAlertsActivity");
		try
		{
			// A RuntimeException here is only logged so the activity still starts; onStop removes
			// the listener the same way.
			DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
		}
		catch(RuntimeException e)
		{
			LLog.e(e.getMessage(), e);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops a refresh from updating the list after the activity is no longer visible.
		if (taskAlerts != null && taskAlerts.getStatus() == AsyncTask.Status.RUNNING) {
			taskAlerts.cancel(true);
			taskAlerts = null;
		}
		try
		{
			DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
		}
		catch(RuntimeException e)
		{
			LLog.e(e.getMessage(), e);
		}
	}

	/**
	 * Splits the shared alerts by type and tags each kept alert with its map key as device GUID.
	 * For example, a map {"g1": [ALARM a, LOW_BANDWIDTH b]} gives [a] for urgent and [b] for
	 * non-urgent, both tagged "g1". The non-urgent branch checks DLAppData's device alerts but
	 * iterates the rest manager's AlertsMap.
	 */
	private void populateAlertsData(int alarmType)
	{
		if ( alarmType == NON_URGENT_ALARM)
		{
			AlertsMap alertsMap = DLAppData.instance().getRestManager().getAlerts();
			// The badge shows the AlertsMap count, which is not recomputed from the filtered list.
			tvNonUrgentBadgeNumber.setText(alertsMap.getCount().toString());

			alerts = new ArrayList<Alert>();
			if (DLAppData.instance().getDeviceAlerts() != null && DLAppData.instance().getDeviceAlerts().getAlerts() != null)
			{
				for (Map.Entry<String, ArrayList<Alert>> entry : alertsMap.getAlerts().entrySet())
				{
					ArrayList<Alert> values = entry.getValue();
					for (int index = 0; index < values.size(); index++)
					{
						if (!(ALARM.equalsIgnoreCase(values.get(index).getType())))
						{
							values.get(index).setDeviceGUID(String.valueOf(entry.getKey()));
							alerts.add(values.get(index));
						}
					}
				}
			}
		}
		else
		{
			alerts = new ArrayList<Alert>();
			if (DLAppData.instance().getDeviceAlerts() != null && DLAppData.instance().getDeviceAlerts().getAlerts() != null)
			{
				// Reports a "pmAlarm" event each time the urgent list is built from available
				// data, even when no alert of type ALARM is found.
				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "pmAlarm");
				for (Map.Entry<String, ArrayList<Alert>> entry : DLAppData.instance().getDeviceAlerts().getAlerts().entrySet())
				{
					ArrayList<Alert> values = entry.getValue();
					for (int index = 0; index < values.size(); index++)
					{
						if (ALARM.equalsIgnoreCase(values.get(index).getType()))
						{
							values.get(index).setDeviceGUID(String.valueOf(entry.getKey()));
							alerts.add(values.get(index));
						}
					}
				}
			}
		}

		// An empty list leaves lvUrgentAlerts with whatever adapter it had before.
		if (alerts != null && alerts.size() > 0)
		{

			// Newest alerts first
			Collections.sort(alerts, new Comparator<Alert>()
			{
				// Comparing date2 with date1 reverses the natural order, so the newest alert comes
				// first; times 100 and 200 sort as 200, 100.
				public int compare(Alert o1, Alert o2)
				{
					Date date1 = new Date(o1.getDatetime());
					Date date2 = new Date(o2.getDatetime());

					return date2.compareTo(date1);
				}
			});

			// A new adapter is made on each populate and handed the sorted list itself.
			adapter = new AlertsAdapter(this);
			lvUrgentAlerts.setAdapter(adapter);
			adapter.setDataList(alerts);
		}

	}

	@Override
	public void onClick(View v)
	{

		if (v.getId() == R.id.viewAllCamerasButton)
		{
			// Opens the main screen on its camera section and closes the overlay.
			Intent intent = new Intent(this, DigitalLifeMainActivity.class);
			intent.putExtra("SHOW_CAMERA", true);
			startActivity(intent);
			finish();
		}
		else if (v.getId() == R.id.cancelAlertsButton)
		{
			// PIN state still unknown: the tap does nothing until IsAlarmPinSet stores an answer.
			if(DLAppData.instance().isPinSet() == null)
				return;

			// With no PIN, the main activity shows the PIN dialog instead, and the overlay closes.
			// The flag passed is true when the "app_first_launch" preference is not "value".
			if(!(DLAppData.instance().isPinSet())) {
				// If App First Launch Preference is set depict relevant message for Alarm PIN.
				DigitalLifeMainActivity.mainActivity.showPinNotSetDialog(!(Utilities.getInstance().readPreferences("app_first_launch",
						this).equalsIgnoreCase("value")));

				finish();
			} else {
				// The operation is recorded as "Home" before processAlarm so shared code knows
				// which request is pending.
				DLAppData.instance().setOperation("Home");
				alarmManager.processAlarm("Home", "", this);

				// The dialog is not cancelable and appears only once per tap sequence. It is
				// dismissed by onCancelPinPadListener, by GetDeviceAlerts, or by closing the
				// overlay.
				if (progressBar == null)
				{
					progressBar = new ProgressDialog(this);
					progressBar.setCancelable(false);
					progressBar.show();
				}
			}
		}
		else if (v.getId() == R.id.headingAlertsLayout || v.getId() == R.id.parentBottomAnchorView)
		{
			// Dismissing before finish() keeps the dialog from outliving its window.
			if ((progressBar != null) && (progressBar.isShowing()))
			{
				progressBar.dismiss();
				progressBar = null;
			}
			finish();
			this.overridePendingTransition(0, R.anim.anim_push_out_to_top);
		}
	}

	/**
	 * Reschedules itself while a progress or PIN pad dialog is open, and finishes otherwise. With
	 * a PIN pad open for 10 seconds, the checks at 4 and 8 seconds reschedule and the one at 12
	 * seconds closes the overlay.
	 */
	private void killActivityAfterTimeout()
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if ((progressBar != null && progressBar.isShowing())
						|| (DLAppData.instance().getPinPadDialog() != null && DLAppData.instance().getPinPadDialog().isShowing()))
				{
					killActivityAfterTimeout();
				}
				else
				{
					finish();
				}
			}
		}, TIME_OUT_DURATION);

	}

	@Override
	public void onCancelAlarmListener()
	{
		// The alarm manager reports the cancel; reloading alerts is the step that closes the
		// overlay on success.
		new GetDeviceAlerts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void onCancelPinPadListener()
	{
		// A dismissed PIN pad ends the cancel attempt, so the progress dialog goes away and the
		// overlay can be used or closed again.
		if ((progressBar != null) && (progressBar.isShowing()))
		{
			progressBar.dismiss();
			progressBar = null;
		}
	}

	/**
	 * Fetches the gateway's alerts and, on status "0", stores them in the alert service and in
	 * DLAppData. It then rebuilds the non-urgent list as populateAlertsData does. Any exception
	 * yields null and the screen stays as it was.
	 */
	private class GetDeviceAlertsUpdate extends AsyncTask<Void, Void, MessageAlertController>
	{
		protected MessageAlertController doInBackground(Void... arg0)
		{
			if (isCancelled())
				return null;

			MessageAlertController msgAlertCtrl = null;
			try
			{
				msgAlertCtrl = DLAppData.instance().getRestManager().getAlertService()
						.getAlerts(DLAppData.instance().getGatewayId());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return msgAlertCtrl;
		}

		protected void onPostExecute(MessageAlertController alerts)
		{
			// A task cancelled by a newer device change or by onStop leaves the screen alone.
			if (this.isCancelled())
				return;
			super.onPostExecute(alerts);
			if (alerts != null && alerts.status != null && alerts.status.equals("0"))
			{
				DLAppData.instance().getRestManager().getAlertService().setAlerts(alerts.getContent());
				DLAppData.instance().setDeviceAlerts(alerts.getContent());

				AlertsMap alertsMap = DLAppData.instance().getRestManager().getAlerts();
				UrgentAlertsActivity.this.alerts = new ArrayList<Alert>();
				if (DLAppData.instance().getDeviceAlerts() != null
						&& DLAppData.instance().getDeviceAlerts().getAlerts() != null)
				{
					for (Map.Entry<String, ArrayList<Alert>> entry : alertsMap.getAlerts().entrySet())
					{

						ArrayList<Alert> values = entry.getValue();
						
						for (int index = 0; index < values.size(); index++)
						{
							if (!(ALARM.equalsIgnoreCase(values.get(index).getType())))
							{
								values.get(index).setDeviceGUID(String.valueOf(entry.getKey()));
								UrgentAlertsActivity.this.alerts.add(values.get(index));
							}
						}
					}

				}

				if (adapter != null)
				{
					// The list above holds the non-urgent alerts only, so urgent rows keep theirs.
					if (alarmType == NON_URGENT_ALARM)
						adapter.setDataList(UrgentAlertsActivity.this.alerts);
					adapter.notifyDataSetChanged();
				}

			}
		}

	}

	/**
	 * Caches a row's views in the row tag. Urgent rows fill only alarmDeviceName, which points at
	 * the alarmDescription view, plus timeStamp and fixIt, and leave the other fields null.
	 */
	static class ViewHolder
	{
		TextView alarmDescription;
		TextView alarmDeviceName;
		TextView timeStamp;
		TextView alarmType;
		Button fixIt;
	}

	/**
	 * Inner class, so it reads the activity's alarmType and formats. setDataList stores the list
	 * reference, so later changes to that list show after notifyDataSetChanged.
	 */
	class AlertsAdapter extends BaseListAdapater
	{
		List<Alert> alertList = new ArrayList<Alert>();

		protected AlertsAdapter(Context context)
		{
			super(context);
		}

		@Override
		protected List getDataList()
		{
			return alertList;
		}

		protected void setDataList(List list)
		{
			alertList = list;
		}

		/**
		 * Picks the row layout from alarmType. alarmType is set only in onCreate, so a recycled
		 * convertView always comes from the same branch and its tag holds a matching holder.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Do we use the same convert view every time, and hence the
			// same view? Yes and No, we will have to create the look based on
			// the device type

			final Alert alert = alertList.get(position);
			View row = null;
			ViewHolder holder = null;

			if (alarmType == NON_URGENT_ALARM)
			{
				if (convertView == null)
				{
					row = inflater.inflate(R.layout.non_urgent_alert_row_view, null);
					holder = new ViewHolder();
					holder.alarmDeviceName = ((TextView) row.findViewById(R.id.alarmDeviceName));
					holder.alarmDescription = (TextView) row.findViewById(R.id.alarmDescriptionDetail);

					holder.timeStamp = (TextView) row.findViewById(R.id.alarmTimestamp);
					holder.alarmType = (TextView) row.findViewById(R.id.alarmType);
					holder.fixIt = (Button) row.findViewById(R.id.fix_btn);
					row.setTag(holder);
				}
				else
				{
					row = convertView;
					holder = (ViewHolder) row.getTag();
				}
				if (alert != null)
				{
					// LOW_BANDWIDTH rows show no device name and an empty type text.
					if ("LOW_BANDWIDTH".equals(alert.getType()))
					{
						holder.alarmDeviceName.setVisibility(View.INVISIBLE);
						holder.alarmType.setText("");
					}
					else
					{
						holder.alarmDeviceName.setVisibility(View.VISIBLE);
						holder.alarmType.setText(DLAppData.instance().getAlertText(alert.getType()));
						holder.alarmDeviceName.setText(Utilities.updateTextCase(Utilities.getInstance().getDeviceNameFromGUID(
								alert.getDeviceGUID())));
					}

					// The name is set for every type. For LOW_BANDWIDTH it stays invisible, and
					// the alarm type text is cleared.
					holder.alarmDeviceName.setText(Utilities.updateTextCase(Utilities.getInstance().getDeviceNameFromGUID(
							alert.getDeviceGUID())));
					// The description comes from the alert type, while urgent rows build theirs
					// from the device event label.
					holder.alarmDescription.setText(Utilities.updateTextCase(Utilities.getInstance().getDetailedMessageForAlert(alert.getType())));
					holder.timeStamp.setText(Utilities.getInstance().convertEpochToString(alert.getDatetime(),ALARM_SNAPSHOT_DATE_FORMAT,
							DLAppData.instance().getCurrentGatewayTimeZone()));
					// UNVERIFIED alerts hide the timestamp; GONE also removes its space from the
					// row.
					holder.timeStamp.setVisibility(("UNVERIFIED".equals(alert.getType())) ? View.GONE : View.VISIBLE);
					
					// A new listener on every bind makes a recycled row's button act on the alert
					// now shown, not the one it was first built for.
					holder.fixIt.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							AppReportingAsyncTask task;
							// Reports a different event tag depending on whether the alert's
							// device is displayable.
							if ( !Utilities.getInstance().
									getDeviceFromGUID(alert.getDeviceGUID()).isDisplayable()) {
								task = new AppReportingAsyncTask();
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										TAG_NON_SYSTEM_ALERT_FIX_BUTTON);
							} else {
								task = new AppReportingAsyncTask();
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										TAG_SYSTEM_ALERT_FIX_BUTTON);
							}

							// Only the user's first gateway decides the route. "false" with a
							// "fail" type and a support URL returns the URL to the caller. "true"
							// gets a web token, through GetATSWebTokenTask or, for international
							// users, SCPWebTokenAsyncTask.
							Gateway gw = DLAppData.instance().getRestManager().
									getUserService().getUserDetails().
									getGateways().get(0);
							if ("false".equals(gw.getCapabilities().getHelpExternalToNative()) &&
									alert.getType().toLowerCase().contains(GARAGE_FAIL.toLowerCase())) {
								if (!StringUtils.isEmpty(alert.getSupportUrl())) {
									Intent intent = new Intent();
									intent.putExtra("url", alert.getSupportUrl());
									// Result code 20 carries the URL in the "url" extra back to
									// the activity that started this one for a result.
									setResult(20, intent);
									finish();
									overridePendingTransition(0, R.anim.anim_push_out_to_top);
								}
							}
							else if ("true".equals(gw.getCapabilities().getHelpExternalToNative()) &&
									!DLAppData.instance().isInternational()){
								final GetATSWebTokenTask webTokenTask = new GetATSWebTokenTask(UrgentAlertsActivity.this, alert.getSupportUrl());
								webTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
								// webTokenTask.get() blocks, so the wait runs on a separate thread
								// to keep the UI thread free.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// get() makes a background thread wait for the token task
											// before finish() runs on the UI thread. On interruption or
											// failure the overlay stays open.
											webTokenTask.get();
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													finish();
												}
											});
										} catch (InterruptedException e) {
											e.printStackTrace();
										} catch (ExecutionException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}

							else if ("true".equals(gw.getCapabilities().getHelpExternalToNative()) &&
									DLAppData.instance().isInternational()) {

								// Unlike the other token branch, this one never calls finish(), so
								// the overlay stays open.
								SCPWebTokenAsyncTask scpWebTokenAsyncTask  = new SCPWebTokenAsyncTask(UrgentAlertsActivity.this,alert.getSupportUrl());
								scpWebTokenAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					});
				}
				else
				{
					LLog.d("DLAPP2", "list null");
				}
			}
			else
			{
				if (convertView == null)
				{
					row = inflater.inflate(R.layout.urgent_alert_row_view, null);
					holder = new ViewHolder();
					holder.alarmDeviceName = ((TextView) row.findViewById(R.id.alarmDescription));
					holder.timeStamp = (TextView) row.findViewById(R.id.alarmTimestamp);
					holder.fixIt = (Button) row.findViewById(R.id.fix_btn);
					row.setTag(holder);
				}
				else
				{
					row = convertView;
					holder = (ViewHolder) row.getTag();
				}
				if (alert != null)
				{
					// Urgent rows never show the fix button.
					holder.fixIt.setVisibility(View.GONE);
					// A label matching the localized "opened" string or "tamper", ignoring case,
					// shows the text_opened wording instead of the raw label.
					if (alert.getDeviceEventLabel().equalsIgnoreCase(getString(R.string.opened))
							|| alert.getDeviceEventLabel().equalsIgnoreCase("tamper"))
					{
						holder.alarmDeviceName.setText(Utilities.getInstance().textToDisplay(getString(R.string.text_opened)));
					}
					else
					{
						holder.alarmDeviceName.setText(Utilities.getInstance().textToDisplay(alert.getDeviceEventLabel()));
					}
					// The case change is applied after the text is chosen, so both branches above
					// get it.
					holder.alarmDeviceName.setText(Utilities.updateTextCase(holder.alarmDeviceName.getText().toString()));
					// The timestamp view holds two lines: device name and event message, then the
					// formatted time.
					holder.timeStamp.setText(Utilities.getInstance().getDeviceNameFromGUID(alert.getDeviceGUID())
							+ " "
							+ Utilities.getInstance().getDetailedMessageForAlert(alert.getDeviceEventLabel())
							+ "\n"
							+ Utilities.getInstance().convertEpochToString(alert.getDatetime(),ALARM_SNAPSHOT_DATE_FORMAT,
									DLAppData.instance().getCurrentGatewayTimeZone()));

					// Compacts the row for portrait devices opened from the full-screen camera. It
					// removes the top margin, uses form-sized text, and lets the timestamp and its
					// parent wrap their content.
					if(getResources().getBoolean(R.bool.isPortrait) && getIntent().hasExtra(CameraFullScreenActivity.class.getName())) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.alarmDeviceName.getLayoutParams();
						layoutParams.topMargin = 0;
						holder.alarmDeviceName.setLayoutParams(layoutParams);
						holder.alarmDeviceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_form_header));
						holder.timeStamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_form_labels));

						LinearLayout.LayoutParams timeStampLayout = (LinearLayout.LayoutParams) holder.timeStamp.getLayoutParams();
						timeStampLayout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						holder.timeStamp.setLayoutParams(timeStampLayout);

						LinearLayout.LayoutParams parent_layoutParams = (LinearLayout.LayoutParams) ((LinearLayout)holder.timeStamp.getParent()).getLayoutParams();
						parent_layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						((LinearLayout)holder.timeStamp.getParent()).setLayoutParams(parent_layoutParams);
					}
				}
				else
				{
					LLog.d("DLAPP2", "list null");
				}

			}
			return row;

		}

	}

	@Override
	public void showStartFlow() {
	}

	/**
	 * Does nothing if a shared dialog is already showing. Otherwise it starts the final timer and
	 * shows a modal dialog where Close shuts the app and Confirm resets catchTime and restarts the
	 * clock.
	 */
	@Override
	public void showTimeoutAlert()
	{

		LLog.d("timeout Starting alert message ");

		if (DLAppData.instance().alertDialog != null && DLAppData.instance().alertDialog.isShowing())
		{
			return;
		}

		LLog.d("timeout Starting alert message 2");

		DLAppData.instance().startFinalTimer(null);

		LLog.d("Showtimeout", "timeout");
		LayoutInflater inflater = getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
		final View alertDialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
		TextView dialogTitle = (TextView) alertDialogView.findViewById(R.id.tvTitle);
		dialogTitle.setText(Utilities.updateTextCase(getResources().getString(R.string.timeout_title)));
		TextView dialogMessage = (TextView) alertDialogView.findViewById(R.id.tvInfo);
		dialogMessage.setText(Utilities.updateTextCase(getResources().getString(R.string.timeout_pending)));
		TextView cancelButton = (TextView) alertDialogView.findViewById(R.id.btnCancel);
		cancelButton.setText(Utilities.updateTextCase(getResources().getString(R.string.closeUpperCase)));
		TextView confirmButton = (TextView) alertDialogView.findViewById(R.id.btnDelete);
		confirmButton.setText(Utilities.updateTextCase(getResources().getString(R.string.confirm)));
		final AlertDialog dialog = builder.create();
		// Registering the dialog with DLAppData makes it the shared alertDialog the check at the
		// top looks at.
		DLAppData.instance().registerDialog(dialog);

		// if button is clicked, close the custom dialog
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				dialog.dismiss();
				DLAppData.instance().closeApp();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				//cancel the final timer
				DLAppData.instance();
				DLAppData.catchTime = 0;
				//this starts the new timer too.
				DLAppData.instance().refreshClock(true);
			}
		});

		try
		{
			dialog.setView(alertDialogView, 0, 0, 0, 0);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();

			// With accessibility on, focus moves to the dialog title after 500 ms, giving show()
			// time to lay the dialog out first.
			if(((AccessibilityManager)this.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled())
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					final TextView dlg_msg = (TextView) alertDialogView.findViewById(R.id.tvTitle);
						if(dlg_msg != null) {
							dlg_msg.setFocusable(true);
							dlg_msg.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
							dlg_msg.setContentDescription(UrgentAlertsActivity.this.getString(R.string.activity_label_blank_for_cato));
						}
					}
				}, 500);

		} catch (Exception e) {
			LLog.e(e.getMessage(), e);
		}

	}

	/**
	 * Clears the session, then routes by remember-me. When remembered and called from the main
	 * activity's onResume, it relaunches. When remembered otherwise, it finishes and exits the
	 * process. Without remember-me it opens the same screen chosen by badge count.
	 */
	@Override
	public void doLogoutCleanup(boolean fromMainActivityOnResume){
		LLog.d("doLogoutCleanup urgent");
		// A non-null, non-zero chargeTimeout means video may be playing, so all players are
		// released and LogoutCleanup runs on the UI thread.
		if ((DLAppData.instance().chargeTimeout != null)
				&& (DLAppData.instance().chargeTimeout != 0))
		{
			LifeVideo.dischargeAllPlayers();
			runOnUiThread(DLAppData.instance().new LogoutCleanup());
		}

		boolean bRemember = Utilities.getInstance().isRememberMeChecked(DigitalLifeApplication.getAppContext());

		//If the logout is initiate from the single instance in onresume , we should go back to login , if remember me is valid
		DLAppData.instance().isLogOff = true;
		DLAppData.instance().isSessionAlive = false;
		DLAppData.instance().normalizeInstance();

		if (fromMainActivityOnResume && bRemember) {
			Intent intent ;
			// Badge 0 goes to LoginActivity; otherwise the component name is the push prefix plus
			// the badge, capped at 10, so 3 gives "push3" and 14 gives "push10".
			int badgeValue = Utilities.getInstance().readIntPreferences("BADGE", this);
			if (badgeValue == 0) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent();
				String packageName = this.getPackageName();
				intent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + ((badgeValue >=10) ? 10 : badgeValue)));
			}
			startActivity(intent);
			finish();
		}else if(!fromMainActivityOnResume && bRemember){
			finish();
		    System.exit(0);
		}
		else {
			Intent intent;
			int badgeValue = Utilities.getInstance().readIntPreferences("BADGE", this);
			if (badgeValue == 0) {
				// This branch builds the login intent from the main activity's context rather than
				// this one.
				intent = new Intent(DigitalLifeMainActivity.mainActivity, LoginActivity.class);
			} else {
				intent = new Intent();
				String packageName = this.getPackageName();
				intent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + ((badgeValue >= 10) ? 10 : badgeValue)));
			}
			startActivity(intent);
			finish();
		}

	}
	/**
	 * Checks whether User Alarm PIN is set or not for the domain/biz
	 *
	 */
	private class IsAlarmPinSet extends AsyncTask<Void, Void, BaseMessageBoolean>
	{

		/**
		 * Asks the server whether the user has an alarm PIN for this gateway; any exception yields
		 * null.
		 */
		protected BaseMessageBoolean doInBackground(Void... arg0)
		{
			BaseMessageBoolean response = null;
			try
			{
				response = DLAppData.instance().getRestManager().getAlarmPin(DLAppData.instance().getGatewayId(), String.valueOf(DLAppData.instance().getUserAuthentication().getUuid()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(BaseMessageBoolean response)
		{
			try {
				// The button is re-enabled even when the answer failed, but a tap then still
				// returns early while the PIN state stays null.
				cancelAlertButton.setEnabled(true);
			} catch(Exception e) {

			}

			// Only a non-null response with a status other than "-1" stores the answer; otherwise
			// the state stays unknown and the next onResume asks again.
			if (response != null && !"-1".equals(response.status)) {
				boolean isPinSet = response.content;
				if(isPinSet)
					DLAppData.instance().setPinSet(true);
				else
					DLAppData.instance().setPinSet(false);
			}
		}
	}

	/**
	 * Reloads alerts after an alarm cancel; only RestServicesException is caught, so other
	 * exceptions propagate out of doInBackground.
	 */
	private class GetDeviceAlerts extends AsyncTask<Void, Void, MessageAlertController> {
		protected MessageAlertController doInBackground(Void... arg0) {
			if (isCancelled())
				return null;
			MessageAlertController msgAlertCtrl = null;
			try {
				msgAlertCtrl = DLAppData.instance().getRestManager().getAlertService().getAlerts(DLAppData.instance().getGatewayId());
			} catch (RestServicesException e) {
				e.printStackTrace();
			}

			return msgAlertCtrl;
		}

		protected void onPostExecute(MessageAlertController alerts) {
			if (this.isCancelled())
				return;

			super.onPostExecute(alerts);
			if (alerts != null && alerts.status != null && alerts.status.equals("0")) {
				DLAppData.instance().getRestManager().getAlertService().setAlerts(alerts.getContent());
				// Stored in both places so later populate and refresh calls read the new alerts.
				DLAppData.instance().setDeviceAlerts(alerts.getContent());
				// Clear progress bar
				if ((progressBar != null) && (progressBar.isShowing())) {
					progressBar.dismiss();
					progressBar = null;
				}
				// The overlay closes only on a successful refresh. Any other status leaves it open
				// and clears the progress dialog.
				finish();
			} else if ((progressBar != null) && (progressBar.isShowing())) {
				progressBar.dismiss();
				progressBar = null;
			}
		}
	}

}
