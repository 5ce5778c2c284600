/*
 * Reads an array-shaped message body as a list of strings by turning the inherited content into
 * JSON and decoding it with Gson.
 */
package com.att.app2.core.api.rest.message.PermissionController;

import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessagePermissions extends BaseMessageArray {

    public ArrayList<String> getContent() {
        Gson gson = new Gson();

        try {
            // The TypeToken tells Gson the element type. A non-string element that Gson cannot
            // coerce makes the parse fail, and the method returns null.
            Type objectType = new TypeToken<ArrayList<String>>(){}.getType();
            return gson.fromJson(super.content.toJSONString(), objectType);
        } catch (Exception e) {
            return null;
        }
    }

}
