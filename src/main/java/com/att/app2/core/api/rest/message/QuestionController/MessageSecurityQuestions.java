/*
 * Converts a message body into a SecurityQuestionsSet by turning the inherited content into JSON
 * and binding it with Gson.
 */
package com.att.app2.core.api.rest.message.QuestionController;

import com.att.app2.core.api.rest.data.UserProfiles.SecurityQuestionsSet;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageSecurityQuestions extends BaseMessageObject {

    public SecurityQuestionsSet getContent() {
        Gson gson = new Gson();

        try {
            // A parse failure or a null content ends in the catch, which returns null.
            return gson.fromJson(super.content.toJSONString(), SecurityQuestionsSet.class);
        } catch (Exception e) {
            return null;
        }
    }

}
