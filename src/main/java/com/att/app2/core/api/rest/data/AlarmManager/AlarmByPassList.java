/*
 * Holds one bypass string that Gson reads from the JSON key bypass, and prints it as the object's
 * text.
 */
package com.att.app2.core.api.rest.data.AlarmManager;

import com.google.gson.annotations.SerializedName;

public class AlarmByPassList {

    @SerializedName("bypass")
    private String bypass;

    public String getBypass() {
        return bypass;
    }

    public void setBypass(String bypass) {
        this.bypass = bypass;
    }

    @Override
    public String toString() {
        // Returns a null reference, not the text null, when bypass was never set.
        return getBypass();
    }
}
