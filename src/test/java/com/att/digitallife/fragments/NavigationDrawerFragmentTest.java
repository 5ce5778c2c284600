/*
 * Tests the main screen's navigation drawer while signed in. Each tab must put the expected
 * fragment in the container, or start the expected activity or browser intent. A guest must lack
 * the account and self connect tabs. The bar icon and the drawer's close button must open and
 * close it, and a device alert must mark the devices tab. Helpers read results back from the
 * fragment container and the web view, draw frames so the drawer's slide can finish, and find the
 * toolbar's navigation button by walking the view tree.
 */
package com.att.digitallife.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.ArmingOverlayActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.activity.loginmodule.LoginActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.fragments.myaccount.MyAccountFragment;
import com.att.digitallife.fragments.programs.ProgramsFragment;
import com.att.digitallife.fragments.systemsettings.SystemSettingsFragment;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The drawer: each tab opens its section, the alarm tab the arming page, self connect and solution center the portal, sign out the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    static Class<?> tap(DigitalLifeMainActivity main, int tab) {
        // Clicks the tab, idles the main looper so the fragment transaction commits, and returns
        // the class of whatever the container then holds.
        main.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    static String page(DigitalLifeMainActivity main) {
        // Reads, through the shadow, the last URL the screen's web view was asked to load.
        return Shadows.shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void tabsOpenTheirSections() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        assertEquals(DeviceFragment.class, tap(main, R.id.devices_tab));
        assertEquals(ProgramsFragment.class, tap(main, R.id.programs_tab));
        assertEquals(MyAccountFragment.class, tap(main, R.id.my_account_tab));
        assertEquals(SystemSettingsFragment.class, tap(main, R.id.system_setting_tab));
        // Contact us opens a generic fragment, whose web view must have loaded the contact page.
        assertEquals(OtherFragments.class, tap(main, R.id.contact_us_tab));
        assertTrue(page(main).endsWith("/legal/contact.html"));
        // legal rows from the domain config open their pages
        main.findViewById(R.id.legalTab).performClick();
        ViewGroup legal = main.findViewById(R.id.llLegalOptions);
        // Six legal rows must be shown, and the first must load the privacy page.
        assertEquals(6, legal.getChildCount());
        legal.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(main).endsWith("/legal/privacy.html"));
        assertEquals(DeviceFragment.class, tap(main, R.id.cameras_tab));
        // Cameras opens the same fragment class as Devices; the two are told apart by the location
        // argument, which must be 1 here.
        assertEquals(1, main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getInt("location"));
        assertEquals(HomeFragment.class, tap(main, R.id.home_tab));
        assertEquals(main.getString(R.string.home), main.getmTitle());
        main.findViewById(R.id.alarm_tab).performClick();
        assertEquals(ArmingOverlayActivity.class.getName(), AppSession.nextStarted(main).getComponent().getClassName());
        // self connect: a web token from the server, then the portal in the browser
        main.findViewById(R.id.self_connect_tab).performClick();
        Intent portal = AppSession.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        // The browser intent must be a view intent whose URL ends with the target and a
        // 36-character token of hex digits and dashes.
        assertTrue(portal.getDataString(), portal.getDataString().matches(".*targetURL=SCP&atsWebToken=[-0-9a-f]{36}"));
        main.findViewById(R.id.solution_center_tab).performClick();
        // Solution center must open a URL with the controller page and the same form of token at
        // its end.
        assertTrue(AppSession.nextStarted(main).getDataString().matches(".*digital-life-controller.html.*&atsWebToken=[-0-9a-f]{36}"));
        main.findViewById(R.id.sign_out_tab).performClick();
        // Sign out must start the sign-in activity and finish the main screen.
        assertEquals(LoginActivity.class.getName(), AppSession.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void subUsersGetNoAccountOrSelfConnectTab() throws Exception {
        // The guest account must see no account or self connect tab, while the devices tab stays
        // visible.
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("guest", "Guest#2024");
        assertEquals(View.GONE, main.findViewById(R.id.my_account_tab).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.self_connect_tab).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.devices_tab).getVisibility());
        main.findViewById(R.id.sign_out_tab).performClick();
    }

    @Test
    public void theBarIconOpensTheDrawerAndItsCloseClosesIt() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View icon = barIcon(main.getWindow().getDecorView());
        assertTrue(icon != null && icon.isShown() && icon.isEnabled() && icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        // The drawer opens over several frames, so slid draws frames until it is open instead of
        // checking at once.
        assertTrue(slid(main, () -> drawer.isDrawerOpen(GravityCompat.START)));
        // the open drawer hides the bar and its icon; the drawer's own close (its ✕) closes it
        View close = main.findViewById(R.id.closeHamburger);
        assertTrue(close.isShown() && close.isEnabled() && close.getWidth() > 0 && close.getHeight() > 0);
        close.performClick();
        assertTrue(slid(main, () -> !drawer.isDrawerVisible(GravityCompat.START)));
        main.findViewById(R.id.sign_out_tab).performClick();
    }

    /** Lets time pass as the screen draws its frames, which slide the drawer, until done holds. */
    static boolean slid(Activity main, Callable<Boolean> done) {
        View screen = main.getWindow().getDecorView();
        // One bitmap the size of the window is made once and reused for every frame; createBitmap
        // rejects a zero width or height, so the window must already be laid out.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        return AppSession.await(100, () -> {
            // Each try moves the main looper 16 ms ahead, about one frame at 60 per second, and
            // draws the window before asking done.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(frame);
            return done.call();
        });
    }

    /** The action bar's home icon: the navigation button of the window's bar, null while the bar is hidden. */
    static View barIcon(View v) {
        // A view that is not visible cuts off its whole subtree, so an icon inside a hidden bar is
        // never returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth first in child order, and the first image button whose direct parent
        // is a platform Toolbar is returned.
        if (v instanceof ImageButton && v.getParent() instanceof Toolbar) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = barIcon(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aDeviceAlertMarksTheDevicesTab() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        View devices = ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(1);
        assertTrue(AppSession.await(100, () -> devices.isShown() && devices.isEnabled() && devices.getWidth() > 0 && devices.getHeight() > 0));
        devices.performClick();
        // the server holds one device alert (a low battery): once the device list has loaded it, the drawer marks its devices tab
        assertTrue(AppSession.settled());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        barIcon(main.getWindow().getDecorView()).performClick();
        assertTrue(slid(main, () -> drawer.isDrawerOpen(GravityCompat.START)));
        // isShown needs every ancestor to be visible, so the badge is checked only after the
        // drawer has opened.
        assertTrue(main.findViewById(R.id.deviceAlertBadge).isShown());
        main.findViewById(R.id.sign_out_tab).performClick();
    }
}
