/*
 * Follows a DeviceChangeRequest through three callbacks (change applied, request pending, request
 * stopped), each receiving the request itself.
 */
package com.att.digitallife.interfaces;

import com.att.digitallife.controllers.DeviceChangeRequest;

public interface IDeviceChangeListener {

    public void onDeviceChanged(DeviceChangeRequest deviceChangeRequest);

    public void onDeviceChangeRequestPending(DeviceChangeRequest deviceChangeRequest);

    public void onDeviceChangeRequestStopped(DeviceChangeRequest deviceChangeRequest);
}
