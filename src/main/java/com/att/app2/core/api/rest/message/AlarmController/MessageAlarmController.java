/*
 * Turns the alarm message string into an AlarmByPassList whose bypass flag comes from the word
 * after the first space.
 */
package com.att.app2.core.api.rest.message.AlarmController;

import com.att.app2.core.api.rest.data.AlarmManager.AlarmByPassList;
import com.att.app2.core.api.rest.message.BaseMessageString;

public class MessageAlarmController extends BaseMessageString {

    public AlarmByPassList getContent() {
        // The local shadows the field, so this.content means the raw string; with null input the
        // empty list object returns with bypass never set.
        AlarmByPassList content = new AlarmByPassList();
        try
        {
            // For example "arm bypass" or "ARM BYPASS" give "true", while "arm" or "arm " give
            // "false".
            if (this.content != null) {
                // Bypass is set when the second word of the message is "bypass"
                if (this.content.contains(" "))
                    content.setBypass(this.content.split(" ", -1)[1].toLowerCase().equals("bypass") ? "true" : "false");
                else
                    content.setBypass("false");
            }
            return content;
        }catch (Exception e)
        {
        }
        return null;
    }

}
