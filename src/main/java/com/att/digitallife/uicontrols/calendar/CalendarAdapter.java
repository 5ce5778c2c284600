/*
 * Lays out one month as grid cells and binds them to views. refreshDays builds one day-number
 * string per cell, with blank leading cells before the 1st. getView marks cells that have a
 * matching event map, colors the selected day and shows an icon for days listed in items.
 * getUpdatedEventList sets the selected day, asks the grid to redraw and returns a list of event
 * maps kept in step with the cells. The caller's Calendar is held directly and moved to the first
 * of its month.
 */
package com.att.digitallife.uicontrols.calendar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {

    private ArrayList<String> items;
    public boolean daySelected = true;
    public int start = 0;
    public Calendar selectedDate;
    public String[] days;

    boolean hasEvent = false;
    static final int FIRST_DAY_OF_WEEK = 0;
    private Context mContext;
    private int pos = -1;
    private List<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();
    /**
     * Kept index-aligned with days: refreshDays appends one empty map per cell, so getView can
     * replace entries by position.
     */
    private List<HashMap<String, String>> updatedEventList;
    private String day;
    private int counter = 0;

    private java.util.Calendar month;

    public CalendarAdapter(Context c, Calendar monthNumber, boolean isNeed, List<HashMap<String, String>> eventList) {
        this.month = monthNumber;
        // Cloned before the next step, so selectedDate keeps the original day while month is set
        // to the 1st.
        this.selectedDate = (Calendar) monthNumber.clone();
        mContext = c;
        this.month.set(Calendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<String>();
        hasEvent = isNeed;
        this.eventList = eventList;
        updatedEventList = new ArrayList<HashMap<String, String>>();
        refreshDays();
    }


    /**
     * Pads one-character entries with a leading zero, for example "7" becomes "07", so they match
     * the padded cell values getView looks up. The caller's list is changed in place and kept.
     */
    public void setItems(ArrayList<String> newItems) {
        for (int i = 0; i != newItems.size(); i++) {
            if (newItems.get(i).length() == 1) {
                newItems.set(i, "0" + newItems.get(i));
            }
        }
        this.items = newItems;
    }

    public String getMonthName() {
        return month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + month.get(Calendar.YEAR);
    }

    public int getCount() {
        return days.length;
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_item, null);
        }

        TextView tv = (TextView) v.findViewById(R.id.date);

        if (hasEvent) {
            boolean hasAssociatedEvent = false;
            for (HashMap<String, String> eventMap : eventList) {
                if (eventMap.get("day").equalsIgnoreCase(days[position].toString())) {
                    v.setBackgroundResource(R.drawable.list_item_background);
                    v.setClickable(false);
                    v.setEnabled(true);
                    v.setFocusable(false);
                    // The list already holds an entry at this position because refreshDays added
                    // one per cell.
                    updatedEventList.set(position,eventMap);
                    hasAssociatedEvent = true;
                }
            }
            if (!hasAssociatedEvent) {
                v.setBackgroundResource(R.color.colorPrimary4_Opacity19PC);
                v.setClickable(true);
                v.setEnabled(false);
                v.setFocusable(true);
                updatedEventList.set(position,new HashMap<String, String>());
            }
        }

        tv.setText(days[position]);
        String selectedGirdDate = days[position];

        String gridvalue = selectedGirdDate;

        if (gridvalue.length() == 1) {
            gridvalue = "0" + gridvalue;
        }
        // day stays null until getUpdatedEventList is first called, so no cell is highlighted
        // before then.
        if (day != null && day.equals(gridvalue)) {
            tv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary1));
        } else {
            tv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary4));
        }

        int month_var = month.get(Calendar.MONTH) + 1;
        String new_month_var = "" + month_var;
        if (new_month_var.length() == 1) {
            new_month_var = "0" + new_month_var;
        }

        ImageView iw = (ImageView) v.findViewById(R.id.date_icon);

        // The length check keeps the icon off blank leading cells.
        if (selectedGirdDate.length() > 0 && items != null && items.contains(gridvalue)) {
            iw.setVisibility(View.VISIBLE);
        } else {
            iw.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    public void refreshDays() {
        // clear items
        items.clear();

        // figure size of the array
        int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.d("last Day", lastDay + ", month " + month.get(Calendar.MONTH) + "");
        // Calendar numbers Sunday 1 through Saturday 7, and with FIRST_DAY_OF_WEEK at 0 the 1st
        // lands at index firstDay - 1.
        int firstDay = month.get(Calendar.DAY_OF_WEEK);
        Log.d("first day", "f" + firstDay);
        if (firstDay == 1) {
            // For a 30-day month starting on Wednesday, firstDay is 4, so there are 33 cells:
            // indices 0 to 2 are blank, "1" is at 3 and "30" is at 32. A month starting on Sunday
            // has exactly lastDay cells.
            days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
        } else {
            days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
        }

        if (firstDay > 1) {
            // Writes firstDay blanks, one more than the leading cells, and index firstDay - 1 is
            // then overwritten with "1".
            for (int k = 0; k < (firstDay - FIRST_DAY_OF_WEEK); k++) {
                days[k] = "";
                updatedEventList.add(new HashMap<String, String>());
            }
        }
        int j = firstDay - 1;
        int i = 1;
        while (i <= lastDay) {
            days[j] = "" + i;
            i++;
            j++;
            updatedEventList.add(new HashMap<String, String>());
        }
    }

    /**
     * getView writes entries as it binds cells after the redraw request, not during this call.
     */
    public List<HashMap<String, String>> getUpdatedEventList(String selectedDay){
        day = selectedDay;
        notifyDataSetChanged();
        return updatedEventList;
    }
}
