package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Inbox.Filter.InboxFilter;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.InboxController.MessageCustomFilter;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxController;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxItem;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxVideoController;
import com.att.app2.core.api.rest.message.MessageGenericReturn;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Most calls here follow one shape. Status "0" returns the server message. Status "403.300" or
 * "403.100" calls authenticate() and repeats the same call while retryCount is below 3. Anything
 * else returns a new message whose status is copied from lastError, so callers get a non-null
 * result that carries the error code.
 */
public class InboxService extends ServiceBase implements DLCoreConst{
	/**
	 * Set only by a successful getInbox(String) or getInboxForMedia; the other list calls leave it
	 * as it was.
	 */
	private ArrayList<Inbox> inboxItems;

	public InboxService (ApiCore core) {
		super(core);
	}

	public ArrayList<Inbox> getInbox() {
		return inboxItems;
	}

	public void setInbox(ArrayList<Inbox> inboxItems) {
		this.inboxItems = inboxItems;
	}

	/**
	 * Get all logs with in the given account
	 * @param accountId - AccountId for this Home.
	 */
	public MessageInboxController getInbox(String accountId) throws RestServicesException {
		LLog.d("InboxService", "getInbox"); //$NON-NLS-1$


		MessageInboxController mgr = null;
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		// {0} and {1} are filled from addParams in order, so host must be added before accountId.
		BaseMessage mb = getRestData(MessageInboxController.class, "https://{0}/penguin/api/{1}/inbox", addParams); //$NON-NLS-1$

		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			mgr = (MessageInboxController) mb;
			// Cache the content so getInbox() returns the latest full listing.
			inboxItems = mgr.getContent();
			return mgr;
		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getInbox( accountId);
		} else {
			// writeError runs first so that lastError.status below reflects this response.
			writeError(mb);

			mgr = new MessageInboxController();
			//re-add our status error.
			mgr.status = lastError.status;
		}
		return  mgr;
	}

	/**
	 * Get Logs for video file
	 * @param accountId
	 * @param mediaIds
	 * @throws RestServicesException
	 */
	public MessageInboxVideoController getSelectedVideoInbox(String accountId, String... mediaIds ) throws RestServicesException {
		LLog.d("InboxService", "get Selected Video Inbox data"); //$NON-NLS-1$

		MessageInboxVideoController mgr = null;
		BaseMessage mb;

		// The varargs become a JSON array body, e.g. ("m1", "m2") becomes ["m1","m2"]; passing no
		// ids gives [].
		String mediaData = getGson().toJson(mediaIds);
		ArrayList<String> addParamList = new ArrayList<String>();
		addParamList.add(core.host);
		addParamList.add(accountId);
		try{
			mb = postRestData(MessageInboxVideoController.class, mediaData,"https://{0}/penguin/api/{1}/inbox/media",addParamList);
		}catch(RestServicesException e){
			// A transport failure does not reach the caller as an exception; lastError is reset
			// and the status is "-9004".
			lastError = new ServiceError();
			mgr = new MessageInboxVideoController();
			//re-add our status error.
			mgr.status = "-9004";
			return mgr;
		}

		if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getSelectedVideoInbox(accountId, mediaIds);
		} else {
			// Every other response, success or error, is returned as received; when mb is null the
			// result is null.
			mgr = (MessageInboxVideoController) mb;
		}
		return  mgr;
	}

	/**
	 * Get inbox contents by ID.
	 * @param accountId
	 * @param inboxID
	 * @throws RestServicesException
	 */
	public MessageInboxItem getSelectedInbox(String accountId, String inboxID) throws RestServicesException {

		LLog.d("InboxService", "get Selected Inbox data"); //$NON-NLS-1$
		MessageInboxItem mgr = null;


		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);
		addParams.add(inboxID);

		BaseMessage mb = getRestData(MessageInboxItem.class, "https://{0}/penguin/api/{1}/inbox/{2}", addParams); //$NON-NLS-1$

		// "0".equals tolerates a null status.
		if (mb != null && "0".equals(mb.status)) { //$NON-NLS-1$
			mgr = (MessageInboxItem) mb;
		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getSelectedInbox( accountId, inboxID);
		} else {
			writeError(mb);

			mgr = new MessageInboxItem();
			//re-add our status error.
			mgr.status = lastError.status;
		}
		return  mgr;

	}

	/**
	 * Get contents from a inbox item and store them at the given file path.
	 * @param accountId
	 * @param inboxID
	 * @param filepath
	 * @return 0 on success, else the HTTP status code
	 * @throws RestServicesException
	 */
	public int getArchiveVideoFile(String accountId, String inboxID, String filepath) throws RestServicesException {

		LLog.d("InboxService", "get Video file.."); //$NON-NLS-1$
		int restCode = 0;
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);
		addParams.add(inboxID);
		// getRawMediaData returns an HTTP code rather than a message status, so success is 200 and
		// the re-auth trigger is a plain 403.
		restCode = getRawMediaData(filepath, "https://{0}/penguin/api/{1}/inbox/{2}/data", addParams); //$NON-NLS-1$

		if (restCode == 200) {
			//success
			return 0;
		} else if (restCode == 403 && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getArchiveVideoFile( accountId,  inboxID,  filepath);
		}
		// Other codes, e.g. 404, are returned unchanged; 0 always means the file was fetched.
		return restCode;
	}

	/**
	 * Delete contents from a inbox item.
	 * 
	 * @param accountId
	 * @param inboxIDs
	 * @throws RestServicesException
	 */
	public BaseMessageString deleteInboxes (String accountId, ArrayList<Long> inboxIDs) throws RestServicesException {

		LLog.d("InboxService", "delete inboxes"); //$NON-NLS-1$

		BaseMessageString  mgr = null;
		BaseMessage mb = null;
		Gson gs = new Gson();
		// The ids are posted as a JSON number array, e.g. [12,34].
		String inboxes =  gs.toJson(inboxIDs);
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		mb  = postRestData(BaseMessageString.class, inboxes,"https://{0}/penguin/api/{1}/inbox/delete",addParams);//$NON-NLS-1$

		if (mb != null && "0".equals(mb.status)) { //$NON-NLS-1$

			mgr = (BaseMessageString) mb ;


		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return deleteInboxes( accountId, inboxIDs);
		} else {

			writeError(mb);

			mgr = new BaseMessageString();
			//re-add our status error.
			mgr.status = lastError.status;

		}
		return mgr;

	}
	/*
	 * Get limited information from Inbox. 
	 * @param start - Start page.
	 * @param maxItemCount - Max number of items on page.
	 * @param deviceGuid - deviceID  if needed.
	 * @param startDate - start date.
	 * @param endDate - end date.
	 */
	public MessageInboxController getInbox(String accountId, Integer start, Integer maxItemCount, String deviceGuid, String startDate, String endDate ) throws RestServicesException {
		String url = "https://{0}/penguin/api/{1}/inbox"; //$NON-NLS-1$

		LLog.d("InboxService", "getInbox options"); //$NON-NLS-1$


		MessageInboxController mgr = null;

		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		// A query string is added only when at least one option is set.
		if (!(start==null && maxItemCount==null && deviceGuid==null && startDate==null && endDate== null)){
			url+= "?"; //$NON-NLS-1$
			// start leads when given and the other options follow it. For example, start=0,
			// maxItemCount=20, deviceGuid="g" gives
			// "?start=0&maxItemCount=20&deviceGUID=g".
			if (start != null){
				url += "start="+start; //$NON-NLS-1$
				if (maxItemCount != null){

					url += "&maxItemCount="+maxItemCount; //$NON-NLS-1$
					if(deviceGuid != null){
						url += "&deviceGUID="+deviceGuid; //$NON-NLS-1$
					}
					if (startDate != null){
						url += "&startDate="+startDate; //$NON-NLS-1$
					}
					if (endDate != null){
						url += "&endDate="+endDate; //$NON-NLS-1$
					}
				}else{

					// With start but no maxItemCount, deviceGUID and the dates follow.
					if (deviceGuid != null){
						url += "&deviceGUID="+deviceGuid; //$NON-NLS-1$
					}
					if (startDate != null){
						url += "&startDate="+startDate; //$NON-NLS-1$
					}
					if (endDate != null){
						url += "&endDate="+endDate; //$NON-NLS-1$
					}
				}

			}else if (maxItemCount != null){
				// Without start, maxItemCount leads and the other options follow it.
				url += "maxItemCount="+maxItemCount; //$NON-NLS-1$
				if(deviceGuid != null){
					url += "&deviceGUID="+deviceGuid; //$NON-NLS-1$
				}
				if (startDate != null){
					url += "&startDate="+startDate; //$NON-NLS-1$
				}
				if (endDate != null){
					url += "&endDate="+endDate; //$NON-NLS-1$
				}
			}else if (deviceGuid != null){

				// With neither start nor maxItemCount, deviceGUID leads and only the dates may
				// follow.
				url += "deviceGUID="+deviceGuid; //$NON-NLS-1$
				if (startDate != null){
					url += "&startDate="+startDate; //$NON-NLS-1$
				}
				if (endDate != null){
					url += "&endDate="+endDate; //$NON-NLS-1$
				}
			}else if (startDate != null){
				url += "startDate="+startDate; //$NON-NLS-1$
				if (endDate != null){
					url += "&endDate="+endDate; //$NON-NLS-1$
				}
			}else{
				url += "endDate="+endDate; //$NON-NLS-1$
			}

		}



		BaseMessage mb = getRestData(MessageInboxController.class, url, addParams);

		// Unlike getInbox(String), this overload does not update inboxItems.
		if (mb != null && "0".equals(mb.status)) { //$NON-NLS-1$
			mgr = (MessageInboxController) mb;

		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getInbox( accountId,  start,  maxItemCount,  deviceGuid, startDate, endDate);
		} else {

			writeError(mb);

			mgr = new MessageInboxController();
			//re-add our status error.
			mgr.status = lastError.status;

		}
		return mgr;

	}


	/**
	 * Gets the inbox using a custom filter.
	 * @param accountId
	 * @param filter
	 * @throws RestServicesException
	 */
	public MessageInboxController getInboxFromCustomFilter (String accountId, InboxFilter filter) throws RestServicesException{
		LLog.d("InboxService", "getInbox Using Custom Filter options"); //$NON-NLS-1$

		BaseMessage mb;
		MessageInboxController mic = null;

		Gson gs = new Gson();

		// The filter body is posted to the same inbox path that getInbox reads with GET.
		String filterData = gs.toJson(filter);


		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		mb = postRestData(MessageInboxController.class, filterData,"https://{0}/penguin/api/{1}/inbox",addParams); //$NON-NLS-1$

		if (mb != null && "0".equals(mb.status)) { //$NON-NLS-1$
			mic = (MessageInboxController) mb;



		}else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getInboxFromCustomFilter( accountId,filter);
		} else {

			writeError(mb);

			mic = new MessageInboxController();
			//re-add our status error.
			mic.status = lastError.status;

		}


		return mic;
	}

	/*
	 * Get limited information from Inbox. 
	 * @param start - Start page.
	 * @param maxItemCount - Max number of items on page.
	 * @param deviceTypes (csv delimit) - EX: 1,2,3
	 * @param deviceGuid - deviceID , optional.
	 * @param startDate - start date.
	 * @param endDate - end date.
	 */
	public MessageInboxController getInboxForMedia(String accountId, Integer start, Integer maxItemCount, String deviceTypes, String deviceGuid, String startDate, String endDate ) throws RestServicesException {
		String url = "https://{0}/penguin/api/{1}/inbox/media"; //$NON-NLS-1$

		LLog.d("InboxService", "getInbox MEDIA "); //$NON-NLS-1$


		MessageInboxController mgr = null;

		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);
		StringBuilder sb = new StringBuilder(url);
		// Every option here is independent of the others, unlike the nested checks in getInbox;
		// the query order is fixed by the order of the blocks below.
		if (!(start==null && maxItemCount==null && deviceGuid==null && deviceTypes == null && startDate==null && endDate== null)){

			sb.append("?"); //$NON-NLS-1$
			// isset records whether a "&" is needed before the next option. For example,
			// maxItemCount=10, deviceTypes="1,2" gives "?maxItemCount=10&deviceTypes=1,2".
			boolean isset = false;

			if (start != null){

				sb.append("start=");  //$NON-NLS-1$
				sb.append(start);
				isset = true;
			}

			if (maxItemCount != null){
				if (isset) {
					sb.append("&");  //$NON-NLS-1$
				}
				sb.append("maxItemCount=");  //$NON-NLS-1$
				sb.append(maxItemCount);
				isset = true;
			}
			if(deviceGuid != null){
				if (isset){
					sb.append("&");  //$NON-NLS-1$
				}
				sb.append("deviceGUID=");  //$NON-NLS-1$
				sb.append(deviceGuid);
				isset = true;
			}

			// deviceTypes is appended exactly as given, e.g. "1,2,3" gives "deviceTypes=1,2,3".
			if(deviceTypes != null){
				if (isset){
					sb.append("&");  //$NON-NLS-1$
				}
				sb.append("deviceTypes=");  //$NON-NLS-1$
				sb.append(deviceTypes);
				isset = true;
			}

			if (startDate != null){
				if (isset){
					sb.append("&");  //$NON-NLS-1$
				}
				isset = true;
				sb.append("startDate=");  //$NON-NLS-1$
				sb.append(startDate);
			}
			// endDate is the last option, so isset is not updated after it.
			if (endDate != null){
				if (isset){
					sb.append("&");  //$NON-NLS-1$
				}
				sb.append("endDate=");  //$NON-NLS-1$
				sb.append(endDate);
			}

		}



		BaseMessage mb = getRestData(MessageInboxController.class, sb.toString(), addParams);

		if (mb != null && "0".equals(mb.status)) { //$NON-NLS-1$
			mgr = (MessageInboxController) mb;
			// Cache the content, as getInbox(String) does.
			inboxItems = mgr.getContent();
		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getInboxForMedia( accountId,  start,  maxItemCount,  deviceTypes, deviceGuid, startDate, endDate);
		} else {
			writeError(mb);
			mgr = new MessageInboxController();

			//re-add our status error.
			mgr.status = lastError.status;
		}
		return mgr;

	}


	/**
	 * Lock inbox items.
	 * 
	 * @param accountId
	 * @param inboxIDs
	 * @throws RestServicesException
	 */
	public BaseMessageString lockInboxes (String accountId, ArrayList<Long> inboxIDs) throws RestServicesException {

		LLog.d("InboxService", "lock inboxes"); //$NON-NLS-1$

		BaseMessageString  mgr = null;
		BaseMessage mb = null;
		Gson gs = new Gson();
		// The ids are posted as a JSON number array, the same body as deleteInboxes.
		String inboxes =  gs.toJson(inboxIDs);
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		mb  = postRestData(BaseMessageString.class, inboxes,"https://{0}/penguin/api/{1}/inbox/lock",addParams);//$NON-NLS-1$

		if (mb != null && "0".equals(mb.status)) { //$NON-NLS-1$
			mgr = (BaseMessageString) mb;

		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return lockInboxes( accountId, inboxIDs);
		} else {
			writeError(mb);
			mgr = new BaseMessageString();

			//re-add our status error.
			mgr.status = lastError.status;
		}
		return mgr;

	}

	@Override
	public ServiceError getLastError() {
		return lastError;
	}
	/**
	 * Get Custom fitler configuration information.
	 * @param accountId - id of the account.
	 * @throws RestServicesException
	 */
	public MessageCustomFilter getCustomFilter (String accountId,String id) throws RestServicesException{
		LLog.d("InboxService", "getCustomFilter"); //$NON-NLS-1$


		MessageCustomFilter chk = null;
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);
		addParams.add(id);

		BaseMessage mb = getRestData(MessageCustomFilter.class, "https://{0}/penguin/api/{1}/customfeatures/{2}", addParams); //$NON-NLS-1$

		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			chk = (MessageCustomFilter) mb;

		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getCustomFilter( accountId,id);

		} else {
			// This failure path skips writeError, so lastError keeps its earlier value and the
			// status is always "-2".
			chk = new MessageCustomFilter();
			//re-add our status error.
			chk.status = GENERIC_ERROR;
		}

		return  chk;

	}

	/**
	 * Posts a custom device log filter. Null values and empty lists are left out of the posted JSON.
	 * @param accountId - id of the account.
	 * @param filter - filter to post.
	 * @param id
	 * @throws RestServicesException
	 */
	public MessageGenericReturn customizeDeviceLogs(String accountId, InboxFilter filter, String id) throws RestServicesException {
		LLog.d("InboxService", "customizeDeviceLogs()"); //$NON-NLS-1$

		MessageGenericReturn mgr = null;
		Gson gs = getGson();
		// cleanupStructure changes the caller's filter before it is serialized, and a retry runs
		// it again on the same object.
		filter.cleanupStructure();
		String filterData = gs.toJson(filter);

		// Round-tripping through a Map lets top-level keys be dropped. Gson reads JSON arrays as
		// ArrayList, which the class check below relies on.
		Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
		Map<String, Object> values = new Gson().fromJson(filterData, mapType);
		Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			if (entry.getValue() == null) {
				it.remove();
				continue;
			}
			// Example: {"a":null,"b":[],"c":[1]} is posted as {"c":[1]}. Only top-level entries
			// are pruned; nested values are left as they are.
			if (entry.getValue().getClass().equals(ArrayList.class) && ((ArrayList<?>) entry.getValue()).size() == 0) {
				it.remove();
			}
		}
		// Pretty printing changes only whitespace, not content.
		String data = new GsonBuilder().setPrettyPrinting().create().toJson(values);

		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);
		addParams.add(id);

		BaseMessage mb = postRestData(MessageGenericReturn.class, data,"https://{0}/penguin/api/{1}/customfeatures/{2}",addParams); //$NON-NLS-1$

		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			mgr = (MessageGenericReturn) mb;
		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return customizeDeviceLogs( accountId, filter, id);
		} else {
			writeError(mb);
			// A lastError status of "0" would read as success, so it is reported as "-2" instead.
			mgr = new MessageGenericReturn();
			//re-add our status error.
			mgr.status = lastError.status.equals("0")? GENERIC_ERROR:lastError.status; //$NON-NLS-1$
		}

		return mgr;
	}

	/**
	 * Deletes the custom device filter.
	 * @param accountId - id of the account.
	 * @throws RestServicesException
	 */
	public BaseMessageString deleteCustomFilter(String accountId) throws RestServicesException {
		BaseMessageString  mgr = null;
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		// The body is empty; the path alone selects what is deleted.
		BaseMessageString mb = (BaseMessageString) postRestData(BaseMessageString.class, "","https://{0}/penguin/api/{1}/customfeatures/DEVICES/delete",addParams); //$NON-NLS-1$

		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			mgr = mb;
		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return deleteCustomFilter( accountId);
		} else {
			writeError(mb);
			mgr = new BaseMessageString();
			//re-add our status error.
			mgr.status = lastError.status;
		}

		return mgr;
	}


	/**
	 * this sends feedback user information.
	 * @param accountId - id of the account.
	 * @param data type of JSON data to post back.
	 * @param feedbackType - type you are sending data back to create or delete custom filters on. must match data
	 * @throws RestServicesException
	 */

	public BaseMessageString sendFeedbackDeviceFilters(String accountId,String data, String feedbackType) throws RestServicesException {
		LLog.d("InboxService", "customizeDeviceLogs()"); //$NON-NLS-1$

		BaseMessageString  mgr = null;
		String url = "https://{0}/penguin/api/{1}/feedback/"; //$NON-NLS-1$

		// feedbackType becomes the last path segment, e.g. "x" posts to ".../feedback/x".
		url += feedbackType;

		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);


		// data is posted as given, with no serialization here.
		BaseMessage mb = postRestData(BaseMessageString.class, data,url,addParams);

		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			//we posted good data!.
			mgr = (BaseMessageString) mb;
		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return sendFeedbackDeviceFilters( accountId, data, feedbackType);
		} else {
			writeError(mb);
			mgr = new BaseMessageString();
			//re-add our status error.
			mgr.status = lastError.status.equals("0")? GENERIC_ERROR:lastError.status; //$NON-NLS-1$
		}

		return mgr;

	}



}
