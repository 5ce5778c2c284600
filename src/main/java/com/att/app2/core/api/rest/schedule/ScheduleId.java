package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Payload naming one schedule, as the delete command sends it.
 */
public class ScheduleId extends Payload {
    @SerializedName("scheduleId")
    private String scheduleId;

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
}
