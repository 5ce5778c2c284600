package com.att.app2.core.api.rest.data.Inbox.Filter;

import com.google.gson.annotations.SerializedName;

/**
 * Time-of-day window of an inbox filter, both ends as "HH:MM".
 */
public class TimeRange
{
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;

    public String getFrom()
    { return from; }

    public void setFrom(String from)
    { this.from = from; }

    public String getTo()
    { return to; }

    public void setTo(String to)
    { this.to = to; }
}
