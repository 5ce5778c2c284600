/*
 * Robolectric tests build custom programs on the flipper and pager pages the programs screen
 * opens: an action (a device command, away mode or notifications), then a trigger, the timing, a
 * name and the save. Helpers find rows by their shown text and wait until they are laid out, and
 * page narrows a lookup to one pager page, since several pages share ids such as buttonNext. After
 * saving, tests check whether the program lands in the active or the on-hold list and what the
 * server holds for it, deleting it in a finally block. Other tests work on shared DLAppData state:
 * its selected program, and its program-contacts cache, which they clear to force a fresh fetch.
 */
package com.att.digitallife.fragments.programs;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.row;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.api.rest.data.User.ContactInfo;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A custom program that turns a light on, run by hand or when a device changes, made from the custom program pages. */
@RunWith(RobolectricTestRunner.class)
public class CustomProgramLandingTest {

    /** Taps the row that holds the text shown under the screen. */
    static void tap(DigitalLifeMainActivity main, String label) throws Exception {
        // The label is the assertion message so a failure names the row that never appeared. The
        // row is the text's parent, and it must be shown, enabled and measured with a non-zero
        // size, which means layout has run and the row is really on screen; the lookup is repeated
        // on each check because the views can be rebuilt while waiting.
        assertTrue(label, await(() -> {
            View row = text(main.findViewById(R.id.container), label) == null ? null : (View) text(main.findViewById(R.id.container), label).getParent();
            return row != null && row.isShown() && row.isEnabled() && row.getWidth() > 0 && row.getHeight() > 0;
        }));
        ((View) text(main.findViewById(R.id.container), label).getParent()).performClick();
        await(() -> true);
    }

    /** The pager page that holds v. */
    static View page(View v) {
        // Climbs parents until the next one up is the pager, so the result is the pager child
        // holding v; it throws if v is not inside the pager, because the climb reaches a view with
        // no parent.
        while (((View) v.getParent()).getId() != R.id.viewPager) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A new custom program that turns the Porch Light on, at its trigger page. */
    static DigitalLifeMainActivity turningThePorchLightOn() throws Exception {
        DigitalLifeMainActivity main = ProgramsFragmentTest.programs();
        main.findViewById(R.id.programAction).performClick();
        assertTrue(await(() -> main.findViewById(R.id.createCustomProgram) != null));
        main.findViewById(R.id.createCustomProgram).performClick();
        assertTrue(await(() -> main.findViewById(R.id.deviceAction) != null));
        main.findViewById(R.id.deviceAction).performClick();
        tap(main, "Porch Light");
        tap(main, "Turn on");
        main.findViewById(R.id.saveOption).performClick();
        // The summary line in the flipper confirms the light and its command were added as the
        // program's first action.
        assertTrue(await(() -> text(main.findViewById(R.id.programOneFlipper), "The Porch Light Turn on *") != null));
        // Every page has a buttonNext, so the button is looked up on the flipper's own page; a
        // lookup from the activity could return another page's button.
        page(main.findViewById(R.id.programOneFlipper)).findViewById(R.id.buttonNext).performClick();
        // The manual-trigger choice being shown means the trigger page is the current one.
        assertTrue(await(() -> main.findViewById(R.id.manualTrigger).isShown()));
        return main;
    }

    /** Names the program on its last page and saves it; the saved message shows. */
    static void save(DigitalLifeMainActivity main, String name) throws Exception {
        ((EditText) main.findViewById(R.id.nameProgram)).setText(name);
        // Same scoping as above: the Next button on the page that holds the name field.
        page(main.findViewById(R.id.nameProgram)).findViewById(R.id.buttonNext).performClick();
        // the saved message, not the what's-new one that signing in left open
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.saved)) != null));
        // Confirming returns to the programs list that callers then search.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmationDialogOK).performClick();
    }

    /** The saved program of that name. */
    static CondensedProgram saved(String name) {
        // Returns the first program with that name, or null; callers read fields from the result,
        // so a missing program fails the test with an exception.
        for (CondensedProgram p : DLAppData.instance().getRestManager().getCondensedPrograms()) {
            if (name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void createsACustomProgramThatRunsByHand() throws Exception {
        DigitalLifeMainActivity main = turningThePorchLightOn();
        // Choosing the manual trigger leaves the program without any automatic trigger.
        main.findViewById(R.id.manualTrigger).performClick();
        try {
            save(main, "Porch on by hand");
            // with no trigger it is saved on hold
            assertTrue(await(() -> row(main.findViewById(R.id.onHoldExpand), "Porch on by hand") != null));
            // It must not also be listed among the active programs.
            assertNull(row(main.findViewById(R.id.activeExpand), "Porch on by hand"));
            assertEquals("LT-2", saved("Porch on by hand").getActions().get(0).getDguid());
            // The action must be the porch light's device id with the value on.
            assertEquals("on", saved("Porch on by hand").getActions().get(0).getValue());
        } finally {
            ProgramsFragmentTest.delete("Porch on by hand");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows measure their text as on a phone
    public void aDeviceTriggerIsSavedWithTheStateItWaitsFor() throws Exception {
        DigitalLifeMainActivity main = turningThePorchLightOn();
        // Automatic triggering is chosen first, then a device change as its kind, which opens the
        // device list.
        main.findViewById(R.id.autoTrigger).performClick();
        main.findViewById(R.id.deviceTrigger).performClick();
        tap(main, "Back Door");
        // the last choice lies whole inside the opened list
        assertTrue(await(() -> text(main.findViewById(R.id.container), "Closes") != null));
        View closes = (View) text(main.findViewById(R.id.container), "Closes").getParent();
        // A bottom above zero means the row is laid out, and a bottom no lower than its parent's
        // height means it is not cut off, so tapping it picks a row the user could see whole.
        assertTrue(await(() -> closes.getBottom() > 0 && closes.getBottom() <= ((View) closes.getParent()).getHeight()));
        tap(main, "Closes");
        assertTrue(await(() -> text(main.findViewById(R.id.container), "When the Back Door closes") != null));
        // Next is pressed on the page that now shows the trigger sentence.
        page(text(main.findViewById(R.id.container), "When the Back Door closes")).findViewById(R.id.buttonNext).performClick();
        try {
            save(main, "Porch on at the back door");
            assertTrue(await(() -> row(main.findViewById(R.id.activeExpand), "Porch on at the back door") != null));
            EventTrigger trigger = saved("Porch on at the back door").getEventTrigger();
            // The trigger records the door's device id and the closed state it waits for.
            assertEquals("CS-1", trigger.getDguid());
            assertEquals("closed", trigger.getEventLabel());
        } finally {
            ProgramsFragmentTest.delete("Porch on at the back door");
        }
    }

    /** Taps the view with that id under v once it is shown. */
    static void tap(View v, int id) throws Exception {
        // The view is looked up again on each check and must be shown, enabled and given a width,
        // so a control that appears only after an earlier tap is waited for, not missed.
        assertTrue(await(() -> v.findViewById(id) != null && v.findViewById(id).isShown() && v.findViewById(id).isEnabled() && v.findViewById(id).getWidth() > 0));
        v.findViewById(id).performClick();
    }

    @Test
    public void anAwayProgramKeepsTheTappedLightWithoutAskingWhatItWillDo() throws Exception {
        DigitalLifeMainActivity main = ProgramsFragmentTest.programs();
        main.findViewById(R.id.programAction).performClick();
        assertTrue(await(() -> main.findViewById(R.id.createCustomProgram) != null));
        main.findViewById(R.id.createCustomProgram).performClick();
        // Away mode is picked as the action before the light is chosen.
        tap(main.findViewById(R.id.container), R.id.awayAction);
        tap(main, "Porch Light");
        // the away mode turns it on and off itself: no "Turn on / Turn off" to choose from
        TextView on = text(main.findViewById(R.id.container), "Turn on");
        // text returns null when nothing shows the string, so either outcome means the turn-on
        // choice is not offered.
        assertTrue(on == null || !on.isShown());
        // Next is pressed on the page that lists the tapped light.
        tap(page(text(main.findViewById(R.id.container), "Porch Light")), R.id.buttonNext);
        assertTrue(await(() -> text(main.findViewById(R.id.programOneFlipper), "Porch Light away mode") != null));
        tap(page(main.findViewById(R.id.programOneFlipper)), R.id.buttonNext);
        // away mode needs its times (those the pickers show) and days: here Saturdays
        View timing = page(main.findViewById(R.id.startEndDateLayout));
        // The ids are tapped in this order because the toggles and expand icons reveal the
        // controls that follow them, and each tap waits until its control is shown; the last one
        // moves on to the naming page.
        for (int id : new int[] {R.id.startEndToggle, R.id.expandableIconLayout, R.id.startTimeCheckbox, R.id.expandableIconLayout1, R.id.endTimeCheckbox, R.id.addDaySelectionToggle, R.id.btnSat, R.id.buttonNext}) {
            tap(timing, id);
        }
        try {
            save(main, "Porch while away");
            assertTrue(await(() -> row(main.findViewById(R.id.activeExpand), "Porch while away") != null));
            CondensedProgram away = saved("Porch while away");
            // An away program is saved with a vacation trigger, and its action still names the
            // porch light.
            assertTrue(away.getVacationTrigger() != null);
            assertEquals("LT-2", away.getActions().get(0).getDguid());
        } finally {
            ProgramsFragmentTest.delete("Porch while away");
        }
    }

    /** A new custom program at its first page, past the introduction that shows on a session's first program. */
    static DigitalLifeMainActivity newCustomProgram() throws Exception {
        DigitalLifeMainActivity main = ProgramsFragmentTest.programs();
        main.findViewById(R.id.programAction).performClick();
        assertTrue(await(() -> main.findViewById(R.id.createCustomProgram) != null));
        main.findViewById(R.id.createCustomProgram).performClick();
        assertTrue(await(() -> main.findViewById(R.id.get_started_button) != null));
        // The get-started button can be in the layout while hidden, so it is only pressed when
        // shown.
        if (main.findViewById(R.id.get_started_button).isShown()) {
            main.findViewById(R.id.get_started_button).performClick();
        }
        return main;
    }

    @Test
    public void deletingAnActionAfterTheOneBeingEditedKeepsTheEditedOneSelected() throws Exception {
        DigitalLifeMainActivity main = newCustomProgram();
        // The same steps add each light with the turn-on command; the first becomes the summary's
        // opening line and later ones are appended with and the.
        for (String light : new String[] {"Porch Light", "Living Room Lamp"}) {
            tap(main.findViewById(R.id.container), R.id.deviceAction);
            tap(main, light);
            tap(main, "Turn on");
            main.findViewById(R.id.saveOption).performClick();
            // Either summary form is accepted, because which one a light gets depends on whether
            // it was the first action added.
            assertTrue(await(() -> text(main.findViewById(R.id.programOneFlipper), "and the " + light + " Turn on") != null
                    || text(main.findViewById(R.id.programOneFlipper), "The " + light + " Turn on *") != null));
        }
        View actions = main.findViewById(R.id.programActions);
        // edits the first, goes back, and deletes the second
        tap(((ViewGroup) actions).getChildAt(2), R.id.editAction);
        main.onBackPressed();
        // Deleting the second action must not move the selection off the first.
        tap(((ViewGroup) actions).getChildAt(3), R.id.deleteAction);
        // The delete only happens once the dialog's delete button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        // a delay for the next choice reads the edited action's
        tap(main.findViewById(R.id.container), R.id.deviceAction);
        tap(main, "Porch Light");
        tap(main, "Turn off");
        // A delay is added to the new turn-off choice before it is saved.
        tap(main.findViewById(R.id.container), R.id.doDelay);
        main.findViewById(R.id.saveOption).performClick();
        // it replaces the edited action
        assertTrue(await(() -> main.findViewById(R.id.programActions) != null));
        // One action remains: the second was deleted, and the new turn-off action replaced the
        // edited first one rather than being added beside it.
        assertEquals(1, DLAppData.instance().selectedProgram.getActions().size());
        assertEquals("off", DLAppData.instance().selectedProgram.getActions().get(0).getValue());
    }

    @Test
    public void notificationsWithNoContactsAtHandOpenWhenTheyArriveWithoutHoldingTheScreen() throws Exception {
        DigitalLifeMainActivity main = newCustomProgram();
        // Waits for the contacts to load, then empties the cache so the notification action has
        // none at hand.
        assertTrue(await(() -> !DLAppData.instance().getRestManager().getProgramContacts().isEmpty()));
        DLAppData.instance().getRestManager().getProgramContacts().clear();
        ViewFlipper flipper = main.findViewById(R.id.programOneFlipper);
        tap(main.findViewById(R.id.container), R.id.notificationAction);
        // the tap returns before the contacts are fetched again
        assertEquals(0, flipper.getDisplayedChild());
        // Once the fetch ends the flipper moves to child 2, the notification list, which then
        // holds the three fetched contacts.
        assertTrue(await(() -> flipper.getDisplayedChild() == 2));
        assertEquals(3, ((ListView) main.findViewById(R.id.notificationList)).getAdapter().getCount());
    }

    /** The addresses the notification list shows, once it shows, after the user taps edit on the review panel's notification row. */
    static List<String> notificationsListed(DigitalLifeMainActivity main) throws Exception {
        // More than three rows are needed because the fourth row, at index 3, is the notification
        // row whose edit button is pressed.
        assertTrue(await(() -> main.findViewById(R.id.programActions) != null && ((ViewGroup) main.findViewById(R.id.programActions)).getChildCount() > 3));
        tap(((ViewGroup) main.findViewById(R.id.programActions)).getChildAt(3), R.id.editAction);
        ViewFlipper flipper = main.findViewById(R.id.programOneFlipper);
        assertTrue(await(() -> flipper.getDisplayedChild() == 2));
        List<String> listed = new ArrayList<>();
        ListAdapter shown = ((ListView) main.findViewById(R.id.notificationList)).getAdapter();
        for (int i = 0; i < shown.getCount(); i++) {
            // Each list item is a ContactInfo, and its value is the address that is shown.
            listed.add(((ContactInfo) shown.getItem(i)).getValue());
        }
        return listed;
    }

    @Test
    public void aNotificationToNoContactBeforeOneToAContactAreEachListedOnce() throws Exception {
        String name = "Porch light telling a friend";
        // Signs in directly, so the program can be saved through the service before the programs
        // list loads it.
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        // saved elsewhere, with the address that is no contact first
        DLAppData.instance().getRestManager().getProgramService().saveProgram(DLAppData.instance().getGatewayId(), new Gson().fromJson("{'name':'" + name
                + "','active':true,'timeTrigger':{'time':'12:00','days':[1]},'actions':[{'label':'switch','value':'on','dguid':'LT-2'}],"
                + "'notifications':[{'type':'EMAIL','address':'old.friend@example.com'},{'type':'EMAIL','address':'pat.owner@example.com'}]}", CondensedProgram.class), true);
        // The program was saved straight to the server, so cleanup by name still runs if any check
        // below fails.
        try {
            main.onNavigationDrawerItemSelected(5, "", 5);
            // Idling the main looper lets the drawer's screen change run before the active list is
            // looked up.
            ShadowLooper.idleMainLooper();
            ExpandableListView active = main.findViewById(R.id.activeExpand);
            assertTrue(await(() -> row(active, name) != null));
            // Expanding the row shows its edit button, which is then tapped under the active list.
            row(active, name).findViewById(R.id.expandableIcon).performClick();
            tap(active, R.id.editProgram);
            // with no contacts at hand, they are fetched
            assertTrue(await(() -> !DLAppData.instance().getRestManager().getProgramContacts().isEmpty()));
            // The cache is emptied after the fetch, so the first listing is built while no
            // contacts are at hand.
            DLAppData.instance().getRestManager().getProgramContacts().clear();
            List<String> listed = notificationsListed(main);
            // Each address must be listed exactly once: the one that is no contact must not be
            // dropped, and the contact must not appear twice; the whole list is the failure
            // message.
            assertEquals(listed.toString(), 1, Collections.frequency(listed, "old.friend@example.com"));
            assertEquals(listed.toString(), 1, Collections.frequency(listed, "pat.owner@example.com"));
            // left, and opened again with the contacts now at hand
            main.onBackPressed();
            // Back leaves the editor with the contacts fetched again and kept, so the second
            // listing is built with them at hand.
            assertTrue(!DLAppData.instance().getRestManager().getProgramContacts().isEmpty());
            // The same two counts must hold when the list is built from contacts that were already
            // loaded.
            listed = notificationsListed(main);
            assertEquals(listed.toString(), 1, Collections.frequency(listed, "old.friend@example.com"));
            assertEquals(listed.toString(), 1, Collections.frequency(listed, "pat.owner@example.com"));
        } finally {
            ProgramsFragmentTest.delete(name);
        }
    }
}
