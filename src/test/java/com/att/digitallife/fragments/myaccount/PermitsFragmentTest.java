/*
 * Robolectric tests drive the permits screen of the account section inside a signed-in main
 * activity and check it against the permit the backend returns for the current gateway. One test
 * reads the fields, tries an invalid and then a valid permit number, and opens the instructions
 * document. One clears the start date on the server and picks a new one. One leaves the screen
 * while the document loads. All of them share the backend through the DLAppData singleton, so the
 * test that changes the permit number writes the seeded one back.
 */
package com.att.digitallife.fragments.myaccount;

import static com.att.digitallife.fragments.systemsettings.SettingsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.permits.Permits;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.systemsettings.SettingsScreens;
import com.att.digitallife.uicontrols.datepicker.TypefaceDatePicker;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The alarm permit shows the server's data, a new number is saved, and the instructions open as a PDF. */
@RunWith(RobolectricTestRunner.class)
public class PermitsFragmentTest {

    /**
     * Fetches the permit list for the gateway afresh on every call, so a check run inside until
     * sees what the server holds at that moment. It takes only the first permit and throws if the
     * list is empty.
     */
    private static Permits server() throws RestServicesException {
        return DLAppData.instance().getRestManager().getPermitsData(DLAppData.instance().getGatewayId()).getContent().get(0);
    }

    /**
     * Reads a field's current text; it throws if the id is not in the layout or the view is not a
     * TextView.
     */
    private static String text(DigitalLifeMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void thePermitIsShownSavedAndItsInstructionsOpen() throws Exception {
        // Write access is granted first because the instructions are written to external storage,
        // where the last check reads them back.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsScreens.storage();
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 6, R.string.myaccount_page_subtitle_permits);
        // Only the first field is waited for: the four fields fill from one server answer, so once
        // the number shows the other three can be read at once.
        assertTrue(until(() -> "P20240042".equals(text(main, R.id.permit_number))));
        assertEquals("City of Dallas", text(main, R.id.permit_jurisdiction));
        assertEquals("$25.00", text(main, R.id.permit_renewable_fee));
        assertEquals("12/31/24", text(main, R.id.permit_expiration_date));

        ((TextView) main.findViewById(R.id.permit_number)).setText("P-1");
        // The hyphen in this number must make the save show the special-character message in the
        // permit's error field.
        main.findViewById(R.id.permits_save).performClick();
        assertEquals(main.getString(R.string.permit_number_contain_special_character), text(main, R.id.permit_error));
        ((TextView) main.findViewById(R.id.permit_number)).setText("P20250042");
        main.findViewById(R.id.permits_save).performClick();
        // The wait is on the server, not the screen, so it passes only once the save has reached
        // the backend.
        assertTrue(until(() -> "P20250042".equals(server().getPermitNumber())));
        // The seeded number is written back so that later tests, which wait for it on screen,
        // still find it.
        Permits back = server();
        back.setPermitNumber("P20240042");
        DLAppData.instance().getRestManager().postPermitsData(DLAppData.instance().getGatewayId(), back);

        main.findViewById(R.id.permits_view_doc).performClick();
        // A one-element array lets the lambda keep the intent: a lambda can only capture final
        // locals, and getNextStartedActivity removes the intent it returns, so it cannot be asked
        // for a second time.
        Intent[] shown = new Intent[1];
        assertTrue(until(() -> (shown[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null));
        assertEquals("application/pdf", shown[0].getType());
        File pdf = new File(Environment.getExternalStorageDirectory(), "DocumentPDF.pdf");
        // ISO-8859-1 maps each byte to exactly one char, so the plain text inside the PDF's binary
        // content can be found with contains.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("Alarm permit instructions"));
    }

    @Test
    public void aStartDateIsPickedForAPermitThatHadNone() throws Exception {
        // Signs in without opening the permits screen, so the start date can be cleared on the
        // server before the screen loads the permit.
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) com.att.digitallife.AppSession.signIn("master", "Master#2024");
        Permits none = server();
        none.setStartDate(null);
        DLAppData.instance().getRestManager().postPermitsData(DLAppData.instance().getGatewayId(), none);
        SettingsScreens.open(main, 6, R.string.myaccount_page_subtitle_permits);
        // A missing start date shows as None in the issue-date field.
        assertTrue(until(() -> "None".equals(text(main, R.id.permit_issue_date))));

        SettingsScreens.press(main, R.id.startDateCheckbox);
        SettingsScreens.press(main, R.id.expandableIcon);
        ((TypefaceDatePicker) main.findViewById(R.id.datePickerStart)).updateDate(2024, 2, 7);
        SettingsScreens.press(main, R.id.permits_save);
        assertTrue(until(() -> "3/7/24".equals(server().getStartDate())));
    }

    @Test
    public void leavingWhileTheInstructionsLoadLeavesTheAppRunning() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsScreens.storage();
        DigitalLifeMainActivity main = SettingsScreens.open("master", "Master#2024", 6, R.string.myaccount_page_subtitle_permits);
        // The button must be on screen before it is pressed inside the block below.
        assertTrue(until(() -> main.findViewById(R.id.permits_view_doc).isShown()));
        synchronized (AppSession.backend()) { // the server answers only once the user has left
            SettingsScreens.press(main, R.id.permits_view_doc);
            ShadowDialog.getLatestDialog().onBackPressed(); // Back closes the wait dialog
            main.onNavigationDrawerItemSelected(4, "", 4); // and the drawer opens the devices
        }
        // Once the block ends the held answer can arrive; settling lets it be handled while the
        // user is already elsewhere, after which no activity, the PDF viewer included, may have
        // been started.
        assertTrue(AppSession.settled());
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
    }
}
