package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The schedules of one device, keyed by the device guid in ScheduleContent.scheduleGroups.
 */
public class ScheduleGroup {
    @SerializedName("schedules")
    public ArrayList<Schedule> schedules;
}
