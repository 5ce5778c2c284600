/*
 * Sends a schedule change for one device: setSchedule serializes a ScheduleModify and posts it
 * with deviceId and then scheduleAction as the last path segments. A thrown RestServicesException
 * becomes a BaseMessageString with status -9004. Replies with status 403.300 or 403.100
 * re-authenticate and repeat while retryCount is under 3, and any other reply is returned as it
 * is.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.RestResultString;
import com.att.app2.core.api.rest.schedule.ScheduleModify;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ScheduleService extends ServiceBase implements DLCoreConst {
	/**
	 * Declared here, so it hides the inherited lastError; it is set only when the post throws, and
	 * getLastError returns it.
	 */
	private ServiceError lastError;

	public ScheduleService(ApiCore api) {
		super(api);
	}

	public BaseMessage setSchedule(String account, String deviceId, String scheduleAction, ScheduleModify scheduleModify) {
		Gson g = getGson();
		String scheduleModifyString = g.toJson(scheduleModify);
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		vars.add(deviceId);
		vars.add(scheduleAction);
		BaseMessage msgBase = null;

		try {
			msgBase = postRestData(RestResultString.class, scheduleModifyString,
					"https://{0}/penguin/api/{1}/devices/{2}/{3}", vars);
		} catch (RestServicesException rse) {
			lastError = new ServiceError();
			BaseMessageString error = new BaseMessageString();
			error.status = "-9004";
			return error;
		}

		if (msgBase != null
				&& ("403.300".equals(msgBase.status) || "403.100"
						.equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return setSchedule(account, deviceId, scheduleAction, scheduleModify);
		}

		return msgBase;
	}

	@Override
	protected ServiceError getLastError() {
		return lastError;
	}


}
