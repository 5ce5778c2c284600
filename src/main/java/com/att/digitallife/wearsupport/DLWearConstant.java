/*
 * Shared string constants for phone and watch messaging: delimiters, device and attribute labels,
 * response codes, a message path, and login, alert and PIN states. Classes that implement this
 * interface use them without a prefix.
 */
package com.att.digitallife.wearsupport;

public interface DLWearConstant {
	/**
	 * AlertDataMap joins and splits its fields with this. String.split treats its argument as a
	 * regex, so any replacement with a special meaning there would need escaping.
	 */
	String STRING_DELIMITER = "#";
	String STRING_DELIMITER2 = "&";
	String DEVICE_TYPE_GARAGE_DOOR_CONTROLLER = "garage-door-controller";
	String ATTRIBUTE_LABEL_STATUS = "status"; 
	String ATTRIBUTE_LABEL_NAME = "name";
	String ATTRIBUTE_LABEL_GARAGE_DOOR_CONTROL = "garage-door-control";
	String ATTRIBUTE_LABEL_GARAGE_DOOR_COMMAND_RESULT = "garage-door-command-result";
	String ATTRIBUTE_LABEL_GARAGE_DOOR_STATE = "garage-door-state";
	String PROGRAM_ACTION_RUN = "run";
	String AUTHENTICATE_ALARM_PIN = "alarmpin";
	
	String HTTP_RESPONSE_STATUS_SUCCESS = "0";
	String HTTP_RESPONSE_STATUS_FAIL = "-1";
	
	String newValue = "newValue";
	String oldValue = "oldValue";
	String label = "label";
	String ALERTS = "alerts";
	String DCR = "DCR";
	
	String superDuperWear = "/superDuper";
	
	String OPEN_LOGIN_ACTIVITY = "OPENAPP";
	String FETCH_SNAPSHOT = "SNAPSHOT";
	String TRY_LOGIN = "LOGIN";
	
	String PIN_NOT_SET = "pinnotset";
	String SHOW_PIN_PAD = "pinpad";
	String SHOW_BYPASS_LIST = "bypasslist";
	
	String FAILED_LOGIN = "FAILED";
	String FAILED_LOGIN_TGUARD = "FAILEDTGUARD";
	String NO_AUTH = "NOAUTH";
	String LOGIN_SUCCESS = "SUCCESS";
	String NODATA = "NODATA";
	String SHOW_TOAST = "toast";
	
	String ALARM_STATE_CHANGE = "alarm";
	
}
