/*
 * Signs in, opens the feedback dialog from the main screen and checks its heading text. A submit
 * with nothing typed must leave the dialog open. After text is typed, the counter label must read
 * the expected value. A second submit must then close the dialog, and the posted message must
 * become the latest toast within the await limit of 200.
 */
package com.att.digitallife.dialogs;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.att.digitallife.AppSession;
import com.att.digitallife.activity.BaseFragmentActivity;
import com.att.digitallife.android.phone22.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feedback form of the main screen: typed feedback goes to the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {

    @Test
    public void feedbackIsSentOnlyWhenSomethingWasTyped() throws Exception {
        BaseFragmentActivity main = (BaseFragmentActivity) AppSession.signIn("master", "Master#2024");
        main.showFeedback();
        FeedbackForm form = (FeedbackForm) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.letUsKnow), ((TextView) form.findViewById(R.id.textView1)).getText().toString());
        form.findViewById(R.id.btnSubmit1).performClick();
        // With nothing typed, the form must still be showing, so this submit did not go through.
        assertTrue(form.isShowing());

        ((TextView) form.findViewById(R.id.feedbackEditText)).setText("The porch light schedule works well");
        // The counter label is read right after setText, so it must update as the text changes,
        // without waiting for a submit.
        assertEquals("1965", ((TextView) form.findViewById(R.id.lblCount)).getText().toString());
        form.findViewById(R.id.btnSubmit1).performClick();
        assertFalse(form.isShowing());
        assertTrue(AppSession.await(200, () -> main.getString(R.string.feedback_posted).equals(ShadowToast.getTextOfLatestToast())));
    }
}
