/*
 * Holds a Device together with a flag, false by default, that marks whether the door lock code is
 * to be deleted.
 */
package com.att.digitallife.controllers;

import com.att.app2.core.api.rest.data.Device.Device;

public class DoorlockChangeRequest {

    public Device device;
    private boolean isDeleteDoorLockCode = false;
    public boolean isDeleteDoorLockCode() {
        return isDeleteDoorLockCode;
    }

    public void setDeleteDoorLockCode(boolean isDeleteDoorLockCode) {
        this.isDeleteDoorLockCode = isDeleteDoorLockCode;
    }

    public DoorlockChangeRequest(Device device){
        this.device=device;
    }

}
