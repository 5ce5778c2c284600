/*
 * Robolectric tests of the programs screen. Each test signs in, opens drawer section 5 and acts on
 * the rows loaded from the backend into two expandable lists, one for active programs and one for
 * programs on hold. The static helpers are shared with the suggestions test: await drives the main
 * looper while real threads finish, text and row find views by their shown text, and delete
 * removes programs at the backend. Every backend call goes through the DLAppData singleton's
 * gateway id and REST manager. Tests that create programs remove them, and restore what they
 * changed, in finally blocks.
 */
package com.att.digitallife.fragments.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.google.gson.Gson;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The programs list, a row's pause and activate, and the bulk pause and delete of edit mode. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsFragmentTest {

    /** Lets the main looper (and its clock: the screens post delayed work) run until done holds; at most 40 seconds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the looper's clock by 50 ms, so delayed posts fire, then sleeps 50 ms
        // of real time so network threads can post their results; 800 passes give the 40 seconds.
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The condition is tested only after an idle, so even a condition that already holds
            // costs one pass.
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Returns false rather than failing, which leaves the assertion and its message to the
        // caller.
        return false;
    }

    /** The first text view under v that reads text, or null. */
    public static TextView text(View v, String text) {
        // contentEquals compares the characters, so styled text matches too; a matching view is
        // returned before its children are searched.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views; the
        // search is depth first, so the first match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The row of the program of that name in the list, or null. */
    static View row(ExpandableListView list, String name) {
        // Only rows that currently have views are searched, because getChildCount counts laid-out
        // children rather than adapter items; a null list gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Expanded detail rows carry no program name view, so their null result is skipped.
            TextView t = list.getChildAt(i).findViewById(R.id.programName);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Deletes the programs whose name ends so at the backend; how many there were. */
    static int delete(String name) throws Exception {
        String gw = DLAppData.instance().getGatewayId();
        int n = 0;
        for (CondensedProgram p : DLAppData.instance().getRestManager().getCondensedPrograms(gw).getContent()) {
            // Entries with id 0 are skipped, and a name matches by its ending, so "Hall light at
            // noon" also matches any longer name that ends with it.
            if (p.getId() != 0 && p.getName().endsWith(name)) {
                // The numeric id goes to the backend as a string.
                DLAppData.instance().getRestManager().manipulateProgram(gw, "" + p.getId(), "delete");
                n++;
            }
        }
        return n;
    }

    /**
     * Idles once so the selected fragment is placed; the rows arrive later, so callers wait for
     * them with await.
     */
    static DigitalLifeMainActivity programs() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        main.onNavigationDrawerItemSelected(5, "", 5);
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void listsTheProgramsAndPausesAndActivatesOne() throws Exception {
        DigitalLifeMainActivity main = programs();
        ExpandableListView active = main.findViewById(R.id.activeExpand), hold = main.findViewById(R.id.onHoldExpand);
        String name = "Porch light at dusk";
        // Waits for the program in either list and for a known on-hold row, so both lists have
        // loaded before the starting side is read.
        assertTrue(await(() -> (row(active, name) != null || row(hold, name) != null) && row(hold, "Back door opened") != null));
        boolean wasActive = row(active, name) != null;
        // The direction follows the starting state: a program that starts active goes from active
        // to on hold and back, so the backend ends as it began.
        ExpandableListView from = wasActive ? active : hold, to = wasActive ? hold : active;
        row(from, name).findViewById(R.id.programToggle).performClick();
        // The row must both appear in the target list and leave the source list.
        assertTrue(await(() -> row(to, name) != null && row(from, name) == null));
        row(to, name).findViewById(R.id.programToggle).performClick();
        assertTrue(await(() -> row(from, name) != null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as on a phone
    public void showsEveryRowOfActiveAndOnHoldWhole() throws Exception {
        DigitalLifeMainActivity main = programs();
        ExpandableListView active = main.findViewById(R.id.activeExpand), hold = main.findViewById(R.id.onHoldExpand);
        assertTrue(await(() -> row(active, "Bedtime text") != null && row(hold, "Back door opened") != null));
        for (ExpandableListView list : new ExpandableListView[] {active, hold}) {
            // Equal counts mean every item has a laid-out view, so no row lies outside the list.
            assertEquals(list.getCount(), list.getChildCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                // A row whose bottom exceeds the list height is cut off; the message gives both
                // numbers, for example "812 > 800".
                assertTrue(list.getChildAt(i).getBottom() + " > " + list.getHeight(), list.getChildAt(i).getBottom() <= list.getHeight());
            }
        }
    }

    @Test
    public void describesAProgramByTheTypeOfDeviceItCommands() throws Exception {
        DigitalLifeMainActivity main = programs();
        ExpandableListView active = main.findViewById(R.id.activeExpand);
        assertTrue(await(() -> row(active, "Bedtime text") != null));
        TextView description = row(active, "Bedtime text").findViewById(R.id.programDiscribe);
        // The description must name the type of the commanded device and the action; on failure
        // the message is the full text.
        assertTrue(description.getText().toString(), description.getText().toString().contains(", all tado hot water heater overlay off "));
    }

    @Test
    public void bulkPausesAndDeletesTheCheckedPrograms() throws Exception {
        String name = "Hall light at noon";
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        // Creates an active program at the backend, triggered at 12:00 on day 1 and switching LT-1
        // on; the JSON uses single quotes, which Gson's lenient reading accepts.
        DLAppData.instance().getRestManager().getProgramService().saveProgram(DLAppData.instance().getGatewayId(), new Gson().fromJson("{'name':'" + name
                + "','active':true,'timeTrigger':{'time':'12:00','days':[1]},'actions':[{'label':'switch','value':'on','dguid':'LT-1'}]}", CondensedProgram.class), true);
        // Whatever fails below, the finally block removes the program.
        try {
            main.onNavigationDrawerItemSelected(5, "", 5);
            ShadowLooper.idleMainLooper();
            ExpandableListView active = main.findViewById(R.id.activeExpand), hold = main.findViewById(R.id.onHoldExpand);
            Button action = main.findViewById(R.id.programAction);
            assertTrue(await(() -> row(active, name) != null));
            // Edit mode shows a check box on each row; the wait covers the relayout.
            main.findViewById(R.id.editButton).performClick();
            assertTrue(await(() -> row(active, name) != null && row(active, name).findViewById(R.id.checkBox).isShown()));
            row(active, name).findViewById(R.id.checkBox).performClick();
            // With one active program checked, the bulk button offers to pause.
            assertEquals(main.getString(R.string.pauseSelected), action.getText().toString());
            action.performClick();
            // Pausing moves the row from the active list to the on-hold list.
            assertTrue(await(() -> row(hold, name) != null && row(active, name) == null));
            row(hold, name).findViewById(R.id.checkBox).performClick();
            main.findViewById(R.id.deleteProgram).performClick();
            // The delete dialog's btnDelete button confirms.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
            assertTrue(await(() -> row(hold, name) == null && row(active, name) == null));
            // Zero proves the delete reached the backend; the finally block deletes again, which
            // matters only when an earlier assertion failed.
            assertEquals(0, delete(name));
        } finally {
            delete(name);
        }
    }

    @Test
    public void pausesTheProgramWhoseToggleIsTappedAfterAnotherIsOpened() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        String gw = DLAppData.instance().getGatewayId();
        // Creates two active programs, at 06:00 and 07:00, each on day 1 and each switching LT-1
        // on.
        for (String time : new String[] {"06:00", "07:00"}) {
            DLAppData.instance().getRestManager().getProgramService().saveProgram(gw, new Gson().fromJson("{'name':'Hall light at " + time
                    + "','active':true,'timeTrigger':{'time':'" + time + "','days':[1]},'actions':[{'label':'switch','value':'on','dguid':'LT-1'}]}", CondensedProgram.class), true);
        }
        // This snapshot, taken once both programs exist, is what the checks and the restore
        // compare against.
        List<CondensedProgram> before = DLAppData.instance().getRestManager().getCondensedPrograms(gw).getContent();
        try {
            main.onNavigationDrawerItemSelected(5, "", 5);
            ShadowLooper.idleMainLooper();
            ExpandableListView active = main.findViewById(R.id.activeExpand);
            assertTrue(await(() -> row(active, "Hall light at 07:00") != null));
            // the user opens the first program's details: the rows below it are laid out anew
            active.getChildAt(0).findViewById(R.id.expandableIcon).performClick();
            // The expansion is applied through the looper, so it is awaited.
            assertTrue(await(() -> active.isGroupExpanded(0)));
            String name = "Hall light at 06:00";
            // After the relayout, the 06:00 row must still be on screen before its toggle is
            // tapped.
            assertTrue(row(active, name).isShown());
            row(active, name).findViewById(R.id.programToggle).performClick();
            // Waits for the toggle's backend call before the programs are read.
            assertTrue(AppSession.settled());
            for (CondensedProgram p : DLAppData.instance().getRestManager().getCondensedPrograms(gw).getContent()) {
                for (CondensedProgram b : before) {
                    if (b.isActive() && b.getId() != 0 && b.getName().equals(p.getName())) {
                        // Of the programs active in the snapshot, only the tapped one may now be
                        // paused: for 06:00 the expected value is false, for every other name it
                        // is true.
                        assertEquals(p.getName(), !p.getName().equals(name), p.isActive());
                    }
                }
            }
        } finally {
            delete("Hall light at 06:00");
            delete("Hall light at 07:00");
            // Reactivates every program that was active in the snapshot, so a toggle that hit the
            // wrong row does not leave others paused.
            for (CondensedProgram b : before) {
                if (b.isActive() && b.getId() != 0) {
                    DLAppData.instance().getRestManager().manipulateProgram(gw, "" + b.getId(), "activate");
                }
            }
        }
    }
}
