package com.att.digitallife.fragments.devicesettings;

import static com.att.digitallife.fragments.device.DeviceScreens.confirm;
import static com.att.digitallife.fragments.device.DeviceScreens.settings;
import static com.att.digitallife.fragments.device.DeviceScreens.value;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings of a door lock: passage mode and the auto lock are saved on the lock. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsDoorLockFragmentTest {

    @Test
    public void savesPassageModeAndAutoLock() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        try {
            settings(main, "Entry", "Front Door Lock");
            CustomToggleButton passage = main.findViewById(R.id.toggleButtonDoorLockPassageMode);
            assertTrue(!passage.isChecked());
            passage.performClick();
            main.findViewById(R.id.llAutoLockSection).performClick();
            main.findViewById(R.id.btnSaveDeviceSettings).performClick();
            confirm();
            assertTrue(AppSession.await(100, () -> "on".equals(value("DL-1", "passage-mode"))));
            // the auto lock goes in its own request, beside the passage mode's; the keypad sound stays as the lock had it
            assertTrue(AppSession.await(100, () -> "lockTimeout=-1,wrongCodeLimit=5,wrongCodeShutdownTime=60,statusLed=on,sound=on"
                    .equals(value("DL-1", "installer-configuration"))));
        } finally {
            AppSession.backend().report("DL-1", "passage-mode", "off");
            AppSession.backend().report("DL-1", "installer-configuration", "lockTimeout=90,wrongCodeLimit=5,wrongCodeShutdownTime=60,statusLed=on,sound=on");
        }
    }
}
