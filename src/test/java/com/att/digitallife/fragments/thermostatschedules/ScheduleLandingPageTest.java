package com.att.digitallife.fragments.thermostatschedules;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.att.app2.core.api.rest.schedule.Schedule;
import com.att.app2.core.api.rest.schedule.ScheduleModify;
import com.att.digitallife.AppSession;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.device.DeviceScreens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The thermostat's schedules, from its settings; a row opens the schedule, "add" a new one. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLandingPageTest {

    /** Signs in and opens the schedules of the hallway thermostat from its settings. */
    static Activity schedules() throws Exception {
        Activity main = AppSession.signIn("master", "Master#2024");
        schedules(main);
        return main;
    }

    /** Opens them from the Devices tab, as on a phone. */
    static void schedules(Activity main) throws Exception {
        DeviceScreens.settings(main, "Living Room", "Hallway Thermostat");
        main.findViewById(R.id.createEditThermostatSchedule).performClick();
        assertTrue(await(() -> main.findViewById(R.id.existingSchedules) != null && main.findViewById(R.id.existingSchedules).isShown()
                && ((ViewGroup) main.findViewById(R.id.existingSchedules)).getChildCount() > 0));
    }

    /** After the editor: the thermostat's settings show again, not the rooms; opens its schedules from them. */
    static void settingsAgain(Activity main) throws Exception {
        assertTrue(await(() -> main.findViewById(R.id.deviceListLayout) == null && main.findViewById(R.id.createEditThermostatSchedule) != null
                && main.findViewById(R.id.createEditThermostatSchedule).isShown() && main.findViewById(R.id.createEditThermostatSchedule).getWidth() > 0
                && main.findViewById(R.id.createEditThermostatSchedule).getHeight() > 0));
        assertTrue(AppSession.settled()); // the settings' own loads, behind their wait dialog
        main.findViewById(R.id.createEditThermostatSchedule).performClick();
        assertTrue(await(() -> main.findViewById(R.id.existingSchedules) != null && main.findViewById(R.id.existingSchedules).isShown()
                && ((ViewGroup) main.findViewById(R.id.existingSchedules)).getChildCount() > 0));
    }

    /** Taps the schedule's row on the schedules page. */
    static void open(Activity main, String name) {
        ((View) text(main.findViewById(R.id.existingSchedules), name).getParent()).performClick();
    }

    static Object shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The view of the editor's page of that kind. */
    static View page(Activity main, Class<?> kind) {
        for (Fragment f : ((Fragment) shown(main)).getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** Taps the view, as a user can only where it shows. */
    static void tap(View v) throws Exception {
        assertTrue(await(() -> v.isShown() && v.isEnabled() && v.getWidth() > 0 && v.getHeight() > 0));
        v.performClick();
    }

    @Test
    public void listsTheSchedulesAndOpensOne() throws Exception {
        Activity main = schedules();
        ViewGroup rows = main.findViewById(R.id.existingSchedules);
        assertEquals(2, rows.getChildCount());
        assertEquals("Weekdays", ((TextView) rows.getChildAt(0).findViewById(R.id.scheduleName)).getText().toString());
        assertEquals("Weekend", ((TextView) rows.getChildAt(1).findViewById(R.id.scheduleName)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.maximumSchedulesReached).getVisibility());
        main.findViewById(R.id.cancelButton).performClick(); // back to the thermostat's settings, and in again
        assertTrue(await(() -> main.findViewById(R.id.existingSchedules) == null && main.findViewById(R.id.createEditThermostatSchedule).isShown()));
        main.findViewById(R.id.createEditThermostatSchedule).performClick();
        assertTrue(await(() -> text(main.findViewById(R.id.existingSchedules), "Weekend") != null));
        open(main, "Weekend");
        assertTrue(await(() -> shown(main) instanceof EditAdvancedThermostatSchedule && main.findViewById(R.id.schedule_name) != null));
        assertEquals("Weekend", ((TextView) main.findViewById(R.id.schedule_name)).getText().toString());
        assertTrue(text(main.findViewById(R.id.timepointSummary), "8:00 AM") != null);
        main.onBackPressed(); // leaving the editor, after its question, goes back to the thermostat's settings
        DeviceScreens.confirm();
        settingsAgain(main);
    }

    /** Another client adds ("add") or deletes ("delete") the thermostat's schedule of that name or id. */
    static void change(String cmd, String nameOrId) {
        ScheduleModify m = new ScheduleModify();
        m.setCmd(cmd);
        m.setScheduleGroupID("TH-1");
        Schedule s = new Schedule();
        s.setName(nameOrId);
        s.setId(nameOrId);
        m.setPayload(s);
        DLAppData.instance().getRestManager().getScheduleService().setSchedule(DLAppData.instance().getGatewayId(), "0", "schedule-change", m);
    }

    @Test
    public void aSecondNoticeWhileTheListLoadsShowsTheLoadedList() throws Exception {
        Activity main = schedules();
        change("add", "Holidays");
        change("add", "Vacation");
        try {
            Thread.sleep(1000); // both notices are in before the screen runs again
            synchronized (AppSession.backend()) { // a slow answer: the second notice comes while the list loads
                for (int i = 0; i < 20; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(50);
                }
            }
            assertTrue(AppSession.settled());
            assertTrue(text(main.findViewById(R.id.existingSchedules), "Holidays") != null);
            assertTrue(text(main.findViewById(R.id.existingSchedules), "Vacation") != null);
        } finally {
            AppSession.settled();
            change("delete", CreateAdvancedThermostatScheduleTest.id("Holidays"));
            change("delete", CreateAdvancedThermostatScheduleTest.id("Vacation"));
            AppSession.settled();
        }
    }
}
