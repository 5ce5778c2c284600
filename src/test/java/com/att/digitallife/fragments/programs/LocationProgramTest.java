package com.att.digitallife.fragments.programs;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.digitallife.AppSession;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.geofence.CreateEditGeofenceLocationActivity;
import com.att.digitallife.utilities.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 52: adding a location suggestion ties it to this phone and home, then asks for the home location. */
@RunWith(RobolectricTestRunner.class)
public class LocationProgramTest {

    @Test
    public void locationSuggestionAsksForTheHomeLocation() throws Exception {
        DigitalLifeMainActivity main = (DigitalLifeMainActivity) AppSession.signIn("master", "Master#2024");
        // this phone is registered for push as Pat's Phone, location is on, and no geofence is set yet
        Utilities.setGoogleKeyFile("7001");
        Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Utilities.getInstance().writePreferences("geo", "No", main);
        main.jumpTo(23, 0);
        assertTrue(await(() -> main.findViewById(R.id.suggestedList) != null && text(main.findViewById(R.id.suggestedList), "When I leave") != null));
        View list = main.findViewById(R.id.suggestedList);
        list.findViewById(R.id.expandableIcon).performClick();
        assertTrue(await(() -> text(list, "When all Person prior place, all Light Turn off") != null));
        ((View) text(list, "When all Person prior place, all Light Turn off").getParent().getParent()).findViewById(R.id.editButton).performClick();
        assertTrue(await(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null));
        assertEquals(CreateEditGeofenceLocationActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        EventTrigger trigger = DLAppData.instance().selectedProgram.getEventTrigger();
        assertEquals("ZP-1", trigger.getDguid());
        assertEquals("ZL-1", trigger.getCompanionValue());
    }
}
