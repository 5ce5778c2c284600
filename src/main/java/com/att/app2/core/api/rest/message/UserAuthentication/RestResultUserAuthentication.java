/*
 * Wraps the authentication REST response so the shared BaseRestResult handling can reach its
 * message through getBaseMessage.
 */
package com.att.app2.core.api.rest.message.UserAuthentication;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.google.gson.annotations.SerializedName;

public class RestResultUserAuthentication  extends BaseRestResult {

    /**
     * Gson fills this field from the JSON key "responseMessage". It stays null if that key is
     * absent.
     */
    @SerializedName("responseMessage")
    public MessageUserAuthentication responseMessage;

    @Override
    public BaseMessage getBaseMessage() {
        // Returns the field as it is, so the result can be null.
        return responseMessage;
    }
}
