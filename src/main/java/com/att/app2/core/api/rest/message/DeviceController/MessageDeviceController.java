/*
 * Reads the array content as a list of Device objects with Gson, giving null when content is null
 * or any element fails to parse.
 */
package com.att.app2.core.api.rest.message.DeviceController;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageDeviceController extends BaseMessageArray {

	public ArrayList<Device> getContent() {
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<ArrayList<Device>>() {
			}.getType();
			return gson.fromJson(content.toJSONString(), type);
		} catch (Exception e) {
		}
		return null;
	}
}
