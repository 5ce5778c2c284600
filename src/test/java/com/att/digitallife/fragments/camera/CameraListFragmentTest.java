/*
 * Drives the cameras tab through the CameraScreens helpers against the server that the app's REST
 * client reaches: each test signs in, opens the tab, and polls with until, which runs the main
 * looper until a condition holds. The reorder test changes the order the server keeps, so it
 * writes the seeded order CM-1, VD-1, NC-1 back in a finally block. The data-usage test reads the
 * storage label through available. The guest test checks that the usage block is gone. The touch
 * helper builds the drag gestures, and order reads the saved order back.
 */
package com.att.digitallife.fragments.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.att.app2.core.api.rest.service.DeviceService;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.adapters.CameraListAdapter;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cameras tab lists the cameras in the server's order, shows the data usage and saves a new order. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h1200dp")
public class CameraListFragmentTest {

    @Test
    public void listsCamerasInTheSavedOrderAndSavesADraggedOrder() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        ListView list = main.findViewById(R.id.cameraList);
        // The adapter is expected to hold three cameras, with Driveway Camera (CM-1) first and
        // Nest Cam last.
        CameraListAdapter adapter = (CameraListAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Driveway Camera", adapter.getCameraList().get(0).getAttributeValue("name"));
        assertEquals("Nest Cam", adapter.getCameraList().get(2).getAttributeValue("name"));

        // The service and gateway id are fetched before the drag so that the finally block can
        // restore the order even when an assertion fails.
        DeviceService devices = DLAppData.instance().getRestManager().getDeviceService();
        String gw = DLAppData.instance().getGatewayId();
        try {
            // The first tap enters rearrange mode. The wait lets at least two rows lay out, so
            // getChildAt(1) gives a real drop position.
            main.findViewById(R.id.btnRearrange).performClick();
            assertTrue(CameraScreens.until(() -> list.getChildCount() >= 2, 3000));
            // A long click on row 0 starts the drag. The move and up events at the vertical middle
            // of row 1 drop it there, which swaps CM-1 and VD-1.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            View second = list.getChildAt(1);
            touch(list, MotionEvent.ACTION_MOVE, second.getTop() + second.getHeight() / 2);
            touch(list, MotionEvent.ACTION_UP, second.getTop() + second.getHeight() / 2);
            // The second tap leaves rearrange mode. After it, the test expects the new order to
            // reach the server.
            main.findViewById(R.id.btnRearrange).performClick();
            // CM-1 has moved from first to second, which gives VD-1, CM-1, NC-1. order prints the
            // list in this same bracketed form.
            assertTrue(CameraScreens.until(() -> "[VD-1, CM-1, NC-1]".equals(order(devices, gw)), 5000));
        } finally {
            // Restores the seeded order, so later tests see Driveway Camera first again.
            devices.setCameraOrder(new String[] {"CM-1", "VD-1", "NC-1"}, gw);
        }
    }

    @Test
    public void theDataUsageFollowsWhatTheArchiveHolds() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        // The label may be absent or empty at first, and available then returns 0. The wait is for
        // a real percentage.
        assertTrue(CameraScreens.until(() -> available(main) > 0, 3000));
        int before = available(main);
        ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 0, 0);
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(main, R.id.motionJpegLiveFeedView), 8000));
        // Switches the capture mode to video, then taps the snapshot area. The server's capture
        // value on CM-1 turning to video shows the request arrived.
        main.findViewById(R.id.tvVideo).performClick();
        main.findViewById(R.id.rlCameraLiveFeedSnapshotLayout).performClick();
        assertTrue(CameraScreens.until(() -> "video".equals(CameraScreens.server("CM-1", "capture")), 5000));
        // Going back shows the list again, with its data usage reloaded.
        main.onBackPressed();
        // the list, shown again, reports less room left for the new clip
        assertTrue(CameraScreens.until(() -> available(main) > 0 && available(main) < before, 5000));
    }

    /** The percent of storage left that the list shows; 0 before it shows one. */
    private static int available(DigitalLifeMainActivity main) {
        TextView label = main.findViewById(R.id.storagePercent);
        // The "0" prefix keeps an empty label parseable. For example, "37%" becomes "037%", splits
        // to "037" and parses to 37, while empty text gives "0" and parses to 0.
        return label == null ? 0 : Integer.parseInt(("0" + label.getText()).split("%")[0]);
    }

    @Test
    public void onlyTheMasterSeesTheDataUsage() throws Exception {
        // A guest still sees all three cameras, but the data usage layout must be GONE, not just
        // invisible.
        DigitalLifeMainActivity main = CameraScreens.openCameras("guest", "Guest#2024");
        assertEquals(3, ((ListView) main.findViewById(R.id.cameraList)).getCount());
        assertEquals(View.GONE, main.findViewById(R.id.rlCameraDataLayout).getVisibility());
    }

    /**
     * Builds one touch event at the view's horizontal centre and the given y, with down time and
     * event time both set to now, and dispatches it straight to the view.
     */
    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0));
    }

    /**
     * Returns the saved order as printed text such as [CM-1, VD-1, NC-1]. A failed read returns
     * the exception text instead, which never matches, so until keeps polling rather than failing.
     */
    private static String order(DeviceService devices, String gw) {
        try {
            List<String> ids = devices.getCameraOrder(gw).getContent();
            return String.valueOf(ids);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
