/*
 * Wraps the server's alarm endpoints: reading a user's alarm bypass settings, writing one alarm
 * selection, and reporting an emergency. Each call fills a URL template with the core host and the
 * user id, sends it through the base class's GET or PUT helper, and branches on the reply's status
 * string. "0" returns the reply; "403.300" or "403.100" calls authenticate() and repeats the same
 * call with the same arguments while retryCount is below 3; anything else, including a null reply,
 * goes to writeError and returns a new message carrying the last error's status. Only the read
 * call keeps state, caching the fetched list for the no-argument getter.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.AlarmManager.AlarmByPassList;
import com.att.app2.core.api.rest.message.AlarmController.MessageAlarmController;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.util.LLog;

import java.util.ArrayList;

public class AlarmService extends ServiceBase implements DLCoreConst {

	/**
	 * Content of the last successful getAlarmStatus(userId); null until one succeeds.
	 */
	private AlarmByPassList alarmStatus;

	public AlarmService(ApiCore core) {
		super(core);
	}

	@Override
	public ServiceError getLastError() {
		return lastError;
	}


	public MessageAlarmController getAlarmStatus(String userId) throws RestServicesException {
		LLog.d("AlarmService", "setAlarmStatus()");
		BaseMessage message;
		// The order matches the template's numbered placeholders: host fills {0} and userId fills
		// {1}.
		ArrayList<String> httpParams = new ArrayList<String>();
		httpParams.add(core.host);
		httpParams.add(userId);
		message = getRestData(MessageAlarmController.class, "https://{0}/penguin/api/{1}/alarm", httpParams);
		// For example, status "0" caches the content and returns the reply, while "403.100" with
		// retryCount 0 re-authenticates and recurses with the same userId.
		if (message != null && message.status != null && message.status.equals("0")) {
			MessageAlarmController messageAlarmController = (MessageAlarmController)message;
			alarmStatus =  messageAlarmController.getContent();
			return messageAlarmController;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			return getAlarmStatus (userId);
		} 
		// Reached for a null reply or any other status; the caller gets a new object with only the
		// error status copied in, so check status before reading content.
		writeError(message);	
		MessageAlarmController messageAlarmController = new MessageAlarmController ();
		messageAlarmController.status = getLastError().status;
		return messageAlarmController;
	}


	/**
	 * Reads the cache only, with no network call; null before any successful fetch.
	 */
	public AlarmByPassList getAlarmStatus() {
		return alarmStatus;
	}

	public BaseMessageLong setAlarm(String userId, String alarmSelect, AlarmByPassList alarmByPassList) throws RestServicesException {
		LLog.d("AlarmService", "setAlarm()");
		BaseMessage message;
		// The request body is whatever the list's toString() renders.
		String entityString = alarmByPassList.toString();

		ArrayList<String> params = new ArrayList<String>();
		params.add(core.host);
		params.add(userId);
		// alarmSelect fills {2}, the last path segment after alarm.
		params.add(alarmSelect);
		message = putRestData(BaseMessageLong.class, entityString, "https://{0}/penguin/api/{1}/alarm/{2}", params);

		if (message != null && message.status != null && message.status.equals("0")) {
			return (BaseMessageLong) message ;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			return setAlarm(userId, alarmSelect, alarmByPassList);
		} else {
			writeError(message);
			BaseMessageLong messageLong = new BaseMessageLong();
			messageLong.status = getLastError().status;
			return messageLong;
		}
	}

	public BaseMessageLong setReportEmergency(String userId, String emergencyType) throws RestServicesException {
		BaseMessage message;
		ArrayList<String> httpParams = new ArrayList<String>();
		httpParams.add(core.host);
		httpParams.add(userId);
		httpParams.add(emergencyType);
		//This call does not have a body; its parameters are passed in the url.
		message = putRestData(BaseMessageLong.class, "", "https://{0}/penguin/api/{1}/emergency/{2}", httpParams);

		if (message != null && message.status != null && message.status.equals("0")) {
			BaseMessageLong messageLong = (BaseMessageLong)message;
			return messageLong;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status)) 
				&& retryCount < 3){
			authenticate();
			return setReportEmergency(userId, emergencyType);
		} else {
			writeError(message);
			BaseMessageLong messageLong = new BaseMessageLong();
			messageLong.status = getLastError().status;
			return messageLong;
		}
	}
}
