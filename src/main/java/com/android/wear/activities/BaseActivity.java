/*
 * Shared base for the watch screens. When an activity is created it builds a Wearable-only
 * GoogleApiClient, and once that client connects it registers itself as message listener. Each
 * incoming message is routed by its path to one abstract hook that the subclass implements.
 * Payloads are decoded as strings in the platform default charset. Device changes and alerts are
 * also stored in the DLWearAppData singleton before their hook runs. Outgoing commands go through
 * sendMessage, which works on a background thread because it blocks on the connection and on each
 * send.
 */
package com.android.wear.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.wear.application.DigitalLifeWearApplication;
import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.utilities.DLWearAppConstants;
import com.android.wear.utilities.DLWearAppData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Base activity from which the activities of the app inherit
 */
public abstract class BaseActivity extends WearableActivity implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks, DLWearAppConstants {
    /**
     * Built in onCreate and shared by the listener registration in onConnected, the background
     * senders and the teardown in onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Upper bound for blockingConnect in sendMessage. Nothing checks the result afterwards, so
     * after 100 ms the thread goes on to query nodes whether or not the client connected.
     */
    private static final long CONNECTION_TIME_OUT_MS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code that follows super.onCreate, and it calls
        // onGoogleApiConnect. A subclass whose hook touches views must therefore set them up
        // before calling super.onCreate.
        initGoogleApiClient();
        // The ambient callbacks below are only delivered after this has been called.
        setAmbientEnabled();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // To keep the screen on even without the interaction with the watch
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            // Unregistering first keeps a connection that completes later from reaching
            // onConnected on a destroyed activity.
            googleApiClient.unregisterConnectionCallbacks(this);
            if (googleApiClient.isConnected()) {
                // The listener is removed only while connected, which is the state in which
                // onConnected added it.
                Wearable.MessageApi.removeListener(googleApiClient, this);
            }
        }
        googleApiClient.disconnect();
    }

    // To initialize the google API client
    private void initGoogleApiClient() {
        googleApiClient = getGoogleApiClient(this);
        // connect() returns before the connection is made, so onGoogleApiConnect below can run
        // while the client is still connecting.
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
        onGoogleApiConnect();
    }

    private GoogleApiClient getGoogleApiClient(Context context) {
        // Only the Wearable API and the connection callbacks are added; no failure listener is
        // set.
        return (new GoogleApiClient.Builder(context))
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        updateAmbientDisplay();
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        updateAmbientDisplay();
    }

    @Override
    public void onExitAmbient() {
        updateAmbientDisplay();
        super.onExitAmbient();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Messages reach onMessageReceived only after this registration.
        Wearable.MessageApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void onPeerConnected(Node node) {
    }

    public void onPeerDisconnected(Node node) {
        // Redirecting to login activity on the peer disconnection
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        // finish() after startActivity closes this screen, so the login screen replaces it instead
        // of stacking on top.
        finish();
    }

    // Listener which listens the events triggered by the connected node
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Paths are compared ignoring case, so "dcr" matches "DCR". A path that matches no branch
        // is ignored.
        String path = messageEvent.getPath();
        if ("DCR".equalsIgnoreCase(path)) {
            byte[] bytes = messageEvent.getData();
            // The whole payload string goes to DeviceChangeRequestDataMap. The shared device list
            // is updated before the hook runs, so the hook already sees the new state.
            String bytesString = new String(bytes);
            DeviceChangeRequestDataMap deviceChangeRequestDataMap = new DeviceChangeRequestDataMap(bytesString);
            DLWearAppData.getInstance().updateDevices(deviceChangeRequestDataMap);
            refreshDisplayOnDCRReceived(deviceChangeRequestDataMap);
        } else if ("SNAPSHOT".equalsIgnoreCase(path)) {
            byte[] bytes = messageEvent.getData();
            String dataString = new String(bytes);
            // Fields are separated by '#'. More than three fields counts as a snapshot, for
            // example "a#b#c#d" gives four. An empty payload splits into one empty field and is
            // reported as unavailable with a null map.
            String[] fields = dataString.split("#");
            if (fields.length > 3) {
                refreshDisplayOnSnapshotReceived(new CameraSnapshotDataMap(fields), true);
            } else {
                refreshDisplayOnSnapshotReceived(null, false);
            }
        } else if ("run".equalsIgnoreCase(path)) {
            byte[] bytes = messageEvent.getData();
            String dataString = new String(bytes);
            // Only the first field matters: "0" reports success. Any other value reports failure,
            // including an empty payload, which splits into one empty field.
            String[] fields = dataString.split("#");
            if (fields[0] != null) {
                if ("0".equalsIgnoreCase(fields[0])) {
                    refreshDisplayOnProgramActionReceived(true);
                } else {
                    refreshDisplayOnProgramActionReceived(false);
                }
            }
        } else if ("pinpad".equalsIgnoreCase(path)) {
            // The pinpad path reads no payload. The bypass list path below passes its payload
            // string instead.
            showPinPadorBypassList(true, null);
        } else if ("pinnotset".equalsIgnoreCase(path)) {
            showToastMessage("PIN NOT SET");
        } else if ("toast".equalsIgnoreCase(path)) {
            byte[] bytes = messageEvent.getData();
            showToastMessage(new String(bytes));
        } else if ("bypasslist".equalsIgnoreCase(path)) {
            byte[] bytes = messageEvent.getData();
            String bytesString = new String(bytes);
            showPinPadorBypassList(false, bytesString);
        } else if ("pinnotset".equalsIgnoreCase(path)) {
            showToastMessage("PIN NOT SET");
        } else if ("alerts".equalsIgnoreCase(path)) {
            byte[] bytes = messageEvent.getData();
            String bytesString = new String(bytes);
            // One AlertDataMap per "&"-separated record. An empty payload, which the phone sends
            // when there are no alerts, yields an empty list.
            String[] allAlertInfo = bytesString.split("&");
            ArrayList<AlertDataMap> alertDataMapArrayList = new ArrayList<>();
            for (String alertInfo : allAlertInfo) {
                if (!alertInfo.isEmpty())
                    alertDataMapArrayList.add(new AlertDataMap(alertInfo));
            }
            // The stored list and the list passed to the hook are the same instance.
            DLWearAppData.getInstance().setSystemAlerts(alertDataMapArrayList);
            refreshDisplayOnALertsReceived(alertDataMapArrayList);
        }
    }

    // For displaying any toast message
    protected void showToastMessage(String message) {
        Toast.makeText(DigitalLifeWearApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    // Child classes will override this method to display certain views for DCR
    protected abstract void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap deviceChangeRequestDataMap);

    // Child classes will override this method to display certain views for Snapshot
    protected abstract void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap cameraSnapshotDataMap, boolean snapshotAvailable);

    // Child classes will override this method to display certain views for PinPad, BypassList
    protected abstract void showPinPadorBypassList(boolean isPinPad, String message);

    // Child classes will override this method to display certain views for Program run
    protected abstract void refreshDisplayOnProgramActionReceived(boolean isSuccess);

    // Child classes will override this method to display certain views for System alerts
    protected abstract void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alertDataMapArrayList);

    // View displayed on the ambient mode will be updated here
    protected abstract void updateAmbientDisplay();

    // Called once the google API client has been initialized, for any first communication
    protected abstract void onGoogleApiConnect();

    // Send the message to every connected node
    protected void sendMessage(final String command, final byte[] message) {
        // Each call starts a new thread because blockingConnect and await() block and must not run
        // on the UI thread. Nodes are sent to one after another, and each send is awaited before
        // the next.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A connect is attempted only when the client is neither connected nor connecting.
                // A client that is still connecting goes straight to the node query.
                if (null != googleApiClient && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                    googleApiClient.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
                }
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                // With no connected nodes the loop sends nothing and the command is dropped
                // without notice.
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), command, message).await();
                }
            }
        }).start();
    }

    /**
     * Same flow as the byte[] overload, but the payload is the device GUID encoded with getBytes()
     * in the platform default charset.
     */
    protected void sendMessage(final String command, final String deviceGUId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != googleApiClient && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                    googleApiClient.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
                }
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), command, deviceGUId.getBytes()).await();
                }
            }
        }).start();
    }


}
