/*
 * Broadcasts application messages, errors and fatal errors to registered listeners, and starts
 * alarm-change requests on a background executor. Each request runs as an AlarmChangeTask, whose
 * onPostExecute, on the main thread, either fires the request's callback or broadcasts a
 * PIN-required message carrying the request. The last request is kept so bypass retries can
 * re-send it. Device service updates go on to the device data controller held by DLAppData.
 */
package com.att.digitallife.controllers;

import android.os.AsyncTask;

import com.att.app2.core.callback.Callback;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.interfaces.IAppDataListener;

import java.util.ArrayList;
import java.util.List;

public class AppDataController extends BaseController {

    public List<IAppDataListener> listenerList = new ArrayList<IAppDataListener>();
    DeviceDataController deviceDataController;
    /**
     * Shared by both accessor pairs: getAlarmPin/setAlarmPin and getPin/setPin read and write this
     * same field.
     */
    private String alarmPin = "";
    private boolean cancelingAlarm;

    /**
     * Starts with an empty gateway and arm state. requestAlarmBypass changes whichever request is
     * stored here in place, so a request passed to setLastAlarmChangeRequest also receives the new
     * bypass IDs.
     */
    private AlarmChangeRequest lastAlarmChangeRequest = new AlarmChangeRequest("", "");

    private AppDataController() {
        super();
    }

    public AppDataController(DeviceDataController deviceDataController) {
        LLog.d("AppDataController created");
        this.deviceDataController = deviceDataController;
    }

    /**
     * Returns the controller owned by DLAppData rather than a static held in this class.
     */
    public static AppDataController instance() {
        return DLAppData.instance().getAppDataController();
    }

    public String getAlarmPin() {
        return alarmPin;
    }

    public void setAlarmPin(String alarmPin) {
        this.alarmPin = alarmPin;
    }

    public String getPin() {
        return alarmPin;
    }

    public void setPin(String pin) {
        alarmPin = pin;
    }

    public boolean isCancelingAlarm() {
        return cancelingAlarm;
    }

    public void setCancelingAlarm(boolean cancelingAlarm) {
        this.cancelingAlarm = cancelingAlarm;
    }

    public void cancelingAlarmFinished() {
        cancelingAlarm = false;
    }

    public void addAppDataListener(IAppDataListener appDataListener) {
        LLog.d("appDataListener added: " + appDataListener);
        // contains uses equals, so registering the same listener twice keeps one entry, and that
        // listener is notified once per message.
        if (!listenerList.contains(appDataListener))
            listenerList.add(appDataListener);
    }

    public void sendAppMessage(AppMessage appMessage) {
        LLog.d("AppDataController.sendAppMessage: called");
        // Listeners are called in registration order on the caller's thread.
        for (IAppDataListener appListener : listenerList)
            appListener.onAppMessage(appMessage);
    }

    public void sendAppError(Throwable error, String errorText) {
        LLog.d("AppDataController.sendAppError: called");
        for (IAppDataListener appListener : listenerList)
            appListener.onAppError(error, errorText);
    }

    public void sendAppFatal(Throwable error, String fatalText) {
        LLog.d("AppDataController.sendAppFatal: called");
        for (IAppDataListener appListener : listenerList)
            appListener.onAppFatal(error, fatalText);
    }

    public void requestAlarmBypass(String bypassIds, int timeoutthreshold) {
        lastAlarmChangeRequest.setBypassIds(bypassIds);
        requestAlarmChange(lastAlarmChangeRequest, timeoutthreshold);
    }

    public void checkAgainForBypassDevices(int timeoutthreshold) {
        requestAlarmChange(lastAlarmChangeRequest, timeoutthreshold);
    }

    public void requestAlarmChange(AlarmChangeRequest alarmChangeRequest, int timeoutthreshold) {
        if (alarmChangeRequest != null) {
            AlarmChangeTask alarmChangeTask = new AlarmChangeTask(alarmChangeRequest, timeoutthreshold);
            // THREAD_POOL_EXECUTOR lets several alarm tasks run at once instead of queuing on
            // AsyncTask's serial default executor; doInBackground does not read the parameter
            // array.
            alarmChangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        } else {
            // Reached only for a null request, so the message always ends in "null".
            throw new RuntimeException("Unknown request type: " + alarmChangeRequest);
        }
    }

    public void requestPinAuthentication(String operation, Callback<?> c) {
        // Not implemented
    }

    public void eserviceUpdate(DeviceChangeRequest deviceChangeRequest) {
        // Delegates through DLAppData, not through the deviceDataController field set in the
        // constructor.
        DLAppData.instance().getDeviceDataController().eserviceUpdate(deviceChangeRequest);
    }

    public void eserviceEventUpdate(DeviceChangeRequest deviceChangeRequest) {
        DLAppData.instance().getDeviceDataController().eserviceEventUpdate(deviceChangeRequest);
    }

    public AlarmChangeRequest getLastAlarmChangeRequest() {
        return lastAlarmChangeRequest;
    }

    public void setLastAlarmChangeRequest(AlarmChangeRequest lastAlarmChangeRequest) {
        this.lastAlarmChangeRequest = lastAlarmChangeRequest;
    }

    class AlarmChangeTask extends AsyncTask<String, Integer, Integer> {
        private final AlarmChangeRequest alarmChangeRequest;
        protected int timeoutThreshold;

        protected AlarmChangeTask(AlarmChangeRequest acr, int timeout) {
            alarmChangeRequest = acr;
            timeoutThreshold = timeout;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            int errorCode = result;
            // 0 runs the request's callback if one is set. -1 and -423 broadcast a PIN-required
            // message with the request as data so a listener can resubmit it, and execution then
            // continues into the empty -9999 case. Any other code is ignored.
            switch (errorCode) {
                case 0:
                /* SUCCESS */
                    if (alarmChangeRequest != null && alarmChangeRequest.getCallback() != null) {
                        alarmChangeRequest.getCallback().update();
                    }
                    break;
                case -1:
                case -423:
                /* PIN REQUIRED */
                    sendAppMessage(new AppMessage(AppMessage.MESSAGE_ALARM_PIN_REQUIRED, alarmChangeRequest));
                case -9999:
                /* DO NOTHING */
            }
        }
    }

    class UpdateAlertsListTask extends AsyncTask<String, Integer, Integer> {
        final DeviceChangeRequest dcr;

        UpdateAlertsListTask(DeviceChangeRequest dcr) {
            this.dcr = dcr;
        }

        @Override
        protected Integer doInBackground(String... params) {
            LLog.d("Updating Alerts...");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A non-zero result is only logged. The device change request is forwarded either way,
            // and any exception from forwarding it is logged instead of propagated.
            if (result != 0) {
                LLog.w("Failed to pull alerts, code = " + result);
            }
            try {
                LLog.w("Update DeviceChangeRequest2");
                DLAppData.instance().getDeviceDataController().eserviceUpdate(dcr);
            } catch (Exception e) {
                LLog.e(e.getMessage(), e);
            }
        }
    }
}
