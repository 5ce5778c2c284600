/*
 * Handles a timer broadcast. If the intent carries final_count true, the app is closed. Otherwise
 * a message whose bundle sets SHOW_WHATS_NEW to false is posted to the app's shared handler.
 */
package com.att.digitallife.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppData;

public class AlarmReceive extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LLog.i("AlarmReceive:Message received");
        Message message = new Message();
        Bundle bundle = new Bundle();
    	bundle.putBoolean("SHOW_WHATS_NEW", false);
    	message.setData(bundle);
        LLog.d("timeout receive, close app?", ""+intent.getBooleanExtra("final_count", false));
        // A missing extra reads as false, so an intent without it takes the handler path.
        if(intent.getBooleanExtra("final_count", false))	// toCloseApp
        	DLAppData.instance().closeApp(); 
        else        	
        	DLAppData.instance().singleHandler.sendMessage(message);
    }
}
