/*
 * Callback, taking no arguments, fired when a device log becomes available.
 */
package com.att.digitallife.interfaces;

public interface IDeviceLogAvailable {

    public void onLogAvailable();
}
