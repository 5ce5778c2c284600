package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.User.UserAuthentication;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.app2.core.api.rest.message.AccountController.MessageUserController;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.UserAuthentication.MessageUserAuthentication;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Login (password, remember-me token), PIN authentication, keep-alive and the user accounts.
 * A login stores the user details and copies the tokens, app key, domain and first gateway into
 * ApiCore, which every service shares.
 * <p>
 * All logins POST to /authtokens: with a form of userId, password, appKey and domain (plus
 * rememberMe on the TGuard path), or with the long-lived token in the query. The TGuard token is
 * the "atsToken" cookie of the login answer.
 */
public class UserService extends ServiceBase implements DLCoreConst {

	private static final String ATS_TOKEN_COOKIE = "atsToken";

	private UserAuthentication userDetails;
	private ArrayList<UserProfile> userAccounts;

	public UserService(ApiCore apiCore) {
		super(apiCore);
	}

	@Override
	public ServiceError getLastError() {
		return lastError;
	}

	/**
	 * Login with user id and password.
	 */
	public MessageUserAuthentication authenticateUser(String userId, String password, String flavor) throws RestServicesException {
		return login(AUTHENTICATE_POST_URL, Arrays.asList(core.host), credentials(userId, password, flavor), false);
	}

	/**
	 * TGuard login with user id and password; rememberMe asks for a long-lived token.
	 */
	public MessageUserAuthentication authenticateUser(String userId, String password, String flavor, boolean rememberMe, boolean international) throws RestServicesException {
		List<NameValuePair> form = credentials(userId, password, flavor);
		form.add(new BasicNameValuePair("rememberMe", String.valueOf(rememberMe)));
		return login(AUTHENTICATE_POST_URL, Arrays.asList(core.host), form, true);
	}

	/**
	 * Login with the remembered (long-lived or TGuard) token.
	 */
	public MessageUserAuthentication authenticateUser(String rememberMeToken, String flavor, boolean international) throws RestServicesException {
		core.domain = flavor;
		core.appKey = DL_APP_KEY;
		List<String> params = Arrays.asList(core.host, encode(rememberMeToken), encode(DL_APP_KEY), encode(flavor));
		return login(GET_LONGLIVEDTOKEN_AUTHENTICATE, params, null, false);
	}

	private List<NameValuePair> credentials(String userId, String password, String flavor) {
		core.domain = flavor;
		core.appKey = DL_APP_KEY;
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("userId", userId));
		form.add(new BasicNameValuePair("password", password));
		form.add(new BasicNameValuePair("appKey", DL_APP_KEY));
		form.add(new BasicNameValuePair("domain", flavor));
		return form;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, CHARSET_UTF_8);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Posts the login and reads the answer like ServiceBase.postAuthenticate: a "0" answer is the
	 * user authentication; any other is an error envelope, which becomes lastError and a message
	 * carrying its status. The Set-Cookie headers are kept in ApiCore.
	 */
	private MessageUserAuthentication login(String url, List<String> params, List<NameValuePair> form, boolean tguard) throws RestServicesException {
		lastError = null;
		HttpURLConnection conn = null;
		String json;
		try {
			byte[] body = form == null ? new byte[0] : core.buildPostParams(form).getBytes(CHARSET_UTF_8);
			conn = core.buildPostUrlConnection(body.length, url, params);
			conn.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_FORM_URL_ENCODED);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			json = getResponseData(conn);
		} catch (Exception e) {
			LLog.e("UserService", "login failed", e);
			throw createRestServiceException("login", e, RESULTCODE_RFS_EXCEPTION, conn);
		} finally {
			if (conn != null) conn.disconnect();
		}

		Gson gson = new Gson();
		if (json != null && json.contains("status\":\"0\"")) {
			MessageUserAuthentication msg = gson.fromJson(json, MessageUserAuthentication.class);
			UserAuthentication details = msg.getContent();
			if (details != null) {
				if (tguard) {
					details.setTGuardToken(core.cookiesMap.get(ATS_TOKEN_COOKIE));
				}
				userDetails = details;
				core.authToken = details.getAuthToken();
				core.requestToken = details.getRequestToken();
				if (details.getGateways() != null && !details.getGateways().isEmpty()) {
					core.gateWay = details.getGateways().get(0).getId();
				}
				retryCount = 0;
			}
			return msg;
		}
		BaseMessageString error = null;
		try {
			error = gson.fromJson(json, BaseMessageString.class);
		} catch (RuntimeException e) {
			// not an envelope with a text content
		}
		writeError(error);
		MessageUserAuthentication failed = new MessageUserAuthentication();
		failed.status = lastError.status;
		return failed;
	}

	/**
	 * Sends the PIN for the gateway; on "0" the content is the security token sent with later
	 * calls. "403.423" means a wrong PIN.
	 */
	public BaseMessageString authenticatePin(String gatewayId, String pin) throws RestServicesException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("pin", pin));
		BaseMessage response = postRestData(BaseMessageString.class, CONTENT_TYPE_FORM_URL_ENCODED, core.buildPostParams(form),
				AUTHENTICATE_POST_PIN, Arrays.asList(core.host, gatewayId));
		if (response != null && "0".equals(response.status)) {
			core.secToken = ((BaseMessageString) response).content;
			return (BaseMessageString) response;
		}
		if (response != null && (PENGUIN_AUTH.equals(response.status) || PENGUIN_DOWN.equals(response.status)) && retryCount < 3) {
			authenticate();
			return authenticatePin(gatewayId, pin);
		}
		if (response != null && "403.423".equals(response.status)) {
			// a wrong PIN is the caller's answer, not a failed call: no last error, so no sign-out
			lastError = null;
			return (BaseMessageString) response;
		}
		writeError(response);
		BaseMessageString failed = new BaseMessageString();
		failed.status = lastError.status;
		return failed;
	}

	/**
	 * The user of the last successful login; null before it.
	 */
	public UserAuthentication getUserDetails() {
		return userDetails;
	}

	/**
	 * The accounts of the last successful getUserAccounts(gateway); null before it.
	 */
	public ArrayList<UserProfile> getUserAccounts() {
		return userAccounts;
	}

	public MessageUserController getUserAccounts(String gatewayId) throws RestServicesException {
		BaseMessage response = getRestData(MessageUserController.class, USER_ACCOUNTS_URL, Arrays.asList(core.host, gatewayId));
		if (response != null && "0".equals(response.status)) {
			userAccounts = ((MessageUserController) response).getContent();
			return (MessageUserController) response;
		}
		if (response != null && (PENGUIN_AUTH.equals(response.status) || PENGUIN_DOWN.equals(response.status)) && retryCount < 3) {
			authenticate();
			return getUserAccounts(gatewayId);
		}
		writeError(response);
		MessageUserController failed = new MessageUserController();
		failed.status = lastError.status;
		return failed;
	}

	/**
	 * Keep-alive: "0" while the session lives. An expired token is renewed once per try, like
	 * every other call.
	 */
	public BaseMessageString ping() throws RestServicesException {
		BaseMessage response = getRestData(BaseMessageString.class, PING_URL, Arrays.asList(core.host));
		if (response != null && "0".equals(response.status)) {
			return (BaseMessageString) response;
		}
		if (response != null && (PENGUIN_AUTH.equals(response.status) || PENGUIN_DOWN.equals(response.status)) && retryCount < 3) {
			authenticate();
			return ping();
		}
		writeError(response);
		BaseMessageString failed = new BaseMessageString();
		failed.status = lastError.status;
		return failed;
	}

	public String getTGuardToken() {
		return userDetails == null ? null : userDetails.getTGuardToken();
	}

	/**
	 * The application id sent with TGuard web token requests: the app key of the login.
	 */
	public String getAppID() {
		return core.appKey;
	}
}
