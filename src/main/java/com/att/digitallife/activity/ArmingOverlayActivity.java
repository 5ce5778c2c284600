/*
 * Shows a full-screen overlay for arming and disarming an alarm system, choosing which panel is
 * visible from the "system-status" attribute of the alarm device. Taps in onClick go through
 * preProcessAlarm to DLAlarmManager, and state changes come back through updateAlarmState, which
 * re-reads the device attributes and calls updateUiForSystemState on the UI thread. The exit-delay
 * countdown uses a CountDownTimer whose remaining seconds and running flag are static, so they
 * outlast a single activity instance. A second, Handler-driven loop refreshes the test-mode
 * remaining time every half second while the activity is started. Listeners registered in onCreate
 * are removed in onDestroy.
 */
package com.att.digitallife.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.att.app2.core.api.rest.data.Device.Attribute;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.controllers.AlarmBypassHandler;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.customviews.CustomToolTipPopupWindow;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class ArmingOverlayActivity extends FragmentActivity implements DLAlarmManager.AlarmManagerMessagesListener, IDeviceChangeListener, AlarmBypassHandler.BypassWindowDismissListner, View.OnClickListener, AlarmBypassHandler.BypassRequiredListener, AlarmBypassHandler.BypassSelectedListener {


    /**
     * Event tags passed to AppReportingAsyncTask when the user cancels or skips the countdown.
     */
    private static final String TAG_ALARM_CANCEL = "alarm-cancel";
    private static final String TAG_ALARM_SKIP_COUNTDOWN = "alarm-skip-countdown";
    private ArrayList<Attribute> attributeList;
    private DLAlarmManager dlAlarmManager;
    private TextView tvArmedState;
    private TextView ivHelpIcon;
    private TextView tvCountDown;
    private Button btnCancelAlarm;
    private Button btnSkipCountdown;
    private View tvDisarmingInProgress;
    /**
     * Static so a running exit-delay timer and its remaining seconds survive the overlay being
     * closed and reopened; startCountDown cancels and replaces it rather than starting a second
     * one.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Seconds left in the exit delay; decremented once per tick and reloaded from the device's
     * "exit-delay" attribute when no countdown is running.
     */
    private static int countdown = 30;
    /**
     * Tick length of the exit-delay timer in milliseconds.
     */
    private final int countdown_interval = 1000;
    private View rlCancelConfirmation;
    private View llArmingOptions;
    private View llArmingCountDown;
    private LinearLayout llArmAway;
    private LinearLayout llArmStay;
    private TextView tvInstantOption;
    private Device device;
    private LinearLayout llDisarmed;
    private LinearLayout llArmInstant;
    private Button btnContinueCountdown;
    /**
     * Holds UNINITIALIZED until the first call to updateUiForSystemState, so that first render
     * never closes the overlay.
     */
    private String lastSystemState = "UNINITIALIZED";
    /**
     * Remembers that the pending arm request is Instant, so onBypassOptionSelected skips the
     * countdown for it.
     */
    private boolean bSelectedInstant = false;
    private AlarmBypassHandler alarmBypassHandler;
    private Gateway gateway;
    /**
     * Used both as a substring that keeps pending states out of the alarm test and as the marker
     * that updateAlarmState writes into lastSystemState after the PIN pad was shown.
     */
    private static final String PENDING_ALARM = "Pending";
    /**
     * True from startCountDown until the timer's onFinish; decides whether startCountDown resumes
     * the current count or reloads the exit delay.
     */
    private static boolean bIsCounting;
    private CustomToolTipPopupWindow tooltip;
    /**
     * Refresh period of the test-mode remaining-time text, in milliseconds.
     */
    private static final int COUNTDOWN_UPDATE_INTERVAL = 500;
    /**
     * Preference key read by isArmingInstantFirstTime and written by markUserLearntInstantArming.
     */
    private static final String PREF_USER_LEARNED_INSTANT_ARMING = "arming_instant_learnt";
    private static final String UNINITIALIZED = "UNINITIALIZED";
    private TextView ftvArmStateIcon;
    private View tvTestMode;
    private TextView testModeRemainingTime;
    /**
     * Non-null only while the test-mode refresh loop runs; the runnable checks it before reposting
     * itself.
     */
    private Handler countdownHandler;
    /**
     * Toggled by taps on tvTestMode to switch between the fixed end time and the live countdown.
     */
    private boolean bShowTestModeEndDate = false;
    /**
     * Test-mode expiry as a GMT "yyyy-MM-dd HH:mm:ss" string; null means no expiry is known and
     * the refresh loop stops.
     */
    private String testModeRemainingTimeString = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.arming_overlay);

        // The alarm device is looked up by the ID DLAppData stores for the alarm manager; if it is
        // absent, attributeList stays null and getSystemState returns null.
        device = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(DLAppData.instance().getAlarmManagerID());

        if (device != null) {
            attributeList = device.getAttributes();
        }
        alarmBypassHandler = DLAppData.instance().getAlarmManager().getAlarmBypassHandler();
        alarmBypassHandler.setBypassRequiredListener(this);

        // A bypass may already have been requested before this overlay opened, so its dialog is
        // shown right away instead of waiting for onBypassRequired.
        if (alarmBypassHandler.isBypassRequested()) {
            alarmBypassHandler.showBypassDialog(ArmingOverlayActivity.this);
        }

        if (dlAlarmManager == null) {
            dlAlarmManager = DLAppData.instance().getAlarmManager();

            // Removing this listener before adding it keeps one registration even if the manager
            // still holds one from before.
            dlAlarmManager.initEserviceListener();
            dlAlarmManager.removeListener(this);
            dlAlarmManager.addListener(this);
            dlAlarmManager.getAlarmBypassHandler().setBypassWindowDismissListner(this);
            dlAlarmManager.getAlarmBypassHandler().setBypassSelectedListener(this);


        }

        // Registration failures are only logged, so the overlay still opens; it then just misses
        // test-mode expiry changes.
        try{
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        }catch (RuntimeException e){
            LLog.e(e.getMessage(), e);
        }

        // Read once here; later changes arrive through onDeviceChanged.
        testModeRemainingTimeString = DLAppData.instance().getDLCInTestModeRemainingTime();

    }

    /**
     * Unregisters every callback set in onCreate so the alarm manager, bypass handler and device
     * controller stop calling into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dlAlarmManager != null) {
            dlAlarmManager.removeListener(this);
            dlAlarmManager.getAlarmBypassHandler().setBypassWindowDismissListner(null);
            dlAlarmManager.getAlarmBypassHandler().setBypassSelectedListener(null);
        }
        if (alarmBypassHandler != null) {
            alarmBypassHandler.setBypassRequiredListener(null);
        }
        DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
    }

    /**
     * Views are looked up and the UI rebuilt from the current system state on every start, and the
     * test-mode loop only runs between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initializeComponents();
        updateArmStatusIcon(getSystemState(), DLAppData.instance().isDLCInTestMode());
        if(DLAppData.instance().isDLCInTestMode()) {
            startTestModeCountdown();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        stopTestModeCountdown();
    }

    /**
     * Binds views and click handlers, shows the test-mode label only when DLAppData reports test
     * mode, then renders the current state.
     */
    private void initializeComponents() {
        llDisarmed = findViewById(R.id.llDisarmed);
        tvDisarmingInProgress = findViewById(R.id.tvDisarmingInProgress);
        llArmAway = findViewById(R.id.llArmAway);
        llArmStay = findViewById(R.id.llArmStay);
        llArmInstant = findViewById(R.id.llArmInstant);
        tvInstantOption = findViewById(R.id.tvInstantOption);
        ivHelpIcon = findViewById(R.id.ivHelpIcon);
        tvCountDown = findViewById(R.id.tvCountDown);
        btnCancelAlarm = findViewById(R.id.btnCancelAlarm);
        btnSkipCountdown = findViewById(R.id.btnSkipCountdown);
        llArmingCountDown = findViewById(R.id.llArmingCountDown);
        rlCancelConfirmation = findViewById(R.id.rlCancelConfirmation);
        llArmingOptions = findViewById(R.id.armingOptions);
        View closeView = findViewById(R.id.closeView);
        btnContinueCountdown = findViewById(R.id.btnContinueCountdown);
        tvArmedState = findViewById(R.id.tvArmedState);
        ftvArmStateIcon = findViewById(R.id.ftvArmStateIcon);
        tvTestMode = findViewById(R.id.tvTestMode);
        testModeRemainingTime = findViewById(R.id.testModeRemainingTime);

        if (DLAppData.instance().isDLCInTestMode()) {
            tvTestMode.setVisibility(View.VISIBLE);
            testModeRemainingTime.setVisibility(View.VISIBLE);
            tvTestMode.setOnClickListener(this);
        }
        else {
            tvTestMode.setVisibility(View.GONE);
        }

        btnContinueCountdown.setOnClickListener(this);
        btnCancelAlarm.setOnClickListener(this);
        btnSkipCountdown.setOnClickListener(this);
        llDisarmed.setOnClickListener(this);
        ivHelpIcon.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // The first gateway of the user is used only for its monitoring type in
        // updateWidgetToAlarmed; any failure leaves gateway null, which selects the self-armed
        // labels.
        try {
            gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        } catch (Exception ignored) {
        }

        tooltip = new CustomToolTipPopupWindow(this);
        llArmAway.setOnClickListener(this);
        llArmStay.setOnClickListener(this);
        llArmInstant.setOnClickListener(this);

        updateUiForSystemState(getSystemState());
    }

    /**
     * Stores the requested operation in DLAppData and sends it only when it differs, ignoring
     * case, from the current system state; for example "Home" while the state is "Home" does
     * nothing, but "Home" while the state is "Away" is sent.
     */
    private void preProcessAlarm(String operation) {

        DLAppData.instance().setOperation(operation);
        String systemState = getSystemState();

        if (!StringUtils.equalsIgnoreCase(systemState, DLAppData.instance().getOperation())) {

            // isPinSet is a Boolean: only an explicit false shows the PIN dialog, while null or
            // true goes on to send the command.
            if (DLAppData.instance().isPinSet() != null && !DLAppData.instance().isPinSet()) {
                DigitalLifeMainActivity.mainActivity.showPinNotSetDialog(true);

            } else {
                // The animation and icon are set right away for the requested operation, before
                // the panel confirms the change through updateAlarmState.
                dlAlarmManager.processAlarm(DLAppData.instance().getOperation(), "", this);
                armingAnimation(true);
                updateArmStatusIcon(DLAppData.instance().getOperation(), DLAppData.instance().isDLCInTestMode());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    /**
     * Every close of the overlay, including the ones from updateUiForSystemState, uses the
     * slide-down transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
    }

    /**
     * Called by DLAlarmManager when the alarm state changes; refreshes the attributes by the
     * device GUID and re-renders. runOnUiThread makes the view updates run on the UI thread
     * whatever thread calls in.
     */
    @Override
    public void updateAlarmState() {

        try {
            if(device != null) {
                attributeList = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(device.getDeviceGuid()).getAttributes();
            }
        } catch(Exception ignored) {}
        // Setting lastSystemState to "Pending" makes it differ from UNINITIALIZED, so a settled
        // state can close the overlay even if this is the first render.
        if (dlAlarmManager != null && dlAlarmManager.isShowingPinPad()) {
            lastSystemState = PENDING_ALARM;
            dlAlarmManager.setShowingPinPad(false);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUiForSystemState(getSystemState());
            }
        });
    }

    /**
     * Closing the bypass window without arming returns the overlay to the arming choices.
     */
    @Override
    public void onBypassWindowDismiss() {
        updateWidgetToDisarming();
        showOptionsLayout(OptionsType.AlarmOptionsLayout);
    }

    /**
     * Each branch tests its own view ID, so only the branch for the tapped view runs. Arm and
     * disarm actions set both arming flags first, so updateUiForSystemState treats the resulting
     * state change as started on this device.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llArmAway) {

            setArmingFlags(true);
            bSelectedInstant = false;
            preProcessAlarm("Away");
            showOptionsLayout(OptionsType.None);

        }
        if (view.getId() == R.id.llArmStay) {

            setArmingFlags(true);
            bSelectedInstant = false;
            preProcessAlarm("Stay");
            showOptionsLayout(OptionsType.None);
        }

        if (view.getId() == R.id.llArmInstant) {
            // The first tap on Instant only shows a help tooltip and records that it was seen; a
            // later tap actually arms Instant.
            if (isArmingInstantFirstTime()) {
                markUserLearntInstantArming();
                showToolTip(tvInstantOption, R.layout.dialog_tooltip_alarm_widget_instant_help);

            } else {
                setArmingFlags(true);
                bSelectedInstant = true;
                preProcessAlarm("Instant");
                showOptionsLayout(OptionsType.None);

            }

        }


        // Skipping sends "SKIP_EXIT_DELAY" as the operation and reports the skip event in the
        // background.
        if (view.getId() == R.id.btnSkipCountdown) {
            setArmingFlags(true);
            cancelCountdownTimer();
            preProcessAlarm("SKIP_EXIT_DELAY");
            showOptionsLayout(OptionsType.None);

            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TAG_ALARM_SKIP_COUNTDOWN);
        }


        if (view.getId() == R.id.btnContinueCountdown) {
            rlCancelConfirmation.setVisibility(View.GONE);
            btnSkipCountdown.setVisibility(View.VISIBLE);
        }


        if (view.getId() == R.id.ivHelpIcon) {
            showToolTip(ivHelpIcon, R.layout.dialog_tooltip_alarm_widget_help);
        }

        if (view.getId() == R.id.closeView) {
            finish();
        }

        // Cancel takes two taps: the first shows the confirmation and hides Skip, and the second,
        // while the confirmation is visible, clears the arming flags and disarms with "Home". The
        // cancel event is reported on both taps.
        if (view.getId() == R.id.btnCancelAlarm) {
            if (rlCancelConfirmation.getVisibility() == View.VISIBLE) {
                setArmingFlags(false);
                cancelCountdownTimer();
                updateWidgetToDisarming();
                preProcessAlarm("Home");

            } else {
                btnSkipCountdown.setVisibility(View.GONE);
                rlCancelConfirmation.setVisibility(View.VISIBLE);
            }

            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TAG_ALARM_CANCEL);
        }

        // Disarming shows "in progress" text at once; the final state arrives later through
        // updateAlarmState.
        if (view.getId() == R.id.llDisarmed) {
            setArmingFlags(true);
            tvArmedState.setText(getResources().getString(R.string.disarming_in_progress));
            tvDisarmingInProgress.setVisibility(View.VISIBLE);
            preProcessAlarm("Home");
        }

        // Showing the end time stops the live loop, and a null expiry is formatted as an empty
        // string.
        if(view.getId() == R.id.tvTestMode) {
            bShowTestModeEndDate = !bShowTestModeEndDate;
            if(bShowTestModeEndDate) {
                stopTestModeCountdown();
                testModeRemainingTime.setText(GmtToDlcTimeString(testModeRemainingTimeString == null ? "" : testModeRemainingTimeString));
            } else {
                startTestModeCountdown();
            }
        }
    }

    /**
     * The bypass dialog is shown on this activity whenever the handler reports a bypass is needed.
     */
    @Override
    public void onBypassRequired(AlarmBypassHandler alarmBypassHandler) {
        alarmBypassHandler.showBypassDialog(ArmingOverlayActivity.this);
    }

    /**
     * Maps a system status string to the visible panel, label, icon and animation. A trailing "
     * PendingAlarm" is removed first, so "Away PendingAlarm" is handled as "Away". Alarm, police,
     * fire and medical states close the overlay; a pending disarm, exit delay and bypass each have
     * their own branch; any other state is treated as settled.
     */
    private void updateUiForSystemState(String systemState) {
        tooltip.dismissTooltip();

        if(StringUtils.containsIgnoreCase( systemState, "PendingAlarm")){
            systemState = (systemState.replace(" PendingAlarm", ""));
        }

        // A state naming an alarm counts only if it does not also contain "Pending", ignoring
        // case.
        if ((StringUtils.containsIgnoreCase(systemState, "ALARM") && !StringUtils.containsIgnoreCase(systemState, PENDING_ALARM))
                || StringUtils.containsIgnoreCase(systemState, "POLICE") ||
                StringUtils.containsIgnoreCase(systemState, "FIRE") ||
                StringUtils.containsIgnoreCase(systemState, "MEDICAL")) {


            finish();
            setArmingFlags(false);

        } else if (!StringUtils.contains(systemState, "Home") && "Home".equalsIgnoreCase(DLAppData.instance().getOperation()) && DLAppData.instance().getCmdAckListener() == true) {

            updateWidgetToDisarming();
            cancelCountdownTimer();
            updateArmStatusIcon(DLAppData.instance().getOperation(), DLAppData.instance().isDLCInTestMode());
            showOptionsLayout(OptionsType.AlarmOptionsLayout);

        } else if (("Home ExitDelay".equalsIgnoreCase(systemState))) {

            if (!"Home".equalsIgnoreCase(DLAppData.instance().getOperation())) {
                if (DLAppData.instance().didIArmUsingThisDevice) {

                    armingAnimation(true);
                    showOptionsLayout(OptionsType.CountdownLayout);
                    updateWidgetToBlankCountdown();
                    startCountDown();

                } else {

                    armingAnimation(true);
                    showOptionsLayout(OptionsType.None);
                }
            }

            updateWidgetToArming();
            DLAppData.instance().setCmdAckListener(false);

        } else if ("Home Bypass".equalsIgnoreCase(systemState)) {
            // The ring spins unless arming came from the arming page on another device.
            if (!DLAppData.instance().didIArmUsingArmingPage || DLAppData.instance().didIArmUsingThisDevice) {
                armingAnimation(true);
            }
            updateWidgetToArming();

        } else {

            armingAnimation(false);
            cancelCountdownTimer();
            bSelectedInstant = false;

            if ("Home".equalsIgnoreCase(systemState)) {
                showOptionsLayout(OptionsType.AlarmOptionsLayout);
                tvArmedState.setText(getResources().getString(R.string.disarmed_off));
                updateArmStatusIcon("Home", DLAppData.instance().isDLCInTestMode());

            } else {
                updateArmStatusIcon(DLAppData.instance().getOperation(), DLAppData.instance().isDLCInTestMode());
                updateWidgetToAlarmed(systemState);
                showOptionsLayout(OptionsType.DisarmOptionsLayout);

            }

            // The first render never closes the overlay; after that, a settled state closes it
            // only when this device started the change, and the arming-page flag is cleared.
            if (!UNINITIALIZED.equalsIgnoreCase(lastSystemState)) {

                if (DLAppData.instance().didIArmUsingThisDevice) {
                    finish();
                    DLAppData.instance().didIArmUsingArmingPage = false;
                }
            }
        }

        // The stored value is the state after removing " PendingAlarm".
        lastSystemState = systemState;
    }

    /**
     * Starts or stops the rotating ring around the status icon, and hides it when stopped.
     */
    private void armingAnimation(boolean isStart) {
        ImageView ivArmOuterCircleAnimation = findViewById(R.id.ivArmOuterCircleAnimation);
        if (isStart) {
            Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_custom_progress_bar_rotate);
            ivArmOuterCircleAnimation.setVisibility(View.VISIBLE);
            ivArmOuterCircleAnimation.startAnimation(startRotateAnimation);

        } else {

            ivArmOuterCircleAnimation.clearAnimation();
            ivArmOuterCircleAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a gateway whose monitoring type is "P", the label is the "armed" string plus Away, Stay
     * or the raw state; otherwise the self-armed strings are used, or the raw state when neither
     * mode matches. The text is upper-cased unless DLAppData reports international.
     */
    private void updateWidgetToAlarmed(String systemState) {

        if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
            if (StringUtils.containsIgnoreCase(systemState, "Away")) {
                tvArmedState.setText(getResources().getString(R.string.armed) + " " + "Away");
            } else if (StringUtils.containsIgnoreCase(systemState, "Stay")) {
                tvArmedState.setText(getResources().getString(R.string.armed) + " " + "Stay");
            } else {
                tvArmedState.setText(getResources().getString(R.string.armed) + " " + systemState);
            }

            tvArmedState.setGravity(Gravity.CENTER);

        } else {
            if (StringUtils.containsIgnoreCase(systemState, "Away")) {
                tvArmedState.setText(getResources().getString(R.string.self_armedAway));
            } else if (StringUtils.containsIgnoreCase(systemState, "Stay")) {
                tvArmedState.setText(getResources().getString(R.string.self_armedStay));
            } else {
                tvArmedState.setText(systemState);
            }
            tvArmedState.setGravity(Gravity.CENTER);
        }

        if (!DLAppData.instance().isInternational()) {
            tvArmedState.setAllCaps(true);
        }

        if(!DLAppData.instance().isDLCInTestMode()) {
            updateArmStatusIcon(systemState, false);
        }
        else {
            updateArmStatusIcon(systemState, true);
        }

        showOptionsLayout(OptionsType.DisarmOptionsLayout);
    }

    // updates the arm state icon and its colors
    private void updateArmStatusIcon(String operation, boolean bInTestMode) {
        // Test mode swaps the red or white circle for yellow and uses black glyphs on it. Any
        // operation not listed keeps the current glyph text and only changes its colors.
        if("Stay".equalsIgnoreCase(operation)) {
            // Stay Icon
            ftvArmStateIcon.setText(getResources().getString(R.string.armStay_unicode));
            ftvArmStateIcon.setTextColor(bInTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
            // bg image
            ftvArmStateIcon.setBackground(bInTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));
        } else if("Instant".equalsIgnoreCase(operation)) {
            // Instant Icon
            ftvArmStateIcon.setText(getResources().getString(R.string.armInstant_unicode));
            ftvArmStateIcon.setTextColor(bInTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
            // bg image
            ftvArmStateIcon.setBackground(bInTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));
        } else if("Away".equalsIgnoreCase(operation)) {
            // Away Icon
            ftvArmStateIcon.setText(getResources().getString(R.string.armAway_unicode));
            ftvArmStateIcon.setTextColor(bInTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
            // bg image
            ftvArmStateIcon.setBackground(bInTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));
        } else if("UrgentAlert".equalsIgnoreCase(operation)) {
            // Warning Icon
            ftvArmStateIcon.setText(getResources().getString(R.string.warning_unicode));
            ftvArmStateIcon.setTextColor(getResources().getColor(R.color.color_ATT_Red));
            ftvArmStateIcon.setBackground(bInTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_white));
        } else if("Home".equalsIgnoreCase(operation)) {
            // Unlocked Icon
            ftvArmStateIcon.setText(getResources().getString(R.string.unlocked_unicode));
            ftvArmStateIcon.setTextColor(getResources().getColor(R.color.colorGenericBlack));
            ftvArmStateIcon.setBackground(bInTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_white));
        } else { // default alarming icon
            ftvArmStateIcon.setTextColor(bInTestMode ? getResources().getColor(R.color.colorGenericBlack) : getResources().getColor(R.color.color_white));
            // bg image
            ftvArmStateIcon.setBackground(bInTestMode ? getResources().getDrawable(R.drawable.shape_circle_yellow) : getResources().getDrawable(R.drawable.shape_circle_red));
        }
    }

    /**
     * Shows the countdown panel with Skip and Cancel and hides any open cancel confirmation from
     * an earlier countdown.
     */
    private void updateWidgetToBlankCountdown() {
        llArmingCountDown.setVisibility(View.VISIBLE);
        rlCancelConfirmation.setVisibility(View.GONE);
        btnSkipCountdown.setVisibility(View.VISIBLE);
        btnCancelAlarm.setVisibility(View.VISIBLE);
        tvArmedState.setText(getResources().getString(R.string.arming_countdown));

    }

    private void updateWidgetToArming() {
        tvArmedState.setText(getResources().getString(R.string.arming_in_progress));
    }

    /**
     * After a bypass choice, a normal arm starts the exit-delay countdown, while Instant hides all
     * options because it has no exit delay.
     */
    @Override
    public void onBypassOptionSelected() {

        if (!bSelectedInstant) {

            updateWidgetToBlankCountdown();
            showOptionsLayout(OptionsType.CountdownLayout);
            startCountDown();

        } else
            showOptionsLayout(OptionsType.None);
    }

    /**
     * Which of the three option panels is visible; None hides all of them.
     */
    enum OptionsType {
        None, AlarmOptionsLayout, CountdownLayout, DisarmOptionsLayout
    }

    /**
     * Shows exactly the panel named and hides the other two; None and any unlisted value hide all
     * three.
     */
    void showOptionsLayout(OptionsType optionsType) {

        switch (optionsType) {

            case AlarmOptionsLayout:
                llArmingOptions.setVisibility(View.VISIBLE);
                llArmingCountDown.setVisibility(View.GONE);
                llDisarmed.setVisibility(View.GONE);
                break;

            case CountdownLayout:
                llArmingCountDown.setVisibility(View.VISIBLE);
                llArmingOptions.setVisibility(View.GONE);
                llDisarmed.setVisibility(View.GONE);
                break;
            case DisarmOptionsLayout:
                llDisarmed.setVisibility(View.VISIBLE);
                llArmingOptions.setVisibility(View.GONE);
                llArmingCountDown.setVisibility(View.GONE);
                break;

            default:
                llArmingOptions.setVisibility(View.GONE);
                llArmingCountDown.setVisibility(View.GONE);
                llDisarmed.setVisibility(View.GONE);
        }

    }

    private void updateWidgetToDisarming() {
        showOptionsLayout(OptionsType.AlarmOptionsLayout);
    }

    private void showToolTip(View v, int layoutId) {
        tooltip.showToolTip(v, layoutId);
    }

    /**
     * True only while the stored preference equals "value", ignoring case; once
     * markUserLearntInstantArming writes "No" it returns false.
     */
    private boolean isArmingInstantFirstTime() {
        return Utilities.getInstance().readPreferences(PREF_USER_LEARNED_INSTANT_ARMING, this).equalsIgnoreCase("value");
    }

    private void markUserLearntInstantArming() {
        Utilities.getInstance().writePreferences(PREF_USER_LEARNED_INSTANT_ARMING, "No", ArmingOverlayActivity.this);
    }

    /**
     * Returns the value of the first attribute labelled "system-status", ignoring case, skipping
     * null entries; returns null when the list is null, empty or has no such label.
     */
    private String getSystemState() {

        String systemStatus=null;

        if(attributeList==null || attributeList.size()==0){
            return systemStatus;
        }

        for (Attribute attribute : attributeList) {
            if (attribute != null && "system-status".equalsIgnoreCase(attribute.getLabel())) {
                systemStatus = attribute.getValue();
                break;
            }
        }
        return systemStatus;
    }

    /**
     * Reads the device's "exit-delay" attribute in seconds, falling back to 30 when it is absent
     * or not a number; for example "45" gives 45 and "abc" gives 30.
     */
    private int getExitDelayForCountDown() {
        int delay = 30;
        String exitDelayString = device.getAttributeValue("exit-delay");

        if (exitDelayString != null) {

            try {
                delay = Integer.parseInt(exitDelayString);

            } catch (NumberFormatException e) {
                LLog.e("Number format Exception:AlarmWidget ", e);
            }
        }

        return delay;
    }

    /**
     * Resumes a running countdown from the seconds it has left, or starts a new one from the exit
     * delay. For an exit delay of 45 the timer runs 45000 ms with 1000 ms ticks, and each tick
     * lowers countdown, so the first shows 44. When countdown reaches 0 the options are hidden,
     * and onFinish clears the counting flag and blanks the text.
     */
    private void startCountDown() {

        if (!bIsCounting)
            countdown = getExitDelayForCountDown();

        try {
            if (bIsCounting) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            bIsCounting = true;
            countDownTimer = new CountDownTimer(countdown * 1000, countdown_interval) { // adjust the milli seconds here

                @Override
                public void onTick(long millisUntilFinished) {
                    countdown = countdown - 1;
                    if (countdown > 0)
                        tvCountDown.setText(countdown + "");
                    else
                        showOptionsLayout(OptionsType.None);

                }

                public void onFinish() {
                    showOptionsLayout(OptionsType.None);
                    bIsCounting = false;
                    tvCountDown.setText(getResources().getString(R.string.space_character));

                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the timer, hides the options, shows "arming in progress" and reloads countdown from
     * the exit delay so the next start begins from the full delay.
     */
    private void cancelCountdownTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        showOptionsLayout(OptionsType.None);
        tvArmedState.setText(getResources().getString(R.string.arming_in_progress));
        tvCountDown.setText(getResources().getString(R.string.space_character));
        countdown = getExitDelayForCountDown();

    }

    /**
     * Both flags live in DLAppData and are read by updateUiForSystemState to decide whether this
     * device started the arming.
     */
    private void setArmingFlags(boolean bvalue) {
        DLAppData.instance().didIArmUsingThisDevice = bvalue;
        DLAppData.instance().didIArmUsingArmingPage = bvalue;
    }

    /**
     * Parses a GMT "yyyy-MM-dd HH:mm:ss" string; if parsing fails, the result is the current time.
     */
    private Date GmtToDlcTime(String timeString) {

        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date gmtDate = new Date();

        try {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            gmtDate = sdf.parse( timeString );
        } catch (ParseException e) {

        }
        return gmtDate;
    }

    /**
     * Parses the GMT time the same way and formats it as "MM-dd-yyyy hh:mm a" in the gateway's
     * time zone. Because TimeZone.getTimeZone falls back to GMT for an unknown ID, an unrecognised
     * gateway zone prints GMT time.
     */
    private String GmtToDlcTimeString(String timeString)
    {
        String sGateWayTimeZone = DLAppData.instance().getCurrentGatewayTimeZone();
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
        Date gmtDate = new Date();

        try {
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            gmtDate = parser.parse( timeString );
        } catch (ParseException e) {

        }
        formatter.setTimeZone(TimeZone.getTimeZone(sGateWayTimeZone));
        timeString = formatter.format(gmtDate);

        Utilities.getCountdownText(this, gmtDate);


        return timeString;
    }

    /**
     * Removing the callbacks and clearing the handler lets the runnable's finally block see null
     * and stop reposting itself.
     */
    private void stopTestModeCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(updateCountdown);
            countdownHandler = null;
        }
    }

    /**
     * Stops any running loop first so only one refresh cycle is ever posted, then runs the first
     * update at once.
     */
    private void startTestModeCountdown() {
        stopTestModeCountdown();
        countdownHandler = new Handler();
        updateCountdown.run();
    }

    /**
     * Shows the time left until test-mode expiry and reposts itself every 500 ms on
     * countdownHandler; with no expiry string it stops the loop instead.
     */
    private Runnable updateCountdown = new Runnable() {
        @Override
        public void run() {
            try {
                if(testModeRemainingTimeString != null) {
                    testModeRemainingTime.setText(Utilities.getCountdownText(ArmingOverlayActivity.this, GmtToDlcTime(testModeRemainingTimeString)));
                }
                else {
                    stopTestModeCountdown();
                }
            }
            finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                if(countdownHandler != null) // need to check here, since previous call may have stopped
                    countdownHandler.postDelayed(updateCountdown, COUNTDOWN_UPDATE_INTERVAL);
            }
        }
    };

    /**
     * Only "test-mode-expiry" changes matter here. The value is cut at its first comma, so "A,B"
     * becomes "A", and an empty result becomes null, meaning test mode ended. The UI thread then
     * shows and restarts the countdown or hides the label, and re-renders the alarm state.
     */
    @Override
    public void onDeviceChanged(DeviceChangeRequest deviceChangeRequest) {

        if("test-mode-expiry".equalsIgnoreCase(deviceChangeRequest.getLabel())) {
            String newValue = deviceChangeRequest.getNewValue();
            int commaIndex = newValue.indexOf(",");
            newValue = commaIndex >= 0 ? newValue.substring(0, commaIndex) : newValue;
            testModeRemainingTimeString = newValue.length() > 0 ? newValue : null;


            runOnUiThread(new Runnable() {

                public void run() {
                    if(testModeRemainingTimeString != null) {
                        tvTestMode.setVisibility(View.VISIBLE);
                        testModeRemainingTime.setVisibility(View.VISIBLE);
                        startTestModeCountdown();
                    }
                    else {
                        tvTestMode.setVisibility(View.GONE);
                        updateAlarmState();
                        stopTestModeCountdown();
                    }
                    updateAlarmState();
                }
            });
        }

    }

    /**
     * Pending change requests are ignored; only completed changes in onDeviceChanged update the
     * overlay.
     */
    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest deviceChangeRequest) {

    }

    /**
     * Stopped change requests are ignored as well.
     */
    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest deviceChangeRequest) {

    }
}
