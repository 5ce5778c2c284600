/*
 * Gson-mapped inbox filter combining a category list, a time range, a date range and a list of
 * weekdays. Each part can be read and replaced through its getter and setter. cleanupStructure
 * nulls out the parts that are only partly filled, so a half-filled date range, time range or an
 * empty weekday list is dropped rather than kept.
 */
package com.att.app2.core.api.rest.data.Inbox.Filter;

import com.google.gson.annotations.SerializedName;

public class InboxFilter
{
    @SerializedName("category")
    private Category  category;
    @SerializedName("timeRange")
    private TimeRange timeRange;
    @SerializedName("dateRange")
    private DateRange dateRange;
    @SerializedName("daysOfWeek")
    private WeekDays  daysOfWeek;

    public InboxFilter()
    {

    }

    public WeekDays getDaysOfWeek()
    {
        return daysOfWeek;
    }

    public void setDaysOfWeek(WeekDays daysOfWeek)
    {
        this.daysOfWeek = daysOfWeek;
    }

    public DateRange getDateRange()
    {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange)
    {
        this.dateRange = dateRange;
    }

    public TimeRange getTimeRange()
    {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange)
    {
        this.timeRange = timeRange;
    }

    public Category getCategory()
    {
        return category;
    }

    public void setCategory(Category category)
    {
        this.category = category;
    }

    @Override
    public String toString()
    { return "InboxFilter{" + "category=" + category + ", timeRange=" + timeRange + ", dateRange=" + dateRange + ", daysOfWeek=" + daysOfWeek + '}'; }

    /**
     * Run it before sending or comparing filters, so that a partly filled part is stored as null.
     */
    public void cleanupStructure()
    {
        if (dateRange != null)
        {
            // A date range counts only with both ends; for example a range holding only fromDate
            // is removed whole.
            if ((dateRange.getFromDate() == null) || (dateRange.getToDate() == null))
                setDateRange(null);
        }

        if (daysOfWeek != null)
        {
            // An empty weekday list means no weekday restriction, so it is stored as null.
            if (daysOfWeek.isEmpty())
                setDaysOfWeek(null);
        }

        if (timeRange != null)
        {
            // Like the date range, a time range with either bound null is dropped.
            if ((timeRange.getFrom() == null) || (timeRange.getTo() == null))
                setTimeRange(null);
        }
    }
}
