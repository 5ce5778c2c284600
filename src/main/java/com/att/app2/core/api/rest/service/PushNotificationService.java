/*
 * Reads and writes an account's push notification settings through the inherited REST helpers,
 * keeping the last fetched PushFilter and PushPreference for later reads. setPushFilters and
 * setPushPreference POST a serialized PushPreference, and putPushFilters PUTs one and then caches
 * it. getPushFilters and getPushPreference(account, ...) GET and cache the server content, and the
 * preference lookup falls back step by step on status 404.504. Replies with status 403.300 or
 * 403.100 re-authenticate and repeat while retryCount is under 3.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Push.PushFilter;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.PushController.MessagePushFilter;
import com.att.app2.core.api.rest.message.PushController.MessagePushPreference;
import com.att.app2.core.api.rest.message.RestResultString;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 
 * This class is used to communicate with a rest API, to retrieve push filters, set push filters
 * 
 *
 */
public class PushNotificationService extends ServiceBase {

	private String host;
	/**
	 * Path template of the last initialize call; each initialize method overwrites it before use.
	 */
	private String urlString;
	/**
	 * Set only by a successful getPushFilters; failed fetches leave the previous value.
	 */
	private PushFilter pushFilter;
	/**
	 * Set by putPushFilters and getPushPreference(account, ...), and created empty by
	 * getPushPreference() when still null.
	 */
	private PushPreference pushPreference;

	public PushNotificationService(ApiCore api) {
		super(api);
	}

	@Override
	protected ServiceError getLastError() {
		return this.lastError;
	}

	/**
	 * Posts the preference as JSON and does not cache it; replies other than 403.300 or 403.100,
	 * failures included, are returned unchanged.
	 */
	public BaseMessage setPushFilters(String account, PushPreference pushPref) {
		Gson g = getGson();
		String pushPrefString = g.toJson(pushPref);
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = null;
		try {
			msgBase = postRestData(RestResultString.class, pushPrefString,
					"https://{0}/penguin/api/{1}/pushNotification", vars);
		} catch (RestServicesException rse) {
			lastError = new ServiceError();
			BaseMessageString error = new BaseMessageString();
			error.status = "-9004";
			return error;
		}

		if (msgBase != null
				&& ("403.300".equals(msgBase.status) || "403.100"
						.equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return setPushFilters(account, pushPref);
		}

		return msgBase;
	}

	/**
	 * Updates the push preference on the server and keeps it locally.
	 * 
	 * @param account
	 *            account to update
	 */

	public BaseMessage putPushFilters(String account,
			PushPreference pushPreference) {
		Gson g = getGson();
		String pushPrefString = g.toJson(pushPreference);
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = null;
		try {
			msgBase = putRestData(RestResultString.class, pushPrefString,
					"https://{0}/penguin/api/{1}/pushNotification", vars);
		} catch (RestServicesException rse) {
			lastError = new ServiceError();
			BaseMessageString error = new BaseMessageString();
			error.status = "-9004";
			return error;
		}

		if (msgBase != null
				&& ("403.300".equals(msgBase.status) || "403.100"
						.equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return putPushFilters(account, pushPreference);
		}

		// Caches the preference after any reply that did not go to the 403 retry; a thrown request
		// error returns earlier with status -9004 and caches nothing.
		this.pushPreference = pushPreference;
		return msgBase;
	}

	/**
	 * Sets the PushPreference.
	 * 
	 * @param account
	 *            account to update
	 */

	public BaseMessage setPushPreference(String account,
			PushPreference pushPreference) {
		Gson g = getGson();
		String pushPrefString = g.toJson(pushPreference);
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);

		BaseMessage msgBase = null;
		try {
			// Same endpoint and POST as setPushFilters; unlike putPushFilters, it does not cache
			// the preference.
			msgBase = postRestData(RestResultString.class, pushPrefString,
					"https://{0}/penguin/api/{1}/pushNotification", vars);
		} catch (RestServicesException rse) {
			lastError = new ServiceError();
			BaseMessageString error = new BaseMessageString();
			error.status = "-9004";
			return error;
		}

		if (msgBase != null
				&& ("403.300".equals(msgBase.status) || "403.100"
						.equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return setPushPreference(account, pushPreference);
		}

		return msgBase;
	}

	/**
	 * Returns the last retrieved push filter.
	 */
	public PushFilter getPushFilter() {
		return this.pushFilter;
	}

	/**
	 * Gets push filters.
	 * 
	 * @param account
	 *            account to look up
	 */
	public MessagePushFilter getPushFilters(String account)
			throws RestServicesException {
		LLog.d("ProgramService", "getCannedPrograms");
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = getRestData(MessagePushFilter.class,
				"https://{0}/penguin/api/{1}/pushNotificationPreferences", vars);
		if (msgBase != null && msgBase.status != null
				&& msgBase.status.equals("0")) {
			MessagePushFilter message = (MessagePushFilter) msgBase;
			// The filter is cached only on success.
			this.pushFilter = message.getContent();

			return message;
		} else if (msgBase != null
				&& ("403.300".equals(msgBase.status) || "403.100"
						.equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return getPushFilters(account);
		} else {
			writeError(msgBase);
			MessagePushFilter error = new MessagePushFilter();
			error.status = lastError.status;
			return error;
		}
	}

	/**
	 * Never returns null: creates an empty PushPreference on first use, which a later fetch or put
	 * replaces.
	 */
	public PushPreference getPushPreference() {

		if (pushPreference == null) {
			pushPreference = new PushPreference();
		}

		return pushPreference;
	}

	/**
	 * Gets push preference.
	 * 
	 * @param account
	 *            - account
	 */
	public MessagePushPreference getPushPreference(String account,
			String deviceTId, String pushNotificationId, String macAddressId)
			throws RestServicesException {
		LLog.d("pushService", "getpushPref");
		// Chooses the query by priority: pushNotificationID when it is non-empty and not "0",
		// otherwise macAddressID when non-empty, otherwise deviceTokenID. Example: id "0" with mac
		// "m1" gives ?macAddressID=m1.
		String getLink = "https://{0}/penguin/api/{1}/pushNotification"
				+ (StringUtils.isEmpty(pushNotificationId)
						|| "0".equals(pushNotificationId) ? (StringUtils
						.isEmpty(macAddressId) ? "?deviceTokenID="
						+ deviceTId : "?macAddressID=" + macAddressId)
						: "?pushNotificationID=" + pushNotificationId);
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = getRestData(MessagePushPreference.class, getLink,
				vars);
		if (msgBase != null && msgBase.status != null
				&& msgBase.status.equals("0")) {
			MessagePushPreference message = (MessagePushPreference) msgBase;
			pushPreference = message.getContent();
			// A success with no content caches an empty preference and writes it back into
			// message.content as a JSONObject; a parse failure is ignored and leaves content as it
			// was.
			if (pushPreference == null) {
				pushPreference = new PushPreference();
				try {
					JSONParser parser = new JSONParser();
					Gson g = getGson();
					String pushTokenString = g.toJson(pushPreference);
					message.content = (JSONObject) parser.parse(pushTokenString
							.toString());
				} catch (Exception ex) {
				}
			}

			return message;
		} else if (msgBase != null
				&& msgBase.status != null
				&& !StringUtils.isEmpty(pushNotificationId)
				&& !StringUtils.isEmpty(macAddressId)
				&& !StringUtils.isEmpty(deviceTId)
				&& "404.504".equals(msgBase.status)) {
			// First fallback on 404.504 when all three ids were given: the lookup is repeated by
			// mac address alone.
			return getPushPreference(account, deviceTId, null, macAddressId);
		} else if (msgBase != null && msgBase.status != null
				&& !StringUtils.isEmpty(macAddressId)
				&& !StringUtils.isEmpty(deviceTId)
				&& "404.504".equals(msgBase.status)) {
			// Second fallback: the lookup is repeated by device token alone. Lookups therefore go
			// id, then mac, then device token.
			return getPushPreference(account, deviceTId, null, null);
		} else if (msgBase != null
				&& msgBase.status != null
				&& "404.504".equals(msgBase.status)) {// Push record not existed,
														// Need to create.
			pushPreference = new PushPreference();
			// The last fallback caches an inactive default preference and returns it inside a
			// 404.504 message instead of an error.
			pushPreference.setActive("N");
			MessagePushPreference message = new MessagePushPreference();
			message.status = "404.504";
			try {
				JSONParser parser = new JSONParser();
				Gson g = getGson();
				String pushTokenString = g.toJson(pushPreference);
				message.content = (JSONObject) parser.parse(pushTokenString
						.toString());
			} catch (Exception ex) {
			}
			return message;
		} else if (msgBase != null
				&& ("403.300".equals(msgBase.status) || "403.100"
						.equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return getPushPreference(account, deviceTId, pushNotificationId,
					macAddressId);
		} else {
			// Records the failure through writeError; this branch returns null, so callers must
			// check for it.
			writeError(msgBase);
			MessagePushPreference error = new MessagePushPreference();
			error.status = lastError.status;
			return null;
		}
	}

	/**
	 * Registers the push notification with the server.
	 * 
	 * @param account
	 *            account to register for
	 */

	public BaseMessage initializePushMessaging(String account,
			PushPreference pushNotification) throws RestServicesException {
		// Posts with a plain Gson instead of getGson() and has no status or retry handling, so
		// exceptions reach the caller.
		urlString = "https://{0}/penguin/api/{1}/pushNotification";
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		Gson gson = new Gson();
		String pushTokenString = gson.toJson(pushNotification);
		return (BaseMessageString) postRestData(BaseMessageString.class, pushTokenString,
				urlString, vars);
	}

	public BaseMessage initializePushAlarmOption(String account)
			throws RestServicesException {
		// PUTs an empty body; any exception is caught, and null is then returned.
		urlString = "https://{0}/penguin/api/{1}/alarm/notification/push";
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessageString baseMessageString = null;
		try {
			baseMessageString = (BaseMessageString) putRestData(BaseMessageString.class, "",
					urlString, vars);
		} catch (Exception e) {

		}
		return baseMessageString;
	}

}
