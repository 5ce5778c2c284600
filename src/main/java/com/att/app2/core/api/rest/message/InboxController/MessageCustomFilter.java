/*
 * Reads a message body as an InboxFilter by turning the inherited content into JSON text and
 * letting Gson bind it to that class.
 */
package com.att.app2.core.api.rest.message.InboxController;

import com.att.app2.core.api.rest.data.Inbox.Filter.InboxFilter;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageCustomFilter extends BaseMessageObject {
    public InboxFilter getContent() {
        Gson gson = new Gson();

        try {
            // An exception here, including one from a null content, is swallowed and becomes a
            // null return.
            InboxFilter obj = gson.fromJson(super.content.toJSONString(), InboxFilter.class);
            return obj;
        } catch (Exception e) {
            return null;
        }
    }
}
