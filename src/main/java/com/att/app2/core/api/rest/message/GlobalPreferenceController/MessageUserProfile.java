/*
 * Converts a message body into a UserProfile by writing the inherited content as JSON and binding
 * it with Gson.
 */
package com.att.app2.core.api.rest.message.GlobalPreferenceController;

import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageUserProfile extends BaseMessageObject {

    public UserProfile getContent() {
        Gson gson = new Gson();

        try {
            // Malformed JSON, a type mismatch or a null content all end in the catch, which
            // returns null.
            return gson.fromJson(super.content.toJSONString(), UserProfile.class);
        } catch (Exception e) {
            return null;
        }
    }

}
