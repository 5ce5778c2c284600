/*
 * Registers an extra push device on the server, then goes through settings to the push devices
 * list, deletes that device in edit mode and checks the server again. serverHas asks the contacts
 * service through a separately signed-in client, so it checks what the server holds rather than
 * what the screen shows. The order matters: the device is added before the list loads, and the
 * list must have more than three rows before edit mode is entered.
 */
package com.att.digitallife.activity;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.app2.core.api.rest.data.Push.Category;
import com.att.app2.core.api.rest.data.Push.PushPreference;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.systemsettings.SettingsScreens;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another phone registered for push is listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ManagePushDevicesActivityTest {

    /**
     * Scans the current gateway's program contacts for an exact, case-sensitive match on the
     * contact value; it returns false when nothing matches, including when the list is empty.
     */
    private static boolean serverHas(String device) throws Exception {
        for (ContactInfo c : SettingsScreens.client("master", "Master#2024").getContactsService().getProgramContacts(DLAppData.instance().getGatewayId(), "").getContent()) {
            if (device.equals(c.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anotherPhoneIsListedAndDeleted() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) com.att.digitallife.AppSession.signIn("master", "Master#2024");
        PushPreference tablet = new PushPreference();
        tablet.setDeviceName("Old Tablet");
        tablet.setCategories(new ArrayList<Category>());
        // Sends push filters with an empty category list under the new device name; the next line
        // checks that the server now lists it.
        DLAppData.instance().getRestManager().setPushFilters(DLAppData.instance().getGatewayId(), tablet);
        assertTrue(serverHas("Old Tablet"));
        SettingsScreens.open(main, 7, R.string.systemsettings_page_subtitle_pushNotifications);
        assertTrue(until(() -> main.getString(R.string.manageDevicesSubHeading).equals(((TextView) main.findViewById(R.id.manageDevicesStatus)).getText().toString())));
        Activity devices = SettingsScreens.tap(main, R.id.llManagePushDevices);
        ListView list = devices.findViewById(R.id.pushDevicesListView);
        // Waits until the adapter is set and more than three rows are laid out, so the row search
        // below can reach the added device.
        assertTrue(until(() -> list.getAdapter() != null && list.getChildCount() > 3));
        devices.findViewById(R.id.btnEditPushDevices).performClick();
        View row = null;
        // Keeps the last child whose text view reads the device name; a row without that view
        // leaves the earlier match in place, and row stays null when no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text);
            row = name != null && "Old Tablet".equals(name.getText().toString()) ? list.getChildAt(i) : row;
        }
        // the row tells the day the other phone last changed, as "Last used: Jun 1, 2024"
        String used = ((TextView) row.findViewById(R.id.last_modified)).getText().toString();
        // The pattern is the localized prefix, a three-letter month, a one- or two-digit day and a
        // four-digit year; the text itself is the failure message.
        assertTrue(used, used.matches(main.getString(R.string.LastUsedDate) + "[A-Z][a-z]{2} \\d{1,2}, \\d{4}"));
        row.performClick();
        devices.findViewById(R.id.btnDelete).performClick();
        SettingsScreens.confirm(R.id.btnDelete);
        // The edit button showing again marks the end of the delete, so the server checks below
        // run after it.
        assertTrue(until(() -> devices.findViewById(R.id.btnEditPushDevices).isShown()));
        assertEquals(false, serverHas("Old Tablet"));
        // The phone that was not selected must still be on the server after the delete.
        assertTrue(serverHas("Pat's Phone"));
    }
}
