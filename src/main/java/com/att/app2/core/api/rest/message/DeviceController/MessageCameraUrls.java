/*
 * Reads the array content as a list of CameraURL entries, returning null on null content or a
 * parse failure.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.data.Camera.CameraURL;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageCameraUrls extends BaseMessageArray {

    public ArrayList<CameraURL> getContent() {
        Gson gson = new Gson();
        try {
            // An empty JSON array gives an empty list, while a failure gives null.
            Type type = new TypeToken<ArrayList<CameraURL>>() {}.getType();
            return gson.fromJson(content.toJSONString(), type);
        } catch (Exception e) {
        }
        return null;
    }
}
