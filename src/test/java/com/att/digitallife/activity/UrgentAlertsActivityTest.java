/*
 * Checks two ways an alarm reaches the urgent alerts screen, and that cancelling it with PIN 1234
 * brings the status back to Home. The first reports a police emergency from the main screen: it
 * first cancels the confirmation to show nothing is reported, then confirms and takes the started
 * alerts activity from the application's recorded intents. The second sets a police emergency
 * through Dash before signing in, so the alert bar is on at sign-in and its maximize icon opens
 * the page with ALERT_TYPE 1. The imported status helper reads the alarm status that each step
 * checks.
 */
package com.att.digitallife.activity;

import static com.att.digitallife.activity.ArmingOverlayActivityTest.status;
import static com.att.digitallife.fragments.device.DeviceScreens.confirm;
import static com.att.digitallife.fragments.device.DeviceScreens.pin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.homewidgets.Dash;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** An emergency reported from the drawer, or going on at sign-in, sets off the alarm; the urgent alert screen shows it and cancels it. */
@RunWith(RobolectricTestRunner.class)
public class UrgentAlertsActivityTest {

    @Test
    public void emergencyShowsAnUrgentAlertThatCancelDisarms() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        main.findViewById(R.id.er_police).performClick();
        assertEquals(main.getString(R.string.emergencyInfoPolice),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvInfo)).getText().toString());
        // cancelling the confirmation reports nothing
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // A wait whose condition is never true, giving any report time to arrive before the status
        // is checked to still be Home.
        AppSession.await(10, () -> false);
        assertEquals("Home", status());
        main.findViewById(R.id.er_police).performClick();
        confirm();
        Intent[] next = new Intent[1];
        // The intent is taken from the application's shadow rather than the main activity's, and
        // stored in a one-element array so the lambda can assign it.
        assertTrue(AppSession.await(200, () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("Police Alarm", status());

        Activity alerts = AppSession.open(next[0]);
        ListView list = alerts.findViewById(R.id.urgentAlertListView);
        // Builds the first row straight from the adapter instead of reading a laid-out child.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.alarmTimestamp)).getText().toString()
                .startsWith("Security System"));
        assertTrue(AppSession.await(100, () -> alerts.findViewById(R.id.cancelAlertsButton).isEnabled()));
        alerts.findViewById(R.id.cancelAlertsButton).performClick();
        pin(null, "1234");
        assertTrue(AppSession.await(100, () -> "Home".equals(status()) && alerts.isFinishing()));
        main.findViewById(R.id.sign_out_tab).performClick(); // its event stream would answer the next test's alarm
    }

    @Test
    public void alarmGoingAtSignInShowsTheAlertBar() throws Exception {
        // Reporting the emergency before sign-in means the alarm is already on when the main
        // screen loads.
        Dash.observer().getAlarmService().setReportEmergency(Dash.GW, "police"); // reported from another phone of the home
        Activity main = AppSession.signIn("master", "Master#2024");
        View bar = main.findViewById(R.id.alertsLayout), open = main.findViewById(R.id.maximize_icon);
        // Waits until the bar and the icon are shown, the icon is enabled and has a width above
        // zero, so the click lands on a laid-out view.
        assertTrue(AppSession.await(100, () -> bar.isShown() && open.isShown() && open.isEnabled() && open.getWidth() > 0));
        assertTrue(((TextView) main.findViewById(R.id.alarmDetailsTimestamp)).getText().toString().startsWith("Security System"));
        open.performClick();
        Intent page = AppSession.nextStarted(main);
        assertEquals(1, page.getIntExtra("ALERT_TYPE", 0)); // the bar's own page of urgent alerts
        Activity alerts = AppSession.open(page);
        ListView list = alerts.findViewById(R.id.urgentAlertListView);
        assertTrue(AppSession.await(100, () -> list.isShown() && list.getChildCount() > 0)); // the alarm's row as shown
        // The first row's description must read Police for the reported police emergency.
        assertEquals("Police", ((TextView) list.getChildAt(0).findViewById(R.id.alarmDescription)).getText().toString());
        View cancel = alerts.findViewById(R.id.cancelAlertsButton);
        assertTrue(AppSession.await(100, () -> cancel.isShown() && cancel.isEnabled() && cancel.getWidth() > 0));
        cancel.performClick();
        pin(null, "1234");
        assertTrue(AppSession.await(100, () -> "Home".equals(status()) && alerts.isFinishing()));
    }
}
