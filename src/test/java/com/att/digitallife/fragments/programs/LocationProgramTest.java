package com.att.digitallife.fragments.programs;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.device.DeviceScreens;
import com.att.digitallife.fragments.systemsettings.SettingsScreens;
import com.att.digitallife.geofence.CreateEditGeofenceLocationActivity;
import com.att.digitallife.utilities.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** On a fresh phone, a location suggestion watches the home place the server already has. */
@RunWith(RobolectricTestRunner.class)
public class LocationProgramTest {

    /** A fresh phone with location on: the user lets the app notify, which registers the phone, and adds the suggestion in the same session. */
    static DigitalLifeMainActivity freshPhone(boolean viaSettings) throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmationDialogOK).performClick(); // what's new
        assertTrue(AppSession.settled()); // the notification question comes once the server has answered
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick(); // notifications: yes
        assertTrue(AppSession.settled());
        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
            // with a doorbell already loaded, yes also opens the notification listener settings
        }
        if (viaSettings) { // from the settings page, which shows (and records) geofencing as off
            SettingsScreens.open(main, 7, R.string.systemsettings_page_subtitle_settings).findViewById(R.id.view_suggs).performClick();
        } else {
            main.jumpTo(23, 0);
        }
        assertTrue(await(() -> main.findViewById(R.id.suggestedList) != null && text(main.findViewById(R.id.suggestedList), "When I leave") != null));
        View list = main.findViewById(R.id.suggestedList);
        list.findViewById(R.id.expandableIcon).performClick();
        assertTrue(await(() -> text(list, "When all Person prior place, all Light Turn off") != null));
        ((View) text(list, "When all Person prior place, all Light Turn off").getParent().getParent()).findViewById(R.id.editButton).performClick();
        return main;
    }

    @Test
    public void locationSuggestionWatchesTheHomePlace() throws Exception {
        freshPhone(false);
        // the seeded place, with this phone's person and push id, goes to the location host's geofencing client
        assertTrue(await(() -> DLAppData.instance().homeGeofenceData != null && DLAppData.instance().homeGeofenceData.id != null));
        String[] id = DLAppData.instance().homeGeofenceData.id.split("\\|");
        assertEquals("ZL-1", id[1]);
        assertEquals(DLAppData.instance().getZosPersonGUID(), id[2]);
        assertEquals(Utilities.readGoogleKey(), id[3]);
        assertEquals(32.7767, DLAppData.instance().homeGeofenceData.latitude, 1e-6);
    }

    @Test
    public void homeLocationFromThePhonesLastKnownLocation() throws Exception {
        DigitalLifeMainActivity main = freshPhone(true);
        assertTrue(await(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null));
        IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateEditGeofenceLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        // the host's last fix, then "use my current location" and confirm on the place screen it starts
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-74.25);
        Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        CreateEditGeofenceLocationActivity place = (CreateEditGeofenceLocationActivity) AppSession.open(started.intent);
        place.findViewById(R.id.tvUseMyLocation).performClick();
        place.findViewById(R.id.tvConfirmGeoFence).performClick();
        assertTrue(await(() -> "Home|40.5|-74.25|150".equals(DeviceScreens.value("ZL-1", "placedefinition"))));
        // its answer reaches the programs screen, which turns geofencing on
        Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(place).getResultCode(), null);
        assertEquals("Yes", Utilities.getInstance().readPreferences("geo", main));
    }

    /** The app's place named home, or null. */
    static String home() {
        for (Device place : DLAppData.instance().getDevicesofType("zos-place")) {
            if ("home".equalsIgnoreCase(place.getAttributeValue("name"))) {
                return place.getDeviceGuid();
            }
        }
        return null;
    }

    @Test
    public void withNoHomePlaceTheTapReturnsBeforeOneIsMadeFromTheAddress() throws Exception {
        // the place was renamed elsewhere, so there is no home place
        AppSession.backend().report("ZL-1", "name", "Lake House");
        try {
            DigitalLifeMainActivity main = freshPhone(false);
            // the tap returns before the place is made; geofencing is then turned on
            assertNull(home());
            assertTrue(!"Yes".equals(Utilities.getInstance().readPreferences("geo", main)));
            assertTrue(await(() -> home() != null && "Yes".equals(Utilities.getInstance().readPreferences("geo", main))));
            assertTrue(AppSession.settled());
        } finally {
            if (home() != null) {
                AppSession.backend().report(home(), "name", "Lake House");
            }
            AppSession.backend().report("ZL-1", "name", "Home");
        }
    }
}
