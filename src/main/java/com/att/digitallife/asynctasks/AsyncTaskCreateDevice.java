/*
 * Posts a given device to the server under the current gateway in the background. When the status
 * is "0", the task copies the server-assigned guid onto the device, adds it to the cached user
 * devices and initialises home geofence data from it. A REST failure is printed and gives a null
 * result.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceCreate;
import com.att.digitallife.application.DLAppData;

public class AsyncTaskCreateDevice extends AsyncTask<Void, Integer, MessageDeviceCreate> {

	private final Device device;
	
	/**
	 * Package-private, so only classes in this package can create it.
	 */
	AsyncTaskCreateDevice(Device device) {
		this.device = device;
	}	
	
	@Override
	protected MessageDeviceCreate doInBackground(Void... params) {
		MessageDeviceCreate createDeviceResponse = null;
		try {
			createDeviceResponse = (DLAppData.instance()).getRestManager().createDevice(
							DLAppData.instance().getGatewayId(), device);
		} catch (RestServicesException e) {
			e.printStackTrace();
		}
		if (createDeviceResponse != null
				&& "0".equals(createDeviceResponse.status)) {
			this.device.setDeviceGuid(createDeviceResponse.device.dguid);
			DLAppData.instance().getRestManager().getDeviceService()
					.getUserDevices().add(this.device);
			DLAppData.instance().InitializeHomeGeofenceData(this.device);
		}
		return createDeviceResponse;
	}
}
