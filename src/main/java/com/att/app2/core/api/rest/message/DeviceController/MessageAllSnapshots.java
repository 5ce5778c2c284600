/*
 * Converts the JSON object content into a map from each key to a SnapShot, returning null when
 * content is null or parsing fails.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MessageAllSnapshots extends BaseMessageObject {

    public HashMap<String, SnapShot> getContent() {
        Gson gson = new Gson();
        try {
            // The TypeToken keeps the SnapShot value type so Gson builds SnapShot objects rather
            // than generic maps.
            Type type = new TypeToken<HashMap<String, SnapShot>>() {}.getType();
            return gson.fromJson(content.toJSONString(), type);
        } catch (Exception e){
        }
        return null;
    }
}
