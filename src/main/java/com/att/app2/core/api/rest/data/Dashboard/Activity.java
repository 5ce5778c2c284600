/*
 * Gson-mapped entry pairing a category string with its completion percentage, and CareActivity
 * groups lists of these by period. Both fields are reference types, so a key missing from the JSON
 * leaves that field null.
 */
package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

public class Activity {
    @SerializedName("category")
    private String category;

    @SerializedName("percentComplete")
    private Integer percentComplete;

    @Override
    public String toString() {
        return "Activity{" +
                "percentComplete=" + percentComplete +
                ", category='" + category + '\'' +
                '}';
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(Integer percentComplete) {
        this.percentComplete = percentComplete;
    }
}
