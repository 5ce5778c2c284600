/*
 * Obtains a web token by POSTing the stored token guard token and app ID to the server's
 * WebTokenGen endpoint, then opens a view of a solution-center address with the target URL and the
 * token appended. The constructors store the target, onPreExecute shows a progress dialog,
 * doInBackground performs the POST and reads the body through getResponseData, and onPostExecute
 * completes the target URL, reports it, pulls the token out of the JSON text and launches an
 * ACTION_VIEW intent. A null target cancels the task, so onPreExecute and doInBackground skip
 * their work.
 */
package com.att.digitallife.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.TLSSocketFactory;
import com.att.app2.core.api.rest.data.AppUrl;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class GetATSWebTokenTask extends AsyncTask<Void, Void, String> {

	private ProgressDialog progressBar;
	
	private final String HTTPS = "https://";
	/**
	 * Field initialisers run before the constructor body, so this takes the server URL DLAppData
	 * holds when the task is created.
	 */
	private final String ATS_TOKEN_URL = HTTPS + DLAppData.instance().getServerURL() + "/commonLogin/nxsATS/WebTokenGen";
	
	private String mUrl;
	private Context mContext;
	
	public GetATSWebTokenTask(Context context, String url){
		mContext = context;
		mUrl = url;
		
		if(mUrl == null){
			cancel(true);
			return;
		}
	}
	/**
	 * Same as the two-argument constructor, plus the "SCPR" rewrite below.
	 */
	public GetATSWebTokenTask(Context context, String url, String deviceGuid){
		mContext = context;
		mUrl = url;
		
		if(mUrl == null){
			cancel(true);
			return;
		}
		
		// "SCPR" (any case) becomes the remove-device path with deviceGuid appended unencoded;
		// other values are kept as given.
		if(mUrl.equalsIgnoreCase("SCPR"))
			mUrl ="/dl/connect/#/authenticate?action=removeDevice&deviceGUID=" + deviceGuid;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(isCancelled())
			return;
		
		if(progressBar == null){
			progressBar = new ProgressDialog(mContext);
			progressBar.show();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		if(isCancelled())
			return null;
		
		String ret = "";
		HttpURLConnection connection = null;
		try {
                URL url = new URL(ATS_TOKEN_URL);
                connection = (HttpURLConnection) url.openConnection();
                
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                if(connection instanceof HttpsURLConnection) {
                	try {
                		SSLContext sc = SSLContext.getInstance(ApiCore.TLS);
                		// Null key managers, trust managers and random source make init use the
                		// platform defaults.
                		sc.init(null, null, null);
                		SSLSocketFactory factory;
						// On API 19 and below the context's factory is wrapped in
						// TLSSocketFactory; later releases use it directly.
						if(android.os.Build.VERSION.SDK_INT <= 19){
							factory = new TLSSocketFactory(sc.getSocketFactory());
						}
						else{
							factory =sc.getSocketFactory();
						}
                		((HttpsURLConnection)connection).setSSLSocketFactory(factory);
                	}
                	catch(Exception e){
                		// fall back to the default socket factory
                	}
                }
                
                // The token and app ID are concatenated without URL encoding, and respType asks
                // for a JSON reply.
                String postParameters = "TG_OP=WEBT&atsToken=" + DLAppData.instance().getRestManager().getTGuardToken()+"&appID="+ DLAppData.instance().getRestManager().getUserService().getAppID()+"&respType=json";  //post data goes here
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                out.write(postParameters);
                out.flush();
                // Closing the writer completes the request body before getResponseData connects
                // and reads the status.
                out.close();
	            
				// Any non-200 status gives an empty string, and a caught exception also leaves ret
				// as "".
				ret = getResponseData(connection);
		} catch (MalformedURLException e) {
            e.printStackTrace();
		}catch (IOException e) {
            e.printStackTrace();
		}
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
        	// Disconnect runs on every path, including after a caught exception.
        	if(connection != null)
        		connection.disconnect();
        }

		return ret;
	}
	
	@Override
	protected void onPostExecute(String response) {
		
		if(isCancelled())
			return;
		
		//create a full URL
		if(!(mUrl.contains("://")) && !mUrl.equals("SCP")){		
            mUrl = HTTPS + DLAppData.instance().getRestManager().getHost()+ "/" + mUrl;
		}
		
		//lets do the app reporting
		if(!mUrl.equals("SCP")){
			AppUrl appUrl = new AppUrl();
			appUrl.setUrl(mUrl);
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{"solutionCenter", appUrl});
		}
		
    	String solutionCenterURL = mContext.getResources().getString(R.string.DL_STATIC_SCP);
    	String startParams;
		try {
			// The URL-encoded target follows the solution-center prefix from resources, ending
			// with an empty atsWebToken parameter that the token fills later.
			startParams = solutionCenterURL + URLEncoder.encode(mUrl, "UTF-8") + "&atsWebToken=";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			startParams = solutionCenterURL + mUrl + "&atsWebToken=";
		}

		// The dialog is closed before the early returns below, so it goes away even when no token
		// is found.
		if(progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
			progressBar = null;
		}

		// A failed request or non-200 status arrives here as an empty or null string and opens
		// nothing.
		if (StringUtils.isEmpty(response)) {
			return;
		}
		
		// {"webToken":"<token>"}
		// extract "<token>"
		response = response.replace("{", "");
		response = response.replace("}", "");
		// For {"webToken":"abc"} the braces are removed, and the text after the last colon is
		// "abc" with its quotes.
		int position = response.lastIndexOf(":") + 1;
		response = response.substring(position);
		// Fewer than two characters cannot hold both quotes, so nothing is launched.
		if (response.length() < 2) {
			return;
		}
		// Drops the first and last characters, the quotes, leaving abc.
		response = response.substring(1, response.length() - 1);				

		try {
			response = URLEncoder.encode(response, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// attach sec token
		startParams += response;
		
		// attach staging post fix
		String staging = getStagingURL();
		
		// The final URI is the staging prefix, the solution-center prefix, the encoded target,
		// &atsWebToken= and the encoded token.
		startParams = staging + startParams ;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(startParams));
		mContext.startActivity(intent);			

	}

	/**
	 * Returns the body for 200 and an empty string for any other code, after reading the error
	 * body.
	 */
	private String getResponseData(HttpURLConnection connection) throws IOException 
	{
		InputStream inputStream = null;
		try 
		{
		    connection.connect();
		
		    // For other codes the error stream is read and its body discarded.
		    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
		    {
		    	//Success
		    	inputStream = connection.getInputStream();
		    } 
		    else 
		    {
		        //Error
		    	inputStream = connection.getErrorStream();
		    }		
		         
		    String body = IOUtils.toString(inputStream);
		    return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? body : "";
		}
		catch ( FileNotFoundException e ) 
		{
			// FileNotFoundException is rethrown unchanged; the finally block still closes the
			// stream.
			throw e;
		} 
		finally      
		{
		    // Close Stream
		    if (inputStream != null) 
		    {
		        try 
		        { 
		        	inputStream.close(); 
		        } 
		        catch (IOException e) 
		        { 
		        	e.printStackTrace();
		        }
		    }
		}
	}
	
    /**
     * Returns a fixed prefix that onPostExecute puts before the launch URI.
     */
    private String getStagingURL()
    {    	
    	return "https://portal.example";
    }	
}
