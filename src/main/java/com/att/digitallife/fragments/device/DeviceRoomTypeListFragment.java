/*
 * Builds the left-hand navigation list of the all-devices screen inside a LinearLayout owned by
 * the host activity. The list shows either one row per device type or a hierarchy of floors and
 * rooms. onCreateView takes a sorted snapshot of the device type keys. onActivityCreated looks up
 * the toggle buttons and the list layout in the activity and restores the last mode from the
 * "devicesSortBy" preference; each toggle click rebuilds the list and saves that mode. A row click
 * clears selection on every row, selects the clicked one and reports the choice to the
 * DevicesSortUpdateListener as a type string, the room-sort constant or a RoomSortBean. In
 * two-pane mode, clicks also ask the parent AllDevicesFragment to hide its settings, and each
 * rebuild reports the default selection.
 */
package com.att.digitallife.fragments.device;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.utilities.FontManager;
import com.att.digitallife.utilities.RoomSortBean;
import com.att.digitallife.utilities.Utilities;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The list layout, both toggle buttons and the programs button are found through getActivity()
 * rather than rootView, so the activity's layout must contain them by the time onActivityCreated
 * runs.
 */
public class DeviceRoomTypeListFragment extends BaseNavigationFragment 
{
	private static final String SAVED_INSTANCE_STATE = "savedInstanceState";
	private static final String DEVICES_SORT_TYPE ="deviceType";
	/**
	 * Saved in the "devicesSortBy" preference and also sent to the listener for the all-rooms row;
	 * any other stored value, or none at all, selects the type view.
	 */
	private static final String DEVICES_SORT_ROOM ="deviceRoom";
	/** Uses it for updating the devices by type and rooms*/
	DevicesSortUpdateListener devicesSortUpdateListener;
	/** This will help to display the hierarchy of room vise devices */
	public LinearLayout deviceListLayout;
	/** Number of device type rows shown in the type list */
	public int devicesGroupCount = 0 ;
	/** It will be used to handle the fragment*/
	private FragmentManager frgManager;
	/**
	 * Sorted device type keys taken from deviceMapType; in type mode, row i + 1 of
	 * deviceListLayout shows entry i, because row 0 is the all-devices row.
	 */
	public List<String> listDataHeader;
	/**
	 * Filled in onCreateView from the device data controller with the camera flag false; only its
	 * key set is read here.
	 */
	public Map<String,ArrayList<Device>> deviceMapType = null;
	/**
	 * Read once when the fragment is constructed; maps a device type key to a string resource id
	 * that is set as the icon row's text.
	 */
	private Map<String,Integer>iconMap = DLAppData.instance().getDeviceToBlackIconMap();
	/** This instance for managing the floor and room*/
	private Map<Floor, Map<Room, ArrayList<Device>>> roomSortedDevices = DLAppData.instance().getDevicesSortedByRoom();
	/** Number of rows and separators added to the room list */
	private int devicesFloorRoomCount = 0 ;
	private FragmentTransaction ft;
	private ToggleButton btnRoom;
	private ToggleButton btnType;
	private OnDeviceListChanged mListener;	
	/** Whether the right hand side pane is visible */
	private boolean mRightPane;
	/** It will to hold the rootview */
	private View rootView;
	
	/**
	 * Creates a bare fragment; all of its lists and views are built later, in onCreateView and
	 * onActivityCreated.
	 */
	public static DeviceRoomTypeListFragment newInstance(Bundle savedInstanceState) 
	{

		DeviceRoomTypeListFragment deviceRoomTypeListFragment = new DeviceRoomTypeListFragment();
		return deviceRoomTypeListFragment;
	}

	/** It used for handling the interface update listener*/
	public void setDevicesSortUpdateListener(DevicesSortUpdateListener devicesSortUpdateListener)
	{
		// Every click handler checks this for null before calling it. It must be set before
		// onActivityCreated if the two-pane default-selection callback is to reach it.
		this.devicesSortUpdateListener = devicesSortUpdateListener;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) 
	{
        // The type keys are taken only here, so the type list reflects the device data as it was
        // when the view was created.
        deviceMapType = DLAppData.instance().getDeviceDataController().getDevicesWithCamera(false);
        listDataHeader = new ArrayList<String>(deviceMapType.keySet());
        // Plain String order is case-sensitive, so for example "Thermostat" sorts before "door".
        Collections.sort(listDataHeader, new Comparator<String>() {

            @Override
            public int compare(final String object1, final String object2) {
                return object1.compareTo(object2);
            }
        });
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.device_room_type_list_fragment, container, false);
		// Registers the root view with the ForeSee SDK.
		ForeSee.registerFragmentView(rootView);	
		return rootView;
	};
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Two-pane mode means the right-pane holder exists and is visible. mRightPane then hides
		// the side arrows and makes row clicks collapse the parent's settings pane.
		View isRightPaneVisible = getActivity().findViewById(R.id.devicesListFragmentHolder);
		mRightPane = isRightPaneVisible !=null && isRightPaneVisible.getVisibility()==View.VISIBLE;
		deviceListLayout = (LinearLayout) getActivity().findViewById(R.id.deviceListLayout);
		btnRoom = (ToggleButton)getActivity().findViewById(R.id.btnRoom);
		btnRoom.setTypeface(FontManager.getClearViewAttRegularTypeface());
		btnType = (ToggleButton)getActivity().findViewById(R.id.btnType);
		btnType.setTypeface(FontManager.getClearViewAttRegularTypeface());
		// Clears rows left from an earlier creation; each view builder also clears the layout
		// before it adds rows.
		deviceListLayout.removeAllViews();
		// Comparison ignores case, so "DEVICEROOM" also selects the room view; a null or unknown
		// value falls through to the type view.
		final String sortOrder = Utilities.getInstance().readPreferences("devicesSortBy", getActivity());
		if (DEVICES_SORT_ROOM.equalsIgnoreCase(sortOrder)) {
			devicesByRoomView();
		} else {
			devicesByTypeView();
		}
		// Each toggle rebuilds the list first and then saves the mode, so the next creation of the
		// view reopens in the same mode.
		btnRoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				devicesByRoomView();
				Utilities.getInstance().writePreferences("devicesSortBy",DEVICES_SORT_ROOM, getActivity());
			}
		});
		btnType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				devicesByTypeView();
				Utilities.getInstance().writePreferences("devicesSortBy",DEVICES_SORT_TYPE, getActivity());
			}
		});
		Button createEditButton = (Button) getActivity().findViewById(R.id.buttonAllDevicesCreateEditPrograms);
		// When the programs menu is off, the button and its description are both removed.
		// Otherwise the shared id-dispatching listener handles the click.
		if (DLAppData.instance().showProgramsMenu() == false) {
			createEditButton.setVisibility(View.GONE);
			getActivity().findViewById(R.id.tvAllDevicesProgramsDescription).setVisibility(View.GONE);
		} else {
			createEditButton.setOnClickListener(onClickListener);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() 
	{
        super.onResume();
	}
	/**
	 * This will help to load the device types list view 
	 */
	private void devicesByTypeView()
	{
		// Sets the toggle pair by hand so that exactly one of them shows as checked, whichever way
		// this method was reached.
		btnType.setChecked(true);	
		btnRoom.setChecked(false);
		deviceListLayout.removeAllViews();
		// The layout ends up with devicesGroupCount + 1 children: the all-devices row plus one row
		// per type. That is why the click loops run to <= devicesGroupCount; with 3 types they
		// clear children 0 to 3.
		devicesGroupCount = listDataHeader.size();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// rootView is passed only to resolve layout params; the row is added to deviceListLayout
		// explicitly below.
		View convertView = inflater.inflate(R.layout.device_type_list_item, (ViewGroup)rootView, false);
		TextView deviceIcon = (TextView)convertView.findViewById(R.id.deviceIcon);
		TextView typeRoomNameView = (TextView)convertView.findViewById(R.id.typeRoomName);
		TextView deviceCountView = (TextView)convertView.findViewById(R.id.deviceCount);
		TextView sideArrowView = (TextView)convertView.findViewById(R.id.side_arrow);
		View horzDividerType = convertView.findViewById(R.id.horzDividerType);
		View horzDividerAllDevices=convertView.findViewById(R.id.horzDividerAllDevices);
		View horzDividerRoom = convertView.findViewById(R.id.horzDividerRoom);
		View horzDividerFloor = convertView.findViewById(R.id.horzDividerFloor);
		// The all-devices row hides its arrow, icon and count, and shows only its own divider,
		// which sets it apart from the type rows.
		sideArrowView.setVisibility(View.GONE);
		horzDividerType.setVisibility(View.GONE);
		horzDividerAllDevices.setVisibility(View.VISIBLE);
		horzDividerRoom.setVisibility(View.GONE);
		horzDividerFloor.setVisibility(View.GONE);
		deviceIcon.setVisibility(View.GONE);
		typeRoomNameView.setText(R.string.allDevicesTxt);
		
		typeRoomNameView.setTypeface(FontManager.getFontTypeface(getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK_ITALIC)));
		typeRoomNameView.setContentDescription(typeRoomNameView.getText() + getResources().getString(R.string.accessibility_genericDoubleTapSelect));
		deviceCountView.setVisibility(View.GONE);
    	// The tag is the localized all-devices text, and that same string is sent to the listener
    	// on click and after a two-pane rebuild.
    	convertView.setTag(getResources().getString(R.string.allDevicesTxt));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(devicesSortUpdateListener != null)
					devicesSortUpdateListener.onDevicesSortUpdate((String) v.getTag());
				// Deselects every row, including the clicked one, before reselecting the clicked
				// row, so only one row stays highlighted.
				for(int childCounter=0;childCounter<=devicesGroupCount;childCounter++)
				{
					deviceListLayout.getChildAt(childCounter).setSelected(false);
				}
				v.setSelected(true);
				// The parent is cast to AllDevicesFragment, so this fragment must be hosted inside
				// one when the right pane is visible.
				if(mRightPane)
					((AllDevicesFragment)getParentFragment()).showHideSettingsWithAnimation(false);
			}
		});
		deviceListLayout.addView(convertView);
		// setFocusable false to Clear focus an existing focus to prevent the Android from enumerating through views, you also need to clear the focus of any other view in order to focus and select the first view.
		convertView.setFocusable(false);
		// The all-devices row starts highlighted, which matches the default selection reported at
		// the end of this method.
		convertView.setSelected(true);
		// setFocusable true to allow selectability
		convertView.setFocusable(true);
		int size = listDataHeader.size();
		int itemCounter = 0;
		for(int counter=0;counter<size;counter++)
		{
			// itemCounter is always counter + 1; it is used only to find the last row for the
			// divider test.
			itemCounter++;
			String actualDeviceType = listDataHeader.get(counter);
			// The "shades_and_blinds" key is remapped to "blinds" before the icon, label and alert
			// lookups and before the row is tagged. The listener therefore receives "blinds" for
			// this row.
			if("shades_and_blinds".equals(listDataHeader.get(counter)))
			{
			    actualDeviceType = "blinds";
			}

			LayoutInflater splInflater = getActivity().getLayoutInflater();
			View	deviceInfoView = splInflater.inflate(R.layout.device_type_list_item, (ViewGroup)rootView, false);
					
			deviceIcon = (TextView)deviceInfoView.findViewById(R.id.deviceIcon);
			sideArrowView = (TextView)deviceInfoView.findViewById(R.id.side_arrow);
			horzDividerType = deviceInfoView.findViewById(R.id.horzDividerType);
			horzDividerRoom = deviceInfoView.findViewById(R.id.horzDividerRoom);
			horzDividerFloor = deviceInfoView.findViewById(R.id.horzDividerFloor);
			horzDividerRoom.setVisibility(View.GONE);
			horzDividerFloor.setVisibility(View.GONE);
			// Setting device icons for devices in All Devices Page
			Integer iconResId = iconMap.get(actualDeviceType);
			// When a type has no icon entry, the icon view keeps the text from its layout.
			if (iconResId != null) {
				deviceIcon.setText(iconResId);
			}
			typeRoomNameView = (TextView)deviceInfoView.findViewById(R.id.typeRoomName);
			deviceCountView = (TextView)deviceInfoView.findViewById(R.id.deviceCount);
			deviceIcon.setVisibility(View.VISIBLE);
			if(!mRightPane){
				sideArrowView.setVisibility(View.VISIBLE);
			}else{
				sideArrowView.setVisibility(View.GONE);
			}
			// Uses the category display name when one exists; otherwise the raw type key is shown.
			if(DLAppData.instance().deviceCategorisesMap().get(actualDeviceType) != null){
                typeRoomNameView.setText(DLAppData.instance().deviceCategorisesMap().get(actualDeviceType));
                typeRoomNameView.setContentDescription(typeRoomNameView.getText() + getResources().getString(R.string.accessibility_genericDoubleTapSelect));
            }else
				typeRoomNameView.setText(actualDeviceType);
			final Map<String, Integer> alertsCountMap = DLAppData.instance().getDeviceTypeAlertsCount();
			// Only the count view's visibility is set here. Any non-null entry, even 0, makes the
			// count view visible.
			if(alertsCountMap != null && alertsCountMap.get(actualDeviceType) != null)
				
			{
				deviceCountView.setVisibility(View.VISIBLE);
			}
			else
				deviceCountView.setVisibility(View.GONE);
	    	deviceInfoView.setTag(actualDeviceType);
			deviceInfoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					if(devicesSortUpdateListener != null)
					devicesSortUpdateListener.onDevicesSortUpdate((String) v.getTag());
					for(int childCounter=0;childCounter<=devicesGroupCount;childCounter++)
					{
						deviceListLayout.getChildAt(childCounter).setSelected(false);
					}
					v.setSelected(true);
					if(mRightPane)
						((AllDevicesFragment)getParentFragment()).showHideSettingsWithAnimation(false);
				}
			});
			// Every type row except the last gets a divider; with 3 types, rows 1 and 2 show it
			// and row 3 hides it.
			if(itemCounter <listDataHeader.size() )
			{
				horzDividerType.setVisibility(View.VISIBLE);
				
			}else {
				horzDividerType.setVisibility(View.GONE);
			}
			deviceListLayout.addView(deviceInfoView);
		}
		if(mRightPane && devicesSortUpdateListener!=null){
			devicesSortUpdateListener.onDevicesSortUpdate(getResources().getString(R.string.allDevicesTxt));
		}
	}
	/**
	 * This will help to load the devices by room list view 
	 */
	private void devicesByRoomView()
	{
		btnRoom.setChecked(true);	
		btnType.setChecked(false);
		deviceListLayout.removeAllViews();
		// Counts every child added, separators included, so that the click loops below cover
		// exactly the rows present.
		devicesFloorRoomCount = 0 ;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View convertView = inflater.inflate(R.layout.device_type_list_item, (ViewGroup)rootView, false);
		TextView deviceIcon = (TextView)convertView.findViewById(R.id.deviceIcon);
		TextView deviceCountView = (TextView)convertView.findViewById(R.id.deviceCount);
		deviceIcon.setVisibility(View.GONE);
		deviceCountView.setVisibility(View.GONE);
		TextView typeRoomNameView = (TextView)convertView.findViewById(R.id.typeRoomName);
		typeRoomNameView.setText(R.string.allRoomsTxt);
		typeRoomNameView.setContentDescription(typeRoomNameView.getText() + getResources().getString(R.string.accessibility_genericDoubleTapSelect));
		TextView sideArrowView = (TextView)convertView.findViewById(R.id.side_arrow);
		sideArrowView.setVisibility(View.GONE);
		View horzDividerType = convertView.findViewById(R.id.horzDividerType);
		View horzDividerFloor = convertView.findViewById(R.id.horzDividerFloor);
		View horzDividerRoom = convertView.findViewById(R.id.horzDividerRoom);
		horzDividerType.setVisibility(View.GONE);
		horzDividerFloor.setVisibility(View.GONE);
		horzDividerRoom.setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(devicesSortUpdateListener != null)
					devicesSortUpdateListener.onDevicesSortUpdate(DEVICES_SORT_ROOM);
				for(int childCounter=0;childCounter<devicesFloorRoomCount;childCounter++)
				{
					deviceListLayout.getChildAt(childCounter).setSelected(false);
				}
				v.setSelected(true);
				if(mRightPane)
					((AllDevicesFragment)getParentFragment()).showHideSettingsWithAnimation(false);
			}
		});
		deviceListLayout.addView(convertView);
		devicesFloorRoomCount++;
		// setFocusable false to Clear focus an existing focus to prevent the Android from enumerating through views, you also need to clear the focus of any other view in order to focus and select the first view.
		convertView.setFocusable(false);
		convertView.setSelected(true);
		// setFocusable true to allow selectability
		convertView.setFocusable(true);
		
		// A separator follows the all-rooms row and is counted like any other child.
		View scrollSeparatorView = inflater.inflate(R.layout.device_floor_room_separator, (ViewGroup)rootView, false);
        deviceListLayout.addView(scrollSeparatorView);
        devicesFloorRoomCount++;
        
        //To maintain ascending floor order
        List<Floor> listFloorKeys = new ArrayList<Floor>(roomSortedDevices.keySet());
        // Floors are ordered by the natural order of their labels; rooms within each floor are
        // ordered the same way below.
        Collections.sort(listFloorKeys, new Comparator<Floor>() {
            @Override
            public int compare(final Floor object1, final Floor object2) {
                return object1.getLabel().compareTo(object2.getLabel());
            }
        });
        
        // floorCounter counts every floor key, null ones included, and is compared with
        // roomSortedDevices.size() to decide whether a separator follows the floor.
        int floorCounter=0;
        for(int listFloorCounter=0;listFloorCounter<listFloorKeys.size();listFloorCounter++)
    	{
    		Floor key = listFloorKeys.get(listFloorCounter);
    		floorCounter++;
    		// Null floor keys are skipped entirely, so they add no header, no rooms and no
    		// separator.
    		if(key !=null)
    		{
    			inflater = getActivity().getLayoutInflater();
	    		View deviceInfoView = inflater.inflate(R.layout.device_type_list_item, (ViewGroup)rootView, false);
	    				
	    		deviceIcon = (TextView)deviceInfoView.findViewById(R.id.deviceIcon);
	    		// INVISIBLE, unlike GONE, keeps the space taken by the icon and the arrow.
	    		deviceIcon.setVisibility(View.INVISIBLE);
	    		typeRoomNameView = (TextView)deviceInfoView.findViewById(R.id.typeRoomName);
	    		deviceCountView = (TextView)deviceInfoView.findViewById(R.id.deviceCount);
	    		sideArrowView = (TextView)deviceInfoView.findViewById(R.id.side_arrow);
	    		sideArrowView.setVisibility(View.INVISIBLE);
	    		horzDividerType = deviceInfoView.findViewById(R.id.horzDividerType);
	    		horzDividerFloor = deviceInfoView.findViewById(R.id.horzDividerFloor);
	    		horzDividerRoom = deviceInfoView.findViewById(R.id.horzDividerRoom);
	    		horzDividerType.setVisibility(View.GONE);
	    		horzDividerFloor.setVisibility(View.VISIBLE);
	    		horzDividerRoom.setVisibility(View.GONE);
	    		
	    		String floorName = key.getLabel() + "";
				typeRoomNameView.setText(floorName);
				// The floor row is announced as a heading instead of a selectable item.
				typeRoomNameView.setContentDescription(typeRoomNameView.getText() +" "+ getResources().getString(R.string.accessibility_heading));
				deviceCountView.setVisibility(View.GONE);
				// Floor header clicks are consumed and do nothing, so the current selection stays
				// unchanged.
				deviceInfoView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
					}
				});
				// The floor row's tag is the Floor object itself; room rows get a RoomSortBean
				// instead.
				deviceInfoView.setTag(key);
		        deviceListLayout.addView(deviceInfoView);
		        devicesFloorRoomCount++;
		        // Alert counts are keyed first by floor and then by room; the map is fetched again
		        // for each floor.
		        Map<Floor,Map<Room,Integer>> roomAlertCountMap = DLAppData.instance().getDeviceRoomAlertsCount();
		       
		        //To maintain ascending room order
		        List<Room> listRoomKeys = new ArrayList<Room>(roomSortedDevices.get(key).keySet());
		        Collections.sort(listRoomKeys, new Comparator<Room>() {
		            @Override
		            public int compare(final Room object1, final Room object2) {
		                return object1.getLabel().compareTo(object2.getLabel());
		            }
		        });
		        int roomCounter=0;
		        for(int roomListCounter=0;roomListCounter<listRoomKeys.size();roomListCounter++)
		    	{
		    		Room childKey = listRoomKeys.get(roomListCounter);
		    		roomCounter++;
		    		if(childKey !=null)
		    		   {
					deviceInfoView = inflater.inflate(R.layout.device_type_list_item, (ViewGroup)rootView, false);
					deviceIcon = (TextView)deviceInfoView.findViewById(R.id.deviceIcon);
					deviceIcon.setVisibility(View.INVISIBLE);
					typeRoomNameView = (TextView)deviceInfoView.findViewById(R.id.typeRoomName);
					deviceCountView = (TextView)deviceInfoView.findViewById(R.id.deviceCount);
					sideArrowView = (TextView)deviceInfoView.findViewById(R.id.side_arrow);
					horzDividerType = deviceInfoView.findViewById(R.id.horzDividerType);
					horzDividerRoom = deviceInfoView.findViewById(R.id.horzDividerRoom);
					horzDividerFloor = deviceInfoView.findViewById(R.id.horzDividerFloor);
					horzDividerType.setVisibility(View.GONE);
					horzDividerFloor.setVisibility(View.GONE);
		    			// Rooms on the same floor are separated by dividers, and the last room on
		    			// a floor has none.
		    			if(roomCounter <listRoomKeys.size() )
					{
						horzDividerRoom.setVisibility(View.VISIBLE);
					}else {
						horzDividerRoom.setVisibility(View.GONE);
					}
					if(!mRightPane){
						sideArrowView.setVisibility(View.VISIBLE);
					}else{
						sideArrowView.setVisibility(View.GONE);
					}
					
					// Concatenating with "" turns the label into a String whatever its type.
					typeRoomNameView.setText(""+childKey.getLabel());
					typeRoomNameView.setContentDescription(typeRoomNameView.getText() + getResources().getString(R.string.accessibility_genericDoubleTapSelect));
					 // The count view is shown only if both the floor entry and the room entry
					 // exist; a missing level at either point hides it.
					 if (roomAlertCountMap != null && roomAlertCountMap.get(key) != null) {
				        	if(roomAlertCountMap.get(key).get(childKey) != null) {
					        	deviceCountView.setVisibility(View.VISIBLE);
					        } else {
					        	deviceCountView.setVisibility(View.GONE);
					        }
				        } else {
				        	deviceCountView.setVisibility(View.GONE);
				        }
					deviceInfoView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							
							if(devicesSortUpdateListener != null)
								devicesSortUpdateListener.onRoomSelectionUpdate((RoomSortBean) v.getTag());
							for(int childCounter=0;childCounter<devicesFloorRoomCount;childCounter++)
							{
								deviceListLayout.getChildAt(childCounter).setSelected(false);
							}
							v.setSelected(true);
							if(mRightPane)
								((AllDevicesFragment)getParentFragment()).showHideSettingsWithAnimation(false);
						}
					});
		    				// The bean carries both the floor and the room, so the listener knows
		    				// which floor the chosen room belongs to.
		    				RoomSortBean tagBean = new RoomSortBean();
		    				tagBean.setFloor(key);
		    				tagBean.setRoom(childKey);
							deviceInfoView.setTag(tagBean);
					deviceListLayout.addView(deviceInfoView);
					devicesFloorRoomCount++;
		    			}
		    	   }
		        //Do not display a floor separator after the last floor
		    	if(floorCounter<roomSortedDevices.size() )
		    	{
		    		// A separator is added between floors but not after the last one.
		    		scrollSeparatorView = inflater.inflate(R.layout.device_floor_room_separator, (ViewGroup)rootView, false);
		            deviceListLayout.addView(scrollSeparatorView);
		            devicesFloorRoomCount++;
		    	}
    		}
    	}
        // In two-pane mode, reports the all-rooms selection to match the highlighted first row.
        if(mRightPane && devicesSortUpdateListener!=null){
        		devicesSortUpdateListener.onDevicesSortUpdate(DEVICES_SORT_ROOM);
        }
	}
	
	private android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the programs button is handled; any other view id does nothing.
			switch (v.getId()) {
			case R.id.buttonAllDevicesCreateEditPrograms:
				// Navigation happens only when the host activity implements IJumpToLocation; in
				// any other activity the click is ignored.
				if (getActivity() instanceof IJumpToLocation) {
					((IJumpToLocation) getActivity()).jumpTo(1, IJumpToLocation.DEVICES);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/** This interface to handle device selection update */
	public interface DevicesSortUpdateListener{
		/** Updates on selecting all devices, type or room*/
		public void onDevicesSortUpdate(String deviceSortType);
		/** Updates on selecting room */
		public void onRoomSelectionUpdate(RoomSortBean tagBean);
		/** Updates on selecting floor */
		public void onFloorSelectionUpdate(Floor tagBean);
	}
	 /**
	  * Callback that receives a list of device id strings.
	  */
	 public interface OnDeviceListChanged
	 {
		 public void onDeviceChanged(ArrayList<String> deviceIds);
	 }
	 /**
	  * Replaces any listener set earlier; passing null clears it.
	  */
	 public void setOnDeviceListChangedListener(OnDeviceListChanged mListener)
	 {
		 this.mListener = mListener;
	 }
}
