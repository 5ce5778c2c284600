/*
 * Exposes a message body as a plain key/value map: the inherited content is written to JSON and
 * parsed by Gson into a HashMap with untyped values.
 */
package com.att.app2.core.api.rest.message.GeoFenceController;

import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MessageGeoFenceObject extends BaseMessageObject {

    public HashMap<String, Object> getContent() {

        Gson gson = new Gson();

        try {
            // An anonymous TypeToken subclass keeps the generic map type at runtime. With Object
            // values, Gson turns numbers into Double, nested objects into maps and arrays into
            // lists.
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();

            // HashMap does not keep the key order of the incoming JSON.
            return gson.fromJson(super.content.toJSONString(), type);
        } catch (Exception e) {
            return null;
        }
    }
}
