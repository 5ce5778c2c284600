package com.att.app2.core.api.rest.service.eservice;

import java.util.Map;

/**
 * Interface for getting updates from the eService.
 * <p/>
 * To implement a listener for the EServiceClient.
 *
 */
public interface EServiceListener {

    void eventRecieved(Map<String, String> event);

    void eserviceDropped(String message);

    void reConnected();

    void connected();

    /**
     * Receives null, or "reconnect" once total retry delay passes 1500 ms.
     */
    void showProblem(String display);

}
