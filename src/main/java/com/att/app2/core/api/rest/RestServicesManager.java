/*
 * Builds one ApiCore for a host and creates each REST service over it, then hands the services out
 * through getters; the setters replace a service without touching the core. initSuperController
 * fetches one combined init response for the user's first gateway. parseSuperDuper splits that
 * response into sections keyed by API path, and each section is parsed on its own thread into the
 * matching service. Device config, devices and dashboards are parsed and joined first, and alerts,
 * help URLs, locations and programs start after that. EService clients are created over the same
 * core.
 */
package com.att.app2.core.api.rest;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.api.rest.message.ConfigController.MessageDeviceConfig;
import com.att.app2.core.api.rest.message.ConfigController.MessageHelpURL;
import com.att.app2.core.api.rest.message.DashboardController.MessageDashboardController;
import com.att.app2.core.api.rest.message.DeviceController.MessageDeviceController;
import com.att.app2.core.api.rest.message.LocationController.MessageSystemLocations;
import com.att.app2.core.api.rest.message.ProgramController.MessageCondensedProgram;
import com.att.app2.core.api.rest.service.AlarmService;
import com.att.app2.core.api.rest.service.AlertService;
import com.att.app2.core.api.rest.service.ContactsService;
import com.att.app2.core.api.rest.service.DashboardService;
import com.att.app2.core.api.rest.service.DataManagementService;
import com.att.app2.core.api.rest.service.DeviceService;
import com.att.app2.core.api.rest.service.DomainConfigsService;
import com.att.app2.core.api.rest.service.GlobalPreferenceService;
import com.att.app2.core.api.rest.service.InboxService;
import com.att.app2.core.api.rest.service.LocationService;
import com.att.app2.core.api.rest.service.PermitsService;
import com.att.app2.core.api.rest.service.ProgramService;
import com.att.app2.core.api.rest.service.PushNotificationService;
import com.att.app2.core.api.rest.service.ScheduleService;
import com.att.app2.core.api.rest.service.SelfConnectDeviceService;
import com.att.app2.core.api.rest.service.SelfConnectWebTokenService;
import com.att.app2.core.api.rest.service.TermsAndConditionService;
import com.att.app2.core.api.rest.service.UserProfilesService;
import com.att.app2.core.api.rest.service.UserService;
import com.att.app2.core.api.rest.service.eservice.AppReportingService;
import com.att.app2.core.api.rest.service.eservice.EServiceClient;
import com.att.app2.core.api.rest.service.eservice.EServiceRecovery;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppData;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RestServicesManager {
  /**
   * Path fragments matched against the keys that parseSuperDuper returns, in initSuperController's
   * if-else chain.
   */
  private static final String PROGRAMS = "/programs";
private static final String LOCATIONS = "/locations";
private static final String HELPURLS = "/helpURLS";
private static final String DEVICES_ALERTS = "/devices/alerts";
private static final String INCLUDEFALSE = "?includeData=false&v=1707";
private static final String DASHBOARDKEY = "/dashboard";
private static final String DEVICEKEY = "/device";
private static final String  DYNAMIC_DESCRIPTOR = "dynamicDescriptor";
  /**
   * Regex for String.split: the backslashes escape the braces, so it matches the literal text
   * "/api/{gatewayGUID}/ including the opening quote of each JSON key.
   */
  private static final String GATEWAYKEYTOKEN = "\"/api/\\{gatewayGUID\\}/";
/**
 * Prefix put back on each split key, so keys read like /api/{gatewayGUID}/device, without quotes.
 */
private static final String GATEWAYKEY = "/api/{gatewayGUID}/";
/**
 * One static Gson shared by all parse threads; Gson instances are thread-safe, so the concurrent
 * fromJson calls need no locking.
 */
static Gson ggson = new Gson();
  private boolean isTablet;
  /**
   * Shared by every service built in the constructor and passed to the EService clients; the host,
   * security token and cookie getters read it.
   */
  ApiCore core;
  UserService userService;
  DashboardService dashboardService;
  DeviceService deviceService;
  AlarmService alarmService;
  AlertService alertService;
  LocationService locationService;
  ProgramService programService;
  InboxService inboxService;
  UserProfilesService userProfilesService;
  ContactsService contactsService; 
  ScheduleService scheduleService;
  PushNotificationService pushNotificationService;
  DataManagementService dataManagementService;
  GlobalPreferenceService globalPreferenceService;
  TermsAndConditionService termsAndConditionService;
  AppReportingService appReportingService;
  private PermitsService permitsService;
  private DomainConfigsService domainService;
  private SelfConnectDeviceService selfConnectDeviceService;
  private SelfConnectWebTokenService selfConnectWebTokenService;

/**
 * Uses the default host, isTablet false and a null version through the chained constructors.
 */
public RestServicesManager() {
    this("rest-api.example");
  }

  public RestServicesManager(String host) {
    this(host, false);
  }

  public RestServicesManager(String host, boolean isTablet) {
    this(host, isTablet, null);
  }

  /**
   * version is passed to ApiCore and may be null, as the shorter constructors pass it. host is
   * set on core before any service is built.
   */
  public RestServicesManager(String host, boolean isTablet, String version) {
    core = new ApiCore(isTablet, version);
    core.host = host;
    userService = new UserService(core);
    dashboardService = new DashboardService(core);
    deviceService = new DeviceService(core);
    alarmService = new AlarmService(core);
    alertService = new AlertService(core);
    locationService = new LocationService(core);
    programService = new ProgramService(core);
    inboxService = new InboxService(core);
    userProfilesService = new UserProfilesService(core);
    contactsService = new ContactsService(core);
    scheduleService = new ScheduleService(core);
    pushNotificationService = new PushNotificationService(core);
    dataManagementService = new DataManagementService(core);
    globalPreferenceService = new GlobalPreferenceService(core);
    termsAndConditionService = new TermsAndConditionService(core) ;
    appReportingService = new AppReportingService(core);
    permitsService = new PermitsService(core);
    domainService = new DomainConfigsService(core);
    selfConnectDeviceService = new SelfConnectDeviceService(core);
    selfConnectWebTokenService = new SelfConnectWebTokenService(core);
  }

  /**
   * Parses one init section into class c. Lenient mode accepts non-strict JSON, and fromJson on a
   * JsonReader reads only the first complete value, so text after it, such as the comma that ends
   * a section, is not read.
   */
  private static Object parseJSON(String json, Class c)
  {
    JsonReader reader = new JsonReader(new StringReader(json));
    reader.setLenient(true);
    return ggson.fromJson(reader, c);
    
  }
  
  public String getCookiesString() {
    return core.getCookiesAsString();
  }

  public String getHost() {
    return core.host;
  }

  public String getSecToken() {
    return core.secToken;
  }

  public UserProfilesService getUserProfilesService() {
    return userProfilesService;
  }

  public ContactsService getContactsService() {
    return contactsService;
  }

  public UserService getUserService() {
    return userService;
  }

  public DashboardService getDashboardService() {
    return dashboardService;
  }

  public DeviceService getDeviceService() {
    return deviceService;
  }

  public InboxService getInboxService() {
    return inboxService;
  }

  public AlarmService getAlarmService() {
    return alarmService;
  }

  public AlertService getAlertService() {
    return alertService;
  }

  public ProgramService getProgramService() {
    return programService;
  }

  public LocationService getLocationService() {
    return locationService;
  }

  public ScheduleService getScheduleService() {
    return scheduleService;
  }

  public void setScheduleService(ScheduleService scheduleService) {
    this.scheduleService = scheduleService;
  }

  public PushNotificationService getPushNotificationService() {
    return pushNotificationService;
  }

  public void setPushNotificationService(PushNotificationService pushNotificationService) {
    this.pushNotificationService = pushNotificationService;
  }

  public DataManagementService getDataManagementService() {
    return dataManagementService;
  }

  public void setDataManagementService(DataManagementService dataManagementService) {
    this.dataManagementService = dataManagementService;
  }
  
  /*
   * Splits the combined init response into its parts, keyed by gateway API path.
   */
  private Map<String,String> parseSuperDuper(String data)
  {
    Map<String,String> ret = new HashMap<String, String>();
    // Drop the last two characters of the combined response
    data = data.substring(0, data.length() - 2);
    // Example: after the trim,
    // {"/api/{gatewayGUID}/device":{"a":1},"/api/{gatewayGUID}/dashboard":{"b":2 splits into "{",
    // then device":{"a":1}, and dashboard":{"b":2. Whichever section comes last has lost its
    // closing brace to the trim.
    String[] chunk = data.split(GATEWAYKEYTOKEN);

    // Starts at 1 because chunk[0] holds whatever precedes the first key, such as the opening
    // brace.
    for(int i=1;i<chunk.length;i++)
    {
      // Limit 2 splits only at the first colon, so colons inside the section's JSON stay in
      // key[1].
      String[] key = chunk[i].split(":",2);
      // key[0] ends with the key's closing quote, which the substring drops. A path that appears
      // twice keeps only its later section.
      ret.put(GATEWAYKEY + key[0].substring(0,key[0].length()-1),key[1]);
    }
    
    return ret;
  }


  
  /**
   * Returns null on success. It returns a ServiceError with status -9003 and the exception message
   * when the fetch, the split, or starting or joining threads throws. Exceptions inside a parse
   * thread are only logged and don't reach the returned value.
   */
  public ServiceError initSuperController() {
    final ServiceError error = new ServiceError();
   
    try {
      // Uses the first gateway in the user details; an empty gateway list throws, and the catch
      // below reports it. The args follow the order of the {0} and {1} placeholders in the URL.
      List<String> args = Arrays.asList(core.host, userService.getUserDetails().getGateways().get(0).getId());
      
      // Anonymous ServiceBase over the shared core, created only to call getRawData; its
      // getLastError returns null.
      String data = new ServiceBase(core)
      {
      @Override
      protected ServiceError getLastError() { return null;}
      }.getRawData("https://{0}/penguin/api/{1}/init/superDuper" + INCLUDEFALSE, args);

      Map<String,String> superItems = parseSuperDuper(data);
      
      // Stage 1 fills device config, devices and dashboards. Stage 2 fills alerts, help URLs,
      // locations and programs, and starts only after every stage-1 thread has finished.
      List<Thread> stage1Threads = new LinkedList<Thread>();
      List<Thread> stage2Threads = new LinkedList<Thread>();
      // Each section gets at most one thread: the first matching branch wins, and a key that
      // matches no branch is skipped. The stage a thread belongs to sets the run order, not the
      // HashMap's iteration order.
      for(Map.Entry<String, String> entry:superItems.entrySet())
      {
        // Final copies so the anonymous threads can capture them.
        final String key = entry.getKey();
        final String content = entry.getValue();
        
        if(key.contains(DEVICES_ALERTS))
        {
          stage2Threads.add(new Thread() {
            @Override
            public void run() {
              try
              {

                MessageAlertController msp = (MessageAlertController) parseJSON(content, MessageAlertController.class);
                // The same alert list goes to alertService and to the DLAppData instance.
                alertService.setAlerts(msp.getContent());
                DLAppData.instance().setDeviceAlerts(msp.getContent());
              }
              catch(Exception e)
              {
                // A parse or set failure is logged and ends only this thread; the other threads
                // and the method's return value are unaffected.
                LLog.e("Init: Error 1", e);
              }

            }
          });
        }
        else if(key.contains(HELPURLS))
        {
          
          stage2Threads.add(new Thread() {
            @Override
            public void run() {
              try
              {

                MessageHelpURL msp = (MessageHelpURL) parseJSON(content, MessageHelpURL.class);
                
                globalPreferenceService.setHelp(msp.getContent());
              }
              catch(Exception e)
              {
                LLog.e("Init: Error 2", e);
              }

            }
          });
          
        }
        else if(key.contains(LOCATIONS))
        {

          stage2Threads.add(new Thread() {
            @Override
            public void run() {
              try
              {

                MessageSystemLocations msp = (MessageSystemLocations) parseJSON(content, MessageSystemLocations.class);
                
                locationService.setStaticLocation(msp.getContent());
              }
              catch(Exception e)
              {
                LLog.e("Init: Error 2", e);
              }

            }
          });
          
        }
        else if(key.contains(PROGRAMS))
        {
          
          stage2Threads.add(new Thread() {
            @Override
            public void run() {
              try
              {

                MessageCondensedProgram msp = (MessageCondensedProgram) parseJSON(content, MessageCondensedProgram.class);
                
                // The list is passed through separatePrograms, and its result is what gets stored.
                programService.setCondensedPrograms(programService.separatePrograms(msp.getContent()));
              }
              catch(Exception e)
              {
                LLog.e("Init: Error 3", e);
              }

            }
          });
          
        }
        else if(key.contains(DYNAMIC_DESCRIPTOR))
        {
          stage1Threads.add(new Thread() {
            @Override
            public void run() {
              try
              {

                // A closing brace is appended before parsing. If this section came last, the trim
                // in parseSuperDuper removed its own brace. Otherwise the extra brace follows the
                // first complete value and is not read.
                String preChunk = content+"}";
                MessageDeviceConfig msp = (MessageDeviceConfig) parseJSON(preChunk, MessageDeviceConfig.class);
                deviceService.setDeviceConfig(msp.getContent());
              }
              catch(Exception e)
              {
                LLog.e("Init: Error 4", e);
              }

            }
          });
          
        }
        else if(key.endsWith(DEVICEKEY))
          {
          stage1Threads.add(new Thread() {
            @Override
            public void run() {
              try
              {
                // Only a key whose path ends in /device reaches this branch, since the test uses
                // endsWith; other keys containing /device fall to later branches or are skipped.
                MessageDeviceController msp = (MessageDeviceController) parseJSON(content, MessageDeviceController.class);
                deviceService.setUserDevices(msp.getContent());
              }
              catch(Exception e)
              {
                LLog.e("Init: Error 5", e);
              }

            }
          });
          }
        else if(key.contains(DASHBOARDKEY))
          {
            stage1Threads.add(new Thread() {
            @Override
                public void run() {
                  try
                  {
                    // Gets the same appended closing brace as the descriptor section; the
                    // dashboards are read through getContentArray.
                    MessageDashboardController msp = (MessageDashboardController) parseJSON(content+"}", MessageDashboardController.class);
                
                    dashboardService.setUserDashBoards(msp.getContentArray());
                  }
                  catch(Exception e)
                  {
                    LLog.e("Init: Error 6", e);
                  }
                }
            });
          }
      }
      
      
      // All stage-1 threads start before any is joined, so they parse in parallel.
      for(Thread t:stage1Threads)
      {
        t.start();
      }
      
      
      for(Thread t:stage1Threads)
      {
        // join can throw InterruptedException; the catch below then returns an error even though
        // the stage-1 threads have already started.
        t.join();
      }
      
      // Stage-2 threads are started but not joined, so their results may land after this method
      // has returned null.
      for(Thread t:stage2Threads)
      {
        t.start();
      }
     }

    catch(Exception e)
    {
      error.status = "-9003";
      error.content = e.getMessage(); 
      return error;
    }
    
return null;
  }
  
  
  /**
   * Delegates to EServiceClient and passes this manager's shared core along with the gateway guid,
   * session ID and host.
   */
  public EServiceClient getEServiceClientForHost(String guid, String sessionID, String host) {
    return EServiceClient.getForGatewayOnHost(core, guid, sessionID, host);
  }

  /**
   * Same as the overload above, with an EServiceRecovery passed through.
   */
  public EServiceClient getEServiceClientForHost(String guid, String sessionID,
      String host, EServiceRecovery eServiceRecovery) {
    return EServiceClient.getForGatewayOnHost(core, guid,sessionID, host, eServiceRecovery);
  }


  
  /**
   * value holds the lowercase scheme text for each constant; LoginCredential uses HTTPS unless
   * given another.
   */
  public enum Protocol {
    HTTP("http"), HTTPS("https");
    
    public String value;
    private Protocol(String value) {
      this.value = value;
    }
  }

public GlobalPreferenceService getGlobalPreferenceService() {
	return globalPreferenceService;
}

public TermsAndConditionService getTermsAndConditionService() {
	return termsAndConditionService;
}


public PermitsService getPermitsService() {
	return permitsService;
}

public void setPermitsService(PermitsService permitsService) {
	this.permitsService = permitsService;
}

public DomainConfigsService getDomainService() {
	return domainService;
}

public void setDomainService(DomainConfigsService domainService) {
	this.domainService = domainService;
}

public SelfConnectDeviceService getSelfConnectDeviceService() {
	return selfConnectDeviceService;
}

public void setSelfConnectDeviceService(SelfConnectDeviceService selfConnectDeviceService) {
	this.selfConnectDeviceService = selfConnectDeviceService;
}

public AppReportingService getAppReportingService() {
  return appReportingService;
}

public SelfConnectWebTokenService getSelfConnectWebTokenService() {
  return this.selfConnectWebTokenService;
}
}
