/*
 * Checks the All devices screen through DeviceScreens: room finds a room's section, row and find
 * look up a device by name, and value reads a device value from the server. The command test
 * switches the porch light and back, waiting for the server and for AppSession.settled between
 * steps. It then taps the lock and checks that a PIN pad opens and no command is sent.
 */
package com.att.digitallife.fragments.device;

import static com.att.digitallife.fragments.device.DeviceScreens.find;
import static com.att.digitallife.fragments.device.DeviceScreens.room;
import static com.att.digitallife.fragments.device.DeviceScreens.row;
import static com.att.digitallife.fragments.device.DeviceScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** All devices: the rooms and devices of the home, and the row controls that command them. */
@RunWith(RobolectricTestRunner.class)
public class AllDevicesFragmentTest {

    @Test
    public void listsTheRoomsAndTheirDevices() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        // Garage must hold these three devices and must not list Porch Light.
        View holder = room(main, "Garage");
        for (String device : new String[] {"Garage Door", "Main Water Valve", "Basement Photo Detector"}) {
            assertNotNull(device, row(holder, device));
        }
        assertNull(find(holder, R.id.deviceName, "Porch Light"));
        holder = room(main, "Bedroom");
        assertNotNull(row(holder, "Bedroom Radiator"));
    }

    @Test
    public void rowControlsCommandTheDevices() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        View holder = room(main, "Entry");
        String before = value("LT-2", "switch");
        // The target is the opposite of the current value, so the test works whichever way the
        // light was left: "on" gives "off", and any other value gives "on".
        String after = "on".equals(before) ? "off" : "on";
        row(holder, "Porch Light").findViewById(R.id.toggleButton).performClick();
        // Waits for the server's switch value on LT-2 to change.
        assertTrue(AppSession.await(100, () -> after.equals(value("LT-2", "switch"))));
        assertTrue(AppSession.settled()); // the wait dialog that each command shows
        // The second tap must restore the original value.
        row(holder, "Porch Light").findViewById(R.id.toggleButton).performClick();
        assertTrue(AppSession.await(100, () -> before.equals(value("LT-2", "switch"))));
        assertTrue(AppSession.settled());
        // the lock takes a PIN: the pad opens and the door stays locked
        row(holder, "Front Door Lock").findViewById(R.id.toggleButton).performClick();
        // A dialog that is showing and has a 0 key is taken to be the PIN pad.
        assertTrue(AppSession.await(100, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button0) != null));
        // No PIN was entered, so DL-1 must still be locked.
        assertEquals("lock", value("DL-1", "lock"));
    }
}
