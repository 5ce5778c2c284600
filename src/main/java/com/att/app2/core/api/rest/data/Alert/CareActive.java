/*
 * Summarizes care alerts: a total count, lists of CareAlert grouped under string keys, and
 * separate urgent and non-urgent counts. Gson fills every field from the matching key.
 */
package com.att.app2.core.api.rest.data.Alert;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CareActive {

    /**
     * The fields have no initializers, so any key missing from the JSON leaves its field null;
     * callers unboxing these Integers must check for that first.
     */
    @SerializedName("count")
    Integer count;

    @SerializedName("alerts")
    HashMap<String, ArrayList<CareAlert>> alerts;

    /**
     * Nothing here ties urgentCount plus notUrgentCount to count, or any count to the sizes of the
     * alert lists; each is stored as received.
     */
    @SerializedName("urgentCount")
    Integer urgentCount;

    @SerializedName("notUrgentCount")
    Integer notUrgentCount;

    @Override
    public String toString() {
        return "CareActive{" +
                "count=" + count +
                ", alerts=" + alerts +
                ", urgentCount=" + urgentCount +
                ", notUrgentCount=" + notUrgentCount +
                '}';
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it show up in this object.
     */
    public HashMap<String, ArrayList<CareAlert>> getAlerts() {
        return alerts;
    }

    public void setAlerts(HashMap<String, ArrayList<CareAlert>> alerts) {
        this.alerts = alerts;
    }

    public Integer getUrgentCount() {
        return urgentCount;
    }

    public void setUrgentCount(Integer urgentCount) {
        this.urgentCount = urgentCount;
    }

    public Integer getNotUrgentCount() {
        return notUrgentCount;
    }

    public void setNotUrgentCount(Integer notUrgentCount) {
        this.notUrgentCount = notUrgentCount;
    }
}
