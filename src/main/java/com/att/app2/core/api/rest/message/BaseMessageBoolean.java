/*
 * Concrete envelope whose content is a primitive boolean, false when absent.
 */
package com.att.app2.core.api.rest.message;

import com.google.gson.annotations.SerializedName;

public class BaseMessageBoolean extends BaseMessage{

    @SerializedName("content")
    public boolean content;

}
