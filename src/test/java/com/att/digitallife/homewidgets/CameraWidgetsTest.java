/*
 * Exercises the camera tiles on the home dashboard through the Dash helpers. Each test signs in
 * with home(), takes the first tile of a class on a named dashboard and taps its views. It then
 * checks the screen shown, an intent that was started, or a value read back by a separate guest
 * client. await polls up to 800 times at 50 ms each and never fails on its own, so each wait is
 * followed by an assertion that does the real check.
 */
package com.att.digitallife.homewidgets;

import static com.att.digitallife.homewidgets.Dash.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.VideoView;
import androidx.fragment.app.FragmentActivity;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.CameraWidgetFullScreenActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.device.DeviceFragment;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The camera, Nest cam and video doorbell tiles. */
@RunWith(RobolectricTestRunner.class)
public class CameraWidgetsTest {

    @Test
    public void cameraPlaysPinnedFeedStopsAndOpensFullScreenAndArchive() throws Exception {
        set("CM-1", "privacy", "off");
        FragmentActivity a = home();
        CameraWidget camera = widget(a, "Home", CameraWidget.class);
        // Tapping the snapshot pins the live feed in the camWidget panel.
        camera.findViewById(R.id.ivLatestSnapshot).performClick();
        View pinned = a.findViewById(R.id.camWidget);
        // Waits until the feed plays and the progress bar is gone.
        await(() -> camera.isCameraLiveFeedPlaying() && a.findViewById(R.id.cameraProgressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        assertEquals("Driveway Camera", text(pinned, R.id.tvCameraName));
        assertTrue(camera.isCameraLiveFeedPlaying());
        // The feed URL is read before closing, so it can be probed after the pinned view goes
        // away.
        String feed = DLAppData.instance().getCameraLiveFeedUrl("CM-1");
        a.findViewById(R.id.closeWidget).performClick();
        idle(300);
        // After 300 ms of idle time the pinned panel is hidden.
        assertEquals(View.GONE, pinned.getVisibility());
        // The backend answers 404 for the feed URL once closing has stopped the stream; the poll
        // waits for that.
        await(() -> ((HttpURLConnection) new URL(feed).openConnection()).getResponseCode() == 404);
        assertEquals(404, ((HttpURLConnection) new URL(feed).openConnection()).getResponseCode());

        camera.findViewById(R.id.rlCameraWidgetFullScreen).performClick();
        // Checked through the shadow's next started intent; the full-screen activity is not
        // actually launched.
        assertEquals(CameraWidgetFullScreenActivity.class.getName(),
            Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        camera.findViewById(R.id.rlCameraWidgetArchive).performClick();
        // The archive tap replaces the container's screen with a DeviceFragment for CM-1.
        assertTrue(shown(a) instanceof DeviceFragment);
        assertEquals("CM-1", shown(a).getArguments().getString("deviceId"));
    }

    @Test
    public void nestCamStreamingIsSwitchedAfterConfirming() throws Exception {
        set("NC-1", "is_streaming", "0");
        FragmentActivity a = home();
        NestCamWidget cam = widget(a, "Home", NestCamWidget.class);
        View toggle = cam.findViewById(R.id.twoWayDeviceToggleLayout);
        toggle.performClick();
        // The toggle first asks for confirmation. Cancel must leave is_streaming at "0".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("0", server("NC-1", "is_streaming"));
        toggle.performClick();
        // btnDelete confirms, and the backend holds "1" right after the click, with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals("1", server("NC-1", "is_streaming"));
        // With is_streaming at "1" the tile's texts include the cameraPrivacy string; at "0" they
        // do not.
        await(() -> texts(cam).contains(a.getString(R.string.cameraPrivacy))); // the tile's refresh runs in the background
        assertTrue(texts(cam).contains(a.getString(R.string.cameraPrivacy)));
        toggle.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals("0", server("NC-1", "is_streaming"));
        await(() -> !texts(cam).contains(a.getString(R.string.cameraPrivacy)));
        assertTrue(!texts(cam).contains(a.getString(R.string.cameraPrivacy)));
        cam.findViewById(R.id.settings).performClick();
        assertTrue(shown(a) instanceof DeviceFragment);
        // Settings uses the key SELECTED_DEVICE_GUID, not the deviceId key the camera tile uses.
        assertEquals("NC-1", shown(a).getArguments().getString("SELECTED_DEVICE_GUID"));
    }

    @Test
    public void nestCamStreamingCanBeSwitchedAgainOnceTheCameraIsBackOnline() throws Exception {
        set("NC-1", "is_streaming", "0");
        FragmentActivity a = home();
        NestCamWidget cam = widget(a, "Home", NestCamWidget.class);
        View toggle = cam.findViewById(R.id.twoWayDeviceToggleLayout);
        // Status "1" disables the toggle, and status "0" turns it back on.
        AppSession.backend().report("NC-1", "status", "1");
        await(() -> !toggle.isEnabled()); // the camera drops offline
        AppSession.backend().report("NC-1", "status", "0");
        await(() -> toggle.isEnabled()); // and comes back
        // Checks the toggle can really be tapped: shown, enabled and laid out with a nonzero size.
        assertTrue(toggle.isShown() && toggle.isEnabled() && toggle.getWidth() > 0 && toggle.getHeight() > 0);
        toggle.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals("1", server("NC-1", "is_streaming"));
    }

    @Test
    public void doorbellPlaysLiveFeedAndAClipFromItsRecentActivity() throws Exception {
        // Permissions are granted before the screen opens; the clip test then reads the file at
        // the player's path.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity a = home();
        VideoDoorBellWidget bell = widget(a, "Home", VideoDoorBellWidget.class);
        bell.findViewById(R.id.livefeedButton).performClick();
        // The live feed URL exists only after the tap, so the test waits for it.
        await(() -> DLAppData.instance().getCameraLiveFeedUrl("VD-1") != null);
        assertTrue(DLAppData.instance().getCameraLiveFeedUrl("VD-1").contains("/live/VD-1"));

        // Takes the first page of the recent-activity pager and then its first item, two child
        // levels down.
        ViewGroup page = (ViewGroup) ((ViewGroup) bell.findViewById(R.id.listPagerView)).getChildAt(0);
        ((ViewGroup) page.getChildAt(0)).getChildAt(0).performClick();
        VideoView clip = bell.findViewById(R.id.playVideoView);
        // The shadow records a video path once playback is given one.
        await(() -> Shadows.shadowOf(clip).getVideoPath() != null);
        assertEquals(View.VISIBLE, bell.findViewById(R.id.camera_photo_gallary_layout).getVisibility());
        // A nonzero file length shows the clip was written locally before playing.
        assertTrue(new File(Shadows.shadowOf(clip).getVideoPath()).length() > 0);

        bell.findViewById(R.id.tvCloseArchivePlayback).performClick();
        bell.findViewById(R.id.rlCameraWidgetFullScreen).performClick();
        assertTrue(shown(a) instanceof DeviceFragment);
        // Full screen opens the DeviceFragment with NavToChildlocation set to 22.
        assertEquals(22, shown(a).getArguments().getInt("NavToChildlocation"));
    }

    @Test
    public void doorbellArchiveLinkOpensItsArchive() throws Exception {
        FragmentActivity a = home();
        View archive = widget(a, "Home", VideoDoorBellWidget.class).findViewById(R.id.archiveLinkView);
        // The archive link works only after the recent clips load, so its size and state are
        // polled first.
        await(() -> archive.isShown() && archive.isEnabled() && archive.getWidth() > 0 && archive.getHeight() > 0); // once its recent clips load
        assertTrue(archive.isShown() && archive.isEnabled() && archive.getWidth() > 0 && archive.getHeight() > 0);
        archive.performClick();
        await(() -> a.findViewById(R.id.spinnerCameraList) != null);
        // The archive screen's camera spinner starts on the doorbell.
        assertEquals("Front Doorbell", ((Spinner) a.findViewById(R.id.spinnerCameraList)).getSelectedItem());
    }
}
