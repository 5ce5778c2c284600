/*
 * Reads the array content as a list of Contact objects, returning null when content is null or any
 * element fails to parse.
 */
package com.att.app2.core.api.rest.message.ContactsController;

import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageContacts extends BaseMessageArray {

    public ArrayList<Contact> getContent() {
        Gson gson = new Gson();
        try {
            // Without the captured element type Gson would fill the list with generic maps instead
            // of Contact objects.
            Type type = new TypeToken<ArrayList<Contact>>() {
            }.getType();
            return gson.fromJson(content.toJSONString(), type);
        } catch (Exception e) {            
        }
        return null;
    }
}
