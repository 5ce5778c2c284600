package com.att.app2.core.api.rest.data.Dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the alarm widget. Item picks this class when the data holds a "status" key.
 */
public class AlarmData {
    @SerializedName("status")
    private String status;
}
