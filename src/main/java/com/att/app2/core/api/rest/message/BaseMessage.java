/*
 * Shared envelope for REST replies holding status, code and message; subclasses add a typed
 * content field.
 */
package com.att.app2.core.api.rest.message;

import com.google.gson.annotations.SerializedName;

public abstract class BaseMessage {

    @SerializedName("status")
    public String status;

    /**
     * Gson calls the no-arg constructor, so these initial values stay when a key is missing.
     */
    @SerializedName("code")
    public int code = 0;

    @SerializedName("message")
    public String message = "";

    public BaseMessage() {
    }

    @Override
    public String toString() {
        return "BaseMessage{" +
                "status='" + status + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
