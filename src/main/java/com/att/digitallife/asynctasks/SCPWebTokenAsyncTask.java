package com.att.digitallife.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.message.DomainConfigController.MessageSelfConnectWebToken;
import com.att.digitallife.application.DLAppData;

/**
 * Fetches a self-connect web token for role "n2w" and, once one arrives, opens the given URL
 * with the token appended as its secToken parameter.
 */
public class SCPWebTokenAsyncTask extends AsyncTask<Void, Void, MessageSelfConnectWebToken> {
	
	
	private static final String role = "n2w";
	private static final String urlParameter = "&secToken=";
	private Context context;
	private String url;
	private ProgressDialog progressBar;
	
	public SCPWebTokenAsyncTask(Context ctx, String url) {
		this.context = ctx;
		this.url = url;
		// A null URL cancels the task so no dialog, request or browser view follows.
		if(url == null)
			cancel(true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(isCancelled())
			return;
		
		if(progressBar == null){
			progressBar = new ProgressDialog(context);
			progressBar.show();
		}
	}

	@Override
	protected MessageSelfConnectWebToken doInBackground(Void... params) {

		if(isCancelled())
			return null;

		MessageSelfConnectWebToken message = null;
		try {
			message = DLAppData.instance().getRestManager().getSelfConnectWebToken(role);
		} catch (RestServicesException e) {
			e.printStackTrace();
		}

		return message;
	}
	
	@Override
	protected void onPostExecute(MessageSelfConnectWebToken result){
		
		// Dismissed before the cancel check so the dialog closes either way.
		if(progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
			progressBar = null;
		}
		
		if(isCancelled())
			return;
		
		// A null result or one without a token, e.g. after a REST error, opens nothing.
		if(result == null || result.getContent() == null)
			return;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + urlParameter + result.getContent().getWebToken()));
		context.startActivity(intent);
	}
	
}
