/*
 * Feeds an expandable list with one group per floor. Each floor's children are the devices of all
 * its rooms, flattened into one sequence in the room map's iteration order. The floor-room-device
 * map comes from DLAppData once, at construction. A child position is an index into that flattened
 * sequence. getChildrenCount, getChild and selectDevice each walk the rooms the same way, so they
 * agree as long as the room map keeps a stable iteration order. One (group, child) pair is stored
 * for highlighting.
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
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceSettingsLocationTypeAdapter extends BaseExpandableListAdapter {


    private String sortByFilter;
    /**
     * The outer key is a floor; the inner map gives each room on that floor with its devices.
     */
    public Map<Floor, Map<Room, ArrayList<Device>>> floorRoomSortedDeviceMap = null;
    /**
     * Overwritten by getChildrenCount and getChild with the current floor's room map, so its value
     * depends on which call ran last.
     */
    public Map<Room, ArrayList<Device>> roomSortedDeviceMap;
    /**
     * Rebuilt on each getChildrenCount call from the keys of the current floor's room map.
     */
    public List<Room> roomTypeDataHeaderList;
    public List<Floor> floorRoomTypeDataHeaderList;
    public List<String> deviceTypeDataHeaderList;

    private Context context;
    private Map<String, Integer> iconMap = DLAppData.instance().getDeviceToBlackIconMap();
    /**
     * Minus one means no row is highlighted; both values must match in getChildView.
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;

    public DeviceSettingsLocationTypeAdapter(Context context, String sortByFilter) {
        this.context = context;
        this.sortByFilter = sortByFilter;
        floorRoomSortedDeviceMap = DLAppData.instance().getDevicesSortedByRoom();
        // Groups follow the key iteration order of the returned map; no sort is applied here.
        floorRoomTypeDataHeaderList=new ArrayList<Floor>(floorRoomSortedDeviceMap.keySet());


    }


    @Override
    public int getGroupCount() {
        return floorRoomTypeDataHeaderList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Sums the device counts of every room on the floor; for example, rooms holding 2, 0 and 3
        // devices give 5 children. As a side effect it refreshes roomSortedDeviceMap and
        // roomTypeDataHeaderList.
        roomSortedDeviceMap=floorRoomSortedDeviceMap.get(floorRoomTypeDataHeaderList.get(groupPosition));
        roomTypeDataHeaderList=new ArrayList<Room>(roomSortedDeviceMap.keySet());
        int totalDeviceCount=0;
        for (Map.Entry<Room, ArrayList<Device>> roomEntry : roomSortedDeviceMap.entrySet()) {



            totalDeviceCount += roomEntry.getValue().size();
        }

        return totalDeviceCount;

    }

    /**
     * Only stores the pair; the highlight appears after a refresh, which selectDevice triggers.
     */
    public void setSelectedItemPosition(int groupPosition, int childPosition) {
        selectedChildPosition = childPosition;
        selectedGroupPosition = groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the floor's label, which getGroupView casts to String for the
        // header.
        return floorRoomTypeDataHeaderList.get(groupPosition).getLabel();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Rebuilds the floor's flattened device list on every call and indexes into it. For
        // example, rooms with 2 and 3 devices occupy indexes 0-1 and 2-4, so child 3 is the second
        // device of the second room. The raw list is cast back to Device by the caller.
        roomSortedDeviceMap = floorRoomSortedDeviceMap.get(floorRoomTypeDataHeaderList.get(groupPosition));
        ArrayList floorDevices = new ArrayList();
        for (Map.Entry<Room, ArrayList<Device>> entry : roomSortedDeviceMap.entrySet()) {
            for (Device device : entry.getValue()) {
                floorDevices.add(device);
            }
        }
        return floorDevices.get(childPosition);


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
        // Ids are bare positions, which point at different devices when the data changes.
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


        holderGroup.groupType.setText(headerTitle);


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {


        Integer iconId;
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


        // Pan-tilt cameras use the "pantilt" entry; every other device looks up its own type,
        // which may yield null.
        if (device.getDeviceType().equalsIgnoreCase("camera") && Utilities.getInstance().isPanTiltCamera(device)) {// for pan tilt device
            iconId = iconMap.get("pantilt");

        } else {
            iconId = iconMap.get(device.getDeviceType());

        }
        // Cleared first so a device without a name attribute shows blank; with several name
        // attributes, the last one wins.
        holderItem.textViewItem.setText("");
        for (Attribute attribute : device.getAttributes()) {

            if ("name".equals(attribute.getLabel())) {

                String attributeValue = attribute.getValue();

                holderItem.textViewItem.setText(attributeValue);
            }

        }


        // The int overload of setText resolves the id as a string resource; with no mapping, the
        // icon text is left as it was.
        if (iconId != null) {

            holderItem.icon.setText(iconId.intValue());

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
     * Walks floors in header order and rooms in map order within each floor, mirroring the
     * flattening in getChild so the computed index points at the same device. GUIDs are compared
     * ignoring case. On a hit it stores the position, refreshes, selects the child and stops.
     */
    public void selectDevice(Device device, ExpandableListView expandableListView) {

        for (int i = 0; i < floorRoomTypeDataHeaderList.size(); i++) {

            // number of devices in the rooms before the current one
            int deviceCount=0;

                 for (Map.Entry<Room, ArrayList<Device>> roomEntry : floorRoomSortedDeviceMap.get(floorRoomTypeDataHeaderList.get(i)).entrySet()) {

                ArrayList<Device> devices=roomEntry.getValue();
                for (int j = 0; j < devices.size(); j++) {

                    if (device.getDeviceGuid().equalsIgnoreCase(devices.get(j).getDeviceGuid())) {

                        // The child index is the number of devices in earlier rooms plus the
                        // offset in this room; for example, the second device of a room that
                        // follows rooms with 2 and 1 devices gets 3 + 1 = 4.
                        setSelectedItemPosition(i, deviceCount+j);
                        notifyDataSetChanged();
                        expandableListView.setSelectedChild(i, deviceCount+j, true);
                        return;


                    }
                }
                // Added only after a room has been fully searched, so deviceCount always equals
                // the number of devices before the next room.
                deviceCount += devices.size();
            }

        }

    }
}
