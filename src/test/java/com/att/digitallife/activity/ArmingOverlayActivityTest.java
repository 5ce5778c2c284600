package com.att.digitallife.activity;

import static com.att.digitallife.fragments.device.DeviceScreens.pin;
import static com.att.digitallife.fragments.device.DeviceScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The arming page: arm after the exit delay's countdown, cancel and skip it, disarm with the PIN pad (a wrong PIN is refused and the pad asks again, the session goes on), bypass an open sensor. */
@RunWith(RobolectricTestRunner.class)
public class ArmingOverlayActivityTest {

    static String status() {
        return value("SYS-1", "system-status");
    }

    /** The countdown the page shows, or "" while it shows none. */
    static String countdown(Activity page) {
        TextView count = page.findViewById(R.id.tvCountDown);
        return count.isShown() ? count.getText().toString() : "";
    }

    /** The pages opened in this JVM: the host destroys a finished one, which then no longer follows the alarm. */
    private static final List<ActivityController<ArmingOverlayActivity>> pages = new ArrayList<>();

    static Activity overlay(Activity main) throws Exception {
        for (ActivityController<ArmingOverlayActivity> p : pages) {
            if (p.get().isFinishing() && !p.get().isDestroyed()) {
                p.pause().stop().destroy();
            }
        }
        // the page follows the system's state on the event stream: a change made before the app listens is lost
        assertTrue(AppSession.await(100, () -> DLAppData.instance().getEServiceConnectedState()));
        main.findViewById(R.id.alarm_tab).performClick();
        pages.add(Robolectric.buildActivity(ArmingOverlayActivity.class, AppSession.nextStarted(main)).setup());
        return pages.get(pages.size() - 1).get();
    }

    /** Delivers the app's alarms whose time has come, as the phone does. */
    static void deliverDueAlarms() {
        ShadowAlarmManager alarms = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(a);
            }
        }
    }

    /** Disarms from the arming page with the master PIN. */
    static void disarm(Activity main) throws Exception {
        Activity page = overlay(main);
        page.findViewById(R.id.llDisarmed).performClick();
        pin(null, "1234");
        assertTrue(AppSession.await(100, () -> "Home".equals(status()) && page.isFinishing()));
    }

    @Test
    public void armsAwayAndDisarmsWithThePin() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        Activity page = overlay(main);
        assertEquals(main.getString(R.string.disarmed_off), ((TextView) page.findViewById(R.id.tvArmedState)).getText().toString());
        // the first tap on Instant only explains it
        page.findViewById(R.id.llArmInstant).performClick();
        AppSession.await(10, () -> false);
        assertEquals("Home", status());
        page.findViewById(R.id.llArmAway).performClick();
        // the countdown of the system's 5 s exit delay (its first tick shows 4), then armed when the delay has run out
        assertTrue(AppSession.await(100, () -> "4".equals(countdown(page))));
        assertEquals("Home ExitDelay", status());
        assertTrue(AppSession.await(100, () -> "Away".equals(status()) && page.isFinishing()));

        Activity again = overlay(main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.llDisarmed).getVisibility());
        again.findViewById(R.id.llDisarmed).performClick();
        Dialog wrong = pin(null, "9999");
        Dialog retry = pin(wrong, "");
        assertEquals(View.VISIBLE, retry.findViewById(R.id.pinErrorLayout).getVisibility());
        assertEquals("Away", status());
        // a few seconds pass, with the alarms that come due: the wrong PIN does not sign the user out
        AppSession.await(20, () -> {
            deliverDueAlarms();
            return false;
        });
        assertTrue(DLAppData.instance().isSessionAlive);
        pin(wrong, "1234");
        assertTrue(AppSession.await(100, () -> "Home".equals(status()) && again.isFinishing()));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancelsTheCountdownThenSkipsIt() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        Activity page = overlay(main);
        page.findViewById(R.id.llArmStay).performClick();
        assertTrue(AppSession.await(100, () -> "4".equals(countdown(page))));
        // Cancel, confirmed, disarms without the PIN and offers the arming options again
        page.findViewById(R.id.btnCancelAlarm).performClick();
        page.findViewById(R.id.btnCancelAlarm).performClick();
        assertTrue(AppSession.await(100, () -> "Home".equals(status()) && page.findViewById(R.id.armingOptions).isShown()
                && main.getString(R.string.disarmed_off).equals(((TextView) page.findViewById(R.id.tvArmedState)).getText().toString())));
        page.findViewById(R.id.llArmStay).performClick();
        assertTrue(AppSession.await(100, () -> "4".equals(countdown(page))));
        // Skip arms at once, not when the 5 s delay runs out
        page.findViewById(R.id.btnSkipCountdown).performClick();
        assertTrue(AppSession.await(15, () -> "Stay".equals(status())));
        assertTrue(AppSession.await(100, page::isFinishing));
        disarm(main);
    }

    @Test
    public void bypassesAnOpenSensor() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        AppSession.backend().report("CS-1", "contact-state", "open");
        try {
            Activity page = overlay(main);
            page.findViewById(R.id.llArmStay).performClick();
            Fragment[] dialog = new Fragment[1];
            assertTrue(AppSession.await(100, () -> (dialog[0] = ((FragmentActivity) page).getSupportFragmentManager()
                    .findFragmentByTag("AlarmBypassHandler")) != null));
            assertEquals("Home Bypass", status());
            ListView sensors = dialog[0].getView().findViewById(R.id.listView1);
            assertEquals("Back Door", ((TextView) sensors.getAdapter().getView(0, null, sensors).findViewById(R.id.locationName)).getText());
            dialog[0].getView().findViewById(R.id.bypassButton).performClick();
            assertTrue(AppSession.await(100, () -> "Stay".equals(status())));
            assertEquals("CS-1", value("SYS-1", "bypassed-device-list"));
            disarm(main);
        } finally {
            AppSession.backend().report("CS-1", "contact-state", "closed");
        }
    }

    @Test
    public void bypassesAnOpenSensorAfterThePageIsRecreated() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        AppSession.backend().report("CS-1", "contact-state", "open");
        try {
            overlay(main).findViewById(R.id.llArmStay).performClick();
            ActivityController<ArmingOverlayActivity> controller = pages.get(pages.size() - 1);
            assertTrue(AppSession.await(100, () -> controller.get().getSupportFragmentManager().findFragmentByTag("AlarmBypassHandler") != null));
            // the phone turns: the page and its bypass dialog are made anew
            controller.recreate();
            Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("AlarmBypassHandler");
            dialog.getView().findViewById(R.id.bypassButton).performClick();
            assertTrue(AppSession.await(100, () -> "Stay".equals(status())));
            disarm(main);
        } finally {
            AppSession.backend().report("CS-1", "contact-state", "closed");
        }
    }

    @Test
    public void aClosedPageNoLongerFollowsTestMode() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        Activity page = overlay(main);
        View close = page.findViewById(R.id.closeView);
        assertTrue(close.isShown() && close.getWidth() > 0);
        close.performClick();
        assertTrue(page.isFinishing());
        pages.get(pages.size() - 1).pause().stop().destroy(); // as the host does with a finished page
        try {
            AppSession.backend().report("0", "test-mode-expiry", "2030-01-01 00:00:00,master");
            assertTrue(AppSession.await(100, () -> DLAppData.instance().isDLCInTestMode()));
            AppSession.await(10, () -> false);
            assertEquals(View.GONE, page.findViewById(R.id.tvTestMode).getVisibility());
        } finally {
            AppSession.backend().report("0", "test-mode-expiry", ",master");
        }
    }
}
