/*
 * Lists devices with a name, a localized state label and a type icon glyph per row. getView fills
 * a cached holder and asks getDeviceState for the label. getDeviceState first checks the alert
 * service for alerts on the device's GUID, and if there are any it joins them after a localized
 * "alert" prefix through getTranslation. Otherwise it picks a label from the device type and one
 * type-specific attribute, with an offline status checked before any type.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

import java.util.ArrayList;
import java.util.Map;

public class DL_BypassedDevicesAdapter extends ArrayAdapter<Device>
{
	private Context context;
	private ArrayList<Device> bypassDeviceList;
	private Map<String, Integer> deviceIconMap;

	public DL_BypassedDevicesAdapter(Context context, ArrayList<Device> objects)
	{
		// Rows come from getView's own inflation, so the layout given to the superclass is not
		// used for them.
		super(context, R.layout.device_bypass_view, objects);

		this.context = context;
		// Keeps the same list the superclass counts, so positions in getView index it directly.
		this.bypassDeviceList = objects;
		deviceIconMap = DLAppData.instance().getDeviceToSmallIconMap();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with false applies the parent's layout params without attaching the
			// row.
			convertView = inflater.inflate(R.layout.device_bypass_cell_view, parent, false);

			Holder holder = new Holder();
			holder.tvLocationName = (TextView) convertView.findViewById(R.id.locationName);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.status);
			holder.imIcon = (TextView) convertView.findViewById(R.id.deviceIcon);

			convertView.setTag(holder);
		}

		// Read from the tag for both new and recycled rows.
		Holder holder = (Holder) convertView.getTag();

		// A null entry leaves a recycled row showing its previous contents.
		if (bypassDeviceList.get(position) != null)
		{
			holder.tvLocationName.setText(bypassDeviceList.get(position).getAttributeValue(
					"name"));
			holder.tvStatus.setText(this.getDeviceState(bypassDeviceList.get(position)));

			// Types missing from the icon map clear the glyph, so a recycled row does not keep
			// another device's icon.
			if (deviceIconMap.get(bypassDeviceList.get(position).getDeviceType()) != null)
			{
				holder.imIcon.setText(deviceIconMap.get(bypassDeviceList.get(position)
						.getDeviceType()).intValue());
			}
			else
			{
				holder.imIcon.setText("");
			}
		}

		return convertView;
	}

	private class Holder
	{
		public TextView tvLocationName;
		public TextView tvStatus;
		public TextView imIcon;
	}

	private String getDeviceState(Device device)
	{
		// Any alert list present for the GUID takes priority over the attribute-based state.
		if (DLAppData.instance().getRestManager().getAlertService().getAlerts().getAlerts()
				.get(device.getDeviceGuid()) != null)
		{
			ArrayList<Alert> al = DLAppData.instance().getRestManager().getAlertService()
					.getAlerts().getAlerts().get(device.getDeviceGuid());

			StringBuilder alertString = new StringBuilder();
			alertString.append(context.getString(R.string.alert));
			// Example: alerts TAMPER then LOW_BATTERY give "<alert>/<tamper>/<low battery>" in the
			// localized strings. An empty list gives only the prefix.
			for (Alert alert : al)
			{
				alertString.append("/" + this.getTranslation(alert.getType()));
			}
			return alertString.toString();
		}

		// A status of "2" shows offline for every device type.
		if (device.getAttributeValue("status").equals("2"))
		{
			return context.getString(R.string.offline);
		}
		else
		{
			// Each type compares one attribute with exact-case equals, and any unmatched value
			// falls to that type's last branch. Example: light-control with "switch" anything but
			// "on" shows off.
			if (device.getDeviceType().equals("light-control"))
			{
				if (device.getAttributeValue("switch").equals("on"))
				{
					return context.getString(R.string.on);
				}
				else
				{
					return context.getString(R.string.off);
				}
			}
			else if (device.getDeviceType().equals("indoor-siren"))
			{
				// Siren command maps "on" to on and "chirp" to the chirp string; any other value
				// shows mute.
				if (device.getAttributeValue("command").equals("on"))
				{
					return context.getString(R.string.on);
				}
				else if (device.getAttributeValue("command").equals("chirp"))
				{
					return context.getString(R.string.chip);
				}
				else
				{
					return context.getString(R.string.mute);
				}
			}
			else if (device.getDeviceType().equals("contact-sensor")
					|| device.getDeviceType().equals("garage-door-sensor"))
			{
				// Contact and garage-door sensors share the contact-state mapping: "unknown",
				// "closed", else open.
				if (device.getAttributeValue("contact-state").equals("unknown"))
				{
					return context.getString(R.string.unknown);
				}
				else if (device.getAttributeValue("contact-state").equals("closed"))
				{
					return context.getString(R.string.closed);
				}
				else
				{
					return context.getString(R.string.open);
				}
			}
			else if (device.getDeviceType().equals("door-lock"))
			{
				// Only the value "lock" shows locked; every other value shows unlocked.
				if (device.getAttributeValue("lock").equals("lock"))
				{
					return context.getString(R.string.lock);
				}
				else
				{
					return context.getString(R.string.unlock);
				}
			}
			else if (device.getDeviceType().equals("smart-plug"))
			{
				if (device.getAttributeValue("dlap").equals("on"))
				{
					return context.getString(R.string.on);
				}
				else
				{
					return context.getString(R.string.off);
				}
			}
			else if (device.getDeviceType().equals("water-shutoff"))
			{
				if (device.getAttributeValue("valve").equals("open"))
				{
					return context.getString(R.string.open);
				}
				else
				{
					return context.getString(R.string.closed);
				}
			}
			else if (device.getDeviceType().equals("adl"))
			{
				if (device.getAttributeValue("operationalstate").equals("open"))
				{
					return context.getString(R.string.open);
				}
				else
				{
					return context.getString(R.string.closed);
				}
			}
			else if (device.getDeviceType().equals("garage-door-controller"))
			{
				// Garage-door-controller is three-way, with unknown for anything other than "open"
				// or "closed".
				if (device.getAttributeValue("garage-door-state").equals("open"))
				{
					return context.getString(R.string.open);
				}
				else if (device.getAttributeValue("garage-door-state").equals(
						"closed"))
				{
					return context.getString(R.string.closed);
				}
				else
				{
					return context.getString(R.string.unknown);
				}
			}
			else if (device.getDeviceType().equals("water-sensor"))
			{
				if (device.getAttributeValue("water-state").equals("dry"))
				{
					return context.getString(R.string.dry);
				}
				else if (device.getAttributeValue("water-state").equals("wet"))
				{
					return context.getString(R.string.wet);
				}
				else
				{
					return context.getString(R.string.unknown);
				}
			}
			else
			{
				// Any device type not listed above shows unknown.
				return context.getString(R.string.unknown);
			}
		}
	}

	/**
	 * Maps four alert type codes to localized strings; any other code is appended as the raw
	 * string.
	 */
	private String getTranslation(String str)
	{
		if (str.equals("TAMPER"))
			return context.getString(R.string.tamper);
		else if (str.equals("OFFLINE"))
			return context.getString(R.string.offline);
		else if (str.equals("LOW_BATTERY"))
			return context.getString(R.string.low_battery);
		else if (str.equals("AC_POWER_LOST"))
			return context.getString(R.string.ac_power_lost);
		else
			return str;
	}
}
