/*
 * Reads the array content as a list of SelfConnectDevice entries, returning null when content is
 * null or parsing fails.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.data.Device.SelfConnectDevice;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelfConnectDeviceData extends BaseMessageArray {

    public ArrayList<SelfConnectDevice> getContent() {
        try
        {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<SelfConnectDevice>>() {}.getType();
            // Null content makes toJSONString throw a NullPointerException, which the catch turns
            // into a null result.
            return gson.fromJson(content.toJSONString(), type);
        }catch (Exception e){
        }
        return null;
    }
}
