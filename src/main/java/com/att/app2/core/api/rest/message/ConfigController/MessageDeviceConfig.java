/*
 * Converts the JSON object content into a map from each key to a DeviceConfig, returning null on
 * any failure.
 */
package com.att.app2.core.api.rest.message.ConfigController;

import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MessageDeviceConfig extends BaseMessageObject {

    public HashMap<String, DeviceConfig> getContent() {
        Gson gson = new Gson(); 
        try
        {
            // The anonymous TypeToken subclass keeps the generic HashMap<String, DeviceConfig>
            // type, which a plain class literal would lose to erasure.
            Type type = new TypeToken<HashMap<String, DeviceConfig>>() {}.getType();
            return gson.fromJson(content.toJSONString(), type);
        } catch (Exception e)
        {            
        }
        return null;
    }
}
