package com.att.app2.core.api.rest;

import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The HTTPS transport of every service. Requests are built by ApiCore (host, tokens, cookie);
 * answers are read through the ServiceAdapter helpers, which keep the cookies.
 * <p>
 * The services pass the request body before the URL template, and the content type before the
 * body: (type, body, url, args) and (type, contentType, body, url, args). The parameters here are
 * named in that order. A transport or parse failure is thrown as RestServicesException.
 */
public class ApiServiceAdapter extends ServiceAdapter {

	public ApiServiceAdapter(ApiCore core) {
		super(core);
	}

	@Override
	public String getRawData(String url, List<String> args) throws RestServicesException {
		HttpURLConnection conn = null;
		try {
			conn = core.buildGetUrlConnection(url, args);
			return getResponseData(conn);
		} catch (Exception e) {
			throw createRestServiceException("GET " + url, e, RESULTCODE_RFS_EXCEPTION, conn);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	public BaseMessage getRestData(Type responseType, String url, List<String> args) throws RestServicesException {
		return parse(responseType, getRawData(url, args));
	}

	@Override
	public BaseMessage deleteRestData(Type responseType, String url, List<String> args) throws RestServicesException {
		HttpURLConnection conn = null;
		try {
			conn = core.buildDeleteUrlConnection(url, args);
			return parse(responseType, getResponseData(conn));
		} catch (RestServicesException e) {
			throw e;
		} catch (Exception e) {
			throw createRestServiceException("DELETE " + url, e, RESULTCODE_RFS_EXCEPTION, conn);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	public BaseMessage postRestData(Type responseType, String body, String url, List<String> args) throws RestServicesException {
		return send("POST", responseType, null, body, url, args);
	}

	@Override
	public BaseMessage postRestData(Type responseType, String contentType, String body, String url, List<String> args) throws RestServicesException {
		return send("POST", responseType, contentType, body, url, args);
	}

	@Override
	public BaseMessage putRestData(Type responseType, String body, String url, List<String> args) throws RestServicesException {
		return send("PUT", responseType, null, body, url, args);
	}

	/**
	 * Saves the body to DocumentPDF.pdf (see getPdfResponseData); null unless a PDF came back.
	 */
	@Override
	public File getPdfData(String url, List<String> args) throws RestServicesException {
		HttpURLConnection conn = null;
		try {
			conn = core.buildGetUrlConnection(url, args);
			return getPdfResponseData(conn);
		} catch (Exception e) {
			throw createRestServiceException("PDF " + url, e, RESULTCODE_RFS_EXCEPTION, conn);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Called as (mediaPath, url, args). Stores the body in mediaPath when the answer is 200 and
	 * returns the HTTP status.
	 */
	@Override
	public int getRawMediaData(String mediaPath, String url, List<String> args) throws RestServicesException {
		HttpURLConnection conn = null;
		try {
			conn = core.buildGetUrlConnection(url, args);
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(mediaPath);
				try {
					IOUtils.copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			}
			return code;
		} catch (Exception e) {
			throw createRestServiceException("MEDIA " + url, e, RESULTCODE_RFS_EXCEPTION, conn);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * POST or PUT with a body. ApiCore's PUT builder turns output off, so it is turned back on;
	 * a given content type replaces ApiCore's JSON one.
	 */
	private BaseMessage send(String method, Type responseType, String contentType, String body, String url, List<String> args) throws RestServicesException {
		HttpURLConnection conn = null;
		try {
			byte[] bytes = body == null ? new byte[0] : body.getBytes(CHARSET_UTF_8);
			conn = "PUT".equals(method) ? core.buildPutUrlConnection(bytes.length, url, args) : core.buildPostUrlConnection(bytes.length, url, args);
			if (contentType != null) {
				conn.setRequestProperty(CONTENT_TYPE, contentType);
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return parse(responseType, getResponseData(conn));
		} catch (RestServicesException e) {
			throw e;
		} catch (Exception e) {
			throw createRestServiceException(method + " " + url, e, RESULTCODE_RFS_EXCEPTION, conn);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Parses the envelope into the given message class; an empty answer gives null. A
	 * BaseRestResult class gets the plain envelope as its responseMessage, and that message is
	 * returned.
	 */
	BaseMessage parse(Type responseType, String data) throws RestServicesException {
		if (StringUtils.isBlank(data)) {
			return null;
		}
		try {
			if (responseType instanceof Class && BaseRestResult.class.isAssignableFrom((Class<?>) responseType)) {
				BaseRestResult result = gson.fromJson("{\"responseMessage\":" + data + "}", responseType);
				return result.getBaseMessage();
			}
			return gson.fromJson(data, responseType);
		} catch (RuntimeException e) {
			throw createRestServiceException("Unreadable answer", e, RESULTCODE_RFS_EXCEPTION, null);
		}
	}
}
