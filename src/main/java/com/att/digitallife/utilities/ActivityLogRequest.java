/*
 * Fetches activity inbox entries for the current gateway and trims them on the client by item type
 * and count. request() first asks the data manager for the stored "ACTIVITIES" custom filter. When
 * that filter has a complete date range, the server-side filter drives the query. Otherwise
 * request() falls back to getInbox with this request's device, dates and count. The result, or an
 * empty list on any failure, then passes through applyFilters. Instances come only from the nested
 * Builder, which collects the optional settings before build().
 */
package com.att.digitallife.utilities;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Inbox.Filter.DateRange;
import com.att.app2.core.api.rest.data.Inbox.Filter.InboxFilter;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.InboxController.MessageCustomFilter;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxController;
import com.att.app2.core.api.rest.service.InboxService;
import com.att.app2.core.util.LLog;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppData;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogRequest
{
    private static final String TAG = "ActivityLogRequest";
    private static final String FILTER_TYPE = "ACTIVITIES";
    /**
     * Resolved from the app singleton when the object is constructed, so request() uses the
     * manager that was current at that moment.
     */
    private DataManager dataManager = DLAppData.instance().getRestManager();

    private String deviceId;
    private String startDate;
    private String endDate;
    /**
     * Sent to the server as the count for getInbox; left unset in the Builder it stays 0.
     */
    private int maxNumberOfRequestingLogs;
    /**
     * Client-side cap applied after the fetch; zero or negative means no cap.
     */
    private int maxNumberOfReturningLogs;
    /**
     * Null or empty means every item type is kept; the Builder leaves it null until addTypeFilter
     * is called.
     */
    private List<String> filterTypes;


    private ActivityLogRequest(String deviceId, String startDate, String endDate, int maxNumberOfRequestingLogs, int maxNumberOfReturningLogs, List<String> filterTypes)
    {
        this.deviceId = deviceId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.maxNumberOfRequestingLogs = maxNumberOfRequestingLogs;
        this.maxNumberOfReturningLogs = maxNumberOfReturningLogs;
        this.filterTypes = filterTypes;
    }

    public List<Inbox> request()
    {
        List<Inbox> requestedInboxes = null;

        try
        {
            String gatewayUID = DLAppData.instance().getGatewayId();
            MessageInboxController messageInboxController;
            InboxService rds = dataManager.getInboxService();

            // The stored filter wins only when its status is "0" and its content carries both
            // dates; in that case this request's deviceId, dates and count are not sent.
            MessageCustomFilter messageCustomFilter = dataManager.getCustomFilter(gatewayUID, FILTER_TYPE);

            if (messageCustomFilter != null
                    && "0".equals(messageCustomFilter.status))
            {
                InboxFilter inboxFilter = messageCustomFilter.getContent();
                if (inboxFilter != null)
                {
                    DateRange dateRange = inboxFilter.getDateRange();
                    // Both ends of the range must be set; a range with only a start falls back to
                    // getInbox with this request's own parameters.
                    if(dateRange != null && dateRange.getDateFrom() != null && dateRange.getToDate() != null)
                        messageInboxController = rds.getInboxFromCustomFilter(gatewayUID, inboxFilter);
                    else
                    messageInboxController = rds.getInbox(gatewayUID, null, maxNumberOfRequestingLogs, deviceId, startDate, endDate);
                }
                else
                {
                    messageInboxController = rds.getInbox(gatewayUID, null, maxNumberOfRequestingLogs, deviceId, startDate, endDate);
                }
            }
            else
            {
                messageInboxController = rds.getInbox(gatewayUID, null, maxNumberOfRequestingLogs, deviceId, startDate, endDate);
            }

            // A non-"0" status leaves requestedInboxes null, so the caller gets an empty list
            // rather than an error.
            if ("0".equals(messageInboxController.status))
            {
                requestedInboxes = messageInboxController.getContent();
            }
        }
        catch (RestServicesException e)
        {
            // A REST failure is only logged; execution continues and an empty list is returned.
            LLog.e(TAG, e);
        }

        if(requestedInboxes == null)
            requestedInboxes = new ArrayList<>(0);
        return applyFilters(requestedInboxes);
    }

    private boolean isFilteringRequested()
    {
         return (filterTypes != null && filterTypes.size() > 0) ? true : false;
    }

    private boolean isLimitedReturningLogs()
    {
        return  (maxNumberOfReturningLogs > 0) ? true : false;
    }
    /**
     * Keeps the server's order and stops early once the cap is reached. Example: types {"A"}, cap
     * 2, input A,B,A,A gives the first two A entries; with no types and cap 2, input A,B,C gives
     * A,B. A new list is returned in every branch, never the input itself.
     */
    protected List<Inbox> applyFilters(final List<Inbox> requestedInboxes)
    {
        List<Inbox> filteredInboxes = new ArrayList<>();

        if(isFilteringRequested()) // filter by item type
        {
            for(int i=0; i<requestedInboxes.size(); i++)
            {
                // The cap is checked before each element, so the loop can end without scanning the
                // remaining entries.
                if(isLimitedReturningLogs() && filteredInboxes.size() >= maxNumberOfReturningLogs)
                    break;
                Inbox log = requestedInboxes.get(i);
                if(filterTypes.contains(log.getItemType()))
                    filteredInboxes.add(log);
            }
        }
        else
        {
            if(isLimitedReturningLogs())  // return limited logs
            {
                for(int i=0; i<requestedInboxes.size(); i++)
                {
                    if(i >= maxNumberOfReturningLogs)
                        break;
                    filteredInboxes.add(requestedInboxes.get(i));
                }
            }
            else  // return all logs
            {
                filteredInboxes.addAll(requestedInboxes);
            }
        }
        return filteredInboxes;
    }



    /**
     * Unset ints stay 0, which means no client cap and a count of 0 sent to the server.
     */
    public static class Builder
    {
        private String deviceId;
        private String startDate;
        private String endDate;
        private int maxNumberOfRequestingLogs;
        private int maxNumberOfResultingLogs;
        private List<String> filterTypes;

        public Builder(String deviceId)
        {
            this.deviceId = deviceId;
        }


        public Builder setMaxNumberOfRequestingLogs(int max)
        {
            maxNumberOfRequestingLogs = max;
            return this;
        }


        public Builder setMaxNumberOfReturningLogs(int max)
        {
            maxNumberOfResultingLogs = max;
            return this;
        }

        public Builder setStartDate(String startDate)
        {
            this.startDate = startDate;
            return this;
        }

        public Builder setEndDate(String endDate)
        {
            this.endDate = endDate;
            return this;
        }

        /**
         * Each call appends, duplicates included; the list is created on first use.
         */
        public Builder addTypeFilter(String typeFilter)
        {
            if(filterTypes == null)
                filterTypes = new ArrayList<>();
            filterTypes.add(typeFilter);
            return this;
        }

        /**
         * The Builder's list is passed by reference, so later addTypeFilter calls on the same
         * Builder also change the built request's filter.
         */
        public ActivityLogRequest build()
        {
            return new ActivityLogRequest(deviceId, startDate, endDate, maxNumberOfRequestingLogs, maxNumberOfResultingLogs, filterTypes);
        }

    }


}
