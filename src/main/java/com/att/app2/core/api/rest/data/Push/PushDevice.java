/*
 * A JSON-mapped pair of a device guid and an enabled flag.
 */
package com.att.app2.core.api.rest.data.Push;

import com.google.gson.annotations.SerializedName;

public class PushDevice
{


	/** ---------------------------------
	 * fields for the PushDevice
	 */
	@SerializedName("deviceGuid") public String deviceGuid;
	/**
	 * A primitive, so if Gson finds no "enabled" key it stays false.
	 */
	@SerializedName("enabled") public boolean enabled;


	/** -----------------------------------------------------------------------------
	 * PushDevice
	 * constructor
	 */
	public PushDevice()
	{
	}
}
