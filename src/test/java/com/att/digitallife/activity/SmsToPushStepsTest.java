/*
 * Follows the move from text alerts to push, from the programs screen to the last step, then
 * checks the result on the server. Drawer item 5 opens the programs screen, whose begin button
 * starts SmsToPushSteps. Step one lists the single active program with text alerts; step two lists
 * push devices and enables the update button only after a device is checked. Once the exit layout
 * shows, the programs are read back through the REST manager.
 */
package com.att.digitallife.activity;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.api.DataManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The programs screen's banner leads through the two steps that move text alerts to push. */
@RunWith(RobolectricTestRunner.class)
public class SmsToPushStepsTest {

    @Test
    public void movesTextAlertsOfProgramsToAPhone() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        DataManager rest = DLAppData.instance().getRestManager();
        String name = "Bedtime text", gw = DLAppData.instance().getGatewayId();
        // Selects drawer position 5 with an empty title; idling the looper lets the fragment show
        // before its button is looked up.
        main.onNavigationDrawerItemSelected(5, "", 5);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btnBeginUpdate).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SmsToPushSteps.class.getName(), next.getComponent().getClassName());
        Activity steps = AppSession.open(next);
        assertEquals(1, ((ListView) steps.findViewById(R.id.activePrograms)).getCount());
        assertTrue(text(steps.findViewById(R.id.activePrograms), name) != null);
        steps.findViewById(R.id.btnNext).performClick();
        assertTrue(await(() -> steps.findViewById(R.id.pushDevicesListView) != null && text(steps.findViewById(R.id.pushDevicesListView), "Pat's Phone") != null));
        View update = steps.findViewById(R.id.btnBeginUpdate);
        // Update starts disabled and is enabled by checking one device's box.
        assertTrue(!update.isEnabled());
        ((View) text(steps.findViewById(R.id.pushDevicesListView), "Pat's Phone").getParent()).findViewById(R.id.selectedCheckbox).performClick();
        assertTrue(update.isEnabled());
        update.performClick();
        assertTrue(await(() -> steps.findViewById(R.id.ftvExitLayoutStp3).isShown()));
        // Only the program with the chosen name is checked: it must have exactly one notification,
        // of type PUSH with address 7001. If no program has that name, the loop ends without
        // asserting.
        for (CondensedProgram p : rest.getCondensedPrograms(gw).getContent()) {
            if (name.equals(p.getName())) {
                assertEquals(1, p.getNotifications().size());
                assertEquals("PUSH", p.getNotifications().get(0).getType());
                assertEquals("7001", p.getNotifications().get(0).getAddress());
            }
        }
    }
}
