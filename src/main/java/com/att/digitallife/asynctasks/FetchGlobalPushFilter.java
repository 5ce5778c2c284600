/*
 * Syncs push-notification preferences between the server and local storage. In the background it
 * makes sure a GCM registration id exists and requests the push preference for the gateway,
 * registration id, stored key and wlan0 MAC address. It then rereads the preference object cached
 * by the REST manager. On the UI thread it either merges local category switches into that object
 * and writes them all back, or, on a first run, stores the push id and resets the object. A
 * "404.504" status unregisters push locally and yields null.
 */
package com.att.digitallife.asynctasks;

import android.os.AsyncTask;

import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.message.PushController.MessagePushPreference;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.utilities.Utilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class FetchGlobalPushFilter extends AsyncTask<String, Void, MessagePushPreference> {

	/**
	 * First execute argument; "value" selects the first-run branch in onPostExecute, and a 404.504
	 * response clears it.
	 */
	String firstTime = null;
	GoogleCloudMessaging gcm;
	/**
	 * Shared by both phases: set in doInBackground from the REST manager's cache, then read and
	 * changed in onPostExecute.
	 */
	PushPreference pushPrefs =null;
	@Override
	protected MessagePushPreference doInBackground(String... params) {
		MessagePushPreference pushPrefResponse = null;
		firstTime = params != null && params.length >0 ? params[0] : null;
		// Read before the request, so pushPrefs still holds the cached object if the request
		// throws.
		pushPrefs = (DLAppData.instance()).getRestManager().getPushPreference();
		try{
			String regID = Utilities.getInstance().readGoogleKey();
			// An empty stored key or "-1" means there is no stored registration: a new GCM id is
			// stored on the app data and regID is sent as null.
			if(StringUtils.isEmpty(regID) || "-1".equals(regID)){
				if(gcm ==null)
					gcm = GoogleCloudMessaging.getInstance(DigitalLifeApplication.getAppContext());
				 DLAppData.instance().registrationId = gcm.register("YOUR_GCM_SENDER_ID");
				 regID = null;
			}
			try {
			pushPrefResponse = (DLAppData.instance()).getRestManager().
					getPushPreference(DLAppData.instance().getGatewayId(),DLAppData.instance().registrationId,regID,Utilities.getInstance().getMACAddress("wlan0"));
			
			// fetch pushPreference object from REST Class
			pushPrefs = (DLAppData.instance()).getRestManager().getPushPreference();
			
			if(pushPrefResponse != null && "404.504".equals(pushPrefResponse.status)){
				// a 404.504 response is not passed on to onPostExecute
				pushPrefResponse = null;
				firstTime = null;
				// Push is unregistered only when notifications are stored as enabled ("yes" in any
				// case) for this gateway.
				if("yes".equalsIgnoreCase(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+
						"show_notifications", DigitalLifeApplication.getAppContext()))){
					forceUnregisterPush();
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}catch(IOException io){
			//Nothing can be done
		}
		return pushPrefResponse;
	}

	@Override
	protected void onPostExecute(MessagePushPreference result) {
		if (isCancelled())
			return;
		
		// Normal path: any non-null result unless firstTime is "value". Exceptions anywhere in
		// this block are logged, leaving preferences partly written.
		if(result != null && (firstTime == null || !"value".equalsIgnoreCase(firstTime)))
		{
			try
			{
				
				// Fills a missing device token with the registration id obtained in
				// doInBackground.
				if(pushPrefs != null && pushPrefs.getDeviceToken() == null)
					pushPrefs.setDeviceToken(DLAppData.instance().registrationId);
				
					String dlcGuid = DLAppData.instance().getGatewayId();
					// Local switches override the object only when the stored master flag is not
					// "value" and the object's gateway guid differs from the current gateway.
					// Otherwise the object's categories are kept and only mirrored to preferences
					// below.
					if(!Utilities.getInstance().readPreferences(dlcGuid +"show_notifications" 
							, DigitalLifeApplication.getAppContext()).equals("value") && !dlcGuid.equals(pushPrefs.getGatewayGUID()))
					{
						// update the pushObject with the values from preference.
						pushPrefs.getCategory("ALARM").setEnabled(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+
								"show_notifications_alarm", DigitalLifeApplication.getAppContext()).equalsIgnoreCase("Yes")); 
						pushPrefs.getCategory("APPOINTMENT").setEnabled(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+
								"show_notifications_appointment", DigitalLifeApplication.getAppContext()).equalsIgnoreCase("Yes"));
						pushPrefs.getCategory("DEVICE").setEnabled(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+
								"show_notifications_device", DigitalLifeApplication.getAppContext()).equalsIgnoreCase("Yes"));
						pushPrefs.getCategory("MAINTENANCE").setEnabled(true);
						// ALERT can be on only when the first gateway's PE capability is non-zero
						// and the local alerts switch is "Yes".
						pushPrefs.getCategory("ALERT").setEnabled(DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities().getPE()!=0 && Utilities.getInstance().readPreferences(DLAppData
								.instance().getGatewayId()+"show_notifications_alerts", DigitalLifeApplication.getAppContext()).equalsIgnoreCase("Yes"));
						pushPrefs.getCategory("PERMIT").setEnabled(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_permit", 
								DigitalLifeApplication.getAppContext()).equalsIgnoreCase("Yes"));
						pushPrefs.getCategory("MKT").setEnabled(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()+"show_notifications_marketing",
								DigitalLifeApplication.getAppContext()).equalsIgnoreCase("Yes")); 
						// The master flag becomes its upper-cased first letter, e.g. "yes" gives
						// "Y" and "no" gives "N".
						pushPrefs.setActive(Utilities.getInstance().readPreferences(dlcGuid +"show_notifications", DigitalLifeApplication.getAppContext()).substring(0, 1).toUpperCase());
					}
					
					// Each category is written back as "Yes" or "No", so preferences match the
					// object whether or not it was merged above.
					Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_alarm", 
							pushPrefs.getCategory("ALARM").isEnabled() ? "Yes" : "No" , DigitalLifeApplication.getAppContext());
					
					Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_appointment", 
							pushPrefs.getCategory("APPOINTMENT").isEnabled() ? "Yes" : "No" , DigitalLifeApplication.getAppContext());
					
					Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_device", 
							pushPrefs.getCategory("DEVICE").isEnabled() ? "Yes" : "No" , DigitalLifeApplication.getAppContext());
					
					Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_marketing", 
							pushPrefs.getCategory("MKT").isEnabled() ? "Yes" : "No" , DigitalLifeApplication.getAppContext());
					
					Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_maintenance", 
							pushPrefs.getCategory("MAINTENANCE").isEnabled() ? "Yes" : "No" , DigitalLifeApplication.getAppContext());
					
					Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_permit",
							pushPrefs.getCategory("PERMIT").isEnabled() ? "Yes" : "No" , DigitalLifeApplication.getAppContext());
					
					Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_billing",
							pushPrefs.getCategory("BILLING").isEnabled() ? "Yes" : "No" , DigitalLifeApplication.getAppContext());
					
					// Only an active flag of exactly "Y" turns notifications on and records this
					// gateway under dlc_guid; any other value stores "no" and sets dlc_guid to its
					// own key name.
					if("Y".equals(pushPrefs.getActive()))
					{
						Utilities.getInstance().writePreferences(dlcGuid +"show_notifications" ,"yes" , DigitalLifeMainActivity.mainActivity);
						Utilities.getInstance().writePreferences("dlc_guid",DLAppData.instance().getGatewayId(), DigitalLifeApplication.getAppContext());
					}
					else{
						Utilities.getInstance().writePreferences(dlcGuid +"show_notifications", "no" , DigitalLifeMainActivity.mainActivity);
						Utilities.getInstance().writePreferences("dlc_guid","dlc_guid", DigitalLifeApplication.getAppContext());
					}
					// ALERT is written apart from the others: "Yes" when enabled, a separate
					// marker when the gateway has no PE capability, and left as stored when merely
					// disabled.
					if(pushPrefs.getCategory("ALERT").isEnabled())
						Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_alerts", "Yes" , DigitalLifeApplication.getAppContext());
					else if(DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities().getPE() == 0)
						Utilities.getInstance().writePreferences(dlcGuid+"show_notifications_alerts", "valve" , DigitalLifeApplication.getAppContext());
					
					// The server's push id replaces the stored key, which doInBackground reads
					// back on the next run.
					if(pushPrefs.getPn_id() != null){
						Utilities.setGoogleKeyFile("" +pushPrefs.getPn_id());
					}
					
					// When the object's account id or MAC address differs from the current user
					// and device, the object is handed to a PostPushFilterAsyncTask on the thread
					// pool executor.
					if(pushPrefs.getAccountId() != DLAppData.instance().getRestManager().getUserService().getUserDetails().getAccountId() || !Utilities.getInstance().getMACAddress("wlan0").equals(pushPrefs.getMacAddressID())){
						PostPushFilterAsyncTask postPushFilterAsyncTask = new PostPushFilterAsyncTask();
						postPushFilterAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pushPrefs);
					}
					
					
					// Geofencing is re-enabled only when the "geo" preference is "Yes" and the app
					// data reports an account change.
					if("Yes".equals(Utilities.getInstance().readPreferences("geo", DigitalLifeApplication.getAppContext())) && 
							DLAppData.instance().isAccountChanged())
						DLAppData.instance().EnableGeofence(null);
					
					
				
			}catch(Exception e){
				LLog.e("FetchGlobalPushFilter", e);
				
			}
		}
		// first run: store the push id and reset the push preference
		else if("value".equalsIgnoreCase(firstTime) && result != null && !result.status.equalsIgnoreCase("404.504")){
				Utilities.setGoogleKeyFile("" +pushPrefs.getPn_id());
				// On this path the in-memory object is marked inactive with no categories, and no
				// notification preferences are written.
				pushPrefs.setActive("N");
				pushPrefs.setCategories(null);
		}
	}
	
	/**
	 * Marks notifications off for the current gateway, records the gateway under dlc_guid, then
	 * unregisters from GCM; an unregister failure is only logged.
	 */
	protected void forceUnregisterPush(){
		Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId()+"show_notifications", "no", DigitalLifeApplication.getAppContext());
		Utilities.getInstance().writePreferences("dlc_guid", DLAppData.instance().getGatewayId(), DigitalLifeApplication.getAppContext());
		GoogleCloudMessaging localGCM = GoogleCloudMessaging.getInstance(DigitalLifeApplication.getAppContext());
		try {
		localGCM.unregister();
		} catch (Exception e) {
			LLog.e("LoginActivity", e);
		}
	}

}
