package com.att.digitallife.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.SCPWebTokenAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.fragments.programs.CustomProgramLanding;
import com.att.digitallife.interfaces.INestAsyncResponse;
import com.att.digitallife.utilities.DeviceBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Expandable list of devices: each group is one DeviceFirstState and its children are that state's
 * expanded item list. It also receives Nest thermostat command results through INestAsyncResponse
 * and shows an error dialog for failed ones.
 */
public class DeviceAdapter extends BaseExpandableListAdapter implements INestAsyncResponse {

    /**
     * Program type values are compared with case-sensitive equals.
     */
    protected static final String SCHEDULE = "Scheduled";
    protected static final String ACTIVITY = "Connected";
    protected static final String AWAY_MODE = "AwayMode";
    protected static final String NOTIFICATION = "Notification";
    /**
     * Matched as a case-insensitive substring of the issue id.
     */
    private static final String GARAGE_FAIL = "FAIL";
    protected static final String STREAMING_ATTRIBUTE = "is_streaming";
    
    /**
     * Cached as the tag of the inflated child view and read back when the view is recycled.
     */
    private static class ChildViewHolder {
        TextView viewThisDevice;
        TextView editSettings;
        LinearLayout deviceProgramLayout;
        LinearLayout deviceAlertLayout;

    }

    private final ArrayList<DeviceBean.DeviceFirstState> child;
    private final Context mContext;
    private CameraDeviceClickListener cameraDeviceClickListener;
    private final LayoutInflater inflater;
    private OnHelpClick callBack;

    private final Gateway gateway;
    //NEST CHANGES
    private ProgressDialog progressDialog;
    private int saveHeatSetPoint;
    private int saveCoolSetPoint;
    private int heatSetPoint;
    private int coolSetPoint;
    private int targetSetPoint;
    private int heatMinTemperature;
    private int heatMaxTemperature;
    private int coolMinTemperature;
    private int coolMaxTemperature;

    private Device device;
    private Device nestDevice;
    private String url;
    final String ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT = "heat-save-setpoint";
    private static final String ATTRIBUTE_LABEL_THERMOSTAT_MODE = "thermostat-mode";
    final String ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT = "save-cool-setpoint";


    double nestTargetSetPoint = 0;
    double nestSaveHeatSetPoint = 0;
    double nestSaveCoolSetPoint = 0;
    double nestHeatSetPoint = 0;
    double nestCoolSetPoint = 0;
    double nestSaveHeatSetPointStep = 0;
    double nestSaveCoolSetPointStep = 0;
    double nestTargetSetPointStep = 0;
    double nestHeatMinTemperature = 0;
    double nestHeatMaxTemperature = 0;
    /**
     * Default format, used only when no domain config is available.
     */
    private String CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = "hh:mm a - MMM. dd, yyyy";
    
    private TempUpdateCountdownTimer countdownTimer;
    private TempUpdateCountdownTimerForTado tadoCountdownTimer;
    
    private ThumbReleaseCountdownTimer thumbReleaseCountdownTimer;
    /**
     * Read once, when the adapter is created.
     */
    private String temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();


    private int minMaxDifference = 3;
    private boolean showingDialog = false;
    private boolean errorToShow = false;


    public interface OnHelpClick {
        public void onHelpClick(String url);
    }

    /**
     * Each result is checked twice: once off the main thread, where a failed status triggers a
     * device refresh for the gateway, and once in onPostExecute on the main thread, where the
     * dialog is shown. Both checks need errorToShow to be true, a non-empty content and a status
     * other than "0".
     */
    @Override
    public void returnAsyncResult(BaseMessageString baseMessage) {
        Log.d("NEST", "NEST");
        BaseMessageString message = baseMessage;
        // Run on THREAD_POOL_EXECUTOR so the refresh call does not wait behind other AsyncTasks on
        // the default serial executor.
        new AsyncTask<BaseMessageString, String, String>() {
            BaseMessageString result;
            @Override
            protected String doInBackground(BaseMessageString... strings) {
                try {
                    result = strings[0];
                    if( result != null && !StringUtils.isEmpty(result.content)) {                     
                        if( errorToShow == true ) {
                            if( !"0".equalsIgnoreCase(result.status)) {                                   
                                DLAppData.instance().getRestManager().getDevicesAll(DLAppData.instance().getGatewayId());
                            }
                        }
                    }
                } catch (Exception e) {
                    
                }
                return null;
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                try {
                    if (result != null && !StringUtils.isEmpty(result.content)) {
                        if (errorToShow == true) {
                            if (!"0".equalsIgnoreCase(result.status)) {
                                showNestErrorDialog(result.content);
                                DeviceChangeRequest request = new DeviceChangeRequest("nest-thermostat", "target-setpoint", null);
                                DLAppData.instance().getDeviceDataController().updateDeviceData(request);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // Cleared after every result, even when nothing was shown. A later result produces
                // a dialog only if the flag is set again.
                errorToShow = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseMessageString[]{message});

    }
    private void focusDialogHeader(final TextView header) {
        AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Does nothing when accessibility is off.
        if (am.isEnabled() == false) {
            return;
        }
        // The Handler binds to the calling thread's looper, so this must be called on the main
        // thread. The 500 ms delay lets the dialog that was just shown appear before focus moves
        // to its header.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (header != null) {
                    header.setFocusable(true);
                    header.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
                    header.setContentDescription(mContext.getString(R.string.activity_label_blank_for_cato));
                }
            }
        }, 500);
    }


    /**
     * The URL starts as the device support URL. If error URLs exist, it is replaced by the URL of
     * the first key that appears as a case-insensitive substring of the content. With no match,
     * the support URL stays.
     */
    private void showNestErrorDialog(String content) {

        // nestDevice must be set before any failed result reaches this method.
        url = nestDevice.getSupportUrl();
        if (nestDevice.getErrorUrls() != null) {
            Map<String, String> urlMap = new HashMap<String, String>(11);
            String error = content;
            urlMap.put("energy_savings", nestDevice.getErrorUrls().getEnergy_savings());
            urlMap.put("emergency_heat", nestDevice.getErrorUrls().getEmergency_heat());
            urlMap.put("no_fan_timer", nestDevice.getErrorUrls().getNo_fan_timer());
            urlMap.put("unknown_issue", nestDevice.getErrorUrls().getUnknown_issue());
            urlMap.put("safty_shutoff", nestDevice.getErrorUrls().getSafty_shutoff());
            urlMap.put("mode_mismatch", nestDevice.getErrorUrls().getMode_mismatch());
            urlMap.put("blocked", nestDevice.getErrorUrls().getBlocked());
            urlMap.put("locked", nestDevice.getErrorUrls().getLocked());
            urlMap.put("noservice", nestDevice.getErrorUrls().getNoservice());
            urlMap.put("unauthorized", nestDevice.getErrorUrls().getUnauthorized());
            urlMap.put("offline", nestDevice.getErrorUrls().getOffline());

            Iterator<String> iterator = urlMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (error.toLowerCase().contains(key.toLowerCase())) {
                    url = urlMap.get(key);
                    break;
                }
            }

        }
        String errorMessage = content;
        String messageText = "";
        if( errorMessage.equalsIgnoreCase("[60035] blocked")) {
            messageText = mContext.getString(R.string.nest_error_60035_block);
        }
        else if( errorMessage.equalsIgnoreCase("[60035] unauthorized")
                || errorMessage.equalsIgnoreCase("[401] Unauthorized") ) {
            messageText = mContext.getString(R.string.nest_error_60035_unauthorized);
        }
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            final View dview = inflater.inflate(R.layout.dialog_delete_warning, null);
            
            
            TextView title = (TextView) dview.findViewById(R.id.tvTitle);
            title.setText(R.string.nest_thermostat_error);
            dview.findViewById(R.id.tvInfo).setVisibility(View.GONE);
            ((TextView) dview.findViewById(R.id.tvInfo)).setGravity(Gravity.START);
            ((TextView)dview.findViewById(R.id.tvInfo)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);       
            TextView cancel = (TextView) dview.findViewById(R.id.btnCancel);
            cancel.setText(R.string.nest_thermostat_error_cancel);
            TextView gotoNestsiteBtn = (TextView) dview.findViewById(R.id.btnDelete);
            gotoNestsiteBtn.setText(R.string.go_to_solution_center);
            final android.app.AlertDialog devDetailsDialog = alertDialogBuilder.create();
            cancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            devDetailsDialog.dismiss();
                        }
                    });

            gotoNestsiteBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            devDetailsDialog.dismiss();
                            // The solution-center link opens only when the capability is exactly
                            // "true" and the account is not international. Otherwise the button
                            // just dismisses the dialog.
                            if ("true".equals(gateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational()) {
                                new GetATSWebTokenTask(mContext, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
            );

        // The view is set on the created dialog with zero spacing, so the layout fills the dialog
        // without extra padding.
        devDetailsDialog.setView(dview, 0, 0, 0, 0);
        devDetailsDialog.show();
        TextView devDetailsDialogTitle = (TextView) dview.findViewById(R.id.tvTitle);
        focusDialogHeader(devDetailsDialogTitle);

    }
    

    public void setOnHelpClick (OnHelpClick callBack) {
        this.callBack = callBack;
    }

    public void setCameraDeviceClickListener(CameraDeviceClickListener cameraDeviceClickListener) {
        this.cameraDeviceClickListener = cameraDeviceClickListener;
    }

    public interface CameraDeviceClickListener {
        public abstract void onEditProgramsClick(Device device);
        public abstract void onCameraDeviceClick(Device device);
        public abstract void onCameraDeviceThumbnailClick(Device device);
        public abstract void onDeviceSettingsClick(Device device);
    }

    /**
     * Requires the user details to hold at least one gateway. Only the first one is used for
     * capability checks.
     */
    public DeviceAdapter(ArrayList<DeviceBean.DeviceFirstState> child,
                         Context context, CameraDeviceClickListener cameraDeviceClickListener) {
        super();

        this.child = child;
        this.mContext = context;
        this.cameraDeviceClickListener = cameraDeviceClickListener;
        inflater = LayoutInflater.from(mContext);
        final ConfigProperties config = DLAppData.instance().getDomainConfig();
        this.gateway = (Gateway) DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        if (config != null) {
            // Example: time format "hh:mm a" and date format "MMM. dd, yyyy" give "hh:mm a - MMM.
            // dd, yyyy".
            CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = config.getTimeShortFormat() + " - " + config.getLongMobileDateFormat();
        }
    }


    /**
     * Returns the group's whole item list whatever childPosition is. Callers index it with
     * childPosition themselves.
     */
    @Override
    public ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView> getChild(
            int groupPosition, int childPosition) {
        return child.get(groupPosition).getmItemListArray();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView> mChildItemList = getChild(
                groupPosition, childPosition);
        ChildViewHolder child;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_expanded_view, parent, false);
            child = new ChildViewHolder();
            child.viewThisDevice = (TextView) convertView.findViewById(R.id.viewThisDevice);
            child.editSettings = (TextView)convertView.findViewById(R.id.textViewEditSettings);
            child.deviceAlertLayout = (LinearLayout)convertView.findViewById(R.id.deviceAlertLayout);
            child.deviceProgramLayout = (LinearLayout)convertView.findViewById(R.id.deviceProgramLayout);
            if (DLAppData.instance().isSolutionCenterSupported()){
                child.viewThisDevice.setVisibility(mChildItemList.get(childPosition).getDevice().getSupportUrl() != null? View.VISIBLE:View.GONE);
            }
            else {
                child.viewThisDevice.setVisibility(View.GONE);
            }
            child.viewThisDevice.setTag(mChildItemList.get(childPosition).getDevice().getSupportUrl());
            child.viewThisDevice.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    final String url = (String) v.getTag();
                    if (callBack != null) {
                        callBack.onHelpClick(url);
                    }
                }
            });
            convertView.setTag(child);
        } else {
            child = (ChildViewHolder)convertView.getTag();
        }

        // Listener and tag are set on every bind, so a recycled row always points at the device of
        // its current position.
        child.editSettings.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (cameraDeviceClickListener != null) {
                    DeviceAdapter.this.cameraDeviceClickListener.onDeviceSettingsClick((Device)v.getTag());
                }
            }
        });
        child.editSettings.setTag(mChildItemList.get(childPosition).getDevice());

        //Alert Views removes all and add
        child.deviceAlertLayout.removeAllViews();
        child.deviceProgramLayout.removeAllViews();
        for (int i=0;i<mChildItemList.get(childPosition).getDeviceAlertItemArrayList().size();i++) {
            View alertView = inflater.inflate(R.layout.device_alert,null);
            TextView deviceAlertText = (TextView) alertView.findViewById(R.id.textViewTitle2);
            Button learnHowText = (Button)alertView.findViewById(R.id.buttonLearnHowToFix);
            final ArrayList<DeviceBean.DeviceFirstState.DeviceAlertItem> mDeviceAlertItemArrayList = mChildItemList.get(childPosition).getDeviceAlertItemArrayList();
            if(mDeviceAlertItemArrayList != null && mDeviceAlertItemArrayList.size() > 0) {
                learnHowText.setTag(mDeviceAlertItemArrayList.get(i));
                // Example: "LOW_BATTERY" becomes "low battery", and then "Low Battery".
                // WordUtils.capitalize upper-cases the first letter of each word separated by
                // spaces.
                deviceAlertText.setText(WordUtils.capitalize(mDeviceAlertItemArrayList.get(i).getItemName().replace("_", " ").toLowerCase()));
                deviceAlertText.setTag(mDeviceAlertItemArrayList.get(i));
            }

            deviceAlertText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    final String deviceGuid = ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getDeviceGuid();
                    final String issueid = ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getIssueID();

                    // Routing: when the capability is "false" and the issue id contains "fail" in
                    // any case, the device's own support URL goes to the help callback. When it is
                    // "true" and the account is domestic, a web token task opens the alert's URL.
                    // For international accounts with "true", the alert text does nothing.
                    if("false".equals(gateway.getCapabilities().getHelpExternalToNative()) && issueid.toLowerCase().contains(GARAGE_FAIL.toLowerCase())) {
                        Map<String, Device> devices = DLAppData.instance().getDeviceDataController().getDevicesById();
                        Device devObject = devices.get(deviceGuid);
                        if(devObject != null && !StringUtils.isEmpty(devObject.getSupportUrl()) && callBack != null) {
                            callBack.onHelpClick(devObject.getSupportUrl());
                        }
                    }
                    else if ("true".equals(gateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational()) {
                        new GetATSWebTokenTask(mContext, ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getSupportUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            learnHowText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    final String deviceGuid = ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getDeviceGuid();
                    final String issueid = ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getIssueID();

                    if("false".equals(gateway.getCapabilities().getHelpExternalToNative()) && issueid.toLowerCase().contains(GARAGE_FAIL.toLowerCase())) {
                        Map<String, Device> devices = DLAppData.instance().getDeviceDataController().getDevicesById();
                        Device devObject = devices.get(deviceGuid);
                        if(devObject != null && !StringUtils.isEmpty(devObject.getSupportUrl()) && callBack != null) {
                            callBack.onHelpClick(devObject.getSupportUrl());
                        }
                    }
                    else if ("true".equals(gateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational()) {
                        new GetATSWebTokenTask(mContext, ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getSupportUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if ("true".equals(gateway.getCapabilities().getHelpExternalToNative()) && DLAppData.instance().isInternational()) {
                        new SCPWebTokenAsyncTask(mContext,((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getSupportUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            child.deviceAlertLayout.addView(alertView);
        }


        for (int i=0;i<mChildItemList.get(childPosition).getDeviceProgramItemArrayList().size();i++) {
            //Program Views removes all and add
            View alertView = inflater.inflate(R.layout.device_program,null);
            TextView deviceProgramText = (TextView) alertView.findViewById(R.id.textViewTitle5);
            TextView deviceProgramTitle = (TextView) alertView.findViewById(R.id.textViewProgramTitle);
            final ArrayList<DeviceBean.DeviceFirstState.DeviceProgramItem> mDeviceProgramItemArrayList = mChildItemList.get(childPosition).getDeviceProgramItemArrayList();
            final TextView programIcon = (TextView) alertView.findViewById(R.id.imageIcon4);
            if(mDeviceProgramItemArrayList != null && mDeviceProgramItemArrayList.size() > 0) {
                deviceProgramText.setText(mDeviceProgramItemArrayList.get(i).getProgramDesc());
                // Shows only the text after the last underscore. Example: "Home_Morning" gives
                // "Morning". A name without an underscore is shown whole, because lastIndexOf
                // returns -1 and substring starts at 0.
                deviceProgramTitle.setText(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getName().substring(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getName().lastIndexOf("_") + 1));

               if(SCHEDULE.equals(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getType())) {
                    programIcon.setText(R.string.programsClock_unicode);
                } else if(ACTIVITY.equals(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getType())) {
                    programIcon.setText(R.string.programGears_unicode);
                } else if(AWAY_MODE.equals(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getType())) {
                    programIcon.setText(R.string.programsAway_unicode);
                } else if(NOTIFICATION.equals(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getType())) {
                    programIcon.setText(R.string.programsNotification_unicode);
                } else {
                    programIcon.setText(R.string.geoFence_unicode);
                }
               // A stale program always shows the warning icon, replacing the icon chosen by type.
               if( mDeviceProgramItemArrayList.get(i).getCondensedProgram().isStale()) {
                   programIcon.setText(R.string.warning_unicode);
               }

                final Button editProgramButton = (Button) alertView.findViewById(R.id.editProgramButton);
                editProgramButton.setTag(mDeviceProgramItemArrayList.get(i).getCondensedProgram());
                editProgramButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Stores a clone rather than the tagged instance, and resets the action
                        // index to 0 before the program editor opens.
                        DLAppData.instance().selectedProgram = ((CondensedProgram) v.getTag()).clone();
                        DLAppData.instance().selectedActionIndex = 0;
                        ((DigitalLifeMainActivity) mContext).changeBar(mContext.getString(R.string.cancel), true, R.string.close_unicode);
                        Bundle data = new Bundle();
                        data.putInt("location", 10);
                        ((DigitalLifeMainActivity) mContext).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, CustomProgramLanding.newInstance(data))
                                .commit();

                    }
                });
                child.deviceProgramLayout.addView(alertView);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).getmItemListArray().size();

    }

    @Override
    public DeviceBean.DeviceFirstState getGroup(int groupPosition) {
        return child.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return child.size();
    }

    /**
     * Read back from the tag of the row returned for camera devices.
     */
    private static class CameraViewHolder {
        TextView cameraName;
        TextView cameraLocation;
        TextView cameraStatus;
        RelativeLayout rlCameraListItemLayout;
        TextView ivOfflineAlert;
        TextView tvIcon;
        View separatorView;
        ImageView snapShot;
        TextView snapshotTime;
        TextView tvCameraIconStatus;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final DeviceBean.DeviceFirstState mGroupItem = getGroup(groupPosition);
        View deviceListItemView;
        // Types "nestcam" and "camera", in any case, use the camera row. Every other type uses the
        // standard device row. A null device type throws here.
        if(mGroupItem.getDevice().getDeviceType().equalsIgnoreCase("nestcam")){
            deviceListItemView = cameraDeviceView(groupPosition, isExpanded, convertView, parent, mGroupItem, mContext);
            if(deviceListItemView != null && deviceListItemView.getTag() instanceof CameraViewHolder) {
                CameraViewHolder cameraViewHolder = (CameraViewHolder) deviceListItemView.getTag();
            }
        } else if(!mGroupItem.getDevice().getDeviceType().equalsIgnoreCase("camera")){
            deviceListItemView = nonCameraDeviceView(groupPosition, isExpanded, convertView, parent, mGroupItem);
        } else {
            deviceListItemView =  cameraDeviceView(groupPosition, isExpanded, convertView, parent, mGroupItem, mContext);
            if(deviceListItemView != null && deviceListItemView.getTag() instanceof CameraViewHolder) {
                CameraViewHolder cameraViewHolder = (CameraViewHolder)deviceListItemView.getTag();
            }
        }
        // The devices-loaded flag is true only while the last group is being drawn. With 5 groups,
        // positions 0 to 3 set it false and position 4 sets it true. Scrolling back up clears it
        // again.
        if (groupPosition + 1 < getGroupCount()){
            DLAppData.instance().setDevicesDataLoadedFlag(false);
        }
        else{
            DLAppData.instance().setDevicesDataLoadedFlag(true);
        }
        return deviceListItemView;
    }

}
