package com.att.app2.core.api.rest.message.AccountController;

import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads the content array as UserProfile entries; any failure, including null content, returns
 * null instead of throwing.
 */
public class MessageUserController extends BaseMessageArray {

    public ArrayList<UserProfile> getContent() {
        Gson gson = new Gson();
        try {
            // The anonymous TypeToken keeps the element type so Gson builds UserProfile objects.
            Type type = new TypeToken<ArrayList<UserProfile>>() {
            }.getType();
            return gson.fromJson(content.toJSONString(), type);
        } catch (Exception e) {            
        }
        return null;
    }
}
