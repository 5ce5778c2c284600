/*
 * Creates HttpsURLConnection objects for REST calls without connecting them. A URL template has
 * its scheme forced to the static protocol, its {n} placeholders filled from a list and its spaces
 * escaped. The common builder then adds token headers, a TLS socket factory, a User-Agent, an app
 * version header and a Cookie header built from cookiesMap. The per-verb builders call it, set the
 * method and content headers, and log the headers with secret values masked. Tokens, cookies,
 * host, domain and appKey are public fields that callers such as ServiceBase fill in, and each
 * connection reads them when it is built.
 */
package com.att.app2.core.api;

import android.os.Build;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.util.LLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;

public class ApiCore
{
	/**
	 * Static and public, so every ApiCore shares it; the two-argument constructor overwrites it
	 * for all instances, and it becomes the version part of the User-Agent.
	 */
	public static String mVersion=Build.VERSION.CODENAME;
	/**
	 * Its value replaces whatever scheme a URL template starts with, so the caller's scheme never
	 * reaches the connection.
	 */
	static RestServicesManager.Protocol protocol = RestServicesManager.Protocol.HTTPS;
	private static String VERSION = "v";

	private static String COOKIE = "Cookie";

	private static String  USERAGENT = "User-Agent";

	private static String ANDROID = "Android ";

	/**
	 * The values of these token headers, and of COOKIE, are masked by logConnectionRequestDetails.
	 */
	private static String AUTH = "authToken";

	private static String SEC = "secToken";

	private static String APPKEY = "appKey";

	private static String REQ = "requestToken";

	private static String TAB = "Tablet";

	private static String PHONE = "Phone";

	public static String TLS = "TLS";

	private boolean isTablet;
	/**
	 * ServiceBase puts this in placeholder {0} of every endpoint template.
	 */
	public String host;
	/**
	 * ServiceBase.authenticate passes this as the path value of the secToken refresh request.
	 */
	public String gateWay;
	/**
	 * A non-null authToken is what switches on the token headers in _buildGetUrlConnection;
	 * ServiceBase writes it and requestToken after authenticating.
	 */
	public String authToken;
	public String requestToken;
	public String secToken;

	/**
	 * Sent with appKey as query parameters of ServiceBase's POST authentication request.
	 */
	public String domain;

	/**
	 * Filled from Set-Cookie headers by ServiceBase.postAuthenticate and written into the Cookie
	 * header of every connection built afterwards.
	 */
	public Map<String, String> cookiesMap = new HashMap<String, String>();

	public String appKey;

	public ApiCore(boolean isTablet)
	{
		this.isTablet = isTablet;
	}

	public ApiCore(boolean isTablet, String version)
	{
		// A null version leaves the shared static value as it was.
		if(version != null) {
			mVersion = version;
		}
		this.isTablet = isTablet;
	}

	/**
	 *
	 * @param theApiUrl
	 *            The End point URL
	 * @param theParamList
	 *            Any parameter strings to apply to the URL placeholders, i.e.
	 *            {0}
	 */
	public HttpURLConnection buildPostUrlConnection(int contentLgth, String theApiUrl, List<String> theParamList) throws IOException
	{
		// Templating, tokens, cookies and TLS come from the common builder; Content-Length is
		// fixed here, so the caller must write exactly contentLgth bytes.
		HttpURLConnection urlConnection = _buildGetUrlConnection(theApiUrl, theParamList);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		urlConnection.setRequestProperty("Content-Length", String.valueOf(contentLgth));
		logConnectionRequestDetails(urlConnection);
		return urlConnection;
	}

	/**
	 *
	 * @param theApiUrl
	 *            The End point URL
	 * @param theParamList
	 *            Any parameter strings to apply to the URL placeholders, i.e.
	 *            {0}
	 */
	public HttpURLConnection buildPutUrlConnection(int contentLgth, String theApiUrl, List<String> theParamList) throws IOException
	{
		HttpURLConnection urlConnection = _buildGetUrlConnection(theApiUrl, theParamList);
		// Output stays disabled and no Content-Length is set, so these PUT connections carry no
		// body.
		urlConnection.setDoOutput(false);
		urlConnection.setRequestMethod("PUT");
		urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		logConnectionRequestDetails(urlConnection);
		return urlConnection;
	}

	/**
	 *
	 * @param theApiUrl
	 *            The End point URL
	 * @param theParamList
	 *            Any parameter strings to apply to the URL placeholders, i.e.
	 *            {0}
	 */
	public HttpURLConnection buildDeleteUrlConnection(String theApiUrl, List<String> theParamList) throws IOException
	{
		HttpURLConnection urlConnection = _buildGetUrlConnection(theApiUrl, theParamList);
		urlConnection.setRequestMethod("DELETE");
		urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		logConnectionRequestDetails(urlConnection);
		return urlConnection;
	}

	/**
	 *
	 * @param theApiUrl
	 *            The End point URL
	 * @param theParamList
	 *            Any parameter strings to apply to the URL placeholders, i.e.
	 *            {0}
	 */
	public HttpURLConnection buildGetUrlConnection(String theApiUrl, List<String> theParamList) throws IOException
	{
		HttpURLConnection urlConnection = _buildGetUrlConnection(theApiUrl, theParamList);
		urlConnection.setRequestMethod("GET");
		logConnectionRequestDetails(urlConnection);
		return urlConnection;
	}

	/**
	 * Sets no verb and does not connect, so each public builder can still set the method and
	 * headers afterwards.
	 */
	public HttpURLConnection _buildGetUrlConnection(String theApiUrl, List<String> theParamList) throws IOException
	{

		// set the HTTPS protocol in the URL String
		String urlString = theApiUrl;
		urlString = StringUtils.replaceOnce(urlString, (StringUtils.substringBefore(urlString, "://")), protocol.value);

		// replace the parameters int the URI
		String[] replacements = new String[(theParamList == null ? 0 : theParamList.size())];
		if (theParamList != null)
		{
			for (int i = 0; i < replacements.length; i++)
			{
				replacements[i] = theParamList.get(i);
			}
			if (theParamList.size() > 0)
			{
				urlString = MessageFormat.format(urlString, (Object[]) replacements);
			}
		}

		// cleanup
		urlString = StringUtils.replace(urlString, " ", "%20");


		//stash the URL
		LLog.d("Connection URL: " + theApiUrl);


		URL aURL = new URL(urlString);
		// The cast holds only if the scheme written above opens an HTTPS connection; otherwise a
		// ClassCastException reaches the caller.
		HttpsURLConnection urlConnection = (HttpsURLConnection) aURL.openConnection();
		urlConnection.setDoInput(true);

		// The first authentication request goes out without token headers; secToken is added
		// separately because it can stay null even after authenticating.
		if (authToken != null)
		{
			urlConnection.setRequestProperty(AUTH, authToken);
			urlConnection.setRequestProperty(REQ, requestToken);
			urlConnection.setRequestProperty(APPKEY, "APP_KEY_PLACEHOLDER");
			if (secToken != null)
			{
				urlConnection.setRequestProperty(SEC, secToken);
			}
		}

		// On any failure the connection keeps the socket factory it already had.
		try {
			SSLContext sslContext = SSLContext.getInstance(TLS);

			// Nulls select the platform's default key managers, trust managers and random source.
			sslContext.init( null, null, null );

			// API level 19 and below wrap the factory in TLSSocketFactory
			urlConnection.setSSLSocketFactory(Build.VERSION.SDK_INT <= 19 ? new TLSSocketFactory(sslContext.getSocketFactory()) : sslContext.getSocketFactory());
		} catch (Exception e) {
		}

		String cookie = getCookiesAsString();
		// only the cookie names are logged, the values are session secrets
		LLog.d("cookie" ,StringUtils.join(cookiesMap.keySet(), ";"));
		// For a phone this reads "Android Phone/<mVersion>/<SDK_INT>/<MANUFACTURER>,<MODEL>".
		String userAgent = ANDROID + (isTablet ? TAB : PHONE) + "/" + mVersion + "/" + Build.VERSION.SDK_INT + "/" + Build.MANUFACTURER + "," + Build.MODEL;
		urlConnection.setRequestProperty(USERAGENT, userAgent);
		urlConnection.setRequestProperty(VERSION, DLCoreConst.DL_APP_VERSION);
		urlConnection.setRequestProperty(COOKIE, cookie);

		return urlConnection;
	}

	/**
	 * Joins entries as name=value with ";" and no space: {a=1, b=2} gives "a=1;b=2" or "b=2;a=1",
	 * since HashMap order is unspecified; an empty map gives "".
	 */
	public String getCookiesAsString()
	{
		List<String> theList = new ArrayList<String>();
		Iterator<String> keyIterator = cookiesMap.keySet().iterator();
		while (keyIterator.hasNext())
		{
			String key = keyIterator.next();
			theList.add(key + "=" + cookiesMap.get(key));
		}
		return StringUtils.join(theList, ";");
	}

	/**
	 * Returns the live map, so changes made through it reach later Cookie headers.
	 */
	public Map<String, String> getCookieMap()
	{
		return cookiesMap;
	}

	/**
	 * Must run before connect, because getRequestProperties throws IllegalStateException once the
	 * connection is open.
	 */
	private void logConnectionRequestDetails(HttpURLConnection aConn)
	{
		LLog.v("REQUEST METHOD: " +aConn.getRequestMethod());
		Map<String, List<String>> properties = aConn.getRequestProperties();
		for (String key : properties.keySet())
		{
			// token, key and cookie values are secrets and stay out of the log
			String value = aConn.getRequestProperty(key);
			if (AUTH.equalsIgnoreCase(key) || SEC.equalsIgnoreCase(key) || REQ.equalsIgnoreCase(key)
					|| APPKEY.equalsIgnoreCase(key) || COOKIE.equalsIgnoreCase(key))
			{
				value = "***";
			}
			LLog.v("-- REQUEST HEADER: " + key + ": " + value);
		}
	}

	/**
	 * Returns null, not "", for a null or empty list; otherwise [(q, "a b"), (n, "1")] gives
	 * "q=a+b&n=1", because URLEncoder turns spaces into '+'.
	 */
	public String buildPostParams(List<NameValuePair> postParameters)
	{
		String postParamsStr = null;
		if (postParameters == null || postParameters.size() == 0)
		{
			return postParamsStr;
		}

		StringBuilder result = new StringBuilder();
		try
		{
			for (int i = 0; i < postParameters.size(); i++)
			{
				NameValuePair pair = postParameters.get(i);

				if (i != 0)
				{
					result.append('&');
				}

				// A null name or value makes URLEncoder throw NullPointerException, which this
				// catch does not handle.
				result.append(URLEncoder.encode(pair.getName(), "UTF-8"));

				result.append('=');
				result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}


		}
		catch (UnsupportedEncodingException e)
		{
			// The text built before the failure is still returned.
			LLog.e("UnSupportedEncoding excpetion ", e);

		}

		return result.toString();
	}

}
