/*
 * Abstract envelope whose content field holds a json-simple JSONObject, for replies with a nested
 * object.
 */
package com.att.app2.core.api.rest.message;

import com.google.gson.annotations.SerializedName;

import org.json.simple.JSONObject;

public abstract class BaseMessageObject extends BaseMessage{
    @SerializedName("content")
    public JSONObject content;
}
