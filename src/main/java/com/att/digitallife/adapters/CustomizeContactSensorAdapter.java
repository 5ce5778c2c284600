/*
 * Shows each contact-sensor device as a row whose checkbox reflects its arm state, collects taps
 * as pending toggles, and sends them as arm-state change requests. The constructor fetches the
 * device map and icon map from the app singleton once. getView draws each checkbox from either the
 * pending map or the stored attribute. onItemClick adds or removes a pending entry keyed by device
 * GUID and flips the checkbox in place. sendChangeDeviceAttribute turns every pending entry into a
 * request, so devicesForUpdate is the state the three methods share.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.BaseListAdapater;
import com.att.digitallife.controllers.DeviceChangeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomizeContactSensorAdapter extends BaseListAdapater implements
		AdapterView.OnItemClickListener {

	private Context context;
	private Integer iconID;
	/**
	 * Kept across getView calls, so a device with no "name" attribute shows the name left over
	 * from an earlier row.
	 */
	private String childValue;
	/**
	 * Device lists grouped by type; only the "contact-sensor" key is read.
	 */
	private Map<String, ArrayList<Device>> deviceMapType = null;
	private Map<String, Integer> iconMap = null;
	private String contact = "Contact Sensor";
	/**
	 * Pending toggles: device GUID mapped to the arm state the device had when first tapped.
	 * Presence of a key means a change is queued.
	 */
	private Map<String, String> devicesForUpdate = null;

	/**
	 * The pending map starts empty, so every row first shows its stored arm state.
	 */
	public CustomizeContactSensorAdapter(Context context) {
		super(context);
		this.context = context;
		iconMap = DLAppData.instance().getDeviceToBlackIconMap();
		deviceMapType = DLAppData.instance().getDeviceDataController().getDevicesOfType("contact-sensor");
		devicesForUpdate = new HashMap<String, String>();
	}


	@Override
	protected List getDataList() {
		return deviceMapType.get("contact-sensor");
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCount() {
		// Returns 0 when the map is null or empty; otherwise the size of the contact-sensor list.
		if (deviceMapType != null && deviceMapType.size() > 0) {
			return getDataList().size();
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		 ViewHolderItem viewHolder;
	        if (view == null) {
	           
	        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.devicelog_device_list_layout, null);
	            viewHolder = new ViewHolderItem();
	            
	            // well set up the ViewHolder
	            viewHolder.textViewItem = (TextView) view.findViewById(R.id.deviceName);
	            viewHolder.icon = (TextView) view.findViewById(R.id.deviceIcon);
	            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.selectionCheckBox);
	            
	            // store the holder with the view.
	            view.setTag(viewHolder);
	            
	        } else {
	            // we've just avoided calling findViewById() on resource everytime
	            // just use the viewHolder
	            viewHolder = (ViewHolderItem) view.getTag();
	        }

				// The instanceof test also rejects null entries, leaving such a recycled row
				// unchanged.
				if (deviceMapType.get("contact-sensor") != null
						&& deviceMapType.get("contact-sensor").get(position) instanceof Device) {
					
					Device contactDevice = deviceMapType.get("contact-sensor").get(position);
					// Device types missing from the icon map fall back to the "NOT_FOUND" entry.
					iconID = iconMap.get(contactDevice.getDeviceType());

					if (iconID == null) {
						iconID = iconMap.get("NOT_FOUND");
					}

					for (Iterator iterator = contactDevice.getAttributes()
							.iterator(); iterator.hasNext();) {
						final Attribute option = (Attribute) iterator.next();

						if ("name".equals(option.getLabel())) {
							childValue = option.getValue();
						}
						if ("arm-state".equalsIgnoreCase(option.getLabel())) {
						
							// a pending toggle shows the opposite of the stored state
							if (devicesForUpdate != null && devicesForUpdate.containsKey(contactDevice.getDeviceGuid())) {
								// Example: a device stored as armed and tapped once has "armed"
								// recorded, so its box shows unchecked, the state it will be sent
								// to.
								if ("armed".equalsIgnoreCase(devicesForUpdate.get(contactDevice.getDeviceGuid()))) {
									viewHolder.checkbox.setChecked(false);
								} else {
									viewHolder.checkbox.setChecked(true);
								}
							} else {
								if ("armed".equalsIgnoreCase(option.getValue())) {
									viewHolder.checkbox.setChecked(true);
								} else {
									viewHolder.checkbox.setChecked(false);
								}
							}
							
						}
					}

					viewHolder.textViewItem.setText(childValue.trim());
					viewHolder.textViewItem.setTag(contactDevice.getDeviceGuid());
					String devGuid=contactDevice.getDeviceGuid();
					viewHolder.checkbox.setTag(devGuid);
					if (iconID != null) {
						// The icon is a string resource shown as text, so the int is passed to
						// setText as a resource id.
						viewHolder.icon.setText(iconID.intValue());
					}
				} 
		
		return view;
	}
	
	
	public static class ViewHolderItem {
        TextView textViewItem;
        LinearLayout layout;
        CheckBox checkbox;
        TextView icon;
    }

    @Override
    public void onItemClick(AdapterView<?> listview, View view, int position, long id) {

		if (deviceMapType.get("contact-sensor") != null && deviceMapType.get("contact-sensor").get(position) != null) {
			Device contactDeviceItem = deviceMapType.get("contact-sensor").get(position);

			// A second tap on a pending row cancels the entry, returning it to its stored state.
			if (devicesForUpdate != null && devicesForUpdate.containsKey(contactDeviceItem.getDeviceGuid())) {
				devicesForUpdate.remove(contactDeviceItem.getDeviceGuid());
			} else {
				// With no pending entry the checkbox still shows the stored state, so its value
				// before the flip is what gets recorded. Example: checked means "armed" is stored,
				// then the box is unchecked below.
				if (((CheckBox) view.findViewById(R.id.selectionCheckBox)).isChecked()) {
					devicesForUpdate.put(contactDeviceItem.getDeviceGuid(), "armed");
				} else {
					devicesForUpdate.put(contactDeviceItem.getDeviceGuid(), "disarmed");
				}
			}

			// Flips the visible checkbox now so the row matches the pending intent without waiting
			// for a redraw.
			if (((CheckBox) view.findViewById(R.id.selectionCheckBox)).isChecked()) {
				((CheckBox) view.findViewById(R.id.selectionCheckBox)).setChecked(false);

			} else {
				((CheckBox) view.findViewById(R.id.selectionCheckBox)).setChecked(true);
			}
			
		}
		
	}

	public void sendChangeDeviceAttribute() {

		// Sends one request per pending entry; entries are not removed here.
		for (Map.Entry<String, String> devices : devicesForUpdate.entrySet()) {
			String attributeValue = devices.getValue();

			// The recorded value is the old state, so the target is its inverse: "armed" becomes
			// "disarmed", and anything else, including "disarmed", becomes "armed".
			if ("armed".equalsIgnoreCase(attributeValue)) {
				attributeValue = "disarmed";
			} else {
				attributeValue = "armed";
			}

			// Arguments are the GUID, the attribute name, the new value and the recorded old
			// value.
			DeviceChangeRequest deviceChangeRequest =  new DeviceChangeRequest(
					devices.getKey(), "arm-state", attributeValue, devices.getValue());
			
			DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest);
		}
    }

}
