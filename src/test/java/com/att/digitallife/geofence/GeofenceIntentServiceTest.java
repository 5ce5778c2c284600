package com.att.digitallife.geofence;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Entering and leaving home: the transition the location host hands GeofenceIntentService reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceIntentServiceTest {

    /** The intent the host sends for a transition of the home geofence the app registered. */
    static Intent transition(int type) {
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) DLAppData.instance().homeGeofenceData.geofence()));
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
    }

    @Test
    public void enteringAndLeavingHomeAreReported() throws Exception {
        AppSession.signIn("master", "Master#2024");
        // this phone as the push registration left it (pn_id 7001, person ZP-1); the app took the home place at sign-in
        DLAppData.instance().getRestManager().getPushPreference().setPn_id(7001);
        Utilities.setGoogleKeyFile("7001");
        DLAppData.instance().EnableGeofence(null);
        assertEquals(32.7767, DLAppData.instance().homeGeofenceData.latitude, 1e-6);
        // the place screen confirms the stored home location
        CreateEditGeofenceLocationActivity place = Robolectric.buildActivity(CreateEditGeofenceLocationActivity.class).setup().get();
        place.findViewById(R.id.tvConfirmGeoFence).performClick();
        assertEquals(1, shadowOf(place).getResultCode());

        // the place changes come back on the event stream: a change made before the app listens is lost
        assertTrue(AppSession.await(200, () -> DLAppData.instance().getEServiceConnectedState()));
        GeofenceIntentService service = Robolectric.buildIntentService(GeofenceIntentService.class).create().get();
        service.onHandleIntent(transition(Geofence.GEOFENCE_TRANSITION_EXIT));
        assertTrue(AppSession.await(200, () -> "ZP-1".equals(AppSession.attr("ZL-1", "prior-place"))));
        service.onHandleIntent(transition(Geofence.GEOFENCE_TRANSITION_ENTER));
        assertTrue(AppSession.await(200, () -> "ZP-1".equals(AppSession.attr("ZL-1", "current-place"))));
    }
}
