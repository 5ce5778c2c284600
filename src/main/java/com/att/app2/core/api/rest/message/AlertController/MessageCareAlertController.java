/*
 * Maps the JSON object content onto a single CareActive with Gson, returning null rather than
 * throwing when content is null or parsing fails.
 */
package com.att.app2.core.api.rest.message.AlertController;

import com.att.app2.core.api.rest.data.Alert.CareActive;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageCareAlertController extends BaseMessageObject {

    public CareActive getContent() {
        Gson gson = new Gson();
        try {
            return gson.fromJson(content.toJSONString(), CareActive.class);
        } catch (Exception e) {                                        
        }
        return null;
    }

}
