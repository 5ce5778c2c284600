/*
 * Robolectric tests that open system settings, section 7, on the global preferences tab, change
 * settings there and poll the server until it holds them. save drives the unit toggle, the entry
 * delay picker, Save and the confirmation dialog, while unit and serverValue read the result back
 * through the app's REST client. The first test also flips the video verification camera and test
 * mode and checks their device attributes. The second destroys the screen straight after saving
 * and reads the unit with a separately signed-in client. Both tests end with Fahrenheit.
 */
package com.att.digitallife.fragments.systemsettings;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.api.rest.service.GlobalPreferenceService;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Temperature unit, entry delay, video verification and test mode saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class GlobalPreferencesTest {

    /**
     * Reads the temperature unit from user profile "1001" of the current gateway.
     */
    private static String unit() throws Exception {
        return DLAppData.instance().getRestManager().getGlobalPreferenceService().getUserProfile(DLAppData.instance().getGatewayId(), "1001")
                .getContent().getTemperatureUnitPreference();
    }

    /** The value the server holds now for a device's attribute, read through the app's REST client. */
    private static String serverValue(String guid, String label) throws RestServicesException {
        // Scans every device of the gateway; returns null when no device has the guid.
        for (Device d : DLAppData.instance().getRestManager().getDeviceService().getDevicesAll(DLAppData.instance().getGatewayId()).getContent()) {
            if (d.getDeviceGuid().equals(guid)) {
                return d.getAttributeValue(label);
            }
        }
        return null;
    }

    /** Picks the unit and the entry delay, saves and confirms. */
    private static void save(DigitalLifeMainActivity main, int unit, int entryDelay) {
        main.findViewById(unit).performClick();
        // The arrow is tapped first so the picker is shown before its value is set.
        main.findViewById(R.id.spinnerEntryDelayArrow).performClick();
        ((NumberPicker) main.findViewById(R.id.spinnerEntryDelay)).setValue(entryDelay);
        main.findViewById(R.id.btnSave).performClick();
        // In the confirmation dialog, btnDelete is the confirming button.
        SettingsScreens.confirm(R.id.btnDelete);
    }

    @Test
    public void unitDelayVideoVerificationAndTestModeAreSaved() throws Exception {
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 7, R.string.systemsettings_page_subtitle_globalpreferences);
        // Fahrenheit is the loaded starting state, so the first save is a real change.
        assertTrue(until(() -> ((ToggleButton) main.findViewById(R.id.toggleButtonFahrenheit)).isChecked()));
        save(main, R.id.toggleButtonCelsius, 2);
        // The server holds picker value 2 as "60"; below, value 0 is held as "30".
        assertTrue(until(() -> "60".equals(serverValue("SYS-1", "entry-delay"))));
        assertTrue(until(() -> "C".equals(unit()))); // the unit goes in a background task of its own
        save(main, R.id.toggleButtonFahrenheit, 0);
        assertTrue(until(() -> "30".equals(serverValue("SYS-1", "entry-delay"))));
        assertTrue(until(() -> "F".equals(unit())));

        assertEquals("Driveway Camera", ((TextView) main.findViewById(R.id.tvVideoVerificationCamera)).getText().toString());
        main.findViewById(R.id.toggleVideoVerificationCamera).performClick();
        // Each tap flips the camera's remote monitoring attribute between enabled and disabled.
        assertTrue(until(() -> "enabled".equals(serverValue("CM-1", "remote-monitoring-support"))));
        main.findViewById(R.id.toggleVideoVerificationCamera).performClick();
        assertTrue(until(() -> "disabled".equals(serverValue("CM-1", "remote-monitoring-support"))));

        main.findViewById(R.id.toggleSystemTestMode).performClick();
        SettingsScreens.confirm(R.id.btnDelete);
        // Switching test mode on stores four digits, a hyphen, any text, a comma and a word;
        // switching it off leaves nothing before the comma.
        assertTrue(until(() -> serverValue("0", "test-mode-expiry").matches("\\d{4}-.*,\\w+")));
        main.findViewById(R.id.toggleSystemTestMode).performClick();
        assertTrue(until(() -> serverValue("0", "test-mode-expiry").startsWith(",")));
    }

    @Test
    public void aUnitSavedAsTheScreenGoesIsSaved() throws Exception {
        // setup runs the activity through create, start and resume with the signed-in intent.
        ActivityController<DigitalLifeMainActivity> main = Robolectric.buildActivity(DigitalLifeMainActivity.class, AppSession.signedIn("master", "Master#2024")).setup();
        SettingsScreens.open(main.get(), 7, R.string.systemsettings_page_subtitle_globalpreferences);
        main.get().findViewById(R.id.toggleButtonCelsius).performClick();
        main.get().findViewById(R.id.btnSave).performClick();
        String gw = DLAppData.instance().getGatewayId();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDelete).performClick();
        main.pause().stop().destroy(); // the system ends the screen before the unit's answer is shown
        // Waits for the background work that is still running after the screen is gone.
        assertTrue(AppSession.settled());
        GlobalPreferenceService server = SettingsScreens.client("master", "Master#2024").getGlobalPreferenceService();
        assertEquals("C", server.getUserProfile(gw, "1001").getContent().getTemperatureUnitPreference());
        // Restores Fahrenheit for later tests.
        server.setTemperaturePreferences(gw, "1001", "F");
    }
}
