/*
 * Robolectric tests walk the canned-program wizard: three nested lists pick a category, a group
 * and a program, then a four-page pager takes the program through its first step, its contacts,
 * its days and a review where it is named and saved. After the saved message each test reads the
 * programs back from the server through DLAppData's rest manager and checks the actions,
 * notifications, days or time that were sent. Every test deletes its program in a finally block,
 * since programs persist in the shared backend and a leftover name would be refused as a duplicate
 * on the next run. The static helpers are package-visible so other tests in this package can reuse
 * them.
 */
package com.att.digitallife.fragments.programs;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.row;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A canned program, from its category through devices, contacts and time to the review that saves it. */
@RunWith(RobolectricTestRunner.class)
public class CreateCannedProgramTest {

    /** The programs screen with the add button tapped, once its four categories show. */
    static DigitalLifeMainActivity categories() throws Exception {
        // Starts from the programs screen that ProgramsFragmentTest sets up.
        DigitalLifeMainActivity main = ProgramsFragmentTest.programs();
        main.findViewById(R.id.programAction).performClick();
        // Both checks are needed: the first list may not be inflated yet, and once it is, it must
        // hold exactly the four categories before any row is tapped.
        assertTrue(await(() -> main.findViewById(R.id.listViewLevel1) != null && ((ListView) main.findViewById(R.id.listViewLevel1)).getCount() == 4));
        return main;
    }

    /** The wizard's pages, once a program has been chosen. */
    static ViewGroup pager(DigitalLifeMainActivity main) throws Exception {
        // The pager only appears after a program is picked from the last list, so callers come
        // here after that tap.
        assertTrue(await(() -> main.findViewById(R.id.viewPager) != null));
        return main.findViewById(R.id.viewPager);
    }

    static void tap(DigitalLifeMainActivity main, int list, int pos) {
        ListView l = main.findViewById(list);
        // The row view is built from the adapter rather than taken from the list's children, so a
        // row that is not yet laid out can still be clicked; the position doubles as the item id.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        // Idling the main looper runs the work the click posted, so the next list or page exists
        // when the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    static String dialogText(int id) {
        // Reads a text from the most recent dialog; it throws if no dialog has been shown or the
        // id is not in it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Once the save is confirmed, the one program of that name on the server. */
    static CondensedProgram savedOnce(DigitalLifeMainActivity main, String name) throws Exception {
        // Waits for the dialog that reports the changes as saved before reading the server, so the
        // save has been answered.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.changesSaved).equals(dialogText(R.id.tvConfirmationDialogInfo))));
        // found stays null until the first match; a second program with the same name trips
        // assertNull, which catches a wizard that saved twice.
        CondensedProgram found = null;
        for (CondensedProgram p : DLAppData.instance().getRestManager().getCondensedPrograms(DLAppData.instance().getGatewayId()).getContent()) {
            if (name.equals(p.getName())) {
                assertNull(found);
                found = p;
            }
        }
        // Fails if the save never reached the server under that name.
        assertNotNull(found);
        return found;
    }

    @Test
    public void createsACannedProgramFromItsSteps() throws Exception {
        DigitalLifeMainActivity main = categories();
        tap(main, R.id.listViewLevel1, 1); // Devices
        tap(main, R.id.listViewLevel2, 0); // Lights
        // text returns null when no view under the list shows that string, so this checks the
        // evening program's subtitle is listed before it is tapped.
        assertTrue(text(main.findViewById(R.id.listViewLevel3), main.getString(R.string.lights_at_sunsetSubText)) != null);
        tap(main, R.id.listViewLevel3, 0); // Turn on lights in the evening
        ViewGroup pager = pager(main);
        // Each pager child is one wizard step, and each has its own Next button, so the button is
        // found on that child rather than on the activity.
        pager.getChildAt(0).findViewById(R.id.btnNext).performClick();
        ListView contacts = main.findViewById(R.id.notificationList);
        assertTrue(await(() -> contacts.getChildCount() > 0));
        // Ticks the first contact so the saved program carries one notification.
        contacts.getChildAt(0).findViewById(R.id.selectedCheckbox).performClick();
        pager.getChildAt(1).findViewById(R.id.btnNext).performClick();
        main.findViewById(R.id.btnSun).performClick(); // Monday to Friday only
        main.findViewById(R.id.btnSat).performClick();
        pager.getChildAt(2).findViewById(R.id.btnNext).performClick();
        // The review lists the remaining weekdays joined by or, with a trailing space, as the
        // screen builds the sentence.
        assertTrue(text(pager, main.getString(R.string.andDayIs) + " Mon or Tue or Wed or Thu or Fri ") != null);
        EditText name = main.findViewById(R.id.nameProgram);
        // a name already taken is refused before anything is sent
        name.setText("Porch light at dusk");
        pager.getChildAt(3).findViewById(R.id.btnNext).performClick();
        // The duplicate-name message shows in the same confirmation dialog that later reports the
        // save.
        assertEquals(main.getString(R.string.duplicateProgramName), dialogText(R.id.tvConfirmationDialogInfo));
        // Dismissed so the wizard can go on; the waits below then look at the newer dialog.
        ShadowDialog.getLatestDialog().dismiss();
        name.setText("Evening porch");
        pager.getChildAt(3).findViewById(R.id.btnNext).performClick();
        // Cleanup sits in finally so a failed check still removes the program and the name stays
        // free for later runs.
        try {
            assertTrue(await(() -> ShadowDialog.getLatestDialog().isShowing()
                    && main.getString(R.string.changesSaved).equals(dialogText(R.id.tvConfirmationDialogInfo))));
            // OK closes the message and returns to the programs list, where the new program should
            // appear among the active ones.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmationDialogOK).performClick();
            assertTrue(await(() -> row(main.findViewById(R.id.activeExpand), "Evening porch") != null));
            for (CondensedProgram p : DLAppData.instance().getRestManager().getCondensedPrograms()) {
                if ("Evening porch".equals(p.getName())) {
                    // The first action and first notification must be the light and contact chosen
                    // in the earlier steps.
                    assertEquals("LT-2", p.getActions().get(0).getDguid());
                    assertEquals("pat.owner@example.com", p.getNotifications().get(0).getAddress());
                }
            }
        } finally {
            ProgramsFragmentTest.delete("Evening porch");
        }
    }

    @Test
    public void daysLeftOffAreSentOnceAfterGoingBackFromTheReview() throws Exception {
        DigitalLifeMainActivity main = categories();
        tap(main, R.id.listViewLevel1, 0); // Notification
        tap(main, R.id.listViewLevel2, 0); // Tell me when a door opens
        ViewGroup pager = pager(main);
        pager.getChildAt(0).findViewById(R.id.btnNext).performClick();
        ListView contacts = main.findViewById(R.id.notificationList);
        assertTrue(await(() -> contacts.getChildCount() > 0));
        contacts.getChildAt(0).findViewById(R.id.selectedCheckbox).performClick();
        pager.getChildAt(1).findViewById(R.id.btnNext).performClick();
        // day selection stays off: every day; the review is left once with Previous
        pager.getChildAt(2).findViewById(R.id.btnNext).performClick();
        // Previous on the review page returns to the days page, whose Next is then pressed again.
        pager.getChildAt(3).findViewById(R.id.btnPrevious).performClick();
        pager.getChildAt(2).findViewById(R.id.btnNext).performClick();
        ((EditText) main.findViewById(R.id.nameProgram)).setText("Door opens any day");
        pager.getChildAt(3).findViewById(R.id.btnNext).performClick();
        try {
            // savedOnce fails on a second copy, and the list zero to six means all seven days.
            assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), savedOnce(main, "Door opens any day").getActiveDays());
        } finally {
            ProgramsFragmentTest.delete("Door opens any day");
        }
    }

    @Test
    public void theStartTimeTickedAfterSunriseIsTheOneSaved() throws Exception {
        DigitalLifeMainActivity main = categories();
        tap(main, R.id.listViewLevel1, 1); // Devices
        tap(main, R.id.listViewLevel2, 0); // Lights
        tap(main, R.id.listViewLevel3, 0); // Turn on lights in the evening, at 19:00
        ViewGroup pager = pager(main);
        // The sunrise box is ticked, then the start-time box, which should bring the picker's own
        // time back as the trigger.
        CustomProgramLandingTest.tap(pager.getChildAt(0), R.id.sunriseCheckbox);
        CustomProgramLandingTest.tap(pager.getChildAt(0), R.id.startTimeCheckbox); // back to the time the picker shows
        pager.getChildAt(0).findViewById(R.id.btnNext).performClick();
        ListView contacts = main.findViewById(R.id.notificationList);
        assertTrue(await(() -> contacts.getChildCount() > 0));
        // No contact is ticked here; the notification list is only waited for so the page has
        // loaded.
        pager.getChildAt(1).findViewById(R.id.btnNext).performClick();
        pager.getChildAt(2).findViewById(R.id.btnNext).performClick();
        ((EditText) main.findViewById(R.id.nameProgram)).setText("Porch at seven");
        pager.getChildAt(3).findViewById(R.id.btnNext).performClick();
        try {
            // The saved time trigger must hold the picker's time, not sunrise.
            assertEquals("19:00", savedOnce(main, "Porch at seven").getTimeTrigger().getTime());
        } finally {
            ProgramsFragmentTest.delete("Porch at seven");
        }
    }
}
