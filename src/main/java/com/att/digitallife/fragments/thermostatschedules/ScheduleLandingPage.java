/*
 * Shows a thermostat's schedules, sorted by name ignoring case, and lets the user open one for
 * editing, start a new one, or cancel. The device is looked up by the "deviceGuid" argument,
 * either in the private constructor or again in onCreate. onStart registers for device changes and
 * starts a background load. When a load finishes while its progress dialog is still showing,
 * readThermostatData rebuilds the name list and the name-to-id map from the app's schedule
 * content, and init redraws the rows. The loadsRunning counter, shared by overlapping loads,
 * decides which finished load clears the running flag, closes the dialog and refreshes.
 */
package com.att.digitallife.fragments.thermostatschedules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.schedule.Schedule;
import com.att.app2.core.api.rest.schedule.ScheduleGroup;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.BaseNavigationFragment;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.ISettingsListener;
import com.att.digitallife.utilities.TypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Comparable is implemented raw, and compareTo reports every pair as equal.
 */
public class ScheduleLandingPage extends BaseNavigationFragment implements Comparable,IDeviceChangeListener {

    private static final String THERMOSTAT_SETTINGS_TYPE = "thermostatSettingsType";
    /**
     * Stays null when the guid is absent or not in the device map; readThermostatData then leaves
     * the name list unchanged.
     */
    private Device device;
    private RelativeLayout rootView;

    private ProgressDialog progressBar;
    /**
     * Null until a read finds both schedule content and a device; init treats null as no data and
     * only hides the limit message.
     */
    private ArrayList<String> thermostatSchedulesNames;
    /**
     * Filled alongside the name list and keyed by name, so a later schedule with the same name
     * replaces the earlier one's id.
     */
    private HashMap<String, String> thermostatNameIdMap = new HashMap<String, String>();
    private LinearLayout llExistingSchedules;
    //To switch the UI from LandingPage to CreateSchedule Page
    private IOnAdvancedThermostatScheduleClickListener onAdvancedThermostatScheduleClickListener;
    /**
     * Set in onAttach only when the parent fragment implements ISettingsListener, and cleared in
     * onDetach; finishThisFragment does nothing while it is null.
     */
    private ISettingsListener thermostatSettingsListener;
    // This page's schedule loads that have not finished yet.
    private int loadsRunning;

   public ScheduleLandingPage(){}
   @SuppressLint("ValidFragment")
   private ScheduleLandingPage(String deviceGuid){
       if(deviceGuid!=null){
           device = DLAppData.instance().getDeviceDataController().getDevicesById()
                   .get(deviceGuid);
       }
   }

    /**
     * The bundle must not be null; it is also kept as the arguments so a recreated instance can
     * still find the guid.
     */
    public static ScheduleLandingPage newInstance(Bundle bundle) {
        ScheduleLandingPage scheduleLandingPage = new ScheduleLandingPage((String)bundle.get("deviceGuid"));
        scheduleLandingPage.setArguments(bundle);
        return scheduleLandingPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView =
                (RelativeLayout)inflater.inflate(R.layout.thermostat_schedule_create_options, container, false);

        return this.rootView;
    }

   @Override
   public void onCreate(Bundle bundle){
       LLog.i("ScheduleLandingPage", "onCreate");
       super.onCreate(bundle);
       // Runs the lookup only when the constructor has not already set the device, as after
       // recreation.
       if (device == null && getArguments() != null && getArguments().getString("deviceGuid") != null) {
           device = DLAppData.instance().getDeviceDataController().getDevicesById()
                   .get(getArguments().getString("deviceGuid"));
       }
   }
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart(){
        LLog.i("ScheduleLandingPage","onStart");
        super.onStart();
        // Registered before the load so that a schedule change during it triggers another reload;
        // onStop removes it.
        DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        loadSchedules(null);
        // Taken from the activity only if it implements the interface; otherwise the field keeps
        // its earlier value.
        if (getActivity() instanceof IOnAdvancedThermostatScheduleClickListener) {
            onAdvancedThermostatScheduleClickListener = (IOnAdvancedThermostatScheduleClickListener) getActivity();
        }
    }
    private void readThermostatData() {
        if ((DLAppData.instance().getAppScheduleContent() != null) && (device != null)) {
            // A fresh list each read; a group that is missing or empty leaves it empty rather than
            // null, so init shows the add option.
            thermostatSchedulesNames = new ArrayList<>();
            ScheduleGroup scheduleGroupForDevice = DLAppData.instance().getAppScheduleContent().scheduleGroups.get(device.getDeviceGuid());
            if (scheduleGroupForDevice != null&&scheduleGroupForDevice.schedules!=null && scheduleGroupForDevice.schedules.size()>0) {
                for (Schedule schedule: scheduleGroupForDevice.schedules) {
                    thermostatSchedulesNames.add(schedule.getName());
                    thermostatNameIdMap.put(schedule.getName(),schedule.getId());
                }
                // Sorted after collecting, so the rows shown are the first names alphabetically;
                // "beta", "Alpha", "gamma" become Alpha, beta, gamma.
                Collections.sort(thermostatSchedulesNames, String.CASE_INSENSITIVE_ORDER);
            }
        }
        init();
    }

    public void onStop(){
        super.onStop();
        // Nulling the dialog here is what a later onPostExecute checks before refreshing.
        if(progressBar!=null&&progressBar.isShowing()){
            progressBar.dismiss();
            progressBar =null;
        }
        DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
    }
    private void init(){
        TextView viewThermostatInSolutionCenter = (TextView)rootView.findViewById(R.id.viewThermostatInSolutionCenter);
        TextView maximumSchedulesReached = (TextView)rootView.findViewById(R.id.maximumSchedulesReached);
        LinearLayout addNewAdvancedSchedule = (LinearLayout)rootView.findViewById(R.id.addNewAdvancedSchedule);
        Button cancelButton = (Button)rootView.findViewById(R.id.cancelButton);
        llExistingSchedules = (LinearLayout)rootView.findViewById(R.id.existingSchedules);
        // init runs after every finished load, so old rows are cleared first or they would pile
        // up.
        llExistingSchedules.removeAllViews();

        if(thermostatSchedulesNames!=null){
            // Caps the rows at four; with six names only the first four sorted ones appear.
            int length = thermostatSchedulesNames.size()>4?4:thermostatSchedulesNames.size();
            for (int i = 0 ; i < length; i++){
                LinearLayout existingSchedulesRowView =(LinearLayout) this.getActivity().getLayoutInflater().inflate(R.layout.existing_schedules_row_view,this.llExistingSchedules, false);
                // The tag holds the schedule name; the click handler matches rows by it and later
                // looks up the id with it.
                existingSchedulesRowView.setTag(thermostatSchedulesNames.get(i));
                TextView scheduleName = (TextView) existingSchedulesRowView.findViewById(R.id.scheduleName);
                scheduleName.setText(thermostatSchedulesNames.get(i));
                existingSchedulesRowView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Scans the rows for the tapped tag; the break ensures only one reload
                        // starts even if two rows share a name.
                        final int length = llExistingSchedules.getChildCount();
                        final Object tag = v.getTag();
                        for (int i = 0; i < length; i++) {
                            View child = llExistingSchedules.getChildAt(i);
                            if ((child.getTag()).equals(tag)) {
                                // Reloads first so the editor gets the freshly read id; the
                                // callback runs only if the dialog is still showing when the load
                                // finishes.
                                loadSchedules(new IPostScheduleLoad() {
                                    @Override
                                    public void onPostLoad() {
                                        // The id is looked up by the tapped row's name after the
                                        // reload.
                                        onAdvancedThermostatScheduleClickListener.onAdvancedThermostatEditScheduleClickListener(device.getDeviceGuid(), thermostatNameIdMap.get((String) tag));
                                        finishThisFragment(); // the editor returns to the thermostat's settings
                                    }
                                });
                                break;
                            }
                        }
                    }
                });
                llExistingSchedules.addView(existingSchedulesRowView);
            }
            // Uses the full count, not the shown rows: four or more names hide the add option,
            // three keep it.
            if(thermostatSchedulesNames.size()>=4) {
                addNewAdvancedSchedule.setVisibility(View.GONE);
                maximumSchedulesReached.setVisibility(View.VISIBLE);
            } else{
                addNewAdvancedSchedule.setVisibility(View.VISIBLE);
                maximumSchedulesReached.setVisibility(View.GONE);
            }
        }else
            maximumSchedulesReached.setVisibility(View.GONE);

        viewThermostatInSolutionCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        addNewAdvancedSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once so a second tap cannot start another creation before the page
                // closes.
                addNewAdvancedSchedule.setVisibility(View.GONE);
                onAdvancedThermostatScheduleClickListener.onAdvancedThermostatScheduleClickListener(device.getDeviceGuid());
                finishThisFragment(); // the editor returns to the thermostat's settings
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisFragment();
            }
        });
    }

    /**
     * This method is to finish the ScheduleLandingPage Fragment and
     * hand control back to the parent settings listener
     */
    private void finishThisFragment(){
        if (thermostatSettingsListener != null) {
            Bundle bundle = new Bundle();
            // CANCEL is passed both as the item and under the settings-type key in the bundle.
            bundle.putInt(THERMOSTAT_SETTINGS_TYPE, ISettingsListener.CANCEL);
            thermostatSettingsListener.onSettingsItemClick(ISettingsListener.CANCEL, bundle);
        }
    }

    public void onAttach(Activity activity){
        LLog.i("ScheduleLandingPage", "onAttach");
        super.onAttach(activity);
        // The listener comes from the parent fragment, while the click listener comes from the
        // activity.
        if (getParentFragment() instanceof ISettingsListener) {
            thermostatSettingsListener = (ISettingsListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        thermostatSettingsListener = null;
    }

    /**
     * Each call builds a new task; AsyncTask requires it to be started on the UI thread, which is
     * why onDeviceChanged posts this call there.
     */
    private void loadSchedules(final IPostScheduleLoad postScheduleLoad){
        LoadScheduleAsyncTask loadScheduleAsyncTask = new LoadScheduleAsyncTask() {
            @Override
            protected void onPreExecute() {
                // Counted before the dialog check, so overlapping loads share the dialog created
                // by the first one.
                loadsRunning++;
                if (progressBar == null) {
                    progressBar = new ProgressDialog(getActivity());
                    SpannableString title = new SpannableString(getResources().getString(R.string.please_wait));
                    String fontPath = getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK);
                    title.setSpan(new TypefaceSpan(getActivity().getApplicationContext(), fontPath), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressBar.setMessage(title);
                    progressBar.show();
                    // Back presses and outside taps cannot close the dialog, leaving that to a
                    // finished load or onStop.
                    progressBar.setCancelable(false);
                    progressBar.setCanceledOnTouchOutside(false);
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // A load skipped because another was fetching (null result) leaves the flag, the
                // dialog and the refresh to this page's load that is still running, if any.
                if (--loadsRunning > 0 && result == null) {
                    return;
                }
                // A task finishing after detach only clears the schedule-running flag.
                DLAppData.instance().setIsScheduleTaskRunning(false);
                if (ScheduleLandingPage.this.isAdded()) {
                    // onStop dismisses and nulls the dialog, so a load finishing after stop skips
                    // the refresh and callback. With overlapping loads that both fetched, only the
                    // first to finish finds the dialog showing and refreshes.
                    if (progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                        progressBar = null;
                        readThermostatData();
                        if(postScheduleLoad!=null)
                            postScheduleLoad.onPostLoad();
                    }
                }
            }
        };
        // The thread pool lets overlapping loads run in parallel instead of queueing on the serial
        // default executor.
        loadScheduleAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest deviceChangeRequest) {

    }

    @Override
    public void onDeviceChanged(DeviceChangeRequest deviceChangeRequest) {
        // Only changes labelled "schedule" reload; the callback reads the data again after
        // onPostExecute has already done so.
        if("schedule".equals(deviceChangeRequest.getLabel())) {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSchedules(new IPostScheduleLoad() {
                            @Override
                            public void onPostLoad() {
                                readThermostatData();
                            }
                        });
                    }
                });
            }
        }

    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest deviceChangeRequest) {

    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    /**
     * Runs after a finished load has rebuilt the list and rows.
     */
    public interface IPostScheduleLoad{
        void onPostLoad();
    }

    /**
     * Implemented by the hosting activity: the first method opens schedule creation for a device,
     * the second opens editing of the given schedule id.
     */
    public interface IOnAdvancedThermostatScheduleClickListener{
        void onAdvancedThermostatScheduleClickListener(String deviceId);
        void onAdvancedThermostatEditScheduleClickListener(String deviceId,String scheduleId);
    }
}
