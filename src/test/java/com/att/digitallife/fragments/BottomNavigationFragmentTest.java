/*
 * Two tests of the main screen's bottom bar, both run while signed in. The first expects five bar
 * children, clicks the four labelled items in a fixed order and checks, for each, the fragment in
 * the container and the item's white label colour. It also checks that the middle item starts the
 * arming overlay activity. The second sets up the activity, switches it to landscape, and checks
 * that the same instance survives with the session alive and that the devices item still opens the
 * device list.
 */
package com.att.digitallife.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.ArmingOverlayActivity;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.fragments.programs.ProgramsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The bottom bar shows the server's menu list around the arming button, and each item opens its section. */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationFragmentTest {

    @Test
    public void itemsOpenTheirSections() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        ViewGroup bar = main.findViewById(R.id.bottomNavigation);
        // Index 2 is the arming button, which has no label or section of its own, so both arrays
        // hold null there and the loop never visits it.
        String[] labels = {"Home", "Devices", null, "Cameras", "Programs"};
        Class<?>[] sections = {HomeFragment.class, DeviceFragment.class, null, DeviceFragment.class, ProgramsFragment.class};
        assertEquals(5, bar.getChildCount());
        // Home at index 0 is visited last, after the other sections have replaced it, so its check
        // shows that tapping Home brings Home back.
        for (int i : new int[] {1, 3, 4, 0}) {
            assertEquals(labels[i], ((TextView) bar.getChildAt(i).findViewById(R.id.btmNavItemText)).getText().toString());
            bar.getChildAt(i).performClick();
            // A fragment transaction commits on the main looper, so the looper is idled before the
            // container is read.
            ShadowLooper.idleMainLooper();
            assertEquals(sections[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(main.getColor(R.color.colorGenericWhite), ((TextView) bar.getChildAt(i).findViewById(R.id.btmNavItemText)).getCurrentTextColor());
        }
        bar.getChildAt(2).performClick();
        assertEquals(ArmingOverlayActivity.class.getName(), AppSession.nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.sign_out_tab).performClick();
    }

    @Test
    public void turningThePhoneKeepsTheSession() throws Exception {
        ActivityController<DigitalLifeMainActivity> controller = Robolectric.buildActivity(DigitalLifeMainActivity.class, AppSession.signedIn("master", "Master#2024")).setup();
        DigitalLifeMainActivity main = controller.get();
        // setQualifiers only changes the resources the environment reports; configurationChange
        // then delivers the new configuration to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(main, controller.get()); // the main screen handles the turn, it is not rebuilt
        assertTrue(DLAppData.instance().isSessionAlive);
        View devices = ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(1);
        // The devices item is awaited, with a limit of 100, until it is visible, enabled and has a
        // non-zero size after the turn, so the click lands on a laid-out view.
        assertTrue(AppSession.await(100, () -> devices.isShown() && devices.isEnabled() && devices.getWidth() > 0 && devices.getHeight() > 0));
        devices.performClick();
        assertTrue(AppSession.await(100, () -> main.findViewById(R.id.deviceListLayout) != null && main.findViewById(R.id.deviceListLayout).isShown()));
        assertTrue(DLAppData.instance().isSessionAlive);
    }
}
