/*
 * Fetches the billing address for the current gateway in the background and, when the server
 * answers with status "0", stores its content in DLAppData; a REST failure is printed and leaves
 * the stored address unchanged.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageBillingAddress;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;

public class GetBillingAddressAsyncTask extends AsyncTask<Void, Integer, MessageBillingAddress> implements DLAppConstants {
	private final String TAG = getClass().getSimpleName();
    
    @Override
    protected MessageBillingAddress doInBackground(Void... params) {
		LLog.d(TAG, "Fetching Billing Address");
    	MessageBillingAddress addr= null;
    	try {
    		addr = DLAppData.instance().getRestManager().getBillingAddress(DLAppData.instance().getGatewayId());
    	} catch (RestServicesException e) {
			e.printStackTrace();
		}
    	return addr;
	}

    @Override
    protected void onPostExecute(MessageBillingAddress addr) {
    	// A null message, from a REST failure, or any status other than "0" changes nothing.
    	if(addr != null && addr.status.equals("0")){
    		DLAppData.instance().setBillingAddress(addr.getContent());
			LLog.d(TAG, "Billing Address is set.");
    	}
    }
}
