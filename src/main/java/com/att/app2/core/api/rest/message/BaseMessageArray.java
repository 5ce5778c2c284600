/*
 * Abstract envelope whose content field holds a json-simple JSONArray.
 */
package com.att.app2.core.api.rest.message;

import com.google.gson.annotations.SerializedName;

import org.json.simple.JSONArray;

public abstract class BaseMessageArray extends BaseMessage{
    @SerializedName("content")
    public JSONArray content;
}
