/*
 * Fetches the gateway's thermostat schedules off the main thread, stores the parsed content in the
 * app data and passes the JSON text to a subclass's onPostExecute. A shared app flag blocks a
 * second fetch while one is marked running; this method sets the flag but does not clear it.
 */
package com.att.digitallife.fragments.thermostatschedules;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.schedule.ScheduleRestResult;
import com.att.digitallife.application.DLAppData;
import com.google.gson.Gson;

public abstract class LoadScheduleAsyncTask extends AsyncTask<Boolean, String, String> {

	@Override
	protected String doInBackground(Boolean... arg0) {
		String newJson = null;
		ScheduleRestResult newScheduleRestResult = null;
		Gson gson = new Gson();
		if (!DLAppData.instance().getIsScheduleTaskRunning()) {
			DLAppData.instance().setIsScheduleTaskRunning(true);
			long deleteDelay = 1750;
			
			// Passing true waits 1750 ms before fetching.
			if (null != arg0 && arg0.length > 0 && arg0[0] == Boolean.TRUE) {
				try {
					Thread.sleep(deleteDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				newJson = DLAppData.instance().getRestManager().getDeviceService().getDeviceThermostatSchedules(DLAppData.instance().getGatewayId(), "0", "schedule");
				
			} catch (Exception e) {
				
			}
			// Rewrites parts of the reply so Gson can parse it; a parse failure clears the cached
			// schedule content.
			newJson = (newJson != null) ? newJson.replace("\",\"extras", ",\"extras").replace("{\"content-type\":\"application/json; charset=UTF-8\"}", "\"\"").replace("{\"content-type\":\"text/plain\"}", "\"\"").trim() : newJson;
			if (newJson != null) {
				try {
					newScheduleRestResult = gson.fromJson(newJson, ScheduleRestResult.class);
					DLAppData.instance().setAppScheduleContent(newScheduleRestResult.getContent());
				} catch (Exception e) {
					DLAppData.instance().setAppScheduleContent(null);
					e.printStackTrace();
				}
			}
			// onPostExecute gets null when another task was running, otherwise the JSON, or
			// "500.701" when the fetch failed.
			if (null == newJson) {
				newJson = "500.701";
			}
		}
		return newJson;
	}
	
	@Override
	protected abstract void onPostExecute(String json);
	
}
