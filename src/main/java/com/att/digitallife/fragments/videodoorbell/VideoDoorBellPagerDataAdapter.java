/*
 * Feeds a paged list of video doorbell inbox events, four per page, into rows inflated from
 * list_item_vdb_recent. The caller supplies the events with setData; the pager base class then
 * asks for counts, inflates rows with createView and fills them with bindView. Each row shows a
 * call or motion label and icon, the event's date and time in the gateway's time zone, and a
 * marker for unviewed events. The checked flag on each Inbox picks the row's highlight colour.
 */
package com.att.digitallife.fragments.videodoorbell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.ListPagerDataAdapter;

import java.util.List;

public class VideoDoorBellPagerDataAdapter extends ListPagerDataAdapter {
    /**
     * An event whose device event text contains this is shown as motion rather than as a call.
     */
    private static final String APPROACH = "detected";
    /**
     * Among call events, text containing this selects the missed-call label; any other call text
     * is shown as answered.
     */
    private static final String MISSED = "vdb-call-missed";
    private List<Inbox> dataList;
    private Utilities utilities = Utilities.getInstance();
    /**
     * Read once when the adapter is built, so a later gateway time zone change is seen only by
     * adapters made after it.
     */
    private String dlcTimeZone = DLAppData.instance().getCurrentGatewayTimeZone();
    /**
     * Read only when a ViewHolder is built, so it must be set before rows are bound for it to
     * affect them.
     */
    private boolean isWidgetInCustomizeMode = false;
    private String timeFormat;
    private String dateFormat;
    private int playing = -1;
    private Context mContext;
    /**
     * Builds the date pattern from the domain config's long mobile date format: it keeps the text
     * before the last space, drops commas and prefixes the weekday. For example MMM dd, yyyy gives
     * MMM dd, and then EEE, MMM dd. The configured format must contain at least one space. Without
     * a config, fixed patterns are used.
     */
    public VideoDoorBellPagerDataAdapter(Context context) {
        ConfigProperties config = DLAppData.instance().getDomainConfig();
        if (config != null) {
            dateFormat = "EEE, " + config.getLongMobileDateFormat().substring(0, config.getLongMobileDateFormat().lastIndexOf(" ")).replace(",", "");
            timeFormat = config.getTimeShortFormat();
        } else {
            dateFormat = "EEE, MMM dd";
            timeFormat = "hh:mm a";
        }
        mContext = context;
    }

    public void setData(List<Inbox> items) {
        // Keeps the caller's list itself rather than a copy; until it is set, getCount returns 0.
        dataList = items;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int location) {
        return dataList.get(location);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View convertView;
        convertView = LayoutInflater.from(context).inflate(R.layout.list_item_vdb_recent, parent, false);
        TextView icon = (TextView) convertView.findViewById(R.id.iconImageView);
        // Stores the icon's inflated glyph in its tag so that bindView can restore it on call rows
        // after a reused view showed the motion glyph.
        icon.setTag(icon.getText());
        return convertView;
    }

    public void removePlaying() {
        // Clears the checked flag on every event, so each row returns to the normal text colour
        // when it is next bound. dataList must already be set.
        for (Inbox item : dataList) {
            item.setChecked(false);
        }
    }

    @Override
    public void bindView(View convertView, int position) {
        // Reuses a holder found in the view's tag; otherwise it looks the child views up again.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder(convertView);
        }

        Inbox data = dataList.get(position);
        holder.messageTextView.setTextColor(data.isChecked() ?
                mContext.getResources().getColor(R.color.colorActiveSelections) :
                mContext.getResources().getColor(R.color.colorPrimary1));
        // A null device event falls into the motion branch, as does one that contains the approach
        // text.
        if (data.getDeviceEvent() != null && !data.getDeviceEvent().contains(APPROACH)) {
            holder.iconImage.setText((CharSequence) holder.iconImage.getTag());
            holder.messageTextView.setText(data.getDeviceEvent().contains(MISSED) ? mContext.getString(R.string.missed_call) : mContext.getString(R.string.answered_call));
        } else {
            holder.iconImage.setText(mContext.getResources().getString(R.string.motionSensor_unicode));
            holder.messageTextView.setText(mContext.getString(R.string.motion));
        }

        // Date and time come from the same timestamp. Each is formatted with the pattern chosen in
        // the constructor and the gateway time zone.
        holder.dateText.setText(utilities.convertEpochToString(data.getTimestamp(), dateFormat, dlcTimeZone));
        holder.dateTimeTextView.setText(utilities.convertEpochToString(data.getTimestamp(), timeFormat, dlcTimeZone));

        // A view count of zero marks the event as not yet seen, so the recent marker is shown.
        if (data.getViewCount() == 0) {
            holder.recentCheckImageView.setVisibility(View.VISIBLE);
        } else {
            holder.recentCheckImageView.setVisibility(View.GONE);
        }
    }

    public void setWidgetInCustomizeMode(boolean isWidgetInCustomizeMode) {
        this.isWidgetInCustomizeMode = isWidgetInCustomizeMode;
    }

    @Override
    public int getCapacityPerPage() {
        // Each pager page holds at most four rows.
        return 4;
    }

    /**
     * Caches a row's child views. In customize mode, all of them are hidden from accessibility
     * services so the rows are not read out.
     */
    private class ViewHolder {
        TextView messageTextView, dateTimeTextView, dateText, iconImage;
        ImageView recentCheckImageView;
        FrameLayout flRootView;

        public ViewHolder(View v) {
            messageTextView = (TextView) v.findViewById(R.id.messageTextView);
            dateTimeTextView = (TextView) v.findViewById(R.id.dateTimeTextView);
            dateText = (TextView) v.findViewById(R.id.dateText);
            recentCheckImageView = (ImageView) v.findViewById(R.id.recentCheckImageView);
            iconImage = (TextView) v.findViewById(R.id.iconImageView);
            flRootView = (FrameLayout) v.findViewById(R.id.flRootView);

            if (isWidgetInCustomizeMode) {
                flRootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                dateTimeTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                dateText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                recentCheckImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                iconImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }
}
