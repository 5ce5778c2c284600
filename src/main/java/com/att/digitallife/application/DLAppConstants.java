package com.att.digitallife.application;

/**
 * Constants shared by the screens that implement this interface or name it directly.
 */
public interface DLAppConstants {

    /**
     * Change-request labels of non-urgent alerts: the alert list changed and is fetched again.
     * The names are the non-urgent alert types; "518" is the change the system device ("0")
     * reports when its alerts or rules change.
     */
    String[] DEVICE_ALERTS = {"518", "TAMPER", "OFFLINE", "LOW_BATTERY", "REPLACE_BATTERY",
            "BATTERY_DISCONNECTED", "AC_POWER_LOST", "UNVERIFIED", "LOW_BANDWIDTH", "Low_Storage", "pin-tamper"};

    /**
     * Attribute labels whose change redraws a device row.
     */
    String[] DEVICE_EVENTS = {"switch", "lock", "valve", "multilevel", "garage-door-state", "thermostat-mode",
            "temperature", "heat-setpoint", "cool-setpoint", "target-setpoint", "relative-humidity", "status",
            "name", "location", "arm-state", "privacy", "instantaneous-power"};

    /** Master entries put at the top of the light and door-lock lists of the edit-shortcuts page. */
    String EDIT_SHORTCUTS_CONTROL_ALL_LIGHTS = "controlAllLights";
    String EDIT_SHORTCUTS_CONTROL_ALL_DOORS = "controlAllDoors";

    /** ContactInfo types; the constant names are the strings stored in ContactInfo.type. */
    enum CONTACT_INFO_TYPES {
        VOICE,
        VOICE_LANDLINE,
        PHONE_CELL,
        EMAIL
    }
}
