/*
 * Parses an object-shaped message body into an ordered map of category keys to untyped values by
 * turning the inherited content into JSON and parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.ProgramController;

import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class MessageProgramCategory extends BaseMessageObject {

    public LinkedHashMap<String, Object> getContent() {

        // LinkedHashMap keeps the order of the categories as they arrive
        Gson gson = new Gson();

        try {
            // The anonymous subclass keeps the LinkedHashMap type, so Gson builds that class and
            // not its default map. Nested values stay untyped maps, lists, strings or Doubles.
            Type type = new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType();

            // Any failure, including a null content, returns null.
            return gson.fromJson(super.content.toJSONString(), type);
        } catch (Exception e) {
            return null;
        }
    }

}
