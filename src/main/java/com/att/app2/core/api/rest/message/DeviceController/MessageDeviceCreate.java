/*
 * Message whose JSON content field binds directly to a CreateDevice through the serialized name.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.data.Device.CreateDevice;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.google.gson.annotations.SerializedName;

public class MessageDeviceCreate extends BaseMessage {

    @SerializedName("content")
    public CreateDevice device;
}
