/*
 * Checks the suspended-account dialog in two ways: the status is reported while the master user is
 * signed in, or it is already set when signing in from the sign-in screen. Both tests set
 * account-status back to active in finally, so other tests sign in to an active account.
 */
package com.att.digitallife.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The account is suspended: the master user is offered the payment page, then sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSuspendedAlertTest {

    @Test
    public void suspendedWhileSignedIn() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        try {
            SystemOfflineAlertTest.report("account-status", "suspended");
            Dialog alert = SystemOfflineAlertTest.await(AccountSuspendedAlert.class);
            // For a suspended account the fix button is hidden, and the account button offers
            // payment.
            assertEquals(View.GONE, alert.findViewById(R.id.fixButton).getVisibility());
            assertEquals(main.getString(R.string.make_payment), ((TextView) alert.findViewById(R.id.myAccountButton)).getText().toString());
            SystemOfflineAlertTest.accountPage(alert);
            alert.findViewById(R.id.logoutButton).performClick();
            // Logging out from the dialog starts the sign-in screen.
            assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppSession.backend().report("0", "account-status", "active");
        }
    }

    @Test
    public void signsInAgainAfterLogOutOnTheSignInScreen() throws Exception {
        // The status is suspended before signing in, so the dialog comes up right after sign-in.
        AppSession.backend().report("0", "account-status", "suspended");
        // Declared outside the try so the second sign-in can use it after the status is restored.
        Activity login;
        try {
            login = AppSession.signIn(AppSession.signInScreen(), "master", "Master#2024");
            View logOut = SystemOfflineAlertTest.await(AccountSuspendedAlert.class).findViewById(R.id.logoutButton);
            // The button must really be visible and laid out, since performClick works on hidden
            // views too.
            assertTrue(logOut.isShown() && logOut.isEnabled() && logOut.getWidth() > 0 && logOut.getHeight() > 0);
            logOut.performClick();
        } finally {
            AppSession.backend().report("0", "account-status", "active");
        }
        assertTrue(AppSession.settled());
        Intent next = AppSession.nextStarted(AppSession.signIn(login, "master", "Master#2024"));
        // A missing next screen gives an assertion failure naming null, not a
        // NullPointerException.
        assertEquals(DigitalLifeMainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
