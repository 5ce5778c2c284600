/*
 * Result wrapper for a user-profiles call: Gson binds the "responseMessage" JSON key to a
 * MessageUserProfiles, and the base result reaches it through getBaseMessage.
 */
package com.att.app2.core.api.rest.message.UserProfilesController;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.google.gson.annotations.SerializedName;

public class RestResultUserProfiles extends BaseRestResult
{
    @SerializedName("responseMessage")
    public MessageUserProfiles responseMessage;

    public RestResultUserProfiles()  { super(); }

    /**
     * Returns the field as it is, so it is null when the response carried no "responseMessage".
     */
    @Override
    public BaseMessage getBaseMessage()  { return responseMessage; }
}
