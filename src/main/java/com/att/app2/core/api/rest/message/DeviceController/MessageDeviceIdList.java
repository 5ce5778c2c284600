/*
 * Reads the array content as a list of strings, returning null when content is null or an element
 * can't be read as a string.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageDeviceIdList extends BaseMessageArray {

    public ArrayList<String> getContent() {
        Gson gson = new Gson();
        try {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            return gson.fromJson(content.toJSONString(), type);
        } catch (Exception e) {            
        }
        return null;
    }
}
