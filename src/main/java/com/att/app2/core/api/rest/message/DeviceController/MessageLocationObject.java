/*
 * Gives the JSON object content as a loosely typed map from key to Object; Gson chooses each
 * value's Java type from the JSON, so numbers come back as Double.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MessageLocationObject extends BaseMessageObject {

    public HashMap<String, Object> getContent() {
        Gson gson = new Gson();
        try
        {
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            return gson.fromJson(content.toJSONString(), type);
        } catch (Exception e) {
        }
        return null;
    }
}
