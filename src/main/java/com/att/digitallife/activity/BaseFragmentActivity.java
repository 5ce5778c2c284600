/*
 * Base activity that the app's screens extend, tying each screen's lifecycle to the shared session
 * state held in DLAppData. onCreate installs a process-wide crash handler and a headset-plug
 * receiver; onStart and onResume log out or finish when the session has ended, bind the
 * urgent-alarm banner, and register this screen for device, alarm and snapshot callbacks, which
 * onPause removes again. doLogoutCleanup is the common exit: it clears session flags and routes to
 * the login screen or to an enabled push component chosen from the stored badge count. Further
 * dialogs drive the timeout warning, review and survey prompts, the what's-new notice,
 * notification opt-in and fingerprint opt-in, using preference values as state between launches.
 */
package com.att.digitallife.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.broadcastreceiver.HeadPlugIntentReceiver;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.dialogs.FeedbackForm;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.interfaces.ICqidNotificationListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.interfaces.IReviewPrompts;
import com.att.digitallife.interfaces.ISystemTimeoutMessage;
import com.att.digitallife.rtspview.LifeVideo;
import com.att.digitallife.utilities.BiometricUtils;
import com.att.digitallife.utilities.Utilities;
import com.att.digitallife.views.AccountSuspendedAlert;
import com.att.digitallife.views.SystemOfflineAlert;
import com.ca.integration.CaMDOIntegration;
import com.crashlytics.android.Crashlytics;
import com.foresee.sdk.ForeSee;
import com.foresee.sdk.common.instrumentation.CaptureRateOverride;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Implements several callback interfaces so that DLAppData, the alarm manager and the device data
 * controller can call back into whichever screen registered itself. Registration happens in
 * onStart (event listener) and onResume (alarm cancel and data change), and only the data-change
 * listener is removed in onPause.
 */
public class BaseFragmentActivity extends FragmentActivity implements CaptureRateOverride, IReviewPrompts,
        IDeviceChangeListener, ISystemTimeoutMessage, ICqidNotificationListener, View.OnClickListener,
        DLAlarmManager.AlarmManagerSystemStateCancelListener {

    /**
     * Event keys handed to AppReportingAsyncTask when the user acts on the review prompts. PUSH
     * and PUSH10 are fragments matched against the "LastEnabled" preference, which doLogoutCleanup
     * sets to the full class name of the component it last enabled.
     */
    private static final String APPREVIEWPROMPT = "appReviewPrompt";
    private static final String DISLIKEFEED = "disLikeLeaveFeedback";
    private static final String LIKERATEPROMPT = "likeRatePrompt";
    private static final String NOTHANKSRATE = "noThanksRate";
    private static final String PUSH = "push";
    private static final String PUSH10 = "push10";

    private final int NON_URGENT_ALARM = 2;
    /** used to tag alarm for urgent alerts */
    private final String ALARM = "ALARM";
    /**
     * Public and shared with subclasses. onStart creates it when absent, and the cancel callbacks
     * dismiss it and set it back to null, so onClick may create and show a fresh one.
     */
    public ProgressDialog progressBar = null;
    private HeadPlugIntentReceiver receiver;
    /**
     * Static, so one value is shared by every instance: onResume of any screen sets it true and
     * onPause sets it false. Going from screen A to screen B, A pauses first (false) and B resumes
     * after (true), so it ends true. Reads and writes go through syncLock.
     */
    private static boolean isActivityVisible = false;
    /** Checks if its a VdB or Camera Fragment */
    private static Boolean isVDBFrag = false;
    /** Camera & VdB DEVICE_TAG */
    private static final String [] DEVICE_CAMERA_TAG = {"IYF", "SC", "VDB"};

    /**
     * @return the isVDBFrag
     */
    public static Boolean isVDBFrag() {
        synchronized (isVDBFrag) {
            return isVDBFrag;
        }
    }

    /**
     * @param isVDBFrag
     *            the isVDBFrag to set
     */
    public static void setVDBFrag(Boolean isVDBFrag) {
        synchronized (BaseFragmentActivity.isVDBFrag) {
            BaseFragmentActivity.isVDBFrag = isVDBFrag;
        }
    }

    /**
     * Reads under the same syncLock that onResume and onPause write under, so a caller on another
     * thread sees the latest value.
     */
    public static boolean isActivityVisible() {
        synchronized (syncLock) {
            return isActivityVisible;
        }
    }

    /**
     * Starts as an empty string. setCamGuid replaces it and isCameraScreen returns whatever string
     * was last stored; neither checks the value.
     */
    private static String CAM_GUID = "";

    public static void setCamGuid(String camGuid) {
        synchronized (CAM_GUID) {
            CAM_GUID = camGuid;
        }
    }

    /**
     * Returns the stored string itself, not a yes/no answer.
     */
    public static String isCameraScreen() {
        synchronized (CAM_GUID) {
            return CAM_GUID;
        }
    }

    /**
     * Guards only isActivityVisible.
     */
    private static Object syncLock = new Object();
    // The default handler from before any of these screens set theirs, e.g. the system's.
    private static final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Banner views looked up in onStart from whatever layout the subclass has set. Each subclass
     * layout needs these ids, plus cancel_alarm_btn, maximize_icon and maximize_non_urgent_icon,
     * because onStart calls setOnClickListener on them without null checks.
     */
    private TextView tvAlarmType;
    private TextView tvAlarmName;
    private TextView tvAlarmDescription;
    private Button viewAllCamerasButton;
    private LinearLayout llUrgentAlertsLayout;
    private LinearLayout llNonUrgentAlertsLayout;

    /**
     * When true, onDestroy runs the shared-state reset and badge update that otherwise happen only
     * after a logoff.
     */
    protected boolean mainActivit = false;
    protected ArrayList<AlertDialog> videoDialog = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each onCreate replaces the process-wide default handler. The most recently created
        // instance is therefore the one whose doLogoutCleanup runs on a crash from any thread;
        // previousHandler then takes the crash and ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread th, Throwable ex) {
                // The trace text is built once and then sent to stderr, the reporting task and
                // LLog. Crashlytics gets the Throwable itself.
                Crashlytics.logException(ex);
                StringWriter stackTrace = new StringWriter();
                ex.printStackTrace(new PrintWriter(stackTrace));
                System.err.println(stackTrace);
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "Application_Crash_Time_Time:" + SystemClock.currentThreadTimeMillis() + "\n" + "StackTrace: "
                                + stackTrace.toString());
                LLog.d("EXCEPTION: ", stackTrace.toString());
                // Runs on the thread that crashed, before the process ends. It marks the session
                // dead and starts the next screen, so the login screen can be requested even while
                // the crash continues.
                BaseFragmentActivity.this.doLogoutCleanup( false );
                // Null when no default handler existed at class load. In that case nothing is
                // rethrown and the crash ends here.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(th, ex);
                }
            }
        });

        // Registered once per instance and unregistered in onDestroy. The receiver field has to
        // keep this same object until then, or the unregister call gets a different receiver.
        IntentFilter iff = new IntentFilter("android.intent.action.HEADSET_PLUG");
        receiver = new HeadPlugIntentReceiver();
        this.registerReceiver(receiver, iff);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // onStart, which always follows, runs this cleanup for every screen but the doorbell.
        if (!DLAppData.instance().isSessionAlive && this instanceof VideoDoorBellActivity) {
            BaseFragmentActivity.this.doLogoutCleanup( false );
        }
    }

    @Override
    protected void onStart() {
        // Checked before super.onStart and before any view binding. Two of doLogoutCleanup's three
        // branches call finish(), but this method still binds the views afterwards either way.
        if (!DLAppData.instance().isSessionAlive) {
            if (!(this instanceof VideoDoorBellActivity)) {
                BaseFragmentActivity.this.doLogoutCleanup( false );
            }
        }

        super.onStart();
        // Tags survey data with the app version read from preferences.
        ForeSee.addCPPValue("AppVersion", Utilities.getInstance().readPreferences("app_version", this));
        ForeSee.setSkipPoolingCheck(true);
        // Makes this screen the target of onCQIDEventListener, which shows the camera snapshot
        // notice.
        DLAppData.instance().setCQIDEventListener(this);

        // Created only when absent, so a bar kept from an earlier start is reused.
        // onCancelAlarmListener and onCancelPinPadListener set it back to null after dismissing
        // it.
        if (progressBar == null) {
            progressBar = new ProgressDialog(this);
        }
        // Looked up on every start instead of once, so the fields always point at views in the
        // layout that is current.
        llUrgentAlertsLayout = (LinearLayout) findViewById(R.id.alertsLayout);
        llNonUrgentAlertsLayout = (LinearLayout) findViewById(R.id.nonUrgentAlertsLayout);
        tvAlarmType = (TextView) findViewById(R.id.alarmType);
        tvAlarmName = (TextView) findViewById(R.id.alarmName);
        tvAlarmDescription = (TextView) findViewById(R.id.alarmDetailsTimestamp);
        viewAllCamerasButton = (Button) findViewById(R.id.view_camera_btn);
        viewAllCamerasButton.setOnClickListener(this);
        Button buttonCancelAlarm = (Button) findViewById(R.id.cancel_alarm_btn);
        buttonCancelAlarm.setOnClickListener(this);
        ((TextView) findViewById(R.id.maximize_icon)).setOnClickListener(this);
        ((TextView) findViewById(R.id.maximize_non_urgent_icon)).setOnClickListener(this);
        // onResume and onClick use this field. onResume can rely on it because onStart always runs
        // before onResume.
        alarmManager = DLAppData.instance().getAlarmManager();
    }
    
    /**
     * Reports on the one timeout dialog kept in DLAppData, so a screen can see a dialog that
     * another screen opened. isAlertTimeVisible makes the same check.
     */
    public boolean isTimeoutMessageVisible() {
        if(DLAppData.instance().alertDialog != null && DLAppData.instance().alertDialog.isShowing())
            return true;
        else
            return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every instance unregisters its own receiver. The shared reset and badge work below
        // happen only after a logoff or on a screen flagged mainActivit.
        unregisterReceiver(receiver);
        if (DLAppData.instance().isLogOff || mainActivit) {
            DLAppData.instance().normalizeInstance();
            Utilities utils = Utilities.getInstance();
            int currBadge = utils.readIntPreferences("BADGE", BaseFragmentActivity.this);

            // The badge count is lowered by one when it exceeds 10 and LastEnabled lacks "push10",
            // or when it is positive and LastEnabled lacks "push" plus the count. Example: badge 3
            // with LastEnabled ending in push2 lacks "push3", so the badge becomes 2. Badge 3 with
            // LastEnabled ending in push3 is left alone.
            if ((currBadge > 10 && !(utils.readPreferences("LastEnabled", BaseFragmentActivity.this)
                    .contains(PUSH10)))
                    || (currBadge > 0 && !(utils.readPreferences("LastEnabled", BaseFragmentActivity.this)
                            .contains(PUSH + currBadge)))) {

                utils.writeIntPreferences("BADGE", currBadge - 1, BaseFragmentActivity.this);

                utils.displayBadge(this);

                // Broadcasts the badge change with the push component prefix as an extra. It goes
                // through the application context because this activity is being destroyed.
                Intent intent = new Intent("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");
                intent.putExtra("PUSH_NOTIFICATIONS", "com.att.digitallife.activity.push");
                DigitalLifeApplication.getAppContext().sendBroadcast(intent);
            }
            // Ends the session kept by CaMDOIntegration, once the shared state above has been
            // reset.
            CaMDOIntegration.stopCurrentSession();
        }
    }

    @Override
    protected void onResume() {
        LLog.i("  BaseFragmentActivity  ", "onResume");
        // A dead session resets shared state and finishes every screen but the doorbell. The rest
        // of onResume still runs for that finishing instance, including listener registration.
        if (!DLAppData.instance().isSessionAlive) {
            if (!(this instanceof VideoDoorBellActivity)) {
                DLAppData.instance().normalizeInstance();
                finish();
            }
        }
        super.onResume();
        DigitalLifeApplication.activityResumed();
        DLAppData.instance().singleHandler.mActivity = this;
        // Pairs with onCancelAlarmListener and onCancelPinPadListener below. It needs
        // alarmManager, which onStart sets.
        alarmManager.addSystemStateCancelAlarmListener(this);
        synchronized (syncLock) {
            isActivityVisible = true;
        }
        // The confirm button of the timeout dialog sets DLAppData.catchTime back to 0; a non-zero
        // value is measured against the current time. Example: catchTime 100000 with now 200000
        // gives a diff of 100000, which is not above 145000, so the dialog is shown. A diff of
        // 150000 would close the app instead.
        if (DLAppData.catchTime > 0) {

            LLog.d("Timeout onREsume", "unusual situation where Activity back in view");
            Long timeNow = (new GregorianCalendar()).getTimeInMillis();
            Long diff = timeNow - DLAppData.catchTime;

            if (diff > 145000L) {
                DLAppData.instance().closeApp();

            } else {
                LLog.d("Timeout onREsume", "show timeout alert");
                showTimeoutAlert();
            }
        }

        // An account with ALARM alerts sets alarmType to 1, which the maximize buttons pass to
        // UrgentAlertsActivity, and fills the banner. Otherwise the banner is hidden and alarmType
        // keeps its value.
        if(Utilities.getInstance().doesAccountHaveAlerts(ALARM, true)){

            alarmType = 1;
            showUrgentAlert();
        }
        else
            llUrgentAlertsLayout.setVisibility(View.GONE);
        // GONE in portrait gives the button's space back to the layout. INVISIBLE in landscape
        // hides it but keeps its space, so the landscape arrangement does not shift.
        if (!Utilities.getInstance().isCameraSectionAvailable()) {
            if (getResources().getBoolean(R.bool.isPortrait)) {
                viewAllCamerasButton.setVisibility(View.GONE);
            } else {
                viewAllCamerasButton.setVisibility(View.INVISIBLE);
            }
        }
        // A RuntimeException from the controller is logged and swallowed so the rest of onResume
        // still runs. onPause removes the listener again in the same guarded way.
        try {
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        }
        catch (RuntimeException re){
            LLog.e(re.getMessage(), re);
        }


        // One-shot flag, cleared before the start so that later resumes, including the return from
        // TransparentActivity, do not open it again.
        if (DLAppData.instance().showTransparency) {

            DLAppData.instance().showTransparency = false;

            Intent transparentIntent = new Intent(this, TransparentActivity.class);
            transparentIntent.setAction(Intent.ACTION_MAIN);
            // Brings an existing TransparentActivity to the front instead of stacking a second
            // one.
            transparentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(transparentIntent);

        }

    }
    @Override
    protected void onPause (){
        super.onPause();
        DigitalLifeApplication.activityPaused();
        // Lowers the shared visibility flag under the same lock onResume uses.
        synchronized (syncLock) {
            isActivityVisible = false;
        }
        try {
            // Removing the listener here stops onDeviceChanged from opening offline or suspended
            // dialogs over a paused screen.
            DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
        }
        catch (RuntimeException re){
            LLog.e(re.getMessage(), re);
        }
    }

    @Override
    public void onCQIDEventListener(String eventName, DeviceChangeRequest devChangeRequest) {
        // The first tag in DEVICE_CAMERA_TAG that the device id starts with posts one notice to
        // the UI thread, and the loop then stops. Example: "SC12" matches "SC" and shows one
        // dialog, while "XY1" and a null id show none. eventName is not used.
        String deviceId = devChangeRequest.getDeviceId();
        for (String device : DEVICE_CAMERA_TAG) {
            if (deviceId != null && deviceId.startsWith(device)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from building or showing the dialog is swallowed inside
                        // the posted Runnable, so it never reaches the UI thread's handler.
                        try {
                            showCameraSnapshotFinishedAlert();
                        } catch (Exception ex) {
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Protected so subclasses can replace it. It uses the general confirmation layout with a
     * single button that only dismisses, and unlike the timeout dialog it is not stored in
     * DLAppData.
     */
    protected void showCameraSnapshotFinishedAlert() {
        LayoutInflater li = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = li.inflate(R.layout.dialog_general_confirmation, null);
        TextView title = (TextView) layout.findViewById(R.id.tvConfirmationDialogTitle);
        title.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.camera_snapshot_finished)));
        TextView description = (TextView) layout.findViewById(R.id.tvConfirmationDialogInfo);
        description.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.camera_snapshot_finished_message)));
        TextView button = (TextView) layout.findViewById(R.id.btnConfirmationDialogOK);
        button.setText(Utilities.getInstance().updateTextCase(getString(R.string.btn_ok)));

        final AlertDialog dialog = builder.create();
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The view is set on the built dialog with zero spacing, so the inflated layout fills the
        // dialog with no default inset.
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();
        Utilities.getInstance().focusAlertDialog(title, getApplicationContext());
    }

    public boolean isAlertTimeVisible() {
        if(DLAppData.instance().alertDialog != null && DLAppData.instance().alertDialog.isShowing())
            return true;
        else
            return false;
    }

    @Override
    public void showTimeoutAlert() {
        LLog.d("timeout Starting alert message ");
        if(DLAppData.instance().alertDialog != null && DLAppData.instance().alertDialog.isShowing())
            return;
        LLog.d("timeout Starting alert message 2");
        DLAppData.instance().startFinalTimer(null);

        LLog.d("Showtimeout", "timeout");
        LayoutInflater li = getLayoutInflater();
        // The theme wrapper gives the dialog AppTheme whatever theme the calling screen uses.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        View layout = li.inflate(R.layout.dialog_delete_warning, null);
        TextView title = (TextView) layout.findViewById(R.id.tvTitle);
        title.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.timeout_title)));
        TextView description = (TextView) layout.findViewById(R.id.tvInfo);
        description.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.timeout_pending)));

        TextView btncancel = (TextView) layout.findViewById(R.id.btnCancel);
        btncancel.setText(Utilities.getInstance().updateTextCase(getString(R.string.closeUpperCase)));
        TextView btndelete = (TextView) layout.findViewById(R.id.btnDelete);
        btndelete.setText(Utilities.getInstance().updateTextCase(getString(R.string.confirm)));

        // Stored in DLAppData so the early return above and both visibility checks on any screen
        // see this dialog, and handed to registerDialog.
        DLAppData.instance().alertDialog = builder.create();
        DLAppData.instance().registerDialog(DLAppData.instance().alertDialog);

        // Close dismisses the dialog and closes the app. Confirm, below, clears catchTime so the
        // next onResume neither reopens this dialog nor closes the app, then calls
        // refreshClock(true).
        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DLAppData.instance().alertDialog.dismiss();
                DLAppData.instance().closeApp();
            }
        });

        btndelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DLAppData.instance().alertDialog.dismiss();
                DLAppData.catchTime = 0L;
                DLAppData.instance().refreshClock(true);
            }
        });
        // Failures while showing are ignored. DLAppData still holds the dialog, but since it is
        // not showing, a later call builds and shows a new one.
        try {
        DLAppData.instance().alertDialog.setView(layout, 0, 0, 0, 0);
        DLAppData.instance().alertDialog.setCanceledOnTouchOutside(false);
        DLAppData.instance().alertDialog.setCancelable(false);
        DLAppData.instance().alertDialog.show();
        Utilities.getInstance().focusAlertDialog(title, getApplicationContext());
        } catch (Exception ex) {

        }

        try {
            // The top activity of the most recent task decides whether a toast with the same text
            // is also shown. Any failure here, such as an empty task list, is ignored.
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            Log.d("topActivity", "CURRENT Activity ::" + runningTaskInfo.get(0).topActivity.getClassName());
            ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            // the timeout dialog cannot be seen over the ForeSee survey screen
            if(componentInfo.getClassName() != null && componentInfo.getClassName().contains("com.foresee.sdk.tracker.app.Survey")){
                Toast.makeText(this, getString(R.string.timeout_pending), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void showStartFlow() {
        // The start flow here is only the what's-new dialog.
        showWhatsNew();
    }

    /**
     * Clean up the screen of all components that need to go away when logging out
     */
    @Override
    public void doLogoutCleanup( boolean b_hardClose ) {
        // Three exits: a hard close with remember-me or touch ID, a timeout with either of those,
        // and every other case. The two flags are read from preferences before the shared state is
        // reset.
        LLog.d("doLogoutCleanup BaseFragementActivity");

        // Close the player on logout if running
        if (DLAppData.instance().chargeTimeout != null && DLAppData.instance().chargeTimeout != 0
                && DLAppData.instance().getDeviceDataController().getDevicesOfType("camera").size() > 0) {
            try {
                LifeVideo.dischargeAllPlayers();
                runOnUiThread(DLAppData.instance().new LogoutCleanup());
            } catch (Exception e) {
            } catch (UnsatisfiedLinkError er) {

            }
        }

        boolean rememberMe = Utilities.getInstance().isRememberMeChecked(DigitalLifeApplication.getAppContext());
        boolean isTouchID = Utilities.getInstance().isTouchIDChecked(DigitalLifeApplication.getAppContext());

        // Set before the next screen starts, so the onStart and onResume checks on any screen
        // treat the session as over from here on.
        DLAppData.instance().isLogOff = true;
        DLAppData.instance().isSessionAlive = false;

        DLAppData.instance().normalizeInstance();

        // Widget resources are freed only when the container holds a HomeFragment, and exceptions
        // are ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof HomeFragment) {
            try {
                ((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.container)).clearWidgetResources();
            } catch (Exception e) {
                // do nothing
            }
        }
        Intent intent = null;
        int lastBadgeNumber;
        if (b_hardClose && (rememberMe || isTouchID)) {
            // Hard logout with remember me
            lastBadgeNumber = Utilities.getInstance().readIntPreferences("BADGE", BaseFragmentActivity.this);
            if (lastBadgeNumber == 0) {
                intent = new Intent( this, com.att.digitallife.activity.loginmodule.LoginActivity.class);
            } else {
                intent = new Intent();
                String packageName = this.getPackageName();
                intent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + (lastBadgeNumber >= 10 ? 10 : lastBadgeNumber )));
            }
            intent.putExtra("APP_VERSION", true);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utilities.getInstance().writeIntPreferences("BADGE", 0, this);
                PackageManager manager = this.getPackageManager();
                String packageName = this.getPackageName();
                for (int i = 1; i < 11; i++) {
                    manager.setComponentEnabledSetting(new ComponentName(packageName, "com.att.digitallife.activity.push" + i),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }

                manager.setComponentEnabledSetting(
                        new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Utilities.getInstance().writePreferences("LastEnabled",
                        "com.att.digitallife.activity.loginmodule.LoginActivity", this);
                intent.setComponent(
                        new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"));
                this.startActivity(intent);
                Intent bintent = new Intent("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");

                bintent.putExtra("PUSH_NOTIFICATIONS", "com.att.digitallife.activity.push");
                this.sendBroadcast(bintent);

            }
            // Finishes after the next screen has been started, so this screen leaves the back
            // stack.
            finish();
        } else  if (!b_hardClose && (rememberMe || isTouchID)) {
            // Timeout logout with remember me
            lastBadgeNumber = Utilities.getInstance().readIntPreferences("BADGE", BaseFragmentActivity.this);
            // Same badge test as onDestroy. Example: badge 11 with LastEnabled ending in push10
            // fails the first clause, but "push11" is absent, so the badge becomes 10.
            if ((lastBadgeNumber > 10 && !(Utilities.getInstance()
                    .readPreferences("LastEnabled", BaseFragmentActivity.this).contains(PUSH10)
            )) || (lastBadgeNumber > 0 && !(Utilities.getInstance()
                    .readPreferences("LastEnabled", BaseFragmentActivity.this).contains(PUSH + lastBadgeNumber)
            ))) {

                Utilities.getInstance().writeIntPreferences("BADGE", lastBadgeNumber - 1, this);
                Utilities.getInstance().displayBadge(this);
                Intent badgeBroadcast = new Intent("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");
                badgeBroadcast.putExtra("PUSH_NOTIFICATIONS", "com.att.digitallife.activity.push");
                this.sendBroadcast(badgeBroadcast);
            }
            // The choice uses the badge read before the decrement, so badge 1 lowered to 0 still
            // takes the else path. That path starts the component stored in LastEnabled, or
            // LoginActivity when the stored string equals "value". The badge number itself does
            // not pick the target here.
            if (lastBadgeNumber == 0) {
                intent = new Intent(this, com.att.digitallife.activity.loginmodule.LoginActivity.class);
            } else {
                intent = new Intent();
                String packageName = this.getPackageName();
                String lastActivity = Utilities.getInstance().readPreferences("LastEnabled", this);
                if (lastActivity.equals("value")) {
                    lastActivity = "com.att.digitallife.activity.loginmodule.LoginActivity";
                }
                intent.setComponent(new ComponentName(packageName, lastActivity));
            }
            try {
                // CLEAR_TOP and the hard_close_app_timeout extra are set on both the first attempt
                // and the fallback. This branch does not call finish().
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra( "hard_close_app_timeout", true );
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // The fallback does the same component reset as the hard-close branch, then starts
                // LoginActivity with the same flag and timeout extra.
                Utilities.getInstance().writeIntPreferences("BADGE", 0, this);
                PackageManager manager = this.getPackageManager();
                String packageName = this.getPackageName();
                for (int i = 1; i < 11; i++) {
                    manager.setComponentEnabledSetting(new ComponentName(packageName, "com.att.digitallife.activity.push" + i) ,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }

                manager.setComponentEnabledSetting(new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Utilities.getInstance().writePreferences("LastEnabled", "com.att.digitallife.activity.loginmodule.LoginActivity", this);
                intent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"));
                Intent bintent = new Intent("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");

                bintent.putExtra("PUSH_NOTIFICATIONS", "com.att.digitallife.activity.push");
                this.sendBroadcast(bintent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra( "hard_close_app_timeout", true );
                startActivity(intent);

            }
        } else {
            // No remember me: back to the login screen
            lastBadgeNumber = Utilities.getInstance().readIntPreferences("BADGE", BaseFragmentActivity.this);
            if (lastBadgeNumber == 0) {
                intent = new Intent( this, com.att.digitallife.activity.loginmodule.LoginActivity.class);
            } else {
                intent = new Intent();
                String packageName = this.getPackageName();
                intent.setComponent(new ComponentName(packageName, "com.att.digitallife.activity.push" + (lastBadgeNumber >= 10 ? 10 : lastBadgeNumber )));
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Utilities.getInstance().writeIntPreferences("BADGE", 0, this);
                PackageManager manager = this.getPackageManager();
                String packageName = this.getPackageName();
                for (int i = 1; i < 11; i++) {
                    manager.setComponentEnabledSetting(new ComponentName(packageName, "com.att.digitallife.activity.push" + i),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }

                manager.setComponentEnabledSetting(
                        new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Utilities.getInstance().writePreferences("LastEnabled",
                        "com.att.digitallife.activity.loginmodule.LoginActivity", this);
                intent.setComponent(
                        new ComponentName(packageName, "com.att.digitallife.activity.loginmodule.LoginActivity"));
                this.startActivity(intent);
                Intent bintent = new Intent("com.att.digitallife.pushnotification.NOTIFICATION_LISTENER_SERVICE");

                bintent.putExtra("PUSH_NOTIFICATIONS", "com.att.digitallife.activity.push");
                this.sendBroadcast(bintent);

            }
            finish();
        }
    }



    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id for the four banner controls that onStart wired to
        // this listener.
        if (v.getId() == R.id.view_camera_btn) {
            Intent i = new Intent(this, DigitalLifeMainActivity.class);
            i.putExtra("SHOW_CAMERA", true);
            startActivity(i);

        } else if (v.getId() == R.id.cancel_alarm_btn) {

            // Cancelling sends "Home" with an empty second argument to the alarm manager.
            // onCancelAlarmListener or onCancelPinPadListener later dismiss the progress bar and
            // set it back to null.
            DLAppData.instance().setOperation("Home");

            alarmManager.processAlarm("Home", "", this);

            if (progressBar == null) {
                progressBar = new ProgressDialog(this);
                progressBar.show();
            }

        } else if (v.getId() == R.id.maximize_icon) {

            // The urgent maximize starts UrgentAlertsActivity as a new task with alarmType. From
            // CameraFullScreenActivity it also adds a true extra keyed by that class's name.
            Intent intent = new Intent(this, UrgentAlertsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ALERT_TYPE", alarmType);
            if(this instanceof CameraFullScreenActivity){
                intent.putExtra(CameraFullScreenActivity.class.getName(), true);
            }
            startActivity(intent);


        } else if(v.getId() == R.id.maximize_non_urgent_icon){
            // The non-urgent maximize logs a reporting event and opens the same activity without
            // NEW_TASK.
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "systemAlertsMaximized");

            Intent intent = new Intent(this, UrgentAlertsActivity.class);
            intent.putExtra("ALERT_TYPE", alarmType);
            startActivity(intent);
            
        }

    }

    /**
     * Fetches alerts for the current gateway in the background. doInBackground returns null when
     * cancelled or when the REST call throws, and onPostExecute stores the content only when the
     * response status is "0".
     */
    private class GetDeviceAlerts extends AsyncTask<Void, Void, MessageAlertController> {

        @Override
        protected MessageAlertController doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            try {
                return DLAppData.instance().getRestManager().getAlertService()
                        .getAlerts(DLAppData.instance().getGatewayId());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(MessageAlertController messageAlertController) {
            if (isCancelled()) {
                return;
            }
            super.onPostExecute(messageAlertController);

            if (messageAlertController != null && messageAlertController.status != null
                    && messageAlertController.status.equals("0")) {

                // The content is stored both in the alert service and in DLAppData, so both hold
                // the same fetched alerts.
                DLAppData.instance().getRestManager().getAlertService().setAlerts(messageAlertController.getContent());
                DLAppData.instance().setDeviceAlerts(messageAlertController.getContent());
            }
        }
    }

    /**
     * Walks every device's alert list. Each ALARM alert rewrites all three banner texts, so the
     * last one visited is the one shown. The map key is written into each matching alert as its
     * device GUID, which changes the alert objects held in the shared alerts map.
     */
    private void showUrgentAlert(){
        LLog.i("BaseFragmentActivity", "showUrgentAlert");
        boolean isUrgentAlert = false;
        AlertsMap alarmsList = DLAppData.instance().getRestManager().getAlerts();
        ArrayList<Alert> alarms ;
        /**Hide non urgent alert layout */
        llNonUrgentAlertsLayout.setVisibility(View.GONE);
        /**Display urgent alert layout */
        llUrgentAlertsLayout.setBackgroundColor(getResources().getColor(R.color.alerts_urgent_background));

        for (Map.Entry<String, ArrayList<Alert>> alarmsEntry : alarmsList.getAlerts().entrySet()) {
            alarms = alarmsEntry.getValue();
            for (int j = 0; j < alarms.size(); j++) {
                if (ALARM.equalsIgnoreCase(alarms.get(j).getType())) {
                    alarms.get(j).setDeviceGUID(String.valueOf(alarmsEntry.getKey()));
                    isUrgentAlert = true;

                    tvAlarmType.setText(Utilities.getInstance().updateTextCase(getString(R.string.text_urgent_alerts)));
                    tvAlarmName.setText(
                            Utilities.getInstance().updateTextCase(
                                    alarms.get(j).getDeviceEventLabel().equalsIgnoreCase( getString((R.string.opened)) )  || alarms.get(j).getDeviceEventLabel().equalsIgnoreCase( "tamper" ) 
                                    ? Utilities.getInstance().textToDisplay(getString(R.string.text_opened))
                                    : Utilities.getInstance().textToDisplay(alarms.get(j).getDeviceEventLabel())));
                    // The name line is left holding the device name looked up from the map key.
                    // The event label reaches the banner through the description below.
                    tvAlarmName.setText(Utilities.getInstance().getDeviceNameFromGUID(alarmsEntry.getKey().toString()));
                    // Description layout: device name, a space, the detailed message for the event
                    // label, a newline, then the alert time converted in the gateway's time zone.
                    tvAlarmDescription.setText(
                            Utilities.getInstance().updateTextCase((Utilities.getInstance().getDeviceNameFromGUID(alarmsEntry.getKey().toString()) + " "
                                    + Utilities.getInstance().getDetailedMessageForAlert(alarms.get(j).getDeviceEventLabel()) + "\n"
                                    + Utilities.getInstance().convertEpochToString(alarms.get(j).getDatetime(), false,
                                    DLAppData.instance().getCurrentGatewayTimeZone()))));
                }
            }
        }


        // Visibility follows whether at least one ALARM alert was found in the loop.
        if (!isUrgentAlert){
            /**Additionally hide the urgent alert layout */
            llUrgentAlertsLayout.setVisibility(View.GONE);

        } else {
            /**Additionally show the urgent alert layout */
            llUrgentAlertsLayout.setVisibility(View.VISIBLE);
            
        }
    }


    /**
     * Set in onStart from DLAppData. onResume registers this screen with it and onClick asks it to
     * process a cancel.
     */
    private DLAlarmManager alarmManager;
    /**
     * Stays 0 until onResume finds ALARM alerts, then stays 1 for this instance, since this class
     * never resets it.
     */
    private int alarmType = 0;

    @Override
    public void onCancelAlarmListener() {
        LLog.i("BaseFragmentActivity", "onCancelAlarmListener");
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
            progressBar = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llUrgentAlertsLayout.setVisibility(View.GONE);
            }
        });

        new GetDeviceAlerts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCancelPinPadListener() {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
            progressBar = null;
        }
    }

    /*************************************
     * ForeSee mobile SDK code
     *************************************/
    @Override
    public int getCaptureRate() {
        return 500;
    }

    /**
     * "times_logged_on" works as a state value. Below reviewcount nothing happens; reviewcount to
     * 1999 offers the thumbs dialog; 2000 to 2009 does nothing; 2010 to 3999 reports noThanksLimit
     * and jumps to 4000; 4000 and above never prompts. Example: if reviewcount were 5, a value of
     * 7 opens didUserLike.
     */
    public void toForeSeeOrNotToForesee() {
        // if pop up has been seen for the session then don't reset remind me flag / increment count
        if (!DLAppData.instance().POP_UP_SHOWN) {
            // only while the user has not reached "don't ask again"
            if (Utilities.getInstance().readIntPreferences("times_logged_on", this) < 4000) {
                int showPromptCount = getResources().getInteger(R.integer.reviewcount);

                if (Utilities.getInstance().readIntPreferences("times_logged_on", this) >= 2010
                        && Utilities.getInstance().readIntPreferences("times_logged_on", this) < 4000) {
                    // limit reached: don't ask again
                    ForeSee.incrementSignificantEventCountWithKey("noThanksLimit");
                    ForeSee.checkIfEligibleForSurvey();

                    Utilities.getInstance().writeIntPreferences("times_logged_on", 4000, this);
                    Utilities.getInstance().writePreferences("survey_seen", "Yes", getApplicationContext());

                } else if (Utilities.getInstance().readIntPreferences("times_logged_on", this) >= showPromptCount
                        && Utilities.getInstance().readIntPreferences("times_logged_on", this) < 2000) {
                    // Posted to the UI thread so this method can be called from any thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            didUserLike();
                        }
                    });

                }
            }
        }
    }

    /**
     * Opens the survey directly and tags it with feedback "Y". Unlike the thumbs flow, it does not
     * touch times_logged_on.
     */
    public void showForseeFeedbackFromNavigation() {
        ForeSee.showSurveyForSurveyID("android_app-dl");
        ForeSee.addCPPValue("Account Id", String.valueOf(DLAppData.instance().getUserAuthentication().getAccountId()));
        ForeSee.addCPPValue("feedback", "Y");
        Utilities.getInstance().writePreferences("survey_seen", "Yes", getApplicationContext());
    }

    @Override
    public boolean didUserLike() {

        // Same clock refresh as the timeout dialog's confirm button, done when the prompt appears.
        DLAppData.instance().refreshClock(true);
        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, APPREVIEWPROMPT);
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_thumbs, null);

        Button tvLike = (Button) layout.findViewById(R.id.tvLike);
        Button tvDislike = (Button) layout.findViewById(R.id.tvDislike);
        Button tvNoThanks = (Button) layout.findViewById(R.id.tvnNoThanks);

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

                if (!(Utilities.getInstance().readIntPreferences("times_logged_on", getApplicationContext())
                        == 4000)) {
                    Utilities.getInstance().writeIntPreferences("times_logged_on", 2000,
                            getApplicationContext());
                }
            }
        });

        tvLike.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LIKERATEPROMPT);
                sendFeedbackToForesee(null);
                dialog.dismiss();

            }
        });

        tvDislike.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DISLIKEFEED);
                sendFeedbackToForesee("dissatisfiedClick");
                dialog.dismiss();
            }
        });

        tvNoThanks.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.setView(layout, 0, 0, 0, 0);
        dialog.setCancelable(true);
        dialog.show();
        Utilities.getInstance().focusAlertDialog((TextView) layout.findViewById(R.id.tvConfirmationDialogTitle), getApplicationContext());
        return false;
    }

    /**
     * Like passes null as the key and dislike passes "dissatisfiedClick". The survey is shown and
     * tagged with feedback "N", and times_logged_on is set to 4000, the value
     * toForeSeeOrNotToForesee never prompts from.
     */
    private void sendFeedbackToForesee(String eventKey) {
        ForeSee.incrementSignificantEventCountWithKey(eventKey);
        ForeSee.showSurveyForSurveyID("android_app-dl");
        ForeSee.checkIfEligibleForSurvey();
        ForeSee.addCPPValue("Account Id", String.valueOf(DLAppData.instance().getUserAuthentication().getAccountId()));
        ForeSee.addCPPValue("feedback", "N");
        Utilities.getInstance().writeIntPreferences("times_logged_on", 4000, getApplicationContext());
        Utilities.getInstance().writePreferences("survey_seen", "Yes", getApplicationContext());
    }

    @Override
    public void showFeedback() {
        FeedbackForm frm;
        frm = new FeedbackForm(this);
        frm.show();
        frm.showTitleText(getString(R.string.gratidute_feedback));
        frm.useBarStyle(true);
        frm.changeTag("GENERIC");
        frm.changeDescription(getString(R.string.letUsKnow));
    }

    @Override
    public void showRateReviewPrompt() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_rate, null);

        Button btnrate = (Button) layout.findViewById(R.id.rate);
        Button btnremind = (Button) layout.findViewById(R.id.remind_me);
        Button btnnope = (Button) layout.findViewById(R.id.nope);

        final AlertDialog dialog = builder.create();

        btnrate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                DLAppData.instance().refreshClock(true);
                Uri uri = Uri.parse("market://details?id=" + BaseFragmentActivity.this.getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                }

                Utilities.getInstance().writeIntPreferences("times_logged_on", 2000,
                        getApplicationContext());
                dialog.dismiss();
            }
        });

        btnremind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                DLAppData.instance().refreshClock(true);
                Utilities.getInstance().writeIntPreferences("times_logged_on", getResources().getInteger(R.integer.reviewcount) - 1,
                        getApplicationContext());
                dialog.dismiss();
            }
        });

        btnnope.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NOTHANKSRATE);
                DLAppData.instance().refreshClock(true);
                Utilities.getInstance().writeIntPreferences("times_logged_on", 2000,
                        getApplicationContext());
                dialog.dismiss();
            }
        });

        dialog.setView(layout, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();
        Utilities.getInstance().focusAlertDialog((TextView) layout.findViewById(R.id.tvConfirmationDialogTitle), getApplicationContext());
    }


    /**
     * Method to display what's new dialog
     */
    protected void showWhatsNew() {
        LayoutInflater li = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = li.inflate(R.layout.dialog_general_confirmation, null);
        // register for GCM
        new AsyncTask<String, String, String>() {

            protected String doInBackground(String... paramText) {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging
                            .getInstance(DigitalLifeApplication.getAppContext());
                    DLAppData.instance().registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextView title = (TextView) layout.findViewById(R.id.tvConfirmationDialogTitle);
        title.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.whats_new_title)));
        ArrayList<String> what_is_new = DLAppData.instance().getDomainConfig().getWhatIsNew();
        // A null or empty list falls back to the HTML string resource. Otherwise each item becomes
        // a bullet.
        if (what_is_new == null || what_is_new.size() == 0) {
            TextView description = (TextView) layout.findViewById(R.id.tvConfirmationDialogInfo);
            description.setText(Html.fromHtml(getString(R.string.whats_new_description_new)));
        } else {
            StringBuilder fullWhatsNewString = new StringBuilder();
            for (String whatIsNewString : what_is_new) {
                // Each item becomes a bullet followed by a blank line. For example, ["A","B"]
                // gives "&#8226; &nbsp;A<br/><br/>&#8226; &nbsp;B<br/><br/>".
                fullWhatsNewString.append("&#8226; &nbsp;" + whatIsNewString + "<br/><br/>");
            }
            TextView description = (TextView) layout.findViewById(R.id.tvConfirmationDialogInfo);
            description.setText(Html.fromHtml(fullWhatsNewString.toString()));
        }
        // Left alignment applies to both the fallback text and the bullet list.
        TextView description = (TextView) layout.findViewById(R.id.tvConfirmationDialogInfo);
        description.setGravity(Gravity.START);

        TextView button = (TextView) layout.findViewById(R.id.btnConfirmationDialogOK);
        button.setText(Utilities.getInstance().updateTextCase(getString(R.string.WhatsNewClose)));

        final AlertDialog dialog = builder.create();
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // First launch is detected by app_first_launch equalling "value". With domain
                // config and system settings present, it is set to "No" and the push preference is
                // fetched. Without them, it is set to "No" with no fetch. With config present and
                // any other stored value, nothing is written.
                if (DLAppData.instance().getDomainConfig() != null
                        && DLAppData.instance().getDomainConfig().getFeaturesSystemSettings() != null) {

                    if ("value".equalsIgnoreCase(Utilities.getInstance()
                            .readPreferences("app_first_launch", getApplicationContext()))) {
                        Utilities.getInstance().writePreferences("app_first_launch", "No", BaseFragmentActivity.this);
                        // fetch the current notification preference in the background; the
                        // dialog below is offered in onPostExecute, once the push preference it
                        // edits is loaded.
                            new AsyncTask<String, String, String>() {

                                protected String doInBackground(String... paramText) {
                                    try {
                                        DLAppData.instance().getRestManager()
                                                .getPushPreference(DLAppData.instance().getGatewayId(),
                                                        DLAppData.instance().registrationId,
                                                        Utilities.getInstance().readGoogleKey(),
                                                        Utilities.getInstance().getMACAddress("wlan0"));
                                    } catch (RestServicesException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    // Skipped once the screen is finishing or the session has
                                    // ended. The opt-in dialog also needs the PUSH_NOTIFICATIONS
                                    // feature and a PE capability above 0 on the first gateway.
                                    if (isFinishing() || !DLAppData.instance().isSessionAlive) {
                                        return;
                                    }
                                    if (DLAppData.instance().getDomainConfig().getFeaturesSystemSettings()
                                            .contains("PUSH_NOTIFICATIONS") && DLAppData.instance().getUserAuthentication()
                                            .getGateways().get(0).getCapabilities().getPE() > 0) {

                                        showNotificationPreferenceDialog();

                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } else {
                    Utilities.getInstance().writePreferences("app_first_launch", "No", BaseFragmentActivity.this);
                }

                // Runs on every close, whichever branch ran above.
                Utilities.getInstance().isApplicationUpdated(BaseFragmentActivity.this);

                dialog.dismiss();
            }
        });
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Utilities.getInstance().focusAlertDialog(title, getApplicationContext());
    }

    /**
     * Offered at most once: finger_print_dialog_seen is written "Yes" before the dialog shows, and
     * it only shows when the device reports fingerprint support. Not now switches to the decline
     * panel and stores "No"; Enable switches to the confirmation panel and stores "Yes"; each
     * panel's own button then dismisses the dialog.
     */
    protected void showFingerPrintNowAvailableDialog() {

        String flag = Utilities.getInstance().readPreferences("finger_print_dialog_seen", this);
        if (!flag.equalsIgnoreCase("Yes")) {
            if (BiometricUtils.isFingerprintAvailable(this)) {
                LayoutInflater li = getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View layout = li.inflate(R.layout.dialog_touch_id_available, null);
                final View llTouchIDAvailable = layout.findViewById(R.id.llTouchIDAvailable);
                final View llTouchIDConfirmation = layout.findViewById(R.id.llTouchIDConfirmation);
                final View llTouchIDDecline = layout.findViewById(R.id.llTouchIDDecline);

                Button btnTouchIDNotNow = (Button) layout.findViewById(R.id.btnTouchIDNotNow);
                Button btnTouchIDEnable = (Button) layout.findViewById(R.id.btnTouchIDEnable);
                Button btnTouchIDDecline = (Button) layout.findViewById(R.id.btnTouchIDDecline);
                Button btnTouchIDConfirmation = (Button) layout.findViewById(R.id.btnTouchIDConfirmation);

                final AlertDialog alertDialog = builder.create();

                btnTouchIDNotNow.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        llTouchIDAvailable.setVisibility(View.GONE);
                        llTouchIDDecline.setVisibility(View.VISIBLE);
                        // set false .
                        Utilities.getInstance().writePreferences("finger_print_use", "No",
                                getApplicationContext());
                        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TouchID-NotNowButton");
                    }
                });

                btnTouchIDEnable.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        llTouchIDAvailable.setVisibility(View.GONE);
                        llTouchIDConfirmation.setVisibility(View.VISIBLE);
                        // set true
                        Utilities.getInstance().writePreferences("finger_print_use", "Yes",
                                getApplicationContext());
                        new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "TouchID-EnableButton");
                    }
                });

                btnTouchIDDecline.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();
                    }
                });

                btnTouchIDConfirmation.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();
                    }
                });

                // set dialog flag true which is displayed before
                Utilities.getInstance().writePreferences("finger_print_dialog_seen", "Yes",
                        getApplicationContext());

                alertDialog.setView(layout, 0, 0, 0, 0);
                alertDialog.show();
            }
        }
    }

    private void showNotificationPreferenceDialog() {

        // Setting POP_UP_SHOWN stops toForeSeeOrNotToForesee from offering a review prompt later
        // in this session.
        DLAppData.instance().POP_UP_SHOWN = true;
        LayoutInflater li = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = li.inflate(R.layout.dialog_delete_warning, null);

        TextView title = (TextView) layout.findViewById(R.id.tvTitle);
        title.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.notifications)));

        TextView description = (TextView) layout.findViewById(R.id.tvInfo);
        description.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.notification_alert)));

        TextView btnCancel = (TextView) layout.findViewById(R.id.btnCancel);
        btnCancel.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.no)));
        TextView btnDelete = (TextView) layout.findViewById(R.id.btnDelete);
        btnDelete.setText(Utilities.getInstance().updateTextCase(getResources().getString(R.string.yes)));

        final AlertDialog alertDialog = builder.create();

        // No resets the preference and offers the fingerprint dialog. The dismiss listener then
        // repeats both, but cancelShowNotifications finds "No" already stored and the fingerprint
        // dialog finds its seen flag already "Yes", so neither acts twice.
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                cancelShowNotifications();
                alertDialog.dismiss();


                if (!Utilities.getInstance().isTouchIDChecked(getApplicationContext())) {
                    showFingerPrintNowAvailableDialog();
                }
            }
        });

        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Writing "yes" first means the dismiss listener's cancelShowNotifications, which
                // follows this button's dismiss, finds no "value" and leaves the preference
                // active.
                Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications", "yes",
                        BaseFragmentActivity.this);
                Utilities.getInstance().writePreferences("dlc_guid", DLAppData.instance().getGatewayId(),
                        BaseFragmentActivity.this);
                // When all four per-gateway category preferences equal "value", categories are set
                // to null. Otherwise each category is enabled from its own preference being "Yes".
                if (Utilities.getInstance()
                        .readPreferences(
                                new StringBuilder().append(DLAppData.instance().getGatewayId())
                                        .append("show_notifications_alarm").toString(),
                                DigitalLifeApplication.getAppContext()).equalsIgnoreCase("value")
                        && Utilities.getInstance()
                        .readPreferences(
                                new StringBuilder().append(DLAppData.instance().getGatewayId())
                                        .append("show_notifications_appointment").toString(),
                                DigitalLifeApplication.getAppContext()).equalsIgnoreCase("value")
                        && Utilities.getInstance()
                        .readPreferences(new StringBuilder().append(DLAppData.instance().getGatewayId())
                                        .append("show_notifications_permit").toString(),
                                DigitalLifeApplication.getAppContext()).equalsIgnoreCase("value")
                        && Utilities.getInstance()
                        .readPreferences(new StringBuilder().append(DLAppData.instance().getGatewayId())
                                        .append("show_notifications_device").toString(),
                                DigitalLifeApplication.getAppContext()).equalsIgnoreCase("value")) {
                    DLAppData.instance().getRestManager().getPushPreference().setCategories(null);
                } else {
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("ALARM").setEnabled(

                            Utilities.getInstance()
                                    .readPreferences(
                                            new StringBuilder().append(DLAppData.instance().getGatewayId())
                                                    .append("show_notifications_alarm").toString(),
                                            BaseFragmentActivity.this).equalsIgnoreCase("Yes") ? true
                                    : false);

                    DLAppData.instance().getRestManager().getPushPreference().getCategory("APPOINTMENT").setEnabled(
                            Utilities.getInstance()
                                    .readPreferences(
                                            new StringBuilder().append(DLAppData.instance().getGatewayId())
                                                    .append("show_notifications_appointment").toString(),
                                            BaseFragmentActivity.this).equalsIgnoreCase("Yes") ? true
                                    : false);

                    DLAppData.instance().getRestManager().getPushPreference().getCategory("DEVICE").setEnabled(
                            Utilities.getInstance()
                                    .readPreferences(
                                            new StringBuilder().append(DLAppData.instance().getGatewayId())
                                                    .append("show_notifications_device").toString(),
                                            BaseFragmentActivity.this).equalsIgnoreCase("Yes") ? true
                                    : false);

                    // MAINTENANCE is always enabled. ALERT also needs a non-zero PE capability on
                    // the first gateway, and MKT reads the marketing preference.
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("MAINTENANCE")
                            .setEnabled(true);
                    DLAppData.instance().getRestManager().getPushPreference().getCategory("ALERT").setEnabled(
                            (DLAppData.instance().getUserAuthentication().getGateways().get(0).getCapabilities()
                                    .getPE() != 0
                                    && Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId()
                                    + "show_notifications_alerts", BaseFragmentActivity.this)
                                    .equalsIgnoreCase("Yes")));

                    DLAppData.instance().getRestManager().getPushPreference().getCategory("PERMIT")
                            .setEnabled(Utilities.getInstance().readPreferences(
                                    DLAppData.instance().getGatewayId() + "show_notifications_permit",
                                    BaseFragmentActivity.this).equalsIgnoreCase("Yes"));

                    DLAppData.instance().getRestManager().getPushPreference().getCategory("MKT").setEnabled(
                            Utilities.getInstance().readPreferences(
                                    DLAppData.instance().getGatewayId() + "show_notifications_marketing",
                                    BaseFragmentActivity.this).equalsIgnoreCase("Yes"));
                }

                // Activates the preference and registers the device in the background with "true".
                DLAppData.instance().getRestManager().getPushPreference().setActive("Y");
                Utilities.getInstance().registerDeviceInBackground("true");
                alertDialog.dismiss();

                if (!Utilities.getInstance().isTouchIDChecked(getApplicationContext())) {
                    showFingerPrintNowAvailableDialog();
                }

                // With a video doorbell present and the notification listener service not running,
                // the system's notification-listener settings screen is opened.
                if (DLAppData.instance().getDeviceDataController().getDevicesOfType("video-doorbell").size() > 0 && ! Utilities.getInstance().isNotificationServiceRunning())
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

            }
        });
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.show();
        // Attached after show(), and it fires for every dismissal, including the ones the Yes and
        // No buttons make.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {


                cancelShowNotifications();

                if (!Utilities.getInstance().isTouchIDChecked(getApplicationContext())) {
                    showFingerPrintNowAvailableDialog();
                }
            }
        });
        Utilities.getInstance().focusAlertDialog(title, getApplicationContext());
    }

    /**
     * Acts only while the per-gateway show_notifications preference equals "value", ignoring case.
     * It stores "No", deactivates the push preference and clears its categories, so once Yes
     * ("yes") or No ("No") has been stored, later calls do nothing.
     */
    private void cancelShowNotifications() {


        if ("value".equalsIgnoreCase(Utilities.getInstance().readPreferences(DLAppData.instance().getGatewayId() + "show_notifications", BaseFragmentActivity.this))) {
            Utilities.getInstance().writePreferences(DLAppData.instance().getGatewayId() + "show_notifications", "No",
                    BaseFragmentActivity.this);
            DLAppData.instance().getRestManager().getPushPreference().setActive("N");
            DLAppData.instance().getRestManager().getPushPreference().setCategories(null);
        }
    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest r) {

    }

    @Override
    public void onDeviceChanged(DeviceChangeRequest r) {


        if (r.getDeviceId() != null && r.getDeviceId().equals("0") && Utilities.getInstance().isDLCOffline(r)) {
            final Context ctx = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SystemOfflineAlert systemOfflineAlert = new SystemOfflineAlert((Activity) ctx);
                    systemOfflineAlert.setCancelable(false);
                    DLAppData.instance().registerDialog(systemOfflineAlert);
                    systemOfflineAlert.show();
                }
            });
        } else if (r.getDeviceId() != null && r.getDeviceId().equals("0") && !Utilities.getInstance().isAcccountActive(r)) {
            final Context ctx = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountSuspendedAlert systemOfflineAlert = new AccountSuspendedAlert((Activity) ctx);
                    systemOfflineAlert.setCancelable(false);
                    DLAppData.instance().registerDialog(systemOfflineAlert);
                    systemOfflineAlert.show();
                }
            });
        }
    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest r) {

    }

}
