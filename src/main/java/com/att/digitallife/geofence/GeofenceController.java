/*
 * Keeps a single shared controller that registers geofences with Google Play location services and
 * keeps a list of the ones it registered. init must run first, because it sets the context and
 * creates the lists. addGeofence stores the pending geofence and listener, then opens a fresh API
 * client. On connect, the geofence is registered with a PendingIntent aimed at
 * GeofenceIntentService. Only after the service reports success is the geofence added to
 * namedGeofences and the listener told. Connection or registration failures call the listener's
 * onError. Each call replaces the listener and the pending geofence.
 */
package com.att.digitallife.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GeofenceController {

    private final String TAG = GeofenceController.class.getName();

    private static GeofenceController GeofenceControllerInstance;

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static GeofenceController instance() {
        if (GeofenceControllerInstance == null) {
            GeofenceControllerInstance = new GeofenceController();
        }

        return GeofenceControllerInstance;
    }

    private Context context;
    private Gson gson;
    private NamedGeofence namedGeofenceToAdd;

    public List<NamedGeofence> getNamedGeofences() {
        return namedGeofences;
    }

    private List<NamedGeofence> namedGeofences;
    private List<NamedGeofence> namedGeofencesToRemove;

    /**
     * Holding the application context keeps this singleton from pinning an activity. Calling init
     * again replaces both lists, which drops every geofence recorded so far.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        gson = new Gson();

        namedGeofences = new ArrayList<>();
        namedGeofencesToRemove = new ArrayList<>();
    }

    private GoogleApiClient googleApiClient;
    private Geofence geofenceToAdd;

    /**
     * The request holds only the geofence from the latest addGeofence call. INITIAL_TRIGGER_ENTER
     * fires an enter event right away if the device is already inside it.
     */
    private GeofencingRequest getAddGeofencingRequest() {
        List<Geofence> geofences = new ArrayList<>();
        geofences.add(geofenceToAdd);

        GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder();

        geofencingRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        geofencingRequestBuilder.addGeofences(geofences);

        return geofencingRequestBuilder.build();
    }

    private PendingIntent pendingIntent;
    private GeofenceControllerListener listener;

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e(TAG, "Connecting to location services failed: " + connectionResult.getErrorCode());
            sendError();
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionAddListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Intent intent = new Intent(context, GeofenceIntentService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every add.
            // Because of this, removeGeofence, which removes by PendingIntent, covers every
            // geofence registered through it.
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Exceptions thrown by the add call, such as a SecurityException when location
            // permission is missing, are reported through sendError, the same as a failed status.
            try {
                LocationServices.GeofencingApi.addGeofences(googleApiClient, getAddGeofencingRequest(),
                        pendingIntent).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {

                        if (status.isSuccess()) {
                            saveGeofence();

                        } else {
                            Log.e(TAG, "Registering geofence failed: " + status.getStatusMessage() + " : " +
                                    status.getStatusCode());
                            sendError();

                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Registering geofence failed: ");
                sendError();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    /**
     * Each add disconnects the previous client and builds a new one, so only the latest
     * connection's callbacks run.
     */
    private void connectWithCallbacks(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        googleApiClient.connect();
    }

    private void sendError() {
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * Runs only after the service confirms registration, so namedGeofences lists only geofences
     * that registered successfully.
     */
    private void saveGeofence() {
        namedGeofences.add(namedGeofenceToAdd);


        if (listener != null) {
            listener.onGeofencesUpdated();
        }

    }

    public void addGeofence(NamedGeofence namedGeofence, GeofenceControllerListener listener) {
        this.namedGeofenceToAdd = namedGeofence;
        this.geofenceToAdd = namedGeofence.geofence();
        this.listener = listener;
        connectWithCallbacks(connectionAddListener);
    }

    /**
     * Uses the client and PendingIntent from the last add. Before any add both are null, and the
     * exception is swallowed. The removal result is not checked, and namedGeofences is left
     * unchanged.
     */
    public void removeGeofence() {
        try {
            LocationServices.GeofencingApi.removeGeofences(googleApiClient,
                    pendingIntent);
        } catch (Exception ignored) {
        }
    }

    public interface GeofenceControllerListener {
        void onGeofencesUpdated();

        void onError();
    }

}
