/*
 * Flattens an object-shaped message body, whose values are Inbox records keyed by some string,
 * into a list of those records. The keys are dropped.
 */
package com.att.app2.core.api.rest.message.InboxController;

import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageInboxVideoController extends BaseMessageObject {

    public List<Inbox> getContent() {
        Gson gson = new Gson();
        try {
            Type objectType = new TypeToken<HashMap<String, Inbox>>() {
            }.getType();
            // If the JSON decodes to null, the call to map.values() below throws and the catch
            // returns null.
            HashMap<String, Inbox> map = gson.fromJson(super.content.toJSONString(), objectType);

            ArrayList<Inbox> videoList = new ArrayList<>();

            // Entries come out in HashMap iteration order, not in the order of the JSON. For
            // example, {"a":{...},"b":null} gives a list with one Inbox, because null values are
            // skipped below.
            for (Inbox inbox : map.values()) {
                if(inbox != null){
                    videoList.add(inbox);
                }
            }


            return videoList;
        } catch (Exception e) {
            return null;
        }
    }
}
