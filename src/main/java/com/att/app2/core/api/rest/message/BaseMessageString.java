/*
 * Concrete envelope whose content is a string, null when the key is absent.
 */
package com.att.app2.core.api.rest.message;

import com.google.gson.annotations.SerializedName;

public class BaseMessageString extends BaseMessage{

    @SerializedName("content")
    public String content;

}
