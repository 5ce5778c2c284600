package com.att.digitallife.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The controller goes offline: a full-screen alert with help, the account page and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SystemOfflineAlertTest {

    /** Waits (twenty seconds at most, as it may follow a whole sign-in) for an alert of the given kind to be shown. */
    static Dialog await(Class<?> kind) throws InterruptedException {
        for (int i = 0; i < 400 && !(kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(kind.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    /** The controller reports a change once the app listens to the event stream. */
    static void report(String label, String value) throws Exception {
        // a report sent before the app listens is lost
        assertTrue(AppSession.await(100, () -> DLAppData.instance().getEServiceConnectedState()));
        AppSession.backend().report("0", label, value);
    }

    /** The account page opens inside the alert, on the service host with the session. */
    static void accountPage(Dialog alert) {
        alert.findViewById(R.id.myAccountButton).performClick();
        WebView page = alert.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().matches("https://" + System.getProperty("backend.host")
                + "//?dlosf/manage/v2/jsp/billingnpayment/Main.jsp"));
    }

    @Test
    public void offlineWhileSignedIn() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        try {
            report("status", "2");
            Dialog alert = await(SystemOfflineAlert.class);
            alert.findViewById(R.id.fixButton).performClick();
            Intent help = AppSession.nextStarted(main);
            assertTrue(help.getDataString(), help.getDataString().matches(".*digital-life-controller.html%3Ftopic%3DOFFLINE.*&atsWebToken=.+"));
            accountPage(alert);
            alert.findViewById(R.id.logoutButton).performClick();
            assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppSession.backend().report("0", "status", "0");
        }
    }

    @Test
    public void offlineAtSignInKeepsTheSignInScreenToSignInAgain() throws Exception {
        AppSession.backend().report("0", "status", "2");
        Activity login;
        try {
            login = AppSession.signIn(AppSession.signInScreen(), "master", "Master#2024");
            View logOut = await(SystemOfflineAlert.class).findViewById(R.id.logoutButton);
            assertTrue(logOut.isShown() && logOut.isEnabled() && logOut.getWidth() > 0 && logOut.getHeight() > 0);
            logOut.performClick();
            assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        } finally {
            AppSession.backend().report("0", "status", "0");
        }
        // back online: signed in there, the drawer shows the domain's privacy link
        assertTrue(AppSession.settled());
        Activity main = AppSession.open(AppSession.nextStarted(AppSession.signIn(login, "master", "Master#2024")));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertTrue(main.findViewById(R.id.ccpaInfo).isShown());
    }
}
