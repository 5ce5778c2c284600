/*
 * Forwards each received push intent to GCMIntentService's work queue, with job id 12345 on every
 * call. The component is built from the package that owns the app_name resource. If that lookup
 * throws, the stack trace is printed, the message is dropped and no result code is set.
 */
package com.att.digitallife.pushnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.att.app2.core.R;
import com.att.app2.core.util.LLog;

/**
 * Receiver for push notifications
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LLog.i("Message received");

        // Ignore the message if there is no context
        if (context == null) { return; }

        try {
            ComponentName comp = new ComponentName(context.getResources().getResourcePackageName(R.string.app_name), GCMIntentService.class.getName());
            GCMIntentService.enqueueWork(context, comp, 12345, intent);
            setResultCode(Activity.RESULT_OK);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
