/*
 * Interprets the security panel's "system-status" label by keyword matching and maps it to alarm,
 * disarming, arming, disarmed or armed. The no-argument methods read the label from the alarm
 * manager device. The label-taking overloads and the UI methods work on a label the caller
 * supplies. Icon, text and mode text all check the states in the same priority order. The wording
 * depends on whether the first gateway has professional monitoring.
 */
package com.att.digitallife.utilities;

import android.content.Context;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;

import org.apache.commons.lang.StringUtils;

public class ArmStateHelper
{
	private static final String STATE_ALARM = "Alarm";
	private static final String STATE_POLICE_REMOTE = "PoliceRemote";
	private static final String STATE_FIRE_REMOTE = "FireRemote";
	private static final String STATE_MEDICAL_REMOTE = "MedicalRemote";

	public static String getCurrentSystemStateLabel()
	{
		String systemStateLabel = "";
		// Reads the attribute from the device whose id matches the alarm manager id; with no such
		// device the result is an empty string.
		final String securitySystemId = DLAppData.instance().getAlarmManagerID();
		final Device device = DLAppData.instance().getDeviceDataController().getDevicesById().get(securitySystemId);
		if(device != null)
		{
			systemStateLabel = device.getAttributeValue("system-status");
		}
		return systemStateLabel;
	}

	public static boolean isSystemArmingOrArmed()
	{
		final String currentState = getCurrentSystemStateLabel();
		// An empty label contains no "Home", so a missing device counts as arming or armed.
		return !currentState.contains("Home");
	}

	/**
	 * Substring matches, so any label that mentions one of these words counts as an alarm state.
	 */
	public static boolean isAlarmed(String currentState)
	{
		return (currentState.contains(STATE_ALARM)
				|| currentState.contains(STATE_POLICE_REMOTE)
				|| currentState.contains(STATE_FIRE_REMOTE)
				|| currentState.contains(STATE_MEDICAL_REMOTE));
	}

	public static boolean isArmed()
	{
		final String currentState = getCurrentSystemStateLabel();
		if (isAlarmed(currentState))
		{
			return true;
		}
		// Only the first word decides: "Away ExitDelay" splits to "Away" and counts as armed,
		// while "Home ExitDelay" does not. An empty label splits to one empty word and returns
		// false.
		String[] states = currentState.split(" ");
		return states[0].contains("Stay")
				|| states[0].contains("Instant")
				|| states[0].contains("Away");
	}


	public static boolean isDisarming()
	{
		return isDisarming(getCurrentSystemStateLabel());
	}

	public static boolean isDisarming(String currentState)
	{
		// Disarming means the panel still reports a non-Home state while the app's last operation
		// was "Home" and its command-acknowledge flag is set.
		return !currentState.contains("Home") && "Home".equals(DLAppData.instance().getOperation()) && DLAppData.instance().getCmdAckListener();
	}

	public static boolean isArming()
	{
		return isArming(getCurrentSystemStateLabel());
	}

	public static boolean isArming(String currentState)
	{
		// Exact matches only; a label with extra words or different case does not count as arming.
		return "Home ExitDelay".equals(currentState) || "Home Bypass".equals(currentState);
	}

	public static boolean isBypassing()
	{
		return "Home Bypass".equals(getCurrentSystemStateLabel());
	}

	/**
	 * Styles the given TextView rather than returning an id. Checks run in priority order: alarm,
	 * disarming, arming, disarmed, and armed as the fallback. Disarmed means the first word
	 * contains "Home" or, ignoring case, "off".
	 */
	public static void getArmStateIconResId(String currentState, TextView icon, Context context)
	{
		String[] states = currentState.split(" ");
		if (isAlarmed(currentState))
		{
			icon.setBackgroundResource(R.drawable.shape_icon_active);
			icon.setText(R.string.locked_unicode);
			icon.setTextColor(context.getResources().getColor(R.color.color_white));
			icon.setContentDescription(icon.getContext().getString(R.string.alarm));
		}
		else if (ArmStateHelper.isDisarming(currentState))
		{
			icon.setBackgroundResource(R.drawable.shape_icon_active);
			icon.setText(R.string.locked_unicode);
			icon.setTextColor(context.getResources().getColor(R.color.color_white));
			icon.setContentDescription(icon.getContext().getString(R.string.disarming));
		}
		else if (ArmStateHelper.isArming(currentState))
		{
			icon.setBackgroundResource(R.drawable.shape_circular_ring_icon_border);
			icon.setText(R.string.unlocked_unicode);
			icon.setTextColor(context.getResources().getColor(R.color.colorTextDark));
			icon.setContentDescription(icon.getContext().getString(R.string.arming));
		}
		else if(states[0].contains("Home") || StringUtils.lowerCase(states[0]).contains("off"))
		{
			icon.setBackgroundResource(R.drawable.shape_circular_ring_icon_border);
			icon.setText(R.string.unlocked_unicode);
			icon.setTextColor(context.getResources().getColor(R.color.colorTextDark));
			icon.setContentDescription(icon.getContext().getString(R.string.disarmed));
		}
		else
		{
			icon.setBackgroundResource(R.drawable.shape_icon_active);
			icon.setText(R.string.locked_unicode);
			icon.setTextColor(context.getResources().getColor(R.color.color_white));
			icon.setContentDescription(icon.getContext().getString(R.string.armed));
		}
	}

	/**
	 * Uses the same priority order as the icon. For arming, disarmed and armed, the monitored
	 * wording is chosen only when the first gateway exists and reports professional monitoring;
	 * otherwise the self_ variant is used.
	 */
	public static String getArmStateText(Context context, String currentState)
	{
		if (isAlarmed(currentState))
		{
			return context.getString(R.string.alarm);
		}
		else if (ArmStateHelper.isDisarming(currentState))
		{
			return context.getString(R.string.disarming);
		}
		else if (ArmStateHelper.isArming(currentState))
		{
			Gateway gateway = getFirstGateway();
			return (gateway != null && gateway.isProfessionalMonitoring()) ? context.getString(R.string.arming) : context.getString(R.string.self_arming);
		}
		else
		{
			Gateway gateway = getFirstGateway();
			String[] states = currentState.split(" ");
			if(states[0].contains("Home") || StringUtils.lowerCase(states[0]).contains("off"))
			{
				return gateway != null && gateway.isProfessionalMonitoring() ? context.getString(R.string.disarmed) : context.getString(R.string.self_disarmed);
			}
			else
			{
				return (gateway != null && gateway.isProfessionalMonitoring()) ? context.getString(R.string.armed) : context.getString(R.string.self_armed);
			}
		}
	}

	/**
	 * Gives the arm mode label. Disarming and arming both show the arming dot indicator, and an
	 * alarm gives "". A first word matching none of Home/off, Stay, Instant or Away also gives "".
	 */
	public static String getArmStateTypeText(Context context, String currentState)
	{
		if (isAlarmed(currentState))
		{
			return "";
		}
		else if (ArmStateHelper.isDisarming(currentState))
		{
			return context.getString(R.string.arming_dot_indicator);
		}
		else if ("Home ExitDelay".equals(currentState) || "Home Bypass".equals(currentState))
		{
			return context.getString(R.string.arming_dot_indicator);
		}
		else
		{
			Gateway gateway = getFirstGateway();
			String[] states = currentState.split(" ");
			if(states[0].contains("Home") || StringUtils.lowerCase(states[0]).contains("off"))
			{
				return (gateway != null && gateway.isProfessionalMonitoring()) ? context.getString(R.string.home_off) : context.getString(R.string.self_home_off);
			}
			else if(states[0].contains("Stay"))
			{
				return gateway != null && gateway.isProfessionalMonitoring() ? context.getString(R.string.stay) : context.getString(R.string.self_stay);
			}
			else if(states[0].contains("Instant"))
			{
				return gateway != null && gateway.isProfessionalMonitoring() ? context.getString(R.string.instant) : context.getString(R.string.self_instant);
			}
			else if(states[0].contains("Away"))
			{
				return gateway != null && gateway.isProfessionalMonitoring() ? context.getString(R.string.away) : context.getString(R.string.self_away);
			}
			else
			{
				return "";
			}
		}
	}

	/**
	 * Takes element 0 of the user details' gateway list; if that entry is null, callers fall back
	 * to the self_ wording.
	 */
	private static Gateway getFirstGateway()
	{
		return DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
	}
}
