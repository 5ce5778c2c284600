/*
 * Declares an abstract contract with no fields and no method bodies, so every behaviour comes from
 * a concrete subclass. Many request methods take a gatewayId string first and declare
 * RestServicesException. Accessors for service objects, the host, cookies, tokens and locally held
 * data declare no exception. Several names are overloaded, pairing a no-argument form that has no
 * throws clause with a parameterised form that declares RestServicesException and often returns a
 * different type. The class imposes no call order and no shared state, so any sequencing between
 * calls is up to the subclass.
 */
package com.att.digitallife.api;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.AlarmManager.AlarmByPassList;
import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.HelpURL;
import com.att.app2.core.api.rest.data.Inbox.Filter.InboxFilter;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.data.Location.StaticLocation;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.data.UserProfiles.BillingAddress;
import com.att.app2.core.api.rest.data.UserProfiles.ChangeSecurityQuestions;
import com.att.app2.core.api.rest.data.UserProfiles.DuressPin.ChangeDuressPin;
import com.att.app2.core.api.rest.data.UserProfiles.Handle.ChangeHandle;
import com.att.app2.core.api.rest.data.UserProfiles.Passcode.AlarmPassCode;
import com.att.app2.core.api.rest.data.UserProfiles.Password.ChangePassword;
import com.att.app2.core.api.rest.data.UserProfiles.Permission.ChangeAccountTypePermissions;
import com.att.app2.core.api.rest.data.UserProfiles.Pin.AlarmPin;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.data.permits.Permits;
import com.att.app2.core.api.rest.message.AccountController.MessageUserController;
import com.att.app2.core.api.rest.message.AlarmController.MessageAlarmController;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.api.rest.message.AlertController.MessageCareAlertController;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageBoolean;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.ConfigController.MessageDeviceConfig;
import com.att.app2.core.api.rest.message.ContactsController.MessageContacts;
import com.att.app2.core.api.rest.message.ContactsController.MessageOpt;
import com.att.app2.core.api.rest.message.ContactsController.MessageProgramContacts;
import com.att.app2.core.api.rest.message.DashboardController.MessageDashboardController;
import com.att.app2.core.api.rest.message.DeviceController.MessageCameraUrls;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceController;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceCreate;
import com.att.app2.core.api.rest.message.DeviceController.MessageLocationObject;
import com.att.app2.core.api.rest.message.DeviceController.SelfConnectDeviceData;
import com.att.app2.core.api.rest.message.DomainConfigController.MessageSelfConnectWebToken;
import com.att.app2.core.api.rest.message.InboxController.MessageCustomFilter;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxController;
import com.att.app2.core.api.rest.message.MessageGenericReturn;
import com.att.app2.core.api.rest.message.PermissionController.MessagePermissions;
import com.att.app2.core.api.rest.message.ProgramController.MessageCondensedProgram;
import com.att.app2.core.api.rest.message.ProgramController.MessageProgramCategory;
import com.att.app2.core.api.rest.message.PushController.MessagePushPreference;
import com.att.app2.core.api.rest.message.QuestionController.MessageSecurityQuestions;
import com.att.app2.core.api.rest.message.UserAuthentication.MessageUserAuthentication;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageBillingAddress;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageBillingDetails;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageGatewayAddress;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageUserProfiles;
import com.att.app2.core.api.rest.message.datamanagementcontroller.MessageDataUsageDetails;
import com.att.app2.core.api.rest.message.permitscontroller.PermitsData;
import com.att.app2.core.api.rest.service.AlertService;
import com.att.app2.core.api.rest.service.ContactsService;
import com.att.app2.core.api.rest.service.DashboardService;
import com.att.app2.core.api.rest.service.DeviceService;
import com.att.app2.core.api.rest.service.GlobalPreferenceService;
import com.att.app2.core.api.rest.service.InboxService;
import com.att.app2.core.api.rest.service.LocationService;
import com.att.app2.core.api.rest.service.ProgramService;
import com.att.app2.core.api.rest.service.ScheduleService;
import com.att.app2.core.api.rest.service.TermsAndConditionService;
import com.att.app2.core.api.rest.service.UserService;
import com.att.app2.core.api.rest.service.eservice.AppReportingService;
import com.att.app2.core.api.rest.service.eservice.EServiceClient;
import com.att.app2.core.api.rest.service.eservice.EServiceRecovery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Being abstract with only abstract methods, it cannot be instantiated, and a concrete subclass
 * must implement every method here; adding another abstract method breaks compilation of each
 * existing subclass until it is implemented.
 */
public abstract class DataManager {
    /**
     * The name starts with a capital letter, unlike its neighbours, so callers and overriding
     * subclasses must match that exact spelling; with no checked exception declared, any failure
     * has to come back through the returned File or an unchecked exception.
     */
    public abstract File GetInstructionPDF();

    /**
     * This and the following change methods take the gateway and user ids as plain strings plus a
     * typed request object and return a BaseMessageString; the signature does not check the ids,
     * so handling empty or null ids is left to the implementation.
     */
    public abstract BaseMessageString changeAlarmPasscode(String gatewayId, String userId, AlarmPassCode alarmPassCode) throws RestServicesException;

    public abstract BaseMessageString changeAlarmPin(String gatewayId, String userId, AlarmPin alarmPin) throws RestServicesException;

    public abstract BaseMessageString changeSecurityQuestions(String gatewayId, String userId, ChangeSecurityQuestions changeSecurityQuestions) throws RestServicesException;

    public abstract BaseMessageString changeUserDuressPIN(String gatewayId, String userId, ChangeDuressPin changeDuressPin) throws RestServicesException;

    public abstract BaseMessageString changeUserHandle(String gatewayId, String userId, ChangeHandle changeHandle) throws RestServicesException;

    public abstract BaseMessageString changeUserPassword(String gatewayId, String userId, ChangePassword changePassword) throws RestServicesException;

    /**
     * Returns BaseMessageString, not the BaseMessageBoolean type that getAlarmPin uses, so callers
     * read its result through the string message type.
     */
    public abstract BaseMessageString checkIsUserDuressPINSet(String gatewayId, String userId) throws RestServicesException;

    public abstract MessageDeviceCreate createDevice(String gatewayId, Device device) throws RestServicesException;

    /**
     * Takes a PushPreference as its payload, the same type that editLocatableObject,
     * initializePushMessaging, putPushFilters and setPushFilters accept, so one object type feeds
     * several of these calls.
     */
    public abstract MessageLocationObject createLocatableObject(String gatewayId, PushPreference pushPreference) throws RestServicesException;

    public abstract BaseMessageString createUserProfile(String gatewayId, UserProfile userProfile) throws RestServicesException;

    public abstract BaseMessageString deleteCustomFilter(String gatewayId) throws RestServicesException;

    /**
     * The parameter type is ArrayList, not List, so a list from Arrays.asList or List.of will not
     * compile here without first copying it into an ArrayList; the same holds for every ArrayList
     * parameter in this class.
     */
    public abstract BaseMessageString deleteInboxes(String gatewayId, ArrayList<Long> inboxIds) throws RestServicesException;

    /**
     * Contact ids here are Integer while inbox ids in deleteInboxes are Long; because generic
     * types do not convert, the two id lists cannot be passed interchangeably even though both are
     * ArrayLists.
     */
    public abstract BaseMessageString deletePushContacts(String gatewayId, String currentPnId, ArrayList<Integer> contactIds) throws RestServicesException;

    public abstract BaseMessageString deleteUserDuressPIN(String gatewayId, String userId) throws RestServicesException;

    public abstract BaseMessageString deleteUserProfile(String gatewayId, String userId) throws RestServicesException;

    public abstract MessageLocationObject editLocatableObject(String gatewayId, PushPreference pushPreference) throws RestServicesException;

    public abstract MessageOpt authenticateEmail(String gatewayId, ArrayList<String> emailList) throws RestServicesException;

    public abstract BaseMessageString authenticatePin(String gatewayId, String pin) throws RestServicesException;

    /**
     * The two three-argument authenticateUser overloads are told apart by their third parameter, a
     * String flavor here and a boolean international in the token form, so passing a literal null
     * or a string there selects this one.
     */
    public abstract MessageUserAuthentication authenticateUser(String userId, String password, String flavor) throws RestServicesException;

    /**
     * Extends the three-String form with two primitive flags, so both must be given explicitly as
     * true or false; this signature has no null or default for them.
     */
    public abstract MessageUserAuthentication authenticateUser(String userId, String password, String flavor, boolean rememberMe, boolean international) throws RestServicesException;

    /**
     * Takes a rememberMeToken in place of a userId and password, and flavor is its second argument
     * here rather than its third, so argument positions differ from the other two overloads.
     */
    public abstract MessageUserAuthentication authenticateUser(String rememberMeToken, String flavor, boolean international) throws RestServicesException;

    public abstract BaseMessageString changeAccountType(String gatewayId, String userId, ChangeAccountTypePermissions changeAccountTypePermissions) throws RestServicesException;

    /**
     * label and value are both plain Strings, so the compiler cannot catch them being swapped; the
     * result is a BaseMessageLong rather than the BaseMessageString used by the change methods
     * above.
     */
    public abstract BaseMessageLong changeDeviceValue(String gatewayId, String deviceId, String label, String value) throws RestServicesException;

    public abstract BaseMessageBoolean getAlarmPin(String gatewayId, String userId) throws RestServicesException;

    public abstract MessageAlarmController getAlarmStatus(String gatewayId) throws RestServicesException;

    /**
     * Service accessors like this one declare no exception, so obtaining the service object needs
     * no RestServicesException handler.
     */
    public abstract AlertService getAlertService();

    /**
     * This no-argument form returns AlertsMap and declares no exception, whereas the gatewayId
     * overload below returns MessageAlertController and declares RestServicesException; choosing
     * the overload changes both the result type and the error handling.
     */
    public abstract AlertsMap getAlerts();

    public abstract MessageAlertController getAlerts(String gatewayId) throws RestServicesException;

    public abstract MessageSecurityQuestions getAllSecurityQuestions() throws RestServicesException;

    public abstract AppReportingService getAppReportingService();

    public abstract MessageBillingAddress getBillingAddress(String gatewayId) throws RestServicesException;

    public abstract MessageBillingAddress getBillingLocation(String gatewayId) throws RestServicesException;

    public abstract MessageBillingDetails getBillingdetails(String gatewayId) throws RestServicesException;

    /**
     * deviceId is the only argument here but the second one in the other two overloads, which put
     * gatewayId first. Only those two declare RestServicesException. The four-argument form adds a
     * stream format and an int profile, which as a primitive cannot be null or left out.
     */
    public abstract MessageCameraUrls getCameraUrls(String deviceId);

    public abstract MessageCameraUrls getCameraUrls(String gatewayId, String deviceId) throws RestServicesException;

    public abstract MessageCameraUrls getCameraUrls(String gatewayId, String deviceId, String streamFormat, int profile) throws RestServicesException;

    public abstract MessageCondensedProgram getCannedPrograms(String gatewayId) throws RestServicesException;

    public abstract MessageCareAlertController getCareAlerts(String gatewayId) throws RestServicesException;

    public abstract MessageCondensedProgram getCondensedPrograms(String gatewayId) throws RestServicesException;

    /**
     * Returns a bare ArrayList of CondensedProgram, the same type as getSuggestedPrograms, rather
     * than the MessageCondensedProgram that the gatewayId overload returns.
     */
    public abstract ArrayList<CondensedProgram> getCondensedPrograms();

    public abstract MessageContacts getContacts(String gatewayId) throws RestServicesException;

    public abstract ContactsService getContactsService();

    public abstract String getCookiesString();

    public abstract MessageCustomFilter getCustomFilter(String gatewayId, String filterId) throws RestServicesException;

    public abstract DashboardService getDashboardService();

    public abstract MessageDataUsageDetails getDataUsage() throws RestServicesException;

    public abstract MessageDeviceConfig getDeviceConfig(String gatewayId) throws RestServicesException;

    /**
     * Returns a HashMap of DeviceConfig keyed by String with no throws clause, unlike the
     * gatewayId overload; a HashMap lookup on an absent key gives null, so callers must check the
     * result.
     */
    public abstract HashMap<String, DeviceConfig> getDeviceConfig();

    public abstract DeviceService getDeviceService();

    public abstract MessageDeviceController getDevicesAll(String gatewayId) throws RestServicesException;

    /**
     * Returns ConfigProperties with no exception, the type setDomainConfigData accepts, while the
     * two-String overload below takes a domain and a host and returns a generic BaseMessage that
     * declares RestServicesException.
     */
    public abstract ConfigProperties getDomainConfigData();

    public abstract BaseMessage getDomainConfigData(String domain, String host) throws RestServicesException;

    /**
     * The two overloads differ only by the trailing EServiceRecovery; neither declares
     * RestServicesException even though gatewayId comes first, unlike the request methods around
     * them.
     */
    public abstract EServiceClient getEServiceClientForHost(String gatewayId, String sessionID, String host);

    public abstract EServiceClient getEServiceClientForHost(String gatewayId, String sessionID, String host, EServiceRecovery eServiceRecovery);

    /**
     * The no-argument form declares no exception, while the gatewayId overload below declares
     * RestServicesException; both return MessageGatewayAddress.
     */
    public abstract MessageGatewayAddress getGatewayInstallationAddress();

    public abstract MessageGatewayAddress getGatewayInstallationAddress(String gatewayId) throws RestServicesException;

    public abstract GlobalPreferenceService getGlobalPreferenceService();

    public abstract HelpURL getHelpURLs();

    public abstract String getHost();

    public abstract MessageInboxController getInbox(String gatewayId) throws RestServicesException;

    /**
     * start and maxItemCount are boxed Integer, so null compiles for either one; int arguments are
     * autoboxed. Unlike getInbox(String), this form returns a bare ArrayList of Inbox rather than
     * a message object.
     */
    public abstract ArrayList<Inbox> getInbox(String gatewayId, Integer start, Integer maxItemCount, String startDate, String endDate) throws RestServicesException;

    public abstract InboxService getInboxService();

    /**
     * Reports a problem as a returned ServiceError instead of throwing, and declares no exception,
     * so calling it needs no handler of its own.
     */
    public abstract ServiceError getLastError();

    public abstract LocationService getLocationService();

    public abstract StaticLocation getLocations();

    public abstract MessagePermissions getPermissions(String gatewayId) throws RestServicesException;

    public abstract PermitsData getPermitsData(String gatewayId) throws RestServicesException;

    public abstract MessageProgramCategory getProgramCategories(String gatewayId) throws RestServicesException;

    /**
     * gatewayId and programId are both Strings, so swapping them still compiles; the no-argument
     * overload below returns a bare ArrayList of ContactInfo and has no throws clause.
     */
    public abstract MessageProgramContacts getProgramContacts(String gatewayId, String programId) throws RestServicesException;

    public abstract ArrayList<ContactInfo> getProgramContacts();

    public abstract ProgramService getProgramService();

    public abstract PushPreference getPushPreference();

    /**
     * Takes four Strings in a row, gatewayId, deviceTokenId, pushNotificationId and macAddressId,
     * so the compiler cannot check their order; the no-argument overload above returns a
     * PushPreference with no exception.
     */
    public abstract MessagePushPreference getPushPreference(String gatewayId, String deviceTokenId, String pushNotificationId, String macAddressId) throws RestServicesException;

    public abstract ScheduleService getScheduleService();

    public abstract SelfConnectDeviceData getSelfConnectDevices(String gatewayId) throws RestServicesException;

    public abstract MessageSelfConnectWebToken getSelfConnectWebToken(String role) throws RestServicesException;

    public abstract ArrayList<CondensedProgram> getSuggestedPrograms();

    public abstract String getTGuardToken();

    public abstract TermsAndConditionService getTermsAndConditionService();

    public abstract MessageUserController getUserAccounts(String gatewayId) throws RestServicesException;

    public abstract MessageUserProfiles getUserProfiles(String gatewayId) throws RestServicesException;

    public abstract UserService getUserService();

    /**
     * Like getLastError, it reports a problem as a returned ServiceError rather than through a
     * throws clause.
     */
    public abstract ServiceError initSuperController();

    public abstract BaseMessage initializePushAlarmOption(String gatewayId) throws RestServicesException;

    public abstract BaseMessage initializePushMessaging(String gatewayId, PushPreference pushNotification) throws RestServicesException;

    /**
     * Overloaded on the second parameter, a single String programId or an ArrayList of Integer
     * ids; a literal null there matches both and will not compile without a cast. The single id is
     * a String while the list holds Integers, and both forms return BaseMessageLong.
     */
    public abstract BaseMessageLong manipulateProgram(String gatewayId, String programId, String action) throws RestServicesException;

    public abstract BaseMessageLong manipulateProgram(String gatewayId, ArrayList<Integer> programIds, String action) throws RestServicesException;

    public abstract BaseMessageString postBillingAddress(String gatewayId, BillingAddress billingAddress) throws RestServicesException;

    public abstract BaseMessageString postPermitsData(String gatewayId, Permits permits) throws RestServicesException;

    /**
     * Has exactly the same parameter types and return type as setPushFilters below, so the
     * compiler cannot catch a call to the wrong one of the two.
     */
    public abstract BaseMessage putPushFilters(String gatewayId, PushPreference pushPreference) throws RestServicesException;

    public abstract BaseMessageString reauthorSecToken(String gatewayId) throws RestServicesException;

    public abstract MessageDashboardController requestUserDashboard(String gatewayId) throws RestServicesException;

    public abstract BaseMessageString sendFeedBackCustomFilter(String gatewayId, String data, String feedbackType) throws RestServicesException;

    /**
     * alarmSelect is a free-form String, so nothing in the signature limits which values are
     * accepted; the bypass list comes as a typed AlarmByPassList object.
     */
    public abstract BaseMessageLong setAlarm(String gatewayId, String alarmSelect, AlarmByPassList alarmByPassList) throws RestServicesException;

    /**
     * Argument order is gatewayId, filter object, then filterId, while getCustomFilter takes
     * gatewayId then filterId. It returns MessageGenericReturn rather than one of the BaseMessage
     * types.
     */
    public abstract MessageGenericReturn setCustomFilter(String gatewayId, InboxFilter inboxFilter, String filterId) throws RestServicesException;

    /**
     * Accepts the ConfigProperties type that getDomainConfigData() returns; it is void with no
     * throws clause, so it reports no outcome back to the caller.
     */
    public abstract void setDomainConfigData(ConfigProperties configProperties);

    public abstract BaseMessage setPushFilters(String gatewayId, PushPreference pushPreference) throws RestServicesException;

    public abstract BaseMessageLong setReportEmergency(String gatewayId, String emergencyType) throws RestServicesException;

    /**
     * enabled is a primitive boolean, so there is no null state to pass; every call must choose
     * true or false.
     */
    public abstract BaseMessageString updateAutoPurgeSettings(String gatewayId, boolean enabled) throws RestServicesException;

    /**
     * Takes the full contact list as an ArrayList of Contact, so a List of another kind must be
     * copied into an ArrayList before the call.
     */
    public abstract BaseMessageString updateContacts(String gatewayId, ArrayList<Contact> contacts) throws RestServicesException;

    public abstract BaseMessageString updateUserProfile(String gatewayId, UserProfile userProfile) throws RestServicesException;

    /**
     * Takes only a handle, with no gatewayId or userId, so it is one of the methods declaring
     * RestServicesException that are not tied to a gateway.
     */
    public abstract BaseMessageString verifyHandleAvailability(String handle) throws RestServicesException;
}
