/*
 * Loads the domain configuration for the app's flavor string from a host, stores it in DLAppData
 * when the reply is a MessageDomainConfig, and passes the raw reply to an optional listener. When
 * the weakly held activity is a LoginActivity that is not finishing and the reply is a domain
 * config, it shows or hides the new-user registration button by the NEW_USER_REGISTRATION feature
 * and starts the EULA task unless the eula_accepted preference is "Yes".
 */
package com.att.digitallife.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.DomainConfigController.MessageDomainConfig;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.utilities.Utilities;

import java.lang.ref.WeakReference;

public class LoadDomainConfigAsyncTask extends AsyncTask<Void, Void, BaseMessage> {
	/**
	 * Held weakly so the task does not keep the activity alive; each use calls get() again.
	 */
	private final WeakReference<Activity> mactivity;
	private AsyncTaskListener taskListener;
	private String hostURL = "";

	public LoadDomainConfigAsyncTask(Activity activity, AsyncTaskListener listener) {
		mactivity = new WeakReference<Activity>(activity);
		taskListener = listener;
		// Without an explicit host, the server URL from DLAppData is used.
		hostURL = DLAppData.instance().getServerURL();
	}
	
	public LoadDomainConfigAsyncTask(Activity activity, AsyncTaskListener listener, String host) {
		mactivity = new WeakReference<Activity>(activity);
		taskListener = listener;
		hostURL = host;
	}

	@Override
	protected BaseMessage doInBackground(Void... params) {
		BaseMessage msg = null;
		try {
			msg = DLAppData.instance().getRestManager()
					.getDomainConfigData(DigitalLifeApplication.getAppContext().getResources().getString(R.string.flavor), hostURL);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return msg;
	}

	@Override
	protected void onPostExecute(BaseMessage message) {
		super.onPostExecute(message);
		
		if(isCancelled())
			return;
		
		if (message instanceof MessageDomainConfig) {
			MessageDomainConfig msgDomainConfig = (MessageDomainConfig) message;
			DLAppData.instance().setDomainConfig(msgDomainConfig.getContent());
		}

		if(taskListener != null){
			taskListener.onPostExecute(message);
		}
		
		// Runs after the listener has been notified; any exception in this block is caught and
		// logged.
		try{ 
			if(mactivity.get()!= null && mactivity.get() instanceof LoginActivity && !mactivity.get().isFinishing() && message!=null &&  message instanceof MessageDomainConfig){ 
			if(DLAppData.instance().getDomainConfig().getFeaturesMisc()!=null && (DLAppData.instance().getDomainConfig().getFeaturesMisc().contains("NEW_USER_REGISTRATION")))
			{
				((LoginActivity)mactivity.get()).ShowHideNewUserRegistrationButton(true);
			}
			else
				((LoginActivity)mactivity.get()).ShowHideNewUserRegistrationButton(false);
			
			// Compared ignoring case, so "yes" also counts as accepted.
			if(!Utilities.getInstance().readPreferences("eula_accepted",mactivity.get()).equalsIgnoreCase("Yes"))
				((LoginActivity)mactivity.get()).runEulaTask();
			
			}
			else
				((LoginActivity)mactivity.get()).ShowHideNewUserRegistrationButton(false);
		}
		catch(Exception ex){ LLog.d("DomanConfig PosteXE",ex.getMessage()); }
		
	}

}
