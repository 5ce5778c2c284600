package com.att.digitallife.fragments.programs;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.row;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 50: a custom program that turns a light on, run by hand, made from the custom program pages. */
@RunWith(RobolectricTestRunner.class)
public class CustomProgramLandingTest {

    /** Taps the row that holds the text shown under the screen. */
    static void tap(DigitalLifeMainActivity main, String label) throws Exception {
        ((View) text(main.findViewById(R.id.container), label).getParent()).performClick();
        await(() -> true);
    }

    /** The pager page that holds v. */
    static View page(View v) {
        while (((View) v.getParent()).getId() != R.id.viewPager) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void createsACustomProgramThatRunsByHand() throws Exception {
        DigitalLifeMainActivity main = ProgramsFragmentTest.programs();
        main.findViewById(R.id.programAction).performClick();
        assertTrue(await(() -> main.findViewById(R.id.createCustomProgram) != null));
        main.findViewById(R.id.createCustomProgram).performClick();
        assertTrue(await(() -> main.findViewById(R.id.deviceAction) != null));
        main.findViewById(R.id.deviceAction).performClick();
        tap(main, "Porch Light");
        tap(main, "Turn on");
        main.findViewById(R.id.saveOption).performClick();
        assertTrue(await(() -> text(main.findViewById(R.id.programOneFlipper), "The Porch Light Turn on *") != null));
        page(main.findViewById(R.id.programOneFlipper)).findViewById(R.id.buttonNext).performClick();
        assertTrue(await(() -> main.findViewById(R.id.manualTrigger).isShown()));
        main.findViewById(R.id.manualTrigger).performClick();
        ((EditText) main.findViewById(R.id.nameProgram)).setText("Porch on by hand");
        page(main.findViewById(R.id.nameProgram)).findViewById(R.id.buttonNext).performClick();
        // the saved message, not the what's-new one that signing in left open
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.saved)) != null));
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmationDialogOK).performClick();
            // with no trigger it is saved on hold
            assertTrue(await(() -> row(main.findViewById(R.id.onHoldExpand), "Porch on by hand") != null));
            assertNull(row(main.findViewById(R.id.activeExpand), "Porch on by hand"));
            for (CondensedProgram p : DLAppData.instance().getRestManager().getCondensedPrograms()) {
                if ("Porch on by hand".equals(p.getName())) {
                    assertEquals("LT-2", p.getActions().get(0).getDguid());
                    assertEquals("on", p.getActions().get(0).getValue());
                }
            }
        } finally {
            ProgramsFragmentTest.delete("Porch on by hand");
        }
    }
}
