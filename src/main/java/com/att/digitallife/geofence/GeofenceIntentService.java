/*
 * Handles geofence transitions delivered through GeofenceController's PendingIntent. For each
 * enter or exit event, it splits each triggering request ID into gateway, place, person, device
 * token and host. It then reports the transition with an HTTPS POST to that host. Error events and
 * other transition types are only logged or ignored. Each alert's success or failure is logged or
 * printed, and nothing is retried.
 */
package com.att.digitallife.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.TLSSocketFactory;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.GeoFence.GeoFenceAlertObject;
import com.att.app2.core.util.LLog;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;

public class GeofenceIntentService extends IntentService {

    private final String TAG = GeofenceIntentService.class.getName();

    /**
     * Success is decided by finding this literal substring in the response body, not by parsing
     * JSON.
     */
    public static final String SUCCESS = "\"status\":\"0\"";

    private final static String APPKEY = "appKey";
    private final static String V = "v";
    private final static String DEVICE_ID_TOKEN = "deviceIDToken";
    private final static String DEVICE_ID_TOKEN_TIMESTAMP = "deviceIDTokenTimeStamp";

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    private SharedPreferences prefs;

    private Gson gson;

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = getApplicationContext().getSharedPreferences("geo", Context.MODE_PRIVATE);


        gson = new Gson();

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // fromIntent can return null for an intent that carries no geofencing data; such intents
        // are dropped.
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                onError(geofencingEvent.getErrorCode());
            } else {
                int transition = geofencingEvent.getGeofenceTransition();

                // Only enter and exit are reported; dwell and any other transition are skipped.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                    Log.e(TAG, "Geofencing Happened: ");
                    List<String> ids = new ArrayList<>();
                    List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
                    for (Geofence geofence : triggeredGeofences) {
                        ids.add(geofence.getRequestId());
                    }

                    onEnterExitGeofences(ids, transition);

                }
            }
        }
    }


    private void onEnterExitGeofences(List<String> triggeredEventIds, int transition) {

        for (String gfID : triggeredEventIds) {

            // Request IDs are read as five "|"-separated parts: gateway ID, place DGUID, person
            // DGUID, pn_id and host, as DLAppData.EnableGeofence builds them. IDs without a bar are skipped. Fewer than five parts throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            if (gfID.contains("|")) {
                String[] parts = gfID.split("\\|");



                GeoFenceAlertObject geo = new GeoFenceAlertObject();

                geo.setGatewayID(parts[0]);

                // Rechecks the transition for each ID; any value other than enter or exit skips
                // that ID.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    geo.setGeoState(GeoFenceAlertObject.GeoState.ENTER);
                } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    geo.setGeoState(GeoFenceAlertObject.GeoState.EXIT);
                } else {
                    continue;
                }

                geo.setZosPlaceDGUID(parts[1]);
                geo.setZosPersonDGUID(parts[2]);
                geo.setPn_id(parts[3]);
                geo.setHost(parts[4]);


                // A failure on one ID is printed, and the loop goes on to the remaining IDs.
                try {
                    geoFenceAlert(geo);
                } catch (RestServicesException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    private void onError(int errorCode) {
        Log.e(TAG, "Geofencing Error: " + errorCode);
    }

    public boolean geoFenceAlert(GeoFenceAlertObject geo) throws RestServicesException {
        LLog.d("GeofenceAlert Post", "devicesIds");
        boolean status = false;

        String urlTemplate = "https://{0}/penguin/access/{1}/devices/{2}/{3}/{4}";
        ArrayList<String> param = new ArrayList<String>();
        param.add(geo.getHost());
        param.add(geo.getGatewayID());
        param.add(geo.getZosPlaceDGUID());
        param.add(geo.getGeoStateValue());
        param.add(geo.getZosPersonDGUID());



        String url = urlTemplate;
        // ii and i advance together, so parameter i fills placeholder {i}; String.replace replaces
        // every occurrence of that placeholder.
        int ii = 0;
        for (int i = 0; i < param.size(); i++) {
            url = url.replace("{" + ii + "}", param.get(i));
            ii++;
        }

        try {
            URL myurl = new URL(url);
            URLConnection urlConnection = myurl.openConnection();




            urlConnection.setRequestProperty(APPKEY, "YOUR_APP_KEY");
            urlConnection.setRequestProperty(V, DLCoreConst.DL_APP_VERSION);
            // The pn_id part of the request ID is sent as the device token, with the current time
            // in milliseconds as its timestamp.
            urlConnection.setRequestProperty(DEVICE_ID_TOKEN, geo.getPn_id());
            urlConnection.setRequestProperty(DEVICE_ID_TOKEN_TIMESTAMP, System.currentTimeMillis() + "");

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


            ((HttpURLConnection) urlConnection).setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Both connecting and reading give up after 15 seconds; the timeout exception is
            // caught below and gives false.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);


            // Uses a TLS context with default keys and trust. On KitKat and older, the socket
            // factory is wrapped in TLSSocketFactory. Any setup error is swallowed, and the
            // connection keeps its default factory.
            if (urlConnection instanceof HttpsURLConnection) {
                try {
                    SSLContext sc;

                    sc = SSLContext.getInstance(ApiCore.TLS);
                    sc.init(null, null, null);

                    SSLSocketFactory NoSSLv3Factory = null;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        NoSSLv3Factory = new TLSSocketFactory(sc.getSocketFactory());
                    } else {
                        NoSSLv3Factory = sc.getSocketFactory();
                    }
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(NoSSLv3Factory);
                } catch (Exception e) {

                }
            }

            urlConnection.connect();

            // The template always starts with https, so the connection is an HttpsURLConnection
            // and this cast holds.
            HttpURLConnection conn = (HttpURLConnection) urlConnection;
            String data = this.getResponseData(conn);

            if (data.contains(SUCCESS)) {
                return true;
            } else {
                Log.d("GeoIntent", "Alert response : " + data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }


    /**
     * Reads the body from the input stream on a 200 response and from the error stream otherwise.
     * A null stream gives "". The stream is closed in finally, even when reading fails.
     */
    public String getResponseData(HttpURLConnection urlConnection) throws IOException {
        String data = "";
        InputStream in = null;
        try {
            if (urlConnection.getResponseCode() == 200) {
                in = urlConnection.getInputStream();
            } else {
                in = urlConnection.getErrorStream();
            }

            if (in != null) {
                data = IOUtils.toString(in);
            }
        } finally

        {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LLog.v("Response Data: " + data);

        // The response code was already read above, so this call returns the same code without
        // another request.
        LLog.v("Response Code: " + urlConnection.getResponseCode());
        return data;
    }



}
