/*
 * Connects a paired wearable to the phone's device, program, camera and alarm data. Each incoming
 * wearable message is sent by its path to a handler. Most handlers run network calls on the
 * AsyncTask thread pool and answer through reply, which sends the answer to the node that sent the
 * most recent message. The service also registers with the shared DLAppData device controller, so
 * device changes reach the wearable as DCR strings, alert lists or bypass lists. Alarm handling
 * depends on state held in DLAppData: the pending operation, the command-acknowledge flag and the
 * PIN-set flag, which the login flow fills in.
 */
package com.att.digitallife.wearsupport;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.AlarmManager.AlarmByPassList;
import com.att.app2.core.api.rest.data.Alert.Alert;
import com.att.app2.core.api.rest.data.Alert.AlertsMap;
import com.att.app2.core.api.rest.data.Camera.SnapShot;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.data.Device.DeviceConfig.DeviceConfig;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.User.UserAuthentication;
import com.att.app2.core.api.rest.message.AlertController.MessageAlertController;
import com.att.app2.core.api.rest.message.BaseMessageBoolean;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.UserAuthentication.MessageUserAuthentication;
import com.att.app2.core.util.LLog;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.GetDeviceSnapshotAsyncTask;
import com.att.digitallife.controllers.AppDataController;
import com.att.digitallife.controllers.DeviceChangeRequest;
import com.att.digitallife.interfaces.ICameraSnapshotResultListener;
import com.att.digitallife.interfaces.IDeviceChangeListener;
import com.att.digitallife.utilities.Utilities;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the device-change listener interface so the controller it registers with in onCreate
 * can call onDeviceChanged and the two request callbacks.
 */
public class ListenerService extends WearableListenerService implements DLWearConstant, DLAppConstants , IDeviceChangeListener {

    /**
     * Overwritten on every incoming message, so a reply from a slow background task goes to
     * whichever node sent last; it is null until the first message arrives.
     */
    private String nodeId;
    private Handler handler;
    /**
     * Holds the latest snapshot fetch; a newer request replaces it while an older one may still be
     * running.
     */
    private GetDeviceSnapshotAsyncTask getDeviceSnapshotAsyncTask = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper so that performLogin can start its AsyncTask from the main
        // thread.
        handler =new Handler(Looper.getMainLooper());
        // Failures from the singleton or its device controller are logged instead of thrown, so
        // the service still finishes creating, just without receiving device changes.
        DLAppData.instance();
        try {
            DLAppData.instance().getDeviceDataController().addDataChangeListener(this);
        } catch (RuntimeException e) {
            LLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate, so a later instance is the only one told.
        DLAppData.instance().getDeviceDataController().removeDataChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Recorded before dispatch so that every reply this message triggers, including those from
        // background tasks, is addressed to this sender.
        nodeId = messageEvent.getSourceNodeId();

        // Only this path is compared case-sensitively; the others use equalsIgnoreCase.
        if(messageEvent.getPath().equals("OPENAPP")){
            Intent i =new Intent(this,LoginActivity.class);
            // A service has no activity task of its own, so starting an activity from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }

        else if(messageEvent.getPath().equalsIgnoreCase("LOGIN")){

            // The remember-me token is stored encrypted in preferences and must be decrypted
            // before it can be sent to the login service.
            String rememberMeToken = Utilities.getInstance().readPreferences(
                    "rememberMeToken", getApplicationContext());
            String decRememberMe = Utilities.getInstance().decryptionAES(
                    rememberMeToken, getApplicationContext());

            // Both the literal "value" and the empty string are treated as no stored token and
            // answered with NOAUTH; any other text is tried as a remember-me login.
            if(!decRememberMe.equalsIgnoreCase("value") && !decRememberMe.equalsIgnoreCase("")) {
                performLogin(decRememberMe);
            } else {
                reply("NOAUTH",null);
            }
        }
        else
            // for devicechange request !!!
            if(messageEvent.getPath().equalsIgnoreCase("DCR")){

                // The payload is deviceId#label#newValue#oldValue. Splitting with limit -1 keeps
                // trailing empty fields, so "d1#lvl#5#" gives four fields with an empty old value
                // rather than three. Payloads with fewer than four fields are dropped.
                byte[] data =messageEvent.getData();
                String string = new String(data);
                String[] dcrFields  = string.split("#", -1);
                if (dcrFields.length >= 4) {
                    saveOIDUpdate(dcrFields[0],dcrFields[1],dcrFields[2],dcrFields[3]);
                }
            }
            // This is for Snapshot
        else if(messageEvent.getPath().equalsIgnoreCase("SNAPSHOT")){
            // The payload is the camera's device id.
            byte[] data =messageEvent.getData();
            String string = new String(data);
            fetchCameraDeviceSnapshot(string);
        }
        else if (messageEvent.getPath().equalsIgnoreCase("run")){
            byte[] data =messageEvent.getData();
            String string = new String(data);
            // The payload is a program id, which the task echoes back in its "run" reply.
            RunProgramAsyncTask runProgramAsyncTask = new RunProgramAsyncTask();
            runProgramAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,string);
        } else if (messageEvent.getPath().equalsIgnoreCase("alarm")){
            byte[] data =messageEvent.getData();
            String string = new String(data);
            // The payload is currentOperation#operation, optionally followed by #returnValue. A
            // plain split drops trailing empty fields, so "a#b#" yields two fields and an empty
            // return value is passed. A payload with only one field is ignored.
            String[] commandString = string.split("#");
            if(commandString.length == 2){
                preprocessAlarm(commandString[0],commandString[1],"");
            } else if(commandString.length > 2){
                preprocessAlarm(commandString[0],commandString[1],commandString[2]);
            }
        } else if (messageEvent.getPath().equalsIgnoreCase("alarmpin")){
            // The PIN is checked on the gateway. On success, the stored pending alarm operation is
            // run again.
            String pin = new String(messageEvent.getData());
            AuthenticatePin(getApplicationContext(),pin);
        }
    }

    /**
     * fetchCameraDeviceSnapShot
     * @param deviceId deviceId
     */
    private void fetchCameraDeviceSnapshot(String deviceId) {

        // A cached snapshot is sent straight away. A null id skips the cache and goes straight to
        // the background fetch.
        SnapShot snapShot = null;
        if (deviceId != null)
            snapShot = DLAppData.instance().getSnapshot(deviceId);
        if (snapShot != null) {
            sendSnapshotToWear(deviceId, snapShot);
        } else {
            // A one-element array lets the anonymous listener refer to the task it is handed to.
            // That task exists only after the constructor returns, so the slot is filled right
            // after construction and before execution starts.
            final GetDeviceSnapshotAsyncTask[] ownTask = new GetDeviceSnapshotAsyncTask[1];
            getDeviceSnapshotAsyncTask = new GetDeviceSnapshotAsyncTask(deviceId, new ICameraSnapshotResultListener() {
                @Override
                public void onCameraSnapshotAvailable(SnapShot snapShot) {

                    // Detaches the listener from the finished task. The field is cleared only if
                    // it still points at this task, so a newer request's task stays in place.
                    if(ownTask[0] != null){
                        ownTask[0].clearListener();
                        if (getDeviceSnapshotAsyncTask == ownTask[0]) {
                            getDeviceSnapshotAsyncTask = null;
                        }
                    }
                    sendSnapshotToWear(deviceId, snapShot);
                }
            });
            ownTask[0] = getDeviceSnapshotAsyncTask;
            getDeviceSnapshotAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Builds deviceId#image#timestamp#timeZone, putting "NODATA" in place of an empty part, and
     * sends it on the "SNAPSHOT" path.
     */
    private void sendSnapshotToWear(String deviceId, SnapShot snapShot) {
        StringBuilder devDataSb = new StringBuilder();
        devDataSb.append(deviceId);
        if (!StringUtils.isEmpty(snapShot.getEncodedImage())) {
            devDataSb.append("#");
            devDataSb.append(snapShot.getEncodedImage());
        }
        else {
            devDataSb.append("#");
            devDataSb.append("NODATA");
        }
        if (!StringUtils.isEmpty( String.valueOf(snapShot.getTimestamp()))) {
            devDataSb.append("#");
            devDataSb.append(snapShot.getTimestamp());
        }
        else {
            devDataSb.append("#");
            devDataSb.append("NODATA");
        }
        if (!StringUtils.isEmpty(DLAppData.instance().getCurrentGatewayTimeZone())) {
            devDataSb.append("#");
            devDataSb.append(DLAppData.instance().getCurrentGatewayTimeZone());
        }
        else {
            devDataSb.append("#");
            devDataSb.append("NODATA");
        }
        reply("SNAPSHOT",devDataSb.toString().getBytes());
    }

    //validating RememberMe
    private void performLogin(final String token) {
        // Creates and executes the task on the main thread rather than on the message-delivery
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoginAsyncTask loginASync = new LoginAsyncTask();
                loginASync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,token);
            }
        });
    }

    /**
     * Authenticates the alarm PIN on the gateway and continues the pending alarm command
     */
    private void AuthenticatePin(Context context, final String pin){
        // Only a weak reference is held, so the task does not keep the context alive. If the
        // context has been collected, the result is dropped without a reply.
        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
        new AsyncTask<Void,Void,BaseMessageString>() {
            @Override
            protected BaseMessageString doInBackground(Void... params) {
                BaseMessageString msgObj = null;
                try {
                    // Exceptions are logged and leave a null result, which onPostExecute reports
                    // as a failure.
                    msgObj = DLAppData.instance().getRestManager().authenticatePin(DLAppData.instance().getGatewayId(), pin);
                } catch (Exception e) {
                    LLog.w("NETWORK ERROR:  " + e.getMessage());
                }
                return msgObj;
            }

            @Override
            protected void onPostExecute(BaseMessageString result) {
                super.onPostExecute(result);

                if (contextWeakReference.get() != null) {
                    if (result != null) {
                        // Status "0" reruns the pending operation with an empty current operation,
                        // so preprocessAlarm goes ahead unless that operation is itself empty.
                        // Status "403.423" reopens the PIN pad on the watch. Any other status
                        // sends a failure toast.
                        if (result.status.equals("0")) {
                            preprocessAlarm("", DLAppData.instance().commandOperation,"");
                        } else if(result.status.equals("403.423")){
                            showPinPadOnWear();
                        } else {
                            errorSettingAlarm(getString(R.string.alarmArmOrDisarmFailure));
                        }
                    } else {
                        errorSettingAlarm(getString(R.string.alarmArmOrDisarmFailure));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Flattens the alerts map, keyed by device id, into per-alert entries joined by "&". For
     * {d1:[a1,a2], d2:[a3]} the result is e1&e2&e3. An empty list still adds the separator between
     * map entries, so {d1:[], d2:[a3]} starts with "&".
     */
    private void populateAlertsData(AlertsMap alertsMap){
        StringBuilder sbAlertsData = new StringBuilder();
        Map<String, ArrayList<Alert>> mapAlerts = alertsMap.getAlerts();
        for (Iterator it = mapAlerts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry pairs = (Map.Entry) it.next();
            ArrayList<Alert> alertList = (ArrayList<Alert>) pairs.getValue();
            int count = alertList.size();
            for (int i = 0; i < count; i++) {
                // The device is looked up by the map key so its "name" attribute can go into each
                // entry.
                Device device = DLAppData.instance().getDeviceDataController().getDevicesById().get(pairs.getKey());
                AlertDataMap alertDataMap = new AlertDataMap(alertList.get(i).getType(),alertList.get(i).isUrgent(),device.getAttributeValue("name"));
                sbAlertsData.append(alertDataMap.getDeviceAttributeString());
                if (i != count - 1) {
                    sbAlertsData.append("&");
                }
            }
            if (it.hasNext()) {
                sbAlertsData.append("&");
            }
        }
        reply("alerts",sbAlertsData.toString().getBytes());
    }

    /**
     * Each call starts its own thread with a new client, because blockingConnect and await block
     * and must not run on the main thread. The connection wait is limited to 100 ms. A null data
     * array sends a path-only signal such as NOAUTH or pinpad.
     */
    private void reply(final String path, final byte[] data) {
        Thread t= new Thread(new Runnable() {

            @Override
            public void run() {
                GoogleApiClient client = new GoogleApiClient.Builder(getApplicationContext())
                        .addApi(Wearable.API)
                        .build();
                client.blockingConnect(100,TimeUnit.MILLISECONDS);
                Wearable.MessageApi
                        .sendMessage(client, nodeId, path, data)
                        .await();
                client.disconnect();
            }
        });
        t.start();

    }

    /**
     * Publishes devices and active programs as one data item at "/superDuper" through the Data
     * API, rather than as a message to a node.
     */
    private void sendDataToWear(final ArrayList<DataMap> list, final ArrayList<DataMap> programsDataMapArrayList) {
        Thread t =  new Thread(new Runnable() {
            @Override
            public void run() {

                GoogleApiClient client = new GoogleApiClient.Builder(getApplicationContext())
                        .addApi(Wearable.API)
                        .build();
                client.blockingConnect(100,TimeUnit.MILLISECONDS);
                // The data item is written only if the client connected within the 100 ms wait;
                // otherwise the client is just disconnected.
                if (client.isConnected()) {
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/superDuper");
                    putDataMapRequest.getDataMap().putDataMapArrayList("dataMapArrayList", list);
                    putDataMapRequest.getDataMap().putDataMapArrayList("programsDataMapArrayList", programsDataMapArrayList);
                    // For the temperature preference
                    putDataMapRequest.getDataMap().putString("TempPref",DLAppData.instance().getUserAuthentication().getUserTempUnitPreference());
                    // The Data API does not report a put whose content matches the stored item. A
                    // value drawn from 1 to 5000 changes the content, so a repeated login usually
                    // reaches the watch again; an equal draw remains possible.
                    Random random = new Random();
                    int randomValue = random.nextInt(5000)+1;
                    putDataMapRequest.getDataMap().putInt("random", randomValue);
                    PutDataRequest request = putDataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(client, request)
                            .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                @Override
                                public void onResult(DataApi.DataItemResult dataItemResult) {
                                    Log.e("WEAR APP", "APPLICATION Result has come");
                                    // The client stays connected until the put finishes and is
                                    // closed inside the callback.
                                    client.disconnect();
                                }
                            });
                } else {
                    Log.e("WEAR APP", "No Google API Client connection");
                    client.disconnect();
                }
            }

        });
        t.start();
    }

    public void saveOIDUpdate(String deviceId, String label, String newValue, String oldValue ) {

        // The controller's integer result is only logged; nothing is sent to the wearable here.
        int returnValue = sendChange(deviceId,label,newValue,oldValue);
        LLog.d("return Value", String.valueOf(returnValue));
    }

    private int sendChange(String deviceId, String label, String newValue, String oldValue){
        DeviceChangeRequest deviceChangeRequest = new DeviceChangeRequest(deviceId, label, newValue, oldValue);
        // The timeout comes from DLAppData and is passed with the request.
        return DLAppData.instance().getDeviceDataController().requestChange(deviceChangeRequest,
                DLAppData.instance().getDeviceChangeRequestTimeout());
    }

    @Override
    public void onDeviceChanged(DeviceChangeRequest changeRequest) {
        // Snapshot labels are ignored. A command-result is used only while an alarm operation is
        // pending, and then only when its value contains "Bypass" and the acknowledge flag is set.
        // A command-result with no pending operation falls through to the generic DCR reply.
        if (!changeRequest.getLabel().equalsIgnoreCase("snapshot_return") &&
                !changeRequest.getLabel().equalsIgnoreCase("snapshot") ){

            if("command-result".equals(changeRequest.getLabel()) && DLAppData.instance().commandOperation != null){
                if(changeRequest.getNewValue().contains("Bypass") && DLAppData.instance().getCmdAckListener()){
                    showBypassListOnWear(changeRequest.getNewValue());
                }
            }
            else if(isNonUrgentAlert(changeRequest.getLabel()) && !Utilities.getInstance().isDeviceDisplayable(changeRequest.getDeviceId())){
                GetDeviceAlerts getDeviceAlerts  = new GetDeviceAlerts();
                getDeviceAlerts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                // Uses the same deviceId#label#new#old layout that onMessageReceived parses. The
                // placeholders "label", "newValue" and "oldValue" stand in for empty parts, which
                // keeps four fields.
                StringBuilder dcrSb = new StringBuilder();
                dcrSb.append(changeRequest.getDeviceId());
                if (!StringUtils.isEmpty(changeRequest.getLabel())) {
                    dcrSb.append("#");
                    dcrSb.append(changeRequest.getLabel());
                }
                else {
                    dcrSb.append("#");
                    dcrSb.append("label");
                }
                // new value...
                if (!StringUtils.isEmpty(changeRequest.getNewValue())) {
                    dcrSb.append("#");
                    dcrSb.append(changeRequest.getNewValue());
                }
                else {
                    dcrSb.append("#");
                    dcrSb.append("newValue");
                }
                // Old Value....
                if (!StringUtils.isEmpty(changeRequest.getOldValue())) {
                    dcrSb.append("#");
                    dcrSb.append(changeRequest.getOldValue());
                }
                else {
                    dcrSb.append("#");
                    dcrSb.append("oldValue");
                }
                reply("DCR",dcrSb.toString().getBytes());
            }
        }

    }

    /**
     * Case-insensitive linear search of DEVICE_ALERTS from the implemented constants interfaces.
     */
    private boolean isNonUrgentAlert(String attributeID) {
        for (int i = 0; i < DEVICE_ALERTS.length; i++) {
            if (DEVICE_ALERTS[i].equalsIgnoreCase(attributeID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pending and stopped change requests are not forwarded to the wearable.
     */
    @Override
    public void onDeviceChangeRequestPending(DeviceChangeRequest deviceChangeRequest) {

    }

    @Override
    public void onDeviceChangeRequestStopped(DeviceChangeRequest deviceChangeRequest) {

    }


    /**
     * Runs a program by id through the program service and replies on "run" with "0#id" on success
     * or "-1#id" otherwise. The id is copied into message so that it is echoed in the reply.
     */
    protected class RunProgramAsyncTask extends AsyncTask<String, Void, BaseMessageLong> {
        @Override
        protected BaseMessageLong doInBackground(String... params) {
            BaseMessageLong baseMessageLong = new BaseMessageLong();
            if (params == null || params.length == 0) {
                baseMessageLong.message = params[0];
                baseMessageLong.status = "-1";
                return null;
            }
            try {
                baseMessageLong = DLAppData.instance().getRestManager().getProgramService().manipulateProgram(DLAppData.instance().getGatewayId(), params[0], "run");
                baseMessageLong.message = params[0];
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return baseMessageLong;
        }

        @Override
        protected void onPostExecute(BaseMessageLong baseMessageLong) {
            // A null result comes only from the empty-parameter branch, and no reply is sent for
            // it.
            if (baseMessageLong == null) {
                return;
            }
            if ("0".equalsIgnoreCase(baseMessageLong.status)) {
                StringBuilder sb = new StringBuilder();
                sb.append("0");
                if (baseMessageLong.message != null) {
                    sb.append("#");
                    sb.append(baseMessageLong.message);
                }
                reply("run",sb.toString().getBytes());
            }
            else {
                StringBuilder sb = new StringBuilder();
                sb.append("-1");
                if (baseMessageLong.message != null) {
                    sb.append("#");
                    sb.append(baseMessageLong.message);
                }
                reply("run",sb.toString().getBytes());

            }
        }

    }



    /**
     * Expects at least three "!"-separated segments, the third of the form key=ids with the ids
     * separated by commas. For "x!y!k=d1,d2" it replies "Name1#Name2&d1,d2" on "bypasslist",
     * taking each name from the device found by that id.
     */
    public void showBypassListOnWear(String bypassList){
        // Grab the bypassed not ready devices
        String[] bypassSegments = bypassList.split("!");
        // Get the not ready devices id which were bypassed
        String[] elements = bypassSegments[2].split("=");
        StringBuilder bypassIdsSb = new StringBuilder();
        // Keeps the raw id list so it can follow the "&" after the names.
        bypassIdsSb.append(elements[1]);
        // Get the ids
        String[] ids = elements[1].split(",");
        StringBuilder sb = new StringBuilder();
        for (int i  = 0 ;  i< ids.length ; i++){
            String id = ids[i];
            Device bypassDevices = DLAppData.instance().getDeviceDataController().getDevicesById().get(id);
            sb.append(bypassDevices.getAttributeValue("name"));
            if(i==ids.length-1){
                // Don't add # .. No need to
            } else{
                sb.append("#");
            }
        }
        sb.append("&");
        sb.append(bypassIdsSb);
        reply("bypasslist",sb.toString().getBytes());
    }

    public void showPinPadOnWear(){
        // A path-only message tells the watch to show its PIN entry.
        reply("pinpad",null);
    }

    public void errorSettingAlarm(String error){
        // The error text is the toast payload, encoded with the platform default charset.
        reply("toast",error.getBytes());
    }

    /**
     * Stores the operation as the pending command, then sets the alarm on the first gateway in the
     * user details, using the upper-cased operation and returnvalue as the bypass value.
     * synchronized covers only this setup, because the request runs on the thread pool.
     */
    public synchronized void processAlarmForWear(String operation, String returnvalue){
        DLAppData.instance().commandOperation = operation;
        new AsyncTask<String, Void, BaseMessageLong>() {

            @Override
            protected BaseMessageLong doInBackground(String... params) {
                BaseMessageLong result = new BaseMessageLong();
                try {
                    AlarmByPassList byPassList = new AlarmByPassList();
                    byPassList.setBypass(params[1]);
                    // The acknowledge flag is raised before the request so that a command-result
                    // arriving for it can show a bypass list. It is lowered again on each failure
                    // path.
                    DLAppData.instance().setCmdAckListener(true);
                    result = DLAppData.instance().getRestManager().setAlarm(DLAppData.instance().getRestManager().getUserService().getUserDetails().getGateways().get(0).getId(), params[0].toUpperCase(), byPassList);
                } catch (Exception ex) {
                    DLAppData.instance().setCmdAckListener(false);
                }
                return result;
            }

            @Override
            protected void onPostExecute(BaseMessageLong result) {
                try {
                    if (result != null && result.status != null) {
                        if (result.status.equals("0")) {
                            // Only a successful "Home" command clears the stored operation; other
                            // successes keep it.
                            if ("Home".equals(DLAppData.instance().getOperation())) {
                                // Re-initialize to null
                                DLAppData.instance().setOperation(null);
                            }
                        } else if (result.status.equals("403.400")) {
                            DLAppData.instance().setCmdAckListener(false);
                            showPinPadOnWear();
                        }
                        else if (result.status.equals("403.500")){
                            DLAppData.instance().setCmdAckListener(false);
                            showPinPadOnWear();
                        }
                        else {
                            DLAppData.instance().setCmdAckListener(false);
                            errorSettingAlarm(result.message);
                        }
                    } else {
                        DLAppData.instance().setCmdAckListener(false);
                        errorSettingAlarm(getString(R.string.alarmArmOrDisarmFailure));
                    }
                } catch (Exception ex){
                    // An exception while handling the result only lowers the flag; nothing is sent
                    // to the watch.
                    DLAppData.instance().setCmdAckListener(false);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, operation,returnvalue);
    }

    private void preprocessAlarm(String currentOperation, String operation, String returnValue){
        // The requested operation is saved first and then compared, ignoring case, with the
        // watch's current one. If they are equal, nothing is sent. For current "x" and requested
        // "Home" with a PIN set, processAlarmForWear("Home", returnValue) runs.
        DLAppData.instance().setOperation(operation);
        if(!currentOperation.equalsIgnoreCase(DLAppData.instance().getOperation())){
            // The PIN state is filled in by IsAlarmPinSet after login. While it is still unknown
            // (null), the request is dropped silently. A PIN known to be unset gets a "pinnotset"
            // reply.
            if(DLAppData.instance().isPinSet() != null) {
                if (!DLAppData.instance().isPinSet()) {
                    reply("pinnotset", null);
                    return;
                }
                if(returnValue == null){
                    returnValue = "";
                }
                processAlarmForWear(DLAppData.instance().getOperation(), returnValue);
            }
        }
    }

    //Retreiving Alarm Alerts in Background
    private class GetDeviceAlerts extends AsyncTask<Void, Void, MessageAlertController> {
        @Override
        protected MessageAlertController doInBackground(Void... params) {
            // A task cancelled before it starts skips the network call.
            if (isCancelled()) return null;
            MessageAlertController msgAlertCotroller = null;
            try {
                // Exceptions are printed and leave a null result, which onPostExecute skips.
                msgAlertCotroller = DLAppData.instance().getRestManager().getAlertService().getAlerts(DLAppData.instance().getGatewayId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msgAlertCotroller;

        }

        @Override
        protected void onPostExecute(MessageAlertController messageAlertController) {
            if (isCancelled()) {
                return;
            }
            super.onPostExecute(messageAlertController);
            // Only status "0" turns the alerts into an "alerts" reply.
            if (messageAlertController != null && messageAlertController.status != null && messageAlertController.status.equals("0")) {
                populateAlertsData(messageAlertController.getContent());
            }
        }
    }

    /**
     * Asks the gateway whether the user, identified by uuid, has an alarm PIN, and stores the
     * answer in DLAppData. A null result or status "-1" leaves the previous value in place.
     */
    private class IsAlarmPinSet extends AsyncTask<Void, Void, BaseMessageBoolean> {
        @Override
        protected BaseMessageBoolean doInBackground(Void... params) {
            BaseMessageBoolean messageBooleantest = null;
            try {
                messageBooleantest = DLAppData.instance().getRestManager().getAlarmPin(DLAppData.instance().getGatewayId(), String.valueOf(DLAppData.instance().getUserAuthentication().getUuid()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return messageBooleantest;
        }

        @Override
        protected void onPostExecute(BaseMessageBoolean baseMessageBoolean) {
            if (baseMessageBoolean != null && !"-1".equals(baseMessageBoolean.status)) {
                if (baseMessageBoolean.content) {
                    DLAppData.instance().setPinSet(true);
                } else {
                    DLAppData.instance().setPinSet(false);
                }
            }
            // An alert fetch follows whatever the PIN result was.
            GetDeviceAlerts getDeviceAlerts = new GetDeviceAlerts();
            getDeviceAlerts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Logs in with the remember-me token, then initialises the controller. doInBackground returns
     * 0 on success, 100 for a failure already answered with FAILED, or a ServiceError or null from
     * the user service; onPostExecute acts only on 0.
     */
    private class LoginAsyncTask extends AsyncTask<String, Void, Object> {

        @Override

        protected Object doInBackground(String... params)  {
            DataManager restManager = DLAppData.instance().getRestManager();
            MessageUserAuthentication userAuthentication = null;

            try {

                if ((params != null)) {

                    // The flavor string resource and the international flag are sent along with
                    // the token.
                    userAuthentication = restManager.authenticateUser(
                            params[0],
                            DigitalLifeApplication.getAppContext().getResources()
                                    .getString(R.string.flavor),DLAppData
                                    .instance().isInternational());
                    Log.d("SKG",userAuthentication+"Sucess");
                }
                else{
                    // no remember-me token given
                    reply("NOAUTH",null);
                }
            }
            catch (RestServicesException e) {
                // A thrown login leaves userAuthentication null, so the method then returns the
                // last user-service error.
                reply("FAILEDTGUARD",null);
            }
            // Checked whatever the outcome of the call above, so a stale error also sends FAILED.
            if (restManager.getUserService().getLastError() != null) {
                LLog.i("error code content", restManager.getUserService().getLastError().content);
                reply("FAILED",null);
            }
            if (userAuthentication != null && userAuthentication.status.equals("0")) {

                UserAuthentication content = userAuthentication.getContent();
                if (content == null)
                    return restManager.getUserService().getLastError();
                // Rejects an account whose setup is incomplete, that has no gateways, or that is
                // using a temporary password.
                if (!content.isGsCompleted() || content.getGateways() == null || content.getGateways().size() == 0 || content.isTempPassword()) {
                    reply("FAILED",null);
                    return 100;
                } else {
                    // An offline controller or an inactive account also ends the login as FAILED.
                    if (Utilities.getInstance().isDLCOffline(null) || !Utilities.getInstance().isAcccountActive(null)) {
                        reply("FAILED",null);
                        return 100;
                    }
                    // Stored before controller initialisation. sendDataToWear and IsAlarmPinSet
                    // later read the temperature unit and the uuid from it.
                    DLAppData.instance().setUserAuthentication(content);
                    ServiceError error = null;
                    boolean failed = false;
                    int retries = 0;
                    // Up to 10 attempts with no wait between them. A thrown exception keeps the
                    // last error, so it ends the attempts as a failure unless an error came before.
                    do {
                        try {
                            error = restManager.initSuperController();
                            failed = false;
                        } catch (Exception e) {
                            failed = true;
                        }
                        if (error != null) {
                            LLog.d("LoginAsyncTask",error.status +":"+ error.content);
                            retries++;
                        }
                    } while (error != null && retries < 10);

                    // FAILED has already been sent in both cases. A "-500.999" error is returned
                    // as itself and anything else as 100, and onPostExecute ignores both.
                    if (error != null || failed) {
                        reply("FAILED",null);

                        if (error != null && "-500.999".equals(error.status)) {
                            return error;
                        }
                        return 100;
                    }
                }
            } else {
                // A non-"0" status or a null result returns the last error, which may itself be
                // null; onPostExecute ignores either.
                return restManager.getUserService().getLastError();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                if (!(result instanceof ServiceError)) {
                    if (result instanceof Integer && ((Integer) result).intValue() == 0) {
                        // SUCCESS is sent first. The event client and the app data controller,
                        // which is built on the shared device controller, are then set up before
                        // the device list is assembled.
                        reply("SUCCESS",null);
                        DLAppData.instance().startEServiceClient(0);

                        DLAppData.instance().setAppDataController(new AppDataController(DLAppData.instance().getDeviceDataController()));

                        Map<String, DeviceConfig> apoxiDeviceConfigMap = DLAppData.instance().getRestManager().getDeviceConfig();
                        ArrayList<DataMap> devices = new ArrayList<DataMap>();
                        DataMap dataMap;
                        for (int i = 0; i < DLAppData.instance().getRestManager().getDeviceService().getUserDevices().size(); i++) {
                            Device device = DLAppData.instance().getRestManager().getDeviceService().getUserDevices().get(i);
                            // Every device whose type has a config is marked displayable, even if
                            // it is then left out of the list. It is sent only if its config has a
                            // default control or it is one of the two special types listed. A type
                            // with no config is sent only if it is the controller type, with its
                            // type used as the group and a null config.
                            if (apoxiDeviceConfigMap.containsKey(device.getDeviceType())) {
                                device.setDisplayable(true);
                                if (!(apoxiDeviceConfigMap.get(device.getDeviceType()).getDefaultContol().isEmpty()) || device.getDeviceType().equalsIgnoreCase("camera") || device.getDeviceType().equalsIgnoreCase("digital-life-system")) {
                                    dataMap = new DevicesDataMap(device.getDeviceGuid(), device.getDeviceType(), apoxiDeviceConfigMap.get(device.getDeviceType()).getDeviceGroup(), device.isMovable(), device.isCanBeDeleted(), device.getAttributes(), apoxiDeviceConfigMap.get(device.getDeviceType())).getDeviceDataMap();
                                    devices.add(dataMap);
                                }
                            } else if (device.getDeviceType().equalsIgnoreCase("digital-life-controller")) {
                                dataMap = new DevicesDataMap(device.getDeviceGuid(), device.getDeviceType(), device.getDeviceType(), device.isMovable(), device.isCanBeDeleted(), device.getAttributes(), null).getDeviceDataMap();
                                devices.add(dataMap);
                            }
                        }
                        ArrayList<DataMap> programsDataMapArrayList = new ArrayList<DataMap>();
                        List<CondensedProgram> programs = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
                        for (CondensedProgram program : programs) {
                            // Only active programs are sent to the watch.
                            if (program.isActive()) {
                                dataMap = new ProgramsDataMap(program.getName(), program.getProgramType(), program.getId(), program.isActive()).getProgramsDataMap();
                                programsDataMapArrayList.add(dataMap);
                            }
                        }
                        // The data put and the PIN query then run at the same time on separate
                        // threads.
                        sendDataToWear(devices,programsDataMapArrayList);
                        // Get the Alarm Pin if it is set or not on the phone
                        IsAlarmPinSet isAlarmPinSet = new IsAlarmPinSet();
                        isAlarmPinSet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }


    }

}
