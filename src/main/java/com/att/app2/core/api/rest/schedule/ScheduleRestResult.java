/*
 * Message for schedule results. Its content stores the schedule document as a JSON string under
 * "value", and getContent parses that string a second time to get a ScheduleContent.
 */
package com.att.app2.core.api.rest.schedule;

import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ScheduleRestResult extends BaseMessageObject
{
    @SerializedName("extras")
    public String extras;

    public ScheduleRestResult() {
        // Starting with "" means extras is non-null for objects built in code, and also for
        // objects built by Gson through this constructor when the JSON has no "extras" key.
        extras = "";
    }

    public ScheduleContent getContent()
    {
        // This lookup and cast sit outside the try. A null content field, or a "value" that is not
        // a String, therefore throws to the caller instead of returning null.
        String scheduleJson = (String)content.get("value");
        Gson gson = new Gson();
        try {
            // If "value" is absent, scheduleJson is null and Gson returns null for null input, so
            // the result is null without an exception.
            ScheduleContent scheduleContent = gson.fromJson(scheduleJson, ScheduleContent.class);
            return scheduleContent;
        }
        catch (Exception e) {
            // Malformed schedule JSON returns null.
            return null;
        }
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
