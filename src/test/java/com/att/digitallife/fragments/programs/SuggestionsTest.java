/*
 * Robolectric test that signs in, jumps to the page holding the suggestions list, taps the edit
 * button of the suggestion with a known name and waits for that suggestion to leave the list. It
 * then checks that the backend holds a program ending with that name, and removes it with the
 * programs test's delete helper.
 */
package com.att.digitallife.fragments.programs;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The suggestions page of the programs screen adds a suggested program. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    @Test
    public void addsASuggestedProgram() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        String name = "Lock the front door at night";
        main.jumpTo(23, 0);
        // The list is created and filled asynchronously, so both its presence and the text are
        // awaited.
        assertTrue(await(() -> main.findViewById(R.id.suggestedList) != null && text(main.findViewById(R.id.suggestedList), name) != null));
        View suggestions = main.findViewById(R.id.suggestedList);
        ((View) text(suggestions, name).getParent().getParent().getParent()).findViewById(R.id.editButton).performClick();
        try {
            // the suggestion leaves the page once the programs, reloaded from the backend, hold it
            assertTrue(await(() -> text(suggestions, name) == null));
            // Matching by the name's ending mirrors how delete finds the program.
            assertTrue(DLAppData.instance().getRestManager().getCondensedPrograms().stream().anyMatch(p -> p.getName().endsWith(name)));
        } finally {
            ProgramsFragmentTest.delete(name);
        }
    }
}
