/*
 * Common base for the schedule model. Schedule, ScheduleContent, ScheduleDay and Time all extend
 * it, so each carries a "scheduleType" field in its JSON.
 */
package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

public class Payload {
    @SerializedName("scheduleType")
    private String scheduleType;
    public Payload() {

    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }
}
