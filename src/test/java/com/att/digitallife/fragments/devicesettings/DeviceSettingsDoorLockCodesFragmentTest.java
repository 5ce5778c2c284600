/*
 * Covers a door lock's user codes through three helpers. codes() opens the lock's settings and
 * starts either the add screen or the edit screen of a named code, returning that separate
 * activity. enter() fills the name and both code fields and saves. slot() finds the backend slot
 * that holds a given value. In each test a code is added, a second code that repeats the name or
 * the number is refused, and the first code is deleted. Backend values are polled, because saves
 * and deletes finish only after the confirm dialog and the request's reply.
 */
package com.att.digitallife.fragments.devicesettings;

import static com.att.digitallife.fragments.device.DeviceScreens.confirm;
import static com.att.digitallife.fragments.device.DeviceScreens.find;
import static com.att.digitallife.fragments.device.DeviceScreens.settings;
import static com.att.digitallife.fragments.device.DeviceScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user codes of a door lock: validation, adding one, a code already in use, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsDoorLockCodesFragmentTest {

    /** Opens the lock's settings and taps the view; returns the code screen it opens. */
    static Activity codes(Activity main, String name) throws Exception {
        // Every call reopens the settings, which reloads the list of codes from the app's current
        // data.
        settings(main, "Entry", "Front Door Lock");
        // A null name taps the add button; otherwise it finds the label with that exact text and
        // takes the edit button from the label's parent row. A name with no row makes find()
        // return null, and the getParent call then throws.
        View tap = name == null ? main.findViewById(R.id.btnAddNewDoorLockCode)
                : ((View) find(main.findViewById(R.id.llDeviceSettingsDoorLockCodeContainer), R.id.tvDeviceSettingsDoorLockLabel, name)
                .getParent()).findViewById(R.id.buttonDeviceSettingsDoorLockEdit);
        tap.performClick();
        // The code screen runs as its own activity, so it is taken from the next started intent
        // and brought up before fields are set.
        return AppSession.open(AppSession.nextStarted(main));
    }

    /**
     * The three texts are set directly and then saved, so validation runs on exactly these values.
     */
    static void enter(Activity codes, String name, String code, String again) {
        ((TextView) codes.findViewById(R.id.etDeviceSettingsDoorLockCodeName)).setText(name);
        ((TextView) codes.findViewById(R.id.etDeviceSettingsEnterDoorLock)).setText(code);
        ((TextView) codes.findViewById(R.id.etDeviceSettingsReEnterDoorLock)).setText(again);
        codes.findViewById(R.id.btnSaveDeviceSettingsDoorLockCode).performClick();
    }

    /**
     * Scans only slots 1 to 6 and returns the key of the first slot whose value equals the string
     * exactly, or null when none does.
     */
    static String slot(String code) {
        for (int i = 1; i <= 6; i++) {
            if (code.equals(value("DL-1", "user-codes." + i + ".0"))) {
                return "user-codes." + i + ".0";
            }
        }
        return null;
    }

    @Test
    public void addsRefusesAndDeletesCodes() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        Activity codes = codes(main, null);
        // "dog walker" repeats an existing name and 4322 does not match 4321, so a single save
        // must show both validation messages.
        enter(codes, "dog walker", "4321", "4322");
        assertEquals(main.getString(R.string.doorlock_codes_name_duplicate_validation_error),
                ((TextView) codes.findViewById(R.id.tvDeviceSettingsDoorLockCodeNameValidation)).getText().toString());
        assertEquals(main.getString(R.string.doorlock_codes_code_mismatch_validation_error),
                ((TextView) codes.findViewById(R.id.tvDeviceSettingsReEnterDoorLockValidation)).getText().toString());
        // A valid entry still needs the confirm dialog before anything is sent.
        enter(codes, "Cleaner", "4321", "4321");
        confirm();
        // Waits for both the stored code and the screen closing, so the slot lookup that follows
        // finds it.
        assertTrue(AppSession.await(100, () -> slot("1~Cleaner~****~0") != null && codes.isFinishing()));
        String slot = slot("1~Cleaner~****~0");

        // The same number under another name is sent and refused by the lock's reply, not by local
        // validation.
        Activity taken = codes(main, null);
        enter(taken, "Nanny", "4321", "4321");
        confirm();
        TextView error = taken.findViewById(R.id.tvDeviceSettingsReEnterDoorLockValidation);
        assertTrue(AppSession.await(100, () -> error.getVisibility() == View.VISIBLE));
        assertEquals(main.getString(R.string.doorlock_codes_code_duplicate_validation_error), error.getText().toString());
        // Nothing is stored under the refused name.
        assertNull(slot("1~Nanny~****~0"));

        // the settings list the codes the app holds, which the event stream brings
        assertTrue(AppSession.await(100, () -> "1~Cleaner~****~0".equals(AppSession.attr("DL-1", slot))));
        // The app must already hold the new code before the Cleaner row can be found to edit.
        Activity edit = codes(main, "Cleaner");
        edit.findViewById(R.id.btnDeleteDeviceSettingsDoorLockCode).performClick();
        confirm();
        // Deleting changes the slot's leading field from 1 to 0 rather than emptying it.
        assertTrue(AppSession.await(100, () -> "0~Cleaner~****~0".equals(value("DL-1", slot))));
    }

    @Test
    public void aNameWithAnUnderscoreIsListedWholeAndNotTakenTwice() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        Activity codes = codes(main, null);
        // The name holds an underscore, which must stay part of one whole name.
        enter(codes, "Pool_Guy", "5678", "5678");
        confirm();
        assertTrue(AppSession.await(100, () -> slot("1~Pool_Guy~****~0") != null && codes.isFinishing()));
        // The try starts only after the slot is known, so the finally block never clears a null
        // key.
        String slot = slot("1~Pool_Guy~****~0");
        try {
            assertTrue(AppSession.await(100, () -> "1~Pool_Guy~****~0".equals(AppSession.attr("DL-1", slot))));
            Activity again = codes(main, null);
            // "pool_guy" differs only in case, yet it is refused as a duplicate name.
            enter(again, "pool_guy", "8765", "8765");
            assertEquals(main.getString(R.string.doorlock_codes_name_duplicate_validation_error),
                    ((TextView) again.findViewById(R.id.tvDeviceSettingsDoorLockCodeNameValidation)).getText().toString());
            // The case-changed name reached no slot.
            assertNull(slot("1~pool_guy~****~0"));

            // the settings list it under its whole name, which its edit screen keeps
            Activity edit = codes(main, "Pool_Guy");
            // The edit screen shows the full name, underscore included.
            assertEquals("Pool_Guy", ((TextView) edit.findViewById(R.id.etDeviceSettingsDoorLockCodeName)).getText().toString());
            edit.findViewById(R.id.btnDeleteDeviceSettingsDoorLockCode).performClick();
            confirm();
            assertTrue(AppSession.await(100, () -> "0~Pool_Guy~****~0".equals(value("DL-1", slot))));
        } finally {
            // Empties the slot so a later run finds it free.
            AppSession.backend().report("DL-1", slot, "");
        }
    }
}
