/*
 * Message whose JSON content field binds directly to a single Device through the serialized name.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.google.gson.annotations.SerializedName;

public class MessageForDevice extends BaseMessage {

    @SerializedName("content")
    public Device device;
}
