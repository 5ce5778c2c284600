/*
 * Decodes an authentication message body into a UserAuthentication object. It first logs whether
 * any content arrived, then turns the content into JSON and binds it with Gson.
 */
package com.att.app2.core.api.rest.message.UserAuthentication;

import com.att.app2.core.api.rest.data.User.UserAuthentication;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

public class MessageUserAuthentication extends BaseMessageObject {

    public UserAuthentication getContent() {
        Gson gson;

        try {
            // the authentication content may hold credentials, so only its presence is logged
            LLog.d("MessageUserAuthentication", " super.content received : " + (super.content != null));
            gson = new Gson();
            // When the content is null, the log line above still runs and prints false. This call
            // then throws, and the catch returns null.
            return gson.fromJson(super.content.toJSONString(), UserAuthentication.class);
        } catch (Exception e) {
            return null;
        }
    }

}
