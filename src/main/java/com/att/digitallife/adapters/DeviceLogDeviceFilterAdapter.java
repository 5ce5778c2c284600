/*
 * Backs an expandable device picker for filtering a device log, grouping devices either by
 * normalized device type or by floor, with room rows listed between each room's devices. The
 * filter string passed to the constructor decides which map is built and which branch every getter
 * takes. A null filter is treated as type mode. The shared state is `selectedItems`, a list of
 * device GUID strings. Child clicks, group-header clicks (type mode only) and the external
 * select-all checkbox all change it. `selectAllToggleSilent` re-syncs that checkbox without
 * re-entering `onCheckedChanged`, which would otherwise overwrite the selection.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Inbox.Filter.Category;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceLogDeviceFilterAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Context context;

	private static final String DEVICES_TYPE = "deviceType";
	private static final String DEVICES_ROOM = "deviceRoom";
	/**
	 * Floor label to an ordered mix of Room and Device objects: each Room is followed by its
	 * devices.
	 */
	public Map<String, ArrayList<Object>> deviceMapRoom = null;
	/**
	 * Normalized device type to the Device objects of that type, kept sorted by display name.
	 */
	public Map<String, ArrayList<Object>> deviceMapObjectType = null;
	/**
	 * Group keys in map order, filled in both modes; used as the group source only when the filter
	 * matches neither known value.
	 */
	public List<String> listDataHeader;
	public List<String> listDataHeaderType;
	/**
	 * Null or DEVICES_TYPE selects type grouping; DEVICES_ROOM selects floor grouping.
	 */
	private String filter = null;
	/**
	 * GUID strings of the checked devices; the constructor uses the caller's object directly
	 * rather than building a new list.
	 */
	public List<String> selectedItems;
	private Map<String, Integer> iconMap = null;
	private String childValue;
	/**
	 * Read once, when the instance is created; `getDeviceMapRoom` builds floor groups from this
	 * snapshot.
	 */
	private Map<Floor, Map<Room, ArrayList<Device>>> roomSortedDevices = DLAppData.instance()
			.getALLDevicesSortedByRoom();
	private List<String> roomsNdevices;
	private CheckBox selectAllDevices;
	private View selectAllCheckboxHolder;
	/**
	 * Total known devices; "everything selected" is detected only by comparing this count with
	 * `selectedItems.size()`.
	 */
	private int sizeOfAllDevices;

	public DeviceLogDeviceFilterAdapter(Context context, String filter, Category deviceList,
								CheckBox selectAllDevices, View selectAllCheckboxHolderView) {
		this.context = context;
		this.filter = filter;
		this.selectedItems = deviceList;
		this.selectAllDevices = selectAllDevices;
		this.selectAllCheckboxHolder = selectAllCheckboxHolderView;
		this.iconMap = DLAppData.instance().getDeviceToBlackIconMap();
		// A null filter falls through to type grouping, matching the null handling in
		// `getChildrenCount`, `getChild` and `getChildView`.
		if (filter == null || filter.equals(DEVICES_TYPE)) {
				deviceMapRoom = null;
				deviceMapObjectType = getDeviceMapType();
				listDataHeaderType = new ArrayList<String>(deviceMapObjectType.keySet());
				listDataHeader = new ArrayList<String>(deviceMapObjectType.keySet());
		} else if (filter.equals(DEVICES_ROOM)) {
				deviceMapObjectType = null;
				deviceMapRoom = getDeviceMapRoom();
				roomsNdevices = new ArrayList<String>(deviceMapRoom.keySet());
				listDataHeader = new ArrayList<String>(deviceMapRoom.keySet());
		}
		sizeOfAllDevices = DLAppData.instance().getDeviceDataController().getDevicesById().keySet().size();
		// The listener is detached while the box is pre-checked. Otherwise `onCheckedChanged`
		// would fire and replace the caller's selection with every device id.
		if(!(this.selectAllDevices.isChecked()) && sizeOfAllDevices == this.selectedItems.size()){
			this.selectAllDevices.setOnCheckedChangeListener(null);
			this.selectAllDevices.setChecked(true);
			this.selectAllDevices.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Skips zos-person and zos-place devices and folds vendor variants into shared keys. For
	 * example, nest-thermostat-uk and tado-thermostat both end up under "thermostat". The TreeMap
	 * keeps type headers in alphabetical key order.
	 */
	public Map<String, ArrayList<Object>> getDeviceMapType() {
		ArrayList<Device> devices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
		Map<String, ArrayList<Object>> deviceMapType = new TreeMap<String, ArrayList<Object>>();
		String deviceType;
		ArrayList<Object> deviceSet;
		if (devices != null && devices.size() > 0) {
			for (Device device : devices) {
				deviceType = device.getDeviceType();
				if ("zos-person".equalsIgnoreCase(deviceType)
							|| "zos-place".equalsIgnoreCase(deviceType)) {
					continue;
				}
				if ("nest-thermostat".equalsIgnoreCase(deviceType)
						|| "nest-thermostat-uk".equalsIgnoreCase(deviceType)) {
					deviceType = "thermostat";
				}
				if ("horstmann-thermostat".equalsIgnoreCase(deviceType)){
					deviceType = "thermostat";
				}
				if ("tado-thermostat".equalsIgnoreCase(deviceType)) {
					deviceType = "thermostat";
				}
				// Unlike the thermostat checks, this match is case-sensitive, so "NestCam" keeps
				// its own key.
				if ("nestcam".equals(deviceType)) {
					deviceType = "camera";
				}
				if (deviceMapType.containsKey(deviceType)) {
					deviceSet = deviceMapType.get(deviceType);
				} else {
					deviceSet = new ArrayList<Object>();
				}

				deviceSet.add(device);

				// The whole list is re-sorted after each insert. A device's name is the value of
				// its last "name" attribute, or its default value when the value is null; a device
				// with no such attribute sorts as "".
				Collections.sort(deviceSet, new Comparator<Object>() {
						@Override
						public int compare(Object a, Object b) {
							Device obj1 = (Device)a;
							Device obj2 = (Device)b;
							String nameObj1 = "";
							String nameObj2 = "";
							for (Attribute attr : obj1.getAttributes()) {
								if ("name".equals(attr.getLabel())) {
									nameObj1 = attr.getValue() == null ? attr.getDefaultValue() : attr.getValue();
								}
							}
							for (Attribute attr : obj2.getAttributes()) {
								if ("name".equals(attr.getLabel())) {
									nameObj2 = attr.getValue() == null ? attr.getDefaultValue() : attr.getValue();
								}
							}

							return nameObj1.compareTo(nameObj2);
						}
					});

				deviceMapType.put(deviceType, deviceSet);
			}
		}
		return deviceMapType;
	}

	private Map<String, ArrayList<Object>> getDeviceMapRoom() {
		// Insertion order is kept so the floor groups appear in the sorted floor order below.
		Map<String, ArrayList<Object>> deviceMapRooms = new LinkedHashMap<String, ArrayList<Object>>();
		ArrayList<Object> roomsNdevices;
		final List<Floor> floorList = new ArrayList<Floor>(roomSortedDevices.keySet());
		Collections.sort(floorList, new Comparator<Floor>() {
				@Override
				public int compare(Floor change1, Floor change2) {
					return change1.getLabel().compareTo(change2.getLabel());
				}
			});

		for (int index = 0; index < floorList.size(); index++) {
			Floor thisFloor = floorList.get(index);

			if (thisFloor != null) {
				final List<Room> roomList = new ArrayList<Room>(roomSortedDevices.get(thisFloor).keySet());
				Collections.sort(roomList, new Comparator<Room>() {
						@Override
						public int compare(Room change1, Room change2) {
							return change1.getLabel().compareTo(change2.getLabel());
						}
					});

				for (int index2 = 0; index2 < roomList.size(); index2++) {
					Room thisRoom = roomList.get(index2);

					if (thisRoom != null) {
						// A floor's list is stored only when an eligible device is added. A room
						// with no eligible devices is therefore dropped if its floor is not yet in
						// the map, but kept if an earlier room already stored the floor. Example:
						// floor "1" with rooms Den (lamp) and Hall (lock) gives [Den, lamp, Hall,
						// lock].
						if (deviceMapRooms.containsKey(thisFloor.getLabel())) {
							roomsNdevices = deviceMapRooms.get(thisFloor.getLabel());
						} else {
							roomsNdevices = new ArrayList<Object>();
						}
						roomsNdevices.add(thisRoom);
						List<Device> devices = roomSortedDevices.get(thisFloor).get(thisRoom);

						for (Device device : devices) {
							if (!"zos-person".equalsIgnoreCase(device.getDeviceType())
									&& !"zos-place".equalsIgnoreCase(device.getDeviceType())) {
								roomsNdevices.add(device);
								deviceMapRooms.put(thisFloor.getLabel(), roomsNdevices);
							}
						}
					}
				}
			}
		}
		return deviceMapRooms;
	}

	/**
	 * Builds a group of string markers, keyed by the master_control string, when more than one
	 * door lock or more than one light is present; with neither, no group is added.
	 */
	private void addMasterControl(Map<String, ArrayList<Object>> deviceMapRooms) {
		ArrayList<Object> master = new ArrayList<Object>();

		if (DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("door-lock") != null
				&& DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("door-lock").size() > 1) {
			master.add("controlAllDoors");
		}

		if (DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("light-control") != null
				&& DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("light-control").size() > 1) {
			master.add("controlAllLights");
		}

		if (master.size() >= 1) {
			deviceMapRooms.put(context.getString(R.string.master_control), master);
		}
	}

	@Override
	public int getGroupCount() {
		if (filter != null && filter.equals(DEVICES_ROOM)) {
				// In room mode, group count is the number of floors that received devices.
				return roomsNdevices.size();
		} else if (filter != null && filter.equals(DEVICES_TYPE)) {
			return listDataHeaderType.size();
		}
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (filter == null || DEVICES_TYPE.equals(filter)) {
			return deviceMapObjectType.get(listDataHeaderType.get(groupPosition)).size();
		} else if (filter.equals(DEVICES_ROOM)) {
			// The count includes the Room marker rows as well as the devices.
			return deviceMapRoom.get(roomsNdevices.get(groupPosition)).size();
		}
		return 0;
	}

	public ArrayList<Object> getChildren(int groupPosition) {
		if (filter == null || DEVICES_TYPE.equals(filter)) {
			return deviceMapObjectType.get(listDataHeaderType.get(groupPosition));
		} else if (filter.equals(DEVICES_ROOM)) {
			return deviceMapRoom.get(roomsNdevices.get(groupPosition));
		}
		return null;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (filter != null && filter.equals(DEVICES_ROOM)) {
				return roomsNdevices.get(groupPosition);
		} else if (filter != null && filter.equals(DEVICES_TYPE)) {
			return listDataHeaderType.get(groupPosition);
		}
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (filter == null || DEVICES_TYPE.equals(filter)) {
			return deviceMapObjectType.get(listDataHeaderType.get(groupPosition)).get(childPosition);
		} else if (filter.equals(DEVICES_ROOM)) {
			return deviceMapRoom.get(roomsNdevices.get(groupPosition)).get(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions; `hasStableIds` returning false tells the list not to rely on
		// them across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		// A raw type key is replaced by its display name when the category map has one; otherwise
		// the key itself is shown.
		if(DLAppData.instance().deviceCategorisesMap().get(headerTitle) != null){
			headerTitle = DLAppData.instance().deviceCategorisesMap().get(headerTitle);
		}
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.devicelog_device_list_header_layout, null);
		}
		final TextView groupType = (TextView) convertView.findViewById(R.id.groupType);
		groupType.setText(headerTitle);
		final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.selectionCheckBox);
		final View deviceSettingsParent = convertView.findViewById(R.id.deviceSettingsParent);

		// Only type groups get a working header checkbox; floor headers hide it.
		if (DEVICES_TYPE.equals(filter)) {
			ArrayList<Object> objectList = getChildren(groupPosition);
			// The select-all box is re-synced on every header draw. It is checked only when the
			// selected count equals the total device count.
			if(sizeOfAllDevices != selectedItems.size()){
				checkbox.setChecked(true);
				selectAllToggleSilent(false);
			}else{
				selectAllToggleSilent(true);
			}

			// The header is checked only when every Device child's GUID is selected; an empty
			// group counts as fully selected.
			int counter = 0;
			for (int index = 0 ; index < objectList.size() ; index++) {
				if ((objectList.get(index) instanceof Device)
						&& selectedItems.contains(((Device)objectList.get(index)).getDeviceGuid())) {
					counter++;
				}
			}
			if(counter == objectList.size()){
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
			checkbox.setVisibility(View.VISIBLE);
			deviceSettingsParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The checkbox is toggled first. Then the group's GUIDs are removed and
						// re-added only if the box is now checked, so a repeated select never
						// duplicates entries.
						checkbox.performClick();
						ArrayList<Object> objectList = getChildren(groupPosition);
						for (Object device : objectList) {
							if (device instanceof Device) {
								selectedItems.remove(((Device) device).getDeviceGuid());
							}
						}

						if (checkbox.isChecked()) {
							for (Object device : objectList) {
								if (device instanceof Device) {
									selectedItems.add(((Device) device).getDeviceGuid());
								}
							}
						}
						selectAllToggleSilent((selectedItems.size() == sizeOfAllDevices));
						notifyDataSetChanged();

						deviceSettingsParent.setContentDescription(groupType.getText() + " " +
								(checkbox.isChecked() ? context.getString(R.string.accessibility_checked) :
										context.getString(R.string.accessibility_notChecked)));
						// The focus event is posted 50 ms later so accessibility services announce
						// the new state after the list has redrawn.
						try {
							Handler handler = new Handler();
							Runnable r = new Runnable() {
								public void run() {
									deviceSettingsParent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
								}
							};
							handler.postDelayed(r, 50);
						} catch (Exception e) {
						}
					}
				});
			deviceSettingsParent.setContentDescription(groupType.getText() + " " +
					(checkbox.isChecked() ? context.getString(R.string.accessibility_checked) :
							context.getString(R.string.accessibility_notChecked)));
		} else {
			checkbox.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
								int groupPosition, int childPosition, long id) {
		// Room rows have their checkbox set to GONE, so clicks on them change nothing.
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.selectionCheckBox);
		if (checkbox.getVisibility() == View.VISIBLE) {
			if (checkbox.isChecked()) {
				checkbox.setChecked(false);
				String value;
				// Tags may be stored as Integer or String. Both are turned into a String because
				// `selectedItems` holds GUID strings.
				if(checkbox.getTag() instanceof Integer){
					Integer tagValue = (Integer)checkbox.getTag();
					value = Integer.toString(tagValue);
				}else{
					value = (String)checkbox.getTag();
				}
				// Removes only the first matching entry.
				selectedItems.remove(value);
				if(selectAllDevices.isChecked()){
					selectAllToggleSilent(false);
				}
			} else {
				checkbox.setChecked(true);
				String value;
				if(checkbox.getTag() instanceof Integer){
					Integer tagValue = (Integer)checkbox.getTag();
					value = Integer.toString(tagValue);
				}else{
					value = (String)checkbox.getTag();
				}
				selectedItems.add(value);
				// Select-all is switched on when this click makes the selected count reach the
				// total device count.
				if(!selectAllDevices.isChecked() && sizeOfAllDevices == selectedItems.size()){
					selectAllToggleSilent(true);
				}
			}
		notifyDataSetChanged();
		if(Utilities.isInAccessibilityMode(context)) {
			TextView labelTV = (TextView) view.findViewById(R.id.deviceName);
			String deviceName = labelTV.getText().toString();
			checkbox.setContentDescription(deviceName + " " +
					(checkbox.isChecked() ? context.getString(R.string.accessibility_checked) :
							context.getString(R.string.accessibility_notChecked)));
			view.setContentDescription(deviceName + " " +
					(checkbox.isChecked() ? context.getString(R.string.accessibility_checked) :
							context.getString(R.string.accessibility_notChecked)));
			}
		}
		// Returning false leaves the click to the list's default handling.
		return false;
	}

	/**
	 * Sets the select-all box without calling `onCheckedChanged`, which would clear or refill the
	 * whole selection. It then updates the holder's spoken description.
	 */
	void selectAllToggleSilent(boolean checked){
			selectAllDevices.setOnCheckedChangeListener(null);
			selectAllDevices.setChecked(checked);
			selectAllDevices.setOnCheckedChangeListener(this);

			if(selectAllCheckboxHolder != null){
				StringBuilder accessibilitySb =
						new StringBuilder(context.getString(R.string.select_all)+
								" "+(selectAllDevices.isChecked() ? context.getString(R.string.accessibility_checked) :
										context.getString(R.string.accessibility_notChecked)));
				selectAllCheckboxHolder.setContentDescription(accessibilitySb);
			}
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable, or the list would not deliver `onChildClick`.
		return true;
	}

	/**
	 * Caches a row's subviews in the row's tag so recycled rows skip repeated `findViewById`
	 * calls.
	 */
	public static class ViewHolderItem {
		TextView textViewItem;
		TextView icon;
		CheckBox checkbox;
		LinearLayout layout;
		View deviceSettingsParent;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes header clicks, so the list does not expand or collapse groups on
		// click.
		return true;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolderItem viewHolder;
		
		// A recycled row may belong to a different child, so every field below is set again.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.devicelog_device_list_layout, null);
			viewHolder = new ViewHolderItem();
			viewHolder.textViewItem = (TextView) rowView.findViewById(R.id.deviceName);
			viewHolder.icon = (TextView) rowView.findViewById(R.id.deviceIcon);
			viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.selectionCheckBox);
			viewHolder.deviceSettingsParent = rowView.findViewById(R.id.deviceSettingsParent);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) rowView.getTag();
		}

		// Clears any listener left on a recycled checkbox, so the `setChecked` calls below only
		// redraw state and do not trigger selection logic.
		viewHolder.checkbox.setOnCheckedChangeListener(null);
		String groupLabel;
		if (DEVICES_ROOM.equals(filter) ) {

			if (getChild(groupPosition, childPosition) instanceof Device) {
				Device device = (Device) getChild(groupPosition, childPosition);
				viewHolder.icon.setVisibility(View.VISIBLE);
				Integer icon;
				// Pan-tilt cameras get their own icon key. Any type missing from the icon map
				// falls back to the "NOT_FOUND" entry.
				if (device.getDeviceType().equalsIgnoreCase("camera")) {
					if (Utilities.getInstance().isPanTiltCamera(device)) {
						icon = iconMap.get("pantilt");
					} else {
						icon = iconMap.get(device.getDeviceType());
					}
				} else {
					icon = iconMap.get(device.getDeviceType());
				}
				if (icon == null) {
					icon = iconMap.get("NOT_FOUND");
				}
				// The Integer is unboxed and passed to `TextView.setText(int)`, which treats it as
				// a string resource id.
				viewHolder.icon.setText(icon);
				viewHolder.checkbox.setVisibility(View.VISIBLE);
				if (selectedItems != null) {
					if (selectedItems.contains(device.getDeviceGuid())) {
						viewHolder.checkbox.setChecked(true);
					} else {
						viewHolder.checkbox.setChecked(false);
					}
				}
				// The checkbox tag carries the GUID so `onChildClick` can update `selectedItems`
				// from the clicked view alone.
				groupLabel = device.getDeviceGuid();
	
				List<Attribute> attributes = device.getAttributes();
	
				childValue = "";
				for (Attribute attr : attributes) {
					if ("name".equals(attr.getLabel())) {
						childValue = attr.getValue() == null ? attr.getDefaultValue() : attr.getValue();
					}
				}
				viewHolder.textViewItem.setText(childValue.trim());
				viewHolder.checkbox.setTag(groupLabel);
				
				if (icon != null) {
					viewHolder.icon.setText(icon);
				}
			} else if (getChild(groupPosition, childPosition) instanceof Room) {
				Room room = (Room) getChild(groupPosition, childPosition);
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.checkbox.setVisibility(View.GONE);
				groupLabel = room.getLabel();
				viewHolder.textViewItem.setText(groupLabel);
			}
		} else if (filter == null || DEVICES_TYPE.equals(filter)) {
			// In type mode every child is a Device, and the icon's visibility is left as the
			// layout or recycled row set it.
			if (getChild(groupPosition, childPosition) instanceof Device) {
				Device device = (Device) getChild(groupPosition, childPosition);
				Integer icon;
				if (device.getDeviceType().equalsIgnoreCase("camera")) {
					if (Utilities.getInstance().isPanTiltCamera(device)) {
						icon = iconMap.get("pantilt");
					} else {
						icon = iconMap.get(device.getDeviceType());
					}
				} else {
					icon = iconMap.get(device.getDeviceType());
				}
				if (icon == null) {
					icon = iconMap.get("NOT_FOUND");
				}

				if (selectedItems != null) {
					if (selectedItems.contains(device.getDeviceGuid())) {
						viewHolder.checkbox.setChecked(true);
					} else {
						viewHolder.checkbox.setChecked(false);
					}
				}

				List<Attribute> attributes = device.getAttributes();
				childValue = "";
				for (Attribute attr : attributes) {
					if ("name".equals(attr.getLabel())) {
						childValue = attr.getValue() == null ? attr.getDefaultValue() : attr.getValue();
					}
				}
				viewHolder.textViewItem.setText(childValue.trim());
				viewHolder.textViewItem.setTag(device.getDeviceGuid());
				groupLabel = device.getDeviceGuid();
				viewHolder.checkbox.setTag(groupLabel);
				
				if (icon != null) {
					viewHolder.icon.setText(icon);
				}
			}
			// Re-syncs select-all on every child draw in type mode.
			selectAllToggleSilent((sizeOfAllDevices == selectedItems.size()));
		}
		// Checkable rows announce their name plus checked state; room rows announce only their
		// label.
		if(Utilities.isInAccessibilityMode(context)) {
				if(viewHolder.checkbox.getVisibility() == View.VISIBLE) {

					StringBuilder accessibilitySb = new StringBuilder(viewHolder.textViewItem.getText()+" "+
							(viewHolder.checkbox.isChecked() ? context.getString(R.string.accessibility_checked) :
									context.getString(R.string.accessibility_notChecked)));
					rowView.setContentDescription(accessibilitySb);
				}else{
					rowView.setContentDescription(viewHolder.textViewItem.getText());
				}
		}

		return rowView;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		if(b){
			selectedItems.clear();
			selectedItems.addAll(DLAppData.instance().getDeviceDataController().getDevicesById().keySet());
		}else{
			selectedItems.clear();
		}
		notifyDataSetChanged();
	}
}
