/*
 * Holds a from and to date as strings and parses each into a Calendar on request. clone builds a
 * new instance holding the same two strings. toString prints both raw strings.
 */
package com.att.app2.core.api.rest.data.Inbox.Filter;

import com.att.app2.core.util.LLog;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class DateRange
{
    @SerializedName("fromDate")
    private String fromDate;
    @SerializedName("toDate")
    private String toDate;

    public String getFromDate()
    { return fromDate; }

    public void setFromDate(String fromDate)
    {
        this.fromDate = fromDate;
    }

    @Override
    public DateRange clone()
    {
        try
        {
            super.clone();
        } catch (Exception e)
        {
            LLog.i("DateRange", "clone not supported");
        }

        DateRange dateRange = new DateRange();
        dateRange.setFromDate(getFromDate());
        dateRange.setToDate(getToDate());
        return dateRange;
    }

    /**
     * Expects "year-MM-day" text: the year is everything before the first dash, the month is the
     * two characters after it, and the day is everything after the last dash.
     */
    public Calendar getDateFrom()
    {
        if (fromDate == null)
            return null;
        // Starts from the current instant, so the hour, minute and second of the result are those
        // of the call time.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,  Integer.parseInt(fromDate.substring(0, fromDate.indexOf("-"))));
        // Calendar months start at 0, so a month of "03" becomes 2; a one-digit month makes the
        // slice include a dash and parseInt throws NumberFormatException.
        cal.set(Calendar.MONTH, Integer.parseInt(fromDate.substring(fromDate.indexOf("-") + 1, fromDate.indexOf("-") + 3)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fromDate.substring(fromDate.lastIndexOf("-") + 1)));

        return cal;
    }

    /**
     * Parses toDate by the same rules as getDateFrom, returning null when it is unset.
     */
    public Calendar getDateTo()
    {
        if (toDate == null)
            return null;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(toDate.substring(0, toDate.indexOf("-"))));
        cal.set(Calendar.MONTH, Integer.parseInt(toDate.substring(toDate.indexOf("-") + 1, toDate.indexOf("-") + 3)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(toDate.substring(toDate.lastIndexOf("-") + 1)));

        return cal;
    }

    public String getToDate()
    {
        return toDate;
    }

    public void setToDate(String toDate)
    {
        this.toDate = toDate;
    }

    @Override
    public String toString()
    {
        return "DateRange{" + "fromDate='" + fromDate + '\'' + ", toDate='" + toDate + '\'' + '}';
    }
}
