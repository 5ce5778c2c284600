/*
 * Envelope with a boxed Long content, so a missing value stays null.
 */
package com.att.app2.core.api.rest.message;

import com.google.gson.annotations.SerializedName;

public class BaseMessageLong extends BaseMessage{

    @SerializedName("content")
    public Long content;

}
