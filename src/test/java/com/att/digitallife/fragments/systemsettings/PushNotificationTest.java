package com.att.digitallife.fragments.systemsettings;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.pushnotification.GcmBroadcastReceiverTest;
import com.att.digitallife.utilities.Utilities;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Push notifications turned on for this phone, a push received, a category saved, and turned off again. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** This phone's push preference as the server holds it now. */
    private static PushPreference server() throws RestServicesException {
        return SettingsScreens.client("master", "Master#2024").getPushNotificationService()
                .getPushPreference(DLAppData.instance().getGatewayId(), null, Utilities.readGoogleKey(), null).getContent();
    }

    @Test
    public void notificationsTurnOnAndOffAndACategoryIsSaved() throws Exception {
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 7, R.string.systemsettings_page_subtitle_pushNotifications);
        View options = main.findViewById(R.id.options);
        assertFalse(options.isShown());
        main.findViewById(R.id.rlEnableNotifications).performClick();
        SettingsScreens.confirm(R.id.btnDelete);
        assertTrue(options.isShown());
        assertTrue(AppSession.settled()); // the registration that switching on starts, which stores its key
        assertTrue(Utilities.readGoogleKey().matches("[1-9]\\d*"));
        String pn = Utilities.readGoogleKey();
        try {
            assertTrue(until(() -> "Y".equals(server().getActive())));
            // the push host hands the phone a message the server addressed to it (its id, home and Wi-Fi
            // address): with the app open, the app opens the device the message is about
            Shadows.shadowOf(main).clearNextStartedActivities();
            GcmBroadcastReceiverTest.deliver(GcmBroadcastReceiverTest.push(pn, DLAppData.instance().getGatewayId(), null, server().getMacAddressID()));
            assertEquals("DL-1", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("deviceGuid"));
            assertFalse(server().getCategory("MKT").isEnabled());
            main.findViewById(R.id.toggleNotificationMarketing).performClick();
            assertTrue(until(() -> server().getCategory("MKT").isEnabled()));
            main.findViewById(R.id.rlEnableNotifications).performClick();
            assertFalse(options.isShown());
            assertTrue(until(() -> "N".equals(server().getActive())));
        } finally {
            DLAppData.instance().getRestManager().deletePushContacts(DLAppData.instance().getGatewayId(), pn,
                    new ArrayList<>(Collections.singletonList(Integer.valueOf(pn))));
        }
    }
}
