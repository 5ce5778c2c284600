/*
 * Checks that jumpTo(section, item) on the signed-in main activity puts the expected fragment in
 * the container with the expected arguments. The jump helper calls jumpTo, drains the main looper,
 * asserts the fragment's class and returns it, so each assertion can read location,
 * NavToChildlocation or SHOW_SUGGESTIONS. All jumps run in sequence on one activity and end at
 * Home before signing out.
 */
package com.att.digitallife.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.HomeFragment;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.fragments.myaccount.MyAccountFragment;
import com.att.digitallife.fragments.programs.ProgramsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** jumpTo, the shortcut that widgets and lists use to open a section at a given tab. */
@RunWith(RobolectricTestRunner.class)
public class MainJumpToTest {

    /**
     * Idling the main looper before the lookup lets any posted fragment transaction run; otherwise
     * findFragmentById could still return the earlier fragment.
     */
    static Fragment jump(DigitalLifeMainActivity main, int section, int item, Class<?> expected) {
        main.jumpTo(section, item);
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(expected, shown.getClass());
        return shown;
    }

    @Test
    public void sectionsOpenAtTheirTab() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        // For section 0 an item of -99 gives location 0, while item 2 is passed through as
        // location 2.
        assertEquals(0, jump(main, 0, -99, DeviceFragment.class).getArguments().getInt("location"));
        assertEquals(2, jump(main, 0, 2, DeviceFragment.class).getArguments().getInt("location"));
        Bundle archive = jump(main, 9, 1, DeviceFragment.class).getArguments();
        assertEquals(15, archive.getInt("NavToChildlocation"));
        assertEquals(10, jump(main, 3, 0, DeviceFragment.class).getArguments().getInt("NavToChildlocation"));
        assertEquals(2, jump(main, 4, 2, MyAccountFragment.class).getArguments().getInt("location"));
        assertEquals(10, jump(main, 1, 10, ProgramsFragment.class).getArguments().getInt("location"));
        assertTrue(jump(main, 23, 0, ProgramsFragment.class).getArguments().getBoolean("SHOW_SUGGESTIONS"));
        jump(main, 10, -1, HomeFragment.class);
        // Jumping to section 10 must also set the title to the home string.
        assertEquals(main.getString(R.string.home), main.getmTitle());
        main.findViewById(R.id.sign_out_tab).performClick();
    }
}
