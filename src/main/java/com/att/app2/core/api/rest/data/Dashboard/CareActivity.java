/*
 * Gson-mapped care summary holding yesterday's completion percentage plus DAILY, WEEKLY and
 * MONTHLY lists of Activity. With no accessors, the fields are filled only by Gson reflection and
 * are read back only through toString.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CareActivity {
    /**
     * Kept under the shorter name percent. Item routes a payload here when its JSON carries this
     * key.
     */
    @SerializedName("yesterdayPercentComplete")
    private Integer percent;
    @SerializedName("DAILY")
    private ArrayList<Activity> daily;
    @SerializedName("WEEKLY")
    private ArrayList<Activity> weekly;
    @SerializedName("MONTHLY")
    private ArrayList<Activity> monthly;

    @Override
    public String toString() {
        return "CareActivity{" +
                "percent=" + percent +
                ", daily=" + daily +
                ", weekly=" + weekly +
                ", monthly=" + monthly +
                '}';
    }
}
