/*
 * Opens one item of the camera archive in the full-screen slider and checks what the screen does
 * with it. Both tests sign in, open the camera gallery grid and look through its adapter for the
 * wanted item types. Tapping a grid cell starts the slider activity, and AppSession.open turns
 * that start into a running activity. The first test downloads and plays a clip and then deletes a
 * photo, checking the pager and the server's inbox. The second test opens the photo just before a
 * clip in landscape and checks that the clip is neither downloaded nor played while it sits off
 * screen.
 */
package com.att.digitallife.activity.cameragallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import androidx.viewpager.widget.ViewPager;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.camera.CameraScreens;
import com.att.digitallife.utilities.Utilities;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** An archive item opened full screen; a clip is downloaded and played, a photo deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h1200dp")
public class CameraGalleryImageSliderActivityTest {

    @Test
    public void aClipIsDownloadedAndPlayedAndAPhotoDeleted() throws Exception {
        // Storage permissions are granted first because the clip download below writes a file to
        // the download location.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        String gw = DLAppData.instance().getGatewayId();
        // Setting the camera's capture value to image takes a new photo, and the wait below
        // expects it as the newest entry at grid position 0.
        DLAppData.instance().getRestManager().getDeviceService().changeDeviceValue(gw, "CM-1", "capture", "image");
        main.findViewById(R.id.rlPhotoVideoLayout).performClick();
        assertTrue(CameraScreens.until(() -> {
            GridView g = main.findViewById(R.id.gvCameraGalleryGrid);
            return g != null && g.getChildCount() > 0 && "Photo taken".equals(((Inbox) g.getAdapter().getItem(0)).getName());
        }, 8000));
        GridView grid = main.findViewById(R.id.gvCameraGalleryGrid);
        // Finds the first clip by scanning from position 0; if the adapter holds no video/mp4
        // item, getItem runs past the end and throws.
        int clip = 0;
        while (!"video/mp4".equals(((Inbox) grid.getAdapter().getItem(clip)).getItemType())) {
            clip++;
        }
        // The item count before deleting, so the pager can later be checked to hold exactly one
        // item fewer.
        int count = grid.getCount();
        String clipId = ((Inbox) grid.getAdapter().getItem(clip)).getInboxId();
        String photoId = ((Inbox) grid.getAdapter().getItem(0)).getInboxId();

        // Position and id are both the clip index, so the slider receives which archive item was
        // tapped.
        grid.performItemClick(grid.getChildAt(clip), clip, clip);
        Activity slider = AppSession.open(Shadows.shadowOf(main).getNextStartedActivity());
        ViewPager pager = slider.findViewById(R.id.pager);
        // The pager opens on the same index that was tapped in the grid.
        assertEquals(clip, pager.getCurrentItem());
        // A clip page is found by its inbox id as tag.
        View page = pager.findViewWithTag(clipId);
        page.performClick();
        // The path the download is expected to land at, built from the MIME type and the inbox id.
        File video = new File(Utilities.getInstance().getDownloadFileLocation("video/mp4", clipId));
        // the clip plays once its download has ended, not while the file is still being written
        assertTrue(CameraScreens.until(() -> video.length() > 0
                && ((View) page.getParent()).findViewById(R.id.playVideoView).getVisibility() == View.VISIBLE, 8000));
        // In an MP4 file, bytes 4 to 7 hold the type of the first box, which is ftyp; ISO-8859-1
        // maps each byte to one char, so the check reads the raw bytes.
        assertEquals("ftyp", new String(Files.readAllBytes(video.toPath()), 4, 4, "ISO-8859-1"));
        assertEquals(View.VISIBLE, ((View) page.getParent()).findViewById(R.id.playVideoView).getVisibility());

        pager.setCurrentItem(0);
        // The photo page at position 0 is looked up by the integer tag 0, unlike the clip page,
        // and it is built only after the pager moves there.
        assertTrue(CameraScreens.until(() -> pager.findViewWithTag(0) != null, 3000));
        View current = pager.findViewWithTag(0);
        current.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.btnDelete).performClick();
        // Deleting shrinks the pager's adapter by one, for example from 12 items to 11.
        assertTrue(CameraScreens.until(() -> pager.getAdapter().getCount() == count - 1, 5000));
        // The photo must be gone on the server too: no inbox entry for camera media still carries
        // its id.
        for (Inbox i : DLAppData.instance().getRestManager().getInboxService().getInboxForMedia(gw, null, null, "camera", null, null, null).getContent()) {
            assertTrue(!photoId.equals(i.getInboxId()));
        }
    }

    @Test
    public void aClipNextToThePhotoShownIsNotPlayedOffScreen() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        main.findViewById(R.id.rlPhotoVideoLayout).performClick();
        assertTrue(CameraScreens.until(() -> {
            GridView g = main.findViewById(R.id.gvCameraGalleryGrid);
            return g != null && g.getChildCount() > 1;
        }, 8000));
        GridView grid = main.findViewById(R.id.gvCameraGalleryGrid);
        // The scan starts at 1 so that clip - 1 is always a valid position; it stops at the first
        // clip whose preceding item is a JPEG photo.
        int clip = 1;
        while (!"video/mp4".equals(((Inbox) grid.getAdapter().getItem(clip)).getItemType())
                || !"image/jpeg".equals(((Inbox) grid.getAdapter().getItem(clip - 1)).getItemType())) {
            clip++;
        }
        String clipId = ((Inbox) grid.getAdapter().getItem(clip)).getInboxId();

        // camera clips play by themselves in landscape; the photo before the clip is opened
        RuntimeEnvironment.setQualifiers("+land");
        // The photo before the clip is tapped, so the clip is the neighbouring page the pager
        // builds off screen.
        grid.performItemClick(grid.getChildAt(clip - 1), clip - 1, clip - 1);
        Activity slider = AppSession.open(Shadows.shadowOf(main).getNextStartedActivity());
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(clip - 1, pager.getCurrentItem());
        // Gives the slider three seconds to build the neighbouring page and to start any playback
        // it would do on its own.
        CameraScreens.idle(3000);
        View play = pager.findViewWithTag(clipId);
        // The clip page's play control still shows, its video view stays gone, and no file was
        // downloaded.
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, ((View) play.getParent()).findViewById(R.id.playVideoView).getVisibility());
        assertTrue(!new File(Utilities.getInstance().getDownloadFileLocation("video/mp4", clipId)).exists());
    }
}
