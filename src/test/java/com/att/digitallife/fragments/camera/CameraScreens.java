package com.att.digitallife.fragments.camera;

import android.app.Activity;
import android.widget.ListView;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.rtspview.CustomDLSurfaceView;
import com.att.digitallife.rtspview.LifeVideo;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/** For the camera and doorbell tests: waits on the main looper, the cameras tab, the server's device values. */
public final class CameraScreens {

    private CameraScreens() {
    }

    /**
     * Runs the main looper, its clock kept in step with real time so the app's timers run, until
     * the condition holds; returns whether it held. ms is the wait on an idle machine: a busy one
     * gets three times as long.
     */
    public static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = 0; t < 3 * ms; t += 50) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            idle(50);
        }
        return false;
    }

    /** Lets ms of real time pass, the main looper and its clock with it. */
    public static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Signs in and opens the cameras tab (drawer item 13) with its list loaded. */
    public static DigitalLifeMainActivity openCameras(String user, String password) throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn(user, password);
        // what signing out would have closed: feeds an earlier test left playing, and the player kept for reuse
        LifeVideo.dischargeAllPlayers();
        DLAppData.instance().clearCameraLiveFeedDLPlayerInstance();
        BooleanSupplier listed = () -> {
            ListView list = main.findViewById(R.id.cameraList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        };
        // once more if its list has not shown, as a user would choose Cameras again (seen once on a loaded CI machine)
        for (int i = 0; i < 2 && !listed.getAsBoolean(); i++) {
            main.onNavigationDrawerItemSelected(13, "", 13);
            until(listed, 8000);
        }
        return main;
    }

    /** The value the server holds now for the device's attribute, read through the app's REST client; null if unreadable. */
    public static String server(String guid, String label) {
        try {
            for (Device d : DLAppData.instance().getRestManager().getDeviceService().getDevicesAll(DLAppData.instance().getGatewayId()).getContent()) {
                if (d.getDeviceGuid().equals(guid)) {
                    return d.getAttributeValue(label);
                }
            }
        } catch (Exception e) {
            // read again on the next try
        }
        return null;
    }

    /** Whether the feed view with that id shows frames. */
    public static boolean playing(Activity a, int id) {
        CustomDLSurfaceView v = a.findViewById(id);
        return v != null && v.isVideoPlaying();
    }

    /** A microphone that hears a 440 Hz tone, in real time. */
    public static void toneMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInShortArray(short[] b, int off, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    b[off + i] = (short) (8000 * Math.sin(n++ * Math.PI * 880 / 8000));
                }
                return size;
            }
        });
    }
}
