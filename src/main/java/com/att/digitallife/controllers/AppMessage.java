/*
 * A message passed from AppDataController to its listeners. It holds a title key, normally one of
 * the constants below, and an optional payload, such as the AlarmChangeRequest sent with
 * MESSAGE_ALARM_PIN_REQUIRED.
 */
package com.att.digitallife.controllers;

public class AppMessage {

    public static final String MESSAGE_ALARM_DATA_READY = "Alarm Manager Data Ready";
    public static final String MESSAGE_ALARM_PIN_REQUIRED = "Alarm PIN Required";
    public static final String MESSAGE_ALARM_CANCEL = "Alarm PIN Canceled";
    public static final String MESSAGE_PINPAD_CLOSED = "Alarm PIN Pad Closed";

    public static final String MESSAGE_ALERTS_DATA_READY = "Alerts Data Ready";
    public static final String MESSAGE_ALERTS_HOME_ARMING = "Home Arming Data Ready";
    public static final String MESSAGE_ALERTS_UPDATED = "Alerts Updated";

    public static final String MESSAGE_LOGOUT = "Logout";
    public static final String MESSAGE_SESSION_TIMEOUT_ALERT = "Session Timeout Alert";
    public static final String MESSAGE_DEVICE_DATA_READY = "Device Data Ready";
    public static final String MESSAGE_CLOSE_FLYOUT = "Close Flyout Bar";
    public static final String MESSAGE_CHANGE_TAB = "Change ActionBar Tab";
    public static final String MESSAGE_HOME_ARMING = "Home ExitDelay";

    public static final String MESSAGE_GARAGE_DOOR = "Garage Door Message";
    public static final String MESSAGE_REMOVE_TEMP_FILES = "Remove Temp Files";

    public static final String REFRESH_DEVICES = "Refresh Devices";
    public static final String THERM_SHOW_HOW = "Show Thermostat How";

    /**
     * Package-private with no setters, so only code in this package can change them after
     * construction.
     */
    String titleKey = null;
    Object data = null;

    public AppMessage(String title) {
        // Uses an empty string as the payload, so getData is non-null for messages built with a
        // title alone.
        this(title, "");
    }

    public AppMessage(String title, Object object) {
        titleKey = title;
        data = object;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // For logging; data is printed through its own toString, or as null.
        return "AppMessage{" +
                "titleKey='" + titleKey + '\'' +
                ", data=" + data +
                '}';
    }
}
