/*
 * Gson-mapped goal progress holding one Integer percent, which is null when the key is absent.
 * Item picks this class for JSON with a percent key and no key matched earlier.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

public class GoalData {
    @SerializedName("percent")
    private Integer percent;

    @Override
    public String toString() {
        return "GoalData{" +
                "percent=" + percent +
                '}';
    }

    public Integer getPercent() {
        return percent;
    }
}
