/*
 * Checks the data management page of the account against the server. The storage label must start
 * with the remaining percentage the server reports. Each tap on the auto purge toggle is confirmed
 * by polling the server's flag, and two taps bring it back to its first state. Tapping the archive
 * row replaces the content with the device page.
 */
package com.att.digitallife.fragments.myaccount;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.device.DeviceFragment;
import com.att.digitallife.fragments.systemsettings.SettingsScreens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Storage use from the server, the automatic purge switched off and on, the archive opened. */
@RunWith(RobolectricTestRunner.class)
public class DataManagementFragmentTest {

    private static boolean serverPurges() throws RestServicesException {
        // Signs in a new client on each call, so every poll reads the server's current flag.
        return SettingsScreens.client("master", "Master#2024").getDataManagementService().getDataUsage().getContent().isAutoPurge();
    }

    @Test
    public void storageIsShownPurgeSwitchedAndArchiveOpened() throws Exception {
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 6, R.string.myaccount_page_subtitle_data_management);
        TextView use = main.findViewById(R.id.storagePercent);
        int left = SettingsScreens.client("master", "Master#2024").getDataManagementService().getDataUsage().getContent().getDiskQuotaRemainingPercent();
        // Only the start is compared, since the label can have more text after the percent sign.
        assertTrue(until(() -> use.getText().toString().startsWith(left + "%")));
        main.findViewById(R.id.autoPurgeToggle).performClick();
        // The first tap turns purging off, so it must have been on at the start; the second tap
        // turns it back on.
        assertTrue(until(() -> !serverPurges()));
        main.findViewById(R.id.autoPurgeToggle).performClick();
        assertTrue(until(DataManagementFragmentTest::serverPurges));

        main.findViewById(R.id.rlDataManagementPhotoVideoArchive).performClick();
        // Runs the pending main thread work, including the fragment change, before the container
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(DeviceFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
