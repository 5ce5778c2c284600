/*
 * Requests the program contacts of the current gateway in the background, passing an empty string
 * as the second argument. A REST failure is printed and gives null. The execute arguments are not
 * read, and both UI-thread callbacks have empty bodies.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.message.ContactsController.MessageProgramContacts;
import com.att.digitallife.application.DLAppData;

public class FetchUserProfilesTask extends
		AsyncTask<String, Integer, MessageProgramContacts> {

	@Override
	protected MessageProgramContacts doInBackground(String... params) {
		MessageProgramContacts contacts = null;
		try {
			contacts = (DLAppData.instance()).getRestManager().getProgramContacts(
					DLAppData.instance().getGatewayId(), "");
		} catch (RestServicesException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	@Override
	protected void onPostExecute(MessageProgramContacts result) {
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
}
