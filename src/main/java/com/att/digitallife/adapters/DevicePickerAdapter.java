/*
 * Backs a checkbox list of devices where at most two can be selected at once. The selection is
 * kept as device GUIDs rather than row positions, so it is not cleared by setDeviceList. Three
 * paths change the selection: setSelectedDevice for preselection, togglePosition for row taps, and
 * the checkbox listener built in getView. Each path refuses to add once the cap is reached.
 * getView draws every row from that GUID list, so the checkbox state and the spoken label follow
 * it.
 */
package com.att.digitallife.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DevicePickerAdapter extends BaseAdapter {


    /**
     * Cap shared by every path that adds a GUID; a third add is ignored rather than replacing an
     * earlier pick.
     */
    private static final int MAX_SELECTABLE_ITEM_COUNT = 2;
    private List<Device> deviceList;
    /**
     * Returned as is by getSelectedDeviceGuids, so callers see later changes and can modify it
     * directly.
     */
    private List<String> selectedDeviceGuids = new ArrayList<String>();


    public DevicePickerAdapter(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Adds the GUID only when a device in the current list has it and the cap is not reached; does
     * nothing when the list is null. No contains check is made here, so the same GUID passed twice
     * is added twice.
     */
    public void setSelectedDevice(String deviceGuid) {
        if(deviceList!=null) {

            for (Device device : deviceList) {
                if (device.getDeviceGuid().equals(deviceGuid)) {
                    if (selectedDeviceGuids.size() < MAX_SELECTABLE_ITEM_COUNT)
                        selectedDeviceGuids.add(deviceGuid);
                    break;
                }

            }
        }
    }

    /**
     * Removes the row's GUID if it is present, otherwise adds it unless two are already selected.
     * For example, with A and B selected, toggling C changes nothing, while toggling A leaves only
     * B. No refresh is triggered here, so the caller redraws the list.
     */
    public void togglePosition(int position) {

        String deviceGuid = deviceList.get(position).getDeviceGuid();

        if (!selectedDeviceGuids.contains(deviceGuid)) {
            if (selectedDeviceGuids.size() < MAX_SELECTABLE_ITEM_COUNT)
                selectedDeviceGuids.add(deviceGuid);
        } else {
            selectedDeviceGuids.remove(deviceGuid);
        }
    }

    public List<String> getSelectedDeviceGuids() {
        return selectedDeviceGuids;
    }

    @Override
    public int getCount() {
        // A null device list reports zero rows, so the adapter can be attached before data
        // arrives.
        return deviceList != null ? deviceList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_selectable, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        final Device device = deviceList.get(position);

        holder.textView.setText(device.getAttributeValue("name"));

        // Appends a localized selected or not-selected word to the name so screen readers announce
        // the state with it.
        holder.textView.setContentDescription(device.getAttributeValue("name") + " " + (selectedDeviceGuids.contains(device.getDeviceGuid()) ? parent.getContext().getString(R.string.selected) : parent.getContext().getString(R.string.not_selected)));

        // Detaching the old listener before setChecked keeps a recycled row from editing the
        // selection on behalf of the device it showed before.
        holder.selectableImageView.setOnCheckedChangeListener(null); //Remove listener first
        // The GUID travels on the checkbox tag, so the listener always acts on the device the row
        // is currently bound to.
        holder.selectableImageView.setTag(device.getDeviceGuid());
        if (selectedDeviceGuids.contains(device.getDeviceGuid()))
            holder.selectableImageView.setChecked(true);
        else
            holder.selectableImageView.setChecked(false);


        // On a check, adds the tagged GUID only if it is absent and below the cap; when the cap
        // blocks the add, the refresh below redraws the box unchecked and updates the spoken
        // label.
        holder.selectableImageView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !selectedDeviceGuids.contains(buttonView.getTag())) {
                    if (selectedDeviceGuids.size() < MAX_SELECTABLE_ITEM_COUNT)
                        selectedDeviceGuids.add((String) buttonView.getTag());
                } else if (!isChecked && selectedDeviceGuids.contains(buttonView.getTag())) {
                    selectedDeviceGuids.remove(buttonView.getTag());
                }
                DevicePickerAdapter.this.notifyDataSetChanged();
            }
        });


        int iconResourceId = getIconResourceId(device.getDeviceType());
        // Zero means the type has no icon, so the text is cleared to keep a recycled row from
        // showing another device's glyph.
        if (iconResourceId != 0)
            holder.iconImageView.setText(iconResourceId);
        else
            holder.iconImageView.setText("");
        // Dashes become spaces for the spoken label, for example "door-lock" is read as "door
        // lock".
        holder.iconImageView.setContentDescription(device.getDeviceType() != null ? device.getDeviceType().replace("-", " ") : null);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        CheckBox selectableImageView;
        TextView iconImageView;


        public ViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.textView);
            selectableImageView = (CheckBox) convertView.findViewById(R.id.selectableImageView);
            iconImageView = (TextView) convertView.findViewById(R.id.iconImageView);
        }
    }


    /**
     * Looks the type up in the app-wide black icon map; a null type or an unmapped type yields 0.
     */
    private int getIconResourceId(String deviceType) {
        Map<String, Integer> iconMap = DLAppData.instance().getDeviceToBlackIconMap();
        if (deviceType != null) {
            Integer iconId = iconMap.get(deviceType);
            if (iconId != null)
                return iconId.intValue();
        }

        return 0;

    }

}
