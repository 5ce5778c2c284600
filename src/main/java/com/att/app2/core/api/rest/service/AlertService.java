/*
 * Fetches a user's device alerts and active care alerts from the server and keeps the latest
 * device alerts in memory. Both fetches fill the URL with host and user id, GET through the base
 * helper, and branch on status: "0" returns the reply, "403.300" or "403.100" re-authenticates and
 * repeats the call while retryCount is below 3, and anything else records the error and returns an
 * empty message with that status. Only device alerts are cached, and the cached map is read and
 * replaced under the instance's own lock.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.api.rest.message.AlertController.MessageCareAlertController;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.util.LLog;

import java.util.ArrayList;

public class AlertService extends ServiceBase implements DLCoreConst {

	/**
	 * Never null: the constructor starts it empty and setAlerts swaps a null argument for an empty
	 * map.
	 */
	private AlertsMap alerts;

	public AlertService(ApiCore core) {
		super(core);
		alerts = new AlertsMap();
	}
	
	@Override
	public ServiceError getLastError() {
		return lastError;
	}
	
	public AlertsMap getAlerts() {
		// Shares the instance lock with setAlerts so a reader sees the reference the last setter
		// call published.
		synchronized (this) {
			return alerts;
		}
	}
	
	public void setAlerts(AlertsMap alerts) {
		synchronized (this) {
			// A null argument becomes an empty map, so callers of getAlerts() need no null check.
			this.alerts = alerts != null ? alerts : new AlertsMap();
		}
	}

	public MessageAlertController getAlerts(String userId) throws RestServicesException {
		LLog.d("AlertService", "getAlerts");
		BaseMessage message;
		ArrayList<String> params = new ArrayList<String>();
		params.add(core.host);
		params.add(userId);
		message = getRestData(MessageAlertController.class, "https://{0}/penguin/api/{1}/devices/alerts", params);
		if (message != null && message.status != null && message.status.equals("0")) {
			MessageAlertController messageAlertController = (MessageAlertController)message;
			// Goes through setAlerts rather than the field so the lock and null substitution
			// apply.
			setAlerts(((MessageAlertController) message).getContent());
			return messageAlertController;
		} else if (message != null && message.status != null && (message.status.equals("403.300") || message.status.equals("403.100"))
				&& retryCount < 3) {
			authenticate();
			return getAlerts(userId);
		} else {
			writeError(message);
			MessageAlertController messageAlertController = new MessageAlertController ();
			messageAlertController.status = getLastError().status;
			return messageAlertController;
		}
	}
	
	public MessageCareAlertController getCareAlerts (String userId) throws RestServicesException {
	    LLog.d("AlertService", "getCareAlerts");
	    BaseMessage message;
	    ArrayList<String> params = new ArrayList<String>();
	    params.add(core.host);
	    params.add(userId);
	    message = getRestData(MessageCareAlertController.class, "https://{0}/penguin/api/{1}/adl/alerts/active", params);
	    if (message != null && message.status != null && message.status.equals("0")) {
	        // Care alerts are returned to the caller but not cached in this service.
	        return (MessageCareAlertController)message;
	    } else if (message != null && message.status != null && (message.status.equals("403.300") || message.status.equals("403.100"))
	            && retryCount < 3) {
	        authenticate();
	        return getCareAlerts(userId);
	    } else {
	        // A null reply or any status other than success or the two retry codes ends here.
	        writeError(message);
	        MessageCareAlertController messageAlertController = new MessageCareAlertController ();
	        messageAlertController.status = getLastError().status;
	        return messageAlertController;
	    }
	}

}
