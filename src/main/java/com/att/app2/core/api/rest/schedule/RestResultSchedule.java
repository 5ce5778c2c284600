/*
 * Result wrapper for schedule calls: Gson binds the "responseMessage" JSON key to a
 * ScheduleRestResult, which holds the schedule document.
 */
package com.att.app2.core.api.rest.schedule;

import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseRestResult;
import com.google.gson.annotations.SerializedName;

public class RestResultSchedule extends BaseRestResult
{
    @SerializedName("responseMessage")
    public ScheduleRestResult responseMessage;

    public RestResultSchedule()  { super(); }

    /**
     * Unlike getResponseMessage, this returns the raw field, which may still be null.
     */
    @Override
    public BaseMessage getBaseMessage()  { return responseMessage; }

    public ScheduleRestResult getResponseMessage(){
        // Creates the message on first use and stores it, so repeated calls return the same object
        // and never return null. A new one starts with extras set to "".
        if(responseMessage == null)
            responseMessage = new ScheduleRestResult();
        return responseMessage;
    }



}
