/*
 * Parses the JSON object content into an AlertsMap with Gson; null content or JSON that doesn't
 * fit yields null instead of an exception.
 */
package com.att.app2.core.api.rest.message.AlertController;

import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageAlertController extends BaseMessageObject {

	public AlertsMap getContent() {
		Gson gson = new Gson();
		try {
			return gson.fromJson(content.toJSONString(), AlertsMap.class);
		} catch (Exception e) {                                        
		}
		return null;
	}

}
