/*
 * Gson-mapped pair of urgent and non-urgent counts. Item picks this class when the payload JSON
 * has a nonUrgent key and none of the keys it tests earlier.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

public class CareData {
    /**
     * Both counts are primitive ints, so an absent key leaves 0 rather than null.
     */
    @SerializedName("urgent")
    private int urgent;
    @SerializedName("nonUrgent")
    private int nonUrgent;

    @Override
    public String toString() {
        return "CareData{" +
                "urgent='" + urgent + '\'' +
                ", nonUrgent='" + nonUrgent + '\'' +
                '}';
    }

    public int getUrgent() {
        return urgent;
    }

    public void setUrgent(int urgent) {
        this.urgent = urgent;
    }

    public int getNonUrgent() {
        return nonUrgent;
    }

    public void setNonUrgent(int nonUrgent) {
        this.nonUrgent = nonUrgent;
    }
}
