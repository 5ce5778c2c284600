/*
 * The schedule document held in a ScheduleRestResult. It carries a version, a nextId string and
 * two maps keyed by string: one from key to active schedule text, one from key to ScheduleGroup.
 */
package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScheduleContent extends Payload
{
    @SerializedName("version")
    private String version;
    @SerializedName("nextId")
    private String nextId;
    @SerializedName("activeSchedules")
    public HashMap<String, String> activeSchedules;
    @SerializedName("scheduleGroups")
    public HashMap<String, ScheduleGroup> scheduleGroups;

    /**
     * Gson runs this no-arg constructor before filling fields. Both maps therefore start empty,
     * and stay empty rather than null when the JSON omits their keys or when the object is built
     * in code.
     */
    public ScheduleContent() {
        activeSchedules = new HashMap<>();
        scheduleGroups = new HashMap<>();
    }


    @Override
    public String toString() {
        return "ScheduleContent{" +
                "version='" + version + '\'' +
                ", nextId='" + nextId + '\'' +
                ", activeSchedules=" + activeSchedules +
                ", scheduleGroups=" + scheduleGroups +
                '}';
    }
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }
}
