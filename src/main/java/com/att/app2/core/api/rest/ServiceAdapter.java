/*
 * Base for REST transport adapters. Subclasses implement the abstract GET, POST, PUT, DELETE, PDF
 * and media calls, and the helpers here read a connection's response and build exceptions. Each
 * read helper picks the input or error stream by status and turns the body into a String or a
 * file. It then logs the headers and copies the first name/value pair of each Set-Cookie header
 * into core.cookiesMap. The createRestServiceException overloads chain down to one that fills in
 * both codes.
 */
package com.att.app2.core.api.rest;

import android.os.Environment;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public abstract class ServiceAdapter implements DLCoreConst{

	/**
	 * Static, so one Gson is shared by every adapter instance and subclass.
	 */
	protected static final Gson gson = new Gson();

	/**
	 * Shared ApiCore; the read helpers write cookies into its cookiesMap.
	 */
	protected ApiCore core;

	public ServiceAdapter(ApiCore core) {
		this.core = core;
	}

	abstract public String getRawData(String url, List<String> args) throws RestServicesException;
	
	abstract public BaseMessage postRestData(Type responseType, String contentType, String message, String url, List<String> args) throws RestServicesException;
	abstract public BaseMessage postRestData(Type responseType, String message, String url, List<String> args) throws RestServicesException;
  abstract public BaseMessage putRestData(Type responseType, String message, String url, List<String> args) throws RestServicesException;
	abstract public BaseMessage getRestData(Type responseType, String url, List<String> args) throws RestServicesException;
	abstract public BaseMessage deleteRestData(Type responseType, String url, List<String> args) throws RestServicesException;
  abstract public File getPdfData(String url, List<String> args) throws RestServicesException;
  abstract public int getRawMediaData(String mediaPath, String url, List<String> args) throws RestServicesException;

	/**
	 * Wraps a bare result code in a one-off BaseRestResult and BaseMessage so it follows the same
	 * path as a parsed response. restServiceResultCode is final so the anonymous class can capture
	 * it.
	 */
	public RestServicesException createRestServiceException(
	        String detailMessage, Throwable throwable, final int restServiceResultCode,
	        HttpURLConnection urlConnection) {


	    BaseRestResult baseRestResult = new BaseRestResult() {

	        @Override
	        public BaseMessage getBaseMessage() {
	            BaseMessage result = new BaseMessage(){}; 
	            result.code = restServiceResultCode; 
	            return result;
	        }
	    };
	    return createRestServiceException(detailMessage, throwable, baseRestResult, urlConnection);
	}
	
	public RestServicesException createRestServiceException(
			String detailMessage, Throwable throwable,
			BaseRestResult baseRestResult, HttpURLConnection urlConnection) {
		
		// A null result becomes a null message, which the next overload turns into result code -2.
		return createRestServiceException(detailMessage, throwable, (baseRestResult != null ? baseRestResult.getBaseMessage() : null), urlConnection);
	}

	public RestServicesException createRestServiceException(
			String detailMessage, Throwable throwable, BaseMessage baseMessage, HttpURLConnection urlConnection) {
		// The defaults -2 and -1 match RestServicesException's own, so callers see the same values
		// whether or not a code was known.
		int restServiceResultCode = baseMessage == null ? -2 : baseMessage.code;
		
		int httpResponseCode = -1;
			if (urlConnection != null) {
				try {
					// getResponseCode can throw an IOException, for example when the connection
					// failed; the HTTP code then stays -1.
					httpResponseCode = urlConnection.getResponseCode();
				} catch (IOException e2) {
					// It's alright if we can't get it
				}
			}

		RestServicesException exception = new RestServicesException(detailMessage, throwable, restServiceResultCode, httpResponseCode);

		return exception;
	}

	/**
	 * Returns the body as a String. It reads the input stream on HTTP 200 and the error stream
	 * otherwise, and returns an empty string when that stream is null. A FileNotFoundException,
	 * which HttpURLConnection raises for 404, is rethrown after the finally closes the stream.
	 */
	public String getResponseData(HttpURLConnection urlConnection)
			throws IOException {
		String responseData;
		InputStream in = null;
		try {
			urlConnection.connect();
			// Any status other than 200 is read from the error stream, including other 2xx codes.
			if(urlConnection.getResponseCode()==200)
				in = urlConnection.getInputStream();
			else
				in = urlConnection.getErrorStream();
			if (in != null) {
				responseData = IOUtils.toString(in);
			} else {
				responseData = "";
			}
		} catch (FileNotFoundException e) {
			// If a 404 response occurs the server will throw a
			// FileNotFoundException
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		LLog.v("Response Data: " + responseData);
		LLog.v("Response Code: " + urlConnection.getResponseCode());
		// Starts at 1 because HttpURLConnection reports the status line at index 0 with a null
		// key; the loop stops at the first null key after that.
		for (int i = 1; urlConnection.getHeaderFieldKey(i) != null; i++) {

			String headerName = urlConnection.getHeaderFieldKey(i);
			String headerValue = urlConnection.getHeaderField(i);
			LLog.d("Header Name: " + headerName + ", " + headerValue);
			if (headerName.equalsIgnoreCase("Set-Cookie")) {
				String cookieValue = urlConnection.getHeaderField(i);

				// Example: "SID=abc123; Path=/; HttpOnly" gives the first token "SID=abc123",
				// which is split at the first '=' into name SID and value abc123. Later attributes
				// are ignored, and a repeated cookie name overwrites the earlier map entry.
				StringTokenizer st = new StringTokenizer(cookieValue, ";");

				// the specification dictates that the first name/value pair
				// in the string is the cookie name and value, so let's handle
				// them as a special case:

				if (st.hasMoreTokens()) {
					String token = st.nextToken();
					String name = token.substring(0, token.indexOf('='))
							.trim();
					String value = token.substring(token.indexOf('=') + 1,
							token.length()).trim();

					LLog.i("Storing Cookie Data: " + name + " = " + value);
					this.core.cookiesMap.put(name, value);
				}
			}
		}
		return responseData;
	}

	/**
	 * Works like getResponseData but decompresses the body as gzip. The whole body is first read
	 * into bytes, so if gzip decoding throws, the same bytes can be returned as plain text.
	 */
	public String getUnzippedResponseData(HttpURLConnection urlConnection)
			throws IOException {
		String responseData;
		GZIPInputStream gzipIn = null;
		InputStream in = null;
		byte[] body = null;
		try {
			urlConnection.connect();
			if(urlConnection.getResponseCode()==200)
				in = urlConnection.getInputStream();
			else
				in = urlConnection.getErrorStream();
			if (in == null) {
				responseData = "";
			} else {
				body = IOUtils.toByteArray(in);
				gzipIn = new GZIPInputStream(new ByteArrayInputStream(body));
				responseData = IOUtils.toString(gzipIn);
			}
		} catch (FileNotFoundException e) {
			// If a 404 response occurs the server will throw a
			// FileNotFoundException
			throw e;
		} catch (IOException e) {
			// Not gzip-encoded: read the body as plain text
			if (body != null) {
				// Reached when reading or decoding threw an IOException. If the body was buffered,
				// it is returned undecoded; if the read itself failed, body is still null and the
				// error is rethrown.
				responseData = IOUtils.toString(new ByteArrayInputStream(body));
			} else {
				throw e;
			}
		}
		finally {
			try {
				if (gzipIn != null)
					gzipIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		LLog.v("Response Data: " + responseData);
		LLog.v("Response Code: " + urlConnection.getResponseCode());
		// Same Set-Cookie handling as getResponseData.
		for (int i = 1; urlConnection.getHeaderFieldKey(i) != null; i++) {

			String headerName = urlConnection.getHeaderFieldKey(i);
			String headerValue = urlConnection.getHeaderField(i);
			LLog.d("Header Name: " + headerName + ", " + headerValue);
			if (headerName.equalsIgnoreCase("Set-Cookie")) {
				String cookieValue = urlConnection.getHeaderField(i);

				StringTokenizer st = new StringTokenizer(cookieValue, ";");

				// the specification dictates that the first name/value pair
				// in the string is the cookie name and value, so let's handle
				// them as a special case:

				if (st.hasMoreTokens()) {
					String token = st.nextToken();
					String name = token.substring(0, token.indexOf('='))
							.trim();
					String value = token.substring(token.indexOf('=') + 1,
							token.length()).trim();

					LLog.i("Storing Cookie Data: " + name + " = " + value);
					this.core.cookiesMap.put(name, value);
				}
			}
		}
		return responseData;
	}
	
	/**
	 * Saves the body as DocumentPDF.pdf in external storage and returns that File only when the
	 * status is 200 and Content-Type equals application/pdf, ignoring case. Otherwise it opens the
	 * error stream, closes it unread and returns null. Each successful call overwrites the same
	 * file.
	 */
	public File getPdfResponseData(HttpURLConnection urlConnection)
			throws IOException {
		File pdfFile = null;
		InputStream in = null;
		try {
			// getResponseCode connects implicitly, so no connect call is needed first. A
			// Content-Type with parameters appended does not pass this exact comparison.
			if (urlConnection.getResponseCode() == 200 && "application/pdf".equalsIgnoreCase(urlConnection.getHeaderField("Content-Type"))) {
				in = urlConnection.getInputStream();
	            File fileDir = Environment.getExternalStorageDirectory();
	            pdfFile = new File(fileDir, "DocumentPDF.pdf");
	            FileOutputStream ostream = new FileOutputStream(pdfFile);
	            try {
	            byte[] buffer = new byte[1024 * 1024];
	            int bufferLength = 0;
	            // Copies in 1 MiB chunks until read returns -1; the inner finally closes the file
	            // even if a write throws.
	            while ((bufferLength = in.read(buffer)) > 0) {
	                ostream.write(buffer, 0, bufferLength);
	            }
	            } finally {
	                ostream.close();
	            }
			} else {
				in = urlConnection.getErrorStream();
			}
		} catch (FileNotFoundException e) {
			// If a 404 response occurs the server will throw a
			// FileNotFoundException
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Logs the saved file's path, or null when nothing was saved.
		LLog.v("Response Data: " + pdfFile);
		LLog.v("Response Code: " + urlConnection.getResponseCode());
		// Same Set-Cookie handling as getResponseData, done after the file is written.
		for (int i = 1; urlConnection.getHeaderFieldKey(i) != null; i++) {

			String headerName = urlConnection.getHeaderFieldKey(i);
			String headerValue = urlConnection.getHeaderField(i);
			LLog.d("Header Name: " + headerName + ", " + headerValue);
			if (headerName.equalsIgnoreCase("Set-Cookie")) {
				String cookieValue = urlConnection.getHeaderField(i);

				StringTokenizer st = new StringTokenizer(cookieValue, ";");

				// the specification dictates that the first name/value pair
				// in the string is the cookie name and value, so let's handle
				// them as a special case:

				if (st.hasMoreTokens()) {
					String token = st.nextToken();
					String name = token.substring(0, token.indexOf('='))
							.trim();
					String value = token.substring(token.indexOf('=') + 1,
							token.length()).trim();

					LLog.i("Storing Cookie Data: " + name + " = " + value);
					this.core.cookiesMap.put(name, value);
				}
			}
		}
		return pdfFile;
	}
	
}
