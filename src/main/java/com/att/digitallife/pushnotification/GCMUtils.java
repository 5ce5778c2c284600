/*
 * Builds the push-registration record and turns each incoming push message into a status-bar
 * notification, a direct activity launch, a badge update or nothing. collectRegistrationData fills
 * the shared push preference object that DLAppData's rest manager holds, using device, app and
 * account state. postNotification works in stages. It checks the message against stored
 * preferences and picks the activity a tap opens. It copies message fields and stream URLs into
 * intent extras. It then takes one branch of a dispatch chain. Posted intents are saved as URI
 * strings under "default" plus the notification id. Badge changes are broadcast to the action that
 * NotificationListener's receiver listens for.
 */
package com.att.digitallife.pushnotification;

import static com.att.digitallife.utilities.CameraUrlRequest.Path.DIRECT;
import static com.att.digitallife.utilities.CameraUrlRequest.StreamFormat.NAUDIO;
import static com.att.digitallife.utilities.CameraUrlRequest.StreamFormat.RTSP;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.utilities.CameraUrlRequest.Path;
import com.att.digitallife.utilities.CameraUrlRequest.Quality;
import com.att.digitallife.utilities.CameraUrlRequest.StreamFormat;
import com.att.digitallife.utilities.Utilities;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless helper: every member is static and the only fields are constants.
 */
public class GCMUtils {

	private static final String VALUE = "value";
	private static final String API_LEVEL = "API Level ";
	private static final String MAC_ID = Utilities.getInstance().getMACAddress(
			"wlan0");
	private static final String RELEASE = "1607_";
	private static final String SCHEMA = "digitallife://";
	private static final String RESOURCE = "android.resource://";

	/**
	 * Writes each registration field into the one push preference object from DLAppData. It reads
	 * registrationId, the gateway id, the user authentication and the user service's account
	 * details. Only the account-id lookup is guarded, so a failure there leaves the earlier
	 * account id in place and the remaining fields are still written.
	 */
	public static void collectRegistrationData() {

		// OS label is API_LEVEL plus the SDK number; SDK 29 gives "API Level 29".
		DLAppData
				.instance()
				.getRestManager()
				.getPushPreference()
				.setOs(API_LEVEL
						+ String.valueOf(android.os.Build.VERSION.SDK_INT));
		DLAppData
				.instance()
				.getRestManager()
				.getPushPreference()
				.setAppVersion(RELEASE + "4.1908.13");
		DLAppData.instance().getRestManager().getPushPreference()
				.setRunEnv("PROD");
		BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
		String deviceName;
		// A non-empty Bluetooth adapter name is used as the device name; otherwise the model
		// already stored on the preference is copied into the device name.
		if ((myDevice != null) && (myDevice.getName() != null)
				&& (myDevice.getName().length() > 0)) {
			deviceName = myDevice.getName();
			DLAppData.instance().getRestManager().getPushPreference()
					.setDeviceName(deviceName);
		} else {
			deviceName = DLAppData.instance().getRestManager()
					.getPushPreference().getModel();
			DLAppData.instance().getRestManager().getPushPreference()
					.setDeviceName(deviceName);
		}

		// The creation time is stamped only while it is still null, so only the first call sets
		// it; the modified time below is refreshed on every call.
		if (DLAppData.instance().getRestManager().getPushPreference()
				.getDateCreated() == null) {
			long currentMillis = Calendar.getInstance().getTimeInMillis();
			DLAppData.instance().getRestManager().getPushPreference()
					.setDateCreated(currentMillis);
		}
		DLAppData
				.instance()
				.getRestManager()
				.getPushPreference()
				.setGatewayGUID(
						DLAppData.instance().getGatewayId());
		// Any exception from the account lookup is swallowed so registration data can still be
		// collected without user details.
		try {
			DLAppData
					.instance()
					.getRestManager()
					.getPushPreference()
					.setAccountId(
							DLAppData.instance().getRestManager()
									.getUserService().getUserDetails()
									.getAccountId());
		} catch (Exception e) {

		}

		DLAppData
				.instance()
				.getRestManager()
				.getPushPreference()
				.setMacAddressID(
						Utilities.getInstance().getMACAddress("wlan0"));
		DLAppData
				.instance()
				.getRestManager()
				.getPushPreference()
				.setDeviceToken(
						DLAppData.instance().registrationId);
		long currentMillis = Calendar.getInstance().getTimeInMillis();
		DLAppData.instance().getRestManager().getPushPreference()
				.setDateModified(currentMillis);
		DLAppData
				.instance()
				.getRestManager()
				.getPushPreference()
				.setAppVersion(RELEASE + "4.1908.13");
		DLAppData.instance().getRestManager().getPushPreference()
				.setDeviceToken(DLAppData.instance().registrationId);
		DLAppData
				.instance()
				.getRestManager()
				.getPushPreference()
				.setUserId(
						DLAppData.instance().getUserAuthentication().getUuid());
	}

	/**
	 * intent is the base intent a tap opens, and it may be replaced by a new one. The method
	 * returns without showing anything in several cases: gateway GUID mismatch, pn_id mismatch, a
	 * null message, blank message text, notifications switched off for the gateway, or a custom
	 * payload without a MAC address id.
	 */
	@SuppressWarnings("deprecation")
	public static void postNotification(Intent intent, Context context,
			GCMMessageObject objForNotification) {
		try {
			// When a "dlc_guid" is stored (not VALUE) and the message carries a gguid, the two
			// must match. For example, stored "G1" against gguid "G2" drops the message.
			if (!VALUE.equals(Utilities.getInstance().readPreferences("dlc_guid", context))
					&& (objForNotification != null)
					&& (!StringUtils.isEmpty(objForNotification.getGguid()))) {
				if (!Utilities.getInstance().readPreferences("dlc_guid", context)
						.equals(objForNotification.getGguid())) {
					return;
				}
			}
			// A message that carries pn_id must match Utilities.readGoogleKey(); a message without
			// pn_id passes this check.
			if ((objForNotification.getPn_id() != null)
					&& (!objForNotification.getPn_id().equals(
							Utilities.readGoogleKey()))) {
				return;
			}
			if ((objForNotification.getCustom() != null)
					&& (objForNotification.getCustom().getUrl() != null)
					&& (!objForNotification.getCustom().getUrl()
							.contains("digitallife://"))) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(objForNotification.getCustom().getUrl()));
			} else if (!BaseFragmentActivity.isActivityVisible()) {
				int count = Utilities.getInstance().readIntPreferences("BADGE",
						context);
				if (count > 0) {
					String packageName = context.getPackageName();
					String componentName = Utilities.getInstance()
							.readPreferences("LastEnabled", context);
					if (componentName.equals(VALUE)) {
						componentName = LoginActivity.class.getName();
					}
					if (componentName.equals(LoginActivity.class.getName()))
						intent = new Intent(context, LoginActivity.class);
					else
						intent.setComponent(new ComponentName(packageName,
								componentName));
				} else {
					intent.setClass(context, LoginActivity.class);
				}

			}
		} catch (Exception e) {
			int count = Utilities.getInstance().readIntPreferences("BADGE", context);
			if (count > 0) {
				String packageName = context.getPackageName();
				String componentName = Utilities.getInstance().readPreferences("LastEnabled", context);
				if (componentName.equals(VALUE)) {
					componentName = LoginActivity.class.getName();
				}
				if (componentName.equals(LoginActivity.class.getName()))
					intent = new Intent(context, LoginActivity.class);
				else
					intent.setComponent(new ComponentName(packageName, componentName));
			} else {
				intent.setClass(context, LoginActivity.class);
			}

			LLog.e("Error", e);
		}

		if (objForNotification == null) {
			return;
		}
		// messageID starts as a resource id and is replaced by the dguid hash or by the parsed
		// eid. It is also the notification id, the PendingIntent request code, the "noteID" extra
		// and the suffix of the saved-intent key. For example, eid "1031" without a dguid gives id
		// 1031, so two such messages share one notification slot.
		int messageID = R.string.notification_number;
		if ((objForNotification.getCustom() != null)
				&& !StringUtils.isEmpty(objForNotification.getCustom()
						.getDguid())) {
			messageID = objForNotification.getCustom().getGuidHash();
		} else if ((objForNotification.getCustom() != null)
				&& (objForNotification.getCustom().getEid() != null)) {
			messageID = Integer.parseInt(objForNotification.getCustom()
					.getEid());
		}
		// setFlags replaces any earlier flags. NEW_TASK is needed because the context may not be
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (objForNotification.getCustom() != null) {
			if ((objForNotification.getCustom().getUrl() != null)
					&& (objForNotification.getCustom().getUrl()
							.contains(SCHEMA))) {
				intent.setData(Uri.parse(objForNotification.getCustom()
						.getUrl()));
			}
			// The device and issue extras are added only when both dguid and issueId are
			// non-empty.
			if ((objForNotification.getCustom().getDguid() != null)
					&& (objForNotification.getCustom().getDguid().length() > 0)
					&& (objForNotification.getCustom().getIssueId() != null)
					&& (objForNotification.getCustom().getIssueId().length() > 0)) {
				intent.putExtra("deviceGuid", objForNotification.getCustom().getDguid());
				intent.putExtra("issueID", objForNotification.getCustom().getIssueId());
			}

			// The path is DIRECT when the SILLY/HIGH/DIRECT URL passes the direct-URL check. HIGH
			// quality is chosen only for a direct path on Wi-Fi stronger than 3.
			if (objForNotification.getCustom().hasVdbUrls()) {
				Quality q = null;
				Path p = (Utilities.getInstance().isCameraLiveFeedDirectURL(objForNotification.getCustom().getVdbUrl(StreamFormat.SILLY, Quality.HIGH, Path.DIRECT))) ? Path.DIRECT : Path.INDIRECT;

				if (p.equals(Path.DIRECT)) {
					if (Utilities.getInstance().getWifiStrength() > 3) {
						q = Quality.HIGH;
					} else {
						q = Quality.LOW;
					}
				} else {
					q = Quality.LOW;
				}

				// make sure that the current playable video activity is
				// brought to front
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// RTSP lookups fall back in order: (q, p), the swapped quality on the other path,
				// (q, no path), then the swapped quality with no path. For example, INDIRECT with
				// LOW tries LOW/INDIRECT, HIGH/DIRECT, LOW/null and then HIGH/null.
				String vdbUrl = objForNotification.getCustom().getVdbUrl(RTSP,
						q, p);
				if (vdbUrl == null) {
					vdbUrl = objForNotification.getCustom().getVdbUrl(
							RTSP,
							(p.equals(Path.DIRECT)) ? Quality.LOW : Quality.HIGH,
							(p.equals(Path.DIRECT)) ? Path.INDIRECT : Path.DIRECT);
				}
				if (vdbUrl == null) {
					vdbUrl = objForNotification.getCustom().getVdbUrl(RTSP,
							q, null);
				}
				vdbUrl = (vdbUrl == null) ? objForNotification.getCustom().getVdbUrl(
						RTSP,
						(p.equals(Path.DIRECT)) ? Quality.LOW : Quality.HIGH,
						null)
						: vdbUrl;
				// The extra can still be null when no combination exists.
				intent.putExtra("video-url", vdbUrl);

				// Audio uses the same four-step fallback with the NAUDIO format.
				String audioUrl = objForNotification.getCustom().getVdbUrl(
						NAUDIO, q, p);
				if (audioUrl == null) {
					audioUrl = objForNotification.getCustom().getVdbUrl(
							NAUDIO,
							(DIRECT.equals(p)) ? Quality.LOW : Quality.HIGH,
							(DIRECT.equals(p)) ? Path.INDIRECT : Path.DIRECT);
				}
				if (audioUrl == null) {
					audioUrl = objForNotification.getCustom().getVdbUrl(
							NAUDIO, q, null);
				}
				audioUrl = (audioUrl == null) ? objForNotification
						.getCustom().getVdbUrl(
								NAUDIO,
								(DIRECT.equals(p)) ? Quality.LOW
										: Quality.HIGH, null) : audioUrl;
				intent.putExtra("audio-url", audioUrl);
			}
		}
		// Drops the message when a custom payload exists and both its msg and the top-level msg
		// are blank. Without a custom payload, blank text is not dropped here.
		try {
			if ((objForNotification == null)
					|| ((objForNotification.getCustom() != null)
							&& ((objForNotification.getCustom().getMsg() == null) || (objForNotification
									.getCustom().getMsg().trim().length() == 0))
							&& ((objForNotification.getMsg() == null) || (objForNotification
									.getMsg().trim().length() == 0)))) {
				return;
			}
			// The show flag is stored per gateway under the "dlc_guid" value plus
			// "show_notifications". "No" or VALUE, in any case, suppresses the message. Exceptions
			// in these checks are printed and processing continues.
			String msgGuid = Utilities.getInstance().readPreferences("dlc_guid", context) + "show_notifications";
			String showNotification = Utilities.getInstance()
					.readPreferences(msgGuid, context);
			if (showNotification.equalsIgnoreCase(VALUE)
					|| showNotification.equalsIgnoreCase("No")) {
				return;
			}
			if ((objForNotification.getCustom() != null)
					&& StringUtils.isEmpty(objForNotification
							.getCustom().getMacAddressID())) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// On API 26 and above the notification needs a channel
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationbuilder;
		// From API 26 a builder needs a channel id, so the "DL" channel is created on every call
		// before use.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("DL",
					"DigitalLife", importance);
			channel.enableLights(true);
			channel.setLightColor(Color.BLUE);
			channel.setDescription("DL Notification");
			if (mNotificationManager != null) {
				mNotificationManager.createNotificationChannel(channel);
			}
			notificationbuilder = new NotificationCompat.Builder(context,
					channel.getId());
		} else {
			notificationbuilder = new NotificationCompat.Builder(context);
		}

		intent.putExtra("noteID", messageID);

		// Rule messages have a rule id that is non-null, not "0" and not empty. They carry the
		// custom qtime when it is present, or the top-level qtime otherwise, together with the
		// rule id and the message text.
		if ((objForNotification.getCustom() != null)
				&& (objForNotification.getCustom().getRuleId() != null)
				&& (!objForNotification.getCustom().getRuleId().equals("0"))
				&& (!objForNotification.getCustom().getRuleId().toString()
						.isEmpty())) {
			if (objForNotification.getCustom().getQtime() != null)
				intent.putExtra("MESSAGE_TIME", objForNotification.getCustom()
						.getQtime());
			else
				intent.putExtra("MESSAGE_TIME", objForNotification.getQtime());
			intent.putExtra("RULEID2", objForNotification.getCustom()
					.getRuleId());
			if ((objForNotification.getCustom().getMsg() != null)
					&& (objForNotification.getCustom().getMsg().trim().length() != 0)) {
				intent.putExtra("RULEID_MESSAGE", objForNotification
						.getCustom().getMsg());
			} else {
				intent.putExtra("RULEID_MESSAGE", objForNotification.getMsg());
			}

		}

		String category = (objForNotification.getCustom() != null) ? objForNotification.getCustom().getCategory() : null;

		// Any non-null rule id, even "0", tags the push as the programs category. Otherwise the
		// custom category is used, which is null when there is no custom payload.
		if (objForNotification.getCustom() != null && objForNotification.getCustom().getRuleId() != null) {
			intent.putExtra("PUSH_CATEGORY_KEY", "TAG_PM_PROGRAMS_KEY");
		} else {
			intent.putExtra("PUSH_CATEGORY_KEY", category);
		}


		// The text is the custom msg when it is non-blank, else the top-level msg. The content
		// text, writeMessage and "video_message" below make the same choice.
		if ((objForNotification.getCustom() != null)
				&& (objForNotification.getCustom().getMsg() != null)
				&& (objForNotification.getCustom().getMsg().trim().length() != 0)) {
			intent.putExtra("message", objForNotification.getCustom()
					.getMsg());
		} else {
			intent.putExtra("message", objForNotification.getMsg());
		}

		// With FLAG_UPDATE_CURRENT and messageID as request code, a later message with the same id
		// overwrites the extras of the pending intent already issued.
		PendingIntent pIntent = PendingIntent.getActivity(context, messageID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationbuilder
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.app_notification_icon)
				.setContentTitle(
						context.getResources().getString(
								R.string.notification_tag))
				.setContentText(
						(objForNotification.getCustom() != null)
								&& (objForNotification.getCustom().getMsg() != null)
								&& (objForNotification.getCustom().getMsg()
										.trim().length() != 0) ? objForNotification
								.getCustom().getMsg() : objForNotification
								.getMsg()).setContentIntent(pIntent);
		notificationbuilder
				.setDefaults(24);
		// Only external-URL notifications get a delete intent. NotificationListener skips
		// notifications that have one, so these are never rewritten.
		if ((objForNotification.getCustom() != null)
				&& (objForNotification.getCustom().getUrl() != null)
				&& (!objForNotification.getCustom().getUrl()
						.contains("digitallife://"))) {
			notificationbuilder.setDeleteIntent(PendingIntent.getActivity(
					context, 0, new Intent(),
					4));
		}
		notificationbuilder.setSound(RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_NOTIFICATION));
		Utilities.getInstance().writeMessage(notificationbuilder,
				(objForNotification.getCustom() != null)
						&& (objForNotification.getCustom().getMsg() != null)
						&& (objForNotification.getCustom().getMsg().trim().length() != 0) ? objForNotification.getCustom().getMsg() : objForNotification.getMsg());

		// Branches are tested in order. An eid of 1067 on either object wins first. Next, a
		// visible camera screen whose device is listed posts normally. Visible rule, 1031 or issue
		// messages launch at once. An eid of 1068 only touches the badge. The last branch posts
		// everything else.
		if (((objForNotification.getEid() != null) && ("1067"
						.equals(objForNotification.getEid().toString())))|| ((objForNotification.getCustom() != null)
				&& ("1067".equals(objForNotification.getCustom().getEid())))) {
			// notifications with event id 1067 are not shown
		} else if (BaseFragmentActivity.isActivityVisible()
				&& !StringUtils.isEmpty(BaseFragmentActivity.isCameraScreen())
				&& (objForNotification.getCustom() != null)
				&& (objForNotification.getCustom().getDevices() != null)
				&& (objForNotification.getCustom().getDevices()
						.contains(BaseFragmentActivity.isCameraScreen()))) {
			// Saving the intent URI under "default" plus messageID lets NotificationListener
			// rebuild this notification's tap target later.
			Utilities.getInstance().writePreferences("default" + messageID,
					intent.toUri(Intent.URI_INTENT_SCHEME),
					DigitalLifeApplication.getAppContext());
			// For eid 1031 the bundled raw sound replaces the default ringtone set above.
			if ((objForNotification.getCustom() != null)
					&& ("1031".equals(objForNotification.getCustom().getEid()))) {
				notificationbuilder.setSound(Uri.parse(RESOURCE
						+ context.getPackageName() + "/" + R.raw.notification_sound));
			}
			mNotificationManager.notify(messageID, notificationbuilder.build());

		} else if ((((objForNotification.getCustom() != null)
				&& (objForNotification.getCustom().getRuleId() != null)
				&& (!objForNotification.getCustom().getRuleId().equals("0"))
				&& (!objForNotification.getCustom().getRuleId().toString()
						.isEmpty()))
				|| ((objForNotification.getCustom() != null)
						&& ("1031".equals(objForNotification.getCustom().getEid())))
				|| ((objForNotification.getCustom() != null)
						&& (objForNotification.getCustom().getDguid() != null)
						&& (objForNotification.getCustom().getDguid().length() > 0)
						&& (objForNotification.getCustom().getIssueId() != null) && (objForNotification
						.getCustom().getIssueId().length() > 0)))
				&& BaseFragmentActivity.isActivityVisible()) {
			// Direct launch path. If there is no rule id, no issue id and the VDB fragment is
			// showing, nothing is launched or posted at all.
			intent.removeExtra("MESSAGE_TIME");
			if ((objForNotification.getCustom().getRuleId() != null)
					|| !BaseFragmentActivity.isVDBFrag()
					|| (objForNotification.getCustom().getIssueId() != null)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With neither rule nor issue id, the text goes in "video_message". With a rule id
				// but no issue id, "RULEID" and "RULEID_MESSAGE" are set. With an issue id, only
				// the device and issue extras set earlier remain.
				if ((objForNotification.getCustom().getRuleId() == null) && ((objForNotification.getCustom().getIssueId() == null) || objForNotification.getCustom().getIssueId().length() == 0)) {
					intent.putExtra("video_message",
							(objForNotification.getCustom() != null)
									&& (objForNotification.getCustom()
											.getMsg() != null)
									&& (objForNotification.getCustom()
											.getMsg().trim().length() != 0) ? objForNotification.getCustom().getMsg()
															: objForNotification.getMsg());
				} else if ((objForNotification.getCustom().getIssueId() == null) || (objForNotification.getCustom().getIssueId().length() == 0)) {
					intent.putExtra("RULEID",
							objForNotification.getCustom().getRuleId()
									.toString());
					intent.putExtra("RULEID_MESSAGE",
									(objForNotification.getCustom() != null)
											&& (objForNotification.getCustom()
													.getMsg() != null)
											&& (objForNotification.getCustom()
													.getMsg().trim().length() != 0) ? objForNotification.getCustom().getMsg() : objForNotification.getMsg());
				}
				intent.removeExtra("video-url");
				try {
					context.startActivity(intent);
				}catch(ActivityNotFoundException a)
				{
					Utilities.getInstance().writeIntPreferences("BADGE",0 ,context);
					PackageManager packageManager = context.getPackageManager();
					String packageName = context.getPackageName();
					// Aliases push1 to push10 are disabled, the same range NotificationListener
					// targets.
					for (int i = 1; i < 11; i++) {
						packageManager.setComponentEnabledSetting(new ComponentName(packageName, "com.att.digitallife.activity.push" + i),PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					}
					packageManager.setComponentEnabledSetting(
							new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"),
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					Utilities.getInstance().writePreferences("LastEnabled", "com.att.digitallife.activity.loginmodule.LoginActivity", context);
					intent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"));
					context.startActivity(intent);
					Intent serviceIntent = new Intent("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");
					serviceIntent.putExtra("PUSH_NOTIFICATIONS", "com.att.digitallife.activity.push");
					DigitalLifeApplication.getAppContext().sendBroadcast(serviceIntent);
				}
			}
		} else if (((objForNotification.getCustom() != null)
				&& ("1068".equals(objForNotification.getCustom().getEid())))
				|| ((objForNotification.getEid() != null) && ("1068".equals(objForNotification.getEid().toString())))) {
			// Badge-only path: once the stored count is above 10, further messages of this kind
			// are ignored. A count of 11 returns here.
			int count = Utilities.getInstance().readIntPreferences(
					"BADGE",
					context);
			if (count > 10) {
				return;
			}
			boolean displayAlert = true;

			try {

				// Check if the application is running in background

				ActivityManager am = (ActivityManager) DigitalLifeApplication
						.getAppContext().getSystemService(
								DigitalLifeApplication
										.getAppContext().ACTIVITY_SERVICE);

				// Scans up to 64 running tasks. If any base activity is an app activity outside
				// the login module, the count is only incremented instead of showing the badge.
				// Any exception leaves displayAlert true.
				List<ActivityManager.RunningTaskInfo> taskInfo = am
						.getRunningTasks(64);
				for (Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfo
						.iterator(); iterator.hasNext();) {
					ActivityManager.RunningTaskInfo tasks = iterator.next();

					String strTopActivity = tasks.baseActivity
							.getClassName();
					if (strTopActivity.contains("com.att.digitallife.activity")
							&& !strTopActivity.contains("com.att.digitallife.activity.loginmodule")) {
						displayAlert = false;

						break;
					}
				}
			} catch (Exception e) {

			}

			// When no such task exists, the badge is displayed and NotificationListener is told to
			// reroute existing notifications.
			if (displayAlert) {
				Utilities.getInstance().displayBadge(DigitalLifeApplication
						.getAppContext());
				Intent serviceIntent = new Intent(
						"com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");
				serviceIntent.putExtra(
						"PUSH_NOTIFICATIONS",
						"com.att.digitallife.activity.push");
				DigitalLifeApplication.getAppContext().sendBroadcast(
						serviceIntent);
			} else {
				Utilities.getInstance().writeIntPreferences("BADGE",
						count + 1, context);
			}
		} else {
			Utilities.getInstance().writePreferences("default" + messageID,
					intent.toUri(Intent.URI_INTENT_SCHEME), DigitalLifeApplication.getAppContext());
			if ((objForNotification.getCustom() != null)
					&& ("1031".equals(objForNotification.getCustom().getEid()))) {
				notificationbuilder.setSound(Uri.parse(RESOURCE
						+ context.getPackageName() + "/" + R.raw.notification_sound));
			}
			mNotificationManager.notify(messageID, notificationbuilder.build());
		}
	}
}
