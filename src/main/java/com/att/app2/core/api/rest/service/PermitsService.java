/*
 * Reads and creates an account's permits over REST, and fetches an instruction PDF. getPermitsData
 * and postPermitsData follow the same pattern. A status of "0" is success. A 403.300 or 403.100
 * status while retryCount is below 3 calls authenticate and repeats the same call. Anything else
 * goes through writeError, and the caller gets an empty message carrying lastError's status. A
 * successful getPermitsData stores its content in permitsList, and getPermitsList returns it until
 * the next fetch or a call to setPermitsList.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.permits.Permits;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.permitscontroller.PermitsData;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class PermitsService extends ServiceBase implements DLCoreConst {
	
	/**
	 * Holds the permit list from the last successful getPermitsData call; it is null before that.
	 */
	private ArrayList<Permits> permitsList;

	public PermitsService(ApiCore core) {
		super(core);
	}
	
	@Override
	protected ServiceError getLastError(){
		return lastError;
	}
	
	/**
	 * Get list of permits data.
	 * @param accountId
	 * @throws RestServicesException
	 */
	public PermitsData getPermitsData(String accountId) throws RestServicesException{
		PermitsData ml = null;
		ArrayList<String> input = new ArrayList<String>(); 
			input.add(core.host);
			input.add(accountId);

		// The host fills {0} and the account id fills {1} of the template.
		BaseMessage mb = getRestData(PermitsData.class,"https://{0}/penguin/api/{1}/permits", input); //$NON-NLS-1$

		if (mb != null && mb.status != null && "0".equals(mb.status)) { //$NON-NLS-1$
			ml = (PermitsData) mb;
			permitsList = ml.getContent();

		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getPermitsData( accountId);


		} else {

			writeError(mb);
			ml = new PermitsData();
			//re-add our status error.
			ml.status = lastError.status;
		}
		return ml;
	}
	
	/**
	 * Creates a Permit.
	 * @param accountId
	 * @throws RestServicesException 
	 */
	
	public BaseMessageString postPermitsData(String accountId,Permits perm) throws RestServicesException{
		BaseMessageString  mgr = null;
		Gson gs = new Gson();
		// The permit is serialized to JSON with a plain Gson instance and posted as the request
		// body.
		String data = gs.toJson(perm);
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);
		BaseMessage mb = postRestData(BaseMessageString.class, data,"https://{0}/penguin/api/{1}/permits",addParams);//$NON-NLS-1$
		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			//we posted good data!.
			mgr = (BaseMessageString) mb;
		} else if ((mb != null) && ("403.300".equals(mb.status) || "403.100".equals(mb.status)) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return postPermitsData( accountId,perm);

		} else {

			writeError(mb);
			mgr = new BaseMessageString();
			//re-add our status error.
			mgr.status = lastError.status;				
		}
		return mgr;		
	}

	/**
	 * @return the permitsList
	 */
	public ArrayList<Permits> getPermitsList() {
		return permitsList;
	}

	/**
	 * @param permitsList the permitsList to set
	 */
	public void setPermitsList(ArrayList<Permits> permitsList) {
		this.permitsList = permitsList;
	}


	
	/**
	 * Fetches the instruction PDF from a URL that needs only the host; a fixed "gs" segment sits
	 * where the other URLs put the account id. If getPdfData throws RestServicesException, the
	 * stack trace is printed and null is returned. Unlike the other calls, this one does not
	 * re-authenticate or retry.
	 */
	public File GetInstructionPDF(){
		File file = null;
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		try {
			file = getPdfData("https://{0}/penguin/api/gs/permits/instructionPDF", addParams);
		} catch (RestServicesException e) {
			e.printStackTrace();
		} 
		return file;
	}
}
