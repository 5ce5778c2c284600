/*
 * Checks the forgot page's links, its help text and its Cancel button. A LoginActivity is built
 * first and the test waits for the domain configuration, which supplies the recovery addresses and
 * the help text that the forgot page shows. tap clicks a view and returns the intent it started,
 * and the sign-in tests in this package reuse it.
 */
package com.att.digitallife.activity.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The forgot page: its rows open the domain's recovery pages, it shows the help line, Cancel returns to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Clicks the view and returns the next activity intent the activity started, or null when the
     * click started none.
     */
    static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheDomainsRecoveryPages() throws Exception {
        AppSession.backend();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(AppSession.await(100, () -> DLAppData.instance().getDomainConfig() != null)); // the domain's settings, however late
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // The help sentence and the phone number are joined with no space between them.
        assertEquals("Call us for help signing in.18005550100", ((TextView) forgot.findViewById(R.id.tvTextAssistanceDescription)).getText().toString());
        assertEquals("https://portal.example/forgot-password", tap(forgot, R.id.no_password_layout).getDataString());
        assertEquals("https://portal.example/forgot-id", tap(forgot, R.id.no_userid_layout).getDataString());
        Intent back = tap(forgot, R.id.cancelForgotButton);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The flags must equal CLEAR_TOP alone; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }
}
