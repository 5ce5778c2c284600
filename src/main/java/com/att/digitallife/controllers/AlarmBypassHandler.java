/*
 * Holds a pending bypass request and drives the dialog that resolves it. postResult stores the
 * device list and operation and notifies the required-listener, whose owner then calls
 * showBypassDialog. The dialog, found again by TAG, reports the user's choice to bypassSelection.
 * That method hands the choice to the alarm manager, notifies the matching listener and clears the
 * stored state through reset.
 */
package com.att.digitallife.controllers;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.att.digitallife.application.DLAppData;
import com.att.digitallife.dialogs.BypassDialogFragment;

import org.apache.commons.lang.StringUtils;

/**
 * The type Alarm bypass handler is used to:-
 * 1> register different listeners
 * 2> Post the bypass results when device is waiting to bypass
 * 3> display bypass popup to user
 * 4> handle user action taken on bypass popup and report back to clients using listeners.
 */
public class AlarmBypassHandler implements BypassDialogFragment.BypassDialogListener {

    /**
     * Used as the fragment manager tag, so showBypassDialog and forceCloseBypassDialog look up the
     * same dialog, and showBypassDialog adds a new one only when none with this tag exists.
     */
    private static final String TAG = "AlarmBypassHandler";

    public interface BypassWindowDismissListner {
        void onBypassWindowDismiss();
    }

    public interface BypassRequiredListener {
        void onBypassRequired(AlarmBypassHandler alarmBypassHandler);
    }

    public interface  BypassSelectedListener {

        void onBypassOptionSelected();
    }

    //1> listeners
    private BypassRequiredListener listener;
    private BypassWindowDismissListner bypassWindowDismissListner;
    private BypassSelectedListener bypassSelectedListener;

    private BypassDialogFragment bypassDialogFragment; // bypass pop up.

    //2> bypass result
    private boolean bypassRequested = false;
    private String bypassCSV;
    private String operation;


    /**
     * Each listener slot holds one object, so a later setter call replaces the earlier one; only
     * the required-listener can be cleared, through removeBypassRequestedListener.
     */
    public void setBypassRequiredListener(BypassRequiredListener listener) {
        this.listener = listener;
    }

    public void setBypassWindowDismissListner(BypassWindowDismissListner bypassWindowDismissListner) {
        this.bypassWindowDismissListner = bypassWindowDismissListner;
    }

    public void setBypassSelectedListener(BypassSelectedListener bypassSelectedListener) {
        this.bypassSelectedListener = bypassSelectedListener;
    }

    public void removeBypassRequestedListener() {
        listener = null;
    }

    public boolean isBypassRequested() {
        // True only when postResult has run since the last reset and both strings are non-empty.
        // StringUtils.isEmpty counts null and "" as empty, so postResult("", op) sets the flag,
        // yet this still returns false.
        return bypassRequested &&
                !StringUtils.isEmpty(bypassCSV) &&
                !StringUtils.isEmpty(operation);
    }

    public void reset() {
        bypassRequested = false;
        bypassCSV = null;
        operation = null;
    }

    @Override
    public void bypassSelection(int bpNum, String bpIDs, String operation) {
        // 0 applies the operation with the chosen device IDs, 1 applies it with an empty ID list,
        // and 2 sends "Home" with an empty list; any other value reaches only reset. reset runs
        // after every branch, so isBypassRequested is false once the user has answered.
        switch (bpNum) {
            case 0:
                DLAppData.instance().getAlarmManager().processAlarm(operation, bpIDs);
                DLAppData.instance().setCmdAckListener(false);
                if (null != bypassSelectedListener) {
                    bypassSelectedListener.onBypassOptionSelected();
                }
                break;
            case 1:
                DLAppData.instance().getAlarmManager().processAlarm(operation, "");
                break;
            case 2:
                DLAppData.instance().getAlarmManager().processAlarm("Home", "");
                DLAppData.instance().setCmdAckListener(false);
                if (null != bypassWindowDismissListner) {
                    bypassWindowDismissListner.onBypassWindowDismiss();
                }
                break;
        }
        reset();
    }

    public void postResult(String bypassCSV, String operation) {
        bypassRequested = true;
        this.bypassCSV = bypassCSV;
        this.operation = operation;
        if (listener != null) {
            listener.onBypassRequired(this);
        }
    }

    public void showBypassDialog(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // The listener is set before show so the user's choice comes back here. When a dialog with
        // this tag already exists it is only refreshed, and nothing happens if this handler holds
        // no reference to it.
        if (fragment == null) {
            bypassDialogFragment = BypassDialogFragment.newInstance(bypassCSV, operation);
            bypassDialogFragment.setBypassDialogListener(this);
            bypassDialogFragment.setCancelable(false);
            bypassDialogFragment.show(activity.getSupportFragmentManager(), TAG);
        } else if (bypassDialogFragment != null) {
            bypassDialogFragment.refreshView();
        }
    }

    public void forceCloseBypassDialog(FragmentActivity activity) {
        DialogFragment bpf = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (bpf != null) {
            // The cast holds for dialogs added by showBypassDialog. dismissAllowingStateLoss also
            // works after the activity has saved its state, where a plain dismiss would throw.
            bpf.dismissAllowingStateLoss();
        }
    }
}
