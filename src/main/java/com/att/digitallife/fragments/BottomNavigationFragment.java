/*
 * Builds the bottom navigation bar from a configured list of items, adds a central arm button
 * after the second item, and keeps that button's icon matched to the alarm manager device's
 * "system-status" attribute. onCreate loads the first gateway and the alarm manager device's
 * attributes. onCreateView inflates the layout and builds the items. onStart registers for alarm
 * and bypass-dismiss callbacks and draws the current state. Each alarm update re-reads the
 * attributes, and updateUiForSystemState turns the state string into the icon, the spinning ring
 * and the flag that blocks the arming overlay.
 */
package com.att.digitallife.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.SelfConnectDevice;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.digitallife.activity.ArmingOverlayActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.AlarmBypassHandler;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.utilities.DefaultFontTypefaceTextView;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/********************************************************************
 * 
 * 
 * This fragment takes care of the bottom navigation menu, arm/disarm navigation and the alarm observer callbacks.
 *
 *
 *
 ********************************************************************/
public class BottomNavigationFragment extends Fragment implements DLAlarmManager.AlarmManagerMessagesListener, AlarmBypassHandler.BypassWindowDismissListner
{
	/**
	 * Alarm manager device found in onCreate by DLAppData's alarm manager id; updateAlarmState
	 * uses its GUID to fetch fresh attributes.
	 */
	private Device device;
	/**
	 * Read by getSystemState and replaced on each alarm update; stays null if onCreate failed
	 * before filling it.
	 */
	private ArrayList<Attribute> attributeList;
	/**
	 * Bound in onStart, so updateArmStatusIcon can only run after onStart.
	 */
	private DefaultFontTypefaceTextView ftvArmStateIcon;
	private View rootView;
	/**
	 * Kept so onDestroy can unregister this listener; still null if onStart never ran.
	 */
	private DLAlarmManager dlAlarmManager = null;

	/**
	 * When the state contains "ALARM" and also this text, updateUiForSystemState does not treat it
	 * as urgent.
	 */
	private static final String PENDING_ALARM = "Pending";
	/**
	 * Set by updateUiForSystemState; while it is true, clicks on the arm button are ignored.
	 */
	private boolean bIsInUrgentAlertState = false;

	/**
	 * Set in setBottomNavItems, so showAlertFor and the colouring in refreshBottomNavSelection
	 * need onCreateView to have run first.
	 */
	private LinearLayout llBottomNav;

	/**
	 * Permission a master user must hold before the self connect badge is shown.
	 */
	private static final String DEVICE_DISCOVERY = "DEVICE_DISCOVERY";
	/**
	 * First gateway of the user; its capabilities decide whether a solution center click does
	 * anything.
	 */
	private Gateway gateway;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any failure is swallowed and the remaining steps are skipped, so device may be set while
		// attributeList stays null; getSystemState then returns null.
		try
		{
			gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
			device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(DLAppData.instance().getAlarmManagerID());
			// get the attribute list of the alarm manager device
			attributeList = device.getAttributes();
			// onCreateView has not run yet, so llBottomNav is null here and the item colouring
			// loop is skipped.
			refreshBottomNavSelection();
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{

		// With attachToRoot false, inflate returns the layout's own root, which the fragment
		// manager then adds to the container.
		rootView = inflater.inflate(R.layout.bottom_navigation, container, false);
		// Must follow inflation, because it looks up the item container inside rootView.
		setBottomNavItems();

		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		ftvArmStateIcon = rootView.findViewById(R.id.ftvArmStateIcon);
		dlAlarmManager = DLAppData.instance().getAlarmManager();
		dlAlarmManager.initEserviceListener();
		// Alarm updates arrive through updateAlarmState; the listener is removed only in
		// onDestroy.
		dlAlarmManager.addListener(this);
		dlAlarmManager.getAlarmBypassHandler().setBypassWindowDismissListner(this);
		// Draws from the attributes loaded in onCreate before any update arrives.
		updateUiForSystemState(getSystemState());
		// update the self connect badge after a short delay
		Handler handler = new Handler();
		// Reruns the badge update 1000 ms later, after the immediate update in onResume.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setSelfConnectCount();
			}
		}, 1000);
	}

	@Override
	public void onDestroy()
	{		
		super.onDestroy();
		// Guards the case where onStart never ran and no listener was added.
		if (dlAlarmManager != null)
		{
			dlAlarmManager.removeListener(this);
		}
	}
	
	@Override
	public void onResume() 
	{		
		super.onResume();
		// Recolours the items each time the screen returns, since the main activity title may have
		// changed while it was hidden.
		refreshBottomNavSelection();
		setSelfConnectCount();
	}



	/**
	 * Finds the item by the tag setBottomNavItems gives general items, which is the item string
	 * such as "programs"; untagged items are not found and nothing changes. INVISIBLE keeps the
	 * icon's space in the layout.
	 */
	void showAlertFor( String id, boolean show )
	{
		View v = llBottomNav.findViewWithTag(id);
		if ( v != null )
		{
			v.findViewById(R.id.alertIcon).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	void setSelfConnectCount()
	{
		TextView tvServicesCount = (TextView) rootView.findViewById(R.id.btmNavServicesBadge);

		// For any other user, or without DEVICE_DISCOVERY, the badge visibility is left as it is.
		// For example, counts [3, 0] show "3", and counts [0] leave the badge hidden.
		if(tvServicesCount != null && DLAppData.instance().getUserAuthentication()!=null &&
				DLAppData.instance().getUserAuthentication().isMaster() && DLAppData.instance().getUserAuthentication().getPermissions().contains(DEVICE_DISCOVERY)) {
			tvServicesCount.setVisibility(View.GONE);
			if(DLAppData.instance().getSelfConnectDevices() != null)
			{
				for (SelfConnectDevice selfConnectDevice : DLAppData.instance().getSelfConnectDevices())
				{
					// If several entries have a count above zero, the last one wins. The badge is
					// hidden first and shown again only for a count above zero.
					if (selfConnectDevice.getCount() > 0)
					{
						tvServicesCount.setVisibility(View.VISIBLE);
						tvServicesCount.setText(Integer.toString(selfConnectDevice.getCount()));
					}
				}
			}
		}
	}

	public void refreshBottomNavSelection()
	{
		// Without the main activity there is no title to compare against, so the programs alert is
		// not updated either.
		if ( DigitalLifeMainActivity.mainActivity == null )
			return;

		if ( llBottomNav != null )
		{
			for (int i = 0; i < llBottomNav.getChildCount(); i++)
			{
				// Children whose layout has no btmNavItemText view return null and are skipped.
				TextView v = llBottomNav.getChildAt(i).findViewById(R.id.btmNavItemText);
				if ( v != null )
				{
					// The case-insensitive match lets the case-changed item text match the title.
					// The matching item turns white and every other item turns colorPrimary4.
					if ( v.getText().toString().equalsIgnoreCase(DigitalLifeMainActivity.mainActivity.getmTitle().toString()) )
					{
						v.setTextColor(getResources().getColor(R.color.colorGenericWhite));
					}
					else
					{
						v.setTextColor(getResources().getColor(R.color.colorPrimary4));
					}
				}
			}
		}

		try
		{
			// The programs dot needs compliant programs, the SMS tool enabled as "Y" and
			// permission to edit push devices. An exception anywhere in this check hides the dot.
			if ( DLAppData.instance().stpCompliantPrograms != null && DLAppData.instance().stpCompliantPrograms.size() > 0 &&
					"Y".equalsIgnoreCase(DLAppData.instance().getDomainConfig().getEnableSmsTool()) && DLAppData.instance().canEditPushDevices() )
				showAlertFor( "programs", true );
			else
				showAlertFor( "programs", false );
		}
		catch ( Exception ex )
		{
			showAlertFor( "programs", false );
		}
	}

	void setBottomNavItems()
	{
		llBottomNav = rootView.findViewById(R.id.btmNavItems);
		// Clearing first lets a rebuild replace the items instead of adding duplicates.
		llBottomNav.removeAllViews();

		// Width 0 with weight 0.25 makes four items share the row's width, apart from the
		// fixed-size arm button.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.25f);

		// get the items to show from config
		ArrayList<String> bottomMenuList = null;
		ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
		// A null or empty config list falls back to the four defaults below.
		if ( configProperties != null && configProperties.getBottomMenuList() != null && configProperties.getBottomMenuList().size() > 0 )
		{
			bottomMenuList = configProperties.getBottomMenuList();
		}
		else
		{
			// defaults
			bottomMenuList = new ArrayList<String>();
			bottomMenuList.add("home");
			bottomMenuList.add("devices");
			bottomMenuList.add("programs");
			bottomMenuList.add("solution center");
		}

		// List.remove matches with equals, so only an exact lowercase "programs" entry is removed,
		// while the checks below ignore case.
		if ( ! DLAppData.instance().showProgramsMenu() )
			bottomMenuList.remove("programs");

		// add the items
		for (int i = 0; i < bottomMenuList.size(); i++)
		{
			String item = bottomMenuList.get(i);
			if ( item.equalsIgnoreCase("solution center") )
			{
				View v;
				// Example: with programs removed, the defaults leave home, devices and solution
				// center. Solution center then gets weight 0.5, so 0.25 + 0.25 + 0.5 fills the row
				// beside the arm button.
				if ( bottomMenuList.size() < 4 )
				{
					LinearLayout.LayoutParams lpwide = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.50f);
					v = getActivity().getLayoutInflater().inflate(R.layout.bottom_nav_item_solution_center_wide, null);
					llBottomNav.addView(v, lpwide);
				}
				else
				{
					v = getActivity().getLayoutInflater().inflate(R.layout.bottom_nav_item_solution_center, null);
					llBottomNav.addView(v, lp);
				}
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Acts only when the gateway reports the capability as the string "true"
						// and the app is not international; otherwise the click does nothing. The
						// URL comes from the first user device.
						if(gateway != null && "true".equals(gateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational()) {
							if(DLAppData.instance().getRestManager().getDeviceService().getUserDevices() == null || DLAppData.instance().getRestManager().getDeviceService().getUserDevices().size() <= 0) {
									return;
							}
							Device device = DLAppData.instance().getRestManager().getDeviceService().getUserDevices().get(0);
							String userDetailsSupportUrl	= device.getSupportUrl();

							if(DLAppData.instance().getUserAuthentication().isMaster()) {

								// remove the '&goto=workflow' part from the url, but only for master
								int index = userDetailsSupportUrl.indexOf("&goto=workflow");
								if (index >= 0) {
									userDetailsSupportUrl =  userDetailsSupportUrl.substring(0,index);
								}
								new GetATSWebTokenTask(getActivity(),userDetailsSupportUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								new GetATSWebTokenTask(getActivity(),userDetailsSupportUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				});
			}
			else if ( item.equalsIgnoreCase("self connect") )
			{
				View v;
				v = getActivity().getLayoutInflater().inflate(R.layout.bottom_nav_item_self_connect, null);
				llBottomNav.addView(v, lp);
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Only the "DL" domain reacts; it passes the fixed value "SCP" to the
						// token task instead of a URL.
						if (DLAppData.instance().getDomainConfig() != null && DLAppData.instance().getDomainConfig().getDomain().equalsIgnoreCase("DL")) {
							new GetATSWebTokenTask(getActivity(),"SCP").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				});
			}
			else
			{
				View v = getActivity().getLayoutInflater().inflate(R.layout.bottom_nav_item_general, null);
				DefaultFontTypefaceTextView ipTextView = v.findViewById(R.id.btmNavItemText);
				// The raw item string is the tag that showAlertFor searches for.
				v.setTag(item);
				ipTextView.setText(Utilities.updateTextCase(item));
				llBottomNav.addView(v, lp);

				if ( item.equalsIgnoreCase("home") )
				{
					v.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Each general item passes one number as both id and position: home 1,
							// devices 4, programs 5, cameras 13, my account 6, system settings 7.
							// Names with no branch here get a view without a click listener.
							navItemSelected(1, "", 1);
						}
					});
				}
				else if ( item.equalsIgnoreCase("devices") )
				{
					v.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							navItemSelected(4, "", 4);
						}
					});
				}
				else if ( item.equalsIgnoreCase("programs") )
				{
					v.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							navItemSelected(5, "", 5);
						}
					});
				}
				else if ( item.equalsIgnoreCase("cameras") )
				{
					v.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							navItemSelected(13, "", 13);
						}
					});
				}
				else if ( item.equalsIgnoreCase("my account") )
				{
					v.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							navItemSelected(6, "", 6);
						}
					});
				}
				else if ( item.equalsIgnoreCase("system settings") )
				{
					v.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							navItemSelected(7, "", 7);
						}
					});
				}
			}

			// after the second item, insert arming button
			if ( i == 1 )
			{
				View ipButtonView = getActivity().getLayoutInflater().inflate(R.layout.bottom_nav_item_alarm,
						null);

				// Converts 80 dp into pixels for the current screen density, giving a fixed square
				// that sits outside the weighted layout.
				int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
						getResources().getDisplayMetrics());
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(sizePx, sizePx);
				llBottomNav.addView(ipButtonView, lps);

				ipButtonView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// During an urgent alert the arming overlay is not opened.
						if ( bIsInUrgentAlertState )
							return;

						Intent intent = new Intent(getActivity(), ArmingOverlayActivity.class);
						startActivity(intent);
						// Replaces the default transition so the overlay slides in from the
						// bottom.
						getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_up);
					}
				});
			}
		}
	}

	void navItemSelected(int id, String title, Object position)
	{
		// The main activity handles the selection directly. Any other host stores the position as
		// pending and is finished.
		if ( getActivity() instanceof DigitalLifeMainActivity )
		{
			((DigitalLifeMainActivity) getActivity()).onNavigationDrawerItemSelected(id, title, position);
		}
		else
		{
			DLAppData.instance().setPendingNavigationItem(position);
			getActivity().finish();
		}

		// Recolours the items against the title as it stands after the selection.
		refreshBottomNavSelection();
	}

	/**
	 * From AlarmManagerMessagesListener listener interface
	 */
	@Override   
	public void updateAlarmState()
	{
		// Fetches the device again by GUID so the icon reflects the latest device map; on failure
		// the previous attributes are kept.
		if (device != null)
		{
			try
			{
				attributeList = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(device.getDeviceGuid()).getAttributes();
			}
			catch (Exception ex)
			{
			}
		}

		// runOnUiThread runs the view update on the UI thread, directly if this callback is
		// already on it.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateUiForSystemState(getSystemState());
			}
		});
	}


	@Override
	public void onBypassWindowDismiss()
	{
		// Once the bypass window closes, the ring stops and the icon is redrawn from the current
		// attributes.
		showProgress(false);
		updateUiForSystemState(getSystemState());
	}


	/**
	 * Branch order decides the result. "Away Alarm" is urgent, "Alarm Pending" skips the first
	 * branch, and a state such as "Away" while a "Home" command awaits acknowledgement spins the
	 * ring and shows the Home icon. A null state matches no check and reaches the last branch,
	 * where updateArmStatusIcon uses its default case.
	 */
	private void updateUiForSystemState(String systemState)
	{
		bIsInUrgentAlertState = false;

		// a pending alarm is not treated as urgent
		if (StringUtils.containsIgnoreCase(systemState, "ALARM") && (!StringUtils.containsIgnoreCase(systemState, PENDING_ALARM)))
		{
			bIsInUrgentAlertState = true;

			updateArmStatusIcon("UrgentAlert", DLAppData.instance().isDLCInTestMode());
		}
		else if (StringUtils.containsIgnoreCase(systemState, "POLICE") || StringUtils.containsIgnoreCase(systemState, "FIRE")
				|| StringUtils.containsIgnoreCase(systemState, "MEDICAL"))
		{
			bIsInUrgentAlertState = true;

			updateArmStatusIcon("UrgentAlert", DLAppData.instance().isDLCInTestMode());
		}
		else if (systemState != null && !systemState.contains("Home") && "Home".equalsIgnoreCase(DLAppData.instance().getOperation()) && DLAppData.instance().getCmdAckListener())
		{
			showProgress(true);
			updateArmStatusIcon(DLAppData.instance().getOperation(), DLAppData.instance().isDLCInTestMode());
		}

		else if ("Home ExitDelay".equalsIgnoreCase(systemState))
		{
			updateArmStatusIcon(DLAppData.instance().getOperation(), DLAppData.instance().isDLCInTestMode());
			showProgress(true);
			// Clearing the acknowledgement flag stops the pending-Home branch above from matching
			// on later updates.
			DLAppData.instance().setCmdAckListener(false);
		}
		else if ("Home Bypass".equalsIgnoreCase(systemState))
		{
			updateArmStatusIcon(DLAppData.instance().getOperation(), DLAppData.instance().isDLCInTestMode());
			showProgress(true);
		}
		else
		{
			showProgress(false);
			if ("Home".equalsIgnoreCase(systemState))
			{
				updateArmStatusIcon("Home", DLAppData.instance().isDLCInTestMode());
			}
			else
			{
				// Other states are passed through unchanged. "Away" gets its own icon, while "Away
				// ExitDelay" falls to the default case.
				updateArmStatusIcon(systemState, DLAppData.instance().isDLCInTestMode());
			}
		}
	}

	/**
	 * Get the system state
	 * 
	 */
	private String getSystemState()
	{
		// Returns the value of the first non-null attribute whose label is "system-status",
		// ignoring case.
		if (attributeList != null && attributeList.size() != 0)
		{

			for (Attribute attribute : attributeList)
			{
				if (attribute != null)
				{
					if ("system-status".equalsIgnoreCase(attribute.getLabel()))
					{
						return attribute.getValue();
					}
				}
			}
		}
		// No system status attribute found
		return null;
	}
	
	/**
	 * Update the arm status icon
	 */
	private void updateArmStatusIcon(String status, boolean isTestMode)
	{

		// Test mode gives every state a yellow circle. The default case changes only colours and
		// background and keeps the previous glyph, so an unknown or null status leaves the last
		// icon text in place.
		if ("Stay".equalsIgnoreCase(status))
		{
			ftvArmStateIcon.setText(getResources().getString(R.string.armStay_unicode));
			ftvArmStateIcon.setTextColor(isTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
			ftvArmStateIcon.setBackground(isTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));

		}
		else if ("Instant".equalsIgnoreCase(status))
		{
			ftvArmStateIcon.setText(getResources().getString(R.string.armInstant_unicode));
			ftvArmStateIcon.setTextColor(isTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
			ftvArmStateIcon.setBackground(isTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));

		}
		else if ("Away".equalsIgnoreCase(status))
		{
			ftvArmStateIcon.setText(getResources().getString(R.string.armAway_unicode));
			ftvArmStateIcon.setTextColor(isTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
			ftvArmStateIcon.setBackground(isTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));

		}
		else if ("UrgentAlert".equalsIgnoreCase(status))
		{
			// The warning glyph is always red, with a yellow circle in test mode or a ring border
			// otherwise.
			ftvArmStateIcon.setText(getResources().getString(R.string.warning_unicode));
			ftvArmStateIcon.setTextColor(getResources().getColor(R.color.color_ATT_Red));
			ftvArmStateIcon.setBackground(isTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources()
					.getDrawable(R.drawable.shape_circular_ring_icon_border));
		}
		else if ("Home".equalsIgnoreCase(status))
		{
			// Home shows the unlocked glyph in black on a ring border, unlike the armed states'
			// red circle.
			ftvArmStateIcon.setText(getResources().getString(R.string.unlocked_unicode));
			ftvArmStateIcon.setTextColor(getResources().getColor(R.color.colorGenericBlack));
			ftvArmStateIcon.setBackground(isTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources()
					.getDrawable(R.drawable.shape_circular_ring_icon_border));
		}
		else
		{
			//default
			ftvArmStateIcon.setTextColor(isTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
			ftvArmStateIcon.setBackground(isTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));
		}
	}

	/************************************************************************************
	 * Method to show or hide the progress bar if system state is mode exit delay or Mode
	 * Bypass
	 * 
	 * @param show True to show the progress bar and False to hide the progress bar
	 ************************************************************************************/
	private void showProgress(boolean show)
	{
		// Outer ring around the arm button. It is looked up on each call, so rootView must already
		// be inflated.
		ImageView ivArmOuterCircleAnimation = (ImageView) rootView.findViewById(R.id.ivArmOuterCircleAnimation);

		if (show)
		{
			// Starts the animation
			Animation rotationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_custom_progress_bar_rotate);
			ivArmOuterCircleAnimation.setVisibility(View.VISIBLE);
			// Restarting the animation on each call restarts the rotation from its beginning.
			ivArmOuterCircleAnimation.startAnimation(rotationAnimation);
		}
		else
		{
			// Stops the animation
			ivArmOuterCircleAnimation.clearAnimation();
			// INVISIBLE keeps the ring's space, so hiding it does not shift the arm button.
			ivArmOuterCircleAnimation.setVisibility(View.INVISIBLE);
		}

	}
}
