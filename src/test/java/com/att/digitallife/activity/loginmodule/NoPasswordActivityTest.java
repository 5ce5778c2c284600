/*
 * Tests the reset-password wizard opened from the sign-in link. The first page needs both a user
 * id and a ZIP code, and refuses an id that is not alphanumeric. A valid pair leads to the page
 * that chooses a method, and its choices lead on to the security-question and temporary-password
 * screens. error reads the message in the newest dialog, and the user id test in this package
 * reuses it. Each refused tap returns null from tap, because no screen was started.
 */
package com.att.digitallife.activity.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reset-password wizard from the sign-in link: ZIP and id checks, then the choice of method. */
@RunWith(RobolectricTestRunner.class)
public class NoPasswordActivityTest {

    /**
     * Throws if no dialog has been shown or the latest one lacks the info field.
     */
    static String error() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmationDialogInfo)).getText().toString();
    }

    @Test
    public void wizardChecksInputThenOffersMethods() throws Exception {
        AppSession.backend();
        Activity login = AppSession.signInScreen();
        Activity reset = AppSession.open(ForgotPasswordActivityTest.tap(login, R.id.tvForgotPassword));
        assertEquals(NoPasswordActivity.class, reset.getClass());
        ((TextView) reset.findViewById(R.id.inputUserID)).setText("master");
        // With only the user id typed, Next starts nothing and asks for both fields.
        assertNull(ForgotPasswordActivityTest.tap(reset, R.id.nextResetIDButton));
        assertEquals("Please enter your user ID and ZIP code.", error());
        ((TextView) reset.findViewById(R.id.inputZip)).setText("75201");
        ((TextView) reset.findViewById(R.id.inputUserID)).setText("mas.ter");
        assertNull(ForgotPasswordActivityTest.tap(reset, R.id.nextResetIDButton));
        assertEquals(reset.getString(R.string.error_text_has_alphanumeric), error());
        ((TextView) reset.findViewById(R.id.inputUserID)).setText("master");
        Activity method = AppSession.open(ForgotPasswordActivityTest.tap(reset, R.id.nextResetIDButton));
        assertEquals(SelectMethodActivity.class, method.getClass());
        // Choosing the security question starts the forgot page and closes the method screen.
        assertEquals(ForgotPasswordActivity.class.getName(),
                ForgotPasswordActivityTest.tap(method, R.id.answer_security_question).getComponent().getClassName());
        assertTrue(method.isFinishing());
        // A new method screen is built because the previous one has finished.
        method = Robolectric.buildActivity(SelectMethodActivity.class).setup().get();
        Activity temp = AppSession.open(ForgotPasswordActivityTest.tap(method, R.id.receive_temp_password));
        assertEquals(SelectOptionActivity.class, temp.getClass());
        assertEquals(LoginActivity.class.getName(),
                ForgotPasswordActivityTest.tap(temp, R.id.cancelSelectOptionButton).getComponent().getClassName());
        assertTrue(temp.isFinishing());
        // Cancel on the first page also returns to sign-in.
        assertEquals(LoginActivity.class.getName(),
                ForgotPasswordActivityTest.tap(reset, R.id.cancelResetIDButton).getComponent().getClassName());
    }
}
