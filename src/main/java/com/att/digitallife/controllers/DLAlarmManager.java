/*
 * Sends arm, disarm and bypass commands for the first gateway on a background thread, reads the
 * returned status, and opens a PIN pad when the server asks for one; a correct PIN re-sends the
 * stored operation. It also listens to device data changes: for the alarm-manager device,
 * system-status changes refresh AlarmManagerMessagesListeners, may send an urgent broadcast, reset
 * the bypass handler and may call the cancel listener, while command-result changes feed the
 * bypass handler. isProcessAlarmSuccess is set by each command outcome and cleared by the next
 * system-status change. DLAppData.commandOperation carries the pending operation between these
 * paths. initEserviceListener must be called before any changes arrive, and a cancel listener
 * should be registered first, because the PIN-cancel path and a "home" status call it directly.
 */
package com.att.digitallife.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.att.app2.core.api.rest.data.AlarmManager.AlarmByPassList;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class handles the processing of the alarm state. It sets the listeners
 * and notifies them according to the alarm state.
 * 
 */

public class DLAlarmManager implements IDeviceChangeListener {
    /**
     * REST manager, fetched again on every processAlarm call and then reused by the PIN pad and by
     * authenticatePin.
     */
    private DataManager manager;

    /**
     * Stays false if registration threw, so a later initEserviceListener call tries again; once it
     * is true, further calls do nothing.
     */
    private boolean isListenerSet = false;
    /**
     * A HashSet, so adding the same listener twice still gives only one updateAlarmState call per
     * notification.
     */
    private Set<AlarmManagerMessagesListener> listeners = new HashSet<AlarmManagerMessagesListener>();
    /**
     * Id of the first gateway, captured in processAlarm and reused when the PIN is authenticated.
     */
    private String guid;
    /**
     * Holds only one listener: each call to addThermostatScheduleChangeListener replaces the
     * previous one.
     */
    private ThermostatScheduleUpdateListener thermostatScheduleUpdateListener;
    /**
     * Shared by addSystemStateCancelAlarmListener and addPinPadCancelListener; whichever was
     * called last wins.
     */
    private AlarmManagerSystemStateCancelListener cancelListener;
    /**
     * Set when a PIN pad opens and cleared when a PIN is entered; the cancel path leaves it
     * unchanged, so callers reset it through setShowingPinPad.
     */
    private boolean showingPinPad = false;
    /**
     * Written by each command outcome and by PIN cancel; read and then cleared by onDeviceChanged
     * on every system-status change of the alarm manager.
     */
    private boolean isProcessAlarmSuccess = false;
    /**
     * A list, so duplicates are kept, and each entry gets exactly one success or failure callback
     * per finished command.
     */
    private ArrayList<AlarmManagerStateUpdateListener> alarmManagerStateUpdateListener = new ArrayList<AlarmManagerStateUpdateListener>();

    // Registers this manager once as a device data change listener.
    public void initEserviceListener() {

        if (!isListenerSet) {
            try {
                DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
                isListenerSet = true;
            }
            catch (RuntimeException e) {
                Log.e("ALARM MANAGER", e.getMessage());
            }
        }

    }// end of initEserviceListener()

    /**
     * One handler for the whole manager: processBypassWindow feeds it, and it is reset whenever
     * the stored status is not "Home Bypass".
     */
    private AlarmBypassHandler alarmBypassHandler = new AlarmBypassHandler();

    /**
     * This asynctask sends the request to set the alarm manager state.
     * 
     * @param passedoperation - Operation to be carried out at the request
     * @param bypass - The sensors to be bypassed, if any
     */
    public synchronized void processAlarm(final String passedoperation, final String bypass) {
        // Storing the operation lets authenticatePin re-send the same command after a PIN, and
        // lets onDeviceChanged handle command-result only while this value is non-null.
        DLAppData.instance().commandOperation = passedoperation;
        manager = DLAppData.instance().getRestManager();
        // An empty gateway list makes get(0) throw here on the caller's thread, before any
        // background task starts.
        guid = manager.getUserService().getUserDetails().getGateways().get(0).getId();

        // The request runs on a pool thread, and onPostExecute runs on the UI thread, where toasts
        // and listener calls are allowed.
        new AsyncTask<String, Void, BaseMessageLong>() {

            @Override
            protected BaseMessageLong doInBackground(String... params) {
                // Returned unchanged when setAlarm throws, so onPostExecute judges the failure by
                // this placeholder's status.
                BaseMessageLong result = new BaseMessageLong();
                try {
                    AlarmByPassList body = new AlarmByPassList();
                    body.setBypass(params[1]);
                    // Raised before the request so that processBypassWindow accepts bypass
                    // command-results for this command; every failure path below lowers it again.
                    DLAppData.instance().setCmdAckListener(true);
                    // params[0] is the operation and params[1] the bypass list; the operation is
                    // upper-cased, so "home" is sent as "HOME".
                    result = manager.setAlarm(guid, params[0].toUpperCase(), body);
                }
                catch (Exception e) {
                    DLAppData.instance().setCmdAckListener(false);
                    LLog.w("NETWORK ERROR:  " + e.getMessage());
                    isProcessAlarmSuccess = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(BaseMessageLong result) {
                try {
                    // A missing result or status skips all status checks and falls through to the
                    // generic arm/disarm failure toast.
                    if (result != null && result.status != null) {
                        if (result.status.equals("0")) { // 0 = success
                            // Only a pending "Home" operation notifies listeners immediately and
                            // clears the stored operation; other operations wait for the later
                            // system-status change.
                            if ("Home".equals(DLAppData.instance().getOperation())) {
                                notifyListeners();
                                DLAppData.instance().setOperation(null);
                            }
                            isProcessAlarmSuccess = true;
                        }
                        else if (result.status.equals("403.400")) {
                            DLAppData.instance().setCmdAckListener(false);
                            isProcessAlarmSuccess = false;
                            displayPinPad(manager, guid, false);
                        }
                        else if (result.status.equals("403.500")) {
                            DLAppData.instance().setCmdAckListener(false);
                            isProcessAlarmSuccess = false;
                            displayPinPad(manager, guid, false);
                        }
                        else if (result.status.equals("403.300")) {
                            DLAppData.instance().setCmdAckListener(false);
                            Toast.makeText(DigitalLifeMainActivity.mainActivity, R.string.session_expire, Toast.LENGTH_LONG)
                                    .show();
                            isProcessAlarmSuccess = false;
                        }
                        else if (result.status.equals("403.700")) { // 403.700 = plese setup pin
                            DLAppData.instance().setCmdAckListener(false);
                            Toast.makeText(DigitalLifeMainActivity.mainActivity, R.string.setupPinMessage,
                                    Toast.LENGTH_LONG).show();
                            isProcessAlarmSuccess = false;
                        }
                        else {
                            DLAppData.instance().setCmdAckListener(false);
                            Toast.makeText(DigitalLifeMainActivity.mainActivity, result.message, Toast.LENGTH_SHORT).show();
                            isProcessAlarmSuccess = false;
                        }
                    }
                    else {
                        DLAppData.instance().setCmdAckListener(false);
                        Toast.makeText(DigitalLifeMainActivity.mainActivity, R.string.alarmArmOrDisarmFailure, Toast.LENGTH_SHORT)
                                .show();
                        isProcessAlarmSuccess = false;
                    }
                }
                catch (Exception e) {
                    DLAppData.instance().setCmdAckListener(false);
                    LLog.d("NETWORK ISSUE", e.toString());
                    isProcessAlarmSuccess = false;
                }
                // This runs only after the outcome is fixed, so every state listener sees the
                // final value of isProcessAlarmSuccess.
                if (alarmManagerStateUpdateListener != null) {
                    if (isProcessAlarmSuccess) {
                        for (AlarmManagerStateUpdateListener listener : alarmManagerStateUpdateListener) {
                            listener.stateUpdateSuccess();
                        }
                    }
                    else {
                        for (AlarmManagerStateUpdateListener listener : alarmManagerStateUpdateListener) {
                            listener.stateUpdateFailed();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { passedoperation, bypass });

    }// end of processAlarm()

    /**
     * This asynctask sends the request to set the alarm manager state.
     * 
     * @param passedoperation - Operation to be carried out at the request
     * @param bypass - The sensors to be bypassed, if any
     * @param context - Context used for dialogs and messages
     */
    public synchronized void processAlarm(final String passedoperation, final String bypass, Context context) {
        DLAppData.instance().commandOperation = passedoperation;
        manager = DLAppData.instance().getRestManager();
        guid = manager.getUserService().getUserDetails().getGateways().get(0).getId();
        // A weak reference keeps the pending task from holding the Context alive; get() can return
        // null once that Context has been collected.
        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);

        new AsyncTask<String, Void, BaseMessageLong>() {

            @Override
            protected BaseMessageLong doInBackground(String... params) {
                BaseMessageLong result = new BaseMessageLong();
                try {
                    AlarmByPassList body = new AlarmByPassList();
                    body.setBypass(params[1]);
                    DLAppData.instance().setCmdAckListener(true);
                    result = manager.setAlarm(guid, params[0].toUpperCase(), body);
                }
                catch (Exception e) {
                    LLog.w("NETWORK ERROR:  " + e.getMessage());
                    isProcessAlarmSuccess = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(BaseMessageLong result) {
                try {
                    // This may be null; it is passed on as it is to the toasts and the PIN pad
                    // below.
                    Context context = contextWeakReference.get();
                    if (result != null && result.status != null) {
                        if (result.status.equals("0")) { // 0 = success
                            if ("Home".equals(DLAppData.instance().getOperation())) {
                                notifyListeners();
                                DLAppData.instance().setOperation(null);
                            }
                            isProcessAlarmSuccess = true;
                        }
                        else if (result.status.equals("403.400")) {
                            DLAppData.instance().setCmdAckListener(false);
                            isProcessAlarmSuccess = false;
                            // This PIN pad uses the caller's Context rather than the main
                            // activity.
                            displayPinPad(manager, guid, false, context);
                        }
                        else if (result.status.equals("403.500")) {
                            DLAppData.instance().setCmdAckListener(false);
                            isProcessAlarmSuccess = false;
                            displayPinPad(manager, guid, false, context);
                        }
                        else if (result.status.equals("403.300")) {
                            DLAppData.instance().setCmdAckListener(false);
                            Toast.makeText(context, R.string.session_expire, Toast.LENGTH_LONG).show();
                            isProcessAlarmSuccess = false;
                        }
                        else if (result.status.equals("403.700")) { // 403.700 = plese setup pin
                            DLAppData.instance().setCmdAckListener(false);
                            Toast.makeText(context, R.string.setupPinMessage, Toast.LENGTH_LONG).show();
                            isProcessAlarmSuccess = false;
                        }
                        else {
                            DLAppData.instance().setCmdAckListener(false);
                            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                            isProcessAlarmSuccess = false;
                        }
                    }
                    else {
                        DLAppData.instance().setCmdAckListener(false);
                        Toast.makeText(context, R.string.alarmArmOrDisarmFailure, Toast.LENGTH_SHORT).show();
                        isProcessAlarmSuccess = false;
                    }
                }
                catch (Exception e) {
                    DLAppData.instance().setCmdAckListener(false);
                    LLog.d("NETWORK ISSUE", e.toString());
                    isProcessAlarmSuccess = false;
                }
                if (alarmManagerStateUpdateListener != null) {
                    if (isProcessAlarmSuccess) {
                        for (AlarmManagerStateUpdateListener listener : alarmManagerStateUpdateListener) {
                            listener.stateUpdateSuccess();
                        }
                    }
                    else {
                        for (AlarmManagerStateUpdateListener listener : alarmManagerStateUpdateListener) {
                            listener.stateUpdateFailed();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { passedoperation, bypass });

    }// end of processAlarm()

    /**
     * Reports the last command outcome until the next system-status change of the alarm manager
     * clears it.
     */
    public boolean isProcessAlarmSuccess() {
        return isProcessAlarmSuccess;
    }// end of isProcessAlarmSuccess()

    // Display the PIN pad.
    private void displayPinPad(DataManager manager, String guid, boolean isWrongPin, Context context) {
        showingPinPad = true;
        // Keeps at most one PIN dialog: the one stored in DLAppData is dismissed and then replaced
        // by the new dialog.
        if (DLAppData.instance().getPinPadDialog() != null) {
            DLAppData.instance().getPinPadDialog().dismiss();
        }
        DigitalLifePinPadDialog dialog = new DigitalLifePinPadDialog(context, isWrongPin, "");
        DLAppData.instance().setPinPadDialog(dialog);
        dialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {
            @Override
            public void onUserPinEntered(String pin) {
                showingPinPad = false;
                // The PIN is checked asynchronously; on success the stored operation is sent
                // again.
                authenticatePin(context, pin);
            }// end of onUserPinEntered()

            @Override
            public void onUserPinCanceled() {
                // Cancel marks the command as failed, tells the cancel listener and refreshes the
                // alarm state listeners.
                isProcessAlarmSuccess = false;
                cancelListener.onCancelPinPadListener();
                notifyListeners();
            }// end of onUserPinCanceled()
        });
        // Not cancelable, so the dialog is closed only through its own enter and cancel callbacks.
        dialog.setCancelable(false);
        dialog.show();
    }// end of displayPinPad()

    /**
     * Same flow as the overload above, but it always uses the main activity as the Context.
     */
    private void displayPinPad(DataManager manager, String guid, boolean isWrongPin) {
        if (DLAppData.instance().getPinPadDialog() != null) {
            DLAppData.instance().getPinPadDialog().dismiss();
        }
        showingPinPad = true;
        DigitalLifePinPadDialog dialog = new DigitalLifePinPadDialog(DigitalLifeMainActivity.mainActivity, isWrongPin, "");
        DLAppData.instance().setPinPadDialog(dialog);
        dialog.setDigitalLifePinPadDialogListener(new DigitalLifePinPadDialog.DigitalLifePinPadDialogListener() {
            @Override
            public void onUserPinEntered(String pin) {
                showingPinPad = false;
                authenticatePin(DigitalLifeMainActivity.mainActivity, pin);
            }// end of onUserPinEntered()

            @Override
            public void onUserPinCanceled() {
                isProcessAlarmSuccess = false;
                cancelListener.onCancelPinPadListener();
                notifyListeners();
            }// end of onUserPinCanceled()
        });
        dialog.setCancelable(false);
        dialog.show();

    }// end of displayPinPad()


    // Authenticate the entered PIN.
    private void authenticatePin(Context context, final String pin) {

        // If the Context is collected before the response arrives, the response is dropped: no
        // toast and no re-send.
        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
        new AsyncTask<Void, Void, BaseMessageString>() {

            @Override
            protected BaseMessageString doInBackground(Void... params) {
                // Stays null when the call throws, which leads to the failure toast.
                BaseMessageString response = null;
                try {
                    response = manager.authenticatePin(guid, pin);
                }
                catch (Exception e) {
                    LLog.w("NETWORK ERROR:  " + e.getMessage());
                }
                return response;
            }

            @Override
            protected void onPostExecute(BaseMessageString response) {
                super.onPostExecute(response);
                Context context = contextWeakReference.get();
                if (context != null) {
                    if (response != null) {
                        if (response.status.equals("0")) {
                            // Re-sends with an empty bypass through the overload without a
                            // Context, which refreshes the manager and guid and uses the main
                            // activity for any further PIN pad.
                            processAlarm(DLAppData.instance().commandOperation, ""); // Success = 0!
                        }
                        else if (response.status.equals("403.423")) { // Show the pin pad again as a wrong pin
                            // A wrong PIN reopens the pad in wrong-PIN mode with the same Context.
                            displayPinPad(manager, guid, true, context);
                        }
                        else {
                            Toast.makeText(context, R.string.alarmArmOrDisarmFailure, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(context, R.string.alarmArmOrDisarmFailure, Toast.LENGTH_LONG).show();
                    }
                }
            }// end of onPostExecute()
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }// end of authenticatePin()

    /**
     * The IDeviceChangeListener function for device changes
     */
    @Override
    public void onDeviceChanged(DeviceChangeRequest dcr) {
        // Only changes to the alarm-manager device reach this block; the alert and schedule checks
        // below apply to every device.
        if (dcr.getDeviceId().equals(DLAppData.instance().getAlarmManagerID())) {

            if (dcr.getLabel().equals("system-status")) {
                // Any status except "Home Bypass" clears the pending operation, which ends the
                // window in which command-result values are processed.
                if (!"Home Bypass".equals(dcr.getNewValue())) {
                    DLAppData.instance().commandOperation = null;
                }
                // A case-insensitive substring test, so any value containing "alarm" in any letter
                // case sends the urgent broadcast.
                if (dcr.getNewValue().toLowerCase().contains("ALARM".toLowerCase())) {
                    sendAlarmReceivedBroadcast();
                }

                notifyListeners();

                // Reads the stored attribute rather than this request's value; the bypass handler
                // is reset unless the store still says "Home Bypass".
                if (!DLAppData.instance().getDeviceDataController().getAlarmManagerDevice().getAttributeValue("system-status").equals("Home Bypass")) {
                    alarmBypassHandler.reset();
                }

                if ("home".equalsIgnoreCase(dcr.getNewValue())) {
                    cancelListener.onCancelAlarmListener();
                }

                // If a set alarm command was successful.
                if (isProcessAlarmSuccess) {
                    // A status of Home ExitDelay, home, Away, Stay or Instant, in any letter case,
                    // right after a successful command triggers the main activity's check.
                    if ("Home ExitDelay".equalsIgnoreCase(dcr.getNewValue()) ||
                            "home".equalsIgnoreCase(dcr.getNewValue()) ||
                            "Away".equalsIgnoreCase(dcr.getNewValue()) ||
                            "Stay".equalsIgnoreCase(dcr.getNewValue()) ||
                            "Instant".equalsIgnoreCase(dcr.getNewValue())) {
                        DigitalLifeMainActivity.mainActivity.toForeSeeOrNotToForesee();
                    }
                }

                // The flag is used up, so only the first system-status change after a successful
                // command can trigger the check above.
                isProcessAlarmSuccess = false;
            }
            else if ("command-result".equals(dcr.getLabel()) && DLAppData.instance().commandOperation != null) {
                DigitalLifeMainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processBypassWindow(dcr.getNewValue());
                    }
                });

            }

        }
        // An alert label from DEVICE_ALERTS on a device that is not displayable also sends the
        // urgent broadcast.
        if (isNonUrgentAlert(dcr.getLabel())) {

            if (!Utilities.getInstance().isDeviceDisplayable(dcr.getDeviceId())) {
                sendAlarmReceivedBroadcast();
            }
        }
        if ("schedule-modification".equalsIgnoreCase(dcr.getLabel())) {

            // The listener is read on the UI thread, so a listener replaced in between is the one
            // that gets called.
            DigitalLifeMainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (thermostatScheduleUpdateListener != null) {
                        thermostatScheduleUpdateListener.onScheduleChangeListener();
                    }
                }
            });


        }


    }

    /**
     * No action is taken when a change request stops or is pending.
     */
    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest dcr) {
    }

    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest dcr) {

    }


    public interface AlarmManagerMessagesListener {
        void updateAlarmState();
    }

    /**
     * Adding the same listener again has no effect.
     */
    public void addListener(AlarmManagerMessagesListener l) {
        listeners.add(l);
    }

    public void removeListener(AlarmManagerMessagesListener l) {
        listeners.remove(l);
    }

    /**
     * Null entries are skipped, and a HashSet can hold one null.
     */
    private void notifyListeners() {
        for (AlarmManagerMessagesListener l : listeners) {
            if (l != null) {
                l.updateAlarmState();
            }
        }
    }

    /**
     * The broadcast carries only the fixed action, with no extras, and is sent through the
     * application context.
     */
    private void sendAlarmReceivedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("app2.digitallife.att.com.digitallifeapp2.urgent");
        DigitalLifeApplication.getAppContext().sendBroadcast(intent);
    }

    private void processBypassWindow(String newCommandResultValue) {
        // Only a value containing "Bypass" while the ack flag is raised is parsed. It is split on
        // "!" and its third field on "=", so "a!b!dev=7" passes "7" to the handler; a value with
        // fewer fields, or with no "=" in its third field, throws.
        if (newCommandResultValue.contains("Bypass") && DLAppData.instance().getCmdAckListener()) {
            String[] results = newCommandResultValue.split("!");
            // Get the alarm manager bypass device
            String[] joinDevices = results[2].split("=");
            alarmBypassHandler.postResult(joinDevices[1], DLAppData.instance().commandOperation);
        }
    }


    /**
     * Gets one success or failure callback at the end of each processAlarm run.
     */
    public interface AlarmManagerStateUpdateListener {

        void stateUpdateSuccess();

        void stateUpdateFailed();

    }// end of AlarmManagerStateUpdateListener()

    /**
     * Duplicates are allowed, and each copy is called on every outcome.
     */
    public void addTAlarmManagerStateUpdateListener(AlarmManagerStateUpdateListener mAlarmManagerStateUpdateListener) {
        alarmManagerStateUpdateListener.add(mAlarmManagerStateUpdateListener);
    }// end of addTAlarmManagerStateUpdateListener()

    /**
     * List.remove drops only the first matching entry.
     */
    public void removeAlarmMangerStateupdateListner(AlarmManagerStateUpdateListener mAlarmManagerStateUpdateListener) {
        alarmManagerStateUpdateListener.remove(mAlarmManagerStateUpdateListener);
    }// end of removeAlarmMangerStateupdateListner()

    public void addThermostatScheduleChangeListener(ThermostatScheduleUpdateListener updateListener) {
        this.thermostatScheduleUpdateListener = updateListener;
    }

    public interface ThermostatScheduleUpdateListener {
        void onScheduleChangeListener();
    }

    public void addSystemStateCancelAlarmListener(AlarmManagerSystemStateCancelListener mListener) {
        this.cancelListener = mListener;
    }// end of addSystemStateCancelAlarmListener()

    /**
     * onCancelAlarmListener fires when the status becomes "home"; onCancelPinPadListener fires
     * when the PIN pad is cancelled.
     */
    public interface AlarmManagerSystemStateCancelListener {
        void onCancelAlarmListener();

        void onCancelPinPadListener();
    }// end of AlarmManagerSystemStateCancelListener()

    /**
     * add pinpad cancel pressed listener here.
     */
    public void addPinPadCancelListener(AlarmManagerSystemStateCancelListener listener) {
        cancelListener = listener;
    }// end of addPinPadCancelListener()

    /**
     * A case-insensitive linear scan of DEVICE_ALERTS; a label that is not in the list returns
     * false.
     */
    private boolean isNonUrgentAlert(String deviceChangeEvent) {
        for (int x = 0; x < DLAppConstants.DEVICE_ALERTS.length; ++x) {
            if (DLAppConstants.DEVICE_ALERTS[x].equalsIgnoreCase(deviceChangeEvent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same handler instance is returned for the whole life of this manager.
     */
    public AlarmBypassHandler getAlarmBypassHandler() {
        return alarmBypassHandler;
    }


    public boolean isShowingPinPad() {
        return showingPinPad;
    }

    public void setShowingPinPad(boolean showingPinPad) {
        this.showingPinPad = showingPinPad;
    }

}
