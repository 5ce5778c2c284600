package com.att.digitallife.interfaces;

import com.att.digitallife.controllers.DeviceChangeRequest;

/**
 * Class Notes: This should be implemented by any class which wants to be notified of
 * CQID events together with the related device change request
 */
public interface ICqidNotificationListener {


    /**
     * eventName names the CQID event; the request ties it to a device change.
     */
    public void onCQIDEventListener(String eventName, DeviceChangeRequest deviceChangeRequest);

}
