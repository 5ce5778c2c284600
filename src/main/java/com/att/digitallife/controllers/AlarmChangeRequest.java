/*
 * Carries the parameters of one alarm-state change for a gateway: arm state, PIN, bypass IDs, user
 * and an optional callback. AppDataController keeps the latest one and re-sends it, changing only
 * the bypass IDs, when devices must be bypassed.
 */
package com.att.digitallife.controllers;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.callback.Callback;

public class AlarmChangeRequest implements DLCoreConst {
    private String gatewayGuid;
    private String armState;
    /**
     * Starts as an empty string, unlike the other string fields, which stay null until set.
     */
    private String internalArmState = "";
    private String pin;
    private String bypassIds;
    private String userId;
    /**
     * Wildcard type, so holders can only call methods such as update() that do not depend on the
     * callback's type argument.
     */
    private Callback<?> callback;

    /**
     * Leaves armState null; the two-argument form sets it.
     */
    public AlarmChangeRequest(String gatewayGuid) {
        this.gatewayGuid = gatewayGuid;
    }

    public AlarmChangeRequest(String gatewayGuid, String armState) {
        this.gatewayGuid = gatewayGuid;
        this.armState = armState;
    }

    public String getGatewayGuid() {
        return gatewayGuid;
    }

    public void setGatewayGuid(String gatewayGuid) {
        this.gatewayGuid = gatewayGuid;
    }

    public String getArmState() {
        return armState;
    }

    public void setArmState(String armState) {
        this.armState = armState;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getBypassIds() {
        return bypassIds;
    }

    public void setBypassIds(String bypassIds) {
        this.bypassIds = bypassIds;
    }

    public String getInternalArmState() {
        return internalArmState;
    }

    public void setInternalArmState(String internalArmState) {
        this.internalArmState = internalArmState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Callback<?> getCallback() {
        return callback;
    }

    public void setCallback(Callback<?> callback) {
        this.callback = callback;
    }
}
