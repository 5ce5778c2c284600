/*
 * Turns an array-shaped message into a list of UserProfile objects by writing the inherited array
 * content out as JSON text and parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.UserProfilesController;

import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageUserProfiles extends BaseMessageArray
{
    public MessageUserProfiles()  { super(); }

    public ArrayList<UserProfile> getContent()
    {
        Gson gson = new Gson();
        try {
            // The anonymous TypeToken subclass keeps the element type, which erasure would
            // otherwise drop. Without it, Gson would fill the list with generic maps instead of
            // UserProfile objects.
            Type listType = new TypeToken<ArrayList<UserProfile>>() {}.getType();
            ArrayList<UserProfile> userProfiles = gson.fromJson(content.toJSONString(), listType);
            return userProfiles;
        }
        catch (Exception e) {
            // Null content or malformed JSON yields null, not an empty list.
            return null;
        }
    }
}
