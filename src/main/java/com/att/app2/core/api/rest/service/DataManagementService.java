/*
 * Reads the account's disk quota usage and posts a user's auto purge setting to the server. Both
 * calls fill a URL template from the core host, plus the user id for the setting, and go through
 * the base class's GET or POST helper. Each branches on the reply status: "0" returns the reply,
 * "403.300" or "403.100" re-authenticates and repeats the call while retryCount is below 3, and
 * anything else goes to writeError and returns a new message holding the last error's status.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.datamanagementcontroller.MessageDataUsageDetails;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class DataManagementService extends ServiceBase {
	
	private String host;
	private String urlString;

	public DataManagementService(ApiCore core) {
		super(core);
	}
	
	@Override
	protected ServiceError getLastError() {
		return lastError;
	}
	
	public MessageDataUsageDetails getDataUsage() throws RestServicesException {
		LLog.d("DataManagementService", "Get Data Usage)");
		BaseMessage message;
                ArrayList<String> httpParams = new ArrayList<String>();
		httpParams.add(core.host);
                message = getRestData(MessageDataUsageDetails.class,
								"https://{0}/penguin/api/account/diskQuota", httpParams);
		if (message != null && message.status != null && message.status.equals("0")) {
                        return (MessageDataUsageDetails) message ;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			return getDataUsage();
		} else {
			// A null reply or any unhandled status ends here.
			writeError(message);
                        MessageDataUsageDetails messageDataUsageDetails = new MessageDataUsageDetails();
                        messageDataUsageDetails.status = getLastError().status;
                        return messageDataUsageDetails;
		}
	}

	public BaseMessageString updateAutoPurgeSettings(String userId, boolean flag) throws RestServicesException {
		LLog.d("DataManagementService", "Update Auto Purge settings)");
		BaseMessage message;
		// A fresh Gson is built here instead of the base class's getGson().
		Gson gson = new Gson();
		// Gson renders the boolean as a bare JSON literal, so true posts the body true and false
		// posts false.
		String autoPurgeValue = gson.toJson(flag);
		ArrayList<String> httpParams = new ArrayList<String>();
		httpParams.add(core.host);
		httpParams.add(userId);
		message = postRestData(BaseMessageString.class, autoPurgeValue, "https://{0}/penguin/api/{1}/autoPurge", httpParams);
		if (message != null && message.status != null && message.status.equals("0")) {
			return (BaseMessageString) message ;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			// The retry resends the same flag.
			return updateAutoPurgeSettings(userId, flag);
		} else {
			writeError(message);
			BaseMessageString messageString = new BaseMessageString();
			messageString.status = getLastError().status;
			return messageString;
		}
	}
}
