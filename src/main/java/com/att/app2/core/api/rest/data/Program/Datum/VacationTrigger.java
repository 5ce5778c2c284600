/*
 * Stores a schedule for a vacation trigger: start and end times, start and end month-dates, all
 * kept as strings with no format checked here, and a list of active days. Gson fills the fields by
 * their @SerializedName keys. clone gives the copy its own activeDays list, so adding or removing
 * days on either object leaves the other unchanged.
 */
package com.att.app2.core.api.rest.data.Program.Datum;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VacationTrigger
{  
	
	/** ------------------------------
	 * data fields for a vacation trigger
	 */
	@SerializedName("startTime") 	private String startTime;
	@SerializedName("endTime") 		private String endTime;            
	/**
	 * May be null when the JSON omits "activeDays"; clone and the accessors keep that null as is.
	 */
	@SerializedName("activeDays") 	private ArrayList<Integer> activeDays;
	@SerializedName("startMonthDate")private String startMonthDate;
	@SerializedName("endMonthDate")  private String endMonthDate;

	/** ----------------------------------------------
	 *
	 * @return complete textual representation of all fields in Programs.Datum.VacationTrigger
	 */
	public String toString()
	{
		return
		"VacationTrigger{" +
		"startTime='" + startTime + '\'' +
		", endTime='" + endTime + '\'' +
		", activeDays=" + activeDays +
		", startMonthDate='" + startMonthDate + '\'' +
		", endMonthDate='" + endMonthDate + '\'' +
		'}';
		
	}

	public String getEndMonthDate()
	{
		return endMonthDate;
	}
 
	public void setEndMonthDate(String endMonthDate)
	{
		this.endMonthDate = endMonthDate;
	}
 
	public String getStartMonthDate()
	{
		return startMonthDate;
	}
 
	public void setStartMonthDate(String startMonthDate)
	{
		this.startMonthDate = startMonthDate;
	}
 
	public String getEndTime()
	{
		return endTime;
	}
 
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
 
	public String getStartTime()
	{
		return startTime;
	}
 
	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}
 
	/**
	 * Returns the stored list itself, so changes a caller makes to it change this trigger.
	 */
	public ArrayList<Integer> getActiveDays()
	{
		return activeDays;
	}
 
	/**
	 * Stores the given list without copying it, so the caller and this trigger share it
	 * afterwards.
	 */
	public void setActiveDays(ArrayList<Integer> activeDays)
	{
		this.activeDays = activeDays;
	}

	/** ----------------------------------------------------------------------
	 * clone
	 * @return a copy of the VacationTrigger object with its own copy of the activeDays list.
	 */
	public VacationTrigger clone()
	{
		VacationTrigger trigger = new VacationTrigger();
		// The list reference is copied first and then replaced below when not null; a null list
		// stays null in the copy.
		trigger.activeDays	 = this.activeDays;
		trigger.startMonthDate = this.startMonthDate;
		trigger.endMonthDate = this.endMonthDate;
		trigger.startTime = this.startTime;
		trigger.endTime=this.endTime;
		// ArrayList.clone copies the list shallowly, which is enough here because the Integer
		// elements are immutable; for example, a source list [1, 3] gives a separate list [1, 3].
		if (this.activeDays != null)
			trigger.activeDays = (ArrayList<Integer>) this.activeDays.clone();
		return(trigger);
	}
}
