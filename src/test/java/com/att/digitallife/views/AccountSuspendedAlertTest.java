package com.att.digitallife.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.att.digitallife.AppSession;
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
            assertEquals(View.GONE, alert.findViewById(R.id.fixButton).getVisibility());
            assertEquals(main.getString(R.string.make_payment), ((TextView) alert.findViewById(R.id.myAccountButton)).getText().toString());
            SystemOfflineAlertTest.accountPage(alert);
            alert.findViewById(R.id.logoutButton).performClick();
            assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppSession.backend().report("0", "account-status", "active");
        }
    }
}
