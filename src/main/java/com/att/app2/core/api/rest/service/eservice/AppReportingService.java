/*
 * Sends an AppUrl as a JSON body in a PUT to a tag endpoint on the core host and returns the reply
 * as a BaseMessageString. Both overloads fill a placeholder URL template with the host and then
 * the ids in order, call the inherited putRestData, and accept a status of "0" as success. On
 * status 403.300 or 403.100, while the inherited retryCount is below 3, they call authenticate and
 * then call themselves again with the same arguments. Any other reply is passed to writeError and
 * replaced by a new message that carries only lastError's status.
 */
package com.att.app2.core.api.rest.service.eservice;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.AppUrl;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AppReportingService extends ServiceBase implements DLCoreConst {

    /**
     * Rewritten by each overload before its request, so it always holds the template of the latest
     * call.
     */
    private String urlString;

    public AppReportingService(ApiCore apiCore) {
        super(apiCore);
    }

    @Override
    protected ServiceError getLastError() {
        return lastError;
    }

    public BaseMessageString appReportingPutRestCall(String accountId, String tagId, AppUrl appUrl) throws RestServicesException {

        // Placeholders {0}, {1} and {2} are filled in the order of params below: host, then
        // accountId, then tagId.
        urlString = "https://{0}/penguin/api/{1}/tag/{2}";
        Gson gson = getGson();
        // A null appUrl sends an empty body rather than the JSON text "null".
        String json = (appUrl != null) ? gson.toJson(appUrl) : "";

        ArrayList<String> params = new ArrayList<String>();
        params.add(core.host);
        params.add(accountId);
        params.add(tagId);

        BaseMessageString appReportingResponse = null;
        appReportingResponse = (BaseMessageString) putRestData(BaseMessageString.class, json, urlString, params);

        // Success needs a non-null reply whose status is exactly "0"; a null status goes to the
        // error path.
        if ((appReportingResponse != null) && (appReportingResponse.status != null) && appReportingResponse.status.equals("0")) {
            return appReportingResponse;
        } else if (appReportingResponse != null && (("403.300".equals(appReportingResponse.status)) || ("403.100".equals(appReportingResponse.status))) && retryCount < 3) {
            authenticate();
            return appReportingPutRestCall(accountId, tagId, appUrl);
        }
        // Callers never get the failed reply itself: the error is recorded first, then only its
        // status is copied into a fresh message.
        writeError(appReportingResponse);
        appReportingResponse = new BaseMessageString();
        appReportingResponse.status = lastError.status;
        return appReportingResponse;
    }

    public BaseMessageString appReportingPutRestCall(String tagId, AppUrl appUrl) throws RestServicesException {

        // Template with no account segment, so params carries just the host ({0}) and tagId ({1}).
        urlString = "https://{0}/penguin/tag/{1}";
        Gson gson = getGson();
        String json = (appUrl != null) ? gson.toJson(appUrl) : "";

        ArrayList<String> params = new ArrayList<String>();
        params.add(core.host);
        params.add(tagId);

        BaseMessageString appReportingResponse = null;
        appReportingResponse = (BaseMessageString) putRestData(BaseMessageString.class, json, urlString, params);

        if ((appReportingResponse != null) && (appReportingResponse.status != null) && appReportingResponse.status.equals("0")) {
            return appReportingResponse;
        } else if (appReportingResponse != null && (("403.300".equals(appReportingResponse.status)) || ("403.100".equals(appReportingResponse.status))) && retryCount < 3) {
            authenticate();
            return appReportingPutRestCall(tagId, appUrl);
        }
        writeError(appReportingResponse);
        appReportingResponse = new BaseMessageString();
        appReportingResponse.status = lastError.status;
        return appReportingResponse;
    }
}
