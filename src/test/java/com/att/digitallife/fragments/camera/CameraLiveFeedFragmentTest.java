/*
 * Opens camera feeds from the cameras list and checks what reaches the server and the screen.
 * Feeds, commands and events all arrive asynchronously, so every check polls through
 * CameraScreens.until. The privacy test sets CM-1's privacy value on the server and waits for the
 * app's device map to show it before opening the feed, then sets it back in finally. The PIN test
 * makes sure the guest profile requires enhanced security, then types a wrong PIN and a right one
 * through type.
 */
package com.att.digitallife.fragments.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.att.app2.core.api.rest.data.UserProfiles.UserProfile;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.api.DataManager;
import com.att.digitallife.dialogs.DigitalLifePinPadDialog;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A camera's live feed plays in the view; a photo and a pan/tilt reach the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CameraLiveFeedFragmentTest {

    @Test
    public void feedPlaysAndPhotoAndPanTiltReachTheCamera() throws Exception {
        // Row 0 of the list is Driveway Camera, which the server knows as CM-1.
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 0, 0);
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(main, R.id.motionJpegLiveFeedView), 8000));
        assertEquals("Driveway Camera", ((TextView) main.findViewById(R.id.tvCameraTitle)).getText().toString());

        // Selects photo mode, then taps the snapshot area. The server's capture value turning to
        // image shows that the command reached CM-1.
        main.findViewById(R.id.tvCamera).performClick();
        main.findViewById(R.id.rlCameraLiveFeedSnapshotLayout).performClick();
        assertTrue(CameraScreens.until(() -> "image".equals(CameraScreens.server("CM-1", "capture")), 5000));

        // the photo takes its time; then the positions open
        assertTrue(CameraScreens.until(() -> {
            // The positions button is tapped again on every poll until its layout becomes visible,
            // so an early tap that has no effect does not fail the test.
            main.findViewById(R.id.tvPositions).performClick();
            return main.findViewById(R.id.positionsLayout).getVisibility() == View.VISIBLE;
        }, 8000));
        // The left caret sends a pan, which the server records in CM-1's pantilt value.
        main.findViewById(R.id.ivPositionCaretLeft).performClick();
        assertTrue(CameraScreens.until(() -> "left".equals(CameraScreens.server("CM-1", "pantilt")), 5000));
    }

    @Test
    public void aCameraInPrivacyModeShowsWhyThereIsNoFeed() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        String gw = DLAppData.instance().getGatewayId();
        // The change is made on the server, not through the screen. The finally block turns it off
        // so that later tests get a feed.
        DLAppData.instance().getRestManager().getDeviceService().changeDeviceValue(gw, "CM-1", "privacy", "on");
        try {
            // the change reaches the app on the event stream
            assertTrue(CameraScreens.until(() -> "on".equals(DLAppData.instance().getRestManager().getDeviceService().getDeviceMap().get("CM-1")
                    .getAttributeValue("privacy")), 5000));
            ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 0, 0);
            // The status view may not exist until the feed screen has laid out, so it is
            // null-checked and must also be shown.
            assertTrue(CameraScreens.until(() -> {
                View status = main.findViewById(R.id.tvCameraStatusMessage);
                return status != null && status.isShown();
            }, 5000));
            assertEquals(main.getString(R.string.dialogInfoPrivacyOn), ((TextView) main.findViewById(R.id.tvCameraStatusMessage)).getText().toString());
            // While privacy is on, the feed view must not be playing.
            assertTrue(!((CustomDLSurfaceView) main.findViewById(R.id.motionJpegLiveFeedView)).isPlaying());
        } finally {
            DLAppData.instance().getRestManager().getDeviceService().changeDeviceValue(gw, "CM-1", "privacy", "off");
        }
    }

    @Test
    public void enhancedSecurityAsksForThePinBeforeTheFeedPlays() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("guest", "Guest#2024");
        // the guest's profile asks for the PIN, as seeded (a profile screen may have saved it otherwise)
        DataManager rest = DLAppData.instance().getRestManager();
        // Only a guest profile with enhanced security off is changed and saved. A profile that
        // already has it on is left alone.
        for (UserProfile p : rest.getUserProfiles(DLAppData.instance().getGatewayId()).getContent()) {
            if ("guest".equals(p.getUserName()) && !p.getIsEnhancedSecurity()) {
                p.setIsEnhancedSecurity(true);
                rest.updateUserProfile(DLAppData.instance().getGatewayId(), p);
            }
        }
        ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 0, 0);
        // The pad dialog opens in place of the feed.
        assertTrue(CameraScreens.until(() -> ShadowDialog.getLatestDialog() instanceof DigitalLifePinPadDialog, 5000));
        Dialog first = ShadowDialog.getLatestDialog();
        // Four presses of key 1 enter a PIN that the test expects to be rejected.
        type(first, R.id.button1, R.id.button1, R.id.button1, R.id.button1);
        // a wrong PIN brings the pad back
        assertTrue(CameraScreens.until(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof DigitalLifePinPadDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // On the new pad, 5678 is entered, and the test expects it to be accepted, after which the
        // feed plays.
        type(ShadowDialog.getLatestDialog(), R.id.button5, R.id.button6, R.id.button7, R.id.button8);
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(main, R.id.motionJpegLiveFeedView), 8000));
    }

    /**
     * Clicks each given key id on the pad, in order.
     */
    private static void type(Dialog pad, int... keys) {
        for (int k : keys) {
            pad.findViewById(k).performClick();
        }
    }

}
