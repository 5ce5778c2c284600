/*
 * Sends an app-reporting PUT in the background with params[0] as the String report name and an
 * optional params[1] AppUrl; failures are printed and give a null result.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.data.AppUrl;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.application.DLAppData;

public class NoAuthAppReportingAsyncTask extends AsyncTask<Object, Void, BaseMessageString> {
	
	@Override
    protected BaseMessageString doInBackground(Object... params) {
		BaseMessageString m = null;
		try {
			m = DLAppData.instance().getRestManager().getAppReportingService().appReportingPutRestCall((String) params[0], ( (params.length >= 2) ? (AppUrl)params[1]:null) );
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return m; 
	}

}
