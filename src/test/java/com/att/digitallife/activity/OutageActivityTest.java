/*
 * Sets the stub.outage system property before signing in, so sign-in leads to the outage screen,
 * which the test then opens from the next started intent. The message text must equal that
 * property, and the FAQ web view must load a page under the backend.host property. Learn more
 * flips to child 1 and hides dismiss; the close X flips back to child 0, where dismiss finishes
 * the activity.
 */
package com.att.digitallife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The outage notice that sign-in opens when the service is down (a stand-in started in an outage): the message, the FAQ page, dismiss. */
@RunWith(RobolectricTestRunner.class)
public class OutageActivityTest {

    @Test
    public void signInShowsTheMessageThenFaqThenDismiss() throws Exception {
        System.setProperty("stub.outage", "The service is down for maintenance.");
        Activity login = AppSession.signIn(AppSession.signInScreen(), "master", "Master#2024");
        Activity outage = AppSession.open(AppSession.nextStarted(login));
        String host = System.getProperty("backend.host");
        assertEquals("The service is down for maintenance.", ((TextView) outage.findViewById(R.id.outageMessage)).getText().toString());
        // Builds the expected URL from backend.host at run time, so the check holds for any
        // configured host.
        assertEquals("https://" + host + "/dl/static/outagefaqs.html", Shadows.shadowOf((WebView) outage.findViewById(R.id.outWebView)).getLastLoadedUrl());
        outage.findViewById(R.id.learn_much).performClick();
        assertEquals(1, ((ViewFlipper) outage.findViewById(R.id.flips)).getDisplayedChild());
        assertEquals(outage.getString(R.string.FAQ), ((TextView) outage.findViewById(R.id.header)).getText().toString());
        // Dismiss stays hidden while the FAQ child is on display.
        assertEquals(View.GONE, outage.findViewById(R.id.dismissButton).getVisibility());
        outage.findViewById(R.id.closeX).performClick();
        assertEquals(0, ((ViewFlipper) outage.findViewById(R.id.flips)).getDisplayedChild());
        outage.findViewById(R.id.dismissButton).performClick();
        assertTrue(outage.isFinishing());
    }
}
