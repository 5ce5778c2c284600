/*
 * Tests sign-in with a user id and password, remember me, and the sign-in that remember me allows
 * later. message reads the info text of the newest dialog and returns null when there is none, and
 * signOut taps the sign-out tab and opens the sign-in screen it starts. The tests that sign in end
 * with signOut, leaving the app signed out.
 */
package com.att.digitallife.activity.loginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in with id and password, remember me, and the remembered sign-in that follows. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns null when no dialog has been shown or the latest one lacks the info field, so a
     * check can compare it without throwing.
     */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView info = d == null ? null : d.findViewById(R.id.tvConfirmationDialogInfo);
        return info == null ? null : info.getText().toString();
    }

    static Activity signOut(Activity main) throws Exception {
        main.findViewById(R.id.sign_out_tab).performClick();
        return AppSession.open(AppSession.nextStarted(main));
    }

    @Test
    public void rememberedUserSignsInAgainWithoutPassword() throws Exception {
        AppSession.backend();
        Activity login = AppSession.signInScreen();
        ((CheckBox) login.findViewById(R.id.cbRememberMe)).setChecked(true);
        // Ticking remember me at once shows a warning that anyone using the phone can sign in.
        assertEquals("Anyone using this phone can sign in to your account.", message());
        Intent next = AppSession.nextStarted(AppSession.signIn(login, "master", "Master#2024"));
        assertEquals(DigitalLifeMainActivity.class.getName(), next.getComponent().getClassName());
        // The id is stored under rememberUserName once sign-in succeeds.
        assertEquals("master", Utilities.getInstance().readPreferences("rememberUserName", login));
        // after signing out, the id is filled in and Sign In without a password uses the remembered token
        login = signOut(AppSession.open(next));
        assertEquals("master", ((TextView) login.findViewById(R.id.etUserId)).getText().toString());
        // The password field is left empty; sign-in still goes through.
        login.findViewById(R.id.btnSignIn).performClick();
        next = AppSession.nextStarted(login);
        assertEquals(DigitalLifeMainActivity.class.getName(), next.getComponent().getClassName());
        // a plain start signs in by itself
        signOut(AppSession.open(next));
        // A fresh sign-in screen starts the main activity by itself, with no tap at all.
        login = AppSession.signInScreen();
        next = AppSession.nextStarted(login);
        assertEquals(DigitalLifeMainActivity.class.getName(), next.getComponent().getClassName());
        signOut(AppSession.open(next));
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() throws Exception {
        AppSession.backend();
        Activity login = AppSession.signInScreen();
        // An empty password is refused on the phone with the blank-field error, before any request
        // is sent.
        AppSession.signIn(login, "master", "");
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.user_profile_blank_validation_error), message());
        AppSession.signIn(login, "master", "Guest#2024");
        // The result of the wait is ignored; the assertion below then reports the message actually
        // shown.
        AppSession.await(100, () -> login.getString(R.string.login_error_invalid).equals(message())); // the server's refusal, however late
        assertEquals(login.getString(R.string.login_error_invalid), message());
        // A refusal neither starts another screen nor closes the sign-in screen.
        assertTrue(Shadows.shadowOf(login).getNextStartedActivity() == null && !login.isFinishing());
    }

    @Test
    public void signInWaitsForTheLicence() throws Exception {
        // AppSession.backend is not called in this test, unlike the other tests here; the sign-in
        // waits while the licence dialog is open.
        Activity login = AppSession.signInScreen();
        ((TextView) login.findViewById(R.id.etUserId)).setText("master");
        ((TextView) login.findViewById(R.id.etPassword)).setText("Master#2024");
        login.findViewById(R.id.btnSignIn).performClick();
        // Once everything has settled, no wait dialog was shown and no screen was started, yet the
        // licence dialog is up.
        assertTrue(AppSession.settled());
        // no wait dialog: no sign-in was sent
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
        assertTrue(Shadows.shadowOf(login).getNextStartedActivity() == null && AppSession.licence() != null);
        // Accepting the licence lets the held sign-in go ahead to the main activity.
        AppSession.licence().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent next = AppSession.nextStarted(login);
        assertEquals(DigitalLifeMainActivity.class.getName(), next.getComponent().getClassName());
        signOut(AppSession.open(next));
    }
}
