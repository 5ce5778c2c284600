/*
 * Drives the home dashboard's tiles under Robolectric against the backend that the observer's
 * RestServicesManager talks to. Each test opens the home activity and finds a tile on a named
 * page. It then clicks the tile's views and waits until the server's state or the tile's text
 * changes. Tests that change server data (switch LT-2, the porch program's schedule, the suggested
 * program) put it back at the end, so later tests see the seeded data.
 */
package com.att.digitallife.homewidgets;

import static com.att.digitallife.homewidgets.Dash.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.att.app2.core.api.rest.RestServicesManager;
import com.att.app2.core.api.rest.data.AlarmManager.AlarmByPassList;
import com.att.app2.core.api.rest.data.Inbox.Inbox;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.activity.SmsToPushSteps;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The alarm, weather, program, suggestion, care, device log, shortcut and SMS-to-push tiles. */
@RunWith(RobolectricTestRunner.class)
public class InfoWidgetsTest {

    @Test
    public void alarmTileArmsAndDisarmsWithPin() throws Exception {
        RestServicesManager o = observer();
        // Setting the system to HOME first makes the tile start disarmed; the test later expects
        // disarming to return the status to "Home".
        o.getUserService().authenticatePin(GW, "5678");
        o.getAlarmService().setAlarm(GW, "HOME", new AlarmByPassList());
        FragmentActivity a = home();
        ((ViewPager) a.findViewById(R.id.viewPagerCustomDashboard)).setCurrentItem(1);
        // The disarm path below asks for a PIN, so the test waits until the app knows whether one
        // is set.
        await(() -> DLAppData.instance().isPinSet() != null);
        NewAlarmWidget alarm = widget(a, "Upstairs", NewAlarmWidget.class);
        assertTrue(texts(alarm).contains(a.getString(R.string.disarmed)));
        alarm.findViewById(R.id.llDisarmed).performClick();
        // Tapping the disarmed row flips the ViewFlipper to the arming options instead of arming
        // at once.
        assertEquals(alarm.findViewById(R.id.llArmingOptions), ((ViewFlipper) alarm.findViewById(R.id.viewflip)).getCurrentView());
        alarm.findViewById(R.id.llArmStay).performClick();
        await(() -> "Stay".equals(server("SYS-1", "system-status")));
        // await can return when it times out, so each wait is followed by an assert that fails if
        // the change never came.
        assertEquals("Stay", server("SYS-1", "system-status"));
        // The armed label is filled in after the server confirms, so it starts empty.
        await(() -> text(alarm, R.id.tvArmedState).length() > 0);
        assertEquals(a.getString(R.string.armed) + " Stay", text(alarm, R.id.tvArmedState));

        alarm.findViewById(R.id.ftvArmStatus).performClick();
        // Disarming needs both the confirm tap and the PIN entry before the server is told.
        alarm.findViewById(R.id.btnConfirmDisarm).performClick();
        pin("1234");
        await(() -> "Home".equals(server("SYS-1", "system-status")));
        assertEquals("Home", server("SYS-1", "system-status"));
        await(() -> texts(alarm).contains(a.getString(R.string.disarmed)));
        assertTrue(texts(alarm).contains(a.getString(R.string.disarmed)));
    }

    @Test
    public void weatherTileShowsTheServersWeatherAndRefreshes() throws Exception {
        FragmentActivity a = home();
        WeatherWidget weather = widget(a, "Home", WeatherWidget.class);
        assertEquals("Dallas, TX", text(weather, R.id.location_name));
        assertEquals("78" + a.getString(R.string.degree_symbol), text(weather, R.id.temperature));
        assertEquals(a.getString(R.string.weatherPartlySunny_unicode), text(weather, R.id.weather_cloud));
        SwipeRefreshLayout pull = page(a, "Home").getView().findViewById(R.id.swipeLayout);
        // The spinner is turned on by hand so that the page's onRefresh can be seen clearing it
        // once reloading ends.
        pull.setRefreshing(true);
        page(a, "Home").onRefresh();
        await(() -> !pull.isRefreshing());
        assertTrue(!pull.isRefreshing());
    }

    @Test
    public void programTileRunsTheProgram() throws Exception {
        set("LT-2", "switch", "off");
        FragmentActivity a = home();
        ProgramWidget program = widget(a, "Home", ProgramWidget.class);
        // texts puts a "|" after each text (two labels "1" and "2" give "1|2|"), so this checks
        // that the Active label comes right after the program's name.
        assertTrue(texts(program).contains("Porch light at dusk|" + a.getString(R.string.Active)));
        // LT-2 was switched off first, so that running the program has a change the server can
        // report. It is switched off again afterwards.
        program.findViewById(R.id.btnProgramRun).performClick();
        await(() -> "on".equals(server("LT-2", "switch")));
        assertEquals("on", server("LT-2", "switch"));
        set("LT-2", "switch", "off");
    }

    @Test
    public void programTileShowsTheDaysOfASundayToThursdaySchedule() throws Exception {
        RestServicesManager o = observer();
        CondensedProgram porch = null;
        // If several programs have this name, the last one wins. If none has it, porch stays null
        // and the clone below throws.
        for (CondensedProgram p : o.getProgramService().getCondensedPrograms(GW).getContent()) {
            if ("Porch light at dusk".equals(p.getName())) {
                porch = p;
            }
        }
        // The clone is edited and saved, while the untouched porch is saved back in finally.
        CondensedProgram sundayToThursday = porch.clone();
        sundayToThursday.setType("Scheduled");
        // Days 0 to 4 run from Sunday to Thursday, so the tile must show "Sun-Thu". A
        // Monday-to-Friday set would be named differently.
        sundayToThursday.getTimeTrigger().setDays(new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4)));
        try {
            o.getProgramService().saveProgram(GW, sundayToThursday, true);
            FragmentActivity a = home();
            ProgramWidget program = widget(a, "Home", ProgramWidget.class);
            // not "Weekdays": those are Monday to Friday
            assertTrue(text(program, R.id.tvProgramScheduleText), text(program, R.id.tvProgramScheduleText).startsWith("Sun-Thu at "));
            assertTrue(program.findViewById(R.id.tvProgramScheduleText).isShown());
        } finally {
            o.getProgramService().saveProgram(GW, porch, true);
        }
    }

    /** The ids of the stand-in's programs named name. */
    private static ArrayList<Integer> programs(RestServicesManager o, String name) throws Exception {
        // Matching on the end of the name also catches saved copies whose names have a prefix. Id
        // 0 is skipped.
        ArrayList<Integer> ids = new ArrayList<>();
        for (CondensedProgram p : o.getProgramService().getCondensedPrograms(GW).getContent()) {
            if (p.getName().endsWith(name) && p.getId() != 0) {
                ids.add(p.getId());
            }
        }
        return ids;
    }

    @Test
    public void suggestionTileAddsTheSuggestedProgram() throws Exception {
        String suggested = "Lock the front door at night";
        RestServicesManager o = observer();
        try {
            // Copies left by an earlier run are removed first, so that after one tap exactly one
            // program matches.
            delete(o, programs(o, suggested));
            FragmentActivity a = home();
            ProgramSuggestionWidget tile = widget(a, "Home", ProgramSuggestionWidget.class);
            assertEquals(suggested, text(tile, R.id.tvSuggestedProgram1Name));
            tile.findViewById(R.id.btn1Add).performClick();
            // The check mark replaces the add button once the server has saved the program.
            await(() -> tile.findViewById(R.id.check1Program).isShown());
            assertEquals(1, programs(o, suggested).size());
            tile.findViewById(R.id.moreSuggestions).performClick();
            // More suggestions opens a screen whose arguments ask it to show the suggestion list.
            assertTrue(shown(a).getArguments().getBoolean("SHOW_SUGGESTIONS"));
        } finally {
            delete(o, programs(o, suggested));
        }
    }

    private static void delete(RestServicesManager o, ArrayList<Integer> programs) throws Exception {
        // An empty list deletes nothing; each id is sent as a string with the "delete" action.
        for (Integer id : programs) {
            o.getProgramService().manipulateProgram(GW, String.valueOf(id), "delete");
        }
    }

    @Test
    public void careLogShortcutAndSmsToPushTiles() throws Exception {
        try {
            FragmentActivity a = home();
            CareAlertsWidget care = widget(a, "Upstairs", CareAlertsWidget.class);
            assertEquals(a.getString(R.string.you_have) + " 3 alerts", text(care, R.id.tv_total_alerts));
            // One urgent and two critical alerts add up to the three in the total.
            assertEquals("1|2|", texts(care.findViewById(R.id.tv_urgent_alerts)) + texts(care.findViewById(R.id.tv_critical_alerts)));
            // The device log tile shows device names after Utilities.updateTextCase, so the
            // expected name goes through the same call.
            Inbox newest = observer().getInboxService().getInbox(GW, 0, 1, null, null, null).getContent().get(0);
            assertTrue(texts(widget(a, "Home", DeviceLogsWidget.class)).contains(Utilities.updateTextCase(newest.getDeviceName())));

            SmsToPushConversionWidget stp = widget(a, "Home", SmsToPushConversionWidget.class);
            stp.findViewById(R.id.btnBeginUpdate).performClick();
            assertEquals(SmsToPushSteps.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            stp.findViewById(R.id.ftvExitLayout).performClick();
            idle(300);
            // After exit and a short idle, widget finds no such tile on the page any more.
            assertEquals(null, widget(a, "Home", SmsToPushConversionWidget.class));

            View arrow = widget(a, "Upstairs", NavigationShortcutWidget.class).findViewById(R.id.arrow);
            // performClick would fire even on a hidden or zero-sized view, so the test first
            // checks that the arrow can really be seen and tapped.
            assertTrue(arrow.isShown() && arrow.isEnabled() && arrow.getWidth() > 0 && arrow.getHeight() > 0);
            arrow.performClick();
            // The arrow opens a screen whose location argument is 2.
            assertEquals(2, shown(a).getArguments().getInt("location"));
        } finally {
            // Closing the SMS-to-push tile leaves this flag set, so it is cleared to let later
            // tests show the tile.
            DLAppData.instance().forceHideStpWidget = false;
        }
    }
}
