/*
 * Feeds a list view with one row per condensed program, showing its name, a type or warning icon,
 * a description and a busy spinner, and reports row taps through OnSelect. getView inflates
 * list_program_link for each new row, caches its child views in a ViewHolderGroup stored as the
 * row tag, and rebinds that holder on every call. The row's program travels on the checkbox tag,
 * so the one click listener set at inflation reports whichever program was last bound to that row.
 * The listener reads callBack at tap time, so setOnLinkedClicked may be called before or after
 * rows exist.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.digitallife.activity.DigitalLifeMainActivity;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.uicontrols.customtogglebutton.CustomToggleButton;
import com.att.digitallife.utilities.DefaultCustomTypefaceTextView;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class LinkProgramAdapter extends BaseAdapter {
    /**
     * Values of CondensedProgram.getType() that pick the clock, gears and away icons; any other
     * type gets the notification icon.
     */
    protected static final String SCHEDULE = "Scheduled", ACTIVITY = "Connected",AWAY_MODE="AwayMode";

    /**
     * Backing list, held by reference; only the two-argument constructor sets it, and getCount,
     * getItem and getView all read it.
     */
    private ArrayList<CondensedProgram> programs;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Read when a row is tapped, so it may be set or replaced after rows exist; while it is null,
     * taps do nothing.
     */
    private LinkProgramAdapter.OnSelect callBack;

    private View delayLayout;

    /**
     * Receives the id of the program whose row was tapped.
     */
    public static interface OnSelect {
        public void onSelectClick(Integer id);
    }

    public LinkProgramAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public LinkProgramAdapter(Context context, ArrayList<CondensedProgram> al) {
        this.programs = al;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void setOnLinkedClicked(LinkProgramAdapter.OnSelect onSelect) {
        callBack = onSelect;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row reports itself disabled, so the list's own item-click handling does not fire; taps
     * reach the per-row OnClickListener set in getView instead.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row gets id 0, in line with hasStableIds returning false.
        return 0;
    }


    /**
     * Left empty, so this adapter keeps no observers of its own.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Caches a row's child views; attached to the row as its tag and read back when the row is
     * recycled.
     */
    private static class ViewHolderGroup {
        CheckBox checkBox;
        RelativeLayout txtListChild;
        TextView expandableIcon;
        View bottomDivider, bottomDividerGradient;
        View editView;
        View delayLayout;
        TextView programRunTime;
        LinearLayout expandableIconLayout;
        CustomToggleButton toggleButton;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolderGroup holder = null;
        CondensedProgram program = (CondensedProgram) getItem(position);
        // A null program or a missing context yields a null row instead of a bound view.
        if (program == null) {
            return null;
        }
        if (mContext == null) {
            return null;
        }
        // First use of a row: inflate it, look up its children once and attach the click listener;
        // recycled rows skip all of this.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.list_program_link, null);
            holder = new ViewHolderGroup();
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // The checkbox tag carries the bound program, and it is rewritten on reuse so clicks
            // report the current one.
            holder.checkBox.setTag(program);
            holder.txtListChild = (RelativeLayout) view.findViewById(R.id.lblListHeaderEx);
            holder.expandableIcon = (TextView) view.findViewById(R.id.expandableIcon);
            holder.bottomDivider = view.findViewById(R.id.bottomDivider);
            holder.bottomDividerGradient = view.findViewById(R.id.bottomDividerGradient);
            holder.editView = view.findViewById(R.id.editView);
            holder.programRunTime = (DefaultCustomTypefaceTextView) view.findViewById(R.id.programRunTime);
            holder.expandableIconLayout = (LinearLayout) view.findViewById(R.id.expandableIconLayout);
            holder.expandableIcon.setVisibility(View.INVISIBLE);
            // Created once per inflated row, so it reads the holder and program from tags at click
            // time rather than capturing the program of the first bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        ViewHolderGroup tappedHolder = (ViewHolderGroup) v.getTag();
                        CondensedProgram program = (CondensedProgram) tappedHolder.checkBox.getTag();
                        callBack.onSelectClick(program.getId());
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolderGroup) view.getTag();
            // Rebinds the program so the row's existing click listener reports this position's
            // program.
            holder.checkBox.setTag(program);
        }
        if (holder != null) {
            TextView nameView = ((TextView) holder.txtListChild.findViewById(R.id.programName));
            // Keeps the text after the last underscore: "home_Night" becomes "Night". A name with
            // no underscore stays whole, because lastIndexOf gives -1 and adding 1 starts the
            // substring at 0.
            String programName = program.getName().substring(program.getName().lastIndexOf("_") + 1);
            nameView.setText(Utilities.getInstance().updateTextCase(programName));
            // A stale program shows the warning icon whatever its type; only otherwise does the
            // type choose the icon, and unknown types fall through to the notification icon.
            if (program.isStale()) {
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setText(R.string.warning_unicode);
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setTextColor(mContext.getResources().getColor(R.color.color_warning));
            } else if (SCHEDULE.equals(program.getType())) {
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsClock_unicode);
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setTextColor(mContext.getResources().getColor(R.color.colorTextDark));
            } else if (ACTIVITY.equals(program.getType())) {
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programGears_unicode);
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setTextColor(mContext.getResources().getColor(R.color.colorTextDark));
            } else if (AWAY_MODE.equals(program.getType())) {
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsAway_unicode);
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setTextColor(mContext.getResources().getColor(R.color.colorTextDark));
            } else {
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setText(R.string.programsNotification_unicode);
                ((TextView) holder.txtListChild.findViewById(R.id.programIcon)).setTextColor(mContext.getResources().getColor(R.color.colorTextDark));
            }
            TextView descriptionView = ((TextView) holder.txtListChild.findViewById(R.id.programDiscribe));
            // Stale programs show the fixed stale text. Otherwise the program's own description is
            // used, or one built by Utilities.description when it is null.
            if (descriptionView != null) {
                if (program.isStale()) {
                    descriptionView.setText(Utilities.getInstance().updateTextCase(mContext.getResources().getString(R.string.staleText)));
                } else {
                    descriptionView.setText(Utilities.getInstance().updateTextCase(
                            program.getDescription() == null ? Utilities.getInstance().description(mContext, program, true) : program
                                    .getDescription()));
                }
            }
            final StringBuilder sb = new StringBuilder();
            // Builds a day summary only when there are active days. Fewer than seven gives
            // comma-separated three-letter names: days mapped to "Monday" and "Wednesday" give
            // "Mon, Wed". Seven or more gives the every-day string.
            if (program.getActiveDays() != null && program.getActiveDays().size() > 0) {
                if (program.getActiveDays().size() < 7) {
                    int i = 0;
                    for (Integer day : program.getActiveDays()) {
                        if (i != 0) {
                            sb.append(", ");
                        }
                        // Needs mContext to be a DigitalLifeMainActivity and each looked-up name
                        // to have at least three characters, or the cast or the substring throws.
                        String dayName = ((DigitalLifeMainActivity) mContext).days.get("" + day);
                        sb.append(dayName.substring(0, 3));
                        i++;
                    }
                } else {
                    sb.append(mContext.getResources().getString(R.string.everyDay));
                }
            }
            ((ProgressBar) holder.txtListChild.findViewById(R.id.marker_progress)).setVisibility(program.waitMode ? View.VISIBLE : View.GONE);
            // Set on every bind, so each row, new or recycled, ends with the plain divider shown
            // and the gradient divider hidden.
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.bottomDividerGradient.setVisibility(View.GONE);
            // Converts 1 dp to pixels for the first child's width: density 2.0 gives 2 px, and the
            // int cast truncates, so 1.5 gives 1.
            holder.expandableIconLayout.getChildAt(0).getLayoutParams().width = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources()
                            .getDisplayMetrics());
            holder.expandableIconLayout.setBackgroundColor(mContext.getResources().getColor(R.color.appForegroundColor));
        }
        return view;
    }
}
