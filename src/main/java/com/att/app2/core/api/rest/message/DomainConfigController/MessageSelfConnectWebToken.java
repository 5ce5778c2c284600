/*
 * Reads a message body as a SelfConnectWebToken by writing the inherited content to JSON text and
 * mapping it onto that class with Gson.
 */
package com.att.app2.core.api.rest.message.DomainConfigController;

import com.att.app2.core.api.rest.data.DomainConfigs.SelfConnectWebToken;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageSelfConnectWebToken extends BaseMessageObject {

    public SelfConnectWebToken getContent() {

        Gson gson = new Gson();

        try {
            // Parse errors and a null content are both caught, so callers get null rather than an
            // exception.
            return gson.fromJson(super.content.toJSONString(), SelfConnectWebToken.class);
        } catch (Exception e) {
            return null;
        }

    }
}
