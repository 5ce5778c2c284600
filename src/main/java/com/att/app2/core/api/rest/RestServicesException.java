/*
 * Checked exception for REST failures that carries two codes besides the message and cause: a
 * service result code and an HTTP response code. Constructors that don't take a code keep the
 * defaults -2 and -1. ServiceAdapter uses the same two values when no message or response code is
 * available.
 */
package com.att.app2.core.api.rest;

import com.att.app2.core.DLCoreConst;

public class RestServicesException extends Exception implements DLCoreConst {
	
	/**
	 * Only constructors set this code; unlike the HTTP code, it has no setter.
	 */
	private int restServiceResultCode = -2;
	private int httpResponseCode = -1;
	
	public RestServicesException(String detailMessage){
		super(detailMessage);
	}
	
	public RestServicesException(String detailMessage, int code){
		super(detailMessage);
		this.restServiceResultCode = code;
		
	}

	public RestServicesException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public RestServicesException(String detailMessage, Throwable throwable, int restServiceResultCode, int httpResponseCode) {
		super(detailMessage, throwable);
		this.restServiceResultCode = restServiceResultCode;
		this.httpResponseCode = httpResponseCode;
	}

	public RestServicesException(Throwable throwable) {
		super(throwable);
	}
	
	public RestServicesException(Throwable throwable, int restServiceResultCode) {
		super(throwable);
		this.restServiceResultCode = restServiceResultCode;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public int getResultCode() {
		return restServiceResultCode;
	}
	
}
