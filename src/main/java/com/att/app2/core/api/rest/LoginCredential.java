/*
 * Immutable holder for one login's settings: a title, host domain, an isTguard flag, user name,
 * password and the protocol to use. Only the constructors set the fields, and getters read them.
 * The protocol defaults to HTTPS unless the six-argument constructor supplies one.
 */
package com.att.app2.core.api.rest;

import com.att.app2.core.DLCoreConst;

public class LoginCredential implements DLCoreConst {

	private String title;
	private String hostDomainName;
	private boolean isTguard;
	private String username;
	private String password;
	private RestServicesManager.Protocol protocol = RestServicesManager.Protocol.HTTPS;

	public LoginCredential(String title, String hostDomainName, boolean isTguard, String username,
			String password) {
		this.title = title;
		this.hostDomainName = hostDomainName;
		this.isTguard = isTguard;
		this.username = username;
		this.password = password;
	}

	/**
	 * Delegates to the five-argument constructor, then replaces the HTTPS default with the given
	 * protocol; a null protocol is stored as passed.
	 */
	public LoginCredential(String title, String hostDomainName, boolean isTguard, String username, String password, RestServicesManager.Protocol protocol) {
		this(title, hostDomainName, isTguard, username, password);
		this.protocol = protocol;
	}

	public String getTitle() {
		return title;
	}

	public String getHostDomainName() {
		return hostDomainName;
	}

	public boolean isTguard() {
		return isTguard;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public RestServicesManager.Protocol getProtocol() {
		return protocol;
	}

}
