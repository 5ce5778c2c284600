/*
 * Each test signs in, opens a device's settings through DeviceScreens.settings, changes controls,
 * taps save and then DeviceScreens.confirm, and polls the backend with AppSession.await until the
 * saved value shows there. Saves are checked only by polling, since the screen sends them
 * asynchronously after the confirm tap. The finally blocks report the starting values back to the
 * backend, so a later test that reads the same devices finds them as before, even after a failed
 * assertion. Views of the settings screen are looked up only after settings() returns, because
 * that call waits until the save button exists.
 */
package com.att.digitallife.fragments.devicesettings;

import static com.att.digitallife.fragments.device.DeviceScreens.confirm;
import static com.att.digitallife.fragments.device.DeviceScreens.settings;
import static com.att.digitallife.fragments.device.DeviceScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.uicontrols.numberpicker.TypefaceNumberPicker;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Device settings: a name is required; a new name and a new room are saved on the device; a contact sensor's arming; a smart plug's energy and power. */
@RunWith(RobolectricTestRunner.class)
public class BaseDeviceSettingsExpandedFragmentTest {

    @Test
    public void renamesAndMovesADevice() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        // Read before any edit so the finally block can put the original room back.
        String location = value("LT-2", "location");
        try {
            settings(main, "Entry", "Porch Light");
            TextView name = main.findViewById(R.id.etDeviceSettingsName);
            // An empty name must be refused: the toast appears only after the confirm tap, and the
            // backend name stays as it was.
            name.setText("");
            main.findViewById(R.id.btnSaveDeviceSettings).performClick();
            confirm();
            assertEquals(main.getString(R.string.device_settings_name_validation_required), ShadowToast.getTextOfLatestToast());
            // The unchanged backend name shows the empty name was never sent.
            assertEquals("Porch Light", value("LT-2", "name"));

            // Opens the screen again from the Devices tab, so the second attempt starts from
            // freshly loaded settings.
            settings(main, "Entry", "Porch Light");
            ((TextView) main.findViewById(R.id.etDeviceSettingsName)).setText("Porch Lamp");
            main.findViewById(R.id.rlDeviceSettingsChangeLocation).performClick();
            TypefaceNumberPicker rooms = main.findViewById(R.id.pickerDeviceSettingsRoom);
            // The index is found from the picker's displayed labels, so the test does not depend
            // on the order of the rooms; a missing "Kitchen" gives indexOf -1.
            rooms.setValue(Arrays.asList(rooms.getDisplayedValues()).indexOf("Kitchen"));
            main.findViewById(R.id.btnDoneDeviceSettingsLocationChange).performClick();
            // The chosen room shows on the screen before anything is saved.
            assertEquals("Kitchen", ((TextView) main.findViewById(R.id.tvDeviceSettingsRoomValue)).getText().toString());
            main.findViewById(R.id.btnSaveDeviceSettings).performClick();
            confirm();
            // The location value is compared as the backend stores it for the Kitchen room.
            assertTrue(AppSession.await(100, () -> "0100102100".equals(value("LT-2", "location"))));
            // the name goes in its own request, beside the location's
            assertTrue(AppSession.await(100, () -> "Porch Lamp".equals(value("LT-2", "name"))));
        } finally {
            // Runs even when an assertion fails, restoring the name and the location read at the
            // start.
            AppSession.backend().report("LT-2", "name", "Porch Light");
            AppSession.backend().report("LT-2", "location", location);
        }
    }

    @Test
    public void aContactSensorDisarmedOnSaveStaysDisarmed() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        try {
            settings(main, "Kitchen", "Back Door");
            CustomToggleButton arm = main.findViewById(R.id.optInToggleButton);
            // The sensor starts armed, so one click turns the toggle off.
            assertTrue(arm.isChecked());
            arm.performClick();
            main.findViewById(R.id.btnSaveDeviceSettings).performClick();
            confirm();
            assertTrue(AppSession.await(100, () -> "disarmed".equals(value("CS-1", "arm-state"))));
            // Reopening reloads the settings, so the unchecked toggle reflects the saved state and
            // not the earlier screen.
            settings(main, "Kitchen", "Back Door");
            assertFalse(((CustomToggleButton) main.findViewById(R.id.optInToggleButton)).isChecked());
        } finally {
            // Re-arms the sensor whatever the test reached.
            AppSession.backend().report("CS-1", "arm-state", "armed");
        }
    }

    @Test
    public void aSmartPlugsEnergyIsResetAndItsPowerReadAnew() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        // Kept for the finally block, which writes the energy back after the reset.
        String energy = value("SP-1", "energyusage");
        try {
            settings(main, "Kitchen", "Coffee Maker");
            TextView used = main.findViewById(R.id.tvTotalPowerUsedvalue);
            // "1.20 kWh" is the energy the backend holds at the start.
            assertEquals("1.20 kWh", used.getText().toString());
            main.findViewById(R.id.btnReset).performClick();
            // The label changes only once the reset's reply arrives, hence the wait.
            assertTrue(AppSession.await(100, () -> "0.00 kWh".equals(used.getText().toString())));
            View refresh = main.findViewById(R.id.btnRefresh);
            refresh.performClick();
            assertFalse(refresh.isEnabled()); // until the plug's new reading comes
            assertTrue(AppSession.await(100, refresh::isEnabled));
            // After the reset, the new reading comes back as "0 watts".
            assertEquals("0 watts", ((TextView) main.findViewById(R.id.tvPowerUsedNowvalue)).getText().toString());
        } finally {
            AppSession.backend().report("SP-1", "energyusage", energy);
            // Writes the reset attribute back to "0", alongside the energy, so the next run starts
            // from the same state.
            AppSession.backend().report("SP-1", "power-monitor-reset", "0");
        }
    }
}
