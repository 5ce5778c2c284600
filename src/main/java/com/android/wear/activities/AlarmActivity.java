/*
 * Shows and changes the state of the home security system from the watch. On create it finds the
 * device of type "digital-life-system" in the shared DLWearAppData device list and reads its
 * "system-status" attribute. From that status it picks which panel of the ViewFlipper to show:
 * alarming alert, arming progress, bypass list or a status summary. Arm and disarm taps show a
 * spinning progress panel and send an "alarm" message carrying the previous and next states
 * through sendMessage. Callbacks from BaseActivity redraw the screen when this device changes,
 * open a PIN pad or fill the bypass list. lastSystemState holds the last status drawn, and
 * operation holds the last requested mode, which the bypass confirmation sends again.
 */
package com.android.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.pojo.DevicesDataMap;
import com.android.wear.utilities.DLWearAppData;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AlarmActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlArmingOptions, rlDisArmingOptions, rlSystemStatus, rlCancel;
    private LinearLayout llSystemStatus, llArmingDisarming, llArmAway, llArmStay, llArmInstant, llDisarmOption,llDisarmedParent, llSystemAlarmingAlert, llBypass, llDismiss,llBypassLayout;

    private TextView tvSystemStatus, tvNextStatus, tvCancel, tvCancelAlarm,tvDismissAlarm;
    private TextView ftvSystemStatus, ftvNextStatus;
    private ListView listView;

    private Animation slide_in_right, slide_out_left;
    private ViewFlipper viewflip;

    /**
     * lastSystemState is the status last drawn and is what outgoing messages name as the previous
     * state; operation is the mode last passed to preprocessAlarm; bypassCSV is the part after '&'
     * in the latest bypass payload.
     */
    private String lastSystemState, operation, bypassCSV;

    /**
     * Set in onCreate to the system device; every status read and every device-change match goes
     * through it.
     */
    private DevicesDataMap alarmDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);


        viewflip = (ViewFlipper) findViewById(R.id.viewflip);

        llDisarmedParent = (LinearLayout) findViewById(R.id.llDisarmedParent);
        llSystemAlarmingAlert = (LinearLayout) findViewById(R.id.llSystemAlarmingAlert);
        tvCancelAlarm = (TextView) findViewById(R.id.tvCancelAlarm);
        tvDismissAlarm = (TextView) findViewById(R.id.tvDismissAlarm);
        llSystemStatus = (LinearLayout) findViewById(R.id.llSystemStatus);
        rlSystemStatus = (RelativeLayout) findViewById(R.id.rlSystemStatus);
        ftvSystemStatus = (TextView) findViewById(R.id.ftvSystemStatus);
        tvSystemStatus = (TextView) findViewById(R.id.tvSystemStatus);

        rlArmingOptions = (RelativeLayout) findViewById(R.id.rlArmingOptions);
        llArmAway = (LinearLayout) findViewById(R.id.llArmAway);
        llArmStay = (LinearLayout) findViewById(R.id.llArmStay);
        llArmInstant = (LinearLayout) findViewById(R.id.llArmInstant);

        rlDisArmingOptions = (RelativeLayout) findViewById(R.id.rlDisArmingOptions);
        llDisarmOption = (LinearLayout) findViewById(R.id.llDisarmOption);

        llArmingDisarming = (LinearLayout) findViewById(R.id.llArmingDisarming);
        rlCancel = (RelativeLayout) findViewById(R.id.rlCancel);
        tvNextStatus = (TextView) findViewById(R.id.tvNextStatus);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        ftvNextStatus = (TextView) findViewById(R.id.ftvNextStatus);

        llBypassLayout = (LinearLayout) findViewById(R.id.llBypassLayout);
        llBypass = (LinearLayout) findViewById(R.id.llBypass);
        llDismiss = (LinearLayout) findViewById(R.id.llDismiss);
        listView = (ListView) findViewById(R.id.listView1);

        // Loaded once and reused by resetLayout whenever a slide transition is requested.
        slide_out_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_out_left);
        slide_in_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_in_right);

        rlSystemStatus.setOnClickListener(this);
        llArmAway.setOnClickListener(this);
        llArmStay.setOnClickListener(this);
        llArmInstant.setOnClickListener(this);

        rlCancel.setOnClickListener(this);
        llDisarmOption.setOnClickListener(this);

        llBypass.setOnClickListener(this);
        llDismiss.setOnClickListener(this);
        tvCancelAlarm.setOnClickListener(this);
        tvDismissAlarm.setOnClickListener(this);

        // The loop does not stop at the first match, so if several devices have this type the last
        // one in the list is used.
        for (DevicesDataMap devicesDataMap : DLWearAppData.getInstance().getDevicesArrayList()) {
            if ("digital-life-system".equalsIgnoreCase(devicesDataMap.getDeviceType())) {
                alarmDevice = devicesDataMap;
            }
        }
        // Without the device there is no status to read, so the screen closes; the return keeps
        // refreshUI from reading attributes of a null device.
        if (null == alarmDevice) {
            finish();
            return;
        }

        // lastSystemState is still null here, so this first call always draws a panel and sets
        // lastSystemState before any click can use it.
        refreshUI();
    }

    // Expected format: "item1#item2#...&bypassCSV"
    private void populateListView(String delimitedString) {
        // Exactly two parts are needed, or the call changes nothing. Example: "Door#Window&12,15"
        // gives list rows Door and Window and sets bypassCSV to "12,15".
        String[] bypassListAndBypassCSV = delimitedString.split("&");
        if (2 == bypassListAndBypassCSV.length) {
            String[] bypassList = bypassListAndBypassCSV[0].split("#");
            bypassCSV = bypassListAndBypassCSV[1];
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AlarmActivity.this, R.layout.bypass_list_view, android.R.id.text1, bypassList);
            listView.setAdapter(adapter);
            resetLayout(llBypassLayout, false);
        }
    }

    /**
     * Sets llDisarmedParent visible and the alarming alert gone before showing currentView, so
     * passing llSystemAlarmingAlert still leaves it visible. The flipper's old animation is
     * cleared, then either slides or none are set, so the switch is animated only when
     * reloadAminationNeeded is true.
     */
    private void resetLayout(View currentView, Boolean reloadAminationNeeded) {

        llDisarmedParent.setVisibility(View.VISIBLE);
        llSystemAlarmingAlert.setVisibility(View.GONE);

        currentView.setVisibility(View.VISIBLE);
        viewflip.clearAnimation();
        if (reloadAminationNeeded) {
            viewflip.setInAnimation(slide_in_right);
            viewflip.setOutAnimation(slide_out_left);
        } else {
            viewflip.setOutAnimation(null);
            viewflip.setInAnimation(null);

        }

        // Looks up the child by its index in the flipper, so currentView must be one of the
        // flipper's children.
        viewflip.setDisplayedChild(viewflip.indexOfChild(currentView));
    }

    /**
     * Shows the progress panel with "arming" or "disarming" text. It registers the cancel listener
     * again because transitionSystemState removes it.
     */
    private void armTheSystem(String nextState, boolean isArming) {
        resetLayout(llArmingDisarming, true);
        if (isArming) {
            tvNextStatus.setText(getResources().getString(R.string.arming));
        } else {
            tvNextStatus.setText(getResources().getString(R.string.disarming));
        }
        armingAnimation(true);
        rlCancel.setOnClickListener(this);
        tvCancel.setVisibility(View.VISIBLE);
        ftvNextStatus.setText(getString(R.string.close_unicode));
    }

    /**
     * operation is recorded even when nothing is sent. The message is "previous#next"; for
     * example, status "Home" and choice "Away" send the bytes of "Home#Away". Choosing the state
     * the system is already in sends nothing.
     */
    private void preprocessAlarm(String nextState) {
        operation = nextState;
        if (!lastSystemState.equalsIgnoreCase(nextState)) {
            sendMessage("alarm", (lastSystemState + "#" + nextState).getBytes());
        }
    }

    /**
     * Only the three arm modes send anything. For example, status "Home", mode "Away" and CSV
     * "12,15" send "Home#Away#12,15". A null nextState fails all three checks, so nothing is sent.
     */
    private void preprocessAlarmWithBypassCSV(String nextState, String byPassCSV) {
        if ("Away".equalsIgnoreCase(nextState) || "Instant".equalsIgnoreCase(nextState) || "Stay".equalsIgnoreCase(nextState)) {

            sendMessage("alarm", (lastSystemState + "#" + nextState + "#" + byPassCSV).getBytes());
        }
    }

    /**
     * Shows progress that cannot be cancelled, because the cancel listener is removed and its
     * label hidden. The icon is a lock or an unlock glyph, depending on isLocked.
     */
    private void transitionSystemState(String message, boolean isLocked) {
        resetLayout(llArmingDisarming, true);
        tvNextStatus.setText(message);
        armingAnimation(true);
        rlCancel.setOnClickListener(null);
        tvCancel.setVisibility(View.INVISIBLE);
        if (isLocked) {
            ftvNextStatus.setText(getString(R.string.close_unicode));
        } else {
            ftvNextStatus.setText(getString(R.string.unlocked_unicode));
        }
    }

    /**
     * Reads from alarmDevice's attributes, which holds only after onCreate has found the device.
     */
    private String getSystemState() {
        return DLWearAppData.getInstance().getAttributeValue("system-status", alarmDevice.getAttributes());
    }

    /**
     * Skips the redraw when the status matches the last drawn one, ignoring case, so repeated
     * device-change events for the same status leave the current panel alone.
     */
    private void refreshUI() {
        String newSystemState = getSystemState();
        if (null == lastSystemState || !lastSystemState.equalsIgnoreCase(newSystemState)) {
            updateUiForSystemState(newSystemState);
        }
    }

    /**
     * lastSystemState is updated first, so later comparisons and outgoing messages use the new
     * status. The checks run in order: any status containing ALARM, POLICE, FIRE or MEDICAL shows
     * the alert before the exact "Home ExitDelay" and "Home Bypass" matches are tried.
     */
    private void updateUiForSystemState(String newSystemState) {
        lastSystemState = newSystemState;

        if (StringUtils.containsIgnoreCase(newSystemState, "ALARM") || StringUtils.containsIgnoreCase(newSystemState, "POLICE") || StringUtils.containsIgnoreCase(newSystemState, "FIRE") || StringUtils.containsIgnoreCase(newSystemState, "MEDICAL")) {
            resetLayout(llSystemAlarmingAlert,false);
        } else if ("Home ExitDelay".equalsIgnoreCase(newSystemState)) {
            transitionSystemState("ARMING", false);
        } else if ("Home Bypass".equalsIgnoreCase(newSystemState)) {
            resetLayout(llBypassLayout, false);
        } else {

            resetLayout(llSystemStatus, false);
            if ("Home".equalsIgnoreCase(newSystemState)) {
                ftvSystemStatus.setText(getResources().getString(R.string.unlocked_unicode));
                tvSystemStatus.setText(getString(R.string.disarmed));
            } else {
                // Any armed status that contains neither "Away" nor "Stay" is shown as "armed"
                // plus the raw status with the instant icon. For example, "Instant" shows the
                // armed text followed by " Instant".
                if (StringUtils.containsIgnoreCase(newSystemState, "Away")) {
                    tvSystemStatus.setText(getResources().getString(R.string.armed) + " Away");
                    ftvSystemStatus.setText(getResources().getString(R.string.armAway_unicode));
                } else if (StringUtils.containsIgnoreCase(newSystemState, "Stay")) {
                    tvSystemStatus.setText(getResources().getString(R.string.armed) + " Stay");

                    ftvSystemStatus.setText(getResources().getString(R.string.armStay_unicode));
                } else {
                    tvSystemStatus.setText(getResources().getString(R.string.armed) + " " + newSystemState);
                    ftvSystemStatus.setText(getResources().getString(R.string.armInstant_unicode));
                }
                tvSystemStatus.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Looks up the ring image on each call and loads a new rotation each time it starts.
     */
    private void armingAnimation(boolean isOn) {
        ImageView ivArmOuterCircle = (ImageView) findViewById(R.id.ivArmOuterCircleAnimation);
        if (isOn) {
            Animation rotation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.anim_custom_progress_bar_rotate);
            ivArmOuterCircle.setVisibility(View.VISIBLE);
            ivArmOuterCircle.startAnimation(rotation);
        } else {
            ivArmOuterCircle.clearAnimation();
            ivArmOuterCircle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap deviceChangeRequestDataMap) {

        // Changes to other devices are ignored. The Thread object is used only as a Runnable:
        // runOnUiThread calls its run, which calls the inner runnable on the UI thread without
        // starting a new thread.
        if (deviceChangeRequestDataMap.getDeviceGuid().equalsIgnoreCase(alarmDevice.getDeviceGuid())) {
            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {
                    refreshUI();
                }
            }));
        }

    }

    @Override
    protected void showPinPadorBypassList(boolean isPinPad, final String content) {

        // A PIN request opens PinPadActivity for a result handled in onActivityResult; otherwise
        // content is a bypass payload and is parsed on the UI thread.
        if (isPinPad) {
            startActivityForResult(new Intent(getApplicationContext(), PinPadActivity.class), PIN_REQUEST_ACTIVITY_CODE);
        } else {
            runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {
                    populateListView(content);
                }
            }));
        }
    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(boolean paFlag) {
    }

    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alertsList) {
    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap csDataMap, boolean hasImage) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data from the PIN request is taken as a PIN, whatever the result
        // code; the "pin" extra is sent as an "alarmpin" message.
        if (requestCode == PIN_REQUEST_ACTIVITY_CODE && null != data) {
            sendMessage("alarmpin", data.getStringExtra("pin").getBytes());
        } else {
            //If pin wasn't entered, need to reset the screen
            updateUiForSystemState(getSystemState());
        }
    }

    @Override
    public void onGoogleApiConnect() {

    }

    @Override
    public void onClick(View v) {
        // From "Home" the tap offers the arm options; from any other status it offers disarm.
        if (v.getId() == R.id.rlSystemStatus) {
            if ("Home".equalsIgnoreCase(lastSystemState)) {
                resetLayout(rlArmingOptions, true);
            } else {
                resetLayout(rlDisArmingOptions, true);
            }
        } else if (v.getId() == R.id.llArmAway) {
            armTheSystem("Away", true);
            preprocessAlarm("Away");
        } else if (v.getId() == R.id.llArmStay) {
            armTheSystem("Stay", true);
            preprocessAlarm("Stay");
        } else if (v.getId() == R.id.llArmInstant) {
            armTheSystem("Instant", true);
            preprocessAlarm("Instant");
        } else if (v.getId() == R.id.llDisarmOption) {
            armTheSystem("Home", false);
            preprocessAlarm("Home");
        } else if (v.getId() == R.id.rlCancel) {
            // Calls updateUiForSystemState directly, because refreshUI would skip the redraw while
            // lastSystemState still equals the device status.
            updateUiForSystemState(getSystemState());
        } else if (v.getId() == R.id.llBypass) {
            // Confirming a bypass sends the mode stored in operation again, together with the
            // bypassCSV taken from the payload.
            armTheSystem(operation, true);
            preprocessAlarmWithBypassCSV(operation, bypassCSV);
        } else if (v.getId() == R.id.llDismiss) {
            // Dismissing the bypass list and cancelling an alarm both request the "Home" state.
            armTheSystem("Home", false);
            preprocessAlarm("Home");
        }else if (v.getId() == R.id.tvCancelAlarm) {
            armTheSystem("Home", false);
            preprocessAlarm("Home");
        } else if (v.getId() == R.id.tvDismissAlarm) {
        }
    }

	@Override
	protected void updateAmbientDisplay() {
		
	}
}
