/*
 * Reacts to an urgent or non-urgent alert broadcast by fetching the gateway's alerts on a
 * background thread and storing them in the shared DLAppData. The stored alerts are then sorted:
 * those whose type equals ALARM, ignoring case, are urgent. Any urgent alert opens
 * UrgentAlertsActivity in a new task, with an extra added when a survey screen is on top. With no
 * urgent alerts, non-urgent ones reopen DigitalLifeMainActivity only while the app and its home
 * screen are visible. The task's completion reads the context that onReceive stores, so onReceive
 * must set it before starting the task.
 */
package com.att.digitallife.broadcastreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.UrgentAlertsActivity;
import com.att.digitallife.application.DLAppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrgentAlertsReceiver extends BroadcastReceiver {
    private final String ALARM = "ALARM";
    private final int URGENT_ALARM = 1;
    /**
     * Extra value put in the launch intent when the top activity's class name contains the survey
     * class.
     */
    private final int FORESEE_PRESENT = 3;
    /**
     * Kept from onReceive so that later, on the main thread, the code can build and start intents.
     */
    private Context mContext = null;
    private ArrayList<Alert> urgentAlerts = new ArrayList<Alert>();
    private ArrayList<Alert> nonUrgentAlerts = new ArrayList<Alert>();

    @Override
    public void onReceive(Context context, Intent intent) {
        LLog.i("Urgent Alert: Message received");
        mContext = context;
        // Only these two actions start a fetch; any other action is ignored.
        if ("app2.digitallife.att.com.digitallifeapp2.urgent".equals(intent.getAction())
                || "NON_URGENT".equals(intent.getAction())) {
            // Runs on the shared thread pool rather than the default serial executor, so this
            // fetch does not queue behind other AsyncTasks.
            new GetDeviceAlerts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private class GetDeviceAlerts extends AsyncTask<Void, Void, MessageAlertController> {

        @Override
        protected MessageAlertController doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            MessageAlertController alertResponse = null;
            try {
                alertResponse = DLAppData.instance().getRestManager().getAlertService().getAlerts(DLAppData.instance().getGatewayId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return alertResponse;
        }

        @Override
        protected void onPostExecute(MessageAlertController result) {
            if (isCancelled()) {
                return;
            }
            super.onPostExecute(result);
            MessageAlertController deviceAlertsMessageExtended = result;
            if (deviceAlertsMessageExtended != null) {
                // Only status "0" counts as success. The content is stored in DLAppData before
                // classification because populateAlertsData reads it back from there.
                if (deviceAlertsMessageExtended.status != null
                        &&
                        deviceAlertsMessageExtended.status.equals("0")) { //Handling  negative responses
                    DLAppData.instance().getRestManager().getAlertService().setAlerts(deviceAlertsMessageExtended.getContent());
                    DLAppData.instance().setDeviceAlerts(deviceAlertsMessageExtended.getContent());
                    populateAlertsData();//populate the deviceAlertsMessageExtended for Urgent alerts
                }
            }
        }

    }
    private void populateAlertsData() {

        // Fresh lists on each call, so alerts from an earlier run are never counted twice.
        urgentAlerts = new ArrayList<Alert>();
        nonUrgentAlerts = new ArrayList<Alert>();

        if (DLAppData.instance().getDeviceAlerts() != null && DLAppData.instance().getDeviceAlerts().getAlerts() != null) {
            for (Map.Entry<String, ArrayList<Alert>> entry : DLAppData.instance().getDeviceAlerts().getAlerts().entrySet()) {
                ArrayList<Alert> deviceAlertList = entry.getValue();
                for (int k = 0; k < deviceAlertList.size(); k++) {
                    // Example: types "ALARM" and "alarm" are urgent; any other type, including
                    // null, is non-urgent.
                    if (ALARM.equalsIgnoreCase(deviceAlertList.get(k).getType())) {
                        urgentAlerts.add(deviceAlertList.get(k));
                    } else
                        nonUrgentAlerts.add(deviceAlertList.get(k));

                }
            }
        }
        // Urgent alerts take priority, so if at least one exists, the non-urgent branch is
        // skipped.
        if (urgentAlerts != null && urgentAlerts.size() > 0) {

            Intent activityIntent = new Intent(mContext, UrgentAlertsActivity.class);
            // NEW_TASK is required because the start comes from a receiver context, not an
            // activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure while reading the top task, such as an empty task list, is swallowed,
            // and the activity still starts without the extra.
            try {
                // Flag the intent when the foresee survey screen is on the top
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the most recent task is requested; its top activity decides the extra.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                Log.d("topActivity", "CURRENT Activity ::"
                        + taskInfo.get(0).topActivity.getClassName());
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getClassName() != null && componentInfo.getClassName().contains("com.foresee.sdk.tracker.app.Survey")) {
                    activityIntent.putExtra("android_app-dl", FORESEE_PRESENT);
                }
            } catch (Exception e) {
            }
            mContext.startActivity(activityIntent);
        } else if (nonUrgentAlerts != null && nonUrgentAlerts.size() > 0  && BaseFragmentActivity.isActivityVisible() && DigitalLifeMainActivity.isHomeVisible() ) {
            Intent launchHomeIntent = new Intent(mContext, DigitalLifeMainActivity.class);
            launchHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(launchHomeIntent);
        }
    }
}
