/*
 * Three callbacks: one carries an AppMessage, and the other two carry a Throwable plus a message,
 * split into error and fatal cases.
 */
package com.att.digitallife.interfaces;

import com.att.digitallife.controllers.AppMessage;

/**
 * Notification of events from DlAppData
 */
public interface IAppDataListener {

    public void onAppMessage(AppMessage appMessage);

    public void onAppError(Throwable throwable, String message);

    public void onAppFatal(Throwable throwable, String message);

}
