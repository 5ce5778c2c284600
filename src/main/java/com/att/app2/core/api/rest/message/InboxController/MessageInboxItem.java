/*
 * Maps a single-object message body onto one Inbox by turning the inherited content into JSON and
 * parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.InboxController;

import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageInboxItem extends BaseMessageObject {

    public Inbox getContent() {
        Gson gson = new Gson();

        try {
            // A failure here, or a null content, is caught, and the method returns null.
            Inbox inbox = gson.fromJson(super.content.toJSONString(), Inbox.class);
            return inbox;
        } catch (Exception e) {
            return null;
        }
    }

}
