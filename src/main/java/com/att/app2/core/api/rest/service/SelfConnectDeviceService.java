/*
 * Fetches the devices available to an account and caches their list. getSelfConnectDevices stores
 * the content of a successful reply in selfConnectDevicesList. On status 403.300 or 403.100 it
 * re-authenticates and repeats while retryCount is under 3. Any other reply is recorded through
 * writeError and answered with an empty SelfConnectDeviceData that carries lastError's status.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Device.SelfConnectDevice;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.DeviceController.SelfConnectDeviceData;

import java.util.ArrayList;

public class SelfConnectDeviceService extends ServiceBase implements DLCoreConst{
	/**
	 * Null until a successful fetch or a setter call; a failed fetch keeps the previous list.
	 */
	private ArrayList<SelfConnectDevice> selfConnectDevicesList;
	
	public SelfConnectDeviceService(ApiCore api) {
		super(api);
	}

	@Override
	protected ServiceError getLastError() {
		return this.lastError;
	}
	
	/**
	 * Gets the SelfConnectDevices
	 * 
	 * @param account - account to look up devices
	 * @return SelfConnectDeviceData object of corresponding to account
	 * @throws RestServicesException
	 */
	public SelfConnectDeviceData getSelfConnectDevices(String account) throws RestServicesException {
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = getRestData(SelfConnectDeviceData.class, "https://{0}/penguin/api/{1}/availableDevices", vars);

		if (msgBase != null && msgBase.status != null && "0".equals(msgBase.status)) {
			SelfConnectDeviceData sscd = (SelfConnectDeviceData)msgBase;
			selfConnectDevicesList = sscd.getContent();
		
			return sscd;
		} else if (msgBase != null && ("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return getSelfConnectDevices(account);
		} else {
			writeError(msgBase);
			SelfConnectDeviceData error = new SelfConnectDeviceData();
			error.status = lastError.status;
			return error;
		}
	}

	/**
	 * Returns the cached list itself, not a copy, and starts no fetch.
	 */
	public ArrayList<SelfConnectDevice> getSelfConnectDevicesList() {
		return selfConnectDevicesList;
	}

	public void setSelfConnectDevicesList(
			ArrayList<SelfConnectDevice> selfConnectDevicesList) {
		this.selfConnectDevicesList = selfConnectDevicesList;
	}
}
