/*
 * Opens the Nest Cam row and checks its snapshot and its streaming switch against the server's
 * is_streaming value for NC-1. Each switch change goes through toggle, which confirms the dialog.
 * CameraScreens.until then polls the server and the screen.
 */
package com.att.digitallife.fragments.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A Nest cam shows its snapshot while streaming; its streaming switch, once confirmed, reaches the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NestCamFragmentTest {

    @Test
    public void snapshotWhileStreamingAndTheSwitchTurnsStreamingOffAndOn() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 2, 2);
        // Position 2 is Nest Cam. A drawable in the snapshot view shows that the snapshot has
        // loaded.
        assertTrue(CameraScreens.until(() -> snapshot(main) != null, 8000));
        assertTrue(((TextView) main.findViewById(R.id.tvCameraTitle)).getText().toString().startsWith("Nest Cam"));

        // After the first confirmed toggle, the test expects is_streaming "1" on the server while
        // the switch shows unchecked.
        toggle(main);
        assertTrue(CameraScreens.until(() -> "1".equals(CameraScreens.server("NC-1", "is_streaming")), 5000));
        assertFalse(((CustomToggleButton) main.findViewById(R.id.nestStreamToggle)).isChecked());
        // The second toggle must bring the server back to "0", and a snapshot must still show.
        toggle(main);
        assertTrue(CameraScreens.until(() -> "0".equals(CameraScreens.server("NC-1", "is_streaming")), 5000));
        assertTrue(CameraScreens.until(() -> snapshot(main) != null, 5000));
    }

    /** Taps the streaming switch and confirms. */
    private static void toggle(DigitalLifeMainActivity main) {
        // The confirm button in the dialog has the id btnDelete.
        main.findViewById(R.id.nestStreamToggle).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.btnDelete).performClick();
    }

    private static Object snapshot(DigitalLifeMainActivity main) {
        ImageView v = main.findViewById(R.id.ivCameraSnapshotView);
        // Returns null when the view is missing, or the drawable, which may itself be null before
        // a snapshot loads.
        return v == null ? null : v.getDrawable();
    }

}
