/*
 * Binds a message body to a PushFilter by turning the inherited content into JSON text and mapping
 * it with Gson.
 */
package com.att.app2.core.api.rest.message.PushController;

import com.att.app2.core.api.rest.data.Push.PushFilter;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessagePushFilter extends BaseMessageObject {

    public PushFilter getContent() {
        Gson gson = new Gson();

        try {
            // A mismatch between the JSON and PushFilter, or a null content, is caught below, and
            // the method returns null.
            return gson.fromJson(super.content.toJSONString(), PushFilter.class);
        } catch (Exception e) {
            return null;
        }

    }
}
