/*
 * Signs in as a user who has not accepted the terms, so sign-in lands on TermsAndConditionActivity
 * with the terms page loaded from backend.host. Cancel goes back to LoginActivity and leaves
 * remember_me as No. A second sign-in shows the terms again, with Accept disabled until the check
 * box is tapped. Accepting opens the main screen, and a third sign-in after signing out goes
 * straight to the main screen.
 */
package com.att.digitallife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.utilities.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A user who has not accepted the terms sees them after signing in, once. */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionActivityTest {

    @Test
    public void termsAreAcceptedOnceBeforeTheMainScreen() throws Exception {
        Activity terms = AppSession.signIn("newbie", "Newbie#2024");
        assertEquals(TermsAndConditionActivity.class, terms.getClass());
        assertEquals("https://" + System.getProperty("backend.host") + "/dl/static/TandC.html",
                Shadows.shadowOf((WebView) terms.findViewById(R.id.tcWebView)).getLastLoadedUrl());
        // Cancel: back to the sign-in, not remembered
        terms.findViewById(R.id.cancelTCButton).performClick();
        Intent next = Shadows.shadowOf(terms).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("No", Utilities.getInstance().readPreferences("remember_me", terms));
        // Accept is enabled by the box only; accepting tells the server and opens the main screen
        terms = AppSession.signIn("newbie", "Newbie#2024");
        // Accept starts disabled; only the check box tap enables it.
        assertFalse(terms.findViewById(R.id.acceptTCButton).isEnabled());
        terms.findViewById(R.id.selectionCheckBox).performClick();
        assertTrue(terms.findViewById(R.id.acceptTCButton).isEnabled());
        terms.findViewById(R.id.acceptTCButton).performClick();
        Activity main = AppSession.open(AppSession.nextStarted(terms));
        assertEquals(DigitalLifeMainActivity.class, main.getClass());
        main.findViewById(R.id.sign_out_tab).performClick();
        // The third sign-in skips the terms and lands on the main activity; the sign-out then goes
        // through the static mainActivity reference, since the returned activity is not kept.
        assertEquals(DigitalLifeMainActivity.class, AppSession.signIn("newbie", "Newbie#2024").getClass());
        DigitalLifeMainActivity.mainActivity.findViewById(R.id.sign_out_tab).performClick();
    }
}
