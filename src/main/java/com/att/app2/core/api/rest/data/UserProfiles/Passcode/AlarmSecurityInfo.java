/*
 * Wraps an AlarmPin under the JSON key alarmPin, so Gson nests the pin fields one level down; both
 * accessors read and write that single field.
 */
package com.att.app2.core.api.rest.data.UserProfiles.Passcode;

import com.att.app2.core.api.rest.data.UserProfiles.Pin.AlarmPin;
import com.google.gson.annotations.SerializedName;

public class AlarmSecurityInfo {

    @SerializedName("alarmPin")
    private AlarmPin alarmPin;

    public AlarmPin getAlarmSecurityInfo() {
        return alarmPin;
    }

    public void setAlarmSecurityInfo(AlarmPin alarmPin) {
        this.alarmPin = alarmPin;
    }
}
