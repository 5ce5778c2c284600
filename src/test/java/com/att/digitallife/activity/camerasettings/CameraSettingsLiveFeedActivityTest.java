/*
 * Checks the settings screens drawn over a camera's live feed, plus the audio switch on the camera
 * settings page. Every test starts from openCameraSettings, which signs in, opens the first camera
 * and its settings and waits for the wanted row to show. openFromCameraSettings then taps a row
 * and opens the live-feed screen that the tap started. Results are read back from the camera
 * device CM-1 through CameraScreens, DeviceScreens and AppSession. Each test runs the UI steps in
 * try and writes the device value back in finally through change, so a failed test does not leave
 * a saved zone, preset or audio mode for the next one.
 */
package com.att.digitallife.activity.camerasettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.camera.CameraScreens;
import com.att.digitallife.fragments.device.DeviceScreens;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Motion zones and camera positions, drawn and saved over the camera's live feed; the camera settings' audio. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h1200dp")
public class CameraSettingsLiveFeedActivityTest {

    @Test
    public void aNewMotionZoneIsSavedToTheCamera() throws Exception {
        Activity settings = openFromCameraSettings(openCameraSettings(R.id.rlCameraMotionSettings), R.id.rlCameraMotionSettings);
        // Nothing is drawn or saved until the motion live feed is playing, so the test waits up to
        // eight seconds for it.
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(settings, R.id.mJpegMotionSettingsLiveFeedView), 8000));
        ViewGroup zones = settings.findViewById(R.id.flCameraLiveFeedContainer);
        // Zones are child views of the feed container, so the count before the tap shows whether a
        // new area was added.
        int before = zones.getChildCount();
        try {
            settings.findViewById(R.id.btnNewArea).performClick();
            assertEquals(before + 1, zones.getChildCount());
            settings.findViewById(R.id.buttonSaveSetting).performClick();
            // Save closes the screen at once; the saved areas are then read back from the camera's
            // motion-detection-areas value.
            assertTrue(settings.isFinishing());
            String saved = CameraScreens.server("CM-1", "motion-detection-areas");
            assertTrue(saved, saved != null && !saved.isEmpty());
        } finally {
            // An empty value clears the areas again.
            change("motion-detection-areas", "");
        }
    }

    @Test
    public void thePannedPositionIsSavedAsAPresetThatTheLivePageUses() throws Exception {
        // The main activity is kept so the test can later go back to the camera list and the live
        // page.
        Activity main = openCameraSettings(R.id.cameraPositionsSettings);
        Activity settings = openFromCameraSettings(main, R.id.cameraPositionsSettings);
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(settings, R.id.motionJpegLiveFeedViewCameraPositions), 8000));
        try {
            // The second row of the positions list is the slot used here; its save is read back
            // below as presets.0.0 and as preset0.
            View second = ((ViewGroup) settings.findViewById(R.id.llCameraPositionsListLayout)).getChildAt(1);
            second.findViewById(R.id.btnAddPosition).performClick();
            // the camera first shows the slot's position, then takes the user's moves
            assertTrue(CameraScreens.until(() -> "preset0".equals(DeviceScreens.value("CM-1", "pantilt")), 5000));
            settings.findViewById(R.id.ivCameraPositionCaretUp).performClick();
            // Each caret tap sends a pan-tilt move, so the up arrow shows up as pantilt "up".
            assertTrue(CameraScreens.until(() -> "up".equals(DeviceScreens.value("CM-1", "pantilt")), 5000));
            settings.findViewById(R.id.btnSaveThisPosition).performClick();
            // Saving the position marks presets.0.0 as "1", and the row then offers Remove.
            assertTrue(CameraScreens.until(() -> "1".equals(DeviceScreens.value("CM-1", "presets.0.0")), 5000));
            assertEquals(View.VISIBLE, second.findViewById(R.id.tvRemove).getVisibility());
            settings.findViewById(R.id.btnSave).performClick();
            assertTrue(settings.isFinishing());

            // back at the cameras and on the camera's live page, Position 1 moves the camera to the saved position
            main.onBackPressed();
            assertTrue(CameraScreens.until(() -> main.findViewById(R.id.cameraList) != null && main.findViewById(R.id.cameraList).isShown(), 5000));
            ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 0, 0);
            assertTrue(CameraScreens.until(() -> CameraScreens.playing(main, R.id.motionJpegLiveFeedView), 8000));
            assertTrue(CameraScreens.until(() -> {
                // The tap is repeated on every poll until the positions layout shows, so a tap
                // made before the page is ready to act on it is not lost.
                main.findViewById(R.id.tvPositions).performClick();
                return main.findViewById(R.id.positionsLayout).getVisibility() == View.VISIBLE;
            }, 8000));
            View one = main.findViewById(R.id.tvPositionOneView);
            // The button must be shown, enabled and laid out with a non-zero size before a tap on
            // it counts.
            assertTrue(CameraScreens.until(() -> one.isShown() && one.isEnabled() && one.getWidth() > 0 && one.getHeight() > 0, 5000));
            one.performClick();
            assertTrue(CameraScreens.until(() -> "preset0".equals(DeviceScreens.value("CM-1", "pantilt")), 5000));
        } finally {
            // Writing "0" to presets.0.0 clears the saved slot.
            change("presets.0.0", "0");
        }
    }

    @Test
    public void audioTurnedOffIsTurnedOnAgainAfterItsNotice() throws Exception {
        try {
            Activity main = openCameraSettings(R.id.toggleAudioMode);
            // Audio starts on, so one tap turns the toggle off.
            main.findViewById(R.id.toggleAudioMode).performClick();
            assertFalse(((CustomToggleButton) main.findViewById(R.id.toggleAudioMode)).isChecked());
            main.findViewById(R.id.btnSaveDeviceSettings).performClick();
            // Saving asks for confirmation before the value reaches the server.
            DeviceScreens.confirm();
            assertTrue(CameraScreens.until(() -> "off".equals(CameraScreens.server("CM-1", "audio")), 5000));

            Activity again = openCameraSettings(R.id.toggleAudioMode);
            again.findViewById(R.id.toggleAudioMode).performClick();
            // Turning audio back on first shows a notice whose title is the audio-on header; it is
            // confirmed before saving.
            assertEquals(again.getString(R.string.dialogHeaderAudioOn), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
            DeviceScreens.confirm();
            again.findViewById(R.id.btnSaveDeviceSettings).performClick();
            DeviceScreens.confirm();
            // Turned on again, the camera reports "1-way", which finally also writes back as the
            // starting value.
            assertTrue(CameraScreens.until(() -> "1-way".equals(CameraScreens.server("CM-1", "audio")), 5000));
        } finally {
            change("audio", "1-way");
        }
    }

    /** On the camera settings page, the settings row that opens the live-feed settings screen. */
    private static Activity openFromCameraSettings(Activity main, int row) throws Exception {
        // The row tap is expected to start CameraSettingsLiveFeedActivity, and the assertion fails
        // if it started another screen.
        main.findViewById(row).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CameraSettingsLiveFeedActivity.class.getName(), next.getComponent().getClassName());
        return AppSession.open(next);
    }

    /** Camera page, then its settings, once the row shows. */
    private static Activity openCameraSettings(int row) throws Exception {
        // Signs in and opens the cameras.
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 0, 0);
        // The settings tab appears only once the camera page is up, hence the wait before tapping
        // it.
        assertTrue(CameraScreens.until(() -> main.findViewById(R.id.tvCameraSettings) != null, 5000));
        main.findViewById(R.id.tvCameraSettings).performClick();
        // Waits for the requested row to be laid out and visible.
        assertTrue(CameraScreens.until(() -> main.findViewById(row) != null && main.findViewById(row).isShown(), 5000));
        return main;
    }


    /**
     * Writes a device value straight through the REST device service with PUT, without going
     * through any screen; the tests use it to seed and to restore values.
     */
    private static void change(String label, String value) throws Exception {
        DLAppData.instance().getRestManager().getDeviceService().changeDeviceValueUsingPut(DLAppData.instance().getGatewayId(), "CM-1", label, value);
    }

    @Test
    public void tappingASavedPositionRowMovesTheCameraThere() throws Exception {
        Activity main = openCameraSettings(R.id.cameraPositionsSettings);
        // The slot is marked as saved on the server before the positions screen opens, and the
        // wait below checks that the app's session has seen it.
        change("presets.0.0", "1");
        try {
            assertTrue(CameraScreens.until(() -> "1".equals(AppSession.attr("CM-1", "presets.0.0")), 5000));
            Activity settings = openFromCameraSettings(main, R.id.cameraPositionsSettings);
            assertTrue(CameraScreens.until(() -> CameraScreens.playing(settings, R.id.motionJpegLiveFeedViewCameraPositions), 8000));
            // the screen opens on the default position
            assertTrue(CameraScreens.until(() -> "preset4".equals(DeviceScreens.value("CM-1", "pantilt")), 5000));
            // The tap target is the position container inside the second row.
            View row = ((ViewGroup) settings.findViewById(R.id.llCameraPositionsListLayout)).getChildAt(1).findViewById(R.id.llPositionContainer);
            assertTrue(CameraScreens.until(() -> row.isShown() && row.isEnabled() && row.getWidth() > 0 && row.getHeight() > 0, 5000));
            row.performClick();
            // Tapping the saved row moves the camera to preset0.
            assertTrue(CameraScreens.until(() -> "preset0".equals(DeviceScreens.value("CM-1", "pantilt")), 5000));
        } finally {
            change("presets.0.0", "0");
        }
    }
}
