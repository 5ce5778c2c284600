/*
 * Renders a home-screen widget for a security alarm system and sends arm, disarm and skip-delay
 * commands. The widget shows one of several panels: disarmed, arming options, countdown or arming,
 * armed, disarm confirmation, or an alarm alert. It switches between them with a ViewFlipper and
 * visibility changes, chosen by updateUiForSystemState from the device's "system-status"
 * attribute. refreshUI starts RunUpdateTask, which re-renders only when that state differs from
 * lastSystemState. Taps and swipes end in preprocessAlarm, which records the operation on
 * DLAppData and hands it to DLAlarmManager. The countdown fields are static and shared by every
 * instance, and the DLAppData arming flags steer which panel an exit-delay or bypass state
 * produces.
 */
package com.att.digitallife.homewidgets;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.view.GestureDetectorCompat;

import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.User.Gateway;
import com.att.app2.core.util.LLog;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.asynctasks.AppReportingAsyncTask;
import com.att.digitallife.controllers.AlarmBypassHandler;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.customviews.CustomSemiCircleDrawable;
import com.att.digitallife.customviews.CustomToolTipPopupWindow;
import com.att.digitallife.utilities.DefaultFontTypefaceTextView;
import com.att.digitallife.utilities.Utilities;

import org.apache.commons.lang.StringUtils;

/**
 * Receives alarm-manager updates through updateAlarmState, bypass-window dismissals through
 * onBypassWindowDismiss, and clicks on its own child views through onClick.
 */
public class NewAlarmWidget extends BaseOneWayHomeWidgetLayout implements DLAlarmManager.AlarmManagerMessagesListener, AlarmBypassHandler.BypassWindowDismissListner, View.OnClickListener {

    /**
     * Marker stored in lastSystemState to force a re-render: it never equals a reported state, so
     * the next RunUpdateTask always calls updateUiForSystemState. When passed to
     * updateArmStatusIcon it falls through to the locked icon.
     */
    private final static String PENDING_ALARM = "Pending";
    private final static String TAG_ALARM_CANCEL = "alarm-cancel";
    private final static String TAG_ALARM_SKIP_COUNTDOWN = "alarm-skip-countdown";
    /**
     * Static, so one timer, one remaining count and one counting flag are shared by all instances.
     * startCountDown uses bIsCounting to resume from the current count instead of reloading the
     * exit delay.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Remaining countdown in seconds. It starts at 30 and is reloaded from
     * getExitDelayForCountDown whenever a count starts fresh, finishes or is cancelled.
     */
    private static int countdown = 30;
    private static boolean bIsCounting = false;
    /**
     * Last state passed to updateUiForSystemState, or a forced value such as PENDING_ALARM or
     * "Home ExitDelay". RunUpdateTask compares against it to skip redundant re-renders.
     */
    private String lastSystemState;
    private DLAlarmManager dlAlarmManager;
    private Gateway gateway;
    /**
     * Tick length in milliseconds, so the countdown drops by one each second.
     */
    private final int countdown_interval = 1000;
    private ViewFlipper flip;
    private GestureDetectorCompat mDetector;
    private View.OnTouchListener gestureListener;
    private ImageView viewCurved;
    private Animation slide_in_right, slide_in_left, slide_out_left, slide_out_right;
    private RelativeLayout rlDisarming, rlArmingStatus, rlCancelConfirmation;
    private LinearLayout llDisarmed, llDisarmedText, llDisarmingInProgress, llDisarmConfirmation, llArmingOptions, llArmingCountDown, llArmAway, llArmStay, llArmInstant, llChooseArmingMode, llSkipCountdownRoot;
    private TextView ivHelpIcon;
    private DefaultFontTypefaceTextView ftvArmStatus;
    private LinearLayout llDisarmedParent, llSystemAlarmingAlert;
    private TextView tvCountDown, tvArmingProgressStatus, tvArmedState;
    private Button btnCancelAlarm, btnSkipCountdown, btnConfirmCancelAlarm, btnContinue, btnCancelDisarm, btnConfirmDisarm;
    private TextView tvInstantOption, tvAwayOption, tvStayOption;
    /**
     * The most recent state-refresh task. refreshUI cancels an unfinished one before starting
     * another.
     */
    private RunUpdateTask runUpdate;
    private CustomToolTipPopupWindow tooltip;


    public NewAlarmWidget(Context context) {
        super(context);
    }

    public NewAlarmWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateAlarmState() {
        // Reloads the device's attributes from the shared device map so getSystemState sees
        // current values. On failure the previous attributeList is kept.
        if (device != null) {
            try {
                attributeList = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(device.getDeviceGuid()).getAttributes();
            } catch (Exception e) {
            }
        }
        // After the PIN pad has been shown, the state is set to the marker so refreshUI re-renders
        // even if the system state string has not changed.
        if (dlAlarmManager != null && dlAlarmManager.isShowingPinPad()) {
            lastSystemState = PENDING_ALARM;
            dlAlarmManager.setShowingPinPad(false);
            refreshUI();
        }
    }

    /**
     * Method to initialize components
     */
    @Override
    protected void initializeComponents() {
        try {
            // Uses the first gateway of the user. If the lookup fails, gateway stays null, and
            // every later use checks for null first.
            gateway = DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0);
        } catch (Exception e) {
        }
        tooltip = new CustomToolTipPopupWindow(context);


        // Registers this widget with the shared alarm manager. clearResources removes the listener
        // again.
        dlAlarmManager = DLAppData.instance().getAlarmManager();
        dlAlarmManager.initEserviceListener();
        dlAlarmManager.addListener(this);
        dlAlarmManager.getAlarmBypassHandler().setBypassWindowDismissListner(this);

        flip = (ViewFlipper) findViewById(R.id.viewflip);
        // Swipes on the root view go to MyGestureDetector, which switches panels on a fling.
        mDetector = new GestureDetectorCompat(context, new MyGestureDetector());

        gestureListener = new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over the touch stream, so a horizontal swipe
                // reaches the detector instead of scrolling the container.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return mDetector.onTouchEvent(event);
            }

        };

        FrameLayout llRoot = (FrameLayout) findViewById(R.id.llRoot);
        llRoot.setOnTouchListener(gestureListener);

        slide_in_left = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_right);
        slide_in_right = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_left);

        viewCurved = (ImageView) findViewById(R.id.viewCurved);

        // The semicircle is 300dp wide. sideSpace is the view width minus that, and bottomSpace is
        // half of 200dp, i.e. 100dp. Both curved views get drawables with identical geometry.
        float semiCircularWidth = Utilities.getInstance().getPixelFromDp(300);
        float sideSpace = (viewCurved.getWidth() - semiCircularWidth);
        float bottomSpace = Utilities.getInstance().getPixelFromDp(200) / 2;

        viewCurved.setImageDrawable(new CustomSemiCircleDrawable(getResources().getColor(R.color.colorPrimary1), sideSpace, bottomSpace, semiCircularWidth));
        ImageView viewCurved2 = (ImageView) findViewById(R.id.viewCurved2);
        viewCurved2.setImageDrawable(new CustomSemiCircleDrawable(getResources().getColor(R.color.colorPrimary1), sideSpace, bottomSpace, semiCircularWidth));

        llDisarmed = (LinearLayout) findViewById(R.id.llDisarmed);
        llDisarmedParent = (LinearLayout) findViewById(R.id.llDisarmedParent);
        rlDisarming = (RelativeLayout) findViewById(R.id.rlDisarming);
        llDisarmedText = (LinearLayout) findViewById(R.id.llDisarmedText);
        llDisarmingInProgress = (LinearLayout) findViewById(R.id.llDisarmingInProgress);
        llDisarmConfirmation = (LinearLayout) findViewById(R.id.llDisarmConfirmation);
        llArmingOptions = (LinearLayout) findViewById(R.id.llArmingOptions);
        llArmAway = (LinearLayout) findViewById(R.id.llArmAway);
        llArmStay = (LinearLayout) findViewById(R.id.llArmStay);
        llArmInstant = (LinearLayout) findViewById(R.id.llArmInstant);
        llChooseArmingMode = (LinearLayout) findViewById(R.id.llChooseArmingMode);
        tvInstantOption = (TextView) findViewById(R.id.tvInstantOption);
        tvAwayOption = (TextView) findViewById(R.id.tvAwayOption);
        tvStayOption = (TextView) findViewById(R.id.tvStayOption);

        ivHelpIcon = (TextView) findViewById(R.id.ivHelpIcon);
        llArmingCountDown = (LinearLayout) findViewById(R.id.llArmingCountDown);
        llSkipCountdownRoot = (LinearLayout) findViewById(R.id.llSkipCountdownRoot);
        tvArmingProgressStatus = (TextView) findViewById(R.id.tvArmingProgressStatus);
        rlArmingStatus = (RelativeLayout) findViewById(R.id.rlArmingStatus);
        rlCancelConfirmation = (RelativeLayout) findViewById(R.id.rlCancelConfirmation);
        btnCancelAlarm = (Button) findViewById(R.id.btnCancelAlarm);
        btnSkipCountdown = (Button) findViewById(R.id.btnSkipCountdown);
        btnConfirmCancelAlarm = (Button) findViewById(R.id.btnConfirmCancelAlarm);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        tvArmedState = (TextView) findViewById(R.id.tvArmedState);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        ftvArmStatus = (DefaultFontTypefaceTextView) findViewById(R.id.ftvArmStatus);
        btnCancelDisarm = (Button) findViewById(R.id.btnCancelDisarm);
        btnConfirmDisarm = (Button) findViewById(R.id.btnConfirmDisarm);
        llSystemAlarmingAlert = (LinearLayout) findViewById(R.id.llSystemAlarmingAlert);

        // Starts on the disarmed panel without animation, stops both rotating glows and puts the
        // hidden armed layout back at translation 0. The state-based update below then adjusts
        // this.
        resetLayout(llDisarmedParent, false);
        clearArmingDisarmingAnimation();
        slideHiddenArmedLayout(false, false);

        llArmAway.setOnClickListener(this);
        llArmInstant.setOnClickListener(this);
        llArmStay.setOnClickListener(this);
        ftvArmStatus.setOnClickListener(this);
        llDisarmed.setOnClickListener(this);
        rlDisarming.setOnClickListener(this);
        viewCurved.setOnClickListener(this);
        llArmingCountDown.setOnClickListener(this);
        ivHelpIcon.setOnClickListener(this);
        btnCancelAlarm.setOnClickListener(this);
        btnSkipCountdown.setOnClickListener(this);
        btnConfirmCancelAlarm.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        btnCancelDisarm.setOnClickListener(this);
        btnConfirmDisarm.setOnClickListener(this);

        TextView tvTestMode = (TextView) findViewById(R.id.tvTestMode);
        // A test-mode label is visible only when DLAppData reports test mode.
        if (DLAppData.instance().isDLCInTestMode())
            tvTestMode.setVisibility(VISIBLE);
        else
            tvTestMode.setVisibility(GONE);

        try {
            // Initial render from the current "system-status". If it throws, the trace is printed
            // and the widget keeps the default disarmed layout set above.
            String systemState = getSystemState();
            updateUiForSystemState(systemState);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The skip-countdown area is shown only when the gateway reports an end-exit-delay
        // capability of at least 1. INVISIBLE rather than GONE keeps its space in the layout.
        if (gateway != null && gateway.getCapabilities().getEndExitDelay() >= 1)
            llSkipCountdownRoot.setVisibility(VISIBLE);
        else
            llSkipCountdownRoot.setVisibility(INVISIBLE);
    }

    /*********
     * Added for accessibility label update
     * ********/
    private void setAccesibilityLabels() {
        // Sets a spoken description only in accessibility mode, and only while the plain disarmed
        // panel is showing. Otherwise the parent is excluded from accessibility.
        if (!Utilities.isInAccessibilityMode(context))
            return;

        if (getVisibleLayout() == llDisarmed) {
            llDisarmedParent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            llDisarmedParent.setContentDescription(getResources().getString(R.string.your_security_system_setting) + " " + getResources().getString(R.string.disarmed) + getResources().getString(R.string.accessibility_tapToArm));
        } else {
            llDisarmedParent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Method to reset layout
     */
    private void resetLayout(View viewToShow, Boolean isAnimated) {
        // Hides both top-level containers, then shows the requested view. For the three flipper
        // children, it also shows their parent and moves the flipper to that child, sliding in
        // from the right when animated or switching instantly with null animations. Any other
        // view, such as the alarm alert, is just made visible.
        llDisarmedParent.setVisibility(GONE);
        llSystemAlarmingAlert.setVisibility(GONE);
        viewToShow.setVisibility(VISIBLE);
        if (viewToShow == llDisarmed || viewToShow == llArmingOptions || viewToShow == llArmingCountDown) {
            llDisarmedParent.setVisibility(VISIBLE);
            flip.clearAnimation();
            if (isAnimated) {
                flip.setInAnimation(slide_in_right);
                flip.setOutAnimation(slide_out_left);
            } else {
                flip.setOutAnimation(null);
                flip.setInAnimation(null);
            }
            flip.setDisplayedChild(flip.indexOfChild(viewToShow));
        }
    }

    /**
     * Works out the panel on screen from visibilities. For example, parent visible, llDisarmed not
     * visible and countdown visible returns llArmingCountDown. The confirmation view sits inside
     * llDisarmed, so it is checked before llDisarmed. Anything outside the parent counts as the
     * alarm alert.
     */
    private View getVisibleLayout() {
        if (llDisarmedParent.getVisibility() == VISIBLE) {
            if (llDisarmed.getVisibility() == VISIBLE) {
                if (llDisarmConfirmation.getVisibility() == VISIBLE) {
                    return llDisarmConfirmation;
                }
                return llDisarmed;
            } else {
                if (llArmingCountDown.getVisibility() == VISIBLE) {
                    return llArmingCountDown;
                } else
                    return llArmingOptions;
            }
        } else {
            return llSystemAlarmingAlert;
        }
    }

    /**
     * Stops both rotating glows and hides them, so no arming or disarming spinner outlives a state
     * change.
     */
    private void clearArmingDisarmingAnimation() {
        disarmingAnimation(false);
        armingAnimation(false);
    }

    /**
     * Method to start stop disarming animation)
     */
    private void disarmingAnimation(boolean isStart) {
        // Loads a fresh rotation animation on each start. Stopping clears it and makes the glow
        // INVISIBLE, keeping its layout space.
        final ImageView ivOuterglow = (ImageView) findViewById(R.id.ivDisarmOuterCircleAnimation);
        if (isStart) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.anim_custom_progress_bar_rotate);
            ivOuterglow.setVisibility(VISIBLE);
            ivOuterglow.startAnimation(animationFadeIn);
        } else {
            ivOuterglow.clearAnimation();
            ivOuterglow.setVisibility(INVISIBLE);
        }
    }

    /**
     * Method to start stop arming animation)
     */
    private void armingAnimation(boolean isStart) {
        // Same start and stop behaviour as disarmingAnimation, applied to the glow around the
        // arming icon.
        final ImageView ivOuterglow = (ImageView) findViewById(R.id.ivArmOuterCircleAnimation);
        if (isStart) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.anim_custom_progress_bar_rotate);
            ivOuterglow.setVisibility(VISIBLE);
            ivOuterglow.startAnimation(animationFadeIn);
        } else {
            ivOuterglow.clearAnimation();
            ivOuterglow.setVisibility(INVISIBLE);
        }

    }

    /**
     * Method to update the UI according to systems
     */
    private void updateUiForSystemState(String systemState) {
        // Branch order matters, because later checks assume earlier ones failed. Any alarm,
        // police, fire or medical state shows the alert, except states that also contain
        // "Pending". A disarm sent from here whose acknowledgement is awaited shows disarming
        // until the state contains "Home". Exit delay and bypass show countdown or arming. Plain
        // "Home" shows disarmed, and anything else is treated as armed.
        lastSystemState = systemState;
        // Closes any tooltip still open.
        tooltip.dismissTooltip();
        if ((StringUtils.containsIgnoreCase(systemState, "ALARM") && !StringUtils.containsIgnoreCase(systemState, "Pending"))
                || StringUtils.containsIgnoreCase(systemState, "POLICE") || StringUtils.containsIgnoreCase(systemState, "FIRE")
                || StringUtils.containsIgnoreCase(systemState, "MEDICAL")) {
            resetLayout(llSystemAlarmingAlert, false);
            resetFlags(false);
        } else if (!systemState.contains("Home") && "Home".equalsIgnoreCase(DLAppData.instance().getOperation()) && DLAppData.instance().getCmdAckListener()) {
            updateWidgetToDisarming(true);
            resetFlags(false);
        } else if ("Home ExitDelay".equalsIgnoreCase(systemState)) {
            // Either flag means this user started the arming, so the numeric countdown runs. For
            // example, tapping Away sets both flags, then "Home ExitDelay" arrives and
            // startCountDown begins. Otherwise only the pending icon for the stored operation and
            // the arming spinner are shown.
            if ((DLAppData.instance().didIArmUsingThisDevice || DLAppData.instance().didIArmUsingArmingPage)) {
                updateWidgetToBlankCountdown();
                startCountDown();
            } else {
                updateArmStatusIcon(DLAppData.instance().getOperation(), false);
                updateWidgetToArming(true);
            }
            // The acknowledgement flag is cleared only when the state matches this exact case, not
            // on the case-insensitive match that chose the branch.
            if ("Home ExitDelay".equals(systemState))
                DLAppData.instance().setCmdAckListener(false);

        } else if ("Home Bypass".equalsIgnoreCase(systemState)) {
            // Armed from this device but not from the arming page shows the blank countdown. Armed
            // from neither shows the locked pending icon with the arming spinner. When the
            // arming-page flag is set, this branch changes no panel.
            if (DLAppData.instance().didIArmUsingThisDevice && !(DLAppData.instance().didIArmUsingArmingPage)) {
                updateArmStatusIcon(DLAppData.instance().getOperation(), false);
                updateWidgetToBlankCountdown();
            } else if (!DLAppData.instance().didIArmUsingThisDevice && !DLAppData.instance().didIArmUsingArmingPage) {
                updateArmStatusIcon(PENDING_ALARM, false);
                updateWidgetToArming(true);
            }

            if ("Home Bypass".equals(systemState))
                DLAppData.instance().setCmdAckListener(false);

        } else {
            // Disarmed and fully armed states both end any arming activity: glows stop, the timer
            // is cancelled and both arming flags are cleared.
            clearArmingDisarmingAnimation();
            cancelCountdownTimer();
            resetFlags(false);
            if ("Home".equalsIgnoreCase(systemState)) {
                // Shows the disarmed panel with its text, hiding the in-progress and confirmation
                // views that may be left from a disarm.
                resetLayout(llDisarmed, false);
                llDisarmingInProgress.setVisibility(GONE);
                llDisarmedText.setVisibility(VISIBLE);
                llDisarmConfirmation.setVisibility(GONE);
                if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
                }
            } else {

                updateWidgetToAlarmed(DLAppData.instance().didIArmUsingThisDevice, systemState);

            }

        }
        setAccesibilityLabels();

    }

    /**
     * Method to update widget to fully armed
     */
    private void updateWidgetToAlarmed(boolean isArmedBySelf, String systemState) {
        // Reuses the countdown panel as the armed view by hiding the skip button, arming status
        // and cancel confirmation.
        resetLayout(llArmingCountDown, false);
        btnSkipCountdown.setVisibility(View.INVISIBLE);
        rlArmingStatus.setVisibility(View.INVISIBLE);
        rlCancelConfirmation.setVisibility(View.INVISIBLE);
        // Gateways with monitoring type "P" show the armed string plus a mode. For example, "Away"
        // becomes the armed text + " Away", and an unmatched state is appended as is. Other
        // gateways use the self-armed strings or the raw state.
        if (gateway != null && gateway.getMonitoringType().equalsIgnoreCase("P")) {
            if (StringUtils.containsIgnoreCase(systemState, "Away"))
                tvArmedState.setText(getResources().getString(R.string.armed) + " Away");
            else if (StringUtils.containsIgnoreCase(systemState, "Stay"))
                tvArmedState.setText(getResources().getString(R.string.armed) + " Stay");
            else
                tvArmedState.setText(getResources().getString(R.string.armed) + " " + systemState);
            tvArmedState.setGravity(Gravity.CENTER);
        } else {
            if (StringUtils.containsIgnoreCase(systemState, "Away")) {
                tvArmedState.setText(getResources().getString(R.string.self_armedAway));
            } else {
                if (StringUtils.containsIgnoreCase(systemState, "Stay"))
                    tvArmedState.setText(getResources().getString(R.string.self_armedStay));
                else
                    tvArmedState.setText(systemState);
            }
            tvArmedState.setGravity(Gravity.CENTER);
        }

        // Upper-cased except for international builds.
        if (!DLAppData.instance().isInternational())
            tvArmedState.setAllCaps(true);

        // Shows the mode icon in the selected colour, then slides the hidden layout out to 200dp,
        // animated only when isArmedBySelf is true.
        updateArmStatusIcon(systemState, true);
        slideHiddenArmedLayout(true, isArmedBySelf);
    }

    /**
     * Method to show update arm status icon (state) with icon
     */
    private void updateArmStatusIcon(String armState, boolean isSelected) {
        // Matches the whole string ignoring case. "Away", "Stay" and "Instant" get their own
        // glyphs; any other value, such as "Pending" or a compound state, gets the locked glyph.
        // Selected colour marks a confirmed state, the pending colour an arming in progress.
        if ("Stay".equalsIgnoreCase(armState)) {
            ftvArmStatus.setText(getResources().getString(R.string.armStay_unicode));
        } else if ("Instant".equalsIgnoreCase(armState)) {
            ftvArmStatus.setText(getResources().getString(R.string.armInstant_unicode));
        } else if ("Away".equalsIgnoreCase(armState)) {
            ftvArmStatus.setText(getResources().getString(R.string.armAway_unicode));
        } else {
            ftvArmStatus.setText(getResources().getString(R.string.locked_unicode));
        }

        if (isSelected) {
            ftvArmStatus.setTextColor(getResources().getColor(R.color.fontUnicodeColorSelected));
        } else {
            ftvArmStatus.setTextColor(getResources().getColor(R.color.fontUnicodeColorPendingState));
        }
    }

    /**
     * Method to show hidden view
     */
    private void slideHiddenArmedLayout(Boolean isBringFirst, boolean isAnimated) {
        // A true isBringFirst moves the hidden layout to 200dp, and false moves it back to 0. When
        // animated and bringing out, it first snaps to 0, so the 500 ms slide always starts from
        // the left edge.
        final LinearLayout llHiddenArmedView = (LinearLayout) findViewById(R.id.llHiddenView);

        if (isBringFirst && isAnimated)
            llHiddenArmedView.setTranslationX(0);

        int dpToPix = 0;
        if (isBringFirst)
            dpToPix = Utilities.getInstance().getPixelFromDp(200);

        if (isAnimated) {
            llHiddenArmedView.animate().translationX(dpToPix).setDuration(500);
        } else {
            llHiddenArmedView.setTranslationX(dpToPix);
        }
    }

    /**
     * Method to update widget to armed, but state not received from cloud
     */
    private void updateWidgetToBlankCountdown() {
        // Shown right after an arm command, before the cloud confirms the exit delay. The glow
        // spins and the status reads as a countdown, but the number, skip and cancel buttons stay
        // hidden until startCountDown reveals them.
        slideHiddenArmedLayout(false, false);
        resetLayout(llArmingCountDown, false);
        armingAnimation(true);
        rlCancelConfirmation.setVisibility(View.GONE);
        rlArmingStatus.setVisibility(View.VISIBLE);
        tvArmingProgressStatus.setVisibility(View.VISIBLE);
        btnCancelAlarm.setVisibility(View.VISIBLE);
        tvArmingProgressStatus.setText(getResources().getString(R.string.arming_countdown));
        ftvArmStatus.setVisibility(View.VISIBLE);
        tvCountDown.setVisibility(View.INVISIBLE);
        btnSkipCountdown.setVisibility(View.INVISIBLE);
        btnCancelAlarm.setVisibility(View.INVISIBLE);
    }

    /**
     * Method to update widget to armed
     */
    private void updateWidgetToArming(boolean isStart) {
        // Shows the arming-in-progress text with the mode icon and no count or buttons. It is used
        // when arming was started elsewhere, for Instant arming, or after a skip or an expired
        // countdown.
        slideHiddenArmedLayout(false, false);
        resetLayout(llArmingCountDown, false);
        ftvArmStatus.setVisibility(View.VISIBLE);
        tvCountDown.setVisibility(View.INVISIBLE);
        btnSkipCountdown.setVisibility(View.INVISIBLE);
        rlArmingStatus.setVisibility(View.VISIBLE);
        btnCancelAlarm.setVisibility(View.INVISIBLE);
        tvArmingProgressStatus.setText(getResources().getString(R.string.arming_in_progress));
        tvArmingProgressStatus.setVisibility(View.VISIBLE);
        rlCancelConfirmation.setVisibility(View.INVISIBLE);
        armingAnimation(isStart);

    }

    /**
     * Method to update widget to Disarming
     */
    private void updateWidgetToDisarming(boolean isStart) {
        // Forcing lastSystemState to an exit-delay value means a following "Home" report differs
        // from it, so RunUpdateTask re-renders into the disarmed panel.
        resetLayout(llDisarmed, false);
        lastSystemState = "Home ExitDelay";
        llDisarmingInProgress.setVisibility(VISIBLE);
        llDisarmedText.setVisibility(GONE);
        llDisarmConfirmation.setVisibility(GONE);
        disarmingAnimation(isStart);
    }

    /**
     * Method to switch to disarmed state
     */
    private void switchToDisarmedWithAnimation() {
        // Hides the arming-mode labels before the flip so they do not slide along with the panel.
        // Moves back to the disarmed child with a right-in, left-out slide.
        llChooseArmingMode.setVisibility(View.INVISIBLE);
        tvAwayOption.setVisibility(View.INVISIBLE);
        tvStayOption.setVisibility(View.INVISIBLE);
        tvInstantOption.setVisibility(View.INVISIBLE);
        flip.setInAnimation(slide_in_right);
        flip.setOutAnimation(slide_out_left);
        flip.setDisplayedChild(flip.indexOfChild(llDisarmed));
    }

    /**
     * Method to switch to arming option screen
     */
    private void switchToArmingOptionsWithAnimation() {
        llChooseArmingMode.setVisibility(View.INVISIBLE);
        tvAwayOption.setVisibility(View.INVISIBLE);
        tvStayOption.setVisibility(View.INVISIBLE);
        tvInstantOption.setVisibility(View.INVISIBLE);
        // The listener is set on the shared slide-in-left animation, replacing any earlier one.
        // The arming choices fade in only once the panel has finished sliding in.
        slide_in_left.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Animation animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.anim_fade_in);
                llChooseArmingMode.setVisibility(View.VISIBLE);
                tvAwayOption.setVisibility(View.VISIBLE);
                tvStayOption.setVisibility(View.VISIBLE);
                tvInstantOption.setVisibility(View.VISIBLE);
                llChooseArmingMode.startAnimation(animationFadeIn);
                tvStayOption.startAnimation(animationFadeIn);
                tvInstantOption.startAnimation(animationFadeIn);
                tvAwayOption.startAnimation(animationFadeIn);
            }


        });
        flip.setInAnimation(slide_in_left);
        flip.setOutAnimation(slide_out_right);
        flip.setDisplayedChild(flip.indexOfChild(llArmingOptions));
    }

    /**
     * Method to switch to disarm confirmation screen
     */
    private void switchToDisarmConfirmationWithAnimation() {
        // Shows the confirmation inside the disarmed panel, then flips to it with animation. After
        // this, getVisibleLayout reports llDisarmConfirmation.
        llDisarmConfirmation.setVisibility(VISIBLE);
        llDisarmedText.setVisibility(GONE);
        llDisarmingInProgress.setVisibility(GONE);
        resetLayout(llDisarmed, true);
        setAccesibilityLabels();
    }

    private int getExitDelayForCountDown() {
        // Falls back to 30 seconds. A numeric "exit-delay" attribute such as "45" gives 45, while
        // a missing or non-numeric one keeps 30 and only logs the parse error.
        int exit_delay = 30;
        String delay = device.getAttributeValue("exit-delay");
        if (delay != null) {
            try {
                exit_delay = Integer.parseInt(delay);
            } catch (NumberFormatException e) {
                LLog.e("Number format Exception:AlarmWidget ", e);
            }
        }
        return exit_delay;
    }

    /**
     * On Tool tip click
     *
     * @param view
     * @param layoutId
     */
    private void showToolTip(View view, int layoutId) {
        // Opens the shared tooltip window anchored to the given view, with the given layout
        // resource.
        tooltip.showToolTip(view, layoutId);
    }

    /**
     * Check if the user is arming using Instant/Panic for the first time
     */
    private boolean isArmingInstantFirstTime() {
        // True only when the stored preference equals the compared literal, ignoring case. Once
        // markUserLearntInstantArming has stored "No", this returns false and the next Instant tap
        // arms.
        return Utilities.getInstance().readPreferences(PREF_USER_LEARNED_INSTANT_ARMING, context).equalsIgnoreCase("value");
    }

    private final static String PREF_USER_LEARNED_INSTANT_ARMING = "arming_instant_learnt";

    /**
     * Mark the user as learn Instant/Panic arming
     */
    private void markUserLearntInstantArming() {
        Utilities.getInstance().writePreferences(PREF_USER_LEARNED_INSTANT_ARMING, "No", context);
    }

    /**
     * Method to get the current system state
     */
    private String getSystemState() {
        // Every decision in this class reads the state from this attribute of the current device.
        return getAttributeValue("system-status");
    }

    /**
     * Method to start countdown
     */
    private void startCountDown() {
        // While a count is already running, the remaining seconds are kept, so a re-render during
        // the exit delay resumes instead of restarting. For example, 12 seconds left stays 12, not
        // the full delay.
        if (!bIsCounting) {
            countdown = getExitDelayForCountDown();
        }

        btnSkipCountdown.setVisibility(View.VISIBLE);
        btnCancelAlarm.setVisibility(View.VISIBLE);
        tvCountDown.setText(countdown + "");
        ftvArmStatus.setVisibility(View.INVISIBLE);
        tvCountDown.setVisibility(View.VISIBLE);
        try {
            // Cancels the previous timer first, because two timers would both decrement the shared
            // count.
            if (bIsCounting) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            bIsCounting = true;
            // Total duration is countdown seconds times 1000 ms. For example, a 45-second delay
            // runs 45000 ms with 1000 ms ticks. Each tick lowers countdown by one and shows it
            // only while it is zero or more.
            countDownTimer = new CountDownTimer(countdown * 1000, countdown_interval) {
                public void onTick(long millisUntilFinished) {
                    countdown = countdown - 1;
                    if (countdown >= 0) {
                        tvCountDown.setText("" + countdown);
                    }
                }

                // When time runs out, the numeric view is cleared and the count reloaded. The
                // spinner is shown only if the last rendered state is still exit delay or bypass,
                // so a state that already moved on is not overwritten.
                public void onFinish() {
                    ftvArmStatus.setVisibility(View.VISIBLE);
                    tvCountDown.setVisibility(View.INVISIBLE);
                    tvArmingProgressStatus.setText(getResources().getString(R.string.arming_in_progress));
                    btnSkipCountdown.setVisibility(View.INVISIBLE);
                    btnCancelAlarm.setVisibility(View.INVISIBLE);
                    tvCountDown.setText(getResources().getString(R.string.space_character));
                    countdown = getExitDelayForCountDown();
                    resetFlags(false);
                    if ("Home ExitDelay".equalsIgnoreCase(lastSystemState) || "Home Bypass".equalsIgnoreCase(lastSystemState))
                        updateWidgetToArming(true);
                    bIsCounting = false;
                }

            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * Method to cancel countdown timer
     */
    private void cancelCountdownTimer() {
        // Stops the shared timer if one exists, restores the icon in place of the number, hides
        // skip and cancel, reloads the count from the exit delay and clears both arming flags.
        if (countDownTimer != null)
            countDownTimer.cancel();
        ftvArmStatus.setVisibility(View.VISIBLE);
        tvCountDown.setVisibility(View.INVISIBLE);
        tvArmingProgressStatus.setText(getResources().getString(R.string.arming_in_progress));
        btnSkipCountdown.setVisibility(View.INVISIBLE);
        btnCancelAlarm.setVisibility(View.INVISIBLE);
        tvCountDown.setText(getResources().getString(R.string.space_character));
        countdown = getExitDelayForCountDown();
        resetFlags(false);
    }

    private void resetFlags(boolean isArming) {
        // Both flags always take the same value here. Only the Instant path sets the arming-page
        // flag on its own.
        DLAppData.instance().didIArmUsingThisDevice = isArming;
        DLAppData.instance().didIArmUsingArmingPage = isArming;
    }

    @Override
    public void onClick(View view) {
        // Cancel swaps the arming status for the cancel confirmation. btnContinue swaps them back
        // without sending anything.
        if (view.getId() == R.id.btnCancelAlarm) {
            rlArmingStatus.setVisibility(View.GONE);
            rlCancelConfirmation.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.btnSkipCountdown) {
            // Skipping the exit delay shows the arming spinner, stops the local count, sends the
            // skip operation and reports the action in the background.
            updateWidgetToArming(true);
            resetFlags(false);
            cancelCountdownTimer();
            preprocessAlarm("SKIP_EXIT_DELAY");
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TAG_ALARM_SKIP_COUNTDOWN);

        } else if (view.getId() == R.id.btnConfirmCancelAlarm) {
            // Confirming the cancel sends "Home", meaning disarm, and shows the disarming panel
            // until a "Home" state arrives.
            updateWidgetToDisarming(true);
            Log.d("SKG1", "fail last->CANCEL");
            resetFlags(false);
            cancelCountdownTimer();
            preprocessAlarm("Home");
            new AppReportingAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TAG_ALARM_CANCEL);

        } else if (view.getId() == R.id.btnContinue) {
            rlCancelConfirmation.setVisibility(View.GONE);
            rlArmingStatus.setVisibility(View.VISIBLE);

        } else if (view.getId() == R.id.btnCancelDisarm) {
            // Backing out of the disarm confirmation re-renders the armed view for the current
            // state.
            updateWidgetToAlarmed(true, getSystemState());
        } else if (view.getId() == R.id.btnConfirmDisarm) {
            // Shows disarming before sending "Home", so the panel changes at once while the
            // command is processed.
            updateWidgetToDisarming(true);
            preprocessAlarm("Home");
            resetFlags(false);
            cancelCountdownTimer();
        } else if (view.getId() == R.id.ftvArmStatus || view.getId() == R.id.llArmingCountDown) {
            String systemState = getSystemState();
            // Tapping the armed icon or panel offers disarming only when the current state names
            // an armed mode.
            if (StringUtils.containsIgnoreCase(systemState, "Away") || StringUtils.containsIgnoreCase(systemState, "Instant") || StringUtils.containsIgnoreCase(systemState, "Stay")) {
                switchToDisarmConfirmationWithAnimation();
            }
        } else if (view.getId() == R.id.rlDisarming || view.getId() == R.id.llDisarmed) {
            // Opens the arming choices only when the system is disarmed and the flipper is
            // actually on the disarmed panel.
            if ("Home".equalsIgnoreCase(getSystemState()) && flip.getCurrentView() == llDisarmed)
                switchToArmingOptionsWithAnimation();
        } else if (view.getId() == R.id.viewCurved) {
            // The curved view toggles between the disarmed panel and the arming choices, but only
            // while disarmed.
            if ("Home".equalsIgnoreCase(getSystemState())) {
                if (flip.getCurrentView() == llArmingOptions) {
                    switchToDisarmedWithAnimation();
                } else {
                    switchToArmingOptionsWithAnimation();
                }
            }

        } else if (view.getId() == R.id.llArmAway) {
            updateArmStatusIcon("Away", false);
            // Sets both arming flags, so the coming exit-delay state takes the countdown branch in
            // updateUiForSystemState.
            resetFlags(true);
            updateWidgetToBlankCountdown();
            preprocessAlarm("Away");
        } else if (view.getId() == R.id.llArmStay) {
            updateArmStatusIcon("Stay", false);
            resetFlags(true);
            tvCountDown.setText(getResources().getString(R.string.space_character));
            updateWidgetToBlankCountdown();
            preprocessAlarm("Stay");
        } else if (view.getId() == R.id.llArmInstant) {
            // The first qualifying tap only shows the Instant help tooltip and records it. Later
            // taps arm Instant straight to the arming spinner, without a countdown, setting only
            // the arming-page flag.
            if (isArmingInstantFirstTime()) {
                markUserLearntInstantArming();
                showToolTip(tvInstantOption, R.layout.dialog_tooltip_alarm_widget_instant_help);
            } else {
                updateArmStatusIcon("Instant", false);
                DLAppData.instance().didIArmUsingArmingPage = true;

                updateWidgetToArming(true);
                preprocessAlarm("Instant");
            }
        } else if (view.getId() == R.id.ivHelpIcon) {
            showToolTip(ivHelpIcon, R.layout.dialog_tooltip_alarm_widget_help);
        }
    }


    /**
     * Method to process alarms
     */
    private void preprocessAlarm(String operationAlarm) {

        // Records the operation globally, so updateUiForSystemState can use it to tell a pending
        // disarm from other states. A command is sent only when the current state differs from it
        // ignoring case, so "Home" while already "Home" sends nothing.
        DLAppData.instance().setOperation(operationAlarm);

        if (!getSystemState().equalsIgnoreCase(DLAppData.instance().getOperation())) {

            // isPinSet returns a Boolean that may be null, so it is checked before unboxing.
            // Without a set PIN, nothing is sent.
            if (DLAppData.instance().isPinSet() != null && DLAppData.instance().isPinSet()) {

                String pincode = "";

                dlAlarmManager.processAlarm(DLAppData.instance().getOperation(), pincode);
            }

        }
    }

    @Override
    public void refreshUI() {
        // An unfinished earlier refresh is cancelled, so only the latest task can apply a state.
        // Its onPostExecute then skips work because isCancelled is true.
        super.refreshUI();

        if (runUpdate != null) {
            if (runUpdate.getStatus() != AsyncTask.Status.FINISHED) {
                runUpdate.cancel(true);
                runUpdate = null;
            }
        }

        runUpdate = new RunUpdateTask();
        runUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private class RunUpdateTask extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // wait till view is correctly initialized
            try {
                // Polls every 50 ms on a background thread until initializeComponents has assigned
                // the views. This keeps onPostExecute from touching fields that are not yet set.
                while (llDisarmed == null) {
                    Thread.sleep(50);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reads the state once and re-renders only if nothing has been rendered yet or the
            // state changed ignoring case. This avoids restarting animations and timers on
            // identical refreshes.
            if (!isCancelled() && device != null) {
                final String finalSystemState = getSystemState();
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (lastSystemState == null || !lastSystemState.equalsIgnoreCase(finalSystemState))
                            updateUiForSystemState(finalSystemState);
                    }
                });

            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base class, which must contain every view id looked up in
        // initializeComponents.
        return R.layout.widget_alarm_new;
    }

    @Override
    public void clearResources() {
        super.clearResources();
        // Stops the shared countdown and any pending update, and leaves the alarm manager it
        // registered with in initializeComponents, when the widget releases its resources.
        cancelCountdownTimer();
        if (dlAlarmManager != null) {
            dlAlarmManager.removeListener(this);
        }
        if (runUpdate != null) {
            if (runUpdate.getStatus() != AsyncTask.Status.FINISHED)
                runUpdate.cancel(true);
            runUpdate = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Child views get the event first, then the gesture detector also sees it, so a swipe over
        // a button still flips panels. The detector's result is what is returned.
        super.dispatchTouchEvent(event);
        return mDetector.onTouchEvent(event);
    }

    /**
     * Exposes the dashboard item held by the base class.
     */
    public Item getItem() {
        return item;
    }

    /**
     * Translates horizontal flings into panel changes that depend on the panel currently visible.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {



        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets the detector keep tracking the gesture, so
            // onFling is reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            try {

                // right to left swipe
                if (e1.getX() - e2.getX() > 50) {
                    if (Math.abs(velocityX) > 50) {
                        if (getVisibleLayout() == llArmingOptions)
                            switchToDisarmedWithAnimation();
                    }
                }
                // left to right swipe
                else if (e2.getX() - e1.getX() > 50) {
                    // Left-to-right opens the arming choices from the disarmed panel. On the
                    // countdown panel it offers disarming only when neither the arming status nor
                    // the cancel confirmation is showing, which is the fully armed view.
                    if (Math.abs(velocityX) > 50) {
                        if (getVisibleLayout() == llDisarmed)
                            switchToArmingOptionsWithAnimation();
                        else if (getVisibleLayout() == llArmingCountDown && rlArmingStatus.getVisibility() != View.VISIBLE && rlCancelConfirmation.getVisibility() != View.VISIBLE)
                            switchToDisarmConfirmationWithAnimation();
                    }
                }
                return true;
            } catch (Exception e) {
                // Any exception while reading the events marks the fling as not handled instead of
                // propagating.
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Consumes scrolls so partial drags are not passed on as other gestures.
            return true;
        }
    }

    @Override
    public void onBypassWindowDismiss() {
        // After the bypass window closes, the widget shows disarming, and lastSystemState is set
        // so the next "Home" report re-renders.
        updateWidgetToDisarming(true);

    }
}
