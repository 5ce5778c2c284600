/*
 * REST result wrapper that binds responseMessage as a MessageDeviceController list message and
 * returns it through getBaseMessage.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.google.gson.annotations.SerializedName;

public class RestResultDeviceController extends BaseRestResult {

    @SerializedName("responseMessage")
    public MessageDeviceController responseMessage;


    @Override
    public BaseMessage getBaseMessage() {

        return responseMessage;
    }
}
