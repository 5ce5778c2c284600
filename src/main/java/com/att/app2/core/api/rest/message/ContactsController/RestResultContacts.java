/*
 * REST result wrapper that binds responseMessage as MessageContacts and hands it back as the
 * generic BaseMessage.
 */
package com.att.app2.core.api.rest.message.ContactsController;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.google.gson.annotations.SerializedName;

public class RestResultContacts extends BaseRestResult {

    @SerializedName("responseMessage")
    public MessageContacts responseMessage;


    @Override
    public BaseMessage getBaseMessage() {
        return responseMessage;
    }
}
