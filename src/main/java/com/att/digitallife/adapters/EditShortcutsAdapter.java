/*
 * Backs an Android expandable list in which the user picks which items appear on a dashboard, in
 * one of three modes set by the filter string: devices grouped by type, programs grouped by key,
 * or one information group holding weather and device log. The constructor reads the dashboard
 * item list, marks every id found there as checked in the caller's shared map, and then builds the
 * group data through changeFilter. Child rows draw their checkbox from that map. Group headers
 * offer a select-all that adds items through the IAddShortcutItem callback or removes them from
 * dashBoardItems. Camera rows also choose a small or large widget, which replaces the matching
 * dashboard item. Master-control flags and the per-device camera size map live in the DLAppData
 * singleton and are read and written here.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.data.Dashboard.CareData;
import com.att.app2.core.api.rest.data.Dashboard.Data;
import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Dashboard.Layout;
import com.att.app2.core.api.rest.data.Dashboard.NavigationShortcutData;
import com.att.app2.core.api.rest.data.Dashboard.ProgramId;
import com.att.app2.core.api.rest.data.Dashboard.WeatherData;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.IAddShortcutItem;
import com.att.digitallife.uicontrols.customtogglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Group positions index listDataHeaderType in device mode and listDataHeader otherwise. Child and
 * group ids are plain positions, which is why hasStableIds returns false.
 */
public class EditShortcutsAdapter extends BaseExpandableListAdapter {


	private Context context;
	/**
	 * Expected values are "deviceType", "programs" or "info". A null value makes changeFilter
	 * build the device groups, but getChild and getChildrenCount then return null and 0, so the
	 * groups show with no children.
	 */
	private String filter;
	private ArrayList<String> devices = null;
	/**
	 * Maps a device type key to a resource id, which getGroupView uses as the group header icon.
	 */
	private Map<String, Integer> iconMap = DLAppData.instance().getDeviceToBlackIconMap();
	private Map<Floor, Map<Room, ArrayList<Device>>> roomSortedDevices = DLAppData.instance().getEditShortCutDevicesSortedByRoom();
	/**
	 * Read once at construction. editCameraSize and removeFromTheClonedList change this list in
	 * place, and getItemObject places new items just after its current size.
	 */
	private ArrayList<Item> dashBoardItems = DLAppData.instance().getClonedCustomizedDashboardItemList();
	/**
	 * Keys from getDashBoardDevices: device GUIDs, "weather", "deviceLog", navigation targets and
	 * program ids written as decimal strings.
	 */
	public List<String> dashboardDeviceIDs;
	/**
	 * Owned by the caller. Keys use the same id forms as dashboardDeviceIDs, and the value is the
	 * checked state. Only the constructor synchronizes on it; the other writes in this class do
	 * not.
	 */
	private Map<String, Boolean> checkedEditShortcutItems;
	private IAddShortcutItem addShortcutItems;
	/**
	 * Group keys for the programs and info modes. In device mode it holds the same keys as
	 * listDataHeaderType, so either list can be used there.
	 */
	public ArrayList<String> listDataHeader;
	public ArrayList<String> listDataHeaderType ;
	/**
	 * Built only in info mode, as a single "Information" group with the keys "weather" and
	 * "deviceLog".
	 */
	public Map<String, ArrayList<String>> informationMap = null;
	/**
	 * Maps a device type to its rows. Each row is a Device, and some lists also start with a
	 * master-control constant. Set to null in the other modes.
	 */
	public Map<String, ArrayList<Object>> deviceMapObjectType = null;
	private static final String PROGRAMS_SHORTCUTS = "programs";
	private static final String DEVICES_SHORTCUTS_TYPE = "deviceType";
	private static final String INFO_SHORTCUTS = "info";
	/**
	 * Rows whose string starts with this prefix are master-control rows. Both "controlAllDoors"
	 * and "controlAllLights" match it, so select-all skips them and the all-selected count treats
	 * them as checked.
	 */
	private static final String MASTER_CONTROL_PREFIX = "controlAll";
	private Map<String, ArrayList<CondensedProgram>> programsMap=null;
	/**
	 * Shared by every row rather than stored per row. A camera row that has no stored size shows
	 * whatever value the previous bind or click left here.
	 */
	public String cameraSize = "small";
	/**
	 * Holds the name text of the device row that was rendered most recently.
	 */
	private String childValue;



	public EditShortcutsAdapter(Context context,String cat , Map<String, Boolean> checkedEditShortcutItems, IAddShortcutItem addShortcutItems ) {
		this.context = context;
		this.filter = cat;
		this.checkedEditShortcutItems = checkedEditShortcutItems;
		this.addShortcutItems = addShortcutItems;
		// Both flags are cleared first so getDashBoardDevices can set them again from the
		// isMasterPresent values of the current items. A type that has no item on the dashboard
		// keeps false.
		DLAppData.instance().setFlagForLightsMasterControl(false);
		DLAppData.instance().setFlagForDoorLocksMasterControl(false);
		// Every device id inside a grouped item becomes its own key. For example, a light item
		// holding ids [a, b] gives the keys a and b, which both map to that item.
		Map<String, Item> allDashBoardDevices = getDashBoardDevices();
		this.dashboardDeviceIDs = new ArrayList<String>(allDashBoardDevices.keySet());
		Iterator<String> dashboardDeviceIterator = dashboardDeviceIDs.iterator();
		
		// Checking by default all the items which are present in Dashboard
		while(dashboardDeviceIterator.hasNext()) {
			String deviceKey = dashboardDeviceIterator.next();
			synchronized (this.checkedEditShortcutItems) {
				// Only missing keys are added, so an id the caller already holds as false stays
				// unchecked.
				if(!this.checkedEditShortcutItems.containsKey(deviceKey))
					this.checkedEditShortcutItems.put(deviceKey,true);
			}
		}
		// Builds the group data for the starting mode.
		changeFilter(cat);
	}

	// Change status as per check or uncheck
	public void setChecked(String id, boolean isChecked) {
		// Overwrites any earlier state for the id and is not synchronized, unlike the writes in
		// the constructor.
		checkedEditShortcutItems.put(id, isChecked);
	}

	/**
	 * A filter value outside the three known ones changes filter but leaves the group lists from
	 * the previous mode in place.
	 */
	public void changeFilter(String cat){
		this.filter = cat;
		if(filter == null || filter.equals(DEVICES_SHORTCUTS_TYPE)){
			deviceMapObjectType = deviceMapType();
			// Both lists copy the keys of the TreeMap, so device groups appear in natural String
			// order. For example, "camera" comes before "door-lock".
			listDataHeaderType = new ArrayList<String>(deviceMapObjectType.keySet());
			listDataHeader = new ArrayList<String>(deviceMapObjectType.keySet());
		}else if(filter.equals(PROGRAMS_SHORTCUTS)){
			deviceMapObjectType = null;
			// Group order follows the key iteration order of the map that DLAppData returns.
			programsMap = DLAppData.instance().getPrograms();
			listDataHeader = new ArrayList<String>(programsMap.keySet());
		}else if(filter.equals(INFO_SHORTCUTS)){
			deviceMapObjectType = null;
			informationMap = new HashMap<String, ArrayList<String>>();
			ArrayList<String> types = new ArrayList<String>();
			types.add("weather");
			types.add("deviceLog");
			// The info mode always has one group and two children.
			informationMap.put("Information", types);
			listDataHeader = new ArrayList<String>(informationMap.keySet());
		}

	}
	
	/**
	 * Collects the user's devices into type groups. Each device type is first mapped to a group
	 * key, then kept only if its configuration marks it for display and the domain widget list
	 * allows it. Each group is sorted by name. Afterwards, light and door-lock groups get a
	 * leading master-control row when more than one such device exists.
	 */
	private Map<String, ArrayList<Object>> deviceMapType(){
		ArrayList<Device> devices = DLAppData.instance().getRestManager().getDeviceService().getUserDevices();
		@SuppressWarnings("unchecked")
		Map<String, ArrayList<Object>> map = new TreeMap();
		HashMap<String, DeviceConfig> deviceConfigHashMap = DLAppData.instance().getRestManager().getDeviceService().getDeviceConfig();
		ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
		ArrayList<String> dashboardDeviceWidgetList = null;
		if (configProperties!=null && configProperties.getDashboardDeviceWidgetList() != null && configProperties.getDashboardDeviceWidgetList().size() > 0)
			dashboardDeviceWidgetList = configProperties.getDashboardDeviceWidgetList();
		
		if(devices != null && devices.size() > 0){
			for (Device device : devices) {
				String deviceType = device.getDeviceType();
				
				// Thermostat-like models are grouped as thermostats
				if ("nest-thermostat".equalsIgnoreCase(deviceType)||"nest-thermostat-uk".equalsIgnoreCase(deviceType))
					deviceType = "thermostat";
				// Further vendor-specific thermostat and hot-water types also go into the
				// "thermostat" group.
				if("horstmann-thermostat".equalsIgnoreCase(deviceType)) deviceType = "thermostat";
				if("tado-thermostat".equalsIgnoreCase(deviceType)) deviceType = "thermostat";
				if("tado-hot-water-heater".equalsIgnoreCase(deviceType)) deviceType = "thermostat";
				// This match is case-sensitive, unlike the thermostat checks above it.
				if ("nestcam".equals(deviceType))
					deviceType = "camera";
				if("blooddevice".equalsIgnoreCase(deviceType) || "bodydevice".equalsIgnoreCase(deviceType))
					deviceType = DigitalLifeApplication.getAppContext().getString(R.string.healthCare);
				if (deviceConfigHashMap.get(device.getDeviceType())!=null){
					if("true".equalsIgnoreCase(deviceConfigHashMap.get(device.getDeviceType()).getDisplay())){

						if(dashboardDeviceWidgetList==null || dashboardDeviceWidgetList.contains(deviceType)){
							ArrayList<Object> objects;
							if(map.containsKey(deviceType)){
								objects = map.get(deviceType);
							}else{
								objects = new ArrayList<Object>();
							}
							objects.add(device);
							// The comparator uses the last attribute labelled "name", because the
							// loop does not break. A device with no name sorts as the empty
							// string, so it comes first. String.compareTo is case-sensitive, so
							// "Zeta" sorts before "alpha". Re-sorting after each add gives the
							// same final order as sorting once.
							Collections.sort(objects,new Comparator<Object>() {
								@Override
								public int compare(Object arg0, Object arg1) {
									String arg0Name = "";
									String arg1Name = "";
									for (Attribute att : ((Device)arg0).getAttributes()) {
										if ("name".equals(att.getLabel())) {
											arg0Name = att.getValue();
										}
									}
									for (Attribute att : ((Device)arg1).getAttributes()) {
										if ("name".equals(att.getLabel())) {
											arg1Name = att.getValue();
										}
									}
									if (arg0Name.compareTo(arg1Name) > 0) {
										return 1;
									} else if (arg0Name.compareTo(arg1Name) < 0) {
										return -1;
									} else {
										return 0;
									}
								}
							});
							map.put(deviceType, objects);
						}
					}
				}
			}
			// Master rows are inserted only after the loop, because the comparator casts every
			// element to Device and would fail on a String. The device count comes from the
			// controller's edit-shortcut devices, not from this map. For example, two lights give
			// [EDIT_SHORTCUTS_CONTROL_ALL_LIGHTS, lightA, lightB].
			if(map.containsKey("light-control") && DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("light-control")!=null && DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("light-control").size()>1){
				ArrayList<Object> objects = map.get("light-control");
				objects.add(0, DLAppConstants.EDIT_SHORTCUTS_CONTROL_ALL_LIGHTS);
				map.put("light-control", objects);
			}
			if(map.containsKey("door-lock") && DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("door-lock")!=null && DLAppData.instance().getDeviceDataController().getEditShortcutsDevices().get("door-lock").size()>1){
				ArrayList<Object> objects = map.get("door-lock");
				objects.add( 0, DLAppConstants.EDIT_SHORTCUTS_CONTROL_ALL_DOORS);
				map.put("door-lock", objects);
			}
		}
		// Returns an empty map when the user has no devices.
		return map;
	}

	/**
	 * Caches the views of a child row. The holder is stored as the view tag so recycled rows skip
	 * the findViewById calls.
	 */
	private class ViewHolderEditShortcutsItem {
		TextView textViewItem ;
		CheckBox checkbox;
		LinearLayout layout;
		ToggleButton cameraSizeSmall;
		ToggleButton cameraSizeLarge;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * Returns a Device or a master-control String in device mode, a CondensedProgram in programs
	 * mode, and a key String in info mode. It returns null when filter is null or unknown.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		 if(filter != null && filter.equals(DEVICES_SHORTCUTS_TYPE))
			return  deviceMapObjectType.get(listDataHeaderType.get(groupPosition)).get(childPosititon);
		 else if(filter != null && filter.equals(PROGRAMS_SHORTCUTS))
			return programsMap.get(listDataHeader.get(groupPosition)).get(childPosititon );
		 else if(filter != null && filter.equals(INFO_SHORTCUTS))
			return informationMap.get(listDataHeader.get(groupPosition)).get(childPosititon );
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosititon) {
		return childPosititon;
	}

	/**
	 * Binds one row by mode. The checkbox state is read from checkedEditShortcutItems, except for
	 * master rows, which read the DLAppData flags. In device mode, camera rows also get the size
	 * toggles.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolderEditShortcutsItem viewHolder;
		// Only new rows are inflated. Recycled rows reuse the holder saved in their tag.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.edit_shortcuts_device_list_layout, null);
			viewHolder = new ViewHolderEditShortcutsItem();
			viewHolder.textViewItem = (TextView) convertView.findViewById(R.id.deviceName);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.selectionCheckBox);
			viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.flag);
			viewHolder.cameraSizeSmall =(ToggleButton) convertView.findViewById(R.id.smallCameraWidget);
			viewHolder.cameraSizeLarge =(ToggleButton) convertView.findViewById(R.id.largeCameraWidget);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderEditShortcutsItem) convertView.getTag();
		}
		viewHolder.layout.setVisibility(View.GONE);
		// The old listener is detached before setChecked restores state, so a recycled row does
		// not fire the previous row's listener.
		viewHolder.checkbox.setOnCheckedChangeListener(null);
		// Taken only when the devices field is non-null. It draws a Device row like the
		// device-mode branch but without camera controls or master rows.
		if(devices != null)  {
			Device device = (Device) getChild(groupPosition,childPosition);
			if(filter !=null){
				if(checkedEditShortcutItems.containsKey(device.getDeviceGuid())){
					if(checkedEditShortcutItems.get(device.getDeviceGuid())){
						viewHolder.checkbox.setChecked(true);
					}else{
						viewHolder.checkbox.setChecked(false);
					}
				}else{
					// An id seen for the first time is recorded as false, so later all-selected
					// counts find a key for it.
					checkedEditShortcutItems.put(device.getDeviceGuid(),false);
					viewHolder.checkbox.setChecked(false);
				}
			}
			for (Attribute attribute : device.getAttributes()) {
				if ("name".equals(attribute.getLabel())) {
					childValue = attribute.getValue();
					// Names longer than 25 characters are cut. For example, a 30-character name
					// shows its first 25 characters followed by the dots resource string.
					if(childValue != null && childValue.length() > 25){
						childValue = childValue.substring(0, 25)+ context.getResources().getString(R.string.edit_shortcuts_device_name_dots);
					}	
					break;
				}
			}
			viewHolder.textViewItem.setText(childValue.trim());
			viewHolder.textViewItem.setTag(device.getDeviceGuid());
			String deviceID = device.getDeviceGuid();
			viewHolder.checkbox.setTag(deviceID);
		} else if(filter !=null && PROGRAMS_SHORTCUTS.equals(filter)){
			CondensedProgram condensedProgram = (CondensedProgram) getChild(groupPosition,childPosition);
			// Programs are keyed by their id as a decimal string, so id 42 uses the key "42". This
			// matches the keys that getDashBoardDevices builds.
			if(checkedEditShortcutItems.containsKey(Integer.toString(condensedProgram.getId()))){
				if(checkedEditShortcutItems.get(Integer.toString(condensedProgram.getId()))){
					viewHolder.checkbox.setChecked(true);
				}else{
					viewHolder.checkbox.setChecked(false);
				}
			}else{
				checkedEditShortcutItems.put(Integer.toString(condensedProgram.getId()),false);
				viewHolder.checkbox.setChecked(false);
			}
			// Shows the text after the last underscore, so "home_Morning" becomes "Morning". A
			// name with no underscore gives lastIndexOf -1, and substring(0) keeps the whole name.
			viewHolder.textViewItem.setText(condensedProgram.getName().substring(condensedProgram.getName().lastIndexOf("_")+1));
			// The tag here is the integer id, while other modes tag the row with a String.
			viewHolder.checkbox.setTag(condensedProgram.getId());
			// Active takes priority over stale, and any other program gets the unselected color.
			if(condensedProgram.isActive()){
				viewHolder.textViewItem.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
			}else if(condensedProgram.isStale()){
				viewHolder.textViewItem.setTextColor(ContextCompat.getColor(context, R.color.colorTextValidation));
			}else {
				viewHolder.textViewItem.setTextColor(ContextCompat.getColor(context, R.color.fontUnicodeColorUnSelected));
			}
		} else if (filter !=null && INFO_SHORTCUTS.equals(filter)) {
			String value = getChild(groupPosition,childPosition).toString();
			if(checkedEditShortcutItems.containsKey(value)){
				if(checkedEditShortcutItems.get(value)){
					viewHolder.checkbox.setChecked(true);
				}else{
					viewHolder.checkbox.setChecked(false);
				}
			}else{
				checkedEditShortcutItems.put(value,false);
				viewHolder.checkbox.setChecked(false);
			}
			// The raw key is saved as the tag before value is replaced by its localized label.
			viewHolder.checkbox.setTag(value);
			if("weather".equals(value)){
				value = context.getString(R.string.weather_string);
			}else if("deviceLog".equals(value)){
				value = context.getString(R.string.deviceLog);
			}
			viewHolder.textViewItem.setText(value);
		}else if(filter != null && filter.equals(DEVICES_SHORTCUTS_TYPE)){
			viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.flag);
			viewHolder.cameraSizeSmall =(ToggleButton) convertView.findViewById(R.id.smallCameraWidget);
			viewHolder.cameraSizeLarge =(ToggleButton) convertView.findViewById(R.id.largeCameraWidget);
			viewHolder.layout.setVisibility(View.GONE);
			// Master-control rows are Strings, so this test separates them from real devices.
			if(getChild(groupPosition,childPosition) instanceof Device){
				Device device = (Device) getChild(groupPosition,childPosition);
				if(filter !=null){
					if(checkedEditShortcutItems.containsKey(device.getDeviceGuid())){
						if(checkedEditShortcutItems.get(device.getDeviceGuid())){
							viewHolder.checkbox.setChecked(true);
						}else{
							viewHolder.checkbox.setChecked(false);
						}
					}else{
						checkedEditShortcutItems.put(device.getDeviceGuid(),false);
						viewHolder.checkbox.setChecked(false);
					}
				}
				// Resetting to "" and using defaultString means a device with no name attribute
				// shows empty text.
				childValue = "";
				for (Attribute attribute : device.getAttributes()) {
					if ("name".equals(attribute.getLabel())) {
						childValue = StringUtils.defaultString(attribute.getValue());
						if(childValue != null && childValue.length() > 25){
							childValue = childValue.substring(0, 25)+ context.getResources().getString(R.string.edit_shortcuts_device_name_dots);
						}
						break;
					}
				}
				viewHolder.textViewItem.setText(childValue.trim());
				viewHolder.textViewItem.setTag(device.getDeviceGuid());
				String deviceID = device.getDeviceGuid();
				viewHolder.checkbox.setTag(deviceID);
				if("nestcam".equalsIgnoreCase(device.getDeviceType()) || "camera".equalsIgnoreCase(device.getDeviceType()) ){
					viewHolder.layout.setVisibility(View.VISIBLE);
					// The panel's first child is its label, and it is relabelled for one camera
					// type.
					TextView text = (TextView)viewHolder.layout.getChildAt(0);
					if(text != null && "nestcam".equalsIgnoreCase(device.getDeviceType()) ){
						text.setText(StringUtils.capitalize(context.getString(R.string.view)));
					}
					if(DLAppData.instance().cameraWidgetSize != null && DLAppData.instance().cameraWidgetSize.get(device.getDeviceGuid()) != null ){
						viewHolder.layout.setVisibility(View.VISIBLE);
						cameraSize = DLAppData.instance().cameraWidgetSize.get(device.getDeviceGuid());
					}else{
						viewHolder.layout.setVisibility(View.GONE);
					}
					// Any stored size other than "small", ignoring case, shows the large toggle as
					// selected.
					if("small".equalsIgnoreCase(cameraSize)){
						viewHolder.cameraSizeSmall.setChecked(true);
						viewHolder.cameraSizeLarge.setChecked(false);
					}else{
						viewHolder.cameraSizeSmall.setChecked(false);
						viewHolder.cameraSizeLarge.setChecked(true);
					}				
					// The click handlers capture the final positions and look up the child again
					// on each click. Each click updates the shared cameraSize and rewrites the
					// matching dashboard item.
					viewHolder.cameraSizeSmall.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cameraSize = "small";

							viewHolder.cameraSizeSmall.setChecked(true);
							viewHolder.cameraSizeLarge.setChecked(false);
							editCameraSize(getChild(groupPosition,childPosition), cameraSize);
						}
					});
					viewHolder.cameraSizeLarge.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cameraSize = "large";
							viewHolder.cameraSizeSmall.setChecked(false);
							viewHolder.cameraSizeLarge.setChecked(true);
							editCameraSize(getChild(groupPosition,childPosition), cameraSize);
						}
					});
					// Keeping the toggles out of focus lets the list row itself still receive
					// clicks.
					viewHolder.cameraSizeSmall.setFocusable(false);
					viewHolder.cameraSizeLarge.setFocusable(false);
				}else{
					viewHolder.layout.setVisibility(View.GONE); 
				}
			}else{
				viewHolder.layout.setVisibility(View.GONE);
				String value = getChild(groupPosition,childPosition).toString();
				viewHolder.checkbox.setVisibility(View.VISIBLE);
				// Any master string other than "controlAllDoors" is drawn as the lights master
				// row. Its checked state comes from the DLAppData flags, not from
				// checkedEditShortcutItems.
				if("controlAllDoors".equalsIgnoreCase(value)) {
					viewHolder.textViewItem.setText(context.getString(R.string.control_all_doors));
					if(DLAppData.instance().isMasterControlForDoorLocksAvailable()){
						viewHolder.checkbox.setChecked(true);
					}else {
						viewHolder.checkbox.setChecked(false);
					}
				} else {
					viewHolder.textViewItem.setText(context.getString(R.string.control_all_lights));
					if(DLAppData.instance().isMasterControlForLightsAvailable()){
						viewHolder.checkbox.setChecked(true);
					}else {
						viewHolder.checkbox.setChecked(false);
					}
				}
				viewHolder.checkbox.setTag(value);
			}
		}
		// A fresh listener is set on every bind. It only announces the row label and its new state
		// for accessibility; it does not write checkedEditShortcutItems.
		viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				viewHolder.checkbox.announceForAccessibility(viewHolder.textViewItem.getText()+" "+ ((viewHolder.checkbox.isChecked()) ? context.getString(R.string.accessibility_checked) : context.getString(R.string.accessibility_notChecked)));
			}
		});			
		return convertView;
	}
	/**
	 * Uses the same mode dispatch as getChild, and returns 0 for a null or unknown filter.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {		
		if(filter != null && filter.equals(DEVICES_SHORTCUTS_TYPE)){
			return deviceMapObjectType.get(listDataHeaderType.get(groupPosition)).size();
		} else if(filter !=null && PROGRAMS_SHORTCUTS.equals(filter)){
			return programsMap.get(listDataHeader.get(groupPosition)).size();
		} else if(filter !=null && INFO_SHORTCUTS.equals(filter)){
			return informationMap.get(listDataHeader.get(groupPosition)).size();
		}
		return 0; 
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(filter!=null && filter.equals(DEVICES_SHORTCUTS_TYPE)){
			return listDataHeaderType.get(groupPosition);
		}else {
			return listDataHeader.get(groupPosition);
		}
	}

	@Override
	public int getGroupCount() {
		if(filter!=null && filter.equals(DEVICES_SHORTCUTS_TYPE)){
			return listDataHeaderType.size();
		}else {
			return listDataHeader.size();
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Draws a group header, using deviceCategorisesMap to translate the key into a display title
	 * when it has an entry. The header view is not cached through a holder, so its views are
	 * looked up on each bind.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String)getGroup(groupPosition);
		if (DLAppData.instance().deviceCategorisesMap().get(headerTitle) != null) {
			headerTitle = DLAppData.instance().deviceCategorisesMap().get(headerTitle);
		}
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.edit_shortcuts_device_list_header_layout, null);
		}
		LinearLayout llSelectALl = (LinearLayout)convertView.findViewById(R.id.llSelectAll);
		// Select-all appears only for an expanded group with more than one child. For example, a
		// group holding a single camera never shows it.
		llSelectALl.setVisibility(isExpanded && getChildrenCount(groupPosition) > 1 ? View.VISIBLE : View.GONE);
		// On dual-pane layouts the title, icon, separator and arrow are not set here.
		if(!context.getResources().getBoolean(R.bool.is_dual_pane)){
			convertView.findViewById(R.id.selectAllSeparator).setVisibility(isExpanded && getChildrenCount(groupPosition) > 1 ? View.VISIBLE : View.GONE);
			TextView groupPreferences = (TextView) convertView.findViewById(R.id.groupType);
			groupPreferences.setText(headerTitle);
			TextView deviceIcon = (TextView) convertView.findViewById(R.id.deviceIcon);
			// In device mode this reads listDataHeader, which holds the same keys as
			// listDataHeaderType.
			if("Information".equalsIgnoreCase(listDataHeader.get(groupPosition))){
				deviceIcon.setText(context.getString(R.string.info_unicode));
			}else if("programs".equalsIgnoreCase(listDataHeader.get(groupPosition))){
				deviceIcon.setText(context.getString(R.string.programGears_unicode));
			}else{
				// iconMap holds Integer values. A type with no mapping clears the icon text.
				try{
					Integer iconRes = iconMap.get(listDataHeader.get(groupPosition));
					if (iconRes != null) {
						// setText with an Integer resolves a string resource id rather than
						// printing the number.
						deviceIcon.setText(iconRes);
					} else {
						deviceIcon.setText("");
					}
				}catch (Exception e) {/*Nothing to do, the exception is ignored*/
				}
			}
			TextView sideArrow =(TextView)convertView.findViewById(R.id.side_arrow);
			if (isExpanded){
				sideArrow.setText(context.getResources().getString(R.string.caretUp_unicode));
				sideArrow.setTextColor(ContextCompat.getColor(context, R.color.colorExpandedViewArrowUp));    		
			}else{
				sideArrow.setText(context.getResources().getString(R.string.caretDown_unicode));
				sideArrow.setTextColor(ContextCompat.getColor(context, R.color.color_text_link_right_arrow));
			}
		}
		// The select-all box is brought back in line with the child states on every header bind.
		checkIfAllItemsSelected(groupPosition,convertView);
		// Here v is llSelectAll, so the checkbox is looked up inside it. notifyDataSetChanged
		// rebinds the rows so they show the new map state.
		llSelectALl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CheckBox cbSelectAll = (CheckBox)v.findViewById(R.id.cbSelectAll);
				if (!cbSelectAll.isChecked()) {
					cbSelectAll.setChecked(true);
					setCheckedForAllItems(groupPosition, true);
				} else {
					cbSelectAll.setChecked(false);
					setCheckedForAllItems(groupPosition, false);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Counts checked children and ticks the select-all box only when every child counts. For
	 * example, a lights group with a master row and two lights, one of them checked, gives 2 of 3,
	 * so the box is unticked. An empty group gives 0 of 0, so the box is ticked.
	 */
	public void checkIfAllItemsSelected(int groupPosition,View selectAllView){
		int numberOfSelectedItems = 0;
		int numberOfTotalItems = getChildrenCount(groupPosition);
		String id;
		for (int i=0 ; i < numberOfTotalItems ; i++) {
			Object obj = getChild(groupPosition, i);
			id = "";
			if (obj instanceof Device) {
				// Each child kind resolves to the same key form used in checkedEditShortcutItems.
				id = ((Device)obj).getDeviceGuid();
			} else if (obj instanceof String) {
				id = (String)obj;
				// Master control entries always count as selected
				if (id.startsWith(MASTER_CONTROL_PREFIX)) {
					numberOfSelectedItems++;
					continue;
				}
			} else if (obj instanceof CondensedProgram) {
				id = Integer.toString(((CondensedProgram) obj).getId());
			}
			if(checkedEditShortcutItems.containsKey(id) && checkedEditShortcutItems.get(id) ) {
				numberOfSelectedItems++;
			}
		}
		// Any exception, such as a header with no select-all checkbox, is swallowed and the box is
		// left unchanged.
		try {
			if (numberOfTotalItems == numberOfSelectedItems) {
				((CheckBox)selectAllView.findViewById(R.id.cbSelectAll)).setChecked(true);
			} else {
				((CheckBox)selectAllView.findViewById(R.id.cbSelectAll)).setChecked(false);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Applies one checked state to every child of a group and skips master rows. It returns early,
	 * leaving the remaining children untouched, if a child resolves to no id or the map is null.
	 */
	private void setCheckedForAllItems(int groupPosition, boolean checked) {
		int numOfChilds = getChildrenCount(groupPosition);
		String id;
		for (int i = 0 ; i < numOfChilds ; i++) {
			Object obj = getChild(groupPosition, i);
			id = null;
			if (obj instanceof Device) {
				id = ((Device)obj).getDeviceGuid();
			} else if (obj instanceof String) {
				id = (String)obj;
				if (id.startsWith(MASTER_CONTROL_PREFIX))
					continue;
			} else if (obj instanceof CondensedProgram) {
				id = Integer.toString(((CondensedProgram) obj).getId());
			}
			if (id == null)
				return;
			if (checkedEditShortcutItems == null) {
				return;
			}
			if (checked) {
				//check
				if(!(checkedEditShortcutItems.containsKey(id)&&(checkedEditShortcutItems.get(id)))) {
					if (obj instanceof String) {
						// The info keys are turned into dashboard data objects before the
						// callback. Weather becomes a WeatherData with fixed field values, and the
						// device log becomes a list holding one Inbox entry.
						if("weather".equals(obj)){
							obj = new WeatherData();
							((WeatherData)obj).setTemperature("79.0");
							((WeatherData)obj).setCity("Lakeland");
							((WeatherData)obj).setState("FL");
							((WeatherData)obj).setDescription("");
							((WeatherData)obj).setIconkey("02");
						} else if("deviceLog".equals(obj)){
							obj = new ArrayList<Inbox>();
							Inbox inboxItem = new Inbox();
							inboxItem.setDeviceId(DLAppData.instance().getAlarmManagerID());
							inboxItem.setDeviceType("digital-life-controller");
							// The log entry is stamped with the current time in milliseconds.
							inboxItem.setTimestamp(System.currentTimeMillis());
							inboxItem.setName(context.getString(R.string.deviceLog));
							((ArrayList)obj).add(inboxItem);
						}
					}
					// Every item added by select-all uses the small size.
					addShortcutItems.addItemToCloneList(obj, "small");
					checkedEditShortcutItems.put(id, true);
				}
			} else {
				//uncheck
				removeFromTheClonedList(obj);
				// The key is removed rather than set to false. The next bind of that row records
				// it as false again.
				checkedEditShortcutItems.remove(id);
			}
		}
	}

	/**
	 * Finds the first device item whose first id equals the device GUID, ignoring case. It
	 * replaces that item with a new one from getItemObject, which also records the size in
	 * cameraWidgetSize and gives the item the position after the current list size.
	 */
	private void editCameraSize(Object obj, String cameraSize){
		int removePosition = -1;

		for (int i = 0; i < dashBoardItems.size(); i++) {
			if("deviceType".equals(dashBoardItems.get(i).getIdentifier())){
				if(((String) ((DeviceData) dashBoardItems.get(i).getData()).getDeviceIds().get(0)).equalsIgnoreCase(((Device)obj).getDeviceGuid())){
					removePosition =  i;
					break;
				}
			}
		}
		dashBoardItems.set(removePosition,getItemObject(obj,cameraSize));
		DLAppData.instance().getDevicesOnDashBoard();
	}
	/**
	 * Removes the dashboard entry matching a list child. Master-control strings split their
	 * grouped item back into one item per device. Device, navigation, weather, care, log, program
	 * and other string children each remove their first match. Door and light devices inside a
	 * group that still has a master keep the group and drop only their own id.
	 */
	private void removeFromTheClonedList(Object obj){
		if("controlAllDoors".equalsIgnoreCase((String.valueOf(obj)))) {
			ArrayList<String> devicId = new ArrayList<>();
			for(Item item : dashBoardItems){
				if("deviceType".equals(item.getIdentifier()) && item.getData() instanceof DeviceData && "door-lock".equals(((DeviceData)item.getData()).getType())){
					DeviceData data = (DeviceData) item.getData();
					devicId = data.getDeviceIds();
					// Removing inside the for-each is followed at once by break, so iteration
					// never resumes over the changed list.
					dashBoardItems.remove(item);
					//Set if master control is not available as of now
					DLAppData.instance().setFlagForDoorLocksMasterControl(false);
					break;
				}
			}
			// Each former member becomes its own item at the end of the list. For example,
			// removing a group item holding [a, b] from five items leaves four, so a gets position
			// 5 and b gets position 6.
			for(String id : devicId) {
				Data dataObj = new Data();
				Item itemObj = new Item();
				Layout layoutObj = new Layout();
				ArrayList<String> strings = new ArrayList<>();
				strings.add(id);
				dataObj.setDeviceIds(strings);
				dataObj.setType("door-lock");
				dataObj.isMasterPresent(false);
				itemObj.setIdentifier("deviceType");
				itemObj.setData(dataObj);
				layoutObj.setPosition(dashBoardItems.size() + 1);
				itemObj.setLayout(layoutObj);
				dashBoardItems.add(itemObj);
			}
		} else if("controlAllLights".equalsIgnoreCase((String.valueOf(obj)))) {
			ArrayList<String> devicId = new ArrayList<>();
			for(Item item : dashBoardItems){
				if("deviceType".equals(item.getIdentifier()) && item.getData() instanceof DeviceData && "light-control".equals(((DeviceData)item.getData()).getType())){
					DeviceData data = (DeviceData) item.getData();
					devicId = data.getDeviceIds();
					dashBoardItems.remove(item);
					//Set if master control is not available as of now
					DLAppData.instance().setFlagForLightsMasterControl(false);
					break;
				}

			}
			for(String id : devicId) {
				Data dataObj = new Data();
				Item itemObj = new Item();
				Layout layoutObj = new Layout();
				ArrayList<String> strings = new ArrayList<>();
				strings.add(id);
				dataObj.setDeviceIds(strings);
				dataObj.setType("light-control");
				dataObj.isMasterPresent(false);
				itemObj.setIdentifier("deviceType");
				itemObj.setData(dataObj);
				layoutObj.setPosition(dashBoardItems.size() + 1);
				itemObj.setLayout(layoutObj);
				dashBoardItems.add(itemObj);
			}
		} else if(this.devices == null){
			for(Item item : dashBoardItems){
				if("deviceType".equals(item.getIdentifier())){
					ArrayList<String> devicId = ((DeviceData) item.getData()).getDeviceIds();
					if(obj instanceof Device && devicId.contains(((Device)obj).getDeviceGuid())){
						// Devices other than door locks and lights lose their whole item.
						if(!("door-lock".equals(((Device)obj).getDeviceType()) || "light-control".equals(((Device)obj).getDeviceType()))) {
							dashBoardItems.remove(item);
							DLAppData.instance().getDevicesOnDashBoard();
						} else {
							// With a master present, only this GUID is dropped from the group's id
							// list, and the item gets a new Data object that keeps the master
							// flag. For example, [a, b, c] minus b becomes [a, c] with the master
							// still set.
							if(((DeviceData)item.getData()).isMasterPresent()) {
								//The master control is still there as we are removing only one device.
								devicId.remove(((Device) obj).getDeviceGuid());
								Data dataObj = new Data();
								dataObj.setDeviceIds(devicId);
								dataObj.setType(((Device) obj).getDeviceType());
								dataObj.isMasterPresent(true);
								item.setData(dataObj);
								DLAppData.instance().getDevicesOnDashBoard();
							} else {
								dashBoardItems.remove(item);
								DLAppData.instance().getDevicesOnDashBoard();
							}
						}
						// Camera devices also lose their stored widget size.
						if(("camera".equals(((Device)obj).getDeviceType())) || "nestcam".equalsIgnoreCase(((Device)obj).getDeviceType())){
							DLAppData.instance().cameraWidgetSize.remove(((Device)obj).getDeviceGuid());
						}
						// Returning right after the first removal keeps the for-each from
						// continuing over the changed list.
						return;
					}
				}
				else if(obj instanceof NavigationShortcutData && item.getData() instanceof NavigationShortcutData){
					// Navigation shortcuts match on an equal target.
					if(((NavigationShortcutData)obj).getTarget().equals(((NavigationShortcutData) item.getData()).getTarget())){
						dashBoardItems.remove(item);
						DLAppData.instance().getDevicesOnDashBoard();
						return;
					}
				}else if(obj instanceof WeatherData && (("weather".equals(item.getIdentifier()) || item.getData() instanceof WeatherData))){
					dashBoardItems.remove(item);
					DLAppData.instance().getDevicesOnDashBoard();
					return;
				}else if(obj instanceof CareData && item.getData() instanceof CareData){
					dashBoardItems.remove(item);
					DLAppData.instance().getDevicesOnDashBoard();
					return;
				}else if(obj instanceof ArrayList){
					// The device log list is recognized by its first element being an Inbox.
					if(((ArrayList)obj).get(0) instanceof Inbox && item.getIdentifier().equals("deviceLog")){
						dashBoardItems.remove(item);
						DLAppData.instance().getDevicesOnDashBoard();
						return;
					}
				}else if(obj instanceof CondensedProgram) {
					if("program".equals(item.getIdentifier())){
						Integer clonedProgramId = ((ProgramId)item.getData()).getProgramId();
						Integer programId =  ((CondensedProgram)obj).getId();
						// Program ids are compared by value, and an item is removed only when both
						// ids are present.
						if(clonedProgramId != null && programId != null && clonedProgramId.compareTo(programId) == 0) {
							dashBoardItems.remove(item);
							DLAppData.instance().getDevicesOnDashBoard();
							return;
						}
					}
				} else if (obj instanceof String && obj.equals(item.getIdentifier())) {
					dashBoardItems.remove(item);
					DLAppData.instance().getDevicesOnDashBoard();
					return;
				}
			}
		}else {
			devices.remove(((Device)obj).getDeviceGuid());
		}
	}

	/**
	 * Builds a dashboard item for a device, holding that single id, its type and master set to
	 * false. Camera types get a size of "large" or "small". Every Device records the given size in
	 * cameraWidgetSize. Any other object gets an item with only a layout and no data.
	 */
	private Item getItemObject(Object obj,String cameraSize){
		Item item = new Item();
		Layout layout = new Layout();
		Data data = null;
		if(obj instanceof Device){
			data = new Data();
			ArrayList<String> list = new ArrayList<String>();
			list.add(((Device)obj).getDeviceGuid());
			item.setIdentifier("deviceType");
			data.setDeviceIds(list);
			data.setType(((Device)obj).getDeviceType());
			data.isMasterPresent(false);
			item.setData(data);
			if("nestcam".equalsIgnoreCase(((Device)obj).getDeviceType()) || "camera".equalsIgnoreCase(((Device)obj).getDeviceType())  ){
				if("large".equalsIgnoreCase(cameraSize)){
					layout.setSize("large");
				}else{
					layout.setSize("small");
				}
				item.setLayout(layout);
			}
			DLAppData.instance().cameraWidgetSize.put(((Device)obj).getDeviceGuid(), cameraSize);
		}
		// Positions are 1-based and placed after the end of the list. For example, with 6 items
		// the new item gets position 7.
		layout.setPosition(dashBoardItems.size()+1);
		item.setLayout(layout);
		return item;
	}

	// Returns-> Map of all dashboard items and there respective deviceIDs if it has any deviceIDs
	private Map<String, Item> getDashBoardDevices() {
		// Fetches the cloned list again rather than reading dashBoardItems.
		ArrayList<Item> clonedItems = DLAppData.instance().getClonedCustomizedDashboardItemList();
		Map<String, Item> allDashboardDevices = new HashMap<String, Item>();
		Iterator<Item> iteratorAll = clonedItems.iterator();
		while(iteratorAll.hasNext()) {
			Item item = iteratorAll.next();
			//Whether dashboard Item Element is Device or NavigationShortcuts
			if("deviceType".equals(item.getIdentifier())){
				DeviceData data ;
				Object obj = item.getData();

				if(obj instanceof  DeviceData){
					data = (DeviceData) obj ;
					// If several light or door-lock items exist, the master flag from the last one
					// read wins.
					if("light-control".equals(data.getType())){
						DLAppData.instance().setFlagForLightsMasterControl(data.isMasterPresent());
					} else if ("door-lock".equals(data.getType())){
						DLAppData.instance().setFlagForDoorLocksMasterControl(data.isMasterPresent());
					}
					Iterator<String> iteratorDevices = data.getDeviceIds().iterator();
					while(iteratorDevices.hasNext()) {
						String deviceKey = iteratorDevices.next();
						allDashboardDevices.put(deviceKey, item);
					}
				} 
			}else if("weather".equals(item.getIdentifier())){
				allDashboardDevices.put("weather", item);
			}else if("navigation".equals(item.getIdentifier())){
				// Navigation items are keyed by their target.
				allDashboardDevices.put(((NavigationShortcutData)item.getData()).getTarget(), item);
			}
			else if("deviceLog".equals(item.getIdentifier())){
				allDashboardDevices.put("deviceLog", item);
			}
			else if("program".equals(item.getIdentifier())){
				Object data = item.getData();
				if(data instanceof  ProgramId) {
					// Program items use the decimal id string, matching the keys that getChildView
					// checks for program rows.
					allDashboardDevices.put(Integer.toString(((ProgramId) data).getProgramId()), item);
				}
			}
		 }
		return allDashboardDevices;
	}	
	/**
	 * Ids are positions, so they change whenever the group data is rebuilt.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
