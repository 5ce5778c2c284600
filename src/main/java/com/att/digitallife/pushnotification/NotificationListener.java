/*
 * Notification listener service whose real work is done by an inner receiver for the badge-change
 * broadcast sent by GCMUtils. The receiver is registered in onCreate and removed in onDestroy, so
 * broadcasts are handled only while the service is alive. On each broadcast it rebuilds the app's
 * active notifications so a tap opens the push activity for the current BADGE count, or
 * LoginActivity. The post and remove callbacks do nothing.
 */
package com.att.digitallife.pushnotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.utilities.Utilities;

public class NotificationListener extends NotificationListenerService {

    private Context mContext;
    /**
     * Notifications are matched by a package name that contains this string.
     */
    private static final String PACKAGE = "com.att.digitallife.android.phone22";
    /**
     * Kept in a field so onDestroy unregisters the same instance onCreate registered.
     */
    private BadgeChangeReceiver nlservicereciver;

    @Override
    public void onCreate() {
        super.onCreate();

        nlservicereciver = new BadgeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");
        registerReceiver(nlservicereciver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(nlservicereciver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }


    class BadgeChangeReceiver extends BroadcastReceiver {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the presence of the extra matters; its value is not read.
            if (intent.getStringExtra("PUSH_NOTIFICATIONS") != null) {
                NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] notificationList;
                // If the active notifications cannot be read, the whole pass ends.
                try {
                    notificationList = getActiveNotifications();
                } catch (Exception e) {
                    return;
                }
                for (StatusBarNotification eachNotification : notificationList) {
                    // Rewrites only this app's notifications without a delete intent. That
                    // excludes the external-URL notifications GCMUtils posts.
                    if ((eachNotification.getPackageName() != null)
                        && eachNotification.getPackageName().contains(PACKAGE)&&(eachNotification.getNotification().deleteIntent == null)) {

                        try {
                            // Reads the intent URI saved under "default" plus the notification id.
                            // Any failure here or below is logged and the loop moves on to the
                            // next notification.
                            String currentNotification = (Utilities.getInstance().readPreferences(
                                "default" + eachNotification.getId(), DigitalLifeApplication.getAppContext()));
                            Intent savedIntent = new Intent();
                            savedIntent = Intent.parseUri(currentNotification, Intent.URI_INTENT_SCHEME);
                            int notificationReceivedCount = Utilities.getInstance().readIntPreferences("BADGE", context);
                            // A count of 3 targets push3, any count from 10 up targets push10, and
                            // 0 targets LoginActivity.
                            if (notificationReceivedCount > 0) {
                                String packageName = context.getPackageName();
                                savedIntent.setComponent(new ComponentName(packageName,
                                    "com.att.digitallife.activity.push" + ((notificationReceivedCount < 10) ? notificationReceivedCount : 10)));
                            } else {
                                savedIntent.setClass(context, LoginActivity.class);
                            }
                            // The notification id and FLAG_UPDATE_CURRENT reuse the same
                            // pending-intent slot, replacing its extras.
                            PendingIntent pIntent = PendingIntent.getActivity(context, eachNotification.getId(), savedIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder notificationbuilder = new NotificationCompat.Builder(context)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.app_notification_icon)
                                .setContentTitle(context.getString(R.string.notification_tag))
                                .setContentText(savedIntent.getStringExtra("message")).setContentIntent(pIntent);
                            notificationbuilder.setDefaults(24);
                            // Clears the sound on the builder so the rewritten notification is
                            // silent.
                            notificationbuilder.setSound(null);
                            Utilities.getInstance().writeMessage(notificationbuilder, savedIntent.getStringExtra("message"));
                            // The rerouted intent is saved back, so the next pass starts from it.
                            Utilities.getInstance().writePreferences("default" + eachNotification.getId(),
                                savedIntent.toUri(Intent.URI_INTENT_SCHEME), DigitalLifeApplication.getAppContext());
                            // Posting with the same id replaces the existing notification in place
                            // instead of adding a new one.
                            mNotificationManager.notify(eachNotification.getId(), notificationbuilder.build());
                        } catch (Exception e) {
                            LLog.d("Exception Notificatio rewrite", e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
