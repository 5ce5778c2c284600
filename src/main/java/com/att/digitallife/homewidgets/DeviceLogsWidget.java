/*
 * Shows the latest device log entries of a home gateway in a home-screen widget, at most five
 * rows. initializeBaseComponents wires the header controls and starts a GetDeviceLogDataAsyncTask,
 * and refreshLogs spins the refresh control and replaces any running task with a new one. The task
 * requests the inbox in the background, through a custom filter when one is found and otherwise as
 * a plain page of entries. On success it keeps the first five entries. On the UI thread it copies
 * them into deviceLogsCompleteList, which the ListAdapter and the row click handler read by
 * position. updateDeviceLogList then renders that list or an empty-text view, and JPEG or MP4
 * entries open ViewMediaDeviceLogActivity when tapped.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Filter.InboxFilter;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.message.InboxController.MessageCustomFilter;
import com.att.app2.core.api.rest.message.InboxController.MessageInboxController;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.ViewMediaDeviceLogActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.controllers.BaseListAdapater;
import com.att.digitallife.dialogs.CustomizeContactSensor;
import com.att.digitallife.interfaces.IDeviceLogAvailable;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.utilities.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DeviceLogsWidget extends BaseHomeWidgetLayout implements View.OnClickListener, IDeviceLogAvailable {
    /**
     * Name of the server-side custom filter requested when DLAppData holds no device log filter.
     */
    private static final String DEVICE_CUSTOM_FILTER = "DEVICES";
    /**
     * Page size for the unfiltered inbox request, which starts at offset DEVICE_LOG_START. The
     * widget still keeps at most five of the returned entries.
     */
    private static final int NO_OF_DEVICE_LOGS = 25;
    private static final int DEVICE_LOG_START = 0;
    private TextView tvRefreshDeviceLog;
    private ListView listView;
    /**
     * Row time pattern. initializeBaseComponents replaces it with the domain config's short time
     * format when a config is present.
     */
    private String HOUR_FORMAT = "hh:mm a";
    private String DATE_FORMAT = "EEE, MMM dd, yyyy";
    /**
     * Pattern for the date header shown above a row whose timestamp does not fall on today in the
     * gateway time zone.
     */
    private String DATE_FORMAT_MONTH = "EEE, MMM dd";
    private String SHORT_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Entries the list shows. The object itself never changes: each successful load clears and
     * refills it, so the adapter and the item click handler, which both hold it, see the new
     * entries.
     */
    private List<Inbox> deviceLogsCompleteList = new ArrayList<>();
    /**
     * Spinner animation for the refresh control. It is loaded in initializeBaseComponents, so
     * refreshLogs does nothing until that has run with an item set.
     */
    private Animation animationRotate;
    private Context mContext;
    /**
     * The load in flight. refreshLogs and clearResources cancel it while its status is not
     * FINISHED.
     */
    private GetDeviceLogDataAsyncTask deviceLogDataAsyncTask;
    /**
     * Gateway time zone. It is fetched lazily by the first onPostExecute or getView that finds it
     * null, and then reused for all date and time formatting.
     */
    private String dlcTimeZone = null;
    /**
     * Filter chosen by a load. It is a widget field kept across loads, so a filter found earlier
     * is reused when neither source yields a new one.
     */
    private InboxFilter customFilter;

    /**
     * Both constructors keep the context in mContext, which showMediaView uses to start the media
     * activity.
     */
    public DeviceLogsWidget(Context context) {
        super(context);
        mContext = context;
    }

    public DeviceLogsWidget(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    @Override
    public void setItem(Item item) {
        super.setItem(item);
    }

    @Override
    protected void initializeBaseComponents() {
        // With no dashboard item set, the widget is left unwired and no load is started.
        if (item==null){
            return;
        }
        TextView ivViewAllDeviceLogs = findViewById(R.id.ivViewAllDeviceLogs);
        TextView tvCustomizeLayout = findViewById(R.id.tvCustomizeLayout);
        tvRefreshDeviceLog = findViewById(R.id.tvRefreshLog);
        TextView deviceLogviewAllLogs = findViewById(R.id.tvViewAllEvents);
        TextView tvDeviceLog = findViewById(R.id.tvDeviceLog);
        LinearLayout llViewAllDeviceLogsCustomView = findViewById(R.id.llViewAllDeviceLogsRootLayout);
        LinearLayout llCustomizeRootLayout = findViewById(R.id.llCustomizeContactRootLayout);
        LinearLayout llDeviceLogWidget = findViewById(R.id.llParentView);
        animationRotate = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        // Only a master user gets the customize and view-all controls and a click listener on the
        // refresh control. For other users the customize and view-all controls are hidden, and the
        // refresh control gets no listener.
        if (DLAppData.instance().getUserAuthentication() != null && DLAppData.instance().getUserAuthentication().isMaster()) {
            llCustomizeRootLayout.setVisibility(View.VISIBLE);
            llCustomizeRootLayout.setOnClickListener(this);
            TextView customizeContactSensor = findViewById(R.id.tvCustomizeContactSensor);
            customizeContactSensor.setOnClickListener(this);
            tvRefreshDeviceLog.setOnClickListener(this);
            tvCustomizeLayout.setOnClickListener(this);
            tvCustomizeLayout.setVisibility(View.VISIBLE);
            deviceLogviewAllLogs.setVisibility(View.VISIBLE);
            ivViewAllDeviceLogs.setVisibility(View.VISIBLE);
            ivViewAllDeviceLogs.setOnClickListener(this);
            llViewAllDeviceLogsCustomView.setOnClickListener(this);
            // Gives the three header text views their accessibility descriptions, chosen by view
            // id.
            setCatoForDeviceLogWidget(tvCustomizeLayout, tvRefreshDeviceLog, deviceLogviewAllLogs);
            llCustomizeRootLayout.setContentDescription(getResources().getString(R.string.accessibility_device_log_customize_door_sensors));
        } else {
            llCustomizeRootLayout.setVisibility(View.GONE);
            deviceLogviewAllLogs.setVisibility(View.GONE);
            tvCustomizeLayout.setVisibility(View.GONE);
            ivViewAllDeviceLogs.setVisibility(View.GONE);
        }
        listView = findViewById(R.id.listView);
        // A tap uses the row position as an index into deviceLogsCompleteList. This is the same
        // list the adapter shows, so positions line up. Only JPEG image and MP4 video entries open
        // anything.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Inbox inboxItem = deviceLogsCompleteList.get(position);
                if ("image/jpeg".equals(inboxItem.getItemType()) || "video/mp4".equals(inboxItem.getItemType()))
                    showMediaView(inboxItem);
            }
        });
        // Config formats override the defaults before the first load starts, so every rendered row
        // uses them.
        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if (configProperties != null) {
            HOUR_FORMAT = configProperties.getTimeShortFormat();
            DATE_FORMAT = "EEEE, " + configProperties.getLongMobileDateFormat();
        }
        // The first load passes no listener. updateDeviceLogList still stops the spinner when
        // entries arrive.
        deviceLogDataAsyncTask = new GetDeviceLogDataAsyncTask(null);
        deviceLogDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // In customize mode the inner controls are hidden from accessibility services, so the
        // whole widget reads as one element labeled with the device log string.
        if (isWidgetInCustomizeMode) {
            listView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            tvCustomizeLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            tvRefreshDeviceLog.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            deviceLogviewAllLogs.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            llCustomizeRootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ivViewAllDeviceLogs.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            llViewAllDeviceLogsCustomView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            llDeviceLogWidget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            llDeviceLogWidget.setContentDescription(getResources().getString(R.string.deviceLog));
        }
    }

    /**
     * Builds a new adapter on each call and hands it deviceLogsCompleteList, then sizes the list
     * view through Utilities. For example, after a load with three entries three rows show. After
     * a successful load with empty content the list was cleared, so the list view is hidden and
     * the empty text appears.
     */
    private void updateDeviceLogList() {
        if (deviceLogsCompleteList != null && deviceLogsCompleteList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.listViewEmptyText).setVisibility(View.GONE);
            ListAdapter listAdapter = new ListAdapter(context);
            listView.setAdapter(listAdapter);
            listAdapter.setDataList(deviceLogsCompleteList);
            Utilities.getInstance().setListViewHeight(listView);
            // Stops the refresh spinner once entries are shown. When the list is empty, stopping
            // it is left to the listener given to refreshLogs.
            if (animationRotate != null && !animationRotate.hasEnded())
                animationRotate.cancel();
        } else {
            listView.setVisibility(View.GONE);
            TextView emptyView = findViewById(R.id.listViewEmptyText);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a content description on each given view, picked by its id. All three views passed from
     * initializeBaseComponents have a matching case.
     */
    private void setCatoForDeviceLogWidget(TextView... txtView) {
        String catoValue = null;
        Resources resources = getResources();
        for (View v : txtView) {
            int id = v.getId();
            switch (id) {
                case R.id.tvCustomizeLayout:
                    catoValue = resources.getString(R.string.accessibility_device_log_customize_view);
                    break;
                case R.id.tvRefreshLog:
                    catoValue = resources.getString(R.string.accessibility_device_log_refresh);
                    break;
                case R.id.tvViewAllEvents:
                    catoValue = resources.getString(R.string.accessibility_device_log_view_events);
                    break;
            }
            v.setContentDescription(catoValue);
        }
    }

    @Override
    public void onClick(View view) {
        // The view-all controls jump to section 0 and the customize control jumps to section 7.
        // Both go through the hosting context, which must implement IJumpToLocation or the cast
        // throws ClassCastException.
        if (view.getId() == R.id.llViewAllDeviceLogsRootLayout || view.getId() == R.id.ivViewAllDeviceLogs) {
            int subSectionId;
            // Sub-section is 2 when the camera section is available, otherwise 1. For example,
            // without cameras a view-all tap calls jumpTo(0, 1).
            if (!Utilities.getInstance().isCameraSectionAvailable()) subSectionId = 1;
            else subSectionId = 2;
            ((IJumpToLocation) context).jumpTo(0, subSectionId);
        }
        else if (view.getId() == R.id.tvCustomizeLayout) {
            int subSectionId;
            if (!Utilities.getInstance().isCameraSectionAvailable()) subSectionId = 1;
            else subSectionId = 2;
            ((IJumpToLocation) context).jumpTo(7, subSectionId);
        } else if (view.getId() == R.id.llCustomizeContactRootLayout || view.getId() == R.id.tvCustomizeContactSensor)
            showCustomizeContactSensor();
        else if (view.getId() == R.id.tvRefreshLog) {
            // Passing this widget as the listener makes onLogAvailable stop the spinner when the
            // reload finishes.
            refreshLogs(this);
        }
    }

    /**
     * Called by the task's onPostExecute after any uncancelled load that was given a listener. It
     * stops the spinner whether the load succeeded or not.
     */
    @Override
    public void onLogAvailable() {
        animationRotate.cancel();
    }

    @Override
    public void clearResources() {
        super.clearResources();
        // Cancels an unfinished load so its results are not applied to the widget's views.
        if (deviceLogDataAsyncTask != null && deviceLogDataAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
            deviceLogDataAsyncTask.cancel(true);
    }

    /**
     * Loads the device log off the UI thread. doInBackground fills loadedLogs, and onPostExecute
     * applies it to the widget on the UI thread.
     */
    private class GetDeviceLogDataAsyncTask extends AsyncTask<Void, Void, ArrayList<Inbox>> {
        /**
         * Notified after each load that is not cancelled, successful or not. It is null for the
         * initial load.
         */
        IDeviceLogAvailable listener;
        /**
         * Set only when the response status is "0". If it stays null, onPostExecute keeps the
         * current entries.
         */
        private List<Inbox> loadedLogs;

        public GetDeviceLogDataAsyncTask(IDeviceLogAvailable listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<Inbox> doInBackground(final Void... params) {

            ArrayList<Inbox> inboxArrayList = null;
            try {
                MessageInboxController res = null;
                // Filter precedence: first the filter held in DLAppData. Otherwise the "DEVICES"
                // filter fetched for the user's first gateway, accepted only when its status is
                // "0".
                if(DLAppData.instance().getDeviceLogCustomFilter()!=null){
                    customFilter = DLAppData.instance().getDeviceLogCustomFilter();
                }else if (DLAppData.instance().getRestManager().getUserService().getUserDetails() != null) {
                    MessageCustomFilter customFilterController = DLAppData.instance().getRestManager().getCustomFilter(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), DEVICE_CUSTOM_FILTER);
                    if(customFilterController != null && "0".equals(customFilterController.status)){
                        customFilter = customFilterController.getContent();
                    }
                }
                // With a filter, the request goes to the gateway id held by DLAppData. Without
                // one, it goes to the first gateway in the user details, asking for
                // NO_OF_DEVICE_LOGS entries from DEVICE_LOG_START.
                if (customFilter != null) {
                        customFilter.cleanupStructure();
                    res = DLAppData.instance().getRestManager().getInboxService().getInboxFromCustomFilter(DLAppData.instance().getGatewayId(), customFilter);
                }else  if (DLAppData.instance().getRestManager().getUserService().getUserDetails() != null) {
                    res = DLAppData.instance().getRestManager().getInboxService().getInbox(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), DEVICE_LOG_START, NO_OF_DEVICE_LOGS, null, null, null);
                }

                if (res != null && "0".equals(res.status)) {
                    // The shown entries are replaced only after a successful response. If the
                    // request throws or the status is not "0", the previous entries stay and are
                    // rendered again. The adapter holds deviceLogsCompleteList itself, so entries
                    // are collected here and copied into it in onPostExecute on the UI thread.
                    loadedLogs = new ArrayList<>();
                    if (res.getContent() != null) {
                        // The widget shows at most five entries
                        for (int i = 0; i < res.getContent().size(); i++) {
                            Inbox inboxData = res.getContent().get(i);
                                // For a response of eight entries, indexes 0 to 4 are added and
                                // the loop breaks at index 5. A response of three entries is kept
                                // whole.
                                if (loadedLogs.size() == 5)
                                    break;
                                else
                                    loadedLogs.add(inboxData);
                        }
                    }
                    // The full content is what doInBackground returns. onPostExecute does not read
                    // it and works from loadedLogs.
                    inboxArrayList = res.getContent();
                }
            } catch (RestServicesException restServicesException) {
            }
            // After a RestServicesException, both inboxArrayList and loadedLogs are still null, so
            // onPostExecute keeps the old entries.
            return inboxArrayList;
        }

        private boolean isInFilter(Inbox inbox){
            if (inbox == null)
                return false;
            String inboxDate = Utilities.getInstance().convertEpochToString(inbox.getTimestamp(), DATE_FORMAT, dlcTimeZone);
            if (customFilter.getDaysOfWeek() != null && customFilter.getDaysOfWeek().size() > 0) {
                boolean isFilterApplied = false;
                for (String day : customFilter.getDaysOfWeek()) {
                    if (!mContext.getString(R.string.everyDay).equalsIgnoreCase(day)) {
                        if(inboxDate == null && DigitalLifeMainActivity.mainActivity.days!= null) {
                            isFilterApplied = false;
                            continue;
                        }
                        if (inboxDate != null && inboxDate.contains(DigitalLifeMainActivity.mainActivity.days.get(day))) {
                            isFilterApplied=true;
                        }
                    }
                }
                if(!isFilterApplied) {
                    return false;
                }
            }

            if (customFilter.getCategory() != null && customFilter.getCategory().size() > 0) {
                if (!customFilter.getCategory().contains(inbox.getDeviceId()))
                    return false;
            }

            if (customFilter.getDateRange() != null) {

                Calendar currentCalendar = Calendar.getInstance();
                Calendar dateFrom1 = Calendar.getInstance();
                Calendar dateTo1 = Calendar.getInstance();
                currentCalendar.setTimeInMillis(inbox.getTimestamp());
                if (customFilter.getDateRange().getDateFrom() != null)
                    dateFrom1.setTime(customFilter.getDateRange().getDateFrom().getTime());
                if (customFilter.getDateRange().getDateTo() != null)
                    dateTo1.setTime(customFilter.getDateRange().getDateTo().getTime());
                SimpleDateFormat sdf = new SimpleDateFormat(SHORT_DATE_FORMAT);

                // Once parsed, dateTo1 holds the start of the range and dateFrom1 its end
                try {
                    currentCalendar.setTime(sdf.parse(DateFormat.getDateInstance(DateFormat.SHORT).format(currentCalendar.getTimeInMillis())));

                    dateTo1.setTime(sdf.parse(DateFormat.getDateInstance(DateFormat.SHORT).format(customFilter.getDateRange().getDateFrom().getTime())));

                    dateFrom1.setTime(sdf.parse(DateFormat.getDateInstance(DateFormat.SHORT).format(customFilter.getDateRange().getDateTo().getTime())));
                } catch (Exception e) {
                }

                if (customFilter.getDateRange().getDateFrom() != null && (dateTo1 != null && dateTo1.after(currentCalendar)))
                    return false;

                if (customFilter.getDateRange().getDateTo() != null && (dateFrom1 != null && dateFrom1.before(currentCalendar)))
                    return false;

            }

            if (customFilter.getTimeRange() != null) {
                Calendar inboxCalender = Utilities.getInstance().convertEpochToCal(inbox.getTimestamp(), dlcTimeZone);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(inbox.getTimestamp());
                currentCalendar.set(Calendar.HOUR_OF_DAY,inboxCalender.get(Calendar.HOUR_OF_DAY));
                currentCalendar.set(Calendar.MINUTE,inboxCalender.get(Calendar.MINUTE));
                Calendar dateCalender = Calendar.getInstance();
                dateCalender.setTimeInMillis(inbox.getTimestamp());
                if (customFilter.getTimeRange().getFrom() != null) {
                    dateCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(customFilter.getTimeRange().getFrom().substring(0, 2)));
                    dateCalender.set(Calendar.MINUTE, Integer.parseInt(customFilter.getTimeRange().getFrom().substring(3, 5)));
                    if (dateCalender.compareTo(currentCalendar) > 0)
                        return false;
                }
                if (customFilter.getTimeRange().getTo() != null) {
                    dateCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(customFilter.getTimeRange().getTo().substring(0, 2)));
                    dateCalender.set(Calendar.MINUTE, Integer.parseInt(customFilter.getTimeRange().getTo().substring(3, 5)));
                    if (dateCalender.compareTo(currentCalendar) < 0)
                        return false;
                }
            }
            return true;
        }
        

        @Override
        protected void onPostExecute(ArrayList<Inbox> result) {

            // A cancelled task changes nothing. A load superseded by refreshLogs therefore never
            // overwrites the newer one.
            if (isCancelled()) {
                return;
            }
            // Copies into the existing list instead of assigning a new one, because the adapter
            // and the row click handler hold that list object.
            if (loadedLogs != null) {
                deviceLogsCompleteList.clear();
                deviceLogsCompleteList.addAll(loadedLogs);
            }

            // The listener fires even when the load failed, so the spinner stops in both cases.
            if (listener != null)
                listener.onLogAvailable();
            if(dlcTimeZone == null){
                dlcTimeZone = DLAppData.instance().getCurrentGatewayTimeZone();
            }
            // Every entry with a timestamp is marked to show a date header. getView then hides
            // that header when the timestamp falls on today.
            if (deviceLogsCompleteList != null) {
                for (Inbox logEntry : deviceLogsCompleteList) {
                    if (logEntry.getTimestamp() != null) {
                        logEntry.setHeaderAvailable(true);
                    }
                }
            }
            DeviceLogsWidget.this.updateDeviceLogList();
        }
    }

    /**
     * Renders rows from deviceLogList, caching each row's child views in a ViewHolder stored in
     * the row's tag.
     */
    class ListAdapter extends BaseListAdapater {
        List<Inbox> deviceLogList = new ArrayList<>();

        protected ListAdapter(Context context) {
            super(context);
        }

        @Override
        protected List getDataList() {
            return deviceLogList;
        }

        protected void setDataList(List itemList) {
            // Stores the caller's list itself, not a copy. Here that is deviceLogsCompleteList,
            // which each completed load clears and refills.
            this.deviceLogList = itemList;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Inbox item = deviceLogList.get(position);
            View v = convertView;
            ViewHolder holder;

            // Inflates a row and looks up its children only when there is no view to recycle. A
            // recycled view brings its holder back from its tag.
            if (convertView == null) {
                v = inflater.inflate(R.layout.device_log_widget_row_view, null);
                holder = new ViewHolder();
                holder.activityName = v.findViewById(R.id.device_activity);
                holder.dateToDisplay = v.findViewById(R.id.device_activity_date);
                holder.timeStamp = v.findViewById(R.id.device_activity_timestamp);
                holder.deviceImage = v.findViewById(R.id.activity_icon);
                // Saves the icon's original colors so a non-alert row can restore them after an
                // alert or alarm row recolored the same recycled view.
                holder.deviceImageColors = holder.deviceImage.getTextColors();
                holder.alertIcon = v.findViewById(R.id.alert_icon);
                holder.deviceLogHolder = v.findViewById(R.id.device_log_widget_row_id);
                holder.rootView = v.findViewById(R.id.llParentView);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            if(dlcTimeZone == null){
                dlcTimeZone = DLAppData.instance().getCurrentGatewayTimeZone();
            }

            // A flagged entry shows its date in DATE_FORMAT_MONTH unless the timestamp is today in
            // the gateway time zone. Unflagged entries never show a date.
            if (item.isHeaderAvailable()) {
                holder.dateToDisplay.setVisibility(View.VISIBLE);
                if(Utilities.getInstance().isDateToday(item.getTimestamp(), dlcTimeZone)) {
                    holder.dateToDisplay.setVisibility(View.GONE);
                }
                else
                    holder.dateToDisplay.setText(Utilities.getInstance().convertEpochToString(item.getTimestamp(), DATE_FORMAT_MONTH, dlcTimeZone));
            }
            else {
                    holder.dateToDisplay.setVisibility(View.GONE);
            }
            // Label choice: the name alone when it already contains the device name. Otherwise the
            // device name, a space and the name. The name alone when there is no device name.
            if (item.getName() != null && item.getDeviceName() != null && item.getName().contains(item.getDeviceName())) {
                holder.activityName.setText(Utilities.getInstance().updateTextCase(item.getName()));
            } else if (item.getDeviceName() != null)
                holder.activityName.setText(Utilities.getInstance().updateTextCase(item.getDeviceName()) + " " + Utilities.getInstance().updateTextCase(item.getName()));
            else if (item.getName() != null)
                holder.activityName.setText(Utilities.getInstance().updateTextCase(item.getName()));

            holder.timeStamp.setText(Utilities.getInstance().convertEpochToString(item.getTimestamp(), HOUR_FORMAT, dlcTimeZone));
            // Picks the icon glyph from the device type map. Device types missing from the map
            // fall back to the contact sensor glyph.
            final Map<String, Integer> deviceTypeIconMap = DLAppData.instance().getDeviceToBlackIconMap();
            if (deviceTypeIconMap.containsKey(item.getDeviceType())) {
                int deviceTypeIcon = deviceTypeIconMap.get(item.getDeviceType());
                holder.deviceImage.setText(deviceTypeIcon);
            } else {
                holder.deviceImage.setText(R.string.contactSensor_unicode);
            }

            // Media rows make the icon, label and time open the media viewer, show them in the
            // link color, and drop the row container from accessibility.
            if ("image/jpeg".equals(item.getItemType()) || "video/mp4".equals(item.getItemType())) {
                holder.deviceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMediaView(item);
                    }
                });

                holder.activityName.setTextColor(ContextCompat.getColor(context, R.color.colorTextLinkInternal));
                holder.deviceLogHolder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.timeStamp.setTextColor(ContextCompat.getColor(context, R.color.colorTextLinkInternal));
                holder.dateToDisplay.setTextColor(ContextCompat.getColor(context, R.color.colorTextLinkInternal));
                holder.alertIcon.setText("");

                holder.activityName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMediaView(item);
                    }
                });

               holder.timeStamp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMediaView(item);
                    }
                });
            } else {
                // Clears the listeners a recycled view may still hold from showing a media row.
                holder.deviceImage.setOnClickListener(null);
                holder.activityName.setOnClickListener(null);
                holder.timeStamp.setOnClickListener(null);
                holder.activityName.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                holder.deviceLogHolder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                holder.timeStamp.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                holder.dateToDisplay.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                holder.alertIcon.setText("");
            }

            // Alert and alarm rows move the device glyph into alertIcon and show a warning glyph,
            // colored for warning or urgent. This must run after the icon text is set above, since
            // it copies that text. Other rows hide alertIcon and restore the saved icon colors.
            if ("ALERT".equalsIgnoreCase(item.getEventType())) {
                holder.alertIcon.setText(holder.deviceImage.getText());
                holder.deviceImage.setText(R.string.warning_unicode);
                holder.deviceImage.setTextColor(ContextCompat.getColor(context, R.color.color_warning));
                holder.alertIcon.setVisibility(View.VISIBLE);
            } else if ("ALARM".equalsIgnoreCase(item.getEventType())) {
                holder.alertIcon.setText(holder.deviceImage.getText());
                holder.deviceImage.setText(R.string.warning_unicode);
                holder.deviceImage.setTextColor(ContextCompat.getColor(context, R.color.alerts_urgent_background));
                holder.alertIcon.setVisibility(View.VISIBLE);
            } else {
                holder.alertIcon.setText("");
                holder.alertIcon.setVisibility(View.INVISIBLE);
                holder.deviceImage.setTextColor(holder.deviceImageColors);
            }

            // In customize mode rows are hidden from accessibility, overriding the media and
            // non-media settings made above.
            if (DeviceLogsWidget.this.isWidgetInCustomizeMode) {
                holder.deviceLogHolder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                holder.rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            return v;
        }
    }

    /**
     * Child views of one list row plus the icon's original colors. It is kept in the row view's
     * tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView activityName;
        TextView dateToDisplay;
        TextView timeStamp;
        TextView deviceImage;
        TextView alertIcon;
        ColorStateList deviceImageColors;
        LinearLayout deviceLogHolder;
        LinearLayout rootView;
    }

    /**
     * Starts ViewMediaDeviceLogActivity with the entry as the "inboxItemObject" extra. It then
     * reports the "camera-device-log-archive" event on the thread pool.
     */
    private void showMediaView(Inbox inboxItem) {
        Intent mediaLoaderIntent = new Intent(context, ViewMediaDeviceLogActivity.class);
        mediaLoaderIntent.putExtra("inboxItemObject", inboxItem);
        mContext.startActivity(mediaLoaderIntent);

        AppReportingAsyncTask appReportingAsyncTask = new AppReportingAsyncTask();
        appReportingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "camera-device-log-archive");
    }

    /**
     * Returns early when the spinner animation was never loaded or the session is not alive.
     * Otherwise it restarts the spinner and replaces any running load with a new one that notifies
     * the given listener.
     */
    public void refreshLogs(IDeviceLogAvailable listener){

        if (animationRotate == null)
            return;

        if (!DLAppData.instance().isSessionAlive)  return;

        if (animationRotate != null && !animationRotate.hasEnded()) {
            animationRotate.cancel();
        }

        tvRefreshDeviceLog.startAnimation(animationRotate);
        // A running load is cancelled, so only the newest load applies its results and calls its
        // listener.
        if (deviceLogDataAsyncTask != null && deviceLogDataAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            deviceLogDataAsyncTask.cancel(true);
            deviceLogDataAsyncTask = null;
        }

        deviceLogDataAsyncTask = new GetDeviceLogDataAsyncTask(listener);
        deviceLogDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the dialog for customizing contact sensors, built on the widget's current context.
     */
    private void showCustomizeContactSensor() {
        CustomizeContactSensor customizeContactSensor = new CustomizeContactSensor(getContext());
        customizeContactSensor.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_device_log;
    }
}
