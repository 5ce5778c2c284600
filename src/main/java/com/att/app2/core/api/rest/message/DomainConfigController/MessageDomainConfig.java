/*
 * Turns a message body into a ConfigProperties object by writing the inherited content back to
 * JSON text and parsing that text with Gson.
 */
package com.att.app2.core.api.rest.message.DomainConfigController;

import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageDomainConfig extends BaseMessageObject {

    public ConfigProperties getContent() {
        Gson gson = new Gson();


        try {
            // A null content or JSON that does not fit ConfigProperties throws here, and the catch
            // below turns it into a null result.
            return gson.fromJson(super.content.toJSONString(), ConfigProperties.class);
        } catch (Exception e) {
            return null;
        }

    }

}
