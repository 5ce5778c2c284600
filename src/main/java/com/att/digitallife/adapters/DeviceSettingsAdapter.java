/*
 * Feeds an expandable list whose groups are keys of the map returned by
 * getDevicesWithCamera(false) and whose children are the devices under each key. The data is read
 * once in the constructor and is not reloaded. Keys are sorted into listDataHeader, and every
 * position lookup goes through that sorted list into deviceMap. One selected (group, child) pair
 * is stored and drawn as a highlighted background. selectDevice finds a device's position, stores
 * it, refreshes the list and scrolls to it.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

public class DeviceSettingsAdapter extends BaseExpandableListAdapter {

    /**
     * selectDevice looks a device's list up here by its device type, and each key doubles as a
     * group title.
     */
    public Map<String, ArrayList<Device>> deviceMap = null;
    public List<String> listDataHeader;
    private Context context;
    private Map<String, Integer> iconMap = DLAppData.instance().getDeviceToBlackIconMap();
    /**
     * Minus one means no row is highlighted; getChildView checks the group and child values
     * together.
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;

    public DeviceSettingsAdapter(Context context, String sortByFilter) {
        this.context = context;
        deviceMap = DLAppData.instance().getDeviceDataController().getDevicesWithCamera(false);
        listDataHeader = new ArrayList<String>(deviceMap.keySet());
        // Plain case-sensitive string order, so uppercase keys sort ahead of lowercase ones.
        Collections.sort(listDataHeader, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

    }

    /**
     * Only stores the pair; the highlight moves after a refresh, which selectDevice triggers.
     */
    public void setSelectedItemPosition(int groupPosition, int childPosition) {
        selectedChildPosition = childPosition;
        selectedGroupPosition = groupPosition;
    }


    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Both child lookups go through the sorted header list, so a group position resolves to
        // the same key in every call.
        return deviceMap.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deviceMap.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, which point at different items after the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        ViewHolderGroup holderGroup;
        if (convertView == null) {

            holderGroup = new ViewHolderGroup();
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.device_settings_list_header, null);
            holderGroup.groupType = (TextView) convertView.findViewById(R.id.groupType);

            convertView.setTag(holderGroup);
        } else {

            holderGroup = (ViewHolderGroup) convertView.getTag();
        }


        // A display name from the category map wins; otherwise the raw key is title-cased, for
        // example "smoke detector" becomes "Smoke Detector".
        if (DLAppData.instance().deviceCategorisesMap().get(headerTitle) != null)
            holderGroup.groupType.setText(DLAppData.instance().deviceCategorisesMap().get(headerTitle));
        else
            holderGroup.groupType.setText(WordUtils.capitalizeFully(headerTitle));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {


        String iconChr;
        ViewHolderItem holderItem;
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.device_settings_list_child, null);
            holderItem = new ViewHolderItem();
            holderItem.deviceSettingsParent = convertView.findViewById(R.id.deviceSettingsParent);
            holderItem.textViewItem = (TextView) convertView
                    .findViewById(R.id.deviceName);
            holderItem.icon = (TextView) convertView.findViewById(R.id.deviceIcon);


            convertView.setTag(holderItem);
        } else {

            holderItem = (ViewHolderItem) convertView.getTag();
        }

        // The background is set in both branches so a recycled view drops a highlight left over
        // from another row.
        if (selectedGroupPosition == groupPosition && selectedChildPosition == childPosition)
            holderItem.deviceSettingsParent.setBackgroundResource(R.drawable.selection);
        else
            holderItem.deviceSettingsParent.setBackgroundResource(R.color.appForegroundColor);

        // get the child device
        Device device = (Device) getChild(groupPosition, childPosition);

        // Pan-tilt cameras get the "pantilt" glyph instead of the camera one; other types use
        // their own entry, and an unmapped type gets an empty string.
        if (device.getDeviceType().equalsIgnoreCase("camera") && Utilities.getInstance().isPanTiltCamera(device)) {// for pan tilt device
            iconChr = context.getResources().getString(iconMap.get("pantilt"));

        } else {
            Integer iconRes = iconMap.get(device.getDeviceType());
            iconChr = iconRes != null ? context.getResources().getString(iconRes) : "";

        }
        // Cleared first so a device with no name attribute shows blank rather than a recycled
        // name; if there are several name attributes, the last one wins.
        holderItem.textViewItem.setText("");
        for (Attribute attribute : device.getAttributes()) {

            if ("name".equals(attribute.getLabel())) {

                String attributeValue = attribute.getValue();

                holderItem.textViewItem.setText(attributeValue);
            }

        }


        if (iconChr != null) {

            holderItem.icon.setText(iconChr);

        }

        return convertView;
    }

    static class ViewHolderItem {
        View deviceSettingsParent;
        TextView textViewItem;
        TextView icon;

    }

    static class ViewHolderGroup {

        TextView groupType;
    }

    /**
     * Matches a group header to the device type ignoring case, then matches the GUID ignoring case
     * within that type's list. On a hit it stores the position, refreshes, selects the child in
     * the view and stops; a device that is not found leaves the previous selection unchanged.
     */
    public void selectDevice(Device device, ExpandableListView expandableListView) {

        for (int i = 0; i < listDataHeader.size(); i++) {

            if (device.getDeviceType().equalsIgnoreCase(listDataHeader.get(i))) {

                // The lookup uses the device's own type string rather than the matched header, so
                // it finds the list only when the key is spelled exactly the same.
                ArrayList<Device> devices = deviceMap.get(device.getDeviceType());
                for (int j = 0; j < devices.size(); j++) {

                    if (device.getDeviceGuid().equalsIgnoreCase(devices.get(j).getDeviceGuid())) {

                        setSelectedItemPosition(i, j);
                        notifyDataSetChanged();
                        expandableListView.setSelectedChild(i, j, true);
                        return;


                    }
                }
            }

        }

    }
}
