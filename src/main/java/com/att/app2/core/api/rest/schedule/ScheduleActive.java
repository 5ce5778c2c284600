package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Payload that makes a schedule the active one ("-1" turns schedules off).
 */
public class ScheduleActive extends Payload {
    @SerializedName("active")
    private String active;

    public void setActive(String active) {
        this.active = active;
    }
}
