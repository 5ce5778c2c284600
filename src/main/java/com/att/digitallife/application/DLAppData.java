/*
 * Keeps the app-wide session state in one lazily created singleton: login host, the REST data
 * manager, user and gateway data, dashboard edits, camera streams and snapshots, alert counts,
 * time out alarms and open dialogs. The REST layer and screens store data through its setters, and
 * its query methods read it back, grouping devices by type, floor and room, grouping programs, and
 * mapping device types to icon and label resources. startEServiceClient opens the event stream for
 * the first gateway and routes each event to the cqid listener, the AppDataController and the
 * snapshot tasks. A drop shows a retry or log off dialog, and a reconnect pings the session. Time
 * out runs on two AlarmManager broadcasts to AlarmReceive: a warning one from scheduleAlarm and a
 * final one from startFinalTimer. Logout goes through normalizeInstance or LogoutCleanup, which
 * release camera streams, stop the event client and drop the singleton so that the next instance()
 * call builds a fresh one.
 */
package com.att.digitallife.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.rest.LoginCredential;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Dashboard.Dashboard;
import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Dashboard.NavigationShortcutData;
import com.att.app2.core.api.rest.data.Dashboard.ProgramId;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Device.SelfConnectDevice;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Filter.InboxFilter;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.data.UserProfiles.GatewayAddress;
import com.att.app2.core.api.rest.data.User.Capabilities;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.data.User.UserAuthentication;
import com.att.app2.core.api.rest.data.UserProfiles.BillingAddress;
import com.att.app2.core.api.rest.data.UserProfiles.BillingDetails;
import com.att.app2.core.api.rest.data.UserProfiles.SecurityQuestion;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.data.permits.Permits;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceController;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageGatewayAddress;
import com.att.app2.core.api.rest.schedule.ScheduleContent;
import com.att.app2.core.api.rest.service.eservice.EServiceClient;
import com.att.app2.core.api.rest.service.eservice.EServiceListener;
import com.att.app2.core.api.rest.service.eservice.EServiceRecovery;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.TransparentActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.api.RestManager;
import com.att.digitallife.asynctasks.AllSnapshotsAsyncTask;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.controllers.AppDataController;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.controllers.DeviceDataController;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.geofence.GeofenceController;
import com.att.digitallife.geofence.NamedGeofence;
import com.att.digitallife.interfaces.IAllSnapshotResultListener;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.ICqidNotificationListener;
import com.att.digitallife.interfaces.ILoginListener;
import com.att.digitallife.interfaces.IPlayCameraLiveFeedOnReturnListener;
import com.att.digitallife.interfaces.IPostExecuteListener;
import com.att.digitallife.interfaces.ISystemTimeoutMessage;
import com.att.digitallife.rtspview.CustomDLplayer;
import com.att.digitallife.utilities.AlarmReceive;
import com.att.digitallife.utilities.DeviceLocation;
import com.att.digitallife.utilities.ImageLoader;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * The constructor is private, so every caller reaches the shared state through instance(). Fields
 * are plain and mostly unsynchronized, so apart from the volatile flags, the AtomicBoolean and the
 * lock-guarded sets they are meant to be used from the UI thread.
 */
public class DLAppData implements DLCoreConst
{
	/**
	 * Event name reported through AppReportingAsyncTask when refreshClock's session ping does not
	 * return status "0".
	 */
	private static final String API_PING_FAIL = "api_ping_call_failed";
	/**
	 * A camera url containing this text makes closeLiveStreamSession close the session even while
	 * a camera is selected and a charge timeout is set.
	 */
	private static final String AUDIO_CGI = "audio.cgi";
	/**
	 * Event label that the event listener handles like a command acknowledgement, even when no
	 * cqid is pending for it.
	 */
	private static final String CAPTURE_BUTTON_PRESSED_LABEL = "capture-button-pressed";
	/**
	 * Device attribute read by the three test mode methods. Its value is either the text "null", a
	 * value starting with a comma, or an expiry part followed by a comma and more text.
	 */
	private static final String DLC_TEST_STATUS_ATTRIBUTE = "test-mode-expiry";
	private static final String ESERVICE_CRASH = "eservice_error";
	/**
	 * Event name reported through AppReportingAsyncTask each time the event client reconnects.
	 */
	private static final String ESERVICE_RECONNECT = "eservice_reconnect";
	/**
	 * Resource type passed to Utilities.getResourceByName, so the problem names given to
	 * showProblem are looked up as string resources.
	 */
	private static final String STRING = "string";
	/**
	 * Returned as is by getDeviceChangeRequestTimeout; nothing else in this class reads it.
	 */
	private static final int TIMEOUT = 30;

	public static final boolean groupUnLikeTypes = true;
	/**
	 * Length of the final countdown, 145000 ms or 145 seconds. startFinalTimer subtracts the time
	 * already passed since catchTime from it.
	 */
	public final int finalCountMiliSecs = 145000 ;
	public final boolean canLinkPrograms = true;
	/**
	 * Delay before the warning alarm in seconds. scheduleAlarm multiplies it by 1000, so the
	 * warning fires 430000 ms after each refresh.
	 */
	private final Long warningSecs = 430L;

	/**
	 * Pending tasks that cancelPendingItems interrupts and forgets. Adding to it must synchronize
	 * on the list, as cancelPendingItems does.
	 */
	private final List<Future> futures = new ArrayList<>();
	private final DeviceDataController deviceDataController = new DeviceDataController();
	private final DLAlarmManager alarmManager = new DLAlarmManager();
    /**
     * Single-thread executor that clearInstance shuts down. A shut down executor cannot accept
     * work again, so a new DLAppData is needed afterwards.
     */
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
	/**
	 * Dialogs added by registerDialog. Each one removes itself when dismissed, and closeAllDialogs
	 * dismisses and clears the rest.
	 */
	private final HashSet<Dialog> dialogSet = new HashSet<>();
	/**
	 * The "connection lost" dialog built in eserviceDropped; its buttons dismiss it through this
	 * field.
	 */
	public AlertDialog connectionDialog;
	/**
	 * Progress dialog shown by showProblem while the event stream is down. It is reused while it
	 * exists and dismissed and set to null on reconnect or drop.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * The singleton. clearInstance sets it to null, so references held elsewhere keep pointing at
	 * the old object while instance() builds a new one.
	 */
	private static DLAppData appInstance = null;
	/**
	 * Reference time in ms for the final countdown; 0 means none. MyHandler sets it to "now" when
	 * a timeout message arrives with no activity, and the ping failure paths set it to now plus
	 * finalCountMiliSecs.
	 */
	public static long catchTime;

	private LoginCredential selectedLoginCredential;
	private UserAuthentication userAuthentication;
	private UserProfile MasterUser;
	private ContactInfo contactInfo;
	private GatewayAddress address;
	private Capabilities capabilities;
	private List<LoginCredential> loginCredentials;
	private int numberOfUserProfiles;
	private ArrayList<UserProfile> arrayListUserProfiles;
	private ArrayList<Contact> arrayListEmergencyContacts;
	private ArrayList<SecurityQuestion> arrayListAllSecurityQuestions;

	private Device currentLiveCameraSelectedDevice;
	private Device currentScrollLiveCameraSelectedDevice;

	private ArrayList<SelfConnectDevice> selfConnectDevices;

	private Dashboard dashboard;
	private Dashboard dashboardToEdit;
	private ArrayList<Item> customizedDashboardList;
	private ArrayList<Item> customizedDashboardClonedList;
	/**
	 * The icon maps below start as null and are built on first use by their getters, then kept for
	 * the life of this instance.
	 */
	private Map<String, Integer> deviceToIconMap = null;
	private Map<String, Integer> deviceToBlackIconMap = null;
	private Map<String, Integer> deviceToPurpleIconMap = null;
	private Map<String, Integer> deviceToOrangeIconMap = null;
	private Map<String, Integer> deviceOfflineIconMap = null;
    /**
     * Reused result of getDevicesOnDashBoard. It is cleared and refilled on every call, so callers
     * holding it see the latest contents.
     */
    private final Map<String, Item> devicesOnDashBoardMap = new HashMap<>();
	private HashMap<String, DeviceConfig> deviceConfig;
	private Map<String, Integer> dashboardOneWayIconsMap = null;
	private DataManager restManager;
	private Gateway gateway;
	private EServiceClient eClient;
	private PushPreference pushFilter;
	/**
	 * Receives time out and login messages. Its mActivity field is the activity that dialogs,
	 * toasts and logout cleanup are shown or run on, and clearInstance sets the handler to null.
	 */
	public MyHandler singleHandler;

	public boolean POP_UP_SHOWN = false;

    public boolean isLogOff = false;

	public Uri deepData = null;

	public boolean isSessionAlive = false;

	public boolean onPrograms = false;

	/**
	 * Volatile because command acknowledgement state is read and written from different threads.
	 */
	public volatile boolean cmdAckListener = false;

	public volatile String operation = "";

    public String commandOperation = null;

	/**
	 * Schedule name and id start as the text "null" rather than a null reference until set.
	 */
	private String scheduleName = "null";
	private String scheduleID = "null";
	public String registrationId;
	public static boolean bShowNeverShowSuggestion;

	public Boolean didIArmUsingThisDevice = false;
	public Boolean didIArmUsingArmingPage = false;
	public Integer selectedActionIndex ;

	public CondensedProgram selectedProgram = new CondensedProgram();
	public ArrayList<CondensedProgram> cannedRules;
	public LinkedHashMap<String, Object> cannedOne = new LinkedHashMap<>();
	public Boolean locationRegistrationProcess = false;

	public boolean session;
    public static boolean bChatAuthPending;
	/**
	 * Built once per instance and only runs LogoutCleanup when started. A Thread can be started
	 * only once, so a second start on the same object throws IllegalThreadStateException.
	 */
	public Thread cleanData = new Thread(new LogoutCleanup());
	public ArrayList<CondensedProgram> stpCompliantPrograms = new ArrayList<>();

	public Boolean forceHideStpWidget = false ;
	public NamedGeofence homeGeofenceData;
	public AlertDialog alertDialog;
	public HashMap<String, String> pushIssue = new HashMap<>();
	public Integer chargeTimeout = 0;
	public boolean showTransparency;
	private boolean solutionCenterSupported = true;
	private ArrayList<CondensedProgram> ProgramSuggestions = new ArrayList<>();

	/**
	 * Atomic because the event client callbacks, background tasks and the LogoutCleanup thread all
	 * set it.
	 */
	private AtomicBoolean eServiceConnectedState = new AtomicBoolean(false);

	/**
	 * Runs on the first instance() call. It reads preferences through the application context, so
	 * that context must already exist. The no-argument Handler constructor binds to the calling
	 * thread's Looper, so the first call must come from a thread that has one, such as the main
	 * thread.
	 */
	private DLAppData() {
		this.loadLoginCredentials();
		DLAppData.this.singleHandler = new MyHandler();
	}

    private ConfigProperties domainConfig;
    private Boolean international = null;
    private Map<Floor, Map<Room, Integer>> alertsDeviceRoomMap;
    private Map<String, Integer> alertsDeviceTypeMap;
    private Boolean isScheduleTaskRunning = false;
    private static HashMap<String, SnapShot> snapshotsMap;
    private AllSnapshotsAsyncTask allSnapshotsAsyncTask;
    /**
     * Set to -1 when no jump target has been chosen.
     */
    private int mJumpFromCameraFullScreenTo = -1;
    private AlertsMap deviceAlerts = new AlertsMap();
    private UserProfile mUserProfile = null;
    private BillingAddress billingAddress = null;
    private BillingDetails billingDetails = null;
	private InboxFilter deviceLogCustomFilter;
	private StringBuilder gatewayInstallationAddress = new StringBuilder();
	private boolean isDevicesDataLoaded = false;
	private boolean isUserAction = false;
	private CondensedProgram targetCannedProgram = null;
	private boolean isHereToSetThirdQuestion = false;
	private boolean masterControlForDoorLocksFlag = false;
	private boolean masterControlForLightsFlag = false;
	/**
	 * Three-state cache for devicesAvailable(): -1 not yet computed, 0 no displayable device, 1 at
	 * least one.
	 */
	private int devicesAvailable = -1;
	private IPlayCameraLiveFeedOnReturnListener playCameraLiveFeedOnReturnListener;
	private Object pendingNavigationItem = null;

	/**
	 * Holds any object a screen wants to navigate to later; this class only stores and returns it.
	 */
	public Object getPendingNavigationItem() {
		return pendingNavigationItem;
	}

	public void setPendingNavigationItem(Object item) {
		pendingNavigationItem = item;
	}

	/**
	 * Sets a Dashboard to be edited
	 */
	public void setDashboardToEdit(Dashboard dashboard){
		dashboardToEdit = dashboard;
	}

	/**
	 * Gets Dashboard to be edited
	 */
	public Dashboard getDashboardToEdit(){
		return dashboardToEdit;
	}

	/**
	 * Synchronized so that two threads making the first call do not build two instances. After
	 * clearInstance the next call constructs a new object, which reloads credentials and creates a
	 * new handler.
	 */
	public static synchronized DLAppData instance(){
		if (appInstance == null)
			appInstance = new DLAppData();
		return appInstance;
	}

	public boolean isSolutionCenterSupported()
	{
		return solutionCenterSupported;
	}

	public void setSolutionCenterSupported(boolean solutionCenterSupported)
	{
		this.solutionCenterSupported = solutionCenterSupported;
	}

	/**
	 * Reads the flag that connected and reConnected set to true and that eserviceDropped and
	 * LogoutCleanup set to false.
	 */
	public boolean getEServiceConnectedState()
	{
		return this.eServiceConnectedState.get();
	}

	public void saveEServiceConnectedState(boolean state)
	{
		this.eServiceConnectedState.set(state);
	}

	public InboxFilter getDeviceLogCustomFilter() {
		return deviceLogCustomFilter;
	}

	public void setDeviceLogCustomFilter(InboxFilter filter) {
		deviceLogCustomFilter = filter;
	}

    public ConfigProperties getDomainConfig() {
        return domainConfig;
    }

    public void setDomainConfig(ConfigProperties domainConfig) {
        this.domainConfig = domainConfig;
    }

	public DLAlarmManager getAlarmManager()
	{
		return alarmManager;
	}

	/**
	 * Returns the builder itself, so callers see text appended later by
	 * setGatewayInstallationAdress. Each successful fetch appends again without clearing what is
	 * already there.
	 */
	public StringBuilder getGatewayInstallationAddress() {
		return gatewayInstallationAddress;
	}

	public void setGatewayInstallationAddress(StringBuilder gatewayInstallationAddress) {
		this.gatewayInstallationAddress = gatewayInstallationAddress;
	}

	public UserProfile getUserProfile() {
		return mUserProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		mUserProfile = userProfile;
	}

	public BillingAddress getBillingAddress() {
		return billingAddress;
	}

	public BillingDetails getBillingDetails() {
		return billingDetails;
	}

	public void setBillingAddress(BillingAddress billingAddress) {
		this.billingAddress = billingAddress;
	}

	public void setBillingDetails(BillingDetails billingDetails) {
		this.billingDetails = billingDetails;
	}

    /**
     * Created on the first addCqidToMap call, so the lookup methods check it for null. Keys are
     * command cookies and values are the requests waiting for an answer.
     */
    private Map<String, DeviceChangeRequest> cqidList;


    /**
     * A second request with the same cookie replaces the first one.
     */
    public void addCqidToMap(String cqidCookie, DeviceChangeRequest dcr){
        if(cqidList == null){
            cqidList = new HashMap<>();
        }
        cqidList.put(cqidCookie, dcr);
    }

	/**
	 * Returns null when the map was never created or holds no entry for the cookie.
	 */
	public DeviceChangeRequest getCqidValueDeviceGuid(String cqid){
        if(cqidList != null && cqidList.containsKey(cqid)){
            return cqidList.get(cqid);
        }
        return null;
	}

	public void removeCqidValueDeviceGuid(String cqid){
        if(cqidList != null && cqidList.containsKey(cqid)){
            cqidList.remove(cqid);
        }
	}

	/**
	 * cancel(true) also interrupts tasks that are already running. The list is emptied while the
	 * lock is held, so a concurrent add waits and is not lost.
	 */
	public void cancelPendingItems(){
		synchronized (futures) {
			for (Future f : futures){
				f.cancel(true);
			}
			futures.clear();
		}
	}

	/**
	 * Each dismiss listener is removed before dismiss. The listener set by registerDialog removes
	 * the dialog from dialogSet, and changing the set inside this for-each loop would throw
	 * ConcurrentModificationException.
	 */
	public void closeAllDialogs(){
        for(Dialog d : dialogSet){
            try{
            	d.setOnDismissListener(null);
                d.dismiss();
            }catch (Exception e){
            	//silently ignore
            }
        }
		dialogSet.clear();
    }

	/**
	 * Timers are cancelled first so no alarm fires during cleanup. If the current activity
	 * implements ISystemTimeoutMessage it runs logout cleanup; otherwise the state is reset and
	 * the process exits.
	 */
	public void closeApp()
	{
        cancelAutoLogOffTimers();
		closeAllDialogs();
        if(singleHandler!=null && singleHandler.mActivity!=null && ISystemTimeoutMessage.class.isInstance(singleHandler.mActivity)){
				((ISystemTimeoutMessage)singleHandler.mActivity).doLogoutCleanup(false);
		}else{
			normalizeInstance();
			System.exit(0);
		}
	}


	/**
	 * Uses the first gateway of the user details. An empty gateway list makes get(0) throw.
	 */
	public Gateway getCurrentGateway() {
		return (restManager !=null && restManager.getUserService().getUserDetails() !=null) ? (restManager.getUserService().getUserDetails().getGateways()).get(0)  : null;
	}

	/**
	 * Builds a list with one credential whose host comes from the system property backend.host, or
	 * the default host when the property is absent.
	 */
	private void loadLoginCredentials() {
		loginCredentials = new ArrayList<LoginCredential>();
		loginCredentials.add(new LoginCredential("PRODUCTION:", System.getProperty("backend.host", "api.service.example"), true, "",""));

		int indexOfSelectedCredential=0;
		// A stored value equal to "value" selects index 0. Any other value must parse as an
		// integer, or parseInt throws NumberFormatException.
		if(Utilities.getInstance().readPreferences("lastHostName", DigitalLifeApplication.getAppContext()).equalsIgnoreCase("value")){
			indexOfSelectedCredential =0;
		}else{
			indexOfSelectedCredential = Integer.parseInt(Utilities.getInstance().readPreferences("lastHostName", DigitalLifeApplication.getAppContext()));
		}
		// With a single credential, a stored index of 1 or more falls back to 0; for example "3"
		// gives 0.
		if(indexOfSelectedCredential >= loginCredentials.size()){
			indexOfSelectedCredential=0;
		}
		selectedLoginCredential = loginCredentials.get(indexOfSelectedCredential);
	}

	public LoginCredential getSelectedLoginCredential() {
		return selectedLoginCredential;
	}

	public void setSelectedLoginCredential(LoginCredential selectedLoginCredential) {
		this.selectedLoginCredential = selectedLoginCredential;
	}

	public String getServerURL() {
		return selectedLoginCredential.getHostDomainName();
	}

	/**
	 * Returns the title text before its first colon; for example "PRODUCTION:" gives "PRODUCTION".
	 * The title must contain a colon, because indexOf returns -1 otherwise and substring throws.
	 */
	public String getServerEnv(){
		String srvEnv = selectedLoginCredential.getTitle();
		srvEnv = srvEnv.substring(0,srvEnv.indexOf(":"));
		return srvEnv;

	}

	public List<LoginCredential> getLoginCredentials() {
		return loginCredentials;
	}

	public int getNumberOfUserProfiles() {
		return numberOfUserProfiles;
	}

	public void setNumberOfUserProfiles(int numberOfUserProfiles) {
		this.numberOfUserProfiles = numberOfUserProfiles;
	}

	public ArrayList<UserProfile> getArrayListUserProfiles() {
		return arrayListUserProfiles;
	}

	public void setArrayListUserProfiles(ArrayList<UserProfile> arrayListUserProfiles) {
		this.arrayListUserProfiles = arrayListUserProfiles;
	}

	public ArrayList<Contact> getArrayListEmergencyContacts() {
		return arrayListEmergencyContacts;
	}

	public void setArrayListEmergencyContacts(ArrayList<Contact> arrayListEmergencyContacts) {
		this.arrayListEmergencyContacts = arrayListEmergencyContacts;
	}

	public UserAuthentication getUserAuthentication() {
		return userAuthentication;
	}

	public void setUserAuthentication(UserAuthentication userAuthentication) {
		this.userAuthentication = userAuthentication;
	}

	public ArrayList<SecurityQuestion> getAllSecurityQuestions() {
		return arrayListAllSecurityQuestions;
	}

	public void setArrayListAllSecurityQuestions(ArrayList<SecurityQuestion> arrayListAllSecurityQuestions) {
		this.arrayListAllSecurityQuestions = arrayListAllSecurityQuestions;
	}

	/**
	 * Creates the REST manager on first use with the host of the selected credential. Use
	 * isRestManagerNull to test for one without creating it.
	 */
	public DataManager getRestManager() {
		if(restManager == null) {
			restManager = new RestManager(selectedLoginCredential.getHostDomainName());
		}
		return restManager;
	}

	public void setRestManager(RestManager restManager) {
		this.restManager = restManager;
	}

	public boolean isRestManagerNull() {
		return restManager ==null ? true : false;
	}

	public Gateway getGateway() {
		return gateway;
	}

	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
	}

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public GatewayAddress getAddress() {
		return address;
	}

	public void setAddress(GatewayAddress address) {
		this.address = address;
	}

	public Capabilities getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(Capabilities capabilities) {
		this.capabilities = capabilities;
	}

	/**
	 * Reads the attribute from user device "0", the gateway device. The result is true when the
	 * attribute could not be read (null), or when its value is neither the text "null" nor starts
	 * with a comma.
	 */
	public boolean isDLCInTestMode(){

		String testExpiryStr =null;
		Device gatewayDevice = DLAppData.instance().getRestManager().getDeviceService().getUserDevice("0");
		try{
			if(gatewayDevice!=null)
				testExpiryStr = gatewayDevice.getAttributeValue(DLC_TEST_STATUS_ATTRIBUTE);
		}catch (Exception e) {}

		if(testExpiryStr == null || (!testExpiryStr.equals("null") && !testExpiryStr.startsWith(","))){
			return true;
		}

		return false;
	}

	/**
	 * Returns the part before the first comma. For example "3600,x" gives "3600", and ",x" or
	 * "null" gives null. An empty part before the comma also gives null.
	 */
	public String getDLCInTestModeRemainingTime() {
		String testExpiryStr = null;
		Device gatewayDevice = DLAppData.instance().getRestManager().getDeviceService().getUserDevice("0");
		try{
			if(gatewayDevice!=null)
				testExpiryStr = gatewayDevice.getAttributeValue(DLC_TEST_STATUS_ATTRIBUTE);
		}catch (Exception e) {}
		if(testExpiryStr == null || testExpiryStr.equals("null") || testExpiryStr.startsWith(",")){
			return null;
		} else {

			testExpiryStr = testExpiryStr.substring(0, testExpiryStr.indexOf(","));
			if(testExpiryStr.length() > 0)
				return testExpiryStr;
			else
				return null;
		}

	}


	/**
	 * Returns false for a null device, a missing attribute, the text "null" or a value starting
	 * with a comma, and true for any other value.
	 */
	public boolean isDeviceInTestMode(Device device){
		String testExpiryStr =null;
			try{
				if(device !=null)
					testExpiryStr = device.getAttributeValue(DLC_TEST_STATUS_ATTRIBUTE);
			}catch (Exception e) {}

		if(testExpiryStr == null || testExpiryStr.equals("null") || testExpiryStr.startsWith(",")){
			return false;
		}else {
			return true;
		}


	}

	/**
	 * Reads the restManager field directly, so getRestManager must have been called earlier.
	 * Devices keep their source order within each type list, and an empty or null device list
	 * gives an empty map.
	 */
	public Map<String, ArrayList<Device>> getDevicesSortedByType() {
		ArrayList<Device> devices = restManager.getDeviceService().getUserDevices();
		Map<String, ArrayList<Device>> result = new HashMap<String, ArrayList<Device>>();

		if (devices != null && devices.size() > 0) {
			Iterator<Device> iterator = devices.iterator();

			while (iterator.hasNext()) {
				Device d = iterator.next();
				String key = d.getDeviceType();
				ArrayList<Device> al = null;

				if (result.containsKey(key)) {
					al = result.get(key);
				} else {
					al = new ArrayList<Device>();
				}

				al.add(d);
				result.put(key, al);
			}
		}
		return result;
	}

	/**
	 * Returns an empty list instead of throwing when there is no REST manager or device service.
	 * The type comparison ignores case, so "Camera" matches "camera".
	 */
	public ArrayList<Device> getDevicesofType(String type){

		if (restManager == null || restManager.getDeviceService() == null) {
			return new ArrayList<Device>();
		}
		ArrayList<Device> devices = restManager.getDeviceService().getUserDevices();
		ArrayList<Device> devicesOfType = new ArrayList<Device>();

		if (devices != null && devices.size() > 0) {
			Iterator<Device> iterator = devices.iterator();

			while (iterator.hasNext()) {
				Device d = iterator.next();
				if (type.equalsIgnoreCase(d.getDeviceType())) {

					devicesOfType.add(d);
				}
			}
		}
		return devicesOfType;
	}

	/**
	 * Computed once: the first device whose type has a config with display "true" stores 1, and
	 * otherwise 0 is stored. Later calls return the cached answer even after the device list
	 * changes, because nothing here resets the cache.
	 */
	public boolean devicesAvailable(){
		if(devicesAvailable == -1){
			ArrayList<Device> devices = restManager.getDeviceService().getUserDevices();
			HashMap<String,DeviceConfig> deviceConfig = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
			if (devices != null && devices.size() > 0) {
				Iterator<Device> iterator = devices.iterator();

				while (iterator.hasNext()) {
					Device d = iterator.next();
					if(deviceConfig.get(d.getDeviceType())!=null && "true".equalsIgnoreCase(deviceConfig.get(d.getDeviceType()).getDisplay())){
						devicesAvailable =1;
						return true;
					}
				}
			}
			devicesAvailable =0;
		}
		return devicesAvailable==-1 || devicesAvailable ==1 ? true : false;
	}

	public HashMap<String,DeviceConfig> getDeviceConfig(){
		return deviceConfig;
	}

	public void setDeviceConfig(HashMap<String,DeviceConfig> deviceConfig){
		this.deviceConfig = deviceConfig;
	}
	public void clearDeviceConfig()
	{
		this.deviceConfig = null;
	}

	public DeviceDataController getDeviceDataController(){
		return deviceDataController;
	}

	/**
	 * Decided once from the flavor string resource: any value other than "DL" counts as
	 * international.
	 */
	public boolean isInternational()
	{
		if(international == null)
		{
			international = !"DL".equals(DigitalLifeApplication.getAppContext().getResources().getString(R.string.flavor));
		}
		return international;
	}

	/**
	 * Closes every tracked camera url in the background, then waits until CloseLiveStreamSession
	 * has removed them all, checking every 100 ms for at most 10000 ms (100 checks).
	 */
	public class LogoutCleanup implements Runnable
	{
		@Override
		public void run()
		{
			DLAppData.instance().releaseAllIndirectUrlConnections();

			int count = 10000;
			DLAppData.instance().saveEServiceConnectedState(false);
			while (!DLAppData.instance().areAllURLsReleased() && count > 0) {
				try{
					Thread.sleep(100);
				}catch (InterruptedException ie){

				}
				count=count-100;
			}

			// The domain config is saved before clearInstance so it can be put back. After
			// clearInstance, each DLAppData.instance() call below builds and then updates the new
			// singleton, not the old one.
			ConfigProperties propsHold = DLAppData.instance().getDomainConfig();
			DLAppData.instance().setRestManager(null);
			DLAppData.instance().clearInstance();
			DLAppData.instance().cannedOne = new LinkedHashMap<String, Object>();
			DLAppData.instance().selectedProgram = new CondensedProgram();
			DLAppData.instance().setUserAuthentication(null);
			DLAppData.instance().setDomainConfig(propsHold);
		}
	}

	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	private ICqidNotificationListener cqidEventListener;
	public void clearCQIDEventListener() {
		cqidEventListener=null;
	}

	public void setCQIDEventListener(ICqidNotificationListener listener) {
		cqidEventListener=listener;
	}

	/**
	 * Any running client is shut down first, so each call leaves exactly one client. If the client
	 * cannot be built, for example because there is no user detail or gateway, the app logs out
	 * through the current activity or resets and exits, then returns.
	 */
	public void startEServiceClient(int operationTimeout) {
		LLog.d("Starting eService Client");

		if (eClient != null)
		{
			eClient.shutdown();
		}
		eClient = null;
		try
		{
			EServiceRecovery recovery = new EServiceRecovery(Integer.MAX_VALUE, operationTimeout);
			// The client is opened for the first gateway's id, and the current time in
			// milliseconds is passed as a string to tell this connection apart.
			eClient = instance().getRestManager().getEServiceClientForHost(getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), "" + Calendar.getInstance().getTime().getTime(), selectedLoginCredential.getHostDomainName(), recovery);
		}
		catch (Exception e)
		{
			if (singleHandler != null && singleHandler.mActivity != null
					&& ISystemTimeoutMessage.class.isInstance(singleHandler.mActivity)) {
				((ISystemTimeoutMessage) singleHandler.mActivity).doLogoutCleanup(false);
			} else {
				normalizeInstance();
				System.exit(0);
			}
			return;
		}
		// Show-all and the listener are set before start(), so the listener is attached from the
		// moment the client runs.
		eClient.setShowAllEvents(true);
		eClient.addListener(new EServiceListener()
		{
			@Override
			public void eventRecieved(Map<String, String> eventData)
			{
				// Events whose "servicecommand" entry is non-empty are skipped entirely; only
				// device change events are turned into DeviceChangeRequest objects.
				if (!StringUtils.isNotEmpty(eventData.get("servicecommand"))) {
					DeviceChangeRequest dcr = new DeviceChangeRequest(eventData);
					LLog.d("Eservice EventData DCR: "+dcr.toString());

					LLog.d("DeviceChangeRequest type: " + dcr.getType());
					// A cqid event only counts when a request is pending for the same cookie and
					// the same device id. The listener then gets the stored request, and the entry
					// is removed so a repeat event is ignored.
					if (eventData.containsKey("cqid"))
					{
						String cookie = dcr.getCQID();

						if (cookie != null) {
							DeviceChangeRequest _dcr = getCqidValueDeviceGuid(cookie);
							if (_dcr != null && _dcr.getDeviceId().equals(dcr.getDeviceId())) {
                                if(cqidEventListener != null) {
                                    cqidEventListener.onCQIDEventListener(dcr.getCQID(), _dcr);
                                }
								DLAppData.instance().removeCqidValueDeviceGuid(dcr.getCQID());
							}
						}
					} else if (eventData.containsKey("label"))
					{
						// A capture-button event is passed to the listener with the event's own
						// request, since no stored request exists for it, and then any pending
						// entry for its cqid is dropped.
						if (dcr.getLabel() != null && CAPTURE_BUTTON_PRESSED_LABEL.equalsIgnoreCase(dcr.getLabel()))
						{
							if (cqidEventListener != null)
							{
								cqidEventListener.onCQIDEventListener(dcr.getCQID(), dcr);
							}
							DLAppData.instance().removeCqidValueDeviceGuid(dcr.getCQID());
						}


					}

					// Type 2 events go to eserviceUpdate, and a "snapshot" label also fetches that
					// camera's new image. Type 1 events go to eserviceEventUpdate. Others are only
					// logged.
					if (dcr.getType() == 2) {
						if (appDataController != null) {
							appDataController.eserviceUpdate(dcr);
						}

						if ("snapshot".equals(dcr.getLabel())) {
							updateDeviceSnapshotMap(dcr);
						}
					} else if (dcr.getType() == 1) {
						if (appDataController != null) {
							appDataController.eserviceEventUpdate(dcr);
						}
					} else if(dcr.getLabel()!=null && dcr.getLabel().equals("system-status")){
						Log.i("qa123", "system status:" + dcr.getNewValue()+"/"+dcr.getOldValue()+"/"+dcr.getCQID());
					}else {
						LLog.d("Other change request type - NOT HANDLED");
					}
				}
			}

			@Override
			public void showProblem(final String prob) {
				// Runs on the UI thread of the current activity. A visible app brings
				// TransparentActivity to the front; otherwise showTransparency records that it
				// should be shown later.
				if (singleHandler != null && singleHandler.mActivity != null) {
					singleHandler.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent openStartingPoint = new Intent(singleHandler.mActivity, TransparentActivity.class);
							openStartingPoint.setAction(Intent.ACTION_MAIN);
							openStartingPoint.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							if (DigitalLifeApplication.isActivityVisible()) {
								singleHandler.mActivity.startActivity(openStartingPoint);
							} else {
								showTransparency = true;
							}
							if (prob != null) {
								// One progress dialog is reused for repeated problems. Its message
								// is the string resource named by prob, drawn in the app font.
								if (mProgressDialog == null)
									mProgressDialog = new ProgressDialog(singleHandler.mActivity);
								SpannableString m;
								m = new SpannableString(Utilities.getInstance().getResourceByName(singleHandler.mActivity, prob, STRING));
								m.setSpan(new TypefaceSpan(singleHandler.mActivity, singleHandler.mActivity.getResources().getString(
										R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, m.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								mProgressDialog.setMessage(m);
								mProgressDialog.setCancelable(false);

								if (mProgressDialog.isShowing() == false)
									mProgressDialog.show();
							}
						}
					});
				}
			}

			@Override
			public void connected() {
                saveEServiceConnectedState(true);
			}

			@Override
			public void reConnected() {
				// Clears the transparency flag and the progress dialog first, so that the UI no
				// longer shows the stream as down.
				showTransparency = false;
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				mProgressDialog = null;
				saveEServiceConnectedState(true);

				new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ESERVICE_RECONNECT);

				// Pings on a pool thread. A status other than "0" starts the final countdown;
				// status "0" reloads all devices and, when that returns a result, rePullAlert
				// refreshes device state.
				AsyncTask<String, String, MessageDeviceController> debAsync = new AsyncTask<String, String, MessageDeviceController>() {
					@Override
					protected MessageDeviceController doInBackground(String... params) {
						try {
							if (!"0".equals(instance().getRestManager().getUserService().ping().status)) {
								try {
									DLAppData.instance();
									// Setting catchTime to now plus 145000 ms makes
									// startFinalTimer compute about now + (145000 - 145000) = now.
									// That is not after now, so the final alarm is set one second
									// ahead and the network error toast is shown.
									DLAppData.catchTime = new GregorianCalendar().getTimeInMillis() + DLAppData.instance().finalCountMiliSecs;
									DLAppData.instance().startFinalTimer(singleHandler != null
											&& singleHandler.mActivity != null
											? singleHandler.mActivity.getString(com.att.app2.core.R.string.session_expired) : "");
								} catch (Exception e) {
									if (singleHandler != null && singleHandler.mActivity != null
											&& ISystemTimeoutMessage.class.isInstance(singleHandler.mActivity)) {
										((ISystemTimeoutMessage) singleHandler.mActivity).doLogoutCleanup(false);
									} else {
										normalizeInstance();
										System.exit(0);
									}
								}
							} else {
								// Any exception from the ping or the device fetch returns null, so
								// onPostExecute skips rePullAlert.
								return getRestManager().getDeviceService().getDevicesAll(getGatewayId());

							}
						} catch (Exception e) {
							return null;
						}


						return null;
					}

					@Override
					protected void onPostExecute(MessageDeviceController result) {
						if (result != null) {
							// there was results
							rePullAlert();
						}
					}
				};
				debAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

				// After a reconnect, a TransparentActivity in front is asked to finish itself.
				if (singleHandler.mActivity != null) {
					singleHandler.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (singleHandler.mActivity instanceof TransparentActivity) {
								((TransparentActivity) singleHandler.mActivity).tryFinish();
							}
						}
					});
				}

			}

			@Override
			public void eserviceDropped(final String problem) {
				// Clears the progress dialog and marks the stream as down before waiting for an
				// activity.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
				saveEServiceConnectedState(false);

				if (singleHandler != null) {

					// Checks every 100 ms for an activity to show the dialog on. After 51 empty
					// checks the process exits.
					int counts = 0;

					// wait up to about five seconds for an activity to show the dialog on
					while (singleHandler.mActivity == null) {
						try {
							Thread.sleep(100);
							counts = counts + 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (counts > 50) {
							System.exit(0);
						}

					}

					singleHandler.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LayoutInflater inflater = singleHandler.mActivity.getLayoutInflater();
							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(singleHandler.mActivity, R.style.AppTheme));
							View dialogView = inflater.inflate(R.layout.dialog_delete_warning, null);
							// Shows the no-network text when there is no connection, and the
							// stream connection text otherwise.
							String s = !Utilities.getInstance().isNetworkAvailable() ? singleHandler.mActivity.getString(R.string.login_error_code_no_network) : singleHandler.mActivity.getString(R.string.eservice_connect);
							((TextView) dialogView.findViewById(R.id.tvInfo)).setText(s);
							TextView btnTryAgain = (TextView) dialogView.findViewById(R.id.btnCancel);
							btnTryAgain.setText(singleHandler.mActivity.getString(R.string.tryAgain));
							TextView btnLogOff = (TextView) dialogView.findViewById(R.id.btnDelete);
							btnLogOff.setText(singleHandler.mActivity.getString(R.string.system_dlc_offline_logout));
							DLAppData.instance().connectionDialog = builder.create();
							// Registering the dialog lets closeAllDialogs dismiss it during
							// logout.
							DLAppData.instance().registerDialog(DLAppData.instance().connectionDialog);
							btnTryAgain.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									connectionDialog.dismiss();
									// Passing false only reschedules the warning alarm when no
									// final alarm is pending (see scheduleAlarm), and skips the
									// session ping.
									instance().refreshClock(false);
									// Restarts the client from scratch, with 1650 passed as its
									// operation timeout.
									instance().startEServiceClient(1650);
								}
							});
							btnLogOff.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									connectionDialog.dismiss();
									// catchTime is reset before cleanup so no final countdown is
									// derived from an older time.
									DLAppData.catchTime = 0;
									if (singleHandler.mActivity instanceof ISystemTimeoutMessage) {
										((ISystemTimeoutMessage) singleHandler.mActivity).doLogoutCleanup(true);
									}
								}
							});
							// The custom view is set with zero padding on every side, and the
							// dialog cannot be cancelled by back or outside taps, so one of the
							// two buttons must be chosen.
							connectionDialog.setView(dialogView, 0, 0, 0, 0);
							connectionDialog.setCancelable(false);
							connectionDialog.show();
						}
					});
				}
			}

		});
		eClient.start();
	}

	/**
	 * Detaches listeners, stops the stream, cancels tasks and removes temp files, then resets
	 * session fields.
	 */
	public void normalizeInstance() {
		instance().getDomainConfig();
		instance().getDeviceDataController().clearDataChangeListener();
		instance().stopEServiceClient();
		instance().cancelPendingItems();
		instance().getDeviceDataController().clearAlarmChangeListener();
		Utilities.getInstance().cleanTemporaryFiles();
		instance().cannedRules = null;
		instance().selectedActionIndex = null;
		instance().session = false;

		instance();
		DLAppData.catchTime = 0;
		instance().setDeviceLogCustomFilter(null);
		// The REST manager and the singleton are dropped only when chargeTimeout is null or 0.
		// With a non-zero timeout the same instance and its data stay in place.
		if (instance().chargeTimeout == null || instance().chargeTimeout == 0) {
			instance().setRestManager(null);
			instance().clearInstance();
		}
		// If clearInstance ran above, these instance() calls build a new singleton and these
		// resets apply to it.
		instance().cannedOne = new LinkedHashMap<String, Object>();
		instance().selectedProgram = new CondensedProgram();
		instance().setUserAuthentication(null);
	}

	public void normalizeInstance(boolean keepConfig) {
		// The config is read before anything is cleared, so with keepConfig true it can be placed
		// on whichever instance remains at the end.
		ConfigProperties propsHold = instance().getDomainConfig();
		instance().getDeviceDataController().clearDataChangeListener();
		instance().stopEServiceClient();
		instance().cancelPendingItems();
		instance().getDeviceDataController().clearAlarmChangeListener();
		Utilities.getInstance().cleanTemporaryFiles();
		instance().cannedRules = null;
		instance().selectedActionIndex = null;
		instance().session = false;
		instance();
		DLAppData.catchTime = 0;
		instance().setDeviceLogCustomFilter(null);
		if (instance().chargeTimeout == null || instance().chargeTimeout == 0) {
			instance().setRestManager(null);
			instance().clearInstance();
		}
		instance().cannedOne = new LinkedHashMap<String, Object>();
		instance().selectedProgram = new CondensedProgram();
		instance().setUserAuthentication(null);
		// Without keepConfig, a new singleton starts with no domain config, while a kept one
		// retains its own.
		if (keepConfig) {
            instance().setDomainConfig(propsHold);
        }
	}

	/**
	 * Shuts the client down but keeps the reference; startEServiceClient replaces it.
	 */
	public void stopEServiceClient() {
		if (eClient != null) {
			eClient.shutdown();
		}
	}

	/**
	 * Refreshes the displayable flags, the alarm system status and the programs after a reconnect.
	 */
	void rePullAlert() {
		// Does nothing without an alarm system device. Any exception stops the refresh silently,
		// so some devices may already be updated.
		Device alarmManagerDevice = getDeviceDataController().getAlarmManagerDevice();
		LLog.d("rePull alert ", "null");
		if (alarmManagerDevice != null) {
			try {
				HashMap<String, DeviceConfig> deviceConfig = instance().getRestManager().getDeviceConfig();
				for (int i = 0; i < instance().getRestManager().getDeviceService().getUserDevices().size(); i++) {
					Device device = instance().getRestManager().getDeviceService().getUserDevices().get(i);
					// A device is displayable exactly when its type has an entry in the device
					// config, whatever that entry's display flag says.
					if (deviceConfig.containsKey(device.getDeviceType())) {
						device.setDisplayable(true);
					} else {
						device.setDisplayable(false);
					}
				}
				String systemStatus = alarmManagerDevice.getAttributeValue("system-status");
				// Publishes the stored system status as a change on the alarm system device so
				// listeners redraw with it; the old value is given as an empty string.
				DeviceChangeRequest statusDcr = new DeviceChangeRequest(getAlarmManagerID(), "system-status", systemStatus, "");
				getDeviceDataController().updateDeviceData(statusDcr, false);

				ArrayList<CondensedProgram> programs = instance().getRestManager().getProgramService().getCondensedPrograms();
				if (programs != null) {
					Iterator<CondensedProgram> iterator = programs.iterator();
					// Clears waitMode on every program so none is shown as waiting after the
					// reconnect.
					while (iterator.hasNext()) {
						iterator.next().waitMode = false;
					}
				}
				// A "rules-set" change on device "0" tells listeners that the program list may
				// have changed.
				DeviceChangeRequest rulesDcr = new DeviceChangeRequest("0", "rules-set", "", "");
				getDeviceDataController().updateDeviceData(rulesDcr, false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Groups the displayable devices by floor and room and counts the alerts per room.
	 */
	public Map<Floor, Map<Room, ArrayList<Device>>> getDevicesSortedByRoom() {
		// Result: floor, then room, then devices sorted by name. Only devices whose type config
		// has display "true" are included.
		Map<Floor, Map<Room, ArrayList<Device>>> result = new HashMap<Floor, Map<Room, ArrayList<Device>>>();
		// Per floor and room alert totals, saved through setDeviceRoomAlertsCount only when the
		// device list is non-empty. An empty list leaves the previous totals in place.
		Map<Floor, Map<Room, Integer>> roomAlertsCount = new HashMap<Floor, Map<Room, Integer>>();
		try {
			ArrayList<Device> devices = restManager.getDeviceService().getUserDevices();
			HashMap<String, DeviceConfig> deviceConfig = instance().getRestManager().getDeviceService().getDeviceConfig();
			if (devices != null && devices.size() > 0) {
				for (Device d : devices) {
					if (deviceConfig.get(d.getDeviceType()) == null
							|| !"true".equalsIgnoreCase(deviceConfig.get(d.getDeviceType()).getDisplay())) {
						continue;
					}
					Floor floor;
					Room room;
					Comparator<Device> nameComparator;
					// The three thermostat types are always placed on the default floor "0100" and
					// room "100", whatever their location attribute says.
					if (!"nest-thermostat".equals(d.getDeviceType()) && !"nest-thermostat-uk".equals(d.getDeviceType())
							&& !"tado-thermostat".equals(d.getDeviceType())) {
						String floorCode = "0100";
						String roomCode = "100";
						for (Attribute a : d.getAttributes()) {
							if ("location".equals(a.getLabel())) {
								String location = a.getValue();
								// A location needs at least 7 characters: the first 4 are the
								// floor code and the next 3 the room code. For example "0200105"
								// gives floor "0200" and room "105"; a shorter value or "null"
								// keeps the defaults.
								if (location != null && !"null".equalsIgnoreCase(location) && location.length() > 6) {
									floorCode = location.substring(0, 4);
									roomCode = location.substring(4, 7);
								}
							}
						}
						// Codes not found in the static location fall back to floor "0100" and
						// room "100".
						floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get(floorCode);
						if (floor == null) {
							floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get("0100");
						}
						room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get(roomCode);
						if (room == null) {
							room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get("100");
						}
						// Compares the last "name" attribute of each device; a device with no name
						// sorts as "".
						nameComparator = new Comparator<Device>() {
							@Override
							public int compare(Device lhs, Device rhs) {
								String s1 = "";
								String s2 = "";
								for (Attribute a : lhs.getAttributes()) {
									if ("name".equals(a.getLabel())) {
										s1 = a.getValue();
									}
								}
								for (Attribute a2 : rhs.getAttributes()) {
									if ("name".equals(a2.getLabel())) {
										s2 = a2.getValue();
									}
								}
								return s1.compareTo(s2);
							}
						};
					} else {
						floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get("0100");
						room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get("100");
						// For the thermostat types, a null name value is replaced by the
						// attribute's default value before comparing.
						nameComparator = new Comparator<Device>() {
							@Override
							public int compare(Device lhs, Device rhs) {
								String s1 = "";
								String s2 = "";
								for (Attribute a : lhs.getAttributes()) {
									if ("name".equals(a.getLabel())) {
										s1 = a.getValue();
										if (s1 == null) {
											s1 = a.getDefaultValue();
										}
									}
								}
								for (Attribute a2 : rhs.getAttributes()) {
									if ("name".equals(a2.getLabel())) {
										s2 = a2.getValue();
										if (s2 == null) {
											s2 = a2.getDefaultValue();
										}
									}
								}
								return s1.compareTo(s2);
							}
						};
					}

					Map<Room, ArrayList<Device>> floorMap;
					if (result.containsKey(floor)) {
						floorMap = result.get(floor);
					} else {
						floorMap = new HashMap<Room, ArrayList<Device>>();
					}

					ArrayList<Device> dl;
					if (floorMap.containsKey(room)) {
						dl = floorMap.get(room);
					} else {
						dl = new ArrayList<Device>();
					}

					dl.add(d);
					// The room list is sorted again after every add, so it is always in name
					// order.
					Collections.sort(dl, nameComparator);
					floorMap.put(room, dl);
					result.put(floor, floorMap);

					// Only devices with an alert entry count. The room total adds the size of that
					// device's alert list; for example 2 alerts plus 1 alert in one room gives 3.
					if (instance().getDeviceAlerts() != null
							&& instance().getDeviceAlerts().getAlerts().get(d.getDeviceGuid()) != null
							&& floor != null && room != null) {
						Map<Room, Integer> roomMap;
						if (roomAlertsCount.containsKey(floor)) {
							roomMap = roomAlertsCount.get(floor);
						} else {
							roomMap = new HashMap<Room, Integer>();
						}
						int alertCount = instance().getDeviceAlerts().getAlerts().get(d.getDeviceGuid()).size();
						roomMap.put(room, roomMap.containsKey(room) ? roomMap.get(room) + alertCount : alertCount);
						roomAlertsCount.put(floor, roomMap);
					}
				}
				// Any exception inside the loop is swallowed, and the partial result built so far
				// is returned.
				instance().setDeviceRoomAlertsCount(roomAlertsCount);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Groups the devices that may be placed on the dashboard by floor and room.
	 */
	public Map<Floor, Map<Room, ArrayList<Device>>> getEditShortCutDevicesSortedByRoom() {
		// Groups devices for the shortcut editor using the same floor and room rules as
		// getDevicesSortedByRoom.
		ArrayList<Device> devices = restManager.getDeviceService().getUserDevices();
		Map<Floor, Map<Room, ArrayList<Device>>> result = new HashMap<Floor, Map<Room, ArrayList<Device>>>();
		HashMap<String, DeviceConfig> deviceConfig = instance().getRestManager().getDeviceService().getDeviceConfig();
		ConfigProperties config = instance().getDomainConfig();
		ArrayList<String> widgetDeviceTypes;
		// A non-empty widget type list in the domain config further limits the devices to those
		// types; a missing or empty list allows every displayable type.
		if (config != null && config.getDashboardDeviceWidgetList() != null
				&& config.getDashboardDeviceWidgetList().size() > 0) {
			widgetDeviceTypes = config.getDashboardDeviceWidgetList();
		} else {
			widgetDeviceTypes = null;
		}

		if (devices != null && devices.size() > 0) {
			for (Device d : devices) {
				if (deviceConfig.get(d.getDeviceType()) == null
						|| !"true".equalsIgnoreCase(deviceConfig.get(d.getDeviceType()).getDisplay())
						|| (widgetDeviceTypes != null && !widgetDeviceTypes.contains(d.getDeviceType()))) {
					continue;
				}
				// Thermostat and camera types listed here, and devices with no or empty location,
				// skip this branch and are placed on the default floor and room below.
				if (!"nest-thermostat".equals(d.getDeviceType()) && !"nest-thermostat-uk".equals(d.getDeviceType())
						&& !"tado-thermostat".equals(d.getDeviceType()) && !"nestcam".equals(d.getDeviceType())
						&& d.getAttributeValue("location") != null && !d.getAttributeValue("location").equals("")) {
					for (Attribute a : d.getAttributes()) {
						if ("location".equals(a.getLabel())) {
							String location = a.getValue();
							String floorCode;
							String roomCode;
							// The 4 plus 3 character split matches getDevicesSortedByRoom. Values
							// that are too short or "null" use floor "0100" and room "100".
							if (location != null && !"null".equalsIgnoreCase(location) && location.length() > 6) {
								floorCode = location.substring(0, 4);
								roomCode = location.substring(4, 7);
							} else {
								roomCode = "100";
								floorCode = "0100";
							}

							Floor floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get(floorCode);
							if (floor == null) {
								floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get("0100");
							}
							Room room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get(roomCode);
							if (room == null) {
								room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get("100");
							}

							Map<Room, ArrayList<Device>> floorMap;
							if (result.containsKey(floor)) {
								floorMap = result.get(floor);
							} else {
								floorMap = new HashMap<Room, ArrayList<Device>>();
							}

							ArrayList<Device> dl;
							if (floorMap.containsKey(room)) {
								dl = floorMap.get(room);
							} else {
								dl = new ArrayList<Device>();
							}

							// The device is added once for each "location" attribute it has.
							dl.add(d);

							/** Custom comparator for sorting, different device names within Room/Floor.  */
							Collections.sort(dl, new Comparator<Device>() {
								@Override
								public int compare(Device lhs, Device rhs) {
									String s1 = "";
									String s2 = "";
									for (Attribute a1 : lhs.getAttributes()) {
										if ("name".equals(a1.getLabel())) {
											s1 = a1.getValue();
										}
									}
									for (Attribute a2 : rhs.getAttributes()) {
										if ("name".equals(a2.getLabel())) {
											s2 = a2.getValue();
										}
									}
									return s1.compareTo(s2);
								}
							});

							floorMap.put(room, dl);
							result.put(floor, floorMap);
						}
					}
					// Skips the default placement below for devices already placed by location.
					continue;
				}

				Floor floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get("0100");
				Room room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get("100");

				Map<Room, ArrayList<Device>> floorMap;
				if (result.containsKey(floor)) {
					floorMap = result.get(floor);
				} else {
					floorMap = new HashMap<Room, ArrayList<Device>>();
				}

				ArrayList<Device> dl;
				if (floorMap.containsKey(room)) {
					dl = floorMap.get(room);
				} else {
					dl = new ArrayList<Device>();
				}

				dl.add(d);

				/** Custom comparator for sorting, different device names within Room/Floor.  */
				Collections.sort(dl, new Comparator<Device>() {
					@Override
					public int compare(Device lhs, Device rhs) {
						String s1 = "";
						String s2 = "";
						for (Attribute a1 : lhs.getAttributes()) {
							if ("name".equals(a1.getLabel())) {
								s1 = a1.getValue();
							}
						}
						for (Attribute a2 : rhs.getAttributes()) {
							if ("name".equals(a2.getLabel())) {
								s2 = a2.getValue();
							}
						}
						// If either name is null the two devices compare as equal instead of
						// throwing.
						if (s1 != null && s2 != null) {
							return s1.compareTo(s2);
						}
						return 0;
					}
				});

				floorMap.put(room, dl);
				result.put(floor, floorMap);
			}
		}
		return result;
	}

	/**
	 * Resolves a location code (four floor digits followed by three room digits) to its floor and room.
	 */
	public DeviceLocation getDeviceLocation(String location) {
		// A null location gives floor "0100" and room "100". A location of 7 or more characters is
		// split 4 and 3.
		String floorCode = location;
		String roomCode;
		if (location != null && location.length() > 6) {
			floorCode = location.substring(0, 4);
			roomCode = location.substring(4, 7);
		} else {
			// A location of 6 or fewer characters is used as both the floor code and the room
			// code; for example "105" looks up floor "105" and room "105".
			roomCode = location;
		}
		if (floorCode == null || "null".equals(floorCode)) {
			floorCode = "0100";
		}
		if (roomCode == null || "null".equals(roomCode)) {
			roomCode = "100";
		}
		// Codes missing from the static location give null floor or room here; no default is
		// substituted on this path.
		try {
			Floor floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get(floorCode);
			Room room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get(roomCode);
			DeviceLocation deviceLocation = new DeviceLocation();
			deviceLocation.setFloor(floor);
			deviceLocation.setRoom(room);
			return deviceLocation;
		} catch (Exception e) {
			// Only an exception, such as no static location loaded, leads to the default floor and
			// room, or to null when there is no static location at all.
			if (instance().getRestManager().getLocationService().getStaticLocation() != null) {
				Floor floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get("0100");
				Room room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get("100");
				DeviceLocation deviceLocation = new DeviceLocation();
				deviceLocation.setFloor(floor);
				deviceLocation.setRoom(room);
				return deviceLocation;
			}
			return null;
		}
	}

	public Map<String, ArrayList<CondensedProgram>> getPrograms() {
		ArrayList<CondensedProgram> programs = instance().getRestManager().getProgramService().getCondensedPrograms();
		Map<String, ArrayList<CondensedProgram>> result = new HashMap<String, ArrayList<CondensedProgram>>();
		ArrayList<CondensedProgram> currentPrograms = new ArrayList<CondensedProgram>();
		// Stale programs are left out.
		for (CondensedProgram p : programs) {
			if (!p.isStale()) {
				currentPrograms.add(p);
			}
		}
		// sort by the part of the name after the last underscore
		Collections.sort(currentPrograms, new Comparator<CondensedProgram>() {
			@Override
			public int compare(CondensedProgram lhs, CondensedProgram rhs) {
				// Takes the text after the last underscore, compared ignoring case. For example
				// "x_Morning" and "y_evening" compare "Morning" with "evening", so evening comes
				// first. A name without "_" is compared whole, since lastIndexOf returns -1.
				return lhs.getName().substring(lhs.getName().lastIndexOf("_") + 1)
						.compareToIgnoreCase(rhs.getName().substring(rhs.getName().lastIndexOf("_") + 1));
			}
		});
		result.put("Programs", currentPrograms);
		return result;
	}

	public Map<String, ArrayList<CondensedProgram>> getProgramsSortedByType() {
		ArrayList<CondensedProgram> programs = instance().getRestManager().getProgramService().getCondensedPrograms();
		Map<String, ArrayList<CondensedProgram>> result = new HashMap<String, ArrayList<CondensedProgram>>();
		// Programs are grouped by type, keeping the service order inside each group.
		for (CondensedProgram p : programs) {
			ArrayList<CondensedProgram> pl;
			if (result.containsKey(p.getType())) {
				pl = result.get(p.getType());
			} else {
				pl = new ArrayList<CondensedProgram>();
			}
			pl.add(p);
			result.put(p.getType(), pl);
		}
		return result;
	}

	public Map<String, ArrayList<CondensedProgram>> getProgramsSortedByActivePaused() {
		ArrayList<CondensedProgram> programs = instance().getRestManager().getProgramService().getCondensedPrograms();
		// Sorts the list object the service returned, in place. Null names sort as the text
		// "null".
		Collections.sort(programs, new Comparator<CondensedProgram>() {
			@Override
			public int compare(CondensedProgram lhs, CondensedProgram rhs) {
				String name1 = lhs.getName() == null ? "null" : lhs.getName();
				String name2 = rhs.getName() == null ? "null" : rhs.getName();
				return name1.compareTo(name2);
			}
		});
		Map<String, ArrayList<CondensedProgram>> result = new HashMap<String, ArrayList<CondensedProgram>>();
		for (CondensedProgram p : programs) {
			// An active program goes under "Active", any other under "Paused".
			String key = p.isActive() ? "Active" : "Paused";
			ArrayList<CondensedProgram> pl;
			if (result.containsKey(key)) {
				pl = result.get(key);
			} else {
				pl = new ArrayList<CondensedProgram>();
			}
			pl.add(p);
			result.put(key, pl);
		}
		// Returning a TreeMap keeps "Active" ahead of "Paused" when iterating.
		return new TreeMap<String, ArrayList<CondensedProgram>>(result);
	}

	/**
	 * Maps every device id, navigation target and program id shown on the dashboard to its item.
	 */
	public Map<String, Item> getDevicesOnDashBoard() {
		// Reads the cloned item list, building it from the customized list on first use.
		ArrayList<Item> items = instance().getClonedCustomizedDashboardItemList();
		devicesOnDashBoardMap.clear();
		for (Item item : items) {
			if ("deviceType".equals(item.getIdentifier())) {
				Object data = item.getData();
				if (data instanceof DeviceData) {
					DeviceData deviceData = (DeviceData) data;
					// Also records whether the light and door lock items show a master control, as
					// a side effect of building the map.
					if ("light-control".equals(deviceData.getType())) {
						instance().setFlagForLightsMasterControl(deviceData.isMasterPresent());
					} else if ("door-lock".equals(deviceData.getType())) {
						instance().setFlagForDoorLocksMasterControl(deviceData.isMasterPresent());
					}
					// Each device id of a device item maps to that item, so one item can appear
					// under several keys.
					for (String deviceId : deviceData.getDeviceIds()) {
						devicesOnDashBoardMap.put(deviceId, item);
					}
				}
			} else if ("weather".equals(item.getIdentifier())) {
				devicesOnDashBoardMap.put("weather", item);
			} else if ("navigation".equals(item.getIdentifier())) {
				// Navigation items are keyed by their target, weather and device log items by a
				// fixed name.
				devicesOnDashBoardMap.put(((NavigationShortcutData) item.getData()).getTarget(), item);
			} else if ("deviceLog".equals(item.getIdentifier())) {
				devicesOnDashBoardMap.put("deviceLog", item);
			} else if ("program".equals(item.getIdentifier())) {
				Object data = item.getData();
				if (data instanceof ProgramId) {
					// Program items are keyed by the program id written as a decimal string; for
					// example id 42 gives "42".
					devicesOnDashBoardMap.put(Integer.toString(((ProgramId) data).getProgramId().intValue()), item);
				}
			}
		}
		return devicesOnDashBoardMap;
	}

	public Map<String, Integer> getDeviceToSmallIconMap() {
		// Anonymous HashMap subclasses filled in their initializer block. Several types share an
		// icon, for example every thermostat type maps to thermostat_unicode.
		if (deviceToIconMap == null) {
			deviceToIconMap = new HashMap<String, Integer>() {
				{
					put("blinds", R.string.lutronBlinds_unicode);
					put("smart-plug", R.string.smartPlug_unicode);
					put("thermostat", R.string.thermostat_unicode);
					put("nest-thermostat", R.string.thermostat_unicode);
					put("nest-thermostat-uk", R.string.thermostat_unicode);
					put("horstmann-thermostat", R.string.thermostat_unicode);
					put("tado-thermostat", R.string.thermostat_unicode);
					put("digital-life-system", R.string.digitalLifeSystem_unicode);
					put("digital-life-controller", R.string.digitalLifeController_unicode);
					put("conversion-kit", R.string.conversionKit_unicode);
					put("light-control", R.string.lightControl_unicode);
					put("co-sensor", R.string.coSensor_unicode);
					put("contact-sensor", R.string.contactSensor_unicode);
					put("camera", R.string.camera_unicode);
					put("glass-break-sensor", R.string.glassBreakSenosr_unicode);
					put("door-lock", R.string.doorLock_unicode);
					put("smoke-sensor", R.string.smokeSensor_unicode);
					put("heat-sensor", R.string.smokeSensor_unicode);
					put("motion-sensor", R.string.motionSensor_unicode);
					put("water-shutoff", R.string.waterShutOff_unicode);
					put("garage-door-controller", R.string.garageDoorController_unicode);
					put("garage-door-sensor", R.string.garageDoorSensor_unicode);
					put("water-sensor", R.string.waterSensor_unicode);
					put("alarm-keypad", R.string.alarmKeypad_unicode);
					put("alarm-keypad2", R.string.alarmKeypad_unicode);
					put("doorbell", R.string.doorBell_unicode);
					put("video-doorbell", R.string.doorBell_unicode);
					put("energy-manager", R.string.smartPlug_unicode);
					put("zwave-controller", R.string.thermostat_unicode);
					put("indoor-siren", R.string.indoorSiren_unicode);
					put("outdoor-siren", R.string.indoorSiren_unicode);
					put("keychain-remote", R.string.keyChainRemote_unicode);
					put("panic-device", R.string.panicdevice_unicode);
					put("vibration-sensor", R.string.vibrationSensor_unicode);
					put("weather", R.string.weather_unicode);
					put("NOT_FOUND", R.string.motionSensor_unicode);
					put("pantilt", R.string.pantiltCamera_unicode);
					put("blooddevice", R.string.bloodDevice_unicode);
					put("bodydevice", R.string.bodyDevice_unicode);
					put("repeater", R.string.repeater_unicode);
					put("light-control-aux", R.string.lightControl_unicode);
					put("photo-detector", R.string.photoDetector_unicode);
					put("nestcam", R.string.camera_unicode);
				}
			};
		}
		return deviceToIconMap;
	}

	public Map<String, Integer> getDeviceToBlackIconMap() {
		if (deviceToBlackIconMap == null) {
			deviceToBlackIconMap = new HashMap<String, Integer>() {
				{
					put("blinds", R.string.lutronBlinds_unicode);
					put("smart-plug", R.string.smartPlug_unicode);
					put("thermostat", R.string.thermostat_unicode);
					put("nest-thermostat", R.string.thermostat_unicode);
					put("nest-thermostat-uk", R.string.thermostat_unicode);
					put("horstmann-thermostat", R.string.thermostat_unicode);
					put("tado-thermostat", R.string.thermostat_unicode);
					put("tado-hot-water-heater", R.string.tadoHotWaterHeater_unicode);
					put("digital-life-system", R.string.digitalLifeSystem_unicode);
					put("digital-life-controller", R.string.digitalLifeController_unicode);
					put("conversion-kit", R.string.conversionKit_unicode);
					put("light-control", R.string.lightControl_unicode);
					put("co-sensor", R.string.coSensor_unicode);
					put("contact-sensor", R.string.contactSensor_unicode);
					put("camera", R.string.camera_unicode);
					put("glass-break-sensor", R.string.glassBreakSenosr_unicode);
					put("door-lock", R.string.doorLock_unicode);
					put("smoke-sensor", R.string.smokeSensor_unicode);
					put("heat-sensor", R.string.smokeSensor_unicode);
					put("motion-sensor", R.string.motionSensor_unicode);
					put("water-shutoff", R.string.waterShutOff_unicode);
					put("garage-door-controller", R.string.garageDoorController_unicode);
					put("garage-door-sensor", R.string.garageDoorSensor_unicode);
					put("water-sensor", R.string.waterSensor_unicode);
					put("alarm-keypad", R.string.alarmKeypad_unicode);
					put("alarm-keypad2", R.string.alarmKeypad_unicode);
					put("doorbell", R.string.doorBell_unicode);
					put("video-doorbell", R.string.doorBell_unicode);
					put("energy-manager", R.string.smartPlug_unicode);
					put("zwave-controller", R.string.thermostat_unicode);
					put("indoor-siren", R.string.indoorSiren_unicode);
					put("outdoor-siren", R.string.indoorSiren_unicode);
					put("keychain-remote", R.string.keyChainRemote_unicode);
					put("panic-device", R.string.panicdevice_unicode);
					put("vibration-sensor", R.string.vibrationSensor_unicode);
					put("weather", R.string.weather_unicode);
					put("deviceLog", R.string.deviceLog_unicode);
					put("pantilt", R.string.pantiltCamera_unicode);
					put("blooddevice", R.string.bloodDevice_unicode);
					put("bodydevice", R.string.bodyDevice_unicode);
					put("light-control-aux", R.string.lightControl_unicode);
					put("NOT_FOUND", R.string.contactSensor_unicode);
					put("repeater", R.string.repeater_unicode);
					put("light-control-aux", R.string.lightControl_unicode);
					put("photo-detector", R.string.photoDetector_unicode);
					put("nestcam", R.string.camera_unicode);
				}
			};
		}
		return deviceToBlackIconMap;
	}

	/**
	 * Falls back to the contact sensor icon when the type is missing or mapped to 0.
	 */
	public int getDeviceBlackIcon(String deviceType) {
		Integer icon = getDeviceToBlackIconMap().get(deviceType);
		return icon == null || icon == 0 ? R.string.contactSensor_unicode : icon;
	}

	public Map<String, Integer> getDeviceToPurpleIconMap() {
		if (deviceToPurpleIconMap == null) {
			deviceToPurpleIconMap = new HashMap<String, Integer>() {
				{
					put("blinds", R.string.lutronBlinds_unicode);
					put("smart-plug", R.string.smartPlug_unicode);
					put("thermostat", R.string.thermostat_unicode);
					put("nest-thermostat", R.string.thermostat_unicode);
					put("nest-thermostat-uk", R.string.thermostat_unicode);
					put("horstmann-thermostat", R.string.thermostat_unicode);
					put("tado-thermostat", R.string.thermostat_unicode);
					put("digital-life-system", R.string.digitalLifeSystem_unicode);
					put("digital-life-controller", R.string.digitalLifeController_unicode);
					put("conversion-kit", R.string.conversionKit_unicode);
					put("light-control", R.string.lightControl_unicode);
					put("co-sensor", R.string.coSensor_unicode);
					put("contact-sensor", R.string.contactSensor_unicode);
					put("camera", R.string.camera_unicode);
					put("glass-break-sensor", R.string.glassBreakSenosr_unicode);
					put("door-lock", R.string.doorLock_unicode);
					put("smoke-sensor", R.string.smokeSensor_unicode);
					put("heat-sensor", R.string.smokeSensor_unicode);
					put("motion-sensor", R.string.motionSensor_unicode);
					put("water-shutoff", R.string.waterShutOff_unicode);
					put("garage-door-controller", R.string.garageDoorController_unicode);
					put("garage-door-sensor", R.string.garageDoorSensor_unicode);
					put("water-sensor", R.string.waterSensor_unicode);
					put("alarm-keypad", R.string.alarmKeypad_unicode);
					put("alarm-keypad2", R.string.alarmKeypad_unicode);
					put("doorbell", R.string.doorBell_unicode);
					put("energy-manager", R.string.smartPlug_unicode);
					put("zwave-controller", R.string.thermostat_unicode);
					put("indoor-siren", R.string.indoorSiren_unicode);
					put("outdoor-siren", R.string.indoorSiren_unicode);
					put("keychain-remote", R.string.keyChainRemote_unicode);
					put("panic-device", R.string.panicdevice_unicode);
					put("vibration-sensor", R.string.vibrationSensor_unicode);
					put("weather", R.string.weather_unicode);
					put("deviceLog", R.string.deviceLog_unicode);
					put("NOT_FOUND", R.string.motionSensor_unicode);
					put("pantilt", R.string.pantiltCamera_unicode);
				}
			};
		}
		return deviceToPurpleIconMap;
	}

	/**
	 * Holds far fewer types than the black map; getDeviceOrangeIcon supplies the contact sensor
	 * icon for any other type.
	 */
	public Map<String, Integer> getDeviceToOrangeIconMap() {
		if (deviceToOrangeIconMap == null) {
			deviceToOrangeIconMap = new HashMap<String, Integer>() {
				{
					put("blinds", R.string.lutronBlinds_unicode);
					put("smart-plug", R.string.smartPlug_unicode);
					put("thermostat", R.string.thermostat_unicode);
					put("nest-thermostat", R.string.thermostat_unicode);
					put("nest-thermostat-uk", R.string.thermostat_unicode);
					put("horstmann-thermostat", R.string.thermostat_unicode);
					put("tado-thermostat", R.string.thermostat_unicode);
					put("tado-hot-water-heater", R.string.tadoHotWaterHeater_unicode);
					put("light-control", R.string.lightControl_unicode);
					put("light-dimmer", R.string.lightDimmer_unicode);
					put("door-lock", R.string.doorLock_unicode);
					put("water-shutoff", R.string.waterShutOff_unicode);
					put("garage-door-controller", R.string.garageDoorControllerOff_unicode);
					put("NOT_FOUND", R.string.motionSensor_unicode);
					put("garage-door-sensor", R.string.garageDoorController_unicode);
				}
			};
		}
		return deviceToOrangeIconMap;
	}

	public int getDeviceOrangeIcon(String deviceType) {
		Integer icon = getDeviceToOrangeIconMap().get(deviceType);
		return icon == null || icon == 0 ? R.string.contactSensor_unicode : icon;
	}

	/**
	 * Icons for offline devices; types not listed here get the contact sensor icon through
	 * getDeviceOfflineIcon.
	 */
	public Map<String, Integer> getDeviceOfflineIconMap() {
		if (deviceOfflineIconMap == null) {
			deviceOfflineIconMap = new HashMap<String, Integer>() {
				{
					put("blinds", R.string.lutronBlindsOffline_unicode);
					put("smart-plug", R.string.smartPlugOffline_unicode);
					put("thermostat", R.string.thermostatOffline_unicode);
					put("nest-thermostat", R.string.thermostatOffline_unicode);
					put("nest-thermostat-uk", R.string.thermostatOffline_unicode);
					put("horstmann-thermostat", R.string.thermostatOffline_unicode);
					put("indoor-siren", R.string.indoorSirenOffline_unicode);
					put("tado-thermostat", R.string.thermostatOffline_unicode);
					put("tado-hot-water-heater", R.string.thermostatOffline_unicode);
					put("light-control", R.string.lightControlOffline_unicode);
					put("light-dimmer", R.string.lightControlOffline_unicode);
					put("door-lock", R.string.doorLockOffline_unicode);
					put("water-shutoff", R.string.waterShutOff_Offline_unicode);
					put("garage-door-controller", R.string.garageDoorControllerOffline_unicode);
					put("contact-sensor", R.string.contactSensorOffline_unicode);
					put("NOT_FOUND", R.string.contactSensorOffline_unicode);
					put("garage-door-sensor", R.string.garageDoorControllerOffline_unicode);
				}
			};
		}
		return deviceOfflineIconMap;
	}

	public int getDeviceOfflineIcon(String deviceType) {
		Integer icon = getDeviceOfflineIconMap().get(deviceType);
		return icon == null || icon == 0 ? R.string.contactSensor_unicode : icon;
	}

	/**
	 * Icon map used for one-way devices on the dashboard, such as sensors, keypads, sirens and the
	 * controller.
	 */
	public Map<String, Integer> getDashboardOneWayIconsMap() {
		if (dashboardOneWayIconsMap == null) {
			dashboardOneWayIconsMap = new HashMap<String, Integer>() {
				{
					put("contact-sensor", R.string.contactSensor_unicode);
					put("co-sensor", R.string.coSensor_unicode);
					put("conversion-kit", R.string.conversionKit_unicode);
					put("garage-door-sensor", R.string.garageDoorSensor_unicode);
					put("glass-break-sensor", R.string.glassBreakSenosr_unicode);
					put("motion-sensor", R.string.motionSensor_unicode);
					put("smoke-sensor", R.string.smokeSensor_unicode);
					put("heat-sensor", R.string.smokeSensor_unicode);
					put("alarm-keypad", R.string.alarmKeypad_unicode);
					put("alarm-keypad2", R.string.alarmKeypad_unicode);
					put("indoor-siren", R.string.indoorSiren_unicode);
					put("outdoor-siren", R.string.indoorSiren_unicode);
					put("water-sensor", R.string.waterSensor_unicode);
					put("vibration-sensor", R.string.vibrationSensor_unicode);
					put("panic-device", R.string.panicdevice_unicode);
					put("digital-life-controller", R.string.digitalLifeController_unicode);
					put("digital-life-system", R.string.digitalLifeSystem_unicode);
					put("NOT_FOUND", R.string.motionSensor_unicode);
				}
			};
		}
		return dashboardOneWayIconsMap;
	}

	/**
	 * Built fresh on every call, with labels read through the application context at that moment.
	 */
	public Map<String, String> deviceCategorisesMap() {
		return new HashMap<String, String>() {
			{
				put("blinds", DigitalLifeApplication.getAppContext().getString(R.string.lutronBlinds));
				put("smart-plug", DigitalLifeApplication.getAppContext().getString(R.string.smartPlug));
				put("thermostat", DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string));
				put("nest-thermostat", DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string));
				put("nest-thermostat-uk", DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string));
				put("horstmann-thermostat", DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string));
				put("tado-thermostat", DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string));
				put("digital-life-system", DigitalLifeApplication.getAppContext().getString(R.string.dlSystem));
				put("digital-life-controller", DigitalLifeApplication.getAppContext().getString(R.string.dlController));
				put("light-control", DigitalLifeApplication.getAppContext().getString(R.string.lightControl));
				put("co-sensor", DigitalLifeApplication.getAppContext().getString(R.string.coSensor));
				put("contact-sensor", DigitalLifeApplication.getAppContext().getString(R.string.contactSensor));
				put("camera", DigitalLifeApplication.getAppContext().getString(R.string.camera_string));
				put("glass-break-sensor", DigitalLifeApplication.getAppContext().getString(R.string.glassBreakSensor));
				put("door-lock", DigitalLifeApplication.getAppContext().getString(R.string.doorLock));
				put("smoke-sensor", DigitalLifeApplication.getAppContext().getString(R.string.smokeSensor));
				put("heat-sensor", DigitalLifeApplication.getAppContext().getString(R.string.heatSensor));
				put("motion-sensor", DigitalLifeApplication.getAppContext().getString(R.string.motionSensor));
				put("water-shutoff", DigitalLifeApplication.getAppContext().getString(R.string.waterShutoff));
				put("garage-door-controller", DigitalLifeApplication.getAppContext().getString(R.string.garageDoorController));
				put("garage-door-sensor", DigitalLifeApplication.getAppContext().getString(R.string.garageDoorSensor));
				put("water-sensor", DigitalLifeApplication.getAppContext().getString(R.string.waterSensor));
				put("alarm-keypad", DigitalLifeApplication.getAppContext().getString(R.string.alarmKeyPad));
				put("alarm-keypad2", DigitalLifeApplication.getAppContext().getString(R.string.alarmKeyPad2));
				put("doorbell", DigitalLifeApplication.getAppContext().getString(R.string.doorBell));
				put("energy-manager", DigitalLifeApplication.getAppContext().getString(R.string.energyManager));
				put("zwave-controller", DigitalLifeApplication.getAppContext().getString(R.string.zwaveController));
				put("keychain-remote", DigitalLifeApplication.getAppContext().getString(R.string.keychainRemote));
				put("zos-person", DigitalLifeApplication.getAppContext().getString(R.string.zosPerson));
				put("indoor-siren", DigitalLifeApplication.getAppContext().getString(R.string.indoorSiren));
				put("outdoor-siren", DigitalLifeApplication.getAppContext().getString(R.string.outdoorSiren));
				put("vibration-sensor", DigitalLifeApplication.getAppContext().getString(R.string.vibrationSensor));
				put("panic-device", DigitalLifeApplication.getAppContext().getString(R.string.panicDevice));
				put("conversion-kit", DigitalLifeApplication.getAppContext().getString(R.string.conversionKit));
				put("weather", DigitalLifeApplication.getAppContext().getString(R.string.weather_string));
				put("zos-place", DigitalLifeApplication.getAppContext().getString(R.string.zosPlace));
				put("blooddevice", DigitalLifeApplication.getAppContext().getString(R.string.healthCare));
				put("bodydevice", DigitalLifeApplication.getAppContext().getString(R.string.healthCare));
				put("repeater", DigitalLifeApplication.getAppContext().getString(R.string.repeater_string));
				put("light-control-aux", DigitalLifeApplication.getAppContext().getString(R.string.auxLight));
				put("video-doorbell", DigitalLifeApplication.getAppContext().getString(R.string.video_doorbell_string));
				put("nestcam", DigitalLifeApplication.getAppContext().getString(R.string.nest_cam_string));
			}
		};
	}

	/**
	 * The reverse of deviceCategorisesMap, from label to type. When two types share a label, the
	 * later put replaces the earlier one: the thermostat label ends on "tado-thermostat", the
	 * keypad label on "alarm-keypad" and the health care label on "bodydevice".
	 */
	public Map<String, String> deviceGroupMap() {
		return new HashMap<String, String>() {
			{
				put(DigitalLifeApplication.getAppContext().getString(R.string.lutronBlinds), "blinds");
				put(DigitalLifeApplication.getAppContext().getString(R.string.smartPlug), "smart-plug");
				put(DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string), "thermostat");
				put(DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string), "nest-thermostat");
				put(DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string), "nest-thermostat-uk");
				put(DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string), "horstmann-thermostat");
				put(DigitalLifeApplication.getAppContext().getString(R.string.thermostat_string), "tado-thermostat");
				put(DigitalLifeApplication.getAppContext().getString(R.string.dlSystem), "digital-life-system");
				put(DigitalLifeApplication.getAppContext().getString(R.string.lightControl), "light-control");
				put(DigitalLifeApplication.getAppContext().getString(R.string.coSensor), "co-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.contactSensor), "contact-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.camera_string), "camera");
				put(DigitalLifeApplication.getAppContext().getString(R.string.glassBreakSensor), "glass-break-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.doorLock), "door-lock");
				put(DigitalLifeApplication.getAppContext().getString(R.string.smokeSensor), "smoke-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.motionSensor), "motion-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.waterShutoff), "water-shutoff");
				put(DigitalLifeApplication.getAppContext().getString(R.string.garageDoorController), "garage-door-controller");
				put(DigitalLifeApplication.getAppContext().getString(R.string.garageDoorSensor), "garage-door-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.waterSensor), "water-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.alarmKeyPad), "alarm-keypad2");
				put(DigitalLifeApplication.getAppContext().getString(R.string.alarmKeyPad), "alarm-keypad");
				put(DigitalLifeApplication.getAppContext().getString(R.string.doorBell), "doorbell");
				put(DigitalLifeApplication.getAppContext().getString(R.string.energyManager), "energy-manager");
				put(DigitalLifeApplication.getAppContext().getString(R.string.zwaveController), "zwave-controller");
				put(DigitalLifeApplication.getAppContext().getString(R.string.keychainRemote), "keychain-remote");
				put(DigitalLifeApplication.getAppContext().getString(R.string.zosPerson), "zos-person");
				put(DigitalLifeApplication.getAppContext().getString(R.string.indoorSiren), "indoor-siren");
				put(DigitalLifeApplication.getAppContext().getString(R.string.outdoorSiren), "outdoor-siren");
				put(DigitalLifeApplication.getAppContext().getString(R.string.vibrationSensor), "vibration-sensor");
				put(DigitalLifeApplication.getAppContext().getString(R.string.panicDevice), "panic-device");
				put(DigitalLifeApplication.getAppContext().getString(R.string.conversionKit), "conversion-kit");
				put(DigitalLifeApplication.getAppContext().getString(R.string.weather_string), "weather");
				put(DigitalLifeApplication.getAppContext().getString(R.string.zosPlace), "zos-place");
				put(DigitalLifeApplication.getAppContext().getString(R.string.healthCare), "blooddevice");
				put(DigitalLifeApplication.getAppContext().getString(R.string.healthCare), "bodydevice");
				put(DigitalLifeApplication.getAppContext().getString(R.string.repeater_string), "repeater");
				put(DigitalLifeApplication.getAppContext().getString(R.string.auxLight), "light-control-aux");
				put(DigitalLifeApplication.getAppContext().getString(R.string.video_doorbell_string), "video-doorbell");
				put(DigitalLifeApplication.getAppContext().getString(R.string.nest_cam_string), "nestcam");
			}
		};
	}

	/**
	 * Copies the items of the dashboard being edited and records the widget size of every camera on it.
	 */
	private ArrayList<Item> cloneDashboard() {
		// Requires dashboardToEdit to be set. It rebuilds cameraWidgetSize from scratch on every
		// call.
		ArrayList<Item> items = new ArrayList<Item>();
		cameraWidgetSize = new HashMap<String, String>();
		for (Item item : dashboardToEdit.getItems()) {
			items.add(item.copy());
			if (item.getData() instanceof DeviceData
					&& ("nestcam".equalsIgnoreCase(((DeviceData) item.getData()).getType())
					|| "camera".equalsIgnoreCase(((DeviceData) item.getData()).getType()))) {
				for (String deviceId : ((DeviceData) item.getData()).getDeviceIds()) {
					// Each camera device id records its item's layout size; a missing size is
					// stored as "small".
					cameraWidgetSize.put(deviceId, item.getLayout().getSize() == null ? "small" : item.getLayout().getSize());
				}
			}
		}
		return items;
	}

	/**
	 * Copies the customized list item by item, building the customized list first if needed.
	 */
	private ArrayList<Item> cloneOfCloneDashboard() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (Item item : getCustomizedDashboardItemList()) {
			items.add(item.copy());
		}
		return items;
	}

	/**
	 * Built from dashboardToEdit on first use and kept until cleared.
	 */
	public ArrayList<Item> getCustomizedDashboardItemList() {
		if (customizedDashboardList == null) {
			customizedDashboardList = cloneDashboard();
		}
		return customizedDashboardList;
	}

	/**
	 * A null argument drops the list, so the next getter call rebuilds it from dashboardToEdit.
	 */
	@SuppressWarnings("unchecked")
	public void setCustomizedDashboardItemList(ArrayList<Item> items) {
		if (items == null) {
			customizedDashboardList = null;
		} else {
			if (customizedDashboardList != null) {
				customizedDashboardList.clear();
			}
			// ArrayList.clone copies the list, not its items, so item changes made by the caller
			// are shared.
			customizedDashboardList = (ArrayList<Item>) items.clone();
		}
	}

	/**
	 * Built on first use from the customized list and kept until cleared, so later edits to the
	 * customized list do not reach it.
	 */
	public ArrayList<Item> getClonedCustomizedDashboardItemList() {
		if (customizedDashboardClonedList == null) {
			customizedDashboardClonedList = cloneOfCloneDashboard();
		}
		return customizedDashboardClonedList;
	}

	public void clearClonedCustomizedDashboardItemList() {
		customizedDashboardClonedList = null;
	}

	/**
	 * Clears both lists before dropping them, which also empties them for anyone still holding a
	 * reference.
	 */
	public void clearCustomizedDashboardList() {
		if (customizedDashboardList != null) {
			customizedDashboardList.clear();
			customizedDashboardList = null;
		}
		if (customizedDashboardClonedList != null) {
			customizedDashboardClonedList.clear();
			customizedDashboardClonedList = null;
		}
	}

	/**
	 * Id of the first gateway of the user details, or null without a REST manager or user details.
	 */
	public String getGatewayId() {
		return (restManager != null && restManager.getUserService().getUserDetails() != null)
				? restManager.getUserService().getUserDetails().getGateways().get(0).getId() : null;
	}

	/**
	 * Maps each side panel label to its position, 1 through 9.
	 */
	public Map<String, Integer> createSlideOutPanelMap() {
		return new HashMap<String, Integer>() {
			{
				put(DigitalLifeApplication.getAppContext().getString(R.string.home), 1);
				put(DigitalLifeApplication.getAppContext().getString(R.string.alerts), 2);
				put(DigitalLifeApplication.getAppContext().getString(R.string.activities), 3);
				put(DigitalLifeApplication.getAppContext().getString(R.string.devices), 4);
				put(DigitalLifeApplication.getAppContext().getString(R.string.programs), 5);
				put(DigitalLifeApplication.getAppContext().getString(R.string.myAccount), 6);
				put(DigitalLifeApplication.getAppContext().getString(R.string.systemSettings), 7);
				put(DigitalLifeApplication.getAppContext().getString(R.string.solutionCenter), 8);
				put(DigitalLifeApplication.getAppContext().getString(R.string.logOut), 9);
			}
		};
	}

	/**
	 * Static, so it holds no reference to a DLAppData instance; mActivity is set from outside.
	 */
	public static class MyHandler extends Handler {
		public Activity mActivity = null;

		@Override
		public void handleMessage(Message msg) {


			// Order matters: a login result is handled first, then the start flow request, and any
			// other message counts as a time out.
			LLog.v(" timeout handle messge",  (mActivity ==null) ? ", null" : ", not null");
            // Runs for a message with key "0" or "100" set to true. returnFromLogin receives the
            // "0" value, so a message with only "100" true passes false.
            if (msg != null && mActivity != null && mActivity instanceof ILoginListener
                    && (msg.getData().getBoolean("0") || msg.getData().getBoolean("100"))) {
                ((ILoginListener) mActivity).returnFromLogin(msg.getData().getBoolean("0"));
				return;
            }

			// A start flow request with no suitable activity falls through to the time out
			// handling below.
			if(msg != null && msg.getData().getBoolean("SHOW_WHATS_NEW")){
				if(mActivity !=null && ISystemTimeoutMessage.class.isInstance(mActivity)){
					((ISystemTimeoutMessage) mActivity).showStartFlow();
					return;
				}
			}

			if (mActivity != null && ISystemTimeoutMessage.class.isInstance(mActivity)) {
				((ISystemTimeoutMessage)mActivity).showTimeoutAlert();
			} else {
				// With no activity to alert, the time is recorded so startFinalTimer later
				// shortens the countdown. For example, a timer started 45000 ms later is set
				// 100000 ms ahead.
				catchTime = new GregorianCalendar().getTimeInMillis();
				LLog.d("Timeout no activity", "catch TIme "+catchTime);
			}

		}
	}

	/**
	 * One task object per instance. An AsyncTask can execute only once, so executing this field
	 * again throws IllegalStateException.
	 */
	public final AsyncTask<String,String,LinkedHashMap<String,Object>> getCanned = new
			AsyncTask<String, String, LinkedHashMap<String, Object>>()
	{
		boolean run = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Decided on the UI thread before the background step: fetch only when no categories
			// are cached.
			run = DLAppData.instance().cannedOne.size() == 0;


		}
		@Override
		protected LinkedHashMap<String,Object> doInBackground(String... params) {

			try{
				// A cached map is returned as is. A REST error returns null, so onPostExecute
				// leaves the cache unchanged.
				if(run) {
					return DLAppData.instance().getRestManager().getProgramCategories(DLAppData.instance().getGatewayId()).getContent();
				}else{
					return  DLAppData.instance().cannedOne;
				}
			}catch (RestServicesException e){

				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(LinkedHashMap<String,Object> cannedPrograms){
			if(cannedPrograms != null) {
				DLAppData.instance().cannedOne = cannedPrograms;
				// A change with this label on device "0" tells listeners that the program
				// categories are loaded.
				DeviceChangeRequest d = new DeviceChangeRequest("0","5518","","");


				getDeviceDataController().updateDeviceData(d, false);
			}

		}
	};

	/**
	 * Schedules the final alarm that ends the session. Shows a notice when the time is already up.
	 */
	public void startFinalTimer(final String mesaage) {
		// Without a handler no alarm is set. Both alarm PendingIntents use request code 1 and the
		// same receiver, and PendingIntent matching ignores extras, so this call updates the
		// shared intent to final_count true and replaces any pending warning alarm.
		if(singleHandler == null) return;
		GregorianCalendar c = new GregorianCalendar();

		// With catchTime 0 the alarm is 145000 ms ahead. With catchTime 30000 ms in the past it is
		// 115000 ms ahead, and the absolute value also makes a future catchTime shorten the
		// countdown.
		Long timeOut = c.getTimeInMillis() + (catchTime != 0 ? (finalCountMiliSecs - Math.abs(c.getTimeInMillis() - catchTime)) : finalCountMiliSecs);
		// When no time is left, the alarm fires one second later, and a toast with the network
		// error text and the message is shown on the current activity.
		if(timeOut <=c.getTimeInMillis()) {
			timeOut = c.getTimeInMillis() + 1000;

			if (singleHandler.mActivity != null) {
				singleHandler.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DigitalLifeApplication.getAppContext(), (DigitalLifeApplication.getAppContext().getString(R.string.network_error_log_out) + ((mesaage != null) ? (": " + mesaage) : "")), Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		Intent intent = new Intent(DigitalLifeApplication.getAppContext(), AlarmReceive.class);
		intent.putExtra("final_count", true);
		endManager = (AlarmManager) DigitalLifeApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		appDiesNowIntent = PendingIntent.getBroadcast(DigitalLifeApplication.getAppContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		endManager.set(AlarmManager.RTC_WAKEUP, timeOut, appDiesNowIntent);

	}
	/**
	 * Sets the warning alarm 430000 ms ahead.
	 */
	void scheduleAlarm(boolean force) {
		if(singleHandler == null) return;
		// Without force, a pending final alarm is left alone and no warning is set.
		if (!force && endManager != null) return;

		Long timeOut = (new GregorianCalendar().getTimeInMillis() + (warningSecs*1000));
		Intent intent = new Intent(DigitalLifeApplication.getAppContext(), AlarmReceive.class);
		intent.putExtra("final_count", false);

		// Both alarms are cancelled before the new warning is set; endManager is set to null so a
		// later call without force can reschedule.
		if (timeManager != null && pendingIntent != null) {
			timeManager.cancel(pendingIntent);
		}
		if (endManager != null && appDiesNowIntent != null) {
			endManager.cancel(appDiesNowIntent);
			endManager = null;
		}

		if(singleHandler != null) {
			LLog.v(" timeout handle messge", " 5" +force);
			timeManager = (AlarmManager) DigitalLifeApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
			// Same request code and receiver as the final alarm, so the extra final_count false
			// replaces true on the shared intent.
			pendingIntent = PendingIntent.getBroadcast(DigitalLifeApplication.getAppContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			timeManager.set(AlarmManager.RTC_WAKEUP, timeOut, pendingIntent);
		}
	}

	/**
	 * Cancels and clears the time out timers.
	 */
	public void cancelAutoLogOffTimers() {
		// Also resets catchTime, so the next final countdown starts at the full 145 seconds.
		catchTime = 0;
		LLog.d(" timeout cancel", " 1 adf");
		if (timeManager != null && pendingIntent != null) {
			timeManager.cancel(pendingIntent);
			timeManager = null;
		}
		if (endManager != null && appDiesNowIntent != null) {
			endManager.cancel(appDiesNowIntent);
			endManager = null;
		}

	}

	/**
	 * True until scheduleAlarm sets a warning alarm, and true again after cancelAutoLogOffTimers.
	 */
	public boolean firstLogOn() {
		return timeManager == null;
	}

	/**
	 * Reschedules the time out alarm. When asked to check the session, pings the server
	 * and starts the final timer if the ping fails.
	 */
	public void refreshClock(boolean checkSession) {


		// Always reschedules the warning alarm; with checkSession true it is forced even if a
		// final alarm is pending.
		LLog.v(" timeout refresh clock", "adf"+checkSession);
		scheduleAlarm(checkSession);
		if(checkSession){
			AsyncTask<String,String,String> pingAsync = new AsyncTask<String,String,String>(){
				@Override
				protected String doInBackground(String... params) {


					String pingResult = null;
					try{
						// Any exception leaves the result null, which counts as a failed ping.
						pingResult = instance().getRestManager().getUserService().ping().status;
					}catch (Exception e){

					}
					return pingResult;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Any status other than "0", including null or empty, is reported. The final
					// countdown starts only when an activity is present, because the message comes
					// from its resources.
					if( StringUtils.isEmpty(result) ||  ! ("0").equals(result)) {
						new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, API_PING_FAIL);
						try {
							if ((singleHandler != null && singleHandler.mActivity!= null)) {
								DLAppData.catchTime = new GregorianCalendar().getTimeInMillis() + DLAppData.instance().finalCountMiliSecs;
								DLAppData.instance().startFinalTimer(singleHandler != null && singleHandler.mActivity!= null
										? singleHandler.mActivity.getString(com.att.app2.core.R.string.session_expired) : "");
							}
						} catch (Exception e) {
							if (singleHandler != null && singleHandler.mActivity!= null && ISystemTimeoutMessage.class.isInstance(singleHandler.mActivity)) {
								((ISystemTimeoutMessage) singleHandler.mActivity).doLogoutCleanup(false);
							} else {
								normalizeInstance();
								System.exit(0);
							}

						}
					}
				}
			};
			pingAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}

	public void clearInstance() {
		// The executor is shut down first; it cannot be restarted on this object.
		scheduledThreadPoolExecutor.shutdown();
		clearSnapShotsMapResources();
		closeLiveFeedDLPlayerInstance();
		// After this, instance() builds a new singleton, while this object's other fields stay as
		// they were for anyone still holding it.
		appInstance = null;
		singleHandler = null;

	}

	public String getScheduleID() {
		return scheduleID;
	}

	public void setScheduleID(String scheduleID) {
		this.scheduleID = scheduleID;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public AppDataController getAppDataController() {
		return appDataController;
	}

	public void setAppDataController(AppDataController appDataController) {
		this.appDataController = appDataController;
	}

	/**
	 * Receives event stream updates; the event listener checks it for null before each use.
	 */
	private AppDataController appDataController;


	/**
	 * Final countdown alarm; cancelled and set to null by scheduleAlarm and
	 * cancelAutoLogOffTimers.
	 */
	private PendingIntent appDiesNowIntent;
	/**
	 * Warning alarm; timeManager is non-null only while one has been scheduled since the last
	 * cancel.
	 */
	private PendingIntent pendingIntent;
	private AlarmManager timeManager;
	private AlarmManager endManager;

    public String getAlarmManagerID() {

		// Guid of the first "digital-life-system" device, or "" when there is none.
		Map<String, ArrayList<Device>> deviceMap = DLAppData.instance().getDeviceDataController().getDevicesOfType("digital-life-system");
		if(deviceMap!=null && deviceMap.get("digital-life-system")!=null){
			return deviceMap.get("digital-life-system").get(0).getDeviceGuid();
		}
		return "";

	}

	/** @return the appSchedule */
	public ScheduleContent getAppScheduleContent() {
		return appScheduleContent;
	}

	/** @param schedule The schedule to set. */
	public void setAppScheduleContent(ScheduleContent schedule) {
		this.appScheduleContent = schedule;
	}

	private ScheduleContent appScheduleContent;

	public Boolean getIsScheduleTaskRunning() {
		return isScheduleTaskRunning;
	}

	public void setIsScheduleTaskRunning(Boolean isScheduleTaskRunning) {
		this.isScheduleTaskRunning = isScheduleTaskRunning;
	}
	/**
	 * Get Device Monitoring status based on deviceGuid
	 */
	public String getDeviceMonitoringStatus(String deviceGuid) {
		Device alarmManagerDevice = getDeviceDataController().getAlarmManagerDevice();
		if(alarmManagerDevice != null) {
			String systemStatus = alarmManagerDevice.getAttributeValue("system-status");
			// Any status containing "Home" gives "unknown". Otherwise the checks run in order:
			// alarm, unverified, bypassed, then the armed list that matches the status. Lists are
			// tested with String.contains, so the guid only has to appear inside the list text.
			if (!systemStatus.contains("Home")) {
				if (hasAlarmedAlert(deviceGuid) || alarmManagerDevice.getAttributeValue("alarmed-device-list").contains(deviceGuid)) {
					return "ALARM";
				} else if (hasUnverifiedAlert(deviceGuid)) {
					return "UNVERIFIED";
				} else if (alarmManagerDevice.getAttributeValue("bypassed-device-list").contains(deviceGuid)) {
					return "BYPASSED";
				} else if (alarmManagerDevice.getAttributeValue("armed-away-device-list").contains(deviceGuid) && systemStatus.contains("Away")) {
					// For example, status "Armed Away" with the guid in the armed-away list and no
					// alerts gives "MONITORED".
					return "MONITORED";
				} else if (alarmManagerDevice.getAttributeValue("armed-stay-device-list").contains(deviceGuid) && systemStatus.contains("Stay")) {
					return "MONITORED";
				} else if (alarmManagerDevice.getAttributeValue("armed-instant-device-list").contains(deviceGuid) && systemStatus.contains("Instant")) {
					return "MONITORED";
				}
			}
		}
		return "unknown";
	}

	/**
	 * Returns all Alerts
	 */
	public AlertsMap getDeviceAlerts() {
		return deviceAlerts;
	}

	/**
	 * Sets all Alerts
	 */
	public void setDeviceAlerts(AlertsMap alerts) {
		deviceAlerts = alerts;
	}

	/**
	 * Returns device type to its Alerts count Map
	 */
	public Map<String, Integer> getDeviceTypeAlertsCount() {
		return alertsDeviceTypeMap;
	}

	/**
	 * sets device type to its Alerts count Map
	 */
	public void setDeviceTypeAlertsCount(Map<String, Integer> alertsDeviceTypeMap) {
		this.alertsDeviceTypeMap = alertsDeviceTypeMap;
	}

	/**
	 * Returns device Room to its Alerts count Map for different devices.
	 */
	public Map<Floor, Map<Room, Integer>> getDeviceRoomAlertsCount() {
		return alertsDeviceRoomMap;
	}

	/**
	 * sets device Room to its Alerts count Map for different devices.
	 */
	void setDeviceRoomAlertsCount(Map<Floor, Map<Room, Integer>> alertsDeviceRoomMap) {
		this.alertsDeviceRoomMap = alertsDeviceRoomMap;
	}

	/**
	 * Returns the corresponding String for a particular alert type
	 */
	public String getAlertText(String alertType) {
		// Types not listed are returned unchanged; for example "ALARM" returns "ALARM".
		if (alertType.equals("TAMPER"))
			return DigitalLifeApplication.getAppContext().getString(R.string.deviceTamper);
		else if (alertType.equals("OFFLINE"))
			return DigitalLifeApplication.getAppContext().getString(R.string.deviceOffline);
		else if (alertType.equals("LOW_BATTERY"))
			return DigitalLifeApplication.getAppContext().getString(R.string.deviceLowBattery);
		else if (alertType.equals("AC_POWER_LOST"))
			return DigitalLifeApplication.getAppContext().getString(R.string.deviceACPowerLost);
		else if (alertType.equals("UNVERIFIED"))
			return DigitalLifeApplication.getAppContext().getString(R.string.deviceUnverified);
		else
			return alertType;
	}

	public void registerDialog(Dialog d) {
        // Replaces any dismiss listener already set on the dialog.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogSet.remove(dialogInterface);
			}
		});
        dialogSet.add(d);
	}

	public boolean hasAlarmedAlert(String deviceGuId) {
		// Matches the alert type ignoring case. A device with no entry in the alerts map has no
		// alert.
		if (instance().getDeviceAlerts() != null && instance().getDeviceAlerts().getAlerts() != null) {
			ArrayList<Alert> alarmedAlert = instance().getDeviceAlerts().getAlerts().get(deviceGuId);
			if (alarmedAlert != null) {
				for (Alert a : alarmedAlert) {
					if ("ALARM".equalsIgnoreCase(a.getType()))
						return true;
				}
			}
		}
		return false;
	}

	public boolean hasUnverifiedAlert(String deviceGuId) {
		if (instance().getDeviceAlerts() != null && instance().getDeviceAlerts().getAlerts() != null) {
			ArrayList<Alert> alerts = instance().getDeviceAlerts().getAlerts().get(deviceGuId);
			if (alerts != null) {
				for (Alert a : alerts) {
					if ("UNVERIFIED".equalsIgnoreCase(a.getType()))
						return true;
				}
			}
		}
		return false;
	}

	/** Hold camera gallery image loader instance */
	private ImageLoader cameraGalleryImageLoader;
	private ArrayList<Inbox> cameraGalleryInboxList;

    private CustomDLplayer cameraLiveFeedDLPlayer;

    public Map<String, String> cameraWidgetSize;
	/**
	 * Get camera gallery image loader instance
	 */
	public ImageLoader getCameraGalleryImageLoader() {
		return cameraGalleryImageLoader;
	}

	/**
	 * Set camera gallery image loader instance
	 */
	public void setCameraGalleryImageLoader(ImageLoader cameraGalleryImageLoader) {
		this.cameraGalleryImageLoader = cameraGalleryImageLoader;
	}

	public ArrayList<Inbox> getCameraGalleryInboxList() {
		return cameraGalleryInboxList;
	}

	public void setCameraGalleryInboxList(ArrayList<Inbox> cameraGalleryInboxList) {
		this.cameraGalleryInboxList = cameraGalleryInboxList;
	}

	void clearGalleryResources() {
		/**  clear gallery image */
		if (cameraGalleryImageLoader != null) {
			// The inbox list is cleared only together with a non-null loader.
			cameraGalleryImageLoader.clearResources();
			cameraGalleryImageLoader = null;
			cameraGalleryInboxList = null;
		}
	}

	public boolean getDevicesDataLoadedFlag() {
		return isDevicesDataLoaded;
	}

	public void setDevicesDataLoadedFlag(boolean flag) {
		isDevicesDataLoaded = flag;
	}

	public boolean isUserInitiatedAction() {
		return isUserAction;
	}

	public void setUserInitiatedAction(boolean action) {
		isUserAction = action;
	}

	public boolean showProgramsMenu() {
		boolean returnVal = false;

		// getRestManager creates a REST manager if none exists. Without user details or
		// permissions the menu is hidden.
		UserAuthentication ua = getRestManager().getUserService().getUserDetails();
		if (ua != null && ua.getPermissions() != null) {
			ArrayList<String> ar = getRestManager().getUserService().getUserDetails().getPermissions();
			for (String permission : ar) {
				if ("MANAGE_PROGRAMS".equals(permission)){
					returnVal = true;
					break;
				}
			}
		}
		return returnVal;
	}

	/**
	 * Null until setPinSet is called, so callers unboxing isPinSet must handle null.
	 */
	private Boolean pinSet;
	public Boolean isPinSet() {
		return pinSet;
	}

	public void setPinSet(boolean bln) {
		pinSet = bln;
	}

	public boolean isMasterControlForLightsAvailable() {
		return masterControlForLightsFlag;
	}

	public boolean isMasterControlForDoorLocksAvailable() {
		return masterControlForDoorLocksFlag;
	}

	public void setFlagForLightsMasterControl(boolean flag) {
		masterControlForLightsFlag = flag;
	}

	public void setFlagForDoorLocksMasterControl(boolean flag) {
		masterControlForDoorLocksFlag = flag;
	}

	public Map<Floor, Map<Room, ArrayList<Device>>> getALLDevicesSortedByRoom() {
		// Unlike getDevicesSortedByRoom, every device is included regardless of its display
		// config.
		ArrayList<Device> devices = restManager.getDeviceService().getUserDevices();
		Map<Floor, Map<Room, ArrayList<Device>>> result = new HashMap<Floor, Map<Room, ArrayList<Device>>>();

		String location = null;

		if (devices != null && devices.size() > 0) {
			Iterator<Device> iterator = devices.iterator();

			while (iterator.hasNext()) {
				Device d = iterator.next();

				ArrayList<Attribute> attrs = d.getAttributes();
				// Tracks whether any "location" attribute placed the device; if none did, the
				// device goes to the default floor and room below.
				Boolean isSet = false;

				for (Attribute a : attrs) {
					if ("location".equals(a.getLabel()))
					{
						isSet = true;
						location = a.getValue();
						String floorCode = "0100";
						String roomCode = "100";
						// Same 4 plus 3 split as the other grouping methods; for example "0300101"
						// gives floor "0300" and room "101".
						if (location != null && !"null".equalsIgnoreCase(location) && location.length() > 6) {
							floorCode = location.substring(0, 4);
							roomCode = location.substring(4, 7);
						}

						Floor floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get(floorCode);
						if (floor == null) {
							floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get("0100");
						}
						Room room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get(roomCode);
						if (room == null) {
							room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get("100");
						}


						Map<Room, ArrayList<Device>> foorMap = null;
						if (result.containsKey(floor)) {
							foorMap = result.get(floor);
						} else {
							foorMap = new HashMap<Room, ArrayList<Device>>();
						}

						ArrayList<Device> dl = null;
						if (foorMap.containsKey(room)) {
							dl = foorMap.get(room);
						}
						else {
							dl = new ArrayList<Device>();
						}

						dl.add(d);

						/** Custom comparator for sorting, different device names within Room/Floor.  */
						Collections.sort(dl, new Comparator<Device>() {
							@Override
							public int compare(Device lhs, Device rhs) {
								String s1 = "";
								String s2 = "";
								ArrayList<Attribute> attribute = lhs.getAttributes();

								for (Attribute a : attribute) {
									if ("name".equals(a.getLabel())) {
										s1 = a.getValue();
										if(s1==null){
											s1=a.getDefaultValue();
										}
									}
								}
								ArrayList<Attribute> attribute2 = rhs.getAttributes();
								for (Attribute a2 : attribute2) {
									if ("name".equals(a2.getLabel())) {
										s2 = a2.getValue();
										if(s2==null){
											s2=a2.getDefaultValue();
										}
									}
								}

								int comp = s1.compareTo(s2);

								if (comp != 0) {
									return comp;
								} else {
									return comp;
								}
							}
						});

						foorMap.put(room, dl);
						result.put(floor, foorMap);
					}
				}
				if(!isSet) {
					Floor floor = instance().getRestManager().getLocationService().getStaticLocation().getFloors().get("0100");
					Room room = instance().getRestManager().getLocationService().getStaticLocation().getRooms().get("100");

					Map<Room, ArrayList<Device>> foorMap = null;
					if (result.containsKey(floor)) {
						foorMap = result.get(floor);
					} else {
						foorMap = new HashMap<Room, ArrayList<Device>>();
					}

					ArrayList<Device> dl = null;
					if (foorMap.containsKey(room)) {
						dl = foorMap.get(room);
					} else {
						dl = new ArrayList<Device>();
					}

					dl.add(d);

					/** Custom comparator for sorting, different device names within Room/Floor.  */
					Collections.sort(dl, new Comparator<Device>() {
						@Override
						public int compare(Device lhs, Device rhs) {

							String s1 = "";
							ArrayList<Attribute> attribute = lhs.getAttributes();

							for (Attribute a : attribute) {
								if ("name".equals(a.getLabel())) {
									s1 = a.getValue();
									if(s1==null){
										s1=a.getDefaultValue();
									}
								}
							}

							String s2 = "";

							ArrayList<Attribute> attribute2 = rhs.getAttributes();
							for (Attribute a2 : attribute2) {
								if ("name".equals(a2.getLabel())) {
									s2 = a2.getValue();
									if(s2==null){
										s2=a2.getDefaultValue();
									}
								}
							}


							int comp = s1.compareTo(s2);

							if (comp != 0) {
								return comp;
							} else {
								return comp;
							}
						}
					});

					foorMap.put(room, dl);
					result.put(floor, foorMap);
				}
			}
		}
		return result;
	}

	/**
	 * Get TimeZone from the UserAuthentication
	 */
	public String getCurrentGatewayTimeZone() {
		// Reads the stored user authentication, not the REST service's user details, and uses the
		// first gateway's timezone.
		if (instance().getUserAuthentication() == null) {
			return null;
		}

		ArrayList<Gateway> gateways = instance().getUserAuthentication().getGateways();
		if (gateways != null && gateways.size() > 0) {
			String timezone = instance().getUserAuthentication().getGateways().get(0).getTimezone();
			return timezone;
		} else {
			return null;
		}
	}

	public void setPlayCameraLiveFeedOnReturnListener(IPlayCameraLiveFeedOnReturnListener playCameraLiveFeedOnReturnListener){
		this.playCameraLiveFeedOnReturnListener = playCameraLiveFeedOnReturnListener;
	}

	public void notifyPlayCameraLiveFeedListener(){
		if(playCameraLiveFeedOnReturnListener !=null)  playCameraLiveFeedOnReturnListener.playCameraLiveFeed();
	}

	private ArrayList<Permits> permitsData;

	public ArrayList<Permits> getPermitsData() {
		return permitsData;
	}

	public void setPermitsData(ArrayList<Permits> permitsData) {
		this.permitsData = permitsData;
	}

	public ArrayList<CondensedProgram> getCannedRules() {
		return cannedRules;
	}

	public void setCannedRules(ArrayList<CondensedProgram> cannedRules) {
		this.cannedRules = cannedRules;
	}

	public CondensedProgram getTargetCannedProgram() {
		return targetCannedProgram;
	}

	public void setTargetCannedProgram(CondensedProgram targetCannedProgram) {
		this.targetCannedProgram = targetCannedProgram;
	}


	public ArrayList<SelfConnectDevice> getSelfConnectDevices() {
		return selfConnectDevices;
	}

	public void setSelfConnectDevices(ArrayList<SelfConnectDevice> selfConnectDevices) {
		this.selfConnectDevices = selfConnectDevices;
	}

	public boolean isHereToSetThirdQuestion() {
		return isHereToSetThirdQuestion;
	}

	public void setHereToSetThirdQuestion(boolean flag) {
		isHereToSetThirdQuestion = flag;
	}


	public void InitializeHomeGeofenceData(Device item)
	{
		// The place definition is split on "|": field 1 is latitude, field 2 longitude and field 3
		// the radius.
		String placeDef = item.getAttributeValue("placedefinition");

		String geoData[] = null;

		// A value without "|" leaves geoData null and changes nothing.
		if(placeDef.contains("|"))
			geoData = placeDef.split("\\|");

		String inLat;
		String inLon;
		String inR  = null;

		if(geoData != null)
		{
			// At least 3 fields are needed. The radius is read only when there are exactly 4.
			if(geoData.length > 2)
			{
				inLat= geoData[1];
				inLon= geoData[2];

				if(geoData.length == 4)
					inR= geoData[3];

				if(inLat != null && inLon != null)
				{
					homeGeofenceData = new NamedGeofence();

					homeGeofenceData.name = item.getAttributeValue("name");

					homeGeofenceData.locationGUID = item.getDeviceGuid();

					homeGeofenceData.latitude= Double.valueOf(inLat);

					homeGeofenceData.longitude= Double.valueOf(inLon);

					// For example "p|1.5|2.5|200" gives latitude 1.5, longitude 2.5 and radius
					// 200; "p|1.5|2.5" gives radius 150. Non-numeric fields make valueOf throw.
					homeGeofenceData.radius = inR != null ? Float.valueOf(inR) : 150.0F;

				}
			}
		}
	}


	public void setGatewayInstallationAdress() {

		// Fetches the address in the background and appends "address1, city, state, country, zip"
		// to the shared builder.
		AsyncTask<Void, Integer, MessageGatewayAddress> getGatewayFullAddress =
				new AsyncTask<Void, Integer, MessageGatewayAddress>() {

					@Override
					protected MessageGatewayAddress doInBackground(Void... params) {
						MessageGatewayAddress gatewayAddress = null;
						try{
							gatewayAddress =
									instance().getRestManager().getGatewayInstallationAddress(instance().getGatewayId());
						}
						catch (RestServicesException e){
							e.printStackTrace();
						}
						return gatewayAddress;
					}

					@Override
					protected void onPostExecute(MessageGatewayAddress gatewayAddress) {
						// Only status "0" counts as success; a REST error gives null and nothing
						// is appended.
						if(gatewayAddress != null && "0".equals(gatewayAddress.status)){
							getGatewayInstallationAddress().append(gatewayAddress.getContent().getAddress1()); //Address line 1
							getGatewayInstallationAddress().append(", ");
							getGatewayInstallationAddress().append(gatewayAddress.getContent().getCity()); // City
							getGatewayInstallationAddress().append(", ");
							getGatewayInstallationAddress().append(gatewayAddress.getContent().getState());// State
							getGatewayInstallationAddress().append(", ");
							getGatewayInstallationAddress().append(gatewayAddress.getContent().getCountry()); // Country.
							getGatewayInstallationAddress().append(", ");
							getGatewayInstallationAddress().append(gatewayAddress.getContent().getZip());// ZipCode
						}
					}

				};
		// execute() runs on AsyncTask's default serial executor, after any other task queued
		// there.
		getGatewayFullAddress.execute();
	}

	public void EnableGeofence(final IPostExecuteListener postListen)
	{
		// Finds the person device tied to this phone's push id.
		final String inLocationGUID = getZosPersonGUID();

		locationRegistrationProcess = true;

		// With no such device, a location device is registered in the background, and this method
		// calls itself again when that finishes.
		if(inLocationGUID == null )
		{
			Utilities.getInstance().registerLocationDeviceInBackground(new IPostExecuteListener()
			{
				@Override
				public void OnPostExecute(String message)
				{
					EnableGeofence(postListen);
				}
			});
		}
		else
		{
			try{
				String postURL = getSelectedLoginCredential() != null ? getSelectedLoginCredential().getHostDomainName() : "";

				// The geofence id joins five fields with "|": gateway id, place guid, person guid,
				// the key from Utilities.readGoogleKey and the server host.
				homeGeofenceData.id ="";
				homeGeofenceData.id = DLAppData.instance().getGatewayId();
				homeGeofenceData.id = homeGeofenceData.id + "|" + homeGeofenceData.locationGUID;
				homeGeofenceData.id = homeGeofenceData.id + "|" + inLocationGUID;
				homeGeofenceData.id = homeGeofenceData.id + "|" + Utilities.readGoogleKey();
				homeGeofenceData.id = homeGeofenceData.id + "|" + postURL;

				// Requires homeGeofenceData from InitializeHomeGeofenceData. A null value throws
				// here and goes to the catch below, which reports the error text.
				GeofenceController.instance().addGeofence(homeGeofenceData, new GeofenceController.GeofenceControllerListener() {
					@Override
					public void onGeofencesUpdated() {
						locationRegistrationProcess = false;
						// Success stores "Yes" under "geo" and passes "0" to the listener; errors
						// store "No" and pass the error text.
						Utilities.getInstance().writePreferences("geo", "Yes", DigitalLifeApplication.getAppContext());
						if(postListen != null){
						postListen.OnPostExecute("0");}
					}

					@Override
					public void onError() {
						locationRegistrationProcess = false;
						Utilities.getInstance().writePreferences("geo", "No", DigitalLifeApplication.getAppContext());
						Toast.makeText(DigitalLifeApplication.getAppContext(),
								DigitalLifeApplication.getAppContext().getString(R.string.suggestion_errorAddingProgram), Toast.LENGTH_LONG).show();
						if(postListen != null){
						postListen.OnPostExecute(DigitalLifeApplication.getAppContext().getString(R.string.suggestion_errorAddingProgram));}
					}
				});
			}catch (Exception e){
				locationRegistrationProcess = false;
				if(postListen != null){
					postListen.OnPostExecute(DigitalLifeApplication.getAppContext().getString(R.string.suggestion_errorAddingProgram));
				}
			}
		}
	}

	public void DisableGeofence()
	{
		GeofenceController.instance().removeGeofence();
	}

	public String getZosPersonGUID() {

		String zosGUID = null;

		// getDevicesofType never returns null, so the null check always passes.
		ArrayList<Device> devices = DLAppData.instance().getDevicesofType("zos-person");

		if (devices != null) {

			PushPreference pushPrefs = DLAppData.instance().getRestManager().getPushPreference();

			for (Device d : devices) {

				// The device's "deviceuid" attribute is compared with the push id written as a
				// string; for example pn_id 7 matches "7".
				if (d.getAttributeValue("deviceuid") != null && d.getAttributeValue("deviceuid").equals("" + pushPrefs.getPn_id())) {
					zosGUID = d.getDeviceGuid();
					break;
				}

			}

		}

		return zosGUID;
	}

	public UserProfile getMasterUser() {
		return MasterUser;
	}

	public void setMasterUser(UserProfile user) {
		MasterUser = user;
	}

	/**
	 * Decides whether the user is logging in with the same account as last time or with a different one.
	 */
	public boolean isAccountChanged() {

		// Compares the stored account with the current gateway id. A change is written back, so
		// the next call with the same gateway returns false.
		String previousAccount = Utilities.getInstance().readPreferences("last_login_account", DigitalLifeApplication.getAppContext());
		String currentAccount = getGatewayId();

		if(!previousAccount.equals(currentAccount)){
			Utilities.getInstance().writePreferences("last_login_account", currentAccount, DigitalLifeApplication.getAppContext());
			return true;
		}

		return false;
	}




	public boolean canEditPushDevices() {

		try {

			// Any exception, such as no user authentication, gives false.
			ArrayList<String> permissions = instance().getUserAuthentication().getPermissions();

			// Master users always qualify; others need all ten listed permissions.
			if (instance().getUserAuthentication().isMaster()
					||
					(permissions.contains("CREATE_CUSTOM_ACCOUNT")
							&&
							permissions.contains("CREATE_GUEST_ACCOUNT")
							&&
							permissions.contains("CREATE_FULL_ACCOUNT")
							&&
							permissions.contains("MANAGE_PROGRAMS")
							&&
							permissions.contains("EDIT_OTHER_GUEST_ACCOUNTS")
							&&
							permissions.contains("EDIT_OTHER_CUSTOM_ACCOUNTS")
							&&
							permissions.contains("EDIT_OTHER_FULL_ACCOUNTS")
							&&
							permissions.contains("DELETE_OTHER_GUEST_ACCOUNTS")
							&&
							permissions.contains("DELETE_OTHER_CUSTOM_ACCOUNTS")
							&&
							permissions.contains("DELETE_OTHER_FULL_ACCOUNTS")
					)

					) {
				return true;

			}

		} catch (Exception e) {

		}

		return false;
	}


	/**
	 * Inner class, so it reads this instance's restManager field.
	 */
	private class CloseLiveStreamSession extends AsyncTask<Void, Void, BaseMessageString> {
		private static final String TAG = "CloseLiveStreamSession";

		private final String mCameraIndirectUrl;

		private CustomDLplayer mjpegInputStream;

		public CloseLiveStreamSession(CustomDLplayer playerInstance, String indirectUrl){
			mjpegInputStream = playerInstance;
			mCameraIndirectUrl = indirectUrl;
		}

		@Override
		protected BaseMessageString doInBackground(Void... params) {

			if(isCancelled()) return null;


			// The player's stream is closed first, on the pool thread, and the reference dropped
			// even if closing fails.
			if(mjpegInputStream !=null) {
				try {
					/** Close MJPEG Stream Connection */
					mjpegInputStream.closeStream();
				}catch (Exception e){
					LLog.e("Closing MJpegStream exception ", e);
				}finally {
					mjpegInputStream=null;
				}
			}

			BaseMessageString result = null;
			// The server call and the url removal happen only with a logged-in REST manager.
			// Otherwise the url stays in indirectUrlSet, and LogoutCleanup waits its full 10000
			// ms.
			if(mCameraIndirectUrl != null && restManager != null && restManager.getUserService() != null
					&& restManager.getUserService().getUserDetails() != null) {
				try{
					LLog.d(TAG, "Closing: " + mCameraIndirectUrl);
					result = instance().getRestManager().getDeviceService().closeLiveStream(instance().getGatewayId(), mCameraIndirectUrl);
					LLog.d(TAG, "Closed: "+mCameraIndirectUrl);
					LLog.d(TAG,"" + (result != null? result.toString() : ""));

				}catch (RestServicesException e){
					LLog.e("Rest Service exception in closing the live stream :  ", e);
				}
				// The url is removed even when the REST call failed, so areAllURLsReleased can
				// become true.
				removeIndirectUrl(mCameraIndirectUrl);

			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseMessageString result) {
			if(isCancelled()) return;


		}
	}

	public void closeLiveFeedDLPlayerInstance() {

		// With a known url, the player is handed to a background close and the url forgotten.
		// closeLiveStreamSession may skip the close; see its conditions.
		if(cameraLiveFeedDLPlayer !=null && currentLiveCameraSelectedDevice !=null && getCameraLiveFeedUrl(currentLiveCameraSelectedDevice.getDeviceGuid()) != null) {
            CustomDLplayer tempPlayerInstance = cameraLiveFeedDLPlayer;
            cameraLiveFeedDLPlayer = null;
            closeLiveStreamSession(tempPlayerInstance, getCameraLiveFeedUrl(currentLiveCameraSelectedDevice.getDeviceGuid()));
			setCameraLiveFeedUrl(currentLiveCameraSelectedDevice.getDeviceGuid(), null);
			LLog.d("releaseing Camera lock ", currentLiveCameraSelectedDevice.getDeviceGuid());
		}else if(cameraLiveFeedDLPlayer !=null){
			try {
				/** Close MJPEG Stream Connection */
				cameraLiveFeedDLPlayer.closeStream();
			}catch (Exception e){
				LLog.e("Closing MJpegStream exception ", e);
			}finally {
				cameraLiveFeedDLPlayer=null;
			}
		}
		// The selected camera is cleared in every case.
		currentLiveCameraSelectedDevice = null;
	}

	public int getDeviceChangeRequestTimeout(){
		int returnVal = TIMEOUT;
		return returnVal;
	}
	public CustomDLplayer getCameraLiveFeedPlayerInstance() {
		return cameraLiveFeedDLPlayer;
	}

	public void setCameraLiveFeedDLPlayerInstance(CustomDLplayer dLplayer) {

		// Closes any previous player on the calling thread before storing the new one.
		if(cameraLiveFeedDLPlayer !=null){
			try {
				/** Close MJPEG Stream Connection */
				cameraLiveFeedDLPlayer.closeStream();
			}catch (Exception e){
				LLog.e("Closing MJpegStream exception ", e);
			}finally {
				cameraLiveFeedDLPlayer=null;
			}
		}

		cameraLiveFeedDLPlayer = dLplayer;

	}

	public void setCurrentLiveFeedValues(Device device, CustomDLplayer mjpegInputStream, String indirectUrl) {
		currentLiveCameraSelectedDevice = device;

		// The previous player is closed in the background using the url stored for the device
		// passed in.
		if(cameraLiveFeedDLPlayer !=null) {
            CustomDLplayer tempPlayerInstance = cameraLiveFeedDLPlayer;
            cameraLiveFeedDLPlayer=null;
            closeLiveStreamSession(tempPlayerInstance, getCameraLiveFeedUrl(device.getDeviceGuid()));
        }

		cameraLiveFeedDLPlayer = mjpegInputStream;

	}

	public void clearCameraLiveFeedUrl(String deviceId){
		// The map is created non-null at construction, so this check and the one in
		// setCameraLiveFeedUrl only matter if it is set to null elsewhere.
		if(mCameraLiveFeedUrl != null){
			mCameraLiveFeedUrl.remove(deviceId);
		}
	}

	public void setCameraLiveFeedUrl(String deviceId, String mCameraIndirectUrl) {
		/** Save indirect url in temp location */
		if(mCameraLiveFeedUrl==null)
			mCameraLiveFeedUrl = new HashMap<String, String>();
		// A null url removes the entry instead of storing null.
		if(mCameraIndirectUrl == null)
			mCameraLiveFeedUrl.remove(deviceId);
		else
			mCameraLiveFeedUrl.put(deviceId, mCameraIndirectUrl);
	}

	private HashMap<String, String> mCameraLiveFeedUrl = new HashMap<String, String>();
	public String getCameraLiveFeedUrl(String deviceId) {
		// Returns "" when the map is null, and null when the device has no entry.
		if(mCameraLiveFeedUrl == null)
			return "";
		return mCameraLiveFeedUrl.get(deviceId);
	}

	public Device getCurrentLiveCameraSelectedDevice() {
		return currentLiveCameraSelectedDevice;
	}

	public void setCurrentLiveCameraSelectedDevice(Device currentLiveCameraSelectedDevice) {
		this.currentLiveCameraSelectedDevice = currentLiveCameraSelectedDevice;
	}

	public Device getCurrentScrollLiveCameraSelectedDevice() {
		return currentScrollLiveCameraSelectedDevice;
	}

	public void setCurrentScrollLiveCameraSelectedDevice(Device currentSelectedDevice) {
		// Stores a clone, so later changes to the caller's device do not show here.
		if(currentSelectedDevice != null){
			currentScrollLiveCameraSelectedDevice =  currentSelectedDevice.clone();
		}else
			currentScrollLiveCameraSelectedDevice = null;
	}

	public void clearCurrentSelectedCameraDevice() {
		currentLiveCameraSelectedDevice = null;
	}

	public void clearCameraLiveFeedDLPlayerInstance() {
		cameraLiveFeedDLPlayer = null;
	}


	/**
	 * Closes the player and the live stream session of the given url in the background.
	 */
	public void closeLiveStreamSession(CustomDLplayer mediaPlayerInstance, String cameraUrl){
		// Closes only when the url is an audio url, when no camera is selected, or when
		// chargeTimeout is null or 0. Otherwise nothing happens, and the player passed in is not
		// closed.
		if((cameraUrl!=null && cameraUrl.contains(AUDIO_CGI)) || getCurrentLiveCameraSelectedDevice() == null || instance().chargeTimeout== null || instance().chargeTimeout ==0){

			new CloseLiveStreamSession(mediaPlayerInstance, cameraUrl).
					executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	/**
	 * Closes the live stream session of the given url in the background.
	 */
	public void closeLiveStreamSession(String cameraUrl){
		// Closes only the server session; no player is passed.
		closeLiveStreamSession(null, cameraUrl);
	}

	/**
	 * Indirect urls of open live sessions. Each one should be removed through removeIndirectUrl
	 * once closed, which LogoutCleanup relies on.
	 */
	private Set<String> indirectUrlSet = new HashSet<>();
	/**
	 * Guards indirectUrlSet, which pool threads change through removeIndirectUrl.
	 */
	private Object indirectUrlLock = new Object();
	/**
	 * Adding a url that is already present changes nothing.
	 */
	public void saveIndirectUrl(String url){
		synchronized (indirectUrlLock){
			if(indirectUrlSet.contains(url)) return;
			indirectUrlSet.add(url);
		}
	}

	public void removeIndirectUrl(String url){
		synchronized (indirectUrlLock){
			if(!indirectUrlSet.contains(url)) return;
			indirectUrlSet.remove(url);
		}
	}

	public void releaseAllIndirectUrlConnections()
	{
		synchronized (indirectUrlLock){
			for(String url : indirectUrlSet){
				// Starts one close task per url while the lock is held. The tasks remove their
				// urls later from pool threads, under the same lock.
				new CloseLiveStreamSession(null, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public boolean areAllURLsReleased()
	{
		// Polled by LogoutCleanup every 100 ms until the set is empty.
		synchronized (indirectUrlLock){
			if(indirectUrlSet.size() != 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Called when the user navigates away: closes the live feed and drops gallery data.
	 */
	public void clearResourcesOnNavigationChange() {
		closeLiveFeedDLPlayerInstance();
		clearGalleryResources();
	}

	//VDB support
	private String mVdbVideoUrl = null;
	private String mVdbAudioUrl = null;

	public String getVdbVideoUrl() {
		return mVdbVideoUrl;
	}

	public String getVdbAudioUrl() {
		return mVdbAudioUrl;
	}

	/**
	 * Both urls are replaced together; passing null clears them.
	 */
	public void setVDBUrls(String videourl, String audioUrl) {
		mVdbVideoUrl = videourl;
		mVdbAudioUrl = audioUrl;
	}

	/**
	 * Get SnapShots HashMap, loading it in the background when it is not there yet
	 */
	public HashMap<String, SnapShot> getSnapshotsMap(IAllSnapshotResultListener snapShotListener) {
		if(snapshotsMap == null){
			// Starts at most one load while the map is missing, and returns the current map, which
			// may still be null, without waiting.
			if(allSnapshotsAsyncTask == null){
				allSnapshotsAsyncTask = new AllSnapshotsAsyncTask();
				allSnapshotsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Listeners are added only while the task has not finished; a listener arriving later
			// gets nothing and must read the returned map.
			if(snapShotListener != null && allSnapshotsAsyncTask!=null && allSnapshotsAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				allSnapshotsAsyncTask.addListener(snapShotListener);
			}
		}
		return snapshotsMap;
	}

	void clearSnapShotsMapResources(){
		// A running load is cancelled and its listeners removed, so none of them is called after
		// cleanup.
		if(allSnapshotsAsyncTask != null && allSnapshotsAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
			allSnapshotsAsyncTask.cancel(true);
			allSnapshotsAsyncTask.clearListeners();
		}

		// The map is static, so this clears it for every instance.
		snapshotsMap = null;
		allSnapshotsAsyncTask = null;

	}

	/**
	 * updateSnapshotMap
	 */
	public void updateSnapshotMap(DeviceChangeRequest dcr){
		// Loads with the change request only while no map exists; otherwise the request is ignored
		// here.
		if(snapshotsMap == null) {
			allSnapshotsAsyncTask = new AllSnapshotsAsyncTask(dcr);
			allSnapshotsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * updateSnapshotMap
	 */
	public void updateSnapshotMap(){
			// Always starts a new load and replaces the reference without cancelling any running
			// load.
			allSnapshotsAsyncTask = new AllSnapshotsAsyncTask();
			allSnapshotsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void updateDeviceSnapshotMap(String deviceId) {
		// Refreshes one camera only after the full map has been loaded.
		if(snapshotsMap != null){
			new GetDeviceSnapshotAsyncTask(deviceId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	void updateDeviceSnapshotMap(final DeviceChangeRequest dcr) {
				// Fetches the device's image in the background and stores it when one comes back.
				new GetDeviceSnapshotAsyncTask(dcr.getDeviceId(), new ICameraSnapshotResultListener() {
					@Override
					public void onCameraSnapshotAvailable(SnapShot result) {
						if(result!=null){
							updateDeviceSnapshot(dcr.getDeviceId(), result);
						}
						// Sends "snapshot_return" for the device even when no image came back, so
						// listeners waiting on it are told the fetch ended.
						DeviceChangeRequest dcr1 = new DeviceChangeRequest(dcr.getDeviceId(), "snapshot_return", "", "");
						getDeviceDataController().updateDeviceData(dcr1);

					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public HashMap<String, SnapShot> getSnapshotsMap() {
		return snapshotsMap;
	}

	/**
	 * Set SnapShots HashMap
	 */
	public void setSnapshotsMap(HashMap<String, SnapShot> snapshotsMap) {
		// Writes the static field, so the map is shared by every instance until cleared.
		DLAppData.snapshotsMap = snapshotsMap;
	}

	/**
	 * Return Snapshot based on DeviceId passed
	 */
	public SnapShot getSnapshot(String deviceId){
		if(deviceId != null && snapshotsMap !=null && snapshotsMap.containsKey(deviceId)){
			return snapshotsMap.get(deviceId);
		}
		return null;
	}

	/**
	 * Update device snapshot
	 */
	public void updateDeviceSnapshot(String deviceId, SnapShot shot){
		// Updates are ignored until the full map exists.
		if(shot != null && snapshotsMap != null){
			snapshotsMap.put(deviceId, shot);
		}
	}

	public int getJumpFromCameraFullScreenTo() {
		return mJumpFromCameraFullScreenTo;
	}

	public void setJumpFromCameraFullScreenTo(int jumpFromCameraFullScreenTo) {
		mJumpFromCameraFullScreenTo = jumpFromCameraFullScreenTo;
	}

	public boolean getCmdAckListener() {
		return cmdAckListener;
	}
	private DigitalLifePinPadDialog pinPadDialog;
	public void setCmdAckListener(boolean cmdAckListener) {
		this.cmdAckListener = cmdAckListener;
	}

	public  DigitalLifePinPadDialog getPinPadDialog() {
		return pinPadDialog;
	}

	public  void setPinPadDialog(DigitalLifePinPadDialog pad) {
		pinPadDialog = pad;
	}
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	 /**
	  * Matches exact lower-case values only; any other value, including "Open", gives the unknown
	  * text.
	  */
	 public String getTranslation(String s) {
		String result = "";
		if (s.equals("open")) {
			result = DigitalLifeApplication.getAppContext().getString(R.string.open);
		} else if (s.equals("closed")) {
			result = DigitalLifeApplication.getAppContext().getString(R.string.closed);
		}else if (s.equals("on")) {
            result = DigitalLifeApplication.getAppContext().getString(R.string.on);
		}else if (s.equals("off")) {
            result = DigitalLifeApplication.getAppContext().getString(R.string.off);
		} else {
			result = DigitalLifeApplication.getAppContext().getString(R.string.unknown);
		}
		return result;
	}
}
