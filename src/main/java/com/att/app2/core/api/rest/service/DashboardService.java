/*
 * Loads and saves a user's dashboards and pings the server. The three requestUserDashboard
 * overloads pick the query: an empty deviceId falls back to the one-argument form with
 * includeData=false, a deviceId adds service, and the reprovision flag adds getDefault. A
 * successful load stores its content in userDashBoard, while the dashboard list is only set
 * through its setter; saveUserDashboard posts a hand-built JSON array. Every call shares one
 * status branch: "0" succeeds, "403.300" or "403.100" re-authenticates and repeats the call while
 * retryCount is below 3, and anything else goes to writeError and returns an error message.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Dashboard.Dashboard;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.DashboardController.MessageDashboardController;
import com.att.app2.core.api.rest.message.MessageGenericReturn;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardService extends ServiceBase implements DLCoreConst {

    /**
     * Set by each successful requestUserDashboard overload and by setUserDashBoard.
     */
    private Dashboard userDashBoard;
    /**
     * Written only by setUserDashBoards in this class; null until that is called.
     */
    private ArrayList<Dashboard> userDashBoards;

    public DashboardService(ApiCore core) {
        super(core);
    }

    @Override
    public ServiceError getLastError() {
        return lastError;
    }

    public void setUserDashBoard(Dashboard value) {
        this.userDashBoard = value;
    }

    public void setUserDashBoards(ArrayList<Dashboard> userDashBoards) {
        this.userDashBoards = userDashBoards;
    }

    public ArrayList<Dashboard> getUserDashboards() {
        if (userDashBoards == null) {
            // A fresh empty list is returned on each call and not stored, so adding to it does not
            // change the service; use setUserDashBoards instead.
            return new ArrayList<Dashboard>();
        }
        return userDashBoards;
    }

    public BaseMessageString ping() throws RestServicesException {
        BaseMessage message;
        ArrayList<String> params = new ArrayList<String>();
        params.add(core.host);
        // Only the host placeholder is filled; the ping path carries no user id.
        message = getRestData(BaseMessageString.class, "https://{0}/penguin/api/ping", params);
        if (message != null && message.status != null && message.status.equals("0")) {
            return (BaseMessageString)message;
        } else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
                && retryCount < 3) {
            authenticate();
            return ping();
        } else {
            writeError(message);
            BaseMessageString messageString = new BaseMessageString();
            messageString.status = getLastError().status;
            return messageString;
        }
    }


    public MessageDashboardController requestUserDashboard(String userId, String deviceId, boolean reprovision)
            throws RestServicesException {
        LLog.d("DashboardService", "requestUserDashboard(3)");
        // StringUtils.isEmpty is true for both null and "", and in either case the reprovision
        // flag is dropped by the fallback.
        if (StringUtils.isEmpty(deviceId)) {
            return requestUserDashboard(userId);
        }
        BaseMessage message;

        final ArrayList<String> params = new ArrayList<String>();
        params.add(core.host);
        params.add(userId);
        params.add(deviceId);
        // Boolean.toString gives "true" or "false"; for example (userId, "d", true) requests
        // dashboard?service=d&getDefault=true.
        params.add(Boolean.toString(reprovision));
        message = getRestData(MessageDashboardController.class, "https://{0}/penguin/api/{1}/dashboard?service={2}&getDefault={3}", params);
        if (message != null && message.status != null && message.status.equals("0")) {
            // The cached dashboard is replaced before the reply is returned.
            userDashBoard = ((MessageDashboardController) message).getContent();
            try {
                return (MessageDashboardController) message;
            } catch (ClassCastException ex) {
                writeError(message);
                MessageDashboardController messageDashboardController = new MessageDashboardController();
                // Both failure paths of this overload report the GENERIC_ERROR constant, so the
                // server's status is not copied into the returned message.
                messageDashboardController.status = GENERIC_ERROR;
                return messageDashboardController;
            }
        } else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
                && retryCount < 3) {
            authenticate();
            return requestUserDashboard(userId, deviceId, reprovision);
        } else {
            writeError(message);
            MessageDashboardController messageDashboardController = new MessageDashboardController();
            messageDashboardController.status = GENERIC_ERROR;
            return messageDashboardController;
        }
    }

    public MessageDashboardController requestUserDashboard(String userId, String deviceId) throws RestServicesException {
        LLog.d("DashboardService", "requestUserDashboard(2)");
        // Same fallback as the three-argument overload when no device id is given.
        if (StringUtils.isEmpty(deviceId)) {
            return requestUserDashboard(userId);
        }
        // Load the dashboard for the given service
        BaseMessage message;
        ArrayList<String> params = new ArrayList<String>();
        params.add(core.host);
        params.add(userId);
        params.add(deviceId);

        // For example, deviceId "d" gives dashboard?service=d with no getDefault parameter.
        message = getRestData(MessageDashboardController.class, "https://{0}/penguin/api/{1}/dashboard?service={2}", params);
        if (message != null && message.status != null && message.status.equals("0")) {
            MessageDashboardController messageDashboardController = (MessageDashboardController)message;
            userDashBoard = messageDashboardController.getContent();
            return messageDashboardController;
        } else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
                && retryCount < 3) {
            authenticate();
            return requestUserDashboard(userId, deviceId);
        } else {
            writeError(message);
            MessageDashboardController messageDashboardController = new MessageDashboardController ();
            messageDashboardController.status = getLastError().status;
            return messageDashboardController;
        }
    }

    public MessageGenericReturn saveUserDashboard(String userId, ArrayList<Dashboard> dashboards) throws RestServicesException {
        BaseMessage message;
        LLog.d("DashboardService", "saveUserDashboard()");
        Gson gson = getGson();
        // Build the json array by hand: each entry holds the dashboard name
        // and the dashboard object serialized with gson.
        JSONObject jObject;
        JSONArray jDashboards = new JSONArray();
        try {
        	// dashboards must not be null: the loop would throw NullPointerException, which the
        	// JSONException handler does not catch; an empty list posts [].
        	for (Dashboard dashboard : dashboards) {
				jObject = new JSONObject();
				jObject.put("name", dashboard.getName());
				// The Gson output is parsed back into a JSONObject so it nests as an object, e.g.
				// {"name":"Home","dashboard":{...}}, rather than as a quoted string.
				JSONObject jDashboard = new JSONObject(gson.toJson(dashboard));
				jObject.put("dashboard", jDashboard);
	        	jDashboards.put(jObject);
			}
        } catch (JSONException e) {
        }
        String dashboardsJson = jDashboards.toString();
        ArrayList<String> params = new ArrayList<String>();
        params.add(core.host);
        params.add(userId);
        message = postRestData(MessageGenericReturn.class, dashboardsJson, "https://{0}/penguin/api/{1}/dashboard", params);
        if (message != null && message.status != null && message.status.equals("0")) {
            return (MessageGenericReturn) message;
        } else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
                && retryCount < 3) {
            authenticate();
            // The retry rebuilds the JSON from the same list.
            return saveUserDashboard(userId, dashboards);
        }
        // A null reply or any other status falls through to here.
        writeError(message);
        MessageGenericReturn messageGenericReturn = new MessageGenericReturn();
        messageGenericReturn.status = getLastError().status;
        return messageGenericReturn;
    }

    /**
     * Also used by both other overloads when deviceId is empty.
     */
    public MessageDashboardController requestUserDashboard(String userId) throws RestServicesException {
        LLog.d("DashboardService", "requestUserDashboard(1)");

        BaseMessage message;
        // Used when no service is specified
        ArrayList<String> params = new ArrayList<String>();
        params.add(core.host);
        params.add(userId);
        // includeData=false is fixed in this overload; the other overloads do not send it.
        message = getRestData(MessageDashboardController.class, "https://{0}/penguin/api/{1}/dashboard?includeData=false", params);
        if (message != null && message.status != null && message.status.equals("0")) {
            MessageDashboardController messageDashboardController = (MessageDashboardController)message;
            userDashBoard = messageDashboardController.getContent();
            return messageDashboardController;
        } else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
                && retryCount < 3) {
            authenticate();
            return requestUserDashboard(userId);
        } else {
            writeError(message);
            MessageDashboardController messageDashboardController = new MessageDashboardController ();
            messageDashboardController.status = getLastError().status;
            return messageDashboardController;
        }
    }
}
