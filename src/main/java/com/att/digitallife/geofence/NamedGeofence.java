/*
 * Holds a named circular region and builds a Play services Geofence from it. The geofence fires on
 * enter and exit and never expires, and its id becomes the request ID that GeofenceIntentService
 * later splits. Instances sort by name. compareTo throws ClassCastException for any object that is
 * not a NamedGeofence.
 */
package com.att.digitallife.geofence;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;

public class NamedGeofence implements Comparable {
    public String id;
    public String name;
    public String locationGUID;
    public double latitude;
    public double longitude;
    public float radius;

    public Geofence geofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();

    }

    @Override
    public int compareTo(@NonNull Object o) {
       NamedGeofence ng = (NamedGeofence) o;
       return this.name.compareTo(ng.name);
    }
}
