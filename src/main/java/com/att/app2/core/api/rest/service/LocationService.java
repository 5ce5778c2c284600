/*
 * Fetches an account's system locations and its weather from REST endpoints, and keeps the last
 * location content it fetched. Each call puts the host and account id into a URL template through
 * getRestData, then branches on the reply's status. A status of "0" returns the typed message. A
 * status of 403.300 or 403.100 while retryCount is under 3 calls authenticate and repeats the same
 * call. Any other reply is recorded by writeError, and the caller gets a new message carrying
 * lastError's status. Only getSystemLocations updates the shared staticLocation field.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Location.StaticLocation;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.LocationController.MessageSystemLocations;
import com.att.app2.core.api.rest.message.WeatherController.MessageWeather;
import com.att.app2.core.util.LLog;

import java.util.ArrayList;

public class LocationService extends ServiceBase implements DLCoreConst{
	/**
	 * Holds the content of the last successful getSystemLocations call, or whatever
	 * setStaticLocation stored; it is null until one of them runs.
	 */
	private StaticLocation staticLocation;

	public LocationService (ApiCore core) {
		super(core);
	}

	public StaticLocation getStaticLocation() {
		return staticLocation;
	}

	public void setStaticLocation(StaticLocation staticLocation) {
		this.staticLocation = staticLocation;
	}

	
	/**
	 * Gets System default locations.
	 * @param accountId
	 * @throws RestServicesException 
	 */
	public MessageSystemLocations getSystemLocations(String accountId) throws RestServicesException {
		LLog.d("LOCATIONSERVICE", "getSystemLocations"); //$NON-NLS-1$

		MessageSystemLocations msl = null;

		// Order matters here: the host fills {0} and the account id fills {1} in the URL template.
		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		BaseMessage mb = getRestData(MessageSystemLocations.class,"https://{0}/penguin/api/{1}/locations", addParams);//$NON-NLS-1$
		
		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			msl = (MessageSystemLocations) mb;
			staticLocation = msl.getContent();
			return msl;
		} else if ((mb != null) && (mb.status != null) && (mb.status.equals("403.300") || mb.status.equals("403.100")) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getSystemLocations( accountId);
		} else {
			writeError(mb);
			// The caller still gets a non-null message, but its status is the error code written
			// by writeError rather than "0".
			msl = new MessageSystemLocations();
			//re-add our status error.
			msl.status = lastError.status;
			
		}
		
		return msl;
	}

	/**
	 * gets weather for user's location.
	 * @param accountId
	 * @throws RestServicesException 
	 */
	public MessageWeather getWeather(String accountId) throws RestServicesException{
		LLog.d("LOCATIONSERVICE", "getSystemLocations"); //$NON-NLS-1$

		MessageWeather msl = null;

		ArrayList<String> addParams = new ArrayList<String>();
		addParams.add(core.host);
		addParams.add(accountId);

		BaseMessage mb = getRestData(MessageWeather.class,"https://{0}/penguin/api/{1}/weather", addParams);//$NON-NLS-1$
		if (mb != null && mb.status != null && mb.status.equals("0")) { //$NON-NLS-1$
			msl = (MessageWeather) mb;
			msl.getContent();
			return msl;
		} else if ((mb != null) && (mb.status != null) && (mb.status.equals("403.300") || mb.status.equals("403.100")) && retryCount < 3) { //$NON-NLS-2$ //$NON-NLS-3$
			authenticate();
			return getWeather( accountId);
		} else {

			// writeError records this failure in lastError.
			writeError(mb);
			msl = new MessageWeather();
			//re-add our status error.
			if (lastError != null) {

				msl.status = lastError.status;
			}
			
		}
		return msl;
	}


	@Override
	public ServiceError getLastError() {
		return lastError;
	}

}
