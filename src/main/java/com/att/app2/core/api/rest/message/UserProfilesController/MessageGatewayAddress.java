/*
 * Turns this message's object content into a GatewayAddress by writing the inherited content out
 * as JSON text and parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.UserProfilesController;

import com.att.app2.core.api.rest.data.UserProfiles.GatewayAddress;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageGatewayAddress extends BaseMessageObject
{
    // ---------- Constructors -----------
    public MessageGatewayAddress()  { super(); }

    // ---------- Utility Methods ---------
    public GatewayAddress getContent()
    {
        try {
            Gson gson = new Gson();
            String json = content.toJSONString();
            GatewayAddress gatewayAddress = gson.fromJson(json, GatewayAddress.class);
            return gatewayAddress;
        }
        catch (Exception e) {
            // Returns null on any exception, including a null content field, so an unreadable
            // gateway address reaches callers as null rather than as an error.
            return null;
        }
    }
}
