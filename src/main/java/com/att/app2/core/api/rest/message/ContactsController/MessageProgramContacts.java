/*
 * Reads the array content as a list of ContactInfo entries, leaving the result null when content
 * is null or parsing throws.
 */
package com.att.app2.core.api.rest.message.ContactsController;

import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageProgramContacts extends BaseMessageArray {

    public ArrayList<ContactInfo> getContent() {
        Gson gson = new Gson();
        // Starting at null lets a failed parse fall through to the single return with no contacts.
        ArrayList<ContactInfo> contacts = null;
        try {
            Type type = new TypeToken<ArrayList<ContactInfo>>() {
            }.getType();
            contacts = gson.fromJson(content.toJSONString(), type);
        } catch (Exception e) {            
        }
        // A JSON array that is empty yields an empty list here, not null.
        return contacts;
    }
}
