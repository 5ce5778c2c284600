/*
 * Timeout handling: showing the start flow, showing a timeout alert, and logout cleanup with an
 * allUsers flag.
 */
package com.att.digitallife.interfaces;

public interface ISystemTimeoutMessage {

    public void showStartFlow();
    public void showTimeoutAlert();
    public void doLogoutCleanup(boolean allUsers);
}
