/*
 * Parses an array-shaped message body into a list of Inbox entries by turning the inherited
 * content into JSON text and decoding it with Gson.
 */
package com.att.app2.core.api.rest.message.InboxController;

import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageInboxController extends BaseMessageArray {

    public ArrayList<Inbox> getContent() {
        Gson gson = new Gson();

        try {
            // The TypeToken keeps the element type, so each array element becomes an Inbox and not
            // a generic map.
            Type objectType = new TypeToken<ArrayList<Inbox>>(){}.getType();
            // Any parse error or a null content gives null; callers cannot tell that apart from a
            // literal JSON null.
            return gson.fromJson(super.content.toJSONString(), objectType);
        } catch (Exception e) {
            return null;
        }
    }

}
