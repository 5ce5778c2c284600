package com.att.digitallife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The inactivity warning: Confirm keeps the session (after a ping), Close or the final countdown ends it. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

    /** The warning alarm goes off as the host would when its time comes; returns the dialog it brings. */
    static Dialog warn() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void warningOnTheMainScreen() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        Dialog d = warn();
        assertEquals("Your session is about to time out. Do you want to stay signed in?", ((TextView) d.findViewById(R.id.tvInfo)).getText().toString());
        d.findViewById(R.id.btnDelete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertTrue(AppSession.settled()); // the ping's answer, however late
        // the server answered the ping: no final countdown
        assertEquals(0, DLAppData.catchTime);
        assertTrue(DLAppData.instance().isSessionAlive);
        warn().findViewById(R.id.btnCancel).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(DLAppData.instance().isSessionAlive);
    }

    @Test
    public void warningOnTheOverlay() throws Exception {
        AppSession.signIn("master", "Master#2024");
        Activity overlay = Robolectric.buildActivity(TransparentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Dialog d = warn();
        assertEquals(overlay.getString(R.string.wait), ((TextView) d.findViewById(R.id.btnDelete)).getText().toString());
        d.findViewById(R.id.btnDelete).performClick();
        assertFalse(overlay.isFinishing());
        // waiting does not stop the final countdown: when it ends, the session ends
        warn();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(overlay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void backToTheAppAfterTheSessionEndedWhileAway() throws Exception {
        Activity login = AppSession.signInScreen();
        ((CheckBox) login.findViewById(R.id.cbRememberMe)).setChecked(true);
        ActivityController<DigitalLifeMainActivity> main = Robolectric.buildActivity(DigitalLifeMainActivity.class,
                AppSession.nextStarted(AppSession.signIn(login, "master", "Master#2024"))).setup();
        main.pause().stop(); // the user leaves the app
        warn();
        warn(); // nobody answers the warning: the session ends
        assertFalse(DLAppData.instance().isSessionAlive);
        while (Shadows.shadowOf(main.get()).getNextStartedActivity() != null) {
            // the sign-in screen that the end of the session opened
        }
        main.restart(); // the user comes back to the app
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, Shadows.shadowOf(main.get()).getNextStartedActivity()); // once
    }
}
