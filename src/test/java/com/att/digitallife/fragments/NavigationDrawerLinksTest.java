package com.att.digitallife.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's browser links that NavigationDrawerFragmentTest leaves out: privacy choices (through a web token) and more-from. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerLinksTest {

    @Test
    public void privacyChoicesAndMoreFromOpenInTheBrowser() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        // the privacy link is set up when the drawer opens
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.ccpaInfo).performClick();
        Intent privacy = AppSession.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // the portal's page, given the server's privacy page (host and path joined by the app) and a web token
        String page = URLEncoder.encode("https://" + System.getProperty("backend.host") + "//legal/privacy-choices.html", "UTF-8");
        assertTrue(privacy.getDataString(), privacy.getDataString()
                .matches("https://portal\\.example/dl/static/scp\\.html\\?targetURL=" + Pattern.quote(page) + "&atsWebToken=[-0-9a-f]{36}"));
        main.findViewById(R.id.flMoreFromAtt).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
