/*
 * Shows a video doorbell view for one device next to a panel for arming and disarming the alarm.
 * startActivity packs the device guid and optional stream URLs into the intent. onCreate reads
 * them back, hosts a VideoDoorBellFragment and looks the device up in the REST device map; arm
 * controls are enabled only when that lookup succeeds. Between onResume and onPause the activity
 * listens to DLAlarmManager, which re-renders the arm state on the UI thread, and to the bypass
 * handler. Clicks send arm state requests and slide panels open or shut, and returnFromLogin
 * repeats the device lookup and tells the fragment.
 */
package com.att.digitallife.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.AlarmBypassHandler;
import com.att.digitallife.controllers.AlarmBypassHandler.BypassRequiredListener;
import com.att.digitallife.controllers.DLAlarmManager;
import com.att.digitallife.controllers.DLAlarmManager.AlarmManagerMessagesListener;
import com.att.digitallife.fragments.videodoorbell.VideoDoorBellFragment;
import com.att.digitallife.interfaces.IForceCloseRequestListener;
import com.att.digitallife.interfaces.ILoginListener;
import com.att.digitallife.utilities.ArmStateHelper;
import com.att.digitallife.utilities.Utilities;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as click listener for the close view and for every arm panel control, as login callback,
 * as force-close target and as bypass listener, so each of these callbacks comes back to this one
 * instance.
 */
public class VideoDoorBellActivity extends BaseFragmentActivity implements OnClickListener, ILoginListener,
        IForceCloseRequestListener, BypassRequiredListener, DLAppConstants {
    private static final String TAG = "VideoDoorBellActivity";
    /**
     * Length in milliseconds of each panel slide animation built by createSlideDownAnimation and
     * createSlideUpAnimation.
     */
    private static final long ANIM_DURATION = 250;

    /**
     * These keys name both the intent extras and the saved-instance entries, so onCreate reads
     * either source the same way.
     */
    private static final String EXTRA_DEVICE_GUID = "ExtraDeviceGuid";
    private static final String EXTRA_VIDEO_URL = "ExtraVideoUrl";
    private static final String EXTRA_AUDIO_URL = "ExtraAudioUrl";

    /**
     * Both are taken from the DLAppData singleton when the activity is constructed; the bypass
     * handler is the one owned by this same alarm manager.
     */
    private DLAlarmManager dlAlarmManager = DLAppData.instance().getAlarmManager();
    private AlarmBypassHandler alarmBypassHandler = DLAppData.instance().getAlarmManager().getAlarmBypassHandler();

    private String deviceGuid;
    private String videoUrl = null;
    private String audioUrl = null;
    /**
     * Null when the device map has no entry for the guid or the lookup threw. In that case every
     * arm control is disabled and the arm state views are hidden.
     */
    private Device vdbDevice = null;

    private TextView deviceNameTextView;
    private TextView armStateTextView;
    private TextView armTypeTextView;
    /**
     * Declared as a TextView; renderAlarmState passes it to ArmStateHelper.getArmStateIconResId
     * together with the current state label.
     */
    private TextView armStateImageView;
    private View armStateTextLayout;

    /**
     * toggleArmPanel and renderAlarmState read the visibility of armRequestLayout and disarmView
     * to tell which panel is open. The hide methods switch them between VISIBLE and INVISIBLE.
     */
    private View armRequestLayout;
    private View disarmView;
    private View disarmingProgressLayout;
    private View stayView;
    private View awayView;
    private View instantView;
    private View armStatusLayout;

    /**
     * The URLs are added only as a pair. For example, if url is set and audioUrl is null, neither
     * extra is written, so onCreate reads null for both.
     */
    public static void startActivity(Context ctx, String deviceGuid, String url, String audioUrl) {
        Intent intent = new Intent(ctx, VideoDoorBellActivity.class);
        intent.putExtra(EXTRA_DEVICE_GUID, deviceGuid);
        if (url != null && audioUrl != null) {
            intent.putExtra(EXTRA_VIDEO_URL, url);
            intent.putExtra(EXTRA_AUDIO_URL, audioUrl);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to whichever one the isPortrait resource selects for the current
        // configuration.
        if (getResources().getBoolean(R.bool.isPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_vdb);
        DLAppData.instance().refreshClock(false);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Find Views
        armStateTextView = (TextView) findViewById(R.id.armStateTextView);
        armTypeTextView = (TextView) findViewById(R.id.armTypeTextView);
        armStateImageView = (TextView) findViewById(R.id.armStateImageView);
        deviceNameTextView = (TextView) findViewById(R.id.deviceNameTextView);
        armStateTextLayout = findViewById(R.id.armStateTextLayout);

        armRequestLayout = findViewById(R.id.armRequestLayout);
        disarmView = findViewById(R.id.armDisarmView);
        disarmingProgressLayout = findViewById(R.id.disarmingProgressLayout);
        stayView = findViewById(R.id.armStayTextView);
        awayView = findViewById(R.id.armAwayTextView);
        instantView = findViewById(R.id.armInstantTextView);
        armStatusLayout = findViewById(R.id.armStatusLayout);

        // Set Listeners
        disarmView.setOnClickListener(this);
        stayView.setOnClickListener(this);
        awayView.setOnClickListener(this);
        instantView.setOnClickListener(this);
        armStatusLayout.setOnClickListener(this);

        // Saved state wins over intent extras, so the guid and URLs survive recreation. If neither
        // source has a guid, it stays null and the activity finishes below.
        if (savedInstanceState != null) {
            deviceGuid = savedInstanceState.getString(EXTRA_DEVICE_GUID);
            videoUrl = savedInstanceState.getString(EXTRA_VIDEO_URL);
            audioUrl = savedInstanceState.getString(EXTRA_AUDIO_URL);
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                deviceGuid = b.getString(EXTRA_DEVICE_GUID);
                videoUrl = b.getString(EXTRA_VIDEO_URL);
                audioUrl = b.getString(EXTRA_AUDIO_URL);
            }
        }

        if (deviceGuid != null) {
            findViewById(R.id.closeView).setOnClickListener(this);
            // The fragment is registered under VideoDoorBellFragment.TAG so that returnFromLogin
            // can find it again. Because replace runs on every onCreate with a guid, a recreated
            // activity installs a new fragment instance.
            getSupportFragmentManager().beginTransaction().replace(R.id.vdb_fragment_holder,
                    VideoDoorBellFragment.newInstance(deviceGuid, false, false, videoUrl, audioUrl, true),
                    VideoDoorBellFragment.TAG).commit();

            // Any exception from the lookup is swallowed and vdbDevice stays null, which is
            // handled exactly like an unknown guid.
            try {
                vdbDevice = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceGuid);
            } catch (Exception e) {
            }
            // An empty name is shown when there is no device. returnFromLogin repeats this
            // enabling and visibility block, so the two must be changed together.
            deviceNameTextView.setText(Utilities.getInstance().updateTextCase(vdbDevice != null ? vdbDevice.getAttributeValue("name") : ""));

            disarmView.setEnabled(vdbDevice != null);
            stayView.setEnabled(vdbDevice != null);
            awayView.setEnabled(vdbDevice != null);
            instantView.setEnabled(vdbDevice != null);
            armStatusLayout.setEnabled(vdbDevice != null);
            armStateImageView.setVisibility(vdbDevice != null ? View.VISIBLE : View.GONE);
            armStateTextLayout.setVisibility(vdbDevice != null ? View.VISIBLE : View.GONE);
        } else {
            // deviceGuid is always null in this branch, so the log prints null.
            Log.e(TAG, "DeviceGuid[" + deviceGuid + "] were not found. Finishing the Activity");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the same three values that onCreate restores; null URLs are stored as null and
        // come back as null.
        outState.putString(EXTRA_DEVICE_GUID, deviceGuid);
        outState.putString(EXTRA_VIDEO_URL, videoUrl);
        outState.putString(EXTRA_AUDIO_URL, audioUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Alarm manager messages listener
     */
    private AlarmManagerMessagesListener alarmManagerMessagesListener = new AlarmManagerMessagesListener() {
        @Override
        public void updateAlarmState() {
            armRequestLayout.post(new Runnable() {
                @Override
                public void run() {
                    renderAlarmState();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so updates arrive only while the
        // activity is in the foreground. The renderAlarmState call at the end catches any change
        // missed while paused.
        dlAlarmManager.addListener(alarmManagerMessagesListener);
        alarmBypassHandler.setBypassRequiredListener(this);

        // A bypass request that was raised while no listener was set is shown as soon as the
        // activity resumes.
        if (alarmBypassHandler.isBypassRequested()) {
            alarmBypassHandler.showBypassDialog(this);
        }

        renderAlarmState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dlAlarmManager.removeListener(alarmManagerMessagesListener);
        alarmBypassHandler.removeBypassRequestedListener();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeView) {
            // The refresh is passed the current session flag before the close decides whether to
            // open the main screen.
            DLAppData.instance().refreshClock(DLAppData.instance().isSessionAlive);
            // The device could not be loaded while a session is alive: open the main screen
            if (vdbDevice == null && DLAppData.instance().isSessionAlive) {
                Intent intent = new Intent(VideoDoorBellActivity.this, DigitalLifeMainActivity.class);
                intent.putExtra("APP_VERSION",
                        Utilities.getInstance().readPreferences("app_version", VideoDoorBellActivity.this));
                intent.putExtra("NO_QUICK_LOGIN_PERMISSION", false);
                startActivity(intent);
            }
            finish();

        } else if (v.getId() == R.id.armStayTextView) {
            // After each request the panel is toggled. If ArmStateHelper already reports arming or
            // disarming, toggleArmPanel only announces that it is busy, and the panel is then
            // closed by the next renderAlarmState.
            requestArmStateChange("Stay");
            toggleArmPanel();

        } else if (v.getId() == R.id.armAwayTextView) {
            requestArmStateChange("Away");
            toggleArmPanel();

        } else if (v.getId() == R.id.armInstantTextView) {
            requestArmStateChange("Instant");
            toggleArmPanel();

        } else if (v.getId() == R.id.armDisarmView) {
            // "Home" is the state label sent to disarm.
            requestArmStateChange("Home");
            toggleArmPanel();

        } else if (v.getId() == R.id.armStatusLayout) {
            toggleArmPanel();

        }
    }

    /**
     * The expected implementation for this action listener is to dismiss the Activity immediately
     */
    @Override
    public void onForceCloseRequested() {
        finish();
    }

    private void toggleArmPanel() {
        // The panel cannot be opened or closed while arming or disarming is in progress.
        // Accessibility services instead announce the busy string and the arming or disarming
        // string, joined by a comma.
        if (!ArmStateHelper.isArming() && !ArmStateHelper.isDisarming()) {
            // An open panel is always closed first. Only when both panels are closed is one
            // opened, the disarm panel if the system is armed and the arm request panel otherwise.
            if (disarmView.getVisibility() == View.VISIBLE) {
                hideDisarmLayout();
            } else if (armRequestLayout.getVisibility() == View.VISIBLE) {
                hideArmRequestView();
            } else if (ArmStateHelper.isArmed()) {
                showDisarmView();
            } else {
                showArmRequestView();
            }
        } else {
            armStatusLayout.announceForAccessibility(getString(R.string.busy) + ","
                    + getString(ArmStateHelper.isArming() ? R.string.arming : R.string.disarming));
        }
    }

    private void requestArmStateChange(String newArmState) {
        // This empty check runs before any flags are set, so an empty label changes nothing on
        // DLAppData.
        if (StringUtils.isEmpty(newArmState)) {
            Log.e(TAG, "Arm state change request on wrong current arm state");
            return;
        }

        // A request is sent only when the target differs from the current label, ignoring case;
        // for example "Stay" while the current label is "stay" sends nothing. The DLAppData flags
        // are set before processAlarm is called, with an empty second argument and this activity.
        if (!newArmState.equalsIgnoreCase(ArmStateHelper.getCurrentSystemStateLabel())) {
            DLAppData.instance().setOperation(newArmState);
            DLAppData.instance().didIArmUsingThisDevice = true;
            DLAppData.instance().didIArmUsingArmingPage = false;
            dlAlarmManager.processAlarm(newArmState, "", this);
        }
    }

    @SuppressLint("DefaultLocale")
    private void renderAlarmState() {
        String currentState = ArmStateHelper.getCurrentSystemStateLabel();
        // The text and icon are left unchanged when the label is empty or the literal string
        // "null". The arming and disarming checks below still run on that label.
        if (!StringUtils.isEmpty(currentState) && !currentState.equals("null")) {
            ArmStateHelper.getArmStateIconResId(currentState, armStateImageView, this);
            armStateTextView.setText(Utilities.getInstance().updateTextCase(ArmStateHelper.getArmStateText(this, currentState)));
            armTypeTextView.setText(Utilities.getInstance().updateTextCase(ArmStateHelper.getArmStateTypeText(this, currentState)));
        }

        boolean isArming = ArmStateHelper.isArming(currentState);
        boolean isDisarming = ArmStateHelper.isDisarming(currentState);

        if (isDisarming) {
            disarmingProgressLayout.setVisibility(View.VISIBLE);
        } else {
            disarmingProgressLayout.setVisibility(View.GONE);
        }

        if (isArming || isDisarming) {
            // While the state is in transition, the type text grows horizontally from 0 to full
            // width every 1000 ms and repeats without end; clearAnimation stops it once the state
            // settles.
            Animation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
            anim.setDuration(1000);
            anim.setRepeatMode(Animation.RESTART);
            anim.setRepeatCount(Animation.INFINITE);
            armTypeTextView.startAnimation(anim);
        } else {
            armTypeTextView.clearAnimation();
        }

        // Close any open arm panel
        if (disarmView.getVisibility() == View.VISIBLE) {
            hideDisarmLayout();
        } else if (armRequestLayout.getVisibility() == View.VISIBLE) {
            hideArmRequestView();
        }
    }

    private Animation createSlideDownAnimation() {
        // The view slides down from one of its own heights above its position (-1.0) to its
        // resting place (0.0).
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(ANIM_DURATION);
        return anim;
    }

    private Animation createSlideUpAnimation() {
        // The mirror of the slide-down: the view moves from its resting place up by one of its own
        // heights.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        anim.setDuration(ANIM_DURATION);
        return anim;
    }

    private void showDisarmView() {
        // The view is made visible before the animation starts so that it is drawn while it
        // slides. Accessibility focus moves to it only when the slide has finished.
        disarmView.setVisibility(View.VISIBLE);
        Animation show = createSlideDownAnimation();
        show.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animation animation) {
                if (disarmView != null) {
                    disarmView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                }
            }
        });
        disarmView.startAnimation(show);
    }

    private void hideDisarmLayout() {
        // The view stays VISIBLE until the slide-up ends. A toggle within those 250 ms still sees
        // it as open and starts another hide.
        Animation hide = createSlideUpAnimation();
        hide.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (disarmView != null) {
                    disarmView.setVisibility(View.INVISIBLE);
                }
            }
        });
        disarmView.startAnimation(hide);
    }

    private void showArmRequestView() {
        // The same ordering as showDisarmView: make the view visible, slide it down, then move
        // accessibility focus to it when the animation ends.
        armRequestLayout.setVisibility(View.VISIBLE);
        Animation show = createSlideDownAnimation();
        show.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animation animation) {
                armRequestLayout.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });
        armRequestLayout.startAnimation(show);
    }

    private void hideArmRequestView() {
        // As in hideDisarmLayout, the view is set INVISIBLE only in onAnimationEnd, so it counts
        // as open while the slide runs.
        Animation hide = createSlideUpAnimation();
        hide.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (armRequestLayout != null) {
                    armRequestLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        armRequestLayout.startAnimation(hide);
    }

    @Override
    public void onBypassRequired(AlarmBypassHandler bypassHandler) {
        // The dialog is shown over this activity whenever the handler reports that a bypass is
        // needed.
        bypassHandler.showBypassDialog(this);
    }

    @Override
    public void returnFromLogin(boolean accepted) {
        // After a refused login nothing changes. After an accepted one the device is looked up
        // again, because it may have been missing before the login.
        if (accepted) {
            vdbDevice = null;
            try {
                vdbDevice = DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get(deviceGuid);
            } catch (Exception e) {
            }

            deviceNameTextView.setText(Utilities.getInstance().updateTextCase(vdbDevice != null ? vdbDevice.getAttributeValue("name") : ""));
            disarmView.setEnabled(vdbDevice != null);
            stayView.setEnabled(vdbDevice != null);
            awayView.setEnabled(vdbDevice != null);
            instantView.setEnabled(vdbDevice != null);
            armStatusLayout.setEnabled(vdbDevice != null);
            armStateImageView.setVisibility(vdbDevice != null ? View.VISIBLE : View.GONE);
            armStateTextLayout.setVisibility(vdbDevice != null ? View.VISIBLE : View.GONE);

            // The arm state is redrawn, then the fragment is found by the tag used when it was
            // committed and is told about the login. If no fragment is found, the call is skipped.
            renderAlarmState();
            Fragment f = getSupportFragmentManager().findFragmentByTag(VideoDoorBellFragment.TAG);
            if (f != null) {
                ((VideoDoorBellFragment) f).onLoggedIn();
            }
        }
    }
}
