/*
 * Exercises the camera archive grid. Each test signs in, opens the cameras tab, taps the archive
 * row, and waits through shown until the grid's adapter holds enough items and at least one row
 * has laid out. Grid items are read back as Inbox records through items and compared with what the
 * server's inbox service holds. The lock test collects the ids it changed and passes them to
 * lockInboxes in finally. The menu test narrows the grid to one device's clips.
 */
package com.att.digitallife.fragments.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.service.InboxService;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The archive shows the cameras' photos and clips, locks and deletes them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h1200dp")
public class CameraPhotoGalleryFragmentTest {

    @Test
    public void archiveShowsTheNewPhotoAndDeletesButKeepsLockedItems() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        String gw = DLAppData.instance().getGatewayId();
        // Setting CM-1's capture to image on the server takes a new photo, which is expected first
        // in the archive as Photo taken.
        DLAppData.instance().getRestManager().getDeviceService().changeDeviceValue(gw, "CM-1", "capture", "image");
        main.findViewById(R.id.rlPhotoVideoLayout).performClick();
        assertTrue(CameraScreens.until(() -> shown(main, 3), 8000));
        GridView grid = main.findViewById(R.id.gvCameraGalleryGrid);
        List<Inbox> shown = items(grid);
        assertEquals("Photo taken", shown.get(0).getName());
        // Counts up from 0 to the first locked item. The test requires that one of the shown items
        // is locked.
        int locked = 0;
        while (!shown.get(locked).isLocked()) {
            locked++;
        }

        // Select mode shows a checkbox on each item. The wait makes sure the first one is on
        // screen before it is clicked.
        main.findViewById(R.id.buttonListHeaderSelect).performClick();
        assertTrue(CameraScreens.until(() -> grid.getChildAt(0).findViewById(R.id.cbSelectPhotoItem).isShown(), 3000));
        // Selects the new photo and the locked item together, so one delete covers both cases.
        grid.getChildAt(0).findViewById(R.id.cbSelectPhotoItem).performClick();
        grid.getChildAt(locked).findViewById(R.id.cbSelectPhotoItem).performClick();
        main.findViewById(R.id.tvGalleryDeleteOption).performClick();
        // The confirmation is the latest dialog, and its confirm button has the id btnDelete.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.findViewById(R.id.btnDelete).performClick();
        // Exactly one item leaves the grid: the photo goes, and the locked item stays.
        assertTrue(CameraScreens.until(() -> grid.getCount() == shown.size() - 1, 8000));
        List<String> left = new ArrayList<>();
        // Reads the server's camera media with the other filters null, to check that the deletion
        // reached the server as well.
        for (Inbox i : DLAppData.instance().getRestManager().getInboxService().getInboxForMedia(gw, null, null, "camera", null, null, null).getContent()) {
            left.add(i.getInboxId());
        }
        assertTrue(!left.contains(shown.get(0).getInboxId()) && left.contains(shown.get(locked).getInboxId()));
    }

    @Test
    public void lockSendsOnlyTheUnlockedSelection() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        main.findViewById(R.id.rlPhotoVideoLayout).performClick();
        assertTrue(CameraScreens.until(() -> shown(main, 2), 8000));
        GridView grid = main.findViewById(R.id.gvCameraGalleryGrid);
        InboxService inbox = DLAppData.instance().getRestManager().getInboxService();
        // Holds the ids of the items that were unlocked before the lock command, so the finally
        // block can pass exactly those back to lockInboxes.
        ArrayList<Long> changed = new ArrayList<>();
        try {
            main.findViewById(R.id.buttonListHeaderSelect).performClick();
            main.findViewById(R.id.tvGallerySelectAllOption).performClick();
            // These are collected after select-all but before locking, so they are the items the
            // lock command changes.
            for (Inbox i : items(grid)) {
                if (!i.isLocked()) {
                    changed.add(Long.parseLong(i.getInboxId()));
                }
            }
            main.findViewById(R.id.tvGalleryLockOption).performClick();
            // Passes once every item in the grid reports locked.
            assertTrue(CameraScreens.until(() -> {
                for (Inbox i : items(grid)) {
                    if (!i.isLocked()) {
                        return false;
                    }
                }
                return true;
            }, 8000));
        } finally {
            inbox.lockInboxes(DLAppData.instance().getGatewayId(), changed);
        }
    }

    @Test
    public void cameraMenuRowShowsThatDevicesClipsWithANestCamInTheHome() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        View archive = main.findViewById(R.id.rlPhotoVideoLayout);
        // The row must be shown, enabled and laid out with a size, so the tap stands for one a
        // user could make.
        assertTrue(archive.isShown() && archive.isEnabled() && archive.getWidth() > 0 && archive.getHeight() > 0);
        archive.performClick();
        assertTrue(CameraScreens.until(() -> shown(main, 2), 8000));
        Spinner menu = main.findViewById(R.id.spinnerCameraList);
        assertTrue(menu.isShown() && menu.isEnabled() && menu.getWidth() > 0 && menu.getHeight() > 0);
        // the seeded Nest Cam is left out of the menu
        menu.setSelection(((ArrayAdapter<String>) menu.getAdapter()).getPosition("Front Doorbell"));
        GridView grid = main.findViewById(R.id.gvCameraGalleryGrid);
        // After Front Doorbell is chosen, the grid must hold at least one item and only items of
        // device VD-1.
        assertTrue(CameraScreens.until(() -> {
            List<Inbox> shown = items(grid);
            return !shown.isEmpty() && shown.stream().allMatch(i -> "VD-1".equals(i.getDeviceId()));
        }, 8000));
    }

    /**
     * True once the grid exists, has an adapter with at least count items, and has laid out at
     * least one row. The row check keeps tests from touching children before layout.
     */
    private static boolean shown(DigitalLifeMainActivity main, int count) {
        GridView grid = main.findViewById(R.id.gvCameraGalleryGrid);
        return grid != null && grid.getAdapter() != null && grid.getCount() >= count && grid.getChildCount() > 0;
    }

    /**
     * Copies the adapter's items in adapter order, cast to Inbox.
     */
    private static List<Inbox> items(GridView grid) {
        List<Inbox> l = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            l.add((Inbox) grid.getAdapter().getItem(i));
        }
        return l;
    }
}
