/*
 * Compares the emergency contacts screen with the contacts the server holds. server() fetches the
 * contacts for the signed-in gateway through the app's REST manager and finds one by first name.
 * contacts() reopens the contacts tab and waits for a given count. The tests add and delete a
 * contact, save one after its order was changed on the server, and save one while the user backs
 * out of the screen.
 */
package com.att.digitallife.fragments.myaccount;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.type;
import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;
import com.att.app2.core.api.rest.data.User.Contact;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.systemsettings.SettingsScreens;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The emergency contacts list shows the server's contacts; one is added and deleted again. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * Makes a fresh request on each call and returns the first contact with that exact first name,
     * or null.
     */
    private static Contact server(String firstName) throws Exception {
        for (Contact c : DLAppData.instance().getRestManager().getContacts(DLAppData.instance().getGatewayId()).getContent()) {
            if (firstName.equals(c.getFirstName())) {
                return c;
            }
        }
        return null;
    }

    /** Opens the contacts tab anew with the list of that many contacts loaded. */
    private static ListView contacts(DigitalLifeMainActivity main, int count) throws Exception {
        // Reopening the tab reloads the list, so a count changed by an earlier step shows up.
        SettingsScreens.open(main, 6, R.string.myaccount_page_subtitle_contacts);
        ListView list = main.findViewById(R.id.lvEmergencyContactsList);
        // Also waits for at least one laid-out child, so getChildAt can be used on the returned
        // list.
        assertTrue(until(() -> list.getAdapter() != null && list.getCount() == count && list.getChildCount() > 0));
        return list;
    }

    @Test
    public void aContactIsAddedAndDeleted() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) com.att.digitallife.AppSession.signIn("master", "Master#2024");
        // The server starts with two contacts, listed in the order checked below.
        ListView list = contacts(main, 2);
        assertEquals("Alex Neighbor", ((TextView) list.getChildAt(0).findViewById(R.id.tvEmergencyContactListContactName)).getText().toString());
        assertEquals("Jordan Relative", ((TextView) list.getChildAt(1).findViewById(R.id.tvEmergencyContactListContactName)).getText().toString());

        Activity add = SettingsScreens.tap(main, R.id.btnAddNewContact);
        type(add, R.id.etEmergencyContactFirstNameValue, "Casey");
        // Saving with no last name shows that field's error and keeps the screen open.
        add.findViewById(R.id.btnEmergencyContactSave).performClick();
        assertTrue(add.findViewById(R.id.tvEmergencyContactLastNameValidation).isShown());
        type(add, R.id.etEmergencyContactLastNameValue, "Friend");
        type(add, R.id.etEmergencyContactPrimaryPhoneValue, "2145550177");
        add.findViewById(R.id.btnEmergencyContactSave).performClick();
        assertTrue(until(add::isFinishing));
        // The phone number is the first contact info of the saved contact.
        assertEquals("2145550177", server("Casey").getContactInfos().get(0).getValue());

        // After the add the list holds three entries, and the new contact is at position 2, the
        // last.
        Activity casey = SettingsScreens.row(contacts(main, 3), 2);
        assertEquals("Friend", ((TextView) casey.findViewById(R.id.etEmergencyContactLastNameValue)).getText().toString());
        SettingsScreens.press(casey, R.id.btnEmergencyContactDelete);
        SettingsScreens.confirm(R.id.btnDelete);
        assertTrue(until(casey::isFinishing));
        // Once the screen closes, the server no longer has the contact.
        assertNull(server("Casey"));
    }

    @Test
    public void anEditedContactIsSavedWithTheOrderOfItsPlace() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) com.att.digitallife.AppSession.signIn("master", "Master#2024");
        ArrayList<Contact> all = DLAppData.instance().getRestManager().getContacts(DLAppData.instance().getGatewayId()).getContent();
        // The server's order for the first contact is changed to 3 before the screen opens.
        all.get(0).setOrder(3);
        DLAppData.instance().getRestManager().updateContacts(DLAppData.instance().getGatewayId(), all);

        Activity alex = SettingsScreens.row(contacts(main, 2), 0);
        SettingsScreens.press(alex, R.id.btnEmergencyContactSave);
        assertTrue(until(alex::isFinishing));
        // Saving from list position 0 writes order 1, so the order follows the place in the list,
        // not the value the server held.
        assertEquals(1, server("Alex").getOrder());
    }

    @Test
    public void aContactSavedWhileTheUserLeavesIsKept() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) com.att.digitallife.AppSession.signIn("master", "Master#2024");
        Activity alex = SettingsScreens.row(contacts(main, 2), 0);
        // Only the email changes; it is stored as the contact's second info.
        type(alex, R.id.etEmergencyContactEmailValue, "alex@example.com");
        synchronized (AppSession.backend()) { // the server answers only once the user has left
            SettingsScreens.press(alex, R.id.btnEmergencyContactSave);
            ShadowDialog.getLatestDialog().onBackPressed(); // the first Back closes the wait dialog
            // The second Back leaves the contact screen while the save is still waiting for its
            // reply.
            alex.onBackPressed();
        }
        // Waits for the pending save to finish after the lock is released.
        assertTrue(AppSession.settled());
        assertEquals("alex@example.com", server("Alex").getContactInfos().get(1).getValue());
    }
}
