/*
 * Fetches a web token for an account with a single GET and returns the server message when the
 * status is "0". Status 403.300 or 403.100 re-authenticates and repeats while retryCount is under
 * 3. Any other reply is recorded through writeError and answered with an empty message carrying
 * lastError's status.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.DomainConfigController.MessageSelfConnectWebToken;

import java.util.ArrayList;

public class SelfConnectWebTokenService extends ServiceBase implements DLCoreConst {

	public SelfConnectWebTokenService(ApiCore api) {
		super(api);
	}

	@Override
	protected ServiceError getLastError() {
		return this.lastError;
	}

	/**
	 * Gets the self-connect web token
	 * 
	 * @param account - account to look up the web token for
	 * @throws RestServicesException
	 */
	public MessageSelfConnectWebToken getSelfConnectWebToken(String account) throws RestServicesException {
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		// The account fills the last path segment, after webToken, where the other services put it
		// first.
		BaseMessage msgBase = getRestData(MessageSelfConnectWebToken.class, "https://{0}/penguin/api/webToken/{1}", vars);

		if (msgBase != null && msgBase.status != null && "0".equals(msgBase.status)) {
			return (MessageSelfConnectWebToken)msgBase;
		} else if (msgBase != null && ("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return getSelfConnectWebToken(account);
		} else {
			writeError(msgBase);
			MessageSelfConnectWebToken error = new MessageSelfConnectWebToken();
			error.status = lastError.status;
			return error;
		}
	}
}
