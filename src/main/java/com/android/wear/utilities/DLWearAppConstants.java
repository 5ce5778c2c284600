/*
 * Defines the shared constants of the wear app: device type identifiers, system and alarm states,
 * JSON keys, device attribute labels and values, message tags, status codes and text separators.
 * Fields declared in an interface are implicitly public, static and final, so each one is a
 * compile-time constant that classes read directly or by implementing the interface. Several names
 * hold the same text, such as "lock", "medical", "adl" and "zos-person", and some values differ
 * only by case, so a case-sensitive equals cannot tell same-valued names apart and does not match
 * across case.
 */
package com.android.wear.utilities;

/**
 * This Interface is used for defining all the constants in the entire
 * project.
 */
public interface DLWearAppConstants {

    /**
     * Constants related to DCR, Device and Handset Info.
     */
    String DEVICE_TYPE_ZWAVE_CONTROLLER = "zwave-controller";

    /**
     * The values in this group are all distinct, so a switch over them has no clashing labels.
     * Some are prefixes of others: "light-control" is a prefix of "light-control-aux", and
     * "alarm-keypad" of "alarm-keypad2". Only an exact equals keeps each pair apart.
     */
    String DEVICE_TYPE_SMART_PLUG = "smart-plug";
    String DEVICE_TYPE_LIGHT_CONTROL_DIMMER = "light-dimmer";
    String DEVICE_TYPE_REPEATER = "repeater";
    String DEVICE_TYPE_LIGHT_CONTROL = "light-control";
    String DEVICE_TYPE_LIGHT_CONTROL_AUX = "light-control-aux";
    /**
     * BLINDS further down holds the same "blinds", so both names match this device type.
     */
    String DEVICE_TYPE_LUTRON_BLINDS = "blinds";
    String DEVICE_TYPE_DOOR_LOCK = "door-lock";
    String DEVICE_TYPE_CO_SENSOR = "co-sensor";
    String DEVICE_TYPE_OUTDOOR_SIREN = "outdoor-siren";
    String DEVICE_TYPE_PHOTO_DETECTOR = "photo-detector";
    String DEVICE_TYPE_WATER_SHUTOFF = "water-shutoff";
    String DEVICE_TYPE_THERMOSTAT = "thermostat";
    /**
     * "nest-thermostat" is a prefix of "nest-thermostat-uk", and four values end in "-thermostat".
     * A contains or startsWith test would group them, while equals separates them.
     */
    String DEVICE_TYPE_TADO_THERMOSTAT = "tado-thermostat";
    String DEVICE_TYPE_HORSTMANN_THERMOSTAT = "horstmann-thermostat";
    String DEVICE_TYPE_MCO_THERMOSTAT = "mco-thermostat";
    String DEVICE_TYPE_NEST_THERMOSTAT = "nest-thermostat";
    String DEVICE_TYPE_NEST_THERMOSTAT_UK = "nest-thermostat-uk";
    String DEVICE_TYPE_NEST_CAM = "nestcam";
    String DEVICE_TYPE_CONTACT_SENSOR = "contact-sensor";
    String DEVICE_TYPE_MOTION_SENSOR = "motion-sensor";
    String DEVICE_TYPE_HEAT_SENSOR = "heat-sensor";
    String DEVICE_TYPE_GLASS_BREAK_SENSOR = "glass-break-sensor";
    String DEVICE_TYPE_GARAGE_DOOR_SENSOR = "garage-door-sensor";
    String DEVICE_TYPE_GARAGE_DOOR_CONTROLLER = "garage-door-controller";
    String DEVICE_TYPE_SMOKE_SENSOR = "smoke-sensor";
    String DEVICE_TYPE_WATER_SENSOR = "water-sensor";
    String DEVICE_TYPE_BODY_DEVICE = "bodydevice";
    String DEVICE_TYPE_BLOOD_DEVICE = "blooddevice";
    String DEVICE_TYPE_ALARM_KEYPAD = "alarm-keypad";
    String DEVICE_TYPE_ALARM_KEYPAD2 = "alarm-keypad2";
    String DEVICE_TYPE_VIBRATION_SENSOR = "vibration-sensor";
    String DEVICE_TYPE_KEYCHAIN_REMOTE = "keychain-remote";
    String DEVICE_TYPE_PANIC_DEVICE = "panic-device";
    String DEVICE_TYPE_DOOR_BELL = "doorbell";
    String DEVICE_TYPE_BASIC_ZWAVE_DEVICE = "basic-z-wave-device";
    String DEVICE_TYPE_ADL = "adl";
    String DEVICE_TYPE_VIDEO_DOOR_BELL = "video-doorbell";
    String DEVICE_TYPE_CAMERA = "camera";
    String DEVICE_TYPE_CONVERSION_KIT = "conversion-kit";
    String DEVICE_TYPE_TADO_HOT_WATER_HEATER = "tado-hot-water-heater";
    String DEVICE_TYPE_INDOOR_SIREN = "indoor-siren";

    /**
     * Constants related to Device Zone and Type.
     */
    String DEVICE_TYPE_DIGITAL_LIFE_CONTROLLER = "digital-life-controller";
    /**
     * DEVICE_ZOS_PERSON has the same text as DEVICE_TYPE_ZOS_PERSON below, so either name matches
     * "zos-person".
     */
    String DEVICE_TYPE_DIGITAL_LIFE_SYSTEM = "digital-life-system";
    String DEVICE_ZOS_PERSON = "zos-person";
    String DEVICE_ZOS_PLACE = "zos-place";

    /**
     * Constants related to Alerts and Notifications.
     */
    String ALERT = "ALERT";
    String REPLACE_BATTERY = "REPLACE_BATTERY";

    /**
     * SystemState Constants.
     */
    String SYSTEM_STATE_HOME = "Home";
    /**
     * These labels are mixed case and some contain a space, such as "Home Bypass". Under equals,
     * "Home" does not match HOME ("home"), and "Bypassed" does not match BYPASSED ("BYPASSED").
     */
    String SYSTEM_STATE_BYPASS = "Home Bypass";
    String SYSTEM_STATE_INSTANT = "Instant";
    String SYSTEM_STATE_STAY = "Stay";
    String SYSTEM_STATE_ARMING = "Home ExitDelay";
    String SYSTEM_STATE_AWAY = "Away";
    String SYSTEM_STATE_SKIP_EXIT_DELAY = "SKIP_EXIT_DELAY";
    String SYSTEM_STATE_ARMING_TEXT = "ARMING";

    String SYSTEM_STATE_DISARMING_TEXT = "DISARMING";
    String SYSTEM_STATE_BYPASSED = "Bypassed";


    /**
     * JSON Object Constants related to API Response.
     */
    String ALERTS = "alerts";
    /**
     * ACTIVITIES has the same text "adl" as DEVICE_TYPE_ADL.
     */
    String ACTIVITIES = "adl";
    String SYSTEM_STATE = "system-status";

    /**
     * Temperature unit letters are uppercase, so a lowercase "c" does not match CEL under equals.
     */
    String CEL = "C";
    String FAR = "F";


    /**
     * AFM Related Constants
     */
    String LOW_BATTERY = "LOW_BATTERY";
    /**
     * LOW_STORAGE is mixed case ("Low_Storage"), unlike the uppercase LOW_BATTERY.
     */
    String LOW_STORAGE = "Low_Storage";

    String GLASS_BREAKAGE_DETECTED = "glass-breakage-detected";
    String BATTERY_DISCONNECTED = "BATTERY_DISCONNECTED";
    String AC_POWER_LOST = "AC_POWER_LOST";
    /**
     * ALARM_STATE_CHANGE ("alarm") and ALARM ("ALARM") differ only by case.
     */
    String ALARM_STATE_CHANGE = "alarm";
    String DCR = "DCR";

    String PIN_NOT_SET = "pinnotset";
    /**
     * MEDICAL and EMERGENCY both hold "medical". MEDICAL_REMOTE holds the uppercase form.
     */
    String MEDICAL = "medical";

    //Alarm state
    String FIRE = "fire";
    String POLICE = "police";
    String CO_ALARM = "co-alarm";
    /**
     * Each *_REMOTE value is the uppercase form of a lowercase alarm constant above, for example
     * "FIRE" and FIRE's "fire". equalsIgnoreCase would treat each such pair as equal.
     */
    String MEDICAL_REMOTE = "MEDICAL";
    String FIRE_REMOTE = "FIRE";
    String POLICE_REMOTE = "POLICE";
    String BYPASSED = "BYPASSED";
    String ALARM = "ALARM";
    String TAMPER = "TAMPER";

    String FAILED_LOGIN_TGUARD = "FAILEDTGUARD";
    String FAILED_LOGIN = "FAILED";
    String LOGIN_SUCCESS = "SUCCESS";
    String TRY_LOGIN = "LOGIN";
    String OPEN_LOGIN_ACTIVITY = "OPENAPP";
    /**
     * Response statuses are strings, so a numeric status has to be turned into text first. For
     * example, String.valueOf(0) gives "0", which equals HTTP_RESPONSE_STATUS_SUCCESS.
     */
    String HTTP_RESPONSE_STATUS_FAIL = "-1";
    String HTTP_RESPONSE_STATUS_SUCCESS = "0";

    String UNVERIFIED = "UNVERIFIED";
    /**
     * STATUS_OFFLINE holds the same "2" as DEVICE_STATUS_OFFLINE.
     */
    String STATUS_OFFLINE = "2";
    String LOW_BANDWIDTH_ALERT = "LOW_BANDWIDTH";
    /**
     * AUTO has the same text as THERMOSTAT_MODE_AUTO.
     */
    String AUTO = "auto";
    String MANUAL = "manual";
    String HOME = "home";

    /**
     * Android Wear Communication Messages
     */
    String SHOW_PIN_PAD = "pinpad";
    String SHOW_BYPASS_LIST = "bypasslist";
    String SHOW_TOAST = "toast";
    String CHIRP = "chirp";
    String AUTHENTICATE_ALARM_PIN = "alarmpin";

    /**
     * The word order differs between the two energy-save labels: the mode "save-heat" pairs with
     * "heat-save-setpoint", while "save-cool" pairs with "save-cool-setpoint".
     */
    String ATTRIBUTE_LABEL_COOL_SETPOINT = "cool-setpoint";
    String ATTRIBUTE_LABEL_HEAT_SETPOINT = "heat-setpoint";
    String ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT = "heat-save-setpoint";
    String ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT = "save-cool-setpoint";
    String ATTRIBUTE_LABEL_THERMOSTAT_MODE = "thermostat-mode";
    String ATTRIBUTE_LABEL_TEMPERATURE = "temperature";
    String ATTRIBUTE_LABEL_RELATIVE_HUMIDITY = "relative-humidity";
    String ATTRIBUTE_LABEL_NAME = "name";
    String ATTRIBUTE_LABEL_STATUS = "status";
    String ATTRIBUTE_LABEL_GARAGE_DOOR_STATE = "garage-door-state";
    String ATTRIBUTE_LABEL_GARAGE_DOOR_CONTROL = "garage-door-control";
    String ATTRIBUTE_LABEL_GARAGE_DOOR_COMMAND_RESULT = "garage-door-command-result";

    /**
     * ATTRIBUTE_DOOR_LOCKS, ATTRIBUTE_VALUE_LOCK and LOCK all hold "lock", so a label and a value
     * cannot be told apart by their text.
     */
    String ATTRIBUTE_DOOR_LOCKS = "lock";
    String ATTRIBUTE_LABEL_WATER_SHUT_OFF = "valve";
    String ATTRIBUTE_VALUE_CLOSE = "close";
    String ATTRIBUTE_VALUE_OPEN = "open";
    String ATTRIBUTE_VALUE_LOCK = "lock";
    String ATTRIBUTE_VALUE_UNLOCK = "unlock";

    /**
     * ATTRIBUTE_VALUE_OFF and THERMOSTAT_MODE_OFF share "off", and ON repeats "on".
     */
    String ATTRIBUTE_VALUE_ON = "on";
    String ATTRIBUTE_VALUE_OFF = "off";
    String THERMOSTAT_MODE_AUTO = "auto";
    String THERMOSTAT_MODE_COOL = "cool";
    String THERMOSTAT_MODE_HEAT = "heat";
    String THERMOSTAT_MODE_AUX_EMERGENCY_HEAT = "aux-heat";
    String THERMOSTAT_MODE_ENERGY_SAVE_HEAT = "save-heat";
    String THERMOSTAT_MODE_ENERGY_SAVE_COOL = "save-cool";
    String THERMOSTAT_MODE_OFF = "off";
    String ATTRIBUTE_LIGHT_CONTROL_SWITCH = "switch";
    String ATTRIBUTE_LIGHT_CONTROL_MULTILEVEL = "multilevel";

    /**
     * STRING_SLASH has a space on each side, so it is three characters long, and placing it
     * between "3" and "5" gives "3 / 5".
     */
    String EQUAL = "=";
    String COMMA = ",";
    String ACCOUNT_PIN = "pin";
    String UUID = "deviceuid";
    String STRING_PERCENT = "%";
    String STRING_SLASH = " / ";

    String ATTRIBUTE_VALUE_GDC_FAILED_TWICE = "failedtwice";
    String ATTRIBUTE_VALUE_GDC_TIMED_OUT = "timeout";
    String ATTRIBUTE_VALUE_GDC_WORKING = "working";

    /**
     * "#" and "&" (STRING_DELIMITER2) are not regex metacharacters outside a character class, so
     * "a#b".split(STRING_DELIMITER) gives "a" and "b".
     */
    String STRING_DELIMITER = "#";
    String EMERGENCY = "medical";
    String FETCH_SNAPSHOT = "SNAPSHOT";

    String SPACE = " ";
    String ENABLED = "enabled";
    String DISABLED = "disabled";

    String ON = "on";
    String PROGRAM_ACTION_RUN = "run";

    String PAN_TILT_CAMERA = "pantilt";
    String NO_AUTH = "NOAUTH";

    /**
     * Request codes
     */
    int PIN_REQUEST_ACTIVITY_CODE = 0;

    /* General */
    String DL_SYSTEM = "dlSystem";
    /**
     * NAME holds the same "name" as ATTRIBUTE_LABEL_NAME.
     */
    String DEVICE_LOG = "deviceLog";
    String NAME = "name";
    String STRING_DELIMITER2 = "&";

    String NODATA = "NODATA";

    String DEVICE_TYPE_ZOS_PERSON = "zos-person";

    String AFM_CONTROLLER = "afm-controller";
    /**
     * DEVICE_TYPE_NOT_FOUND is uppercase, so it matches none of the lowercase device type values
     * above.
     */
    String DEVICE_TYPE_NOT_FOUND = "NOT_FOUND";

    String DEVICE_ENERGY_MANAGER = "energy-manager";
    /**
     * This has the same text as ATTRIBUTE_LABEL_GARAGE_DOOR_CONTROL.
     */
    String DEVICE_GARAGE_DOOR_CONTROL = "garage-door-control";

    /**
     * In String.split, the pipe is a regex alternation, so this pattern matches a single space.
     * For example, "A | B".split(DIVIDER) gives "A", "|" and "B". Pattern.quote(DIVIDER) splits on
     * the whole divider instead.
     */
    String DIVIDER = " | ";
    String EXCLAMATION = "!";

    /**
     * The status codes are the strings "0", "1" and "2". Online shares "0" with
     * HTTP_RESPONSE_STATUS_SUCCESS.
     */
    String DEVICE_STATUS_ONLINE = "0";
    String DEVICE_STATUS_UNKNOWN = "1";
    String DEVICE_STATUS_OFFLINE = "2";


    /**
     * PIN_TAMPER, TEMPER ("tamper") and TAMPER ("TAMPER") are three distinct strings under equals.
     */
    String PIN_TAMPER = "pin-tamper";
    String DRY = "dry";
    String WET = "wet";

    /**
     * UNLOCK and LOCK repeat ATTRIBUTE_VALUE_UNLOCK and ATTRIBUTE_VALUE_LOCK. "opened" is not
     * equal to OPEN.
     */
    String UNLOCK = "unlock";
    String LOCK = "lock";
    String OPENED = "opened";
    String CLOSED = "closed";
    String TO = "to";
    String BLINDS = "blinds";
    String SHADES_AND_BLINDS = "shades_and_blinds";
    String TEMPER = "tamper";

    /**
     * These are words, separate from the numeric status codes, so "ONLINE" never equals
     * DEVICE_STATUS_ONLINE.
     */
    String ONLINE = "ONLINE";
    String OFFLINE = "OFFLINE";

    String MONITORED = "MONITORED";
    String UNKNOWN = "unknown";
    /**
     * TEMPERATURE and CLOSE repeat ATTRIBUTE_LABEL_TEMPERATURE and ATTRIBUTE_VALUE_CLOSE.
     */
    String TEMPERATURE = "temperature";
    String CLOSE = "close";
    String OPEN = "open";
    String BYPASS = "Bypass";
    String MOTION_DETECTED = "motion-detected";
    String SMOKE_ALARM = "smoke-alarm";

    String DEVICE_WEATHER = "weather";
    String MUTE = "mute";
}
