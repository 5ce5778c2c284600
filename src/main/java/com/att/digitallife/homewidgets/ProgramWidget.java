/*
 * Shows one home-screen program, found by the id carried in the dashboard item, and lets the user
 * run it. setItem stores the ProgramId and posts updateViews, which looks the program up in the
 * cached condensed-program list. It then fills in the name, the active or paused status, a
 * type-specific icon and, for scheduled programs, a readable days-and-time line. A click starts a
 * RunProgramAsyncTask, whose pre and post hooks toggle the run button and the progress overlay.
 * That overlay's visibility doubles as the flag that blocks clicks while a run is in flight.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.att.app2.core.api.rest.data.Dashboard.Item;
import com.att.app2.core.api.rest.data.Dashboard.ProgramId;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.asynctasks.RunProgramId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;

public class ProgramWidget extends BaseHomeWidgetLayout implements View.OnClickListener {
    private Button btnProgramRun;
    private TextView ivProgramIcon;
    private TextView tvProgramName;
    private TextView tvProgramStatus;
    private TextView tvProgramScheduleText;
    private RelativeLayout rlProgressBarLayout;
    /**
     * At most one run task is tracked; it is replaced on each click and cancelled by
     * clearResources.
     */
    private RunProgramAsyncTask runProgramAsyncTask;
    /**
     * Null until updateViews finds a match for programIdData, and reset to null on every refresh,
     * so clicks do nothing for an unknown id.
     */
    private CondensedProgram program;
    private ProgramId programIdData;

    private final static String PROGRAM_TYPE_SCHEDULE = "Scheduled";
    private final static String PROGRAM_TYPE_ACTIVITY = "Connected";
    private final static String PROGRAM_ACTION_RUN = "run";
    private static final String INPUT_TIMESTAMP_FORMAT = "hh:mm";
    /**
     * Not final: initializeBaseComponents replaces this default with the domain config's short
     * time format when one is available.
     */
    private String OUTPUT_TIMESTAMP_FORMAT = "hh:mm a";

    public ProgramWidget(Context context) {
        super(context);
    }

    public ProgramWidget(Context context, AttributeSet attrs) {super(context, attrs);}

    @Override
    protected void initializeBaseComponents() {
        ivProgramIcon = (TextView) contentView.findViewById(R.id.ivProgramIcon);
        tvProgramName = (TextView) contentView.findViewById(R.id.tvProgramName);
        tvProgramStatus = (TextView) contentView.findViewById(R.id.tvProgramStatus);
        btnProgramRun = (Button) contentView.findViewById(R.id.btnProgramRun);
        tvProgramScheduleText = (TextView) contentView.findViewById(R.id.tvProgramScheduleText);
        rlProgressBarLayout = (RelativeLayout) contentView.findViewById(R.id.rlProgressBarLayout);

        btnProgramRun.setOnClickListener(this);
        ConfigProperties configProperties = DLAppData.instance().getDomainConfig();
        if (configProperties != null) {
            // Read once at initialization, so a config that arrives later is not picked up by this
            // widget.
            OUTPUT_TIMESTAMP_FORMAT = configProperties.getTimeShortFormat();
        }
    }

    @Override
    public void onClick(View v) {
        // The visible progress overlay means a run is still pending, so repeated taps cannot start
        // overlapping runs.
        if (program == null || rlProgressBarLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        cancelRunProgramAsyncTask();
        runProgramAsyncTask = new RunProgramAsyncTask();
        // The thread pool executor lets this run alongside other AsyncTasks rather than queue
        // behind them on the serial executor.
        runProgramAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(program.getId()));
    }

    public void updateViews() {
        // Lookup is by id. If nothing matches, program is left null.
        program = null;
        // Linear scan by id equality; the first match wins and the loop stops there.
        ArrayList<CondensedProgram> allPrograms = DLAppData.instance().getRestManager().getProgramService().getCondensedPrograms();
        for (CondensedProgram tempProgram : allPrograms) {
            if (tempProgram.getId().equals(programIdData.getProgramId())) {
                program = tempProgram;
                break;
            }
        }

        if (program != null) {
            String programType = program.getType();

            // Keeps only the text after the last underscore, e.g. "Home_Morning" shows as
            // "Morning". With no underscore, lastIndexOf gives -1, so the whole name is kept.
            tvProgramName.setText(program.getName().substring(program.getName().lastIndexOf("_") + 1));
            if (program.isActive()) {
                tvProgramStatus.setSelected(true);
                tvProgramStatus.setText(getResources().getString(R.string.Active));
            } else {
                tvProgramStatus.setSelected(false);
                tvProgramStatus.setText(getResources().getString(R.string.Paused));
            }

            if (PROGRAM_TYPE_SCHEDULE.equals(programType)) {
                tvProgramScheduleText.setVisibility(VISIBLE);
                String time = program.getTimeTrigger().getTime();
                // Only values containing a colon are reformatted; anything else is shown as it
                // came. If parsing fails, formatSchedulingTime returns null.
                if (time != null && time.contains(":")) {
                    time = formatSchedulingTime(program.getTimeTrigger().getTime());
                }
                tvProgramScheduleText.setText(String.format(DigitalLifeApplication.getAppContext().
                                getString(R.string.programWidgetScheduleTimeDesc),
                        formatProgramSchedulingDays(program.getTimeTrigger().getDays()), time));

                // Each type branch picks one glyph; active or paused changes only its colour, dark
                // text versus colorPrimary4.
                if (program.isActive()) {
                    ivProgramIcon.setText(R.string.programsClock_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                } else {
                    ivProgramIcon.setText(R.string.programsClock_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary4));
                }
            } else if (PROGRAM_TYPE_ACTIVITY.equals(programType)) {
                tvProgramScheduleText.setVisibility(GONE);
                if (program.isActive()) {
                    ivProgramIcon.setText(R.string.programGears_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                } else {
                    ivProgramIcon.setText(R.string.programGears_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary4));
                }
            } else if ("AwayMode".equals(programType)) {
                tvProgramScheduleText.setVisibility(GONE);
                if (program.isActive()) {
                    ivProgramIcon.setText(R.string.programsAway_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                } else {
                    ivProgramIcon.setText(R.string.programsAway_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary4));
                }
            } else if ("Notification".equals(programType)) {
                tvProgramScheduleText.setVisibility(GONE);
                if (program.isActive()) {
                    ivProgramIcon.setText(R.string.programsNotification_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                } else {
                    ivProgramIcon.setText(R.string.programsNotification_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary4));
                }
            } else {
                tvProgramScheduleText.setVisibility(GONE);
                if (program.isActive()) {
                    ivProgramIcon.setText(R.string.geoFence_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
                } else {
                    ivProgramIcon.setText(R.string.geoFence_unicode);
                    ivProgramIcon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary4));
                }
            }

            // Stale programs keep their last display but cannot be run.
            btnProgramRun.setEnabled(!program.isStale());
        }
        // Runs even when no program matched, so the description then uses whatever name and status
        // text the views already hold.
        btnProgramRun.setContentDescription(tvProgramName.getText() + " " + tvProgramStatus.getText() + " " +
                context.getString(R.string.run));
    }

    /**
     * Turns day indexes 0 to 6 (Sunday first) into a label. It returns null for a null or empty
     * list, the "every day" text when there are seven distinct days, and the weekend or weekday
     * texts for the exact sets 0,6 and 1 to 5. Otherwise it joins consecutive runs into ranges.
     */
    private String formatProgramSchedulingDays(ArrayList<Integer> days) {
        if (days == null || days.size() == 0) {
            return null;
        }
        String[] listDays = new String[7];
        listDays[0] = context.getString(R.string.sun);
        listDays[1] = context.getString(R.string.mon);
        listDays[2] = context.getString(R.string.tue);
        listDays[3] = context.getString(R.string.wed);
        listDays[4] = context.getString(R.string.thu);
        listDays[5] = context.getString(R.string.fri);
        listDays[6] = context.getString(R.string.sat);

        // Removes duplicates while keeping the first-seen order. It does not sort, so the
        // first/last checks and range detection below assume ascending input.
        LinkedHashSet<Integer> hs = new LinkedHashSet<>(days);
        ArrayList<Integer> newDays = new ArrayList<>(hs);
        StringBuilder str = new StringBuilder();
        if (newDays.size() == 7) {
            str.append(DigitalLifeApplication.getAppContext().getString(R.string.text_everyDay));

        } else if (newDays.size() == 2 && newDays.get(0) == 0 && newDays.get(1) == 6) {
            str.append(DigitalLifeApplication.getAppContext().getString(R.string.text_weekends));
        } else if (newDays.size() == 5 && newDays.get(0) == 1 && newDays.get(4) == 5) {
            str.append(DigitalLifeApplication.getAppContext().getString(R.string.text_weekdays));
        } else {
            // Consecutive days are collapsed into ranges, others are separated by commas
            for (int i = 0; i < newDays.size() - 1; i++) {
                // Trace for 1,2,3,5: i=0 appends "mon-"; at i=1 the builder already ends in "-",
                // so 2 is skipped; at i=2, 3 to 5 is not consecutive, so "wed," is appended. The
                // final append below adds "fri", giving mon-wed,fri in the localized labels.
                if (newDays.get(i) - newDays.get(i + 1) == -1) {
                    if (str.length() == 0 || str.lastIndexOf("-") != (str.length() - 1)) {
                        str.append(listDays[newDays.get(i)]);
                        str.append("-");
                    }
                } else {
                    str.append(listDays[newDays.get(i)]);
                    str.append(",");
                }
            }
            // The last day is always appended here, closing either an open range or the comma
            // list.
            str.append(listDays[newDays.get(newDays.size() - 1)]);
        }
        return str.toString();
    }

    /**
     * Parses a 12-hour "hh:mm" string and reprints it in OUTPUT_TIMESTAMP_FORMAT. With no am/pm
     * marker in the input, parsed hours come out as AM. It returns null when parsing fails.
     */
    private String formatSchedulingTime(String timestamp) {
        SimpleDateFormat inputFormatter = new SimpleDateFormat(INPUT_TIMESTAMP_FORMAT);
        try {
            Date date = inputFormatter.parse(timestamp);
            if (date != null) {
                SimpleDateFormat output = new SimpleDateFormat(OUTPUT_TIMESTAMP_FORMAT);
                return output.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cancels only an unfinished task, but always drops the reference so the next click creates a
     * fresh one.
     */
    private void cancelRunProgramAsyncTask() {
        if (runProgramAsyncTask != null) {
            if (runProgramAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                runProgramAsyncTask.cancel(true);
            }
            runProgramAsyncTask = null;
        }
    }

    @Override
    public void clearResources() {
        super.clearResources();
        cancelRunProgramAsyncTask();
    }

    @Override
    public void setItem(Item data) {
        super.setItem(data);

        if (this.data instanceof ProgramId) {
            programIdData = (ProgramId) this.data;
        }

        // Posting defers the lookup to the view's UI message queue. programIdData must be set
        // before the posted call runs, because updateViews dereferences it.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_program_layout;
    }

    /**
     * Delegates the actual run request to RunProgramId and adds only the widget's busy-state UI
     * around it.
     */
    protected class RunProgramAsyncTask extends RunProgramId {

        public RunProgramAsyncTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button and showing the overlay happen on the UI thread before the
            // background work starts, so onClick's overlay check takes effect immediately.
            btnProgramRun.setEnabled(false);
            rlProgressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected BaseMessageLong doInBackground(String... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(BaseMessageLong result) {
            if (isCancelled()) {
                return;
            }
            // Re-enables the button after the run even if the program is stale; the next
            // updateViews applies the stale rule again.
            btnProgramRun.setEnabled(true);
            rlProgressBarLayout.setVisibility(View.GONE);
        }
    }
}
