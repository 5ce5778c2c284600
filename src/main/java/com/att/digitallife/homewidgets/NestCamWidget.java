/*
 * Shows one camera device as a dashboard widget, with a streaming toggle, the latest snapshot and
 * its time, and an online, privacy or offline state. initializeComponents wires the views and
 * click handlers and reads the initial streaming state into isToggleOn. Each refreshUI starts a
 * RunUpdateTask, and its onPostExecute on the UI thread lays out the state and calls
 * setShowSnapshot. That method uses the snapshot held in lastSnapshot, then the one cached in
 * DLAppData, and only then starts a fetch. Toggle taps go through a confirmation dialog that flips
 * isToggleOn, updates the snapshot view and sends a device change request. clearResources cancels
 * both background tasks.
 */
package com.att.digitallife.homewidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.IJumpToLocation;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;

public class NestCamWidget extends TwoWayDeviceToggle {
    private Context mContext;
    private TextView tvSnapshotTime;
    private TextView tvDeviceState;
    private RunUpdateTask runUpdate;
    private View rlCamOffLayout;
    private ImageView ivLatestSnapshot;
    private GetDeviceSnapshotAsyncTask getDeviceSnapshotAsyncTask = null;
    private SnapShot lastSnapshot;
    private View widgetHeader;

    /**
     * Placeholder token in the dialog text that nestToggleOn replaces with the localized "on" or
     * "off" word.
     */
    private static final String TOGGLE_STATE = "XX";
    private static final String STREAMING_ATTRIBUTE = "is_streaming";
    /**
     * Default date pattern, replaced in initializeComponents when a domain config is available.
     */
    private String TIME_STAMP_FORMAT = "MMM dd, yyyy hh:mm a";
    private CustomToggleButton twoWayDeviceToggleLayout;

    public NestCamWidget(Context context) {
        super(context);
        mContext = context;
    }

    public NestCamWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_nest_cam;
    }

    @Override
    protected void initializeComponents() {
        // For this widget a streaming attribute value of "0" means on and "1" means off, which
        // matches the check that sets isToggleOn below.
        mToggleStatusOff = "1";
        mToggleStatusOn = "0";
        mAttributeLabel = STREAMING_ATTRIBUTE;
        super.initializeComponents();
        rlDeviceIconStatusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from launching the external app is swallowed, so a failed
                    // launch leaves the widget unchanged.
                    Utilities.getInstance().openApp(mContext, "com.nest.android");
                } catch (Exception ignored) {

                }
            }
        });
        widgetHeader = findViewById(R.id.llWidgetHeader);
        // Any value other than "0", including a missing attribute, starts the toggle as off.
        isToggleOn = "0".equals(device.getAttributeValue(STREAMING_ATTRIBUTE));

        findViewById(R.id.settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToSettings();
            }
        });

        tvSnapshotTime = (TextView) findViewById(R.id.tvSnapshotTime);
        tvDeviceState = (TextView) findViewById(R.id.tvOffline);
        ivLatestSnapshot = (ImageView) findViewById(R.id.ivLatestSnapshot);
        rlCamOffLayout = findViewById(R.id.rlCamOffLayout);

        twoWayDeviceToggleLayout = (CustomToggleButton) findViewById(R.id.twoWayDeviceToggleLayout);
        // A tap does not change state directly; it opens the confirmation dialog, and only the
        // confirm button flips isToggleOn.
        twoWayDeviceToggleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nestToggleOn();
            }
        });

        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if (configProperties != null) {
            // A small widget puts a newline between the date and the time so the timestamp wraps
            // onto two lines.
            if (isWidgetSmall()) {
                TIME_STAMP_FORMAT = configProperties.getLongMobileDateFormat() + " \n" + configProperties.getTimeShortFormat();
            } else {
                TIME_STAMP_FORMAT = configProperties.getLongMobileDateFormat() + " " + configProperties.getTimeShortFormat();
            }
        }
        setWidgetSize();
    }

    @Override
    public void clearResources() {
        super.clearResources();
        if (runUpdate != null) {
            // A task that has already finished is not cancelled, but the reference is still
            // dropped.
            if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
                runUpdate.cancel(true);
            }
            runUpdate = null;
        }
        if (getDeviceSnapshotAsyncTask != null) {
            getDeviceSnapshotAsyncTask.cancel(true);
            // clearListener is called before the reference is dropped, after the task is
            // cancelled.
            getDeviceSnapshotAsyncTask.clearListener();
            getDeviceSnapshotAsyncTask = null;
        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Only a task that is still pending or running is cancelled, so at most one update task is
        // tracked at a time.
        if (runUpdate != null && runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
            runUpdate.cancel(true);
            runUpdate = null;
        }
        runUpdate = new RunUpdateTask();
        runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        tvSnapshotTime = (TextView) findViewById(R.id.tvSnapshotTime);
        ivLatestSnapshot = (ImageView) findViewById(R.id.ivLatestSnapshot);
    }

    /**
     * Showing prefers the snapshot already held in lastSnapshot, then the DLAppData cache for this
     * device, and only fetches when both are empty. Hiding just clears the bitmap and leaves
     * lastSnapshot as it is.
     */
    private void setShowSnapshot(boolean blnShowSnapshot) {
        if (blnShowSnapshot) {
            if (lastSnapshot == null) {
                if (DLAppData.instance().getSnapshot(device.getDeviceGuid()) == null) {
                    fetchDeviceSnapshot(null);
                } else {
                    lastSnapshot = DLAppData.instance().getSnapshot(device.getDeviceGuid());
                    updateImage();
                }
            } else {
                updateImage();
            }
        } else {
            ivLatestSnapshot.setImageBitmap(null);
        }
    }

    public void jumpToSettings() {
        // Does nothing unless the hosting context implements IJumpToLocation and the camera
        // section is available; the selected device is stored before the jump.
        if (context instanceof IJumpToLocation) {
            if (Utilities.getInstance().isCameraSectionAvailable()) {
                DLAppData.instance().setCurrentLiveCameraSelectedDevice(device);
                ((IJumpToLocation) context).jumpTo(8, 1);
                DLAppData.instance().setJumpFromCameraFullScreenTo(2);
            }
        }
    }

    private void nestToggleOn() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View layout = inflater.inflate(R.layout.dialog_delete_warning, null);
        ((TextView) layout.findViewById(R.id.tvTitle)).setText(context.getString(R.string.camera_setting));

        TextView tvInfo = (TextView) layout.findViewById(R.id.tvInfo);
        String template = context.getString(R.string.nest_cam_dialog);
        // The text names the state the user is switching to: "off" while the toggle is on, "on"
        // while it is off.
        tvInfo.setText(template.replace(TOGGLE_STATE, isToggleOn ? context.getString(R.string.off) : context.getString(R.string.on)));

        TextView btnCancel = (TextView) layout.findViewById(R.id.btnCancel);
        btnCancel.setText(context.getString(R.string.cancel));
        TextView btnDelete = (TextView) layout.findViewById(R.id.btnDelete);
        btnDelete.setText(context.getString(R.string.global_preferences_test_mode_confirm_dialog_confirm));

        final AlertDialog alertDialog = builder.create();

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The toggle may already show the tapped state, so cancelling resets it to the
                // unchanged isToggleOn.
                twoWayDeviceToggleLayout.setChecked(isToggleOn);
            }
        });

        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isToggleOn is flipped first because the snapshot view, the toggle and both
                // request values below are all derived from its new value.
                isToggleOn = !isToggleOn;
                setShowSnapshot(isToggleOn);
                twoWayDeviceToggleLayout.setChecked(isToggleOn);
                // The first value is the new streaming value ("0" when now on), and the second is
                // always its opposite.
                DeviceChangeRequest changeRequest = new DeviceChangeRequest(device.getDeviceGuid(),STREAMING_ATTRIBUTE, isToggleOn ? "0" : "1", isToggleOn ? "1" : "0");
                DLAppData.instance().getDeviceDataController().requestChange(changeRequest,DLAppData.instance().getDeviceChangeRequestTimeout());
                alertDialog.dismiss();
            }

        });

        // The dialog can only close through one of its two buttons, so the toggle is always either
        // confirmed or reset.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.show();
    }

    private void setWidgetSize() {
        if (isWidgetSmall()) {
            if(DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)){
                changeWidgetSize(8);
            } else {
                changeWidgetSize(8);
            }
        } else {
            if(DigitalLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_dual_pane)){
                changeWidgetSize(13);
            } else {
                changeWidgetSize(8);
            }
        }
    }

    /**
     * With a callback, any existing snapshot task is cancelled and replaced. Without one, a task
     * that is already running makes this a no-op, so repeated refreshes do not start duplicate
     * fetches. Nothing is fetched while logged off, without a REST manager, on low bandwidth, in
     * privacy mode, or when status is not "0".
     */
    private void fetchDeviceSnapshot(ICameraSnapshotResultListener callback) {
        Log.d("FetchRequest", "Snapshot");
        if (!DLAppData.instance().isLogOff && DLAppData.instance().getRestManager() != null) {
            if (!Utilities.getInstance().isDeviceLowBandwidth() && !Utilities.getInstance().isSelectedCameraInPrivacyMode(device)) {
                if ("0".equals(getAttributeValue("status"))) {
                    if (callback != null && getDeviceSnapshotAsyncTask != null) {
                        getDeviceSnapshotAsyncTask.cancel(true);
                        getDeviceSnapshotAsyncTask.clearListener();
                        getDeviceSnapshotAsyncTask = null;
                    } else if ((getDeviceSnapshotAsyncTask != null && getDeviceSnapshotAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        return;
                    }
                    if (callback == null) {
                        // The default listener clears the task field before handing the image on,
                        // so the next fetch is not blocked by the running check.
                        getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(),device.getAttributeValue("snapshot_url"),new ICameraSnapshotResultListener() {
                                    @Override
                                    public void onCameraSnapshotAvailable(SnapShot latestImage) {
                                        if (getDeviceSnapshotAsyncTask != null) {
                                            getDeviceSnapshotAsyncTask.clearListener();
                                            getDeviceSnapshotAsyncTask = null;
                                        }
                                        updateDeviceSnapshot(latestImage);
                                    }
                                });
                    } else {
                        getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(device.getDeviceGuid(),device.getAttributeValue("snapshot_url"),callback);
                    }
                    getDeviceSnapshotAsyncTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        }
    }

    /**
     * Falls back in order to the passed image, the DLAppData cache, and the snapshot in
     * deviceData; if all three are null the view is left untouched.
     */
    private void updateDeviceSnapshot(SnapShot latestImage) {
        lastSnapshot = latestImage;
        if (lastSnapshot == null) {
            lastSnapshot = DLAppData.instance().getSnapshot(device.getDeviceGuid());
        }
        if (lastSnapshot == null && deviceData != null) {
            lastSnapshot = deviceData.getSnapShot();
        }
        if (lastSnapshot != null)
            updateImage();
    }

    /**
     * Requires a non-null lastSnapshot. An undecodable or empty bitmap keeps the previous image,
     * but the timestamp text is still replaced.
     */
    private void updateImage() {
        Bitmap bitmap = Utilities.getInstance().convertEncodedStringToBitmap(lastSnapshot.getEncodedImage());
        if (bitmap != null && bitmap.getByteCount() != 0) {
            ivLatestSnapshot.setImageBitmap(bitmap);
        }
        tvSnapshotTime.setText(Utilities.getInstance().convertEpochToString(lastSnapshot.getTimestamp(), TIME_STAMP_FORMAT, DLAppData.instance().getCurrentGatewayTimeZone()));
    }

    /**
     * Defaults to small; only a layout size of exactly "large" makes it large, so a missing item
     * or layout counts as small.
     */
    private boolean isWidgetSmall() {
        boolean widgetIsSmall = true;
        if (item != null && item.getLayout() != null) {
            String widgetSize = item.getLayout().getSize();
            if ("large".equals(widgetSize)) {
                widgetIsSmall = false;
            }
        }
        return widgetIsSmall;
    }

    /**
     * Waits off the UI thread until the base layout has created rlDeviceIconStatusLayout, so that
     * onPostExecute can use the header views.
     */
    private class RunUpdateTask extends AsyncTask<String, String, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Polls every 50 ms; an interrupt from cancel(true) ends the loop through the
                // ignored exception.
                while (rlDeviceIconStatusLayout == null) {
                    Thread.sleep(50);
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task or a missing device leaves the views as they are.
            if (isCancelled() || device == null) {
                return;
            }
            String state = getAttributeValue("status");
            // The char '\n' is appended only for small widgets. For example, a name "Porch" and a
            // structure "Home" give "Porch \nHome" when small and "Porch Home" when large.
            tvDeviceName.setText(getAttributeValue("name") + " " + (isWidgetSmall() ? '\n' : "") + getAttributeValue("structure-name"));
            tvDeviceName.setContentDescription(tvDeviceName.getText());
            if ("0".equals(state)) {
                twoWayDeviceToggleLayout.setEnabled(true);
                if ("0".equals(device.getAttributeValue(STREAMING_ATTRIBUTE))) {
                    // cam is on
                    tvDeviceStatus.setVisibility(View.GONE);
                    rlDeviceIconStatusLayout.setEnabled(true);
                    twoWayDeviceToggleLayout.setVisibility(View.VISIBLE);
                    twoWayDeviceToggleLayout.setChecked(isToggleOn);
                    tvDeviceStatus.setSelected(false);
                    ivDeviceStatusIcon.setEnabled(false);
                    ivDeviceStatusIcon.setSelected(false);
                    ivDeviceStatusIcon.setVisibility(View.VISIBLE);
                    widgetHeader.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    ((View) widgetHeader.getParent()).setBackground(mContext.getResources().getDrawable(R.drawable.layerlist_widget_background_1px_shadow));

                }
                //Camera is online but in Privacy Mode
                else {
                    twoWayDeviceToggleLayout.setChecked(isToggleOn);
                    rlCamOffLayout.setVisibility(View.VISIBLE);
                    tvDeviceState.setText(getResources().getString(R.string.cameraPrivacy));
                }
            }
            //Cam is offline
            else {
                rlDeviceIconStatusLayout.setEnabled(true);
                twoWayDeviceToggleLayout.setEnabled(false);
                ivDeviceStatusIcon.setVisibility(View.GONE);
                tvDeviceStatus.setSelected(true);
                rlCamOffLayout.setVisibility(View.VISIBLE);
                tvDeviceState.setText(getResources().getString(R.string.offlineTxt));
                ((TextView) findViewById(R.id.tvSubText)).setText(getResources().getString(R.string.nest_cam_resolve));
                ivDeviceStatusIcon.setEnabled(true);
                ivDeviceStatusIcon.setSelected(true);

            }
            // The announcement is made only when the widget has focus and is not being customized.
            if ((isFocused() || hasFocus()) && !isWidgetInCustomizeMode) {
                rlDeviceIconStatusLayout.announceForAccessibility(tvDeviceName.getContentDescription() + " " + tvDeviceStatus.getText());
            }
            // These lines run after every branch above, so the final visibility of the status
            // icon, the off overlay and the timestamp depends only on isToggleOn.
            setShowSnapshot(isToggleOn);
            ivDeviceStatusIcon.setVisibility(isToggleOn ? View.VISIBLE : View.GONE);
            rlCamOffLayout.setVisibility(isToggleOn ? View.GONE : View.VISIBLE);
            tvSnapshotTime.setVisibility(isToggleOn ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
