/*
 * Asks the program service to run the program whose ID is params[0] on the current gateway and
 * returns the reply; cancellation, missing parameters or a REST failure give null.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.digitallife.application.DLAppData;

public class RunProgramId extends AsyncTask<String, Void, BaseMessageLong> {

	@Override
	protected BaseMessageLong doInBackground(String... params) {

		/*
		 * If task is cancelled then don't do background
		 * processing
		 */
		if(isCancelled())
			return null;

		BaseMessageLong message = null;
		
		// Parameters after the first are ignored.
		if(params == null || params.length == 0)
			return null;
				
		try {
	        message = DLAppData.instance().getRestManager().getProgramService().manipulateProgram(DLAppData.instance().getGatewayId(), params[0], "run");
	    } catch (RestServicesException e) {
	        e.printStackTrace();
	    }
		
		return message;
	}

}
