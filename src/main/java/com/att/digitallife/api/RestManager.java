/*
 * Routes each app-level request through one RestServicesManager to the matching service object and
 * folds the outcome into a single shared serviceError field. Most request wrappers follow one
 * sequence: call the service, treat a non-null status other than "0" as failure and copy that
 * service's getLastError(), otherwise clear the error. Then they either set DLAppData's catchTime
 * 145000 ms ahead and call startFinalTimer with the error content, or call refreshClock(false).
 * Each method has its own list of codes that skip the timer, so one code can start the timer in
 * one method and refresh the clock in another. Pass-through methods return the service result or
 * the service itself and leave serviceError and the clock alone, while getAlerts() and
 * getDeviceConfig() block, polling every 500 ms until a service cache is filled.
 */
package com.att.digitallife.api;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.RestServicesManager;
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
import com.att.app2.core.api.rest.message.GlobalPreferenceController.MessageUserProfile;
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
import com.att.app2.core.api.rest.service.PermitsService;
import com.att.app2.core.api.rest.service.ProgramService;
import com.att.app2.core.api.rest.service.ScheduleService;
import com.att.app2.core.api.rest.service.TermsAndConditionService;
import com.att.app2.core.api.rest.service.UserService;
import com.att.app2.core.api.rest.service.eservice.AppReportingService;
import com.att.app2.core.api.rest.service.eservice.EServiceClient;
import com.att.app2.core.api.rest.service.eservice.EServiceRecovery;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Rest API calls manager. Delegates calls to the different services and
 * records the last service error.
 */
public class RestManager extends DataManager implements DLAppConstants {
    /**
     * Set once by whichever constructor runs and never replaced. Every service getter and the
     * cookie, host and token reads go through it, so all calls made through this instance use the
     * same services manager.
     */
    private final RestServicesManager restServicesManager;

    /**
     * Outcome of the last call that checks errors. It is null after a status of "0", after a null
     * response or a null status field, and otherwise holds the failing service's getLastError().
     * Pass-through methods such as getSelfConnectDevices, deleteInboxes or the push methods leave
     * it unchanged, so getLastError() can describe an older call.
     */
    private ServiceError serviceError;

    /**
     * Builds the services manager for its default host. The other constructors pass the host,
     * tablet flag and app version through unchanged.
     */
    public RestManager() {
        restServicesManager = new RestServicesManager();
    }

    public RestManager(String host) {
        restServicesManager = new RestServicesManager(host);
    }
    public RestManager(String host, boolean isTablet) {
        restServicesManager = new RestServicesManager(host, isTablet);
    }

    public RestManager(String host, boolean isTablet, String version) {
        restServicesManager = new RestServicesManager(host, isTablet, version);
    }

    @Override
    public String getCookiesString() {
        return restServicesManager.getCookiesString();
    }

    @Override
    public String getHost() {
        return restServicesManager.getHost();
    }

    public String getSecToken() {
        return restServicesManager.getSecToken();
    }

    /**
     * Fetches the gateway's emergency contacts. A status of "0" or "-500" counts as success and
     * clears serviceError, as do a null response and a null status. Any other status records the
     * contacts service's last error, and this method exempts no code: every recorded error starts
     * the final timer.
     */
    @Override
    public MessageContacts getContacts(String gatewayId) throws RestServicesException {
        MessageContacts status = restServicesManager.getContactsService().getEmergencyContacts(gatewayId);

        // Example: status "-500" fails the last test, so the else branch clears serviceError and
        // the clock is refreshed instead of a timer starting.
        if (status != null && status.status != null && !status.status.equals("0") && !status.status.equals("-500")) {
            serviceError = restServicesManager.getContactsService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null) {
            // catchTime is a millisecond epoch value placed 145000 ms (2 min 25 s) ahead; a clock
            // reading of 1,000,000 gives 1,145,000. It is assigned before startFinalTimer is
            // called, and the same assignment recurs in every wrapper below.
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            // Reached on success, so a good response refreshes the clock and this call starts no
            // final timer.
            DLAppData.instance().refreshClock(false);
        }


        return status;
    }

    /**
     * Returns whatever the contacts service holds for program contacts, with no request status
     * check; serviceError and the clock are left as they were.
     */
    @Override
    public ArrayList<ContactInfo> getProgramContacts() {
        return restServicesManager.getContactsService().getProgramContacts();
    }

    /**
     * Records or clears the error like the other wrappers but never starts the timer or refreshes
     * the clock, so a failure here shows up only through getLastError().
     */
    @Override
    public MessageProgramContacts getProgramContacts(String gatewayId, String programId)
            throws RestServicesException {
        MessageProgramContacts status = restServicesManager.getContactsService().getProgramContacts(gatewayId, programId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getContactsService().getLastError();
        } else {
            serviceError = null;
        }
        return status;
    }

    /**
     * Error codes containing "500" (such as "-500" or "403.500") or containing "400.300" skip the
     * timer and refresh the clock instead. An error whose status field is null also lands in the
     * refresh branch, because the timer guard needs a non-null status.
     */
    @Override
    public BaseMessageString updateContacts(String gatewayId, ArrayList<Contact> contacts)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getContactsService().updateEmergencyContacts(gatewayId, contacts);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getContactsService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500") && !serviceError.status.contains("400.300")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Same exemption list as updateContacts. A recorded "400.300" refreshes the clock, while
     * "400.400" starts the timer, because it contains neither "500" nor "400.300".
     */
    @Override
    public BaseMessageString deletePushContacts(String gatewayId, String currentPnId, ArrayList<Integer> contactIds)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getContactsService().deletePushContacts(gatewayId, currentPnId, contactIds);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getContactsService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500") && !serviceError.status.contains("400.300")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Only codes containing "500" are exempt. contains() matches anywhere in the string, so
     * "-500", "403.500" and "500.100" all refresh the clock, while "400.300" starts the timer.
     */
    @Override
    public MessagePermissions getPermissions(String gatewayId)
            throws RestServicesException {
        MessagePermissions status = restServicesManager.getUserProfilesService().getPermissions(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Checked exactly like getPermissions, against the user-profiles service's last error; the
     * response is returned whether or not the timer started.
     */
    @Override
    public MessageUserProfiles getUserProfiles(String gatewayId)
            throws RestServicesException {
        MessageUserProfiles status = restServicesManager.getUserProfilesService().getUserProfiles(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Posts the billing address with the same "500"-only exemption as getPermissions. The response
     * object is returned as received, so callers still read its status themselves.
     */
    @Override
    public BaseMessageString postBillingAddress(String gatewayId, BillingAddress billingAddress) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().postBillingAddress(gatewayId, billingAddress);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Like getBillingdetails and getBillingLocation below, this only records or clears
     * serviceError; it neither starts the final timer nor refreshes the clock, whatever the
     * outcome.
     */
    @Override
    public MessageBillingAddress getBillingAddress(String gatewayId) throws RestServicesException {
        MessageBillingAddress status = restServicesManager.getUserProfilesService().getBillingAddress(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }
        return status;
    }

    /**
     * Delegates to the service's getBillingDetails; the lower-case d in this name must match the
     * DataManager method it overrides.
     */
    @Override
    public MessageBillingDetails getBillingdetails(String gatewayId) throws RestServicesException {
        MessageBillingDetails status = restServicesManager.getUserProfilesService().getBillingDetails(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }
        return status;
    }

    /**
     * Fills a MessageBillingAddress, the same type getBillingAddress returns, from the service's
     * billing-location call.
     */
    @Override
    public MessageBillingAddress getBillingLocation(String gatewayId) throws RestServicesException {
        MessageBillingAddress status = restServicesManager.getUserProfilesService().getBillingLocation(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        return status;
    }

    /**
     * The no-argument form returns the installation address the service already holds, without a
     * request or status check. The gateway-id form below makes the call and applies the "500"-only
     * timer rule.
     */
    @Override
    public MessageGatewayAddress getGatewayInstallationAddress() {
        return restServicesManager.getUserProfilesService().getGatewayInstallationAddress();
    }

    @Override
    public MessageGatewayAddress getGatewayInstallationAddress(String gatewayId) throws RestServicesException {

        MessageGatewayAddress status = restServicesManager.getUserProfilesService().getGatewayInstallationAddress(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;

    }

    /**
     * Three cases skip the timer: exactly "400.400", exactly "-1", and any code containing "500".
     * The "400.400" test is an exact match, so "400.4001" would still start the timer.
     */
    @Override
    public BaseMessageString createUserProfile(String gatewayId,
                                               UserProfile userProfile) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().createUserProfile(gatewayId, userProfile);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null && serviceError.status != null && !serviceError.status.equals("400.400")
                && !"-1".equalsIgnoreCase(serviceError.status) && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Only the profile's uuid and contact reach the service; other fields of userProfile are not
     * sent. A null userProfile throws NullPointerException before any request. Unlike
     * createUserProfile, a "-1" here starts the timer, since only "400.400" and codes containing
     * "500" are exempt.
     */
    @Override
    public BaseMessageString updateUserProfile(String gatewayId,
                                               UserProfile userProfile) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().updateUserProfile(gatewayId, userProfile.getUuid(), userProfile.getContact());
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.equals("400.400") && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Takes the gateway id and the user's profile id. Codes containing "500" are exempt from the
     * timer.
     */
    @Override
    public BaseMessageBoolean getAlarmPin(String gatewayId, String userId) throws RestServicesException {
        BaseMessageBoolean status = restServicesManager.getUserProfilesService().getAlarmPin(gatewayId, userId);
        if (status != null && status.status != null && !"0".equalsIgnoreCase(status.status)) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Uses the "500"-only exemption; a successful delete clears serviceError and refreshes the
     * clock.
     */
    @Override
    public BaseMessageString deleteUserProfile(String gatewayId,
                                               String userId) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().deleteUserProfile(gatewayId, userId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }


        return status;
    }

    /**
     * Needs no gateway or user id. Codes containing "500" and exactly "-1" skip the timer, but no
     * branch refreshes the clock, so a success or an exempt error leaves the clock untouched.
     */
    @Override
    public MessageSecurityQuestions getAllSecurityQuestions()
            throws RestServicesException {
        MessageSecurityQuestions status = restServicesManager.getUserProfilesService().getAllSecurityQuestions();
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500") && !serviceError.status.equals("-1")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        }

        return status;
    }

    /**
     * The answer comes back as a BaseMessageString rather than a boolean. Errors not containing
     * "500" start the timer; with no else branch, success does not refresh the clock.
     */
    @Override
    public BaseMessageString checkIsUserDuressPINSet(String gatewayId,
                                                     String userId) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().checkIsUserDuressPINSet(gatewayId, userId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        }

        return status;
    }

    /**
     * Calls the service's changeDuressPin. "400.400" and codes containing "500" are exempt, so
     * "400.400" refreshes the clock while "400.300" starts the timer.
     */
    @Override
    public BaseMessageString changeUserDuressPIN(String gatewayId,
                                                 String userId, ChangeDuressPin changeDuressPin)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().changeDuressPin(gatewayId, userId, changeDuressPin);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")
                && !serviceError.status.equals("400.400")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Same exemptions as changeUserDuressPIN, tested in the opposite order; the order has no
     * effect because both tests must pass for the timer to start.
     */
    @Override
    public BaseMessageString deleteUserDuressPIN(String gatewayId,
                                                 String userId) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().deleteUserDuressPIN(gatewayId, userId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500") && !serviceError.status.equals("400.400")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }


        return status;
    }

    /**
     * "-404" is treated as no error along with "0", so it clears serviceError and refreshes the
     * clock. Recorded errors are exempt only when exactly "400.400" or "-1"; there is no "500"
     * exemption here, so "-500" starts the timer.
     */
    @Override
    public BaseMessageString verifyHandleAvailability(String handle)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().verifyHandleAvailability(handle);
        if (status != null && status.status != null && !status.status.equals("-404") && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.equals("400.400") && !serviceError.status.equals("-1")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Has the widest exemption: any code containing "500" or "400", plus exactly "-1".
     * contains("400") covers "400.400", "400.300", "-400" and even "403.400", so codes such as
     * "403.900" or "404" start the timer.
     */
    @Override
    public BaseMessageString changeUserHandle(String gatewayId,
                                              String userId, ChangeHandle changeHandle)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().changeUserHandle(gatewayId, userId, changeHandle);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")
                && !serviceError.status.equals("-1") && !serviceError.status.contains("400")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Codes containing "500" and exactly "-1" go to refreshClock. Every other error sets
     * catchTime, but "400.3900" stops short of startFinalTimer. For that code catchTime moves
     * 145000 ms ahead with no timer started and no clock refresh.
     */
    @Override
    public BaseMessageString changeUserPassword(String gatewayId,
                                                String userId, ChangePassword changePassword)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().changeUserPassword(gatewayId, userId, changePassword);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500") && !serviceError.status.equals("-1")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            if (!"400.3900".equals(serviceError.status)) {
                DLAppData.instance().startFinalTimer(serviceError.content);
            }
        } else {
            DLAppData.instance().refreshClock(false);
        }


        return status;
    }

    /**
     * Records or clears serviceError only; neither the timer nor the clock is touched on any
     * outcome.
     */
    @Override
    public BaseMessageString changeAccountType(String gatewayId,
                                               String userId, ChangeAccountTypePermissions changeAccountType)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().changeAccountType(gatewayId, userId, changeAccountType);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        return status;
    }

    /**
     * Calls changeUserSecurityQuestions. Codes containing "500" and exactly "-1" are exempt, as in
     * getAllSecurityQuestions, but here a success or an exempt error refreshes the clock.
     */
    @Override
    public BaseMessageString changeSecurityQuestions(String gatewayId,
                                                     String userId, ChangeSecurityQuestions changeSecurityQuestions)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().changeUserSecurityQuestions(gatewayId, userId, changeSecurityQuestions);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500") && !serviceError.status.equals("-1")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Sends the passcode through the service's changeUserPassCode; only codes containing "500" are
     * exempt from the timer.
     */
    @Override
    public BaseMessageString changeAlarmPasscode(String gatewayId,
                                                 String userId, AlarmPassCode alarmPassCode)
            throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().changeUserPassCode(gatewayId, userId, alarmPassCode);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }


        return status;
    }

    /**
     * Calls changeUserPin. Exactly "400.400", exactly "403.900" and any code containing "500" are
     * exempt. Because the 403 test is an exact match, "403.901" would start the timer.
     */
    @Override
    public BaseMessageString changeAlarmPin(String gatewayId,
                                            String userId, AlarmPin alarmPin) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserProfilesService().changeUserPin(gatewayId, userId, alarmPin);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserProfilesService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.equals("400.400") && !serviceError.status.contains("500") && !serviceError.status.equals("403.900")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Success needs a non-null response whose status is exactly "0". A null response or a null
     * status records the user service's last error, the reverse of most wrappers, where a null
     * response clears it. Neither outcome starts a timer or refreshes the clock.
     */
    @Override
    public MessageUserAuthentication authenticateUser(String userId, String password, String flavor) throws RestServicesException {
        MessageUserAuthentication status = restServicesManager.getUserService().authenticateUser(userId, password, flavor);
        if (status != null && "0".equals(status.status)) {
            serviceError = null;
        } else {
            serviceError = restServicesManager.getUserService().getLastError();
        }

        return status;
    }

    /**
     * Only a null response counts as failure. Any non-null response, whatever its status, clears
     * serviceError and refreshes the clock. A failure starts the final timer, with no exempt
     * codes.
     */
    @Override
    public MessageUserAuthentication authenticateUser(String rememberMeToken, String flavor, boolean international) throws RestServicesException {
        MessageUserAuthentication status = restServicesManager.getUserService().authenticateUser(rememberMeToken, flavor, international);
        if (status == null) {
            serviceError = restServicesManager.getUserService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Any status other than "0" that the service records as its last error starts the timer; a
     * wrong PIN ("403.423") is not recorded, so the PIN pad asks again.
     */
    @Override
    public BaseMessageString authenticatePin(String gatewayId, String pin) throws RestServicesException {
        BaseMessageString status = restServicesManager.getUserService().authenticatePin(gatewayId, pin);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getUserService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Same rule as the three-argument login: anything but a non-null response with status "0"
     * records the last error, and the clock and timer are left alone. The rememberMe and
     * international flags go to the service unchanged.
     */
    @Override
    public MessageUserAuthentication authenticateUser(String userId, String password, String flavor, boolean rememberMe, boolean international) throws RestServicesException {
        MessageUserAuthentication status = restServicesManager.getUserService().authenticateUser(userId, password, flavor, rememberMe, international);
        if (status != null && "0".equals(status.status)) {
            serviceError = null;
        } else {
            serviceError = restServicesManager.getUserService().getLastError();
        }

        return status;
    }

    /**
     * Blocks until the alert service holds alerts. Each miss waits up to 500 ms on the alert
     * service lock, releasing it meanwhile, and checks again.
     */
    @Override
    public AlertsMap getAlerts() {
        // wait() may be called only while holding the monitor of the object it waits on, so the
        // loop runs inside this block on the alert service itself.
        synchronized (restServicesManager.getAlertService()) {
            while (restServicesManager.getAlertService().getAlerts() == null) {
                LLog.d("RestManager", "getAlerts thread not executed yet");
                try {
                    // The 500 ms bound wakes the loop even if no notify arrives, so the null check
                    // is repeated about twice a second.
                    restServicesManager.getAlertService().wait(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see it, then gives up
                    // and returns null instead of the alerts.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            // Read again while the lock is still held, right after the loop saw a non-null value.
            return restServicesManager.getAlertService().getAlerts();
        }
    }

    /**
     * Reads the cached static location while holding the location service's monitor. Unlike
     * getAlerts it does not wait and returns at once, null or not.
     */
    @Override
    public StaticLocation getLocations() {
        synchronized (restServicesManager.getLocationService()) {
            return restServicesManager.getLocationService().getStaticLocation();
        }
    }

    @Override
    public MessageDashboardController requestUserDashboard(String gatewayId) throws RestServicesException {
        MessageDashboardController status = restServicesManager.getDashboardService().requestUserDashboard(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getDashboardService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    /**
     * Polls for the device service's cached configuration. Under the service's lock it returns a
     * non-null map at once; otherwise it sleeps 500 ms and calls itself again. Each retry adds a
     * stack frame, and there is no retry limit.
     */
    @Override
    public HashMap<String, DeviceConfig> getDeviceConfig() {
        synchronized (restServicesManager.getDeviceService()) {
            if (restServicesManager.getDeviceService().getDeviceConfig() != null) {
                return restServicesManager.getDeviceService().getDeviceConfig();
            } else {
                LLog.d("RestManager", "getDeviceConfig thread not executed yet");
            }
        }
        try {
            // The sleep happens after the synchronized block ends, so other threads can take the
            // device service lock meanwhile.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // On interrupt it restores the flag and returns the current value read without the
            // lock, which may still be null.
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return restServicesManager.getDeviceService().getDeviceConfig();
        }
        return getDeviceConfig();
    }

    /**
     * Goes through the device service of DLAppData's getRestManager() rather than this object's
     * services manager. The result is not checked and serviceError is left unchanged.
     */
    @Override
    public MessageCameraUrls getCameraUrls(String deviceId) {
        return DLAppData.instance().getRestManager().getDeviceService().getCameraUrls(deviceId);
    }

    /**
     * Any recorded device-service error starts the timer; no code is exempt.
     */
    @Override
    public MessageDeviceController getDevicesAll(String gatewayId) throws RestServicesException {
        MessageDeviceController status = restServicesManager.getDeviceService().getDevicesAll(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Request form of the device configuration read. Unlike the no-argument getDeviceConfig it
     * does not wait for a cache, and any error starts the timer.
     */
    @Override
    public MessageDeviceConfig getDeviceConfig(String gatewayId) throws RestServicesException {
        MessageDeviceConfig status = restServicesManager.getDeviceService().getDeviceConfig(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Reads the alarm service's last error on failure; every error code starts the timer.
     */
    @Override
    public MessageAlarmController getAlarmStatus(String gatewayId) throws RestServicesException {
        MessageAlarmController status = restServicesManager.getAlarmService().getAlarmStatus(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getAlarmService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Any inbox-service error starts the timer. The paged overload further down returns a bare
     * list and skips this check.
     */
    @Override
    public MessageInboxController getInbox(String gatewayId) throws RestServicesException {
        MessageInboxController status = restServicesManager.getInboxService().getInbox(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getInboxService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * The exempt codes are matched exactly: "-500", "403.400" and "403.500". Unlike the contains()
     * checks, "400.500" would start the timer here.
     */
    @Override
    public BaseMessageLong setAlarm(String gatewayId, String alarmSelect, AlarmByPassList alarmByPassList) throws RestServicesException {
        BaseMessageLong status = restServicesManager.getAlarmService().setAlarm(gatewayId, alarmSelect, alarmByPassList);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getAlarmService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.equals("-500") && !serviceError.status.equals("403.400") && !serviceError.status.equals("403.500")) {
            DLAppData.instance().catchTime = (new GregorianCalendar().getTimeInMillis() + 145000L);
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        // For "-500" the response's message is overwritten with the error content, so the returned
        // object carries the error text. The copy needs both a response and an error; a null
        // response leaves nothing to write into.
        if (status != null && serviceError != null && "-500".equals(serviceError.status)) {
            status.message = serviceError.content;
        }

        return status;
    }

    /**
     * Same exact-match exemptions and "-500" message copy as setAlarm, applied to the emergency
     * report result.
     */
    @Override
    public BaseMessageLong setReportEmergency(String gatewayId, String emergencyType) throws RestServicesException {
        BaseMessageLong status = restServicesManager.getAlarmService().setReportEmergency(gatewayId, emergencyType);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getAlarmService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.equals("-500") && !serviceError.status.equals("403.400") && !serviceError.status.equals("403.500")) {
            DLAppData.instance().catchTime = (new GregorianCalendar().getTimeInMillis() + 145000L);
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        if (status != null && serviceError != null && "-500".equals(serviceError.status)) {
            status.message = serviceError.content;
        }
        return status;
    }

    /**
     * Sends one label/value pair for the device; any recorded error starts the timer.
     */
    @Override
    public BaseMessageLong changeDeviceValue(String gatewayId, String deviceId, String label, String value) throws RestServicesException {
        BaseMessageLong status = restServicesManager.getDeviceService().changeDeviceValue(gatewayId, deviceId, label, value);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Passes null as the fourth service argument and returns only getContent() of the reply.
     * serviceError and the clock are not updated, so getLastError() still reflects an earlier
     * call.
     */
    @Override
    public ArrayList<Inbox> getInbox(String gatewayId, Integer start, Integer maxItemCount, String startDate, String endDate) throws RestServicesException {

        return restServicesManager.getInboxService().getInbox(gatewayId, start, maxItemCount, null, startDate, endDate).getContent();
    }

    /**
     * This getter and the service getters below hand out the service objects themselves; calls
     * made directly on them bypass serviceError and the timer handling in this class.
     */
    @Override
    public UserService getUserService() {
        return restServicesManager.getUserService();
    }

    @Override
    public AlertService getAlertService() {
        return restServicesManager.getAlertService();
    }

    @Override
    public DashboardService getDashboardService() {
        return restServicesManager.getDashboardService();
    }

    @Override
    public DeviceService getDeviceService() {
        return restServicesManager.getDeviceService();
    }

    @Override
    public ContactsService getContactsService() {
        return restServicesManager.getContactsService();
    }

    @Override
    public LocationService getLocationService() {
        return restServicesManager.getLocationService();
    }

    @Override
    public ProgramService getProgramService() {
        return restServicesManager.getProgramService();
    }

    @Override
    public InboxService getInboxService() {
        return restServicesManager.getInboxService();
    }

    /**
     * Returns the services manager's ServiceError unchanged and does not store it in serviceError.
     * The clock is refreshed only when that result is non-null, the reverse of the request
     * wrappers, which refresh on success.
     */
    @Override
    public ServiceError initSuperController() {
        ServiceError status = restServicesManager.initSuperController();
        if (status != null) {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    @Override
    public ScheduleService getScheduleService() {
        return restServicesManager.getScheduleService();
    }

    public PermitsService getPermitsService() {
        return restServicesManager.getPermitsService();
    }

    /**
     * Plain delegation: the result is returned without a status check, and serviceError keeps its
     * previous value.
     */
    @Override
    public SelfConnectDeviceData getSelfConnectDevices(String gatewayId) throws RestServicesException {
        SelfConnectDeviceData status = restServicesManager.getSelfConnectDeviceService().getSelfConnectDevices(gatewayId);
        return status;
    }

    /**
     * This and the next overload return the program service's held lists without a request;
     * neither touches serviceError or the clock.
     */
    @Override
    public ArrayList<CondensedProgram> getSuggestedPrograms() {
        return restServicesManager.getProgramService().getSuggestedPrograms();
    }

    @Override
    public ArrayList<CondensedProgram> getCondensedPrograms() {
        return restServicesManager.getProgramService().getCondensedPrograms();
    }

    /**
     * Any error starts the timer, but there is no else branch, so success leaves the clock as it
     * is.
     */
    @Override
    public MessageCondensedProgram getCondensedPrograms(String gatewayId) throws RestServicesException {
        MessageCondensedProgram status = restServicesManager.getProgramService().getCondensedPrograms(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getProgramService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        }
        return status;
    }

    /**
     * The request goes through DLAppData's getRestManager(), while the error is read from this
     * object's device service. An error neither starts the timer nor refreshes the clock; only
     * success refreshes it.
     */
    @Override
    public MessageCameraUrls getCameraUrls(String gatewayId, String deviceId) throws RestServicesException {
        MessageCameraUrls status = DLAppData.instance().getRestManager().getDeviceService().getCameraUrls(gatewayId, deviceId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError == null) {
            DLAppData.instance().refreshClock(false);
        }
        return status;

    }

    /**
     * Adds the stream format and profile to the request; error and clock handling match the
     * two-argument form.
     */
    @Override
    public MessageCameraUrls getCameraUrls(String gatewayId, String deviceId, String streamFormat, int profile) throws RestServicesException {
        MessageCameraUrls status = DLAppData.instance().getRestManager().getDeviceService().getCameraUrls(gatewayId, deviceId, streamFormat, profile);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError == null) {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Request form of alert loading, separate from the blocking no-argument getAlerts(); any error
     * starts the timer.
     */
    @Override
    public MessageAlertController getAlerts(String gatewayId) throws RestServicesException {
        MessageAlertController status = restServicesManager.getAlertService().getAlerts(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getAlertService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Only exactly "-500" is exempt. "403.500" starts the timer here, while getPermissions would
     * refresh the clock for it.
     */
    @Override
    public MessageUserController getUserAccounts(String gatewayId) throws RestServicesException {
        MessageUserController results = restServicesManager.getUserService().getUserAccounts(gatewayId);
        if (results != null && results.status != null && !results.status.equals("0")) {
            serviceError = restServicesManager.getUserService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.equals("-500")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return results;
    }

    /**
     * Applies action to one program; any error starts the timer. The list overload further down
     * does the same for several ids in one call.
     */
    @Override
    public BaseMessageLong manipulateProgram(String gatewayId, String programId, String action) throws RestServicesException {
        BaseMessageLong status = restServicesManager.getProgramService().manipulateProgram(gatewayId, programId, action);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getProgramService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Returns the error stored by the most recent checking wrapper on this instance; reading it
     * does not reset it.
     */
    @Override
    public ServiceError getLastError() {
        return serviceError;
    }

    /**
     * Both overloads delegate directly; the second also passes an EServiceRecovery to the services
     * manager.
     */
    @Override
    public EServiceClient getEServiceClientForHost(String gatewayId, String sessionID, String host) {
        return restServicesManager.getEServiceClientForHost(gatewayId, sessionID, host);
    }

    @Override
    public EServiceClient getEServiceClientForHost(String gatewayId, String sessionID, String host, EServiceRecovery eServiceRecovery) {
        return restServicesManager.getEServiceClientForHost(gatewayId, sessionID, host, eServiceRecovery);
    }

    /**
     * Deletes the inbox entries by id without a status check; serviceError and the clock keep
     * their previous state.
     */
    @Override
    public BaseMessageString deleteInboxes(String gatewayId, ArrayList<Long> inboxIds) throws RestServicesException {
        BaseMessageString status = restServicesManager.getInboxService().deleteInboxes(gatewayId, inboxIds);
        return status;
    }

    /**
     * Loads care alerts from the alert service; every recorded error starts the timer.
     */
    @Override
    public MessageCareAlertController getCareAlerts(String gatewayId) throws RestServicesException {
        MessageCareAlertController status = restServicesManager.getAlertService().getCareAlerts(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getAlertService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Errors whose code contains "404" (such as "404", "-404" or "404.100") refresh the clock
     * instead of starting the timer. Every other code, including "-500", starts it.
     */
    @Override
    public MessageCustomFilter getCustomFilter(String gatewayId, String filterId)
            throws RestServicesException {

        MessageCustomFilter status = restServicesManager.getInboxService().getCustomFilter(gatewayId, filterId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getInboxService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError != null && serviceError.status != null && !serviceError.status.contains("404")) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }


        return status;
    }

    /**
     * Calls customizeDeviceLogs with the filter and its id; any error starts the timer.
     */
    @Override
    public MessageGenericReturn setCustomFilter(String gatewayId, InboxFilter filter, String filterId) throws RestServicesException {
        MessageGenericReturn status = restServicesManager.getInboxService().customizeDeviceLogs(gatewayId, filter, filterId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getInboxService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }

        return status;
    }

    @Override
    public BaseMessageString deleteCustomFilter(String gatewayId) throws RestServicesException {
        BaseMessageString status = restServicesManager.getInboxService().deleteCustomFilter(gatewayId);
        if (status != null && status.status != null && !status.status.equals("0")) {
            // The error is read from the inbox service that made the call.
            serviceError = restServicesManager.getInboxService().getLastError();
        } else {
            serviceError = null;
        }

        // Only exactly "404" and "-404" are exempt, a narrower match than getCustomFilter's
        // contains("404"), so "404.100" starts the timer here.
        if (serviceError != null && serviceError.status != null && !("404".equals(serviceError.status)) && !("-404".equals(serviceError.status))) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }


        return status;
    }

    /**
     * Same flow as the single-id manipulateProgram, with the whole id list passed in one service
     * call.
     */
    @Override
    public BaseMessageLong manipulateProgram(String gatewayId, ArrayList<Integer> programIds, String action) throws RestServicesException {
        BaseMessageLong status = restServicesManager.getProgramService().manipulateProgram(gatewayId, programIds, action);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getProgramService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return status;
    }

    /**
     * Any program-service error starts the timer; success refreshes the clock.
     */
    @Override
    public MessageProgramCategory getProgramCategories(String gatewayId) throws RestServicesException {
        MessageProgramCategory programCategoryStatus = restServicesManager.getProgramService().getProgramCategories(gatewayId);
        if (programCategoryStatus != null && programCategoryStatus.status != null && !programCategoryStatus.status.equals("0")) {
            serviceError = restServicesManager.getProgramService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return programCategoryStatus;
    }

    /**
     * Handled like getProgramCategories: any error starts the timer, and success refreshes the
     * clock.
     */
    @Override
    public MessageCondensedProgram getCannedPrograms(String gatewayId) throws RestServicesException {
        MessageCondensedProgram cannedProgramStatus = restServicesManager.getProgramService().getCannedPrograms(gatewayId);
        if (cannedProgramStatus != null && cannedProgramStatus.status != null && !cannedProgramStatus.status.equals("0")) {
            serviceError = restServicesManager.getProgramService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return cannedProgramStatus;
    }

    /**
     * Returns the contacts service's MessageOpt directly; no error is recorded and the clock is
     * not touched.
     */
    @Override
    public MessageOpt authenticateEmail(String gatewayId, ArrayList<String> emailList) throws RestServicesException {
        return restServicesManager.getContactsService().authenticateEmail(gatewayId, emailList);
    }

    @Override
    public GlobalPreferenceService getGlobalPreferenceService() {
        return restServicesManager.getGlobalPreferenceService();
    }

    /**
     * Not an override. Reads one user's profile through the global preference service, and any
     * error starts the timer.
     */
    public MessageUserProfile getUserProfile(String gatewayId, String userId) throws RestServicesException {
        MessageUserProfile obj = restServicesManager.getGlobalPreferenceService().getUserProfile(gatewayId, userId);
        if (obj != null && obj.status != null && !obj.status.equals("0")) {
            serviceError = restServicesManager.getGlobalPreferenceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return obj;
    }

    @Override
    public TermsAndConditionService getTermsAndConditionService() {
        return restServicesManager.getTermsAndConditionService();
    }

    @Override
    public AppReportingService getAppReportingService() {
        return restServicesManager.getAppReportingService();
    }

    /**
     * Records or clears the error, but refreshClock(false) runs on every outcome and the timer
     * never starts.
     */
    @Override
    public BaseMessageString sendFeedBackCustomFilter(String gatewayId, String data, String feedbackType) throws RestServicesException {
        BaseMessageString status = restServicesManager.getInboxService().sendFeedbackDeviceFilters(gatewayId, data, feedbackType);
        if (status != null && status.status != null && !status.status.equals("0")) {
            serviceError = restServicesManager.getInboxService().getLastError();
        } else {
            serviceError = null;
        }
        DLAppData.instance().refreshClock(false);
        return status;
    }

    /**
     * Calls the service's makeDevice. On error no timer starts and the clock is not refreshed;
     * only success refreshes it.
     */
    @Override
    public MessageDeviceCreate createDevice(String gatewayId, Device device)
            throws RestServicesException {
        MessageDeviceCreate obj = restServicesManager.getDeviceService().makeDevice(gatewayId, device);
        if (obj != null && obj.status != null && !obj.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }

        if (serviceError == null) {
            DLAppData.instance().refreshClock(false);
        }
        return obj;
    }

    /**
     * A PushPreference carries the data for the new locatable object; any error starts the timer.
     */
    @Override
    public MessageLocationObject createLocatableObject(String gatewayId, PushPreference pushPreference)
            throws RestServicesException {
        MessageLocationObject obj = restServicesManager.getDeviceService().createLocatableObject(gatewayId, pushPreference);
        if (obj != null && obj.status != null && !obj.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return obj;
    }

    /**
     * Same handling as createLocatableObject, applied to the edit call.
     */
    @Override
    public MessageLocationObject editLocatableObject(String gatewayId, PushPreference pushPreference)
            throws RestServicesException {
        MessageLocationObject obj = restServicesManager.getDeviceService().editLocatableObject(gatewayId, pushPreference);
        if (obj != null && obj.status != null && !obj.status.equals("0")) {
            serviceError = restServicesManager.getDeviceService().getLastError();
        } else {
            serviceError = null;
        }
        if (serviceError != null) {
            DLAppData.instance().catchTime = new GregorianCalendar().getTimeInMillis() + 145000L;
            DLAppData.instance().startFinalTimer(serviceError.content);
        } else {
            DLAppData.instance().refreshClock(false);
        }
        return obj;
    }

    /**
     * This and the methods down to getDomainConfigData(domain, host) delegate directly and return
     * the service result with no status check, so serviceError and the clock keep their previous
     * state.
     */
    @Override
    public MessageDataUsageDetails getDataUsage() throws RestServicesException {
        MessageDataUsageDetails data = restServicesManager.getDataManagementService().getDataUsage();
        return data;
    }

    @Override
    public MessageSelfConnectWebToken getSelfConnectWebToken(String role) throws RestServicesException {
        MessageSelfConnectWebToken status = restServicesManager.getSelfConnectWebTokenService().getSelfConnectWebToken(role);
        return status;
    }

    @Override
    public BaseMessage initializePushAlarmOption(String gatewayId) throws RestServicesException {
        BaseMessage status = restServicesManager.getPushNotificationService().initializePushAlarmOption(gatewayId);
        return status;
    }

    @Override
    public BaseMessage initializePushMessaging(String gatewayId, PushPreference pushNotification) throws RestServicesException {
        BaseMessage status = restServicesManager.getPushNotificationService().initializePushMessaging(gatewayId, pushNotification);
        return status;
    }

    @Override
    public MessagePushPreference getPushPreference(String gatewayId, String deviceTokenId, String pushNotificationId, String macAddressId)
            throws RestServicesException {
        MessagePushPreference status = restServicesManager.getPushNotificationService().getPushPreference(gatewayId, deviceTokenId, pushNotificationId, macAddressId);
        return status;
    }

    @Override
    public BaseMessage setPushFilters(String gatewayId, PushPreference pushPreference)
            throws RestServicesException {
        BaseMessage status = restServicesManager.getPushNotificationService().setPushFilters(gatewayId, pushPreference);
        return status;
    }

    @Override
    public BaseMessage putPushFilters(String gatewayId, PushPreference pushPreference)
            throws RestServicesException {
        BaseMessage status = restServicesManager.getPushNotificationService().putPushFilters(gatewayId, pushPreference);
        return status;
    }

    @Override
    public BaseMessageString updateAutoPurgeSettings(String gatewayId, boolean autoDeleteValue) throws RestServicesException {
        BaseMessageString statusstr = restServicesManager.getDataManagementService().updateAutoPurgeSettings(gatewayId, autoDeleteValue);
        return statusstr;
    }

    @Override
    public HelpURL getHelpURLs() {
        return restServicesManager.getGlobalPreferenceService().getHelpURL();
    }

    @Override
    public PushPreference getPushPreference() {
        return restServicesManager.getPushNotificationService().getPushPreference();
    }

    @Override
    public PermitsData getPermitsData(String gatewayId)
            throws RestServicesException {
        PermitsData status = restServicesManager.getPermitsService().getPermitsData(gatewayId);
        return status;
    }

    @Override
    public BaseMessageString postPermitsData(String gatewayId, Permits permits) throws RestServicesException {
        BaseMessageString status = restServicesManager.getPermitsService().postPermitsData(gatewayId, permits);
        return status;
    }

    /**
     * The upper-case G must match the DataManager method this overrides; the File comes straight
     * from the permits service.
     */
    @Override
    public File GetInstructionPDF() {
        File instructionPDFFile = restServicesManager.getPermitsService().GetInstructionPDF();
        return instructionPDFFile;
    }

    @Override
    public BaseMessage getDomainConfigData(String domain, String host)
            throws RestServicesException {
        BaseMessage status = restServicesManager.getDomainService().getDomainConfigData(domain, host);
        return status;
    }

    /**
     * This getter and the setter below read and replace the domain config held by the domain
     * service, with no request and no error handling.
     */
    @Override
    public ConfigProperties getDomainConfigData() {
        return restServicesManager.getDomainService().getDomainConfigData();
    }

    @Override
    public void setDomainConfigData(ConfigProperties domainConfigProperties) {
        restServicesManager.getDomainService().setDomainConfigData(domainConfigProperties);
    }

    @Override
    public String getTGuardToken() {
        return restServicesManager.getUserService().getTGuardToken();
    }

    @Override
    public BaseMessageString reauthorSecToken(String gatewayId) throws RestServicesException {
        return null;
    }
}
