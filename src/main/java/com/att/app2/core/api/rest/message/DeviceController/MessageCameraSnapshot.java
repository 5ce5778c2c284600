/*
 * Maps the JSON object content onto one SnapShot with Gson, returning null when content is null or
 * the JSON doesn't fit.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageCameraSnapshot extends BaseMessageObject {

    public SnapShot getContent() {
        Gson gson = new Gson(); 
        try
        {
            return gson.fromJson(content.toJSONString(), SnapShot.class);
        } catch (Exception e){
        }
        return null;
    }

}
