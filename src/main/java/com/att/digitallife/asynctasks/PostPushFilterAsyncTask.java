/*
 * Registers or updates this device's push-notification preferences for the current gateway.
 * onPreExecute saves the stored push key in oldKey and overwrites it with "0"; doInBackground
 * queries the server with the old key, then either unregisters from Google Cloud Messaging or gets
 * a new token and posts or puts a filled-in PushPreference. onPostExecute stores the key returned
 * on success and reports "0" or "-1" to an optional listener. The stored key and
 * DLAppData.registrationId are shared state read and written across these steps.
 */
package com.att.digitallife.asynctasks;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.PushController.MessagePushPreference;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.IPostExecuteListener;
import com.att.digitallife.utilities.Utilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;

public class PostPushFilterAsyncTask extends AsyncTask<PushPreference, Integer, BaseMessage>{
	
	/**
	 * Joined with a version string to form the reported app version, e.g. "1607_4.1908.13".
	 */
	private static final String RELEASE = "1607_";
	
    private PushPreference pushPreference;
    private String oldKey = null;
    private IPostExecuteListener postExecution; 
    /**
     * False unless set by its constructor; true skips the unregister path even when the server
     * answers 404.504.
     */
    private boolean bIsToRegister;
    
	public PostPushFilterAsyncTask() {
	}
	
	public PostPushFilterAsyncTask(IPostExecuteListener postExecution) {
		this.postExecution = postExecution;
	}
	
	public PostPushFilterAsyncTask(boolean bIsToRegister) {
		this.bIsToRegister = bIsToRegister;
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utilities.getInstance();
        oldKey = Utilities.readGoogleKey();
        Utilities.getInstance();
        // The stored key stays "0" unless onPostExecute writes a returned key or the unregister
        // path writes "-1".
        Utilities.setGoogleKeyFile("0");
    }
	
	@Override
    protected BaseMessage doInBackground(PushPreference... params) {
		BaseMessage m = null;
        try {
        	
            MessagePushPreference pushData = DLAppData.instance().getRestManager().getPushPreference(DLAppData.instance().getGatewayId(), DLAppData.instance().registrationId, oldKey, Utilities.getMACAddress("wlan0") );
			pushPreference = DLAppData.instance().getRestManager().getPushPreference();			
			// Status "404.504" when not registering marks the key "-1" and turns push off for this
			// gateway instead of registering.
			if (!bIsToRegister && pushData!=null && "404.504".equals(pushData.status)){
				Utilities.setGoogleKeyFile("-1");
				forceUnregisterPush();
			} else {
            	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( DigitalLifeApplication.getAppContext());
                // The new token replaces the shared registrationId before it is copied into the
                // preference below.
                DLAppData.instance().registrationId = gcm.register("YOUR_GCM_SENDER_ID");

            	// Only the first element is used, so execute needs at least one PushPreference.
            	PushPreference oSetPush =  params[0];
                
                //Set Device Name
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A non-empty Bluetooth adapter name serves as the device name; otherwise the
                // model is used.
                if (bluetoothAdapter != null && bluetoothAdapter.getName() != null && bluetoothAdapter.getName().length() > 0){
                	oSetPush.setDeviceName(bluetoothAdapter.getName());
                } else {     
                	oSetPush.setDeviceName(oSetPush.getModel());
                }
                //Set Date & time stamps
                if (oSetPush.getDateCreated() == null) {
                	oSetPush.setDateCreated(Calendar.getInstance().getTimeInMillis());
                }                
                oSetPush.setGatewayGUID(DLAppData.instance().getGatewayId());
                // A failure here is swallowed, leaving the account ID as it was.
                try {
					oSetPush.setAccountId(DLAppData.instance().getRestManager().getUserService().getUserDetails().getAccountId());
				} catch (Exception npe) {
				}
                
                Utilities.getInstance();
                oSetPush.setMacAddressID(Utilities.getMACAddress("wlan0"));
                // set app version number.
                oSetPush.setDateModified(Calendar.getInstance().getTimeInMillis());
                oSetPush.setAppVersion(RELEASE + "4.1908.13");
                oSetPush.setDeviceToken(DLAppData.instance().registrationId != null ? DLAppData.instance().registrationId : oSetPush.getDeviceToken());
                oSetPush.setRunEnv("PROD");
				oSetPush.setUserId(DLAppData.instance().getRestManager().getUserService().getUserDetails().getUuid());

				// The old key becomes pn_id only when non-empty and not "-1", "0" or "value"; e.g.
				// "42" gives pn_id 42.
				if ((oldKey != null && oldKey.length() > 0)
                    && (!oldKey.equals("-1")
                    && !oldKey.equals("0")
                    && !"value".equals(oldKey))){
                	try {
                		oSetPush.setPn_id(Integer.parseInt(oldKey));
                	} catch (Exception e) {
                		// ignore a key that is not a number
					}
                }
                
                // Null, 0 and -1 are all collapsed to null.
                if (oSetPush.getPn_id() == null || oSetPush.getPn_id() == 0 || oSetPush.getPn_id() == -1){
                	oSetPush.setPn_id(null);
                }

                // With categories the filters are posted; without them a put updates the existing
                // settings.
                if (oSetPush.getCategories() != null){
                	m = DLAppData.instance().getRestManager().setPushFilters(DLAppData.instance().getGatewayId(), oSetPush );
                } else {		// empty post, do a put to update settings.
                	m = DLAppData.instance().getRestManager().putPushFilters(DLAppData.instance().getGatewayId(), oSetPush );
                }
			}
            
        } catch (RestServicesException e) {
            e.printStackTrace();
        } catch (Exception e){
        	e.printStackTrace();
        }
        return m;
    }

	@Override
    protected void onPostExecute(BaseMessage value) {
		// Only a successful BaseMessageString stores its content as the new push key; any other
		// outcome, including the unregister path where m stays null, reports "-1".
		if ((value != null) && ("0".equals(value.status)) && (value instanceof BaseMessageString) ) {
			Utilities.getInstance();
			Utilities.setGoogleKeyFile(((BaseMessageString) value).content);
			if (postExecution != null){
				postExecution.OnPostExecute("0");
			}
			
        } else {
        	if (postExecution != null){
				postExecution.OnPostExecute("-1");
			}	
        }
	}
	
    /**
     * Turns off notifications under a key prefixed by the gateway ID, records the gateway GUID,
     * then unregisters; unregister failures are only logged.
     */
    private void forceUnregisterPush(){
    	//Kill Push Notifications
		Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications", "no", DigitalLifeApplication.getAppContext());
		//Store the gateway GUID
		Utilities.getInstance().writePreferences("dlc_guid", DLAppData.instance().getGatewayId(), DigitalLifeApplication.getAppContext());

	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(DigitalLifeApplication.getAppContext());
	    try {
	        gcm.unregister();
	    } catch(Exception ex) {
			LLog.e("LoginActivity", ex);
	    }    	
    }
}
