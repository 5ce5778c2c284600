/*
 * Maps the JSON object content onto one HelpURL with Gson, giving null when content is null or
 * does not parse.
 */
package com.att.app2.core.api.rest.message.ConfigController;

import com.att.app2.core.api.rest.data.HelpURL;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageHelpURL extends BaseMessageObject {

    public HelpURL getContent() {
        Gson gson = new Gson();
        try {
            return gson.fromJson(content.toJSONString(), HelpURL.class);
        } catch (Exception e) {            
        }
        return null;
    }

}
