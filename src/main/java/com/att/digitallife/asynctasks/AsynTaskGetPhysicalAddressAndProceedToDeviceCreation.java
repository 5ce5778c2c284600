/*
 * Creates a location device named "Home" at the gateway's installation address. The address comes
 * from the REST manager and is turned into coordinates, either from its own latitude and longitude
 * or by geocoding the joined address text. The new device is then posted to the server. On success
 * it gets its server guid, joins the cached user devices and seeds home geofence data. The
 * listener receives the response status, or "-1" when there is no response.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.UserProfiles.GatewayAddress;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceCreate;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageGatewayAddress;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.IPostExecuteListener;
import com.att.digitallife.utilities.Utilities;
import com.google.android.gms.maps.model.LatLng;

public class AsynTaskGetPhysicalAddressAndProceedToDeviceCreation extends
		AsyncTask<Void, Integer, MessageDeviceCreate> {

	private IPostExecuteListener postExecuteListener;
	MessageGatewayAddress messageGatewayAddress = null; 

	public AsynTaskGetPhysicalAddressAndProceedToDeviceCreation() {
			}
	public AsynTaskGetPhysicalAddressAndProceedToDeviceCreation(
			IPostExecuteListener postExecuteListener) {
		this.postExecuteListener = postExecuteListener;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread without a gateway argument; if this returns null, doInBackground
		// fetches the address by gateway id instead.
		messageGatewayAddress  = DLAppData.instance().getRestManager().getGatewayInstallationAddress();
	}

	@Override
	protected void onPostExecute(MessageDeviceCreate result) {
		if (postExecuteListener != null)
			postExecuteListener.OnPostExecute(result != null ? result.status
					: "-1");
	}


	
	@Override
	protected MessageDeviceCreate doInBackground(Void... params) {
		MessageDeviceCreate createDeviceResponse =null;
		try {
			if(messageGatewayAddress == null){
				messageGatewayAddress = (DLAppData.instance()).getRestManager().getGatewayInstallationAddress(DLAppData.instance()
						.getGatewayId());
			}
		} catch (RestServicesException e) {
			e.printStackTrace();
		}
		if (messageGatewayAddress != null
				&& "0".equals(messageGatewayAddress.status)) {
			GatewayAddress address = messageGatewayAddress.getContent();
			// Example: fields 12 Oak Rd, Springfield, IL, US, 62701 give "12 Oak
			// Rd,Springfield,IL,US,62701", which is both the geocoding input and the device's
			// address.
			String formattedAddress = address.getAddress1() + ","
					+ address.getCity() + "," + address.getState() + ","
					+ address.getCountry() + "," + address.getZip();

			LatLng latLng = address.hasValidLatLng() ? new LatLng(Double
					.valueOf(address.getLatitude()),
					Double.valueOf(address.getLongitude()))
					: Utilities.getInstance().getLocationFromAddress(
							formattedAddress);
			// If geocoding finds no location, no device is created and the listener receives "-1".
			if (latLng == null)
				return null;
			Device newDevice = Utilities.getInstance().createLocationDevice(
					DLAppData.instance().getGatewayId(), "Home",
					formattedAddress, latLng);
			try {
				createDeviceResponse = DLAppData.instance().getRestManager()
						.createDevice(DLAppData.instance().getGatewayId(),
								newDevice);
			} catch (RestServicesException e) {
				e.printStackTrace();
			}
			// Only status "0" marks success; any other response is returned unchanged, so the
			// listener sees the server's own status.
			if (createDeviceResponse != null
					&& "0".equals(createDeviceResponse.status)) {
				newDevice.setDeviceGuid(createDeviceResponse.device.dguid);
				DLAppData.instance().getRestManager().getDeviceService()
						.getUserDevices().add(newDevice);
				DLAppData.instance().InitializeHomeGeofenceData(newDevice);
			}
		}
		return createDeviceResponse;
	}

}
