/*
 * Entry screen of the watch app. Each time it resumes it shows a progress panel, builds a new
 * GoogleApiClient and sends LOGIN to the connected nodes. If no node is connected it shows a
 * disconnected panel. A NOAUTH, FAILED or FAILEDTGUARD reply shows a failure panel, and tapping
 * its icon sends OPENAPP and then closes this screen. Any data change event copies devices,
 * temperature preference and programs from the /superDuper item into the DLWearAppData singleton,
 * then moves on to NavigationActivity.
 */
package com.android.wear.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.wear.pojo.DevicesDataMap;
import com.android.wear.pojo.ProgramsDataMap;
import com.android.wear.utilities.DLWearAppConstants;
import com.android.wear.utilities.DLWearAppData;
import com.att.digitallife.android.phone22.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends WearableActivity implements DataApi.DataListener, MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DLWearAppConstants {
    /**
     * Replaced on every onResume and disconnected on every onPause, so each visible period uses
     * its own client.
     */
    private GoogleApiClient googleApiClient;
    private static final long CONNECTION_TIME_OUT_MS = 100;
    private TextView header;
    private TextView description;
    private ImageView ivIcon;
    private RelativeLayout rlLoggingIn, rlLoginFail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);
        rlLoggingIn = (RelativeLayout) findViewById(R.id.rlLoggingIn);
        rlLoginFail = (RelativeLayout) findViewById(R.id.rlLoginFail);

        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        description = (TextView) findViewById(R.id.description);
        header = (TextView) findViewById(R.id.header);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is shown before LOGIN goes out, so a resumed screen shows the progress panel
        // rather than the last failure text.
        showLoggingSpinner(true, null, null);
        initGoogleApiClient();
    }

    /**
     * header and descrp are only applied when show is false. The parameter header shadows the
     * field, hence this.header below.
     */
    private void showLoggingSpinner(boolean show, String header, String descrp) {
        if (show) {
            rlLoggingIn.setVisibility(View.VISIBLE);
            rlLoginFail.setVisibility(View.GONE);
        } else {
            rlLoggingIn.setVisibility(View.GONE);
            rlLoginFail.setVisibility(View.VISIBLE);
            this.header.setText(header);
            this.description.setText(descrp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
        }
        googleApiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            googleApiClient.unregisterConnectionCallbacks(this);
        }
        // Disconnecting here means onResume always starts from a newly built client.
        googleApiClient.disconnect();
    }

    // To initialize the google api client
    private void initGoogleApiClient() {
        googleApiClient = getGoogleApiClient(this);
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }

        // Sent right after the connect request. The background sender waits up to 100 ms for a
        // client that is neither connected nor connecting.
        sendMessage("LOGIN");
    }

    private GoogleApiClient getGoogleApiClient(Context context) {
        // Unlike BaseActivity's client, this one also registers a failure listener, which only
        // logs.
        return (new GoogleApiClient.Builder(context))
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    // send the given message to the connected nodes, or show the disconnected view if there are none
    private void sendMessage(final String command) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != googleApiClient && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                    googleApiClient.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
                }
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                // With no node at all, the disconnected panel replaces the spinner and the icon
                // loses any open-app listener.
                if (nodes.getNodes().size() == 0) {
                    runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showLoggingSpinner(false, getString(R.string.disconnected_wear_header), getString(R.string.disconnected_wear_description));
                            ivIcon.setOnClickListener(null);
                        }
                    }));
                } else {
                    for (Node node : nodes.getNodes()) {
                        // LOGIN and OPENAPP are sent with a null payload.
                        Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), command, null).await();
                    }
                }
                // For OPENAPP the screen is closed after the sends finish, and also when no node
                // was found.
                if ("OPENAPP".equals(command)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Both listeners are registered only after connecting, so replies to LOGIN are handled
        // from this point on.
        Wearable.MessageApi.addListener(googleApiClient, this);
        Wearable.DataApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("Connected failed", String.valueOf(googleApiClient.isConnected()));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("Connected failed", String.valueOf(googleApiClient.isConnected()));
    }

    // Listens the message events from the mobile app side
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        // The three failure paths share one panel. SUCCESS is matched but does nothing, leaving
        // the move on to onDataChanged.
        if (("NOAUTH".equalsIgnoreCase(path) || "FAILED".equalsIgnoreCase(path) || "FAILEDTGUARD".equalsIgnoreCase(path))) {
            runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    showLoggingSpinner(false, getString(R.string.loginFail), getString(R.string.loginFailDescription));
                    ivIcon.setOnClickListener(openAppClickListener);
                }
            }));
        } else if ("SUCCESS".equalsIgnoreCase(path)) {
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (DataEvent dataEvent : dataEventBuffer) {
            // Only changed items are read; deleted items are skipped.
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                DataItem dataItem = dataEvent.getDataItem();
                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                String stringPath = dataItem.getUri().getPath();
                // Only the /superDuper item is parsed, with each nested DataMap wrapped one to one
                // into the app's own list.
                if (stringPath.equals("/superDuper")) {
                    ArrayList<DataMap> devicesDataMapList = dataMapItem.getDataMap().getDataMapArrayList("dataMapArrayList");
                    ArrayList<DevicesDataMap> devicesDataMapArrayList = new ArrayList<>();
                    for (DataMap dataMap: devicesDataMapList){
                        devicesDataMapArrayList.add(new DevicesDataMap(dataMap));
                    }
                    DLWearAppData.getInstance().setDevicesArrayList(devicesDataMapArrayList);
                    // The preference is stored as received, which is null when the key is absent.
                    String temperaturePref = dataMapItem.getDataMap().getString("TempPref");
                    DLWearAppData.getInstance().setTemperatureUnitPreference(temperaturePref);
                    ArrayList<DataMap> programsDataMapList = dataMapItem.getDataMap().getDataMapArrayList("programsDataMapArrayList");
                    ArrayList<ProgramsDataMap> programsDataMapArrayList = new ArrayList<>();
                    for (DataMap dataMap: programsDataMapList){
                        programsDataMapArrayList.add(new ProgramsDataMap(dataMap));
                    }
                    DLWearAppData.getInstance().setProgramsArrayList(programsDataMapArrayList);
                }
            }
        }
        // Navigation happens after the loop whatever the buffer held, even with no changed
        // /superDuper item.
        startActivity(new Intent(getApplicationContext(), NavigationActivity.class));
        finish();
    }

    // set onclickListener on the image to open the app
    private View.OnClickListener openAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The send runs on its own thread, which finishes the activity once OPENAPP has been
            // sent.
            sendMessage("OPENAPP");
        }
    };
}
