/*
 * Robolectric tests of creating an advanced thermostat schedule, which moves through a days page,
 * a time-and-temperature page and a review-and-save page inside a CustomViewPager. Each test signs
 * in and opens the schedules list with ScheduleLandingPageTest.schedules, then drives the pages
 * with the polling await, the text lookup and the tap helper, which taps only a view that is
 * shown. This class also provides id and timePoints, which the edit tests use. The test that saves
 * a schedule deletes it again in a finally block, found by its id.
 */
package com.att.digitallife.fragments.thermostatschedules;

import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.await;
import static com.att.digitallife.fragments.programs.ProgramsFragmentTest.text;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.page;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.schedules;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.settingsAgain;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.shown;
import static com.att.digitallife.fragments.thermostatschedules.ScheduleLandingPageTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.att.app2.core.api.rest.schedule.Schedule;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.fragments.thermostatschedules.create.CreateAdvancedThermostatScheduleReviewSave;
import com.att.digitallife.fragments.thermostatschedules.create.CreateAdvancedThermostatScheduleSetTimeTemperature;
import com.att.digitallife.uicontrols.CustomViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A new schedule for every day with one time point is saved and then listed. */
@RunWith(RobolectricTestRunner.class)
public class CreateAdvancedThermostatScheduleTest {

    /** The id of the thermostat's schedule of that name in the app's schedules, or null. */
    static String id(String name) {
        // Searches the app's cached schedules of group TH-1 and returns the first one whose name
        // matches; null when none does.
        for (Schedule s : DLAppData.instance().getAppScheduleContent().scheduleGroups.get("TH-1").schedules) {
            // name.equals keeps a schedule with no name from throwing, but name itself must not be
            // null.
            if (name.equals(s.getName())) {
                return s.getId();
            }
        }
        return null;
    }

    @Test
    public void tappingCustomFirstShowsTheDays() throws Exception {
        Activity main = schedules();
        main.findViewById(R.id.addNewAdvancedSchedule).performClick();
        assertTrue(await(() -> shown(main) instanceof CreateAdvancedThermostatSchedule && main.findViewById(R.id.custom_days_selection_parent) != null));
        View custom = main.findViewById(R.id.custom_days_selection_parent);
        // Waits until the custom option is shown, enabled and laid out before clicking it.
        assertTrue(await(() -> custom.isShown() && custom.isEnabled() && custom.getWidth() > 0 && custom.getHeight() > 0));
        custom.performClick();
        ViewGroup days = main.findViewById(R.id.custom_days_selection);
        // Both ends of the week, Monday and Sunday, must be listed and laid out.
        assertTrue(await(() -> text(days, "Monday") != null && text(days, "Monday").isShown() && text(days, "Sunday") != null && text(days, "Sunday").getHeight() > 0));
    }

    /** How many time points the view lists. */
    static int timePoints(View v) {
        // Counts this view when its id is a time value, then adds the counts of its children; a
        // summary with two rows that each hold one time value gives 2.
        int n = v.getId() == R.id.thermostatScheduleTimeValue ? 1 : 0;
        // The instanceof test in the loop condition stops the recursion at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += timePoints(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    /** A new schedule for every day, at its time page with the first time point done. */
    static View firstTimePointDone(Activity main) throws Exception {
        // With no day changed, Done on the days page takes the schedule to the time page for every
        // day.
        main.findViewById(R.id.addNewAdvancedSchedule).performClick();
        assertTrue(await(() -> shown(main) instanceof CreateAdvancedThermostatSchedule && main.findViewById(R.id.doneDaySelectionButton) != null));
        tap(main.findViewById(R.id.doneDaySelectionButton));
        View times = page(main, CreateAdvancedThermostatScheduleSetTimeTemperature.class);
        // Taps Done in the first time-point block, confirming it before the caller adds more.
        tap(times.findViewById(R.id.add_time_point).findViewById(R.id.doneTimeTemperatureSetButton));
        return times;
    }

    @Test
    public void anAddedTimePointLeftOpenIsKeptOnNext() throws Exception {
        Activity main = schedules();
        View times = firstTimePointDone(main);
        tap(times.findViewById(R.id.addAnotherTimePoint)); // a second time point, then Next without its Done
        tap(times.findViewById(R.id.nextTimeTemperatureSetButton));
        View review = page(main, CreateAdvancedThermostatScheduleReviewSave.class);
        // Waits for the summary to fill before checking the exact count.
        assertTrue(await(() -> timePoints(review.findViewById(R.id.timepointSummary)) > 0));
        // Both points must be listed, including the second one that was never confirmed with Done.
        assertEquals(2, timePoints(review.findViewById(R.id.timepointSummary)));
    }

    @Test
    public void deletingTheOnlyDayGroupGoesBackToTheDays() throws Exception {
        Activity main = schedules();
        View times = firstTimePointDone(main);
        tap(times.findViewById(R.id.nextTimeTemperatureSetButton));
        View review = page(main, CreateAdvancedThermostatScheduleReviewSave.class);
        assertTrue(await(() -> timePoints(review.findViewById(R.id.timepointSummary)) > 0));
        // Deleting the only day group, after its confirm dialog, must bring the pager back to page
        // 0, the days page.
        tap(review.findViewById(R.id.delete_thermostat_schedule));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(0, ((CustomViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void createsAScheduleForEveryDay() throws Exception {
        Activity main = schedules();
        main.findViewById(R.id.addNewAdvancedSchedule).performClick();
        assertTrue(await(() -> shown(main) instanceof CreateAdvancedThermostatSchedule && main.findViewById(R.id.doneDaySelectionButton) != null));
        main.findViewById(R.id.doneDaySelectionButton).performClick();
        // Done on the first time point, clicked without waiting for layout; the next line waits
        // for its time value to appear.
        main.findViewById(R.id.doneTimeTemperatureSetButton).performClick();
        assertTrue(await(() -> main.findViewById(R.id.thermostatScheduleTimeValue) != null));
        // Next moves on to the review page, where the name is entered.
        main.findViewById(R.id.nextTimeTemperatureSetButton).performClick();
        ((EditText) main.findViewById(R.id.schedule_name)).setText("Holidays");
        main.findViewById(R.id.saveScheduleButton).performClick();
        try {
            // the message of the save, not the what's-new one that signing in left open
            assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmationDialogInfo) != null
                    && main.getString(R.string.schedule_create_success).equals(
                            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmationDialogInfo)).getText().toString())));
            // Closes the message dialog; settingsAgain then reopens the list from the thermostat's
            // settings.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmationDialogOK).performClick();
            settingsAgain(main);
            assertTrue(await(() -> text(main.findViewById(R.id.existingSchedules), "Holidays") != null));
        } finally {
            // Cleanup deletes the schedule only if the app's cache holds one with that name.
            if (id("Holidays") != null) {
                ScheduleLandingPageTest.change("delete", id("Holidays"));
            }
        }
    }
}
