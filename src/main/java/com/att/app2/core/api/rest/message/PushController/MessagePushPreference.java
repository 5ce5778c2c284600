/*
 * Reads a message body as a PushPreference by turning the inherited content into JSON and parsing
 * it with Gson.
 */
package com.att.app2.core.api.rest.message.PushController;

import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessagePushPreference extends BaseMessageObject {

    public PushPreference getContent() {
        Gson gson = new Gson();


        try {
            // Exceptions from a null content or from parsing are swallowed, so callers must treat
            // null as "could not read".
            return gson.fromJson(super.content.toJSONString(), PushPreference.class);
        } catch (Exception e) {
            return null;
        }

    }

}
