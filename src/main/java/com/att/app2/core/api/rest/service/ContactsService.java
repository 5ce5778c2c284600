/*
 * Reads and updates a user's emergency contacts and program contacts, checks opt-in status for a
 * list of emails, and deletes push-notification registrations. Reads GET and writes POST through
 * the base helpers, with host and user id filling the URL placeholders and list arguments
 * serialized to JSON by the base class's Gson. Every call branches on the reply status: "0"
 * returns it, "403.300" or "403.100" re-authenticates and repeats the call with the same arguments
 * while retryCount is below 3, and anything else goes to writeError and returns a new message
 * carrying the last error's status. Successful reads replace two cached lists that the no-argument
 * getters return.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.ContactsController.MessageContacts;
import com.att.app2.core.api.rest.message.ContactsController.MessageOpt;
import com.att.app2.core.api.rest.message.ContactsController.MessageProgramContacts;

import java.util.ArrayList;

public class ContactsService extends ServiceBase implements DLCoreConst {

	/**
	 * Starts as an empty list and is replaced by each successful getProgramContacts(userId,
	 * programId).
	 */
	private ArrayList<ContactInfo> programContacts;

	/**
	 * Null until the first successful getEmergencyContacts(userId).
	 */
	private ArrayList<Contact> arrayContacts;

	public ContactsService(ApiCore core) {
		super(core);
		programContacts = new ArrayList<ContactInfo>();
	}

	@Override
	public ServiceError getLastError() {
		return lastError;
	}

	public ArrayList<ContactInfo> getProgramContacts() {
		// Returns the live list, not a copy, so changes made by the caller affect the cached list.
		synchronized (programContacts) {
			return programContacts ;
		}
	}

	public ArrayList<Contact> getEmergencyContacts() {
		// Reads the cache only; the overload taking a userId fetches from the server.
		return arrayContacts;
	}


	public MessageContacts getEmergencyContacts(String userId) throws RestServicesException {
		BaseMessage message;
		ArrayList<String> params = new ArrayList<String>();
		params.add(core.host);
		params.add(userId);
		message = getRestData(MessageContacts.class, "https://{0}/penguin/api/{1}/emergencyContacts", params);
		if (message != null && message.status != null && message.status.equals("0")) {
			MessageContacts messageContacts = (MessageContacts)message;
			// Only a successful reply replaces the cache; failures leave the previous list in
			// place.
			arrayContacts = messageContacts.getContent();
			return messageContacts;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			return getEmergencyContacts(userId);
		} else {
			writeError(message);
			MessageContacts messageContacts = new MessageContacts ();
			messageContacts.status = getLastError().status;
			return messageContacts;
		}
	}


	public MessageProgramContacts getProgramContacts(String userId, String programId) throws RestServicesException {
		BaseMessage message;
		synchronized (programContacts) {
			// programId is concatenated onto the template rather than passed as a placeholder, so
			// params holds only the values for {0} and {1}.
			String url = "https://{0}/penguin/api/{1}/programContacts" + programId;

			ArrayList<String> params = new ArrayList<String>();
			params.add(core.host);
			params.add(userId);
			message = getRestData(MessageProgramContacts.class, url, params);
			if (message != null && message.status != null && message.status.equals("0")) {
				// The cached list is replaced with the reply content while the lock is held.
				programContacts = ((MessageProgramContacts)message).getContent();
				return (MessageProgramContacts)message;
			} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
					&& retryCount < 3) {
				authenticate();
				// The retry re-enters the synchronized block on the same thread, which Java's
				// reentrant monitors allow without blocking.
				return getProgramContacts (userId, programId);
			} else {
				writeError(message);
				MessageProgramContacts messageProgramContacts = new MessageProgramContacts ();
				messageProgramContacts.status = getLastError().status;
				return messageProgramContacts;
			}
		}
	}

	public MessageOpt authenticateEmail(String userId, ArrayList<String> emailList) throws RestServicesException {
		BaseMessage message;

		// The emails become a JSON array of strings posted as the body; the reply type is
		// MessageOpt.
		String entityString = getGson().toJson(emailList);
		ArrayList<String> params = new ArrayList<String>();
		params.add(core.host);
		params.add(userId);
		message = postRestData(MessageOpt.class, entityString, "https://{0}/penguin/api/{1}/optInStatus", params);

		if (message != null && message.status != null && message.status.equals("0")) {
			return (MessageOpt)message ;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			return authenticateEmail(userId, emailList);
		} else {
			writeError(message);
			MessageOpt messageOpt = new MessageOpt();
			messageOpt.status = getLastError().status;
			return messageOpt;
		}
	}

	public BaseMessageString updateEmergencyContacts(String userId, ArrayList<Contact> arrayContacts) throws RestServicesException {
		BaseMessageString message;
		// The parameter shadows the field, so this posts the given list and leaves the cached
		// emergency contacts unchanged until the next fetch.
		String entityString = getGson().toJson(arrayContacts);
		ArrayList<String> args = new ArrayList<String>();
		args.add(core.host);
		args.add(userId);
		// Same path as the emergency contacts GET, but sent as a POST with the serialized list as
		// body.
		message = (BaseMessageString)postRestData(BaseMessageString.class, entityString, "https://{0}/penguin/api/{1}/emergencyContacts", args);
		if (message != null && message.status != null && message.status.equals("0")) {
			return message;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			return updateEmergencyContacts(userId, arrayContacts);
		} else {
			writeError(message);
			BaseMessageString messageString = new BaseMessageString();
			messageString.status = getLastError().status;
			return messageString;
		}
	}

	public BaseMessageString deletePushContacts(String userId, String currentPNID, ArrayList<Integer> programIds)
			throws RestServicesException {
		BaseMessageString message;
		// For example, program ids 3 and 7 serialize to the body [3,7].
		String entityString = getGson().toJson(programIds);
		// currentPNID is appended as the query value exactly as passed; only {0} and {1} are
		// placeholders.
		String url = "https://{0}/penguin/api/{1}/pushNotification/delete?currentPnID=" +	currentPNID;
		ArrayList<String> args = new ArrayList<String>();
		args.add(core.host);
		args.add(userId);
		message = (BaseMessageString)postRestData(BaseMessageString.class, entityString, url, args);
		if (message != null && message.status != null && message.status.equals("0")) {
			return message ;
		} else if (message != null && ("403.300".equals(message.status) || "403.100".equals(message.status))
				&& retryCount < 3) {
			authenticate();
			return deletePushContacts(userId, currentPNID, programIds);
		} else {
			writeError(message);
			BaseMessageString messageString = new BaseMessageString();
			messageString.status = getLastError().status;
			return messageString;
		}
	}
}
