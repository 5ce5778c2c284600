/*
 * Shows a thermostat's schedules in a spinner and lets the user choose which one is active,
 * sending that choice to the schedule service. onStart starts loadSchedules. When its task
 * finishes and the screen is still visible, readThermostatData fills the name list, the name-to-id
 * map and the active name from the app-wide schedule content, and init then binds the spinner and
 * its selection listener. Picking an item calls makeAScheduleActive, which posts an update on a
 * background task. The isThermostatSettingsVisible flag, set in onStart and cleared in onStop,
 * gates both the rebuild after loading and reloads triggered by the alarm manager's
 * schedule-change callback.
 */
package com.att.digitallife.fragments.devicesettings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.schedule.Schedule;
import com.att.app2.core.api.rest.schedule.ScheduleActive;
import com.att.app2.core.api.rest.schedule.ScheduleGroup;
import com.att.app2.core.api.rest.schedule.ScheduleModify;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.fragments.thermostatschedules.LoadScheduleAsyncTask;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.utilities.TypefaceSpan;
import com.foresee.sdk.ForeSee;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceSettingsThermostatFragment extends BaseDeviceSettingsExpandedFragment implements DLAlarmManager.ThermostatScheduleUpdateListener {
	
	private TextView viewSolution;
	private View viewThermostatActiveScheduleNote;
	private ISettingsListener thermostatSettingsListener;

	/**
	 * Sent as the cmd of every ScheduleModify built in makeAScheduleActive.
	 */
	private final String COMMAND = "update";	
	private final String SCHEDULE_TYPE = "NAMEORACTIVE";
	/**
	 * Label looked up among the device attributes; its absence decides whether the active-schedule
	 * note is shown.
	 */
	private final String DEVICE_ATTRIBUTE_POWER_SOURCE = "power-source"; 
	/**
	 * Index 0 is always the localized "off" entry, followed by schedule names in group order, so
	 * spinner positions map directly onto these indices.
	 */
	private ArrayList<String> arrayThermostatSchedules = new ArrayList<String>();
	/**
	 * Maps a displayed schedule name to its id; onItemSelected uses it to turn the chosen name
	 * into the id that is sent.
	 */
	private HashMap<String, String> scheduleMap = new HashMap<String, String>();
	/**
	 * Holds a display name, not an id; an empty string means nothing has been read yet, and init
	 * then selects position 0.
	 */
	private String activeSchedule= "";
	/**
	 * Shared by the load task and the activate task: each creates a dialog only when this is null,
	 * so overlapping tasks show a single dialog.
	 */
	private ProgressDialog progressBar;
	private SpannableString pleaseWaitSpannable;
	private boolean isThermostatSettingsVisible = false;
	private DLAlarmManager alarmManager;
	
	public static DeviceSettingsThermostatFragment newInstance(Bundle b) {
		DeviceSettingsThermostatFragment dsth = new DeviceSettingsThermostatFragment();
		dsth.setArguments(b);
		return dsth;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LLog.i("DeviceSettingsThermostatFragment", "onCreateView");
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_device_settings_expanded_thermostat, container, false);
		viewSolution = (TextView) rootView.findViewById(R.id.viewSolution);
		// Only the first gateway of the user is consulted; its capabilities decide whether the
		// solution link appears.
		Gateway gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
		
		pleaseWaitSpannable = new SpannableString(getResources().getString(R.string.please_wait));
		pleaseWaitSpannable.setSpan(new TypefaceSpan(this.getActivity().getApplicationContext(), getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, pleaseWaitSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if(DLAppData.instance().isSolutionCenterSupported()) {
			// The link is visible only when the solution center is supported and the capability is
			// exactly the string "true".
			viewSolution.setVisibility(!"true".equals(gateway.getCapabilities().getHelpExternalToNative()) ? View.GONE : View.VISIBLE);
		} else{
			viewSolution.setVisibility(View.GONE);
		}
		
		// register the fragment view with ForeSee
		ForeSee.registerFragmentView(rootView);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		LLog.i("DeviceSettingsThermostatFragment", "onAttach");
		super.onAttach(activity);
		// When the parent does not implement the interface, the listener field stays null.
		if(getParentFragment() instanceof ISettingsListener) {
			thermostatSettingsListener = (ISettingsListener) this.getParentFragment();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		thermostatSettingsListener=null;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		LLog.i("DeviceSettingsThermostatFragment", "onCreate");
		super.onCreate(savedInstanceState);
		scheduleMap = new HashMap<String, String>();
	}

	@Override
	public void onStart() {
		LLog.i("DeviceSettingsThermostatFragment", "onStart");
		super.onStart();
		//Lets refresh app data on starting of the fragment.
		loadSchedules(false);
		isThermostatSettingsVisible = true;
		alarmManager = DLAppData.instance().getAlarmManager();
		// Registering here lets onScheduleChangeListener reload the list while the screen is
		// shown.
		alarmManager.addThermostatScheduleChangeListener(DeviceSettingsThermostatFragment.this);
				
		viewSolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetATSWebTokenTask(getActivity(), deviceSelected.getSupportUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		((RelativeLayout)getActivity().findViewById(R.id.createEditThermostatSchedule)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bb = new Bundle();
				// The device guid lets the parent open schedule editing for this particular
				// thermostat.
				bb.putString("deviceGuid", deviceSelected.getDeviceGuid());
				thermostatSettingsListener.onSettingsItemClick(ISettingsListener.THERMOSTAT_SETTINGS, bb);
			}
		});
		
		viewThermostatActiveScheduleNote = getActivity().findViewById(R.id.thermostatActiveScheduleNoteLayout);
		// getAttributeValue returns the text "null" when the power-source attribute is missing, so
		// the note shows only in that case.
		if (!"null".equalsIgnoreCase(getAttributeValue(deviceSelected, DEVICE_ATTRIBUTE_POWER_SOURCE))) {
			viewThermostatActiveScheduleNote.setVisibility(View.GONE);
		} else {
			viewThermostatActiveScheduleNote.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		final Spinner spinnerThermostatActive = (Spinner) getActivity().findViewById(R.id.thermostatActiveSpinner);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),R.layout.custom_spinner_item, arrayThermostatSchedules);
		arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
		spinnerThermostatActive.setAdapter(arrayAdapter);
	
		if(!activeSchedule.equalsIgnoreCase("")){
			// Every entry is checked against the active schedule name.
			for (int i = 0; i < arrayThermostatSchedules.size(); i++) {
				if(arrayThermostatSchedules.get(i).equalsIgnoreCase(activeSchedule)){
					spinnerThermostatActive.setSelection(i, false);
					viewThermostatActiveScheduleNote.setVisibility("null".equalsIgnoreCase(getAttributeValue(deviceSelected, DEVICE_ATTRIBUTE_POWER_SOURCE)) ? View.VISIBLE : View.GONE);
				}
			}
		}else {
			// With no active name known, the first entry, normally "off", is selected and the note
			// is hidden.
			spinnerThermostatActive.setSelection(0, false);
			viewThermostatActiveScheduleNote.setVisibility(View.GONE);
		}
		
		spinnerThermostatActive.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 sends its display name, which makeAScheduleActive turns into "-1".
				// Other positions send the id: with the list ["Off", "Weekday", "Away"], position
				// 2 sends scheduleMap.get("Away").
				if(position != 0){
					if(!arrayThermostatSchedules.get(position).equals(activeSchedule)) { 
						makeAScheduleActive(scheduleMap.get(arrayThermostatSchedules.get(position)));
					}
					viewThermostatActiveScheduleNote.setVisibility("null".equalsIgnoreCase(getAttributeValue(deviceSelected, DEVICE_ATTRIBUTE_POWER_SOURCE)) ? View.VISIBLE : View.GONE);
				}else {
					if(!arrayThermostatSchedules.get(position).equals(activeSchedule)) { 
						makeAScheduleActive(arrayThermostatSchedules.get(position));
					}
					
					viewThermostatActiveScheduleNote.setVisibility(View.GONE);
				}
				// Remembering the chosen name means that choosing the same entry again sends no
				// request.
				activeSchedule = arrayThermostatSchedules.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Emptying the list on stop means a later load rebuilds it from scratch.
		arrayThermostatSchedules.removeAll(arrayThermostatSchedules);
		alarmManager.addThermostatScheduleChangeListener(null);

		if(progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
			progressBar = null;
		}
		isThermostatSettingsVisible = false;
	}

	/**
	 * The list, map and active name are rebuilt only when schedule content exists and this
	 * device's group has at least one schedule; otherwise they keep their previous values. In
	 * every case the pending schedule name and id are reset afterwards.
	 */
	private void readThermostatData(){
		
		if(DLAppData.instance().getAppScheduleContent() != null) {
			ScheduleGroup scheduleGroup = DLAppData.instance().getAppScheduleContent().scheduleGroups.get(deviceSelected.getDeviceGuid());
			if(scheduleGroup != null && scheduleGroup.schedules != null && scheduleGroup.schedules.size() > 0) {			
				arrayThermostatSchedules.clear();			
				arrayThermostatSchedules.add(getString(R.string.off));
				activeSchedule = getString(R.string.off);
				
				for (Schedule s : scheduleGroup.schedules) {
					arrayThermostatSchedules.add(s.getName());
					// A schedule counts as active when its id equals this device's active id, or
					// whenever a pending schedule id is set. In the pending case the pending name
					// wins, so activeSchedule ends up as that name whatever the loop order.
					if(s.getId().equalsIgnoreCase(DLAppData.instance().getAppScheduleContent().activeSchedules.get(deviceSelected.getDeviceGuid())) || !"null".equalsIgnoreCase(DLAppData.instance().getScheduleID())) {
						if(!"null".equalsIgnoreCase(DLAppData.instance().getScheduleID())) {
							activeSchedule = DLAppData.instance().getScheduleName();
						} else {
							activeSchedule = s.getName();	
						}						
					}
					scheduleMap.put(s.getName(), s.getId());
				}
				// Adds the pending name to the map so that a later selection of that name can be
				// resolved to its id.
				if(!"null".equalsIgnoreCase(DLAppData.instance().getScheduleID())) {
					scheduleMap.put(DLAppData.instance().getScheduleName(), DLAppData.instance().getScheduleID());
				}
				
			}
		}
		DLAppData.instance().setScheduleName("null");//reset it so it wont trigger the flow agn
		DLAppData.instance().setScheduleID("null");//reset it so it wont trigger the flow agn
		
	}

	/**
	 * A null argument sends nothing. The request targets the schedule group whose id is the device
	 * guid.
	 */
	private void makeAScheduleActive(String schedule) {
		if(schedule !=null && schedule != ""){
			ScheduleModify scheduleModify = new ScheduleModify();
			scheduleModify.setScheduleGroupID(deviceSelected.getDeviceGuid());
			scheduleModify.setCmd(COMMAND);
			
			ScheduleActive scheduleActive=new ScheduleActive();			
			// The "off" entry is sent as "-1"; any other value is sent unchanged, so callers must
			// pass an id rather than a name.
			if(schedule.equalsIgnoreCase(this.getString(R.string.off))){
				scheduleActive.setActive("-1");
			}else{
				scheduleActive.setActive(schedule);
			}				
					
			scheduleActive.setScheduleType(SCHEDULE_TYPE);
			scheduleModify.setPayload(scheduleActive);
			
			AsyncTask<ScheduleModify, String, BaseMessage> scheduleTask=new AsyncTask<ScheduleModify, String, BaseMessage>() {

				@Override
				protected void onPreExecute() {
					if(progressBar == null){
						progressBar = new ProgressDialog(getActivity());
						progressBar.setMessage(pleaseWaitSpannable);
						progressBar.show();
					}
				}
				
				@Override
				protected BaseMessage doInBackground(ScheduleModify... params) {
					// Runs off the main thread and passes the gateway id, "0" and
					// "schedule-change" together with the built request.
					BaseMessage response = DLAppData.instance()
												.getRestManager()
												.getScheduleService()
												.setSchedule(DLAppData.instance()
														.getGatewayId(), "0","schedule-change", params[0]);
					
					if(response!=null){						
						return response;
					}else{
						return null;
					}					
				} 
				
				@Override
				protected void onPostExecute(BaseMessage result) {
					// The result is not inspected: the clock refresh and the dialog dismissal
					// happen whether or not the call returned a message.
					DLAppData.instance().refreshClock(false);
					if(progressBar != null && progressBar.isShowing()){
						progressBar.dismiss();
						progressBar = null;
					}
				}
			};
			scheduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scheduleModify);
		}
	}
	
	/**
	 * Returns the value of the first attribute whose label matches exactly, or the text "null" for
	 * a null device or when no label matches. Callers compare against "null" without regard to
	 * case, so an attribute whose value is the text "null" is treated as missing.
	 */
	private String getAttributeValue(Device selectedDevice, String attributeLabel){
		String attValue="null";
		if(selectedDevice !=null) {
			for (Attribute attribute : selectedDevice.getAttributes()) {
				if(attribute.getLabel().equals(attributeLabel)){
					attValue=attribute.getValue();
					break;
				}
			}
		}
		return attValue;
	}
	
	/**
	 * refreshContent is passed on to LoadScheduleAsyncTask: false for the load in onStart, true
	 * for reloads after a schedule change.
	 */
	private void loadSchedules(Boolean refreshContent) {
		new LoadScheduleAsyncTask() {
			
			@Override
			protected void onPreExecute() {
				// The isAdded check keeps getActivity from being used to build a dialog once the
				// fragment has been detached.
				if(isAdded() && progressBar == null) {
					progressBar = new ProgressDialog(getActivity());
					progressBar.setMessage(pleaseWaitSpannable);
					progressBar.show();
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if(isAdded()) {
					// Clears the app-wide running flag only while the fragment is still added;
					// results that arrive after detaching leave the flag unchanged.
					DLAppData.instance().setIsScheduleTaskRunning(false);
					// The list is read and the spinner rebuilt only while the screen is visible;
					// after onStop the result is not shown.
					if(progressBar != null && progressBar.isShowing()) {
						progressBar.dismiss();
						progressBar = null;
					}
					if(isThermostatSettingsVisible) {
						readThermostatData();
						init();
					}
					DLAppData.instance().refreshClock(false);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshContent);
	}

	@Override
	public void onScheduleChangeListener() {
		// Change events that arrive while the screen is not visible are ignored, and onStart loads
		// fresh data the next time the screen opens.
		if(isThermostatSettingsVisible){
			loadSchedules(true);
		}
	}
}
