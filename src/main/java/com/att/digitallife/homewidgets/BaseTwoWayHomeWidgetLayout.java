package com.att.digitallife.homewidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;

/**
 * Adds writing: a widget can send attribute changes for its device through the device data
 * controller.
 */
public abstract class BaseTwoWayHomeWidgetLayout extends BaseOneWayHomeWidgetLayout {

	public BaseTwoWayHomeWidgetLayout(Context context) {
		super(context);
	}

	public BaseTwoWayHomeWidgetLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseTwoWayHomeWidgetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requests a change of a device attribute through the device data controller
	 * @param attributeName
	 * @param newValue
	 * @param oldValue
	 * @return -1 if there is no device, otherwise the controller's result
	 */
	public int sendChange(final String attributeName, final String newValue, final String oldValue){
		LLog.i("BaseTwoWayHomeWidgetLayout ", "sendChange");
		if(device == null){
			return -1;
		}
		DLAppData.instance().refreshClock(false);
		// The request names the widget's device guid, so a later refreshUI(DeviceChangeRequest)
		// for it reaches this widget.
		DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(device.getDeviceGuid(), attributeName, newValue, oldValue);
		return DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());
	}

}
