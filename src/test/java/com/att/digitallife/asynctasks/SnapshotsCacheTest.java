/*
 * Signs in to the camera screen and waits, with a limit of 5000, until the app's snapshot map
 * holds entries for all three camera ids. It then waits, with a limit of 3000, until the first
 * list row shows a snapshot image. Next it reports a new snapshot for one camera to the backend
 * and waits until that camera's cached timestamp rises past the earlier one, so the entry was
 * replaced. Finally it checks that the new entry still carries encoded image data.
 */
package com.att.digitallife.asynctasks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.camera.CameraScreens;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every camera's snapshot is cached and shown; a camera's new snapshot replaces its entry. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h1200dp")
public class SnapshotsCacheTest {

    @Test
    public void snapshotsAreCachedAndANewOneReplacesTheCamerasEntry() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        assertTrue(CameraScreens.until(() -> {
            Map<String, ?> m = DLAppData.instance().getSnapshotsMap();
            return m != null && m.keySet().containsAll(java.util.List.of("CM-1", "VD-1", "NC-1"));
        }, 5000));
        ListView list = main.findViewById(R.id.cameraList);
        assertTrue(CameraScreens.until(() -> list.getChildAt(0) != null && ((ImageView) list.getChildAt(0).findViewById(R.id.latestSnapshot)).getDrawable() != null, 3000));

        // The timestamp is read before the report, so the later wait can tell the new entry from
        // the old one by a strictly larger value.
        long before = DLAppData.instance().getSnapshot("CM-1").getTimestamp();
        AppSession.backend().report("CM-1", "snapshot", String.valueOf(System.currentTimeMillis()));
        // A replaced entry is detected only by the timestamp, so a new snapshot carrying the same
        // or an older time would make this wait run out.
        assertTrue(CameraScreens.until(() -> DLAppData.instance().getSnapshot("CM-1").getTimestamp() > before, 5000));
        assertNotNull(DLAppData.instance().getSnapshot("CM-1").getEncodedImage());
    }
}
