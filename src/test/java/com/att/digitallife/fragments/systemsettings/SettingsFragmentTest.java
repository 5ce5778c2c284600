package com.att.digitallife.fragments.systemsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.view.View;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.programs.ProgramsFragment;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Job 65: the settings tab turns geofencing off and fingerprint sign-in on, and opens the location suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void geofencingOffFingerprintOnAndSuggestions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Utilities.getInstance().writePreferences("geo", "Yes", app);
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 7, R.string.systemsettings_page_subtitle_settings);
        CustomToggleButton geo = main.findViewById(R.id.toggleGeo);
        assertTrue(geo.isChecked());
        assertTrue(main.findViewById(R.id.editGeofence).isShown());
        geo.performClick();
        assertEquals("No", Utilities.getInstance().readPreferences("geo", app));
        assertFalse(main.findViewById(R.id.editLocationOptions).isShown());

        main.findViewById(R.id.toggleTouch).performClick();
        assertTrue(Utilities.getInstance().isTouchIDChecked(app));
        SettingsScreens.confirm(R.id.btnTouchIDConfirmation);

        main.findViewById(R.id.view_suggs).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProgramsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
    }
}
