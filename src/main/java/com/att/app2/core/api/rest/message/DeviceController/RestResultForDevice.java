/*
 * REST result wrapper that binds responseMessage as a single-device MessageForDevice and returns
 * it through getBaseMessage.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.google.gson.annotations.SerializedName;

public class RestResultForDevice extends BaseRestResult {

    @SerializedName("responseMessage")
    public MessageForDevice responseMessage;


    @Override
    public BaseMessage getBaseMessage() {

        return responseMessage;
    }
}
