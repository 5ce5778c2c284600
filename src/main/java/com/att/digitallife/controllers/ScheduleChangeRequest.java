/*
 * A DeviceChangeRequest subtype that adds a public handled flag, starting false; both constructors
 * pass straight to the parent.
 */
package com.att.digitallife.controllers;

import java.util.Map;

public class ScheduleChangeRequest extends DeviceChangeRequest{

	public boolean handled=false;
	 
	public ScheduleChangeRequest(String deviceId, String label, String newValue) {
		super(deviceId, label, newValue);
	}
	public ScheduleChangeRequest(Map<String, String> map) {
		super(map);
	}
		
}
