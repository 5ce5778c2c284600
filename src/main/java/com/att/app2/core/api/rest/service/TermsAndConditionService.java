/*
 * Posts an empty body to the terms-and-conditions endpoint on core.host and returns the reply when
 * its status is "0". Status "403.300" or "403.100" runs authenticate() and repeats the call while
 * retryCount is below 3. Any other outcome goes to writeError and comes back as a new message
 * carrying lastError's status.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;

import java.util.ArrayList;

public class TermsAndConditionService extends ServiceBase implements DLCoreConst {
	
	public TermsAndConditionService(ApiCore ioApiCore) {
		super(ioApiCore);
	}
	
	@Override
	public ServiceError getLastError() {
		return lastError;
	}
	

	public BaseMessageString setTCFlag()  throws RestServicesException   {
		BaseMessage response;
		
		ArrayList <String> uriParms = new ArrayList <String>();
		uriParms.add(core.host);
		
		response = postRestData(BaseMessageString.class, "", "https://{0}/penguin/api/gs/termsAndConditions", uriParms);
		
		if( (response != null) && (response.status != null) && response.status.equals("0") )
		{
			return (BaseMessageString)response;
		}

		// The retry recurses into setTCFlag; its limit is the inherited retryCount, which this
		// method only reads.
		if( (response != null) && 
				("403.300".equals(response.status)||"403.100".equals(response.status)) && 
				(retryCount < 3) )
	    {
			authenticate();
			return setTCFlag();	
		}
		
		writeError(response);
		
		BaseMessageString failed = new BaseMessageString();
		failed.status = lastError.status;
		return failed;

	}	
	
}
