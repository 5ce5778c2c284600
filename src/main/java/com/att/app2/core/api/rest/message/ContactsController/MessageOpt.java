/*
 * Message whose JSON content field binds to a map of recipients keyed and valued by strings.
 */
package com.att.app2.core.api.rest.message.ContactsController;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MessageOpt extends BaseMessage {

    @SerializedName("content")
    public HashMap<String, String> recipients;

}
