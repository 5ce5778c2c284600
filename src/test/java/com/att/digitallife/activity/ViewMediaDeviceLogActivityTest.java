/*
 * Grants storage permissions, signs in, finds the device log row reading Motion detected and
 * clicks its parent to open the media viewer. The viewer must show the camera name and load the
 * photo. The export option must then start a chooser wrapping an ACTION_SEND_MULTIPLE intent whose
 * first stream is a content URI under the app's provider. The archive option finishes the viewer
 * and leaves a container fragment whose deviceId argument is CM-1.
 */
package com.att.digitallife.activity;

import static com.att.digitallife.fragments.device.DeviceScreens.find;
import static com.att.digitallife.fragments.device.DeviceScreens.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A photo of the device log: shown from the server, shared as a file, and its archive opened. */
@RunWith(RobolectricTestRunner.class)
public class ViewMediaDeviceLogActivityTest {

    @Test
    public void showsSharesAndArchivesAPhoto() throws Exception {
        // Both storage permissions are granted before any screen opens.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        View row = find(log(main), R.id.device_log_issue, "Motion detected");
        ((View) row.getParent()).performClick();
        Activity media = AppSession.open(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals("Driveway Camera", ((TextView) media.findViewById(R.id.tvCameraName)).getText().toString());
        ImageView photo = media.findViewById(R.id.ivPhotoView);
        assertTrue(AppSession.await(100, () -> photo.getDrawable() != null));

        media.findViewById(R.id.rlGalleryExportOption).performClick();
        Intent[] chooser = new Intent[1];
        // Stores the chooser intent in a one-element array so the waiting lambda can set it; the
        // share intent itself sits in the chooser's EXTRA_INTENT.
        assertTrue(AppSession.await(100, () -> (chooser[0] = Shadows.shadowOf(media).getNextStartedActivity()) != null));
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the first stream URI is checked.
        assertEquals("content://com.att.digitallife.android.phone22.provider/media/media/501.jpg", files.get(0).toString());

        media.findViewById(R.id.rlCameraWidgetArchive).performClick();
        assertTrue(media.isFinishing());
        // Waits until the container fragment has arguments, then reads the deviceId that the
        // archive tap passed.
        assertTrue(AppSession.await(100, () -> main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments() != null));
        assertEquals("CM-1", main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getString("deviceId"));
    }
}
