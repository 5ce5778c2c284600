/*
 * Reads a user's global preference profile and writes temperature preferences through the shared
 * request helpers. A status of "0" is success. "403.300" or "403.100" calls authenticate() and
 * retries while retryCount is below 3. Anything else returns an empty message holding
 * lastError.status. A successful profile fetch is kept in userProfiles. The help URL is only
 * stored and returned, through setHelp and getHelpURL.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.HelpURL;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.GlobalPreferenceController.MessageUserProfile;

import java.util.ArrayList;

public class GlobalPreferenceService extends ServiceBase implements DLCoreConst {
    /**
     * Content of the last successful getUserProfile; a failed fetch leaves it unchanged.
     */
    private UserProfile userProfiles;
    private HelpURL help;

    public GlobalPreferenceService(ApiCore apiCore) {
        super(apiCore);
    }

    public void setHelp(HelpURL helpURL) {
        help = helpURL;
    }

    @Override
    public ServiceError getLastError() {
        return lastError;
    }

    /**
     * Get Global Preferencess from the user profile
     **/
    public MessageUserProfile getUserProfile(String userId, String userName) throws RestServicesException {
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(userName);
        String urlTemplate = "https://{0}/penguin/api/{1}/profiles/user/{2}";

        BaseMessage baseMessage = getRestData(MessageUserProfile.class, urlTemplate, params);

        if (baseMessage != null && baseMessage.status != null && baseMessage.status.equals("0")) {
            MessageUserProfile messageUserProfile = ((MessageUserProfile) baseMessage);

            // Keeps the profile content before returning the reply.
            userProfiles = messageUserProfile.getContent();

            return messageUserProfile;
        } else if (baseMessage != null && ("403.300".equals(baseMessage.status) || "403.100".equals(baseMessage.status))) {
            if (retryCount < 3) {
                authenticate();
                return getUserProfile(userId, userName);
            }
        }

        // Also reached for a reply whose status is null, because the success test checks for null
        // first.
        writeError(baseMessage);
        MessageUserProfile messageUserProfile = new MessageUserProfile();
        messageUserProfile.status = lastError.status;
        return messageUserProfile;
    }

    public HelpURL getHelpURL() {
        return help;
    }

    /**
     * Set Temperature Preferences using the userId, setting, and value properties
     **/
    public BaseMessageString setTemperaturePreferences(String userId, String tempSetting, String tempVal) throws RestServicesException {
        ArrayList<String> params = new ArrayList<>();
        params.add(core.host);
        params.add(userId);
        params.add(tempSetting);
        params.add(tempVal);
        String urlTemplate = "https://{0}/penguin/api/{1}/temperaturePreference/{2}/{3}";

        // Setting and value go in the path and the POST body is empty. For example, setting s and
        // value v post to .../temperaturePreference/s/v.
        BaseMessage baseMessage = postRestData(BaseMessageString.class, "", urlTemplate, params);

        // As in getUserProfile, a null status falls through to the error path here instead of
        // being dereferenced.
        if (baseMessage != null && baseMessage.status != null && baseMessage.status.equals("0")) {
            return (BaseMessageString) baseMessage;
        } else if (baseMessage != null && ("403.300".equals(baseMessage.status) || "403.100".equals(baseMessage.status))) {
            if (retryCount < 3) {
                authenticate();
                return setTemperaturePreferences(userId, tempSetting, tempVal);
            }
        }

        // The error result carries only the status, not lastError.content.
        writeError(baseMessage);
        BaseMessageString baseMessageString = new BaseMessageString();
        baseMessageString.status = lastError.status;
        return baseMessageString;
    }
}
