/*
 * Wraps one account's profile, billing, address, permission and security-question REST endpoints
 * in typed calls over the ServiceBase helpers getRestData, postRestData and deleteRestData. Each
 * request passes a list that starts with core.host and then account, profile or handle IDs for the
 * {0}, {1}, {2} slots of a URL template. Status "0" returns the parsed reply; "403.300" or
 * "403.100" runs authenticate() and re-invokes the same method while retryCount is below 3;
 * anything else goes to writeError and yields a new message carrying lastError's status. The
 * profile-change wrappers all funnel into changeUser, which picks the URL suffix from the
 * payload's runtime class.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.data.UserProfiles.BillingAddress;
import com.att.app2.core.api.rest.data.UserProfiles.ChangeSecurityQuestions;
import com.att.app2.core.api.rest.data.UserProfiles.DuressPin.ChangeDuressPin;
import com.att.app2.core.api.rest.data.UserProfiles.Handle.ChangeHandle;
import com.att.app2.core.api.rest.data.UserProfiles.Passcode.AlarmPassCode;
import com.att.app2.core.api.rest.data.UserProfiles.Password.ChangePassword;
import com.att.app2.core.api.rest.data.UserProfiles.Permission.ChangeAccountTypePermissions;
import com.att.app2.core.api.rest.data.UserProfiles.Pin.AlarmPin;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageBoolean;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.PermissionController.MessagePermissions;
import com.att.app2.core.api.rest.message.QuestionController.MessageSecurityQuestions;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageBillingAddress;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageBillingDetails;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageGatewayAddress;
import com.att.app2.core.api.rest.message.UserProfilesController.MessageUserProfiles;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Two fetch results are kept in fields between calls, so one instance holds state across requests.
 */
public class UserProfilesService extends ServiceBase implements DLCoreConst {

	/**
	 * Set only by a successful getGatewayInstallationAddress(String); it stays null until then and
	 * keeps the last good value when later fetches fail.
	 */
	private MessageGatewayAddress gatewayInstallationAddress;
	/**
	 * Filled from the content of a successful getUserProfiles reply; a failed fetch leaves the
	 * earlier list in place.
	 */
	private ArrayList<UserProfile> arrayUserProfiles;
	/**
	 * Path suffixes appended to the per-profile URL template by changeUser and by the duress-PIN
	 * check and delete calls; each names the endpoint for one kind of profile change.
	 */
	public static final String USER_PROFILE_URL_PATH_HANDLE = "handle";
	public static final String USER_PROFILE_URL_PATH_ALARM_PASSCODE = "alarmPasscode";
	public static final String USER_PROFILE_URL_PATH_PASSWORD = "password";
	public static final String USER_PROFILE_URL_PATH_SECURITY_QUESTIONS = "security-questions";
	public static final String USER_PROFILE_URL_PATH_CONTACT = "contact";
	public static final String USER_PROFILE_URL_PATH_DURESS_PIN = "duressPin";
	public static final String USER_PROFILE_URL_PATH_ALARM_PIN = "alarmPin";
	public static final String USER_PROFILE_URL_PATH_ACCOUNT_TYPE = "accountType";
	public static final String USER_PROFILE_URL_PATH_PERMISSIONS = "permissions";
	
	public UserProfilesService(ApiCore ioApiCore) {
		super(ioApiCore);
	}
	
	@Override
	public ServiceError getLastError() {
		return lastError;
	}

	/**
	 * Serialises the address with a new Gson instance and posts it to the account's billingAddress
	 * endpoint.
	 */
	public BaseMessageString postBillingAddress(String pAccountID, BillingAddress pBillingAddress) throws RestServicesException {
		BaseMessageString response;
		
		String pData 				= (new Gson()).toJson(pBillingAddress);
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);

		
		// The cast happens before any status check; a null reply casts to null and falls through
		// to writeError(null).
		response = (BaseMessageString)postRestData(BaseMessageString.class, pData, "https://{0}/penguin/api/{1}/profiles/billingAddress", uriParms);

	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return response;
	    }

	    // These two statuses trigger authenticate() and a recursive repeat with the same
	    // arguments; each retry adds a stack frame, and the limit comes from the inherited
	    // retryCount.
	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return postBillingAddress(pAccountID, pBillingAddress);	
 		}
	    
	    // writeError runs before the fallback is built because the fallback reads lastError
	    // straight afterwards.
	    writeError(response);
	    
	    // Failure does not return null here: callers get an empty message whose status mirrors
	    // lastError, so they must test status rather than the reference.
	    BaseMessageString failed = new BaseMessageString();
	    failed.status = lastError.status;
	    return failed;
    
	}
	
	/**
	 * GET counterpart of postBillingAddress on the same URL, parsed as MessageBillingAddress.
	 */
	public MessageBillingAddress getBillingAddress(String pAccountID) throws RestServicesException {
		BaseMessage response;
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		response = getRestData(MessageBillingAddress.class,  "https://{0}/penguin/api/{1}/profiles/billingAddress", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return (MessageBillingAddress)response;
	    }

	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return getBillingAddress(pAccountID);	
 		}
	    
	    writeError(response);
	    
	    MessageBillingAddress failed = new MessageBillingAddress();
	    failed.status = lastError.status;
	    return failed;
	    
	}

	/**
	 * Same flow as getBillingAddress, but against the billingDetails endpoint and parsed as
	 * MessageBillingDetails.
	 */
	public MessageBillingDetails getBillingDetails(String pAccountID) throws RestServicesException {
		BaseMessage response;
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		response = getRestData(MessageBillingDetails.class,  "https://{0}/penguin/api/{1}/profiles/billingDetails", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return (MessageBillingDetails)response;
	    }

	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return getBillingDetails(pAccountID);	
 		}
	    
	    writeError(response);
	    
	    MessageBillingDetails failed = new MessageBillingDetails();
	    failed.status = lastError.status;
	    return failed;
	    
	}
	
	/**
	 * Reads the account's /address endpoint into the billing-address type;
	 * getGatewayInstallationAddress reads the same URL into MessageGatewayAddress, so the two
	 * differ only in parse type and caching.
	 */
	public MessageBillingAddress getBillingLocation(String pAccountID) throws RestServicesException {
		BaseMessage response;
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		response = getRestData(MessageBillingAddress.class, "https://{0}/penguin/api/{1}/address", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return (MessageBillingAddress)response;
	    }

	    if( (response != null) && 
	    	("403.300".equals(response.status)||"403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return getBillingLocation(pAccountID);	
 		}
	    
	    writeError(response);
	    
	    MessageBillingAddress failed = new MessageBillingAddress();
	    failed.status = lastError.status;
	    return failed;
		
	}
	
	/**
	 * Returns the cached gateway address without a network call; null until a fetch has succeeded.
	 */
	public MessageGatewayAddress getGatewayInstallationAddress() { 
		return gatewayInstallationAddress;
	}	
	
	public MessageGatewayAddress getGatewayInstallationAddress(String pAccountID) throws RestServicesException {
		BaseMessage response;
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		response = getRestData(MessageGatewayAddress.class, "https://{0}/penguin/api/{1}/address", uriParms);
			
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       // Only this success branch updates the cache; the retry branch reaches it through the
	       // recursive call.
	       gatewayInstallationAddress = (MessageGatewayAddress)response;
	       return gatewayInstallationAddress;
	    }

	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return getGatewayInstallationAddress(pAccountID);	
 		}
	    
	    writeError(response);
	    
	    MessageGatewayAddress failed = new MessageGatewayAddress();
	    failed.status = lastError.status;
	    return failed;

	}
	
	public MessageUserProfiles getUserProfiles(String pAccountID) throws RestServicesException {
		BaseMessage response;
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		response = getRestData(MessageUserProfiles.class, "https://{0}/penguin/api/{1}/users", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       MessageUserProfiles msgUP = (MessageUserProfiles)response;
	       // Keeps the profile list from the reply in arrayUserProfiles as well as returning the
	       // whole message.
	       arrayUserProfiles = msgUP.getContent();
	       return msgUP;
	    }
	    
	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return getUserProfiles(pAccountID);	
 		}
	    
	    writeError(response);
	    
	    MessageUserProfiles failed = new MessageUserProfiles();
	    failed.status = lastError.status;
	    return failed;

	}
	
	/**
	 * Not tied to an account: the URL template has only the host slot.
	 */
	public MessageSecurityQuestions getAllSecurityQuestions() throws RestServicesException {
		BaseMessage response;
		LLog.d("UserProfilesService", "getSecurityQuestions)"); 
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		response = getRestData(MessageSecurityQuestions.class, "https://{0}/penguin/api/profiles/security-questions", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return (MessageSecurityQuestions )response;
	    }

	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return getAllSecurityQuestions();	
 		}
	    
	    writeError(response);
	    
	    MessageSecurityQuestions failed = new MessageSecurityQuestions();
	    failed.status = lastError.status;
	    return failed;

	}
		
	/**
	 * Same status handling as the other GETs, against the account's permissions endpoint.
	 */
	public MessagePermissions getPermissions(String pAccountID) throws RestServicesException {
		BaseMessage response;
		LLog.d("UserService", "getUserAccounts()"); 
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		response = getRestData(MessagePermissions.class, "https://{0}/penguin/api/{1}/permissions", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return (MessagePermissions)response;
	    }

	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return getPermissions(pAccountID);	
 		}
	    
	    writeError(response);
	    
	    MessagePermissions failed = new MessagePermissions();
	    failed.status = lastError.status;
	    return failed;
		
	}
	
	/**
	 * The handle name takes the {1} slot that other calls use for the account ID, so this lookup
	 * is per handle rather than per account.
	 */
	public BaseMessageString verifyHandleAvailability(String handleName) throws RestServicesException {
			BaseMessage response;
			
			ArrayList <String> uriParms = new ArrayList <String>();
			uriParms.add(core.host);
			uriParms.add(handleName);
			response = getRestData(BaseMessageString.class, "https://{0}/penguin/api/profiles/handles/{1}", uriParms);
			
		    if( (response != null) && (response.status != null) && response.status.equals("0") )
		    {
		       return (BaseMessageString)response;
		    }

		    if( (response != null) && 
		    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
		    	(retryCount < 3) )
		    {
		    	authenticate();
		    	return verifyHandleAvailability(handleName);	
	 		}
		    
		    writeError(response);
		    
		    BaseMessageString failed = new BaseMessageString();
		    failed.status = lastError.status;
		    return failed;
	}

	/**
	 * Each change and update wrapper forwards to changeUser, whose instanceof chain picks the
	 * endpoint from the argument's runtime class; the wrappers add no logic of their own.
	 */
	public BaseMessageString changeUserPin(String pAccountID, String pProfileID, AlarmPin pPin) throws RestServicesException {
		return changeUser(pAccountID, pProfileID, pPin);
	}
	
	public BaseMessageString updateUserProfile(String pAccountID, String pProfileID, Contact pContact) throws RestServicesException {
			return changeUser(pAccountID, pProfileID, pContact);
	}
		
	public BaseMessageString changeUserPassCode(String pAccountID, String pProfileID, AlarmPassCode pPassCode) throws RestServicesException {
		return changeUser(pAccountID, pProfileID, pPassCode);
	}

	public BaseMessageString changeUserPassword(String pAccountID, String pProfileID, ChangePassword pPassword) throws RestServicesException {
		return changeUser(pAccountID, pProfileID, pPassword);
	}
		
	public BaseMessageString changeUserSecurityQuestions(String pAccountID, String pProfileID, ChangeSecurityQuestions pQuestions) throws RestServicesException {
		return changeUser(pAccountID, pProfileID, pQuestions);
	}
	
	public BaseMessageString changeUserHandle(String pAccountID, String pProfileID, ChangeHandle pHandleName) throws RestServicesException {
		return changeUser(pAccountID, pProfileID, pHandleName);
	}

	/**
	 * Same duressPin URL as deleteUserDuressPIN and changeDuressPin; here it is read with GET,
	 * there it is sent with DELETE or, through changeUser, POST.
	 */
	public BaseMessageString checkIsUserDuressPINSet(String pAccountID, String pProfileID) throws RestServicesException {
		BaseMessage response;
			
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		uriParms.add(pProfileID);
		response = getRestData(BaseMessageString.class, "https://{0}/penguin/api/{1}/profiles/{2}/"+USER_PROFILE_URL_PATH_DURESS_PIN, uriParms);
			
		if( (response != null) && (response.status != null) && response.status.equals("0") )
		{
		   return (BaseMessageString)response;
		}
	
		if( (response != null) && 
			("403.300".equals(response.status) || "403.100".equals(response.status)) && 
			(retryCount < 3) )
		{
			authenticate();
			return checkIsUserDuressPINSet(pAccountID, pProfileID);	
		}
		    
		writeError(response);
		    
		BaseMessageString failed = new BaseMessageString();
		failed.status = lastError.status;
		return failed;	
	}
	
	/**
	 * DELETE on the duress-PIN endpoint; unlike changeUser, it leaves core.secToken untouched.
	 */
	public BaseMessageString deleteUserDuressPIN(String pAccountID, String pProfileID) throws RestServicesException {
		BaseMessage response;
			
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		uriParms.add(pProfileID);
		response = deleteRestData(BaseMessageString.class, "https://{0}/penguin/api/{1}/profiles/{2}/"+USER_PROFILE_URL_PATH_DURESS_PIN, uriParms);
			
		if( (response != null) && (response.status != null) && response.status.equals("0") )
		{
		   return (BaseMessageString)response;
		}
	
		if( (response != null) && 
			("403.300".equals(response.status) || "403.100".equals(response.status)) && 
			(retryCount < 3) )
		{
			authenticate();
			return deleteUserDuressPIN(pAccountID, pProfileID);	
		}
		    
		writeError(response);
		    
		BaseMessageString failed = new BaseMessageString();
		failed.status = lastError.status;
		return failed;			
	}
	
	public BaseMessageString changeDuressPin(String pAccountID, String pProfileID, ChangeDuressPin pNewPin) throws RestServicesException {
		return changeUser(pAccountID, pProfileID, pNewPin);
	}
	
	/**
	 * Whether this hits accountType or permissions is decided inside changeUser from the payload's
	 * isChangeAccountType flag.
	 */
	public BaseMessageString changeAccountType(String pAccountID, String pProfileID, ChangeAccountTypePermissions pAccountType) throws RestServicesException {
		return changeUser(pAccountID, pProfileID, pAccountType);
	}
	
	private BaseMessageString changeUser(String pAccountID, String pProfileID, Object data) throws RestServicesException {
		BaseMessage response;
		String pData;
		
		Gson gson = getGson();
		String url;
		
		// The first matching instanceof branch wins; a null payload matches none and falls to the
		// unsupported branch.
		if( data instanceof com.att.app2.core.api.rest.data.UserProfiles.Handle.ChangeHandle )
		{			
			url =  "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_HANDLE;
			pData = 	gson.toJson(data);
		}
		else if (data instanceof com.att.app2.core.api.rest.data.UserProfiles.Passcode.AlarmPassCode )
		{
			url = 	 "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_ALARM_PASSCODE;
			pData = 	gson.toJson(data);
		}
		else if( data instanceof com.att.app2.core.api.rest.data.UserProfiles.Password.ChangePassword )
		{
			url = 	 "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_PASSWORD;
			pData =  gson.toJson(data);
		}
		else if( data instanceof com.att.app2.core.api.rest.data.UserProfiles.Pin.AlarmPin )
		{
			url = 	 "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_ALARM_PIN;
			pData =  gson.toJson(data);
		}
		else if( data instanceof com.att.app2.core.api.rest.data.UserProfiles.ChangeSecurityQuestions )
		{
			url = 	 "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_SECURITY_QUESTIONS;
			pData =  gson.toJson(data);
		}
		else if( data instanceof com.att.app2.core.api.rest.data.UserProfiles.DuressPin.ChangeDuressPin)
		{
			url =  "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_DURESS_PIN;
			pData = gson.toJson(data);
		}
		else if( data instanceof com.att.app2.core.api.rest.data.UserProfiles.Permission.ChangeAccountTypePermissions )
		{
			// true selects accountType and false selects permissions; the same object is
			// serialised either way.
			if( ((ChangeAccountTypePermissions)data).isChangeAccountType )
			{
				url =  "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_ACCOUNT_TYPE;
			}
			else
			{
				url =  "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_PERMISSIONS;
			}
			
			pData = gson.toJson(data);
		}
		else  if( data instanceof com.att.app2.core.api.rest.data.User.Contact )
		{
			url =  "https://{0}/penguin/api/{1}/profiles/{2}/" + USER_PROFILE_URL_PATH_CONTACT;
			pData = gson.toJson(data);
		}
		else
		{
			// Unsupported data type
			BaseMessageString unsupported = new BaseMessageString();
			// Returned without any request, retry or writeError, so lastError and core.secToken
			// keep their previous values.
			unsupported.status = GENERIC_ERROR;
			unsupported.content = "";
			return unsupported;
		}
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		uriParms.add(pProfileID);
				
		response = postRestData(BaseMessageString.class, pData, url, uriParms);

	    // Success is accepted here only when the URL template contains the lowercase text "pin"
	    // and the status is "0"; then the reply content becomes core.secToken.
	    if( url.contains("pin") &&	((response != null) && (response.status != null) && response.status.equals("0") ) )
	    {
	    	core.secToken = ((BaseMessageString)response).content;
	    	return (BaseMessageString)response;
	    }
	    
	    // A 403.300 or 403.100 reply re-authenticates and re-runs changeUser with the same
	    // payload, so the URL is rebuilt from the same instanceof choice.
	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return changeUser(pAccountID, pProfileID, data);	
 		}
	    
	    writeError(response);
	    
	    BaseMessageString failed = new BaseMessageString();
	    failed.status = lastError.status;
	    
	    // Any reply that neither passed the check above nor was retried ends here and clears the
	    // token held in core.
	    core.secToken = null;
	    
	    return failed;
	}
	
	/**
	 * Posts the new profile as JSON to the account's profiles/user endpoint.
	 */
	public BaseMessageString createUserProfile(String pAccountID, UserProfile pUserProfile) throws RestServicesException {
		BaseMessage response;
		String pData;
		
		pData 	= (new Gson()).toJson(pUserProfile);

		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);

		response = postRestData(BaseMessageString.class, pData, "https://{0}/penguin/api/{1}/profiles/user", uriParms);
	    
		if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return (BaseMessageString)response;
	    }
	    
	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return createUserProfile(pAccountID, pUserProfile);
 		}
	    
	    writeError(response);
	    
	    BaseMessageString failed = new BaseMessageString();
	    failed.status = lastError.status;
	    // Unlike the other failure paths, this one also copies lastError.content into the returned
	    // message.
	    failed.content = lastError.content;
	    return failed;

	}		
	
	/**
	 * The profile ID fills {2} at the end of profiles/user/{2}, the DELETE counterpart of the URL
	 * createUserProfile posts to.
	 */
	public BaseMessageString deleteUserProfile(String pAccountID, String pProfileID) throws RestServicesException {
		BaseMessage response;
				
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		uriParms.add(pProfileID);
		response = deleteRestData(BaseMessageString.class, "https://{0}/penguin/api/{1}/profiles/user/{2}", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	       return (BaseMessageString)response;
	    }
	    
	    if( (response != null) && 
	    	("403.300".equals(response.status) || "403.100".equals(response.status)) && 
	    	(retryCount < 3) )
	    {
	    	authenticate();
	    	return deleteUserProfile(pAccountID, pProfileID);
 		}
	    
	    writeError(response);
	    
	    BaseMessageString failed = new BaseMessageString();
	    failed.status = lastError.status;
	    return failed;
	}
	
	/**
	 * Reads the alarmPin endpoint as a boolean reply; the PIN change itself goes through
	 * changeUserPin and changeUser.
	 */
	public BaseMessageBoolean getAlarmPin(String pAccountID, String pProfileID) throws RestServicesException {
		BaseMessage response;
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		uriParms.add(pProfileID);
		response = getRestData(BaseMessageBoolean.class, "https://{0}/penguin/api/{1}/profiles/{2}/alarmPin", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	    	return (BaseMessageBoolean)response;
	    }
	    
		// The 403 statuses are compared ignoring case here, unlike the exact equals used
		// elsewhere; for codes made of digits and a dot the result is the same.
		if( (response != null) && 
			("403.300".equalsIgnoreCase(response.status)||"403.100".equalsIgnoreCase(response.status)) && 
			(retryCount < 3) )
	    {
	    	authenticate();
	    	return getAlarmPin(pAccountID, pProfileID);
		}
    
	    writeError(response);
	    
	    BaseMessageBoolean failed = new BaseMessageBoolean();
	    failed.status = lastError.status;
	    return failed;
	}

	/**
	 * Same boolean-reply flow as getAlarmPin, against the profiles/securityCode endpoint.
	 */
	public BaseMessageBoolean isThirdSecurityQuestionSet(String pAccountID, String pProfileID) throws RestServicesException {
		BaseMessage response;
				
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		uriParms.add(pAccountID);
		uriParms.add(pProfileID);
		response = getRestData(BaseMessageBoolean.class, "https://{0}/penguin/api/profiles/securityCode", uriParms);
		
	    if( (response != null) && (response.status != null) && response.status.equals("0") )
	    {
	    	return (BaseMessageBoolean)response;
	    }
	    
		if( (response != null) && 
			("403.300".equalsIgnoreCase(response.status)||"403.100".equalsIgnoreCase(response.status)) && 
			(retryCount < 3) )
	    {
	    	authenticate();
	    	return isThirdSecurityQuestionSet(pAccountID, pProfileID);
		}
    
	    writeError(response);
	    
	    BaseMessageBoolean failed = new BaseMessageBoolean();
	    failed.status = lastError.status;
	    return failed;
	}

}
