/*
 * Robolectric test of the system settings overview, where each tapped row must switch the pager to
 * the tab with the matching title. A guest does not see the global preferences row, while the
 * master user's preferences row opens that tab. tap reads the title and then resets the pager to
 * the first tab, so each tap starts from the overview.
 */
package com.att.digitallife.fragments.systemsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.viewpager.widget.ViewPager;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The overview rows open their system settings tabs, for the owner and for a user without global preferences. */
@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

    /** Taps the overview row and returns the title of the tab then shown. */
    private static String tap(DigitalLifeMainActivity main, int row) {
        main.findViewById(row).performClick();
        ViewPager pager = main.findViewById(R.id.viewPagerSystemSettings);
        // The title comes from the adapter for the current item and is compared by the caller with
        // a string resource.
        String title = pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
        pager.setCurrentItem(0);
        return title;
    }

    @Test
    public void rowsOpenTheirTabs() throws Exception {
        DigitalLifeMainActivity guest = SettingsScreens.open("guest", "Guest#2024", 7, R.string.systemsettings_page_subtitle_overview);
        // isShown is false when the view or any of its parents is not visible.
        assertFalse(guest.findViewById(R.id.pref).isShown());
        assertEquals(guest.getString(R.string.systemsettings_page_subtitle_userprofiles), tap(guest, R.id.user));
        assertEquals(guest.getString(R.string.systemsettings_page_subtitle_pushNotifications), tap(guest, R.id.notification));

        DigitalLifeMainActivity master = SettingsScreens.open("master", "Master#2024", 7, R.string.systemsettings_page_subtitle_overview);
        assertEquals(master.getString(R.string.systemsettings_page_subtitle_globalpreferences), tap(master, R.id.pref_text));
        assertEquals(master.getString(R.string.systemsettings_page_subtitle_userprofiles), tap(master, R.id.user));
        assertEquals(master.getString(R.string.systemsettings_page_subtitle_pushNotifications), tap(master, R.id.notification));
    }
}
