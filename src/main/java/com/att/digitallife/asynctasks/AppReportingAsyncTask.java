/*
 * Sends one app-reporting PUT for the first gateway of the signed-in user. The app name is the
 * first execute argument and an optional AppUrl is the second.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.data.AppUrl;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.application.DLAppData;

/**
 * Reports the given app name (and optional app URL) for the first gateway of the
 * authenticated user.
 */
public class AppReportingAsyncTask extends AsyncTask<Object, Void, BaseMessageString> {
	private boolean bShouldRun;

	public AppReportingAsyncTask() {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Checked on the UI thread before the background work starts; with no authentication,
		// doInBackground makes no call and returns null.
		bShouldRun = (null != DLAppData.instance().getUserAuthentication());
	}

	@Override
	protected BaseMessageString doInBackground(Object... params) {
		BaseMessageString message = null;
		try {
			if (bShouldRun) {
				Gateway gw = DLAppData.instance().getUserAuthentication().getGateways().get(0);
				String gatewayId = gw.getId();
				String appname = (String) params[0];
				AppUrl url = params.length > 1 ? (AppUrl) params[1] : null;
				message = (DLAppData.instance().getRestManager()).getAppReportingService().appReportingPutRestCall(gatewayId, appname, url);
			}
		} catch (Exception e) {
			// Any exception is printed and yields a null result, including an empty gateway list
			// or a wrong argument type in the casts.
			e.printStackTrace();
		}
		return message;
	}
}
