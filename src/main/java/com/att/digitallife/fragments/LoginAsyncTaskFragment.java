/*
 * Runs a user login on a background thread and reports the result to the attached activity when
 * that activity implements AsyncTaskListener. The fragment is retained across activity recreation,
 * its listener is set again on attach and cleared on detach, so a task that finishes while the
 * fragment is detached reports to no one. performLogin picks the path by the number of arguments:
 * one token resumes a login, while a username and password run a full login. doInBackground
 * returns a ServiceError, the Integer 0 or 100, or the user service's last error, which may be
 * null. onPostExecute hands that result to the listener, and on 0 it also updates shared app data.
 */
package com.att.digitallife.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.User.UserAuthentication;
import com.att.app2.core.api.rest.message.UserAuthentication.MessageUserAuthentication;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.utilities.Utilities;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class LoginAsyncTaskFragment extends Fragment {
    private LoginAsyncTask loginTask;
    private AsyncTaskListener taskListener;
    private boolean rememberMe = false;
    /**
     * Content placed in the fallback error when authentication throws and no error was recorded.
     */
    private static final String ERROR_CODE_8 = "8";

    public LoginAsyncTaskFragment() {
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof AsyncTaskListener)
			taskListener = (AsyncTaskListener) activity;

	}
    
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof AsyncTaskListener)
			taskListener = (AsyncTaskListener) context;

	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain the Fragment
        setRetainInstance(true);
    }
    
   
    /**
     * @param tcToken token used to resume a login
     */
   public void performLogin(String tcToken)
    {
        loginTask = new LoginAsyncTask();
        // A one-element array selects the resume branch in doInBackground.
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{tcToken});
    }

    public void performLogin(final String username, final String password, final boolean rememberMe)
    {
        // Read only by the credential branch that passes remember-me on to the rest manager.
        this.rememberMe = rememberMe;
        loginTask = new LoginAsyncTask();
        // A two-element array selects the normal login branch.
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{username, password});
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late result is not delivered to an activity that has been detached.
        taskListener = null;
    }

    /**
     * This class is responsible for running the Login operation in background,
     * In case of error notifies the Controller back
     */
    private class LoginAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The listener may be null when the fragment is not attached.
            if(taskListener != null)
            	taskListener.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
        	LLog.d("LoginAsyncTaskFragment", "Inside doInBackground");

            LLog.d("Time check start super:", new GregorianCalendar().getTimeInMillis()+" :Small");
            DataManager dataManager = DLAppData.instance().getRestManager();
            MessageUserAuthentication msg = null;
            ServiceError error = null;
            try {
            	if ((params != null) && (params.length == 1)) // Resume login
            	{
                    msg = dataManager.authenticateUser(params[0], DigitalLifeApplication.getAppContext().getResources().getString(R.string.flavor), DLAppData.instance().isInternational());
            	}
            	// (params.length > 1 : 1,2,3,...) Normal Login
            	else
            	{
            		// The remember-me and international arguments are only passed for t-guard
            		// credentials or international users. Otherwise the three-argument call is
            		// used.
            		if(DLAppData.instance().getSelectedLoginCredential().isTguard() || DLAppData.instance().isInternational())
            		{
            			msg = dataManager.authenticateUser(params[0], params[1], 
            					DigitalLifeApplication.getAppContext().getResources().getString(R.string.flavor), 
            					rememberMe, DLAppData.instance().isInternational());
            		}
            		else
            		{
            			msg = dataManager.authenticateUser(params[0], params[1], DigitalLifeApplication.getAppContext().getResources().getString(R.string.flavor));
            		}
            	}
            } catch (RestServicesException e) {
                // A non-null error here is returned as it is.
                error = dataManager.getLastError();
                // The rest manager's own error takes priority over the default one.
                if(error != null)
                    return error;
                if(error == null)
                {
                	// Return a default error when none was reported
                	error = new ServiceError();
                	error.content = ERROR_CODE_8;
                	return error;
                }
            }
      
            // Checked even when the call succeeded, so a user service error still ends the task
            // here.
            error = dataManager.getUserService().getLastError();
            if(error != null)
            {
            	LLog.i("LoginAsyncTask - error code status: " , error.status);
            	LLog.i("LoginAsyncTask - error code content: " , error.content);
                return error;
            }

            // Only status "0" goes on. Any other status, a null message or null content falls
            // through to the final return.
            if(msg != null && msg.status.equals("0"))
            {   
                UserAuthentication userAuth =  msg.getContent();
                if(userAuth!=null){
                	// Needs the gs-completed flag and at least one gateway. Otherwise error
                	// content 101 is returned.
                	if(userAuth.isGsCompleted() && userAuth.getGateways() != null && userAuth.getGateways().size() != 0)
                	{
                		// A temporary password returns content 300 before the authentication is
                		// stored.
                		if(userAuth.isTempPassword())
                		{
                			error = new ServiceError();
            				error.content = String.valueOf(300);
            				return error;
                		}
                		else
                		{
	                		DLAppData.instance().setUserAuthentication(userAuth);
	                	}
                
	                    // Up to 10 attempts while initSuperController reports an error. An
	                    // exception counts as an attempt that reported an error.
	                    int loadCount = 0;
	                    // For example, three failures and then a success leave loadCount at 3 and
	                    // return 0, while ten failures end the loop with error still set.
	                    do {
	                        try {
	                        	error = dataManager.initSuperController();
	                        } catch (Exception e) { error = new ServiceError(); }
	                        
	                        if( error != null )
	                        {
		                        LLog.d("LoginAsyncTask", error.status + ":" + error.content);
		                        loadCount++;
	                        }
	                    }while( error != null && loadCount < 10 );
                    
                    
	                    if(error!=null)
	                    {
	                        // Check if the error is due to a failure loading the manufacturers meta data
	                        if("-500.999".equals(error.status))
	                            return error;
	                        return 100;
	                    }
	                    else
	                        return 0;
                	}
                	else
                	{	
                		error = new ServiceError();
        				error.content = String.valueOf(101);
        				return error;
                	}
                }
            }   
             
            return dataManager.getUserService().getLastError();
        }

        @Override
        protected void onPostExecute(Object result) 
        {
            // The listener receives every result first, error or not. The extra work below runs
            // only for the Integer 0.
            if(taskListener != null)
            	taskListener.onPostExecute(result);
            if(result != null && !(result instanceof ServiceError))
            {
            	if(result instanceof Integer && (Integer) result == 0)
                {
                    HashMap<String, DeviceConfig> deviceConfig = DLAppData.instance().getRestManager().getDeviceConfig();
            		// Set the displayable status of new device type
            		for ( int i=0 ; i<DLAppData.instance().getRestManager().getDeviceService().getUserDevices().size() ; i++ ) {
            			// A device is displayable only when its type is a key in the device config
            			// map.
            			if ( deviceConfig.containsKey(DLAppData.instance().getRestManager().getDeviceService().getUserDevices().get(i).getDeviceType()) ) {
            				DLAppData.instance().getRestManager().getDeviceService().getUserDevices().get(i).setDisplayable(true);
            			} else {
            				DLAppData.instance().getRestManager().getDeviceService().getUserDevices().get(i).setDisplayable(false);
            			}
            		}
                    // The programs whose text alerts the SMS-to-push steps move to push: those that
                    // text, with no trigger or with a camera's motion as their trigger.
                    DLAppData.instance().stpCompliantPrograms.clear();
                    for (CondensedProgram program : DLAppData.instance().getRestManager().getCondensedPrograms()) {
                        EventTrigger trigger = program.getEventTrigger();
                        for (Notification notification : program.getNotifications()) {
                            // && binds tighter than ||, so a program is added when an "sms"
                            // notification has no trigger, or has a "motion-detected" trigger
                            // whose dguid passes the camera filter or whose dtype is "camera".
                            if ("sms".equalsIgnoreCase(notification.getType()) && (trigger == null || "motion-detected".equalsIgnoreCase(trigger.getEventLabel())
                                    && (DLAppData.instance().getDomainConfig().isValidCameraFilter(trigger.getDguid()) || "camera".equalsIgnoreCase(trigger.getDtype())))) {
                                DLAppData.instance().stpCompliantPrograms.add(program);
                                // Stops at the first matching notification, so each program is
                                // added only once.
                                break;
                            }
                        }
                    }
                    
                    // When the stored BADGE count is positive, it is set to -1, the badge is
                    // redrawn and the push-notification service is sent a broadcast.
                    if(Utilities.getInstance().readIntPreferences("BADGE", DigitalLifeApplication.getAppContext())>0)
                    {
                    	Utilities.getInstance().writeIntPreferences("BADGE", -1, DigitalLifeApplication.getAppContext());
                    	Utilities.getInstance().displayBadge(DigitalLifeApplication.getAppContext());
                    	Intent notification_intent = new Intent("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");
                		notification_intent.putExtra("PUSH_NOTIFICATIONS", "com.att.digitallife.activity.push");
                		DigitalLifeApplication.getAppContext().sendBroadcast(notification_intent);

                    }

                }
            }
        }
    }
}
