/*
 * Robolectric tests of editing an existing thermostat schedule: keeping edits when the user leaves
 * the app and returns, adding a time point after the last added one is deleted, and renaming with
 * a check against names in use followed by deletion. weekend opens the Weekend schedule on its
 * review page and returns the pager, whose pages are days (0), times (1) and review (2).
 * leaveAndReturn runs the activity's lifecycle callbacks as the host would. saidDone waits for a
 * confirmation message, closes it and reopens the schedules list, so each save or delete is
 * followed by a fresh list.
 */
package com.att.digitallife.fragments.thermostatschedules;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static com.att.digitallife.fragments.thermostatschedules.CreateAdvancedThermostatScheduleTest.id;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.open;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.page;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.schedules;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.settingsAgain;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.shown;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.att.app2.core.api.rest.schedule.Schedule;
import com.att.app2.core.api.rest.schedule.ScheduleModify;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.thermostatschedules.edit.EditAdvancedThermostatScheduleReviewSave;
import com.att.digitallife.fragments.thermostatschedules.edit.EditAdvancedThermostatScheduleSetTimeTemperature;
import com.att.digitallife.uicontrols.CustomViewPager;
import com.att.digitallife.uicontrols.TypefaceTimePicker;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A schedule is renamed (a name in use is refused), then deleted. */
@RunWith(RobolectricTestRunner.class)
public class EditAdvancedThermostatScheduleTest {

    /**
     * Waits for a shown dialog whose info text equals the given message, then taps OK on the
     * latest dialog and reopens the list before returning whether the wait succeeded.
     */
    static boolean saidDone(Activity main, int message) throws Exception {
        // that message, not the what's-new one that signing in left open
        boolean said = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmationDialogInfo) != null
                && main.getString(message).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmationDialogInfo)).getText().toString()));
        // The dialog is closed and the list reopened whatever the wait returned, so callers assert
        // on the result only afterwards.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnConfirmationDialogOK).performClick();
        settingsAgain(main);
        return said;
    }

    /** Opens the weekend schedule, whose Saturday has one time point, on its review page. */
    static CustomViewPager weekend(Activity main) throws Exception {
        open(main, "Weekend");
        // Waits until the editor is shown, its review page exists and the summary holds exactly
        // one row, Saturday's single time point.
        assertTrue(await(() -> shown(main) instanceof EditAdvancedThermostatSchedule && page(main, EditAdvancedThermostatScheduleReviewSave.class) != null
                && ((ViewGroup) page(main, EditAdvancedThermostatScheduleReviewSave.class).findViewById(R.id.timepointSummary)).getChildCount() == 1));
        return main.findViewById(R.id.viewPager);
    }

    /** The user leaves the app and comes back to it: the host stops the screen and starts it again. */
    static void leaveAndReturn(Activity main) {
        // The callbacks run in the order pause, stop, restart, start, resume, as when the user
        // leaves the app and comes back.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
    }

    @Test
    public void editsSurviveLeavingTheAppAndReturning() throws Exception {
        Activity main = schedules();
        CustomViewPager pages = weekend(main);
        ((EditText) page(main, EditAdvancedThermostatScheduleReviewSave.class).findViewById(R.id.schedule_name)).setText("Saturday");
        // The new name is typed but not saved before leaving.
        leaveAndReturn(main);
        // Index 2 is the review page, so the editor is still where the user left it.
        assertEquals(2, pages.getCurrentItem());
        assertEquals("Saturday", ((EditText) page(main, EditAdvancedThermostatScheduleReviewSave.class).findViewById(R.id.schedule_name)).getText().toString());
        // The edit button takes the pager back to the days page, index 0.
        tap(page(main, EditAdvancedThermostatScheduleReviewSave.class).findViewById(R.id.edit_thermostat_schedule));
        assertTrue(await(() -> pages.getCurrentItem() == 0));
        leaveAndReturn(main);
        tap(main.findViewById(R.id.doneDaySelectionButton)); // Saturday stays ticked
        assertTrue(await(() -> pages.getCurrentItem() == 1));
        View times = page(main, EditAdvancedThermostatScheduleSetTimeTemperature.class);
        // The first time point shows Saturday's stored 8:00 AM.
        assertEquals("8:00 AM", ((TextView) times.findViewById(R.id.add_time_point).findViewById(R.id.thermostatScheduleTimeValue)).getText().toString());
        // The added time point goes into setCustomTimeTemperature, which must still hold one row
        // after the return.
        tap(times.findViewById(R.id.addAnotherTimePoint));
        leaveAndReturn(main); // the added time point stays
        assertEquals(1, ((ViewGroup) times.findViewById(R.id.setCustomTimeTemperature)).getChildCount());
    }

    @Test
    public void aTimePointIsAddedAfterTheLastAddedOneIsDeleted() throws Exception {
        Activity main = schedules();
        CustomViewPager pages = weekend(main);
        tap(page(main, EditAdvancedThermostatScheduleReviewSave.class).findViewById(R.id.edit_thermostat_schedule));
        assertTrue(await(() -> pages.getCurrentItem() == 0));
        tap(main.findViewById(R.id.doneDaySelectionButton)); // Saturday stays ticked
        assertTrue(await(() -> pages.getCurrentItem() == 1));
        View times = page(main, EditAdvancedThermostatScheduleSetTimeTemperature.class);
        ViewGroup added = times.findViewById(R.id.setCustomTimeTemperature);
        tap(times.findViewById(R.id.addAnotherTimePoint));
        assertEquals(1, added.getChildCount());
        // Deletes the added row through its own delete button and the confirm dialog that follows.
        tap(added.getChildAt(0).findViewById(R.id.deleteTimeTemperatureSetButton));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(0, added.getChildCount());
        // Adds a point again after the list of added points has been emptied.
        tap(times.findViewById(R.id.addAnotherTimePoint));
        assertEquals(1, added.getChildCount());
        TypefaceTimePicker time = added.getChildAt(0).findViewById(R.id.timePicker);
        // Hour and minute are joined without padding, so 8:01 reads as "8:1".
        assertEquals("8:1", time.getCurrentHour() + ":" + time.getCurrentMinute()); // a minute after Saturday's 8:00
    }

    @Test
    public void renamesAndDeletesASchedule() throws Exception {
        Activity main = schedules();
        // a copy of the weekend schedule to work on
        Gson gson = new Gson();
        // A Gson round trip makes a separate copy of the group's second schedule, so renaming it
        // leaves the cached schedule as it was.
        Schedule copy = gson.fromJson(gson.toJson(DLAppData.instance().getAppScheduleContent().scheduleGroups.get("TH-1").schedules.get(1)), Schedule.class);
        copy.setName("Vacation");
        // An "add" command for group TH-1 goes straight to the schedule service, as from another
        // client, with the copy as its payload.
        ScheduleModify add = new ScheduleModify();
        add.setCmd("add");
        add.setScheduleGroupID("TH-1");
        add.setPayload(copy);
        DLAppData.instance().getRestManager().getScheduleService().setSchedule(DLAppData.instance().getGatewayId(), "0", "schedule-change", add);
        // The list must show the new schedule before its row can be opened.
        assertTrue(await(() -> text(main.findViewById(R.id.existingSchedules), "Vacation") != null));
        open(main, "Vacation");
        assertTrue(await(() -> shown(main) instanceof EditAdvancedThermostatSchedule && main.findViewById(R.id.schedule_name) != null));
        EditText name = main.findViewById(R.id.schedule_name);
        // Weekdays is the name of another schedule, so the save is refused with the name-in-use
        // toast.
        name.setText("Weekdays");
        main.findViewById(R.id.saveScheduleButton).performClick();
        assertEquals(main.getString(R.string.name_already_used_error), ShadowToast.getTextOfLatestToast());
        name.setText("Time off");
        main.findViewById(R.id.saveScheduleButton).performClick();
        // A successful rename shows the create-success message.
        assertTrue(saidDone(main, R.string.schedule_create_success));
        assertTrue(await(() -> text(main.findViewById(R.id.existingSchedules), "Time off") != null));
        assertTrue(await(() -> id("Vacation") == null)); // the event stream brings the change
        open(main, "Time off");
        assertTrue(await(() -> shown(main) instanceof EditAdvancedThermostatSchedule && main.findViewById(R.id.delete_schedule) != null));
        // Deleting asks first; the confirm dialog's delete button goes ahead.
        main.findViewById(R.id.delete_schedule).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        // saidDone also reopens the list, where the deleted schedule must no longer appear.
        assertTrue(saidDone(main, R.string.schedule_delete_success));
        assertTrue(await(() -> text(main.findViewById(R.id.existingSchedules), "Time off") == null));
        assertTrue(await(() -> id("Time off") == null)); // the event stream brings the change
    }
}
