/*
 * Handles incoming cloud-messaging intents as queued work. It holds a wake lock for the whole call
 * and drops empty, send-error, deleted and non-message intents. It then copies the extras into the
 * shared gcmMessageObject field, and for non-silent messages posts a notification. The
 * notification's tap intent opens either the login screen or the activity class name stored under
 * "LastEnabled". Because the message object is a field, each call refills the same instance.
 */
package com.att.digitallife.pushnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.utilities.Utilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends JobIntentService {

	GCMMessageObject gcmMessageObject;
	private Context context = this;

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		LLog.i("OnHandle Message GCMIntentService");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is released in the finally block, so every return path below, including the
		// early ones, lets it go.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "wakeLock");
		wl.acquire();
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			final String messageType = gcm.getMessageType(intent);

			if (extras == null || extras.isEmpty()) { // has effect of unparcelling Bundle
				return;
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// app server error
				LLog.i("Send error: " + extras.toString());
				return;

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// messages were deleted on the server
				LLog.i("Deleted messages on server: " + extras.toString());
				return;
			} else if (!GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// unknown message type
				return;
			}
			// Only intents whose type equals MESSAGE_TYPE_MESSAGE reach this point; a null message
			// type fails that check and returns above.
			parseNotificationMessage(extras);

			if (gcmMessageObject == null)
				gcmMessageObject = new GCMMessageObject();

			if (!gcmMessageObject.getSilent()) {

				try {
					Intent open;
					// A BADGE preference of 0 sends the tap to the login screen; any other value
					// reopens the activity recorded under LastEnabled, inside this app's package.
					if (Utilities.getInstance().readIntPreferences("BADGE", this) == 0) {
						//login screen
						open = new Intent(context, LoginActivity.class);
					} else {
						open = new Intent();

						String packageName = context.getPackageName();
						String lastActivity = Utilities.getInstance().readPreferences("LastEnabled", context);

						// A stored "value" is replaced with the login activity name, which the
						// next check turns into an explicit LoginActivity intent.
						if (lastActivity.equals("value")) {
							lastActivity = "com.att.digitallife.activity.loginmodule.LoginActivity";
						}
						if (lastActivity.equals("com.att.digitallife.activity.loginmodule.LoginActivity")) {
							open = new Intent(context, LoginActivity.class);
						} else {
							// Any other stored name becomes an explicit component: stored name X
							// gives ComponentName(getPackageName(), X).
							open.setComponent(new ComponentName(packageName, lastActivity));
						}
					}

					GCMUtils.postNotification(open, context, gcmMessageObject);
				} catch (Exception e) {
					// If building or posting throws, the intent is rebuilt and posting is tried
					// once more. Here a login activity name also goes through setComponent. An
					// exception thrown in this block leaves onHandleWork after the finally
					// releases the lock.
					Intent open;
					if (Utilities.getInstance().readIntPreferences("BADGE", this) == 0) {
						//login screen
						open = new Intent(this, LoginActivity.class);
					} else {
						open = new Intent();

						String packageName = context.getPackageName();
						String lastActivity = Utilities.getInstance().readPreferences("LastEnabled", context);

						if (lastActivity.equals("value")) {
							lastActivity = "com.att.digitallife.activity.loginmodule.LoginActivity";
						}
						open.setComponent(new ComponentName(packageName, lastActivity));
					}

					GCMUtils.postNotification(open, context, gcmMessageObject);
					e.printStackTrace();
				}
				// Only non-silent messages are logged here.
				LLog.i("Message Received GCMIntentService  : " + extras.toString());

			}
		} finally {
			wl.release();
		}
	}

	/**
	 * parses GCM message
	 *
	 * @param extras
	 */
	private void parseNotificationMessage(Bundle extras) {

		// Every field below is overwritten on each call, and a missing key sets that field to
		// null.
		if (gcmMessageObject == null)
			gcmMessageObject = new GCMMessageObject();

		gcmMessageObject.setMsg(extras.getString("msg"));
		gcmMessageObject.setPn_id(extras.getString("pnId"));
		gcmMessageObject.setCustom(extras.getString("custom"));
		// Silent is true only for the exact string "true"; a missing key or "TRUE" gives false, so
		// the message is shown.
		gcmMessageObject.setSilent("true".equals(extras.getString("silent.notification")));
		gcmMessageObject.setGguid(extras.getString("gguid"));
	}
}
