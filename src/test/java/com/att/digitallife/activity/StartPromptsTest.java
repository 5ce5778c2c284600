/*
 * Covers two prompts that follow sign-in. The first test seeds times_logged_on with 4, signs in,
 * closes what's new, checks that app_version now holds the installed version name and declines
 * notifications. It then signs in again, checks that no what's new dialog appears and calls
 * toForeSeeOrNotToForesee twice, the second time after the like tap. The second test holds the
 * stub server's monitor on another thread for three seconds while tapping OK on what's new,
 * showing that the dialog closes without waiting for the server.
 */
package com.att.digitallife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.stubserver.StubServer;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What's new after an update (with the server's list), and the rating prompt after enough sign-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartPromptsTest {

    @Test
    public void whatsNewOnceThenRatingPrompt() throws Exception {
        Utilities u = Utilities.getInstance();
        // Seeds the sign-in counter before the first sign-in; the rating prompt is expected only
        // in the second session.
        u.writeIntPreferences("times_logged_on", 4, RuntimeEnvironment.getApplication());
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.whats_new_title), ((TextView) whatsNew.findViewById(R.id.tvConfirmationDialogTitle)).getText().toString());
        assertTrue(((TextView) whatsNew.findViewById(R.id.tvConfirmationDialogInfo)).getText().toString().contains("Two-way talk on the video doorbell"));
        whatsNew.findViewById(R.id.btnConfirmationDialogOK).performClick();
        ShadowLooper.idleMainLooper();
        // Closing what's new stores the installed versionName under app_version; the second
        // session must then show no dialog with the what's new OK button.
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, u.readPreferences("app_version", main));
        assertTrue(AppSession.settled()); // the notification question comes once the server has answered
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick(); // no notifications
        // next session: no what's new; enough sign-ins for the question whether the user likes the app
        main.findViewById(R.id.sign_out_tab).performClick();
        // Records the dialog count so that only the dialogs shown by the second sign-in are
        // checked below.
        int shown = ShadowDialog.getShownDialogs().size();
        main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertEquals(null, d.findViewById(R.id.btnConfirmationDialogOK));
        }
        shown = ShadowDialog.getShownDialogs().size();
        main.toForeSeeOrNotToForesee();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLike).performClick();
        // After the like tap the counter must read 4000.
        assertEquals(4000, u.readIntPreferences("times_logged_on", main));
        main.toForeSeeOrNotToForesee();
        ShadowLooper.idleMainLooper();
        // Across both calls only one dialog is added, so the second call shows nothing.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        main.findViewById(R.id.sign_out_tab).performClick();
    }

    @Test
    public void whatsNewClosesWhileTheServerIsSlow() throws Exception {
        AppSession.signIn("master", "Master#2024");
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        StubServer server = AppSession.backend();
        // The latch makes the tap wait until the other thread holds the server's monitor, so the
        // tap comes while the server is held.
        CountDownLatch busy = new CountDownLatch(1);
        Thread slow = new Thread(() -> {
            // Holding the server object's monitor for three seconds blocks any code that
            // synchronizes on the same object.
            synchronized (server) { // the server answers nothing for three seconds
                busy.countDown();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // answer now
                }
            }
        });
        slow.start();
        busy.await();
        whatsNew.findViewById(R.id.btnConfirmationDialogOK).performClick();
        // The sleeping thread is still alive, so the click returned within those three seconds.
        assertTrue(slow.isAlive()); // the tap did not wait for the server
        assertFalse(whatsNew.isShowing());
        // Waited on before the notification dialog is looked up, so the cancel tap finds it.
        assertTrue(AppSession.settled());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick(); // no notifications
    }
}
