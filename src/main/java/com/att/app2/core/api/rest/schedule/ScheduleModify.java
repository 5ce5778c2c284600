/*
 * Request body for changing schedules: a command string, the id of the schedule group it targets,
 * and a payload. The payload can be any model object that extends Payload.
 */
package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

public class ScheduleModify {

    @SerializedName("cmd")
    private String cmd;
    @SerializedName("scheduleGroupID")
    private String scheduleGroupID;
    /**
     * Declared as the base type, so any Payload subclass (Schedule, ScheduleContent, ScheduleDay
     * or Time) can be assigned here.
     */
    @SerializedName("payload")
    private Payload payload;
    public ScheduleModify() {
    }

    @Override
    public String toString() {
        return "ScheduleModify{" +
                "cmd='" + cmd + '\'' +
                ", scheduleGroupID='" + scheduleGroupID + '\'' +
                ", payload=" + payload +
                '}';
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getScheduleGroupID() {
        return scheduleGroupID;
    }

    public void setScheduleGroupID(String scheduleGroupID) {
        this.scheduleGroupID = scheduleGroupID;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }
}
