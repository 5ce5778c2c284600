/*
 * Shows a list of ContactInfo entries as rows, each with the entry's value, a last-used date and a
 * checkbox, and keeps each row's selection in that entry's uiElementCheckBox field. Rows are built
 * once, with their child views cached in a ViewHolder stored as the row's tag, and are rebound to
 * whichever entry they show next. Clicks are handled by listeners inside the row and only act
 * while checkboxes are shown. A checkbox click writes the new state to the entry, tells the
 * OnCheckChanged listener and redraws the list, so getCheckedCount reflects it.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;

import java.util.ArrayList;

public class NotificationDevicesAdapter extends BaseAdapter
{

    private static final String OPT_OUT = "opt-out";
    private LayoutInflater mInflater;
    private ArrayList<ContactInfo> notifications;
    /**
     * When false, checkboxes are invisible and both row click handlers return without changing any
     * entry.
     */
    private boolean bShowCheck;
    /**
     * Optional; called after a checkbox click stores its state and before the adapter redraws.
     */
    private OnCheckChanged dsObserver;
    private Context mContext;

    public interface OnCheckChanged
    {
        public void onChanged();
    }


    public NotificationDevicesAdapter(Context context)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public NotificationDevicesAdapter(Context context, ArrayList<ContactInfo> notifications)
    {
        this.notifications = notifications;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Unlike deleteContacts, this appends without calling notifyDataSetChanged.
     */
    public void addContact(ContactInfo contact)
    {
        notifications.add(contact);
    }

    public void deleteContacts(ArrayList<ContactInfo> notifications)
    {
        // removeAll drops every element equal to any of the given entries, duplicates included.
        this.notifications.removeAll(notifications);
        notifyDataSetChanged();
    }

    public void setOnCheckChangedListener(OnCheckChanged dsObserver)
    {
        this.dsObserver = dsObserver;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * Rows are never enabled as list items; selection happens only through the header and checkbox
     * listeners set in getView.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    /**
     * Observers are stored by the base adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount()
    {
        return this.notifications.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.notifications.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * Counts entries whose checkbox flag is set, so with three entries of which two are checked it
     * returns 2, and an empty list gives 0.
     */
    public int getCheckedCount()
    {
        int n = 0;

        for (ContactInfo info : this.notifications)
        {
            if (info.uiElementCheckBox)
                n++;
        }

        return n;
    }

    public boolean isbShowCheck()
    {
        return bShowCheck;
    }

    public void setShowCheckbox(boolean bShowCheck)
    {
        this.bShowCheck = bShowCheck;
    }

    public ArrayList<ContactInfo> getContacts()
    {
        // Returns the adapter's own list, so a caller's changes to it change the rows.
        return this.notifications;
    }

    public static class ViewHolder
    {
        public DefaultCustomTypefaceTextView textView;
        public DefaultCustomTypefaceTextView lastModified;
        public CheckBox checkBox;
        public View notificationHeader;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ContactInfo contact = (ContactInfo) getItem(position);
        final ViewHolder rowHolder;
        // Listeners are attached only when a row is first inflated; they find the entry through
        // the checkbox tag rather than the position, so they stay correct after the row is
        // recycled.
        if (convertView == null)
        {
            ViewHolder holder = null;
            convertView = mInflater.inflate(R.layout.notification_devices_item, null);
            holder = new ViewHolder();
            holder.textView = (DefaultCustomTypefaceTextView) convertView.findViewById(R.id.text);
            holder.lastModified = (DefaultCustomTypefaceTextView) convertView.findViewById(R.id.last_modified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selectedCheckbox);
            holder.notificationHeader = convertView.findViewById(R.id.notificationHeader);
            rowHolder = holder;
            rowHolder.notificationHeader.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (!bShowCheck)
                        return;
                    // performClick runs the checkbox's own listener, so a header tap stores the
                    // state exactly as a direct checkbox tap does.
                    rowHolder.checkBox.performClick();

                    rowHolder.checkBox.announceForAccessibility(
                            rowHolder.textView.getText() + " " + ((rowHolder.checkBox.isChecked())
                                    ? mContext.getString(R.string.accessibility_checked) : mContext.getString(R.string.accessibility_notChecked)));


                }
            });
            rowHolder.checkBox.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    if (!bShowCheck)
                        return;

                    // The tag is reset to the current entry on every bind, so this is the entry
                    // the row shows now.
                    ContactInfo contact = (ContactInfo) v.getTag();
                    contact.uiElementCheckBox = ((CheckBox) v).isChecked();

                    if (dsObserver != null)
                        dsObserver.onChanged();

                    // Redrawing rebuilds the header content description with the new checked
                    // state.
                    NotificationDevicesAdapter.this.notifyDataSetChanged();
                }
            });

            convertView.setTag(holder);
        }
        else
        {
            rowHolder = (ViewHolder) convertView.getTag();
        }

        rowHolder.textView.setText(contact.getValue());
        rowHolder.lastModified.setText(mContext.getString(R.string.LastUsedDate) + contact.getDateModifiedFormated());
        rowHolder.notificationHeader.setContentDescription(rowHolder.textView.getText() + " " + ((contact.uiElementCheckBox)
                ? mContext.getString(R.string.accessibility_checked) : mContext.getString(R.string.accessibility_notChecked)));

        // Must be set on every bind, since recycled rows keep the previous entry's tag.
        rowHolder.checkBox.setTag(contact);

        // setChecked does not fire the click listener, so rebinding never writes back to the
        // entry.
        rowHolder.checkBox.setChecked(contact.uiElementCheckBox);
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep their layout when
        // checkboxes are toggled.
        rowHolder.checkBox.setVisibility(bShowCheck ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

}
