/*
 * Robolectric test of the settings tab in system settings, covering geofencing, fingerprint
 * sign-in and the suggestions link in one session. It grants location permissions, presets the geo
 * preference so geofencing starts on, and plants a last known location on the passive provider.
 * Confirming the geofence must then write that location to the ZL-1 place definition on the
 * server. It then checks the local preferences the toggles write, and that the suggestions link
 * places a ProgramsFragment in the container.
 */
package com.att.digitallife.fragments.systemsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.device.DeviceScreens;
import com.att.digitallife.fragments.programs.ProgramsFragment;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The settings tab moves the home place to the phone, turns geofencing off and fingerprint sign-in on, and opens the location suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void geofencingOffFingerprintOnAndSuggestions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Presetting "Yes" makes the geofencing toggle start checked.
        Utilities.getInstance().writePreferences("geo", "Yes", app);
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 7, R.string.systemsettings_page_subtitle_settings);
        CustomToggleButton geo = main.findViewById(R.id.toggleGeo);
        assertTrue(geo.isChecked());
        assertTrue(main.findViewById(R.id.editGeofence).isShown());
        // "use my current location" takes the host's last fix, and Confirm moves the home place there
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-74.25);
        // The shadow location manager returns this fix as the passive provider's last known
        // location.
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        main.findViewById(R.id.editGeofence).performClick();
        main.findViewById(R.id.confirmGeofence).performClick();
        // The definition must hold the name and the planted coordinates, 40.5 and -74.25,
        // separated by bars.
        assertTrue(AppSession.await(100, () -> "Home|40.5|-74.25|150".equals(DeviceScreens.value("ZL-1", "placedefinition"))));
        geo.performClick();
        // Turning the toggle off writes "No" at once and hides the location options.
        assertEquals("No", Utilities.getInstance().readPreferences("geo", app));
        assertFalse(main.findViewById(R.id.editLocationOptions).isShown());

        main.findViewById(R.id.toggleTouch).performClick();
        // The fingerprint preference is already set before its confirmation dialog is dismissed.
        assertTrue(Utilities.getInstance().isTouchIDChecked(app));
        SettingsScreens.confirm(R.id.btnTouchIDConfirmation);

        main.findViewById(R.id.view_suggs).performClick();
        // Idling commits the fragment transaction that the link starts.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProgramsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
    }
}
