/*
 * Binds device data to an Android expandable list: getGroupView sends camera-type devices to
 * cameraDeviceView and all other devices to nonCameraDeviceView, while getChildView fills the
 * expanded panel with alert and program rows. nonCameraDeviceView first resets a recycled row. It
 * then reads the DeviceConfig for the device type and the device's attributes to decide which
 * controls to show, and attaches listeners that send change requests through DLAppData's device
 * data controller. Thermostat setpoint edits are not sent at once: arrow taps and range-bar
 * releases restart a 2500 ms CountDownTimer held in an adapter field, and only that timer's
 * onFinish sends. Each user action also starts a WaitTime task that shows a progress dialog and
 * resets DLAppData's loading flags after 7000 ms, while requests sent through sendChangeForNest
 * report back through returnAsyncResult, which shows an error dialog only while errorToShow is
 * armed.
 */
package com.att.digitallife.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.core.content.ContextCompat;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Double.DoubleType;
import com.att.app2.core.api.rest.data.DataType.Enum.EnumType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.Capability;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetATSWebTokenTask;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.asynctasks.SCPWebTokenAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.fragments.programs.CustomProgramLanding;
import com.att.digitallife.interfaces.AsyncTaskListener;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.INestAsyncResponse;
import com.att.digitallife.uicontrols.customrangeseekbar.RangeSeekBar;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.DeviceBean;
import com.att.digitallife.utilities.DeviceDataBean;
import com.att.digitallife.utilities.DeviceLocation;
import com.att.digitallife.utilities.TadoThermostatDataBean;
import com.att.digitallife.utilities.TemperatureUtils;
import com.att.digitallife.utilities.ThermostatDataBean;
import com.att.digitallife.utilities.TypefaceSpan;
import com.att.digitallife.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Expandable list of devices: each group is one DeviceFirstState and its children are that state's
 * expanded item list. It also receives Nest thermostat command results through INestAsyncResponse
 * and shows an error dialog for failed ones.
 *
 * Adapter for the device list rows. The group view built here holds the whole collapsed row: name,
 * state line, icon, and inline controls for switches, dimmers, locks, valves, garage doors and
 * several thermostat kinds. Controls send their changes straight from the row. The temperature and
 * setpoint fields below are adapter fields, not per-row state, so every thermostat row that binds
 * overwrites them.
 */
public class DeviceAdapter extends BaseExpandableListAdapter implements INestAsyncResponse {

    /**
     * Compared with CondensedProgram.getType() in getChildView to pick each program row's icon.
     * Any other type gets the geofence icon, and a stale program gets the warning icon whatever
     * its type.
     */
    protected static final String SCHEDULE = "Scheduled";
    protected static final String ACTIVITY = "Connected";
    protected static final String AWAY_MODE = "AwayMode";
    protected static final String NOTIFICATION = "Notification";
    /**
     * Lower-cased and matched as a substring of an alert's issue ID. When the gateway's
     * help-external capability is the string "false", a match sends the alert click to the
     * device's own support URL through callBack instead of opening a web token task.
     */
    private static final String GARAGE_FAIL = "FAIL";
    protected static final String STREAMING_ATTRIBUTE = "is_streaming";
    
    /**
     * Caches the views of one expanded child panel and is stored as the convertView tag, so a
     * recycled panel skips the findViewById lookups. Every bind still rewrites the tags, the
     * listeners and the two dynamic layouts.
     */
    private static class ChildViewHolder {
        TextView viewThisDevice;
        TextView editSettings;
        LinearLayout deviceProgramLayout;
        LinearLayout deviceAlertLayout;

    }

    /**
     * The group list passed in by the caller. The adapter keeps that reference and reads it on
     * every count and bind call. Click handlers also set the clicked flag on its items, and that
     * flag decides the arrow styling on the next bind.
     */
    private final ArrayList<DeviceBean.DeviceFirstState> child;
    private final Context mContext;
    /**
     * May be null, or replaced later through setCameraDeviceClickListener. Every click handler
     * here checks it for null at click time, so whichever listener is in place when the user taps
     * is the one called.
     */
    private CameraDeviceClickListener cameraDeviceClickListener;
    private final LayoutInflater inflater;
    /**
     * Receives support URLs from the child panel and the alert rows. It is null until
     * setOnHelpClick is called, and each caller checks for null, so those taps are dropped until a
     * listener is set.
     */
    private OnHelpClick callBack;

    /**
     * First gateway from the user details, read once in the constructor. Its help-external
     * capability, compared with the strings "true" and "false", decides how help and support links
     * are opened.
     */
    private final Gateway gateway;
    //NEST CHANGES
    private ProgressDialog progressDialog;
    /**
     * Whole-number setpoints in the user's unit for "thermostat" and "horstmann-thermostat" rows.
     * The arrow handlers and the range-bar release handler work from ThermostatDataBean copies
     * made at bind time. The range-bar clamping listener is different: it reads coolMinTemperature
     * and coolMaxTemperature at drag time.
     */
    private int saveHeatSetPoint;
    private int saveCoolSetPoint;
    private int heatSetPoint;
    private int coolSetPoint;
    private int targetSetPoint;
    /**
     * Limits taken from the IntegerType ranges of the setpoint attributes. The heat-setpoint min
     * fills heatMinTemperature and its max fills coolMaxTemperature; the cool-setpoint max fills
     * heatMaxTemperature and its min fills coolMinTemperature. The range bar spans
     * heatMinTemperature to heatMaxTemperature. The "horstmann-thermostat" branch refills both
     * heat limits from heat-setpoint alone.
     */
    private int heatMinTemperature;
    private int heatMaxTemperature;
    private int coolMinTemperature;
    private int coolMaxTemperature;

    private Device device;
    /**
     * Set by sendChangeForNest to the device that the last request targeted. showNestErrorDialog
     * reads its support and error URLs from this field, so an error result can only be shown after
     * at least one such send.
     */
    private Device nestDevice;
    /**
     * Support link chosen by showNestErrorDialog. The dialog's button listener reads this field at
     * tap time, so a later dialog's choice also replaces the link for any earlier dialog that is
     * still open.
     */
    private String url;
    final String ATTRIBUTE_LABEL_HEAT_SAVE_SETPOINT = "heat-save-setpoint";
    private static final String ATTRIBUTE_LABEL_THERMOSTAT_MODE = "thermostat-mode";
    final String ATTRIBUTE_LABEL_SAVE_COOL_SETPOINT = "save-cool-setpoint";


    /**
     * Values for "nest-thermostat" and "nest-thermostat-uk" rows. The UK type keeps fractional
     * values from convertDlcTempToLocalToFloat; the other type stores whole numbers from
     * convertDlcTempToLocalToInt in these doubles. Step fields come from the attributes' data
     * types and stay 0 when no step is given, which makes the arrow handlers step by 1 instead.
     */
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
     * Default pattern for snapshot timestamps in camera rows. When a domain config is available,
     * the constructor replaces it with the config's short time format and long date format joined
     * by " - ".
     */
    private String CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = "hh:mm a - MMM. dd, yyyy";
    
    /**
     * At most one pending setpoint timer of each kind exists per adapter. Starting a timer cancels
     * the previous one, so an edit made within 2500 ms replaces the pending send of an earlier
     * edit, even when the two edits are on different rows.
     */
    private TempUpdateCountdownTimer countdownTimer;
    private TempUpdateCountdownTimerForTado tadoCountdownTimer;
    
    /**
     * Pending range-bar send. A thumb push cancels it and a thumb release replaces it, so dragging
     * both thumbs one after another produces one send, 2500 ms after the last release.
     */
    private ThumbReleaseCountdownTimer thumbReleaseCountdownTimer;
    /**
     * Read once when the adapter is created. nonCameraDeviceView replaces null, the string "null"
     * and the empty string with "F" before any conversion uses it.
     */
    private String temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();


    /**
     * Minimum gap between the range bar's two thumbs. It is passed to setTickDiff and also used by
     * the clamping listeners. It is 3 when the unit preference is "F" and 1 for any other value.
     */
    private int minMaxDifference = 3;
    private boolean showingDialog = false;
    /**
     * Armed by the nest mode, fan, arrow and range-bar actions, and by the nest path of the
     * setpoint timer. returnAsyncResult only shows an error dialog while this flag is true, and
     * clears it after each result. While it is armed, the nest arrow taps are ignored.
     */
    private boolean errorToShow = false;


    /**
     * Lets the host open a support URL. The URL may be null when a device has none, because the
     * child panel passes its tag through unchecked.
     */
    public interface OnHelpClick {
        public void onHelpClick(String url);
    }

    /**
     * Receives the result of a request sent through sendChangeForNest. A result with non-empty
     * content and a status other than "0" is treated as a failure. The background step then
     * refreshes all devices for the current gateway, and the main-thread step shows the error
     * dialog and posts a change to the device data controller. Results that arrive while
     * errorToShow is false are ignored.
     */
    @Override
    public void returnAsyncResult(BaseMessageString baseMessage) {
        Log.d("NEST", "NEST");
        // The refresh call runs in doInBackground to keep network work off the main thread. The
        // dialog is built in onPostExecute, which runs on the main thread.
        new AsyncTask<BaseMessageString, String, String>() {
            BaseMessageString result;
            @Override
            protected String doInBackground(BaseMessageString... strings) {
                try {
                    result = strings[0];
                    if( result != null && !StringUtils.isEmpty(result.content)) {                     
                        if( errorToShow == true ) {
                            if( !"0".equalsIgnoreCase(result.status)) {                                   
                                // Reloads every device for the current gateway, so rows bound
                                // afterwards read fresh device data.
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
                    // The same three checks are repeated here, so errorToShow is read again on the
                    // main thread. Any exception from the dialog or the request is swallowed,
                    // which means the flag below is still cleared.
                    if (result != null && !StringUtils.isEmpty(result.content)) {
                        if (errorToShow == true) {
                            if (!"0".equalsIgnoreCase(result.status)) {
                                showNestErrorDialog(result.content);
                                // Builds a three-argument DeviceChangeRequest from the literal
                                // type string and the "target-setpoint" label, then hands it to
                                // updateDeviceData. No guid of a specific device is passed.
                                DeviceChangeRequest request = new DeviceChangeRequest("nest-thermostat", "target-setpoint", null);
                                DLAppData.instance().getDeviceDataController().updateDeviceData(request);
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // Cleared after every result, whether or not a dialog was shown. A later failure
                // is only reported if a new user action arms the flag again.
                errorToShow = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BaseMessageString[]{baseMessage});

    }
    /**
     * Moves accessibility focus to a dialog's title. It returns at once when the accessibility
     * manager reports disabled. Otherwise the 500 ms delay lets the header attach to the shown
     * dialog before ACTION_FOCUS is performed. After focusing, the content description is replaced
     * with the activity_label_blank_for_cato string.
     */
    private void focusDialogHeader(final TextView header) {
        AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled() == false) {
            return;
        }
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
     * Shows the error dialog for a failed nest request. The link defaults to nestDevice's support
     * URL. If the device has error URLs, the first map key found as a case-insensitive substring
     * of content replaces it; for example, content "[60035] blocked" contains "blocked" and picks
     * getBlocked(). nestDevice must have been set by sendChangeForNest before this runs.
     */
    private void showNestErrorDialog(String content) {

        url = nestDevice.getSupportUrl();
        if (nestDevice.getErrorUrls() != null) {
            // Eleven keys are put, matching the initial capacity. Each value is the device's URL
            // for that error kind.
            Map<String, String> urlMap = new HashMap<String, String>(11);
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

            // The loop stops at the first key found. Keys are visited in HashMap iteration order,
            // not in the order they were put.
            Iterator<String> iterator = urlMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (content.toLowerCase().contains(key.toLowerCase())) {
                    url = urlMap.get(key);
                    break;
                }
            }

        }
        String messageText = "";
        if( content.equalsIgnoreCase("[60035] blocked")) {
            messageText = mContext.getString(R.string.nest_error_60035_block);
        }
        else if( content.equalsIgnoreCase("[60035] unauthorized")
                || content.equalsIgnoreCase("[401] Unauthorized") ) {
            messageText = mContext.getString(R.string.nest_error_60035_unauthorized);
        }
            // Reuses the delete-warning layout. Its title shows the error heading, its info line
            // is hidden, its cancel button closes the dialog, and its delete button becomes the
            // solution center link.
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
            // The dialog is created before the listeners so both listeners can capture and dismiss
            // this instance.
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
                            // The link opens only when the gateway's help-external capability is
                            // the string "true" and the app is not international. In every other
                            // case the tap just closes the dialog.
                            if ("true".equals(gateway.getCapabilities().getHelpExternalToNative()) && !DLAppData.instance().isInternational()) {
                                new GetATSWebTokenTask(mContext, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
            );

        // Zero padding lets the custom layout fill the dialog. The title is looked up again after
        // show() and passed to focusDialogHeader for accessibility users.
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

    /**
     * Callbacks to the hosting screen for camera and device-settings taps. Each callback receives
     * the Device stored in the tapped view's tag.
     */
    public interface CameraDeviceClickListener {
        public abstract void onEditProgramsClick(Device device);
        public abstract void onCameraDeviceClick(Device device);
        public abstract void onCameraDeviceThumbnailClick(Device device);
        public abstract void onDeviceSettingsClick(Device device);
    }

    /**
     * Keeps the caller's list and listener, and reads shared app state. The first gateway of the
     * user details is taken with get(0), so the user must have at least one gateway when the
     * adapter is built. A null domain config keeps the default snapshot timestamp format.
     */
    public DeviceAdapter(ArrayList<DeviceBean.DeviceFirstState> child,
                         Context context, CameraDeviceClickListener cameraDeviceClickListener) {
        super();

        this.child = child;
        this.mContext = context;
        this.cameraDeviceClickListener = cameraDeviceClickListener;
        inflater = LayoutInflater.from(mContext);
        final ConfigProperties config = DLAppData.instance().getDomainConfig();
        this.gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        if (config != null) {
            // For example, a short time format "h:mm a" and a long date format "MMM d" give the
            // pattern "h:mm a - MMM d".
            CAMERA_SNAPSHOT_TIMESTAMP_FORMAT = config.getTimeShortFormat() + " - " + config.getLongMobileDateFormat();
        }
    }


    /**
     * Ignores childPosition and returns the group's whole item list. getChildView indexes that
     * list with childPosition itself.
     */
    @Override
    public ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView> getChild(
            int groupPosition, int childPosition) {
        return child.get(groupPosition).getmItemListArray();
    }

    /**
     * Binds one expanded panel. It sets the support link and settings link for the child's device,
     * then adds one inflated row per device alert and one per program. Both dynamic layouts are
     * emptied first, because a recycled panel still holds the rows of the group it showed before.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ArrayList<DeviceBean.DeviceFirstState.ExpandedDeviceView> mChildItemList = getChild(
                groupPosition, childPosition);
        ChildViewHolder child;
        // Listeners set only here still work after recycling, because they read their data from
        // the view's tag, which every bind rewrites below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_expanded_view, parent, false);
            child = new ChildViewHolder();
            child.viewThisDevice = (TextView) convertView.findViewById(R.id.viewThisDevice);
            child.editSettings = (TextView)convertView.findViewById(R.id.textViewEditSettings);
            child.deviceAlertLayout = (LinearLayout)convertView.findViewById(R.id.deviceAlertLayout);
            child.deviceProgramLayout = (LinearLayout)convertView.findViewById(R.id.deviceProgramLayout);
            child.viewThisDevice.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The URL comes from the tag set on every bind, not from a captured variable,
                    // so a recycled panel opens the link of its current device.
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
        // The link shows only when the solution center is supported and the device has a support
        // URL; otherwise it is hidden.
        if (DLAppData.instance().isSolutionCenterSupported()){
            child.viewThisDevice.setVisibility(mChildItemList.get(childPosition).getDevice().getSupportUrl() != null? View.VISIBLE:View.GONE);
        }
        else {
            child.viewThisDevice.setVisibility(View.GONE);
        }
        child.viewThisDevice.setTag(mChildItemList.get(childPosition).getDevice().getSupportUrl());

        // Reassigned on each bind. The listener still reads the Device from the tag, so the tag is
        // what ties a tap to the right device.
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
        // Program rows are cleared as well. Without this, a recycled panel would keep the previous
        // group's programs above the new ones.
        child.deviceProgramLayout.removeAllViews();
        // Each alert row gets its own inflated view. The alert object is stored as the tag of both
        // the text and the button, so either click reads the same guid, issue ID and support URL.
        for (int i=0;i<mChildItemList.get(childPosition).getDeviceAlertItemArrayList().size();i++) {
            View alertView = inflater.inflate(R.layout.device_alert,null);
            TextView deviceAlertText = (TextView) alertView.findViewById(R.id.textViewTitle2);
            Button learnHowText = (Button)alertView.findViewById(R.id.buttonLearnHowToFix);
            final ArrayList<DeviceBean.DeviceFirstState.DeviceAlertItem> mDeviceAlertItemArrayList = mChildItemList.get(childPosition).getDeviceAlertItemArrayList();
            if(mDeviceAlertItemArrayList != null && mDeviceAlertItemArrayList.size() > 0) {
                learnHowText.setTag(mDeviceAlertItemArrayList.get(i));
                // Turns an underscore name into capitalised words: for example, "DOOR_OPEN_ALERT"
                // becomes "door open alert" and then "Door Open Alert".
                deviceAlertText.setText(WordUtils.capitalize(mDeviceAlertItemArrayList.get(i).getItemName().replace("_", " ").toLowerCase()));
                deviceAlertText.setTag(mDeviceAlertItemArrayList.get(i));
            }

            // Tapping the alert text routes in two ways. With help-external "false" and a garage
            // failure issue, the device's support URL goes to callBack. With help-external "true"
            // and a non-international app, a GetATSWebTokenTask opens the alert's URL. Every other
            // case does nothing.
            deviceAlertText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    final String deviceGuid = ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getDeviceGuid();
                    final String issueid = ((DeviceBean.DeviceFirstState.DeviceAlertItem)v.getTag()).getIssueID();

                    // The issue ID is only lower-cased when the capability is "false", and it must
                    // be non-null then. The device is looked up by guid in the controller's
                    // current map; a missing device or an empty URL skips the callback.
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
            // Uses the same routing as the alert text, with one extra case: with help-external
            // "true" and an international app, the button opens the alert's URL through
            // SCPWebTokenAsyncTask.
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


        // Program rows follow the same pattern. Each program's CondensedProgram is stored on its
        // edit button, so a click opens the right program.
        for (int i=0;i<mChildItemList.get(childPosition).getDeviceProgramItemArrayList().size();i++) {
            //Program Views removes all and add
            View alertView = inflater.inflate(R.layout.device_program,null);
            TextView deviceProgramText = (TextView) alertView.findViewById(R.id.textViewTitle5);
            TextView deviceProgramTitle = (TextView) alertView.findViewById(R.id.textViewProgramTitle);
            final ArrayList<DeviceBean.DeviceFirstState.DeviceProgramItem> mDeviceProgramItemArrayList = mChildItemList.get(childPosition).getDeviceProgramItemArrayList();
            final TextView programIcon = (TextView) alertView.findViewById(R.id.imageIcon4);
            if(mDeviceProgramItemArrayList != null && mDeviceProgramItemArrayList.size() > 0) {
                deviceProgramText.setText(mDeviceProgramItemArrayList.get(i).getProgramDesc());
                // Shows only the part of the program name after its last underscore, so
                // "home_Morning" shows "Morning". A name with no underscore gives lastIndexOf -1,
                // so substring(0) shows the whole name.
                deviceProgramTitle.setText(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getName().substring(mDeviceProgramItemArrayList.get(i).getCondensedProgram().getName().lastIndexOf("_") + 1));

               // The type picks the icon by exact, case-sensitive match against the constants. A
               // type that matches none of them falls through to the geofence icon.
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
               // Checked after the type, so a stale program always shows the warning icon.
               if( mDeviceProgramItemArrayList.get(i).getCondensedProgram().isStale()) {
                   programIcon.setText(R.string.warning_unicode);
               }

                final Button editProgramButton = (Button) alertView.findViewById(R.id.editProgramButton);
                editProgramButton.setTag(mDeviceProgramItemArrayList.get(i).getCondensedProgram());
                editProgramButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The tagged program is cloned into DLAppData.selectedProgram and the
                        // action index is reset to 0 before the program screen opens. mContext is
                        // cast to DigitalLifeMainActivity, so the adapter must be created with
                        // that activity as its context for this button to work.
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

    /**
     * Counts the group's expanded items. The list must be non-null for every group, because size()
     * is called on it directly.
     */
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

    /**
     * Picks the row builder by device type. "nestcam" and "camera", both matched ignoring case, go
     * to cameraDeviceView; every other type goes to nonCameraDeviceView. The two builders inflate
     * different layouts, and each re-inflates a recycled view whose tag belongs to the other
     * builder.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final DeviceBean.DeviceFirstState mGroupItem = getGroup(groupPosition);
        View deviceListItemView;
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
        // Marks device data as loaded only while the last group is being bound. With five groups,
        // positions 0 to 3 set the flag false and position 4 sets it true, so the flag depends on
        // the order in which the list asks for rows.
        if (groupPosition + 1 < getGroupCount()){
            DLAppData.instance().setDevicesDataLoadedFlag(false);
        }
        else{
            DLAppData.instance().setDevicesDataLoadedFlag(true);
        }
        return deviceListItemView;
    }


    /**
     * Builds the collapsed row for every non-camera device. After resetting the recycled holder it
     * handles, in order: the default state line and default controls from the type's DeviceConfig,
     * one thermostat-style block chosen by type, the state line text from status and monitoring,
     * the alert and program badges, the expand arrow, and finally the icon style from the ONLINE
     * status.
     */
    private View nonCameraDeviceView(final int groupPosition, final boolean isExpanded,
                                     View convertView, final ViewGroup parent, final DeviceBean.DeviceFirstState item) {
        String statusText = "";
        View holderView = null;
        final DeviceAdapterViewHolder holder;
        // The local copy is only used for this check. The field itself is normalised, so every
        // conversion below, including those inside listeners, sees "F" instead of a missing value.
        String tempPref = this.temperaturePref;
        if (tempPref == null || "null".equalsIgnoreCase(tempPref) || "".equalsIgnoreCase(tempPref)) {
            this.temperaturePref = "F";
        }
        if (this.temperaturePref.equalsIgnoreCase("F")) {
            this.minMaxDifference = 3;
        } else {
            this.minMaxDifference = 1;
        }

        // A recycled view is reused only when its tag is not a camera holder. A view from a camera
        // row is replaced by a fresh collapsed layout.
        if (convertView != null && !(convertView.getTag() instanceof CameraViewHolder)) {
            holderView = convertView;
            holder = (DeviceAdapterViewHolder) convertView.getTag();
        } else {
            // Inflate the collapsed device row and cache its views in a new holder
            holderView = inflater.inflate(R.layout.device_collapsed_view, parent, false);
            holder = new DeviceAdapterViewHolder();
            holder.deviceName = (TextView) holderView
                    .findViewById(R.id.deviceName);
            holder.textViewOffline = (TextView) holderView
                    .findViewById(R.id.textViewOffline);
            holder.mLinearArrowBg = (LinearLayout) holderView
                    .findViewById(R.id.arrowBg);
            holder.mImageArrowSecond = (TextView) holderView
                    .findViewById(R.id.imageSecondArrow);
            holder.mImageWarning = (TextView) holderView
                    .findViewById(R.id.warning);
            holder.verticalLine = holderView
                    .findViewById(R.id.verticalSeparator);
            holder.separatorLine = holderView
                    .findViewById(R.id.separatorView);
            holder.separatorMergerLine = holderView
                    .findViewById(R.id.separatorMergeView);
            holder.deviceState = (TextView) holderView
                    .findViewById(R.id.deviceState);
            holder.deviceAdditionalInfo = (TextView) holderView
                    .findViewById(R.id.deviceAdditionalInfo);
            holder.mainMiddleLayout = (LinearLayout) holderView
                    .findViewById(R.id.mainMiddleLayout);
            holder.programSetupLayout = (LinearLayout) holderView
                    .findViewById(R.id.programSetupLayout);
            holder.textViewProgramSetup = (TextView) holderView
                    .findViewById(R.id.textViewProgramSetup);

            holder.deviceIcon = (TextView) holderView
                    .findViewById(R.id.deviceIcon);
            holder.toggleButtonLayout = (LinearLayout) holderView
                    .findViewById(R.id.toggleButtonLayout);

            holder.toggleButton = (CustomToggleButton) holderView
                    .findViewById(R.id.toggleButton);

            holder.toggleButton.setVisibility(View.VISIBLE);

            holder.lightDimmerLayout = (LinearLayout) holderView
                    .findViewById(R.id.lightDimmerLayout);

            holder.seekBarDimmer = (SeekBar) holderView
                    .findViewById(R.id.seekBarDimmer);

            holder.tvDimmerIntensity = (TextView) holderView
                    .findViewById(R.id.tvDimmerIntensity);
            holder.thermostatControlsLayout = (LinearLayout) holderView
                    .findViewById(R.id.thermostatControlsLayout);

            holder.thermostatFanMode = (CustomToggleButton) holderView
                    .findViewById(R.id.thermostatFanMode);

            holder.thermostatPossibleStates = (Spinner) holderView
                    .findViewById(R.id.thermostatPossibleStates);
            // Both mode spinners get their adapters once, when the holder is created; each bind
            // only changes selection, visibility and listener. The entries come from string
            // arrays, and later code compares their text with attribute values and with
            // "Heat/Cool" and "Eco".
            ArrayAdapter<String> thermoAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                    Arrays.asList(mContext.getResources().getStringArray(R.array.device_thermostat_states)));
            thermoAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            holder.thermostatPossibleStates.setAdapter(thermoAdapter);

            holder.nestThermostatPossibleStates = (Spinner) holderView
                    .findViewById(R.id.nestThermostatPossibleStates);
            ArrayAdapter<String> nestThermoAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
                    Arrays.asList(mContext.getResources().getStringArray(R.array.device_nest_thermostat_states)));
            nestThermoAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
            holder.nestThermostatPossibleStates.setAdapter(nestThermoAdapter);

            holder.thermostatTempLayout = (LinearLayout) holderView
                    .findViewById(R.id.thermostatTempLayout);
            holder.tempDownArrow = (TextView) holderView
                    .findViewById(R.id.tempDownArrow);
            holder.tempUpArrow = (TextView) holderView
                    .findViewById(R.id.tempUpArrow);
            holder.tempText = (TextView) holderView
                    .findViewById(R.id.tempText);

            holder.seekBarAreaLayout = (RelativeLayout) holderView
                    .findViewById(R.id.seekBarAreaLayout);

            holder.rangeSeekBar = (RangeSeekBar) holderView
                    .findViewById(R.id.rangebar);

            holder.tvMinTemp = (TextView) holderView
                    .findViewById(R.id.tvMinTemp);
            holder.tvMaxTemp = (TextView) holderView
                    .findViewById(R.id.tvMaxTemp);

            holder.rlThermostatTempSliderLayout1 = (RelativeLayout) holderView
                    .findViewById(R.id.rlThermostatTempSliderLayout1);
            holder.modeHome = (ToggleButton) holderView
                    .findViewById(R.id.modeHome);

            holder.modeAway = (ToggleButton) holderView
                    .findViewById(R.id.modeAway);
            holder.modeAutoAway = (DefaultCustomTypefaceTextView) holderView
                    .findViewById(R.id.modeAutoAway);

            holder.rlNestMode = (RelativeLayout) holderView
                    .findViewById(R.id.nestMode);
            holder.tvFanTimerLabel = (TextView) holderView
                    .findViewById(R.id.tvFanTimerLabel);

            holder.llFanHeader = (LinearLayout) holderView
                    .findViewById(R.id.llFanHeader);

            holder.tvThermostatMode = (TextView) holderView.findViewById(R.id.tvThermostatMode);


            holder.llTadoThermostat = (LinearLayout) holderView.findViewById(R.id.llTadoThermostat);
            holder.llManualMode = (LinearLayout) holderView.findViewById(R.id.llManualMode);
            holder.llThermostatSetting = (LinearLayout) holderView.findViewById(R.id.llThermostatSetting);
            holder.tbThermostatSetting = (CustomToggleButton) holderView.findViewById(R.id.tbThermostatSetting);
            holder.tbManualMode = (CustomToggleButton) holderView.findViewById(R.id.tbManualMode);

            holder.llTadoThermostatTempLayout = (LinearLayout) holderView.findViewById(R.id.llTadoThermostatTempLayout);
            holder.tvTadoTempMode = (TextView) holderView.findViewById(R.id.tvTadoTempMode);

            holder.tvTempText = (TextView) holderView.findViewById(R.id.tvTempText);
            holder.tvTadoCurrentTemp = (TextView) holderView.findViewById(R.id.tvTadoCurrentTemp);
            holder.iiTempDownArrow = (TextView) holderView.findViewById(R.id.iiTempDownArrow);
            holder.ivTempUpArrow = (TextView) holderView.findViewById(R.id.ivTempUpArrow);
            holder.autoTadoHotWaterHeaterToggleButton = (ToggleButton) holderView.findViewById(R.id.autoTadoHotWaterHeaterToggleButton);
            holder.tvModeTadoHotWaterHeaterModeLayout = (LinearLayout) holderView.findViewById(R.id.tvModeTadoHotWaterHeaterModeLayout);
            holder.manualTadoHotWaterHeaterToggleButton = (ToggleButton) holderView.findViewById(R.id.manualTadoHotWaterHeaterToggleButton);
            holder.tvModeTadoHotWaterHeaterTextView = (TextView) holderView.findViewById(R.id.tvModeTadoHotWaterHeaterTextView);
            holder.heatTadoHotWaterHeaterCustomToggleButton = (CustomToggleButton) holderView.findViewById(R.id.heatTadoHotWaterHeaterCustomToggleButton);
            holder.llTadoHotWaterHeater = (LinearLayout) holderView.findViewById(R.id.llTadoHotWaterHeater);

            // The reuse check at the top of this method relies on this holder being the tag.
            holderView.setTag(holder);
        }

        // Every bind first hides or resets the controls that some branch may show. This keeps a
        // recycled row from carrying over the toggle, dimmer, range bar, nest mode buttons,
        // hot-water controls or other thermostat parts of the device it showed before.
        holder.rlNestMode.setVisibility(View.GONE);
        holder.tvFanTimerLabel.setVisibility(View.GONE);
        holder.nestThermostatPossibleStates.setVisibility(View.GONE);
        holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
        holder.lightDimmerLayout.setVisibility(View.GONE);
        holder.seekBarAreaLayout.setVisibility(View.GONE);
        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
        holder.deviceAdditionalInfo.setText("");
        holder.rangeSeekBar.setVisibility(View.GONE);
        holder.tvMinTemp.setVisibility(View.GONE);
        holder.tvMaxTemp.setVisibility(View.GONE);
        holder.deviceState.setVisibility(View.GONE);
        holder.rlThermostatTempSliderLayout1.setVisibility(View.GONE);
        // Controls disabled by a previous bind, such as the range bar in the nest "Eco" mode, are
        // enabled again here.
        holder.thermostatFanMode.setEnabled(true);
        holder.rangeSeekBar.setEnabled(true);
        holder.thermostatPossibleStates.setEnabled(true);
        holder.tempDownArrow.setEnabled(true);
        holder.tempUpArrow.setEnabled(true);
        // Null-checked, so binding still works if the inflated layout has no view with that id.
        if (holder.llTadoHotWaterHeater != null) {
            holder.llTadoHotWaterHeater.setVisibility(View.GONE);
        }

        holder.llManualMode.setVisibility(View.GONE);
        holder.llThermostatSetting.setVisibility(View.GONE);

        holder.llTadoThermostatTempLayout.setVisibility(View.GONE);
        holder.tvTadoTempMode.setVisibility(View.GONE);
        holder.tvTempText.setVisibility(View.GONE);
        holder.tvTadoCurrentTemp.setVisibility(View.GONE);

        // A local that hides the device field. Every use below, including inside listeners, refers
        // to this row's device.
        Device device = item.getDevice();

        ArrayList<com.att.app2.core.api.rest.data.Device.Attribute> attributes = device.getAttributes();
        // Default state text and default controls are only processed for devices not reported
        // OFFLINE. A null status counts as online here.
        if (item.getDeviceStatus() == null || !("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
            HashMap<String, DeviceConfig> configMap = DLAppData.instance().getDeviceConfig();
            // Only the first entry of the type's default state list is used, and the first
            // attribute whose label matches it, ignoring case, supplies the state text. A
            // "temperature" default becomes the current-temp label, the converted whole number and
            // the degree sign, and is stored on the item, where thermostat beans later read it.
            // Any other label shows its value capitalised, so "closed" shows "Closed".
            if (configMap != null && configMap.get(device.getDeviceType()) != null && configMap.get(device.getDeviceType()).getDefaultState() != null && configMap.get(device.getDeviceType()).getDefaultState().size() > 0) {
                String defaultState = configMap.get(device.getDeviceType()).getDefaultState().get(0);
                for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {
                    if (attribute != null && "temperature".equalsIgnoreCase(attribute.getLabel()) && defaultState.equalsIgnoreCase(attribute.getLabel())) {
                        holder.deviceState.setVisibility(View.VISIBLE);
                        statusText = mContext.getResources().getString(R.string.device_thermostat_currentTemp) +
                                TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(), temperaturePref) + mContext.getResources().getString(R.string.degree_symbol);
                        item.setThermostatCurrentTemp(TemperatureUtils.convertDlcTempToLocalToInt(attribute.getValue(), temperaturePref));
                        break;
                    } else if (attribute != null && defaultState.equalsIgnoreCase(attribute.getLabel())) {
                        holder.deviceState.setVisibility(View.VISIBLE);
                        statusText = StringUtils.capitalize(attribute.getValue());
                        break;
                    }

                }

            }
            // Default controls are walked in config order. "switch" and "multilevel" let the loop
            // continue, so a dimmable light gets both a toggle and a slider. "lock", "valve" and
            // "garage-door-control" end the loop. Any other name hides the toggle layout,
            // including a toggle that an earlier "switch" entry had shown.
            if (configMap != null && configMap.get(device.getDeviceType()) != null && configMap.get(device.getDeviceType()).getDefaultContol() != null) {
                for (String defaultControl : configMap.get(device.getDeviceType()).getDefaultContol()) {


                    // The toggle labels follow the enum values the attribute offers, so a switch
                    // whose values are "open" and "close" shows OPEN and CLOSE instead of ON and
                    // OFF.
                    if ("switch".equalsIgnoreCase(defaultControl)) {
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {

                            if ("switch".equals(attribute.getLabel())) {
                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    for (String value : values) {
                                        if ("on".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.ON));
                                        } else if ("off".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.OFF));
                                        } else if ("open".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.OPEN));
                                        } else if ("close".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.CLOSE));
                                        }


                                    }
                                }

                                if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
                                    holder.toggleButton.setChecked(false);
                                    holder.toggleButton.setEnabled(false);
                                } else {
                                    // Any value other than "on" counts as off. The bean records
                                    // the current state and the opposite state to request, so a
                                    // tap can send without reading the attribute again.
                                    if ("on".equalsIgnoreCase(attribute.getValue())) {
                                        holder.toggleButton.setChecked(true);
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_on));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_off));

                                        // When an orange icon is mapped for the type, the active
                                        // style stays. Without one, the icon falls back to the
                                        // transparent, dark-text style even though the switch is
                                        // on.
                                        Integer orangeDrawableResId = DLAppData.instance().getDeviceToOrangeIconMap().get(device.getDeviceType());
                                        holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                        if (orangeDrawableResId == null) {
                                            Integer noIconResId = DLAppData.instance().getDeviceToOrangeIconMap().get("NOT_FOUND");
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                        }
                                    } else {
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_off));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_on));
                                        holder.toggleButton.setChecked(false);
                                        Integer blackDrawableResId = DLAppData.instance().getDeviceToBlackIconMap().get(device.getDeviceType());
                                        if (blackDrawableResId == null) {
                                            Integer noIconResId = DLAppData.instance().getDeviceToBlackIconMap().get("NOT_FOUND");
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                        }

                                    }
                                }

                                holder.toggleButton.setTag(deviceOperation);
                                // The click flips the toggle itself and updates the icon and state
                                // text at once, before any reply. It then sets the bean's current
                                // and new states to match the direction just chosen. For example,
                                // a checked switch is unchecked and sends the device_state_off
                                // text with device_state_on as the old value.
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_off));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_off));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            // Turning on a dimmable "light-control" device
                                            // switches the item's icon to the light-dimmer orange
                                            // icon before the glyph text is set below.
                                            if (isLightHasDimmer(device)){
                                                item.setDeviceIconDrawable(DLAppData.instance().getDeviceToOrangeIconMap().get("light-dimmer"));
                                            }
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_off));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        // The flags are marked not-loaded and user-initiated
                                        // before WaitTime shows its dialog and the request goes
                                        // out. WaitTime resets both flags after 7000 ms.
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                                    }
                                });
                            }

                        }
                    } else if ("multilevel".equalsIgnoreCase(defaultControl)) {

                        // Only attributes labelled exactly "multilevel" bind the slider. For
                        // "blinds" the slider label becomes the blinds level. The icon always
                        // takes the active style, whatever the level.
                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {
                            if ("multilevel".equals(attribute.getLabel())) {
                                mContext.getResources().getString(R.string.device_light_dimmer_txt);

                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());

                                if (device.getDeviceType().equalsIgnoreCase("blinds")) {
                                    TextView lblDimmerIntensity = (TextView) holder.lightDimmerLayout.findViewById(R.id.tvDimmerIntensityLabel);
                                    lblDimmerIntensity.setText(mContext.getResources().getString(R.string.blinds_level));
                                }
                                holder.lightDimmerLayout.setVisibility(View.VISIBLE);

                                if(deviceOperation.getDeviceType().equalsIgnoreCase("light-control")){
                                    item.setDeviceIconDrawable(DLAppData.instance().getDeviceToOrangeIconMap().get("light-dimmer"));
                                }
                                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                // The attribute value must be an integer string. It is parsed here
                                // and on the next line with no surrounding try, so any other text
                                // throws while binding. A value of 99 shows the maximum label; 50
                                // shows "50%".
                                holder.seekBarDimmer.setProgress(Integer.parseInt(attribute.getValue()));
                                holder.tvDimmerIntensity.setText((Integer.parseInt(attribute.getValue()) == 99) ? mContext.getResources().getString(R.string.all_devices_light_dimmer_max_str) : attribute.getValue() + "%");
                                deviceOperation.setCurrentDimmerValue(attribute.getValue());
                                holder.seekBarDimmer.setTag(deviceOperation);

                                holder.seekBarDimmer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                    // Sends only when the user lets go, not on every movement. A
                                    // release at 0 is sent as 1, so dragging fully left sends "1"
                                    // and the slider never sends 0. The toggle and the state text
                                    // are then shown as on.
                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        int sliderValue = seekBar.getProgress();
                                        if (sliderValue == 0) {
                                            sliderValue = sliderValue + 1;
                                        }
                                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) seekBar.getTag();
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), String.valueOf(sliderValue), tempDeviceDataBean.getCurrentDimmerValue());
                                        holder.toggleButton.setChecked(true);
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_on));
                                    }


                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    // Only updates the label while dragging. 0 reads "1%" to match
                                    // what a release would send, 99 reads as the maximum, and any
                                    // other value shows the number with a percent sign.
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar,
                                                                  int progress, boolean fromUser) {
                                        int sliderValue;
                                        try {
                                            if (progress == 0) {
                                                sliderValue = progress + 1;
                                                holder.tvDimmerIntensity.setText(String.valueOf(sliderValue) + "%");
                                            } else if (progress == 99) {
                                                holder.tvDimmerIntensity.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.dashboard_light_dimmer_max_value));
                                            } else {
                                                holder.tvDimmerIntensity.setText(String.valueOf(progress) + "%");
                                            }
                                        } catch (NumberFormatException nex) {
                                        }
                                    }
                                });
                            }
                        }

                    } else if ("lock".equalsIgnoreCase(defaultControl)) {
                        // Lock rows mirror the switch: the enum values "lock" and "unlock" set the
                        // labels, a "lock" value shows checked with the active icon, and any other
                        // value counts as unlocked.
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {

                            if ("lock".equals(attribute.getLabel())) {
                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    for (String value : values) {
                                        if ("lock".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.locked));
                                        } else if ("unlock".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.unlocked));
                                        }


                                    }
                                }
                                if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
                                    holder.toggleButton.setChecked(false);
                                    holder.toggleButton.setEnabled(false);
                                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                } else if ("lock".equalsIgnoreCase(attribute.getValue())) {
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_lock));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_unlock));
                                    holder.toggleButton.setChecked(true);
                                    Integer orangeDrawableResId = DLAppData.instance().getDeviceToOrangeIconMap().get(device.getDeviceType());
                                    holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                    if (orangeDrawableResId == null) {
                                        Integer noIconResId = DLAppData.instance().getDeviceToOrangeIconMap().get("NOT_FOUND");
                                        holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                    }
                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                } else {
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_unlock));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_lock));
                                    holder.toggleButton.setChecked(false);
                                    Integer blackDrawableResId = DLAppData.instance().getDeviceToBlackIconMap().get(device.getDeviceType());
                                    if (blackDrawableResId == null) {
                                        Integer noIconResId = DLAppData.instance().getDeviceToBlackIconMap().get("NOT_FOUND");
                                        holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                    }

                                }

                                holder.toggleButton.setTag(deviceOperation);
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_unlock));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_lock));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_unlock));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_lock));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_unlock));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_lock));

                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        // Unlike the other toggles, a lock tap goes through
                                        // saveOIDUpdate, which reads the return code of sendChange
                                        // and may open the PIN pad.
                                        saveOIDUpdate(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                                    }
                                });
                            }

                        }
                        // no further default controls are handled after a lock control
                        break;
                    } else if ("valve".equalsIgnoreCase(defaultControl)) {
                        // Valve rows are inverted: the toggle is checked when the valve is closed,
                        // so textOn is the closed label and textOff the opened label. Any value
                        // other than "open" counts as closed and gets the active icon.
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {

                            if ("valve".equals(attribute.getLabel())) {
                                final DeviceDataBean deviceOperation = new DeviceDataBean();
                                deviceOperation.setDeviceId(device.getDeviceGuid());
                                deviceOperation.setDeviceAttribute(attribute.getLabel());
                                deviceOperation.setDeviceType(device.getDeviceType());
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    for (String value : values) {
                                        if ("open".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.opened));
                                        } else if ("close".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.closed));
                                        }


                                    }
                                }
                                if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
                                    holder.toggleButton.setChecked(false);
                                    holder.toggleButton.setEnabled(false);
                                } else {
                                    if ("open".equalsIgnoreCase(attribute.getValue())) {
                                        holder.toggleButton.setChecked(false);
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                        holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                    } else {
                                        holder.toggleButton.setChecked(true);
                                        deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                        deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                        holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                        holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                                    }
                                }

                                holder.toggleButton.setTag(deviceOperation);
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        // A checked, closed valve is unchecked and sends the open
                                        // state with close as the old value. An unchecked valve
                                        // does the reverse.
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));

                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                                    }
                                });

                            }

                        }
                        // no further default controls are handled after a valve control
                        break;
                    } else if ("garage-door-control".equalsIgnoreCase(defaultControl)) {
                        // One bean is built before the attribute loop, because its parts come from
                        // three attributes. The labels come from "garage-door-control", the state
                        // from "garage-door-state", and a failure note from
                        // "garage-door-command-result". The attribute name sent is always
                        // "garage-door-control", even though the state is read from
                        // "garage-door-state".
                        holder.toggleButtonLayout.setVisibility(View.VISIBLE);
                        final DeviceDataBean deviceOperation = new DeviceDataBean();
                        deviceOperation.setDeviceId(device.getDeviceGuid());
                        deviceOperation.setDeviceType(device.getDeviceType());

                        for (com.att.app2.core.api.rest.data.Device.Attribute attribute : attributes) {
                            if ("garage-door-control".equals(attribute.getLabel())) {
                                if (attribute.getDataType() instanceof EnumType) {
                                    EnumType enumType = (EnumType) attribute.getDataType();
                                    String[] values = enumType.getValues();
                                    for (String value : values) {
                                        if ("open".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOff(mContext.getResources().getString(R.string.opened));
                                        } else if ("close".equalsIgnoreCase(value)) {
                                            holder.toggleButton.setTextOn(mContext.getResources().getString(R.string.closed));
                                        }


                                    }
                                }
                            }
                            // As with valves, checked means closed, and any value other than
                            // "open" is treated as closed. The toggle's tag and listener are set
                            // only inside this check.
                            if ("garage-door-state".equals(attribute.getLabel())) {
                                deviceOperation.setDeviceAttribute("garage-door-control");
                                if ("open".equalsIgnoreCase(attribute.getValue())) {
                                    holder.toggleButton.setChecked(false);
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                } else {
                                    holder.toggleButton.setChecked(true);
                                    deviceOperation.setCurrentDeviceState(mContext.getResources().getString(R.string.device_state_close));
                                    deviceOperation.setNewDeviceState(mContext.getResources().getString(R.string.device_state_open));
                                    holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                                }


                                holder.toggleButton.setTag(deviceOperation);
                                holder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                                        if (holder.toggleButton.isChecked()) {
                                            holder.toggleButton.setChecked(false);
                                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));

                                        } else {
                                            holder.toggleButton.setChecked(true);
                                            holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);

                                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                                            holder.deviceState.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));
                                            tempDeviceDataBean.setCurrentDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_open));
                                            tempDeviceDataBean.setNewDeviceState(DigitalLifeApplication.getAppContext().getResources().getString(R.string.device_state_close));

                                        }
                                        holder.deviceIcon.setText(DigitalLifeApplication.getAppContext().getResources().getString(item.getDeviceIconDrawable()));
                                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                                        DLAppData.instance().setUserInitiatedAction(true);
                                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                                    }
                                });

                            }
                            // A "timeout" result adds the failure note and keeps the toggle
                            // usable. A "failedtwice" result adds a stronger note and hides the
                            // toggle, so no further command can be sent from this row. Other
                            // results leave the note as the empty text set during the reset.
                            if ("garage-door-command-result".equals(attribute.getLabel())) {
                                if ("timeout".equalsIgnoreCase(attribute.getValue())) {
                                    holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                                    holder.deviceAdditionalInfo.setText(Html.fromHtml(mContext.getResources().getString(R.string.gdc_failed)));
                                    holder.toggleButton.setVisibility(View.VISIBLE);
                                } else if ("failedtwice".equalsIgnoreCase(attribute.getValue())) {
                                    holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                                    holder.deviceAdditionalInfo.setText(Html.fromHtml(mContext.getResources().getString(R.string.gdc_failedTwice)));
                                    holder.toggleButton.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        // no further default controls are handled after a garage door control
                        break;
                    } else  {
                        holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
                    }


                }


            } else {
                // The type has no DeviceConfig, or none with default controls, so the row gets no
                // toggle.
                holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // Offline rows show neither a toggle nor a dimmer.
            holder.toggleButtonLayout.setVisibility(View.INVISIBLE);
            holder.lightDimmerLayout.setVisibility(View.GONE);
        }
        //------thermostat control layout---

        String statusText1 = "";
        // Only the "nest-thermostat-uk" branch fills this value; the state line shows it near the
        // end of this method.
        double nestCurrentTemp = 0.0;
        holder.thermostatControlsLayout.setVisibility(View.GONE);
        // An offline device gets no thermostat controls. The transparent icon style is applied
        // only when no black icon is mapped for its type.
        if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {

            holder.thermostatControlsLayout.setVisibility(View.GONE);
            holder.seekBarAreaLayout.setVisibility(View.GONE);
            Integer blackDrawableResId = DLAppData.instance().getDeviceToBlackIconMap().get(device.getDeviceType());
            if (blackDrawableResId == null) {
                Integer noIconResId = DLAppData.instance().getDeviceToBlackIconMap().get("NOT_FOUND");
                holder.deviceIcon.setBackgroundResource(R.color.transparent);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
            }
        } else {
            // Generic "thermostat" rows get a fan toggle, a mode spinner, and either a range bar
            // for "auto" or up and down arrows for the other modes. All of these are fed by the
            // adapter's integer setpoint fields.
            if (device.getDeviceType() != null && "thermostat".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.VISIBLE);
                holder.llFanHeader.setVisibility(View.VISIBLE);
                holder.tvThermostatMode.setVisibility(View.VISIBLE);
                holder.thermostatControlsLayout.setVisibility(View.VISIBLE);
                holder.seekBarAreaLayout.setVisibility(View.VISIBLE);

                // Fresh beans are made on each bind and carry the device id and attribute name.
                // The loop below fills in their current and new states from the attributes.
                final DeviceDataBean fanMode = new DeviceDataBean();
                fanMode.setDeviceId(device.getDeviceGuid());
                fanMode.setDeviceAttribute("fan-mode");
                fanMode.setDeviceType(device.getDeviceType());
                final DeviceDataBean thermostatMode = new DeviceDataBean();
                thermostatMode.setDeviceId(device.getDeviceGuid());
                thermostatMode.setDeviceAttribute("thermostat-mode");
                thermostatMode.setDeviceType(device.getDeviceType());
                holder.thermostatFanMode.setTextOn(mContext.getResources().getString(R.string.fan_mode_on));
                holder.thermostatFanMode.setTextOff(mContext.getResources().getString(R.string.fan_mode_auto));
                String thermoMode = "";
                String thermoMode2 = "";
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    if ("relative-humidity".equalsIgnoreCase(obj.getLabel())) {
                        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                        holder.deviceAdditionalInfo.setText(
                                mContext.getResources().getString(R.string.device_thermostat_humidity) +
                                        obj.getValue() + "%");
                    }
                    // Fan mode has two states. "on" shows checked and requests "auto" on the next
                    // tap; any other value shows unchecked and requests "on".
                    if ("fan-mode".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.thermostatFanMode.setChecked(true);
                            fanMode.setCurrentDeviceState("on");
                            fanMode.setNewDeviceState("auto");
                        } else {
                            holder.thermostatFanMode.setChecked(false);
                            fanMode.setCurrentDeviceState("auto");
                            fanMode.setNewDeviceState("on");
                        }
                    }
                    // Finds the spinner entry for the current mode. Entries whose text equals the
                    // localised save-heat, save-cool or aux-heat label are first turned into
                    // "save-heat", "save-cool" or "aux-heat"; other entries are compared as
                    // written, ignoring case. On a match, thermoMode2 holds that entry and the
                    // spinner selects it. With no match, thermoMode2 ends as the last entry and
                    // the selection is left as it was.
                    if ("thermostat-mode".equals(obj.getLabel())) {
                        String currentState = obj.getValue();
                        thermoMode = currentState;
                        for (int j = 0; j < holder.thermostatPossibleStates.getCount(); j++) {
                            String strTemp = holder.thermostatPossibleStates.getItemAtPosition(j).toString();
                            if (strTemp.equalsIgnoreCase(mContext.getResources().getString(R.string.mode_save_heat))) {
                                strTemp = "save-heat";
                            } else if (strTemp.equalsIgnoreCase(mContext.getResources().getString(R.string.mode_save_cool))) {
                                strTemp = "save-cool";
                            } else if (strTemp.equalsIgnoreCase(mContext.getResources().getString(R.string.mode_aux_heat))) {
                                strTemp = "aux-heat";
                            }
                            thermoMode2 = strTemp;
                            if (thermoMode2.equalsIgnoreCase(obj.getValue())) {
                                holder.thermostatPossibleStates.setSelection(j);
                                thermostatMode.setCurrentDeviceState(obj.getValue());
                                break;
                            }
                        }
                    }
                    if ("upper-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }
                    if ("lower-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }
                    // Setpoints are converted to whole numbers in the user's unit, and the ranges
                    // are read when the data type is IntegerType. The limit field comments above
                    // say which range fills which field.
                    if ("cool-setpoint".equals(obj.getLabel())) {
                        coolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            heatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                            coolMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                        }
                    }
                    if ("lower-threshold".equals(obj.getLabel())) {
                        obj.getValue();

                    }
                    if ("heat-setpoint".equals(obj.getLabel())) {
                        heatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            heatMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                            coolMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                        }
                    }
                    if ("save-cool-setpoint".equals(obj.getLabel())) {
                        saveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                    }
                    if ("heat-save-setpoint".equals(obj.getLabel())) {
                        saveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                    }
                }
                // The arrow display uses the heat setpoint for any mode containing "heat", taking
                // the save variant for "save-heat", and the cool setpoint otherwise. For example,
                // "aux-heat" shows heatSetPoint and "off" shows coolSetPoint.
                if (thermoMode.contains("heat")) {
                    holder.tempText.setText(((thermoMode.contains("save-heat")) ? saveHeatSetPoint : heatSetPoint) + "");
                } else {
                    holder.tempText.setText(((thermoMode.contains("save-cool")) ? saveCoolSetPoint : coolSetPoint) + "");
                }
                holder.thermostatFanMode.setTag(fanMode);
                // Flips the fan toggle, sends the new state worked out at bind time, and calls
                // notifyDataSetChanged, which rebinds every row from the adapter's data.
                holder.thermostatFanMode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                        if (holder.thermostatFanMode.isChecked()) {
                            holder.thermostatFanMode.setChecked(false);
                        } else {
                            holder.thermostatFanMode.setChecked(true);
                        }
                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                        notifyDataSetChanged();

                    }
                });

                holder.thermostatPossibleStates.setTag(thermostatMode);
                // Setting an adapter or a selection makes the spinner report a selection without
                // user action, so the first callback for each item only sets its
                // spinnerInitailized flag. Later callbacks send the mode mapped by
                // thermostatModesMap, but only when it differs, ignoring case, from the bean's
                // current state.
                holder.thermostatPossibleStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) parent.getTag();
                        String spinnerState = parent.getItemAtPosition(position).toString();
                        spinnerState = thermostatModesMap().get(spinnerState);

                        if (!item.isSpinnerInitailized()) {
                            item.setSpinnerInitailized(true);
                        } else {
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);

                            if (tempDeviceDataBean != null && !StringUtils.equalsIgnoreCase(tempDeviceDataBean.getCurrentDeviceState(), spinnerState)) {
                                new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), spinnerState, tempDeviceDataBean.getCurrentDeviceState(), new AsyncTaskListener() {

                                    @Override
                                    public void onProgressUpdate(int progress) {
                                    }

                                    @Override
                                    public void onPreExecute() {
                                    }

                                    @Override
                                    public void onPostExecute(Object result) {
                                        // With accessibility on, focus returns to the spinner 8000
                                        // ms after the request finishes. view.getParent() is cast
                                        // to Spinner, so the selected item view's parent must be
                                        // that spinner.
                                        AccessibilityManager am =
                                                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                                        // if accessibility services are enabled
                                        if (am.isEnabled()) {
                                            try {
                                                Handler handlerTimer = new Handler();
                                                handlerTimer.postDelayed(new Runnable() {
                                                    public void run() {
                                                        if (holder.thermostatPossibleStates != null) {
                                                            ((Spinner) view.getParent()).setFocusable(true);
                                                            ((Spinner) view.getParent()).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                                        }
                                                    }
                                                }, 8000);
                                            } catch (Exception e) {
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancelled() {

                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                // "auto" uses the range bar. The bean records both setpoints and limits at bind
                // time, for the release timer to compare against.
                if ("auto".equalsIgnoreCase(thermoMode2)) {
                    holder.seekBarAreaLayout.setVisibility(View.VISIBLE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.rangeSeekBar.setVisibility(View.VISIBLE);
                    holder.tvMinTemp.setVisibility(View.VISIBLE);
                    holder.tvMaxTemp.setVisibility(View.VISIBLE);
                    ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                    thermostatDataBean.setDeviceId(device.getDeviceGuid());
                    thermostatDataBean.setCoolSetPoint(coolSetPoint);
                    thermostatDataBean.setHeatSetPoint(heatSetPoint);
                    thermostatDataBean.setCoolMinTemp(coolMinTemperature);
                    thermostatDataBean.setHeatMaxTemp(coolMaxTemperature);
                    holder.rangeSeekBar.setTag(thermostatDataBean);

                    holder.rangeSeekBar.setTickDiff(minMaxDifference);
                    // A release restarts the 2500 ms send timer and a push cancels it, so nothing
                    // is sent while a thumb is held.
                    holder.rangeSeekBar.setOnRangeBarThumbReleaseListener(new RangeSeekBar.OnRangeBarThumbReleaseListener() {
                        @Override
                        public void onThumbRelease(RangeSeekBar rangeSeekBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                            startThumbReleaseCountdown(thermostatDataBean, leftThumbValue, rightThumbValue, temperaturePref, false);
                        }
                    });

                    holder.rangeSeekBar.setOnRangeBarThumbPushListener(new RangeSeekBar.OnRangeBarThumbPushListener() {
                        @Override
                        public void onThumbPush(RangeSeekBar rangeSeekBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                            cancelThumbReleaseTimer();
                        }
                    });
                    // Keeps the thumbs inside the limits. If the right thumb falls below
                    // coolMinTemperature it is put back at that value; with a limit of 60, a drag
                    // to 58 is pinned at 60. If the left thumb rises above coolMaxTemperature it
                    // is put back at that limit. Parse failures from non-integer thumb text are
                    // ignored.
                    holder.rangeSeekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {
                        @Override
                        public void onRangeChangeListener(RangeSeekBar rangeBar, int leftThumbIndex, int rightThumbIndex,
                                                          String leftThumbValue, String rightThumbValue) {

                            try {
                                if (Integer.parseInt(rightThumbValue) < coolMinTemperature) {
                                    String cTemp = Integer.toString(coolMinTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(leftThumbValue), Integer.parseInt(cTemp));
                                    if (Integer.parseInt(leftThumbValue) <= (Integer.parseInt(cTemp) - minMaxDifference)) {
                                        return;
                                    }
                                } else if (Integer.parseInt(leftThumbValue) > coolMaxTemperature) {
                                    String hTemp = Integer.toString(coolMaxTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(hTemp), Integer.parseInt(rightThumbValue));
                                    Integer shTemp = Integer.parseInt(hTemp);
                                    Integer rVal = Integer.parseInt(rightThumbValue);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    // The tick range and thumb positions are set after the listeners, from the
                    // limits and setpoints this bind just read.
                    holder.rangeSeekBar.setTickStart(heatMinTemperature);
                    holder.rangeSeekBar.setTickEnd(heatMaxTemperature);
                    holder.rangeSeekBar.setRangePinsByValue(heatSetPoint, coolSetPoint);
                    holder.tvMinTemp.setText(heatMinTemperature + "");
                    holder.tvMaxTemp.setText(heatMaxTemperature + "");
                } else if ("off".equalsIgnoreCase(thermoMode2)) {
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                } else {
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.VISIBLE);
                    ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                    thermostatDataBean.setDeviceId(device.getDeviceGuid());
                    thermostatDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                    if (thermoMode.contains("heat")) {
                        thermostatDataBean.setMinTemp(heatMinTemperature);
                        thermostatDataBean.setMaxTemp(coolMaxTemperature);
                    } else {
                        thermostatDataBean.setMinTemp(coolMinTemperature);
                        thermostatDataBean.setMaxTemp(heatMaxTemperature);
                    }
                    thermostatDataBean.setThermostatMode(thermoMode);
                    thermostatDataBean.setCoolSetPoint((thermoMode.contains("save-cool")) ? saveCoolSetPoint : coolSetPoint);
                    thermostatDataBean.setHeatSetPoint((thermoMode.contains("save-heat")) ? saveHeatSetPoint : heatSetPoint);

                    holder.tempDownArrow.setTag(thermostatDataBean);
                    holder.tempDownArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                            int minVal = (int) tempThermostatDataBean.getMinTemp();

                            // The current value is read back from the displayed text, which this
                            // branch always writes as a whole number. At or below the minimum, the
                            // value stays and a toast is shown; otherwise it drops by 1. Either
                            // way the timer restarts, so three quick taps from 70 send 67 once,
                            // 2500 ms after the last tap.
                            int currentVal = Integer.parseInt((String) holder.tempText.getText());
                            if (currentVal <= minVal) {
                                displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                            } else {
                                currentVal = currentVal - 1;
                            }
                            holder.tempText.setText(currentVal + "");
                            // Passing false selects the non-nest path in TempUpdateCountdownTimer,
                            // which picks the setpoint attribute from the bean's mode.
                            startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);


                        }
                    });

                    ThermostatDataBean thermostatDataBean1 = new ThermostatDataBean();
                    thermostatDataBean1.setDeviceId(device.getDeviceGuid());

                    thermostatDataBean1.setCurrentTemp(item.getThermostatCurrentTemp());
                    if (thermoMode.contains("heat")) {
                        thermostatDataBean1.setMinTemp(heatMinTemperature);
                        thermostatDataBean1.setMaxTemp(coolMaxTemperature);
                    } else {
                        thermostatDataBean1.setMinTemp(coolMinTemperature);
                        thermostatDataBean1.setMaxTemp(heatMaxTemperature);
                    }
                    thermostatDataBean1.setThermostatMode(thermoMode);
                    thermostatDataBean1.setCoolSetPoint((thermoMode.contains("save-cool")) ? saveCoolSetPoint : coolSetPoint);
                    thermostatDataBean1.setHeatSetPoint((thermoMode.contains("save-heat")) ? saveHeatSetPoint : heatSetPoint);
                    holder.tempUpArrow.setTag(thermostatDataBean1);
                    holder.tempUpArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                            int minVal = (int) tempThermostatDataBean.getMaxTemp();

                            int currentVal = Integer.parseInt((String) holder.tempText.getText());
                            // Mirrors the down arrow: at or above the maximum, the value stays and
                            // a toast is shown; otherwise it rises by 1.
                            if (currentVal >= minVal) {
                                displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                            } else {
                                currentVal = currentVal + 1;
                            }
                            holder.tempText.setText(currentVal + "");
                            startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);
                        }
                    });
                }
            } else if ("horstmann-thermostat".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                holder.thermostatControlsLayout.setVisibility(View.VISIBLE);
                holder.thermostatTempLayout.setVisibility(View.VISIBLE);
                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);
                holder.seekBarAreaLayout.setVisibility(View.GONE);

                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.llFanHeader.setVisibility(View.GONE);

                holder.rangeSeekBar.setVisibility(View.GONE);
                holder.modeAutoAway.setVisibility(View.GONE);
                holder.tvThermostatMode.setVisibility(View.GONE);

                holder.modeHome.setTextOff(mContext.getResources().getString(R.string.off));
                holder.modeHome.setTextOn(mContext.getResources().getString(R.string.off));

                holder.modeAway.setTextOn(mContext.getResources().getString(R.string.thermostat_state_heat));
                holder.modeAway.setTextOff(mContext.getResources().getString(R.string.thermostat_state_heat));
                holder.modeAway.setEnabled(false);
                holder.modeHome.setEnabled(false);
                String currentThermostatMode = "";
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    if ("thermostat-mode".equals(obj.getLabel())) {
                        currentThermostatMode = obj.getValue();
                        holder.rlNestMode.setVisibility(View.VISIBLE);
                        // "off" checks the off button and gives the icon the inactive style. Any
                        // other mode checks the heat button.
                        if ("off".equalsIgnoreCase(currentThermostatMode)) {
                            holder.modeHome.setChecked(true);
                            holder.modeAway.setChecked(false);
                            holder.deviceIcon.setBackgroundResource(R.color.transparent);
                            holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                        } else {
                            holder.modeHome.setChecked(false);
                            holder.modeAway.setChecked(true);
                        }

                    }
                    if ("heat-setpoint".equals(obj.getLabel())) {
                        heatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            heatMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                            heatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                        }
                    }
                }

                holder.tempText.setText(String.valueOf(heatSetPoint));

                //for thermostat temp
                ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                thermostatDataBean.setDeviceId(device.getDeviceGuid());

                thermostatDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                thermostatDataBean.setMinTemp(heatMinTemperature);
                thermostatDataBean.setMaxTemp(heatMaxTemperature);

                thermostatDataBean.setThermostatMode(currentThermostatMode);
                thermostatDataBean.setHeatSetPoint(heatSetPoint);

                holder.tempDownArrow.setTag(thermostatDataBean);
                holder.tempDownArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                        int minVal = (int) tempThermostatDataBean.getMinTemp();

                        int currentVal = Integer.parseInt((String) holder.tempText.getText());
                        if (currentVal <= minVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                        } else {
                            currentVal = currentVal - 1;
                        }
                        holder.tempText.setText(currentVal + "");
                        startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);
                        // After the same stepping as the generic arrows, a second toast with
                        // thermostat_horstmann_update_text follows every tap, including taps at a
                        // limit.
                        displayToastMessage(mContext.getResources().getString(R.string.thermostat_horstmann_update_text));


                    }
                });


                ThermostatDataBean thermostatDataBean2 = new ThermostatDataBean();
                thermostatDataBean2.setDeviceId(device.getDeviceGuid());

                thermostatDataBean2.setCurrentTemp(item.getThermostatCurrentTemp());
                thermostatDataBean2.setMinTemp(heatMinTemperature);
                thermostatDataBean2.setMaxTemp(heatMaxTemperature);

                thermostatDataBean2.setThermostatMode(currentThermostatMode);
                thermostatDataBean2.setHeatSetPoint(heatSetPoint);
                holder.tempUpArrow.setTag(thermostatDataBean2);
                holder.tempUpArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                        int minVal = (int) tempThermostatDataBean.getMaxTemp();

                        int currentVal = Integer.parseInt((String) holder.tempText.getText());
                        if (currentVal >= minVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                        } else {
                            currentVal = currentVal + 1;
                        }
                        holder.tempText.setText(currentVal + "");
                        startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), false);
                        displayToastMessage(mContext.getResources().getString(R.string.thermostat_horstmann_update_text));
                    }
                });

            } else if ("tado-hot-water-heater".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);

                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.seekBarAreaLayout.setVisibility(View.GONE);
                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.llFanHeader.setVisibility(View.GONE);

                holder.rangeSeekBar.setVisibility(View.GONE);
                holder.modeAutoAway.setVisibility(View.GONE);

                holder.thermostatControlsLayout.setVisibility(View.GONE);
                holder.thermostatTempLayout.setVisibility(View.GONE);

                holder.llTadoThermostat.setVisibility(View.GONE);

                holder.llManualMode.setVisibility(View.GONE);
                holder.llThermostatSetting.setVisibility(View.GONE);
                holder.tbThermostatSetting.setVisibility(View.GONE);
                holder.tbManualMode.setVisibility(View.GONE);
                holder.llTadoThermostatTempLayout.setVisibility(View.GONE);
                holder.tvTadoTempMode.setVisibility(View.GONE);
                holder.tvTempText.setVisibility(View.GONE);
                holder.deviceAdditionalInfo.setVisibility(View.GONE);
                holder.tvTadoCurrentTemp.setVisibility(View.GONE);
                // The checked-change listener is removed before the attribute loop calls
                // setChecked, so showing the stored power state does not send a request. It is
                // attached again after the loop.
                holder.heatTadoHotWaterHeaterCustomToggleButton.setOnCheckedChangeListener(null);
                if (holder.llTadoHotWaterHeater != null) {
                    holder.llTadoHotWaterHeater.setVisibility(View.VISIBLE);
                }

                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {

                    if ("thermostat-mode".equals(obj.getLabel())) {
                        holder.tvModeTadoHotWaterHeaterTextView.setText(Utilities.updateTextCase(obj.getValue()));

                    }

                    // An "overlay" value of "on" shows manual mode and anything else shows auto;
                    // setManualMode and setAutoMode set what each mode enables.
                    if ("overlay".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            setManualMode(holder);
                        } else {
                            setAutoMode(holder);
                        }
                    }

                    if ("heatingsettingpower".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.heatTadoHotWaterHeaterCustomToggleButton.setChecked(true);
                        } else {
                            holder.heatTadoHotWaterHeaterCustomToggleButton.setChecked(false);
                        }
                    }


                }
                //auto button
                final DeviceDataBean autoTadoHotWaterHeaterData = new DeviceDataBean();
                autoTadoHotWaterHeaterData.setDeviceId(device.getDeviceGuid());
                autoTadoHotWaterHeaterData.setDeviceAttribute("overlay");

                holder.autoTadoHotWaterHeaterToggleButton.setTag(autoTadoHotWaterHeaterData);
                // Auto sends "overlay" "off" and manual sends "overlay" "on", both through
                // sendChangeUsingPut. The old value sent is always the opposite, not the value
                // read at bind.
                holder.autoTadoHotWaterHeaterToggleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        setAutoMode(holder);
                        tempDeviceDataBean.setCurrentDeviceState("on");
                        tempDeviceDataBean.setNewDeviceState("off");

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                    }
                });

                //manual button
                final DeviceDataBean manualTadoHotWaterHeaterData = new DeviceDataBean();
                manualTadoHotWaterHeaterData.setDeviceId(device.getDeviceGuid());
                manualTadoHotWaterHeaterData.setDeviceAttribute("overlay");

                holder.manualTadoHotWaterHeaterToggleButton.setTag(manualTadoHotWaterHeaterData);
                holder.manualTadoHotWaterHeaterToggleButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        setManualMode(holder);
                        tempDeviceDataBean.setCurrentDeviceState("off");
                        tempDeviceDataBean.setNewDeviceState("on");

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                    }
                });

                //heatTadoHotWaterHeaterCustomToggleButton
                final DeviceDataBean heatTadoHotWaterHeaterData = new DeviceDataBean();
                heatTadoHotWaterHeaterData.setDeviceId(device.getDeviceGuid());
                heatTadoHotWaterHeaterData.setDeviceAttribute("heatingsettingpower");

                holder.heatTadoHotWaterHeaterCustomToggleButton.setTag(heatTadoHotWaterHeaterData);
                // Sends "heatingsettingpower" "on" when checked and "off" when unchecked, with the
                // opposite as the old value.
                holder.heatTadoHotWaterHeaterCustomToggleButton.setOnCheckedChangeListener(new CustomToggleButton.OnCheckedChangeListener() {

                       @Override
                       public void onCheckChanged(View v, boolean isChecked) {

                           final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                           if (isChecked) {
                               tempDeviceDataBean.setCurrentDeviceState("off");
                               tempDeviceDataBean.setNewDeviceState("on");

                               DLAppData.instance().setDevicesDataLoadedFlag(false);
                               DLAppData.instance().setUserInitiatedAction(true);
                               new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                               sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                           } else {
                               tempDeviceDataBean.setCurrentDeviceState("on");
                               tempDeviceDataBean.setNewDeviceState("off");

                               DLAppData.instance().setDevicesDataLoadedFlag(false);
                               DLAppData.instance().setUserInitiatedAction(true);
                               new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                               sendChangeUsingPut(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                           }
                       }
                   }
                );


            } else if ("tado-thermostat".equalsIgnoreCase(device.getDeviceType())) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));

                holder.nestThermostatPossibleStates.setVisibility(View.GONE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);

                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.seekBarAreaLayout.setVisibility(View.GONE);
                holder.tvThermostatMode.setVisibility(View.GONE);
                holder.llFanHeader.setVisibility(View.GONE);

                holder.rangeSeekBar.setVisibility(View.GONE);
                holder.modeAutoAway.setVisibility(View.GONE);

                holder.thermostatControlsLayout.setVisibility(View.GONE);
                holder.thermostatTempLayout.setVisibility(View.GONE);

                holder.llTadoThermostat.setVisibility(View.VISIBLE);

                holder.llManualMode.setVisibility(View.VISIBLE);
                holder.llThermostatSetting.setVisibility(View.VISIBLE);
                holder.tbThermostatSetting.setVisibility(View.VISIBLE);
                holder.tbManualMode.setVisibility(View.VISIBLE);
                holder.llTadoThermostatTempLayout.setVisibility(View.VISIBLE);
                holder.tvTadoTempMode.setVisibility(View.VISIBLE);
                holder.tvTempText.setVisibility(View.VISIBLE);
                holder.deviceAdditionalInfo.setVisibility(View.GONE);
                holder.tvTadoCurrentTemp.setVisibility(View.GONE);


                double minTemp = 0.0, maxTemp = 0.0, tadoSetPoint = 0.0;
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {

                    String label = obj.getLabel();
                    if ("temperature".equals(label)) {
                        // The raw "temperature" value is kept here; it is converted for the state
                        // line near the end of this method.
                        statusText1 = obj.getValue();
                    }

                    // Any mode other than "home" or "away" is shown with the sleep label.
                    if ("thermostat-mode".equals(obj.getLabel())) {
                        if ("home".equalsIgnoreCase(obj.getValue())) {
                            holder.tvTadoTempMode.setText(mContext.getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + mContext.getResources().getString(R.string.mode_home));
                        } else if ("away".equalsIgnoreCase(obj.getValue())) {
                            holder.tvTadoTempMode.setText(mContext.getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + mContext.getResources().getString(R.string.mode_away));
                        } else {
                            holder.tvTadoTempMode.setText(mContext.getResources().getString(R.string.device_tado_hot_water_heater_mode_label) + " " + mContext.getResources().getString(R.string.mode_sleep));
                        }

                    }

                    if ("heat-save-setpoint".equalsIgnoreCase(obj.getLabel())) {

                        // Rounding to two places hides conversion noise, so a converted 21.499999
                        // shows as 21.5.
                        double setpoint = Math.round(TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref) * 100.0) / 100.0;

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            minTemp = TemperatureUtils.convertDlcTempToLocalToFloat(doubleType.getMin(), temperaturePref);
                            maxTemp = TemperatureUtils.convertDlcTempToLocalToFloat(doubleType.getMax(), temperaturePref);
                        }
                        holder.tvTempText.setText(String.valueOf(setpoint));
                        tadoSetPoint = setpoint;

                    }

                    if ("overlay".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.tbManualMode.setChecked(true);
                            holder.llThermostatSetting.setVisibility(View.VISIBLE);
                        } else {
                            holder.tbManualMode.setChecked(false);
                            holder.llThermostatSetting.setVisibility(View.GONE);
                        }
                    }

                    if ("heatingsettingpower".equals(obj.getLabel())) {
                        if ("on".equalsIgnoreCase(obj.getValue())) {
                            holder.tbThermostatSetting.setChecked(true);
                        } else {
                            holder.tbThermostatSetting.setChecked(false);
                            holder.tvTadoTempMode.setVisibility(View.GONE);
                        }
                    }
                }

                final DeviceDataBean manualModeData = new DeviceDataBean();
                manualModeData.setDeviceId(device.getDeviceGuid());

                manualModeData.setDeviceAttribute("overlay");
                holder.tbManualMode.setTag(manualModeData);
                // The manual and setting toggles flip themselves and send the matching "on" or
                // "off" through sendChangeForSlider, not through the PUT path that the hot-water
                // row uses.
                holder.tbManualMode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        if (holder.tbManualMode.isChecked()) {
                            holder.tbManualMode.setChecked(false);
                            tempDeviceDataBean.setCurrentDeviceState("on");
                            tempDeviceDataBean.setNewDeviceState("off");
                        } else {
                            holder.tbManualMode.setChecked(true);
                            tempDeviceDataBean.setCurrentDeviceState("off");
                            tempDeviceDataBean.setNewDeviceState("on");
                        }

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                    }
                });

                final DeviceDataBean heatingSettingPowerData = new DeviceDataBean();
                heatingSettingPowerData.setDeviceId(device.getDeviceGuid());

                heatingSettingPowerData.setDeviceAttribute("heatingsettingpower");
                holder.tbThermostatSetting.setTag(heatingSettingPowerData);
                holder.tbThermostatSetting.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();

                        if (holder.tbThermostatSetting.isChecked()) {
                            holder.tbThermostatSetting.setChecked(false);
                            tempDeviceDataBean.setCurrentDeviceState("on");
                            tempDeviceDataBean.setNewDeviceState("off");
                        } else {
                            holder.tbThermostatSetting.setChecked(true);
                            tempDeviceDataBean.setCurrentDeviceState("off");
                            tempDeviceDataBean.setNewDeviceState("on");
                        }

                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                    }
                });

                TadoThermostatDataBean tadoThermostatDataBean = new TadoThermostatDataBean();
                tadoThermostatDataBean.setDeviceId(device.getDeviceGuid());

                tadoThermostatDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                tadoThermostatDataBean.setMinTemp(minTemp);
                tadoThermostatDataBean.setMaxTemp(maxTemp);
                tadoThermostatDataBean.setHeatSetPoint(tadoSetPoint);

                holder.iiTempDownArrow.setTag(tadoThermostatDataBean);
                holder.iiTempDownArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TadoThermostatDataBean tempThermostatDataBean = (TadoThermostatDataBean) v.getTag();
                        double minVal = tempThermostatDataBean.getMinTemp();
                        // Steps down by one tenth: the text is parsed, multiplied by 10, reduced
                        // by 1 and divided by 10, so 21.5 becomes 21.4. At or below the minimum
                        // the value stays and a toast is shown. The unrounded value goes to the
                        // timer and the rounded one to the text.
                        double currentVal = Double.parseDouble((String) holder.tvTempText.getText());
                        if (currentVal <= minVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                        } else {
                            currentVal = (currentVal * 10.0 - 1) / 10.0;
                        }
                        startTempCountdownForTado(tempThermostatDataBean, String.valueOf(currentVal));
                        holder.tvTempText.setText((Math.round(currentVal * 100.0) / 100.0) + "");
                    }
                });

                TadoThermostatDataBean tadoThermostatDataBean1 = new TadoThermostatDataBean();
                tadoThermostatDataBean1.setDeviceId(device.getDeviceGuid());

                tadoThermostatDataBean1.setCurrentTemp(item.getThermostatCurrentTemp());
                tadoThermostatDataBean1.setMinTemp(minTemp);
                tadoThermostatDataBean1.setMaxTemp(maxTemp);
                tadoThermostatDataBean1.setHeatSetPoint(tadoSetPoint);
                holder.ivTempUpArrow.setTag(tadoThermostatDataBean1);
                holder.ivTempUpArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TadoThermostatDataBean tempThermostatDataBean = (TadoThermostatDataBean) v.getTag();
                        double maxVal = tempThermostatDataBean.getMaxTemp();

                        double currentVal = Double.parseDouble((String) holder.tvTempText.getText());

                        // Steps up by one tenth the same way, so 21.4 becomes 21.5. A toast
                        // replaces the step when the value equals the maximum.
                        if (currentVal == maxVal) {
                            displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                        } else {
                            currentVal = (currentVal * 10.0 + 1) / 10.0;
                        }
                        startTempCountdownForTado(tempThermostatDataBean, String.valueOf(currentVal));
                        holder.tvTempText.setText((Math.round(currentVal * 100.0) / 100.0) + "");
                    }
                });

                // The temperature controls show only when both manual mode and the heating setting
                // are on.
                if (holder.tbManualMode.isChecked() && holder.tbThermostatSetting.isChecked()) {
                    holder.llTadoThermostatTempLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.llTadoThermostatTempLayout.setVisibility(View.GONE);
                }

                // The mode label shows when exactly one of the two toggles is on, and hides when
                // both are on or both are off.
                if (holder.tbThermostatSetting.isChecked() == false && holder.tbManualMode.isChecked() == false) {
                    holder.tvTadoTempMode.setVisibility(View.GONE);
                } else if (holder.tbThermostatSetting.isChecked() && holder.tbManualMode.isChecked()) {
                    holder.tvTadoTempMode.setVisibility(View.GONE);
                } else if (!holder.tbThermostatSetting.isChecked() && holder.tbManualMode.isChecked()) {
                    holder.tvTadoTempMode.setVisibility(View.VISIBLE);
                } else if (holder.tbThermostatSetting.isChecked() && !holder.tbManualMode.isChecked()) {
                    holder.tvTadoTempMode.setVisibility(View.VISIBLE);
                }

            } else if (device.getDeviceType() != null && ("nest-thermostat".equalsIgnoreCase(device.getDeviceType()) || "nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType()) )) {
                holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                holder.llFanHeader.setVisibility(View.GONE);
                holder.nestThermostatPossibleStates.setVisibility(View.VISIBLE);
                holder.thermostatPossibleStates.setVisibility(View.GONE);
                if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())) {
                    holder.tvThermostatMode.setVisibility(View.GONE);
                }else {
                    holder.tvThermostatMode.setVisibility(View.VISIBLE);
                }

                holder.modeHome.setTextOff(mContext.getResources().getString(R.string.nest_mode_home));
                holder.modeHome.setTextOn(mContext.getResources().getString(R.string.nest_mode_home));
                holder.modeAway.setTextOff(mContext.getResources().getString(R.string.nest_mode_away));
                holder.modeAway.setTextOn(mContext.getResources().getString(R.string.nest_mode_away));

                holder.thermostatControlsLayout.setVisibility(View.VISIBLE);
                holder.seekBarAreaLayout.setVisibility(View.VISIBLE);

                final DeviceDataBean fanMode = new DeviceDataBean();
                fanMode.setDeviceId(device.getDeviceGuid());
                fanMode.setDeviceAttribute("fan-mode");
                fanMode.setDeviceType(device.getDeviceType());
                final DeviceDataBean thermostatMode = new DeviceDataBean();
                thermostatMode.setDeviceId(device.getDeviceGuid());
                thermostatMode.setDeviceAttribute("thermostat-mode");
                thermostatMode.setDeviceType(device.getDeviceType());

                final DeviceDataBean homeOrAwayMode = new DeviceDataBean();
                homeOrAwayMode.setDeviceId(device.getDeviceGuid());
                homeOrAwayMode.setDeviceAttribute("home-or-away-mode");
                homeOrAwayMode.setDeviceType(device.getDeviceType());

                holder.thermostatFanMode.setTextOn(mContext.getResources().getString(R.string.fan_mode_on));
                holder.thermostatFanMode.setTextOff(mContext.getResources().getString(R.string.fan_mode_auto));
                String thermoMode = "";
                String thermoMode2 = "";
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    // Only the UK type reads "temperature" here, as a float for the state line.
                    if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType()) && obj != null) {
                        String label = obj.getLabel();
                        if ("temperature".equalsIgnoreCase(label)) {
                            nestCurrentTemp = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }
                    }

                    if ("relative-humidity".equalsIgnoreCase(obj.getLabel())) {
                        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                        holder.deviceAdditionalInfo.setText(
                                mContext.getResources().getString(R.string.device_thermostat_humidity) +
                                        obj.getValue() + "%");
                    }

                    // The fan timer text shows the "fan-timer-timeout" value as a local clock time
                    // via GmtToDlcTime. An empty value leaves the label text as it was.
                    if ("fan-timer-timeout".equals(obj.getLabel()) && !StringUtils.isEmpty(obj.getValue())) {
                        holder.tvFanTimerLabel.setText(mContext.getResources().getString(R.string.setFanTimerText) + " " + GmtToDlcTime(obj.getValue()));
                    }

                    if ("fan-mode".equals(obj.getLabel())) {
                        // The fan toggle is only set up when the type's DeviceConfig lists a
                        // "fan-mode" capability. configMap.get is used directly, so a config for
                        // this type must exist whenever the device has a fan-mode attribute.
                        HashMap<String, DeviceConfig> configMap = DLAppData.instance().getDeviceConfig();
                        for (Capability capability : configMap.get(device.getDeviceType()).getCapabilities()) {
                            if (capability.getCapability().equalsIgnoreCase("fan-mode")) {
                                holder.llFanHeader.setVisibility(View.VISIBLE);
                                holder.thermostatFanMode.setTextOn(mContext.getString(R.string.nest_fan_mode_timer));
                                // "on" shows checked with the timer label and requests "auto"
                                // next. "auto" shows unchecked and requests "on". Any other value
                                // hides the whole fan header.
                                if ("on".equalsIgnoreCase(obj.getValue())) {
                                    holder.thermostatFanMode.setChecked(true);
                                    fanMode.setCurrentDeviceState("on");
                                    fanMode.setNewDeviceState("auto");
                                    holder.tvFanTimerLabel.setVisibility(View.VISIBLE);
                                } else if ("auto".equalsIgnoreCase(obj.getValue())) {
                                    holder.thermostatFanMode.setChecked(false);
                                    fanMode.setCurrentDeviceState("auto");
                                    fanMode.setNewDeviceState("on");
                                    holder.tvFanTimerLabel.setVisibility(View.GONE);
                                } else {
                                    holder.thermostatFanMode.setChecked(false);
                                    holder.tvFanTimerLabel.setVisibility(View.GONE);
                                    holder.llFanHeader.setVisibility(View.GONE);
                                }

                            }
                        }
                    }

                    // Mode "auto" selects the entry labelled "Heat/Cool". Any other mode selects
                    // the entry whose text equals it, ignoring case, so "eco" selects "Eco".
                    // thermoMode2 ends as the matched entry, or as the last entry if none matched,
                    // and it picks the layout below.
                    if ("thermostat-mode".equals(obj.getLabel())) {
                        thermoMode = obj.getValue();
                        if ("auto".equalsIgnoreCase(thermoMode)) {
                            for (int j = 0; j < holder.nestThermostatPossibleStates.getCount(); j++) {
                                String strTemp = holder.nestThermostatPossibleStates.getItemAtPosition(j).toString();
                                thermoMode2 = strTemp;

                                if ("Heat/Cool".equalsIgnoreCase(strTemp)) {
                                    holder.nestThermostatPossibleStates.setSelection(j);
                                    thermostatMode.setCurrentDeviceState(obj.getValue());
                                    break;
                                }
                            }
                        } else {
                            for (int j = 0; j < holder.nestThermostatPossibleStates.getCount(); j++) {
                                String strTemp = holder.nestThermostatPossibleStates.getItemAtPosition(j).toString();
                                thermoMode2 = strTemp;

                                if (strTemp.equalsIgnoreCase(thermoMode)) {
                                    holder.nestThermostatPossibleStates.setSelection(j);
                                    thermostatMode.setCurrentDeviceState(obj.getValue());
                                    break;
                                }
                            }
                        }
                    }

                    if ("upper-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }
                    if ("lower-threshold".equals(obj.getLabel())) {
                        obj.getValue();
                    }

                    // Each setpoint is converted as a float for the UK type and as a whole number
                    // otherwise, then kept in the nest fields shared by all nest rows.
                    if ("cool-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                                nestHeatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(integerType.getMax(), temperaturePref);
                            }else{
                                nestHeatMaxTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMax(), temperaturePref);
                            }
                            // The step text is parsed as an integer here and as a double for the
                            // DoubleType attributes below. The arrows use only
                            // nestTargetSetPointStep.
                            if (integerType.getStep() != null) {
                                nestSaveCoolSetPointStep = Integer.parseInt(integerType.getStep());
                            }
                        }
                    }
                    if ("heat-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof IntegerType) {
                            IntegerType integerType = (IntegerType) dataType;
                            if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                                nestHeatMinTemperature = TemperatureUtils.convertDlcTempToLocalToFloat(integerType.getMin(), temperaturePref);
                            }else{
                                nestHeatMinTemperature = TemperatureUtils.convertDlcTempToLocalToInt(integerType.getMin(), temperaturePref);
                            }
                        }
                    }
                    if ("save-cool-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestSaveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        } else {
                            nestSaveCoolSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            if (doubleType.getStep() != null) {
                                nestSaveCoolSetPointStep = Double.parseDouble(doubleType.getStep());
                            }
                        }
                    }
                    if ("heat-save-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestSaveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestSaveHeatSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }
                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            if (doubleType.getStep() != null) {
                                nestSaveHeatSetPointStep = Double.parseDouble(doubleType.getStep());
                            }
                        }
                    }

                    // The target setpoint is what the arrows show and change, and its step drives
                    // their increments.
                    if ("target-setpoint".equals(obj.getLabel())) {
                        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                            nestTargetSetPoint = TemperatureUtils.convertDlcTempToLocalToFloat(obj.getValue(), temperaturePref);
                        }else {
                            nestTargetSetPoint = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        }

                        DataType dataType = obj.getDataType();
                        if (dataType instanceof DoubleType) {
                            DoubleType doubleType = (DoubleType) dataType;
                            if (doubleType.getStep() != null) {
                                nestTargetSetPointStep = Double.parseDouble(doubleType.getStep());
                            }
                        }
                    }

                    // Exactly one of three states is shown. "home" and "away" each check one of
                    // two buttons and keep the away button styled as the right segment.
                    // "auto-away" shows a third view, checks neither button and restyles the away
                    // button as the centre segment; the accessibility descriptions switch between
                    // "of 2" and "of 3" to match. Home enables the controls, while the other two
                    // states dim them through changeVisibilityForAwayNestMode.
                    if ("home-or-away-mode".equals(obj.getLabel())) {
                        holder.rlNestMode.setVisibility(View.VISIBLE);
                        if ("home".equalsIgnoreCase(obj.getValue())) {
                            holder.modeAutoAway.setVisibility(View.GONE);
                            holder.modeHome.setChecked(true);
                            holder.modeAway.setBackgroundResource(R.drawable.selector_button_toggle_right);
                            holder.modeAway.setChecked(false);
                            holder.modeHome.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_1_of_2));
                            holder.modeAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_2_of_2));
                            homeOrAwayMode.setCurrentDeviceState("home");
                            changeVisibilityForAwayNestMode(holder, true);
                        } else if ("away".equalsIgnoreCase(obj.getValue())) {
                            holder.modeAutoAway.setVisibility(View.GONE);
                            holder.modeHome.setChecked(false);
                            holder.modeAway.setBackgroundResource(R.drawable.selector_button_toggle_right);
                            holder.modeAway.setChecked(true);
                            holder.modeHome.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_1_of_2));
                            holder.modeAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_2_of_2));
                            homeOrAwayMode.setCurrentDeviceState("away");
                            changeVisibilityForAwayNestMode(holder, false);
                        } else if ("auto-away".equalsIgnoreCase(obj.getValue())) {
                            holder.modeAutoAway.setVisibility(View.VISIBLE);
                            holder.modeHome.setChecked(false);
                            holder.modeAway.setBackgroundResource(R.drawable.selector_button_toggle_center);
                            holder.modeAway.setChecked(false);
                            holder.modeHome.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_1_of_3));
                            holder.modeAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_2_of_3));
                            holder.modeAutoAway.setContentDescription(mContext.getResources().getString(R.string.accessibility_button_3_of_3));
                            homeOrAwayMode.setCurrentDeviceState("auto-away");
                            changeVisibilityForAwayNestMode(holder, false);
                        }
                    }
                }
                // The UK type shows the decimal target, such as 21.5. The other type shows it cast
                // to a whole number, so 70.0 shows "70".
                if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                    holder.tempText.setText(nestTargetSetPoint + "");
                }else {
                    holder.tempText.setText((int)nestTargetSetPoint + "");
                }

                // Both mode buttons share one bean, so its current state is the single
                // home-or-away value read above.
                holder.modeAway.setTag(homeOrAwayMode);
                holder.modeHome.setTag(homeOrAwayMode);
                holder.modeHome.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The ToggleButton has already flipped when onClick runs. If home is now
                        // checked, the user picked it: the error flag is armed, "home" is sent and
                        // away is unchecked. If the tap unchecked an already-checked home, it is
                        // checked again, so the pair behaves like radio buttons.
                        if (holder.modeHome.isChecked()) {
                            errorToShow = true;
                            DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                            tempDeviceDataBean.setNewDeviceState("home");
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);
                            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            sendChangeForNest(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                            notifyDataSetChanged();
                            changeVisibilityForAwayNestMode(holder, true);
                            holder.modeAway.setChecked(false);
                        } else {
                            holder.modeHome.setChecked(true);
                        }
                    }
                });

                holder.modeAway.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Choosing away sends two nest requests: "away" for home-or-away-mode,
                        // then "eco" for thermostat-mode. The spinner is moved to the "Eco" entry
                        // before either is sent. Tapping an already-checked away re-checks it, as
                        // with home.
                        if (holder.modeAway.isChecked()) {
                            errorToShow = true;
                            DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                            tempDeviceDataBean.setNewDeviceState("away");
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);
                            holder.nestThermostatPossibleStates.setVisibility(View.VISIBLE);
                            String[] nestThermostatStates = mContext.getResources().getStringArray(R.array.device_nest_thermostat_states);
                            int index = Arrays.asList(nestThermostatStates).indexOf("Eco");
                            holder.nestThermostatPossibleStates.setSelection(index);

                            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            sendChangeForNest(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());
                            tempDeviceDataBean.setNewDeviceState("thermostat-mode");
                            sendChangeForNest(tempDeviceDataBean.getDeviceId(), "thermostat-mode", "eco", tempDeviceDataBean.getCurrentDeviceState());
                            notifyDataSetChanged();
                            changeVisibilityForAwayNestMode(holder, false);
                            holder.modeHome.setChecked(false);
                        } else {
                            holder.modeAway.setChecked(true);
                        }
                    }
                });

                holder.thermostatFanMode.setTag(fanMode);
                // Arms the error flag, flips the toggle and the timer label together, and sends
                // the new state worked out at bind time.
                holder.thermostatFanMode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        errorToShow = true;
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) v.getTag();
                        if (holder.thermostatFanMode.isChecked()) {
                            holder.thermostatFanMode.setChecked(false);
                            holder.tvFanTimerLabel.setVisibility(View.GONE);
                        } else {
                            holder.thermostatFanMode.setChecked(true);
                            holder.tvFanTimerLabel.setVisibility(View.VISIBLE);
                        }
                        DLAppData.instance().setDevicesDataLoadedFlag(false);
                        DLAppData.instance().setUserInitiatedAction(true);
                        new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        sendChangeForNest(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), tempDeviceDataBean.getNewDeviceState(), tempDeviceDataBean.getCurrentDeviceState());

                    }
                });

                holder.nestThermostatPossibleStates.setTag(thermostatMode);

                // "Heat/Cool" shows the range bar. Its release timer runs with isNest true, so the
                // changed ends are sent as nest requests and the error flag is armed.
                if ("Heat/Cool".equalsIgnoreCase(thermoMode2)) {
                    holder.seekBarAreaLayout.setVisibility(View.VISIBLE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.rangeSeekBar.setVisibility(View.VISIBLE);
                    holder.tvMinTemp.setVisibility(View.VISIBLE);
                    holder.tvMaxTemp.setVisibility(View.VISIBLE);
                    ThermostatDataBean thermostatDataBean = new ThermostatDataBean();
                    thermostatDataBean.setDeviceId(device.getDeviceGuid());
                    thermostatDataBean.setCoolSetPoint(nestCoolSetPoint);
                    thermostatDataBean.setHeatSetPoint(nestHeatSetPoint);
                    thermostatDataBean.setTargetSetPoint(nestTargetSetPoint);

                    holder.rangeSeekBar.setTag(thermostatDataBean);
                    holder.rangeSeekBar.setTickDiff(minMaxDifference);
                    holder.rangeSeekBar.setOnRangeBarThumbReleaseListener(new RangeSeekBar.OnRangeBarThumbReleaseListener() {
                        @Override
                        public void onThumbRelease(RangeSeekBar rangeSeekBar, int leftThumbIndex, int rightThumbIndex, String leftThumbValue, String rightThumbValue) {
                            startThumbReleaseCountdown(thermostatDataBean, leftThumbValue, rightThumbValue, temperaturePref, true);
                        }
                    });

                    holder.rangeSeekBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {
                        @Override
                        public void onRangeChangeListener(RangeSeekBar rangeBar, int leftThumbIndex, int rightThumbIndex,
                                                          String leftThumbValue, String rightThumbValue) {
                            try {
                                if (Integer.parseInt(rightThumbValue) < coolMinTemperature) {
                                    String cTemp = Integer.toString(coolMinTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(leftThumbValue), Integer.parseInt(cTemp));
                                    if (Integer.parseInt(leftThumbValue) <= (Integer.parseInt(cTemp) - minMaxDifference)) {
                                        return;
                                    }
                                } else if (Integer.parseInt(leftThumbValue) > coolMaxTemperature) {

                                    String hTemp = Integer.toString(coolMaxTemperature);
                                    holder.rangeSeekBar.setRangePinsByValue(Integer.parseInt(hTemp), Integer.parseInt(rightThumbValue));
                                    Integer shTemp = Integer.parseInt(hTemp);
                                    Integer rVal = Integer.parseInt(rightThumbValue);
                                }
                            } catch (Exception e) {

                            }
                        }

                    });

                    // Ticks and pins take whole numbers, so fractional UK values are truncated;
                    // 21.5 becomes 21.
                    holder.rangeSeekBar.setTickStart((int) nestHeatMinTemperature);
                    holder.rangeSeekBar.setTickEnd((int) nestHeatMaxTemperature);
                    holder.rangeSeekBar.setRangePinsByValue((int) nestHeatSetPoint, (int) nestCoolSetPoint);
                    holder.tvMinTemp.setText((int) nestHeatMinTemperature + "");
                    holder.tvMaxTemp.setText((int) nestHeatMaxTemperature + "");
                } else if ("off".equalsIgnoreCase(thermoMode2)) {
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));

                } else if ("Eco".equalsIgnoreCase(thermoMode2)) {
                    // "Eco" shows the range bar disabled, so the setpoints cannot be changed from
                    // the row in this mode.
                    holder.thermostatTempLayout.setVisibility(View.GONE);
                    holder.rangeSeekBar.setVisibility(View.VISIBLE);
                    holder.rangeSeekBar.setEnabled(false);
                    holder.seekBarAreaLayout.setVisibility(View.VISIBLE);

                } else if ("heat".equalsIgnoreCase(thermoMode2) || "cool".equalsIgnoreCase(thermoMode2)) {
                    // Heat or cool mode shows the arrows, which change the target setpoint.
                    holder.rangeSeekBar.setVisibility(View.GONE);
                    holder.seekBarAreaLayout.setVisibility(View.GONE);
                    holder.thermostatTempLayout.setVisibility(View.VISIBLE);
                    holder.thermostatTempLayout.setEnabled(true);
                    holder.tempUpArrow.setEnabled(true);
                    holder.tempDownArrow.setEnabled(true);
                    ThermostatDataBean nestDataBean = new ThermostatDataBean();
                    nestDataBean.setDeviceId(device.getDeviceGuid());
                    nestDataBean.setCurrentTemp(item.getThermostatCurrentTemp());
                    nestDataBean.setMinTemp(nestHeatMinTemperature);
                    nestDataBean.setMaxTemp(nestHeatMaxTemperature);

                    nestDataBean.setThermostatMode(thermoMode);
                    nestDataBean.setCoolSetPoint(nestCoolSetPoint);
                    nestDataBean.setHeatSetPoint(nestHeatSetPoint);
                    nestDataBean.setTargetSetPoint(nestTargetSetPoint);
                    holder.tempDownArrow.setTag(nestDataBean);
                    final double finalNestTargetSetPointStep = nestTargetSetPointStep;
                    holder.tempDownArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Taps are ignored while errorToShow is armed, that is, until
                            // returnAsyncResult has handled the previous nest result.
                            if (!errorToShow) {
                                ThermostatDataBean tempThermostatDataBean = (ThermostatDataBean) v.getTag();
                                double minVal = tempThermostatDataBean.getMinTemp();

                                double currentVal = Double.parseDouble((String) holder.tempText.getText());
                                if (currentVal <= minVal) {
                                    displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_min_temperature));
                                } else {
                                    double tempDouble;
                                    // When the attribute gives a step, the shown value is
                                    // converted to the DLC format, moved by that step in
                                    // DLC-format units, and converted back; a step of 0.5 moves a
                                    // DLC value of 21.0 to 20.5 before converting back. With no
                                    // step, the value moves by 1 in the shown unit.
                                    if (0.0 != finalNestTargetSetPointStep) {
                                        String tempStr = TemperatureUtils.getTempInDLCFormat(String.valueOf(currentVal), temperaturePref);
                                        tempDouble = Double.parseDouble(tempStr);
                                        tempDouble = tempDouble - finalNestTargetSetPointStep;
                                        tempStr = String.valueOf(tempDouble);
                                        currentVal = TemperatureUtils.convertDlcTempToLocalToFloat(tempStr, temperaturePref);
                                    } else {
                                        currentVal = currentVal - 1;
                                    }
                                }
                                holder.tempText.setText(currentVal + "");
                                // Passing true makes the timer send the target setpoint and arm
                                // the error flag when it fires.
                                startTempCountdown(tempThermostatDataBean, String.valueOf(currentVal), true);
                            }
                        }
                    });


                    ThermostatDataBean nestDataBean1 = new ThermostatDataBean();
                    nestDataBean1.setDeviceId(device.getDeviceGuid());

                    nestDataBean1.setCurrentTemp(item.getThermostatCurrentTemp());
                    nestDataBean1.setMinTemp(heatMinTemperature);
                    nestDataBean1.setMaxTemp(heatMaxTemperature);

                    nestDataBean1.setThermostatMode(thermoMode);
                    nestDataBean1.setCoolSetPoint(nestCoolSetPoint);
                    nestDataBean1.setHeatSetPoint(nestHeatSetPoint);
                    nestDataBean1.setTargetSetPoint(nestTargetSetPoint);
                    holder.tempUpArrow.setTag(nestDataBean1);
                    holder.tempUpArrow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!errorToShow) {
                                ThermostatDataBean tempDataBean = (ThermostatDataBean) v.getTag();
                                double maxVal = tempDataBean.getMaxTemp();

                                double currentVal = Double.parseDouble((String) holder.tempText.getText());
                                // The up arrow steps the same way in the other direction, and
                                // shows a toast instead of stepping when the value equals the
                                // maximum.
                                if (currentVal == maxVal) {
                                    displayToastMessage(mContext.getResources().getString(R.string.thermostat_error_max_temperature));
                                } else {
                                    double tempDouble;

                                    if (0.0 != finalNestTargetSetPointStep) {
                                        String tempStr = TemperatureUtils.getTempInDLCFormat(String.valueOf(currentVal), temperaturePref);
                                        tempDouble = Double.parseDouble(tempStr);
                                        tempDouble = tempDouble + finalNestTargetSetPointStep;
                                        tempStr = String.valueOf(tempDouble);
                                        currentVal = TemperatureUtils.convertDlcTempToLocalToFloat(tempStr, temperaturePref);
                                    } else {
                                        currentVal = currentVal + 1;
                                    }
                                }
                                holder.tempText.setText(currentVal + "");
                                startTempCountdown(tempDataBean, String.valueOf(currentVal), true);
                            }
                        }
                    });
                }

                // Away or auto-away dims the controls; the UK type also hides the range bar
                // entirely.
                if (holder.modeAway.isChecked() || (holder.modeAutoAway.getVisibility() == View.VISIBLE)) {
                    if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())){
                        holder.seekBarAreaLayout.setVisibility(View.GONE);
                        holder.rangeSeekBar.setVisibility(View.GONE);
                    }
                    changeVisibilityForAwayNestMode(holder, false);
                }

                // The range bar is disabled whenever the spinner's selection reads "Eco",
                // whichever layout branch ran above. The spinner must have a selected item here.
                holder.rangeSeekBar.setEnabled(!"Eco".equalsIgnoreCase(holder.nestThermostatPossibleStates.getSelectedItem().toString()));

                // As with the generic spinner, the first callback for each item only sets its
                // flag. Later callbacks map "Heat/Cool" to "auto" and other labels through
                // thermostatModesMap, then send without comparing against the current mode.
                holder.nestThermostatPossibleStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        DeviceDataBean tempDeviceDataBean = (DeviceDataBean) parent.getTag();
                        String spinnerState = parent.getItemAtPosition(position).toString();
                        if ("Heat/Cool".equalsIgnoreCase(spinnerState)) {
                            spinnerState = "auto";
                        } else {
                            spinnerState = thermostatModesMap().get(spinnerState);
                        }

                        if (!item.isSpinnerInitailized()) {
                            item.setSpinnerInitailized(true);
                        } else {
                            DLAppData.instance().setDevicesDataLoadedFlag(false);
                            DLAppData.instance().setUserInitiatedAction(true);
                            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            if (tempDeviceDataBean != null) {
                                sendChangeForSlider(tempDeviceDataBean.getDeviceId(), tempDeviceDataBean.getDeviceAttribute(), spinnerState, tempDeviceDataBean.getCurrentDeviceState());
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            } else if (device.getDeviceType() != null && "water-sensor".equalsIgnoreCase(device.getDeviceType())) {
                // Water sensors show their first "temperature" attribute as a whole-number current
                // temperature in the additional info line.
                int curTemp = 0;
                for (com.att.app2.core.api.rest.data.Device.Attribute obj : device.getAttributes()) {
                    if (obj != null && "temperature".equalsIgnoreCase(obj.getLabel())) {
                        curTemp = TemperatureUtils.convertDlcTempToLocalToInt(obj.getValue(), temperaturePref);
                        holder.deviceAdditionalInfo.setVisibility(View.VISIBLE);
                        holder.deviceAdditionalInfo.setText(mContext.getResources().getString(R.string.device_thermostat_currentTemp) + curTemp + mContext.getResources().getString(R.string.degree_symbol));
                        break;

                    }

                }

            }
        }

        if (item.getDevice() != null && "nestcam".equals(item.getDevice().getDeviceType())) {
            holder.deviceIcon.setText(mContext.getResources().getString(R.string.nestCam_unicode));
            holder.deviceIcon.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.dpValue10));
            holder.deviceIcon.setTag(item.getDevice());
            holder.deviceIcon.setContentDescription(mContext.getString(R.string.nest_arrowAccessibility1));
            holder.deviceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != cameraDeviceClickListener) {
                        cameraDeviceClickListener.onCameraDeviceThumbnailClick((Device) v.getTag());
                    }
                }
            });

            holder.deviceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != cameraDeviceClickListener) {
                        cameraDeviceClickListener.onCameraDeviceClick((Device) v.getTag());
                    }
                }
            });

        } else {
            // Sets the icon glyph from the item's current drawable string id. The last block of
            // this method may change that id, which then takes effect on the next bind.
            holder.deviceIcon.setText(mContext.getResources().getString(item.getDeviceIconDrawable()));
        }

        // Read here for the offline case. The online branch below reads it again or overrides it.
        String deviceMonitoringStatus = DLAppData.instance().getDeviceMonitoringStatus(device.getDeviceGuid());


        String deviceState = statusText;
        // Offline rows show the offline state and message. With solution center support, the
        // message gets the link text; a tap then opens the device's support URL with
        // "DEVICE_EDUCATION" replaced by "OFFLINE", so ".../DEVICE_EDUCATION/x" becomes
        // ".../OFFLINE/x". This happens only when help-external is "true" and the app is not
        // international.
        if (item.getDeviceStatus() != null && ("OFFLINE".equalsIgnoreCase(item.getDeviceStatus()))) {
            holder.deviceState.setVisibility(View.VISIBLE);
            holder.deviceState.setText(R.string.offlineTxt);
            holder.textViewOffline.setVisibility(View.VISIBLE);
            holder.textViewOffline.setTag(item.getDevice());
            holder.textViewOffline.setText(mContext.getString(R.string.offlineMessage));

            if (DLAppData.instance().isSolutionCenterSupported()) {
                holder.textViewOffline.setText(Html.fromHtml(mContext.getString(R.string.offlineMessage) + mContext.getString(R.string.offlineMessageViewInSolution)));

                holder.textViewOffline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("true".equals(gateway.getCapabilities().getHelpExternalToNative())) {
                            if (!DLAppData.instance().isInternational()) {
                                new GetATSWebTokenTask(mContext, ((Device) v.getTag()).getSupportUrl().replace("DEVICE_EDUCATION", "OFFLINE")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                });
            }
        } else {
            holder.textViewOffline.setVisibility(View.GONE);
            // CO and smoke sensors are always treated as monitored, whatever the stored status.
            if ("co-sensor".equalsIgnoreCase(device.getDeviceType()) ||
                    "smoke-sensor".equalsIgnoreCase(device.getDeviceType())) {
                deviceMonitoringStatus = "MONITORED";
            } else {
                deviceMonitoringStatus = DLAppData.instance().getDeviceMonitoringStatus(device.getDeviceGuid());
            }
            // State text priority for online rows is: monitored, then unverified, then the default
            // state text. The state text is translated in lower case, and if the translation
            // equals the unknown string, the original text is shown instead.
            if (deviceMonitoringStatus != null && "MONITORED".equalsIgnoreCase(deviceMonitoringStatus)) {
                holder.deviceState.setVisibility(View.VISIBLE);
                holder.deviceState.setText(mContext.getString(R.string.monitored));
            } else if (deviceMonitoringStatus != null && "UNVERIFIED".equalsIgnoreCase(deviceMonitoringStatus)) {
                holder.deviceState.setVisibility(View.VISIBLE);
                holder.deviceState.setText(mContext.getString(R.string.unmonitored));
            } else if (deviceState != null && !"".equalsIgnoreCase(deviceState)) {
                holder.deviceState.setVisibility(View.VISIBLE);
                String devState = DLAppData.instance().getTranslation(deviceState.toLowerCase());
                holder.deviceState.setText(mContext.getString(R.string.unknown).equals(devState) ? deviceState : devState);
            }
        }

        // Bypassed rows prefix the state: the bypassed label, the hyphen resource and then the
        // state, such as "Open", or just the bypassed label when the state is empty. An offline
        // bypassed row uses "OFFLINE" as the state.
        if ("BYPASSED".equalsIgnoreCase(deviceMonitoringStatus)) {
            holder.deviceState.setVisibility(View.VISIBLE);
            String bypassState = "OFFLINE".equalsIgnoreCase(item.getDeviceStatus()) ? "OFFLINE" : deviceState;
            holder.deviceState.setText(mContext.getString(R.string.bypassed) + (!StringUtils.isEmpty(bypassState) ? mContext.getString(R.string.hypenSymbol) + bypassState : ""));
        }

        // Sets visibility before the type-specific overrides below. The line is hidden when there
        // is neither a known monitoring status nor any state text.
        if ((deviceMonitoringStatus == null || (deviceMonitoringStatus != null && "unknown".equalsIgnoreCase(deviceMonitoringStatus))) && (deviceState == null || "".equalsIgnoreCase(deviceState))) {
            holder.deviceState.setVisibility(View.GONE);
        } else {
            holder.deviceState.setVisibility(View.VISIBLE);
        }

        // The UK nest row always shows its current temperature: the current-temp label, then a
        // value such as 21.5, then the degree sign.
        if ("nest-thermostat-uk".equalsIgnoreCase(device.getDeviceType())) {
            holder.deviceState.setVisibility(View.VISIBLE);
            holder.deviceState.setText(mContext.getResources().getString(R.string.device_thermostat_currentTemp) +
                    nestCurrentTemp + mContext.getResources().getString(R.string.degree_symbol));
        }

        // "tado-thermostat" rows show the stored "temperature" value converted and rounded to one
        // decimal, so 21.46 shows 21.5.
        if ("tado-thermostat".equalsIgnoreCase(device.getDeviceType())) {
            holder.deviceState.setVisibility(View.VISIBLE);
            holder.deviceState.setText(mContext.getResources().getString(R.string.device_thermostat_currentTemp) +
                    (Math.round(TemperatureUtils.convertDlcTempToLocalToFloat(statusText1, temperaturePref) * 10.0) / 10.0) + mContext.getResources().getString(R.string.degree_symbol));
        }

        if (item != null && item.getDeviceType() != null && "nestcam".equals(item.getDeviceType())) {
            holder.deviceState.setText(DLAppData.instance().getRestManager().getLocations().getRooms().get("100").getLabel() + ", " + DLAppData.instance().getRestManager().getLocations().getFloors().get("0100").getLabel());
            holder.deviceState.setVisibility(View.VISIBLE);
        }

        // Rows whose type has default controls, such as a toggle or a slider, hide the state line
        // unless the type name contains "thermostat". This runs after every state-line visibility
        // setting above, so it overrides them.
        HashMap<String, DeviceConfig> configMap = DLAppData.instance().getDeviceConfig();
        if (configMap != null && configMap.get(device.getDeviceType()) != null && configMap.get(device.getDeviceType()).getDefaultContol() != null && configMap.get(device.getDeviceType()).getDefaultContol().size() > 0) {
                if (!device.getDeviceType().contains("thermostat")) {
                    holder.deviceState.setVisibility(View.GONE);
                }
        }

        // INVISIBLE rather than GONE keeps the warning glyph's space, so rows line up whether or
        // not they have alerts.
        if (item.getDeviceAlertFlag()) {
            holder.mImageWarning.setVisibility(View.VISIBLE);
        } else {
            holder.mImageWarning.setVisibility(View.INVISIBLE);
        }
        // The programs badge uses the singular string for one program and the plural for more; 3
        // gives "3 " followed by the plural text. Zero hides the badge.
        int programCount = item.getDeviceProgramsCount();
        if (programCount > 0) {
            holder.programSetupLayout.setVisibility(View.VISIBLE);
            holder.textViewProgramSetup.setText(programCount + " " + (programCount > 1 ? mContext.getResources().getString(R.string.programsSetupTxt) : mContext.getResources().getString(R.string.programSetupTxt)));
        } else {
            holder.programSetupLayout.setVisibility(View.GONE);
        }

        // Arrow styling follows the item's clicked flag, not isExpanded. Collapsed rows show a
        // down caret, and in single-pane layouts the separator line is hidden on the last group
        // only.
        if (!item.isClicked()) {
            holder.mLinearArrowBg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_white));

            holder.verticalLine.setVisibility(View.VISIBLE);
            holder.mImageArrowSecond.setText(R.string.caretDown_unicode);
            holder.mImageArrowSecond.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
            String description = mContext.getResources().getString(R.string.accessibility_genericExpansionDown);
            holder.mImageArrowSecond.setContentDescription(description);
            if (!mContext.getResources().getBoolean(R.bool.is_dual_pane)) {
                if (groupPosition + 1 < getGroupCount())
                    holder.separatorLine.setVisibility(View.VISIBLE);
                else
                    holder.separatorLine.setVisibility(View.GONE);
            } else {
                holder.separatorLine.setVisibility(View.VISIBLE);
            }

            holder.separatorMergerLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_white));
        } else {
            holder.mLinearArrowBg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary4_Opacity19PC));
            holder.verticalLine.setVisibility(View.GONE);
            holder.mImageArrowSecond.setText(R.string.caretUp_unicode);
            holder.mImageArrowSecond.setTextColor(ContextCompat.getColor(mContext, R.color.colorExpandedViewArrowUp));
            holder.separatorMergerLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary4_Opacity19PC));
            holder.separatorLine.setVisibility(View.GONE);
            String description = mContext.getResources().getString(R.string.accessibility_generciExpansionUp);
            holder.mImageArrowSecond.setContentDescription(description);
        }
        holder.deviceName.setText(item.getDeviceName());

        // The arrow keeps only one group open across every list in
        // DeviceHeaderAdapter.nestedLists. All groups are collapsed and unflagged first, then this
        // group is collapsed or expanded. isExpanded is the value captured at bind time. parent is
        // cast to ExpandableListView, so this adapter must feed one.
        holder.mLinearArrowBg.setTag(groupPosition);
        holder.mLinearArrowBg.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                for (int i = 0; i < DeviceHeaderAdapter.nestedLists.size(); i++) {
                    for (int j = 0; j < DeviceHeaderAdapter.nestedLists.get(i).adapter.getGroupCount(); j++) {
                        DeviceHeaderAdapter.nestedLists.get(i).listView.collapseGroup(j);
                        DeviceHeaderAdapter.nestedLists.get(i).adapter.child.get(j).setClicked(false);
                    }
                }
                notifyDataSetChanged();
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(Integer.parseInt(v.getTag().toString()));
                    child.get(Integer.parseInt(v.getTag().toString())).setClicked(false);
                } else {
                    ((ExpandableListView) parent).expandGroup(Integer.parseInt(v.getTag().toString()), true);
                    child.get(Integer.parseInt(v.getTag().toString())).setClicked(true);
                }
            }
        });

        // The final icon style comes from the status and the shared toggle. ONLINE with the toggle
        // checked gets the active style and orange icon; ONLINE unchecked gets the inactive style
        // and black icon; any other status, including null, gets the offline icon. The glyph text
        // was already set above, so the new icon id shows only on the next bind. A
        // NullPointerException from these lookups leaves the style as it was.
        try {
            if ("ONLINE".equalsIgnoreCase(item.getDeviceStatus())) {
                if (holder.toggleButton.isChecked()) {
                    holder.deviceIcon.setBackgroundResource(R.drawable.shape_icon_active);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
                    item.setDeviceIconDrawable(DLAppData.instance().getDeviceOrangeIcon(device.getDeviceType()));
                } else {
                    holder.deviceIcon.setBackgroundResource(R.color.transparent);
                    holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                    item.setDeviceIconDrawable(DLAppData.instance().getDeviceBlackIcon(device.getDeviceType()));
                }
            } else {
                holder.deviceIcon.setBackgroundResource(R.color.transparent);
                holder.deviceIcon.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                item.setDeviceIconDrawable(DLAppData.instance().getDeviceOfflineIcon(device.getDeviceType()));
            }
        }catch (NullPointerException ex){

        }

        return holderView;
    }

	/**
	 * Builds a fresh map on every call, from each localised mode label to the attribute value to
	 * send; the mode_save_heat label maps to "save-heat". A label that is not in the map gives
	 * null.
	 */
	private Map<String, String> thermostatModesMap() {
		return new HashMap<String, String>() {
			{
				put(mContext.getResources().getString(R.string.mode_off), "off");
				put(mContext.getResources().getString(R.string.mode_auto), "auto");
				put(mContext.getResources().getString(R.string.mode_heat), "heat");
				put(mContext.getResources().getString(R.string.mode_cool), "cool");
				put(mContext.getResources().getString(R.string.mode_save_heat), "save-heat");
				put(mContext.getResources().getString(R.string.mode_save_cool), "save-cool");
				put(mContext.getResources().getString(R.string.mode_aux_heat), "aux-heat");
			}
		};
	}

	/**
	 * Builds a camera row. The status shown is decided in this order: privacy "on", then low
	 * bandwidth, then ONLINE with a snapshot, then offline. For "nestcam" devices, a second block
	 * may then override that with an offline or streaming state.
	 */
	private View cameraDeviceView(int groupPosition, boolean isExpanded, View convertView,
								  ViewGroup parent, DeviceBean.DeviceFirstState deviceFirstState, Context context) {
		CameraViewHolder viewHolder;
		View workingView = convertView;
		Device device = deviceFirstState.getDevice();

		// A null view, or one holding the collapsed-row holder, gets a fresh camera layout;
		// otherwise the camera holder is reused.
		if (workingView == null || workingView.getTag() instanceof DeviceAdapterViewHolder) {
			workingView = this.inflater.inflate(R.layout.device_camera_list_item, parent, false);
			viewHolder = new CameraViewHolder();
			viewHolder.cameraName = ((TextView) workingView.findViewById(R.id.cameraName));
			viewHolder.snapShot = ((ImageView) workingView.findViewById(R.id.latestSnapshot));
			viewHolder.cameraLocation = ((TextView) workingView.findViewById(R.id.cameraLocation));
			viewHolder.snapshotTime = ((TextView) workingView.findViewById(R.id.snapshotTime));
			viewHolder.cameraStatus = ((TextView) workingView.findViewById(R.id.cameraStatus));
			viewHolder.tvCameraIconStatus = ((TextView) workingView.findViewById(R.id.tvCameraIconStatus));
			viewHolder.tvIcon = ((TextView) workingView.findViewById(R.id.tvIcon));
			viewHolder.separatorView = workingView.findViewById(R.id.separatorView);
			viewHolder.ivOfflineAlert = (TextView) workingView.findViewById(R.id.ivdeviceOfflineAlert);
			viewHolder.rlCameraListItemLayout = (RelativeLayout) workingView.findViewById(R.id.rlCameraListItemLayout);
			workingView.setTag(viewHolder);
		} else {
			viewHolder = (CameraViewHolder) convertView.getTag();
		}
		viewHolder.rlCameraListItemLayout.setTag(device);

		viewHolder.rlCameraListItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (cameraDeviceClickListener != null) {
					cameraDeviceClickListener.onCameraDeviceClick((Device) v.getTag());
				}
			}
		});

		viewHolder.separatorView.setVisibility(View.VISIBLE);
		viewHolder.cameraName.setText(deviceFirstState.getDeviceName());
		viewHolder.cameraName.setContentDescription(viewHolder.cameraName.getText() + mContext.getString(R.string.accessibility_Button));

		// The "location" attribute holds a location guid. The label shows "room, floor" only when
		// both parts resolve.
		for (Attribute currentAtribute : device.getAttributes()) {

			// looking for the attribute called "location"
			if ("location".equals(currentAtribute.getLabel())) {
				String locationGuid = currentAtribute.getValue();
				DeviceLocation dlcDeviceLocation = DLAppData.instance().getDeviceLocation(locationGuid);

				if (dlcDeviceLocation != null) {
					if (dlcDeviceLocation.getRoom() != null && dlcDeviceLocation.getFloor() != null) {
						viewHolder.cameraLocation.setText(dlcDeviceLocation.getRoom().getLabel() + ", " + dlcDeviceLocation.getFloor().getLabel());
						viewHolder.cameraLocation.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		SnapShot deviceSnapShot = deviceFirstState.getCameraSnapShot();
		if ("on".equals(device.getAttributeValue("privacy"))) {
			//Will be showing no IP/Privacy on
			viewHolder.cameraStatus.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.inCameraPrivacy));
			viewHolder.snapshotTime.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
			viewHolder.tvCameraIconStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraPrivacy));
			viewHolder.snapShot.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.GONE);
		} else if (Utilities.getInstance().isDeviceLowBandwidth()) {

			//Low bandwidth: hide the snapshot and show the low bandwidth status
			viewHolder.cameraStatus.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraLowBandWidth));
			viewHolder.snapshotTime.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
			viewHolder.tvCameraIconStatus.setText(DigitalLifeApplication.getAppContext().getResources().getString(R.string.cameraLowBandWidth));
			viewHolder.snapShot.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.VISIBLE);
		} else if ("ONLINE".equalsIgnoreCase(deviceFirstState.getDeviceStatus())) {
			if (deviceSnapShot != null) {
				// The snapshot is Base64-decoded and turned into a bitmap. On OutOfMemoryError the
				// code requests garbage collection and decodes once more. If both attempts fail,
				// setImageBitmap receives null and the image view is cleared.
				byte[] temp = Base64.decode(deviceSnapShot.getEncodedImage(), Base64.DEFAULT);
				Bitmap img = null;
				try {
					img = BitmapFactory.decodeByteArray(temp, 0, temp.length);
				} catch (OutOfMemoryError oe) {
					System.gc();
				}

				// retry once after freeing memory
				if (img == null) {
					try {
						img = BitmapFactory.decodeByteArray(temp, 0, temp.length);
					} catch (OutOfMemoryError oe) {
					}
				}

				viewHolder.snapShot.setImageBitmap(img);
				viewHolder.snapshotTime.setVisibility(View.VISIBLE);
				// The timestamp uses the configured format in the gateway's time zone, not the
				// phone's.
				String timeStamp = Utilities.getInstance().convertEpochToString(deviceSnapShot.getTimestamp(), CAMERA_SNAPSHOT_TIMESTAMP_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone());
				viewHolder.snapshotTime.setText(timeStamp);

			}
			viewHolder.snapShot.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.GONE);
			viewHolder.snapShot.setTag(device);
			viewHolder.snapShot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (cameraDeviceClickListener != null) {
						cameraDeviceClickListener.onCameraDeviceThumbnailClick((Device) v.getTag());
					}
				}
			});
		} else {
			viewHolder.cameraStatus.setVisibility(View.VISIBLE);
			viewHolder.cameraStatus.setText(mContext.getResources().getString(R.string.offlineTxt));

			viewHolder.snapshotTime.setVisibility(View.GONE);
			viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
			viewHolder.snapShot.setVisibility(View.GONE);
			viewHolder.ivOfflineAlert.setVisibility(View.VISIBLE);
		}

		if ("nestcam".equals(device.getDeviceType())) {
			// For "nestcam" devices, the selected-camera offline check takes precedence over the
			// status chosen above.
			if (Utilities.getInstance().isSelectedCameraOffline(device)) {
				viewHolder.cameraStatus.setVisibility(View.VISIBLE);
				viewHolder.cameraStatus.setText(mContext.getResources().getString(R.string.offlineTxt));
				viewHolder.snapshotTime.setVisibility(View.GONE);
				viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
				viewHolder.snapShot.setVisibility(View.GONE);
				viewHolder.ivOfflineAlert.setVisibility(View.VISIBLE);
			} else {

				// An "is_streaming" value of "0" shows a snapshot: a cached one from DLAppData if
				// present, otherwise a GetDeviceSnapshotAsyncTask whose callback calls
				// notifyDataSetChanged so the row is bound again. Until a snapshot is cached, each
				// bind starts another fetch. Any other value shows the privacy label.
				if ("0".equals(device.getAttributeValue("is_streaming"))) {


					if (DLAppData.instance().getSnapshot(device.getDeviceGuid()) != null) {
						Bitmap img;
						img = Utilities.getInstance().convertEncodedStringToBitmap(DLAppData.instance().getSnapshot(device.getDeviceGuid()).getEncodedImage());
						// A null or empty bitmap leaves the previous image in place.
						if (img != null && img.getByteCount() != 0)
							viewHolder.snapShot.setImageBitmap(img);

					} else {
						GetDeviceSnapshotAsyncTask task = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(), device.getAttributeValue("snapshot_url"), new ICameraSnapshotResultListener() {
							@Override
							public void onCameraSnapshotAvailable(SnapShot cameraSnapshot) {
								notifyDataSetChanged();
							}
						});
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
					}

					viewHolder.snapShot.setVisibility(View.VISIBLE);
					viewHolder.tvCameraIconStatus.setVisibility(View.GONE);
					viewHolder.tvIcon.setVisibility(View.VISIBLE);

				} else {
					//privacy of nestcam is on.
					viewHolder.tvCameraIconStatus.setVisibility(View.VISIBLE);
					viewHolder.tvCameraIconStatus.setText(context.getResources().getString(R.string.cameraPrivacy));
					viewHolder.snapShot.setVisibility(View.GONE);
					viewHolder.tvIcon.setVisibility(View.GONE);
				}
			}
		}
		return workingView;
	}

	/**
	 * Manual mode enables the heating toggle at full opacity and hides the mode text. setAutoMode
	 * below does the reverse: it disables the toggle at half opacity and shows the mode.
	 */
	private void setManualMode(DeviceAdapterViewHolder viewHolder) {
		viewHolder.autoTadoHotWaterHeaterToggleButton.setChecked(false);
		viewHolder.manualTadoHotWaterHeaterToggleButton.setChecked(true);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setEnabled(true);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setAlpha(1.0f);
		viewHolder.tvModeTadoHotWaterHeaterTextView.setVisibility(View.GONE);
		viewHolder.tvModeTadoHotWaterHeaterModeLayout.setVisibility(View.GONE);
	}

	private void setAutoMode(DeviceAdapterViewHolder viewHolder) {

		viewHolder.autoTadoHotWaterHeaterToggleButton.setChecked(true);
		viewHolder.manualTadoHotWaterHeaterToggleButton.setChecked(false);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setEnabled(false);
		viewHolder.heatTadoHotWaterHeaterCustomToggleButton.setAlpha(0.5f);
		viewHolder.tvModeTadoHotWaterHeaterTextView.setVisibility(View.VISIBLE);
		viewHolder.tvModeTadoHotWaterHeaterModeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends a nest request with this adapter as the result receiver, so the answer arrives in
	 * returnAsyncResult. The target device is stored in nestDevice first, for the error dialog's
	 * links. refreshClock is set true around that lookup and back to false before the request goes
	 * out.
	 */
	private void sendChangeForNest(String guid, String key, String value, String oldValue) {

		DLAppData.instance().refreshClock(true);
		nestDevice = DLAppData.instance().getDeviceDataController().getDevicesById().get(guid);
		DLAppData.instance().refreshClock(false);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, oldValue);
		DLAppData.instance().getDeviceDataController().requestChangeForNest(currentDeviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout(), this);
	}

	/**
	 * Sends through the controller's PUT path with the app's change timeout and returns the
	 * controller's code. No caller in this class reads that code.
	 */
	private int sendChangeUsingPut(String guid, String key, String value, String oldValue) {

		int retValue;
		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, oldValue);
		retValue = DLAppData.instance().getDeviceDataController().requestChangeUsingPut(currentDeviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());

		return retValue;

	}


	/**
	 * Returns the controller's code for the request, so saveOIDUpdate can react to PIN failures.
	 */
	private int sendChange(String guid, String key, String value, String oldValue) {

		int retValue;
		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, oldValue);
		retValue = DLAppData.instance().getDeviceDataController().requestChange(currentDeviceChangeRequest, DLAppData.instance().getDeviceChangeRequestTimeout());

		return retValue;
	}

	/**
	 * Sends a request with no timeout argument and no result. Most toggles, sliders and generic
	 * thermostat sends use this path.
	 */
	private void sendChangeForSlider(String guid, String key, String value, String oldValue) {

		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, oldValue);
		DLAppData.instance().getDeviceDataController().requestChange(currentDeviceChangeRequest);
	}

	/**
	 * Sends the same request with a listener whose callbacks the controller calls. The generic
	 * mode spinner uses it to restore accessibility focus.
	 */
	private void sendChangeForSlider(String guid, String key, String value, String oldValue, final AsyncTaskListener listenerSlider) {

		DLAppData.instance().refreshClock(true);
		DeviceChangeRequest currentDeviceChangeRequest = new DeviceChangeRequest(guid, key, value, oldValue);
		DLAppData.instance().getDeviceDataController().requestChange(currentDeviceChangeRequest, listenerSlider);
	}

	/**
	 * registers an observer. This is an interface that when executed can
	 * redraw the entire list
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * unregisters an observer. This is an interface that when executed can
	 * redraw the entire list
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/* this is called when we want to change the temperature
	  the commands are not sent until 2500ms has transpired after touching
	  the value on the screen
	 * @param   thermostatsUpdatedBean  this contains the current thermostat data
	 * @param   guid    this is the guid of the device
	 * @param   isChangingTheTemp this will determine if the button pressed is for set point or temp
	 * @return  void
	 */
	private void startTempCountdown(ThermostatDataBean thermostatsUpdatedBean, String guid, boolean isChangingTheTemp) {
		// Cancelling first keeps only one send pending. The 500 ms tick does nothing, so only
		// onFinish after 2500 ms matters. The String argument reaches the timer as the new
		// setpoint text, and the boolean as its nest flag.
		cancelCountdownTimer();
		countdownTimer = new TempUpdateCountdownTimer(2500, 500, thermostatsUpdatedBean, guid, isChangingTheTemp);
		countdownTimer.start();
	}

	private void cancelCountdownTimer() {

		if (countdownTimer != null) {
			countdownTimer.cancel();

		}
	}

	/**
	 * this is called when we want to change the temperature for the Tado countdown
	 * the commands are not sent until 2500ms has transpired after touching
	 * the value on the screen
	 * @param   thermostatsUpdatedBean  this contains the current thermostat data
	 * @param   guid    this is the guid of the device
	 * @return  void
	 */
	private void startTempCountdownForTado(TadoThermostatDataBean thermostatsUpdatedBean, String guid) {
		// The same debounce for decimal setpoints; the String argument becomes the new setpoint
		// the timer sends.
		cancelCountdownTimerTado();
		tadoCountdownTimer = new TempUpdateCountdownTimerForTado(2500, 500, thermostatsUpdatedBean, guid);
		tadoCountdownTimer.start();
	}

	private void cancelCountdownTimerTado() {

		if (tadoCountdownTimer != null) {
			tadoCountdownTimer.cancel();

		}
	}

	/**
	 * Arguments pass through by position. The second, third and fourth become the timer's left
	 * thumb value, right thumb value and unit preference, and the boolean becomes its nest flag.
	 */
	private void startThumbReleaseCountdown(ThermostatDataBean thermostatsUpdatedBean, String guid,
											String adjustableValueKey, String newValueString, boolean isChangingTheTemp) {
		cancelThumbReleaseTimer();
		thumbReleaseCountdownTimer = new ThumbReleaseCountdownTimer(2500, 500, thermostatsUpdatedBean, guid,
																	adjustableValueKey, newValueString, isChangingTheTemp);
		thumbReleaseCountdownTimer.start();
	}

	private void cancelThumbReleaseTimer() {
		if (thumbReleaseCountdownTimer != null) {
			thumbReleaseCountdownTimer.cancel();

		}
	}

	/**
	 * Shown with the application context for Toast.LENGTH_LONG.
	 */
	private void displayToastMessage(String messageString) {
		Toast.makeText(DigitalLifeApplication.getAppContext(), messageString, Toast.LENGTH_LONG).show();
	}

	private void displayAlertDialog() {
		showingDialog = true;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		View alertDialogView = inflater.inflate(R.layout.dialog_general_confirmation, null);

		TextView dialogTitle = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle);
		dialogTitle.setText(R.string.all_devices_thermostat_alert_dialog_title);
		TextView dialogMessage = (TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogInfo);
		dialogMessage.setText(R.string.all_devices_thermostat_alert_dialog_message);

		TextView okButton = (TextView) alertDialogView.findViewById(R.id.btnConfirmationDialogOK);
		okButton.setText(R.string.closeUpperCase);
		final AlertDialog createdDialog = alertDialogBuilder.create();
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				createdDialog.dismiss();
				showingDialog = false;
			}
		});

		createdDialog.setView(alertDialogView, 0, 0, 0, 0);
		createdDialog.show();
		focusDialogHeader((TextView) alertDialogView.findViewById(R.id.tvConfirmationDialogTitle));
	}

	/**
	 * Home (true) enables the fan toggle and shows the target setpoint; away (false) disables it
	 * and shows the save-heat setpoint. The text uses the double's own form, such as 70.0, which
	 * the nest arrows parse with parseDouble. A visible range bar moves to the save pair when away
	 * and to the normal pair when home. Visible arrows stay enabled but are drawn at half opacity
	 * in both cases.
	 */
	private void changeVisibilityForAwayNestMode(DeviceAdapterViewHolder viewHolder, boolean isEnabled) {
		viewHolder.thermostatFanMode.setEnabled(isEnabled);
		if (isEnabled) {
			viewHolder.tempText.setText("" + nestTargetSetPoint);
			viewHolder.nestThermostatPossibleStates.setBackgroundResource(R.drawable.btn_dropdown_thermostat);
		} else {
			viewHolder.tempText.setText("" + nestSaveHeatSetPoint);
			viewHolder.nestThermostatPossibleStates.setBackgroundResource(R.drawable.btn_dropdown_thermostat);
		}

		if (viewHolder.rangeSeekBar.getVisibility() == View.VISIBLE) {
			if (!isEnabled) {
				viewHolder.rangeSeekBar.setRangePinsByValue((int) nestSaveHeatSetPoint, (int) nestSaveCoolSetPoint);
			} else {
				viewHolder.rangeSeekBar.setRangePinsByValue((int) nestHeatSetPoint, (int) nestCoolSetPoint);
			}
		}

		if (viewHolder.thermostatTempLayout.getVisibility() == View.VISIBLE) {
			viewHolder.tempDownArrow.setEnabled(true);
			viewHolder.tempUpArrow.setEnabled(true);
			viewHolder.tempDownArrow.setAlpha(0.5f);
			viewHolder.tempUpArrow.setAlpha(0.5f);
		}
	}

	/**
	 * Parses a UTC timestamp in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and formats it as h:mm a in
	 * the gateway's time zone. For example, 18:30 UTC with a gateway zone five hours behind gives
	 * "1:30 PM". Text that does not parse is returned unchanged.
	 */
	private String GmtToDlcTime(String dateInString) {
		//convert from GMT to the gateway's time zone

		String dlcTimeZoneId = DLAppData.instance().getCurrentGatewayTimeZone();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		SimpleDateFormat formatterOut = new SimpleDateFormat("h:mm a");

		Date date = null;

		try {
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = formatter.parse(dateInString);

		} catch (ParseException e) {
			return dateInString;
		}

		// TimeZone.getTimeZone falls back to GMT for an unknown zone id, in which case the time is
		// shown in UTC.
		formatterOut.setTimeZone(TimeZone.getTimeZone(dlcTimeZoneId));
		String newTime = formatterOut.format(date);
		return formatterOut.format(date);

	}


	/**
	 * Shows the PIN pad. An entered PIN is checked by PinAuthenticationAsyncTask, and cancelling
	 * closes the pad. showCancel decides whether the pad offers a cancel option.
	 */
	private void displayPinPad(boolean showCancel) {
		final DigitalLifePinPadDialog pinPad = new DigitalLifePinPadDialog(mContext, showCancel, "");
		//set listener
		pinPad.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {

			@Override
			public void onUserPinEntered(String pin) {
				PinAuthenticationAsyncTask pinAuthenticationAsyncTask = new PinAuthenticationAsyncTask();
				pinAuthenticationAsyncTask.execute(pin);

			}

			@Override
			public void onUserPinCanceled() {
				//cancel the dialog
				pinPad.cancel();
			}

		});

		pinPad.show();
	}

	/**
	 * Common method to send CHANGE request and display the pin pad depending on the return
	 * code received
	 *
	 * @param aGuid
	 * @param aKey
	 * @param aValue
	 * @param aOldValue
	 */
	private void saveOIDUpdate(String aGuid, String aKey, String aValue, String aOldValue){

		// Unlike the slider path, this path checks the code returned by sendChange.
		int retValue = sendChange(aGuid,aKey,aValue,aOldValue);
		LLog.d("return Value",String.valueOf(retValue));

		// pin failure return codes
		if (retValue == -403400 ||
				retValue == -403500 ||
				retValue == -403800) {

			// The first prompt is shown without a cancel option; PinAuthenticationAsyncTask may
			// later show the pad again with one.
			final boolean showCancel = false;
			displayPinPad(showCancel);

		}
	}
	/**
	 * True only for a non-null "light-control" device that has a "multilevel" attribute value.
	 * getDeviceType() must be non-null once the attribute check passes.
	 */
	private boolean isLightHasDimmer(Device device){
		return device!=null && device.getAttributeValue("multilevel") != null && device.getDeviceType().equalsIgnoreCase("light-control");
	}

	/**
	 * Ids are the positions themselves.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Checks an entered PIN against the gateway. A progress dialog is shown only when the shared
     * progressDialog field is null, and it is dismissed and cleared after the check.
     */
    private class PinAuthenticationAsyncTask extends AsyncTask<String, Void, String> {

        public PinAuthenticationAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext) ;
                SpannableString loading_please_wait_string = new SpannableString(mContext.getString(R.string.please_wait));
                loading_please_wait_string.setSpan(new TypefaceSpan(mContext, mContext.getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, loading_please_wait_string.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
                progressDialog.setMessage(loading_please_wait_string);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Result codes are: "-1" if cancelled before starting; "0" or the response status when
            // the server answered; "-10" when no response came back, including after a
            // RestServicesException, which is logged.
            if (isCancelled()) {
                return "-1";
            }
            BaseMessageString response =  null ;
            try {
                response = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), strings[0]);
            } catch (RestServicesException e) {
                LLog.e("Rest Service exception in Authenticating pin :  ", e);
            }
            if(response != null) {
                if("0".equals(response.status)){
                    return "0";
                }
                return response.status ;
            }
            return "-10";
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (isCancelled()) {
                return;
            }
            // Only the "403.423" status reopens the pad, this time with cancel allowed; every
            // other result ends here.
            if(!"0".equals(result) && "403.423".equals(result)){
                displayPinPad(true);
            }
        }
    }

    /**
     * Fires 2500 ms after the last arrow tap and sends the setpoint. Every path uses
     * sendChangeForNest, but only the nest path arms errorToShow, so failures of generic
     * thermostat sends are not shown as dialogs.
     */
    class TempUpdateCountdownTimer extends CountDownTimer {

        final ThermostatDataBean dataBeanObj;
        final String newTempSetPoint;
        final boolean isNest;

        TempUpdateCountdownTimer(long millisInFuture, long countDownInterval, ThermostatDataBean dataBeanObj , String newTempSetPoint, boolean isNest) {
            super(millisInFuture, countDownInterval);
            this.dataBeanObj = dataBeanObj;
            this.newTempSetPoint = newTempSetPoint;
            this.isNest = isNest;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            DLAppData.instance().setDevicesDataLoadedFlag(false);
            DLAppData.instance().setUserInitiatedAction(true);
            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String deviceMode = dataBeanObj.getThermostatMode();
            String deviceId = dataBeanObj.getDeviceId();
            // The non-nest path picks the attribute from the bean's mode. "save-heat" sends
            // heat-save-setpoint; other modes containing "heat", such as "aux-heat", send
            // heat-setpoint; "save-cool" sends save-cool-setpoint; anything else sends
            // cool-setpoint. The old value is the bean's setpoint cast to a whole number, so 68.0
            // gives "68", and both values go through getTempInDLCFormat.
            if(!isNest){
                if(deviceMode.contains("heat")){
                    String previousTempSetPoint = Integer.toString((int)dataBeanObj.getHeatSetPoint());
                    if(deviceMode.contains("save-heat")){
                        sendChangeForNest(deviceId,"heat-save-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }else {
                        sendChangeForNest(deviceId,"heat-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }

                }else{
                    String previousTempSetPoint = Integer.toString((int)dataBeanObj.getCoolSetPoint());
                    if(deviceMode.contains("save-cool")){
                        sendChangeForNest(deviceId,"save-cool-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }else {
                        sendChangeForNest(deviceId,"cool-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));
                    }
                }
            }else{
                // The nest path always sends target-setpoint and arms the error dialog for its
                // result.
                errorToShow = true;
                String previousTempSetPoint = Integer.toString((int) dataBeanObj.getTargetSetPoint());
                sendChangeForNest(deviceId,"target-setpoint",TemperatureUtils.getTempInDLCFormat(newTempSetPoint,temperaturePref),TemperatureUtils.getTempInDLCFormat(previousTempSetPoint,temperaturePref));

            }

        }
    }

    /**
     * Fires 2500 ms after the last "tado-thermostat" arrow tap and sends heat-save-setpoint
     * through the PUT path. The old value is the setpoint stored in the bean at bind time, not the
     * value shown before the last tap.
     */
    class TempUpdateCountdownTimerForTado extends CountDownTimer {

        final TadoThermostatDataBean dataBeanObj;
        final String newTempSetPoint;

        TempUpdateCountdownTimerForTado(long millisInFuture, long countDownInterval, TadoThermostatDataBean dataBeanObj, String newTempSetPoint) {
            super(millisInFuture, countDownInterval);
            this.dataBeanObj = dataBeanObj;
            this.newTempSetPoint = newTempSetPoint;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            DLAppData.instance().setDevicesDataLoadedFlag(false);
            DLAppData.instance().setUserInitiatedAction(true);
            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String deviceId = dataBeanObj.getDeviceId();
            String previousTempSetPoint = Double.toString(dataBeanObj.getHeatSetPoint());
            sendChangeUsingPut(deviceId, "heat-save-setpoint", TemperatureUtils.getTempInDLCFormat(newTempSetPoint, temperaturePref), TemperatureUtils.getTempInDLCFormat(previousTempSetPoint, temperaturePref));
        }
    }


    /**
     * Fires 2500 ms after the last thumb release and sends only the ends that moved, comparing
     * each bean setpoint with the parsed thumb value. For example, heat 68.0 against a left thumb
     * of "66" sends heat-setpoint 66, while an unchanged right thumb sends nothing. Thumb values
     * must be whole-number text.
     */
    class ThumbReleaseCountdownTimer extends CountDownTimer {

        final ThermostatDataBean dataBeanObj;
        final String tempPref;
        final String leftThumbValue;
        final String rightThumbValue;
        final Boolean isNest;

        ThumbReleaseCountdownTimer(long millisInFuture, long countDownInterval, ThermostatDataBean dataBeanObj,String leftThumbValue,String rightThumbValue , String tempPref, Boolean isNest) {
            super(millisInFuture, countDownInterval);
            this.dataBeanObj = dataBeanObj;
            this.leftThumbValue = leftThumbValue;
            this.rightThumbValue = rightThumbValue;
            this.tempPref = tempPref;
            this.isNest = isNest;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            new WaitTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The nest path arms the error flag and uses sendChangeForNest; the generic path uses
            // the slider send, which returns no result.
            if(isNest){
                errorToShow = true;
                if(dataBeanObj.getHeatSetPoint() != Integer.parseInt(leftThumbValue)){
                    sendChangeForNest(dataBeanObj.getDeviceId(), "heat-setpoint", TemperatureUtils.getTempInDLCFormat(leftThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getHeatSetPoint()),temperaturePref));
                }
                if(dataBeanObj.getCoolSetPoint() != Integer.parseInt(rightThumbValue)){
                    sendChangeForNest(dataBeanObj.getDeviceId(), "cool-setpoint", TemperatureUtils.getTempInDLCFormat(rightThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getCoolSetPoint()),temperaturePref));
                }
            }else{
                if(dataBeanObj.getHeatSetPoint() != Integer.parseInt(leftThumbValue)){
                    sendChangeForSlider(dataBeanObj.getDeviceId(), "heat-setpoint", TemperatureUtils.getTempInDLCFormat(leftThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getHeatSetPoint()),temperaturePref));
                }
                if(dataBeanObj.getCoolSetPoint() != Integer.parseInt(rightThumbValue)){
                    sendChangeForSlider(dataBeanObj.getDeviceId(), "cool-setpoint", TemperatureUtils.getTempInDLCFormat(rightThumbValue,temperaturePref), TemperatureUtils.getTempInDLCFormat(String.valueOf(dataBeanObj.getCoolSetPoint()),temperaturePref));
                }
            }

        }
    }


    /**
     * Shows a non-cancelable progress dialog for a user action. doInBackground returns at once
     * after scheduling a java.util.Timer. 7000 ms later, that timer dismisses the dialog, sets the
     * data-loaded flag back to true and sets the user-action flag back to false.
     */
    private class WaitTime extends AsyncTask<Void, Void, Void> {

        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mDialog belongs to this task instance, and each action creates a new task, so every
            // action shows its own dialog, closed by its own timer.
            if (mDialog == null) {
                mDialog = new ProgressDialog(mContext);
                SpannableString loadingParameteresString = new SpannableString(DigitalLifeApplication.getAppContext().getResources()
                        .getString(R.string.all_devices_progress_spinner_text));
                loadingParameteresString.setSpan(new TypefaceSpan(DigitalLifeApplication.getAppContext(), DigitalLifeApplication.getAppContext().getResources().getString(R.string.CLEARVIEW_ATT_REGULAR_BOOK)), 0, loadingParameteresString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDialog.setMessage(loadingParameteresString);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }

        protected void onPostExecute() {
            DLAppData.instance().setDevicesDataLoadedFlag(true);
            DLAppData.instance().setUserInitiatedAction(false);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();

            }
        }

        /**
         * Cancelling dismisses the dialog at once and resets the flags without waiting for the
         * timer.
         */
        @Override
        protected void onCancelled() {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            DLAppData.instance().setDevicesDataLoadedFlag(true);
            DLAppData.instance().setUserInitiatedAction(false);
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Dismiss the dialog and reset the loading flags after 7 seconds
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mDialog.dismiss();
                    DLAppData.instance().setDevicesDataLoadedFlag(true);
                    DLAppData.instance().setUserInitiatedAction(false);
                }
            }, 7000);

            return null;
        }

    }

    /**
     * Holds the views of one collapsed device row; one holder is created per inflated layout and
     * kept as its tag. Branches for different device types share these fields, which is why
     * nonCameraDeviceView resets them on every bind.
     */
    private static class DeviceAdapterViewHolder {

        TextView deviceIcon;

        TextView deviceName;

        TextView deviceState;

        TextView deviceAdditionalInfo;

        RelativeLayout rlNestMode;

        Spinner nestThermostatPossibleStates;

        LinearLayout mLinearArrowBg;

        TextView ivTempUpArrow;

        TextView iiTempDownArrow;

        DefaultCustomTypefaceTextView modeAutoAway;

        /**
         * Used as the home button on nest rows and as the off button on "horstmann-thermostat"
         * rows; its labels are set on each bind.
         */
        ToggleButton modeHome;

        ToggleButton modeAway;

        TextView mImageWarning;

        CustomToggleButton tbThermostatSetting;

        LinearLayout llThermostatSetting;

        LinearLayout llFanHeader;

        /**
         * Decimal setpoint text used only by the "tado-thermostat" arrows.
         */
        TextView tvTempText;

        LinearLayout thermostatTempLayout;

        LinearLayout tvModeTadoHotWaterHeaterModeLayout;

        TextView tempDownArrow;

        TextView highText;

        TextView lowText;

        /**
         * Setpoint shown between the arrows. The generic, "horstmann-thermostat" and nest arrow
         * handlers parse it back as the current value.
         */
        TextView tempText;

        TextView tempUpArrow;

        TextView tvDimmerIntensity;

        CustomToggleButton thermostatFanMode;

        LinearLayout mainMiddleLayout;

        LinearLayout toggleButtonLayout;

        /**
         * One toggle reused for switch, lock, valve and garage door rows; its tag holds the
         * DeviceDataBean for the current device. Its checked state also decides the final icon
         * style of ONLINE rows.
         */
        CustomToggleButton toggleButton;

        LinearLayout programSetupLayout;

        TextView textViewProgramSetup;

        ProgressBar progressBar;

        View separatorLine;

        TextView textViewOffline;

        TextView mImageArrowSecond;

        RelativeLayout rlThermostatTempSliderLayout1;

        RangeSeekBar rangeSeekBar;

        RelativeLayout seekBarAreaLayout;

        LinearLayout lightDimmerLayout;

        ToggleButton manualTadoHotWaterHeaterToggleButton;

        ToggleButton autoTadoHotWaterHeaterToggleButton;

        CustomToggleButton heatTadoHotWaterHeaterCustomToggleButton;

        TextView tvTadoTempMode;

        TextView tvModeTadoHotWaterHeaterTextView;

        TextView tvThermostatMode;

        TextView tvFanTimerLabel;

        LinearLayout thermostatControlsLayout;

        LinearLayout llTadoThermostat;

        LinearLayout llManualMode;

        CustomToggleButton tbManualMode;

        TextView tvTadoCurrentTemp;

        TextView tvMaxTemp;

        TextView tvMinTemp;

        View verticalLine;

        View separatorMergerLine;

        LinearLayout llTadoHotWaterHeater;

        LinearLayout llTadoThermostatTempLayout;

        SeekBar seekBarDimmer;

        Spinner thermostatPossibleStates;

    }



}
