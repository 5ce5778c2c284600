/*
 * Reads a message body as a StaticLocation by turning the inherited content into JSON text and
 * letting Gson bind it to that class.
 */
package com.att.app2.core.api.rest.message.LocationController;

import com.att.app2.core.api.rest.data.Location.StaticLocation;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageSystemLocations extends BaseMessageObject {

    public StaticLocation getContent() {
        Gson gson = new Gson();

        try {
            // Parse failures and a null content end in the catch, which returns null.
            return gson.fromJson(super.content.toJSONString(), StaticLocation.class);
        } catch (Exception e) {
            return null;
        }
    }

}
