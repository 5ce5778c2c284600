/*
 * Drives two paths into the full-screen live feed and checks what each full-screen screen hands
 * back when it closes. The first opens the camera list, starts a feed and taps the full-screen
 * control, then opens the started intent and minimizes. The second signs in to the home screen,
 * finds the camera widget with a recursive view search, and uses the widget's full-screen and
 * archive controls. Both wait up to 8000 ms for the feed to report playing before going on, and
 * each reads its outcome from the PENDING_ACTIONS result extra.
 */
package com.att.digitallife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.camera.CameraScreens;
import com.att.digitallife.homewidgets.CameraWidget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The live feed in full screen, from the camera page and from the Home camera widget. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CameraFullScreenActivityTest {

    @Test
    public void fullScreenFromTheCameraPagePlaysAndMinimizesBack() throws Exception {
        DigitalLifeMainActivity main = CameraScreens.openCameras("master", "Master#2024");
        ((ListView) main.findViewById(R.id.cameraList)).performItemClick(null, 0, 0);
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(main, R.id.motionJpegLiveFeedView), 8000));
        main.findViewById(R.id.tvFullScreen).performClick();
        // getNextStartedActivity returns the intent recorded by startActivity and removes it, so
        // it is read once, right after the tap.
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CameraFullScreenActivity.class.getName(), started.getComponent().getClassName());

        Activity full = AppSession.open(started);
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(full, R.id.motionJpegLiveFeedView), 8000));
        full.findViewById(R.id.ivMinimizeScreen).performClick();
        ShadowActivity shadow = Shadows.shadowOf(full);
        assertTrue(full.isFinishing());
        // Minimizing must leave PENDING_ACTIONS at 1; the default of 0 would show that no such
        // extra was set.
        assertEquals(1, shadow.getResultIntent().getIntExtra("PENDING_ACTIONS", 0));
    }

    @Test
    public void fullScreenFromTheHomeWidgetPlaysAndOffersTheArchive() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        CameraWidget widget = find(main.findViewById(R.id.container));
        widget.findViewById(R.id.rlCameraWidgetFullScreen).performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CameraWidgetFullScreenActivity.class.getName(), started.getComponent().getClassName());

        Activity full = AppSession.open(started);
        assertTrue(CameraScreens.until(() -> CameraScreens.playing(full, R.id.motionJpegLiveFeedView), 8000));
        full.findViewById(R.id.tvCameraWidgetArchive).performClick();
        // The archive control returns 3, which tells it apart from the minimize path's 1.
        assertEquals(3, Shadows.shadowOf(full).getResultIntent().getIntExtra("PENDING_ACTIONS", 0));
    }

    /**
     * Depth-first search that checks v itself before its children, in index order, and returns the
     * first CameraWidget found, or null if there is none.
     */
    private static CameraWidget find(View v) {
        if (v instanceof CameraWidget) {
            return (CameraWidget) v;
        }
        // The instanceof test in the loop condition stops the loop at once for leaf views, so only
        // ViewGroups are walked.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CameraWidget w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }
}
