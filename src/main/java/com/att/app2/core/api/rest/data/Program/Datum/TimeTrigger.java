package com.att.app2.core.api.rest.data.Program.Datum;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Runs a program at a time of day ("HH:mm") on the given week days.
 */
public class TimeTrigger
{
	@SerializedName("time")	private String time;
	@SerializedName("days")	private ArrayList<Integer> days;

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public ArrayList<Integer> getDays()
	{
		return days;
	}

	public void setDays(ArrayList<Integer> days)
	{
		this.days = days;
	}

	/**
	 * A copy with its own list of days.
	 */
	public TimeTrigger clone()
	{
		TimeTrigger trigger = new TimeTrigger();
		trigger.time = this.time;
		if (this.days != null)
			trigger.days = (ArrayList<Integer>) this.days.clone();
		return trigger;
	}
}
