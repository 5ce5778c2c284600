/*
 * Base for widgets bound to one device. setItem reads the device ids, type, size and master flag
 * from a DeviceData payload. It then looks up the first id in the device service's map, or the
 * alarm manager's device for AlarmData, and caches that device's attributes. Subclasses build
 * their views in initializeComponents, which setItem posts after all that. Refresh requests are
 * ignored unless their device id matches this widget's device.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.att.app2.core.api.rest.data.Dashboard.AlarmData;
import com.att.app2.core.api.rest.data.Dashboard.DeviceData;
import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;

import java.util.ArrayList;

public abstract class BaseOneWayHomeWidgetLayout extends BaseHomeWidgetLayout {
	
	/**
	 * Stays null when the payload has no device ids or the map has no entry. attributeList is
	 * filled only when a device is found.
	 */
	protected Device device;
	protected DeviceData deviceData;
	protected String type;
	protected String size;
	protected Boolean isMasterPresent;
	protected ArrayList<String> deviceIds;
	protected ArrayList<Attribute> attributeList;

	public BaseOneWayHomeWidgetLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseOneWayHomeWidgetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseOneWayHomeWidgetLayout(Context context) {
		super(context);
		LLog.i("BaseOneWayHomeWidgetLayout", "Constructor");
	}

	protected abstract void initializeComponents();

	/**
	 * Left empty because the views are set up in initializeComponents, which setItem posts.
	 */
	@Override
	protected void initializeBaseComponents() {
		/*Do nothing*/
	}
	
	public void setItem(Item item) {
		// Runs first so contentView is inflated and non-null before the post below.
		super.setItem(item);
		if(item != null && item.getData() instanceof DeviceData) {
			deviceData = (DeviceData) item.getData();
			deviceIds = deviceData.getDeviceIds();
			type = deviceData.getType();
			size = deviceData.getSize();
			isMasterPresent = deviceData.isMasterPresent();

			if (deviceIds !=null && deviceIds.size()>0){
				device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceIds.get(0));
			}

		} else if (item != null && item.getData() instanceof AlarmData) {
			device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(DLAppData.instance().getAlarmManagerID());
		}
		if(device != null){
		// Attributes are read from the map's current entry for the device's GUID.
		attributeList = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(device.getDeviceGuid()).getAttributes();
		}
		// On the first call this is queued after the base class's post, so initializeComponents
		// runs after initializeBaseComponents and after the drag listeners are attached.
		contentView.post(new Runnable() {
			@Override
			public void run() {
				initializeComponents();
			}
		});
	}

	/**
	 * Matches labels ignoring case and returns the first match's value, so "Switch" finds a label
	 * "switch". Returns null for an empty list, a null name or no match.
	 */
	public String getAttributeValue(String attributeName) {
		if (attributeList == null || attributeList.size() == 0)
			return null;

		if (attributeName == null)
			return null;

		for (Attribute attr : attributeList) {
			if (attr != null
					&& attributeName.equalsIgnoreCase(attr.getLabel())) {
				return attr.getValue();
			}
		}
		return null;
	}
	
	public void refreshUI(String deviceGuid){
		if(device != null && device.getDeviceGuid().equals(deviceGuid)){
			this.refreshUI();
		}
	}
	/**
	 * Reloads the cached attributes before refreshing so the redraw sees the changed value. If the
	 * lookup fails, the old list is kept and the refresh still runs.
	 */
	public void refreshUI(DeviceChangeRequest deviceChangeRequest){
		if(device != null && device.getDeviceGuid().equals(deviceChangeRequest.getDeviceId())) {
			try {
				attributeList = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(this.device.getDeviceGuid()).getAttributes();
			}catch (Exception e){}
			this.refreshUI(deviceChangeRequest.getDeviceId());
		}
	}

}
