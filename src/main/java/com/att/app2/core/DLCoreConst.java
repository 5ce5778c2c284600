/*
 * Constants shared across the app: HTTPS request templates, relative help paths, header names,
 * separators, and string or int result codes. The templates mark variable parts with numbered
 * slots such as {0}, {1}, {2}. In the https templates, {0} sits where the host goes, which
 * HOSTNAME_PROD or HOSTNAME_DEV_TGUARD can fill. In most templates {1} is the path segment right
 * after /api/. Interface fields are implicitly public, static and final, so any class can read
 * them by name without holding state.
 */
package com.att.app2.core;

/**
 * 
 * All the Digital Constant related stuff are available in this file.
 * 
 */
public interface DLCoreConst {

	/**
	 * Relative path with no scheme or host, unlike the https templates, so a caller must put a
	 * base in front of it before it can be requested.
	 */
	String BYPASS_SYSTEM_HELP = "/msupport/security-and-devices/bypassing-the-system.html";
	/**
	 * Only {0} is a slot here; the segment after /api/ is the fixed text gs, where most templates
	 * take {1}.
	 */
	String VIEW_PERMITS_INSTRUCTIONPDF_URL = "https://{0}/penguin/api/gs/permits/instructionPDF";
	String PERMITSUBLINKS = "/dlosf/manage/jsp/permitndoc";

	/** Post Request Type */
	String POST = "POST";

	/** Forgot Password Domain */
	String DOMAIN_CONFIGS_URL = "https://{0}/penguin/forgot/domain_configs/{1}";

	/** Accounts URL */
	String USER_ACCOUNTS_URL = "https://{0}/penguin/api/{1}/users";

	/** Alarm status URL */
	String GET_ALARM_STATUS_URL = "https://{0}/penguin/api/{1}/alarm";

	/** Permits URL */
	String GET_PERMITS_URL = "https://{0}/penguin/api/{1}/permits";
	/**
	 * Same string as GET_PERMITS_URL, so only the request method, not the path, tells the two
	 * calls apart.
	 */
	String POST_PERMITS_URL = "https://{0}/penguin/api/{1}/permits";

	/** Camera Snapshots URLs */
	String SNAPSHOTS_URLS = "https://{0}/penguin/api/{1}/snapshot";

	/** Define All Devices URLs */
	String ALL_DEVICES_URL = "https://{0}/penguin/api/{1}/devices";
	String CREATE_DEVICE_URL = "https://{0}/penguin/api/{1}/device";
	/**
	 * Takes three slots; {2} is appended as the last path segment.
	 */
	String CAMERA_URLS = "https://{0}/penguin/api/{1}/getCameraURLs/{2}"; // VDB Camera
	/**
	 * Takes four slots, {0} through {3}, and all four must be supplied to form a complete path.
	 */
	String VDB_CAMERA_URLS = "https://{0}/penguin/api/{1}/camera/liveStream/{2}/{3}";
	String CAMERA_ORDER_URL = "https://{0}/penguin/api/{1}/cameraOrder"; // VDB Camera Ordering

	/** Alert URL */
	String ALERTS_URL = "https://{0}/penguin/api/{1}/devices/alerts"; // DL Devices Alerts
	/**
	 * Differs from ALERTS_URL in path, so the two alert lists come from separate endpoints.
	 */
	String CARE_ALERTS_URL = "https://{0}/penguin/api/{1}/adl/alerts/active"; // care alerts

	/**
	 * Uses /access/ rather than /api/ after the root segment and takes five slots, {0} through
	 * {4}.
	 */
	String GEOFENCE_ALERTS = "https://{0}/penguin/access/{1}/devices/{2}/{3}/{4}";
	String CUSTOM_FILTER_URL = "https://{0}/penguin/api/{1}/inbox"; // Custom Filters

	/**
	 * The DEVICES segment is fixed text, so this template reaches only that one feature type.
	 */
	String CLEAR_ALL_CUSTOM_FILTER_URL = "https://{0}/penguin/api/{1}/customfeatures/DEVICES/delete";

	/** Fetch Weather URLs */
	String WEATHER_URL = "https://{0}/penguin/api/{1}/weather";

	/** Create Location Token */
	String CREATE_LOCATION_TOKEN = "https://{0}/penguin/api/{1}/locationToken";

	/** Security Token */
	String SECURITY_TOKEN = "https://{0}/penguin/api/{1}/secToken";

	/** CREATE App Reporting URLs */
	String PUT_APP_REPORTING_URL = "https://{0}/penguin/api/{1}/tag/{2}";
	/**
	 * Has no /api/ segment, so {1} here is the tag itself, not the service segment that {1} fills
	 * in PUT_APP_REPORTING_URL.
	 */
	String PUT_NO_API_APP_REPORTING_URL = "https://{0}/penguin/tag/{1}";

	/** SELF CONNECT SERVICE */
	String SELF_CONNECT_URL = "https://{0}/penguin/api/{1}/availableDevices";

	/** GET DASHBOARD URL */
	String DASHBOARD_URL = "https://{0}/penguin/api/{1}/dashboard";

	/** SET ALARM URL **/
	String SET_ALARM_URL = "https://{0}/penguin/api/{1}/alarm/{2}";
	
	/** GET ALARM PIN */
	String GET_ALARM_PIN = "https://{0}/penguin/api/{1}/profiles/{2}/alarmPin";
	
	/**
	 * Same path as DELETE_USER_PROFILE_DURESS_PIN; only the request method separates a check from
	 * a delete.
	 */
	String GET_USER_PROFILE_CHECK_IS_DURESS_PIN_SET = "https://{0}/penguin/api/{1}/profiles/{2}/duressPin";

	/** REPORT EMERGENCY */
	String SET_REPORT_EMERGENCY_URL = "https://{0}/penguin/api/{1}/emergency/{2}";

	/** GET WEB TOKEN URL */
	String GET_WEB_TOKEN_URL = "https://{0}/penguin/api/webToken/{1}";

	/** AUTHENTICATE STRING */
	String AUTHENTICATE = "https://{0}/penguin/api/authtokens";

	/** AUTHENTICATE POST REQUEST */
	String AUTHENTICATE_POST_URL = "https://{0}/penguin/api/authtokens";
	String AUTHENTICATE_POST_PIN = "https://{0}/penguin/api/{1}/authenticate/pin";
	/**
	 * Ends in pin= with no slot, so the PIN value must be appended after the slots are filled.
	 */
	String AUTHENTICATE_PIN = "https://{0}/penguin/api/{1}/authenticate/pin?pin=";

	/** RESPONSE URL FOR LONG LIVED TOKEN **/
	String GET_LONGLIVEDTOKEN_AUTHENTICATE = "https://{0}/penguin/api/authtokens?longLiveToken={1}&appKey={2}&domain={3}";

	/** AUTHENTICATE STRING */
	String AUTHENTICATE_URL = "https://{0}/penguin/api/authtokens?userId={1}&password={2}&appKey={3}&domain={4}";
	/**
	 * Here {1} is the appKey query value, not the service segment that {1} fills in most
	 * templates.
	 */
	String AUTHENTICATE_URL1 = "https://{0}/penguin/api/authtokens?appKey={1}&domain={2}";

	/** GET TERMS AND CONDITION */
	String GET_TERMS_CONDITION_URL = "https://{0}/dl/static/TandC.html";

	/** TERMS AND CONDITION FLAG */
	String POST_TERMS_CONDITION_FLAG = "https://{0}/penguin/api/gs/termsAndConditions";

	/**
	 * Together with PARAMS_SEPARATOR, builds query strings in the form name=value&name=value, for
	 * example a=1&b=2.
	 */
	char NAME_VALUE_SEPARATOR = '=';
	char PARAMS_SEPARATOR = '&'; // separator for parameters in URL
	String PERMIT_AND_DOCS = "/dlosf/manage/jsp/permitndoc/Main.jsp";
	String BILLING_AND_PAYMENTS_HISTORY_URL = "/dlosf/manage/v2/jsp/billingnpayment/Main.jsp";
	String SOLUTION = "SOLUTION CENTER";
	String USER_NOT_LOGGED_IN_ERROR_MESSAGE = "UserService not logged in";
	String MORE_ATT = "https://mobile.example/shopmobile/globalnav/more.html?referer=mobileApp";
	String VIEWPERMITFAQ = "/support/my-account/permit-faqs";
	String DL_APP_KEY = "YOUR_APP_KEY";
	String DL_APP_VERSION = "1707";

	/** Get Default Locations */
	String DEFAULT_LOCATIONS_URL = "https://{0}/penguin/api/{1}/locations"; // DEFAULT_LOCATION

	/** GET USER PERMISSIONS **/
	String USER_PERMISSIONS = "https://{0}/penguin/api/{1}/permissions";

	/** GET EMERGENCY CONTACTS */
	String GET_EMERGENCY_CONTACTS_URL = "https://{0}/penguin/api/{1}/emergencyContacts";

	/** POST EMERGENCY CONTACTS */
	String POST_EMERGENCY_CONTACTS_URL = "https://{0}/penguin/api/{1}/emergencyContacts";

	/** POST CHECK EMAIL OPT STATUS */
	String POST_CHECK_EMAIL_OPT_STATUS = "https://{0}/penguin/api/{1}/optInStatus";

	/** GET PROGRAM CONTACTS */
	String GET_PROGRAM_CONTACTS_URL = "https://{0}/penguin/api/{1}/programContacts";

	/** GET BILLING ADDRESS **/
	String GET_BILLING_ADDRESS_URL = "https://{0}/penguin/api/{1}/profiles/billingAddress";

	/** GET BILLING DETAILS **/
	String GET_BILLING_DETAILS = "https://{0}/penguin/api/{1}/profiles/billingDetails";

	/** ADD BILLING ADDRESS **/
	String POST_BILLING_ADDRESS_URL = "https://{0}/penguin/api/{1}/profiles/billingAddress";

	/** GET Installation Address **/
	String GET_GATEWAY_INSTALLATION_ADDRESS_URL = "https://{0}/penguin/api/{1}/address";

	/** Push registration */
	String SEND_PUSH_REGISTRATION_DATA_URL = "https://{0}/penguin/api/{1}/pushNotification";

	/** Condense Programs Service */
	String CONDENSED_PROGRAMS_URL = "https://{0}/penguin/api/{1}/programs";

	/** Program ACTS */
	String PROGRAM_ACTS = "https://{0}/penguin/api/{1}/programs/{2}/";

	/** Save Program */
	String SAVE_PROGRAM = "https://{0}/penguin/api/{1}/program";

	/** UPDATE_HANDLE SERVICE */
	String HANDLE_CHANGE = "https://{0}/penguin/api/{1}/profiles/{2}/";

	/** HANDLE AVAILABILITY SERVICE */
	String HANDLE_AVAILABILITY = "https://{0}/penguin/api/profiles/handles/{1}";

	/** GET_SECURITY_QUESTIONS SERVICE */
	String GET_ALL_SECURITY_QUESTIONS_URL = "https://{0}/penguin/api/profiles/security-questions";

	/** Push Notification Devices DELETE */
	String PUSH_DEVICES_DELETE_URL = "https://{0}/penguin/api/{1}/pushNotification/delete?currentPnID=";

	/** Push notification preference */
	String PUSH_PREFERENCE = "https://{0}/penguin/api/{1}/pushNotification";

	/** Push Notification FILTER */
	String PUSH_FILTER = "https://{0}/penguin/api/{1}/pushNotificationPreferences";

	/** INBOX SERVICE */
	String INBOX_DELETE_URL = "https://{0}/penguin/api/{1}/inbox/delete";
	String INBOX_URL = "https://{0}/penguin/api/{1}/inbox";
	String INBOX_ITEM_URL = "https://{0}/penguin/api/{1}/inbox/{2}";
	String INBOX_GALLERY_VIDEO_URL = "https://{0}/penguin/api/{1}/inbox/{2}/data";
	String INBOX_MEDIA_URL = "https://{0}/penguin/api/{1}/inbox/media";
	String INBOX_MEDIA_LOCK_URL = "https://{0}/penguin/api/{1}/inbox/lock";
	/**
	 * Each INBOX_ prefix below already ends in '=', so only the value follows it, and pairs are
	 * joined with PARAMS_SEPARATOR, giving for example start=0&maxItemCount=20.
	 */
	String INBOX_MAX_ITEM_COUNT = "maxItemCount=";
	String INBOX_STARTDATE = "startDate=";
	String INBOX_ENDDATE = "endDate=";
	String INBOX_START = "start=";
	String INBOX_DEVICEGUID = "deviceGUID=";
	String INBOX_DEVICETYPE = "deviceTypes=";

	/** DEVICE STATUS */
	String DEVICE_STATUS_ONLINE = "0";
	/**
	 * Status codes are strings, so they must be compared with equals rather than ==; the values
	 * jump from 2 to 9.
	 */
	String DEVICE_STATUS_UNKNOWN = "1";
	String DEVICE_STATUS_OFFLINE = "2";
	String DEVICE_STATUS_TESTMODE = "9";

	/** INIT URLS */
	String MINI_INIT_URL = "https://{0}/penguin/api/{1}/init/miniDuper";
	/**
	 * Same slots as MINI_INIT_URL; only the last path segment differs.
	 */
	String SUPER_INIT_URL = "https://{0}/penguin/api/{1}/init/superDuper";

	/** GET DATA USAGE URL */
	String GET_DATA_USAGE_URL = "https://{0}/penguin/api/account/diskQuota";

	/** USER PROFILE URLS */
	String USERUPDATE_REST_RETURN_FAIL = "-1";
	/**
	 * Same path as USER_PROFILE_DELETE_URL; USER_PROFILE_CREATE_URL drops the {2} segment.
	 */
	String FETCH_USER_PROFILE_URL = "https://{0}/penguin/api/{1}/profiles/user/{2}";
	String GET_ALL_USER_PROFILES_URL = "https://{0}/penguin/api/{1}/users";

	String USER_PROFILE_DELETE_URL = "https://{0}/penguin/api/{1}/profiles/user/{2}";
	String USER_PROFILE_CREATE_URL = "https://{0}/penguin/api/{1}/profiles/user";
	/**
	 * Relative help path rather than a template, so it needs a base prefix like
	 * BYPASS_SYSTEM_HELP.
	 */
	String USER_PROFILE_CHANGE_PIN = "/msupport/settings/creatingsecuritypin.html";
	String CHANGE_RULE_ESERVICE = "change-rules-set-row";
	String RULE_ESERVICE = "rules-set";

	/** SECURITY CODE SERVICE */
	String GET_IS_THIRD_SECURITY_QUESTION_SET = "https://{0}/penguin/api/profiles/securityCode";

	/** TEMPERATURE UNIT SERVICE */
	String POST_TEMPERATURE_UNIT_URL = "https://{0}/penguin/api/{1}/temperaturePreference/{2}/{3}";

	// Sensors
	String CLASS_ID_WATER_SENSOR = "0104";
	/**
	 * Several class IDs share a value: door and contact both hold 0102, and water and temperature
	 * both hold 0104, so a comparison against either name matches the same devices.
	 */
	String CLASS_ID_SMOKE_SENSOR = "0106";
	String CLASS_ID_DOOR_SENSOR = "0102";
	String CLASS_ID_CONTACT_SENSOR = "0102";
	String CLASS_ID_MOTION_SENSOR = "0103";
	String CLASS_ID_TEMP_SENSOR = "0104";
	String CLASS_ID_GLASSBREAK_SENSOR = "0108";
	String CLASS_ID_CO_DETECTOR = "010E";
	/**
	 * Only one character long, unlike the four-character IDs around it, so code relying on a fixed
	 * width would miss it.
	 */
	String CLASS_ID_GATEWAY = "0";
	String CLASS_ID_ALARM_MANAGER = "0701";

	// Cameras
	String CLASS_ID_CAMERA_RC8221 = "0206";
	/**
	 * All three camera IDs hold 0206, so a single class ID check covers every one of them.
	 */
	String CLASS_ID_CAMERA_RC8230 = "0206";
	String CLASS_ID_CAMERA_OC821 = "0206";

	String CLASS_ID_LIGHT_DIMMER = "0306";
	String CLASS_ID_GARAGE_DOOR = "0111";

	String CHARSET_UTF_8 = "UTF-8";
	/**
	 * A header name paired with the content-type values below and with CONTENT_LENGTH and
	 * SET_COOKIE.
	 */
	String CONTENT_TYPE = "Content-Type";
	String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
	String CONTENT_TYPE_FORM_URL_ENCODED = "application/x-www-form-urlencoded";

	/** Parsing error message for SUPER DUPER */
	String SUPER_INIT_JSON_PARSE_FAIL_MESSAGE = "Retrieve Data message from Super Controller is null";
	/**
	 * Error codes are strings, some dotted, and compare as text: -500 and -500.999 are distinct
	 * values.
	 */
	String UNKNOWN_ERROR = "-500";
	String GENERIC_CONTACT_UPDATE_ERROR = "400.300";
	String REST_SERVICE_STATUS_SUCCESS = "0";
	String REST_SERVICE_STATUS_DUPP_SUGG = "400.530";
	String UNAUTHORIZED_USER_UPDATE_ACTION = "403.900";
	String PENGUIN_DOWN = "403.100";
	String PENGUIN_AUTH = "403.300";
	String SECREC_DOWN = "403.400";
	String SYSTEM_DOWN = "-500.999";
	String RETURN_PUSH_CODE_NOT_FOUND = "404.504";
	/* Generic Error List For All the Service */
	String UNKNOWN_ERROR_STRING = "unknown error";
	
	/**
	 * Codes -9000 through -9010 run in sequence and each is used by one name.
	 */
	String USER_NOT_LOGGED_IN = "-9000";
	
	/* Generic Error Constant */
	String SUPER_INIT_JSON_PARSE_FAIL = "-9001";
	String SUPER_INIT_JSON_RECEIVE_FAIL = "-9002";
	String SUPER_INIT_GENERIC_PARSE_ERROR = "-9003";

	/* Service Specific error lists */

	/*
	 * Alarm Specific Error
	 */
	String GENERIC_ERROR_ALARM = "-9004";

	/*
	 * Condense Programs Error
	 */
	String GENERIC_ERROR_CONDENSE_PROGRAM = "-9005";

	/*
	 * Location Error
	 */
	String GENERIC_ERROR_LOCATION = "-9006";

	/*
	 * Device Spec. Error
	 */
	String GENERIC_ERROR_DEVICE = "-9007";
	String GENERIC_ERROR_DEVICE1 = "-9008";

	/*
	 * Dashboard
	 */
	String GENERIC_ERROR_DASHBOARD = "-9009";

	/*
	 * Alert URl
	 */
	String GENERIC_ERROR_ALERT = "-9010";
	/**
	 * The plus signs stand for spaces, as in form URL encoding, so these match only the encoded
	 * form of the text.
	 */
	String USER_SOFT_LOCKED = "Soft+Locked";
	String USER_HARD_LOCKED = "Hard+Locked";
	String USER_INVALID_ID_OR_PASSWORD = "Invalid+ID+or+Password";
	String URL = "url";

	
	/**
	 * Login status ints are all distinct: 0, 1, 2 through 8, 100, 101 and 300. Each value holds
	 * only what is written, not the number in its name.
	 */
	int LOGIN_STATUS_CODE_201 = 2;
	int LOGIN_STATUS_CODE_201_1 = 3;
	int LOGIN_STATUS_CODE_202 = 4;

	/** All Faq json URL */
	String HELP_URLS_URL = "https://{0}/penguin/api/{1}/config/helpURLS";
	int LOGIN_STATUS_ERROR_INPUT_VALIDATION = 1;
	int LOGIN_STATUS_SUCCESSFUL = 0;

	/* Net Reachablily Category */
	String GENERIC_ERROR_NETWORK = "-12344321";
	/**
	 * A full Content-Type value including the charset, unlike CONTENT_TYPE_TEXT_PLAIN, which
	 * carries no charset.
	 */
	String APPCHARSET = "application/json; charset=UTF-8";

	String CONTENT_LENGTH = "Content-Length";
	/**
	 * Separates cookie attributes; splitting a Set-Cookie value on it yields the name=value pair
	 * first.
	 */
	String COOKIE_VALUE_DELIMITER = ";";

	/*
	 * Alarm system status
	 */
	String MOID_ALARM_SYSTEM_STATUS = "1190";

	/* Server host names */
	String HOSTNAME_PROD = "api.example";
	String HOSTNAME_DEV_TGUARD = "api-dev.stage.example";

	/*
	 * below lines related to Push Notification PUSH Registration for Alarm
	 * Notification
	 */
	String SEND_PUSH_REGISTRATION_ALARM_REGISTRATION = "https://{0}/penguin/api/{1}/alarm/notification/push";

	String MOID_SCHEDULE = "schedule";

	/*
	 * Get all thermostat schedules (/api/{moduleSvcName}/devices/{deviceType}/
	 * {deviceGUID})
	 */
	String GET_ALL_THERMOSTAT_SCHEDULES_URL = "https://{0}/penguin/api/{1}/devices/{2}/{3}";

	/*
	 * Modify thermostat schedules (/api/{moduleSvcName}/devices/
	 * {deviceType}/{deviceGUID})
	 */
	String MODIFY_THERMOSTAT_SCHEDULES_URL = "https://{0}/penguin/api/{1}/devices/{2}/{3}";

	/**
	 * Ends with no trailing slash, while POST_FEEDBACK_DEVICES_URL does end with one.
	 */
	String POST_AUTO_PURGE_URL = "https://{0}/penguin/api/{1}/autoPurge";
	String POST_FEEDBACK_DEVICES_URL = "https://{0}/penguin/api/{1}/feedback/";
	/**
	 * Adds a {2} segment to the SNAPSHOTS_URLS path.
	 */
	String SNAPSHOT_URL = "https://{0}/penguin/api/{1}/snapshot/{2}"; // Get Snapshot
	// Dynamic descriptor
	String DYNAMIC_DESCRIPTOR_URL = "https://{0}/penguin/api/{1}/config/dynamicDescriptor";

	/**
	 * Takes only the host slot, with no service segment.
	 */
	String PING_URL = "https://{0}/penguin/api/ping"; // ping service

	// Duress PIN
	String DELETE_USER_PROFILE_DURESS_PIN = "https://{0}/penguin/api/{1}/profiles/{2}/duressPin";

	String SUGGESTED_PROGRAMS_URL = "https://{0}/penguin/api/{1}/suggestedPrograms";

	/**
	 * Monitoring types are single-letter strings compared by value.
	 */
	String SELF_MONITORING = "S";
	String PROFESSIONAL_MONITORING = "P";
	String NON_MONITORING = "N";

	/**
	 * MOID constants are strings that mix numeric codes with words such as schedule-change.
	 */
	String MOID_COOL_SET_POINT = "1035";
	String MOID_HEAT_SET_POINT = "1034";
	String MOID_SCHEDULE_CHANGE = "schedule-change";
	String MOID_DOORLOCK_USER_CODES = "1255";

	String CAMERA_INVALIDATE_LIVE_STREAM = "https://{0}/penguin/api/{1}/invalidateLiveStream"; // invalidate
	// live stream
	String ALARM_MANAGER_TYPE = "digital-life-system";

	// *** door lock constants***//
	String DOOR_ID_CODE_DELIMITER = "##";
	String DOOR_LOCK_CODES_HELP = "/support/home-automation-and-devices/door-locks/user-pin-codes.html";

	/**
	 * RESULTCODE_RFS_SUCCESS and RESULTCODE_ALARM_PIN_OK both hold 0, so a bare 0 alone cannot say
	 * which family produced it.
	 */
	int RESULTCODE_RFS_SUCCESS = 0;
	int RESULTCODE_RFS_FAILURE = -1;
	int RESULTCODE_RFS_UNKNOWN_FAILURE = -2;
	int RESULTCODE_RFS_EXCEPTION = -9999;
	int RESULTCODE_FIX_CENTER = 20;
	int RESULTCODE_GENERAL_EXCEPTION = -9998;
	int LOGIN_STATUS_CODE_900 = 8;
	int LOGIN_STATUS_CODE_205_1 = 5;
	int LOGIN_STATUS_CODE_205_2 = 6;
	int LOGIN_STATUS_CODE_205_4 = 7;
	int LOGIN_STATUS_INSTALLATION_NOT_COMPLETE = 101;
	int LOGIN_STATUS_GENERIC_ERROR_MESSAGE = 100;
	int LOGIN_STATUS_CODE_300 = 300;
	int RESULTCODE_ALARM_PIN_OK = 0;
	int RESULTCODE_ALARM_PIN_REQUIRED = -423;
	// change timeout parameter
	String CHANGE_TIMEOUT_DELIMITER = "~";
	/**
	 * Single-character pieces kept as strings, ready for concatenation when text is built by hand.
	 */
	String QUOTE = "\"";
	String SPACE = " ";
	String BRACKET = "}";
	String COLON = ":";
	String COMMA = ",";
	String ACCOUNT_STATUS_SUSPENDED = "21";
	String URLDELIM = "://";
	String SOLUTION_CENTER = "/support";
	String SOLUTION_CENTER_SMALL = "/msupport";
	String PROGRAM_CANNED = "https://{0}/penguin/api/{1}/cannedPrograms";
	/**
	 * Starts with an ampersand, so it is meant to follow an existing query parameter.
	 */
	String GENERAL_HELP = "&goto=workflow";
	String URLSPACE = "%20";
	String REMEMBER_ME_FEATURE = "https://portal.example/support/digital-life-app/using-the-app/remember-me-feature.html";
	String SET_COOKIE = "Set-Cookie";
	String SLASH = "/";
	String REFERER = "https://portal.example";
	String PROGRAM_CATEGORIES = "https://{0}/penguin/api/{1}/cannedPrograms/categories";
	String AMPERSEND_CONSTANT = "&";
	String EVENT_PARAMKEY_TYPE = "type";
	String EVENT_PARAMKEY_DEV = "dev";
	String EVENT_PARAMKEY_LABEL = "label";
	String EVENT_PARAMKEY_VALUE = "value";
	String EVENT_PARAMKEY_CQID = "cqid";
	/**
	 * The four-letter text null, not a null reference; comparisons against it match only that
	 * literal.
	 */
	String NULL_STRING = "null";
	String EMAIL = "EMAIL";

	String NEW_USER_REGISTRATION_URL = "https://portal.example/dl/gs/#/verify";
	String GENERIC_NETWORK_SERVER_ERROR = "500";
	/**
	 * Both codes hold the digits 100, but the floor code has a leading zero, so as strings they
	 * never compare equal.
	 */
	String OTHER_LOCATION_CODE_ROOM = "100";
	String OTHER_LOCATION_CODE_FLOOR = "0100";
	/**
	 * Uses the /dl/static/ path like GET_TERMS_CONDITION_URL rather than /api/.
	 */
	String OUTAGE_URL = "https://{0}/dl/static/outagefaqs.html";
}
