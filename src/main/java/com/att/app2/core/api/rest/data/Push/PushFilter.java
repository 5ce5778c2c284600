/*
 * Holds six boolean notification filters, each mapped to a JSON key by @SerializedName and read or
 * written through its own is/set pair.
 */
package com.att.app2.core.api.rest.data.Push;

import com.google.gson.annotations.SerializedName;

public class PushFilter
{

	/** ---------------------------------------
	 * Fields for the push notification filters.
	 */
	@SerializedName("maintenance") private boolean maintenance;
	/**
	 * Like maintenance, each flag is a primitive boolean, so a key missing from the JSON leaves it
	 * false and a filter can never be null.
	 */
	@SerializedName("alarm")private boolean alarm;
	@SerializedName("device")private boolean device;
	@SerializedName("appointment")private boolean appointment;
	@SerializedName("permit")private boolean permit;
	@SerializedName("marketing")private boolean marketing;
			

	// public accessors for the filters
	public boolean isMaintenance()
	{
		return maintenance;
	}
	/**
	 * Each setter below only assigns its flag; nothing here ties one filter to another.
	 */
	public void setMaintenance(boolean maintenance)
	{
		this.maintenance = maintenance;
	}
	public boolean isAlarm()
	{
		return alarm;
	}
	public void setAlarm(boolean alarm)
	{
		this.alarm = alarm;
	}
	public boolean isDevice()
	{
		return device;
	}
	public void setDevice(boolean device)
	{
		this.device = device;
	}
	public boolean isAppointment()
	{
		return appointment;
	}
	public void setAppointment(boolean appointment)
	{
		this.appointment = appointment;
	}
	public boolean isPermit()
	{
		return permit;
	}
	public void setPermit(boolean permit)
	{
		this.permit = permit;
	}
	public boolean isMarketing()
	{
		return marketing;
	}
	public void setMarketing(boolean marketing)
	{
		this.marketing = marketing;
	}
}
