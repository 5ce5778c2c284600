/*
 * Holds dt, url and precharge values that are filled only through setters, with no getters.
 */
package com.att.app2.core.api.rest.data;

import com.google.gson.annotations.SerializedName;

public class AppUrl {
    @SerializedName("dt")
    private String dt;
    @SerializedName("url")
    private String url;
    /**
     * The Java field pc is written under the JSON key precharge.
     */
    @SerializedName("precharge")
    private String pc;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the pc field that serializes under the key precharge.
     */
    public void setPC(String pc) {
        this.pc=pc;
    }

    public void setDt(String dt) {
        this.dt=dt;
    }
}
