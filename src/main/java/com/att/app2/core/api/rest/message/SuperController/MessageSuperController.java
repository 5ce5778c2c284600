package com.att.app2.core.api.rest.message.SuperController;

import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.simple.JSONObject;

public class MessageSuperController extends BaseMessageObject{

    /**
     *
     * @return the content parsed as a HashMap of String keys to JSONObject values, or null if parsing fails
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, JSONObject> retrieveData(){

        Gson gson = new Gson();

        try {
            // Every top-level value must be a JSON object. A single string, number or array value
            // makes the result null.
            Type type = new TypeToken<HashMap<String, JSONObject>>(){}.getType();
            return gson.fromJson(super.content.toJSONString(), type);
        } catch (Exception e) {
            return null;
        }

    }

}
