/*
 * Tests recovering a user id. The e-mail is checked on the phone before Next starts anything, and
 * a valid address leads to a confirmation page whose button starts the sign-in screen again.
 */
package com.att.digitallife.activity.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recover the user id: the e-mail is checked, then a confirmation leads back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class NoUserIDActivityTest {

    @Test
    public void emailIsCheckedThenConfirmed() throws Exception {
        AppSession.backend();
        Activity login = AppSession.signInScreen();
        Activity recover = AppSession.open(ForgotPasswordActivityTest.tap(login, R.id.tvForgotUserId));
        TextView email = recover.findViewById(R.id.recover_email_id);
        // With the field empty, Next starts no screen and shows the empty-e-mail error.
        assertNull(ForgotPasswordActivityTest.tap(recover, R.id.nextRecoverIDButton));
        assertEquals(recover.getString(R.string.error_email_empty), NoPasswordActivityTest.error());
        // An address with no dot after the domain part is refused as badly formed.
        email.setText("pat.owner@example");
        assertNull(ForgotPasswordActivityTest.tap(recover, R.id.nextRecoverIDButton));
        assertEquals(recover.getString(R.string.error_email_format_incorrect), NoPasswordActivityTest.error());
        // Adding a dotted domain makes the address valid, and Next opens the confirmation page.
        email.setText("pat.owner@example.com");
        Activity confirm = AppSession.open(ForgotPasswordActivityTest.tap(recover, R.id.nextRecoverIDButton));
        assertEquals(recover.getString(R.string.text_confirmation_message2),
                ((TextView) confirm.findViewById(R.id.confirmation_message)).getText().toString());
        assertEquals(LoginActivity.class.getName(),
                ForgotPasswordActivityTest.tap(confirm, R.id.return_to_login).getComponent().getClassName());
    }
}
