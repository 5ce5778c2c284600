/*
 * Gives service classes one place for REST calls and token handling. Data methods pass through to
 * a ServiceAdapter built on the shared ApiCore, while the authentication methods call the token
 * endpoints directly through ApiCore connections. Results flow back by writing tokens and cookies
 * onto the ApiCore, so every later connection from that core carries them. core.host must be set
 * before authenticating, and core.appKey and core.domain as well for the POST fallback. Failures
 * come back as messages with status "-2" or "401" rather than exceptions, and some are also
 * recorded in lastError.
 */
package com.att.app2.core.api;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.rest.ApiServiceAdapter;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceAdapter;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.User.UserAuthentication;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.att.app2.core.api.rest.message.UserAuthentication.MessageUserAuthentication;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public abstract class ServiceBase
{
	/**
	 * Status put into locally built failure messages; callers treat "0" as success.
	 */
	public static final String GENERIC_ERROR = "-2";

	/**
	 * Every REST method below delegates to this; the constructor installs the default, and
	 * setServiceAdapter replaces it.
	 */
	ServiceAdapter adapter;

	protected ApiCore core;

	/**
	 * Written only by writeError; failures inside postAuthenticate leave it untouched.
	 */
	protected ServiceError lastError;
	/**
	 * Incremented by each authenticate call and reset to 0 only on success; in this class it is
	 * only logged.
	 */
	protected int retryCount=0;


	public ServiceBase(ApiCore apiCore)
	{
		super();

		// core must be assigned first, because the default ApiServiceAdapter is built from it.
		this.core = apiCore;

		//default Adapter
		createAndSetWebServiceAdapter();
	}

	public ServiceAdapter createAndSetWebServiceAdapter()
	{
		return setServiceAdapter(new ApiServiceAdapter(core));
	}
	protected ServiceAdapter setServiceAdapter(ServiceAdapter adapter)
	{
		return this.adapter = adapter;
	}


	protected Gson getGson()
	{
		// Builds a new instance on each call and also skips volatile fields, besides the static
		// and transient ones Gson skips by default; the authentication methods below use a plain
		// Gson instead.
		return new GsonBuilder().setPrettyPrinting().excludeFieldsWithModifiers(Modifier.VOLATILE, Modifier.TRANSIENT, Modifier.STATIC).create();
	}

	/**
	 * These pass-throughs add nothing; any RestServicesException comes from the adapter.
	 */
	public BaseMessage getRestData(Type clazz, String url, List<String> theParamList) throws RestServicesException
	{
		return adapter.getRestData(clazz, url, theParamList);
	}

	public String getRawData(String url, List<String> theParamList) throws RestServicesException
	{
		return adapter.getRawData(url, theParamList);
	}

	public int getRawMediaData(String fileName, String url, List<String> theParamList) throws RestServicesException
	{
		return adapter.getRawMediaData(fileName, url,theParamList);
	}

	public File getPdfData(String url, List<String> theParamList) throws RestServicesException
	{
		return adapter.getPdfData(url, theParamList);
	}

	protected BaseMessage postRestData(Type clazz, String contentType, String postParams, String url, List<String> theParamList) throws RestServicesException
	{
		return adapter.postRestData(clazz, contentType, postParams,url, theParamList);
	}

	protected BaseMessage postRestData(Type clazz, String postParams, String url,  List<String> theParamList) throws RestServicesException
	{
		return adapter.postRestData(clazz, postParams, url, theParamList);
	}

	protected BaseMessage deleteRestData(Type clazz, String url, List<String> theParamList) throws RestServicesException
	{
		return adapter.deleteRestData(clazz, url, theParamList);
	}


	protected BaseMessage putRestData(Type clazz, String putParams, String url, List<String> theParamList) throws RestServicesException
	{
		return adapter.putRestData(clazz, putParams, url, theParamList);
	}


	protected RestServicesException createRestServiceException(String s, Throwable t, int responseCode, HttpURLConnection aConn)
	{
		return adapter.createRestServiceException(s, t, responseCode, aConn);
	}


	public RestServicesException createRestServiceException(String logMessage, Throwable t, BaseRestResult baseRestResult, HttpURLConnection aConn)
	{
		return adapter.createRestServiceException(logMessage, t, baseRestResult, aConn);
	}

	protected RestServicesException createRestServiceException(String logMessage, Throwable t, BaseMessage theMsg, HttpURLConnection aConn)
	{
		return adapter.createRestServiceException(logMessage, t, theMsg, aConn);
	}

	protected String getResponseData(HttpURLConnection aConn) throws IOException
	{
		return adapter.getResponseData(aConn);
	}

	/**
	 * PUTs to the secToken endpoint with pwd as the path value; on a status "0" reply the content
	 * becomes core.secToken, and any exception yields a GENERIC_ERROR message recorded in
	 * lastError.
	 */
	public BaseMessageString reauthorSecToken(String pwd)
	{
		BaseMessage baseMessage = null;
		HttpURLConnection conn = null;
		try
		{
			List<String> parram = new ArrayList<String>();
			parram.add(core.host);
			parram.add(pwd);
			// pwd goes into the path unencoded, except that spaces become %20; the current token
			// headers are sent along.
			conn = core.buildPutUrlConnection(0, "https://{0}/penguin/api/{1}/secToken", parram);

			conn.connect();
			// getInputStream throws IOException for HTTP error codes, which sends control to the
			// catch below.
			InputStream in = conn.getInputStream();
			String jsonString;
			try {
				jsonString = IOUtils.toString(in);
			} finally {
				in.close();
			}

			Gson gson = new Gson();
			// Success is found by matching the compact text "status":"0"; any other body leaves
			// baseMessage null, so null is returned and lastError is not set.
			if (jsonString != null && jsonString.contains("status\":\"0\""))
			{
				baseMessage = gson.fromJson(jsonString, BaseMessageString.class);
			}

			if (baseMessage instanceof BaseMessageString )
			{
				if( baseMessage.status.equals("0") ) {
					try {
						core.secToken = ((BaseMessageString) baseMessage).content;
					}catch (ClassCastException ex){
						BaseMessageString baseMessageString = new BaseMessageString();
						baseMessageString.status=GENERIC_ERROR;
						return baseMessageString;
					}
				}
			}

		}
		catch (Exception ex)
		{
			BaseMessageString baseMessageString = new BaseMessageString();
			baseMessageString.status=GENERIC_ERROR;
			writeError(baseMessageString);
			baseMessage = baseMessageString;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		// baseMessage is either null or a BaseMessageString here, so the cast cannot fail.
		return (BaseMessageString) baseMessage;
		
	}

	/**
	 * Tries a PUT to authtokens first and falls back to postAuthenticate when the body lacks
	 * "status":"0"; on success it stores authToken and requestToken and, if a secToken was already
	 * held, refreshes it.
	 */
	protected MessageUserAuthentication authenticate()
	{
		MessageUserAuthentication theUserAuth = null;
		HttpURLConnection conn = null;
		retryCount++;
		LLog.d("Authenticate","call"+retryCount);
		try
		{
			List<String> parram = new ArrayList<String>();
			parram.add(core.host);
			conn = core.buildPutUrlConnection(0, "https://{0}/penguin/api/authtokens", parram);
			conn.connect();

			InputStream in = conn.getInputStream();
			String jsonString;
			try {
				jsonString = IOUtils.toString(in);
			} finally {
				in.close();
			}

			Gson gson = new Gson();
			if (jsonString != null && jsonString.contains("status\":\"0\""))
			{
				theUserAuth = gson.fromJson(jsonString, MessageUserAuthentication.class);
			}
			else
			{
				// Any non-matching body triggers the fallback; postAuthenticate catches its own
				// exceptions, so it returns a message instead of throwing.
				theUserAuth = postAuthenticate();
			}
			// Fallback failures carry "-2" or "401" and therefore skip the token update.
			if (theUserAuth instanceof MessageUserAuthentication && theUserAuth.status.equals("0"))
			{
				try {
					UserAuthentication userCont = ((MessageUserAuthentication) theUserAuth).getContent();
					retryCount=0;
					core.authToken = userCont.getAuthToken();
					core.requestToken = userCont.getRequestToken();
					if (core.secToken != null) {
						// The returned message is ignored; a failure shows only in lastError and
						// the unchanged secToken.
						reauthorSecToken(core.gateWay);
					}
				}catch(ClassCastException ex) {
					MessageUserAuthentication error = new MessageUserAuthentication();
					error.status=GENERIC_ERROR;
					return error;
				}
			}
		}
		catch (Exception ex)
		{
			// Network and parse failures are also recorded through writeError.
			theUserAuth = new MessageUserAuthentication();
			theUserAuth.status = GENERIC_ERROR;
			writeError(theUserAuth);
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		return theUserAuth;

	}



	/**
	 * Requests new tokens with the app key and domain, storing the returned cookies.
	 */
	private MessageUserAuthentication postAuthenticate()
	{
		LLog.d("Post Authenticate","call"+retryCount);
		BaseMessage theUserAuth = null;
		HttpURLConnection conn = null;
		try
		{
			List<String> parrams = new ArrayList<String>();
			parrams.add(core.host);
			parrams.add(core.appKey);
			parrams.add(core.domain);
			// appKey and domain go into the query string unencoded, except that spaces become %20.
			conn = core.buildPostUrlConnection(0, "https://{0}/penguin/api/authtokens?appKey={1}&domain={2}", parrams);
			conn.setDoInput(true);
			conn.connect();

			// Starts at 1 because index 0 is the status line, whose key is null; the loop stops at
			// the first null key.
			for (int i = 1; (conn.getHeaderFieldKey(i)) != null; i++)
			{
				if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
				{
					String cookieStr = conn.getHeaderField(i);
					// Every ";" token holding '=' is stored untrimmed, attributes included:
					// "sid=abc; Path=/" stores "sid"→"abc" and " Path"→"/"; "t=a=b" splits at the
					// first '=' to "t"→"a=b", and a repeated name overwrites.
					StringTokenizer st = new StringTokenizer(cookieStr, ";");
					while (st.hasMoreTokens())
					{
						String currentToken = st.nextToken();

						int equalIndex = currentToken.indexOf('=');

						if (equalIndex > -1)
						{

							String key = currentToken.substring(0, equalIndex);

							String val =
								currentToken.substring(currentToken.indexOf('=') + 1,
									currentToken.length());
							core.cookiesMap.put(key, val);
						}
					}
				}
			}

			String jsonString = IOUtils.toString(conn.getInputStream());

			Gson gson = new Gson();
			if (jsonString != null && jsonString.contains("status\":\"0\""))
			{
				theUserAuth = gson.fromJson(jsonString, MessageUserAuthentication.class);
			}
			else
			{
				// Any other body becomes a BaseMessageString, which leads to the error branch
				// below.
				theUserAuth = gson.fromJson(jsonString, BaseMessageString.class);
			}

			// Unlike authenticate, no status field is compared here; the text match above is the
			// only check.
			if (theUserAuth instanceof MessageUserAuthentication)
			{
				try {
					core.authToken = ((MessageUserAuthentication) theUserAuth).getContent().getAuthToken();
					core.requestToken = ((MessageUserAuthentication) theUserAuth).getContent().getRequestToken();
				} catch(ClassCastException ex) {
					MessageUserAuthentication error = new MessageUserAuthentication();
					error.status=GENERIC_ERROR;
					return error;
				}
			}
			else
			{
				String errorMsg = "{ " + "status:" + (((theUserAuth != null && ((BaseMessageString) theUserAuth).status != null) ? ((BaseMessageString) theUserAuth).status : GENERIC_ERROR)) + ", content:" + ((theUserAuth != null) ? (((BaseMessageString) theUserAuth).content + "}") : "");
				// The caller sees GENERIC_ERROR, not the status the server sent.
				MessageUserAuthentication error = new MessageUserAuthentication();
				error.status=GENERIC_ERROR;
				return error;
			}
		}
		catch (Exception ex)
		{
			// Exceptions yield "401" rather than GENERIC_ERROR and are not recorded in lastError.
			theUserAuth = new MessageUserAuthentication();
			theUserAuth.status = "401";
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		try
		{
			// Any path reaching this point holds a MessageUserAuthentication, either parsed above
			// or built in the catch.
			return (MessageUserAuthentication) theUserAuth;
		}
		catch (Exception ex)
		{
			theUserAuth = new MessageUserAuthentication();
			theUserAuth.status = "401";
		}

		return (MessageUserAuthentication) theUserAuth;
	}


	protected abstract ServiceError getLastError();

	protected void writeError(BaseMessage theMessage)
	{
		lastError = new ServiceError();
		// A null message or status falls back to DLCoreConst.GENERIC_ERROR_NETWORK; content is
		// copied only from a BaseMessageString, otherwise DLCoreConst.UNKNOWN_ERROR_STRING is
		// used.
		lastError.status = (theMessage != null && theMessage.status != null ? theMessage.status : DLCoreConst.GENERIC_ERROR_NETWORK);
		lastError.content = theMessage != null && theMessage instanceof BaseMessageString ? ((BaseMessageString) theMessage).content : DLCoreConst.UNKNOWN_ERROR_STRING;

	}

}
